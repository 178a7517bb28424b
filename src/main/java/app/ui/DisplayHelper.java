/*
 * The express page's add-site panel: a name, an 8-char share code or a QR picture (camera or
 * gallery, ChooserClickListener mode 0), a hint line and 识别并保存 (ActionClickListener 1).
 * busy is true while a lookup runs; saveSite stores the found site and closes the panel.
 */
package app.ui;

import android.app.AlertDialog;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import top.lsma.damx.ExpressActivity;
import top.lsma.damx.R;

public final class DisplayHelper {
    public final ExpressActivity activity;
    public final String kind;
    public final Completion completion;
    public EditText nameField;
    public EditText shareCodeField;
    public TextView hintView;
    public TextView saveButton;
    public boolean busy;
    public String imagePath;
    public Uri imageUri;
    public AlertDialog dialog;

    public DisplayHelper(ExpressActivity activity, String kind, Completion completion) {
        this.activity = activity;
        this.kind = kind;
        this.completion = completion;
    }

    public void showDialog() {
        ExpressActivity a = activity;
        LinearLayout root = new LinearLayout(a);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundResource(R.drawable.bg_sheet);
        root.setPadding(a.dp(22), a.dp(20), a.dp(22), a.dp(16));
        TextView title = new TextView(a);
        title.setText("添加站点");
        title.setTextSize(18);
        title.setTextColor(ColorResources.colorInkExpress(a));
        title.getPaint().setFakeBoldText(true);
        root.addView(title);

        nameField = field(root, "站点名称（最多 6 个字）");
        shareCodeField = field(root, "分享码（8 位，没有就用二维码图片）");

        TextView pick = button(root, "选二维码图片", R.drawable.bg_btn_outline, ColorResources.colorInkExpress(a));
        pick.setOnClickListener(new ActionClickListener(this, 0));
        saveButton = button(root, "识别并保存", R.drawable.bg_btn_accent, Color.WHITE);
        saveButton.setOnClickListener(new ActionClickListener(this, 1));

        hintView = new TextView(a);
        hintView.setTextSize(12);
        hintView.setTextColor(ColorResources.colorInk3Express(a));
        hintView.setGravity(Gravity.CENTER);
        hintView.setPadding(0, a.dp(10), 0, 0);
        hintView.setText("填分享码，或选一张二维码图片");
        root.addView(hintView);

        dialog = new AlertDialog.Builder(a).setView(root).create();
        dialog.show();
    }

    private EditText field(LinearLayout root, String hint) {
        EditText e = new EditText(activity);
        e.setHint(hint);
        e.setTextSize(15);
        e.setSingleLine(true);
        e.setBackgroundResource(R.drawable.bg_field);
        e.setPadding(activity.dp(14), 0, activity.dp(14), 0);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, activity.dp(50));
        lp.topMargin = activity.dp(12);
        root.addView(e, lp);
        return e;
    }

    private TextView button(LinearLayout root, String text, int background, int color) {
        TextView b = new TextView(activity);
        b.setText(text);
        b.setTextSize(15);
        b.setTextColor(color);
        b.setGravity(Gravity.CENTER);
        b.setBackgroundResource(background);
        b.setClickable(true);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, activity.dp(46));
        lp.topMargin = activity.dp(12);
        root.addView(b, lp);
        return b;
    }

    // Stores the site, selects it, closes the panel, then tells the page.
    public static void saveSite(DisplayHelper h, String name, String url, String shareCode) {
        SiteDatabase db = h.activity.siteDb;
        long id = SiteDatabase.insert(db.getWritableDatabase(), h.kind, name, url,
                shareCode == null || shareCode.isEmpty() ? null : shareCode, false);
        db.putPref("selected_" + h.kind, String.valueOf(id));
        h.busy = false;
        if (h.dialog != null) h.dialog.dismiss();
        if (h.completion != null) h.completion.onCompleted();
    }
}
