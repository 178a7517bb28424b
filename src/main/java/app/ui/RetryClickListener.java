/*
 * Any tap calls PairingOverlay.dismiss(), whichever view was clicked; run() does the same when posted.
 */
package app.ui;

import android.view.View;

public final class RetryClickListener implements View.OnClickListener, Runnable {
    @Override
    public final void run() {
        PairingOverlay.dismiss();
    }

    @Override
    public final void onClick(View view) {
        PairingOverlay.dismiss();
    }
}
