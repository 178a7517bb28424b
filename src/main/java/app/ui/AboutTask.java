/*
 * Runs the About action for MainActivity: when websiteReachable is true it opens WebViewActivity
 * with the page address and the about_website string as the "url" and "title" extras; otherwise it
 * builds a plain-text dialog from AdbUtils version fields and its CHANGELOG and HISTORY arrays.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Intent;

import top.lsma.damx.MainActivity;
import top.lsma.damx.R;
import top.lsma.damx.WebViewActivity;

// 官网可达时用内置网页打开官网；否则弹窗说明官网连不上，并列出当前版本、更新日志与历史版本。
public final class AboutTask implements Runnable {
    public final MainActivity activity;
    public final boolean websiteReachable;

    public AboutTask(MainActivity activity, boolean websiteReachable) {
        this.activity = activity;
        this.websiteReachable = websiteReachable;
    }

    @Override
    public final void run() {
        if (websiteReachable) {
            String title = activity.getString(R.string.about_website);
            Intent web = new Intent(activity, WebViewActivity.class);
            web.putExtra("url", "https://app.example");
            web.putExtra("title", title);
            activity.startActivity(web);
        } else {
            StringBuilder m = new StringBuilder();
            m.append("官网现在连不上（DNS 或 CDN 的问题），这不影响 App 正常使用。\n\n");
            m.append("当前版本：");
            // AdbUtils.versionName and versionCode are read only after
            // AdbUtils.loadVersionInfo(activity) has run, so keep each call ahead of the read that
            // follows it.
            AdbUtils.loadVersionInfo(activity);
            m.append(AdbUtils.versionName).append("（");
            AdbUtils.loadVersionInfo(activity);
            m.append(AdbUtils.versionCode).append("）\n\n");
            m.append("更新日志：\n");
            for (int i = 0; i < AdbUtils.CHANGELOG.length; i++) m.append("· ").append(AdbUtils.CHANGELOG[i]).append('\n');
            m.append("\n历史版本：\n");
            // Each HISTORY row is used as a pair: index 0 and index 1 are joined by a full-width
            // space, one row per line.
            for (int i = 0; i < AdbUtils.HISTORY.length; i++) m.append(AdbUtils.HISTORY[i][0]).append("　").append(AdbUtils.HISTORY[i][1]).append('\n');
            m.append("\n官网恢复后可以查看完整介绍与下载页。");
            // The positive button has a null listener, so pressing it only closes the dialog.
            new AlertDialog.Builder(activity).setTitle(R.string.about_website).setMessage(m.toString())
                    .setPositiveButton("知道了", null).show();
        }
    }
}
