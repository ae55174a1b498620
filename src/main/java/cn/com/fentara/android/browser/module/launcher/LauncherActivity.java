/*
 * Shows the launch screen, records first-run flags, preloads data in the background, and then
 * moves on to the next screen. onCreate stores the activity in a static field, which the static
 * helpers, the preload thread and the main-thread handler all read. It also calls isFirstVisit,
 * which sets Env.isFirstIntoApp; onResume and the preload work read that flag afterwards. onResume
 * starts one PreloadThread. That thread initialises config and channel data, starts the skin and
 * forum download threads, waits out the stay time, and posts an empty message. The handler then
 * chooses the target activity from Env.appID and calls forwordActivity.
 */
package cn.com.fentara.android.browser.module.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.browser.module.autoproduct.AutoApiService;
import cn.com.fentara.android.browser.module.bbs.BbsApiService;
import cn.com.fentara.android.browser.module.more.MoreMainActivity;
import cn.com.fentara.android.browser.module.more.PconlineSetting;
import cn.com.fentara.android.browser.module.tabframe.MainTabFrameActivity;
import cn.com.fentara.android.browser.utils.AdUtils;
import cn.com.fentara.android.browser.utils.ChannelUtils;
import cn.com.fentara.android.browser.utils.GamesChannelUtils;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.utils.FileUtils;
import cn.com.fentara.android.common.utils.HttpUtils;
import cn.com.fentara.android.common.utils.PreferencesUtils;
import cn.com.fentara.android.common.utils.SkinUtils;
import cn.com.fentara.android.common.utils.ZipUtils;

import com.velrelin.android.basic.Mofang;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * @title：启动界面
 */
public class LauncherActivity extends BaseActivity {

    private static final String TAG = Env.logTagPrefix + LauncherActivity.class.getSimpleName();

    private ImageView app_launcher, app_logo, app_name, app_copyright, app_logo1;
    private LinearLayout launcher_background; 
    /**
     * onResume runs every time the screen returns to the foreground, so this flag keeps a second
     * preload thread from starting.
     */
    private boolean preloadStarted = false; // 预加载只启动一次

    /**
     * Static so that the handler, PreloadThread and the static helpers can reach the current
     * launcher. It is set in onCreate and by initLauncher.
     */
    private static Activity activity;
    /**
     * Measured in seconds. It is replaced by AdUtils.adStay when that value is not negative; for
     * example, adStay 3 makes the wait about 3000 ms.
     */
    private static int STAY = 2; // 启动界面默认时间
    private static boolean refresh = false;//是否是重新登录刷新
    /**
     * Set true in onCreate and false by forwordActivity.
     */
    public static boolean FMTtag = false;

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread and can start activities.
     * Its only message comes from PreloadThread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            // App ID 8 goes to MainTabFrameActivity and 9 goes to MoreMainActivity. Any other ID
            // forwards only when Env.isPullscreenAd is false; otherwise the launcher stays put
            // here.
            if (Env.appID == 8) {
                forwordActivity(activity, MainTabFrameActivity.class);
            } else if (Env.appID == 9) {
                forwordActivity(activity, MoreMainActivity.class);
            } else {
                if (!Env.isPullscreenAd) {
                    if (Env.isFirstIntoApp) {
                        forwordActivity(activity, MainTabFrameActivity.class);
                    } else {
                        forwordActivity(activity, MainTabFrameActivity.class);
                    }
                }
            }

        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before isFirstVisit and initViews, because both read the static field.
        activity = this;
        Mofang.enableCrashCollector(this);
        setContentView(R.layout.launcher);
        // Sets Env.isFirstIntoApp before onResume reads it to decide whether to show the reopen
        // ad.
        isFirstVisit();
        initViews();

