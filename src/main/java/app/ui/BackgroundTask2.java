/*
 * A Runnable whose kind decides its work off the main thread: cast a vote, show the location found,
 * create a share code, or download an update and hand it to the system installer.
 */
package app.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.os.Build;
import android.os.Handler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

import buffer.FixedByteBuffer;

/**
 * first, second and third are fixed at construction, and each case casts them to the types noted
 * in it. A kind outside 2 to 5 makes run do nothing.
 */
public final class BackgroundTask2 implements Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public BackgroundTask2(Object first, Object second, Object third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 2: {
                // 投票：first 是表单，second 是 Activity，third 是 PollSubmitListener。
                Activity act = (Activity) second;
                // result stays null on any exception or non-zero code, and a missing code counts
                // as a failure because the default is 1. Network and parse errors reach
                // PollResultTask with an empty error text.
                JSONObject result = null;
                String error = "";
                try {
                    JSONObject resp = new JSONObject(DebugPairingUtil.postForm("https://app.example/api/poll.php", (String) first));
                    if (resp.optInt("code", 1) == 0) result = resp.optJSONObject("data");
                    else error = resp.optString("msg", "");
                } catch (Exception ignored) {
                }
                // Sent back through the Activity so that PollResultTask runs on the UI thread.
                act.runOnUiThread(new PollResultTask((PollSubmitListener) third, result != null, result, error));
                return;
            }
            case 3: {
                // 所在地：first 是 PluginActivity，second 国家代码，third 城市；空的表示没查到。
                top.lsma.damx.PluginActivity pa = (top.lsma.damx.PluginActivity) first;
                // second and third must be non-null Strings; an empty one is shown as 查不到.
                pa.ui.setValue("country", ((String) second).isEmpty() ? "查不到" : (String) second);
                pa.ui.setValue("city", ((String) third).isEmpty() ? "查不到" : (String) third);
                return;
            }
            case 4: { // 生成分享码：first 链接，second 名字，third GenerateArgs（回到主线程更新弹窗）
                app.common.GenerateArgs args = (app.common.GenerateArgs) third;
                try {
                    // The url and name are URL-encoded as UTF-8. A null in either throws inside
                    // the try and ends up as the 连不上服务器 message.
                    String response = DebugPairingUtil.postForm("https://app.sitehub.example/api/share.php",
                            "action=create&url=" + URLEncoder.encode((String) first, "UTF-8")
                                    + "&name=" + URLEncoder.encode((String) second, "UTF-8"));
                    JSONObject json = new JSONObject(response);
                    JSONObject d = json.optJSONObject("data");
                    // Success needs all three: code 0, a data object, and a non-empty data.code.
                    // Otherwise args.code stays null, which GenerateArgs.run treats as a failure.
                    if (json.optInt("code", 1) == 0 && d != null && !d.optString("code").isEmpty()) {
                        args.code = d.optString("code");
                    } else {
                        args.message = json.optString("msg", "生成失败");
                    }
                } catch (Exception ex) {
                    args.message = "连不上服务器（" + ex.getClass().getSimpleName() + "）";
                }
                // Posted on every path, so the share button is re-enabled after both success and
                // failure.
                MainHandler.mainHandler.post(args);
                return;
            }
            case 5: {
                // 下载更新：first 是 Activity，second 是 apk 地址，third 是进度框。
                Activity act = (Activity) first;
                ProgressDialog dialog = (ProgressDialog) third;
                Handler h = MainHandler.mainHandler;
                HttpResponse resp = null;
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(DebugPairingUtil.target((String) second)).openConnection();
                    c.setConnectTimeout(10000);
                    c.setReadTimeout(30000);
                    // getContentLengthLong returns -1 when the server sends no length, which
                    // selects the 64 MB buffer and MB-based progress below.
                    resp = new HttpResponse(c.getInputStream(), c.getContentLengthLong(), c);
                    // The whole APK is kept in memory; with no length given it may take up to 64 MB.
                    FixedByteBuffer buf = new FixedByteBuffer(resp.length > 0 ? (int) resp.length : 64 << 20);
                    byte[] chunk = new byte[16384];
                    long shown = -1;
                    for (int n; (n = resp.stream.read(chunk)) > 0; ) {
                        // Stops the download before the buffer would overflow: a body longer than
                        // its stated length, or past 64 MB when no length is given, throws.
                        if (buf.count + n > buf.buffer.length) throw new IOException("too large");
                        buf.write(chunk, 0, n);
                        // Percent when the length is known, else the size read so far in MB.
                        long now = resp.length > 0 ? buf.count * 100L / resp.length : buf.count >> 20;
                        // Posts only when the shown value changes, so a known length gives at most
                        // 101 updates rather than one per 16 KB chunk.
                        if (now != shown) {
                            shown = now;
                            h.post(resp.length > 0 ? new DownloadProgressRunnable((int) now, dialog, resp.length) : new DownloadProgressRunnable(-1, dialog, buf.count));
                        }
                    }
                    // 交给系统安装器：一个安装会话，结果由 InstallStatusReceiver 接。
                    Context app = act.getApplicationContext();
                    PackageInstaller installer = app.getPackageManager().getPackageInstaller();
                    int id = installer.createSession(new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
                    PackageInstaller.Session session = installer.openSession(id);
                    // The exact byte count is passed as the session entry's size.
                    OutputStream out = session.openWrite("damx.apk", 0, buf.count);
                    out.write(buf.buffer, 0, buf.count);
                    // fsync makes sure the written bytes reach storage before the stream is closed
                    // and the session committed.
                    session.fsync(out);
                    out.close();
                    String action = app.getPackageName() + ".INSTALL_STATUS";
                    // Registered on the application context before commit, so the receiver is in
                    // place when the status broadcast arrives. setPackage limits the broadcast to
                    // this app.
                    InstallStatusReceiver receiver = new InstallStatusReceiver(app, "");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) app.registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
                    else app.registerReceiver(receiver, new IntentFilter(action));
                    Intent status = new Intent(action).setPackage(app.getPackageName());
                    // The installer adds its status extras to this intent, which is why it is made
                    // mutable. Using the session id as the request code gives each session its own
                    // PendingIntent.
                    session.commit(PendingIntent.getBroadcast(app, id, status, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT).getIntentSender());
                    session.close();
                } catch (Exception e) {
                    // On failure the same receiver class is posted as a Runnable with the Activity
                    // and an error text.
                    h.post(new InstallStatusReceiver(act, "下载失败（" + e.getClass().getSimpleName() + "）"));
                } finally {
                    if (resp != null) resp.close();
                    // In finally, after the stream is closed, DeferredTask kind 2 with the
                    // progress dialog is posted on every path, success or failure.
                    h.post(new DeferredTask(dialog, 2));
                }
                return;
            }
        }
    }
}
