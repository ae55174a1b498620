/*
 * Drives the online product screens under Robolectric, from the product tab through categories,
 * brand lists, product lists, detail tabs, comparison, the product finder, search, the ultrabook
 * identifier and the city switch. Helpers build each path step by step: brands() opens a category
 * and type, brand() taps a brand inside a group's grid, phones() and phone() go on to a product
 * list and a product page, and detailTab() switches the detail page's tabs. Web-based screens are
 * checked through page(), which takes the web view's last loaded URL and fetches that address over
 * the network, so each check looks at the address and the server's answer together. Results that a
 * picker returns are handed back by hand with receiveResult.
 */
package cn.com.fentara.android.browser.module.onlineproduct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.webkit.WebView;

import cn.com.fentara.android.AppRun;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.information.InformationArticleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class ProductJobsTest {

    /** The product tab, a category's menu and one of its types' brand list. */
    private static OnlineBrandCategoryActivity brands(int category, int type) throws Exception {
        // Launches the app, switches to the product tab and waits before tapping, so the category
        // grid and the menu list are tapped in that order; category and type are adapter
        // positions.
        Activity frame = AppRun.launch();
        OnlineProductCategoryActivity home = AppRun.tab(frame, "product");
        AppRun.settle(1500);
        GridView grid = (GridView) home.findViewById(R.id.product_category_grid_view);
        AppRun.tap(grid, category);
        OnlineProductItemMenuActivity menu = AppRun.next(OnlineProductItemMenuActivity.class);
        AppRun.tap((ListView) menu.findViewById(R.id.product_item_menu_list), type);
        return AppRun.next(OnlineBrandCategoryActivity.class);
    }

    private static ExpandableListView brandList(Activity brands) {
        return (ExpandableListView) brands.findViewById(R.id.expandableListView);
    }

    /** Taps the brand in the group's grid. */
    private static void brand(Activity brands, int group, int position) {
        ExpandableListView list = brandList(brands);
        // Scrolls to the group's first child row, which holds the group's brands as a grid.
        AppRun.scrollTo(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0)));
        // getChildAt only indexes attached views, so the flat position is offset by the first
        // visible one, e.g. flat position 5 with position 3 first on screen gives child 2.
        View row = list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0)) - list.getFirstVisiblePosition());
        AppRun.tap((GridView) row.findViewById(R.id.GridView_toolbar), position);
    }

    /** The screen's web view's last address, and the page the server gives for it. */
    private static String page(Activity screen, int webViewId) throws Exception {
        String url = shadowOf((WebView) screen.findViewById(webViewId)).getLastLoadedUrl();
        // The newline joins the address and the body, so callers' contains checks can match text
        // from either part.
        return url + "\n" + fetch(url);
    }

    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // The "\\A" delimiter makes the whole stream one token; an empty body gives no token
            // and next() throws NoSuchElementException.
            return new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** Touches the row of the list, down and up, as a finger does. */
    private static void touch(View list, int position) {
        // The index is among the rows on screen, not an adapter position.
        View row = ((ListView) list).getChildAt(position);
        AppRun.reachable(row);
        // Touches the row's vertical middle at x 20, e.g. top 100 and height 60 give y 130; a down
        // and up at the same point act as a finger's tap.
        float y = row.getTop() + row.getHeight() / 2f;
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 20, y, 0));
        }
        AppRun.settle(300);
    }

    /** The product list of the first brand of the phone type. */
    private static ProductListViewActivity phones() throws Exception {
        // Category 0, type 0, then the first brand of group 0.
        brand(brands(0, 0), 0, 0);
        return AppRun.next(ProductListViewActivity.class);
    }

    /** A phone's page, on its first tab. */
    private static OnlineProductDetailMainActivity phone() throws Exception {
        // Opens the first product in the sorted list.
        AppRun.tap((ListView) phones().findViewById(R.id.product_sort_listview), 0);
        return AppRun.next(OnlineProductDetailMainActivity.class);
    }

    /** Opens the page's tab and returns its screen. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T detailTab(Activity detail, int index, String tag) {
        // index is the tab's position in the strip and tag names the hosted child screen; the cast
        // is unchecked, so the caller's type must match that screen.
        LinearLayout tabs = (LinearLayout) detail.findViewById(R.id.product_detail_navicontent_layout);
        AppRun.click(tabs.getChildAt(index));
        AppRun.settle(1000);
        return (T) AppRun.child(detail, tag);
    }

    @Test
    public void categoryMenuBrandToProductListSortedAndPaged() throws Exception {
        OnlineBrandCategoryActivity brands = brands(0, 0);
        // The texts list the banner and filter, the recommended brands, then every brand under its
        // letter and the letter index.
        assertEquals("[品牌列表, 筛选, 推荐品牌, 诺基亚, 三星, 所有品牌, H, HTC, N, 诺基亚, S, 三星, 推荐, H, N, S]", AppRun.texts(brands).toString());
        brand(brands, 0, 0);
        ProductListViewActivity products = AppRun.next(ProductListViewActivity.class);
        ListView list = (ListView) products.findViewById(R.id.product_sort_listview);
        // The adapter counts one item more than the products shown, so this means 10 products on
        // the first page; after scrolling to the end it is 12.
        assertEquals(10, list.getAdapter().getCount() - 1);
        AppRun.scrollToEnd(list);
        assertEquals(12, list.getAdapter().getCount() - 1);

        AppRun.click(products.findViewById(R.id.online_product_sort_list_hint));
        // The low-price option sits in the sort popup's content view and is driven by touch events
        // at (1, 1) inside it.
        View lowFirst = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.online_product_as_price_lower_sort);
        AppRun.reachable(lowFirst);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            lowFirst.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
        }
        AppRun.settle(1500);
        // Re-sorting starts again from a first page of 10, which must lead with the expected
        // cheapest phone.
        assertEquals(10, list.getAdapter().getCount() - 1);
        assertTrue(AppRun.texts(list).toString(), AppRun.texts(list).get(0).equals("诺基亚 N10"));
    }

    @Test
    public void brandsByLetterLeadToThatBrandsProducts() throws Exception {
        OnlineBrandCategoryActivity brands = brands(0, 0);
        ExpandableListView list = brandList(brands);
        // The letter strip and the letter indicator are taken by their positions in the list's
        // parent, children 1 and 2, so a layout change there breaks this test.
        View strip = ((ViewGroup) list.getParent()).getChildAt(1);
        AppRun.reachable(strip);
        // A touch at seven eighths of the strip's height, e.g. y 700 on an 800-pixel strip, must
        // select the letter S.
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, strip.getHeight() * 7 / 8f, 0));
        AppRun.settle(300);
        TextView indicator = (TextView) ((ViewGroup) list.getParent()).getChildAt(2);
        assertEquals("S", indicator.getText().toString());
        assertEquals(View.VISIBLE, indicator.getVisibility());
        brand(brands, 3, 0);
        // The started intent is caught and checked for brandId "2" before show() opens the product
        // list from it.
        Intent opened = AppRun.nextStarted(3000);
        assertEquals("2", opened.getStringExtra("brandId"));
        Activity products = AppRun.show(opened);
        AppRun.settle(1500);
        assertTrue(AppRun.texts(products.findViewById(R.id.product_sort_listview)).get(0).startsWith("三星 S"));
    }

    @Test
    public void aProductsSummaryParametersQuotesArticlesCommentsAndPictures() throws Exception {
        OnlineProductDetailMainActivity detail = phone();
        Activity summary = AppRun.child(detail, "summary");
        // Tab 0 is already open, so the summary screen is read without switching; tabs 1 to 4
        // follow in strip order.
        assertTrue(page(summary, R.id.onlineproduct_detail_summary).contains("参考价"));
        assertTrue(page(detailTab(detail, 1, "paramer"), R.id.onlineproduct_detail_summary).contains("屏幕"));
        Activity quote = detailTab(detail, 2, "quote");
        assertTrue(page(quote, R.id.onlineproduct_detail_summary).contains("全国数码港"));
        AppRun.click(quote.findViewById(R.id.onlineproduct_detail_quote_parity));
        assertTrue(page(AppRun.next(OnlineComparePriceActivity.class), R.id.onlineproduct_detail_parity).contains("网购比价"));

        ListView articles = (ListView) detailTab(detail, 3, "information").findViewById(R.id.list);
        // Three articles plus the adapter's extra item; tapping row 1 must start an article screen
        // with id "6002".
        assertEquals(3, articles.getAdapter().getCount() - 1);
        AppRun.tap(articles, 1);
        assertEquals("6002", AppRun.nextStarted(3000).getStringExtra("id"));
        assertTrue(page(detailTab(detail, 4, "comment"), R.id.onlineproduct_detail_summary).contains("发表点评"));

        // the summary page's album link
        WebView web = (WebView) AppRun.child(detail, "summary").findViewById(R.id.onlineproduct_detail_summary);
        // The album prefix is read from the web view client's static IMG_URL_PREFIX by reflection,
        // so the link built here always follows that constant; album 1026 is appended.
        String album = (String) org.robolectric.util.ReflectionHelpers.getStaticField(shadowOf(web).getWebViewClient().getClass(), "IMG_URL_PREFIX");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, album + "1026");
        ImageListDisplayActivity pictures = AppRun.next(ImageListDisplayActivity.class);
        GridView grid = (GridView) pictures.findViewById(R.id.image_list_display_gridView);
        // Tapping picture 2 of 5 must open the gallery on that same picture, with all 5 in its
        // adapter.
        assertEquals(5, grid.getAdapter().getCount());
        AppRun.tap(grid, 2);
        ProductImageGalleryActivity gallery = AppRun.next(ProductImageGalleryActivity.class);
        android.widget.Gallery one = (android.widget.Gallery) gallery.findViewById(R.id.product_gallery);
        assertEquals(5, one.getAdapter().getCount());
        assertEquals(2, one.getSelectedItemPosition());
    }

    @Test
    public void commentOnAProductWithAScore() throws Exception {
        Activity comments = detailTab(phone(), 4, "comment");
        WebView web = (WebView) comments.findViewById(R.id.onlineproduct_detail_summary);
        String productUrl = shadowOf(web).getLastLoadedUrl();
        // The product id is the URL's last path segment, e.g. ".../12345" gives "12345", and it is
        // passed back through the pcaction postComment link.
        String id = productUrl.substring(productUrl.lastIndexOf('/') + 1);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "pcaction://postComment/" + id);
        OnlineCommentScoreActivity score = AppRun.next(OnlineCommentScoreActivity.class);

        // The score screen's login row is used first, so sending is tried as a logged-in user.
        AppRun.click(score.findViewById(R.id.product_detail_comments_login_layout));
        AppRun.logIn(score);

        ((RatingBar) score.findViewById(R.id.product_detail_comment_num)).setRating(4);
        ((EditText) score.findViewById(R.id.product_detail_comment_input_title)).setText("好用");
        // Only the title is filled at this point, so the send must stop with the toast about the
        // empty summary.
        AppRun.click(score.findViewById(R.id.product_detail_comment_send));
        AppRun.settle(500);
        assertEquals("总结内容不能为空!", ShadowToast.getTextOfLatestToast());
        ((EditText) score.findViewById(R.id.product_detail_comment_input_summarize)).setText("续航很长");
        AppRun.click(score.findViewById(R.id.product_detail_comment_send));
        // The screen finishing is the sign that the second send went through.
        AppRun.waitFor(5000, () -> score.isFinishing());
        assertEquals("点评成功", ShadowToast.getTextOfLatestToast());
        // Refetching the product page shows whether the new comment, with its 4.0 score, title and
        // summary, reached the server.
        assertTrue(fetch(productUrl).contains("fentara 4.0分：好用 续航很长"));
    }

    @Test
    public void compareTwoProductsAndReadTheResult() throws Exception {
        OnlineProductDetailMainActivity detail = phone();
        AppRun.click(detail.findViewById(R.id.product_contrast_button));
        ProductVsActivity vs = AppRun.next(ProductVsActivity.class);
        String first = ((TextView) vs.findViewById(R.id.product_vs_left_text)).getText().toString();
        // The right-hand add button opens the brand list, and the contrast button of a product in
        // the chosen brand's list fills the second slot.
        AppRun.click(vs.findViewById(R.id.right_add_layout));
        OnlineBrandCategoryActivity brands = AppRun.next(OnlineBrandCategoryActivity.class);
        brand(brands, 3, 0);
        ProductListViewActivity samsung = AppRun.next(ProductListViewActivity.class);
        ListView list = (ListView) samsung.findViewById(R.id.product_sort_listview);
        AppRun.click(list.getChildAt(0).findViewById(R.id.contrast_button));
        ProductVsActivity both = AppRun.next(ProductVsActivity.class);
        String second = ((TextView) both.findViewById(R.id.product_vs_right_text)).getText().toString();
        assertTrue(second, second.startsWith("三星"));
        String result = page(both, R.id.contrast_result_view);
        // The result page must name both the first product and the chosen one.
        assertTrue(result, result.contains(first) && result.contains(second));
    }

    @Test
    public void theProductFinderPicksConditionsAndShowsResults() throws Exception {
        OnlineBrandCategoryActivity brands = brands(0, 0);
        AppRun.click(brands.findViewById(R.id.app_banner_right_button));
        OnlineProductSelectMachineActivity finder = AppRun.next(OnlineProductSelectMachineActivity.class);
        ListView conditions = (ListView) finder.findViewById(R.id.product_selectmachine_listview);
        // Removing the ", 请选择" entries leaves only the condition names, so each condition still
        // shows its unset value.
        assertEquals("[品牌, 价格]", AppRun.texts(conditions).toString().replaceAll(", 请选择", ""));
        AppRun.click(finder.findViewById(R.id.app_banner_right_button));
        // Asking for results before any condition is set must only show the toast.
        assertEquals("请选择条件!", ShadowToast.getTextOfLatestToast());

        AppRun.tap(conditions, 1);
        Intent pick = AppRun.nextStarted(3000);
        OnlineProductSelectMachineDetailActivity prices = AppRun.show(pick);
        AppRun.settle(500);
        // Row 2 of the price list is touched, and the banner button then confirms the choice and
        // finishes the picker.
        touch(prices.findViewById(R.id.product_selectmachine_detail_listview), 2);
        AppRun.click(prices.findViewById(R.id.app_banner_right_button));
        assertTrue(prices.isFinishing());
        // The picker's result intent is passed back to the finder by hand with result code 2 and
        // the original request intent.
        shadowOf(finder).receiveResult(pick, 2, shadowOf(prices).getResultIntent());
        AppRun.settle(1500);
        TextView count = (TextView) finder.findViewById(R.id.online_product_select_use_number);
        // The finder must then show that 15 products match.
        assertEquals("共有15个结果符合条件", count.getText().toString());

        AppRun.click(finder.findViewById(R.id.app_banner_right_button));
        ProductListViewActivity results = AppRun.next(ProductListViewActivity.class);
        ListView list = (ListView) results.findViewById(R.id.product_sort_listview);
        // The finder's results open on a first page of 10 under the results title.
        assertEquals(10, list.getAdapter().getCount() - 1);
        assertEquals("筛选结果", ((TextView) results.findViewById(R.id.product_list_title)).getText().toString());
    }

    @Test
    public void searchProductsByKeywordThenByType() throws Exception {
        Activity frame = AppRun.launch();
        OnlineProductCategoryActivity home = AppRun.tab(frame, "product");
        AppRun.settle(1500);
        AppRun.click(home.findViewById(R.id.product_search_button));
        assertEquals("请输入产品名称", ShadowToast.getTextOfLatestToast());
        View field = home.findViewById(R.id.product_search_input_edit);
        AppRun.reachable(field);
        field.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0)); // shows the hot searches
        ((EditText) field).setText("诺基亚");
        AppRun.click(home.findViewById(R.id.product_search_button));
        ProductSearchResultActivity types = AppRun.next(ProductSearchResultActivity.class);
        ListView list = (ListView) types.findViewById(R.id.online_product_brand_classify_search_result_act_listview);
        // The keyword gives two product types, each with its own count; row 1 opens the first
        // type's products.
        assertEquals("[手机, (12款符合条件), 手机电池, (12款符合条件)]", AppRun.texts(list).toString());
        AppRun.tap(list, 1);
        ProductListViewActivity products = AppRun.next(ProductListViewActivity.class);
        ListView found = (ListView) products.findViewById(R.id.product_sort_listview);
        assertEquals(10, found.getAdapter().getCount() - 1);
        assertTrue(AppRun.texts(found).get(0).startsWith("诺基亚 N"));

        ListView hot = (ListView) home.findViewById(R.id.onine_product_category_listview);
        AppRun.tap(hot, 1);
        // The field touch above showed the hot searches, and their row 1 must start a search with
        // that keyword.
        assertEquals("超极本", AppRun.nextStarted(3000).getStringExtra("keyword"));
    }

    @Test
    public void ultrabookIdentificationSearchAndItsPage() throws Exception {
        Activity frame = AppRun.launch();
        OnlineProductCategoryActivity home = AppRun.tab(frame, "product");
        AppRun.settle(1500);
        // both of the app's entries to the identifier (the banner button, the finder's scan) are hidden by its code
        UltrabookIdentifyActivity identify = AppRun.show(new android.content.Intent(frame, UltrabookIdentifyActivity.class).putExtra("alias", "ultrabook"));
        AppRun.settle(1500);
        AppRun.click(identify.findViewById(R.id.product_ultrabook_enter_button));
        // An empty entry must only show the toast, and a brand name must open a list of 6
        // products.
        assertEquals("品牌或型号不能为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) identify.findViewById(R.id.product_ultrabook_text_input)).setText("联想");
        AppRun.click(identify.findViewById(R.id.product_ultrabook_enter_button));
        ProductListViewActivity found = AppRun.next(ProductListViewActivity.class);
        assertEquals(6, ((ListView) found.findViewById(R.id.product_sort_listview)).getAdapter().getCount() - 1);

        AppRun.click(identify.findViewById(R.id.product_whatis_ultrabook));
        assertTrue(page(AppRun.next(UltrabookWebViewActivity.class), R.id.super_notebook_webview).contains("什么是超极本"));
        // the ultrabook category has no brands: its page shows the way to the same page
        GridView grid = (GridView) home.findViewById(R.id.product_category_grid_view);
        // Cell 4 of the category grid is the ultrabook category.
        AppRun.tap(grid, 4);
        OnlineBrandCategoryActivity none = AppRun.next(OnlineBrandCategoryActivity.class);
        AppRun.click(none.findViewById(R.id.product_see_ultrabook));
        assertEquals(UltrabookWebViewActivity.class.getName(), AppRun.nextStarted(3000).getComponent().getClassName());
    }

    @Test
    public void switchingTheCityReloadsTheQuotes() throws Exception {
        Activity quote = detailTab(phone(), 2, "quote");
        AppRun.click(quote.findViewById(R.id.onlineproduct_detail_quote_market));
        Intent pick = AppRun.nextStarted(3000);
        CitySwitchActivity cities = AppRun.show(pick);
        AppRun.settle(1500);
        ListView list = (ListView) cities.findViewById(R.id.citySwitchListView);
        // Four cities, so tapping index 2 picks "上海", which then finishes the picker.
        assertEquals("[全国, 北京, 上海, 广州]", AppRun.texts(list).toString());
        AppRun.tap(list, 2);
        assertTrue(cities.isFinishing());
        // The picker's result is passed back by hand with RESULT_OK, after which the market label
        // and the quote page must change to that city.
        shadowOf(quote).receiveResult(pick, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
        assertEquals("上海", ((TextView) quote.findViewById(R.id.onlineproduct_detail_quote_market)).getText().toString());
        assertTrue(page(quote, R.id.onlineproduct_detail_summary).contains("上海数码港"));
    }
}
