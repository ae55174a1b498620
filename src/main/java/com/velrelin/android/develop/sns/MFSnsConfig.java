package com.velrelin.android.develop.sns;

import android.content.Context;

/**
 * The SNS platforms' settings: the app's keys, the address the sign-in pages send the token
 * back to, and where the platforms' sign-in pages and interfaces are. The platforms are sign-in
 * services this app does not run: API_BASE points them at the stand-in server.
 */
public class MFSnsConfig {

    /**
     * Every platform address is this base plus a path, so it must end with a slash. It is not
     * final and is read at each call, so reassigning it redirects all later requests.
     */
    public static String API_BASE = "http://127.0.0.1:18734/sns/";

    public static final String CONSUMER_KEY_SINA = "fentara-sina";
    public static final String CONSUMER_KEY_TENCENT = "fentara-qq";
    public static final String CONSUMER_KEY_RENREN = "fentara-renren";
    public static final String CONSUMER_WEIXIN_APPID = "wxfentara";

    /** Never loaded: the sign-in screen stops at it and reads the token from it. */
    public static final String REDIRECT_URL = "http://sns.fentara.example/oauth/callback";

    /** The id of the named resource of the app's R class, 0 when there is none. */
    public static int getIdByReflection(Context context, String type, String name) {
        try {
            // This reads the static int field of the nested class, e.g. R$id. A missing class or
            // field, or a field that is not an int, ends in the catch and gives 0.
            return Class.forName(context.getPackageName() + ".R$" + type).getField(name).getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }
}
