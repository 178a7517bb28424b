/*
 * Records the tapped pdd site as the selected one and refreshes the shown site name.
 */
package app.ui;

import android.view.View;

import top.lsma.damx.ExpressActivity;
import top.lsma.damx.R;

// 选中站点并刷新显示的站点名。
public final class SelectSiteClickListener implements View.OnClickListener {
    public final ExpressActivity activity;
    public final String kind;
    public final Site site;
    public final int viewId;

    public SelectSiteClickListener(ExpressActivity activity, Site site) {
        this.activity = activity;
        this.kind = "pdd";
        this.site = site;
        this.viewId = R.id.site_name_pdd;
    }

    @Override
    public final void onClick(View v) {
        // Stores the rowId under the same "selected_pdd" key that DeleteSiteClickListener writes
        // when it picks a fallback.
        activity.siteDb.putPref("selected_" + kind, String.valueOf(site.rowId));
        activity.refreshSiteName(kind, viewId);
        if (activity.sitePopup != null) activity.sitePopup.dismiss();
    }
}
