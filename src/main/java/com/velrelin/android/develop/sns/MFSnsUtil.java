package com.velrelin.android.develop.sns;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The signed-in SNS users (kept in the preferences "mf_sns_users", one set a platform), the
 * platforms chosen for sharing, and the sharing calls. Each call answers one of
 * MFSnsShareListener's SHARE_RESULT codes.
 */
public class MFSnsUtil {

    private static SharedPreferences users(Context context) {
        // Keys are the field name followed by the platform number, e.g. "token1" and "openid1" for
        // platform 1.
        return context.getSharedPreferences("mf_sns_users", Context.MODE_PRIVATE);
    }

    static void saveOpenUser(Context context, int platform, MFSnsUser user, long expiresAt) {
        // All four keys go in one edit. commit writes before returning, so a read right after sees
        // the new user.
        users(context).edit().putString("token" + platform, user.getAccessToken())
                .putString("openid" + platform, user.getOpenId())
                .putString("nickname" + platform, user.getNickname())
                .putLong("expires" + platform, expiresAt).commit();
    }

    /** The user signed in on the platform; a user with no token and no name when there is none. */
    public static MFSnsUser getOpenUser(Context context, int platform) {
        SharedPreferences prefs = users(context);
        return new MFSnsUser(prefs.getString("token" + platform, null), prefs.getString("openid" + platform, null),
                prefs.getString("nickname" + platform, null));
    }

    /** Signed in, and the token has not expired (0: it does not expire). */
    public static boolean isAuthorized(Context context, int platform) {
        SharedPreferences prefs = users(context);
        // 0 is both the default for a missing key and "never expires", so a token saved with
        // expiry 0 stays valid.
        long expires = prefs.getLong("expires" + platform, 0);
        return prefs.getString("token" + platform, null) != null
                && (expires == 0 || expires > System.currentTimeMillis());
    }

    /** Forgets the platform's user; true when nothing of it is left. */
    public static boolean loginOut(Context context, int platform) {
        // Only this platform's keys are removed. commit returns whether the change was written.
        return users(context).edit().remove("token" + platform).remove("openid" + platform)
                .remove("nickname" + platform).remove("expires" + platform).commit();
    }

    /** Whether the platform is chosen for sharing ("on" or "off"), as the share screen reads it. */
    public static void savePlatformSelected(Context context, int platform, String onOrOff) {
        // This uses a separate preferences file from the users'. Mode 0 is MODE_PRIVATE.
        context.getSharedPreferences("platform_state", 0).edit().putString("platform_state" + platform, onOrOff).commit();
    }

    /** The code of a platform's answer: error_code 0 is success. */
    private static String result(String answer) {
        try {
            // An answer without error_code reads as -1 and counts as failed, and so does an answer
            // that is not JSON.
            int code = new JSONObject(answer).optInt("error_code", -1);
            switch (code) {
            case 0:
                return MFSnsShareListener.SHARE_RESULT_SUCCESS;
            case 20012:
                return MFSnsShareListener.SHARE_RESULT_TEXT_TOO_LARGE;
            case 20019:
                return MFSnsShareListener.SHARE_RESULT_REPEAT;
            case 21327:
                return MFSnsShareListener.SHARE_RESULT_TOKEN_INVALID;
            default:
                return MFSnsShareListener.SHARE_RESULT_FAILED;
            }
        } catch (Exception e) {
            return MFSnsShareListener.SHARE_RESULT_FAILED;
        }
    }

    private static String post(String path, Map<String, String> params) {
        try {
            // Only a failure to connect or read gives NET_ERROR. An HTTP error answer comes back
            // as text and goes through result.
            return result(MFSnsHttpUtil.post(MFSnsConfig.API_BASE + path, params));
        } catch (IOException e) {
            return MFSnsShareListener.SHARE_RESULT_NET_ERROR;
        }
    }

