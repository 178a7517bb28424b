/*
 * Routes link clicks inside the activity's WebView through WebViewActivity.handleUrl, hides the
 * progress bar when a page finishes, and swaps the WebView for the error view when the main
 * document fails to load.
 */
package app.ui;

import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import top.lsma.damx.WebViewActivity;

// 链接跳转交给 WebViewActivity 判断；主页面出错时显示错误视图。
public final class WebViewNavClient extends WebViewClient {

    public final WebViewActivity activity;

    public WebViewNavClient(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView v, WebResourceRequest req) {
        // Both overloads send the URL to the same handleUrl, so request-based and string-based
        // callbacks behave alike; returning true stops the WebView from loading the URL itself.
        return WebViewActivity.handleUrl(activity, req.getUrl());
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView v, String url) {
        return WebViewActivity.handleUrl(activity, Uri.parse(url));
    }

    @Override
    public final void onPageFinished(WebView v, String url) {
        activity.progressBar.setVisibility(View.GONE);
    }

    @Override
    public final void onReceivedError(WebView v, WebResourceRequest req, WebResourceError err) {
        // Only main-frame failures switch to the error view; a failed image or script inside a
        // page that did load leaves the page visible.
        if (req != null && req.isForMainFrame()) {
            activity.progressBar.setVisibility(View.GONE);
            activity.errorView.setVisibility(View.VISIBLE);
            activity.webView.setVisibility(View.GONE);
        }
    }
}
