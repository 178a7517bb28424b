/*
 * Builds and shows the notice dialog on the UI thread from the JSONObject that BackgroundTask
 * fetched, or, for kind 1, forwards its stored arguments to CompatInstrumentation.dispatch. For a
 * notice, a read marker is derived from id and updatedAt. That marker is checked against the set
 * from AdbUtils.loadSeenIds and handed to NoticeDismissListener, which saves it on close. An
 * optional poll section is filled by AdbUtils.renderVoteOptions, and the same items list goes to
 * PollSubmitListener for submission.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

import top.lsma.damx.R;
import top.lsma.damx.compat.CompatInstrumentation;

// kind=0：渲染公告弹窗（可带投票）；kind=1：交给 CompatInstrumentation 处理。
public final class NoticeDialogTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;
    public final boolean flag;
    public final String message;
    public final Object extra;

    /**
     * silent is true for automatic checks: it suppresses the empty-notice toast and allows
     * already-read notices to be skipped; context is used only to load the seen set.
     */
    public NoticeDialogTask(Activity activity, JSONObject notice, boolean silent, String message, Context context) {
        this.kind = 0;
        this.target = activity;
        this.payload = notice;
        this.flag = silent;
        this.message = message;
        this.extra = context;
    }

    public NoticeDialogTask(CompatInstrumentation instrumentation, boolean flag, IBinder binder, String message, String extra) {
        this.kind = 1;
        this.target = instrumentation;
        this.flag = flag;
        this.payload = binder;
        this.message = message;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                Activity activity = (Activity) target;
                // A finishing activity gets nothing, so a fetch that completes after the screen
                // closes shows no dialog or toast.
                if (!activity.isFinishing()) {
                    JSONObject notice = (JSONObject) payload;
                    boolean silent = flag;
                    if (notice == null) {
                        if (!silent) {
                            // With no notice, an empty server message falls back to the generic
                            // no-new-notice text; when silent, nothing appears at all.
                            Toast.makeText(activity, message.isEmpty() ? "暂时没有新公告" : message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        int id = notice.optInt("id", 0);
                        // once defaults to true, so a notice without the field is treated as
                        // show-once.
                        boolean once = notice.optBoolean("once", true);
                        boolean force = notice.optBoolean("force", false);
                        // Notices with an id of 0 or less, including a missing id, are never
                        // shown.
                        if (id > 0) {
                            if (once) {
                                HashSet seen = AdbUtils.loadSeenIds((Context) extra);
                                // Example: id 5 with updatedAt 2000 gives 2000 % 997 = 6 and
                                // marker 5006; a manual open still shows it, because the skip also
                                // requires silent.
                                // 已读标记 = id * 1000 + updatedAt % 997；自动弹出时跳过已读公告。
                                if (seen.contains(notice.optInt("updatedAt", 0) % 997 + id * 1000) && silent) {
                                    return;
                                }
                            }
                            // The same marker is recomputed here for the dismiss listener, so the
                            // value saved on close matches the one checked above, whether or not
                            // once is set.
                            int marker = notice.optInt("updatedAt", 0) % 997 + id * 1000;
                            AlertDialog dialog = new AlertDialog.Builder(activity).create();
                            View view = activity.getLayoutInflater().inflate(R.layout.dialog_notice, null);
                            ((TextView) view.findViewById(R.id.nt_title)).setText(notice.optString("title", "公告"));
                            ((TextView) view.findViewById(R.id.nt_body)).setText(notice.optString("body", ""));
                            TextView kindView = (TextView) view.findViewById(R.id.nt_kind);
                            String noticeKind = notice.optString("kind", "info");
                            // An unknown or missing kind falls through to the plain notice label;
                            // only warn changes the label color.
                            if ("update".equals(noticeKind)) {
                                kindView.setText("更新");
                            } else if ("warn".equals(noticeKind)) {
                                kindView.setText("注意");
                                kindView.setTextColor(-7392990);
                            } else {
                                kindView.setText("通知");
                            }
                            JSONObject poll = notice.optJSONObject("poll");
                            // A poll is rendered only when it has a positive id; otherwise
                            // nt_poll_box keeps its layout visibility.
                            boolean hasPoll = poll != null && poll.optInt("id", 0) > 0;
                            if (hasPoll) {
                                int pollId = poll.optInt("id", 0);
                                boolean multi = poll.optBoolean("multi", false);
                                view.findViewById(R.id.nt_poll_box).setVisibility(View.VISIBLE);
                                ((TextView) view.findViewById(R.id.nt_poll_q)).setText(poll.optString("question", "投票"));
                                TextView hint = (TextView) view.findViewById(R.id.nt_poll_hint);
                                LinearLayout optionsLayout = (LinearLayout) view.findViewById(R.id.nt_poll_opts);
                                TextView submit = (TextView) view.findViewById(R.id.nt_poll_submit);
                                JSONArray options = poll.optJSONArray("options");
                                ArrayList items = new ArrayList<>();
                                boolean voted = true;
                                // voted is true only when the server sent a non-empty voted array;
                                // the poll is then recorded locally as voted and its options
                                // render in voted form.
                                if (poll.isNull("voted") || poll.optJSONArray("voted") == null
                                        || poll.optJSONArray("voted").length() <= 0) {
                                    voted = false;
                                }
                                if (voted) {
                                    AdbUtils.markVoted(activity.getApplicationContext(), pollId);
                                }
                                AdbUtils.renderVoteOptions(activity, optionsLayout, options, items, multi, voted, hint, submit);
                                // The listener gets the same items list passed to
                                // renderVoteOptions and reads each item's checked flag when submit
                                // is clicked.
                                submit.setOnClickListener(new PollSubmitListener(pollId, activity, optionsLayout, submit, hint, items, multi));
                            }
                            View scroll = view.findViewById(R.id.nt_scroll);
                            if (scroll != null) {
                                int heightPixels = activity.getResources().getDisplayMetrics().heightPixels;
                                ViewGroup.LayoutParams layoutParams = scroll.getLayoutParams();
                                // The scroll area takes 52 percent of screen height with a poll
                                // and 46 percent without; for example, a 2000-pixel screen gives
                                // 1040 or 920.
                                layoutParams.height = (int) (heightPixels * (hasPoll ? 0.52F : 0.46F));
                                scroll.setLayoutParams(layoutParams);
                            }
                            TextView okButton = (TextView) view.findViewById(R.id.nt_ok);
                            if (force) {
                                // A forced notice cannot be closed with back or an outside touch,
                                // which leaves the OK button as the way out.
                                dialog.setCancelable(false);
                                okButton.setText("知道了");
                            }
                            okButton.setOnClickListener(new DismissDialogListener(dialog, 1));
                            dialog.setView(view);
                            // The dismiss listener records the marker however the dialog closes,
                            // including through the OK button.
                            dialog.setOnDismissListener(new NoticeDismissListener(activity, marker));
                            dialog.show();
                            // Window background and size are set after show() and only if a window
                            // exists; the width is 88 percent of the screen width.
                            if (dialog.getWindow() != null) {
                                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                dialog.getWindow().setLayout(
                                        (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.88F),
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                            }
                        }
                    }
                }
                return;
            }
            default: {
                // Kind 1 does no work of its own; all five stored values go straight to
                // CompatInstrumentation.dispatch.
                CompatInstrumentation.dispatch((CompatInstrumentation) target, flag, (IBinder) payload, message, (String) extra);
                return;
            }
        }
    }
}
