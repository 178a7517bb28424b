/*
 * Turns a Runnable into a focus-change listener.
 */
package app.ui;

import android.view.View;

// 焦点变化时执行给定的 Runnable。
public final class RunnableFocusListener implements View.OnFocusChangeListener {
    public final int action;
    public final Runnable callback;

    public RunnableFocusListener(Runnable r, int action) {
        this.action = action;
        this.callback = r;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        // Both branches run the callback and hasFocus is never checked, so it fires both when
        // focus is gained and when it is lost.
        switch (action) {
            case 0:
                this.callback.run();
                return;
            default:
                this.callback.run();
                return;

        }
    }
}
