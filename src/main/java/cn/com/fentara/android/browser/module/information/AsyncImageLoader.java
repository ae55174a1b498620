package cn.com.fentara.android.browser.module.information;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.utils.CacheUtils;
import cn.com.fentara.android.common.utils.HttpUtils;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads list images into the temp cache folder; imageFileCache maps each image address to
 * its file.
 */
public class AsyncImageLoader {

    public interface ImageCallback {
        void imageLoaded(Drawable imageDrawable, String imageUrl);
    }

    /**
     * Static and concurrent because pool threads write it while any thread may read it. This class
     * only adds entries and never removes one.
     */
    public static final Map<String, String> imageFileCache = new ConcurrentHashMap<String, String>();

    private static AsyncImageLoader instance;

    /**
     * Two worker threads, so at most two downloads run at once and later loads wait in the queue.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized AsyncImageLoader getInstance() {
        if (instance == null) {
            instance = new AsyncImageLoader();
        }
        return instance;
    }

    public static Drawable getDrawableByFile(File file) {
        return file == null || !file.isFile() ? null : Drawable.createFromPath(file.getAbsolutePath());
    }

    /** Downloads the image, on the calling thread; the file, or null when it failed. */
    public static File loadImageByUrl(String url) {
        if (url == null || url.length() == 0) {
            return null;
        }
        // The file name comes from the address's cache key, so one address always maps to the same
        // file.
        File file = new File(Env.tempCacheDirTemp, CacheUtils.getCacheKey(url));
        try {
            HttpUtils.download(url, file, false);
            // The address is recorded only after the download returns without throwing.
            imageFileCache.put(url, file.getAbsolutePath());
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Loads the image off the main thread and hands it to the callback on the main thread. */
    public void loadDrawable(final String url, final ImageCallback callback) {
        executor.execute(new Runnable() {
            public void run() {
                // A failed or empty address gives a null drawable, and the callback still runs
                // with that null.
                final Drawable drawable = getDrawableByFile(loadImageByUrl(url));
                mainHandler.post(new Runnable() {
                    public void run() {
                        callback.imageLoaded(drawable, url);
                    }
                });
            }
        });
    }

    /** Drops the loads not started yet. */
    public synchronized void cancelAllTasks() {
        // shutdownNow also interrupts loads already running. A load that finishes anyway still
        // posts its callback. The new pool keeps later loadDrawable calls working.
        executor.shutdownNow();
        executor = Executors.newFixedThreadPool(2);
    }
}
