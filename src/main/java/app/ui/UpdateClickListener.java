/*
 * Handles a dialog's two buttons. Both close the dialog first. Mode 0 opens PluginActivity for the
 * named plugin, and any other mode starts a download with a progress dialog, but only once the app
 * is allowed to install packages.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import top.lsma.damx.MainActivity;
import top.lsma.damx.PluginActivity;

public final class UpdateClickListener implements View.OnClickListener {
    public final int mode;
    public final AlertDialog dialog;
    public final Activity activity;
    public final String pluginName;

    public UpdateClickListener(AlertDialog dialog, Activity activity, String pluginName, int mode) {
        this.mode = mode;
        this.dialog = dialog;
        this.activity = activity;
        this.pluginName = pluginName;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                MainActivity.bounceThenRun(view);
                dialog.dismiss();
                
                Intent intent = new Intent(activity, PluginActivity.class);
                // The plugin name travels to PluginActivity as the "plugin" extra.
                intent.putExtra("plugin", pluginName);
                activity.startActivity(intent);
                break;
            default:
                dialog.dismiss();
                // From API 26 the user must allow this app to install packages. Without that
                // permission, only a prompt appears, its positive button goes to
                // ChooserClickListener mode 1, and no download starts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.getPackageManager().canRequestPackageInstalls()) {
                    new AlertDialog.Builder(activity).setTitle("需要安装权限").setMessage("允许 damx 安装应用，才能直接更新。").setPositiveButton("去开启", new ChooserClickListener(activity, 1)).setNegativeButton("取消", null).show();
                    break;
                } else {
                    ProgressDialog progressDialog = new ProgressDialog(activity);
                    progressDialog.setMessage("正在下载…");
                    // A horizontal bar, shown with a range of 0 to 100. The dialog
                    // cannot be cancelled and nothing here closes it; it is passed to the
                    // BackgroundTask2 on the new thread.
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setMax(100);
                    progressDialog.setCancelable(false);
                    progressDialog.setIndeterminate(false);
                    progressDialog.show();
                    new Thread(new BackgroundTask2(activity, pluginName, progressDialog, 5)).start();
                    break;
                }
        }
    }

}
