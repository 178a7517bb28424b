/*
 * Handles clicks for two lists through one listener, chosen by kind. Poll option rows toggle their
 * ChoiceItem. Plugin rows either open PluginActivity or add the plugin to the home list and
 * refresh both lists.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.store.PluginStore;
import top.lsma.damx.MainActivity;
import top.lsma.damx.PluginActivity;

public final class ItemClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner, item;
    public final boolean flag;
    public final Object sender;

    /**
     * Poll option form: multi is kept in flag.
     */
    public ItemClickListener(boolean multi, ArrayList items, ChoiceItem option, Activity act) {
        this.kind = 0;
        this.flag = multi;
        this.owner = items;
        this.item = option;
        this.sender = act;
    }

    // kind=1：插件列表项，点击打开插件或添加到首页。
    public ItemClickListener(PluginListBuilder owner, boolean fromHome, String id, String name) {
        this.kind = 1;
        this.owner = owner;
        this.flag = fromHome;
        this.item = id;
        this.sender = name;
    }

    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            case 0: {
                ChoiceItem me = (ChoiceItem) item;
                Activity ownerActivity = (Activity) sender;
                // 单选时先取消其它已选项。
                if (!flag) {
                    for (Iterator<ChoiceItem> it = ((List<ChoiceItem>) owner).iterator(); it.hasNext(); ) {
                        ChoiceItem o = it.next();
                        // Example: in a single-choice poll with A checked, tapping B unchecks A
                        // first and then checks B; tapping A again just unchecks it.
                        if (o != me && o.checked) AdbUtils.setOptionChecked(ownerActivity, o, false);
                    }
                }
                // The tapped item is toggled in both modes, so a multi-choice poll allows any
                // number of checked items.
                boolean checked = !me.checked;
                AdbUtils.setOptionChecked(ownerActivity, me, checked);
                return;
            }
            default: {
                PluginListBuilder builder = (PluginListBuilder) owner;
                MainActivity.tapFeedback(v);
                String id = (String) item;
                // builder.activity is cast to Activity here and to MainActivity when adding, so
                // this branch expects a MainActivity host.
                Activity host = (Activity) builder.activity;
                if (flag) {
                    Intent open = new Intent(host, PluginActivity.class);
                    open.putExtra("plugin", id);
                    host.startActivity(open);
                } else {
                    // After adding, the plugin list is rebuilt, and so is the home list when
                    // MainActivity has one, so both show the new entry.
                    PluginStore.setOnHome(host, id, true);
                    builder.refresh();
                    HomeListBuilder hl = ((MainActivity) host).homeListBuilder;
                    if (hl != null) hl.refresh();
                    Toast.makeText(host, ((String) sender) + " 已添加到首页", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }
}
