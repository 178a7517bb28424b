/*
 * Rebuilds a list of option rows: first the built-in express row, then one row for each home
 * plugin other than express. It then writes the row total into countText. It changes views, so it
 * must run on the UI thread.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.plugin.PluginInfo;
import app.store.PluginStore;

public final class RefreshListTask implements Runnable {
    public final LinearLayout list;
    public final Activity activity;
    public final StatusCallback callback;
    public final AlertDialog dialog;
    public final Runnable[] actions;
    public final TextView countText;

    public RefreshListTask(LinearLayout list, Activity activity, StatusCallback callback, AlertDialog dialog, Runnable[] actions, TextView countText) {
        this.list = list;
        this.activity = activity;
        this.callback = callback;
        this.dialog = dialog;
        this.actions = actions;
        this.countText = countText;
    }

    @Override
    public final void run() {
        // Cleared first so repeated runs do not stack duplicate rows.
        list.removeAllViews();

        // actions must have at least one element, and every row, plugin rows included, gets this
        // same first action.
        Runnable mainAction = this.actions[0];
        
        list.addView(AdbUtils.createOptionRow(activity, "express", "快递码", "", true, callback, dialog, mainAction));

        // Starts at 1 for the built-in row: two stored plugins, one of them express, give "2 个".
        int count = 1;
        ArrayList<PluginInfo> plugins = PluginStore.getHomePlugins(activity);
        for (PluginInfo plugin : plugins) {
            if ("express".equals(plugin.id)) {
                continue;
            }
            String name = plugin.name != null && !plugin.name.isEmpty() ? plugin.name : plugin.id;
            list.addView(AdbUtils.createOptionRow(activity, plugin.id, name, plugin.ui, false, callback, dialog, this.actions[0]));
            count++;
        }

        // The hint appears only when the store returned no plugins at all; if it returned only
        // express, neither a row nor the hint is added.
        if (plugins.isEmpty()) {
            TextView empty = new TextView(activity);
            empty.setText("除了内置的快递码，首页还没有别的插件");
            empty.setTextSize(13f);
            empty.setTextColor(ColorResources.colorInk3(activity));
            empty.setPadding(0, AdbUtils.dpToPx(activity, 12f), 0, 0);
            list.addView(empty);
        }

        this.countText.setText(count + " 个");
    }
}
