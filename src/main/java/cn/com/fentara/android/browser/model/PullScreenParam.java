package cn.com.fentara.android.browser.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.Serializable;

/**
 * A page shown full screen: its address and, from the address's query, its orientation (orient
 * 1 to 4) and whether the back (pre) and forward (next) buttons show (1) or not (0).
 */
public class PullScreenParam implements Serializable {

    private String adUrl;
    private int orient;
    /**
     * pre and next start at 1 (shown) and orient starts at 0. Each keeps that value when the
     * address does not give the parameter.
     */
    private int pre = 1;
    private int next = 1;

    public void parseParam(String url) {
        // The address is kept even when it is null. Uri.parse is only reached for non-null input.
        adUrl = url;
        if (url == null) {
            return;
        }
        Uri uri = Uri.parse(url);
        // A missing or non-integer parameter keeps its current value. For example,
        // "?orient=2&pre=x" gives orient 2, pre 1 and next 1.
        orient = intParam(uri, "orient", orient);
        pre = intParam(uri, "pre", pre);
        next = intParam(uri, "next", next);
    }

    private static int intParam(Uri uri, String name, int defValue) {
        try {
            String value = uri.getQueryParameter(name);
            // trim lets " 2" parse. A value beyond the int range throws NumberFormatException, so
            // the default is kept.
            return value == null ? defValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    /** Opens the page full screen in the given activity, which reads it from the extra "adParam". */
    public static void forwordFullscreenWebViewPage(Context context, Class<?> activity, String url) {
        PullScreenParam param = new PullScreenParam();
        param.parseParam(url);
        Intent intent = new Intent(context, activity);
        intent.putExtra("adParam", param);
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public String getAdUrl() {
        return adUrl;
    }

    public int getOrient() {
        return orient;
    }

    public int getPre() {
        return pre;
    }

    public int getNext() {
        return next;
    }
}
