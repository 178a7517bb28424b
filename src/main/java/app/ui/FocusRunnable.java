/*
 * Moves focus to the PairingOverlay's code field. Kind 0 only focuses, and skips when the field is
 * null. Any other kind also asks the input method service to show the keyboard for the field.
 */
package app.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public final class FocusRunnable implements Runnable {
    public final int kind;
    public final PairingOverlay owner;

    public FocusRunnable(PairingOverlay owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                if (this.owner.codeField == null) {
                    return;
                }

                this.owner.codeField.requestFocus();
                return;
            default:
                PairingOverlay host = this.owner;
                host.codeField.requestFocus();
                InputMethodManager imm = (InputMethodManager) host.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // A null manager simply means no keyboard request is made.
                    imm.showSoftInput(host.codeField, InputMethodManager.SHOW_IMPLICIT);
                }

                return;
        }
    }
}
