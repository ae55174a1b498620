/*
 * Application subclass that sets up process-wide state when the app starts and tears it down when
 * the app exits. onCreate fills the static fields of Env and CacheManager: the memory-based cache
 * size, package and channel info, the database helper, and the internal and external folders. It
 * then registers the in-app URI routes with URIUtils and starts HttpUtils. The exit dialog,
 * onTerminate and onLowMemory undo parts of that setup. The first two also store a duration record
 * in the user_activity_data table through recordStopEvent. The sdName and schema setters feed the
 * external folder names and URI prefixes, so they only take effect if called before onCreate
 * builds them.
 */
package cn.com.fentara.android.browser;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.com.fentara.android.browser.module.autoproduct.CarBrandInsideActivity;
import cn.com.fentara.android.browser.module.autoproduct.CarSeriesTerminalMainActivity;
import cn.com.fentara.android.browser.module.autoproduct.CarTypeActivity;
import cn.com.fentara.android.browser.module.bbs.BbsTopicBrowserActivity;
import cn.com.fentara.android.browser.module.bbs.BbsTopicListActivity;
import cn.com.fentara.android.browser.module.gallery.GalleryPhotoShowActivity;
import cn.com.fentara.android.browser.module.information.InformationArticleActivity;
import cn.com.fentara.android.browser.module.onlineproduct.OnlineProductDetailMainActivity;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.db.DBHelper;
import cn.com.fentara.android.common.utils.CacheUtils;
import cn.com.fentara.android.common.utils.HttpUtils;
import cn.com.fentara.android.common.utils.URIUtils;
import cn.com.fentara.android.common.utils.URIUtils.URIInfo;
import cn.com.fentara.android.framework.cache.CacheManager;

