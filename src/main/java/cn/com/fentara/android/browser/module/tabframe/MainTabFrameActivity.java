/*
 * Builds a tab host inside this activity group. Each tab's indicator is inflated from a layout,
 * and its pair of icon drawables goes into icons at the same index as the tab, so updateIcons can
 * swap in the selected tab's drawable whenever the tab changes. The static instance lets changeTab
 * switch tabs from outside while this frame is alive. After the tabs, onCreate marks the app as
 * running, handles a push notification, starts the push service on a first entry and clears the
 * stored exit flag. It then runs BackgroundRunnable on a new thread, which posts doneListener back
 * to the main thread.
 */
package cn.com.fentara.android.browser.module.tabframe;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.bbs.BbsMainActivity;
import cn.com.fentara.android.browser.module.autoproduct.CarProductMainActivity;
import cn.com.fentara.android.browser.module.gallery.GalleryImageConnectionMainActivity;
import cn.com.fentara.android.browser.module.gallery.PcladyCoverFlowActivity;
import cn.com.fentara.android.browser.module.information.InformationBrowserActivity;
import cn.com.fentara.android.browser.module.market.MarketSituationActivity;
import cn.com.fentara.android.browser.module.more.MoreFavoriteActivity;
import cn.com.fentara.android.browser.module.more.MoreMainActivity;
import cn.com.fentara.android.browser.module.onlineproduct.OnlineProductCategoryActivity;
import cn.com.fentara.android.browser.utils.AdUtils;
import cn.com.fentara.android.browser.utils.PCGAdUtils;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.service.AlarmPushService;
import cn.com.fentara.android.common.utils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's frame: a tab for each module's main screen of the flavour (Env.appID), the screens
 * running inside it. It also starts the background work of a new run: the ads are fetched, then
 * doneListener is told.
 */
public class MainTabFrameActivity extends ActivityGroup {

    /**
     * Both addTab and changeTab use this tag, so renaming it in one place breaks changeTab.
     */
    public static final String TAB_MORE = "more";

    /** Told on the main thread when the background work of BackgroundRunnable has ended. */
    public interface BackgroundTaskDoneListener {
        void done();
    }

    /**
     * BackgroundRunnable reads this once, after its work. A listener set later than that read is
     * never told, and a null value means nobody is told.
     */
    public static BackgroundTaskDoneListener doneListener;

    /**
     * Set in onCreate and cleared in onDestroy only while it still points to the frame being
     * destroyed. So an older frame destroyed after a newer one was created leaves the newer
     * reference, and Env.appRunning, untouched.
     */
    private static MainTabFrameActivity instance;

