package cn.com.fentara.android.browser;

import android.content.Context;
import android.util.Log;

import cn.com.fentara.android.browser.model.CommentInfor;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.utils.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The app's configuration, read from the asset config.json: the interface URLs ("interface"),
 * the ad ids ("ad"), the counter ids ("counter"), named lists of items such as "market", and a
 * few single values.
 */
public class Config {

    /**
     * Every log line of this class carries the shared prefix from Env, so its errors can be
     * filtered together with the rest of the app's.
     */
    private static final String TAG = Env.logTagPrefix + Config.class.getSimpleName();

    public static final String CONFIG_ASSET = "config.json";

    /** 1 the IT site, 2 the car site. */
    public static int WEBSITE = 1;

    public static String weiboShareTopic;

    /** How many articles of each channel the offline download takes. */
    public static int articleCountPerChannel = 20;

    public static int COUNTER_COMMENT;
    public static int COUNTER_GALLERY;
    public static int COUNTER_ARTICLE_SEARCH;

    /** The comment settings of the article being read. */
    public static CommentInfor commentInfor;

    /** Where the custom channel screen was opened from: 1 the news tab, 2 the more list. */
    public static int backFlag;

    /** One entry of a named list. */
    public static class ConfigItem {
        private final String name;
        private final String url;

        public ConfigItem(String name, String url) {
            this.name = name;
            this.url = url;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * parse() replaces these maps whole and never changes them in place, so a reader sees either
     * the old map or the complete new one.
     */
    private static Map<String, String> interfaces = new HashMap<String, String>();
    private static Map<String, String> adIds = new HashMap<String, String>();
    private static Map<String, List<ConfigItem>> lists = new HashMap<String, List<ConfigItem>>();

    /** Loads the configuration shipped with the app. */
    public static synchronized void initWithoutNetwork(Context context) {
        // Any failure, including a missing asset or bad JSON, is only logged. The previous values
        // stay, and before a first success getConfigSize() returns 0.
        try {
            parse(FileUtils.readTextInputStream(context.getAssets().open(CONFIG_ASSET)));
        } catch (Exception e) {
            Log.e(TAG, "Read config error.", e);
        }
    }

    /**
     * Every step that can throw runs before the first static field is written, so a failed parse
     * leaves the old configuration unchanged.
     */
    static void parse(String text) throws Exception {
        JSONObject json = new JSONObject(text);
        Map<String, String> newInterfaces = toMap(json.optJSONObject("interface"));
        Map<String, String> newAdIds = toMap(json.optJSONObject("ad"));
        Map<String, List<ConfigItem>> newLists = new HashMap<String, List<ConfigItem>>();
        // Every top-level array becomes a list under its own key. "interface", "ad" and "counter"
        // are objects, so they never land here.
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONArray array = json.optJSONArray(key);
            if (array != null) {
                List<ConfigItem> items = new ArrayList<ConfigItem>();
                for (int i = 0; i < array.length(); i++) {
                    // Each element must be an object; a string or number element throws and the
                    // whole parse fails. A missing name or url becomes "".
                    JSONObject item = array.getJSONObject(i);
                    items.add(new ConfigItem(item.optString("name"), item.optString("url")));
                }
                newLists.put(key, items);
            }
        }
        JSONObject counter = json.optJSONObject("counter");
        // Without a "counter" object the counters keep their values. With one, a missing key sets
        // that counter to 0.
        if (counter != null) {
            COUNTER_COMMENT = counter.optInt("comment");
            COUNTER_GALLERY = counter.optInt("gallery");
            COUNTER_ARTICLE_SEARCH = counter.optInt("article-search");
        }
        // Absent keys keep the current value, which is 1 and 20 on a first load. weiboShareTopic
        // instead becomes null.
        WEBSITE = json.optInt("website", WEBSITE);
        weiboShareTopic = json.optString("weibo-share-topic", null);
        articleCountPerChannel = json.optInt("offline-article-count", articleCountPerChannel);
        interfaces = newInterfaces;
        adIds = newAdIds;
        lists = newLists;
    }

    /**
     * A null object gives an empty map. Non-string values are stored as text, so "id": 123 yields
     * "123".
     */
    private static Map<String, String> toMap(JSONObject json) {
        Map<String, String> map = new HashMap<String, String>();
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, json.optString(key));
            }
        }
        return map;
    }

    /** The URL of the named interface, or null. */
    public static String getInterface(String name) {
        return interfaces.get(name);
    }

    /** The id of the named ad place, or "" when it has none. */
    public static String getAdId(String name) {
        // Callers get "" rather than null for an unknown place.
        String id = adIds.get(name);
        return id == null ? "" : id;
    }

    /** The named list, or null. */
    public static List<ConfigItem> getConfig(String name) {
        return lists.get(name);
    }

    /** How many interfaces are loaded: 0 before initWithoutNetwork. */
    public static int getConfigSize() {
        // Counts interfaces only, so a config without an "interface" object also reports 0.
        return interfaces.size();
    }
}
