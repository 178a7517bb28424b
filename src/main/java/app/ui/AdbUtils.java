/*
 * Shared helpers of the app: version info, notice and poll state, option rows, dp sizes, and
 * wireless-debugging pairing (the Xiaomi dialog, the connect tunnel, error texts).
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashSet;

import io.github.muntashirakon.adb.AbsAdbConnectionManager;
import io.github.muntashirakon.adb.android.AdbMdns;
import top.lsma.damx.R;

/**
 * Static-only helpers. versionName and versionCode stay null and 0 until loadVersionInfo has run.
 */
public final class AdbUtils {
    // The About dialog's notes for the installed version, and the earlier versions (version, note).
    public static String[] CHANGELOG = {"公告支持投票", "应用内检查更新，下载后直接安装", "首页插件可在商店添加、撤掉"};
    /**
     * Each entry is a {version, note} pair.
     */
    public static String[][] HISTORY = {{"0.9", "快递码站点、插件商店、无线调试配对"}};
    public static String versionName;
    public static int versionCode;

    // Reads the installed version from the package manager into versionName and versionCode.
    public static void loadVersionInfo(Context ctx) {
        try {
            // Flags 0 asks for no extra package data. On failure the exception is swallowed and
            // the previous values remain.
            android.content.pm.PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        } catch (Exception ignored) {
        }
    }

    // GET; the body of a 2xx answer, "" on any failure.
    public static String fetchWithFallback(String url) {
        try {
            // A GET through request with a 15 s read timeout (10 s to connect). Every exception, a
            // non-2xx status included, becomes "", so a caller cannot tell an empty body from a
            // failure.
            return DebugPairingUtil.request(url, null, 15000);
        } catch (Exception e) {
            return "";
        }
    }

