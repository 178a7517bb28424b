/*
 * The package installer's answers for an update session: starts the confirm screen it asks for and
 * shows a failure. As a Runnable it shows its message (a failed download).
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.widget.Toast;

public final class InstallStatusReceiver extends BroadcastReceiver implements Runnable {
    public final Context context;
    public final String message;

    public InstallStatusReceiver(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public final void onReceive(Context ctx, Intent intent) {
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            if (confirm != null) ctx.startActivity(confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return;
        }
        ctx.unregisterReceiver(this);
        if (status != PackageInstaller.STATUS_SUCCESS) {
            Toast.makeText(ctx, "安装失败：" + intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void run() {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
