/*
 * Foreground service of the pairing flow. It watches mDNS for the device's pairing port
 * (AdbPortListener) and keeps a notification showing statusText, with a 输入配对码 action (a
 * RemoteInput for the code) once a port is known and a 取消 action. A code typed there pairs through
 * PairTask; on success DataWriter stops the service.
 */
package top.lsma.damx;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import app.ui.AdbPortListener;
import app.ui.ColorResources;
import app.ui.DataWriter;
import app.ui.NotificationHelper;
import app.ui.PairTask;
import app.ui.ServiceForegroundHelper;
import app.ui.ServiceUtils;
import io.github.muntashirakon.adb.android.AdbMdns;

public class PairService extends Service {
    public static volatile int pairingPort;
    public static volatile int connectedPort;
    public static volatile String statusText = "";
    public boolean connecting;
    public final Handler handler = new Handler(Looper.getMainLooper());
    private AdbMdns mdns;

    public static void start(Context context) {
        Intent intent = new Intent(context, PairService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.startService(context, intent);
        } else {
            context.startService(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationChannel channel = NotificationHelper.createChannel();
        NotificationHelper.disableBadge(channel);
        ((NotificationManager) ColorResources.getNotificationManager(this)).createNotificationChannel(channel);
        statusText = pairingPort > 0 ? "已找到端口 " + pairingPort + "，点「输入配对码」" : "正在找配对端口…";
        ServiceForegroundHelper.startForeground(this, build());
        mdns = new AdbMdns(this, AdbMdns.SERVICE_TYPE_TLS_PAIRING, new AdbPortListener(this));
        mdns.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        if ("cancel".equals(action)) {
            ServiceUtils.stopForeground(this);
            stopSelf();
            return START_NOT_STICKY;
        }
        if ("pair".equals(action) && !connecting && pairingPort > 0) {
            Bundle input = RemoteInput.getResultsFromIntent(intent);
            CharSequence typed = input == null ? null : input.getCharSequence("code");
            String code = typed == null ? "" : typed.toString().trim();
            if (code.length() != 6) {
                statusText = "配对码是 6 位，点「输入配对码」重填";
            } else {
                connecting = true;
                statusText = "配对中…";
                DataWriter writer = new DataWriter();
                writer.service = this;
                new Thread(new PairTask(this, writer, pairingPort, code)).start();
            }
        }
        update();
        return START_NOT_STICKY;
    }

    /** Rebuilds the notification from statusText. */
    public void update() {
        ((NotificationManager) ColorResources.getNotificationManager(this)).notify(41, build());
    }

    private Notification build() {
        Notification.Builder builder = NotificationHelper.newBuilder(this)
                .setSmallIcon(R.drawable.ic_tab_store)
                .setContentTitle("无线调试配对")
                .setContentText(statusText)
                .setOngoing(true);
        if (pairingPort > 0 && !connecting) {
            Intent pair = new Intent(this, PairService.class).setAction("pair");
            PendingIntent pi = PendingIntent.getService(this, 1, pair,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            RemoteInput input = new RemoteInput.Builder("code").setLabel("6 位配对码").build();
            builder.addAction(ColorResources.createAction(ColorResources.createStoreIcon(this), "输入配对码", pi)
                    .addRemoteInput(input).build());
        }
        Intent cancel = new Intent(this, PairService.class).setAction("cancel");
        builder.addAction(ColorResources.createCancelAction(
                PendingIntent.getService(this, 2, cancel, PendingIntent.FLAG_IMMUTABLE)).build());
        return builder.build();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (mdns != null) mdns.stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
