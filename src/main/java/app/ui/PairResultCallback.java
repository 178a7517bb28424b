/*
 * Receives a background lookup result for the add-site panel. A failure resets the busy flag and
 * the button and shows the message. A success checks the link against the panel's kind with
 * AdbUtils.checkLinkMessage before calling DisplayHelper.saveSite.
 */
package app.ui;

// 识别/查询结果的回调：出错时恢复按钮并提示，成功时校验链接后保存站点。
public final class PairResultCallback implements ResultCallback2 {
    public final DisplayHelper owner;

    /**
     * The site name typed in the panel, which is passed to saveSite ahead of the link.
     */
    public final String siteName;

    public PairResultCallback(DisplayHelper owner, String siteName) {
        this.owner = owner;
        this.siteName = siteName;
    }

    @Override
    public void onError(String msg) {
        DisplayHelper h = owner;
        h.busy = false;
        h.saveButton.setEnabled(true);
        h.saveButton.setText("识别并保存");
        h.hintView.setText(msg);
    }

    @Override
    public void onResult(String shareCode, String url) {
        DisplayHelper h = owner;
        // 校验链接，通过就保存。
        String error = AdbUtils.checkLinkMessage(h.kind, url);
        // A non-null message means the link was rejected, so the panel is unlocked and the user
        // can retry.
        if (error != null) {
            h.busy = false;
            h.saveButton.setEnabled(true);
            h.saveButton.setText("识别并保存");
            h.hintView.setText(error);
            return;
        }
        DisplayHelper.saveSite(h, siteName, url, shareCode);
    }

}
