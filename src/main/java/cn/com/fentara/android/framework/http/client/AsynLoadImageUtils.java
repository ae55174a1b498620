/*
 * Fills ImageViews with images by URL, checking an in-memory LRU cache first and otherwise
 * decoding bytes fetched on a three-thread pool through HttpUtils' disk cache. Decoded bitmaps
 * enter the memory cache from the worker, and views are updated only from a Runnable posted to the
 * main looper. fill is the only method that touches views, and it skips a view whose tag names
 * another URL. loadAndFillBigImg shares the pool and fetch path but hands raw bytes to a listener
 * instead.
 */
package cn.com.fentara.android.framework.http.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.utils.FileUtils;
import cn.com.fentara.android.common.utils.HttpUtils;
import cn.com.fentara.android.framework.cache.CacheManager;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images into ImageViews off the main thread: from memory, then from the SD-card cache
 * (kept 14 days), then from the network. A view tagged with a URL is filled only while its tag is
 * still that URL, so a recycled list row never shows another row's picture.
 */
public class AsynLoadImageUtils {

    private static final int STORE_TYPE = CacheManager.STORE_EXTERNAL;
    private static final int EXPIRE_SECONDS = 14 * 24 * 3600;

    /**
     * Created lazily under getInstance's class lock, so every caller shares one pool and one
     * memory cache.
     */
    private static AsynLoadImageUtils instance;

    /** What a big-image load hands back, on the main thread. */
    public static abstract class DownloadImgListener {
        public abstract void success(int index, InputStream inputStream);

        public abstract void failure(Throwable e, String msg);
    }

    private final LruCache<String, Bitmap> memoryCache;
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AsynLoadImageUtils() {
        // Env.cacheSize is taken as a byte budget; zero or negative falls back to 4 × 1024 × 1024
        // = 4,194,304 bytes.
        int size = Env.cacheSize > 0 ? Env.cacheSize : 4 * 1024 * 1024;
        memoryCache = new LruCache<String, Bitmap>(size) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Weighs each entry in bytes so the budget above is a byte limit; a 100×100
                // ARGB_8888 bitmap has 400 row bytes and weighs 40,000.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    public static synchronized AsynLoadImageUtils getInstance() {
        if (instance == null) {
            instance = new AsynLoadImageUtils();
        }
        return instance;
    }

    public Bitmap getBitmapFromMemCache(String url) {
        return url == null ? null : memoryCache.get(url);
    }

    public void addBitmapToMemoryCache(String url, Bitmap bitmap) {
        // An existing entry is kept, and null URLs or bitmaps are ignored, so a failed load never
        // stores anything.
        if (url != null && bitmap != null && memoryCache.get(url) == null) {
            memoryCache.put(url, bitmap);
        }
    }

    /** Without useCache the image is fetched anew (its copy is kept stale). */
    private byte[] fetch(String url, boolean useCache) throws Exception {
        return FileUtils.readBytes(new FileInputStream(useCache
                ? HttpUtils.downloadWithCache(url, STORE_TYPE, EXPIRE_SECONDS, false)
                : HttpUtils.downloadWithCache(url, STORE_TYPE, 0, true)));
    }

    public void loadAndFillImg(Context context, ImageView imageView, String url, boolean useCache) {
        loadAndFillImg(context, imageView, url, useCache, false, null);
    }

    public void loadAndFillImg(Context context, ImageView imageView, String url, boolean useCache, ProgressBar progressBar) {
        loadAndFillImg(context, imageView, url, useCache, false, progressBar);
    }

    /** While the list flings, only what is in memory is shown; nothing is fetched. */
    public void loadAndFillImg(Context context, ImageView imageView, String url, boolean useCache, boolean isFling) {
        loadAndFillImg(context, imageView, url, useCache, isFling, null);
    }

    public void loadAndFillImg(Context context, final ImageView imageView, final String url, final boolean useCache,
            boolean isFling, final ProgressBar progressBar) {
        if (imageView == null || url == null || url.length() == 0) {
            return;
        }
        // A hit is drawn at once on the calling thread, which must therefore be the main thread.
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            fill(imageView, url, bitmap, progressBar);
            return;
        }
        // Flinging skips the fetch entirely; the view keeps whatever it shows until a later call
        // without isFling.
        if (isFling) {
            return;
        }
        executor.execute(new Runnable() {
            public void run() {
                Bitmap loaded = null;
                try {
                    byte[] data = fetch(url, useCache);
                    // decodeByteArray returns null for bytes that are not an image; that null,
                    // like an exception, leads to fill with no bitmap, which still hides the
                    // progress bar.
                    loaded = BitmapFactory.decodeByteArray(data, 0, data.length);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Bitmap result = loaded;
                addBitmapToMemoryCache(url, result);
                // The view's tag may have changed while the worker ran, so fill checks it when the
                // post runs, not when the load began.
                mainHandler.post(new Runnable() {
                    public void run() {
                        fill(imageView, url, result, progressBar);
                    }
                });
            }
        });
    }

    private static void fill(ImageView imageView, String url, Bitmap bitmap, ProgressBar progressBar) {
        Object tag = imageView.getTag();
        // An untagged view is always filled; a tagged one only when its tag equals the URL, so a
        // recycled row now tagged with another URL ignores an older load.
        if (tag != null && !url.equals(tag)) {
            return;
        }
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /** Fetches a big image through the cache and hands its bytes to the listener. */
    public void loadAndFillBigImg(Context context, ImageView imageView, final String url, final int index,
            final DownloadImgListener listener) {
        executor.execute(new Runnable() {
            public void run() {
                try {
                    // Uses the cached copy while fresh; the posted Runnable wraps the same array
                    // in a new stream for the listener.
                    final byte[] data = fetch(url, true);
                    mainHandler.post(new Runnable() {
                        public void run() {
                            listener.success(index, new ByteArrayInputStream(data));
                        }
                    });
                } catch (final Exception e) {
                    // Errors also reach the listener on the main thread, with the exception's
                    // message, which may be null.
                    mainHandler.post(new Runnable() {
                        public void run() {
                            listener.failure(e, e.getMessage());
                        }
                    });
                }
            }
        });
    }
}
