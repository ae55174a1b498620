package cn.com.fentara.android.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database. The create SQL may hold several statements separated by ';'; each runs in
 * turn. The name/value table app_info, which the settings and the channel code keep their values
 * in, is part of every database this helper opens.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String APP_INFO_SQL = "CREATE TABLE IF NOT EXISTS app_info (" +
                                               "    id INTEGER PRIMARY KEY, " +
                                               "    name TEXT, " +
                                               "    value TEXT, " +
                                               "    time INTEGER " +
                                               ")";

    private final String createSql;
    private final String upgradeSql;

    /**
     * @param upgradeSql run when the version rises; null runs the create SQL again (its tables are
     *                   created only when missing)
     */
    public DBHelper(Context context, int version, String name, String createSql, String upgradeSql) {
        super(context, name, null, version);
        this.createSql = createSql;
        this.upgradeSql = upgradeSql;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // app_info is created before the caller's SQL, so every database has it whatever the
        // create SQL holds.
        db.execSQL(APP_INFO_SQL);
        execAll(db, createSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade runs the create steps again first. Any CREATE TABLE in the create SQL must
        // tolerate a table that already exists, or execSQL throws here.
        onCreate(db);
        if (upgradeSql != null) {
            execAll(db, upgradeSql);
        }
    }

    private static void execAll(SQLiteDatabase db, String sql) {
        if (sql == null) {
            return;
        }
        // The SQL is split on every ';', so no statement may hold a ';' of its own, as inside a
        // string literal. Blank pieces, like the one after a trailing ';', are skipped.
        for (String statement : sql.split(";")) {
            if (statement.trim().length() > 0) {
                db.execSQL(statement);
            }
        }
    }
}
