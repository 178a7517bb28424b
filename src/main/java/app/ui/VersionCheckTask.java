/*
 * Mode 0 downloads version information and, on the UI thread, passes AboutTask only a flag saying
 * whether it looked valid. Any other mode selects tab 1 and shows it.
 */
package app.ui;

import top.lsma.damx.MainActivity;

public final class VersionCheckTask implements Runnable {
    public final int mode;
    public final MainActivity activity;

    public VersionCheckTask(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // hasInfo becomes true only when the response is non-empty and contains the text
                // "versionCode". Nothing is parsed, and any exception counts as no information.
                boolean hasInfo = false;
                try {
                    String info = AdbUtils.fetchWithFallback("https://updates.example/version.json");
                    if (info != null && !info.isEmpty()) {
                        if (info.contains("versionCode")) {
                            hasInfo = true;
                        }
                    }
                } catch (Exception e) {
                }
                activity.runOnUiThread(new AboutTask(activity, hasInfo));
                break;
            default:
                activity.selectTab(1, false);
                activity.showTab(1, false);
                break;
        }
    }

}
