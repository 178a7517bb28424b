/*
 * Builds the home screen's list of tool cards and also serves as a callback whose behaviour
 * depends on kind and on which constructor filled context and listView. With the first
 * constructor, refresh() clears the home_list layout and adds the built-in express card, then one
 * card per home plugin, each built by createToolCard and sized with dp. With the third
 * constructor, onResult passes a result to the PluginActivity's UI thread. b() either builds and
 * caches a lookup table (kind 2) or reuses or rebuilds a mapped value (other kinds).
 */
package app.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.plugin.PluginInfo;
import app.store.PluginStore;
import top.lsma.damx.PluginActivity;
import top.lsma.damx.R;

public final class HomeListBuilder implements ResultCallback3, u.x_2 {
    public final int kind;
    /**
     * Untyped because each use stores something different: an Activity with the home LinearLayout,
     * a String with a PluginActivity, or the two operands that b() casts.
     */
    public final Object context;
    public final Object listView;

    public HomeListBuilder(Activity activity, View content) {
        this.kind = 0;
        this.context = activity;
        this.listView = (LinearLayout) content.findViewById(R.id.home_list);
    }

    public HomeListBuilder(Object activity, Object pluginId, int kind) {
        this.kind = kind;
        this.context = activity;
        this.listView = pluginId;
    }

    /**
     * Puts the activity in listView and the string in context; onResult depends on this order.
     */
    public HomeListBuilder(PluginActivity activity, String listView) {
        this.kind = 1;
        this.listView = activity;
        this.context = listView;
    }

    /**
     * Any other id, including null, gets the generic icon.
     */
    public static int getToolIcon(String pluginId) {
        if ("express".equals(pluginId)) {
            return R.drawable.ic_tool_express;
        }
        if ("carrier".equals(pluginId)) {
            return R.drawable.ic_tool_carrier;
        }
        return R.drawable.ic_tool_generic;
    }

    @Override
    public void onResult(boolean success, String message) {
        // Works only on an instance from the third constructor, because context is cast to String
        // and listView to PluginActivity.
        PollResultTask task = new PollResultTask(this, (String) this.context, success, message);
        ((PluginActivity) this.listView).runOnUiThread(task);
    }

    @Override
    public u.y_2 b(u.y_2 b) {
        switch (this.kind) {
            case 2:
                u.u_2 oldCache = null;
                if (b instanceof u.u_2) {
                    oldCache = (u.u_2) b;
                }
                u.i_2 impl = (u.i_2) this.context;
                u.s_2 g = (u.s_2) this.listView;
                int d = u.G_2.d(impl);
                // Larger sizes use a deeper table
                int depth = (d > 250) ? 6 : 5; 
                int numLeaves = 1 << depth;
                
                // A previous result is returned unchanged when its b reports f() of at least
                // numLeaves; otherwise the table is built again from scratch.
                if (oldCache != null && oldCache.b != null && oldCache.b.f() >= numLeaves) {
                    return oldCache;
                }

                // spacing is d divided by depth, rounded up: d=256 gives depth 6 and spacing 43
                // (6*43=258), and d=200 gives depth 5 and spacing 40.
                int spacing = (d + depth - 1) / depth; 

                // Each entry is w(spacing) of the one before it. The extra last slot holds
                // basePoints[0].u(basePoints[1]) and is returned as result.a. The whole array
                // passes through impl.p before the lookup entries are made from it.
                u.s_2[] basePoints = new u.s_2[depth + 1];
                basePoints[0] = g;
                for (int i = 1; i < depth; i++) {
                    basePoints[i] = basePoints[i - 1].w(spacing);
                }
                basePoints[depth] = basePoints[0].u(basePoints[1]);
                impl.p(basePoints, 0, depth + 1, null);

                // Entry i is basePoints[0] combined through a() with basePoints[j] for every set
                // bit j of i, filled from the high bit down: at depth 5, j=4 fills entry 16, j=3
                // fills 8 and 24, and j=0 fills every odd entry from the one just below it.
                u.s_2[] lookupPoints = new u.s_2[numLeaves];
                lookupPoints[0] = basePoints[0];
                for (int j = depth - 1; j >= 0; j--) {
                    u.s_2 base = basePoints[j];
                    int step = 1 << j;
                    for (int i = step; i < numLeaves; i += step << 1) {
                        lookupPoints[i] = lookupPoints[i - step].a(base);
                    }
                }
                impl.p(lookupPoints, 0, numLeaves, null);
                
                u.u_2 result = new u.u_2();
                result.a = null;
                result.b = null;
                result.c = -1;
                result.b = impl.b(lookupPoints, numLeaves);
                result.a = basePoints[depth];
                result.c = depth;
                return result;
            default:
                y.a_2 cache = null;
                if (b instanceof y.a_2) {
                    cache = (y.a_2) b;
                }
                y.b_2 mouseTool = (y.b_2) this.context;
                // The cache is reused only when it was built for this same mouseTool object,
                // compared by reference, and already holds a mapped value; otherwise a new cache
                // replaces it.
                if (cache == null || cache.a != mouseTool || cache.b == null) {
                    u.n_2 z = (u.n_2) mouseTool.b.b;
                    u.s_2 mapped = ((u.s_2) this.listView).s(z);
                    cache = new y.a_2();
                    cache.a = mouseTool;
                    cache.b = mapped;
                }
                return cache;
        }
    }

