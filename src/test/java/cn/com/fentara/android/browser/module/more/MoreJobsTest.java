/*
 * Drives the browser's "more" area end to end under Robolectric: the settings switches, cache
 * clearing, favourites, the market tab, the exit question, the about screen, feedback, the QR
 * scanner and binding share accounts. Each test starts the app through AppRun, moves through tabs
 * and started intents, and checks views, toasts, dialogs, stored status values and files. Some
 * tests change the static Env.appID or a system property, and each puts it back in a finally block
 * so later tests are not affected. The two private helpers settings() and confirm() hold the steps
 * most tests repeat.
 */
package cn.com.fentara.android.browser.module.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.com.fentara.android.AppRun;
import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.information.InformationArticleActivity;
import cn.com.fentara.android.browser.utils.FullscreenStatusUtils;
import cn.com.fentara.android.browser.utils.GesturesStatusUtils;
import cn.com.fentara.android.browser.utils.LoadImgStatusUtils;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.utils.PushStatusUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.android.QRresultActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import com.velrelin.android.develop.sns.MFSnsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {

    /**
     * Opens the settings screen from the "more" tab, first checking that the tab's web page loaded
     * the configured more-page address, and returns the settings activity that the settings row
     * started.
     */
    private static Activity settings() throws Exception {
        Activity frame = AppRun.launch();
        Activity more = AppRun.tab(frame, "more");
        AppRun.settle(500);
        WebView page = (WebView) more.findViewById(R.id.more_main_page);
        assertEquals(Config.getInterface("intf-more-page"), shadowOf(page).getLastLoadedUrl());
        AppRun.click(more.findViewById(R.id.moreMain_setting));
        return AppRun.show(AppRun.nextStarted(3000));
    }

    /**
     * Presses one button of the most recently shown alert dialog; which is one of the
     * DialogInterface.BUTTON_* constants, so POSITIVE confirms and NEGATIVE cancels.
     */
    private static void confirm(int which) {
        AppRun.settle(300); // the dialog lays out
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        AppRun.click(dialog.getButton(which));
    }

    @Test
    public void theMorePageLoadsAndSettingsSwitchesAreSavedAndRead() throws Exception {
        Activity setting = settings();
        Context app = setting.getApplicationContext();
        // Each switch is checked by reading its stored status, clicking once and requiring a
        // different value, so the test holds whatever the starting state is.
        String gestures = GesturesStatusUtils.getGesturesStatus(app);
        AppRun.click(setting.findViewById(R.id.gesturesswitch));
        assertTrue(!gestures.equals(GesturesStatusUtils.getGesturesStatus(app)));
        String images = LoadImgStatusUtils.getLoadImgStatus(app);
        AppRun.click(setting.findViewById(R.id.imgswitch));
        assertTrue(!images.equals(LoadImgStatusUtils.getLoadImgStatus(app)));
        String full = FullscreenStatusUtils.getFullscreenStatus(app);
        AppRun.click(setting.findViewById(R.id.fullscreenswitch));
        assertTrue(!full.equals(FullscreenStatusUtils.getFullscreenStatus(app)));
        // Push status starts unset, and the unset value is shown as on; one click stores "no" and
        // switches the visible indicator to the closed one.
        assertEquals("", PushStatusUtils.getPushStatus(app));
        assertEquals(View.VISIBLE, setting.findViewById(R.id.setting_pushstatus_open).getVisibility()); // unset shows as on
        AppRun.click(setting.findViewById(R.id.pushNotification));
        assertEquals("no", PushStatusUtils.getPushStatus(app));
        assertEquals(View.VISIBLE, setting.findViewById(R.id.setting_pushstatus_close).getVisibility());
        AppRun.click(setting.findViewById(R.id.offlineDownload));
        // The offline-download row asks through a dialog, and confirming it sets the state label
        // to the Wi-Fi option.
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Wi-Fi下载", ((android.widget.TextView) setting.findViewById(R.id.offlineDownloadState)).getText().toString());
        AppRun.click(setting.findViewById(R.id.loginPconline));
        // The pause and resume around the log in mimic leaving the screen and coming back, so the
        // logged-in name is checked after a resume.
        android.app.Instrumentation window = org.robolectric.shadows.ShadowInstrumentation.getInstrumentation();
        window.callActivityOnPause(setting);
        AppRun.logIn(setting);
        window.callActivityOnResume(setting);
        AppRun.settle(300);
        View row = setting.findViewById(R.id.loginPconline);
        View label = setting.findViewById(R.id.loginPconlineText);
        android.widget.TextView name = (android.widget.TextView) setting.findViewById(R.id.loginPconlineRightText);
        assertEquals("fentara", name.getText().toString());
        // The name must end exactly at the row's inner right edge, and its left edge must lie past
        // the label's right edge so the two do not overlap.
        assertEquals(row.getWidth() - row.getPaddingRight(), name.getRight()); // the name at the right end, clear of the label
        assertTrue(name.getRight() - name.getWidth() > label.getRight());


        AppRun.click(setting.findViewById(R.id.aboutPconline));
        assertEquals(MoreAboutActivity.class.getName(), AppRun.nextStarted(3000).getComponent().getClassName());
    }

    /**
     * Collects the plain files directly inside the internal and external cache folders; subfolders
     * are not entered, and a null folder is skipped.
     */
    private static List<File> cached() {
        List<File> files = new ArrayList<File>();
        for (File dir : new File[] { Env.cacheDirInternal, Env.cacheDirExternal }) {
            // listFiles returns null when the path is not a directory or cannot be read, which the
            // loop condition treats as empty.
            File[] inside = dir == null ? null : dir.listFiles();
            for (int i = 0; inside != null && i < inside.length; i++) {
                if (inside[i].isFile()) {
                    files.add(inside[i]);
                }
            }
        }
        return files;
    }

    @Test
    public void clearingTheCacheEmptiesItsFoldersAndCancellingKeepsThem() throws Exception {
        Activity setting = settings();
        List<File> before = cached();
        // The check needs some cached files first, otherwise "all deleted" would pass trivially.
        assertTrue(before.size() > 0);
        AppRun.click(setting.findViewById(R.id.clean_cache));
        // Cancelling must start nothing and leave the first file in place; only confirming starts
        // the clearing activity.
        confirm(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(null, AppRun.nextStarted(500));
        assertTrue(before.get(0).isFile());
        AppRun.click(setting.findViewById(R.id.clean_cache));
        confirm(DialogInterface.BUTTON_POSITIVE);
        Activity clearing = AppRun.show(AppRun.nextStarted(3000));
        // The clearing activity finishes itself when done, after which every file listed before
        // must be gone.
        AppRun.waitFor(5000, () -> clearing.isFinishing());
        assertEquals("清除缓存成功!", ShadowToast.getTextOfLatestToast());
        for (File file : before) {
            assertTrue(file.getPath(), !file.exists());
        }
    }

    @Test
    public void anArticleFavouriteIsListedOpensAndIsDeleted() throws Exception {
        Activity frame = AppRun.launch();
        // Opens article "2007" through the news test's helper and marks it as a favourite before
        // moving to the favourites tab.
        Activity article = cn.com.fentara.android.browser.module.information.NewsJobsTest.article(frame, "2007");
        AppRun.click(article.findViewById(R.id.information_article_favorite_image));
        article.finish();
        Activity favourites = AppRun.tab(frame, "collection");
        ListView list = (ListView) favourites.findViewById(R.id.more_favorite_activity_list);
        Cursor saved = (Cursor) list.getAdapter().getItem(0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("评测：续航实测 谁是赢家（7）", saved.getString(saved.getColumnIndex("title")));
        AppRun.tap(list, 0);
        assertEquals("2007", AppRun.nextStarted(3000).getStringExtra("id"));
        // The long-click listener is called directly with a null view, and the row's id comes from
        // the adapter; afterwards the list must be empty.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, list.getAdapter().getItemId(0));
        AppRun.settle(300);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the tabs are drawn
    public void theMarketListsPricesAndOpensAnArticle() throws Exception {
        Activity frame = AppRun.launch();
        ListActivity market = AppRun.tab(frame, "market");
        AppRun.settle(1500);
        ViewGroup tabs = (ViewGroup) market.findViewById(R.id.market_scroll_view_layout);
        // Samples one pixel near the corner of the first and second tabs; the first tab starts
        // selected, so its colour must differ from the second tab's.
        int selected = AppRun.draw(tabs.getChildAt(0)).getPixel(1, 1); // the first tab starts selected
        assertTrue(selected != AppRun.draw(tabs.getChildAt(1)).getPixel(1, 1));
        // White text has luminance 1.0, so the contrast ratio is 1.05 / (L + 0.05), and 4.5 or
        // more needs L of about 0.183 or less; for example a 0x808080 grey gives L ≈ 0.216 and a
        // ratio of about 3.95, which fails.
        assertTrue(Integer.toHexString(selected), 1.05 / (luminance(selected) + 0.05) >= 4.5); // its white word reads clearly
        ListView list = market.getListView();
        assertTrue(AppRun.texts(list).toString(), AppRun.texts(list).contains("电脑行情：年度旗舰深度评测（1）"));
        AppRun.tap(list, 0);
        Activity article = AppRun.next(InformationArticleActivity.class);
        // "1/3" is looked for among the article's texts as the sign that the tapped row's article
        // loaded.
        assertTrue(AppRun.texts(article).toString(), AppRun.texts(article).contains("1/3")); // the row's article loaded
    }

    /**
     * Computes the sRGB relative luminance of a packed colour; i = 0, 1 and 2 read the blue, green
     * and red bytes, and the alpha byte is ignored.
     */
    private static double luminance(int color) {
        double sum = 0;
        double[] weights = {0.0722, 0.7152, 0.2126}; // blue, green, red
        for (int i = 0; i < 3; i++) {
            double c = ((color >> (8 * i)) & 0xff) / 255.0;
            // Channels at or below 0.03928 use the linear segment c / 12.92; others use ((c +
            // 0.055) / 1.055)^2.4, so 0x80 (0.502) becomes about 0.216.
            sum += weights[i] * (c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4));
        }
        return sum;
    }

    @Test
    public void backOnEveryTabAsksTheOneExitQuestion() throws Exception {
        Activity frame = AppRun.launch();
        // Every tab must answer a back press with exactly one new exit dialog, and cancelling it
        // must leave both the tab and the frame running.
        for (String tag : new String[] {"information", "bbs", "product", "gallery", "market", "collection", "more"}) {
            Activity tab = AppRun.tab(frame, tag);
            int shown = ShadowAlertDialog.getShownDialogs().size();
            View window = frame.getWindow().getDecorView(); // the key comes to the frame's window and follows the focus
            // Both the down and the up events are sent, since a back press is a key down followed
            // by a key up.
            window.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
            window.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
            AppRun.settle(300);
            // The dialog count is compared with the count taken before the key, so a tab that
            // opened two dialogs or none fails, and the tag names the failing tab.
            assertEquals(tag, shown + 1, ShadowAlertDialog.getShownDialogs().size());
            assertEquals(tag, frame.getString(R.string.hit_app_exit_title), shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString());
            confirm(DialogInterface.BUTTON_NEGATIVE);
            assertFalse(tag, tab.isFinishing() || frame.isFinishing());
        }
        Activity favourites = AppRun.tab(frame, "collection"); // its ← arrow does what back does
        int shown = ShadowAlertDialog.getShownDialogs().size();
        AppRun.click(favourites.findViewById(R.id.more_favorite_activity_back));
        assertEquals(shown + 1, ShadowAlertDialog.getShownDialogs().size());
        confirm(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(favourites.isFinishing() || frame.isFinishing());
    }

    @Test
    public void exitingRecordsTheExitAndClearsTheTempCache() throws Exception {
        Activity frame = AppRun.launch();
        Activity news = AppRun.tab(frame, "information");
        // A file is placed in the internal temp cache so that exiting can be shown to delete it.
        File temp = new File(Env.tempCacheDirInternal, "page.tmp");
        temp.getParentFile().mkdirs();
        temp.createNewFile();
        news.onBackPressed();
        SecurityManager host = System.getSecurityManager();
        // Replaces the security manager so that System.exit throws instead of ending the test JVM;
        // checkPermission is emptied so that every other permission check still passes.
        System.setSecurityManager(new SecurityManager() {
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            confirm(DialogInterface.BUTTON_POSITIVE);
        } catch (RuntimeException exited) {
            Throwable cause = exited;
            // The exit's SecurityException can arrive wrapped in other runtime exceptions, so the
            // cause chain is walked down to it before the status is checked.
            while (!(cause instanceof SecurityException)) {
                cause = cause.getCause();
            }
            assertEquals("exit 0", cause.getMessage());
        } finally {
            System.setSecurityManager(host);
        }
        assertTrue(!temp.exists());
        // The last row of the user activity table must hold the event written on exit, which
        // starts with the "event":12 field.
        Cursor events = Env.dbHelper.getReadableDatabase().rawQuery("select event from user_activity_data", null);
        assertTrue(events.moveToLast());
        assertTrue(events.getString(0), events.getString(0).startsWith("\"event\":12,"));
        events.close();
    }

    @Test
    public void aboutShowsTheVersionInBothFlavours() throws Exception {
        Activity setting = settings();
        AppRun.click(setting.findViewById(R.id.aboutPconline));
        Activity about = AppRun.show(AppRun.nextStarted(3000));
        assertEquals("V3.4.2", ((TextView) about.findViewById(R.id.more_about_version_text)).getText().toString());
        int flavour = Env.appID;
        // With appID 9 the about row starts MoreAboutAutoShowActivity, which shows the version in
        // a different format; the original value is restored afterwards because Env.appID is
        // static and shared by all tests.
        Env.appID = 9;
        try {
            AppRun.click(setting.findViewById(R.id.aboutPconline));
            Activity show = AppRun.show(AppRun.nextStarted(3000));
            assertTrue(show instanceof MoreAboutAutoShowActivity);
            assertEquals("当前版本号：v3.4.2", ((TextView) show.findViewById(R.id.more_about_version_text)).getText().toString());
        } finally {
            Env.appID = flavour;
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the text's lines take their real height
    public void feedbackRefusesEmptyTextThenSendsAndShowsTheReply() throws Exception {
        Activity frame = AppRun.launch();
        Activity news = AppRun.tab(frame, "information");
        AppRun.click(news.findViewById(R.id.information_menu_navi_img));
        AppRun.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.information_menu_child_feedback));
        Intent open = AppRun.nextStarted(3000);
        Activity feedback = AppRun.show(open);
        AppRun.settle(1000);
        AppRun.click(feedback.findViewById(R.id.submit));
        assertEquals("提交内容为空,请填写内容！", ShadowToast.getTextOfLatestToast());
        AppRun.keyboard(feedback, true);
        ((EditText) feedback.findViewById(R.id.content)).setText(new String(new char[501]).replace('\0', '长'));
        AppRun.click(feedback.findViewById(R.id.submit)); // still on the screen above the keyboard
        assertEquals("意见内容请不要超过500字！", ShadowToast.getTextOfLatestToast());
        AppRun.keyboard(feedback, false);
        ((EditText) feedback.findViewById(R.id.content)).setText("文章字体能再大一点吗");
        AppRun.click(feedback.findViewById(R.id.submit));
        AppRun.settle(1500);
        // A successful send clears the text field.
        assertEquals("", ((EditText) feedback.findViewById(R.id.content)).getText().toString());

        // Opening the same intent again loads the thread, which must show the sent text and the
        // reply that quotes it.
        Activity again = AppRun.show(open);
        AppRun.settle(1500);
        ListView thread = (ListView) again.findViewById(R.id.listView);
        List<String> shown = AppRun.texts(thread);
        assertTrue(shown.toString(), shown.contains("文章字体能再大一点吗") && shown.contains("感谢您的反馈：文章字体能再大一点吗"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aScannedCodeOpensOnTheResultScreen() throws Exception {
        String link = "http://127.0.0.1:18734/page/qr-demo";
        // Encodes the link as a 200 by 200 QR matrix, paints it black on white into a bitmap, and
        // saves it as a PNG that CaptureActivity reads through the system property instead of a
        // camera.
        BitMatrix code = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap frame = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                frame.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File image = File.createTempFile("camera", ".png");
        FileOutputStream out = new FileOutputStream(image);
        frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.setProperty(CaptureActivity.CAMERA_IMAGE_PROPERTY, image.getPath());
        int flavour = Env.appID;
        try {
            Activity main = AppRun.launch();
            Activity more = AppRun.tab(main, "more");
            // The scanner link is only followed in the appID 9 flavour, so the flag is set before
            // the page's scheme URL is handed to the web view client.
            Env.appID = 9; // the show flavour's more page links to the scanner
            WebView page = (WebView) more.findViewById(R.id.more_main_page);
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "pcautoshow://qr-code-scanner");
            Intent scan = AppRun.nextStarted(3000);
            Activity camera = AppRun.show(scan);
            // Hands the capture activity's result code and intent back to the more tab as its
            // activity result, and the dialog that follows is confirmed to open the result screen.
            shadowOf(more).receiveResult(scan, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
            confirm(DialogInterface.BUTTON_POSITIVE);
            Activity result = AppRun.show(AppRun.nextStarted(3000));
            assertTrue(result instanceof QRresultActivity);
            assertEquals(link, shadowOf((WebView) result.findViewById(R.id.qr_webview)).getLastLoadedUrl());
        } finally {
            Env.appID = flavour;
            System.clearProperty(CaptureActivity.CAMERA_IMAGE_PROPERTY);
        }
    }

    @Test
    public void bindAndUnbindEachSnsAccountFromSettings() throws Exception {
        Activity setting = settings();
        // Each row holds the settings view id, the platform key found in the authorisation URL,
        // the type number passed to isAuthorized, and the name shown in the success toast.
        Object[][] platforms = {{R.id.bindSina, "sina", 1, "新浪微博"}, {R.id.bindQQ, "qq", 3, "腾讯微博和QQ空间"}, {R.id.bindRenren, "renren", 4, "人人网"}};
        for (Object[] platform : platforms) {
            AppRun.click(setting.findViewById((Integer) platform[0]));
            Activity oauth = AppRun.show(AppRun.nextStarted(3000));
            WebView page = ReflectionHelpers.getField(oauth, "webview");
            assertTrue(shadowOf(page).getLastLoadedUrl().contains(platform[1] + "/oauth2/authorize"));
            // Starting a page load at the sign-in result URL completes the authorisation, after
            // which the OAuth activity finishes itself.
            shadowOf(page).getWebViewClient().onPageStarted(page, AppRun.snsSignIn((String) platform[1]), null);
            AppRun.waitFor(5000, () -> oauth.isFinishing());
            assertEquals("登录成功，已绑定分享到" + platform[3], ShadowToast.getTextOfLatestToast());
            assertTrue(MFSnsUtil.isAuthorized(setting, (Integer) platform[2]));

            // Clicking the same row once bound asks to unbind, and confirming it must leave the
            // account no longer authorised.
            AppRun.click(setting.findViewById((Integer) platform[0]));
            confirm(DialogInterface.BUTTON_POSITIVE);
            assertEquals("注销成功!", ShadowToast.getTextOfLatestToast());
            assertTrue(!MFSnsUtil.isAuthorized(setting, (Integer) platform[2]));
        }
    }
}
