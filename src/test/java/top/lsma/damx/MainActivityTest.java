/*
 * Checks MainActivity's tab bar. At start the home page and its first card are shown and
 * authStatusText reads 未授权. Each tab tap swaps the visible page and moves the indicator by one
 * indicator width per tab index. A "tab" extra of "store" opens straight on the store page.
 */
package top.lsma.damx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static top.lsma.damx.Views.idle;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsOnHomeAndSwitchesTabs() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ViewGroup home = a.findViewById(R.id.home_list);
        // The card is the second child of home_list's first row, and its first child is the title.
        ViewGroup card = (ViewGroup) ((ViewGroup) home.getChildAt(0)).getChildAt(1);
        assertEquals("快递码", ((TextView) card.getChildAt(0)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.page_home).getVisibility());
        assertEquals("未授权", a.authStatusText.getText().toString());

        int w = a.tabIndicator.getWidth();
        assertTrue(w > 0);
        a.findViewById(R.id.tab_store).performClick();
        idle(500);
        assertEquals(View.VISIBLE, a.findViewById(R.id.page_store).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.page_home).getVisibility());
        // Store is tab index 1, so the indicator sits at 1 × w; the 0.5 px tolerance absorbs float
        // rounding.
        assertEquals(w, a.tabIndicator.getTranslationX(), 0.5f);

        a.findViewById(R.id.tab_me).performClick();
        idle(500);
        assertEquals(View.VISIBLE, a.findViewById(R.id.page_me).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.page_store).getVisibility());
        // Me is tab index 2, so the indicator is expected at 2 × w.
        assertEquals(2 * w, a.tabIndicator.getTranslationX(), 0.5f);

        // Opened with the store tab asked for, the store page shows first.
        Intent store = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab", "store");
        MainActivity b = Robolectric.buildActivity(MainActivity.class, store).setup().get();
        idle(0);
        assertEquals(View.VISIBLE, b.findViewById(R.id.page_store).getVisibility());
        assertEquals(1, b.currentTab);
    }
}
