/*
 * A click listener whose mode decides what target is: open the express page, give a home card's
 * feedback before its listener, or check the overlay's code and start pairing.
 */
package app.ui;

import android.content.Context;
import android.view.View;

public final class ClickDispatcher implements View.OnClickListener {
    public final Object target;
    public final int mode;

    public ClickDispatcher(Object target, int mode) {
        this.target = target;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                // The home list's express card.
                android.app.Activity a = (android.app.Activity) ((HomeListBuilder) target).context;
                a.startActivity(new android.content.Intent(a, top.lsma.damx.ExpressActivity.class));
                break;
            }
            case 1:
                // A home card: its feedback, then the wrapped listener.
                top.lsma.damx.MainActivity.tapFeedback(view);
                ((View.OnClickListener) target).onClick(view);
                break;
            case 3: {
                // The overlay's 配对 button: six digits, then PairTask on the port the service found.
                PairingOverlay o = (PairingOverlay) target;
                String code = o.codeField.getText().toString().trim();
                int port = top.lsma.damx.PairService.pairingPort;
                o.statusView.setTextColor(0xFFB3261E);
                if (!code.matches("\\d{6}")) {
                    o.statusView.setText("配对码是 6 位数字");
                } else if (port <= 0) {
                    o.statusView.setText("还没找到配对端口");
                } else {
                    o.appContext.getSharedPreferences("adb_link", Context.MODE_PRIVATE).edit().putString("lastCode", code).apply();
                    o.started = true;
                    o.pairButton.setEnabled(false);
                    o.pairButton.setText("配对中…");
                    o.statusView.setTextColor(0xFF9C5A12);
                    o.statusView.setText("配对中…");
                    DataWriter writer = new DataWriter();
                    writer.overlay = o;
                    new Thread(new PairTask(o.appContext, writer, port, code)).start();
                }
                break;
            }
        }
    }
}
