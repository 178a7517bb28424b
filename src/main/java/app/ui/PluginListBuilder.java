/*
 * Builds the plugin store list: an express card first, then one card per locally stored plugin
 * with an add or remove label, then a hint in the subtitle. The class also serves as a result
 * lock. The second constructor reuses the same three fields as a monitor, a message slot and a
 * done flag, and onResult fills them and wakes any waiting threads. An instance's role is fixed at
 * construction, because each method casts the fields. UI methods work only on an Activity-built
 * instance, and onResult only on a lock-built one. The installed button opens the added-plugins
 * dialog.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.store.PluginStore;
import app.plugin.PluginInfo;
import top.lsma.damx.R;

public final class PluginListBuilder implements ResultCallback3 {

    /**
     * Typed as Object because the fields hold either the list, the subtitle and the Activity, or a
     * message array, a done flag and a lock object, depending on the constructor.
     */
    public final Object listView;
    public final Object subtitleView;
    public final Object activity;

    public PluginListBuilder(final Activity activity, final View root) {
        this.activity = activity;
        listView = root.findViewById(R.id.store_list);
        subtitleView = root.findViewById(R.id.store_sub);
        // Action 4 reaches MenuClickListener's default branch, which expects this builder as owner
        // and the Activity as payload.
        root.findViewById(R.id.btn_installed).setOnClickListener(new MenuClickListener(this, activity, 4));
    }

    /** 作为等待结果的锁：result[0] 存消息，done[0] 标记已完成。 */
    public PluginListBuilder(Object lock, String[] result, boolean[] done) {
        this.activity = lock;
        this.listView = result;
        this.subtitleView = done;
    }

    @Override
    public void onResult(boolean ok, String message) {
        // Both slots are written and notifyAll is called under one monitor. A waiter that checks
        // done[0] under the same lock therefore sees the message, even if the notify happened
        // before it began waiting.
        synchronized (activity) {
            ((String[]) listView)[0] = message;
            ((boolean[]) subtitleView)[0] = true;
            activity.notifyAll();
        }
    }

    public void refresh() {
        LinearLayout listView = (LinearLayout) this.listView;
        // Old cards are cleared first, so a repeated refresh rebuilds the list instead of
        // appending to it.
        listView.removeAllViews();
        final Activity a = (Activity) activity;
        // 快递始终在列表第一，标注"默认"
        LinearLayout expressCard = createCardLayout();
        // The express card has no click listener, so its 默认 button only labels it.
        expressCard.addView(createIconView(HomeListBuilder.getToolIcon("express")),
            new LinearLayout.LayoutParams(dpToPx(50), dpToPx(50)));
        expressCard.addView(createInfoView(a.getString(R.string.tool_express_name), a.getString(R.string.tool_express_desc)));
        expressCard.addView(createButton("默认", R.drawable.bg_btn_outline, ColorResources.colorInk3(a)),
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dpToPx(34)));
        listView.addView(expressCard);

        // 本地插件先转成 JSON 列表
        org.json.JSONArray storePlugins = new org.json.JSONArray();
        java.util.List<PluginInfo> locals = PluginStore.listAll(a);
        // Local plugins go through a JSONArray so the loop below can read them with optString
        // defaults. If a put throws, the exception is swallowed and the partial object is still
        // added.
        for (PluginInfo p : locals) {
            org.json.JSONObject o = new org.json.JSONObject();
            try { o.put("id", p.id); o.put("name", p.name); o.put("desc", p.desc);
                   o.put("category", p.category); o.put("version", p.version);
                   o.put("enabled", PluginStore.enabledIds(a).contains(p.id)); } catch (Exception ignored) {}
            storePlugins.put(o);
        }
        for (int i = 0; i < storePlugins.length(); i++) {
            org.json.JSONObject p = storePlugins.optJSONObject(i);
            if (p == null) continue;
            String pid = p.optString("id", "");
            // An entry with an empty id is skipped, and express is skipped so it never appears
            // twice.
            if (pid.isEmpty() || "express".equals(pid)) continue;  // 快递已单独显示
            // A plugin with no name shows its id instead.
            String name = p.optString("name", pid);
            String desc = p.optString("desc", "");
            // Installed means the id is in the enabled set, not just that the plugin is stored
            // locally.
            boolean installed = PluginStore.enabledIds(a).contains(pid);

            LinearLayout card = createCardLayout();
            FrameLayout iconBox = createIconView(HomeListBuilder.getToolIcon(pid));
            card.addView(iconBox, new LinearLayout.LayoutParams(dpToPx(50), dpToPx(50)));

            LinearLayout info = createInfoView(name, desc);
            card.addView(info);

            // Enabled plugins get an outline 撤掉 button with ink text; the others get an accent 添加
            // button with white text.
            String label = installed ? "撤掉" : "添加";
            int bgRes = installed ? R.drawable.bg_btn_outline : R.drawable.bg_btn_accent;
            int textColor = installed ? ColorResources.colorInk(a) : Color.WHITE;
            TextView btn = createButton(label, bgRes, textColor);
            card.addView(btn, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dpToPx(34)));

            // The whole card takes the click, carrying the installed state from this refresh. The
            // button itself has no listener.
            card.setOnClickListener(new ItemClickListener(this, installed, pid, name));

            listView.addView(card);
        }
        ((TextView) subtitleView).setText("点添加就出现在首页，撤掉就收起来");
    }

    public LinearLayout createCardLayout() {
        LinearLayout card = new LinearLayout((Activity) activity);
        card.setOrientation(LinearLayout.HORIZONTAL);
        card.setGravity(Gravity.CENTER_VERTICAL);
        card.setBackgroundResource(R.drawable.bg_card);
        card.setClickable(true);
        card.setFocusable(true);
        card.setPadding(dpToPx(16), dpToPx(16), dpToPx(14), dpToPx(16));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = dpToPx(10);
        card.setLayoutParams(lp);
        return card;
    }

    public FrameLayout createIconView(int iconRes) {
        Activity a = (Activity) activity;
        FrameLayout iconBox = new FrameLayout(a);
        iconBox.setBackgroundResource(R.drawable.bg_canvas);
        ImageView icon = new ImageView(a);
        icon.setImageResource(iconRes);
        FrameLayout.LayoutParams ip = new FrameLayout.LayoutParams(dpToPx(34), dpToPx(34));
        ip.gravity = Gravity.CENTER;
        iconBox.addView(icon, ip);
        return iconBox;
    }

    public LinearLayout createInfoView(String name, String desc) {
        Activity a = (Activity) activity;
        LinearLayout info = new LinearLayout(a);
        info.setOrientation(LinearLayout.VERTICAL);
        // Zero width with weight 1 makes the text column fill the space left between the icon and
        // the button.
        LinearLayout.LayoutParams ilp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        ilp.leftMargin = dpToPx(14); ilp.rightMargin = dpToPx(8);
        info.setLayoutParams(ilp);
        TextView tv = new TextView(a);
        tv.setText(name);
        tv.setTextSize(16);
        tv.setTextColor(ColorResources.colorInk(a));
        tv.getPaint().setFakeBoldText(true);
        tv.setSingleLine(true);
        info.addView(tv);
        TextView dv = new TextView(a);
        dv.setText(desc);
        dv.setTextSize(12);
        dv.setTextColor(ColorResources.colorInk3(a));
        dv.setSingleLine(true);
        dv.setEllipsize(android.text.TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp2.topMargin = dpToPx(3);
        info.addView(dv, lp2);
        return info;
    }

    public TextView createButton(String text, int bgRes, int textColor) {
        final Activity a = (Activity) activity;
        TextView btn = new TextView(a);
        btn.setText(text);
        btn.setTextSize(13);
        btn.setTextColor(textColor);
        btn.setGravity(Gravity.CENTER);
        btn.setBackgroundResource(bgRes);
        btn.setPadding(dpToPx(14), 0, dpToPx(14), 0);
        return btn;
    }

    /**
     * Rounds to the nearest pixel: at density 2.75, 50dp gives 137.5 + 0.5, which truncates to 138
     * px.
     */
    public int dpToPx(float dp) { return (int) (dp * ((Activity) activity).getResources().getDisplayMetrics().density + 0.5f); }
}
