/*
 * Holds one lazily built HTTP client shared across the app, and the calls built on it: a
 * message-style invoke, a text GET, a form send, file downloads, and downloads kept through
 * CacheManager. The client is made by init or by the first getHttpClient, pools connections in a
 * thread-safe manager with 20-second connect and read timeouts, and is dropped by
 * shutdownHttpClient, after which the next call builds a new one. getBytes is the common GET path
 * of invokeText, download and downloadWithCache, and turns any status but 200 into an IOException.
 * The three client methods share the class lock.
 */
package cn.com.fentara.android.common.utils;

import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.framework.cache.CacheManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The app's shared HTTP client, and downloads through CacheManager. The client follows the JVM's
 * proxy settings (http.proxyHost, http.proxyPort, http.nonProxyHosts).
 */
public class HttpUtils {

    public static final int GET = 0;
    public static final int POST = 1;

    /**
     * In milliseconds: 20000, used both for connecting and for waiting on reads.
     */
    private static final int TIMEOUT = 20 * 1000;

    private static HttpClient httpClient;

    public static synchronized void init() {
        // A second call keeps the first client, so a user agent set in Env after it ran only takes
        // effect after shutdownHttpClient.
        if (httpClient == null) {
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
            HttpConnectionParams.setSoTimeout(params, TIMEOUT);
            // Without Env.userAgent the library's default agent is sent.
            if (Env.userAgent != null) {
                HttpProtocolParams.setUserAgent(params, Env.userAgent);
            }
            SchemeRegistry schemes = new SchemeRegistry();
            schemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            // The thread-safe manager lets many threads run requests on the one client at the same
            // time.
            DefaultHttpClient client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemes), params);
            // Routes are chosen through the default ProxySelector, which reads the JVM proxy
            // properties.
            client.setRoutePlanner(new ProxySelectorRoutePlanner(schemes, ProxySelector.getDefault()));
            httpClient = client;
        }
    }

    public static synchronized HttpClient getHttpClient() {
        // init takes the same class lock; Java monitors are re-entrant, so calling it while
        // holding the lock is allowed.
        if (httpClient == null) {
            init();
        }
        return httpClient;
    }

    public static synchronized void shutdownHttpClient() {
        if (httpClient != null) {
            // Closes the pooled connections; a request still running on another thread may then
            // fail.
            httpClient.getConnectionManager().shutdown();
            httpClient = null;
        }
    }

    /** A request and, after invoke, its answer. */
    public static class HttpMessage {
        private String url;
        /**
         * Defaults to GET; any value other than POST also means GET, since request only tests for
         * POST.
         */
        private int requestMethod = GET;
        private int statusCode;
        /**
         * Null until invoke, and still null after it when the answer has no body.
         */
        private String responseString;

        public void setUrl(String url) {
            this.url = url;
        }

        /** 0 GET, 1 POST. */
        public void setRequestMethod(int requestMethod) {
            this.requestMethod = requestMethod;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public String getResponseString() {
            return responseString;
        }
    }

    /**
     * Builds a POST with the params as a UTF-8 form, or a plain GET; for a GET the params are not
     * added to the URL.
     */
    private static HttpUriRequest request(String url, int method, Map<String, String> params) throws IOException {
        if (method == POST) {
            HttpPost post = new HttpPost(url);
            if (params != null) {
                List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                }
                post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
            }
            return post;
        }
        return new HttpGet(url);
    }

    /** Sends the message and fills in its status and body. */
    public static HttpMessage invoke(HttpMessage message) throws IOException {
        // A non-200 answer does not throw here; the status is only recorded for the caller to
        // read.
        HttpResponse response = getHttpClient().execute(request(message.url, message.requestMethod, null));
        message.statusCode = response.getStatusLine().getStatusCode();
        HttpEntity entity = response.getEntity();
        message.responseString = entity == null ? null : EntityUtils.toString(entity, "UTF-8");
        return message;
    }

    /** The body of a GET; an answer other than 200 throws. */
    public static String invokeText(String url) throws IOException {
        return new String(getBytes(url), "UTF-8");
    }

    private static byte[] getBytes(String url) throws IOException {
        HttpResponse response = getHttpClient().execute(new HttpGet(url));
        int status = response.getStatusLine().getStatusCode();
        HttpEntity entity = response.getEntity();
        // The body is read before the status check so the connection is freed even on an error; a
        // 404 then throws "HTTP 404 for " plus the URL.
        byte[] body = entity == null ? new byte[0] : EntityUtils.toByteArray(entity);
        if (status != 200) {
            throw new IOException("HTTP " + status + " for " + url);
        }
        return body;
    }

    /**
     * Sends the params, by POST, or a GET when there are none; true when the server answered
     * 200.
     */
    public static boolean sendData(String url, Map<String, String> params) {
        try {
            // Null params means GET, while an empty map still means a POST with an empty form.
            HttpResponse response = getHttpClient().execute(request(url, params == null ? GET : POST, params));
            if (response.getEntity() != null) {
                // Consuming the body frees the pooled connection; its content is discarded.
                EntityUtils.consume(response.getEntity());
            }
            return response.getStatusLine().getStatusCode() == 200;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Saves the body of a GET in the file, or adds it to its end when append is set. */
    public static void download(String url, File file, boolean append) throws IOException {
        // The whole body is fetched before the file is opened, so a failed download leaves an
        // existing file untouched even when append is false.
        byte[] body = getBytes(url);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // With append set, bytes go after the current end; otherwise the file is truncated first.
        OutputStream out = new FileOutputStream(file, append);
        try {
            out.write(body);
        } finally {
            out.close();
        }
    }

    /**
     * The cached copy of the URL while it is fresh, else a new download, kept for expireSeconds
     * (storeType as CacheManager's). forceRefresh always downloads. A failed download throws.
     */
    public static File downloadWithCache(String url, int storeType, int expireSeconds, boolean forceRefresh)
            throws IOException {
        if (!forceRefresh) {
            // Per the contract above, only a fresh entry comes back here; null falls through to a
            // download.
            File cached = CacheManager.getCacheFile(url, false);
            if (cached != null) {
                return cached;
            }
        }
        // If getBytes throws, nothing is handed to CacheManager.
        return CacheManager.setCache(url, getBytes(url), storeType, expireSeconds);
    }

    /** The cached copy of the URL, stale or not, or null. */
    public static File getCacheIgnoreExpire(String url) throws IOException {
        // The true flag is what lets a stale entry through.
        return CacheManager.getCacheFile(url, true);
    }
}