    private TabHost tabHost;
    /**
     * Each entry is {normal, current} drawable ids, added in tab order, so entry i belongs to
     * child i of the tab widget.
     */
    private final List<int[]> icons = new ArrayList<int[]>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.main);
        tabHost = (TabHost) findViewById(R.id.tabhost);
        // Passing the local activity manager is what lets tabs whose content is an Intent run
        // their screens inside this group. It has to happen before any addTab.
        tabHost.setup(getLocalActivityManager());

        // The tab set depends on Env.appID. For example, appID 7 gets information, gallery (cover
        // flow), market, collection and more, which is five tabs. AppID 5 also gets bbs and the
        // category product screen, which is seven tabs.
        addTab("information", R.string.tab_information_name, R.drawable.main_tab_frame_news,
                R.drawable.main_tab_frame_news_current, InformationBrowserActivity.class);
        if (Env.appID != 7) {
            addTab("bbs", R.string.tab_bbs_name, R.drawable.main_tab_frame_bbs,
                    R.drawable.main_tab_frame_bbs_current, BbsMainActivity.class);
        }
        if (Env.appID == 5) {
            addTab("product", R.string.tab_product_name, R.drawable.main_tab_frame_product_category,
                    R.drawable.main_tab_frame_product_category_current, OnlineProductCategoryActivity.class);
        } else if (Env.appID == 6 || Env.appID == 9) {
            addTab("product", R.string.tab_product_name, R.drawable.main_tab_frame_product_category,
                    R.drawable.main_tab_frame_product_category_current, CarProductMainActivity.class);
        }
        addTab("gallery", R.string.tab_gallery_name, R.drawable.main_tab_frame_gallery, R.drawable.main_tab_frame_gallery_current,
                Env.appID == 7 ? PcladyCoverFlowActivity.class : GalleryImageConnectionMainActivity.class);
        addTab("market", R.string.tab_market_name, R.drawable.main_tab_frame_market,
                R.drawable.main_tab_frame_market_current, MarketSituationActivity.class);
        addTab("collection", R.string.tab_collection_name, R.drawable.main_tab_frame_favorite,
                R.drawable.main_tab_frame_favorite_current, MoreFavoriteActivity.class);
        addTab(TAB_MORE, R.string.tab_more_name, R.drawable.main_tab_frame_more,
                R.drawable.main_tab_frame_more_current, MoreMainActivity.class);

        // Registered only after every tab exists, so updateIcons always walks a complete icons
        // list.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            public void onTabChanged(String tabId) {
                updateIcons();
            }
        });
        // The first tab became current while it was being added, before the listener existed, so
        // its icon is painted here.
        updateIcons();

        Env.appRunning = true;
        setReceivePushMessage(this);
        if (Env.isFirstIntoApp) {
            new AlarmPushService(this).startPushService();
        }
        // commit writes synchronously, so the flag is false before the background work starts.
        getSharedPreferences("app", MODE_PRIVATE).edit().putBoolean("exit", false).commit();
        // The network work runs off the main thread; BackgroundRunnable itself does not create a
        // thread.
        new Thread() {
            public void run() {
                BackgroundRunnable(MainTabFrameActivity.this);
            }
        }.start();
    }

    private void addTab(String tag, int label, int icon, int currentIcon, Class<? extends Activity> screen) {
        View indicator = LayoutInflater.from(this).inflate(R.layout.tab_title, null);
        ((TextView) indicator.findViewById(android.R.id.title)).setText(label);
        // The pair is recorded in the same call that adds the tab, which keeps icons and the
        // widget's children aligned by index.
        icons.add(new int[] { icon, currentIcon });
        tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(indicator).setContent(new Intent(this, screen)));
    }

    private void updateIcons() {
        for (int i = 0; i < icons.size(); i++) {
            // Every indicator must contain R.id.tab_icon, or this lookup fails.
            ImageView icon = (ImageView) tabHost.getTabWidget().getChildTabViewAt(i).findViewById(R.id.tab_icon);
            // With tab 2 current, child 2 gets index 1 (the current drawable) and every other
            // child gets index 0.
            icon.setImageResource(icons.get(i)[i == tabHost.getCurrentTab() ? 1 : 0]);
        }
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
            Env.appRunning = false;
        }
        super.onDestroy();
    }

    /** Goes to the more tab. */
    public static void changeTab() {
        if (instance != null) {
            // Changing the tab fires the listener, so the icons follow.
            instance.tabHost.setCurrentTabByTag(TAB_MORE);
        }
    }

    /** Reports the push notification the screen was opened from, if any. */
    public static void setReceivePushMessage(Activity activity) {
        AlarmPushService.onNotificationClick(activity);
    }

    /**
     * The background work of a new run, on the calling thread: the ads of the ad system and the
     * ad plan are fetched and their material kept; then doneListener is told.
     */
    public static void BackgroundRunnable(final Activity activity) {
        // An exception stops the remaining steps but is only printed, so the listener is still
        // told.
        try {
            HttpUtils.downloadWithCache(Config.getInterface("intf-ad-cms"), 1, 3600, false);
            PCGAdUtils.PCGAdInfo floatAd = PCGAdUtils.getFloadAd("ad-information-float");
            if (floatAd != null) {
                PCGAdUtils.excutePreLoadFloadAd(floatAd);
            }
            PCGAdUtils.PCGAdInfo mediaAd = PCGAdUtils.getFloadAd("ad-index-html");
            // The media ad is preloaded only when it is not already present for this activity.
            if (mediaAd != null && !PCGAdUtils.isMediaAdExists(mediaAd, activity)) {
                PCGAdUtils.excutePreLoadMediaAd(mediaAd, "ad-index-html", activity);
            }
            AdUtils.loadAdPlan(Config.getAdId("ad-plan"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Copied into a local so the posted Runnable calls the listener read here, even if the
        // static field changes before it runs.
        final BackgroundTaskDoneListener listener = doneListener;
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    listener.done();
                }
            });
        }
    }
}
