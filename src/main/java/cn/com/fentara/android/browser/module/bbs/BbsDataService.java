/*
 * Keeps the favourite forums in a local database table, keyed only by forum id. Each method locks
 * Env.dbHelper, so its database access cannot overlap with any other code that locks the same
 * object.
 */
package cn.com.fentara.android.browser.module.bbs;

import android.database.Cursor;

import cn.com.fentara.android.common.config.Env;

/**
 * The favourite forums (table bbs_favorite_data). A forum is one favourite whatever its logo.
 */
public class BbsDataService {

    public static boolean isFavoriteForum(long forumId, String logoUrl) {
        synchronized (Env.dbHelper) {
            Cursor cursor = Env.dbHelper.getReadableDatabase().rawQuery(
                    "select id from bbs_favorite_data where forum_id=?", new String[] { String.valueOf(forumId) });
            try {
                // moveToFirst is true when at least one row matches; the cursor is closed even if
                // that call throws.
                return cursor.moveToFirst();
            } finally {
                cursor.close();
            }
        }
    }

    /** Adds the forum first in the favourites' order. */
    public static void AddNewFavoriteForum(long forumId, String forumName, String logoUrl) {
        // A forum already stored is skipped, so ids stay unique through this method.
        if (isFavoriteForum(forumId, logoUrl)) {
            return;
        }
        synchronized (Env.dbHelper) {
            // String.valueOf turns a null name or logo into the text "null" before it is stored.
            Env.dbHelper.getWritableDatabase().execSQL(
                    "insert into bbs_favorite_data(forum_id,forum_name,forum_logo,forum_order) values(?,?,?,0)",
                    new Object[] { forumId, String.valueOf(forumName), String.valueOf(logoUrl) });
        }
    }

    public static void delFavoriteForum(long forumId, String logoUrl) {
        synchronized (Env.dbHelper) {
            // Removes every row with this forum id; when there is none, nothing happens.
            Env.dbHelper.getWritableDatabase().delete("bbs_favorite_data", "forum_id=?",
                    new String[] { String.valueOf(forumId) });
        }
    }
}
