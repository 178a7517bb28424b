/*
 * Validates and submits a poll choice when submit is clicked. It collects the ids of checked
 * ChoiceItems and rejects a selection of none, or too many for the poll. It then disables the
 * button and starts BackgroundTask2 on a new thread. The thread gets a cast request string and a
 * PollSubmitListener built from the same views and list.
 */
package app.ui;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class PollSubmitListener implements View.OnClickListener {
    public final List options;
    public final Activity activity;
    public final boolean multi;
    public final TextView submitButton;
    public final int pollId;
    public final TextView hintView;
    public final LinearLayout optionsLayout;

    /**
     * options is the list shared with the rendered poll; it must hold ChoiceItem objects, because
     * onClick casts each element.
     */
    public PollSubmitListener(int pollId, Activity activity, LinearLayout optionsLayout, TextView submitButton, TextView hintView, ArrayList options, boolean multi) {
        this.options = options;
        this.activity = activity;
        this.multi = multi;
        this.submitButton = submitButton;
        this.pollId = pollId;
        this.hintView = hintView;
        this.optionsLayout = optionsLayout;
    }

    @Override
    public final void onClick(View v) {
        ArrayList<Integer> chosen = new ArrayList<>();
        for (ChoiceItem o : (List<ChoiceItem>) options) if (o.checked) chosen.add(o.id);
        Activity act = activity;
        // Nothing is sent with an empty selection; a single-choice poll with two or more checked
        // items is also rejected before the button changes.
        if (chosen.isEmpty()) { Toast.makeText(act, "先选一项", Toast.LENGTH_SHORT).show(); return; }
        boolean multiChoice = multi;
        if (!multiChoice && chosen.size() > 1) { Toast.makeText(act, "这个投票只能选一个", Toast.LENGTH_SHORT).show(); return; }
        TextView btn = submitButton;
        // Disabling the button blocks a second submit while the request runs; PollResultTask
        // re-enables it.
        btn.setEnabled(false);
        btn.setText("提交中…");
        int pid = pollId;
        final PollSubmitListener cb = new PollSubmitListener(pid, act, optionsLayout, btn, hintView, (ArrayList) options, multiChoice);
        // 选中的选项 id 用逗号连接。
        StringBuilder ids = new StringBuilder();
        Iterator<Integer> it = chosen.iterator();
        while (it.hasNext()) {
            Integer id = it.next();
            if (ids.length() > 0) ids.append(',');
            ids.append(id.intValue());
        }
        String option = ids.toString();
        String deviceId = AdbUtils.deviceId(act.getApplicationContext());
        String encodedDevice = "";
        try {
            encodedDevice = URLEncoder.encode(deviceId, "UTF-8");
        } catch (Exception ignored) {
        }
        String encodedOption = "";
        try {
            encodedOption = URLEncoder.encode(option, "UTF-8");
        } catch (Exception ignored) {
        }
        // Example: poll 7 with options 2 and 3 checked sends option=2%2C3, because the comma is
        // URL-encoded.
        String form = "action=cast&poll=" + pid + "&device=" + encodedDevice + "&option=" + encodedOption;
        // 后台线程提交投票。
        new Thread(new BackgroundTask2(form, act, cb, 2)).start();
    }
}
