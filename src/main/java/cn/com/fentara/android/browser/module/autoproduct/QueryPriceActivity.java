/*
 * Shows the price-inquiry web page for one car model inside a WebView. The page URL is the
 * configured query-price interface plus the modelId and modelName taken from the intent extras. A
 * single WebViewClient shows the progress bar while a page loads and hides it when the page
 * finishes or fails. It also catches the page's custom result URL, shows a success or failure
 * toast and logs a matching analytics event.
 */
package cn.com.fentara.android.browser.module.autoproduct;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.common.utils.Logs;
import cn.com.fentara.android.common.ui.SimpleToast;

import com.velrelin.android.basic.Mofang;

public class QueryPriceActivity extends BaseActivity{
	private WebView webView;
	private ProgressBar progressBar;
	private String modelId;
	private String modelName;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.query_price_activity);
		TextView TitleView=(TextView) findViewById(R.id.app_banner_title);
		TitleView.setText("我要询价");
		Button rightButton=(Button) findViewById(R.id.app_banner_right_button);
		rightButton.setVisibility(View.GONE);
		progressBar=(ProgressBar) findViewById(R.id.car_series_article_loadprogress);
		progressBar.setVisibility(View.VISIBLE);
		// The launching intent must carry extras with modelId and modelName; both are placed into
		// the query string as given.
		Bundle bundle=this.getIntent().getExtras();
		modelId=bundle.getString("modelId");
		modelName=bundle.getString("modelName");
		String url=Config.getInterface("intf-product-query-price")+"?modelId="+modelId+"&modelName="+modelName;
		Logs.v("pcdev", "jsonUrl = "+url);
		webView=(WebView) findViewById(R.id.webview);
		WebSettings webSettings=webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		// The progress bar is shown on every page start and hidden on finish or error, so
		// redirects and in-page navigation also show it.
		webView.setWebViewClient(new WebViewClient(){
			@Override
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
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				progressBar.setVisibility(View.GONE);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			// All callbacks live in one client, because a later setWebViewClient call replaces
			// the client set before it.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(url.startsWith("pcaction://pcauto-ask4price-result")){
					// the result code is the last digit of the callback URL
					int ret=Integer.valueOf(url.replaceAll("(.*)(\\d)","$2"));
					Logs.v("pcdev", "ret = "+ret);
					if(ret==0){
						SimpleToast.show(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT);
						Mofang.onEvent(QueryPriceActivity.this, "我要询价", "提交成功");
					}else {
						SimpleToast.show(getApplicationContext(), "提交失败", Toast.LENGTH_SHORT);
						Mofang.onEvent(QueryPriceActivity.this, "我要询价", "提交失败");
					}
				}
				
				// Returning true for the result URL stops the WebView from trying to load the
				// custom scheme; any other URL returns false, so the WebView loads it itself.
				return url.startsWith("pcaction://pcauto-ask4price-result");
			}
			
		});
		webView.loadUrl(url);
		// Logged once per activity creation, separately from the submit-result events above.
		Mofang.onEvent(this, "我要询价", "进入页面");
	}
}
