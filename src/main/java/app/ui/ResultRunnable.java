/*
 * Carries a background result to the main thread as a Runnable. Modes 0 and 1 behave the same and
 * forward to any ResultCallback2. Mode 2, set by the four-argument constructor, updates the
 * add-site panel of a PairResultCallback directly. It saves text only when kind is "url" and the
 * text starts with http, and otherwise shows a cleaned preview.
 */
package app.ui;

import android.widget.TextView;

// 把后台得到的结果（或错误信息）交给回调；mode 2 时直接更新添加站点面板。
public final class ResultRunnable implements Runnable {
    public final String error; // 错误信息；非 null 时直接报错
    public final String kind;   // 为 "url" 时 text 是链接
    public final int mode;
    public final Object target;
    public final String text;

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                String msg = error;
                ResultCallback2 callback = (ResultCallback2) target;
                if (msg != null) callback.onError(msg);
                else callback.onResult(text, kind);
                return;
            }
            case 1: {
                String msg = error;
                ResultCallback2 callback = (ResultCallback2) target;
                if (msg != null) callback.onError(msg);
                else callback.onResult(text, kind);
                return;
            }
            default:
                break;
        }

        String msg = this.error;
        // In mode 2, target must be a PairResultCallback, or this cast throws.
        PairResultCallback callback = (PairResultCallback) target;

        if (msg != null) {
            // 出错：恢复按钮并显示错误。
            DisplayHelper h = callback.owner;
            h.busy = false;
            h.saveButton.setEnabled(true);
            h.saveButton.setText("识别并保存");
            h.hintView.setText(msg);
            return;
        }
        DisplayHelper h = callback.owner;
        // The button is restored before the outcome is checked, so every path below leaves it
        // usable.
        h.saveButton.setText("识别并保存");
        h.saveButton.setEnabled(true);
        if ("url".equals(kind) && text.startsWith("http")) {
            // 是链接：校验通过就保存。
            String emsg = AdbUtils.checkLinkMessage(h.kind, text);
            if (emsg != null) {
                h.busy = false;
                h.hintView.setText(emsg);
            } else {
                DisplayHelper.saveSite(h, callback.siteName, text, null);
            }
        } else {
            // 识别出来的不是链接：显示读到的内容（压缩空白、最多 28 个字），提示用户换一张图。
            h.busy = false;
            TextView hint = h.hintView;
            // For example, "  hello\n  world " becomes "hello world", and a 40-character result
            // keeps its first 28 characters plus an ellipsis.
            String preview = (text == null) ? "" : text.replaceAll("\\s+", " ").trim();
            if (preview.length() > 28) preview = preview.substring(0, 28) + "…";
            hint.setText("读出来的是「" + preview + "」，不像取件链接，换一张吧");
        }
    }

    // 第五个参数不保存。
    public ResultRunnable(String error, ResultCallback2 callback, String text, String kind, String excluded, int mode) {
        this.mode = mode;
        this.error = error;
        this.target = callback;
        this.text = text;
        this.kind = kind;
    }

    /**
     * Always sets mode 2, so run takes the panel path and the site name held by the callback
     * reaches saveSite.
     */
    public ResultRunnable(String msg, PairResultCallback callback, String text, String kind) {
        mode = 2;
        this.error = msg;
        this.target = callback;
        this.text = text;
        this.kind = kind;
    }
}
