/*
 * Applies a finished background result to the UI, with kind choosing the form: a vote result for
 * PollSubmitListener, a region change for PluginActivity, or a keyed status for HomeListBuilder. target,
 * message, extra and success hold different values for each constructor, and each case casts them
 * back.
 */
package app.ui;

import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONObject;

import plugin.PluginSession;
import top.lsma.damx.PluginActivity;
import util.Strings;

public final class PollResultTask implements Runnable {
    public final int kind;
    public final Object target;
    public final String message;
    public final boolean success;
    public final Object extra;

    public PollResultTask(HomeListBuilder owner, String key, boolean ok, String text) {
        this.kind = 2;
        this.target = owner;
        this.message = key;
        this.success = ok;
        this.extra = text;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                PollSubmitListener cb = (PollSubmitListener) target;
                boolean ok = success;
                // The submit button is re-enabled on every outcome; on failure its text is also
                // reset, because the submit listener changed it.
                cb.submitButton.setEnabled(true);
                JSONObject result = (JSONObject) extra;
                if (ok && result != null) {
                    // 记录已投票并刷新结果。
                    AdbUtils.markVoted(cb.activity.getApplicationContext(), cb.pollId);
                    int total = result.optInt("total", 0);
                    cb.hintView.setText("已投票 · 共 " + total + " 票");
                    // Options are redrawn with voted set to true, from the options array in the
                    // server result.
                    AdbUtils.renderVoteOptions(cb.activity, cb.optionsLayout, result.optJSONArray("options"), (ArrayList<ChoiceItem>) cb.options, cb.multi, true, cb.hintView, cb.submitButton);
                } else {
                    cb.submitButton.setText("投票");
                    String msg = message;
                    // An empty error message falls back to the generic retry text.
                    Toast.makeText(cb.activity, msg.isEmpty() ? "投票失败，稍后再试" : msg, Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 1: {
                PluginActivity pa = (PluginActivity) target;
                if (success) {
                    pa.ui.setValue("state", "已改到 " + message);
                    PluginSession.showMessage(pa, "已改到 " + message);
                } else pa.ui.setValue("state", "改卡失败：" + (String) extra);
                return;
            }
            default: {
                HomeListBuilder panel = (HomeListBuilder) target;
                String key = message;
                boolean ok = success;
                String reason = (String) extra;
                PluginActivity pa = (PluginActivity) panel.listView;
                // With a key, the reason goes to that UI field, prefixed with a failure label on
                // failure; without a key it is shown as a message, and an empty reason on success
                // shows a done text.
                if (!key.isEmpty()) pa.ui.setValue(key, !ok ? Strings.concat("失败：", reason) : reason);
                else PluginSession.showMessage(pa, ok && reason.isEmpty() ? "完成" : reason);
                return;
            }
        }
    }

    public PollResultTask(PollSubmitListener callback, boolean ok, JSONObject result, String error) {
        this.kind = 0;
        this.target = callback;
        this.success = ok;
        this.extra = result;
        this.message = error;
    }

    public PollResultTask(PluginActivity activity, boolean ok, String region, String error) {
        this.kind = 1;
        this.target = activity;
        this.success = ok;
        this.message = region;
        this.extra = error;
    }
}
