/*
 * Tests shared behaviour the app's modules lean on: the async HTTP client's caching and failure
 * reports, pull-to-refresh, ad plans per channel, and passport login. setUp starts StandInServer,
 * initialises Config without the network and starts a local HttpServer on a free port whose
 * answers carry a running request count; tearDown stops it after each test. get() runs one request
 * through AsyncHttpClient and returns what its JSON handler reported, so the cache tests can tell
 * a cached answer from a fresh one by the count.
 */
package cn.com.fentara.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import cn.com.fentara.android.AppRun;
import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.utils.AdUtils;
import cn.com.fentara.android.common.pullrefresh.widget.PullToRefreshBase;
import cn.com.fentara.android.common.pullrefresh.widget.PullToRefreshListView;
import cn.com.fentara.android.common.service.PassportService;
import cn.com.fentara.android.common.utils.AccoutUtils;
import cn.com.fentara.android.framework.http.client.AsyncHttpClient;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.android.framework.http.client.JsonHttpResponseHandler;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SharedRulesTest {

    private HttpServer server;
    /**
     * Shared by all requests of one test; the number in each answer shows how many requests
     * reached the server so far.
     */
    private final AtomicInteger hits = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        Config.initWithoutNetwork(RuntimeEnvironment.getApplication());
        // Port 0 lets the system pick a free port, which url() reads back from the bound address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Paths under /bad answer "not json" without counting; every other path counts and
            // answers {"hit":n}, including /missing, which is still sent with status 404.
            byte[] body = (path.startsWith("/bad") ? "not json" : "{\"hit\":" + hits.incrementAndGet() + "}").getBytes("UTF-8");
            exchange.sendResponseHeaders(path.startsWith("/missing") ? 404 : 200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        // Stops with no delay so the next test binds a new server.
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Gets the URL through the async client; the results the handler got, in order. */
    private List<String> get(String url, CacheParams params) {
        final List<String> results = new ArrayList<String>();
        // Every outcome is added to one list, a success as "hit n" and a failure as its content,
        // so the order of handler calls is kept.
        AsyncHttpClient.getHttpClientInstance().get(RuntimeEnvironment.getApplication(), url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                results.add("hit " + response.optInt("hit"));
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // A body that does not parse reaches onFailure with a JSONException and its raw
                // content, which the test tells apart from an HTTP failure.
                results.add((error instanceof JSONException ? "json error " : "failure ") + content);
            }
        });
        // Waits for the first handler call; if none comes in time, the list is returned as it is
        // and the assertions see it empty.
        AppRun.waitFor(5000, new Callable<Boolean>() {
            public Boolean call() {
                return !results.isEmpty();
            }
        });
        return results;
    }

    @Test
    public void asyncClientServesAFreshCacheAndFetchesWhenExpiredOrRefreshed() {
        // First fetch of /a counts 1; the repeat with an expiry of 3600 must be served from the
        // cache, so the counter stays at 1.
        assertEquals("[hit 1]", get(url("/a"), new CacheParams(1, 3600, false)).toString());
        assertEquals("[hit 1]", get(url("/a"), new CacheParams(1, 3600, false)).toString());
        // The refresh flag forces a real fetch even while the cache is fresh, giving 2.
        assertEquals("[hit 2]", get(url("/a"), new CacheParams(1, 3600, true)).toString());
        // With expiry 0, every request for /b goes to the server, so the counts go 3 then 4.
        assertEquals("[hit 3]", get(url("/b"), new CacheParams(1, 0, false)).toString());
        assertEquals("[hit 4]", get(url("/b"), new CacheParams(1, 0, false)).toString());
    }

    @Test
    public void asyncClientReportsFailedAnswersAndBodiesThatAreNotJson() {
        // The count in the 404 body is not checked; only the failure prefix is.
        assertTrue(get(url("/missing"), new CacheParams(1, 0, false)).get(0).startsWith("failure "));
        // The content passed to onFailure is the raw body.
        assertEquals("[json error not json]", get(url("/bad"), new CacheParams(1, 0, false)).toString());
    }

    private static void touch(PullToRefreshListView view, int action, float y) {
        // Each event is placed at x 10 and y taken as given, both in view coordinates.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0);
        // As a parent would, a move or up event reaches onTouchEvent only if onInterceptTouchEvent
        // takes it; a down always does.
        if (!view.onInterceptTouchEvent(event) && action != MotionEvent.ACTION_DOWN) {
            return;
        }
        view.onTouchEvent(event);
    }

    @Test
    public void pullToRefreshRefreshesOnlyWhenPulledFarEnoughUntilComplete() {
        PullToRefreshListView view = new PullToRefreshListView(RuntimeEnvironment.getApplication());
        final AtomicInteger refreshes = new AtomicInteger();
        view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            public void onRefresh() {
                refreshes.incrementAndGet();
            }
        });
        touch(view, MotionEvent.ACTION_DOWN, 0);
        // A 40-pixel pull must end without a refresh, while the 400-pixel pull below starts
        // exactly one.
        touch(view, MotionEvent.ACTION_MOVE, 40);
        touch(view, MotionEvent.ACTION_UP, 40);
        assertEquals(0, refreshes.get());
        assertFalse(view.isRefreshing());

        touch(view, MotionEvent.ACTION_DOWN, 0);
        touch(view, MotionEvent.ACTION_MOVE, 400);
        touch(view, MotionEvent.ACTION_UP, 400);
        assertEquals(1, refreshes.get());
        assertTrue(view.isRefreshing());

        // Refreshing stays on until onRefreshComplete is called.
        view.onRefreshComplete();
        assertFalse(view.isRefreshing());
    }

    @Test
    public void adPlanGivesTheChannelsOwnAdFirstThenTheOneForEveryChannel() {
        // Loads the plans for the id Config gives "ad-plan", then waits until channel "1" has an
        // ad at "1004".
        AdUtils.updateAdPlans(RuntimeEnvironment.getApplication(), Config.getAdId("ad-plan"));
        AppRun.waitFor(5000, new Callable<Boolean>() {
            public Boolean call() {
                return AdUtils.getCachedAdInfo("1", "1004") != null;
            }
        });
        // Channel 1 has its own image at that position, channel 7 falls back to the shared image,
        // and position "9999" has no ad.
        assertTrue(AdUtils.getCachedAdInfo("1", "1004").getContent().endsWith("bottom-1.png"));
        assertTrue(AdUtils.getCachedAdInfo("7", "1004").getContent().endsWith("bottom.png"));
        assertEquals("风塔拉商城 全场包邮", AdUtils.getCachedAdInfo("7", "1003").getContent());
        assertNull(AdUtils.getCachedAdInfo("1", "9999"));
    }

    @Test
    public void passportLoginAcceptsTheRightPasswordOnly() {
        // An empty password and a wrong one give their own codes and leave no one logged in.
        assertEquals(AccoutUtils.LOGIN_EMPTY, AccoutUtils.login("fentara", ""));
        assertEquals(AccoutUtils.LOGIN_WRONG, AccoutUtils.login("fentara", "wrong"));
        assertFalse(PassportService.isLogin());

        assertEquals(AccoutUtils.LOGIN_SUCCESS, AccoutUtils.login("fentara", "123456"));
        assertTrue(PassportService.isLogin());
        assertEquals("fentara", PassportService.getPassportUserName());
        assertEquals("fentara", AccoutUtils.getAccout().getUsername());

        // Logging out must also clear the stored account.
        assertTrue(PassportService.loginOut());
        assertNull(AccoutUtils.getAccout());
    }
}
