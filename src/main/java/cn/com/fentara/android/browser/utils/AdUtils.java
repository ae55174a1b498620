package cn.com.fentara.android.browser.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.model.PullScreenParam;
import cn.com.fentara.android.common.activity.PullScreenWebViewActivity;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.utils.FileUtils;
import cn.com.fentara.android.common.utils.HttpUtils;
import cn.com.fentara.android.common.utils.URIUtils;
import cn.com.fentara.android.framework.http.client.AsynLoadImageUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The ads of the ad server (intf-ad + an ad or plan id). A plan holds the ads of the places in
 * the articles, each for one channel or, with an empty channel, for every channel, and the
 * banners shown in turn by executeAdPlan. A full-screen ad is a page shown full screen.
 */
public class AdUtils {

    /** Seconds the start screen stays, from the start's full-screen ad; -1 without one. */
    public static int adStay = -1;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static List<AdInfo> planAds = new ArrayList<AdInfo>();
    private static List<AdInfo> planBanners = new ArrayList<AdInfo>();
    private static int nextBanner;

    /** An ad: its content (an image or text), its link and counters, and when it shows. */
    public static class AdInfo {
        private final JSONObject json;

        AdInfo(JSONObject json) {
            this.json = json;
        }

        String getId() {
            return json.optString("id");
        }

        String getChannel() {
            return json.optString("channel");
        }

        public String getContent() {
            return json.optString("content");
        }

        public String getUrl() {
            return json.optString("url");
        }

        public String getViewCounter() {
            return json.optString("vc");
        }

        public String getView3dCounter() {
            return json.optString("vc3d");
        }

        public String getClickCounter() {
            return json.optString("cc");
        }

        public String getClick3dCounter() {
            return json.optString("cc3d");
        }

        /** Seconds before it shows. */
        public int getDelay() {
            return json.optInt("delay");
        }

        /** Seconds it shows. */
        public int getAge() {
            return json.optInt("age");
        }

        /** Seconds before it shows again. */
        public int getInteval() {
            return json.optInt("interval");
        }
    }

    private static JSONObject fetch(String id) throws Exception {
        return new JSONObject(FileUtils.readTextFile(HttpUtils.downloadWithCache(Config.getInterface("intf-ad") + id, 1, 3600, false)));
    }

    private static List<AdInfo> list(JSONArray array) {
        List<AdInfo> ads = new ArrayList<AdInfo>();
        for (int i = 0; array != null && i < array.length(); i++) {
            ads.add(new AdInfo(array.optJSONObject(i)));
        }
        return ads;
    }

    /** Fetches the plan, off the main thread; it replaces the plan in use once it is read. */
    public static void updateAdPlans(Context context, final String planId) {
        new Thread() {
            public void run() {
                loadAdPlan(planId);
            }
        }.start();
    }

    /** Fetches the plan on the calling thread and puts it in use. */
    public static void loadAdPlan(String planId) {
        try {
            setPlan(fetch(planId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static synchronized void setPlan(JSONObject plan) {
        planAds = list(plan.optJSONArray("ads"));
        planBanners = list(plan.optJSONArray("banners"));
        nextBanner = 0;
    }

    /** The plan's ad for the place and channel: the channel's own, else the one for every channel; or null. */
    public static synchronized AdInfo getCachedAdInfo(String channelId, String adId) {
        AdInfo forAll = null;
        for (AdInfo ad : planAds) {
            if (ad.getId().equals(adId)) {
                if (ad.getChannel().equals(channelId)) {
                    return ad;
                }
                if (ad.getChannel().length() == 0 && forAll == null) {
                    forAll = ad;
                }
            }
        }
        return forAll;
    }

    /** Shows the plan's next banner in the view, or hides the view when the plan has none. */
    public static void executeAdPlan(final Activity activity, final LinearLayout view) {
        final AdInfo banner;
        synchronized (AdUtils.class) {
            banner = planBanners.isEmpty() ? null : planBanners.get(nextBanner++ % planBanners.size());
        }
        view.removeAllViews();
        if (banner == null) {
            view.setVisibility(View.GONE);
            return;
        }
        ImageView image = new ImageView(activity);
        image.setTag(banner.getContent());
        view.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        view.setVisibility(View.VISIBLE);
        AsynLoadImageUtils.getInstance().loadAndFillImg(activity, image, banner.getContent(), true);
        countView(banner.getViewCounter(), banner.getView3dCounter());
        image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                open(activity, banner.getUrl());
                countView(banner.getClickCounter(), banner.getClick3dCounter());
            }
        });
    }

    private static void open(Activity activity, String url) {
        if (URIUtils.hasURI(url)) {
            URIUtils.gotoURI(url, activity);
        } else if (url != null && url.startsWith("http://")) {
            PullScreenParam.forwordFullscreenWebViewPage(activity, PullScreenWebViewActivity.class, url);
        }
    }

    private static void countView(String counter, String counter3d) {
        incCounterAsyn(counter);
        incCounterAsyn(counter3d);
    }

    /**
     * Shows the ad's page full screen when the ad server has one, and counts the view. For the
     * start (isStart) the ad also sets how long the start screen stays.
     */
    public static void showFullScreenAd(final Activity activity, final String adId, final boolean isStart) {
        if (adId == null || adId.length() == 0) {
            return;
        }
        new Thread() {
            public void run() {
                try {
                    final JSONObject ad = fetch(adId);
                    final String page = ad.optString("page");
                    if (page.length() == 0) {
                        return;
                    }
                    if (isStart) {
                        adStay = ad.optInt("stay", adStay);
                    }
                    Env.isPullscreenAd = true;
                    mainHandler.post(new Runnable() {
                        public void run() {
                            PullScreenParam.forwordFullscreenWebViewPage(activity, PullScreenWebViewActivity.class, page);
                            countView(ad.optString("vc"), ad.optString("vc3d"));
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Shows the image ad in the activity's view after delay ms, for time ms; a click opens its
     * link. Views and clicks are counted.
     */
    public static void showCornerAdvert(int viewId, final Activity activity, final String media, final String click,
            long delay, final long time, final String viewCounter, final String view3dCounter,
            final String clickCounter, final String click3dCounter) {
        final ImageView view = (ImageView) activity.findViewById(viewId);
        if (view == null || media == null || media.length() == 0) {
            return;
        }
        mainHandler.postDelayed(new Runnable() {
            public void run() {
                view.setTag(media);
                AsynLoadImageUtils.getInstance().loadAndFillImg(activity, view, media, true);
                view.setVisibility(View.VISIBLE);
                countView(viewCounter, view3dCounter);
                view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        open(activity, click);
                        countView(clickCounter, click3dCounter);
                    }
                });
                mainHandler.postDelayed(new Runnable() {
                    public void run() {
                        view.setVisibility(View.GONE);
                    }
                }, time);
            }
        }, delay);
    }

    /** Counts once more at the counter's address, off the main thread. */
    public static void incCounterAsyn(final String counterUrl) {
        if (counterUrl == null || counterUrl.trim().length() == 0) {
            return;
        }
        new Thread() {
            public void run() {
                HttpUtils.sendData(counterUrl.trim(), null);
            }
        }.start();
    }
}
