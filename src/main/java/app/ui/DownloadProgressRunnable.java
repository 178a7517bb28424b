/*
 * Applies one posted download update to a progress dialog.
 */
package app.ui;

import android.app.ProgressDialog;

public final class DownloadProgressRunnable implements Runnable {

    public final int progressValue;
    public final ProgressDialog progressDialog;
    public final long totalSize;

    public DownloadProgressRunnable(int progressValue, ProgressDialog progressDialog, long totalSize) {
        this.progressValue = progressValue;
        this.progressDialog = progressDialog;
        this.totalSize = totalSize;
    }

    @Override
    public final void run() {
        // A non-negative value sets the bar. A negative value switches to a message showing
        // totalSize (bytes) in whole megabytes, so 5000000 gives 4.
        if (progressValue >= 0) progressDialog.setProgress(progressValue);
        else progressDialog.setMessage("正在下载… " + (totalSize / (1024 * 1024)) + " MB");
    }
}