import com.velrelin.android.basic.Mofang;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FentaraBrowser extends Application {

    /**
     * Fixed when the class loads, before onCreate assigns Env.logTagPrefix, so it carries whatever
     * prefix Env held at that moment.
     */
    private static final String TAG = Env.logTagPrefix + FentaraBrowser.class.getSimpleName();

	/**
	 * Folder name under external storage for the log, cache, download, offline and file paths; a
	 * null value is concatenated as the text "null".
	 */
	private String sdName;

    /**
     * Set once in onCreate; getInstance returns null before that.
     */
    private static FentaraBrowser instance;

	/**
	 * Taken when the Application object is constructed, so recordStopEvent measures the session
	 * from process start rather than from onCreate.
	 */
	private long startTime = System.currentTimeMillis();

	private String schema;
    /**
     * Channel label values; the channel actually in effect is copied into Env.DOWNLOAD_REFERENCE
     * from manifest meta-data during onCreate.
     */
    public static final String DOWNLOAD_REFERENCE_COOPERATION = "cooperation";
    public static final String DOWNLOAD_REFERENCE_BRAND = "brand";
    public static final String DOWNLOAD_REFERENCE_MUMAYI = "mumayi";
    public static final String DOWNLOAD_REFERENCE_HIAPK = "hiapk";
    public static final String DOWNLOAD_REFERENCE_SINA = "sina";
    public static final String DOWNLOAD_REFERENCE_163 = "163";
    public static final String DOWNLOAD_REFERENCE_91 = "91";
    public static final String DOWNLOAD_REFERENCE_10086 = "10086";
    public static final String DOWNLOAD_REFERENCE_MEIZU = "meizu";
    public static final String DOWNLOAD_REFERENCE_AIMI8 = "aimi8";
    public static final String DOWNLOAD_REFERENCE_PCONLINE = "pconline";
    public static final String DOWNLOAD_REFERENCE_SOHU = "sohu";
    public static final String DOWNLOAD_REFERENCE_GFAN = "gfan";
    public static final String DOWNLOAD_REFERENCE_YINGYONGHUI = "yingyonghui";
    public static final String DOWNLOAD_REFERENCE_LENOVO = "lenovo";
    public static final String DOWNLOAD_REFERENCE_PCAUTO = "pcauto";
    public static final String DOWNLOAD_REFERENCE_PCLADY = "pclady";
    public static final String DOWNLOAD_REFERENCE_OTHERS = "others";
    public static final String DOWNLOAD_REFERENCE_GOOGLE = "google";

    /**
     * Static access point for code that has no Context; valid only after onCreate has run.
     */
    public static FentaraBrowser getInstance() {
        return instance;
    }

	/**
	 * Builds a comma-separated key/value fragment for the exit event and inserts it as one row, so
	 * it must run while Env.dbHelper is still open.
	 */
	private void recordStopEvent() {

        Date date = new Date();
        // The long millisecond difference is cast to int before dividing, giving whole seconds;
        // e.g. 95,400 ms becomes 95.
        int useTime = (int)(date.getTime() - startTime) / 1000;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Opens through the shared helper set up in onCreate; callers close that helper only after
        // this method returns.
        SQLiteDatabase database = Env.dbHelper.getWritableDatabase();

        // 12: 退出事件
        StringBuffer event = new StringBuffer();
        // Produces text such as "event":12,"version":"1.0","createtime":"2014-01-01
        // 10:00:00","duration":95 with no enclosing braces.
        event.append("\"event\":").append(Integer.toString(12))
        .append(",\"version\":\"").append(Env.versionName)
        .append("\",\"createtime\":\"").append(dateFormat.format(date))
        .append("\",\"duration\":").append(Integer.toString(useTime));

        ContentValues values = new ContentValues();
        // The whole fragment goes into the single event column; the id column is an INTEGER
        // PRIMARY KEY, so SQLite assigns it.
        values.put("event", event.toString());

        // A failed insert returns -1 and is not checked, so exit continues either way.
        database.insert("user_activity_data", null, values);

	}

    /**
     * Asks for confirmation before shutting the app down; nothing happens until the user picks a
     * button.
     */
    public void exit(Activity activity) {

        // 对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.hit_app_exit_title)).setMessage(getString(R.string.hit_app_exit_text)).setPositiveButton("退出", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Order matters: the event is written first because the database is closed two
                // steps later.
                recordStopEvent();
                // 清空临时文件夹中的文件
                CacheUtils.clearTempCache();
                // 关闭数据库连接
                Env.dbHelper.close();
                // Drops the shared comment data held in Config so nothing stale survives in
                // memory.
                Config.commentInfor = null;
                // 写入标记
                SharedPreferences preferences = getSharedPreferences("app", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("exit", true);
                // commit writes synchronously, which guarantees the "exit" flag is on disk before
                // System.exit kills the process; an asynchronous apply could be lost.
                editor.commit();
                // Ends the whole process here, which is why this handler repeats the cleanup that
                // onTerminate also performs.
                System.exit(0);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only dismisses the dialog; no event is recorded and no state is changed.
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

	/**
	 * Runs before any activity. Env.client must be filled from package info before the internal
	 * paths use it, and the database helper must exist before any recordStopEvent call.
	 */
	@Override
	public void onCreate() {
        super.onCreate();

        // Per-app heap limit in megabytes as reported by the system.
        int memClass = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getMemoryClass();

        // One eighth of the heap in bytes; e.g. a memory class of 64 gives 1024*1024*64/8 =
        // 8,388,608 bytes (8 MB).
        Env.cacheSize = 1024 * 1024 * memClass / 8;

		// Published early so getInstance works for everything initialised below.
		instance = this;

        Mofang.debug();

        // 获取全局参数
        Env.logTagPrefix = "FentaraBrowser_";
        // Shared TelephonyManager stored in Env for other code to reuse.
        Env.telephonyManager = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
        try {
            // The package name read here becomes Env.client, which forms the
            // /data/data/<client>/cache paths further down.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
            Env.client = packageInfo.packageName;
            Env.versionCode = packageInfo.versionCode;
            Env.versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // On failure the Env client and version fields keep whatever values they already had,
            // and the paths below are built from them.
            Log.v(TAG, "Get app info error.");
            e.printStackTrace();
        }

        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // Reads the channel string stored under the MOFANG_CHANNEL meta-data key in the
            // manifest.
            Env.DOWNLOAD_REFERENCE = (String) info.metaData.get("MOFANG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        /*** 数据库 ***/
        // 产品数据库帮助器
        Env.dbHelper = new DBHelper(getApplicationContext(), 316, "FentaraBrowser.db", INIT_APP_TABLE_SQL, null);

        /*** 文件路径 ***/
        // 日志路径
        Env.logDir = new File(Environment.getExternalStorageDirectory(), sdName + "/log");

        // 缓存路径
        Env.cacheDirInternal = new File(Environment.getDataDirectory(), "data/" + Env.client + "/cache/app");
        // Internal temp area under the app's data folder, e.g. /data/data/<client>/cache/temp.
        Env.cacheDirTemp = new File(Environment.getDataDirectory(), "data/" + Env.client + "/cache/temp");
        // External cache on shared storage; the same path is assigned to
        // CacheManager.cacheDirExternal later.
        Env.cacheDirExternal = new File(Environment.getExternalStorageDirectory(), sdName + "/cache/app");

        // 下载路径
        Env.downloadDir = new File(Environment.getExternalStorageDirectory(), sdName + "/download");

        // 离线内容路径
        Env.offlineZip = new File(Environment.getExternalStorageDirectory(), sdName + "/offline/zip");
        // Extracted offline content lives beside the zip folder under the same sdName root.
        Env.offlineUnZip = new File(Environment.getExternalStorageDirectory(), sdName + "/offline/unzip");

        // 初始化无sd卡时的缓存路径
        if (! Env.cacheDirInternal.exists() || ! Env.cacheDirInternal.isDirectory()) {
            Env.cacheDirExternal.mkdirs();
        }

        // 初始化无sd卡时的缓存路径
        if (! Env.cacheDirTemp.exists() || ! Env.cacheDirTemp.isDirectory()) {
            // Internal folders are created whether or not external storage is mounted, so temp
            // caching still works without a card.
            Env.cacheDirTemp.mkdirs();
        }

        // 初始化有sd卡时路径
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            // 初始化日志路径
            if (! Env.logDir.exists() || ! Env.logDir.isDirectory()) {
                // External folders are created only while storage reports MEDIA_MOUNTED; otherwise
                // the Env fields still point at paths that may not exist.
                Env.logDir.mkdirs();
            }

            // 初始化缓存路径
            if (! Env.cacheDirExternal.exists() || ! Env.cacheDirExternal.isDirectory()) {
                Env.cacheDirExternal.mkdirs();
            }

            // 初始化下载路径
            if (! Env.downloadDir.exists() || ! Env.downloadDir.isDirectory()) {
                Env.downloadDir.mkdirs();
            }

            // 初始化离线内容路径
            if (! Env.offlineZip.exists() || ! Env.offlineZip.isDirectory()) {
                Env.offlineZip.mkdirs();
            }
            if (! Env.offlineUnZip.exists() || ! Env.offlineUnZip.isDirectory()) {
                Env.offlineUnZip.mkdirs();
            }
        }

        // 临时文件缓存文件夹路径
        Env.tempCacheDirInternal = new File(Env.cacheDirInternal, "temp");
        // Each cache root gets a temp subfolder; these are the folders that
        // CacheUtils.clearTempCache is called to empty.
        Env.tempCacheDirTemp = new File(Env.cacheDirTemp, "temp");
        Env.tempCacheDirExternal = new File(Env.cacheDirExternal, "temp");

        // 初始化临时文件缓存文件夹
        if (! Env.tempCacheDirInternal.exists() || Env.tempCacheDirInternal.isFile()) {
            // mkdirs also creates any missing parent folders, so the subfolder can appear even if
            // its root was not made earlier.
            Env.tempCacheDirInternal.mkdirs();
        }
        if (! Env.tempCacheDirTemp.exists() || Env.tempCacheDirTemp.isFile()) {
            Env.tempCacheDirTemp.mkdirs();
        }
        if (! Env.tempCacheDirExternal.exists() || Env.tempCacheDirExternal.isFile()) {
            Env.tempCacheDirExternal.mkdirs();
        }

        /*** 缓存 ***/
        // 应用缓存路径
        CacheManager.cacheDirInternal = new File(getCacheDir(), "app");
        // CacheManager keeps its own copies of the cache paths; its internal root comes from
        // getCacheDir, not from the package-name path used for Env.
        CacheManager.cacheDirExternal = new File(Environment.getExternalStorageDirectory(), sdName + "/cache/app");
        // Shared-storage folder for files the app saves outside its cache.
        Env.externalFileDir = new File(Environment.getExternalStorageDirectory(), sdName + "/file");

        // 初始化无sd卡时的缓存路径
        if (! CacheManager.cacheDirInternal.exists() || ! CacheManager.cacheDirInternal.isDirectory()) {
            CacheManager.cacheDirExternal.mkdirs();
        }

        // 初始化有sd卡时的缓存路径
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Same mounted check as above, so external CacheManager folders are only made when a
            // card is available.
            if (! CacheManager.cacheDirExternal.exists() || ! CacheManager.cacheDirExternal.isDirectory()) {
                CacheManager.cacheDirExternal.mkdirs();
            }
            if (! Env.externalFileDir.exists() || ! Env.externalFileDir.isDirectory()) {
                Env.externalFileDir.mkdirs();
            }
        }

        // 临时文件缓存文件夹路径
        CacheManager.tempCacheDirInternal = new File(CacheManager.cacheDirInternal, "temp");
        // Temp subfolders for CacheManager, created below in the same way as the Env ones.
        CacheManager.tempCacheDirExternal = new File(CacheManager.cacheDirExternal, "temp");

        // 初始化临时文件缓存文件夹
        if (! CacheManager.tempCacheDirInternal.exists() || CacheManager.tempCacheDirInternal.isFile()) {
            CacheManager.tempCacheDirInternal.mkdirs();
        }
        if (! CacheManager.tempCacheDirExternal.exists() || CacheManager.tempCacheDirExternal.isFile()) {
            CacheManager.tempCacheDirExternal.mkdirs();
        }

        /*** URI匹配 ***/
        Map<String, URIInfo> map = new HashMap<String, URIInfo>();

        map.put(schema + "://information-article/", new URIInfo("资讯文章", InformationArticleActivity.class));
        map.put(schema + "://product-detail/", new URIInfo("产品详情", OnlineProductDetailMainActivity.class));
        map.put(schema + "://album-photo/", new URIInfo("图片", GalleryPhotoShowActivity.class));
        map.put(schema + "://bbs-topics/", new URIInfo("帖子列表", BbsTopicListActivity.class));
        map.put(schema + "://bbs-topic/", new URIInfo("帖子内容", BbsTopicBrowserActivity.class));
        map.put(schema + "://brand/", new URIInfo("车系列表", CarBrandInsideActivity.class));
        map.put(schema + "://serial/", new URIInfo("车型列表", CarSeriesTerminalMainActivity.class));
        map.put(schema + "://model/", new URIInfo("车型详情", CarTypeActivity.class));

        // Registers the routes in one call; since the keys embed schema, setSchema must run before
        // this point.
        URIUtils.init(map);

        // Starts the HTTP layer last, after paths and routes are ready; onTerminate and
        // onLowMemory shut it down again.
        HttpUtils.init();
	}

	/**
	 * Mirrors the exit dialog's cleanup, keeping the same order: record the event, clear temp
	 * files, close the database, then release HTTP resources.
	 */
	@Override
	public void onTerminate() {

        // Written before the database is closed below, for the same reason as in exit.
        recordStopEvent();

        CacheUtils.clearTempCache();
        // 关闭数据库连接
        Env.dbHelper.close();
        // 关闭http连接池
        HttpUtils.shutdownHttpClient();

        // The superclass call comes after all cleanup.
        super.onTerminate();
	}

    /**
     * Frees temp files and the HTTP pool but leaves the database open, since the process keeps
     * running.
     */
    @Override
    public void onLowMemory() {

        // Empties the temp cache folders to release storage held by transient files.
        CacheUtils.clearTempCache();
        // 关闭http连接池
        HttpUtils.shutdownHttpClient();

        // The superclass is notified only after the app's own resources have been released.
        super.onLowMemory();
    }

    // 初始化表
    private static final String INIT_APP_TABLE_SQL =  "CREATE TABLE IF NOT EXISTS favorites_data (" +
                                                        "    id INTEGER PRIMARY KEY, " +
                                                        "    url TEXT, " +
                                                        "    org_url TEXT, " +
                                                        "    org_id TEXT, " +
                                                        "    title TEXT, " +
                                                        "    time NUMERIC, " +
                                                        "    type INTEGER " +
                                                        ");" +
                                                        "CREATE TABLE IF NOT EXISTS user_favorites_data (" +
                                                        "    id INTEGER PRIMARY KEY, " +
                                                        "    url TEXT, " +
                                                        "    org_url TEXT, " +
                                                        "    org_id TEXT, " +
                                                        "    title TEXT, " +
                                                        "    time NUMERIC, " +
                                                        "    type INTEGER " +
                                                        ");" +
                                                        "CREATE TABLE IF NOT EXISTS passport_data (" +
                                                        "    passport_id INTEGER PRIMARY KEY, " +
                                                        "    session_id NVARCHAR(255), " +
                                                        "    username NVARCHAR(255), " +
                                                        "    password NVARCHAR(255), " +
                                                        "    nick_name NVARCHAR(255), " +
                                                        "    personal_brief TEXT, " +
                                                        "    login_time NUMERIC " +
                                                        ");" +
                                                        "CREATE TABLE IF NOT EXISTS platform_user_data (" +
                                                        "    id INTEGER PRIMARY KEY, " +
                                                        "    token NVARCHAR(255), " +
                                                        "    secret NVARCHAR(255), " +
                                                        "    platform_user_id INTEGER, " +
                                                        "    platform INTEGER, " +
                                                        "    passport_id INTEGER, " +
                                                        "    nick_name NVARCHAR(255) " +
                                                        ");" +
                                                        "CREATE TABLE IF NOT EXISTS bbs_history_data (" +
                                                        "    id INTEGER PRIMARY KEY, " +
                                                        "    topic_id INTEGER, " +
                                                        "    title TEXT, " +
                                                        "    topic_url TEXT, " +
                                                        "    visit_time TEXT " +
                                                        ");" +
                                                        "CREATE TABLE IF NOT EXISTS bbs_favorite_data (" +
                                                        "    id INTEGER PRIMARY KEY, " +
                                                        "    forum_id INTEGER, " +
                                                        "    forum_name TEXT, " +
                                                        "    forum_logo TEXT, " +
                                                        "    forum_order INTEGER " +
                                                        ");" +
                                                        "CREATE TABLE IF NOT EXISTS channel_data (" +
                                                        "    id INTEGER PRIMARY KEY, " +
                                                        "    channel_id INTEGER, " +
                                                        "    channel_name TEXT, " +
                                                        "    channel_order REAL, " +
                                                        "    channel_display TEXT, " +
                                                        "    channel_advert INTEGER, " +
                                                        "    channel_type TEXT " +
                                                        ");" +
                                                        "CREATE TABLE IF NOT EXISTS games_channel_data (" +
                                                        "    id INTEGER PRIMARY KEY, " +
                                                        "    channel_id INTEGER, " +
                                                        "    channel_name TEXT, " +
                                                        "    channel_order REAL, " +
                                                        "    channel_display TEXT, " +
                                                        "    channel_advert INTEGER, " +
                                                        "    channel_type TEXT , "+
                                                        "   channel_time INTEGER , "+
                                                        "   parent_id INTEGER "+
                                                        ");" +
                                                        "CREATE TABLE IF NOT EXISTS article_see_history_data (" +
                                                        "    id INTEGER PRIMARY KEY, " +
                                                        "    column_id INTEGER, " +
                                                        "    column_title NVARCHAR(255), " +
                                                        "    article_id INTEGER, " +
                                                        "    article_title NVARCHAR(255), " +
                                                        "    look_time NUMERIC " +
                                                        ");" +
                                                        "CREATE TABLE IF NOT EXISTS user_activity_data (" +
                                                        "    id INTEGER PRIMARY KEY, " +
                                                        "    event TEXT" +
                                                        ");" ;

    /**
     * Must be called before onCreate builds the external paths for the name to be used.
     */
    public void setSdName(String sdName) {
        this.sdName = sdName;
    }

    /**
     * Must be called before onCreate registers the URI routes for the scheme to take effect.
     */
    public void setSchema(String schema) {
        this.schema = schema;
    }
}
