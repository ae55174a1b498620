/*
 * Reads and writes single string, int, long and boolean values in a private SharedPreferences file
 * chosen by name on each call; each getter falls back to its default when the key is absent, and
 * each setter commits its one change at once.
 */
package cn.com.fentara.android.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in a named SharedPreferences file.
 */
public class PreferencesUtils {

    /**
     * MODE_PRIVATE keeps the file readable by this app only, and within one process the same name
     * yields the same instance.
     */
    private static SharedPreferences get(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getPreference(Context context, String name, String key, String defValue) {
        return get(context, name).getString(key, defValue);
    }

    /**
     * A key stored with another type, such as a string read here as an int, makes the platform
     * throw ClassCastException instead of returning the default.
     */
    public static int getPreference(Context context, String name, String key, int defValue) {
        return get(context, name).getInt(key, defValue);
    }

    public static long getPreference(Context context, String name, String key, long defValue) {
        return get(context, name).getLong(key, defValue);
    }

    public static boolean getPreference(Context context, String name, String key, boolean defValue) {
        return get(context, name).getBoolean(key, defValue);
    }

    /**
     * commit blocks the calling thread until the value is written to storage.
     */
    public static void setPreferences(Context context, String name, String key, String value) {
        get(context, name).edit().putString(key, value).commit();
    }

    public static void setPreferences(Context context, String name, String key, int value) {
        get(context, name).edit().putInt(key, value).commit();
    }

    public static void setPreferences(Context context, String name, String key, long value) {
        get(context, name).edit().putLong(key, value).commit();
    }

    public static void setPreferences(Context context, String name, String key, boolean value) {
        get(context, name).edit().putBoolean(key, value).commit();
    }
}
