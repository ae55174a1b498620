/*
 * Exercises the offline download feature end to end under Robolectric, driving the app's own
 * screens, its alarm receiver and OfflineService. The single test enables Wi-Fi download in
 * settings, delivers the scheduled alarm by hand, runs the started service and waits for the
 * success notification and 20 unpacked articles. It then reads a downloaded article with the
 * network off, and finally starts a manual download from the news menu and cuts the network
 * mid-way. The static helpers share the Robolectric application: one swaps the shadow active
 * network, one reads the first notification's text, one runs the last started service and one
 * counts unpacked article folders.
 */
package cn.com.fentara.android.browser.module.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import cn.com.fentara.android.AppRun;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.information.InformationArticleActivity;
import cn.com.fentara.android.browser.module.more.PconlineSetting;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.pullrefresh.widget.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OfflineJobsTest {

    /**
     * A negative type clears the active network to null, which is how the test goes offline; any
     * other type installs a connected NetworkInfo of that type, e.g. TYPE_WIFI.
     */
    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The download notification's lines as shown. */
    private static String notification() {
        Application app = RuntimeEnvironment.getApplication();
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Returning an empty string when nothing is posted lets callers run contains or matches
        // without a null check; only the first notification's RemoteViews is inflated, with a null
        // parent.
        return shown.isEmpty() ? "" : AppRun.texts(shown.get(0).contentView.apply(app, null)).toString();
    }

    /** Runs the service the app started last. */
    private static Intent runService() {
        // getNextStartedService removes the intent it returns, so each call takes the next queued
        // start and the calls must follow the order in which the app starts services.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(OfflineService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(OfflineService.class, start).create().startCommand(0, 1);
        return start;
    }

    private static int unpacked() {
        // listFiles returns null when the unzip directory does not exist yet, which the loop below
        // treats as zero folders.
        File[] dirs = Env.offlineUnZip.listFiles();
        int count = 0;
        for (File dir : dirs == null ? new File[0] : dirs) {
            // A folder counts only if it holds both meta.json and 3.html, so a folder with
            // metadata but no third page adds 0.
            count += new File(dir, "meta.json").isFile() && new File(dir, "3.html").isFile() ? 1 : 0;
        }
        return count;
    }

    @Test
    public void offlineDownloadByItsAlarmAndFromTheNewsMenuStopsWithoutNetwork() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved before run() changes it, so the finally block can put it back even when an
        // assertion fails.
        NetworkInfo before = cm.getActiveNetworkInfo();
        try {
            run(app);
        } finally {
            shadowOf(cm).setActiveNetworkInfo(before); // the host's network outlives the test
        }
    }

    private static void run(Application app) throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        Activity frame = AppRun.launch();

        // turning on Wi-Fi download sets the alarm; the alarm starts the download
        Activity settings = AppRun.show(new Intent(app, PconlineSetting.class));
        AppRun.click(settings.findViewById(R.id.offlineDownload));
        // Confirming the dialog is what starts a service with type 1, checked on the next line
        // before the alarm is read.
        AppRun.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(1, shadowOf(app).getNextStartedService().getIntExtra("type", -1));
        // The alarm's PendingIntent keeps its saved intent, which is delivered to the receiver by
        // hand here and again after the download.
        Intent alarm = shadowOf(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation).getSavedIntent();
        new OfflineAlarmReceiver().onReceive(app, alarm);
        assertEquals(OfflineService.AUTO, runService().getIntExtra("type", -1));
        // The wait's outcome is not used; the assertion below repeats the check and puts the
        // notification text in its failure message.
        AppRun.waitFor(30000, () -> notification().contains("离线下载成功"));
        assertTrue(notification(), notification().contains("离线下载成功"));
        AppRun.waitFor(5000, () -> unpacked() == 20);
        assertEquals("the first channel's articles", 20, unpacked());
        // The second delivery uses the same alarm intent right after a successful download, and no
        // service may start from it.
        new OfflineAlarmReceiver().onReceive(app, alarm);
        assertEquals("within four hours the alarm starts nothing", null, shadowOf(app).getNextStartedService());

        // a downloaded article opens from its news row with the network off, every page of it
        network(-1);
        Activity news = AppRun.tab(frame, "information");
        AppRun.tap(((PullToRefreshListView) news.findViewById(R.id.information_infor_list)).getRefreshableView(), 1);
        Activity article = AppRun.next(InformationArticleActivity.class);
        TextView number = (TextView) article.findViewById(R.id.information_article_current_page_num);
        // Each page-down click should move the indicator one step, from "1/3" to "3/3", matching
        // the three pages each unpacked folder is required to hold.
        for (String page : new String[] {"1/3", "2/3", "3/3"}) {
            assertEquals(page, number.getText().toString());
            AppRun.click(article.findViewById(R.id.information_article_pagedown_img));
            AppRun.settle(500);
        }
        // Wi-Fi comes back before the manual download so that the service can start fetching.
        network(ConnectivityManager.TYPE_WIFI);

        // by hand from the news menu; the network goes away while it downloads
        OfflineDownload.clearOfflineCache();
        AppRun.click(news.findViewById(R.id.information_menu_navi_img));
        AppRun.click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.information_menu_child_offine_download));
        assertEquals(OfflineService.HAND, runService().getIntExtra("type", -1));
        assertEquals("准备离线下载文章...", ShadowToast.getTextOfLatestToast());
        // The regex needs a progress count with a positive numerator over 35, e.g. "(7/35)"
        // matches while "(0/35)" does not, which proves the download is under way.
        assertTrue(notification(), AppRun.waitFor(10000, () -> notification().matches(".*离线下载\\([1-9]\\d*/35\\).*")));
        // The network is cut only after progress shows, so the failure happens during the download
        // rather than before it.
        network(-1);
        assertTrue(notification(), AppRun.waitFor(15000, () -> notification().contains("网络设置更改,离线文章下载失败.")));
        // An interrupted run must leave fewer complete folders than the full first channel.
        assertTrue(unpacked() < 20);
    }
}
