/*
 * Keeps one boolean per forum logo address in the private "ultrabook" preferences file; a single
 * lazily created instance wraps the file, and put, get and remove each touch one key, with false
 * for addresses never stored.
 */
package cn.com.fentara.android.browser.module.bbs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Which favourite forums are ultrabook forums, by their logo address (preferences "ultrabook").
 */
public class SharePreferencesForUltrabook {

    private static SharePreferencesForUltrabook instance;

    private final SharedPreferences prefs;

    private SharePreferencesForUltrabook(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("ultrabook", Context.MODE_PRIVATE);
    }

    public static synchronized SharePreferencesForUltrabook getInstance(Context context) {
        if (instance == null) {
            instance = new SharePreferencesForUltrabook(context);
        }
        return instance;
    }

    public void put(String logoUrl, boolean isUltrabook) {
        // String.valueOf turns a null address into the key "null"; commit writes to disk before
        // returning.
        prefs.edit().putBoolean(String.valueOf(logoUrl), isUltrabook).commit();
    }

    public boolean get(String logoUrl) {
        return prefs.getBoolean(String.valueOf(logoUrl), false);
    }

    public void remove(String logoUrl) {
        prefs.edit().remove(String.valueOf(logoUrl)).commit();
    }
}
