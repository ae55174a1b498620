package cn.com.fentara.android.browser.utils;

import android.content.Context;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.utils.CacheUtils;
import cn.com.fentara.android.common.utils.FileUtils;
import cn.com.fentara.android.common.utils.HttpUtils;
import cn.com.fentara.android.common.utils.ZipUtils;

import org.json.JSONObject;

import java.io.File;

/**
 * The ads of the ad system (intf-ad-cms): the floating strip ("ad-information-float") and the
 * rich-media page ("ad-index-html"), and their material kept on the device before they show.
 */
public class PCGAdUtils {

    /** An ad of the ad system: what shows, where a click goes, and its counters. */
    public static class PCGAdInfo {
        private final JSONObject json;

        PCGAdInfo(JSONObject json) {
            this.json = json;
        }

        /** The strip's image. */
        public String getFloatUrl() {
            return json.optString("float");
        }

        /** The image shown full screen after a click on the strip; for the rich-media ad, its zipped page. */
        public String getContengUrl() {
            return json.optString("content");
        }

        /** Where a click goes. */
        public String getUrl() {
            return json.optString("url");
        }

        public String getVcUrl() {
            return json.optString("vc");
        }

        public String getCcUrl() {
            return json.optString("cc");
        }

        public String getVc3d_uri() {
            return json.optString("vc3d");
        }

        public String getCc3d_uri() {
            return json.optString("cc3d");
        }

        /** Seconds before the first showing. */
        public int getDelay() {
            return json.optInt("delay");
        }

        /** Seconds between showings. */
        public int getInterVal() {
            return json.optInt("interval");
        }

        /** Seconds a showing lasts. */
        public int getAge() {
            return json.optInt("age");
        }

        /** Seconds of one sway of the strip. */
        public int getAnimationTime() {
            // At least 1 s, also when the field is missing or 0.
            return Math.max(1, json.optInt("animation"));
        }
    }

    /** The named ad of the ad system, from its last download; null when there is none. */
    public static PCGAdInfo getFloadAd(String name) {
        try {
            // Reads the last downloaded copy even after it expired and never downloads. Null when
            // there was no download yet.
            File file = HttpUtils.getCacheIgnoreExpire(Config.getInterface("intf-ad-cms"));
            if (file == null) {
                return null;
            }
            // A name missing from the document gives null.
            JSONObject ad = new JSONObject(FileUtils.readTextFile(file)).optJSONObject(name);
            return ad == null ? null : new PCGAdInfo(ad);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Keeps an ad material under its cache key, where CacheUtils.getCache finds it. */
    private static void keep(String url) throws Exception {
        // Empty addresses and materials already in the cache are skipped, so each is downloaded
        // once.
        if (url == null || url.length() == 0 || CacheUtils.getCache(CacheUtils.getCacheKey(url)) != null) {
            return;
        }
        // The external cache dir when there is one, otherwise the internal one.
        File dir = Env.cacheDirExternal != null && Env.cacheDirExternal.isDirectory() ? Env.cacheDirExternal : Env.cacheDirInternal;
        // The download goes to a .part file and is renamed only once it completes, so
        // CacheUtils.getCache never finds half a file under the key.
        File temp = new File(dir, CacheUtils.getCacheKey(url) + ".part");
        HttpUtils.download(url, temp, false);
        temp.renameTo(new File(dir, CacheUtils.getCacheKey(url)));
    }

    /** Downloads the strip's image and content image, off the main thread. */
    public static void excutePreLoadFloadAd(final PCGAdInfo ad) {
        new Thread() {
            public void run() {
                try {
                    // The strip image comes first. If it fails, the content image is not fetched
                    // either.
                    keep(ad.getFloatUrl());
                    keep(ad.getContengUrl());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private static File mediaDir(Context context, String name) {
        return new File(context.getDir("ad", Context.MODE_PRIVATE), name);
    }

    /** Whether the rich-media page is unpacked: ad/ad-index-html/ITEM/index.html. */
    public static boolean isMediaAdExists(PCGAdInfo ad, Context context) {
        // The folder is named by the cache key of the content address, so a new content address
        // gives false until its page is unpacked.
        File item = new File(mediaDir(context, "ad-index-html"), CacheUtils.getCacheKey(ad.getContengUrl()));
        return new File(item, "index.html").isFile();
    }

    /** Downloads the zipped rich-media page and unpacks it under ad/NAME/, off the main thread. */
    public static void excutePreLoadMediaAd(final PCGAdInfo ad, final String name, final Context context) {
        new Thread() {
            public void run() {
                try {
                    File dir = mediaDir(context, name);
                    // The zip sits beside the folder, not inside it, so clearing the folder keeps
                    // it.
                    File zip = new File(context.getDir("ad", Context.MODE_PRIVATE), name + ".zip");
                    HttpUtils.download(ad.getContengUrl(), zip, false);
                    // Old pages are removed only after the new zip has downloaded. A failed
                    // download leaves them in place.
                    FileUtils.deleteDirectory(dir, false);
                    // Unpacks to ad/NAME/KEY, where isMediaAdExists looks when NAME is
                    // "ad-index-html".
                    ZipUtils.unZipFolder(zip.getAbsolutePath(), new File(dir, CacheUtils.getCacheKey(ad.getContengUrl())).getAbsolutePath());
                    zip.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
