/*
 * Deletes a pdd site row when its delete button is tapped, and reselects a fallback if the deleted
 * row was the selected one. It then refreshes the shown site name and closes the site dropdown.
 */
package app.ui;

import android.database.Cursor;
import android.view.View;
import android.widget.Toast;

import top.lsma.damx.ExpressActivity;
import top.lsma.damx.R;

// 删除站点；删掉的是当前选中的站点时，改选该类别排在最前的站点。
public final class DeleteSiteClickListener implements View.OnClickListener {
    public final ExpressActivity activity;
    public final Site site;
    /**
     * The selection as it was when the dropdown was built; it is compared by rowId to decide
     * whether a new selection is needed.
     */
    public final Site currentSite;
    public final String kind;
    public final int viewId;

    public DeleteSiteClickListener(ExpressActivity activity, Site site, Site currentSite) {
        this.activity = activity;
        this.site = site;
        this.currentSite = currentSite;
        this.kind = "pdd";
        this.viewId = R.id.site_name_pdd;
    }

    @Override
    public final void onClick(View v) {
        final Site removed = site;
        // The row is deleted before the fallback query runs, so the deleted site can never be
        // chosen as its own replacement.
        activity.siteDb.getWritableDatabase().delete("site", "_id = ?", new String[]{String.valueOf(removed.rowId)});
        Site prev = currentSite;
        if (prev != null && prev.rowId == removed.rowId) {
            SiteDatabase siteDb = activity.siteDb;
            String selectedKey = util.Strings.concat("selected_", kind);
            long fallback = -1L;
            // Builtin sites come first, then the lowest _id, so deleting the selected custom site
            // falls back to a builtin site when one exists.
            Cursor c2 = activity.siteDb.getReadableDatabase().rawQuery(
                    "SELECT _id FROM site WHERE kind = ? ORDER BY builtin DESC, _id ASC LIMIT 1", new String[]{kind});
            if (c2.moveToFirst()) fallback = c2.getLong(0);
            c2.close();
            // If no pdd site remains, -1 is stored as the selection.
            siteDb.putPref(selectedKey, String.valueOf(fallback));
        }
        activity.refreshSiteName(kind, viewId);
        Toast.makeText(activity, "已删除", Toast.LENGTH_SHORT).show();
        if (activity.sitePopup != null) activity.sitePopup.dismiss();
    }
}
