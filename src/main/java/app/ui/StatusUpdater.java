/*
 * Refreshes the overlay's status line every 800 ms with the authorization state or the discovered
 * pairing port. The loop stops once the controller's overlayView is null.
 */
package app.ui;

import android.widget.TextView;

import top.lsma.damx.PairService;

public final class StatusUpdater implements Runnable {
    public final PairingOverlay owner;

    public StatusUpdater(PairingOverlay owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        String text;
        // Stop polling once the overlay is gone
        if (this.owner.overlayView == null) {
            return;
        }

        int port = PairService.pairingPort;
        // After the controller is marked started, the text is left alone, but the loop still
        // reposts until the overlay goes. Example: port 40211 shows as 端口 40211，填配对码.
        if (!this.owner.started) {
            TextView status = this.owner.statusView;
            if (AdbUtils.isPaired(this.owner.appContext)) {
                text = "已授权";
            } else {
                if (port > 0) {
                    text = "端口 " + port + "，填配对码";
                } else {
                    text = "正在找配对端口…";
                }
            }

            status.setText(text);
        }

        this.owner.handler.postDelayed(this, 800L);
    }
}
