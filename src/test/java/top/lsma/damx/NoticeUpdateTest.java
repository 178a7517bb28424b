/*
 * Exercises the notice, poll, update, about and web screens against a local HTTP server from
 * StandInServer, whose answers follow JSON files in a temporary directory. start() launches the
 * server once for the class, points the app at it through damx.server and passes the directory
 * through standin.data. put() then rewrites or deletes notice.json and version.json between steps.
 * Each test begins with main(), so the launch checks find nothing, and then reads results from the
 * latest toast and AlertDialog.
 */
package top.lsma.damx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static top.lsma.damx.Views.idle;
import static top.lsma.damx.Views.until;

import android.app.*;
import android.content.Intent;
import android.provider.Settings;
import android.view.*;
import android.webkit.WebResourceRequest;
import android.widget.*;

import app.ui.*;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class NoticeUpdateTest {
    static HttpServer server;
    static File dir;

    @BeforeClass
    public static void start() throws Exception {
        server = standin.StandInServer.start(0);
        dir = Files.createTempDirectory("standin").toFile();
        System.setProperty("damx.server", "http://127.0.0.1:" + server.getAddress().getPort());
        System.setProperty("standin.data", dir.getPath());
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
        System.clearProperty("damx.server");
        System.clearProperty("standin.data");
    }

    static void put(String name, String json) throws Exception {
        File f = new File(dir, name);
        // A null body deletes the file, which the tests use for "no notice" or "no version info";
        // deleting a file that is already gone does nothing.
        if (json == null) f.delete();
        else Files.write(f.toPath(), json.getBytes("UTF-8"));
    }

    static String version(int code) {
        // Uses unquoted keys and single quotes, and force is true only above code 2. For example,
        // version(2) gives versionName '1.1' with force false, and version(3) gives '1.2' with
        // force true.
        return "{versionCode:" + code + ",versionName:'1." + (code - 1) + "',force:" + (code > 2) + ",changelog:['投票','修复'],apkFile:'" + new File(dir, "new.apk") + "'}";
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void waitDialog() throws Exception {
        until(5, () -> dialog() != null);
    }

    static String t(int id) {
        return text(dialog().findViewById(id));
    }

    static String text(Object v) {
        return ((TextView) v).getText().toString();
    }

    // The main screen; its silent start checks find nothing to show.
    MainActivity main() throws Exception {
        put("notice.json", null);
        put("version.json", version(1));
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The real sleep lets worker threads finish their requests before idle(0) runs what they
        // posted.
        Thread.sleep(300);
        idle(0);
        return a;
    }

    @Test
    public void noticeAndReadMarker() throws Exception {
        MainActivity a = main();
        notice(a);
        until(5, () -> "暂时没有新公告".equals(toast()));
        put("notice.json", "{id:5,updatedAt:2000,kind:'warn',force:true,title:'停服',body:'今晚维护'}");
        notice(a);
        waitDialog();
        AlertDialog d = dialog();
        assertEquals("停服", t(R.id.nt_title));
        assertEquals("注意", t(R.id.nt_kind));
        assertEquals(View.GONE, d.findViewById(R.id.nt_poll_box).getVisibility());
        d.findViewById(R.id.nt_ok).performClick();
        idle(0);
        // marker = id * 1000 + updatedAt % 997
        assertEquals("5006", a.getSharedPreferences("damx_notice", 0).getString("seen", ""));
        // With the true flag, the saved marker suppresses a repeat, so the latest dialog is still
        // d.
        new BackgroundTask(a, a, true).run();
        assertSame(d, dialog());
        // With false, a new dialog opens even though the notice was already seen.
        new BackgroundTask(a, a, false).run();
        assertNotSame(d, dialog());
        d = dialog();
        // updatedAt 2001 gives marker 5007, so the edited notice counts as unseen and is opened
        // again.
        put("notice.json", "{id:5,updatedAt:2001,title:'停服'}");
        new BackgroundTask(a, a, true).run();
        assertNotSame(d, dialog());
    }

    static void notice(MainActivity a) {
        // Entry 0 of MainClickListener is the manual notice check; any View serves as the click
        // source.
        new MainClickListener(a, 0).onClick(new View(a));
    }

    static String mark(LinearLayout o, int i) {
        return text(((ViewGroup) o.getChildAt(i)).getChildAt(1));
    }

    @Test
    public void pollVote() throws Exception {
        MainActivity a = main();
        String poll = "{id:6,title:'投票',poll:{id:11,question:'选哪个',options:[{id:1,name:'甲'},{id:2,name:'乙'}]}}";
        put("notice.json", poll);
        notice(a);
        waitDialog();
        AlertDialog d = dialog();
        LinearLayout o = d.findViewById(R.id.nt_poll_opts);
        TextView h = d.findViewById(R.id.nt_poll_hint), b = d.findViewById(R.id.nt_poll_submit);
        assertEquals("单选", text(h));
        b.performClick();
        assertEquals("先选一项", toast());
        o.getChildAt(0).performClick();
        o.getChildAt(1).performClick();
        assertEquals("", mark(o, 0));
        assertEquals("✓", mark(o, 1));
        // The server now has the notice without its poll, so the vote is rejected. The wait is for
        // the button to be enabled again, and its label stays unchanged.
        put("notice.json", "{id:6,title:'投票'}");
        b.performClick();
        until(5, b::isEnabled);
        assertEquals("投票不存在或已结束", toast());
        assertEquals("投票", text(b));
        put("notice.json", poll);
        b.performClick();
        until(5, () -> text(h).startsWith("已投票"));
        // One ballot in total, all on 乙, gives 1 票 and 100%; the submit button is hidden and poll
        // id 11 is saved under voted.
        assertEquals("已投票 · 共 1 票", text(h));
        assertEquals("1 票 · 100%", mark(o, 1));
        assertEquals(View.GONE, b.getVisibility());
        assertEquals("11", a.getSharedPreferences("damx_notice", 0).getString("voted", ""));
        new BackgroundTask(a, a, false).run();
        assertEquals("已投票 · 共 1 票", t(R.id.nt_poll_hint));
    }

    @Test
    public void updateCheck() throws Exception {
        MainActivity a = main();
        TextView entry = new TextView(a);
        // Entry 2 of MenuClickListener is the update check; it relabels the TextView it is given
        // while the check runs and restores the label afterwards.
        new MenuClickListener(a, entry, 2).onClick(entry);
        assertEquals("正在检查…", text(entry));
        until(5, () -> "已是最新版".equals(toast()));
        assertEquals("检查更新", text(entry));
        // The silent check with version 1 adds no toast, so the count stays at 1, and it opens no
        // dialog.
        new BackgroundTask(a, true, null).run();
        idle(0);
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(dialog());
        put("version.json", version(2));
        new MenuClickListener(a, entry, 2).onClick(entry);
        waitDialog();
        assertEquals("v1.1", t(R.id.up_version));
        assertEquals("· 投票\n· 修复", t(R.id.up_log));
        // force is false for code 2, so the later button is offered; version(3) sets force, and
        // the dialog it brings hides that button.
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.up_later).getVisibility());
        put("version.json", version(3));
        new BackgroundTask(a, true, null).run();
        idle(0);
        assertEquals(View.GONE, dialog().findViewById(R.id.up_later).getVisibility());
    }

    @Test
    public void updateNow() throws Exception {
        MainActivity a = main();
        Files.write(new File(dir, "new.apk").toPath(), new byte[300000]);
        put("version.json", version(2));
        new BackgroundTask(a, false, null).run();
        idle(0);
        dialog().findViewById(R.id.up_now).performClick();
        // Without permission to install packages, tapping update now asks for that permission
        // first. The positive button opens the unknown-sources settings for this package.
        assertEquals("需要安装权限", shadowOf(dialog()).getTitle().toString());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES + "package:top.lsma.damx", i.getAction() + i.getDataString());
        // Once permission is granted, the same tap shows a ProgressDialog. The test waits for it
        // to close at 100 and then expects one installer session.
        shadowOf(a.getPackageManager()).setCanRequestPackageInstalls(true);
        new BackgroundTask(a, false, null).run();
        idle(0);
        dialog().findViewById(R.id.up_now).performClick();
        ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();
        until(5, () -> !pd.isShowing());
        assertEquals(100, pd.getProgress());
        assertEquals(1, a.getPackageManager().getPackageInstaller().getAllSessions().size());
    }

    @Test
    public void about() throws Exception {
        MainActivity a = main();
        new MainClickListener(a, 5).onClick(new View(a));
        // Entry 5 with version.json present opens WebViewActivity on the app's site; with the file
        // deleted, it shows a dialog listing the current and earlier versions.
        until(5, () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://app.example", web.getStringExtra("url"));
        put("version.json", null);
        new MainClickListener(a, 5).onClick(new View(a));
        waitDialog();
        String m = shadowOf(dialog()).getMessage().toString();
        assertTrue(m, m.contains("当前版本：1.0（1）") && m.contains("历史版本：\n0.9　"));
    }

    @Test
    public void webScreen() throws Exception {
        String u = "https://app.example/";
        Intent in = new Intent().putExtra("url", u).putExtra("title", "关于");
        WebViewActivity w = Robolectric.buildActivity(WebViewActivity.class, in).setup().get();
        ShadowWebView sw = shadowOf(w.webView);
        assertEquals(u, sw.getLastLoadedUrl());
        sw.getWebChromeClient().onProgressChanged(w.webView, 40);
        assertEquals(View.VISIBLE, w.progressBar.getVisibility());
        assertEquals(40, w.progressBar.getProgress());
        // a main-frame error
        sw.getWebViewClient().onReceivedError(w.webView, (WebResourceRequest) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{WebResourceRequest.class}, (p, m, x) -> true), null);
        // The proxy request passed above answers true to every call, so isForMainFrame() reports
        // the main frame and the error view is shown.
        assertEquals(View.VISIBLE, w.errorView.getVisibility());
        // Loading another page first shows that retry reloads the screen's own url, not the last
        // one loaded.
        w.webView.loadUrl("about:blank");
        ((ViewGroup) w.errorView).getChildAt(1).performClick();
        assertEquals(View.GONE, w.errorView.getVisibility());
        assertEquals(u, sw.getLastLoadedUrl());
        assertFalse(sw.getWebViewClient().shouldOverrideUrlLoading(w.webView, u + "a"));
        // A same-site https link stays in the WebView, while a weixin: link is handed to an
        // outside activity.
        assertTrue(sw.getWebViewClient().shouldOverrideUrlLoading(w.webView, "weixin://dl/x"));
        assertEquals("weixin://dl/x", shadowOf(w).getNextStartedActivity().getDataString());
        ViewGroup bar = (ViewGroup) ((ViewGroup) w.progressBar.getParent()).getChildAt(0);
        bar.getChildAt(2).performClick();
        assertEquals(u, shadowOf(w).getNextStartedActivity().getDataString());
    }
}
