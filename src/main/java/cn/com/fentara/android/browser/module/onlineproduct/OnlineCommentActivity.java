/*
 * Shows a product's comment page in a WebView and turns its post-comment links into the native
 * rating screen. onCreate hides the bottom quote bar, finds the views, and builds the page URL
 * from the intf-product-comment interface address plus the productId extra. initView then
 * configures the WebView and loads that URL. The WebView client toggles the progress bar and error
 * text, and it handles every link itself.
 */
package cn.com.fentara.android.browser.module.onlineproduct;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.common.config.Env;

import com.velrelin.android.basic.Mofang;

/**
 * 点评
 */
public class OnlineCommentActivity extends BaseActivity{
	private WebView webView;
	private String TAG = getClass().getSimpleName();
	private String url = null;
	private ProgressBar progressBar;
	private LinearLayout vsLayout;
	private TextView loadFail;
	private FrameLayout frameLayout;
	private String productId;
	
	/**
	 * Must run after onCreate has found the views and built url, since the client callbacks and
	 * loadUrl use them.
	 */
	private void initView(){
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);  //滚动条在WebView内容上层
		WebSettings webSettings = webView.getSettings();
		webSettings.setUserAgentString(Env.userAgent);
		webSettings.setCacheMode(0);
		webSettings.setJavaScriptEnabled(true);
		
	
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// INVISIBLE hides the bar but keeps its layout space.
				progressBar.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				view.clearFocus();
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
				
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// On a load error the page is hidden and the error text is shown in its place.
				webView.setVisibility(View.INVISIBLE);
				loadFail.setVisibility(View.VISIBLE);
			}
			
	
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("pcaction://postComment/")) {// 发表点评
					String productId = url.replace("pcaction://postComment/","");
					if (productId != null && !"".equals(productId)) {
						Intent intent = new Intent(
								OnlineCommentActivity.this,
								OnlineCommentScoreActivity.class);
						intent.putExtra("productId", productId);
						startActivity(intent);
					}

				}
				return true;
			}

		});
		webView.loadUrl(url);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.onlineproduct_summary_activity);
		
		frameLayout = (FrameLayout) findViewById(R.id.onlineproduct_detail_quote_bottom);
		frameLayout.setVisibility(View.GONE);
		
		webView = (WebView) findViewById(R.id.onlineproduct_detail_summary);
		progressBar = (ProgressBar) findViewById(R.id.onlineproduct_detail_progress);
		loadFail = (TextView) findViewById(R.id.error_hit_text);

		// The launch intent must carry extras. The productId extra is appended to the configured
		// interface address to form the page URL.
		Bundle b = this.getIntent().getExtras();
		productId = b.getString("productId");
		url = Config.getInterface("intf-product-comment") + productId; // 点评详情页URL
		Log.v(TAG, url);
		
		initView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "产品详情-点评页");
	}
	
}