    // ANDROID_ID, or else a random id kept in the damx_notice prefs.
    public static String deviceId(Context ctx) {
        // ANDROID_ID is preferred. The fallback UUID is created once and saved, so later calls
        // return the same id until the app's data is cleared.
        String id = android.provider.Settings.Secure.getString(ctx.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        if (id != null && !id.isEmpty()) return id;
        android.content.SharedPreferences sp = ctx.getSharedPreferences("damx_notice", Context.MODE_PRIVATE);
        id = sp.getString("device", "");
        if (id.isEmpty()) {
            id = java.util.UUID.randomUUID().toString();
            sp.edit().putString("device", id).apply();
        }
        return id;
    }

    // The read markers saved by NoticeDismissListener (comma separated under seen).
    public static HashSet<Integer> loadSeenIds(Context ctx) {
        HashSet<Integer> seen = new HashSet<>();
        // An empty pref splits to [""], whose parse fails and is skipped, so no markers gives an
        // empty set. For example, "3, 7,x" yields {3, 7}.
        for (String s : ctx.getSharedPreferences("damx_notice", Context.MODE_PRIVATE).getString("seen", "").split(",")) {
            try {
                seen.add(Integer.parseInt(s.trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        return seen;
    }

    /**
     * Appends pollId to the comma-separated list under voted unless it is already there.
     */
    public static void markVoted(Context ctx, int pollId) {
        android.content.SharedPreferences sp = ctx.getSharedPreferences("damx_notice", Context.MODE_PRIVATE);
        String voted = sp.getString("voted", "");
        // Wrapping both sides in commas makes the match exact. With voted "12,5" and pollId 2,
        // ",12,5," is searched for ",2," and no match is found, where a plain contains("2") would
        // have matched 12.
        if (!("," + voted + ",").contains("," + pollId + ",")) {
            // The first id is stored without a leading comma, which keeps the list in the same
            // form that this check expects.
            sp.edit().putString("voted", voted.isEmpty() ? "" + pollId : voted + "," + pollId).apply();
        }
    }

    /**
     * Rebuilds the poll's option rows into items. Before voting a row toggles its item
     * (ItemClickListener); once voted the rows show their counts and submit is hidden.
     */
    public static void renderVoteOptions(Activity activity, LinearLayout optionsLayout, JSONArray options, ArrayList<ChoiceItem> items, boolean multi, boolean voted, TextView hintView, TextView submitButton) {
        // Clears both the views and the items list, so calling again after a vote replaces the
        // rows instead of appending to them.
        optionsLayout.removeAllViews();
        items.clear();
        int total = 0;
        // A null options array gives no rows and a total of 0.
        int n = options == null ? 0 : options.length();
        // The first pass sums every count so that the second pass can show percentages. Entries
        // that are not objects are skipped in both passes.
        for (int i = 0; i < n; i++) if (options.optJSONObject(i) != null) total += options.optJSONObject(i).optInt("count", 0);
        for (int i = 0; i < n; i++) {
            org.json.JSONObject o = options.optJSONObject(i);
            if (o == null) continue;
            ChoiceItem item = new ChoiceItem();
            item.id = o.optInt("id", 0);
            item.name = o.optString("name", "");
            item.container = new LinearLayout(activity);
            item.container.setGravity(android.view.Gravity.CENTER_VERTICAL);
            item.container.setPadding(dpToPx(activity, 12), 0, dpToPx(activity, 12), 0);
            item.labelView = new TextView(activity);
            item.labelView.setText(item.name);
            item.labelView.setTextSize(15);
            item.container.addView(item.labelView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            item.valueView = new TextView(activity);
            item.valueView.setTextSize(13);
            item.valueView.setTextColor(ColorResources.colorInk3(activity));
            item.container.addView(item.valueView);
            // Each row starts unchecked, which also sets the label colour. In voted mode the value
            // text set here is then overwritten with the count.
            setOptionChecked(activity, item, false);
            if (voted) {
                int count = o.optInt("count", 0);
                // Integer division truncates: counts 1, 1, 1 with a total of 3 show 33% each. With
                // a total of 0 the percent is left out, so there is no division by zero.
                item.valueView.setText(count + " 票" + (total > 0 ? " · " + count * 100 / total + "%" : ""));
            } else {
                // Only rows built before voting get a listener; voted rows do not react to taps.
                item.container.setOnClickListener(new ItemClickListener(multi, items, item, activity));
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(activity, 44));
            lp.topMargin = dpToPx(activity, 6);
            optionsLayout.addView(item.container, lp);
            items.add(item);
        }
        // After voting the hint shows the total; before, it tells single from multiple choice
        // according to multi.
        hintView.setText(voted ? "已投票 · 共 " + total + " 票" : multi ? "可多选" : "单选");
        submitButton.setVisibility(voted ? View.GONE : View.VISIBLE);
    }

    /**
     * Keeps item.checked, the background, the label colour and the check mark in step. The item's
     * container, labelView and valueView must already exist, as renderVoteOptions builds them.
     */
    public static void setOptionChecked(Activity activity, ChoiceItem item, boolean checked) {
        item.checked = checked;
        item.container.setBackgroundResource(checked ? R.drawable.bg_popup_sel : R.drawable.bg_popup_item);
        item.labelView.setTextColor(checked ? ColorResources.colorAccentDeep(activity) : ColorResources.colorInk(activity));
        item.valueView.setText(checked ? "✓" : "");
    }

    /**
     * A row of the added-plugins dialog: icon, name and subtitle, then 默认 for the built-in row or
     * a 撤掉 button that takes the plugin off the home list. A plugin row opens its page.
     */
    public static View createOptionRow(Activity activity, String id, String name, String subtitle, boolean builtin, StatusCallback callback, AlertDialog dialog, Runnable action) {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(android.view.Gravity.CENTER_VERTICAL);
        row.setPadding(0, dpToPx(activity, 10), 0, dpToPx(activity, 10));
        android.widget.FrameLayout iconBox = new android.widget.FrameLayout(activity);
        iconBox.setBackgroundResource(R.drawable.bg_canvas);
        android.widget.ImageView icon = new android.widget.ImageView(activity);
        // The icon is picked by id through HomeListBuilder.getToolIcon.
        icon.setImageResource(HomeListBuilder.getToolIcon(id));
        android.widget.FrameLayout.LayoutParams ip = new android.widget.FrameLayout.LayoutParams(dpToPx(activity, 28), dpToPx(activity, 28));
        ip.gravity = android.view.Gravity.CENTER;
        iconBox.addView(icon, ip);
        row.addView(iconBox, new LinearLayout.LayoutParams(dpToPx(activity, 40), dpToPx(activity, 40)));

        LinearLayout info = new LinearLayout(activity);
        info.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        lp.leftMargin = dpToPx(activity, 12);
        lp.rightMargin = dpToPx(activity, 8);
        TextView title = new TextView(activity);
        title.setText(name);
        title.setTextSize(15);
        title.setTextColor(ColorResources.colorInk(activity));
        title.getPaint().setFakeBoldText(true);
        title.setSingleLine(true);
        info.addView(title);
        // The subtitle view is added only when the text is non-empty, so rows without one have a
        // single line.
        if (subtitle != null && !subtitle.isEmpty()) {
            TextView sub = new TextView(activity);
            sub.setText(subtitle);
            sub.setTextSize(12);
            sub.setTextColor(ColorResources.colorInk3(activity));
            sub.setSingleLine(true);
            sub.setEllipsize(android.text.TextUtils.TruncateAt.END);
            info.addView(sub);
        }
        row.addView(info, lp);

        TextView btn = new TextView(activity);
        btn.setTextSize(13);
        btn.setGravity(android.view.Gravity.CENTER);
        // Built-in rows get no listeners at all, so neither the label nor the row reacts to a tap.
        if (builtin) {
            btn.setText("默认");
            btn.setTextColor(ColorResources.colorInk3(activity));
        } else {
            btn.setText("撤掉");
            btn.setTextColor(ColorResources.colorInk(activity));
            btn.setBackgroundResource(R.drawable.bg_btn_outline);
            btn.setPadding(dpToPx(activity, 14), 0, dpToPx(activity, 14), 0);
            // The button and the row carry separate listeners. A tap on 撤掉 is handled by the
            // button's listener, not by the row's.
            btn.setOnClickListener(new ClickActionListener(activity, id, action, callback));
            row.setOnClickListener(new UpdateClickListener(dialog, activity, id, 0));
        }
        row.addView(btn, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dpToPx(activity, 32)));
        return row;
    }

    /** Rounded to the nearest pixel, as the builders' own dp helpers do. */
    public static int dpToPx(Context ctx, float dp) {
        // Example: 12 dp at density 2.625 is 31.5, plus 0.5 gives 32.0, and the cast gives 32 px.
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }

    // True once a pairing went through and the connection was made (PairTask writes ok).
    public static boolean isPaired(Context ctx) {
        // Reads false until something has stored ok under the adb_link prefs.
        return ctx.getSharedPreferences("adb_link", Context.MODE_PRIVATE).getBoolean("ok", false);
    }

    public static boolean isXiaomiDevice() {
        // Compares Build.MANUFACTURER with a fixed name, ignoring case.
        return "xiaomi".equalsIgnoreCase(android.os.Build.MANUFACTURER);
    }

    // Port + code dialog: PortPoller fills the found port, PairClickListener checks and pairs.
    public static void showPairDialog(Activity activity, StatusCallback callback) {
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(dpToPx(activity, 20), dpToPx(activity, 8), dpToPx(activity, 20), 0);
        android.widget.EditText port = new android.widget.EditText(activity);
        port.setHint("配对端口");
        port.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        box.addView(port);
        android.widget.EditText code = new android.widget.EditText(activity);
        code.setHint("6 位配对码");
        code.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        box.addView(code);
        TextView status = new TextView(activity);
        status.setTextColor(ColorResources.colorInk3(activity));
        box.addView(status);
        TextView button = new TextView(activity);
        button.setText("配对");
        button.setTextColor(Color.WHITE);
        button.setGravity(android.view.Gravity.CENTER);
        button.setBackgroundResource(R.drawable.bg_btn_accent);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(activity, 44));
        lp.topMargin = dpToPx(activity, 10);
        box.addView(button, lp);
        // The negative button has no listener, so 关闭 only closes the dialog.
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("无线调试配对")
                .setMessage("开发者选项 → 无线调试 → 使用配对码配对设备，填入端口和配对码")
                .setView(box).setNegativeButton("关闭", null).create();
        android.os.Handler handler = MainHandler.mainHandler;
        // The poller is created before the dismiss listener so that this same instance is handed
        // to the listener and posted below.
        PortPoller poller = new PortPoller(dialog, port, status, activity, handler);
        dialog.setOnDismissListener(new DialogDismissListener(handler, poller));
        button.setOnClickListener(new PairClickListener(port, code, status, activity, button, handler, callback, dialog));
        dialog.show();
        // Posted after show, so the poller's first run happens once the dialog is on screen.
        handler.post(poller);
    }

    // Finds the daemon's connect port over mDNS (up to 5 s) and connects mgr there. Blocks: call it
    // off the main thread. True when connected.
    public static boolean connectTunnel(AbsAdbConnectionManager mgr, Context ctx) {
        // The host comes from the adb_link prefs and defaults to the loopback address.
        String host = ctx.getSharedPreferences("adb_link", Context.MODE_PRIVATE).getString("host", "127.0.0.1");
        java.util.concurrent.CountDownLatch found = new java.util.concurrent.CountDownLatch(1);
        // A one-element array, because the lambda can capture only effectively final locals.
        int[] port = {0};
        AdbMdns mdns = new AdbMdns(ctx, AdbMdns.SERVICE_TYPE_TLS_CONNECT, (addr, p) -> {
            // Together with the latch of 1, the getCount check keeps only the first positive port;
            // later announcements are ignored.
            if (p > 0 && found.getCount() > 0) {
                port[0] = p;
                found.countDown();
            }
        });
        mdns.start();
        try {
            // If no port arrives within 5 s, the method returns false without trying to connect.
            // PairService.connectedPort is set only after a successful connect.
            if (!found.await(5, java.util.concurrent.TimeUnit.SECONDS) || !mgr.connect(host, port[0])) return false;
            top.lsma.damx.PairService.connectedPort = port[0];
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            // The mDNS browser is stopped on every path, including a timeout and an exception.
            mdns.stop();
        }
    }

    public static String errorMessage(Throwable thr) {
        // Connection refusals and timeouts get fixed texts. Any other error shows its message or
        // else its class's simple name, so a NullPointerException with no message shows
        // "NullPointerException".
        if (thr instanceof java.net.ConnectException) return "连不上手机的无线调试端口，看看无线调试还开着没";
        if (thr instanceof java.net.SocketTimeoutException) return "连接超时，再试一次";
        String msg = thr.getMessage();
        return msg == null || msg.isEmpty() ? thr.getClass().getSimpleName() : msg;
    }

    // Null when url is an http(s) link with a host; else the reason. Every kind takes the same links.
    public static String checkLinkMessage(String kind, String url) {
        // A null url is treated as empty, and the text is trimmed, so surrounding spaces do not
        // fail the check.
        android.net.Uri u = android.net.Uri.parse(url == null ? "" : url.trim());
        String scheme = u.getScheme(), host = u.getHost();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) return "不是网页链接，没法当站点打开";
        if (host == null || host.isEmpty()) return "链接里没有网址，没法当站点打开";
        return null;
    }
}
