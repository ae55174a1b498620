/*
 * Drives the app end to end under Robolectric through four site jobs: a push reaching the
 * notification bar, sharing an article and a gallery photo, ads and their request counts, and the
 * full-screen page and video player opened from an article link. Each test starts from
 * AppRun.launch or the launcher and then moves screen to screen by taking the next started intent
 * and showing it, so each step's assertions depend on the intent the step before it started. Where
 * the app keeps a control in a private field, the test reaches it through ReflectionHelpers. Where
 * a device would call web view clients, script interfaces or surface callbacks, the test calls
 * them directly. Real view animations are switched on only in the ad test, and the @After method
 * switches them off again.
 */
package cn.com.fentara.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import cn.com.fentara.android.AppRun;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.information.InformationArticleActivity;
import cn.com.fentara.android.browser.module.launcher.LauncherActivity;
import cn.com.fentara.android.common.activity.PCGADActivity;
import cn.com.fentara.android.common.activity.PullScreenWebViewActivity;
import cn.com.fentara.android.common.activity.VideoPlayerActivity;
import cn.com.fentara.android.common.service.AlarmPushService;
import cn.com.fentara.android.common.utils.CacheUtils;
import cn.com.fentara.android.common.utils.HttpUtils;
import cn.com.fentara.android.common.utils.PlayUtil;
import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.utils.PCGAdUtils;
import cn.com.fentara.android.browser.model.PullScreenParam;

