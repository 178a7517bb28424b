/*
 * Runs one step chosen by kind, which the constructor fixes. The notice fetch (kind 0) and the
 * version check (kind 3) make blocking requests through AdbUtils.fetchWithFallback and then post
 * their parsed results to the UI thread. Kinds 1 and 2 apply a finished pairing or restore result
 * to views. owner, flag and extra hold a different type for each kind, so each case casts them
 * back to what its constructor stored; a mismatched owner fails with ClassCastException.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

import plugin.PluginSession;
import top.lsma.damx.PluginActivity;

// 按 kind 分派：0 拉公告，1 配对结果回到界面，2 还原结果，其余为检查版本。
public final class BackgroundTask implements Runnable {
    public final int kind;
    public final Object owner;
    public final boolean flag;
    public final Object extra;

    /**
     * Version check: kind 3 falls to the default case; the callback goes in owner and the activity
     * in extra, the reverse of the notice constructor.
     */
    public BackgroundTask(Activity activity, boolean flag, StatusCallback callback) {
        this.kind = 3;
        this.extra = activity;
        this.flag = flag;
        this.owner = callback;
    }

    public BackgroundTask(Context context, Activity activity, boolean flag) {
        this.kind = 0;
        this.owner = context;
        this.extra = activity;
        this.flag = flag;
    }

    /**
     * Generic form for kinds 1 and 2: owner is a DataWriter or PluginActivity, and message is the
     * error text shown on failure.
     */
    public BackgroundTask(Object owner, boolean flag, String message, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.flag = flag;
        this.extra = message;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                JSONObject result = null;
                String apiError = "";
                final Context ctx = (Context) owner;
                try {
                    String device = AdbUtils.deviceId(ctx);
                    String encoded = "";
                    // An encoding failure leaves encoded empty, so the request still goes out with
                    // an empty device parameter.
                    try {
                        encoded = URLEncoder.encode(device, "UTF-8");
                    } catch (Exception ignored) {
                    }
                    // The t parameter takes the current time in milliseconds, so each request URL
                    // differs.
                    String json = AdbUtils.fetchWithFallback("https://app.example/api/notice.php?device=" + encoded + "&t=" + System.currentTimeMillis());
                    if (!json.isEmpty()) {
                        JSONObject resp = new JSONObject(json);
                        // A missing code defaults to 1, so only an explicit code 0 counts as
                        // success; otherwise the server msg is kept for the empty-notice toast.
                        if (resp.optInt("code", 1) == 0) result = resp.optJSONObject("data");
                        else apiError = resp.optString("msg", "");
                    }
                } catch (Exception ignored) {
                }
                // Any network or JSON failure is swallowed and leaves result null, which
                // NoticeDialogTask treats as having no notice.
                boolean silent = flag;
                Activity activity = (Activity) extra;
                activity.runOnUiThread(new NoticeDialogTask(activity, result, silent, apiError, ctx));
                return;
            }
            case 1: {
                DataWriter pairing = (DataWriter) owner;
                boolean ok = flag;
                final PairingOverlay overlay = (PairingOverlay) pairing.overlay;
                // Clearing started and re-enabling pairButton lets the user start
                // another attempt after either outcome.
                overlay.started = false;
                overlay.pairButton.setEnabled(true);
                overlay.pairButton.setText(ok ? "重新配对" : "重试");
                overlay.statusView.setTextColor(ok ? 0xFF2E7D32 : 0xFFB3261E);
                String text;
                if (ok) {
                    text = "已授权，可以改卡了";
                } else {
                    // 错误信息过长时截断到 26 个字符。
                    String error = (String) extra;
                    // Example: a 30-character error keeps its first 26 characters plus an
                    // ellipsis; a null error shows the generic failure text.
                    text = error == null ? "配对失败" : error.length() > 26 ? error.substring(0, 26) + "…" : error;
                }
                overlay.statusView.setText(text);
                // Only on success is the dismiss posted on overlayView, to run 1.5 seconds later.
                if (ok) overlay.overlayView.postDelayed(new RetryClickListener(), 1500L);
                return;
            }
            case 2: {
                PluginActivity plugin = (PluginActivity) owner;
                if (flag) {
                    plugin.ui.setValue("state", "已还原成原始地区");
                    PluginSession.showMessage(plugin, "已还原");
                } else {
                    plugin.ui.setValue("state", "还原失败：" + (String) extra);
                }
                return;
            }
            default: {
                boolean silent = flag;
                Activity act = (Activity) extra;
                boolean hasUpdate = false;
                JSONObject info = null;
                int versionCode = 0;
                String versionName = "";
                String url = "";
                String notes = "";
                boolean force = false;
                try {
                    String json = AdbUtils.fetchWithFallback("https://app.example/version.json");
                    if (!json.isEmpty()) {
                        info = new JSONObject(json);
                        versionCode = info.optInt("versionCode", 0);
                        versionName = info.optString("versionName", "");
                        url = info.optString("apkUrl", "");
                        force = info.optBoolean("force", false);
                        JSONArray arr = info.optJSONArray("changelog");
                        StringBuilder log = new StringBuilder();
                        if (arr != null) for (int i = 0; i < arr.length(); i++) {
                            if (i > 0) log.append('\n');
                            log.append("· ").append(arr.optString(i, ""));
                        }
                        notes = log.toString();
                        AdbUtils.loadVersionInfo(act);
                        // An update is offered only when the server versionCode is strictly
                        // greater than the installed one, so 42 against 42 gives false; a failed
                        // fetch leaves hasUpdate false.
                        hasUpdate = versionCode > AdbUtils.versionCode;
                    }
                } catch (Exception ignored) {
                }
                // UpdateDialogRunnable is posted even after a failed fetch, then with empty
                // strings and hasUpdate false.
                MainHandler.mainHandler.post(new UpdateDialogRunnable(act, hasUpdate, versionName, url, notes, force, silent, (StatusCallback) owner));
                return;
            }
        }
    }
}
