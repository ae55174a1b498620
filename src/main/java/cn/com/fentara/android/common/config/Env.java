package cn.com.fentara.android.common.config;

import android.telephony.TelephonyManager;
import android.view.Display;

import cn.com.fentara.android.common.db.DBHelper;

import java.io.File;

/**
 * Global state of the app: set by FentaraBrowser and the screens, read everywhere.
 */
public class Env {

    /** The app's flavour: 5 IT products, 6 cars, 7 no forum, 8 games, 9 show. */
    public static int appID = 5;

    /**
     * Empty by default, so log tags carry no prefix.
     */
    public static String logTagPrefix = "";

    /**
     * The db helpers synchronize on this, so it must be set before any of them runs; a null lock
     * throws NullPointerException.
     */
    public static DBHelper dbHelper;

    public static String client;
    public static int versionCode;
    public static String versionName;
    public static String DOWNLOAD_REFERENCE;
    public static TelephonyManager telephonyManager;
    public static Display display;
    public static String userAgent;
    public static String AUTOSHOW_SCHEMA;

    /** Bytes of the in-memory image cache. */
    public static int cacheSize;

    public static File logDir;
    public static File cacheDirInternal;
    public static File cacheDirTemp;
    /**
     * May be null or not a directory; PCGAdUtils then keeps its material in cacheDirInternal.
     */
    public static File cacheDirExternal;
    public static File tempCacheDirInternal;
    public static File tempCacheDirTemp;
    public static File tempCacheDirExternal;
    public static File downloadDir;
    public static File offlineZip;
    public static File offlineUnZip;
    public static File externalFileDir;

    /** "wifi" when offline download runs on Wi-Fi, as stored in app_info under offline_status. */
    public static String OFFLINE_SETTING;

    public static boolean isFirstIntoApp;
    public static boolean isFirstInto342Version;
    /**
     * Set by AdUtils.showFullScreenAd just before it opens a full-screen ad.
     */
    public static boolean isPullscreenAd;
    public static boolean appRunning;
    public static boolean isUltrabook;
}
