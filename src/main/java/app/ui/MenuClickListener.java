/*
 * Dispatches unrelated clicks by action code: 0 opens the add-site dialog, 1 opens a plugin's
 * page, 2 starts an update check, 3 copies or generates a share code, and any other value shows
 * the added-plugins dialog. owner and payload are untyped, and each branch casts them. The
 * constructor arguments must therefore match the action: for example, action 4 needs a
 * PluginListBuilder owner and an Activity payload.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.common.GenerateArgs;
import app.plugin.PluginInfo;
import top.lsma.damx.ExpressActivity;
import top.lsma.damx.MainActivity;
import top.lsma.damx.PluginActivity;
import top.lsma.damx.R;

public final class MenuClickListener implements View.OnClickListener {

    public final int action;
    public final Object owner;
    public final Object payload;

    /**
     * Shortcut for action 0 with the site kind pdd.
     */
    public MenuClickListener(ExpressActivity activity) {
        this.action = 0;
        this.owner = activity;
        this.payload = "pdd";
    }

    public MenuClickListener(Object owner, Object payload, int action) {
        this.action = action;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void onClick(final View view) {
        switch (action) {
            case 0: {
                final ExpressActivity ea = (ExpressActivity) owner;
                // Any open popup is closed first. The new dialog is stored in the activity's
                // siteDialog field.
                if (ea.sitePopup != null) ea.sitePopup.dismiss();
                PddSite callback = new PddSite(ea);
                ea.siteDialog = new DisplayHelper(ea, (String) payload, callback);
                ea.siteDialog.showDialog();
                break;
            }
            case 1: {
                final Activity a = (Activity) ((HomeListBuilder) owner).context;
                final String id = ((PluginInfo) payload).id;
                Intent intent = new Intent(a, PluginActivity.class);
                // The plugin id travels in the extra named plugin.
                intent.putExtra("plugin", id);
                a.startActivity(intent);
                break;
            }
            case 2: {
                MainActivity a = (MainActivity) owner;
                MainActivity.playClickSound(view);
                TextView entry = (TextView) payload;
                // The label shows the checking text until UpdateDialogRunnable sets it back. The
                // check itself runs on its own thread, off the UI thread.
                entry.setText(R.string.about_checking);
                StatusCallback callback = new StatusCallback(entry, 1);
                new Thread(new BackgroundTask(a, false, callback)).start();
                break;
            }
            case 3: {
                ShareDialogHolder holder = (ShareDialogHolder) owner;
                MainActivity.playClickSound(view);
                // An existing code is copied and nothing is generated.
                if (holder.shareCode != null && !holder.shareCode.isEmpty()) {
                    holder.copyToClipboard(holder.shareCode);
                    break;
                }
                TextView shareButton = holder.shareBtn;
                TextView nameLabel = holder.nameLabel;
                shareButton.setText("生成中…");
                // The button is disabled while generating, so repeated taps do not start more
                // threads.
                shareButton.setEnabled(false);
                String typedName = holder.input.getText().toString().trim();
                Site site = holder.site;
                String url = site.url;
                // A typed name wins if it is not blank after trimming; otherwise the site's saved
                // name is used, so "  " falls back to site.name.
                String name = typedName.isEmpty() ? site.name : typedName;
                LinearLayout container = (LinearLayout) payload;
                // Everything the task needs to update the dialog afterwards is bundled in args.
                GenerateArgs args = new GenerateArgs(0);
                args.holder = holder;
                args.container = container;
                args.nameLabel = nameLabel;
                args.shareButton = shareButton;
                BackgroundTask2 task = new BackgroundTask2(url, name, args, 4);
                new Thread(task).start();
                break;
            }
            default: {
                PluginListBuilder p = (PluginListBuilder) owner;
                MainActivity.playClickSound(view);
                StatusCallback callback = new StatusCallback(p, 4);
                Activity host = (Activity) payload;
    // Builds the dialog body in code: a header with a title and a right-hand label, a scrollable
    // list, and a close button.
    LinearLayout body = new LinearLayout(host);
    body.setOrientation(LinearLayout.VERTICAL);
    body.setBackgroundResource(R.drawable.bg_sheet);
    body.setPadding(AdbUtils.dpToPx(host, 22), AdbUtils.dpToPx(host, 20),
                AdbUtils.dpToPx(host, 22), AdbUtils.dpToPx(host, 12));

    LinearLayout header = new LinearLayout(host);
    header.setOrientation(LinearLayout.HORIZONTAL);
    header.setGravity(Gravity.CENTER_VERTICAL);
    TextView title = new TextView(host);
    title.setText("已添加的插件");
    title.setTextSize(18);
    title.setTextColor(ColorResources.colorInk(host));
    title.getPaint().setFakeBoldText(true);
    header.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    TextView rightHdr = new TextView(host);
    rightHdr.setTextSize(12);
    rightHdr.setTextColor(ColorResources.colorInk3(host));
    header.addView(rightHdr);
    body.addView(header);

    LinearLayout list = new LinearLayout(host);
    list.setOrientation(LinearLayout.VERTICAL);
    ScrollView scroll = new ScrollView(host);
    scroll.setVerticalScrollBarEnabled(false);
    scroll.addView(list);
    // Zero height with weight 1 lets the list take the height left after the header and the close
    // button.
    LinearLayout.LayoutParams sp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
    sp.topMargin = AdbUtils.dpToPx(host, 12);
    body.addView(scroll, sp);

    AlertDialog dlg = new AlertDialog.Builder(host).setView(body).create();

    // The task is stored in an array and is given that same array, so it holds a reference to
    // itself.
    Runnable[] refresh = new Runnable[1];
    refresh[0] = new RefreshListTask(list, host, callback, dlg, refresh, rightHdr);
    // Fills the list once, before the dialog is shown.
    refresh[0].run();

    TextView close = new TextView(host);
    close.setText("关掉");
    close.setTextSize(15);
    close.setTextColor(ColorResources.colorInk(host));
    close.setGravity(Gravity.CENTER);
    close.setBackgroundResource(R.drawable.bg_btn_outline);
    close.setClickable(true);
    LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AdbUtils.dpToPx(host, 44));
    cp.topMargin = AdbUtils.dpToPx(host, 10);
    // The close button is added after the scroll view, so it sits at the bottom.
    body.addView(close, cp);
    close.setOnClickListener(new DismissDialogListener(dlg, 0));

    dlg.show();
    // Window settings are applied after show(). The size is 90% of the screen width and 60% of its
    // height, so 1080 by 2400 gives 972 by 1440, and the background is dimmed to 0.32.
    Window w = dlg.getWindow();
    if (w != null) {
        w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        w.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        w.setDimAmount(0.32f);
        w.setLayout((int) (host.getResources().getDisplayMetrics().widthPixels * 0.9f),
                    (int) (host.getResources().getDisplayMetrics().heightPixels * 0.6f));
    }

}
}
}
}
