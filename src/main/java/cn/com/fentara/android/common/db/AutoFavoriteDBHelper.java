/*
 * Adds, removes, checks and lists car favourites, keyed by the pair of org_id and type, so one id
 * can be a favourite as a series and as a model separately. addAutoFavorite calls
 * checkAutoFavorite first and inserts only when the pair is absent; every database call holds the
 * Env.dbHelper lock.
 */
package cn.com.fentara.android.common.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.fentara.android.browser.model.AutoFavorite;
import cn.com.fentara.android.common.config.Env;

import java.util.ArrayList;
import java.util.List;

/**
 * Car favourites (table favorites_data): org_id is the series or model id, url its photo,
 * type 2 a series and 3 a model.
 */
public class AutoFavoriteDBHelper {

    private static final String TABLE = "favorites_data";

    public static void addAutoFavorite(AutoFavorite auto) {
        // A pair already stored is left untouched, so it keeps the time it was first added and its
        // place in the list does not change.
        if (checkAutoFavorite(auto)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("org_id", auto.getId());
        values.put("title", auto.getTittle());
        values.put("url", auto.getImageUrl());
        values.put("type", auto.getType());
        // The add time in milliseconds; getAutoFavorites sorts on it, newest first.
        values.put("time", System.currentTimeMillis());
        synchronized (Env.dbHelper) {
            Env.dbHelper.getWritableDatabase().insert(TABLE, null, values);
        }
    }

    public static void deleteAutoFavorite(AutoFavorite auto) {
        synchronized (Env.dbHelper) {
            Env.dbHelper.getWritableDatabase().delete(TABLE, "org_id=? and type=?",
                    new String[] { auto.getId(), String.valueOf(auto.getType()) });
        }
    }

    /**
     * Removes every favourite of one type: deleteAll(2) clears all series and keeps the models.
     */
    public static void deleteAll(int type) {
        synchronized (Env.dbHelper) {
            Env.dbHelper.getWritableDatabase().delete(TABLE, "type=?", new String[] { String.valueOf(type) });
        }
    }

    public static boolean checkAutoFavorite(AutoFavorite auto) {
        synchronized (Env.dbHelper) {
            Cursor cursor = Env.dbHelper.getReadableDatabase().rawQuery(
                    "select id from " + TABLE + " where org_id=? and type=?",
                    new String[] { auto.getId(), String.valueOf(auto.getType()) });
            try {
                // moveToFirst is true when at least one row matches, so any stored row with this
                // pair counts as a favourite.
                return cursor.moveToFirst();
            } finally {
                cursor.close();
            }
        }
    }

    /** The favourites of one type, newest first. */
    public static List<AutoFavorite> getAutoFavorites(int type) {
        List<AutoFavorite> list = new ArrayList<AutoFavorite>();
        synchronized (Env.dbHelper) {
            SQLiteDatabase db = Env.dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery("select org_id, title, url, type from " + TABLE + " where type=? order by time desc",
                    new String[] { String.valueOf(type) });
            try {
                // Each row becomes a new AutoFavorite with id, title, image url and type; the
                // stored time only orders the rows and is not copied.
                while (cursor.moveToNext()) {
                    AutoFavorite auto = new AutoFavorite();
                    auto.setId(cursor.getString(0));
                    auto.setTittle(cursor.getString(1));
                    auto.setImageUrl(cursor.getString(2));
                    auto.setType(cursor.getInt(3));
                    list.add(auto);
                }
            } finally {
                cursor.close();
            }
        }
        return list;
    }
}
