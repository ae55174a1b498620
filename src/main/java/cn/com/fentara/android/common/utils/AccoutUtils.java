/*
 * Signs in by posting the trimmed user name and the password to the intf-passport-login interface,
 * reads the JSON answer, and on status 0 replaces whatever passport_data held with the new
 * account, so after a sign-in the table holds one row. login maps each failure onto one of the
 * LOGIN_ codes; getAccout reads that row back after PassportService.isLogin, and logout clears it
 * through PassportService. The database writes and queries here run under a lock on Env.dbHelper,
 * the same lock PassportService takes.
 */
package cn.com.fentara.android.common.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.model.PassportAccount;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.service.PassportService;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Signs a passport account in with the passport interface (intf-passport-login) and keeps it in
 * passport_data.
 */
public class AccoutUtils {

    public static final int LOGIN_SUCCESS = 1;
    public static final int LOGIN_WRONG = -1;
    public static final int LOGIN_SERVER_ERROR = -2;
    public static final int LOGIN_EMPTY = -3;
    public static final int LOGIN_NETWORK_ERROR = -4;
    public static final int LOGIN_JSON_ERROR = -5;

    /**
     * 1 signed in, -1 wrong user name or password, -2 server error, -3 empty user name or
     * password, -4 network failure, -5 an answer that is not the expected JSON.
     */
    public static int login(String username, String password) {
        // A user name of only spaces counts as empty, but the password is taken as is, so " "
        // passes this check.
        if (username == null || password == null || username.trim().length() == 0 || password.length() == 0) {
            return LOGIN_EMPTY;
        }
        String answer;
        try {
            HttpPost post = new HttpPost(Config.getInterface("intf-passport-login"));
            List<NameValuePair> form = new ArrayList<NameValuePair>();
            form.add(new BasicNameValuePair("username", username.trim()));
            form.add(new BasicNameValuePair("password", password));
            post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
            HttpResponse response = HttpUtils.getHttpClient().execute(post);
            // The body is read before the status is checked, which consumes the entity and returns
            // the connection to the shared pool even for a non-200 answer.
            answer = EntityUtils.toString(response.getEntity(), "UTF-8");
            if (response.getStatusLine().getStatusCode() != 200) {
                return LOGIN_SERVER_ERROR;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return LOGIN_NETWORK_ERROR;
        }
        try {
            JSONObject json = new JSONObject(answer);
            // Any status other than 0 counts as wrong credentials; a missing status field throws
            // JSONException and yields -5.
            if (json.getInt("status") != 0) {
                return LOGIN_WRONG;
            }
            ContentValues values = new ContentValues();
            // A missing userId or session also ends in -5 before anything is written; a missing
            // nickname becomes an empty string through optString.
            values.put("passport_id", json.getLong("userId"));
            values.put("session_id", json.getString("session"));
            values.put("username", username.trim());
            values.put("password", password);
            values.put("nick_name", json.optString("nickname"));
            values.put("login_time", System.currentTimeMillis());
            synchronized (Env.dbHelper) {
                SQLiteDatabase db = Env.dbHelper.getWritableDatabase();
                // Delete and insert sit under one lock, so readers taking the same lock see the
                // old row or the new one, never the empty table between the two steps.
                db.delete("passport_data", null, null);
                db.insert("passport_data", null, values);
            }
            return LOGIN_SUCCESS;
        } catch (JSONException e) {
            return LOGIN_JSON_ERROR;
        }
    }

    /** The signed-in account, or null. */
    public static PassportAccount getAccout() {
        // isLogin reads the newest row's session, so a row with an empty session counts as signed
        // out and gives null here.
        if (!PassportService.isLogin()) {
            return null;
        }
        Cursor cursor;
        synchronized (Env.dbHelper) {
            cursor = Env.dbHelper.getReadableDatabase().rawQuery(
                    "select username, password, session_id from passport_data order by login_time desc limit 1", null);
        }
        try {
            // Covers the row vanishing between isLogin and this query, such as a logout on another
            // thread.
            if (!cursor.moveToFirst()) {
                return null;
            }
            PassportAccount account = new PassportAccount();
            account.setUsername(cursor.getString(0));
            account.setPassword(cursor.getString(1));
            account.setSessionId(cursor.getString(2));
            return account;
        } finally {
            cursor.close();
        }
    }

    /** Signs the account of that kind out; true when it is. */
    public static boolean logout(String userType) {
        // True only when, after the delete, the newest row has no session, which with an empty
        // table it cannot have.
        return PassportService.loginOut();
    }
}
