/*
 * The express page's store: table site (one row per pickup site of a kind, the built-in pdd and tb
 * sites seeded on creation) and table pref (key to value, e.g. selected_pdd holding a site's _id).
 */
package app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public final class SiteDatabase extends SQLiteOpenHelper {
    public SiteDatabase(Context context) {
        super(context, "sites.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE site (_id INTEGER PRIMARY KEY AUTOINCREMENT, kind TEXT NOT NULL, "
                + "name TEXT NOT NULL, url TEXT NOT NULL, share_code TEXT, builtin INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE pref (key TEXT PRIMARY KEY, value TEXT)");
        insert(db, "pdd", "拼多多", "https://mobile.yangkeduo.com/", null, true);
        insert(db, "tb", "淘宝", "https://main.m.taobao.com/", null, true);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    static long insert(SQLiteDatabase db, String kind, String name, String url, String shareCode, boolean builtin) {
        ContentValues cv = new ContentValues();
        cv.put("kind", kind);
        cv.put("name", name);
        cv.put("url", url);
        cv.put("share_code", shareCode);
        cv.put("builtin", builtin ? 1 : 0);
        return db.insert("site", null, cv);
    }

    public void putPref(String key, String value) {
        ContentValues cv = new ContentValues();
        cv.put("key", key);
        cv.put("value", value);
        getWritableDatabase().insertWithOnConflict("pref", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    String getPref(String key) {
        Cursor c = getReadableDatabase().rawQuery("SELECT value FROM pref WHERE key = ?", new String[]{key});
        String v = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return v;
    }

    // Built-in sites first, then in the order they were added.
    public ArrayList<Site> listSites(String kind) {
        return query("kind = ?", new String[]{kind});
    }

    // The site stored under selected_<kind>; with no choice stored yet, the kind's first site.
    public Site selectedSite(String kind) {
        String id = getPref("selected_" + kind);
        ArrayList<Site> list = id == null ? listSites(kind)
                : query("kind = ? AND _id = ?", new String[]{kind, id});
        return list.isEmpty() ? null : list.get(0);
    }

    private ArrayList<Site> query(String where, String[] args) {
        ArrayList<Site> list = new ArrayList<>();
        Cursor c = getReadableDatabase().query("site",
                new String[]{"_id", "name", "url", "share_code", "builtin"}, where, args,
                null, null, "builtin DESC, _id ASC");
        while (c.moveToNext()) {
            Site s = new Site();
            s.rowId = c.getLong(0);
            s.name = c.getString(1);
            s.url = c.getString(2);
            s.shareCode = c.getString(3);
            s.builtin = c.getInt(4) != 0;
            list.add(s);
        }
        c.close();
        return list;
    }
}
