/*
 * Handles taps for one of several buttons, chosen by the action number given at construction.
 * Actions 0 and 1 close the activity. Action 2 opens the system screen for drawing over other
 * apps, pointed at this package. Any other value opens developer settings. Both settings launches
 * are wrapped so that a missing target screen does not crash the app.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import top.lsma.damx.MainActivity;
import top.lsma.damx.PairInputActivity;

public final class SettingsClickListener implements View.OnClickListener {
    public final PairInputActivity activity;
    public final int action;

    public SettingsClickListener(PairInputActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        PairInputActivity act = this.activity;
        switch (this.action) {
            case 0:
                act.finish();
                return;
            case 1:
                act.finish();
                return;
            case 2:
                MainActivity.clickFeedback(view);

                try {
                    // The data URI is "package:" followed by this app's package name, which
                    // targets the permission screen at this app.
                    Intent intent = (new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)).setData(Uri.parse("package:" + act.getPackageName()));
                    act.startActivity(intent);
                } catch (Exception e) {
                    // The toast tells the user where to turn the permission on by hand.
                    Toast.makeText(act, "去设置里打开「显示在其他应用上层」", Toast.LENGTH_LONG).show();
                }

                return;
            default:
                MainActivity.clickFeedback(view);

                try {
                    // The extra asks Settings to highlight the wireless debugging entry. If no
                    // activity can handle the intent, the failure is ignored.
                    Intent intent = (new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS)).putExtra(":settings:fragment_args_key", "toggle_adb_wireless");
                    act.startActivity(intent);
                } catch (Exception ignored) {
                }

        }
    }
}
