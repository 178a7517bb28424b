/*
 * A Runnable whose mode decides what target is and what is done with it: scale a view back to full
 * size, dismiss a dialog, update or stop PairService, look up country and city from public IP
 * services, reset a site-add dialog after failure, or animate a floating label. target must have
 * the type its mode casts to.
 */
package app.ui;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import io.github.muntashirakon.adb.AdbConnection;

import top.lsma.damx.PairService;
import top.lsma.damx.PluginActivity;

public final class DeferredTask implements Runnable {
    public final int mode;
    public final Object target;

    public DeferredTask(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                ((View) this.target).animate().scaleX(1f).scaleY(1f).setDuration(140L).setInterpolator(new DecelerateInterpolator(2f)).start();
                break;
            case 1:
                ((ImageView) this.target).animate().scaleX(1f).scaleY(1f).setDuration(160L).start();
                break;
            case 2:
                ((AlertDialog) this.target).dismiss();
                break;
            case 3:
                ((PairService) this.target).update();
                break;
            case 4:
                // The service is read from the DataWriter's service field. It leaves the foreground
                // through ServiceUtils on API 24 and up, and through the older boolean form below
                // that, where true also removes the notification. stopSelf then ends it.
                PairService service = ((PairService) ((DataWriter) this.target).service);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    ServiceUtils.stopForeground(service);
                } else {
                    service.stopForeground(true);
                }
                service.stopSelf();
                break;
            case 5:
                PluginActivity activity = (PluginActivity) this.target;
                String countryCode = "";
                String city = "";
                try {
                    String raw = AdbUtils.fetchWithFallback("https://ipwho.is/");
                    // The first service counts only when the body looks like a JSON object and
                    // success is true. Upper-casing with Locale.US keeps the code the same
                    // whatever the device's language is. Any failure leaves both values empty.
                    if (raw != null && raw.startsWith("{")) {
                        org.json.JSONObject json = new org.json.JSONObject(raw);
                        if (json.optBoolean("success", false)) {
                            countryCode = json.optString("country_code", "").toUpperCase(java.util.Locale.US);
                            city = json.optString("city", "");
                        }
                    }
                } catch (Exception e) {
                }
                
                // The second service is tried only when the first one gave no country code, and it
                // reads the "country" field instead.
                if (countryCode.isEmpty()) {
                    try {
                        String raw2 = AdbUtils.fetchWithFallback("https://ipinfo.io/json");
                        org.json.JSONObject json = new org.json.JSONObject(raw2);
                        countryCode = json.optString("country", "").toUpperCase(java.util.Locale.US);
                        city = json.optString("city", "");
                    } catch (Exception e) {
                    }
                }
                // The values, empty if both lookups failed, go to the activity through
                // runOnUiThread so its views change on the UI thread.
                activity.runOnUiThread(new BackgroundTask2(activity, countryCode, city, 3));
                break;
            case 6:
                // After an unreadable image, adding is blocked again and the save button is
                // enabled and relabelled, so the user can retry with another picture.
                DisplayHelper helper = ((PairResultCallback) this.target).owner;
                helper.busy = false;
                helper.saveButton.setEnabled(true);
                helper.saveButton.setText("识别并保存");
                helper.hintView.setText("图片读不出来，换一张试试");
                break;
            case 7:
                ShareDialogHolder sheet = (ShareDialogHolder) this.target;
                // The label floats when the input has focus or already holds text. Floating shifts
                // it up by half of 56dp minus 1dp and scales it to 0.767: at density 2 that is
                // -(112/2 - 2) = -54 px.
                boolean focused = sheet.input.hasFocus() || sheet.input.getText().length() > 0;
                sheet.nameLabel.setTextColor(focused ? 0xFFC2731C : 0xFFAEA18D);
                sheet.nameLabel.setBackgroundColor(focused ? Color.WHITE : Color.TRANSPARENT);
                int pad = focused ? sheet.dpToPx(6f) : 0;
                sheet.nameLabel.setPadding(pad, 0, pad, 0);
                // Any label animation still running is cancelled first, so quick focus changes
                // start from the current values.
                sheet.nameLabel.animate().cancel();
                sheet.nameLabel.animate()
                        .translationY(focused ? -(sheet.dpToPx(56f) / 2f - sheet.dpToPx(1f)) : 0f)
                        .scaleX(focused ? 0.767f : 1f)
                        .scaleY(focused ? 0.767f : 1f)
                        .setDuration(150)
                        .setInterpolator(new DecelerateInterpolator(1.8f))
                        .start();
                break;
            default:
                AdbConnection.a((AdbConnection) this.target);
                break;
        }
    }

}
