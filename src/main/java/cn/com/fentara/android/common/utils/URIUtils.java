package cn.com.fentara.android.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's own links, "schema://host/id?name=value": each "schema://host/" is routed to the
 * screen that opens it; the id and the query's values go to that screen as string extras.
 */
public class URIUtils {

    public static class URIInfo {
        private final String name;
        private final Class<?> activity;

        public URIInfo(String name, Class<?> activity) {
            this.name = name;
            this.activity = activity;
        }

        public String getName() {
            return name;
        }

        public Class<?> getActivity() {
            return activity;
        }
    }

    private static Map<String, URIInfo> uriMap = new HashMap<String, URIInfo>();

    /**
     * Replaces every route at once; keys must keep the form find builds.
     */
    public static void init(Map<String, URIInfo> map) {
        uriMap = map;
    }

    private static URIInfo find(String url) {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url.trim());
        // Links without a scheme or host, such as relative ones, are never routed.
        if (uri.getScheme() == null || uri.getHost() == null) {
            return null;
        }
        return uriMap.get(uri.getScheme() + "://" + uri.getHost() + "/");
    }

    public static boolean hasURI(String url) {
        return find(url) != null;
    }

    /** The title of the screen the link opens, or null. */
    public static String getURIName(String url) {
        URIInfo info = find(url);
        return info == null ? null : info.getName();
    }

    /** The intent that opens the link's screen, or null for a link that is not the app's. */
    public static Intent getIntent(String url, Context context) {
        URIInfo info = find(url);
        if (info == null) {
            return null;
        }
        Uri uri = Uri.parse(url.trim());
        Intent intent = new Intent(context, info.getActivity());
        String path = uri.getPath();
        if (path != null) {
            // Outer slashes are stripped and inner ones kept: "/42/" gives "42", "/a/b" gives
            // "a/b". A bare "/" adds no id.
            String id = path.replaceAll("^/+|/+$", "");
            if (id.length() > 0) {
                intent.putExtra("id", id);
            }
        }
        // Runs after the id, so a query value named id overwrites the path's id.
        for (String name : uri.getQueryParameterNames()) {
            intent.putExtra(name, uri.getQueryParameter(name));
        }
        if (!(context instanceof android.app.Activity)) {
            // An activity started from a context that is not an activity needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /** Opens the link's screen; false for a link that is not the app's. */
    public static boolean gotoURI(String url, Context context) {
        Intent intent = getIntent(url, context);
        if (intent == null) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }
}
