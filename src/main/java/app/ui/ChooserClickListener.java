/*
 * Reacts to a choice in a list dialog. With mode 0 it either launches the camera, which writes
 * into a newly inserted MediaStore entry kept on DisplayHelper.imageUri, or opens a system image
 * picker. The two launches use request codes 2001 and 2002. Any other mode opens this app's page
 * for allowing installs from unknown sources.
 */
package app.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.Toast;

// 对话框选项的点击：mode 0 处理选二维码图片的方式，其余打开「安装未知应用」设置页。
public final class ChooserClickListener implements DialogInterface.OnClickListener {

    /**
     * Selects the branch. It is fixed at construction, unlike the which argument, which holds the
     * tapped item.
     */
    public final int mode;

    // mode 0 时是 DisplayHelper，其余情况是 Activity。
    public final Object target;

    public ChooserClickListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
        case 0: {
            DisplayHelper h = (DisplayHelper) target;
            Activity act = h.activity;
            // Item 0 is the first entry of the chooser built in ActionClickListener, the camera;
            // any other item is the gallery.
            if (which == 0) {
                // 拍照：图片没法直接要回来，得自己先在相册里占一个位置（ContentResolver.insert 返回一个
                // Uri），再把这个 Uri 拿给相机当「输出文件」往里写。
                try {
                    ContentValues v = new ContentValues();
                    v.put(MediaStore.Images.Media.DISPLAY_NAME,
                            "damx_" + System.currentTimeMillis() + ".jpg");
                    v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    h.imageUri = act.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
                    // insert returns null when no entry could be created, and the user is then
                    // told no camera is available.
                    if (h.imageUri == null) {
                        Toast.makeText(act, "没有可用的相机", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    camera.putExtra(MediaStore.EXTRA_OUTPUT, h.imageUri);
                    // Grants the camera app write access to the inserted Uri.
                    camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // Request code 2001 separates camera results from gallery picks, which use
                    // 2002.
                    act.startActivityForResult(camera, 2001);
                } catch (Exception e) {
                    Toast.makeText(act, "打不开相机", Toast.LENGTH_SHORT).show();
                }
            } else {
                // 相册：GET_CONTENT 配 image/* —— 系统自己会把能干这活的应用（相册/文件管理）列出来给选。
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                act.startActivityForResult(Intent.createChooser(pick, "选择二维码图片"), 2002);
            }
            return;
        }
        default: {
            // 「安装未知应用」是要用户自己去设置里打开的特殊权限，跳到本应用对应的设置页。
            Activity act = (Activity) target;
            // If the settings page cannot be opened, the exception is ignored and the user gets no
            // feedback.
            try {
                act.startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        Uri.parse("package:" + act.getPackageName())));
            } catch (Exception ignored) {
            }
        }
        }
    }
}
