/*
 * Turns one database row of favourite forums into an object. parse copies the cursor's current row
 * into the fields, and the getters then return them.
 */
package cn.com.fentara.android.browser.model;

import android.database.Cursor;

/**
 * A favourite forum, a row of bbs_favorite_data.
 */
public class BbsFavorite {

    private long forumId;
    private String forumName;
    private String forumLogo;

    /** Reads the cursor's current row. */
    public void parse(Cursor cursor) {
        // parse reads only the current row and never moves the cursor, so the caller positions it
        // first; getColumnIndex returns -1 for a column the query did not select.
        forumId = cursor.getLong(cursor.getColumnIndex("forum_id"));
        forumName = cursor.getString(cursor.getColumnIndex("forum_name"));
        forumLogo = cursor.getString(cursor.getColumnIndex("forum_logo"));
    }

    public long getForumId() {
        return forumId;
    }

    public String getForumName() {
        return forumName;
    }

    public String getForumLogo() {
        return forumLogo;
    }
}
