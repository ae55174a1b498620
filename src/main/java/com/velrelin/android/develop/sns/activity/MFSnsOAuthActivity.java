/*
 * Runs an OAuth login for one SNS platform inside a WebView and reports the resulting user to the
 * listener set through setAuthListener. onCreate picks a platform-specific OauthBuilder from the
 * intent's platform extra, builds a full-screen WebView with a centered spinner, and loads the
 * builder's request URL. When a page under the builder's redirect URL carries an access_token, the
 * token fields are parsed from the query and fragment and passed to a background thread that calls
 * builder.doResult. Its message returns to doResultHandler, which reads the stored user through
 * MFSnsUtil and calls the listener.
 */
package com.velrelin.android.develop.sns.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.velrelin.android.develop.sns.MFSnsAuthListener;
import com.velrelin.android.develop.sns.MFSnsService;
import com.velrelin.android.develop.sns.MFSnsUser;
import com.velrelin.android.develop.sns.MFSnsUtil;
import com.velrelin.android.develop.sns.OauthBuilder;
import com.velrelin.android.develop.sns.RenRenOauth;
import com.velrelin.android.develop.sns.SinaOauth;
import com.velrelin.android.develop.sns.TencentOauth;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

/**
 * web授权activity
 * 
 */
public class MFSnsOAuthActivity extends Activity {

	/**
	 * Static so MFSnsService can set it before the activity exists; it is shared by every instance
	 * and overwritten by each new auth call.
	 */
	private static MFSnsAuthListener oauthListener;
	private WebView webview;
	/** 回调地址 */
	private String redirectUrl = "";
	/** 请求地址 */
	private String requestUrl = "";
	private int platform;
	private OauthBuilder builder;

	/** 记录腾迅是否重复执行获取用户信息 */
	private boolean tecentTag = true;
	private ProgressBar progressBar;
	// Cookie 管理 人人需要
	private CookieManager cookieManager = null;

	// 设置回调监听
	public static void setAuthListener(MFSnsAuthListener authListener) {
		oauthListener = authListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView in initView, since Android rejects window features
		// requested after content is set; initData must also run before initWebView, which loads
		// requestUrl.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initData();
		initView();
		initWebView();
	}

	/** 初始化数据 */
	private void initData() {
		platform = getIntent().getIntExtra("platform", 0);
		switch (platform) {
		case MFSnsService.PLATFORM_SINA_WEIBO:
			builder = new SinaOauth(this);
			break;
		// Both QQ platforms use the same TencentOauth builder; they are told apart later only when
		// the stored user is read back.
		case MFSnsService.PLATFORM_QQ_QZONE:
			builder = new TencentOauth(this);
			break;
		case MFSnsService.PLATFORM_QQ_WEIBO:
			builder = new TencentOauth(this);
			break;
		case MFSnsService.PLATFORM_RENREN:
			builder = new RenRenOauth(this);
			// 人人授权前先禁用Cookie
			CookieSyncManager.createInstance(this);
			CookieManager cookieManager = CookieManager.getInstance();
			// Cookies stay off until shouldOverrideUrlLoading reaches the Renren authorize URL and
			// turns them back on.
			cookieManager.setAcceptCookie(false);
			break;
		default:
			toastMessage("没有配置该开放平台相关url即参数");
			break;
		}

		redirectUrl = builder.getRedirectUrl();
		requestUrl = builder.getRequestUrl();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		FrameLayout contentLayout = new FrameLayout(this);
		FrameLayout.LayoutParams frameParam = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.CENTER);
		contentLayout.setLayoutParams(frameParam);

