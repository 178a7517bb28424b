/*
 * Turns a Runnable into a TextWatcher that fires once per edit, after the text has changed. The
 * before and during hooks stay empty, so the callback sees only finished text.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

// 文本编辑完成后执行给定的 Runnable。
public final class RunnableTextWatcher implements TextWatcher {
    public final int action;
    public final Runnable callback;

    public RunnableTextWatcher(Runnable r, int action) {
        this.action = action;
        this.callback = r;
    }

    private void onBeforeEdit(CharSequence text, int start, int count, int after) {
    }

    private void onEditing(CharSequence text, int start, int before, int count) {
    }

    private void onAfterEdit(final CharSequence text, final int start, int before, int count) {
    }

    private void onEditFinished(final CharSequence text, final int start, final int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Both cases run the same callback, so action does not change behaviour. The Editable is
        // not passed on, so the callback must read the field itself.
        switch (action) {
            case 0:
                this.callback.run();
                return;
            default:
                this.callback.run();
                return;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
