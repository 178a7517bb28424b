/*
 * These Robolectric tests drive MainActivity's home list, store list and installed-plugins dialog.
 * start writes plugin ids to PluginStore before building the activity, so the lists built at setup
 * already include them. The tests then find cards and rows by child position: the text column is
 * child 1 and the button is child 2. After a click, next checks which Intent was started. The
 * field a holds the activity that start created and that the other helpers read.
 */
package top.lsma.damx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static top.lsma.damx.Views.find;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.store.PluginStore;

@RunWith(RobolectricTestRunner.class)
public class HomeStoreTest {
    MainActivity a;

    /**
     * Each test must call start first, because list and next read the field a that it sets.
     */
    MainActivity start(String... home) {
        for (String id : home) PluginStore.setOnHome(RuntimeEnvironment.getApplication(), id, true);
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        return a;
    }

    ViewGroup list(int id) { return a.findViewById(id); }

    /** Text i of a card's or row's text column (child 1). */
    static String text(View card, int i) {
        // Child 1 of a card or row is a column of TextViews. In these tests index 0 is the title
        // and index 1 the subtitle.
        return ((TextView) ((ViewGroup) ((ViewGroup) card).getChildAt(1)).getChildAt(i)).getText().toString();
    }

    static String button(View card) { return ((TextView) ((ViewGroup) card).getChildAt(2)).getText().toString(); }

    Intent next() {
        // Idling runs queued main-looper work before the check. getNextStartedActivity consumes
        // the intent it returns, so a later call sees only newer starts and gives null when there
        // are none.
        ShadowLooper.idleMainLooper();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void homeListShowsCardsAndOpensThem() {
        start("carrier", "device");
        ViewGroup home = list(R.id.home_list);
        // The three cards are the built-in express card plus the two added ids, in that order.
        assertEquals(3, home.getChildCount());
        assertEquals("快递码", text(home.getChildAt(0), 0));
        assertEquals("SIM 地区", text(home.getChildAt(1), 0));
        String sub = text(home.getChildAt(2), 1);
        // The device subtitle is cut to 45 characters, and the ellipsis counts as one of them.
        assertEquals(45, sub.length());
        assertTrue(sub.startsWith("查看这台手机") && sub.endsWith("…"));
        assertEquals("把 SIM 卡的地区改成别的国家，用完还原", text(home.getChildAt(1), 1));

        home.getChildAt(0).performClick();
        assertEquals(ExpressActivity.class.getName(), next().getComponent().getClassName());
        home.getChildAt(1).performClick();
        Intent open = next();
        assertEquals(PluginActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("carrier", open.getStringExtra("plugin"));
    }

    @Test
    public void storeListAddsThenOpens() {
        start();
        // With no ids stored, only the built-in card is on the home list.
        assertEquals(1, list(R.id.home_list).getChildCount());
        ViewGroup store = list(R.id.store_list);
        // The first store row is the built-in one, marked 默认. Carrier and device follow it.
        assertEquals(3, store.getChildCount());
        assertEquals("默认", button(store.getChildAt(0)));
        assertEquals("SIM 地区", text(store.getChildAt(1), 0));
        assertEquals("添加", button(store.getChildAt(1)));
        assertEquals("点添加就出现在首页，撤掉就收起来", ((TextView) a.findViewById(R.id.store_sub)).getText().toString());

        // Clicking a row that is not yet added adds it instead of opening it, so the null from
        // next further down shows that no activity was started.
        store.getChildAt(1).performClick();
        assertEquals("SIM 地区 已添加到首页", ShadowToast.getTextOfLatestToast());
        assertTrue(PluginStore.enabledIds(a).contains("carrier"));
        assertEquals("撤掉", button(store.getChildAt(1)));
        assertEquals("添加", button(store.getChildAt(2)));
        assertEquals(2, list(R.id.home_list).getChildCount());
        assertEquals(null, next());

        // The same row, now added, opens the plugin page instead.
        store.getChildAt(1).performClick();
        Intent open = next();
        assertEquals(PluginActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("carrier", open.getStringExtra("plugin"));
    }

    @Test
    public void installedDialogRemovesAndOpens() {
        start("carrier", "device");
        a.findViewById(R.id.btn_installed).performClick();
        AlertDialog dlg = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        TextView count = find(dlg.getWindow().getDecorView(), "已添加的插件");
        // The count TextView is the title's next sibling, child 1 of the same parent.
        count = (TextView) ((ViewGroup) count.getParent()).getChildAt(1);
        // The rows container sits at child 1, then child 0, of the count's grandparent. count and
        // rows stay the same objects across later rebuilds, so they are read again in place.
        ViewGroup rows = (ViewGroup) ((ViewGroup) ((ViewGroup) count.getParent().getParent()).getChildAt(1)).getChildAt(0);
        assertEquals("3 个", count.getText().toString());
        assertEquals(3, rows.getChildCount());
        assertEquals("快递码", text(rows.getChildAt(0), 0));
        assertEquals("默认", button(rows.getChildAt(0)));
        assertEquals("设备信息", text(rows.getChildAt(2), 0));

        // 撤掉 on the carrier row: off the home list; dialog, store and home lists rebuilt
        ((ViewGroup) rows.getChildAt(1)).getChildAt(2).performClick();
        // Lets the queued rebuild of the dialog, store and home lists run before they are checked.
        ShadowLooper.idleMainLooper();
        assertFalse(PluginStore.enabledIds(a).contains("carrier"));
        assertEquals("2 个", count.getText().toString());
        assertEquals(2, rows.getChildCount());
        assertEquals("添加", button(list(R.id.store_list).getChildAt(1)));
        assertEquals(2, list(R.id.home_list).getChildCount());
        assertEquals("设备信息", text(list(R.id.home_list).getChildAt(1), 0));

        // the last plugin goes: only the built-in row and the empty hint
        ((ViewGroup) rows.getChildAt(1)).getChildAt(2).performClick();
        assertEquals("1 个", count.getText().toString());
        // Once only the built-in row remains, child 1 becomes a hint TextView instead of a plugin
        // row.
        assertEquals("除了内置的快递码，首页还没有别的插件", ((TextView) rows.getChildAt(1)).getText().toString());

        // a row opens its plugin's page and closes the dialog
        PluginStore.setOnHome(a, "device", true);
        a.findViewById(R.id.btn_installed).performClick();
        dlg = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        View row = find(dlg.getWindow().getDecorView(), "设备信息");
        ((View) row.getParent().getParent()).performClick();
        assertFalse(dlg.isShowing());
        assertEquals("device", next().getStringExtra("plugin"));
    }

    @Test
    public void expressIsListedOnceEverywhere() {
        // express is in the data file and on the home list, yet only its built-in card/row shows
        start("express", "carrier");
        assertEquals(2, list(R.id.home_list).getChildCount());
        assertEquals("SIM 地区", text(list(R.id.home_list).getChildAt(1), 0));
        assertEquals(3, list(R.id.store_list).getChildCount());
        a.findViewById(R.id.btn_installed).performClick();
        View dlg = ShadowAlertDialog.getLatestDialog().getWindow().getDecorView();
        TextView count = (TextView) ((ViewGroup) find(dlg, "已添加的插件").getParent()).getChildAt(1);
        assertEquals("2 个", count.getText().toString());
    }
}
