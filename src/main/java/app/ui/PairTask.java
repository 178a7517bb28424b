package app.ui;

import android.content.Context;

import io.github.muntashirakon.adb.AbsAdbConnectionManager;

public final class PairTask implements Runnable {
    public final Context context;
    public final ResultCallback3 callback;
    public final String host;
    public final int port;
    public final String code;

    public PairTask(Context context, ResultCallback3 callback, int port, String code) {
        this.context = context;
        this.callback = callback;
        this.host = "127.0.0.1";
        this.port = port;
        this.code = code;
    }

    @Override
    public final void run() {
        Context ctx = this.context;
        ResultCallback3 cb = this.callback;
        String pairHost = this.host;
        int pairPort = this.port;
        String pairCode = this.code;
        // Close and forget any previous connection before pairing again
        synchronized (AdbKeyManager.class) {
            AbsAdbConnectionManager previous = AdbKeyManager.instance;
            if (previous != null) {
                try {
                    previous.close();
                } catch (Exception ignored) {
                }
            }

            // The reset happens while still holding the class lock, so the close and the reset
            // form one step for any code that locks on AdbKeyManager.class.
            AdbKeyManager.instance = null;
        }

        AdbKeyManager mgr = AdbKeyManager.getInstance(ctx);

        try {
            String message;
            if (!mgr.pair(pairHost, pairPort, pairCode)) {
                message = "配对没通过，配对码或端口可能已经变了";
            } else {
                // Host and port are saved as soon as pairing succeeds, even if the connect step
                // below then fails.
                ctx.getSharedPreferences("adb_link", Context.MODE_PRIVATE).edit().putString("host", pairHost).putInt("port", pairPort).apply();
                if (AdbUtils.connectTunnel(mgr, ctx)) {
                    ctx.getSharedPreferences("adb_link", Context.MODE_PRIVATE).edit().putBoolean("ok", true).putLong("time", System.currentTimeMillis()).apply();
                    cb.onResult(true, "已授权");
                    return;
                }

                message = "配对成功，但连接端口没连上。开发者选项里「无线调试」会显示一个 IP 和端口，把它填到「连接端口」再试一次。";
            }

            cb.onResult(false, message);
        } catch (Throwable thr) {
            cb.onResult(false, AdbUtils.errorMessage(thr));
        }
    }
}
