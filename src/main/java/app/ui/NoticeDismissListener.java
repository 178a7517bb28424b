/*
 * Saves a notice's read marker when its dialog closes: it adds the marker to the set from
 * AdbUtils.loadSeenIds and rewrites the whole set under the seen key of the damx_notice
 * preferences.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.HashSet;

public final class NoticeDismissListener implements DialogInterface.OnDismissListener {
    public final Activity activity;
    public final int marker;

    public NoticeDismissListener(Activity activity, int marker) {
        this.activity = activity;
        this.marker = marker;
    }

    @Override
    public final void onDismiss(DialogInterface d) {
        // 关掉 = 已读；同步记到永久已读集合。
        Context cx = activity.getApplicationContext();
        HashSet<Integer> seen = AdbUtils.loadSeenIds(cx);
        // A HashSet ignores a marker that is already present, so closing the same notice twice
        // stores it once.
        seen.add(Integer.valueOf(marker));
        // 排序后写成逗号分隔的列表。
        int[] arr = new int[seen.size()];
        int i = 0;
        for (Integer n : seen) arr[i++] = n.intValue();
        Arrays.sort(arr);
        StringBuilder s = new StringBuilder();
        for (int x : arr) {
            if (s.length() > 0) s.append(',');
            s.append(x);
        }
        SharedPreferences sp = cx.getSharedPreferences("damx_notice", Context.MODE_PRIVATE);
        // apply() writes asynchronously; for example, markers 5006 and 12 are stored as "12,5006".
        sp.edit().putString("seen", s.toString()).apply();
    }
}
