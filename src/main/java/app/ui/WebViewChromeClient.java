/*
 * Mirrors WebView page-load progress onto the activity's top progress bar, and hides the bar once
 * loading reaches 100.
 */
package app.ui;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import top.lsma.damx.WebViewActivity;

// 进度回调：更新顶部进度条，加载到 100 时隐藏。
public final class WebViewChromeClient extends WebChromeClient {

    public final WebViewActivity activity;

    public WebViewChromeClient(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(WebView v, int p) {
        activity.progressBar.setProgress(p);
        // Values of 100 and above hide the bar, and anything lower shows it again, so a new page
        // load brings the bar back.
        activity.progressBar.setVisibility(p >= 100 ? View.GONE : View.VISIBLE);
    }
}
