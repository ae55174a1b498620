/*
 * Records which article ids were read in each column and returns them, most recently read first.
 * Both methods hold the Env.dbHelper lock around their database work, as the other table helpers
 * do, so calls from several threads run one at a time.
 */
package cn.com.fentara.android.common.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.fentara.android.common.config.Env;

import java.util.ArrayList;
import java.util.List;

/**
 * The articles read in each channel (table article_see_history_data), so the lists can show them
 * as read.
 */
public class ArticleHisDBHelper {

    public static void insertLookHistory(String columnId, String articleId) {
        // A null column or article id records nothing.
        if (columnId == null || articleId == null) {
            return;
        }
        synchronized (Env.dbHelper) {
            SQLiteDatabase db = Env.dbHelper.getWritableDatabase();
            // Deleting the pair first keeps one row per column and article, and re-reading an
            // article moves it to the front by giving it a fresh look_time.
            db.delete("article_see_history_data", "column_id=? and article_id=?", new String[] { columnId, articleId });
            ContentValues values = new ContentValues();
            values.put("column_id", columnId);
            values.put("article_id", articleId);
            values.put("look_time", System.currentTimeMillis());
            db.insert("article_see_history_data", null, values);
        }
    }

    public static List<String> getLookArticlesByColumn(String columnId) {
        List<String> ids = new ArrayList<String>();
        synchronized (Env.dbHelper) {
            // Rows come back most recently read first; a column with no history gives an empty
            // list rather than null.
            Cursor cursor = Env.dbHelper.getReadableDatabase().rawQuery(
                    "select article_id from article_see_history_data where column_id=? order by look_time desc",
                    new String[] { String.valueOf(columnId) });
            try {
                while (cursor.moveToNext()) {
                    ids.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
        }
        return ids;
    }
}
