/*
 * Static helpers that read theme colours from resources and build small notification and
 * permission objects. The per-activity overloads read the same colour ids as the generic Activity
 * versions. A colour changed in resources therefore changes on every screen, and
 * Context.getColor(int) needs API 23 or later.
 */
package app.ui;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.drawable.Icon;

import top.lsma.damx.ExpressActivity;
import top.lsma.damx.MainActivity;
import top.lsma.damx.PairInputActivity;
import top.lsma.damx.PairService;
import top.lsma.damx.PluginActivity;
import top.lsma.damx.R;

/**
 * 颜色、通知等资源的小工具方法。
 */
public abstract class ColorResources {

    // --- MainActivity ---
    public static int colorAccent(MainActivity a) { return a.getColor(R.color.accent); }
    public static int colorInk3Main(MainActivity a) { return a.getColor(R.color.ink_3); }

    // --- ExpressActivity ---
    public static int colorAccentExpress(ExpressActivity a) { return a.getColor(R.color.accent); }
    public static int colorInkExpress(ExpressActivity a) { return a.getColor(R.color.ink); }
    public static int colorInk3Express(ExpressActivity a) { return a.getColor(R.color.ink_3); }
    public static int colorLineExpress(ExpressActivity a) { return a.getColor(R.color.line); }

    // --- PluginActivity ---
    public static int colorInkPlugin(PluginActivity a) { return a.getColor(R.color.ink); }
    public static int colorPagePlugin(PluginActivity a) { return a.getColor(R.color.page); }

    // --- PairInputActivity ---
    public static int colorInkPairInput(PairInputActivity a) { return a.getColor(R.color.ink); }
    public static int colorInk2PairInput(PairInputActivity a) { return a.getColor(R.color.ink_2); }
    public static int colorInk3PairInput(PairInputActivity a) { return a.getColor(R.color.ink_3); }
    public static int colorAccentDeepPairInput(PairInputActivity a) { return a.getColor(R.color.accent_deep); }
    public static int colorPage(PairInputActivity a) { return a.getColor(R.color.page); }

    // --- 弹框 / 通用 ---
    public static int colorInk(Activity a) { return a.getColor(R.color.ink); }
    public static int colorInk2(Activity a) { return a.getColor(R.color.ink_2); }
    public static int colorInk3(Activity a) { return a.getColor(R.color.ink_3); }
    public static int colorLine(Activity a) { return a.getColor(R.color.line); }
    public static int colorAccentActivity(Activity a) { return a.getColor(R.color.accent); }
    public static int colorAccentDeep(Activity a) { return a.getColor(R.color.accent_deep); }

    // --- 通知 ---
    /** 创建一个通知操作按钮。 */
    public static Notification.Action.Builder createAction(Icon icon, String title, PendingIntent pi) {
        // The icon, title and PendingIntent go straight into the builder, and the caller finishes
        // building the action.
        return new Notification.Action.Builder(icon, title, pi);
    }

    /** 无图标的取消 Action。 */
    public static Notification.Action.Builder createCancelAction(PendingIntent pi) {
        // Passing null as the icon gives an action shown with its title only.
        return new Notification.Action.Builder(null, "取消", pi);
    }

    /** 从 service 拿出 NotificationManager。 */
    public static Object getNotificationManager(PairService s) {
        // Returned as Object, so callers must cast it to NotificationManager.
        return s.getSystemService(NotificationManager.class);
    }

    public static Icon createStoreIcon(Context ctx) {
        // The icon is built from a resource id and resolved against ctx's package.
        return Icon.createWithResource(ctx, R.drawable.ic_tab_store);
    }

    // --- MainActivity ---
    public static void requestPermissions(MainActivity a, String[] perms) {
        // 501 is the request code that comes back in the activity's onRequestPermissionsResult, so
        // the check there must use the same number.
        a.requestPermissions(perms, 501);
    }
}
