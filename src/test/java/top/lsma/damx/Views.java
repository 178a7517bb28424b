package top.lsma.damx;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** The tests' view lookup: the first TextView under v whose text or hint is s. */
final class Views {
    static TextView find(View v, String s) {
        if (v instanceof TextView && (s.equals(((TextView) v).getText().toString())
                || s.equals(String.valueOf(((TextView) v).getHint())))) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), s);
            if (t != null) return t;
        }
        return null;
    }
}
