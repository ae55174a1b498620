/*
 * Runs each GET on a shared three-thread pool: HttpUtils.downloadWithCache yields a file, its
 * bytes are read whole, and the result or exception is posted to the main looper for the handler.
 * The context overload only stores the context on the handler before delegating.
 */
package cn.com.fentara.android.framework.http.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.com.fentara.android.common.utils.FileUtils;
import cn.com.fentara.android.common.utils.HttpUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * GET requests on a worker thread, through HttpUtils and its cache: a fresh cached answer is
 * served without the network unless the CacheParams ask for a refresh. The handler is called on
 * the main thread.
 */
public class AsyncHttpClient {

    private static AsyncHttpClient instance;

    /**
     * Shared by all requests of the singleton; at most three downloads run at once and the rest
     * queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized AsyncHttpClient getHttpClientInstance() {
        if (instance == null) {
            instance = new AsyncHttpClient();
        }
        return instance;
    }

    public void get(Context context, String url, CacheParams cacheParams, AsyncHttpResponseHandler handler) {
        handler.context = context;
        get(url, cacheParams, handler);
    }

    /** A null cacheParams always fetches anew. */
    public void get(final String url, final CacheParams cacheParams, final AsyncHttpResponseHandler handler) {
        executor.execute(new Runnable() {
            public void run() {
                try {
                    // Without params the call uses store type 1, expiry 0 and refresh true, so the
                    // network is always asked and the stored copy is stale at once.
                    File file = cacheParams == null
                            ? HttpUtils.downloadWithCache(url, 1, 0, true)
                            : HttpUtils.downloadWithCache(url, cacheParams.getStoreType(),
                                    cacheParams.getExpireSeconds(), cacheParams.isRefresh());
                    final byte[] body = FileUtils.readBytes(new FileInputStream(file));
                    mainHandler.post(new Runnable() {
                        public void run() {
                            // The status is always passed as 200; the handler subclass decides
                            // whether the body becomes text, JSON or a stream.
                            handler.handleSuccess(200, body);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        public void run() {
                            handler.onFailure(e, e.getMessage());
                        }
                    });
                }
            }
        });
    }
}
