/*
 * Checks the start of the app. The launcher hands over to the tab frame with its seven tabs and
 * the first news item, and a launcher that is paused and resumed forwards only once. The flavour
 * with Env.appID 7 starts without the forum tab, and a fentara link opens its screen with its id.
 * AppRun.launch and AppRun.nextStarted carry each test from screen to screen. The flavour test
 * changes the static Env.appID and restores it in finally, so later tests keep the old flavour.
 */
package cn.com.fentara.android.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;

import cn.com.fentara.android.AppRun;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.information.InformationArticleActivity;
import cn.com.fentara.android.browser.module.launcher.LauncherActivity;
import cn.com.fentara.android.browser.module.tabframe.MainTabFrameActivity;
import cn.com.fentara.android.common.utils.URIUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherForwardsToTheTabFrameWithTheFlavoursTabsAndTheNews() throws Exception {
        Activity main = AppRun.launch();
        assertTrue(main instanceof MainTabFrameActivity);
        TabHost tabs = (TabHost) main.findViewById(R.id.tabhost);
        // The frame holds seven tabs, whose labels are checked among the screen's texts below.
        assertEquals(7, tabs.getTabWidget().getTabCount());
        AppRun.settle(1500);
        List<String> texts = AppRun.texts(main.getWindow().getDecorView());
        assertTrue(texts.containsAll(java.util.Arrays.asList("资讯", "论坛", "产品", "图库", "行情", "收藏", "更多")));
        assertTrue(texts.toString(), texts.contains("最新：年度旗舰深度评测（1）"));
    }

    @Test
    public void theLauncherPausedAndResumedForwardsOnce() throws Exception {
        standin.StandInServer.start();
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        // Pausing and resuming is what switching apps does to the launcher. After the first
        // started intent, the next wait must find none within its 5000 limit, or the launcher
        // forwarded twice.
        launcher.pause().resume(); // as after switching apps
        assertTrue(AppRun.nextStarted(15000) != null);
        assertEquals(null, AppRun.nextStarted(5000));
    }

    @Test
    public void theFlavourWithoutAForumStartsWithItsTabsAndItsNewsMenu() throws Exception {
        int flavour = cn.com.fentara.android.common.config.Env.appID;
        // Env.appID is static and shared by every test in the run, so it is restored in finally
        // even when an assertion fails.
        cn.com.fentara.android.common.config.Env.appID = 7;
        try {
            Activity main = AppRun.launch();
            AppRun.settle(1500);
            List<String> texts = AppRun.texts(main.getWindow().getDecorView());
            assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("资讯", "图库", "行情", "收藏", "更多")) && !texts.contains("论坛"));
            Activity news = AppRun.tab(main, "information");
            AppRun.click(news.findViewById(R.id.information_menu_navi_img));
            // The news menu opens as a popup window, read back as the latest one the application
            // recorded.
            android.widget.PopupWindow menu = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(menu.isShowing());
            AppRun.click(menu.getContentView().findViewById(R.id.information_menu_child_favorite)); // 我的收藏
            assertEquals(cn.com.fentara.android.browser.module.more.MoreFavoriteActivity.class.getName(), AppRun.nextStarted(3000).getComponent().getClassName());
        } finally {
            cn.com.fentara.android.common.config.Env.appID = flavour;
        }
    }

    @Test
    public void anAppLinkOpensItsScreenWithItsId() throws Exception {
        Activity main = AppRun.launch();
        // gotoURI returns true once it has started the screen for the link, and the path segment
        // 2003 arrives as the extra id.
        assertTrue(URIUtils.gotoURI("fentara://information-article/2003", main));
        Intent intent = AppRun.nextStarted(5000);
        assertEquals("2003", intent.getStringExtra("id"));
        Activity article = AppRun.show(intent);
        assertTrue(article instanceof InformationArticleActivity);
        AppRun.settle(1000);
        assertTrue(AppRun.texts(article.getWindow().getDecorView()).contains("1/3"));
    }
}
