/*
 * Opens the express site menu when a site is long-pressed.
 */
package app.ui;

import android.view.View;

import top.lsma.damx.ExpressActivity;
import top.lsma.damx.MainActivity;

public final class ExpressLongClickListener implements View.OnLongClickListener {

    public final ExpressActivity expressActivity;
    public final Site site;

    public ExpressLongClickListener(ExpressActivity expressActivity, Site site) {
        this.expressActivity = expressActivity;
        this.site = site;
    }

    /**
     * 长按站点：播放点击音，再把处理投递到该视图的消息队列。
     */
    @Override
    public final boolean onLongClick(final View siteView) {
        MainActivity.playClickSound(siteView);
        // Posting runs the menu after the current touch event finishes. Returning true consumes
        // the long press, so no ordinary click follows.
        siteView.post(new SiteDialogTask(expressActivity, site, 0));
        return true;
    }
}
