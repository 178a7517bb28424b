/*
 * One listener type serves several MainActivity buttons, chosen by mode. Mode 0 runs a
 * BackgroundTask on a new thread. Mode 1 starts the pairing flow. Modes 2 to 4 select tabs 0 to 2.
 * Any other mode checks the version on a background thread.
 */
package app.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import top.lsma.damx.MainActivity;
import top.lsma.damx.PairInputActivity;
import top.lsma.damx.PairService;

public final class MainClickListener implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;

    public MainClickListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                MainActivity.bounceThenRun(view);
                Context appContext = activity.getApplicationContext();
                new Thread(new BackgroundTask(appContext, activity, false)).start();
                break;
            case 1:
                MainActivity.bounceThenRun(view);
                // The POST_NOTIFICATIONS runtime permission exists only from API 33, so it is
                // requested only there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    ColorResources.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS});
                }
                PairService.start(activity);
                
                // Devices matched by this check get the pairing dialog and skip the overlay and
                // the settings jump below.
                if (AdbUtils.isXiaomiDevice()) {
                    AdbUtils.showPairDialog(activity, new StatusCallback(activity, 0));
                } else {
                    // canOverlay stays false below API 26, so those devices always get the full
                    // PairInputActivity rather than PairingOverlay's overlay.
                    boolean canOverlay = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        canOverlay = Settings.canDrawOverlays(activity);
                    }
                    if (canOverlay) {
                        PairingOverlay.show(activity);
                    } else {
                        Intent intent3 = new Intent(activity, PairInputActivity.class);
                        intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent3);
                    }
                    try {
                        // Tries developer options with the wireless debugging toggle as the
                        // fragment key. If that screen cannot be opened, falls back to the main
                        // settings screen, and a failure there is ignored.
                        Intent details = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                        details.putExtra(":settings:fragment_args_key", "toggle_adb_wireless");
                        activity.startActivity(details);
                    } catch (Exception e) {
                        try {
                            activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
                        } catch (Exception e2) {
                        }
                    }
                }
                break;
            case 2:
                // Tab buttons switch tabs directly, with no bounce effect.
                activity.selectTab(0, true);
                break;
            case 3:
                activity.selectTab(1, true);
                break;
            case 4:
                activity.selectTab(2, true);
                break;
            default:
                MainActivity.bounceThenRun(view);
                new Thread(new VersionCheckTask(activity, 0)).start();
                break;
        }
    }

}
