/*
 * Robolectric tests for the news tab, driven through AppRun. They cover the channel strip, list
 * paging and pull-to-refresh, paged articles with their settings, both comment screens, search,
 * the 更多 panel, channel customisation and the city of the 行情 channel. Helpers chain screens:
 * article opens the 评测 channel and taps the row of an id, comments opens that article's comment
 * screen, and settings goes through the menu popup. Screens the app starts by intent are brought
 * up with AppRun.show on the intent that nextStarted returns. resume pauses and resumes the
 * frame's local activities, so the tab shows changes made on other screens.
 */
package cn.com.fentara.android.browser.module.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.fentara.android.AppRun;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.utils.GesturesStatusUtils;
import cn.com.fentara.android.browser.utils.LoadImgStatusUtils;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.pullrefresh.widget.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest {

    @Test
    public void browseNewsChannelsPagesRefreshAndOpenAnArticle() throws Exception {
        Activity frame = AppRun.launch();
        Activity news = AppRun.tab(frame, "information");
        AppRun.settle(1500);
        LinearLayout strip = (LinearLayout) news.findViewById(R.id.information_title_view_layout);
        List<View> channels = new java.util.ArrayList<View>();
        // Only NavigationTextView children are collected, so channels.get(1) is the second channel
        // even if the strip holds other views.
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (strip.getChildAt(i) instanceof NavigationTextView) {
                channels.add(strip.getChildAt(i));
            }
        }
        assertEquals("[最新, 评测, 行情, 手机, 新游, 更多]", AppRun.texts(strip).toString());
        View toLeft = news.findViewById(R.id.information_navi_to_left);
        View toRight = news.findViewById(R.id.information_navi_to_right);
        // At the start only the right arrow shows. After the drag to the end only the left arrow
        // shows.
        assertTrue(!toLeft.isShown() && toRight.isShown()); // nothing to the left at the start
        View scroll = news.findViewById(R.id.information_scroll_view);
        // A synthetic leftward drag with events 100 ms apart at y=20: down at x=600, moves to 500,
        // 300 and 100, then up at 100, 500 px in all. This scrolls the strip to its end.
        float[] xs = {600, 500, 300, 100, 100};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        long start = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i < xs.length; i++) { // dragged to its end
            scroll.dispatchTouchEvent(MotionEvent.obtain(start, start + 100 * i, actions[i], xs[i], 20, 0));
        }
        assertTrue(scroll.getScrollX() > 0);
        assertTrue(toLeft.isShown() && !toRight.isShown());
        PullToRefreshListView pull = (PullToRefreshListView) news.findViewById(R.id.information_infor_list);
        ListView list = pull.getRefreshableView();
        // The header's focus gallery shows one dot per picture, three here.
        assertEquals(3, ((LinearLayout) list.findViewById(R.id.header_gallery_point_linearlayout)).getChildCount());
        // The adapter holds two rows that are not articles, so 2 is subtracted: a page is 20
        // articles.
        assertEquals(20, list.getAdapter().getCount() - 2);

        AppRun.click(channels.get(1));
        AppRun.settle(1500);
        assertTrue(AppRun.texts(list).toString(), AppRun.texts(list).contains("评测：年度旗舰深度评测（1）"));
        // Scrolling to the end loads a second page, 20 + 20 = 40 articles. Pulling from the top
        // then reloads just the first 20.
        AppRun.scrollToEnd(list);
        assertEquals(40, list.getAdapter().getCount() - 2);
        AppRun.scrollTo(list, 0);
        AppRun.pull(pull);
        AppRun.settle(1500);
        assertTrue(!pull.isRefreshing());
        assertEquals(20, list.getAdapter().getCount() - 2);

        // Row 2 is article 2002, because row 0 holds the focus pictures (row = id - 2000).
        AppRun.tap(list, 2);
        Intent article = AppRun.nextStarted(3000);
        assertEquals(InformationArticleActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("2002", article.getStringExtra("id"));
    }

    /** The article of the 评测 channel (ids 2001...), opened from its row of the news list. */
    public static InformationArticleActivity article(Activity frame, String id) {
        Activity news = AppRun.tab(frame, "information");
        AppRun.settle(1000);
        LinearLayout strip = (LinearLayout) news.findViewById(R.id.information_title_view_layout);
        // The index of "评测" in the strip's texts is used as the child index. This assumes each
        // child gives one text, in order.
        AppRun.click(strip.getChildAt(AppRun.texts(strip).indexOf("评测")));
        AppRun.settle(1500);
        ListView list = ((PullToRefreshListView) news.findViewById(R.id.information_infor_list)).getRefreshableView();
        // Example: id "2005" gives row 5. The list is scrolled there first so that row is laid out
        // before the tap.
        int row = Integer.parseInt(id) - 2000; // the focus pictures are row 0
        AppRun.scrollTo(list, row);
        AppRun.tap(list, row);
        return AppRun.next(InformationArticleActivity.class);
    }

    /** The settings screen of the news menu. */
    private static Activity settings(Activity frame) {
        Activity news = AppRun.tab(frame, "information");
        AppRun.click(news.findViewById(R.id.information_menu_navi_img));
        // The menu opens as a popup window. Its items are found in the content view of the latest
        // popup.
        AppRun.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.information_menu_child_setting));
        // nextStarted returns only the intent, so show is what actually brings up the settings
        // screen.
        return AppRun.show(AppRun.nextStarted(3000));
    }

    private static WebView web(InformationArticleActivity article) {
        // The article view wraps its WebView, and getLoadableView returns that inner WebView.
        return ((PullToUpAndDownWebView) article.findViewById(R.id.information_article_webview)).getLoadableView();
    }

    private static String page(InformationArticleActivity article) {
        // The page is the HTML last passed to loadDataWithBaseURL, since the article is rendered
        // from data rather than a url.
        return shadowOf(web(article)).getLastLoadDataWithBaseURL().data;
    }

    /** The comments screen the article's comment button opens. */
    private static Activity comments(Activity frame, String articleId) {
        InformationArticleActivity article = article(frame, articleId);
        AppRun.click(article.findViewById(R.id.information_article_comments_layout));
        Activity comments = AppRun.show(AppRun.nextStarted(3000));
        AppRun.settle(1500);
        return comments;
    }

    /** Leaves the tab frame and comes back to it, as returning from another screen does. */
    private static void resume(Activity frame) {
        ((android.app.ActivityGroup) frame).getLocalActivityManager().dispatchPause(false);
        ((android.app.ActivityGroup) frame).getLocalActivityManager().dispatchResume();
        AppRun.settle(1000);
    }

    @Test
    public void readAnArticleByPagesWithItsSettingsThenFavouriteAndShareIt() throws Exception {
        Activity frame = AppRun.launch();
        Activity setting = settings(frame);
        // One tap turns image loading off and one turns gestures off. The asserts read both states
        // back as CLOSE.
        AppRun.click(setting.findViewById(R.id.imgswitch));
        AppRun.click(setting.findViewById(R.id.gesturesswitch));
        assertEquals(LoadImgStatusUtils.CLOSE, LoadImgStatusUtils.getLoadImgStatus(setting));
        assertEquals(GesturesStatusUtils.CLOSE, GesturesStatusUtils.getGesturesStatus(setting));
        InformationArticleActivity article = article(frame, "2005");
        TextView number = (TextView) article.findViewById(R.id.information_article_current_page_num);
        assertEquals("1/3", number.getText().toString());
        // With images off, page 1 of article 2005 carries no <img tag.
        assertTrue(page(article).contains("第1页") && !page(article).contains("<img"));

        AppRun.click(article.findViewById(R.id.information_article_pagedown_img));
        AppRun.settle(1000);
        assertEquals("2/3", number.getText().toString());
        assertTrue(page(article).contains("第2页"));
        AppRun.click(article.findViewById(R.id.information_article_pageup_img));
        AppRun.settle(1000);
        assertTrue(page(article).contains("第1页"));
        // Tapping the counter opens a popup listing the pages. Row 2 jumps to page 3 and must
        // close the popup.
        AppRun.click(number); // the page list
        android.widget.PopupWindow pages = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        AppRun.tap((android.widget.ListView) pages.getContentView().findViewById(R.id.information_article_pages_list), 2);
        AppRun.settle(1000);
        assertEquals("3/3", number.getText().toString());
        assertTrue(page(article).contains("第3页") && !pages.isShowing());

        // The fling moves left from x=300 to x=50 at -1000 px/s.
        MotionEvent from = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 300, 0);
        MotionEvent to = MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 50, 290, 0);
        // While gestures are off, onFling returns false. After the switch is tapped again on the
        // still-open settings screen, it returns true and opens the new comments screen.
        assertFalse(article.onFling(from, to, -1000, 0));
        AppRun.click(setting.findViewById(R.id.gesturesswitch));
        assertTrue(article.onFling(from, to, -1000, 0));
        assertEquals(InformationArticleCommentsNewActivity.class.getName(), AppRun.nextStarted(2000).getComponent().getClassName());

        AppRun.click(article.findViewById(R.id.information_article_favorite_image));
        // The favourite is read back from the database by the article's id.
        Cursor favourite = Env.dbHelper.getReadableDatabase().rawQuery("select title from user_favorites_data where org_id = ?", new String[] {"2005"});
        assertTrue(favourite.moveToFirst());
        assertEquals("评测：厂商公布季度财报（5）", favourite.getString(0));
        favourite.close();

        AppRun.click(article.findViewById(R.id.infomation_acticle_bottom_share));
        // Sharing first loads a javascript: url that calls firstPic(). The page is the failure
        // message.
        assertTrue(page(article), shadowOf(web(article)).getLastLoadedUrl().contains("firstPic()"));
        // The JavaScript interface's callback is invoked by hand with an image url, as the page
        // would. The share intent must then start.
        article.new WebViewJavaScriptSInterface().jsReturn("token", "http://127.0.0.1:18734/image/article-2005.png");
        assertTrue(AppRun.nextStarted(2000) != null);
    }

    @Test
    public void readCommentsOnBothScreensPageThroughAndSupportOne() throws Exception {
        Activity comments = comments(AppRun.launch(), "2014");
        ListView list = ((PullToRefreshListView) comments.findViewById(R.id.information_article_comments_listview)).getRefreshableView();
        // The texts of the list are the failure message, so a missing floor shows what was loaded.
        assertTrue(AppRun.texts(list).toString(), AppRun.texts(list).contains("第1楼：说得好，评测：选购指南：预算三千怎么选（14）"));
        int firstPage = list.getAdapter().getCount();
        AppRun.scrollToEnd(list);
        // Scrolling to the end appends two more comments to the first page.
        assertEquals(firstPage + 2, list.getAdapter().getCount());
        AppRun.scrollTo(list, 0);

        // Tapping row 1 selects a comment and fills the support label with its count, so the row
        // is tapped again after each vote to reread it.
        AppRun.tap(list, 1);
        TextView support = (TextView) comments.findViewById(R.id.information_article_comments_support);
        assertEquals("顶(0)", support.getText().toString());
        AppRun.click(support);
        AppRun.settle(1000);
        AppRun.tap(list, 1);
        assertEquals("顶(1)", support.getText().toString());
        AppRun.click(support); // the same reader again
        AppRun.settle(1000);
        // A second vote by the same reader is refused with a toast, and the count stays 1.
        assertEquals("您已对该评论投过票，不可重复投票!", ShadowToast.getTextOfLatestToast());
        AppRun.tap(list, 1);
        assertEquals("顶(1)", support.getText().toString());

        // The older web-based comments screen gets the same extras. Its url carries support=1 and
        // reverse=0, and the order button flips it to reverse=1.
        Intent older = new Intent(comments, InformationArticleCommentsActivity.class).putExtras(comments.getIntent());
        Activity web = AppRun.show(older);
        WebView page = ((cn.com.fentara.android.common.pullrefresh.widget.PullToRefreshWebView) web.findViewById(R.id.information_article_comments_webview)).getRefreshableView();
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/comment-topics/2014?support=1&reverse=0"));
        AppRun.click(web.findViewById(R.id.information_comments_sequence_layout));
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("reverse=1"));
    }

    private static void send(Activity comments, String text) {
        // The input opens, the keyboard is shown, the text is typed and sent, and the keyboard is
        // hidden only after the send settles.
        AppRun.click(comments.findViewById(R.id.information_article_comments_button));
        AppRun.keyboard(comments, true);
        ((EditText) comments.findViewById(R.id.information_article_comment_input_edit)).setText(text);
        AppRun.click(comments.findViewById(R.id.information_article_comment_send));
        AppRun.settle(1500);
        AppRun.keyboard(comments, false);
    }

    /** The news tab's 更多 panel: the channel strip swiped to its end, its last item tapped. */
    private static void moreChannels(Activity news) {
        LinearLayout strip = (LinearLayout) news.findViewById(R.id.information_title_view_layout);
        // Scrolling by the strip's full width brings its last item, 更多, into view before it is
        // clicked.
        news.findViewById(R.id.information_scroll_view).scrollTo(strip.getWidth(), 0);
        AppRun.settle(300);
        AppRun.click(strip.getChildAt(strip.getChildCount() - 1));
    }

    @Test
    public void writeCommentsAsAGuestAndLoggedInButNeverEmpty() throws Exception {
        Activity comments = comments(AppRun.launch(), "2016");
        ListView list = ((PullToRefreshListView) comments.findViewById(R.id.information_article_comments_listview)).getRefreshableView();

        // Text made only of spaces counts as empty and is rejected with a toast.
        send(comments, "   ");
        assertEquals("评论内容不能为空,请填写内容！", ShadowToast.getTextOfLatestToast());
        send(comments, "游客说：写得真清楚");
        assertEquals("您的评论已提交成功!(审核后可见,谢谢!)", ShadowToast.getTextOfLatestToast());
        // A guest's comment shows in the list at once, even though the toast says it will be
        // visible after review.
        assertTrue(AppRun.texts(list).toString(), AppRun.texts(list).contains("游客说：写得真清楚"));

        AppRun.click(comments.findViewById(R.id.information_comments_login_layout));
        // After login the screen shows the user name, and a member's comment appears along with
        // that name.
        AppRun.logIn(comments);
        assertEquals("fentara", ((TextView) comments.findViewById(R.id.information_username)).getText().toString());
        send(comments, "会员说：收藏了");
        List<String> shown = AppRun.texts(list);
        assertTrue(shown.toString(), shown.contains("会员说：收藏了") && shown.contains("fentara"));
    }

    @Test
    public void searchByKeywordThenWithinACategoryAndFindNothing() throws Exception {
        Activity frame = AppRun.launch();
        Activity news = AppRun.tab(frame, "information");
        AppRun.click(news.findViewById(R.id.information_menu_navi_img));
        AppRun.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.information_menu_child_search));
        Activity search = AppRun.show(AppRun.nextStarted(3000));
        EditText keyword = (EditText) search.findViewById(R.id.information_search_keyword_field);
        keyword.setText("旗舰");
        AppRun.click(search.findViewById(R.id.information_search_button));
        AppRun.settle(1500);
        ListView categories = (ListView) search.findViewById(R.id.information_search_listview);
        assertTrue(AppRun.texts(categories).toString(), AppRun.texts(categories).contains("评测"));
        // Each category row gives two texts, so half the index of "评测" is its row.
        int row = AppRun.texts(categories).indexOf("评测") / 2;
        AppRun.tap(categories, row);
        Intent within = AppRun.nextStarted(3000);
        assertEquals("评测", within.getStringExtra("categoryName"));
        Activity results = AppRun.show(within);
        AppRun.settle(1500);
        ListView found = (ListView) results.findViewById(R.id.information_searchresult_listview);
        // The search inside 评测 finds 5 articles. Tapping row 0 opens article 2001.
        assertEquals(AppRun.texts(found).toString(), 5, found.getAdapter().getCount());
        assertTrue(AppRun.texts(found).contains("评测：年度旗舰深度评测（1）"));
        AppRun.tap(found, 0);
        assertEquals("2001", AppRun.nextStarted(3000).getStringExtra("id"));

        // The same search screen is reused. A keyword with no match shows the empty-result text
        // there.
        keyword.setText("没有这个词");
        AppRun.click(search.findViewById(R.id.information_search_button));
        AppRun.settle(1500);
        assertEquals("对不起,没有您要找的内容!", ((TextView) search.findViewById(R.id.information_searchresult_isnulltext)).getText().toString());
    }

    @Test
    public void aSubCategoryFromMoreListsItsArticlesByPages() throws Exception {
        Activity frame = AppRun.launch();
        Activity news = AppRun.tab(frame, "information");
        AppRun.settle(1000);
        moreChannels(news);
        ListView more = (ListView) news.findViewById(R.id.information_more_list);
        // The 更多 panel lists three sub-categories, and row 1 is 超极本.
        assertEquals(AppRun.texts(more).toString(), 3, more.getAdapter().getCount());
        AppRun.tap(more, 1);
        Intent sub = AppRun.nextStarted(3000);
        assertEquals("超极本", sub.getStringExtra("channelName"));
        Activity item = AppRun.show(sub);
        AppRun.settle(1500);
        assertEquals("超极本", ((TextView) item.findViewById(R.id.information_more_channel_name)).getText().toString());
        ListView list = ((PullToRefreshListView) item.findViewById(R.id.information_more_listview)).getRefreshableView();
        assertTrue(AppRun.texts(list).toString(), AppRun.texts(list).contains("超极本：年度旗舰深度评测（1）"));
        // The first page holds 20 articles plus one extra row. At the end of the list the footer
        // is GONE, so no further page is loaded.
        assertEquals(20 + 1, list.getAdapter().getCount());
        AppRun.scrollToEnd(list);
        assertEquals(View.GONE, item.findViewById(R.id.footer_layout).getVisibility());
    }

    private static void choose(Activity screen, int listId, String text) {
        ListView list = (ListView) screen.findViewById(listId);
        // Only the laid-out children are searched. The position tapped is the first visible
        // position plus the child index, because child indexes count from the top of what is
        // shown. If the text is missing, an AssertionError lists the visible texts.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppRun.texts(list.getChildAt(i)).contains(text)) {
                AppRun.tap(list, list.getFirstVisiblePosition() + i);
                return;
            }
        }
        throw new AssertionError(text + " not in " + AppRun.texts(list));
    }

    @Test
    public void customisedChannelsShowOnTheNewsStrip() throws Exception {
        Activity frame = AppRun.launch();
        Activity news = AppRun.tab(frame, "information");
        moreChannels(news);
        AppRun.click(news.findViewById(R.id.information_more_list_custom_navi_btn));
        Activity custom = AppRun.show(AppRun.nextStarted(3000));
        assertTrue(custom instanceof CustomChannelActivity);
        // Tapping 新游 and then 笔记本 takes 新游 off the strip and puts 笔记本 in its place.
        choose(custom, R.id.drag_list, "新游");
        choose(custom, R.id.drag_list, "笔记本");
        // Back closes the custom screen, and resume makes the news tab reload its strip.
        custom.onBackPressed();
        resume(frame);
        assertEquals("[最新, 评测, 行情, 手机, 笔记本, 更多]", AppRun.texts(news.findViewById(R.id.information_title_view_layout)).toString());
    }

    @Test
    public void pickTheCityOfTheLocalChannel() throws Exception {
        Activity frame = AppRun.launch();
        Activity news = AppRun.tab(frame, "information");
        AppRun.settle(1000);
        LinearLayout strip = (LinearLayout) news.findViewById(R.id.information_title_view_layout);
        AppRun.click(strip.getChildAt(AppRun.texts(strip).indexOf("行情")));
        AppRun.settle(1000);
        TextView city = (TextView) news.findViewById(R.id.information_market_channel_city_btn);
        AppRun.click(city);
        Intent pick = AppRun.nextStarted(3000);
        Activity cities = AppRun.show(pick);
        choose(cities, R.id.information_select_city_list, "上海");
        assertTrue(cities.isFinishing());
        // Starting the city screen through the shadow returns no result by itself, so RESULT_OK
        // with null data is delivered to the news tab by hand.
        shadowOf(news).receiveResult(pick, Activity.RESULT_OK, null);
        AppRun.settle(1500);
        // The city's name prefixes the channel label and the article titles.
        assertEquals("上海行情", city.getText().toString());
        ListView list = ((PullToRefreshListView) news.findViewById(R.id.information_infor_list)).getRefreshableView();
        assertTrue(AppRun.texts(list).toString(), AppRun.texts(list).contains("上海行情：年度旗舰深度评测（1）"));
    }

    @Test
    public void theGameFlavourCustomisesChannelsOnItsOwnScreen() throws Exception {
        int flavour = Env.appID;
        // Flavour 8 makes the custom button open GameCustomChannelActivity. The old value is
        // restored in finally.
        Env.appID = 8;
        try {
            Activity frame = AppRun.launch();
            Activity news = AppRun.tab(frame, "information");
            AppRun.settle(1000);
            String strip = AppRun.texts(news.findViewById(R.id.information_title_view_layout)).toString();
            moreChannels(news);
            AppRun.click(news.findViewById(R.id.information_more_list_custom_navi_btn));
            Activity games = AppRun.show(AppRun.nextStarted(3000));
            assertTrue(games instanceof GameCustomChannelActivity);
            AppRun.settle(500);
            ListView list = (ListView) games.findViewById(R.id.games_customchannel_listview);
            List<String> rows = AppRun.texts(list);
            // The channels that can be added follow the "更多栏目" heading. The first is taken unless
            // it is 行情, in which case the next is used.
            int more = rows.indexOf("更多栏目") + 1;
            String added = rows.get(more).equals("行情") ? rows.get(more + 1) : rows.get(more); // not the market channel
            assertFalse(strip, strip.contains(added));
            // Clicking the row's image adds the channel. After back and resume, the strip must
            // list it.
            AppRun.click(list.getChildAt(rows.indexOf(added)).findViewById(R.id.games_customchanel_image_listitem));
            AppRun.settle(500);
            AppRun.click(games.findViewById(R.id.games_customchannel_back));
            resume(frame);
            assertTrue(AppRun.texts(news.findViewById(R.id.information_title_view_layout)).contains(added));
        } finally {
            Env.appID = flavour;
        }
    }
}
