package cn.com.fentara.android.common.service;

import android.database.Cursor;

import cn.com.fentara.android.common.config.Env;

/**
 * The passport account signed in on this device: the one row of passport_data, written by
 * AccoutUtils.login.
 */
public class PassportService {

    private static String column(String name) {
        // All access to passport_data locks on Env.dbHelper, as AccoutUtils does.
        synchronized (Env.dbHelper) {
            Cursor cursor = Env.dbHelper.getReadableDatabase().rawQuery(
                    "select " + name + " from passport_data order by login_time desc limit 1", null);
            try {
                // null when no account has ever signed in.
                return cursor.moveToFirst() ? cursor.getString(0) : null;
            } finally {
                cursor.close();
            }
        }
    }

    public static boolean isLogin() {
        String session = column("session_id");
        // An empty session counts as signed out.
        return session != null && session.length() > 0;
    }

    public static String getPassportId() {
        return column("passport_id");
    }

    public static String getPassportUserName() {
        return column("username");
    }

    /** The session of the signed-in account, which the site's interfaces take as "common_session_id". */
    public static String getCommonSessionId() {
        return column("session_id");
    }

    /** Signs the account out on this device; true when no account is left signed in. */
    public static boolean loginOut() {
        synchronized (Env.dbHelper) {
            Env.dbHelper.getWritableDatabase().delete("passport_data", null, null);
        }
        // Rechecks the table rather than assuming the delete worked.
        return !isLogin();
    }
}