import com.velrelin.android.basic.notification.MFMessage;
import com.velrelin.android.develop.sns.MFSnsUtil;
import com.velrelin.android.develop.sns.activity.MFSnsUploadActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SiteJobsTest {

    /**
     * Notification id 100 is the slot this test watches. The first half waits for the launch to
     * post a push there. The second half hands the listener a message whose appVersion rule is
     * <300 and checks that the slot stays empty.
     */
    @Test
    public void aPushForThisVersionIsShownAndOpensItsLinkOneForAnotherIsDropped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AppRun.launch();
        // The result of the wait is asserted, so a missing notification fails here rather than as
        // a null pointer on the next line.
        assertTrue(AppRun.waitFor(5000, () -> shadowOf(notifications).getNotification(100) != null));
        Notification shown = shadowOf(notifications).getNotification(100);
        assertEquals("风塔拉新版资讯上线", shown.tickerText.toString());
        // The content intent is a pending intent, and its shadow gives back the intent it was made
        // from: the article screen, with the article id in the extra id.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(InformationArticleActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1001", open.getStringExtra("id"));

        // Clearing the bar first means the null check below shows that the dropped message posted
        // nothing, not that an earlier notification was still in the slot.
        notifications.cancelAll();
        // MFMessage is built through its JSONObject constructor by reflection, with the fields of
        // a pushed message. Only the appVersion rule <300 keeps this build from matching; the
        // message's url is empty.
        MFMessage older = ReflectionHelpers.callConstructor(MFMessage.class, ReflectionHelpers.ClassParameter.from(JSONObject.class, new JSONObject().put("msgId", "302").put("timeStamp", System.currentTimeMillis())
                .put("appVersion", "<300").put("osVersion", ">=4").put("language", "all")
                .put("msgContent", "{\"type\":\"1\",\"content\":\"旧版本专属消息\",\"url\":\"\"}")));
        // Calling the listener directly hands it the message as a push arrival would, with the
        // application as the context.
        new AlarmPushService.MessageListener().onNotificationReceived(app, Collections.singletonList(older));
        assertNull(shadowOf(notifications).getNotification(100));
    }

    /**
     * Picks up the intent that the preceding share click started and checks that it names
     * MFSnsUploadActivity. It then shows that activity and lets it settle for 1000 before the
     * caller clicks on it.
     */
    private static MFSnsUploadActivity shareScreen(Activity from) {
        Intent intent = AppRun.nextStarted(3000);
        assertEquals(MFSnsUploadActivity.class.getName(), intent.getComponent().getClassName());
        MFSnsUploadActivity upload = AppRun.show(intent);
        AppRun.settle(1000);
        return upload;
    }

    /**
     * Two shares in a row. First an article goes to Weibo, which needs a sign-in. Then a gallery
     * photo goes to WeChat, and the test checks it as a broadcast intent.
     */
    @Test
    public void shareAnArticleToWeiboAfterSigningInAndAPhotoToWeChat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity frame = AppRun.launch();
        InformationArticleActivity article = cn.com.fentara.android.browser.module.information.NewsJobsTest.article(frame, "2005");
        AppRun.click(article.findViewById(R.id.infomation_acticle_bottom_share));
        // Robolectric runs no page script, so the answer the page would give is delivered by hand.
        // The object registered under the name webview is fetched, and its declared jsReturn
        // method is made accessible and invoked with the key token and the picture address.
        Object page0 = shadowOf((WebView) ReflectionHelpers.getField(article, "articleWebView")).getJavascriptInterface("webview");
        java.lang.reflect.Method jsReturn = page0.getClass().getDeclaredMethod("jsReturn", String.class, String.class);
        jsReturn.setAccessible(true);
        jsReturn.invoke(page0, "token", "http://127.0.0.1:18734/image/article-2005.png"); // the page's first picture, as its script answers
        MFSnsUploadActivity upload = shareScreen(article);
        // Submitting with no platform chosen is refused with a toast, and the share screen stays
        // open.
        AppRun.click(upload.findViewById(R.id.velrelin_weibo_share_activity_submit));
        assertEquals("请至少选择一个分享平台", ShadowToast.getTextOfLatestToast());

        // Tapping the Sina platform while not signed in starts the sign-in screen, which is shown
        // from the next started intent.
        AppRun.click(upload.findViewById(R.id.velrelin_sina_layout));
        Activity oauth = AppRun.show(AppRun.nextStarted(3000));
        WebView page = ReflectionHelpers.getField(oauth, "webview");
        // No sign-in page is loaded. Instead, the web view client is given the address
        // AppRun.snsSignIn returns for sina as a page start. That is enough for the sign-in screen
        // to finish and the binding toast to appear.
        shadowOf(page).getWebViewClient().onPageStarted(page, AppRun.snsSignIn("sina"), null);
        // This wait's result is not asserted; the toast check on the next line is what shows the
        // sign-in went through.
        AppRun.waitFor(5000, () -> oauth.isFinishing());
        assertEquals("登录成功，已绑定分享到新浪微博", ShadowToast.getTextOfLatestToast());
        EditText text = (EditText) upload.findViewById(R.id.velrelin_weibo_share_activity_content);
        // With a platform now chosen, an empty text is refused with its own toast. The order
        // clear, submit, fill, submit therefore covers both the refusal and the success.
        text.setText("");
        AppRun.click(upload.findViewById(R.id.velrelin_weibo_share_activity_submit));
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        text.setText("这篇评测值得一看");
        AppRun.click(upload.findViewById(R.id.velrelin_weibo_share_activity_submit));
        // A successful share finishes the upload screen before its toast is checked.
        assertTrue(AppRun.waitFor(5000, () -> upload.isFinishing()));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        // an album of the gallery tab's first option that no other test loads (旅行风光)
        Activity gallery = AppRun.tab(frame, "gallery");
        // The first option of the gallery tab holds a grid of albums, and tapping position 1 opens
        // that album's photo screen.
        AppRun.settle(1000);
        AppRun.tap((android.widget.GridView) AppRun.child(gallery, "option1").findViewById(R.id.gallery_image_connection_grid), 1);
        Activity photos = AppRun.next(cn.com.fentara.android.browser.module.gallery.GalleryPhotoShowActivity.class);
        android.widget.Gallery pictures = (android.widget.Gallery) photos.findViewById(R.id.photo_gallery);
        // the photo can be shared once its picture is loaded; until then the app asks to wait
        assertTrue(AppRun.waitFor(10000, () -> {
            if (!photos.findViewById(R.id.gallery_photo_share).isShown()) {
                AppRun.tap(pictures, pictures.getSelectedItemPosition()); // a tap brings the bars
            }
            AppRun.click(photos.findViewById(R.id.gallery_photo_share));
            return shadowOf(app).peekNextStartedActivity() != null;
        }));
        MFSnsUploadActivity photo = shareScreen(photos);
        // The private flag imageDownDone marks the share screen's picture as downloaded, so the
        // WeChat tap comes after the picture is in.
        AppRun.waitFor(3000, () -> ReflectionHelpers.<Boolean>getField(photo, "imageDownDone"));
        AppRun.click(photo.findViewById(R.id.velrelin_weixin_layout));
        // The WeChat share is read as the last broadcast the application sent. Its action is the
        // WeChat SDK's send-message action, and its title extra is checked.
        Intent wechat = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.tencent.mm.sdk.openapi.SEND_MESSAGE", wechat.getAction());
        assertEquals("《黄山》", wechat.getStringExtra("title"));
        // At the end of both shares, platform code 1 still reports as authorized.
        assertTrue(MFSnsUtil.isAuthorized(app, 1));
    }

    /**
     * The ad test turns real view animations on, and this is a static setting of ShadowView.
     * Setting it back to false after every test keeps it from reaching the tests that run later.
     */
    @After
    public void plainAnimations() {
        ShadowView.setUseRealViewAnimations(false);
    }

    /**
     * Checks three ad paths against StandInServer's request counts: the floating strip on the news
     * tab with its full-screen picture, the rich-media popup, and the full-screen ad on the next
     * start. Each count is read before its action and must rise after it, so requests from earlier
     * steps do not satisfy it.
     */
    @Test
    public void theAdsOpenTheirLinksAndAreCounted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // an earlier run of the app has the ads' materials (the first run only fetches them)
        StandInServer.start();
        // The ad list is downloaded with force true, and both ads' materials are preloaded into
        // the cache. The launch below therefore finds them, as it would on a run after the first.
        Config.initWithoutNetwork(app);
        HttpUtils.downloadWithCache(Config.getInterface("intf-ad-cms"), 1, 3600, true);
        PCGAdUtils.PCGAdInfo floatAd = PCGAdUtils.getFloadAd("ad-information-float");
        PCGAdUtils.excutePreLoadFloadAd(floatAd);
        PCGAdUtils.excutePreLoadMediaAd(PCGAdUtils.getFloadAd("ad-index-html"), "ad-index-html", app);
        // The wait needs three things: the strip image and the content picture, each cached under
        // CacheUtils.getCacheKey of its address, and the index media ad reported as present.
        assertTrue(AppRun.waitFor(5000, () -> CacheUtils.getCache(CacheUtils.getCacheKey(floatAd.getFloatUrl())) != null
                && CacheUtils.getCache(CacheUtils.getCacheKey(floatAd.getContengUrl())) != null && PCGAdUtils.isMediaAdExists(PCGAdUtils.getFloadAd("ad-index-html"), app)));
        // Baseline counts, taken before the app starts, for the strip click, the popup view and
        // the popup click.
        int clicked = StandInServer.count("float-cc");
        int popups = StandInServer.count("rich-vc");
        int popupClicks = StandInServer.count("rich-cc");
        ShadowView.setUseRealViewAnimations(true); // the strip slides in, sways and slides out in time, as on a device
        Activity frame = AppRun.launch();
        Activity news = AppRun.tab(frame, "information");
        // the floating strip comes after its delay; tapping it shows the ad's full-screen picture
        Object floating = ReflectionHelpers.getField(news, "pcgAdView");
        assertTrue(AppRun.waitFor(15000, () -> ReflectionHelpers.getField(floating, "AdBarImg") != null
                && ReflectionHelpers.<View>getField(floating, "AdBarImg").isShown()));
        AppRun.click(ReflectionHelpers.getField(floating, "AdBarImg"));
        Intent full = AppRun.nextStarted(3000);
        assertEquals(PCGADActivity.class.getName(), full.getComponent().getClassName());
        // The ad's content address travels to the full-screen picture as the extra contentToUrl.
        assertEquals("http://127.0.0.1:18734/page/float-ad", full.getStringExtra("contentToUrl"));
        Activity ad = AppRun.show(full);
        AppRun.settle(1500);
        ImageView adView = ReflectionHelpers.getField(ad, "adView");
        assertTrue(AppRun.waitFor(5000, () -> adView.getHeight() > 0)); // the picture is in
        AppRun.click(adView);
        // Clicking the picture raises the float-cc count and starts the page screen, which loads
        // the same content address.
        assertTrue(AppRun.waitFor(3000, () -> StandInServer.count("float-cc") > clicked));
        Activity page = AppRun.show(AppRun.nextStarted(3000));
        assertTrue(page instanceof PullScreenWebViewActivity);
        assertEquals("http://127.0.0.1:18734/page/float-ad", shadowOf((WebView) page.findViewById(R.id.information_ad_webview)).getLastLoadedUrl());

        // the rich-media popup: its page's link opens in the full-screen page
        assertTrue(AppRun.waitFor(10000, () -> StandInServer.count("rich-vc") > popups));
        // The popup is the latest PopupWindow the application recorded. Its web view may be nested
        // anywhere in the content, so findWebView searches the tree for it.
        WebView popup = (WebView) findWebView(shadowOf(app).getLatestPopupWindow().getContentView());
        // A link inside the popup page is handed to its web view client as a load. This raises the
        // rich-cc count and starts the full-screen page.
        shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, "http://127.0.0.1:18734/page/ad");
        assertTrue(AppRun.waitFor(3000, () -> StandInServer.count("rich-cc") > popupClicks));
        assertEquals(PullScreenWebViewActivity.class.getName(), AppRun.nextStarted(3000).getComponent().getClassName());

        // the next start shows the full-screen ad before the tabs; its link opens the article
        int reopened = StandInServer.count("reopen-vc");
        // A new LauncherActivity taken through setup plays the role of the next start. With the
        // reopen ad cached, the first screen it starts is the full-screen page instead of the
        // tabs.
        Robolectric.buildActivity(LauncherActivity.class).setup();
        Intent start = AppRun.nextStarted(5000);
        assertEquals(PullScreenWebViewActivity.class.getName(), start.getComponent().getClassName());
        Activity fullScreen = AppRun.show(start);
        assertTrue(AppRun.waitFor(3000, () -> StandInServer.count("reopen-vc") > reopened));
        WebView adPage = (WebView) fullScreen.findViewById(R.id.information_ad_webview);
        assertTrue(shadowOf(adPage).getLastLoadedUrl().startsWith("http://127.0.0.1:18734/page/reopen-ad"));
        // The ad page's link uses the app's fentara scheme. The client routes it to the article
        // screen, with the path's last segment as the extra id.
        shadowOf(adPage).getWebViewClient().shouldOverrideUrlLoading(adPage, "fentara://information-article/1001");
        Intent article = AppRun.nextStarted(3000);
        assertEquals(InformationArticleActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("1001", article.getStringExtra("id"));
        AppRun.click(fullScreen.findViewById(R.id.webview_cancle)); // closing it lets the app go on
        assertTrue(fullScreen.isFinishing());
    }

    /**
     * Searches a view tree depth-first for the first WebView, children in index order. It returns
     * the view itself if that is a WebView, and null when the tree holds none; the caller's cast
     * passes a null on unchanged.
     */
    private static View findWebView(View view) {
        if (view instanceof WebView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Opens the full-screen page from PullScreenParam, then the video player from an article's mp4
     * link. The player is taken through play, pause on going home, resume, seek, the pause, play
     * and stop buttons, and release after Back.
     */
    @Test
    public void aFullScreenPageAndTheVideoPlayerFromAnArticlesVideoLink() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity frame = AppRun.launch();
        // forwordFullscreenWebViewPage starts the page screen with the address to load; the test
        // then shows it from the next started intent.
        PullScreenParam.forwordFullscreenWebViewPage(app, PullScreenWebViewActivity.class, "http://127.0.0.1:18734/page/notice");
        Activity page = AppRun.show(AppRun.nextStarted(3000));
        WebView web = (WebView) page.findViewById(R.id.information_ad_webview);
        assertEquals("http://127.0.0.1:18734/page/notice", shadowOf(web).getLastLoadedUrl());
        AppRun.click(page.findViewById(R.id.webview_cancle));
        assertTrue(page.isFinishing());

        InformationArticleActivity article = cn.com.fentara.android.browser.module.information.NewsJobsTest.article(frame, "2003");
        // The article text is in the loadable web view inside PullToUpAndDownWebView and was
        // loaded as data with a base URL, so the video link is read from that HTML.
        WebView text = ((cn.com.fentara.android.browser.module.information.PullToUpAndDownWebView) article.findViewById(R.id.information_article_webview)).getLoadableView();
        java.util.regex.Matcher link = java.util.regex.Pattern.compile("href='(http[^']+\\.mp4)'").matcher(shadowOf(text).getLastLoadDataWithBaseURL().data);
        assertTrue(link.find());
        // ShadowMediaPlayer prepares only data sources it has media info for. Here the duration is
        // 600000 ms, ten minutes, and the preparation delay is 0, so playback can start at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(link.group(1)), new ShadowMediaPlayer.MediaInfo(600000, 0));
        // shouldOverrideUrlLoading returns true when the client handles the link itself, which
        // here means starting the player.
        assertTrue(shadowOf(text).getWebViewClient().shouldOverrideUrlLoading(text, link.group(1))); // the reader taps the link
        VideoPlayerActivity player = AppRun.next(VideoPlayerActivity.class);
        // The player screen's private PlayUtil holds the MediaPlayer whose shadow state is checked
        // throughout.
        PlayUtil play = ReflectionHelpers.getField(player, "player");
        assertTrue(play.mediaPlayer.isPlaying());
        android.app.Instrumentation window = org.robolectric.shadows.ShadowInstrumentation.getInstrumentation();
        android.view.SurfaceView shown = (android.view.SurfaceView) player.findViewById(R.id.surfaceView1);
        window.callActivityOnPause(player); // Home: the window hides and takes the surface, the screen stays
        window.callActivityOnStop(player);
        // The shadow's fake surface holder exposes the callbacks the player registered, so the
        // test calls them as the window would when it hides.
        for (android.view.SurfaceHolder.Callback callback : shadowOf(shown).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(shown.getHolder());
        }
        assertTrue(!play.mediaPlayer.isPlaying()); // paused and kept
        window.callActivityOnRestart(player); // back to the player
        window.callActivityOnStart(player);
        window.callActivityOnResume(player);
        for (android.view.SurfaceHolder.Callback callback : shadowOf(shown).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(shown.getHolder());
        }
        // Once the surface is created again, the play button brings playback back.
        AppRun.click(player.findViewById(R.id.btnPlayUrl));
        assertTrue(play.mediaPlayer.isPlaying());
        android.widget.SeekBar seek = (android.widget.SeekBar) player.findViewById(R.id.skbProgress);
        // The touches below aim at half the bar's width and height, so the bar must have a size
        // before they are sent.
        AppRun.reachable(seek);
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            // A down then an up at the middle of the bar puts it at its midpoint. For a 600000
            // duration, the seek should land near 300000.
            seek.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, seek.getWidth() / 2f, seek.getHeight() / 2f, 0));
        }
        AppRun.settle(300);
        // The check allows 30000 either side of 300000 and, if it fails, reports the actual
        // position as its message.
        assertTrue(String.valueOf(play.mediaPlayer.getCurrentPosition()), Math.abs(play.mediaPlayer.getCurrentPosition() - 300000) < 30000); // the middle of ten minutes
        AppRun.click(player.findViewById(R.id.btnPause));
        assertTrue(!play.mediaPlayer.isPlaying());
        AppRun.click(player.findViewById(R.id.btnPlayUrl));
        assertTrue(play.mediaPlayer.isPlaying());
        // Stop ends playback and finishes the player screen.
        AppRun.click(player.findViewById(R.id.btnStop));
        assertTrue(player.isFinishing());

        assertTrue(shadowOf(text).getWebViewClient().shouldOverrideUrlLoading(text, link.group(1))); // again, then back
        VideoPlayerActivity again = AppRun.next(VideoPlayerActivity.class);
        android.media.MediaPlayer media = ((PlayUtil) ReflectionHelpers.getField(again, "player")).mediaPlayer;
        assertTrue(media.isPlaying());
        // Back is sent to the decor view as a key down followed by a key up, the way a real key
        // press arrives, and it finishes the second player.
        again.getWindow().getDecorView().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        again.getWindow().getDecorView().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue(again.isFinishing());
        android.view.SurfaceView surface = (android.view.SurfaceView) again.findViewById(R.id.surfaceView1);
        for (android.view.SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(surface.getHolder()); // the window takes the surface away as the screen goes
        }
        // Once the surface is taken away, the player is in State.END, the state of a released
        // MediaPlayer.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(media).getState()); // released
    }
}
