/*
 * Shows the outcome of an update check. If an update exists, it opens a sheet with the version,
 * the notes, a later button and an update-now button. Otherwise it shows a latest-version toast,
 * unless silent is set. In both cases the check entry's label is reset to its idle text at the
 * end.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import top.lsma.damx.R;

public final class UpdateDialogRunnable implements Runnable {

    public final Activity activity;
    public final boolean hasUpdate;
    public final String version;
    public final String downloadUrl;
    public final String releaseNotes;
    public final boolean forceUpdate;
    public final boolean silent;
    public final StatusCallback checkItem;

    public UpdateDialogRunnable(Activity activity, boolean hasUpdate, String version,
                          String downloadUrl, String releaseNotes, boolean forceUpdate,
                          boolean silent, StatusCallback checkItem) {
        this.activity = activity;
        this.hasUpdate = hasUpdate;
        this.version = version;
        this.downloadUrl = downloadUrl;
        this.releaseNotes = releaseNotes;
        this.forceUpdate = forceUpdate;
        this.silent = silent;
        this.checkItem = checkItem;
    }

    @Override
    public final void run() {
        // A finishing activity returns before anything else runs, so no dialog is attached to a
        // closing window. The label reset at the end is skipped too.
        if (activity.isFinishing()) return;
        if (hasUpdate) {
            AlertDialog dialog = new AlertDialog.Builder(activity).create();
            View sheet = activity.getLayoutInflater().inflate(R.layout.dialog_update, null);
            ((TextView) sheet.findViewById(R.id.up_version)).setText("v" + version);
            TextView logView = sheet.findViewById(R.id.up_log);
            // Empty release notes are replaced by a default suggestion to update.
            logView.setText(releaseNotes.isEmpty() ? "建议更新到最新版。" : releaseNotes);

            TextView later = sheet.findViewById(R.id.up_later);
            // A forced update hides the later button and makes the dialog non-cancelable, leaving
            // update-now as the only button.
            if (forceUpdate) {
                later.setVisibility(View.GONE);
                dialog.setCancelable(false);
            } else {
                later.setOnClickListener(new DismissDialogListener(dialog, 3));
            }
            sheet.findViewById(R.id.up_now).setOnClickListener(new UpdateClickListener(dialog, activity, downloadUrl, 1));
            dialog.setView(sheet);
            dialog.show();
            // The window is styled after show(), once it exists. A transparent background lets the
            // sheet's own drawable show. The width is 86% of the screen, so 1080 px gives 928.
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.getWindow().setLayout(
                    (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.86f),
                    WindowManager.LayoutParams.WRAP_CONTENT);
            }
        } else if (!silent) {
            Toast.makeText(activity, R.string.about_latest, Toast.LENGTH_SHORT).show();
        }
        // The StatusCallback's target is cast to TextView here, so it must have been built with
        // one.
        if (checkItem != null) ((TextView) checkItem.target).setText(R.string.about_check);
    }
}
