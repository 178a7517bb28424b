package top.lsma.damx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static top.lsma.damx.Views.find;
import static top.lsma.damx.Views.idle;
import static top.lsma.damx.Views.until;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.ui.DebugPairingUtil;
import app.ui.DisplayHelper;
import app.ui.PddSite;
import app.ui.Site;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExpressTest {
    @BeforeClass
    public static void server() throws Exception {
        System.setProperty("damx.server", "http://127.0.0.1:" + StandInServer.start(0).getAddress().getPort());
    }

    static ArrayList<TextView> all(View v, String text, ArrayList<TextView> out) {
        if (v instanceof TextView && (text == null || text.equals(((TextView) v).getText().toString()))) out.add((TextView) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), text, out);
        return out;
    }

    static ExpressActivity start() {
        return Robolectric.buildActivity(ExpressActivity.class).setup().get();
    }

    static View page(ExpressActivity a) {
        return a.getWindow().getDecorView();
    }

    static String shown(ExpressActivity a) {
        return ((TextView) a.findViewById(R.id.site_name_pdd)).getText().toString();
    }

    static View popup(ExpressActivity a) {
        find(page(a), "▾").performClick();
        return a.sitePopup.getContentView();
    }

    static DisplayHelper panel(ExpressActivity a, String name, String code) {
        find(popup(a), "＋  添加站点").performClick();
        DisplayHelper h = a.siteDialog;
        h.nameField.setText(name);
        h.shareCodeField.setText(code);
        return h;
    }

    static void save(DisplayHelper h) throws Exception {
        h.saveButton.performClick();
        until(10, () -> !h.busy);
    }

    static File qr(String text) throws Exception {
        File f = File.createTempFile("qrc", ".jpg");
        ImageIO.write(MatrixToImageWriter.toBufferedImage(new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300)), "jpg", f);
        return f;
    }

    @Test
    public void pageShowsSiteBackAndOpens() {
        ExpressActivity a = start();
        assertEquals("拼多多", shown(a));
        find(page(a), "打开").performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("https://mobile.yangkeduo.com/", i.getStringExtra("url"));
        find(page(a), "打开淘宝").performClick();
        assertEquals("https://main.m.taobao.com/", shadowOf(a).getNextStartedActivity().getStringExtra("url"));
        find(page(a), "返回").performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void dropdownSelectsAndDeletesWithFallback() {
        ExpressActivity a = start();
        DisplayHelper h = new DisplayHelper(a, "pdd", new PddSite(a));
        DisplayHelper.saveSite(h, "甲", "https://a.example/", "ABCD2345");
        DisplayHelper.saveSite(h, "乙", "https://b.example/", null);
        assertEquals("乙", shown(a));
        View p = popup(a);
        assertEquals(2, all(p, "删除", new ArrayList<>()).size());
        assertEquals(1, all(p, "码", new ArrayList<>()).size());
        assertEquals(R.drawable.bg_popup_sel, shadowOf(((View) find(p, "乙").getParent()).getBackground()).getCreatedFromResId());
        ((View) find(p, "甲").getParent()).performClick();
        assertEquals("甲", shown(a));
        assertFalse(a.sitePopup.isShowing());
        find((View) find(popup(a), "乙").getParent(), "删除").performClick();
        assertEquals("甲", shown(a));
        find((View) find(popup(a), "甲").getParent(), "删除").performClick();
        assertEquals("已删除", ShadowToast.getTextOfLatestToast());
        assertEquals("拼多多", shown(a));
        assertEquals(1, a.siteDb.listSites("pdd").size());
    }

    @Test
    public void addByShareCodeAndRules() throws Exception {
        String code = new JSONObject(DebugPairingUtil.postForm("https://app.sitehub.example/api/share.php",
                "action=create&url=https%3A%2F%2Fc.example%2Fp&name=x")).getJSONObject("data").getString("code");
        ExpressActivity a = start();
        DisplayHelper h = panel(a, "", "");
        String[][] bad = {{"", "", "先给站点起个名字"}, {"一二三四五六七", "", "名字最多 6 个字"},
                {"丙", "ABC", "分享码是 8 位"}, {"丙", "ZZZZZZZZ", "没找到这个码"}};
        for (String[] b : bad) {
            h.nameField.setText(b[0]);
            h.shareCodeField.setText(b[1]);
            save(h);
            assertEquals(b[2], h.hintView.getText().toString());
            assertTrue(h.saveButton.isEnabled());
        }
        h.shareCodeField.setText("");
        h.saveButton.performClick();
        assertEquals("还没选二维码图片", ShadowToast.getTextOfLatestToast());
        assertTrue(h.saveButton.isEnabled() && !h.busy);
        h.nameField.setText("六个字的名字");
        h.shareCodeField.setText(code.toLowerCase());
        save(h);
        assertEquals("六个字的名字", shown(a));
        Site s = a.siteDb.selectedSite("pdd");
        assertEquals("https://c.example/p", s.url);
        assertEquals(code, s.shareCode);
    }

    @Test
    public void addByQrPicture() throws Exception {
        ExpressActivity a = start();
        DisplayHelper h = panel(a, "丁", "");
        find(h.saveButton.getRootView(), "选二维码图片").performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(qr("https://d.example/q?id=7"))));
        save(h);
        assertEquals("丁", shown(a));
        assertEquals("https://d.example/q?id=7", a.siteDb.selectedSite("pdd").url);

        h = panel(a, "戊", "");
        h.imageUri = Uri.fromFile(qr("hello \n  world"));
        a.onActivityResult(2001, Activity.RESULT_OK, null);
        save(h);
        assertEquals("读出来的是「hello world」，不像取件链接，换一张吧", h.hintView.getText().toString());
        File junk = File.createTempFile("junk", ".jpg");
        Files.write(junk.toPath(), "not a picture".getBytes());
        a.onActivityResult(2002, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(junk)));
        save(h);
        assertEquals("图片读不出来，换一张试试", h.hintView.getText().toString());
        assertEquals("丁", shown(a));
    }

    @Test
    public void shareDialogRenamesGeneratesAndCopies() throws Exception {
        ExpressActivity a = start();
        DisplayHelper.saveSite(new DisplayHelper(a, "pdd", new PddSite(a)), "甲", "https://a.example/", null);
        ((View) find(popup(a), "甲").getParent()).performLongClick();
        idle(0);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        View root = d.getWindow().getDecorView();
        EditText et = (EditText) all(root, null, new ArrayList<>()).stream().filter(v -> v instanceof EditText).findFirst().get();
        et.setText("  ");
        find(root, "保存").performClick();
        assertNotNull(find(root, "名字不能空着"));
        et.setText("一二三四五六七");
        assertEquals("一二三四五六", et.getText().toString());
        et.setText("新甲");
        find(root, "保存").performClick();
        assertFalse(d.isShowing());
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        assertEquals("新甲", shown(a));

        ((View) find(popup(a), "新甲").getParent()).performLongClick();
        idle(0);
        View r2 = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        find(r2, "生成分享码").performClick();
        until(10, () -> find(r2, "复制分享码") != null);
        String code = a.siteDb.selectedSite("pdd").shareCode;
        assertTrue(code.matches("[A-Z0-9]{8}"));
        assertNotNull(find(r2, code));
        JSONObject got = new JSONObject(DebugPairingUtil.postForm("https://app.sitehub.example/api/share.php", "action=get&code=" + code));
        assertEquals("https://a.example/", got.getJSONObject("data").getString("url"));
        find(r2, "复制").performClick();
        ClipboardManager cm = a.getSystemService(ClipboardManager.class);
        assertEquals(code, cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("分享码已复制", ShadowToast.getTextOfLatestToast());
    }
}
