package cn.com.fentara.android.framework.cache;

import android.os.Environment;

import cn.com.fentara.android.common.utils.CacheUtils;
import cn.com.fentara.android.common.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Cached downloads, kept under the MD5 of their URL. Store type 1 keeps an entry in the internal
 * cache folder, 2 on the SD card when one is mounted. Beside each entry a file "KEY.expires"
 * holds the time, in ms, after which the entry is stale.
 */
public class CacheManager {

    public static final int STORE_INTERNAL = 1;
    public static final int STORE_EXTERNAL = 2;

    public static File cacheDirInternal;
    public static File cacheDirExternal;
    public static File tempCacheDirInternal;
    public static File tempCacheDirExternal;

    /**
     * The SD card is used only when asked for, set and mounted. Otherwise the entry goes to the
     * internal folder, even with type 2.
     */
    private static File dirFor(int storeType) {
        if (storeType == STORE_EXTERNAL && cacheDirExternal != null
                && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return cacheDirExternal;
        }
        return cacheDirInternal;
    }

    /** Stores the data for the URL, fresh for expireSeconds; returns the entry's file. */
    public static File setCache(String url, byte[] data, int storeType, int expireSeconds) throws IOException {
        String key = CacheUtils.getCacheKey(url);
        File dir = dirFor(storeType);
        File file = new File(dir, key);
        // Data is written before its expiry file. An entry left without one reads as expiring at
        // 0, so it counts as stale.
        FileUtils.writeFile(file, data);
        // For example, 60 seconds gives now + 60000 ms, and 0 makes the entry stale at once. The
        // long keeps large second counts from overflowing int.
        long expires = System.currentTimeMillis() + expireSeconds * 1000L;
        FileUtils.writeFile(new File(dir, key + ".expires"), String.valueOf(expires).getBytes());
        // one entry a URL: a copy in the other folder would shadow this one
        File other = dir == cacheDirInternal ? cacheDirExternal : cacheDirInternal;
        if (other != null && !other.equals(dir)) {
            new File(other, key).delete();
            new File(other, key + ".expires").delete();
        }
        return file;
    }

    /** The entry's file, or null when there is none or, unless ignoreExpire, it is stale. */
    public static File getCacheFile(String url, boolean ignoreExpire) {
        String key = CacheUtils.getCacheKey(url);
        // The SD card is checked first. A stale copy there does not hide a fresh internal one,
        // because the loop moves on.
        for (File dir : new File[] { cacheDirExternal, cacheDirInternal }) {
            if (dir == null) {
                continue;
            }
            File file = new File(dir, key);
            if (!file.isFile()) {
                continue;
            }
            // Strictly before: the entry is stale from its expiry millisecond on.
            if (ignoreExpire || System.currentTimeMillis() < expiresAt(new File(dir, key + ".expires"))) {
                return file;
            }
        }
        return null;
    }

    private static long expiresAt(File expiresFile) {
        try {
            return Long.parseLong(FileUtils.readTextFile(expiresFile).trim());
        } catch (Exception e) {
            // A missing or unreadable expiry file makes the entry stale, unless expiry is ignored.
            return 0;
        }
    }

    /** The fresh entry's bytes, or null. */
    public static byte[] getCache(String url) {
        return read(getCacheFile(url, false));
    }

    /** The entry's bytes, stale or not, or null. */
    public static byte[] getCacheIgnoreExpire(String url) {
        return read(getCacheFile(url, true));
    }

    private static byte[] read(File file) {
        if (file == null) {
            return null;
        }
        try {
            return FileUtils.readBytes(new FileInputStream(file));
        } catch (IOException e) {
            return null;
        }
    }

    public static void clearAllCache() {
        for (File dir : new File[] { cacheDirInternal, cacheDirExternal }) {
            if (dir != null && dir.isDirectory()) {
                FileUtils.deleteDirectory(dir, false);
            }
        }
        // The temp folders are made again, since the clearing above may have removed them.
        if (tempCacheDirInternal != null) {
            tempCacheDirInternal.mkdirs();
        }
        if (tempCacheDirExternal != null) {
            tempCacheDirExternal.mkdirs();
        }
    }
}
