/*
 * Any tap calls PairController.dismiss(), whichever view was clicked.
 */
package app.ui;

import android.view.View;

public final class RetryClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        PairController.dismiss();
    }
}
