/*
 * The pairing dialog's (or PairInputActivity's) result: back on the UI thread it frees the button,
 * shows the outcome in the status line and, on success, calls StatusCallback.updateState and closes
 * the dialog a moment later.
 */
package pairing;

import android.app.AlertDialog;
import android.os.Handler;
import android.widget.TextView;

import app.ui.DeferredTask;
import app.ui.ResultCallback3;
import app.ui.StatusCallback;

public final class PluginSession implements ResultCallback3, Runnable {
    public final Handler handler;
    public final TextView button;
    public final TextView statusView;
    public final StatusCallback callback;
    public final AlertDialog dialog;
    private volatile boolean ok;
    private volatile String message;

    public PluginSession(Handler handler, TextView button, TextView statusView, StatusCallback callback, AlertDialog dialog) {
        this.handler = handler;
        this.button = button;
        this.statusView = statusView;
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onResult(boolean ok, String message) {
        this.ok = ok;
        this.message = message;
        handler.post(this);
    }

    @Override
    public void run() {
        button.setEnabled(true);
        button.setText(ok ? "重新配对" : "重试");
        statusView.setTextColor(ok ? 0xFF2E7D32 : 0xFFB3261E);
        statusView.setText(ok ? "已授权" : message);
        if (ok) {
            callback.updateState();
            if (dialog != null) handler.postDelayed(new DeferredTask(dialog, 2), 1000L);
        }
    }
}
