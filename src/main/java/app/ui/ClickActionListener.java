/*
 * When clicked, takes the named plugin off the home screen, runs the given action, then rebuilds
 * every plugin list that is showing, so all of them reflect the change.
 */
package app.ui;

import android.app.Activity;
import android.view.View;

import app.store.PluginStore;
import top.lsma.damx.MainActivity;

public final class ClickActionListener implements View.OnClickListener {
    public final Activity activity;
    public final String pluginId;
    public final Runnable action;
    public final StatusCallback callback;

    public ClickActionListener(Activity activity, String pluginId, Runnable action, StatusCallback callback) {
        this.activity = activity;
        this.pluginId = pluginId;
        this.action = action;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        MainActivity.bounceThenRun(view);
        // The store is updated before any refresh, so the rebuilt lists see the new state.
        PluginStore.setOnHome(activity, pluginId, false);
        this.action.run();
        if (this.callback != null) {
            // The callback's target must be a PluginListBuilder, or this cast fails.
            PluginListBuilder builder = (PluginListBuilder) this.callback.target;
            builder.refresh();
        }
        // The home list is rebuilt only when the host is MainActivity and its homeListBuilder
        // has been set.
        if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            HomeListBuilder homeBuilder = mainActivity.homeListBuilder;
            if (homeBuilder != null) {
                homeBuilder.refresh();
            }
        }
    }

}
