/*
 * Sends one HTTP click-count request on its own thread and logs whether it went through. The URL
 * given to the constructor is stored and used by run, which passes it to HttpUtils.sendData with a
 * null second argument. The public static fields hold the request addresses for the separate
 * counted actions, and any of them can be passed to the constructor. Calling start() runs the
 * request off the caller's thread, while calling run() directly would block the caller.
 */
package cn.com.fentara.android.browser.module.onlineproduct;

import android.util.Log;

import cn.com.fentara.android.common.utils.HttpUtils;

/**
 * 广告点击请求统计
 */
public class ProductUltrabookRequestCount extends Thread {
    private final String TAG = ProductUltrabookRequestCount.class.getSimpleName();

    /**
     * 进入Ultrabook列表识别页面的广告点击的请求
     */
    public static String INTO_IDENTIFIER_URL = "http://ad-counter.example/adpuba/click?adid=221687&id=test.app.test15.&";

    /**
     * 点击Ultrabook按钮的广告点击的请求
     */
    public static String BUTTON_REQUEST_URL = "http://ad-counter.example/adpuba/click?adid=221691&id=test.app.test15.&";

    /**
     * Ultrabook产品列表页面访问请求
     */
    public static String PRODUCT_LIST_REQUEST_URL = "http://ad-counter.example/adpuba/click?adid=221688&id=test.app.test15.&";

    /**
     * 什么是Ultrabook访问请求
     */
    public static String ULTRABOOK_ISWHAT_UTL = "http://ad-counter.example/adpuba/click?adid=221692&id=test.app.test15.&";

    /**
     * Ultrabook产品分类列表请求
     */
    public static String ULTRABOOK_CATEGORY_URL = "http://ad-counter.example/adpuba/click?adid=223337&id=test.test5.&";

    /**
     * Set once by the constructor and read only in run; a null value is passed to
     * HttpUtils.sendData unchanged.
     */
    private String requestUrl = null;

    public ProductUltrabookRequestCount(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    @Override
    public void run() {
        // sendData reports the outcome as a boolean, and the request is never retried, so a failed
        // count is only logged.
        if (HttpUtils.sendData(requestUrl, null)) {
            Log.v(TAG, "Send ultrabook count request success!");
        } else {
            Log.v(TAG, "Send ultrabook count request fail!");
        }
    }
}
