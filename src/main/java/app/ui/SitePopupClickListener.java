/*
 * Handles the buttons on the express page, dispatching on action: 0 closes the activity, 1 and the
 * default open the pdd and tb sites, and 2 builds a dropdown of the pdd sites stored in siteDb.
 * The dropdown is a PopupWindow kept in activity.sitePopup, so the per-row select and delete
 * listeners, and the share dialog, can dismiss it. Each row wires SelectSiteClickListener,
 * ExpressLongClickListener and, for non-builtin sites, DeleteSiteClickListener; a final entry
 * opens MenuClickListener to add a site.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;

import top.lsma.damx.ExpressActivity;
import top.lsma.damx.MainActivity;
import top.lsma.damx.R;

// 快递页按钮：返回、pdd、站点下拉面板、tb。
public final class SitePopupClickListener implements View.OnClickListener {
    /**
     * Fixed at construction; 0, 1 and 2 have dedicated branches, and every other value falls
     * through to opening tb.
     */
    public final int action;
    public final ExpressActivity activity;

    public SitePopupClickListener(ExpressActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0: { // 返回
                MainActivity.tapFeedback(v);
                activity.finish();
                return;
            }
            case 1: { // pdd
                MainActivity.tapFeedback(v);
                activity.openSite("pdd");
                return;
            }
            case 2: { // 站点下拉面板
                // The panel always lists the "pdd" kind; the row listeners built below also
                // hardcode that kind.
                final String kind = "pdd";
                MainActivity.tapFeedback(v);
                final java.util.ArrayList<Site> list = activity.siteDb.listSites(kind);
                // Read once when the panel opens; the highlight and the delete listeners all use
                // this snapshot.
                final Site current = activity.siteDb.selectedSite(kind);

                android.widget.LinearLayout panel = new android.widget.LinearLayout(activity);
                panel.setOrientation(android.widget.LinearLayout.VERTICAL);
                int itemBackground = R.drawable.bg_popup_item;
                panel.setBackgroundResource(R.drawable.bg_popup);
                int padPx = activity.dp(7);
                panel.setPadding(padPx, padPx, padPx, padPx);

                // 每个站点一行：名称（点选中、长按另行处理）、有分享码时的“码”标记、非内置站点的删除按钮
                int selectedBackground = R.drawable.bg_popup_sel;
                int index = 0;
                while (index < list.size()) {
                    Site site = list.get(index);
                    android.widget.LinearLayout row = new android.widget.LinearLayout(activity);
                    row.setOrientation(android.widget.LinearLayout.HORIZONTAL);
                    row.setGravity(android.view.Gravity.CENTER_VERTICAL);
                    row.setPadding(activity.dp(11), activity.dp(10), activity.dp(9), activity.dp(10));
                    // Rows are matched by rowId rather than by object identity; when no site is
                    // selected, current is null and no row is highlighted.
                    row.setBackgroundResource((current != null && current.rowId == site.rowId) ? selectedBackground : itemBackground);
                    row.setClickable(true);
                    row.setLongClickable(true);

                    android.widget.TextView tvName = new android.widget.TextView(activity);
                    tvName.setText(site.name);
                    tvName.setTextSize(15);
                    tvName.setTextColor(ColorResources.colorInkExpress(activity));
                    tvName.setMaxLines(1);
                    tvName.setEllipsize(android.text.TextUtils.TruncateAt.END);
                    row.addView(tvName, new android.widget.LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

                    // The "码" badge appears only for sites with a non-empty share code.
                    if (site.shareCode != null && !site.shareCode.isEmpty()) {
                        android.widget.TextView tvShare = new android.widget.TextView(activity);
                        tvShare.setText("码");
                        tvShare.setTextSize(10);
                        tvShare.setTextColor(ColorResources.colorAccentExpress(activity));
                        tvShare.setBackgroundResource(selectedBackground);
                        tvShare.setPadding(activity.dp(5), activity.dp(1), activity.dp(5), activity.dp(1));
                        android.widget.LinearLayout.LayoutParams lss = new android.widget.LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lss.rightMargin = activity.dp(6);
                        row.addView(tvShare, lss);
                    }

                    // Builtin sites get no delete button, so they can only be selected or
                    // long-pressed.
                    if (!site.builtin) {
                        android.widget.TextView tvDel = new android.widget.TextView(activity);
                        tvDel.setText("删除");
                        tvDel.setTextSize(13);
                        tvDel.setTextColor(ColorResources.colorInk3Express(activity));
                        tvDel.setPadding(activity.dp(8), activity.dp(6), activity.dp(4), activity.dp(6));
                        // Each delete listener receives the current selection, so it can tell
                        // whether the site being deleted is the selected one.
                        tvDel.setOnClickListener(new DeleteSiteClickListener(activity, site, current));
                        row.addView(tvDel);
                    }

                    row.setOnClickListener(new SelectSiteClickListener(activity, site));
                    row.setOnLongClickListener(new ExpressLongClickListener(activity, site));

                    android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.topMargin = activity.dp(2);
                    panel.addView(row, lp);
                    index++;
                }

                // hairline + "add site" entry, visually separated from the list
                android.view.View div = new android.view.View(activity);
                div.setBackgroundColor(ColorResources.colorLineExpress(activity));
                android.widget.LinearLayout.LayoutParams dlp = new android.widget.LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, activity.dp(1));
                dlp.topMargin = activity.dp(5);
                dlp.bottomMargin = activity.dp(5);
                panel.addView(div, dlp);
                android.widget.TextView addEntry = new android.widget.TextView(activity);
                addEntry.setText("＋  添加站点");
                addEntry.setTextSize(15);
                addEntry.setTextColor(ColorResources.colorAccentExpress(activity));
                addEntry.setGravity(android.view.Gravity.CENTER_VERTICAL);
                addEntry.setPadding(activity.dp(11), activity.dp(11), activity.dp(11), activity.dp(11));
                addEntry.setBackgroundResource(R.drawable.bg_popup_item);
                addEntry.setClickable(true);
                addEntry.setOnClickListener(new MenuClickListener(activity));
                panel.addView(addEntry);

                // The final true makes the popup focusable; together with the background drawable
                // and outside-touchable setting, a tap outside closes it.
                activity.sitePopup = new android.widget.PopupWindow(panel, activity.dp(216),
                        ViewGroup.LayoutParams.WRAP_CONTENT, true);
                activity.sitePopup.setBackgroundDrawable(activity.getDrawable(R.drawable.bg_popup_bg));
                activity.sitePopup.setOutsideTouchable(true);
                activity.sitePopup.setElevation(activity.dp(12));
                // Drops the panel 6dp below the tapped view, aligned with its left edge.
                activity.sitePopup.showAsDropDown(v, 0, activity.dp(6));
                return;
            }
            default: { // tb
                MainActivity.tapFeedback(v);
                activity.openSite("tb");
                return;
            }
        }
    }
}
