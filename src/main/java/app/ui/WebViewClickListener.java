/*
 * Button actions for the web page screen: 0 closes it, 1 retries the load, and any other value
 * opens the page in another app.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import top.lsma.damx.R;
import top.lsma.damx.WebViewActivity;

public final class WebViewClickListener implements View.OnClickListener {

    public final int action;
    public final WebViewActivity activity;

    public WebViewClickListener(WebViewActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        final WebViewActivity a = activity;
        switch (action) {
            case 0:
                a.finish();
                break;
            case 1:
                // Retry hides the error view and shows the web view before loading. With no url,
                // only the views are switched.
                a.errorView.setVisibility(View.GONE);
                a.webView.setVisibility(View.VISIBLE);
                if (a.url != null) a.webView.loadUrl(a.url);
                break;
            default:
                if (a.url != null) {
                    try {
                        // ACTION_VIEW hands the url to another app. When no app can handle it, a
                        // short error toast is shown instead.
                        a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(a.url)));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(a, R.string.web_error, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }
}
