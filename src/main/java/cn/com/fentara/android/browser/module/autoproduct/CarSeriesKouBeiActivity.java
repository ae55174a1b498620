package cn.com.fentara.android.browser.module.autoproduct;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.common.config.Env;

import com.velrelin.android.basic.Mofang;

public class CarSeriesKouBeiActivity extends BaseActivity{

	private String carSerialId;
	private WebView webView;
	private TextView loadFail;
	private ProgressBar progressBar;
	private String url;
	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_serial_koubei);
	
        webView = (WebView) findViewById(R.id.car_serial_koubei);
        loadFail = (TextView) findViewById(R.id.error_hit_text);
        progressBar = (ProgressBar) findViewById(R.id.car_serial_koubei_progress);
        progressBar.setVisibility(View.VISIBLE);
        Bundle bundle = getIntent().getExtras(); 
        // The launching intent must carry extras; a missing id is appended to the URL as the text
        // null.
        carSerialId = bundle.getString("carSerialId"); 
        url = Config.getInterface("intf-product-koubei") + carSerialId;

        settingWebview();
		
	}

	private void settingWebview() {
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings ws = webView.getSettings();
		ws.setUserAgentString(Env.userAgent);
		ws.setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient(){
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.INVISIBLE);
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				view.clearFocus();
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Only the error text is shown here; the progress bar is left to onPageFinished.
				webView.setVisibility(View.INVISIBLE);
                loadFail.setVisibility(View.VISIBLE);
			}
			
			// Returns true for every URL, so the WebView never follows a link itself and links of
			// any other form are dropped.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 使用startActivity启动Activity
				if( url.startsWith("pcaction://postComment/") ) {
					// 获取传递的数据
					String s = url.replace("pcaction://postComment/", "");
					if(s != null && !"".equals(s)) {
						Intent intent = new Intent(CarSeriesKouBeiActivity.this, CarCommentActivity.class);
						intent.putExtra("carSerialId", s);
						startActivity(intent);
					}
				}
				// 执行完毕
				return true;
			}
		});

		// Called last, so the client and the settings apply to the first load.
		webView.loadUrl(url);
	}

	@Override
	protected void onPause() {
		super.onPause();
		//进行该页面统计上传
		Mofang.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		//进行该页面统计上传
		Mofang.onResume(this, "车系终端-口碑");
	}
	
	
}
