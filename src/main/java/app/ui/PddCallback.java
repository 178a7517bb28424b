/*
 * Callback for two flows: onResult forwards a result to the plugin screen, and onCompleted adds a
 * site to the express screen. Each method casts activity to a different class, so an instance
 * works only for the flow that matches the activity it was built with.
 */
package app.ui;

import android.app.Activity;

import top.lsma.damx.ExpressActivity;
import top.lsma.damx.PluginActivity;
import top.lsma.damx.R;

public final class PddCallback implements Completion, ResultCallback3 {

    public final Activity activity;
    public final String pluginId;

    public PddCallback(Activity activity, String pluginId) {
        this.activity = activity;
        this.pluginId = pluginId;
    }

    @Override
    public void onResult(boolean ok, final String message) {
        PluginActivity pluginActivity = (PluginActivity) activity;
        // runOnUiThread runs the task at once when already on the UI thread; otherwise it posts
        // the task there.
        pluginActivity.runOnUiThread(new PollResultTask(pluginActivity, ok, pluginId, message));
    }

    @Override
    public void onCompleted() {
        // 把站点加到首页
        ((ExpressActivity) activity).addSite(pluginId, R.id.site_name_pdd);
    }
}
