/*
 * Loads either a side-by-side comparison of two products or, when a brandId is given, a buy-car
 * calculator page into a WebView. initData chooses the address from the intent extras and
 * Env.appID, and initView must follow it because it loads that address and repeats the same tests
 * to set the title and the right-hand button. That button runs a page script through a javascript:
 * URL, and the page answers by calling jsReturn on the Java object registered as "webview".
 */
package cn.com.fentara.android.browser.module.onlineproduct;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.utils.SkinUtils;

import com.velrelin.android.basic.Mofang;

/**
 * 对比车型结果页，加载数据界面
 * 
 */
public class OnlineProductBrandVSResultActivity extends BaseActivity {

	private WebView resultWebView;
	private TextView tittleView;
	private TextView errorView;
	private Button rightButton;
	/**
	 * The two product ids for the comparison and the address initData builds from them.
	 */
	private String id1, id2, url;
	private FrameLayout app_banner_background;
	private ProgressBar progressBar;
	/**
	 * A non-empty value selects the calculator page, unless appID is 5.
	 */
	private String brandId ;
	/**
	 * 获取intent页面传递过来的参数
	 */
	private void initData() {	
		id1 = this.getIntent().getStringExtra("id1");
		id2 = this.getIntent().getStringExtra("id2");
		brandId = getIntent().getStringExtra("brandId");
		// When appID is 5 the comparison address is used and brandId is ignored.
		if(Env.appID == 5){
			 url = Config.getInterface("intf-product-detail-compare");
			 // For id1 "10" and id2 "20" the suffix is "?id1=10&id2=20"; a missing extra is
			 // concatenated as the text null.
			 url += "?id1=" + id1 + "&id2=" + id2; 
		}else{
			if(brandId!=null && !brandId.equals("")){
				url = Config.getInterface("intf-product-buy-car");
				// The brand id is appended directly to the configured prefix with no separator.
				url += brandId; 
			}else{
				url = Config.getInterface("intf-product-detail-compare");
				url += "?id1=" + id1 + "&id2=" + id2; 
			}
		}	
	}
	/**
	 * 初始化页面设置
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		tittleView = (TextView) findViewById(R.id.app_banner_title);
		rightButton = (Button) findViewById(R.id.app_banner_right_button);
		resultWebView = (WebView) findViewById(R.id.contrast_result_view);
		errorView = (TextView) findViewById(R.id.error_hit_text);
		progressBar = (ProgressBar) findViewById(R.id.onlineproduct_detail_progress);

		tittleView.setText("对比结果");
		rightButton.setText("显示全部参数");
		// Repeats the tests in initData so the title and button match the page that was loaded;
		// only the calculator case gets a different title.
		if (Env.appID == 5) {
			rightButton.setVisibility(View.GONE);
		} else {
			if (brandId != null && !brandId.equals("")) {
				rightButton.setVisibility(View.GONE);
				tittleView.setText("购车计算器");
			} else {
				rightButton.setVisibility(View.VISIBLE);
			}
		}

		resultWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// 设置Web视图
		WebSettings ws = resultWebView.getSettings();
		ws.setPluginsEnabled(true);
		ws.setUserAgentString(Env.userAgent);
		ws.setJavaScriptEnabled(true);
		// The progress bar shows while a page loads and hides when it finishes or fails; a failure
		// also shows the error text.
		resultWebView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressBar.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				progressBar.setVisibility(View.GONE);
				errorView.setVisibility(View.VISIBLE);

				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
			 // Each link the page opens is loaded into this same WebView.
			 view.loadUrl(url);
				return super.shouldOverrideUrlLoading(view, url);
			}
	
			
		});
		// The name "webview" is the one the script in the button handler calls as window.webview.
		resultWebView.addJavascriptInterface(
				new WebViewJavaScriptSInterface(), "webview");
		resultWebView.loadUrl(url);

		// 显示全部参数/隐藏相同参数点击事件
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Sends switchEqualParam's result back with info "out", then flips the button
				// label locally; the label starts as "显示全部参数" and swaps on every tap.
				resultWebView.loadUrl("javascript:window.webview.jsReturn('out',switchEqualParam())");
				if(rightButton.getText().equals("隐藏相同参数"))
				  rightButton.setText("显示全部参数");
				else
					rightButton.setText("隐藏相同参数"); 
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_product_brand_contrast_result_activity);
		app_banner_background = (FrameLayout) findViewById(R.id.app_banner_background);
		SkinUtils.setSkin(OnlineProductBrandVSResultActivity.this,
				app_banner_background, "app_banner_background.png");
		initData();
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
		Mofang.onResume(this, "产品库-对比结果");
	}

	/**
	 * Methods on this object can be called from page scripts under the name "webview".
	 */
	class WebViewJavaScriptSInterface {
		/**
		 * WebView js 回调方法
		 * 
		 * @param info
		 *            传进的参数
		 * @param data
		 *            数据
		 */
		public void jsReturn(String info, String data) {
			if ("token".equals(info)) {
			} else if ("out".equals(info)) {
			} else if ("in".equals(info)) {
			}
		}
	}
}