    public LinearLayout createToolCard(String title, String subtitle, int iconRes, View.OnClickListener onClick) {
        Activity activity = (Activity) this.context;
        LinearLayout card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.HORIZONTAL);
        card.setGravity(Gravity.CENTER_VERTICAL);
        card.setBackgroundResource(R.drawable.bg_card);
        card.setClickable(true);
        card.setFocusable(true);
        int padH = dp(18);
        int padV = dp(18);
        card.setPadding(padH, padV, dp(16), padV);

        FrameLayout iconBox = new FrameLayout(activity);
        iconBox.setBackgroundResource(R.drawable.bg_canvas);
        ImageView iconView = new ImageView(activity);
        iconView.setImageResource(iconRes);
        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(dp(44), dp(44));
        iconParams.gravity = Gravity.CENTER;
        iconBox.addView(iconView, iconParams);
        LinearLayout.LayoutParams boxParams = new LinearLayout.LayoutParams(dp(58), dp(58));
        card.addView(iconBox, boxParams);

        LinearLayout textBox = new LinearLayout(activity);
        textBox.setOrientation(LinearLayout.VERTICAL);
        // Width 0 with weight 1 gives the text column all the space between the 58dp icon box and
        // the 20dp chevron, so a long subtitle is cut with an ellipsis and the chevron stays in
        // place.
        LinearLayout.LayoutParams textBoxParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        textBoxParams.leftMargin = dp(16);
        textBox.setLayoutParams(textBoxParams);

        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextSize(17f);
        titleView.setTextColor(ColorResources.colorInk(activity));
        titleView.getPaint().setFakeBoldText(true);
        titleView.setSingleLine(true);
        textBox.addView(titleView);

        TextView subView = new TextView(activity);
        subView.setText(subtitle);
        subView.setTextSize(13f);
        subView.setTextColor(ColorResources.colorInk3(activity));
        subView.setSingleLine(true);
        subView.setEllipsize(android.text.TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams subParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        subParams.topMargin = dp(3);
        textBox.addView(subView, subParams);
        card.addView(textBox);

        ImageView arrow = new ImageView(activity);
        arrow.setImageResource(R.drawable.ic_chevron);
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(dp(20), dp(20));
        card.addView(arrow, arrowParams);

        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        cardParams.bottomMargin = dp(12);
        card.setLayoutParams(cardParams);

        card.setOnClickListener(new ClickDispatcher(onClick, 1));
        return card;
    }

    public int dp(float value) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 18dp at density 2.75 is 49.5,
        // which becomes 50. context must be an Activity.
        return (int) ((value * ((Activity) this.context).getResources().getDisplayMetrics().density) + 0.5f);
    }

    public void refresh() {
        LinearLayout list = (LinearLayout) this.listView;
        // Cleared first so each call rebuilds the list from the store instead of adding to the old
        // cards.
        list.removeAllViews();
        Activity activity = (Activity) this.context;

        list.addView(createToolCard(
                activity.getString(R.string.tool_express_name),
                activity.getString(R.string.tool_express_desc),
                R.drawable.ic_tool_express,
                new ClickDispatcher(this, 0)
        ));

        ArrayList<PluginInfo> plugins = PluginStore.getHomePlugins(activity);
        for (PluginInfo plugin : plugins) {
            // express already has the built-in card above, so it is skipped here.
            if ("express".equals(plugin.id)) {
                continue;
            }
            int iconRes = getToolIcon(plugin.id);
            String title = plugin.name != null && !plugin.name.isEmpty() ? plugin.name : plugin.id;
            // Runs of whitespace become single spaces and the ends are trimmed. Text longer than
            // 44 chars is cut to 44 and gets an ellipsis, so a 60-char description shows 44 chars
            // plus "…".
            String subtitle = plugin.desc.replaceAll("\\s+", " ").trim();
            if (subtitle.length() > 44) {
                subtitle = subtitle.substring(0, 44) + "…";
            }
            list.addView(createToolCard(title, subtitle, iconRes, new MenuClickListener(this, plugin, 1)));
        }
    }
}
