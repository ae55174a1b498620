/*
 * Shows a full-screen popup advertisement whose HTML page has been unpacked into the app's private
 * "ad" directory. Construction asks PCGAdUtils for the ad under the "ad-index-html" key. If the
 * ad's media is already present, it builds a WebView inside a PopupWindow and reads index.html on
 * a background thread; otherwise it only asks PCGAdUtils to preload the media. The reader thread
 * hands off to showHandler, which calls show() on the thread that created this object, where the
 * popup is displayed and view counters are sent. Links tapped in the page are turned into app
 * actions, and most of them dismiss the popup.
 */
package cn.com.fentara.android.common.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.com.fentara.android.browser.model.PullScreenParam;
import cn.com.fentara.android.browser.module.launcher.LauncherActivity;
import cn.com.fentara.android.browser.module.tabframe.MainTabFrameActivity;
import cn.com.fentara.android.browser.utils.AdUtils;
import cn.com.fentara.android.browser.utils.PCGAdUtils;
import cn.com.fentara.android.common.activity.PullScreenWebViewActivity;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.utils.FileUtils;
import cn.com.fentara.android.common.utils.URIUtils;

import java.io.File;

public class AdViewPop {

	// 广告弹窗
	private PopupWindow popupWindow = null;

	private View onView = null;

	private Activity context = null;

	/**
	 * Stays empty until the reader thread fills it, so show() does nothing if called before
	 * index.html has been read.
	 */
	private String articleStr = "";

	// 广告的web控件
	private WebView adWebView;

	private final String mimeType = "text/html";
	private final String encoding = "UTF-8";

	private PCGAdUtils.PCGAdInfo adInfo = null;

	/**
	 * Set to the current time in milliseconds when the page's close link dismisses the popup;
	 * stays 0 until then.
	 */
	public long Time = 0;

	/**
	 * Stays -1 until startLoad() finds an ad, then holds that ad's interval value.
	 */
	public int adIntevalTime = -1;

	public AdViewPop(Activity context, View onView) {
		this.context = context;
		this.onView = onView;
		startLoad();
	}

	/**
	 * Returns the absolute path of the first entry listed under ad/ad-index-html, with a trailing
	 * separator, or null when the directory is absent or empty. listFiles gives no order
	 * guarantee, so with several entries the choice is arbitrary.
	 */
	private String getBaseUrl() {
		File f = new File(context.getDir("ad", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + "ad-index-html");
		if (f != null && f.exists() && f.isDirectory()) {
			File[] zipfiles = f.listFiles();
			if (zipfiles != null && zipfiles.length > 0 && zipfiles[0] != null && zipfiles[0].exists()) {
				return zipfiles[0].getAbsolutePath() + File.separator;
			}
		}
		return null;
	}

	private void init() {
		adWebView = new WebView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

		adWebView.setLayoutParams(params);
		adWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		adWebView.setBackgroundColor(Color.TRANSPARENT);
		WebSettings webSettings = adWebView.getSettings();
		webSettings.setPluginsEnabled(true);
		webSettings.setUserAgentString(Env.userAgent);
		webSettings.setJavaScriptEnabled(true);
		adWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The checks run in this order, so a URL matching several patterns takes the first
				// branch. A URL matching none, such as an https one, leaves the popup open.
				if (url.contains("pcaction://close")) {
					popupWindow.dismiss();
					Time = System.currentTimeMillis();
				} else if (URIUtils.hasURI(url)) {
					URIUtils.gotoURI(url, context);
					popupWindow.dismiss();
				} else if (url.contains("browser://more/")) {
					MainTabFrameActivity.changeTab();
					popupWindow.dismiss();
				} else if (url.startsWith("http://")) {
					PullScreenParam.forwordFullscreenWebViewPage(context,
							PullScreenWebViewActivity.class, url);
					if (adInfo != null) {
						// 跳转链接的点击计数
						String adCC = adInfo.getCcUrl();
						System.out.println(adCC);
						if (adCC != null && !adCC.equals(""))
							AdUtils.incCounterAsyn(adCC);
						if (adInfo.getCc3d_uri() != null&& !adInfo.getCc3d_uri().equals("")) {
							System.out.println(adInfo.getCc3d_uri());
							AdUtils.incCounterAsyn(adInfo.getCc3d_uri());
						}
					}
					popupWindow.dismiss();
				}
				// Returning true for every URL stops the WebView from navigating on its own; all
				// handling happens above.
				return true;
			}
		});
		popupWindow = new PopupWindow(adWebView, LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		loadData();
	}

	private void loadData() {
		// The file is read off the calling thread, and the result reaches the UI only through
		// showHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					File f = new File(getBaseUrl() + "index.html");
					if (f != null && f.exists() && f.isFile()) {
						articleStr = FileUtils.readTextFile(f);
						// When LauncherActivity.FMTtag is set, the page is read but not shown;
						// show() can still be called later.
						if (!LauncherActivity.FMTtag) {
							// 通知主线程显示广告
							showHandler.sendMessage(new Message());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * This is created by a field initializer, which runs before the constructor body, so it
	 * already exists when startLoad() starts the reader thread. It is bound to the constructing
	 * thread's Looper.
	 */
	private Handler showHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			show();
		}
	};

	public void show() {
		System.out.println("****" + adInfo != null);
		System.out.println("****" + popupWindow != null);
		System.out.println("****" + articleStr != null);
		System.out.println("****" +(!articleStr.equals("")));
		if (adInfo != null && popupWindow != null && articleStr != null
				&& !articleStr.equals("")) {
			popupWindow.showAtLocation(onView, Gravity.CENTER, 0, 0);
			String baseUrl = getBaseUrl();
			adWebView.loadDataWithBaseURL("file://" + baseUrl, articleStr,
					mimeType, encoding, null);
			String adCV = adInfo.getVcUrl();
			
			if (adCV != null && !adCV.equals("")) {
				System.out.println(adCV);
				AdUtils.incCounterAsyn(adCV);
			}
			if (adInfo.getVc3d_uri() != null&& !adInfo.getVc3d_uri().equals("")) {
				AdUtils.incCounterAsyn(adInfo.getVc3d_uri());
				System.out.println(adInfo.getVc3d_uri());
			}
		}
	}

	public void startLoad() {
		adInfo = PCGAdUtils.getFloadAd("ad-index-html");
		if (adInfo != null) {
			adIntevalTime = adInfo.getInterVal();
			// 判断素材下载成功了没有
			if (PCGAdUtils.isMediaAdExists(adInfo, context)) {
				init();
			} else {
				PCGAdUtils.excutePreLoadMediaAd(adInfo, "ad-index-html", context);
			}
		}
	}
}
