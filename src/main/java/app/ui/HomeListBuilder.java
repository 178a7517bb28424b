/*
 * Builds the home screen's list of tool cards and also serves as a callback whose behaviour
 * depends on kind and on which constructor filled context and listView. With the first
 * constructor, refresh() clears the home_list layout and adds the built-in express card, then one
 * card per home plugin, each built by createToolCard and sized with dp. With the third
 * constructor, onResult passes a result to the PluginActivity's UI thread. precompute() either
 * builds a fixed-point comb table (kind 2) or reuses or rebuilds an endomorphism's mapped point
 * (other kinds).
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

import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.math.ec.FixedPointPreCompInfo;
import org.bouncycastle.math.ec.FixedPointUtil;
import org.bouncycastle.math.ec.PreCompCallback;
import org.bouncycastle.math.ec.PreCompInfo;
import org.bouncycastle.math.ec.endo.ECEndomorphism;
import org.bouncycastle.math.ec.endo.EndoPreCompInfo;

import app.plugin.PluginInfo;
import app.store.PluginStore;
import top.lsma.damx.PluginActivity;
import top.lsma.damx.R;

public final class HomeListBuilder implements ResultCallback3, PreCompCallback {
    public final int kind;
    /**
     * Untyped because each use stores something different: an Activity with the home LinearLayout,
     * a String with a PluginActivity, or the two operands that precompute() casts.
     */
    public final Object context;
    public final Object listView;

    public HomeListBuilder(Activity activity, View content) {
        this.kind = 0;
        this.context = activity;
        this.listView = content.findViewById(R.id.home_list);
    }

    public HomeListBuilder(Object curveOrEndomorphism, Object point, int kind) {
        this.kind = kind;
        this.context = curveOrEndomorphism;
        this.listView = point;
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
    public PreCompInfo precompute(PreCompInfo existing) {
        switch (this.kind) {
            case 2:
                FixedPointPreCompInfo oldCache = null;
                if (existing instanceof FixedPointPreCompInfo) {
                    oldCache = (FixedPointPreCompInfo) existing;
                }
                ECCurve curve = (ECCurve) this.context;
                ECPoint point = (ECPoint) this.listView;
                int combSize = FixedPointUtil.getCombSize(curve);
                // Larger sizes use a deeper table
                int depth = (combSize > 250) ? 6 : 5; 
                int numLeaves = 1 << depth;
                
                // A previous result is returned unchanged when its lookup table holds at least
                // numLeaves entries; otherwise the table is built again from scratch.
                if (oldCache != null && oldCache.getLookupTable() != null && oldCache.getLookupTable().getSize() >= numLeaves) {
                    return oldCache;
                }

                // spacing is combSize divided by depth, rounded up: 256 gives depth 6 and spacing
                // 43 (6*43=258), and 200 gives depth 5 and spacing 40.
                int spacing = (combSize + depth - 1) / depth; 

                // Each entry is the one before it doubled spacing times. The extra last slot holds
                // basePoints[0] minus basePoints[1] and becomes the result's offset. The whole
                // array is normalized before the lookup entries are made from it.
                ECPoint[] basePoints = new ECPoint[depth + 1];
                basePoints[0] = point;
                for (int i = 1; i < depth; i++) {
                    basePoints[i] = basePoints[i - 1].timesPow2(spacing);
                }
                basePoints[depth] = basePoints[0].subtract(basePoints[1]);
                curve.normalizeAll(basePoints, 0, depth + 1, null);

                // Entry i is basePoints[0] plus basePoints[j] for every set bit j of i, filled
                // from the high bit down: at depth 5, j=4 fills entry 16, j=3 fills 8 and 24, and
                // j=0 fills every odd entry from the one just below it.
                ECPoint[] lookupPoints = new ECPoint[numLeaves];
                lookupPoints[0] = basePoints[0];
                for (int j = depth - 1; j >= 0; j--) {
                    ECPoint base = basePoints[j];
                    int step = 1 << j;
                    for (int i = step; i < numLeaves; i += step << 1) {
                        lookupPoints[i] = lookupPoints[i - step].add(base);
                    }
                }
                curve.normalizeAll(lookupPoints, 0, numLeaves, null);
                
                FixedPointPreCompInfo result = new FixedPointPreCompInfo();
                result.setLookupTable(curve.createCacheSafeLookupTable(lookupPoints, 0, numLeaves));
                result.setOffset(basePoints[depth]);
                result.setWidth(depth);
                return result;
            default:
                EndoPreCompInfo cache = null;
                if (existing instanceof EndoPreCompInfo) {
                    cache = (EndoPreCompInfo) existing;
                }
                ECEndomorphism endomorphism = (ECEndomorphism) this.context;
                // The cache is reused only when it was built for this same endomorphism object,
                // compared by reference, and already holds a mapped point; otherwise a new cache
                // replaces it.
                if (cache == null || cache.getEndomorphism() != endomorphism || cache.getMappedPoint() == null) {
                    ECPoint mapped = endomorphism.getPointMap().map((ECPoint) this.listView);
                    cache = new EndoPreCompInfo();
                    cache.setEndomorphism(endomorphism);
                    cache.setMappedPoint(mapped);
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