    private static Map<String, String> params(String... namesAndValues) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        // Arguments are taken as name, value pairs, and a trailing name without a value is
        // dropped. Null values become empty strings. A repeated name keeps its first position but
        // takes the later value.
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            params.put(namesAndValues[i], namesAndValues[i + 1] == null ? "" : namesAndValues[i + 1]);
        }
        return params;
    }

    /** Posts the text on Sina Weibo (1) or Tencent Weibo (2). */
    public static String upload(int platform, String text, String accessToken, String openId) {
        // Any platform other than Sina Weibo goes to Tencent Weibo.
        if (platform == MFSnsService.PLATFORM_SINA_WEIBO) {
            return post("sina/statuses/update", params("access_token", accessToken, "status", text));
        }
        return uploadToTecent(text, accessToken, openId);
    }

    /** Posts the text with a picture on Sina Weibo (1) or Tencent Weibo (2). */
    public static String uploadWithPic(int platform, String text, String accessToken, String openId, File pic) {
        // As in upload, any platform but Sina posts to the Tencent path. The same three fields are
        // sent to either.
        String path = platform == MFSnsService.PLATFORM_SINA_WEIBO ? "sina/statuses/upload" : "qq/t/add_pic";
        try {
            // Text fields go into the multipart body unescaped, and the file part is named "pic".
            return result(MFSnsHttpUtil.postWithFile(MFSnsConfig.API_BASE + path,
                    params("access_token", accessToken, "openid", openId, "status", text), "pic", pic));
        } catch (IOException e) {
            return MFSnsShareListener.SHARE_RESULT_NET_ERROR;
        }
    }

    public static String uploadToTecent(String content, String accessToken, String openId) {
        return post("qq/t/add", params("access_token", accessToken, "openid", openId, "content", content));
    }

    /** Shares a link on QQ Zone. */
    public static String addShare(String content, String accessToken, String openId, String image, String title,
            String url, String comment) {
        return post("qq/share/add_share", params("access_token", accessToken, "openid", openId, "summary", content,
                "images", image, "title", title, "url", url, "comment", comment));
    }

    public static String shareToRenRen(String accessToken, String content, String url) {
        return post("renren/share/share", params("access_token", accessToken, "comment", content, "url", url));
    }

    /** Reposts the Sina Weibo post with the text. */
    public static String repostToSina(String content, String accessToken, String weiboId) {
        return post("sina/statuses/repost", params("access_token", accessToken, "id", weiboId, "status", content));
    }

    /** Follows the Sina Weibo user; the platform's answer, or null when it could not be reached. */
    public static String addAttentionSina(String accessToken, String screenName) {
        // Unlike the other calls, this returns the platform's raw answer, not a SHARE_RESULT code.
        // An HTTP error answer comes back as that text too.
        try {
            return MFSnsHttpUtil.post(MFSnsConfig.API_BASE + "sina/friendships/create",
                    params("access_token", accessToken, "screen_name", screenName));
        } catch (IOException e) {
            return null;
        }
    }

    /** Downloads the image to share into the app's cacheImg folder, as shareImg.cache. */
    public static File saveImage(Context context, String url) {
        // The file name is always the same, so each download replaces the file an earlier call
        // returned.
        File file = new File(context.getDir("cacheImg", Context.MODE_PRIVATE), "shareImg.cache");
        try {
            byte[] data = MFSnsHttpUtil.download(url);
            FileOutputStream out = new FileOutputStream(file);
            out.write(data);
            out.close();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            // Null on any answer other than 200, or on a read or write error.
            return null;
        }
    }

    /** The image scaled to fit within width by height, or, with crop, to fill it and cut to it. */
    public static Bitmap extractThumbNail(String path, int height, int width, boolean crop) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size, without decoding pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A missing file, or one that is not an image, has no size.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // Example: 1000x800 into width 200 and height 200 gives ratioW 5 and ratioH 4. Fitting
        // uses 5, giving 200x160. Cropping uses 4, giving 250x200, which is then cut to 200x200
        // from x 25.
        double ratioW = options.outWidth / (double) width;
        double ratioH = options.outHeight / (double) height;
        double ratio = crop ? Math.min(ratioW, ratioH) : Math.max(ratioW, ratioH);
        int srcWidth = options.outWidth;
        int srcHeight = options.outHeight;
        options.inJustDecodeBounds = false;
        // Decoders round inSampleSize down to a power of two, so the decoded bitmap is never
        // smaller than the target. A ratio below 1 decodes at full size and is then scaled up.
        options.inSampleSize = Math.max(1, (int) ratio);
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // The target size comes from the source size, not from the decoded bitmap's, so it does
        // not depend on the sample size.
        int w = Math.max(1, (int) (srcWidth / ratio));
        int h = Math.max(1, (int) (srcHeight / ratio));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
        if (!crop) {
            return scaled;
        }
        // The offsets centre the cut, and each is 0 on a side already within the box.
        return Bitmap.createBitmap(scaled, (w - Math.min(w, width)) / 2, (h - Math.min(h, height)) / 2,
                Math.min(w, width), Math.min(h, height));
    }

    /** The length in full-width characters: a half-width (one-byte) character counts half. */
    public static int lengthOfQuanJiao(String str) {
        if (str == null) {
            return 0;
        }
        float length = 0;
        for (int i = 0; i < str.length(); i++) {
            // A char below 0x80 is ASCII. Each UTF-16 unit counts, so a surrogate pair counts 2.
            // Example: "abc" is 1.5 and rounds to 2.
            length += str.charAt(i) < 0x80 ? 0.5f : 1f;
        }
        return Math.round(length);
    }
}
