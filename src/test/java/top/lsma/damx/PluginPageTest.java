/*
 * Tests PluginActivity opened with plugin id carrier, and also CompatInstrumentation, against a
 * fresh StandInServer and an AdbDaemon with code 135790 for each test. The server answers the
 * network-location lookups, including the /ipwho.is/ path that one test replaces. Once pair() has
 * paired through PairTask, the daemon takes the ADB commands behind the change, restore and read
 * rows. Row values are read back with page.ui.getValue(key), and open() builds a new activity each
 * call, so page always points at the latest one.
 */
package top.lsma.damx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static top.lsma.damx.Views.announce;
import static top.lsma.damx.Views.find;
import static top.lsma.damx.Views.idle;
import static top.lsma.damx.Views.next;
import static top.lsma.damx.Views.until;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.telephony.CarrierConfigManager;
import android.telephony.SubscriptionManager;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.ui.AdbKeyManager;
import app.ui.AdbUtils;
import app.ui.PairTask;
import top.lsma.damx.compat.CompatInstrumentation;
import standin.AdbDaemon;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PluginPageTest {
    final Context ctx = RuntimeEnvironment.getApplication();
    HttpServer server;
    AdbDaemon daemon;
    PluginActivity page;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("damx.server", "http://127.0.0.1:" + server.getAddress().getPort());
        daemon = AdbDaemon.start("135790", 0, 0);
        // Cleared so a key manager left by an earlier test does not count; the unpaired test
        // expects it to stay null.
        AdbKeyManager.instance = null;
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("damx.server");
        server.stop(0);
        daemon.stop();
    }

    @Test
    public void pageShowsNameDescriptionAndRows() {
        View root = open("carrier");
        assertNotNull(find(root, "SIM 地区"));
        assertNotNull(find(root, "把 SIM 卡的地区改成别的国家，用完还原"));
        for (String label : new String[]{"网络所在国家", "网络所在城市", "SIM 地区（点一下读取）", "改到地区", "改卡", "还原", "状态"}) {
            assertNotNull(label, find(root, label));
        }
    }

    @Test
    public void locationLookupShownThenFallbacks() {
        open("carrier");
        until(() -> "JP".equals(page.ui.getValue("country")));
        assertEquals("Tokyo", page.ui.getValue("city"));
        // ipwho.is answering success false: the values come from ipinfo.io
        server.removeContext("/ipwho.is/");
        // Replaces the handler with one that answers success false, sending the body length in the
        // headers before the body as HttpServer requires.
        server.createContext("/ipwho.is/", ex -> {
            byte[] b = "{\"success\":false}".getBytes();
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        open("carrier");
        until(() -> "JP".equals(page.ui.getValue("country")));
        assertEquals("Tokyo", page.ui.getValue("city"));
        // both unreachable
        server.stop(0);
        // With the server stopped, neither lookup answers, and both rows show 查不到.
        open("carrier");
        until(() -> "查不到".equals(page.ui.getValue("country")));
        assertEquals("查不到", page.ui.getValue("city"));
    }

    @Test
    public void changeRegionToJpAfterPairing() {
        pair();
        View root = open("carrier");
        next(find(root, "改到地区")).setText("J1");
        click(root, "改卡");
        // J1 is refused before any command is sent, because a region must be two letters.
        assertEquals("地区代码是两个字母，如 JP", ShadowToast.getTextOfLatestToast());
        next(find(root, "改到地区")).setText("jp");
        // Lowercase jp is accepted and reported as JP, and reading the SIM region back gives
        // lowercase jp.
        click(root, "改卡");
        until(() -> "已改到 JP".equals(page.ui.getValue("state")));
        assertEquals("已改到 JP", ShadowToast.getTextOfLatestToast());
        click(root, "SIM 地区（点一下读取）");
        until(() -> "jp".equals(page.ui.getValue("sim")));
    }

    @Test
    public void restoreAfterPairing() {
        pair();
        View root = open("carrier");
        click(root, "还原");
        until(() -> "已还原成原始地区".equals(page.ui.getValue("state")));
        assertEquals("已还原", ShadowToast.getTextOfLatestToast());
        click(root, "SIM 地区（点一下读取）");
        // Restore returns the SIM region to cn.
        until(() -> "cn".equals(page.ui.getValue("sim")));
    }

    @Test
    public void withoutPairingSaysSoAndSendsNothing() {
        View root = open("carrier");
        next(find(root, "改到地区")).setText("JP");
        click(root, "改卡");
        click(root, "还原");
        click(root, "SIM 地区（点一下读取）");
        // All three actions stop at the pairing check, so both the last toast and the state row
        // show NOT_PAIRED.
        assertEquals(PluginActivity.NOT_PAIRED, ShadowToast.getTextOfLatestToast());
        assertEquals(PluginActivity.NOT_PAIRED, page.ui.getValue("state"));
        idle(0);
        assertTrue("a long value leaves its label room", find(root, "状态").getWidth() > 0);
        assertEquals("", page.ui.getValue("sim"));
        // No key manager was created, so nothing was sent.
        assertNull(AdbKeyManager.instance);
    }

    @Test
    public void rowCommandResultThenFailuresWithDaemonGone() throws Exception {
        pair();
        View root = open("carrier");
        click(root, "SIM 运营商（点一下查看）");
        // A row that runs a command shows its output as a toast.
        until(() -> "CHINA MOBILE".equals(ShadowToast.getTextOfLatestToast()));
        // the daemon gone: the failure shows under the row's key
        daemon.stop();
        click(root, "SIM 地区（点一下读取）");
        // The connect port is announced again for each attempt. With the daemon stopped, the read
        // fails and the failure text lands in the sim row.
        announce("_adb-tls-connect._tcp", daemon.connectPort);
        until(() -> page.ui.getValue("sim").startsWith("失败："));
        // and 改卡 / 还原 show their failure reason
        next(find(root, "改到地区")).setText("JP");
        click(root, "改卡");
        announce("_adb-tls-connect._tcp", daemon.connectPort);
        until(() -> page.ui.getValue("state").startsWith("改卡失败：连不上"));
        click(root, "还原");
        announce("_adb-tls-connect._tcp", daemon.connectPort);
        until(() -> page.ui.getValue("state").startsWith("还原失败：连不上"));
    }

    @Test
    public void compatInstrumentationAppliesAndClearsOverride() {
        Bundle[] result = new Bundle[1];
        int[] code = new int[1];
        // This subclass supplies the test context and records the finish code and bundle in
        // one-element arrays, which the anonymous class is able to write to.
        CompatInstrumentation instr = new CompatInstrumentation() {
            @Override
            public Context getContext() {
                return ctx;
            }

            @Override
            public void finish(int resultCode, Bundle results) {
                code[0] = resultCode;
                result[0] = results;
            }
        };
        CarrierConfigManager ccm = ctx.getSystemService(CarrierConfigManager.class);
        int sub = SubscriptionManager.getDefaultSubscriptionId();
        String key = CarrierConfigManager.KEY_SIM_COUNTRY_ISO_OVERRIDE_STRING;
        instr.onCreate(args("true", "JP"));
        idle(0);
        // -1 is Activity.RESULT_OK: region JP is applied and stored in lowercase as the SIM
        // country override.
        assertEquals(-1, code[0]);
        assertEquals("JP", result[0].getString("region"));
        assertEquals("jp", ccm.getConfigForSubId(sub).getString(key));

        instr.onCreate(args("true", "J"));
        idle(0);
        // A one-letter region fails with 0 (RESULT_CANCELED) and leaves the override as it was.
        assertEquals(0, code[0]);
        assertEquals("地区代码要两个字母", result[0].getString("error"));
        assertEquals("jp", ccm.getConfigForSubId(sub).getString(key));

        instr.onCreate(args("false", null));
        idle(0);
        assertEquals(-1, code[0]);
        PersistableBundle config = ccm.getConfigForSubId(sub);
        // flag false clears the override, so the key reads null.
        assertNull(config.getString(key));
    }

    static Bundle args(String flag, String region) {
        Bundle b = new Bundle();
        b.putString("flag", flag);
        b.putString("region", region);
        return b;
    }

    View open(String id) {
        page = Robolectric.buildActivity(PluginActivity.class, new Intent(ctx, PluginActivity.class).putExtra("plugin", id)).setup().get();
        return page.getWindow().getDecorView();
    }

    // Pairs with the stand-in daemon the way the app does (PairTask), the connect port found over mDNS.
    void pair() {
        // PairTask runs on its own thread while this one announces the connect port. Completion is
        // detected by polling isPaired, and the callback is ignored.
        new Thread(new PairTask(ctx, (ok, m) -> {
        }, daemon.pairPort, "135790")).start();
        announce("_adb-tls-connect._tcp", daemon.connectPort);
        until(() -> AdbUtils.isPaired(ctx));
    }

    static void click(View root, String text) {
        View v = find(root, text);
        while (!v.isClickable()) v = (View) v.getParent();
        // v is now the nearest clickable ancestor of the labelled view, so a tap on a row label
        // reaches the row's listener.
        v.performClick();
    }
}
