/*
 * The plugins shipped with the app (assets/plugins.json, a JSON array of objects with the fields
 * of PluginInfo) and the ids the user put on the home list, kept in order in SharedPreferences.
 */
package app.store;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import app.plugin.PluginInfo;
import app.ui.DebugPairingUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public final class PluginStore {
    static final String PREFS = "damx_plugins", KEY = "home";

    /** Every plugin of the data file, in file order; empty when it can't be read. */
    public static ArrayList<PluginInfo> listAll(Context ctx) {
        ArrayList<PluginInfo> out = new ArrayList<>();
        try (InputStream in = ctx.getAssets().open("plugins.json")) {
            JSONArray arr = new JSONArray(DebugPairingUtil.readAll(in));
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.optJSONObject(i);
                if (o == null) continue;
                PluginInfo p = new PluginInfo();
                p.id = o.optString("id", "");
                p.name = o.optString("name", "");
                p.desc = o.optString("desc", "");
                p.category = o.optString("category", "");
                p.version = o.optString("version", "");
                p.ui = o.optString("ui", "");
                // The page's rows (a JSON array) are kept as their JSON text.
                p.rows = o.optString("rows", "");
                out.add(p);
            }
        } catch (Exception ignored) {
        }
        return out;
    }

    /** Ids on the home list, in the order they were added. */
    public static Set<String> enabledIds(Context ctx) {
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        try {
            JSONArray arr = new JSONArray(prefs(ctx).getString(KEY, "[]"));
            for (int i = 0; i < arr.length(); i++) ids.add(arr.getString(i));
        } catch (Exception ignored) {
        }
        return ids;
    }

    /** The home list's plugins in stored order; ids no longer in the data file are left out. */
    public static ArrayList<PluginInfo> getHomePlugins(Context ctx) {
        ArrayList<PluginInfo> all = listAll(ctx), out = new ArrayList<>();
        for (String id : enabledIds(ctx)) {
            for (PluginInfo p : all) {
                if (id.equals(p.id)) { out.add(p); break; }
            }
        }
        return out;
    }

    /** Adds the id at the end of the home list or takes it off. */
    public static void setOnHome(Context ctx, String id, boolean onHome) {
        Set<String> ids = enabledIds(ctx);
        if (onHome) ids.add(id); else ids.remove(id);
        prefs(ctx).edit().putString(KEY, new JSONArray(ids).toString()).apply();
    }

    static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
