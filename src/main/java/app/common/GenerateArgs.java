/*
 * What BackgroundTask2 kind 4 (create a share code) needs to update the share dialog: the holder,
 * the code row, the label and the button. Posted back to the main thread with code (or message
 * on failure) filled in, it shows the new code, stores it on the site row and turns the button
 * into 复制分享码.
 */
package app.common;

import android.content.ContentValues;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.ShareDialogHolder;

public final class GenerateArgs implements Runnable {
    public final int kind;
    public Object holder;
    public Object container;
    public Object nameLabel;
    public Object shareButton;
    public String code;
    public String message;

    public GenerateArgs(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        ShareDialogHolder h = (ShareDialogHolder) holder;
        TextView button = (TextView) shareButton;
        button.setEnabled(true);
        if (code == null) {
            button.setText("生成分享码");
            Toast.makeText(h.activity, message, Toast.LENGTH_SHORT).show();
            return;
        }
        h.shareCode = code;
        h.site.shareCode = code;
        ContentValues cv = new ContentValues();
        cv.put("share_code", code);
        h.siteDb.getWritableDatabase().update("site", cv, "_id = ?", new String[]{String.valueOf(h.site.rowId)});
        h.codeView.setText(code);
        ((View) container).setVisibility(View.VISIBLE);
        button.setText("复制分享码");
    }
}
