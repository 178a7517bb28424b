/*
 * Completion that adds the pdd site, with its fixed name view id, to the express screen.
 * MenuClickListener passes it to the add-site dialog.
 */
package app.ui;

import top.lsma.damx.ExpressActivity;
import top.lsma.damx.R;

public final class PddSite implements Completion {

    public final ExpressActivity activity;
    public final String siteName;
    public final int siteId;

    public PddSite(ExpressActivity activity) {
        this.activity = activity;
        this.siteName = "pdd";
        this.siteId = R.id.site_name_pdd;
    }

    @Override
    public void onCompleted() {
        activity.addSite(siteName, siteId);
    }
}
