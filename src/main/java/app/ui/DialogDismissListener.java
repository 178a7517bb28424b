/*
 * Stops the port poller when its dialog is dismissed by removing any pending run from the handler,
 * so the 900 ms loop cannot fire again after the dialog closes.
 */
package app.ui;

import android.content.DialogInterface;
import android.os.Handler;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final Handler handler;
    public final Runnable poller;

    public DialogDismissListener(Handler handler, PortPoller poller) {
        this.handler = handler;
        this.poller = poller;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        this.handler.removeCallbacks(this.poller);
    }
}
