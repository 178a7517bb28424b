/*
 * A plugin page's key -> value view, built from the rows text of its PluginInfo: a JSON array of rows
 * {"key", "label", "value"}. "input" (a hint) makes the value an edit field; "cmd" (a shell command)
 * or "action" (apply: 改卡, clear: 还原) makes the row tappable (PluginActivity.runRow).
 * setValue on a key without a row adds one. showMessage shows a short message on a page.
 */
package plugin;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.ui.AdbUtils;
import app.ui.ColorResources;
import top.lsma.damx.PluginActivity;
import top.lsma.damx.R;

public final class PluginSession {
    public final LinearLayout view;
    public final PluginActivity activity;
    private final HashMap<String, TextView> values = new HashMap<>();

    public PluginSession(PluginActivity activity, String rows) {
        this.activity = activity;
        view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        JSONArray list;
        try {
            list = new JSONArray(rows);
        } catch (Exception e) {
            list = new JSONArray();
        }
        for (int i = 0; i < list.length(); i++) if (list.optJSONObject(i) != null) addRow(list.optJSONObject(i));
    }

    private TextView addRow(JSONObject row) {
        String key = row.optString("key");
        int ink = ColorResources.colorInkPlugin(activity);
        int dp = AdbUtils.dpToPx(activity, 1);
        LinearLayout line = new LinearLayout(activity);
        line.setGravity(Gravity.CENTER_VERTICAL);
        line.setPadding(16 * dp, 12 * dp, 16 * dp, 12 * dp);
        TextView label = new TextView(activity);
        label.setText(row.optString("label", key));
        label.setTextSize(15);
        label.setTextColor(ink);
        line.addView(label, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        TextView value = row.has("input") ? new EditText(activity) : new TextView(activity);
        value.setHint(row.optString("input"));
        value.setText(row.optString("value"));
        value.setTextSize(15);
        value.setTextColor(ink);
        value.setMaxWidth(activity.getResources().getDisplayMetrics().widthPixels / 2);
        line.addView(value, new LinearLayout.LayoutParams(row.has("input") ? 120 * dp : LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        if (row.has("action")) {
            label.setGravity(Gravity.CENTER);
            label.setTextColor(Color.WHITE);
            line.setBackgroundResource(R.drawable.bg_btn_accent);
        } else {
            line.setBackgroundResource(R.drawable.bg_card);
        }
        if (row.has("action") || row.has("cmd")) line.setOnClickListener(v -> activity.runRow(row));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = 8 * dp;
        view.addView(line, lp);
        if (!key.isEmpty()) values.put(key, value);
        return value;
    }

    public void setValue(String key, String value) {
        TextView v = values.get(key);
        if (v == null) v = addRow(new JSONObject(Collections.singletonMap("key", key)));
        v.setText(value);
    }

    public String getValue(String key) {
        TextView v = values.get(key);
        return v == null ? "" : v.getText().toString();
    }

    public static void showMessage(Activity activity, String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }
}
