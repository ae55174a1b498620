/*
 * Shows one product's price comparison page in a WebView. onCreate builds the address from the
 * configured "intf-product-comparePrice" prefix plus the "productId" extra, then initView applies
 * the settings and loads it. The WebViewClient shows a progress bar while a page loads and swaps
 * in error text on failure, and the back key steps through the WebView history before it leaves
 * the screen.
 */
package cn.com.fentara.android.browser.module.onlineproduct;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.common.utils.Logs;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.utils.SkinUtils;

import com.velrelin.android.basic.Mofang;

public class OnlineComparePriceActivity extends BaseActivity{

	private static final String TAG = "OnlineComparePriceActivity";
	private WebView webView;
	private ProgressBar progressBar;
	private TextView loadFail;
	/**
	 * Stays null until onCreate builds it; initView must not run before that.
	 */
	private String url = null;
	private String productId;
	
	private void initView(){
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings settings = webView.getSettings();
		settings.setUserAgentString(Env.userAgent);
		// JavaScript is enabled together with the shared user agent from Env before any page
		// loads.
		settings.setJavaScriptEnabled(true);
		
		//设置Web视图  
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.INVISIBLE);
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Clears focus from the page as each new page starts.
				view.clearFocus();
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// On a load error the WebView is hidden and the failure text is shown in its
				// place.
				webView.setVisibility((View.INVISIBLE));
				loadFail.setVisibility(View.VISIBLE);
			}

		});
		//载入加载页面
		Logs.v(TAG, url);
		webView.loadUrl(url);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_parity_activity);
		webView = (WebView)findViewById(R.id.onlineproduct_detail_parity);
		progressBar = (ProgressBar)findViewById(R.id.onlineproduct_detail_progress);
		loadFail=(TextView)findViewById(R.id.error_hit_text);
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.product_online_paroty_banner_background);
		SkinUtils.setSkin(getApplicationContext(),frameLayout,"app_banner_background.png");
		productId = getIntent().getExtras().getString("productId");
		// The id is appended with nothing between, so for productId "123" the address is the
		// prefix followed directly by 123.
		url = Config.getInterface("intf-product-comparePrice") + productId;
		initView();
	}
	
//	监听Back键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back press while the WebView still has history; otherwise
		// the activity handles it.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "网上比价");
	}
	
}
