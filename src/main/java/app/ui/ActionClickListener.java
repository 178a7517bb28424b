/*
 * Handles the two buttons of the add-site panel that DisplayHelper owns. Action 0 opens a chooser,
 * and ChooserClickListener handles the pick. Any other action validates the name and share code,
 * marks the panel busy, and starts a background SiteDialogTask whose result comes
 * back through PairResultCallback.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import java.io.File;

import top.lsma.damx.MainActivity;

// 添加站点面板的点击：action 0 选二维码图片；其余为校验输入后查分享码或识别图片。
public final class ActionClickListener implements View.OnClickListener {
    public final int action;
    public final DisplayHelper owner;

    public ActionClickListener(DisplayHelper owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        DisplayHelper h = this.owner;
        switch (action) {
        case 0:
            // 选二维码图片：拍张照片，或从相册里挑一张。
            MainActivity.onTap(v);
            new AlertDialog.Builder(h.activity)
                    .setItems(new String[]{"拍照", "从相册选"}, new ChooserClickListener(h, 0))
                    .show();
            break;
        default:
            MainActivity.onTap(v);
            // busy stays true while a lookup runs and is reset on every failure path, so taps
            // during that work are ignored.
            if (h.busy) return;
            String n = h.nameField.getText().toString().trim();
            // The code is upper-cased before checking, so "ab12cd34" is looked up as "AB12CD34".
            String code = h.shareCodeField.getText().toString().trim().toUpperCase();
            if (n.isEmpty()) {
                h.hintView.setText("先给站点起个名字");
                h.nameField.requestFocus();
                return;
            }
            // Names of 1 to 6 characters pass; a 7-character name is rejected.
            if (n.length() > 6) {
                h.hintView.setText("名字最多 6 个字");
                return;
            }
            // An empty code is allowed and switches to image recognition. Any other length except
            // 8 is rejected.
            if (!code.isEmpty() && code.length() != 8) {
                h.hintView.setText("分享码是 8 位");
                return;
            }
            // From here on, whichever path ends the attempt must clear busy.
            h.busy = true;
            // 先把按钮禁用，等结果回来再恢复。
            h.saveButton.setEnabled(false);
            if (!code.isEmpty()) {
                // 有分享码：在后台查询分享码
                h.saveButton.setText("查询中…");
                h.hintView.setText("正在查分享码 " + code + " …");
                PairResultCallback pairCallback = new PairResultCallback(h, n);
                new Thread(new SiteDialogTask(code, pairCallback, 2)).start();
            } else {
                // 否则在后台识别已选的二维码图片。
                Activity act = h.activity;
                String path = h.imagePath;
                // If the file is missing, the busy flag and the button are reset and no thread is
                // started.
                if (path == null || !new File(h.imagePath).exists()) {
                    h.busy = false;
                    h.saveButton.setEnabled(true);
                    Toast.makeText(act, "还没选二维码图片", Toast.LENGTH_SHORT).show();
                    return;
                }
                h.saveButton.setText("识别中…");
                h.hintView.setText("正在让余笙看图…");
                PairResultCallback cb = new PairResultCallback(h, n);
                new Thread(new SiteDialogTask(act, path, cb)).start();
            }
            break;
        }
    }

}
