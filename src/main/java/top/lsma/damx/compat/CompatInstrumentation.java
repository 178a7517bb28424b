/*
 * Started by the device's shell: am instrument -w --no-hidden-api-checks -e flag true|false [-e
 * region XX] [-e sub ID] top.lsma.damx/.compat.CompatInstrumentation. With the shell's permissions
 * (adopted through the UiAutomation that am instrument hands over) it sets (flag true) or clears
 * the carrier config's SIM country override of the subscription (default: the default one). am
 * prints the result: INSTRUMENTATION_RESULT: region=XX or error=reason, and INSTRUMENTATION_CODE:
 * -1 on success.
 */
package top.lsma.damx.compat;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.UiAutomation;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.telephony.CarrierConfigManager;
import android.telephony.SubscriptionManager;

import java.util.Locale;

import app.ui.AdbUtils;
import app.ui.MainHandler;
import app.ui.NoticeDialogTask;

public class CompatInstrumentation extends Instrumentation {
    @Override
    public void onCreate(Bundle arguments) {
        super.onCreate(arguments);
        // The work runs on the main thread; no binder is handed over on this path.
        MainHandler.mainHandler.post(new NoticeDialogTask(this, Boolean.parseBoolean(arguments.getString("flag")),
                null, arguments.getString("region"), arguments.getString("sub")));
    }

    public static void dispatch(CompatInstrumentation instr, boolean flag, IBinder binder, String region, String subscription) {
        Bundle result = new Bundle();
        int code = Activity.RESULT_CANCELED;
        UiAutomation shell = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? instr.getUiAutomation() : null;
        try {
            if (shell != null) shell.adoptShellPermissionIdentity();
            int sub = subscription == null || subscription.isEmpty() ? SubscriptionManager.getDefaultSubscriptionId() : Integer.parseInt(subscription);
            PersistableBundle override = null;
            if (flag) {
                if (region == null || !region.matches("[A-Za-z]{2}")) throw new IllegalArgumentException("地区代码要两个字母");
                override = new PersistableBundle();
                override.putString(CarrierConfigManager.KEY_SIM_COUNTRY_ISO_OVERRIDE_STRING, region.toLowerCase(Locale.US));
            }
            // A null bundle drops the override, which gives back the SIM's own region.
            instr.getContext().getSystemService(CarrierConfigManager.class).overrideConfig(sub, override);
            result.putString("region", flag ? region.toUpperCase(Locale.US) : "");
            code = Activity.RESULT_OK;
        } catch (Exception e) {
            result.putString("error", AdbUtils.errorMessage(e));
        } finally {
            if (shell != null) shell.dropShellPermissionIdentity();
        }
        instr.finish(code, result);
    }
}
