/*
 * Holds one rendered poll option: its id, name, row views and checked state.
 */
package app.ui;

import android.widget.LinearLayout;
import android.widget.TextView;

public final class ChoiceItem {
    public LinearLayout container;
    public TextView labelView;
    public int id;
    public TextView valueView;
    public boolean checked;
    public String name;
}
