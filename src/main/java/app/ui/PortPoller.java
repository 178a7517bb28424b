/*
 * Polls every 900 ms while its dialog is showing. Each run copies the port found by PairService
 * into an empty port field and refreshes the status line. It reposts itself only while the dialog
 * is visible, and DialogDismissListener removes the pending post on dismissal.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.widget.EditText;
import android.widget.TextView;

import top.lsma.damx.PairService;

public final class PortPoller implements Runnable {
    public final AlertDialog dialog;
    public final EditText portInput;
    public final TextView statusView;
    public final Activity activity;
    public final Handler handler;

    public PortPoller(AlertDialog dialog, EditText portInput, TextView statusView, Activity activity, Handler handler) {
        this.dialog = dialog;
        this.portInput = portInput;
        this.statusView = statusView;
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public final void run() {
        if (this.dialog.isShowing()) {
            String text;
            int port = PairService.pairingPort;
            // Only an empty field is filled, so a port the user typed is never replaced.
            if (this.portInput.getText().length() == 0 && port > 0) {
                this.portInput.setText(String.valueOf(port));
            }

            // Only overwrite an empty or port-related status message
            if (this.statusView.getText().length() == 0 || this.statusView.getText().toString().contains("端口")) {
                TextView status = this.statusView;
                Activity act = this.activity;
                // The searching and port-found texts contain 端口, so they keep refreshing. Once the
                // status reads 已授权, later runs leave it alone. Error texts such as 端口超出范围 also
                // contain 端口 and are replaced on the next run, while 配对中… is not.
                if (AdbUtils.isPaired(act)) {
                    text = "已授权";
                } else {
                    if (port > 0) {
                        text = "已找到端口 " + port;
                    } else {
                        text = "正在找端口…";
                    }
                }

                status.setText(text);
            }

            this.handler.postDelayed(this, 900L);
        }

    }
}
