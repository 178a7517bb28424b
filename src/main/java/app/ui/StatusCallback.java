/*
 * A callback with two uses. onResult sends a result to a PluginActivity's UI thread as
 * BackgroundTask mode 2. updateState, depending on mode, either refreshes MainActivity's
 * authorisation label (mode 0) or closes a PairInputActivity (any other mode).
 */
package app.ui;

import android.widget.TextView;

import top.lsma.damx.MainActivity;
import top.lsma.damx.PairInputActivity;
import top.lsma.damx.PluginActivity;

public final class StatusCallback implements ResultCallback3 {
    public final int mode;
    public final Object target;

    public StatusCallback(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    /**
     * Casts target to PluginActivity whatever the mode, so onResult is only usable on instances
     * made for one.
     */
    @Override
    public void onResult(boolean success, String message) {
        ((PluginActivity) this.target).runOnUiThread(new BackgroundTask(this.target, success, message, 2));
    }

    public void updateState() {
        switch (this.mode) {
            case 0:
                MainActivity activity = (MainActivity) this.target;
                TextView statusText = activity.authStatusText;
                // The label is skipped while it is null; its text follows AdbUtils.isPaired.
                if (statusText != null) {
                    statusText.setText(AdbUtils.isPaired(activity) ? "已授权" : "未授权");
                }
                break;
            default:
                ((PairInputActivity) this.target).finish();
                break;
        }
    }
}
