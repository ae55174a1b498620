/*
 * Robolectric tests that drive the forum tab of the launched frame through AppRun helpers. The
 * helpers select tabs, reach a tab's child screens by tag, tap rows or views, and let pending work
 * run with settle. The category and openForum helpers chain these steps: a category row on the
 * forum home opens BbsMobileActivity, its forum-list button shows an expandable tree, and
 * openForum taps the tree row whose texts contain the forum's name. The tests check shown texts,
 * toasts, the bbs_history_data table, favourite state in BbsDataService, and the posts the server
 * returns after a topic and a reply are sent.
 */
package cn.com.fentara.android.browser.module.bbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.graphics.Bitmap;
import android.net.Uri;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.common.utils.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.shadows.ShadowToast;

import cn.com.fentara.android.AppRun;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.common.config.Env;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BbsJobsTest {

    /** The category of the forum home's category tab (手机 is row 0): its hot topics and forum list. */
    private static BbsMobileActivity category(Activity frame, int row) {
        // The forum home is reached through the frame's "bbs" tab, which therefore has to exist in
        // the running flavour.
        BbsMainActivity home = AppRun.tab(frame, "bbs");
        AppRun.tap((ListView) AppRun.child(home, "category").findViewById(R.id.bbs_main_category_list), row);
        return AppRun.next(BbsMobileActivity.class);
    }

    /** A forum's topics, from its category's forum list. */
    private static Activity openForum(Activity frame, int category, String forum) {
        BbsMobileActivity mobile = category(frame, category);
        // The tree fills only after the forum list is shown and pending work has had 800 ms to
        // run.
        AppRun.click(mobile.findViewById(R.id.bbs_mobile_forum_list));
        AppRun.settle(800);
        ExpandableListView tree = (ExpandableListView) AppRun.child(mobile, "forumContent").findViewById(R.id.bbs_category_expandable_listview);
        // Only the tree's on-screen child views are searched, so the adapter position is the first
        // visible position plus i. A forum scrolled out of view leads to the AssertionError, which
        // lists the texts that were seen.
        for (int i = 0; i < tree.getChildCount(); i++) {
            if (AppRun.texts(tree.getChildAt(i)).contains(forum)) {
                AppRun.tap(tree, tree.getFirstVisiblePosition() + i);
                return AppRun.next(BbsTopicListActivity.class);
            }
        }
        throw new AssertionError(forum + " not in " + AppRun.texts(tree));
    }

    @Test
    public void forumHomeShowsCategoriesFavouritesAndHistory() throws Exception {
        Activity frame = AppRun.launch();
        BbsMainActivity home = AppRun.tab(frame, "bbs");
        // containsAll requires at least these three category names and accepts extra ones.
        assertTrue(AppRun.texts(AppRun.child(home, "category")).containsAll(java.util.Arrays.asList("手机", "电脑", "数码")));

        AppRun.click(home.findViewById(R.id.bbs_main_favorite_btn));
        BbsMainFavoriteView grid = (BbsMainFavoriteView) AppRun.child(home, "favorite").findViewById(R.id.bbs_main_favorite_view);
        // The grid is drawn before favoriteLogos is read, as titles() also does.
        AppRun.draw(grid);
        // the hot forums, then the tile that adds one
        assertEquals(4, grid.favoriteLogos.size());
        assertEquals("手机综合", grid.favoriteLogos.get(1).getTitle());

        AppRun.click(home.findViewById(R.id.bbs_main_history_btn));
        Activity history = AppRun.child(home, "history");
        // Only the visibility of the empty-history text is checked, not its wording.
        assertEquals(View_VISIBLE, history.findViewById(R.id.bbs_main_history_empty_text).getVisibility());
    }

    private static final int View_VISIBLE = android.view.View.VISIBLE;

    @Test
    public void categoryLeadsToAForumsTopicsPagedWithTheirFlags() throws Exception {
        Activity topics = openForum(AppRun.launch(), 0, "手机综合");
        List<String> texts = AppRun.texts(topics);
        // "1/2" is the pager's page 1 of 2.
        assertTrue(texts.toString(), texts.contains("1/2"));
        ListView listView = (ListView) topics.findViewById(R.id.bbs_topic_list);
        // At least one row on the first page has to carry an ImageSpan in its title; rows without
        // a title view are skipped.
        boolean flagged = false;
        for (int i = 0; i < listView.getChildCount(); i++) {
            TextView title = (TextView) listView.getChildAt(i).findViewById(R.id.bbs_topic_title);
            if (title != null && title.getText() instanceof Spanned
                    && ((Spanned) title.getText()).getSpans(0, title.length(), ImageSpan.class).length > 0) {
                flagged = true;
            }
        }
        assertTrue(flagged);
        // Paging forward must move the counter to "2/2".
        AppRun.click(topics.findViewById(R.id.bbs_topic_page_next));
        AppRun.settle(800);
        assertTrue(AppRun.texts(topics).contains("2/2"));

        // 精华: the picks alone, each with its flag
        AppRun.click(topics.findViewById(R.id.bbs_topic_look_jinghua));
        // waitFor repeats the check with 5000 as its limit instead of a fixed settle. "1/1" means
        // the picks fit on a single page.
        assertTrue(AppRun.waitFor(5000, () -> AppRun.texts(topics).contains("1/1")));
        assertTrue(listView.getChildCount() > 0);
        // Unlike the full list, where one flagged row is enough, every pick has to be flagged, and
        // the list must not be empty.
        for (int i = 0; i < listView.getChildCount(); i++) {
            TextView title = (TextView) listView.getChildAt(i).findViewById(R.id.bbs_topic_title);
            assertTrue(((Spanned) title.getText()).getSpans(0, title.length(), ImageSpan.class).length > 0);
        }
    }

    @Test
    public void aTopicPagesThroughItsPostsAndLandsInHistory() throws Exception {
        Activity topics = openForum(AppRun.launch(), 0, "手机综合");
        AppRun.tap((ListView) topics.findViewById(R.id.bbs_topic_list), 0);
        Activity topic = AppRun.next(BbsTopicBrowserActivity.class);
        // The first topic has three pages of posts, and the page-down button moves to the second.
        assertTrue(AppRun.texts(topic).toString(), AppRun.texts(topic).contains("1/3"));
        AppRun.click(topic.findViewById(R.id.bbs_topic_browser_pagedown_img));
        AppRun.settle(1000);
        assertTrue(AppRun.texts(topic).contains("2/3"));
        // Opening the topic wrote a history row whose title starts with the forum name and a
        // full-width colon.
        Cursor cursor = Env.dbHelper.getReadableDatabase().rawQuery("select title from bbs_history_data", null);
        assertTrue(cursor.moveToFirst());
        assertTrue(cursor.getString(0).startsWith("手机综合："));
        cursor.close();
    }

    /**
     * A null title leaves the title field untouched, which is how replies are sent.
     */
    private static void send(BbsTopicNewActivity compose, String title, String body) {
        if (title != null) {
            ((EditText) compose.findViewById(R.id.bbs_topic_new_title)).setText(title);
        }
        ((EditText) compose.findViewById(R.id.bbs_topic_new_content_edittext)).setText(body);
        AppRun.click(compose.findViewById(R.id.bbs_send_topic_button));
        AppRun.settle(1500);
    }

    @Test
    public void postingNeedsALoginAndTextThenPostsWithAPictureAndReplies() throws Exception {
        Activity topics = openForum(AppRun.launch(), 0, "手机综合");
        AppRun.click(topics.findViewById(R.id.bbs_topic_send_topic));
        BbsTopicNewActivity compose = AppRun.next(BbsTopicNewActivity.class);
        send(compose, "我的新手机开箱", "外观很漂亮，手感也不错");
        // Sending before logging in only raises a toast, and compose stays open for the next
        // attempt.
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());

        AppRun.click(compose.findViewById(R.id.bbs_topic_new_login_button));
        AppRun.logIn(compose);

        send(compose, "新手", "外观很漂亮，手感也不错");
        // The two-character title "新手" is below the 5-to-30 length rule.
        assertEquals("帖子标题字数必须在5-30之间！", ShadowToast.getTextOfLatestToast());

        // A 40 by 30 PNG is written to the cache directory so the album pick has a real file to
        // return.
        File picture = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(picture);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // doAlbums starts an activity for a result, and the shadow hands back RESULT_OK with the
        // file's Uri, as a picker would.
        compose.doAlbums();
        Intent pick = shadowOf(compose).getNextStartedActivityForResult().intent;
        shadowOf(compose).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        send(compose, "我的新手机开箱", "外观很漂亮，手感也不错");
        assertEquals("发帖成功!", ShadowToast.getTextOfLatestToast());
        // A successful post opens the new topic in BbsTopicBrowserActivity; its intent's "url"
        // extra names the topic.
        BbsTopicBrowserActivity shown = AppRun.next(BbsTopicBrowserActivity.class);
        String topicUrl = shown.getIntent().getStringExtra("url");
        assertTrue(topicUrl, topicUrl.contains("/bbs-web-posts/20131")); // the forum's first new id

        AppRun.click(shown.findViewById(R.id.bbs_topic_browser_reply_button));
        BbsTopicNewActivity reply = AppRun.next(BbsTopicNewActivity.class);
        send(reply, null, "恭喜楼主，我也想买");
        assertEquals("回帖成功!", ShadowToast.getTextOfLatestToast());
        // The server's posts address for topic 20131, with the page number appended below.
        String posts = Config.getInterface("intf-bbs-get-posts") + "20131?pageNo=";
        // Page 1 has to contain the uploaded picture as an [img]…[/img] tag, and group 1 is its
        // address.
        java.util.regex.Matcher img = java.util.regex.Pattern.compile("\\[img\\](.+?)\\[/img\\]").matcher(HttpUtils.invokeText(posts + 1));
        assertTrue(img.find());
        // The picture is fetched directly, without a proxy. It has to answer 200 with a JPEG
        // content type even though a PNG was picked.
        java.net.HttpURLConnection back = (java.net.HttpURLConnection) new java.net.URL(img.group(1)).openConnection(java.net.Proxy.NO_PROXY);
        assertEquals(200, back.getResponseCode()); // the posted picture comes back
        assertEquals("image/jpeg", back.getContentType());
        // The reply appears on page 3 of the topic.
        assertTrue(HttpUtils.invokeText(posts + 3).contains("恭喜楼主，我也想买"));
    }

    /**
     * A tap is a down event and an up event 50 ms apart at the same point, followed by 300 ms of
     * settling.
     */
    private static void tap(BbsMainFavoriteView grid, float x, float y) {
        AppRun.reachable(grid);
        long now = android.os.SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        AppRun.settle(300);
    }

    private static List<String> titles(BbsMainFavoriteView grid) {
        AppRun.draw(grid);
        List<String> titles = new java.util.ArrayList<String>();
        for (cn.com.fentara.android.browser.model.BbsFavoriteLogo logo : grid.favoriteLogos) {
            titles.add(logo.getTitle());
        }
        return titles;
    }

    @Test
    public void favouriteForumsAreAddedFromTheTreeAndRemovedInEditMode() throws Exception {
        Activity frame = AppRun.launch();
        BbsMainActivity home = AppRun.tab(frame, "bbs");
        AppRun.click(home.findViewById(R.id.bbs_main_favorite_btn));
        Activity favourites = AppRun.child(home, "favorite");
        BbsMainFavoriteView grid = (BbsMainFavoriteView) favourites.findViewById(R.id.bbs_main_favorite_view);
        assertTrue(!titles(grid).contains("安卓手机"));

        // Tapping a point just inside the first logo opens an options screen, and its category row
        // 0 leads to a forum tree.
        tap(grid, grid.favoriteLogos.get(0).getLeft() + 5, grid.favoriteLogos.get(0).getTop() + 5);
        Activity options = AppRun.show(AppRun.nextStarted(3000));
        ListView categories = (ListView) options.findViewById(R.id.bbs_main_favorite_options_list);
        AppRun.tap(categories, 0);
        Activity forums = AppRun.show(AppRun.nextStarted(3000));
        AppRun.settle(800);
        ExpandableListView tree = (ExpandableListView) forums.findViewById(R.id.bbs_category_expandable_listview);
        // Every visible tree row containing "安卓手机" is tapped.
        for (int i = 0; i < tree.getChildCount(); i++) {
            if (AppRun.texts(tree.getChildAt(i)).contains("安卓手机")) {
                AppRun.tap(tree, tree.getFirstVisiblePosition() + i);
            }
        }
        // Choosing a forum finishes the tree screen.
        assertTrue(forums.isFinishing());
        // Leaving the bbs tab and coming back is what makes the grid show the new favourite, so
        // the grid is looked up again.
        AppRun.tab(frame, "information");
        AppRun.tab(frame, "bbs");
        grid = (BbsMainFavoriteView) favourites.findViewById(R.id.bbs_main_favorite_view);
        assertTrue(titles(grid).toString(), titles(grid).contains("安卓手机"));

        // In edit mode, a tap at a logo's top-left corner removes it. The removal has to show in
        // the grid and in BbsDataService for forum 202.
        AppRun.click(home.findViewById(R.id.bbs_main_edit));
        int index = titles(grid).indexOf("安卓手机");
        cn.com.fentara.android.browser.model.BbsFavoriteLogo logo = grid.favoriteLogos.get(index);
        tap(grid, logo.getLeft() + 1, logo.getTop() + 1);
        grid = (BbsMainFavoriteView) favourites.findViewById(R.id.bbs_main_favorite_view);
        assertTrue(!titles(grid).contains("安卓手机"));
        assertTrue(!BbsDataService.isFavoriteForum(202, null));
    }

    @Test
    public void searchFindsTopicsByKeywordWithinTheForum() throws Exception {
        Activity topics = openForum(AppRun.launch(), 0, "安卓手机");
        AppRun.click(topics.findViewById(R.id.bbs_topic_page_function)); // 高级
        Activity search = AppRun.next(BbsSearchTopicActivity.class);
        ((EditText) search.findViewById(R.id.bbs_search_keyword_field)).setText("晒晒 新装备"); // two words
        AppRun.click(search.findViewById(R.id.bbs_search_search_button));
        AppRun.settle(1500);
        String found = AppRun.texts(search).toString();
        // The results must include the 安卓手机 topic matching both words and nothing prefixed 手机综合,
        // so the search stays within the forum.
        assertTrue(found, found.contains("安卓手机：晒晒我的新装备（3）") && !found.contains("手机综合："));
    }

    @Test
    public void mobileForumShowsTheCategorysHotTopicsAndTheForumList() throws Exception {
        Activity frame = AppRun.launch();
        Activity mobile = category(frame, 0);
        assertEquals("手机", ((TextView) mobile.findViewById(R.id.bbs_topic_titlte_text)).getText().toString());
        String hot = AppRun.texts(AppRun.child(mobile, "topicContent")).toString();
        // Category 0's hot topics carry 手机综合 prefixes and none from 超极本; category 1 is checked the
        // other way round.
        assertTrue(hot, hot.contains("手机综合：") && !hot.contains("超极本："));
        mobile.finish();
        String other = AppRun.texts(AppRun.child(category(frame, 1), "topicContent")).toString();
        assertTrue(other, other.contains("超极本：") && !other.contains("手机综合："));
        AppRun.click(mobile.findViewById(R.id.bbs_mobile_forum_list));
        AppRun.click(mobile.findViewById(R.id.bbs_mobile_forum_list));
        AppRun.settle(800);
        Activity forums = AppRun.child(mobile, "forumContent");
        // The forum tree of category 0 lists 手机综合.
        assertTrue(AppRun.texts(forums).contains("手机综合"));

        View tree = forums.findViewById(R.id.bbs_category_expandable_listview); // the filter bar hid itself; a pull brings it
        AppRun.reachable(tree);
        long now = android.os.SystemClock.uptimeMillis();
        // The down event at y 0 is followed by one move event that goes from y 200 to y 300, a
        // downward pull on the tree.
        android.view.MotionEvent move = android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_MOVE, 10, 200, 0);
        move.addBatch(now, 10, 300, 1, 1, 0);
        tree.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, 0, 0));
        tree.dispatchTouchEvent(move);
        tree.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, 10, 300, 0));
        AppRun.settle(300);
        AppRun.click(forums.findViewById(R.id.bbs_forum_search_button)); // before touching the box
        // Searching with an empty box only raises the prompt toast.
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
    }
}