		webview = new WebView(this);
		FrameLayout.LayoutParams webParam = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.CENTER);
		webview.setLayoutParams(webParam);

		// progressBar
		progressBar = new ProgressBar(this);
		FrameLayout.LayoutParams progressBarParam = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER);
		progressBar.setLayoutParams(progressBarParam);

		contentLayout.addView(webview);
		contentLayout.addView(progressBar);
		setContentView(contentLayout);
	}

	/**
	 * 初始化webview
	 */
	private void initWebView() {
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		// 支持javascript
		webview.getSettings().setJavaScriptEnabled(true);

		WebViewClient viewClient = new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(final WebView view,
					String url) {

				// Every link is loaded in this same WebView and true is returned, so navigation
				// stays inside the activity instead of going to an outside browser.
				MFSnsOAuthActivity.this.webview.loadUrl(url);

				/* 接受Cookie */
				if (url
						.contains("http://graph.renren.com/oauth/authorize?")) {
					CookieManager cookieManager = CookieManager.getInstance();
					cookieManager.setAcceptCookie(true);
				}

				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressBar.setVisibility(View.VISIBLE);
				// 处理返回url 字符
				if (url.startsWith(redirectUrl)) {
					// Only pages under the redirect URL are handled here; one that lacks
					// access_token closes the activity without calling the listener.
					if (url.contains("access_token")) {
						webview.stopLoading();
						try {
							URL u = new URL(url);// 拦截返回的url 字符
							Bundle b = decodeUrl(u.getQuery()); // 参数
							// Tokens may arrive in the query or the fragment, so both are merged;
							// on a repeated key the fragment value wins, because putAll replaces
							// existing entries.
							b.putAll(decodeUrl(u.getRef())); // hash
							// onPageStarted can fire more than once for the redirect URL, so this
							// flag lets only the first pass start the background thread.
							if (tecentTag) {
								progressBar.setVisibility(View.VISIBLE);
								new Thread(new MyRun(b.getString("access_token"),
										b.getString("expires_in"),
										b.getString("uid"))).start();
								tecentTag = false;
							}

						} catch (MalformedURLException e) {
							e.printStackTrace();
						}
					} else {
						finish();
					}
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
			}

		};
		webview.setWebViewClient(viewClient);

		WebChromeClient wvcc = new WebChromeClient() {

			// 处理confirm弹出框
			@Override
			public boolean onJsConfirm(WebView view, String url, String message,
					final JsResult result) {
				// Answers JavaScript confirm() with a native dialog; returning true tells WebView
				// that the JsResult will be settled by one of the two buttons.
				AlertDialog.Builder b = new AlertDialog.Builder(
						MFSnsOAuthActivity.this).setTitle(message)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										result.confirm();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.cancel();
										result.cancel();
									}
								});
				b.show();
				return true;
			}
		};
		webview.setWebChromeClient(wvcc);

		webview.loadUrl(requestUrl);
	}

	/** 解析url地址 */
	private Bundle decodeUrl(String query) {
		Bundle params = new Bundle();
		// Null or blank input yields an empty Bundle. For example, "a=1&b=x%20y" gives a="1" and
		// b="x y" after URL-decoding each key and value.
		if (query != null && !query.trim().equals("")) {
			String[] array = query.split("&");
			for (String parameter : array) {
				// A parameter with no "=" is stored with an empty value.
				String[] v = parameter.split("=", -1);
				params.putString(URLDecoder.decode(v[0]),
						v.length > 1 ? URLDecoder.decode(v[1]) : "");
			}
			return params;

		} else {
			return params;
		}
	}

	class MyRun implements Runnable {
		String access_token;
		String expires_in;
		String open_id;

		public MyRun(String access_token, String expires_in, String open_id) {
			super();
			this.access_token = access_token;
			this.expires_in = expires_in;
			this.open_id = open_id;
		}

		@Override
		public void run() {
			// doResult runs on this worker thread; its string is sent to doResultHandler, which
			// hands control back to the handler's own thread before any view is touched.
			String result = builder
					.doResult(access_token, expires_in, open_id);
			Message msg = new Message();
			msg.obj = result;
			doResultHandler.sendMessage(msg);
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there.
	 * It reads the user from MFSnsUtil rather than from msg.obj, and does nothing when no listener
	 * was set.
	 */
	Handler doResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (oauthListener != null) {
				progressBar.setVisibility(View.VISIBLE);

				if (platform == MFSnsService.PLATFORM_SINA_WEIBO) {
					oauthListener.onSucceeded(MFSnsOAuthActivity.this, MFSnsUtil.getOpenUser(
							MFSnsOAuthActivity.this, platform));
				} else if (platform == MFSnsService.PLATFORM_RENREN) {
					oauthListener.onSucceeded(MFSnsOAuthActivity.this, MFSnsUtil.getOpenUser(
							MFSnsOAuthActivity.this, platform));
				} else {
					// 先取QQ空间用户，没有昵称时再取腾讯微博用户
					MFSnsUser user = MFSnsUtil.getOpenUser(MFSnsOAuthActivity.this,
							MFSnsService.PLATFORM_QQ_QZONE);
					// Either QQ platform may have stored the user, since both share TencentOauth;
					// a null or empty Qzone nickname is treated as no Qzone user.
					if (user.getNickname() == null
							|| user.getNickname().equals("")) {
						user = MFSnsUtil.getOpenUser(MFSnsOAuthActivity.this,
								MFSnsService.PLATFORM_QQ_WEIBO);
					}
					oauthListener.onSucceeded(MFSnsOAuthActivity.this, user);
				}
			}
			super.handleMessage(msg);
		}
	};

	/** Toast提示 */
	private void toastMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
