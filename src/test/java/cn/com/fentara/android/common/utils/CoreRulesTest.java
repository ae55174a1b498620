/*
 * Checks the app's core helpers on their own: Config read from assets without network, URIUtils
 * routing of fentara links, the tables in Env.dbHelper's database, CacheManager expiry, and
 * HttpUtils' cached download and send. A local HttpServer is started on a free port for each test.
 * It answers every path with "hit N", where N counts all requests that server has taken, so a body
 * shows which request produced it. The field status sets the answer code, and the download tests
 * rely on the counter starting at 1 in each test.
 */
package cn.com.fentara.android.common.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.database.Cursor;


import cn.com.fentara.android.browser.module.bbs.BbsTopicBrowserActivity;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.framework.cache.CacheManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    private HttpServer server;
    /**
     * Counts requests across all paths of this test's server. For example, a body of hit 2 came
     * from the second request.
     */
    private final AtomicInteger hits = new AtomicInteger();
    /**
     * volatile because the server's handler thread reads it while the test thread changes it
     * between calls.
     */
    private volatile int status = 200;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, which url() reads back from the server's
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = ("hit " + hits.incrementAndGet()).getBytes("UTF-8");
            // The length sent is the exact byte count of the UTF-8 body, so the answer has a fixed
            // length. A 500 answer still carries a body.
            exchange.sendResponseHeaders(status, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
        // HttpUtils' client is shut down together with the server at the end of each test.
        HttpUtils.shutdownHttpClient();
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void configReadsTheAssetsInterfacesAdsAndLists() {
        // initWithoutNetwork reads the configuration from the app's assets. A missing key gives
        // null for interfaces and lists, but an empty string for an ad id.
        cn.com.fentara.android.browser.Config.initWithoutNetwork(RuntimeEnvironment.getApplication());
        assertTrue(cn.com.fentara.android.browser.Config.getConfigSize() > 0);
        assertTrue(cn.com.fentara.android.browser.Config.getInterface("intf-mrobot-article-list").startsWith("http://127.0.0.1:"));
        assertNull(cn.com.fentara.android.browser.Config.getInterface("intf-none"));
        assertEquals("1001", cn.com.fentara.android.browser.Config.getAdId("ad-reopen"));
        assertEquals("", cn.com.fentara.android.browser.Config.getAdId("ad-none"));
        List<cn.com.fentara.android.browser.Config.ConfigItem> market = cn.com.fentara.android.browser.Config.getConfig("market");
        assertEquals(3, market.size());
        assertEquals("电脑", market.get(0).getName());
        assertNull(cn.com.fentara.android.browser.Config.getConfig("none"));
        assertEquals(101, cn.com.fentara.android.browser.Config.COUNTER_COMMENT);
    }

    @Test
    public void uriRoutesTheAppsLinksWithIdAndQuery() {
        // A fentara link names its screen by the host, here bbs-topic. The first path segment
        // becomes the extra id, and each query pair becomes an extra of its name, so ?pageNo=2
        // gives pageNo 2.
        assertTrue(URIUtils.hasURI("fentara://bbs-topic/123?pageNo=2"));
        assertEquals("帖子内容", URIUtils.getURIName("fentara://bbs-topic/123"));
        Intent intent = URIUtils.getIntent("fentara://bbs-topic/123?pageNo=2", RuntimeEnvironment.getApplication());
        assertEquals(BbsTopicBrowserActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("123", intent.getStringExtra("id"));
        assertEquals("2", intent.getStringExtra("pageNo"));

        // Unknown hosts, other schemes and null are not links of the app. For them getIntent gives
        // null and gotoURI gives false.
        assertFalse(URIUtils.hasURI("fentara://other/1"));
        assertFalse(URIUtils.hasURI("http://bbs-topic/1"));
        assertFalse(URIUtils.hasURI(null));
        assertNull(URIUtils.getIntent("fentara://other/1", RuntimeEnvironment.getApplication()));
        assertFalse(URIUtils.gotoURI("fentara://other/1", RuntimeEnvironment.getApplication()));
    }

    @Test
    public void theAppsDatabaseHoldsEveryTableOfItsCreateSql() {
        // sqlite_master lists every table. containsAll lets the database hold more tables than the
        // ones named here.
        Cursor cursor = Env.dbHelper.getReadableDatabase().rawQuery("select name from sqlite_master where type='table'", null);
        Set<String> tables = new HashSet<String>();
        while (cursor.moveToNext()) {
            tables.add(cursor.getString(0));
        }
        cursor.close();
        assertTrue(tables.containsAll(Arrays.asList("favorites_data", "user_favorites_data", "passport_data",
                "platform_user_data", "bbs_history_data", "bbs_favorite_data", "channel_data", "games_channel_data",
                "article_see_history_data", "user_activity_data", "app_info")));
    }

    @Test
    public void cacheEntryIsStaleAfterItsExpiryButStillThereIgnoringIt() throws IOException {
        // The last argument is the entry's lifetime: 60 keeps it fresh, while 0 makes it expired
        // at once. getCacheIgnoreExpire still returns the expired entry.
        CacheManager.setCache("http://a/fresh", "fresh".getBytes(), CacheManager.STORE_INTERNAL, 60);
        CacheManager.setCache("http://a/stale", "stale".getBytes(), CacheManager.STORE_INTERNAL, 0);

        assertArrayEquals("fresh".getBytes(), CacheManager.getCache("http://a/fresh"));
        assertNull(CacheManager.getCache("http://a/stale"));
        assertArrayEquals("stale".getBytes(), CacheManager.getCacheIgnoreExpire("http://a/stale"));
        assertNull(CacheManager.getCacheIgnoreExpire("http://a/none"));

        // clearAllCache removes fresh entries too, not only expired ones.
        CacheManager.clearAllCache();
        assertNull(CacheManager.getCacheIgnoreExpire("http://a/fresh"));
    }

    @Test
    public void downloadWithCacheFetchesOnceWhileFreshAndAgainWhenForcedOrStale() throws IOException {
        String fresh = url("/fresh");
        // downloadWithCache returns the cached file. With lifetime 3600 and force false, the
        // second call is answered from the cache (still hit 1). With force true, it fetches again
        // (hit 2).
        assertEquals("hit 1", FileUtils.readTextFile(HttpUtils.downloadWithCache(fresh, 1, 3600, false)));
        assertEquals("hit 1", FileUtils.readTextFile(HttpUtils.downloadWithCache(fresh, 1, 3600, false)));
        assertEquals("hit 2", FileUtils.readTextFile(HttpUtils.downloadWithCache(fresh, 1, 3600, true)));

        String stale = url("/stale");
        assertNull(HttpUtils.getCacheIgnoreExpire(stale));
        // With a lifetime of 0 the entry is stale at once, so each call fetches: first hit 3, then
        // hit 4. Each time a copy is still kept for getCacheIgnoreExpire.
        assertEquals("hit 3", FileUtils.readTextFile(HttpUtils.downloadWithCache(stale, 1, 0, false)));
        assertEquals("hit 4", FileUtils.readTextFile(HttpUtils.downloadWithCache(stale, 1, 0, false)));
        assertNotNull(HttpUtils.getCacheIgnoreExpire(stale));
    }

    @Test
    public void failedAnswerThrowsAndKeepsTheOldCopy() throws IOException {
        String u = url("/x");
        // The first download caches hit 1 with lifetime 0, so the next call has to go to the
        // server.
        HttpUtils.downloadWithCache(u, 1, 0, false);
        status = 500;
        try {
            HttpUtils.downloadWithCache(u, 1, 0, false);
            fail("a 500 answer must throw");
        } catch (IOException expected) {
        }
        // The 500 answer did not replace the cached copy, which still reads hit 1.
        assertEquals("hit 1", FileUtils.readTextFile(HttpUtils.getCacheIgnoreExpire(u)));
        // sendData returns false for the 500 answer and true once status is back to 200; null is
        // passed as the data.
        assertFalse(HttpUtils.sendData(u, null));
        status = 200;
        assertTrue(HttpUtils.sendData(u, null));
    }
}
