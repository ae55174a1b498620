package cn.com.fentara.android.common.utils;

import android.content.Context;

import cn.com.fentara.android.common.config.Env;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The app's cache folders of Env: temp files, and entries kept under a key made from their URL.
 */
public class CacheUtils {

    /** The MD5 of the URL in hex: the name an entry is kept under. */
    public static String getCacheKey(String url) {
        try {
            // 16 bytes give a 32-character lowercase key. The same URL always gives the same key.
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            StringBuilder key = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes two hex digits, e.g. 10 gives "0a".
                key.append(String.format("%02x", b & 0xff));
            }
            return key.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 and UTF-8 are required on every Java platform, so neither exception is expected.
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The path of the entry kept under the key, on the SD card first, or null. */
    public static String getCache(String key) {
        // Order is priority: external, then internal, then temp. Folders that are not set are
        // skipped.
        for (File dir : new File[] { Env.cacheDirExternal, Env.cacheDirInternal, Env.cacheDirTemp }) {
            if (dir != null) {
                File file = new File(dir, key);
                if (file.isFile()) {
                    return file.getAbsolutePath();
                }
            }
        }
        return null;
    }

    /** Empties the temp folders. */
    public static void clearTempCache() {
        // Only the contents go; the folders themselves stay.
        for (File dir : new File[] { Env.tempCacheDirInternal, Env.tempCacheDirTemp, Env.tempCacheDirExternal }) {
            if (dir != null && dir.isDirectory()) {
                FileUtils.deleteDirectory(dir, false);
            }
        }
    }

    /** Empties every cache folder of the app and the context's cache folder; the temp folders stay. */
    public static void clearAllCache(Context context) {
        for (File dir : new File[] { Env.cacheDirInternal, Env.cacheDirTemp, Env.cacheDirExternal, context.getCacheDir() }) {
            if (dir != null && dir.isDirectory()) {
                FileUtils.deleteDirectory(dir, false);
            }
        }
        // Made again in case clearing the folders above removed them.
        for (File dir : new File[] { Env.tempCacheDirInternal, Env.tempCacheDirTemp, Env.tempCacheDirExternal }) {
            if (dir != null) {
                dir.mkdirs();
            }
        }
    }
}