        // Passed on unchanged as the "refresh" extra when forwordActivity starts the next screen.
        refresh = getIntent().getBooleanExtra("refresh", false);
        FMTtag = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Mofang.onResume(this, "启动界面");
        isFirstVisit342Version();
        if (!Env.isFirstIntoApp) {
            // The reopen full-screen ad is shown only to users who are not on their first launch.
            AdUtils.showFullScreenAd(this, Config.getAdId("ad-reopen"), true);
        }
        if (!preloadStarted) {
            preloadStarted = true;
            new PreloadThread(this, handler).start();
        }
    }


    /**
     * 预加载
     */
    private static class PreloadThread extends Thread {

        /**
         * Stays null when the thread is built with the no-argument constructor, as initLauncher
         * does. In that case run() sends no message and nothing is forwarded.
         */
        private Handler handler;
        private Context context;

        public PreloadThread() {
        }

        public PreloadThread(Context context, Handler handler) {
            this.handler = handler;
            this.context = context;
        }

        @Override
        public void run() {
            // Captured before the init work, so the init time counts toward STAY.
            long start = System.currentTimeMillis();
            try {
                Config.initWithoutNetwork(activity);
                if (Env.appID == 8) {
                    GamesChannelUtils.initClinetChannel(activity);
                } else {
                    ChannelUtils.initClinetChannel(activity);
                }
                PconlineSetting.defaultNetworkSetting();

                // 下载更换皮肤
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        downLoadNewSkins();
                    }
                }).start();

                // Forum and brand preloading runs on its own thread so it does not lengthen the
                // wait. It is skipped when appID is 7. Hot data loads only on first entry, and the
                // brand list loads only when Config.WEBSITE is 2.
                new Thread() {
                    @Override
                    public void run() {
                        if (Env.appID != 7) {
                            BbsApiService bbsService = BbsApiService.getInstance(activity);
                            bbsService.getRootForum();
                            if (Env.isFirstIntoApp) {
                                bbsService.initHotData();
                            }
                            if (Config.WEBSITE == 2) {
                                AutoApiService.getInstance(activity).getBrandList();
                            }
                        }

                    }
                }.start();
            } catch (Exception e) {
                // An exception here skips the rest of the init, but the wait and the message below
                // still happen.
                e.printStackTrace();
            }


            if (AdUtils.adStay >= 0) {
                STAY = AdUtils.adStay;
            }


            try {
                // Polls every 100 ms until STAY seconds have passed since start. For example, with
                // STAY 2 and init taking 500 ms, it sleeps about 1500 ms more. If init took longer
                // than STAY, it does not sleep at all.
                while (System.currentTimeMillis() - start <= STAY * 1000) {
                    Thread.sleep(100);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (handler != null) {
                handler.sendMessage(handler.obtainMessage());
            }
        }
    }

    private void initViews() {

        app_launcher = (ImageView) findViewById(R.id.app_logo);
        SkinUtils.setSkin4Src(this, app_launcher, "launcher_background.jpg");
        Config.initWithoutNetwork(activity);
    }

    /***
     * 判断是否是第一次进入应用
     */
    private static boolean isFirstVisit() {
        boolean isFirstVisit = false;
        // An empty value means the key was never written. The first call writes "appEntered", so
        // later launches read it and set isFirstIntoApp to false. commit writes synchronously
        // before the flag is used.
        SharedPreferences sp = activity.getSharedPreferences("app_visit", Context.MODE_PRIVATE);

        String visitFlag = sp.getString("count", "");
        if ("".equals(visitFlag) || null == visitFlag) {
            sp.edit().putString("count", "appEntered").commit();
            Env.isFirstIntoApp = true;// 首次进入应用
            isFirstVisit = true;
        } else {
            Env.isFirstIntoApp = false;
        }

        return isFirstVisit;
    }

    private static void forwordActivity(Context packageContext, Class<?> activity) {
        FMTtag = false; // the launch screen is leaving: the rich-media ad may show
        Intent intent = new Intent(packageContext, activity);
        intent.putExtra("refresh", refresh);
        packageContext.startActivity(intent);
        // Applies the fade transition and finishes the launcher, so Back does not return to it.
        LauncherActivity.activity.overridePendingTransition(R.anim.fade, R.anim.hold);
        LauncherActivity.activity.finish();
    }

    /**
     * Lets another activity run the first-visit check and the preload without the launch screen.
     * The thread has no handler, so no forwarding follows.
     */
    public static void initLauncher(Activity activity) {
        LauncherActivity.activity = activity;
        isFirstVisit();
        new PreloadThread().start();
    }


    private static void cleanSkins() {
        // Deletes every entry in the app-private "skin" directory.
        File[] files = activity.getDir("skin", 0).listFiles();
        for (int i = 0; i < files.length; i++) {
            FileUtils.delete(files[i]);
        }
    }
    private static void downLoadNewSkins(){
        SharedPreferences prefs = activity.getSharedPreferences("Fentara_skins", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Defaults to "1.0.0" when nothing is stored. A mismatch with the running version clears
        // the old skins before fetching new ones.
        String nowAppVersion = prefs.getString("appVersion", "1.0.0");
        if (!nowAppVersion.equals(Env.versionName)) { // 版本号比现有的版本号 直接替换为新皮肤
            cleanSkins();
        }

        String url = Config.getInterface("intf-skin-config");
        HttpUtils.HttpMessage httpMessage = new HttpUtils.HttpMessage();
        httpMessage.setUrl(url);
        httpMessage.setRequestMethod(0);
        try {
            String s = HttpUtils.invoke(httpMessage).getResponseString();
            if (s != null && !"".equals(s)) {
                JSONObject jsonObject = new JSONObject(s);
                // The server config holds one entry per app version name, and only the entry for
                // the running version is used.
                jsonObject = jsonObject.optJSONObject(Env.versionName);
                // The default of 2000-01-01 means that on first use any later server date triggers
                // a download.
                String nowSkinVersion = prefs.getString("skinVersion", "2000-01-01 00:00:00");
                String serverSkinVersion = jsonObject.optString("date");
                // Acts only when the server date is newer. It then clears the existing skins,
                // downloads the zip into the skin directory, unzips it in place, and records the
                // date, the URL and the app version. The preferences are written only after
                // unzipping, so a failure leaves them unchanged and the next launch tries again.
                if (string2Date(nowSkinVersion).before(string2Date(serverSkinVersion))) {
                    cleanSkins();
                    if (jsonObject.optString("patch-uri") != null && !"".equals(jsonObject.optString("patch-uri"))) {
                        File file = new File(activity.getDir("skin", 0).getAbsolutePath() + File.separator + "fentara.zip");
                        HttpUtils.download(jsonObject.optString("patch-uri"), file, false);
                        ZipUtils.unZipFolder(file.getAbsolutePath(),
                                activity.getDir("skin", 0).getAbsolutePath());
                        editor.putString("skinVersion", jsonObject.optString("date"));
                        editor.putString("skinUrl", jsonObject.optString("patch-uri"));
                        editor.putString("appVersion", Env.versionName);
                        editor.commit();
                    } else {
                        cleanSkins();
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Date string2Date(String nowSkinVersion) throws ParseException {
        // Both the stored date and the server date must match this pattern; a mismatch throws
        // ParseException, which the caller's catch absorbs.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        return simpleDateFormat.parse(nowSkinVersion);
    }

    /*
    *判断是否升级342版本第一次进入
     */
    private static boolean isFirstVisit342Version() {
        boolean isFirstVisit = false;
        // Reads the flag from the "version_342" preferences. On the first call it is false, so it
        // is written as true and Env.isFirstInto342Version is set. This runs on every onResume, so
        // only the first resume ever sees true.
        if (!PreferencesUtils.getPreference(activity, "version_342", "status", false)) {
            PreferencesUtils.setPreferences(activity, "version_342", "status", true);
            Env.isFirstInto342Version = true;
            isFirstVisit = true;

        } else {
            Env.isFirstInto342Version = false;
        }
        return isFirstVisit;
    }


}
