/*
 * Handles two buttons of the site share dialog. Action 0 copies the current share code. Any other
 * action validates the typed name and saves it to the site table row. It then re-adds the site
 * through the optional callback, closes the dialog and shows a toast.
 */
package app.ui;

import android.content.ContentValues;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import top.lsma.damx.MainActivity;

public final class ActionClickListener2 implements View.OnClickListener {

    public final int action;
    public final ShareDialogHolder owner;

    public ActionClickListener2(ShareDialogHolder owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(final View view) {
        switch (action) {
            case 0: {
                MainActivity.playClickSound(view);
                owner.copyToClipboard(owner.shareCode);
                break;
            }
            default: {
                MainActivity.playClickSound(view);
                String name = owner.input.getText().toString().trim();
                TextView textView;
                String msg;
                // The name is trimmed first, so input of only spaces counts as empty. More than
                // six UTF-16 chars is rejected, so seven Chinese characters fail. Either error
                // goes into errorText and the dialog stays open.
                if (name.isEmpty()) {
                    textView = owner.errorText;
                    msg = "名字不能空着";
                } else if (name.length() > 6) {
                    textView = owner.errorText;
                    msg = "最多 6 个字";
                } else {
                    SiteDatabase siteDb = owner.siteDb;
                    ContentValues cv = new ContentValues();
                    cv.put("name", name);
                    // Only the row whose _id equals the site's rowId is changed. The returned row
                    // count is not checked.
                    siteDb.getWritableDatabase().update(
                        "site", cv, "_id = ?", new String[]{String.valueOf(owner.site.rowId)});
                    PddSite pddCallback = owner.callback;
                    if (pddCallback != null) {
                        pddCallback.activity.addSite(pddCallback.siteName, pddCallback.siteId);
                    }
                    owner.dialog.dismiss();
                    // This break skips the error-text line below, which
                    // runs only for the two invalid cases.
                    Toast.makeText(owner.activity, "已保存", Toast.LENGTH_SHORT).show();
                    break;
                }
                textView.setText(msg);
                break;
            }
        }
    }
}
