/*
 * Robolectric tests that drive the car screens of the app as a user would: tapping rows found by
 * their text, switching tabs, following page links and posting forms to the local server. Every
 * test starts from AppRun.launch, so each one runs the launcher and the tab frame afresh.
 * Env.appID is set to 6 before each test and restored after. The helpers chain: carTab opens the
 * product tab, brand and series tap named rows, model taps a row of a series' models, and
 * AppRun.next checks and shows each screen that was started. Shadowed web views only record what
 * they were asked to load, so page fetches that address again over HTTP to check the content.
 */
package cn.com.fentara.android.browser.module.autoproduct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.fentara.android.AppRun;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.onlineproduct.ProductVsActivity;
import cn.com.fentara.android.common.config.Env;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class CarJobsTest {

    /**
     * Env.appID as it stood before the test, kept so that restore can put the shared static back.
     */
    private int flavour;

    /** A dealer's coordinate as the map service codes it (the sample the decoder's code runs). */
    private static final String CODED = "LQGXQPNRRLLHH";

    @Before
    public void carFlavour() {
        flavour = Env.appID;
        // Env.appID is a static field. Setting it here, before any launch, means the app code
        // reads 6 from the very first screen.
        Env.appID = 6;
    }

    @After
    public void restore() {
        // @After runs even when the test failed, so later test classes always see the original
        // value.
        Env.appID = flavour;
    }

    /** The car tab, on its brand list. */
    private static CarProductMainActivity carTab() throws Exception {
        // Starts the server and the launcher, then shows the screen the launcher forwards to: the
        // tab frame.
        Activity frame = AppRun.launch();
        // The tag "product" brings the car tab to the front. Its screen is a group whose brandList
        // child holds the brand list.
        CarProductMainActivity cars = AppRun.tab(frame, "product");
        // The brand rows arrive from the server after the screen shows. This pause lets the rows
        // fill before callers read them.
        AppRun.settle(1500);
        return cars;
    }

    /** The screen's web view's last address, and the page the server gives for it. */
    private static String page(WebView web) throws Exception {
        // The shadow keeps only the address. The content is fetched again here, so a check sees
        // what the server serves for that address.
        String url = shadowOf(web).getLastLoadedUrl();
        // toASCIIString percent-encodes non-ASCII parts of the address, such as a Chinese series
        // name in the query, before URL opens it.
        try (InputStream in = new URL(new java.net.URI(url).toASCIIString()).openStream()) { // as the web view sends it
            // Putting the address before the body lets one contains check match either the page
            // text or its query.
            return url + "\n" + new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /**
     * An app link the page's client handles, read from the client's own code by its ending: these
     * schemes carry the maker's site name, so the stand-in pages leave them out.
     */
    private static String link(Object client, String ending) throws Exception {
        // The client's compiled class as a classpath resource. For example, a.b.Client becomes
        // a/b/Client.class.
        String name = client.getClass().getName().replace('.', '/') + ".class";
        try (InputStream in = client.getClass().getClassLoader().getResourceAsStream(name)) {
            // ISO-8859-1 maps every byte to one char. The class bytes therefore read without
            // decoding errors, and ASCII string constants come through intact.
            String code = new java.util.Scanner(in, "ISO-8859-1").useDelimiter("\\A").next();
            // Matches the scheme followed by printable ASCII from ! to ~. Each match stops at the
            // first byte outside that range.
            Matcher m = Pattern.compile("pcaction://[!-~]+").matcher(code);
            while (m.find()) {
                // The first constant with the wanted ending wins. Callers append their own query
                // to it, for example "-model-sale?" followed by "areaId=2&seq=1".
                if (m.group().endsWith(ending)) {
                    return m.group();
                }
            }
        }
        throw new AssertionError("no link ending " + ending);
    }

    /** Posts the form's values to the address, as the page's form does, and returns the answer. */
    private static String post(String url, String form) throws Exception {
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new URL(url).openConnection();
        post.setDoOutput(true);
        StringBuilder body = new StringBuilder();
        for (String pair : form.split("&")) {
            // Splits on the first '=' only, so a value that itself contains '=' stays whole.
            // "name=" gives an empty value.
            String[] kv = pair.split("=", 2);
            // Only the values are URL-encoded, in UTF-8, as a browser encodes form fields. The '&'
            // goes only between pairs.
            body.append(body.length() == 0 ? "" : "&").append(kv[0]).append('=').append(java.net.URLEncoder.encode(kv[1], "UTF-8"));
        }
        post.getOutputStream().write(body.toString().getBytes("UTF-8"));
        try (InputStream in = post.getInputStream()) {
            return new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** Touches the view at (x, y), down and up. */
    private static void touch(View view, float x, float y) {
        AppRun.reachable(view);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Both events carry time 0 and the same point, so the view sees a tap with no
            // movement. The coordinates are relative to the view.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        AppRun.settle(300);
    }

    /**
     * Finds the first laid-out row with a text equal to the given text, or ending in a space
     * followed by it. Only children currently on screen are searched, so a row scrolled away fails
     * with the visible texts listed.
     */
    private static int row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppRun.texts(list.getChildAt(i)).stream().anyMatch(t -> t.equals(text) || t.endsWith(" " + text))) {
                // The child index plus the first visible position gives the adapter position that
                // AppRun.tap expects.
                return list.getFirstVisiblePosition() + i;
            }
        }
        throw new AssertionError(text + " not in " + AppRun.texts(list));
    }

    /** The brand's page from the car tab's brand list. */
    private static CarBrandInsideActivity brand(Activity brands, String name) {
        ListView list = (ListView) brands.findViewById(R.id.car_brand_listview);
        AppRun.tap(list, row(list, name));
        return AppRun.next(CarBrandInsideActivity.class);
    }

    /** A series' page, from its brand's page. */
    private static CarSeriesTerminalMainActivity series(String brandName, String name) throws Exception {
        return series(carTab(), brandName, name);
    }

    private static CarSeriesTerminalMainActivity series(CarProductMainActivity cars, String brandName, String name) {
        // brandList is the tag of the brand screen inside the car tab's group. The brand's page
        // lists its series under maker headings.
        ListView list = (ListView) brand(AppRun.child(cars, "brandList"), brandName).findViewById(R.id.car_brand_inside_list);
        AppRun.tap(list, row(list, name));
        return AppRun.next(CarSeriesTerminalMainActivity.class);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T seriesTab(Activity series, int index, String tag) {
        LinearLayout tabs = (LinearLayout) series.findViewById(R.id.car_series_terminal_navicontent_layout);
        // The series tabs are children of a plain LinearLayout, chosen by index. As the tests use
        // them: 0 summary, 1 distributor, 2 quotation, 3 article, 4 koubei.
        AppRun.click(tabs.getChildAt(index));
        AppRun.settle(1500);
        // The tag must belong to the tab just clicked, or the caller's assignment fails with a
        // ClassCastException.
        return (T) AppRun.child(series, tag);
    }

    /** A model's page, from its series' models. */
    private static CarTypeActivity model(String brandName, String seriesName, int index) throws Exception {
        Activity summary = AppRun.child(series(brandName, seriesName), "summary");
        // The first row of the list is skipped, so index 0 taps position 1 and model(..., 1) taps
        // position 2.
        AppRun.tap((ListView) summary.findViewById(R.id.car_serials_summary_list), index + 1);
        return AppRun.next(CarTypeActivity.class);
    }

    @Test
    public void theCarTabListsBrandsByLetterAndPriceRangesWithItsMenu() throws Exception {
        CarProductMainActivity cars = carTab();
        Activity brands = AppRun.child(cars, "brandList");
        ListView list = (ListView) brands.findViewById(R.id.car_brand_listview);
        // Only rows that are laid out are read. The brands checked must be among the first on
        // screen, and their order is not checked.
        assertTrue(AppRun.texts(list).toString(), AppRun.texts(list).containsAll(Arrays.asList("奥迪", "宝马", "本田", "大众", "丰田")));
        // By position in the layout, the list's parent holds the letter strip as child 1 and the
        // letter shown while touching as child 2.
        View strip = ((ViewGroup) list.getParent()).getChildAt(1);
        AppRun.reachable(strip);
        // The strip picks its letter from the y of the touch. Here that is 5/8 of the strip's
        // height, where the check below expects D.
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, strip.getHeight() * 5 / 8f, 0));
        AppRun.settle(300);
        assertEquals("D", ((TextView) ((ViewGroup) list.getParent()).getChildAt(2)).getText().toString());

        // The left switch swaps the car tab's group to its price screen, tagged priceMain.
        AppRun.click(cars.findViewById(R.id.car_main_left_switch));
        AppRun.settle(1500);
        Activity prices = AppRun.child(cars, "priceMain");
        LinearLayout ranges = (LinearLayout) prices.findViewById(R.id.car_product_navicontent_layout);
        assertEquals("[10万以下, 10-20万, 20-40万, 40万以上]", AppRun.texts(ranges).toString());

        AppRun.click(cars.findViewById(R.id.car_main_right_favorite));
        // The right button opens a popup menu. The application's latest popup window is that menu,
        // and its entries are found by id.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        touch(menu.findViewById(R.id.car_collect_layout), 1, 1);
        // Each menu entry only starts a screen. Its intent is read here, and the screen is not
        // shown.
        assertEquals(CarFavoriteMainActivity.class.getName(), AppRun.nextStarted(3000).getComponent().getClassName());
        touch(menu.findViewById(R.id.car_vs_layout), 1, 1);
        assertEquals(ProductVsActivity.class.getName(), AppRun.nextStarted(3000).getComponent().getClassName());
    }

    @Test
    public void aBrandsSeriesByManufacturerAndAPriceRangesSeries() throws Exception {
        CarProductMainActivity cars = carTab();
        CarBrandInsideActivity vw = brand(AppRun.child(cars, "brandList"), "大众");
        List<String> texts = AppRun.texts(vw.findViewById(R.id.car_brand_inside_list));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("一汽-大众", "速腾", "迈腾", "上汽大众", "朗逸", "途观")));
        // Series are grouped by maker in order, so the second maker's heading comes after the
        // first maker's series.
        assertTrue(texts.indexOf("上汽大众") > texts.indexOf("迈腾"));

        AppRun.click(cars.findViewById(R.id.car_main_left_switch));
        AppRun.settle(1500);
        Activity prices = AppRun.child(cars, "priceMain");
        // Child 1 is the second price range. Its list screen is tagged serials1, matching that
        // index.
        AppRun.click(((LinearLayout) prices.findViewById(R.id.car_product_navicontent_layout)).getChildAt(1));
        AppRun.settle(1500);
        Activity serials = AppRun.child(prices, "serials1");
        ListView ranged = (ListView) serials.findViewById(R.id.car_price_listview);
        List<String> inRange = new java.util.ArrayList<String>(AppRun.texts(ranged));
        // Rows below the screen are not laid out. The texts are collected before and after
        // scrolling to the last row, then merged.
        AppRun.scrollTo(ranged, ranged.getAdapter().getCount() - 1); // the rows below the screen
        inRange.addAll(AppRun.texts(ranged));
        assertTrue(inRange.toString(), inRange.containsAll(Arrays.asList("广汽本田", "雅阁", "东风本田", "思域", "CR-V", "速腾")));
        // Series of the same brand outside this range must be missing, which shows the list is
        // filtered by price.
        assertTrue(inRange.toString(), !inRange.contains("迈腾") && !inRange.contains("朗逸"));
    }

    @Test
    public void aSeriesModelsDealersQuotationsArticlesReviewsAndPhotos() throws Exception {
        CarSeriesTerminalMainActivity series = series("大众", "速腾");
        Activity summary = AppRun.child(series, "summary");
        ListView models = (ListView) summary.findViewById(R.id.car_serials_summary_list);
        // Counts the adapter's rows, including any off screen, unlike the texts checks.
        assertEquals(5, models.getAdapter().getCount());
        assertTrue(AppRun.texts(models).contains("速腾 2012款 1.4T 手动 舒适型"));

        Activity dealers = seriesTab(series, 1, "distributor");
        // The dealer tab hands its HTML to loadDataWithBaseURL, so the data is read from the
        // shadow and not fetched.
        String dealerPage = shadowOf((WebView) dealers.findViewById(R.id.car_distributor_webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(dealerPage, dealerPage.contains("北京大众4S店 (4S)"));
        ListView quotes = (ListView) seriesTab(series, 2, "quotation").findViewById(R.id.car_series_article_act_listview);
        assertTrue(AppRun.texts(quotes).contains("速腾 广州行情（1）"));
        ListView articles = (ListView) seriesTab(series, 3, "article").findViewById(R.id.car_series_article_act_listview);
        assertTrue(AppRun.texts(articles).contains("速腾资讯（1）"));
        AppRun.tap(articles, 0);
        // Opening an article passes its id as an extra. Only the intent is checked.
        assertEquals("2001", AppRun.nextStarted(3000).getStringExtra("id"));
        Activity reviews = seriesTab(series, 4, "koubei");
        // Reviews load from an address, so page fetches it again.
        assertTrue(page((WebView) reviews.findViewById(R.id.car_serial_koubei)).contains("速腾 口碑"));

        // The picture layer on the summary tab opens the series' photo screen.
        AppRun.click(seriesTab(series, 0, "summary").findViewById(R.id.img_layer));
        CarSeriesPhotoActivity photos = AppRun.next(CarSeriesPhotoActivity.class);
        assertTrue(AppRun.texts(photos).toString(), AppRun.texts(photos).containsAll(Arrays.asList("外观(共3张)", "内饰(共3张)")));
        AppRun.click(photos.findViewById(R.id.car_serial_photo_more));
        Activity pictures = AppRun.next(cn.com.fentara.android.browser.module.onlineproduct.ImageListDisplayActivity.class);
        assertEquals(5, ((android.widget.GridView) pictures.findViewById(R.id.image_list_display_gridView)).getAdapter().getCount());
    }

    @Test
    public void aModelsDetailsParametersPhotosDealersMapPriceAndFavourite() throws Exception {
        CarTypeActivity model = model("大众", "速腾", 1);
        WebView web = (WebView) model.findViewById(R.id.car_type_webview);
        // The page text is kept, because the telephone link is later taken from it.
        String summary = page(web);
        assertTrue(summary.contains("北京经销商"));
        // The parameter tab reloads the same web view with another address, so a fresh page call
        // sees the new page.
        AppRun.click(model.findViewById(R.id.car_type_parameter_layout));
        assertTrue(page(web).contains("变速箱"));

        Object client = shadowOf(web).getWebViewClient();
        android.webkit.WebViewClient pages = shadowOf(web).getWebViewClient();
        // Handing the link to the client runs the app's own routing, as a tap in the page would.
        // photoTotal rides along in the query.
        pages.shouldOverrideUrlLoading(web, link(client, "-model-album/") + "?photoTotal=6");
        assertEquals("104112", AppRun.nextStarted(3000).getStringExtra("modelId"));
        // The dealer page opened here is for areaId 2. The dealer named below must belong to that
        // area.
        pages.shouldOverrideUrlLoading(web, link(client, "-model-sale?") + "areaId=2&seq=1");
        Activity dealer = AppRun.next(CarDistributorMessageActivity.class);
        String dealerPage = shadowOf((WebView) dealer.findViewById(R.id.car_distributor_message_webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(dealerPage, dealerPage.contains("上海大众4S店")); // the city chosen
        // The telephone link comes from the summary page's own HTML, so the number is whatever the
        // server put there.
        Matcher tel = Pattern.compile("href='(pcaction://webview_tel/[^']+)'").matcher(summary);
        assertTrue(tel.find());
        pages.shouldOverrideUrlLoading(web, tel.group(1));
        assertEquals("tel:" + tel.group(1).substring(tel.group(1).lastIndexOf('/') + 1), AppRun.nextStarted(3000).getDataString());
        // The same coded sample goes in both coordinates. The map screen must decode both and draw
        // exactly one overlay.
        pages.shouldOverrideUrlLoading(web, link(client, "-model-map") + "?jing=" + CODED + "&wei=" + CODED + "&name=北京大众4S店&address=人民路2号");
        Intent map = AppRun.nextStarted(3000);
        assertEquals("北京大众4S店", map.getStringExtra("name"));
        // The map intent is shown by hand, because only its extras were read so far.
        Activity shown = AppRun.show(map);
        assertEquals(1, ((com.mapabc.mapapi.map.MapView) shown.findViewById(R.id.mapView)).getOverlays().size());
        pages.shouldOverrideUrlLoading(web, link(client, "-ask4price?") + "modelId=104112&modelName=速腾");
        Activity ask = AppRun.next(QueryPriceActivity.class);
        WebView form = (WebView) ask.findViewById(R.id.webview);
        String askPage = page(form);
        assertTrue(askPage.contains("询价：速腾"));
        // The form's action attribute is the address its posts go to. The posts below go straight
        // there, bypassing the web view.
        Matcher action = Pattern.compile("action='([^']+)'").matcher(askPage);
        assertTrue(action.find());
        // A short phone number and an empty name are each refused with their own message. Only the
        // third post is valid.
        assertTrue(post(action.group(1), "name=小王&tel=12345&areaId=2&modelId=104112").contains("请填写正确的电话号码"));
        assertTrue(post(action.group(1), "name=&tel=13800138000&areaId=2&modelId=104112").contains("请填写您的姓名"));
        assertTrue(post(action.group(1), "name=小王&tel=13800138000&areaId=2&modelId=104112").contains("上海的经销商"));
        // A GET on the same address with modelId lists the kept inquiries as JSON.
        try (InputStream kept = new URL(action.group(1) + "?modelId=104112").openStream()) {
            String inquiries = new java.util.Scanner(kept, "UTF-8").useDelimiter("\\A").next();
            // Splitting on the tel key gives 2 parts when exactly one entry is stored, and 3 when
            // there are two.
            assertTrue(inquiries, inquiries.contains("\"name\":\"小王\"") && inquiries.contains("\"city\":\"上海\"")
                    && inquiries.split("\"tel\"").length == 2); // the good one only
        }
        // ret=0 on the result link makes the price screen report success with a toast.
        shadowOf(form).getWebViewClient().shouldOverrideUrlLoading(form, link(shadowOf(form).getWebViewClient(), "-result") + "?ret=0");
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        AppRun.click(model.findViewById(R.id.car_type_favorite_layout));
        // Afterwards, the favourites database must hold id 104112 with type 3, as
        // checkAutoFavorite looks it up.
        cn.com.fentara.android.browser.model.AutoFavorite saved = new cn.com.fentara.android.browser.model.AutoFavorite();
        saved.setId("104112");
        saved.setType(3);
        assertTrue(cn.com.fentara.android.common.db.AutoFavoriteDBHelper.checkAutoFavorite(saved));
    }

    /** Picks a model for the comparison through the brand choice list; back on the comparison. */
    private static ProductVsActivity pick(ProductVsActivity vs, int addLayout, String brandName, String seriesName) {
        // The add button starts the brand choice list. The flow then picks a brand, a series and
        // the first model, and the comparison screen is started again and returned.
        AppRun.click(vs.findViewById(addLayout));
        CarBrandChoiceListActivity choice = AppRun.next(CarBrandChoiceListActivity.class);
        ListView serials = (ListView) brand(AppRun.child(choice, "brandList"), brandName).findViewById(R.id.car_brand_inside_list);
        AppRun.tap(serials, row(serials, seriesName));
        CarSeriesSummaryListActivity models = AppRun.next(CarSeriesSummaryListActivity.class);
        AppRun.tap((ListView) models.findViewById(R.id.car_serials_summary_list), 1);
        return AppRun.next(ProductVsActivity.class);
    }

    @Test
    public void compareTwoModelsPickedFromTheBrandChoiceList() throws Exception {
        CarProductMainActivity cars = carTab();
        AppRun.click(cars.findViewById(R.id.car_main_right_favorite));
        // The comparison screen is reached through the popup menu's compare entry.
        touch(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.car_vs_layout), 1, 1);
        ProductVsActivity vs = AppRun.next(ProductVsActivity.class);
        vs = pick(vs, R.id.left_add_layout, "大众", "速腾");
        vs = pick(vs, R.id.right_add_layout, "丰田", "凯美瑞");
        String left = ((TextView) vs.findViewById(R.id.product_vs_left_text)).getText().toString();
        String right = ((TextView) vs.findViewById(R.id.product_vs_right_text)).getText().toString();
        assertEquals("[速腾 2012款 1.4T 手动 舒适型, 凯美瑞 2012款 1.4T 手动 舒适型]", Arrays.asList(left, right).toString().contains("凯美瑞") && left.startsWith("速腾") ? Arrays.asList(left, right).toString() : Arrays.asList(right, left).toString());
        String result = page((WebView) vs.findViewById(R.id.contrast_result_view));
        assertTrue(result, result.contains("速腾 2012款 1.4T 手动 舒适型") && result.contains("凯美瑞 2012款 1.4T 手动 舒适型"));
        vs.onBackPressed(); // leaving ends the comparison
        AppRun.settle(300);
        // Confirming the dialog must clear AutoApiService.isContrast and finish the screen.
        AppRun.click(((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        assertTrue(!AutoApiService.isContrast && vs.isFinishing());
    }

    @Test
    public void theCarFinderPagesItsResultsAndCarSearchFindsSeries() throws Exception {
        Activity brands = AppRun.child(carTab(), "brandList");
        AppRun.click(brands.findViewById(R.id.car_search_button));
        // An empty query only shows a toast.
        assertEquals("搜索内容不能空!", ShadowToast.getTextOfLatestToast());
        ((EditText) brands.findViewById(R.id.car_search_input_edit)).setText("大众");
        AppRun.click(brands.findViewById(R.id.car_search_button));
        CarSearchResultActivity found = AppRun.next(CarSearchResultActivity.class);
        ListView list = (ListView) found.findViewById(R.id.car_result_listview);
        // The adapter holds one row beyond the results, so this means 4 matches. The counts of 20
        // and 29 below are taken the same way.
        assertEquals(4, list.getAdapter().getCount() - 1);
        AppRun.tap(list, 0);
        assertEquals(CarSeriesTerminalMainActivity.class.getName(), AppRun.nextStarted(3000).getComponent().getClassName());

        View field = brands.findViewById(R.id.car_search_input_edit);
        // The field is touched first, as a user does, before the finder button is clicked.
        touch(field, 1, 1);
        AppRun.click(brands.findViewById(R.id.car_high_select));
        CarProductSelectMachineActivity finder = AppRun.next(CarProductSelectMachineActivity.class);
        ListView conditions = (ListView) finder.findViewById(R.id.product_selectmachine_listview);
        // Row 1 of the conditions opens its options as a separate screen. Robolectric does not
        // deliver that screen's result, so it is handed back by hand below.
        AppRun.tap(conditions, 1);
        Intent pick = AppRun.nextStarted(3000);
        Activity ranges = AppRun.show(pick);
        AppRun.settle(500);
        ListView options = (ListView) ranges.findViewById(R.id.product_selectmachine_detail_listview);
        View range = options.getChildAt(row(options, "20-40万"));
        // Touches the list at the centre of the option's row, so the list's own touch handling
        // selects the option.
        touch(options, 20, range.getTop() + range.getHeight() / 2f);
        AppRun.click(ranges.findViewById(R.id.app_banner_right_button));
        // Result code 2 is the code the finder takes from its option screen.
        shadowOf(finder).receiveResult(pick, 2, shadowOf(ranges).getResultIntent());
        AppRun.settle(1500);
        // With the 20-40万 range chosen, the finder's count must read 29.
        assertEquals("共有29个结果符合条件", ((TextView) finder.findViewById(R.id.online_product_select_use_number)).getText().toString());
        AppRun.tap(conditions, 1); // 取消选择 clears the condition again
        Intent clear = AppRun.nextStarted(3000);
        Activity again = AppRun.show(clear);
        AppRun.settle(500);
        ListView cleared = (ListView) again.findViewById(R.id.product_selectmachine_detail_listview);
        // The first option, which sets no condition, is picked. The count text must then return to
        // its prompt.
        touch(cleared, 20, cleared.getChildAt(0).getTop() + cleared.getChildAt(0).getHeight() / 2f);
        AppRun.click(again.findViewById(R.id.app_banner_right_button));
        shadowOf(finder).receiveResult(clear, 2, shadowOf(again).getResultIntent());
        AppRun.settle(1500);
        assertEquals("请选择筛选条件", ((TextView) finder.findViewById(R.id.online_product_select_use_number)).getText().toString());
        AppRun.tap(conditions, 1);
        Intent pickAgain = AppRun.nextStarted(3000);
        Activity rangesAgain = AppRun.show(pickAgain);
        AppRun.settle(500);
        options = (ListView) rangesAgain.findViewById(R.id.product_selectmachine_detail_listview);
        range = options.getChildAt(row(options, "20-40万"));
        touch(options, 20, range.getTop() + range.getHeight() / 2f);
        AppRun.click(rangesAgain.findViewById(R.id.app_banner_right_button));
        shadowOf(finder).receiveResult(pickAgain, 2, shadowOf(rangesAgain).getResultIntent());
        AppRun.settle(1500);
        AppRun.click(finder.findViewById(R.id.car_search_btn));
        CarSearchResultActivity models = AppRun.next(CarSearchResultActivity.class);
        ListView results = (ListView) models.findViewById(R.id.car_result_listview);
        // The first load holds 20 results. Scrolling to the end must load the remaining 9, making
        // 29.
        assertEquals(20, results.getAdapter().getCount() - 1);
        AppRun.scrollToEnd(results);
        assertEquals(29, results.getAdapter().getCount() - 1);
        AppRun.scrollTo(results, 0);
        AppRun.tap(results, 0);
        CarTypeActivity model = AppRun.next(CarTypeActivity.class); // opened without a name, which it fetches
        AppRun.reachable(model.findViewById(R.id.car_type_vs_button));
    }

    @Test
    public void favouritesListOpenAndDelete() throws Exception {
        CarProductMainActivity cars = carTab();
        CarSeriesTerminalMainActivity series = series(cars, "本田", "雅阁");
        // Favouriting the series and then one of its models fills both favourites tabs.
        AppRun.click(series.findViewById(R.id.car_series_favolite_button));
        AppRun.tap((ListView) AppRun.child(series, "summary").findViewById(R.id.car_serials_summary_list), 1);
        AppRun.click(AppRun.next(CarTypeActivity.class).findViewById(R.id.car_type_favorite_layout));

        AppRun.click(cars.findViewById(R.id.car_main_right_favorite));
        touch(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.car_collect_layout), 1, 1);
        CarFavoriteMainActivity favourites = AppRun.next(CarFavoriteMainActivity.class);
        // option1 lists the favourite models and option2 the favourite series.
        ListView models = (ListView) AppRun.child(favourites, "option1").findViewById(R.id.car_favorite_activity_list);
        assertTrue(AppRun.texts(models).toString(), AppRun.texts(models).contains("雅阁 2012款 1.4T 手动 舒适型"));
        AppRun.click(favourites.findViewById(R.id.gallery_image_option2));
        Activity seriesList = AppRun.child(favourites, "option2");
        ListView serials = (ListView) seriesList.findViewById(R.id.car_favorite_activity_list);
        assertEquals("[雅阁]", AppRun.texts(serials).toString());
        AppRun.tap(serials, 0);
        // Opening the favourite series must pass id 311 to its page.
        assertEquals("311", AppRun.nextStarted(3000).getStringExtra("id"));

        AppRun.click(favourites.findViewById(R.id.care_favorite_edit));
        android.app.AlertDialog menu = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
        // The edit menu's first item, followed by the confirmation, must leave the series list
        // empty.
        shadowOf(menu).clickOnItem(0);
        AppRun.settle(300);
        AppRun.click(((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        assertEquals(0, serials.getAdapter().getCount());
    }

    @Test
    public void switchingTheCityChangesTheQuotations() throws Exception {
        Activity quotes = seriesTab(series("大众", "速腾"), 2, "quotation");
        ListView list = (ListView) quotes.findViewById(R.id.car_series_article_act_listview);
        assertTrue(AppRun.texts(list).contains("速腾 广州行情（1）"));
        // The city button opens the city switch screen, whose result is handed back by hand below.
        AppRun.click(quotes.findViewById(R.id.btn));
        Intent pick = AppRun.nextStarted(3000);
        CarCitySwitchActivity cities = AppRun.show(pick);
        AppRun.settle(1500);
        ListView names = (ListView) cities.findViewById(R.id.citySwitchListView);
        AppRun.tap(names, row(names, "上海"));
        // Tapping a city ends the switch screen at once.
        assertTrue(cities.isFinishing());
        shadowOf(quotes).receiveResult(pick, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
        AppRun.settle(1500);
        // The button must show the chosen city, and the quotations must reload for it.
        assertEquals("上海", ((TextView) quotes.findViewById(R.id.btn)).getText().toString());
        assertTrue(AppRun.texts(list).toString(), AppRun.texts(list).contains("速腾 上海行情（1）"));
    }

    @Test
    public void reviewASeriesGoodOrBadLoggedInOnly() throws Exception {
        Activity reviews = seriesTab(series("宝马", "宝马X1"), 4, "koubei");
        WebView web = (WebView) reviews.findViewById(R.id.car_serial_koubei);
        String pageUrl = shadowOf(web).getLastLoadedUrl();
        // A page link asking to post a comment opens the comment screen.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "pcaction://postComment/212");
        CarCommentActivity comment = AppRun.next(CarCommentActivity.class);
        AppRun.click(comment.findViewById(R.id.car_comment_send));
        AppRun.settle(500);
        // Sending before choosing a score or writing text is refused.
        assertEquals("评分内容不能为空!", ShadowToast.getTextOfLatestToast());

        AppRun.click(comment.findViewById(R.id.car_comment_login));
        // Signs in on the login screen that the comment screen started. Its result is handed back,
        // so the button must turn into sign-out.
        AppRun.logIn(comment);
        assertEquals("注销", ((TextView) comment.findViewById(R.id.car_comment_login)).getText().toString());

        AppRun.click(comment.findViewById(R.id.car_comment_level_layout));
        ((EditText) comment.findViewById(R.id.car_comment_input_content)).setText("油耗偏高");
        AppRun.click(comment.findViewById(R.id.car_comment_send));
        // The screen finishes once the post succeeds.
        AppRun.waitFor(5000, () -> comment.isFinishing());
        assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
        // The review page is fetched again, and must show the new review under the account's name.
        try (InputStream in = new URL(pageUrl).openStream()) {
            assertTrue(new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("fentara 差评：油耗偏高"));
        }
        AppRun.click(comment.findViewById(R.id.car_comment_login)); // signs out again
    }
}
