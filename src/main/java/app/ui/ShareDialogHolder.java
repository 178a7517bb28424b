/*
 * Holds the state of one site's share and rename dialog: the site, its database, the activity, an
 * optional completion callback and the dialog views. Click listeners read and update these fields.
 * shareCode starts as the site's stored code. A null or empty code means none exists yet, and the
 * share button then generates one instead of copying.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public final class ShareDialogHolder {

    public String shareCode;
    public final SiteDatabase siteDb;
    public final Activity activity;
    public final Site site;
    public final PddSite callback;

    /** 改站点名的输入框。 */
    public EditText input;
    public AlertDialog dialog;
    public TextView labelView;
    public TextView nameLabel;
    /** 分享按钮；生成中临时禁用。 */
    public TextView shareBtn;
    /** 改名保存失败的提示（输空 / 超 6 字）。 */
    public TextView errorText;
    public TextView codeView;

    public ShareDialogHolder(Activity activity, SiteDatabase siteDb, Site site, PddSite callback) {
        this.activity = activity;
        this.siteDb = siteDb;
        this.site = site;
        this.callback = callback;
        this.shareCode = site.shareCode;
    }

    /**
     * 把分享码放进系统剪贴板。
     */
    public final void copyToClipboard(String code) {
        // Null or empty codes are ignored silently. The toast appears only when the clipboard
        // service was found and the clip was set.
        if (code == null || code.isEmpty()) return;
        Activity a = activity;
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("damx", code));
            Toast.makeText(a, "分享码已复制", Toast.LENGTH_SHORT).show();
        }
    }

    public final int dpToPx(float dp) {
        return (int) (dp * activity.getResources().getDisplayMetrics().density + 0.5f);
    }
}
