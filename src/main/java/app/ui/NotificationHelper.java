package app.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

// 配对前台通知用到的 Android 8.0+ API。
public abstract class NotificationHelper {
    public static Notification.Builder newBuilder(Context ctx) {
        return new Notification.Builder(ctx, "pairing");
    }

    public static NotificationChannel createChannel() {
        return new NotificationChannel("pairing", "无线调试配对", NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static void disableBadge(NotificationChannel ch) {
        ch.setShowBadge(false);
    }

    public static void startService(Context host, Intent serviceIntent) {
        host.startForegroundService(serviceIntent);
    }

}
