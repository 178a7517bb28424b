/*
 * Validates the pairing form when the confirm button is tapped and, if the input passes, starts
 * pairing on a background thread. A six-character code is required. The port comes from the typed
 * field, or from PairService.pairingPort when the field is blank. Every rejection writes a message
 * into the status view in one shared colour and returns without starting anything. On success the
 * code is saved, the status view and button switch to a busy state, and a PairTask runs with a
 * PluginSession that receives its result.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import top.lsma.damx.MainActivity;
import top.lsma.damx.PairService;

public final class PairClickListener implements View.OnClickListener {
    public final EditText portInput;
    public final EditText codeInput;
    public final TextView statusView;
    public final Activity activity;
    public final TextView actionButton;
    public final Handler handler;
    public final StatusCallback callback;
    public final AlertDialog dialog;

    public PairClickListener(EditText portInput, EditText codeInput, TextView statusView, Activity activity, TextView actionButton, Handler handler, StatusCallback callback, AlertDialog dialog) {
        this.portInput = portInput;
        this.codeInput = codeInput;
        this.statusView = statusView;
        this.activity = activity;
        this.actionButton = actionButton;
        this.handler = handler;
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        EditText epPort = this.portInput;
        EditText epCode = this.codeInput;
        TextView tvStatus = this.statusView;
        Activity act = this.activity;
        TextView btnConfirm = this.actionButton;
        Handler uiHandler = this.handler;
        StatusCallback ctrl = this.callback;
        AlertDialog dlg = this.dialog;
        MainActivity.clickFeedback(view);
        String portStr = epPort.getText().toString().trim();
        String codeStr = epCode.getText().toString().trim();
        // Length is checked after trimming, so "123456 " passes and "12345" is rejected. Digits
        // are not checked here.
        if (codeStr.length() != 6) {
            tvStatus.setTextColor(0xFFB3261E);
            tvStatus.setText("配对码是 6 位");
        } else {
            String err;
            int port;
            // Leaving this labelled block with break means port holds a value. Falling out of the
            // bottom means err was set, so the method shows it and returns.
            resolvePort:
            {
                if (portStr.isEmpty()) {
                    // No port typed: fall back to the one the service has found
                    port = PairService.pairingPort;
                    if (port > 0) {
                        break resolvePort;
                    }
                    tvStatus.setTextColor(0xFFB3261E);
                    err = "先把端口填进来";
                } else {
                    try {
                        // A non-numeric string such as "12a" throws NumberFormatException, which
                        // is caught below and reported as an error.
                        port = Integer.parseInt(portStr);
                        break resolvePort;
                    } catch (Exception e) {
                        tvStatus.setTextColor(0xFFB3261E);
                        err = "端口要是数字";
                    }
                }

                tvStatus.setText(err);
                return;
            }

            // Only a typed port is range-checked
            if (portStr.isEmpty() || (1 <= port && port <= 65535)) {
                // The code is stored under lastCode only after it has passed validation.
                act.getSharedPreferences("adb_link", Context.MODE_PRIVATE).edit().putString("lastCode", codeStr).apply();
                tvStatus.setTextColor(ColorResources.colorInk3(act));
                tvStatus.setText("配对中…");
                btnConfirm.setEnabled(false);
                btnConfirm.setText("配对中…");
                // The busy state is set before the thread starts. This listener never re-enables
                // the button, so PluginSession is handed the button and status view to report the
                // outcome.
                pairing.PluginSession outcome = new pairing.PluginSession(uiHandler, btnConfirm, tvStatus, ctrl, dlg);
                (new Thread(new PairTask(act, outcome, port, codeStr))).start();
            } else {
                // Example: a typed "70000" parses but fails the range check and lands here. A
                // blank field with a discovered port of 37000 skips the check entirely.
                tvStatus.setTextColor(0xFFB3261E);
                tvStatus.setText("端口超出范围");
            }
        }

    }
}
