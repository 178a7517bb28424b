/*
 * A plugin's page, opened with the extra plugin (its id): name, description and the rows of its data
 * (plugin.PluginSession, key -> value). The carrier plugin looks up the network's country and city
 * on open (DeferredTask 5). Row commands and the carrier's 改卡 / 还原 run in the device's shell over
 * the pairing connection (shell), 改卡 and 还原 as `am instrument` of CompatInstrumentation.
 */
package top.lsma.damx;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Locale;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import app.plugin.PluginInfo;
import app.store.PluginStore;
import app.ui.AdbKeyManager;
import app.ui.AdbUtils;
import app.ui.ColorResources;
import app.ui.DeferredTask;
import app.ui.HomeListBuilder;
import app.ui.PddCallback;
import app.ui.ResultCallback3;
import app.ui.StatusCallback;
import io.github.muntashirakon.adb.AbsAdbConnectionManager;
import io.github.muntashirakon.adb.AdbStream;
import plugin.PluginSession;

public class PluginActivity extends Activity {
    static final String AM = "am instrument -w --no-hidden-api-checks -e flag ", COMPAT = " top.lsma.damx/.compat.CompatInstrumentation";
    static final String NOT_PAIRED = "还没授权：先在「我的」里完成无线调试配对";
    public PluginSession ui;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String id = getIntent().getStringExtra("plugin");
        PluginInfo info = null;
        for (PluginInfo p : PluginStore.listAll(this)) if (p.id.equals(id)) info = p;
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setBackgroundColor(ColorResources.colorPagePlugin(this));
        int pad = AdbUtils.dpToPx(this, 18);
        page.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(this);
        title.setText(info == null ? id : info.name);
        title.setTextSize(20);
        title.setTextColor(ColorResources.colorInkPlugin(this));
        title.getPaint().setFakeBoldText(true);
        page.addView(title);
        TextView desc = new TextView(this);
        desc.setText(info == null ? "" : info.desc);
        desc.setTextSize(13);
        desc.setTextColor(ColorResources.colorInk3(this));
        desc.setPadding(0, AdbUtils.dpToPx(this, 4), 0, AdbUtils.dpToPx(this, 12));
        page.addView(desc);
        ui = new PluginSession(this, info == null ? "" : info.rows);
        page.addView(ui.view);
        ScrollView scroll = new ScrollView(this);
        scroll.setFillViewport(true);
        scroll.addView(page);
        setContentView(scroll);
        if ("carrier".equals(id)) new Thread(new DeferredTask(this, 5)).start();
    }

    // A tapped row: action apply is 改卡 to the region row's code, clear is 还原; else its command.
    public void runRow(JSONObject row) {
        String action = row.optString("action");
        if ("apply".equals(action)) {
            String region = ui.getValue("region").trim().toUpperCase(Locale.US);
            if (!region.matches("[A-Z]{2}")) PluginSession.showMessage(this, "地区代码是两个字母，如 JP");
            else shell(AM + "true -e region " + region + COMPAT, new PddCallback(this, region));
        } else if ("clear".equals(action)) {
            shell(AM + "false" + COMPAT, new StatusCallback(this, 2));
        } else if (!row.optString("cmd").isEmpty()) {
            shell(row.optString("cmd"), new HomeListBuilder(this, row.optString("key")));
        }
    }

    // Runs cmd in the device's shell on a worker thread and hands cb the output; for am instrument
    // the outcome is its result code (-1 is RESULT_OK) and its error= line. Unpaired: sends nothing.
    void shell(String cmd, ResultCallback3 cb) {
        if (!AdbUtils.isPaired(this)) {
            ui.setValue("state", NOT_PAIRED);
            PluginSession.showMessage(this, NOT_PAIRED);
            return;
        }
        Context app = getApplicationContext();
        new Thread(() -> {
            try {
                AbsAdbConnectionManager mgr = AdbKeyManager.getInstance(app);
                AdbStream stream;
                try {
                    stream = mgr.openStream("shell:" + cmd);
                } catch (Exception notConnected) {
                    // A manager made after a restart finds the connect port again first.
                    if (!AdbUtils.connectTunnel(mgr, app)) throw notConnected;
                    stream = mgr.openStream("shell:" + cmd);
                }
                String out;
                try (AdbStream s = stream; Scanner sc = new Scanner(s.openInputStream(), "UTF-8")) {
                    out = sc.useDelimiter("\\A").hasNext() ? sc.next().trim() : "";
                }
                Matcher error = Pattern.compile("INSTRUMENTATION_RESULT: error=(.*)").matcher(out);
                cb.onResult(!cmd.startsWith("am ") || out.contains("INSTRUMENTATION_CODE: -1"), error.find() ? error.group(1).trim() : out);
            } catch (Exception e) {
                cb.onResult(false, AdbUtils.errorMessage(e));
            }
        }).start();
    }
}
