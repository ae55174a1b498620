package cn.com.fentara.android.common.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The metadata of a page the site renders for the app (an article, a topic): a JSON object in
 * the page's script element of type "text/metadata".
 */
public class MetadataUtils {

    /**
     * The non-greedy group takes only the first script of that type, up to its own closing tag.
     * DOTALL lets the JSON span lines; CASE_INSENSITIVE accepts tags in any case.
     */
    private static final Pattern METADATA = Pattern.compile(
            "<script[^>]*type=[\"']text/metadata[\"'][^>]*>(.*?)</script>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

    /** The page's metadata; empty when it has none or it is not a JSON object. */
    public static Metadata praseHtml(String html) {
        if (html != null) {
            Matcher matcher = METADATA.matcher(html);
            if (matcher.find()) {
                try {
                    return new Metadata(new JSONObject(matcher.group(1).trim()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Never null: a page without metadata gives an empty object, so the getters return their
        // defaults.
        return new Metadata(new JSONObject());
    }

    public static class Metadata {
        private final JSONObject json;

        Metadata(JSONObject json) {
            this.json = json;
        }

        public int size() {
            return json.length();
        }

        public Object get(String name) {
            return json.opt(name);
        }

        public int getInt(String name, int defValue) {
            return json.optInt(name, defValue);
        }

        public String getString(String name, String defValue) {
            // has() makes a missing name return defValue rather than optString's fallback.
            return json.has(name) ? json.optString(name) : defValue;
        }

        public JSONArray getJSONArray(String name) {
            return json.optJSONArray(name);
        }
    }
}
