/*
 * Shows either the summary or the parameter page of a product in a WebView, chosen by the
 * channelName extra. The summary URL gets POST_FIX appended and the parameter URL does not; any
 * other channelName leaves url null. Links with the forum or album pcaction prefix open
 * BbsTopicListActivity or ImageListDisplayActivity with the id that follows the prefix. Every
 * resume calls the static refreshVSNumListener, so it must be assigned before this activity
 * starts.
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.browser.module.bbs.BbsTopicListActivity;
import cn.com.fentara.android.common.utils.Logs;
import cn.com.fentara.android.common.config.Env;

import com.velrelin.android.basic.Mofang;

/**
 * 展示概述和参数页面
 */
public class OnlineSummaryAndParamerActivity extends BaseActivity{

	private String TAG = getClass().getSimpleName();
	private WebView webView;
	private TextView loadFail;
	private ProgressBar progressBar;
	private FrameLayout frameLayout;
	private String productId;
	private String productName;
	private String url = null;
	private String category;
	private String channelName;
	/**
	 * Appended only to the summary URL, so productId 88 gives the summary interface address
	 * followed by 88?ver=33.
	 */
	private static final String POST_FIX = "?ver=33";
	/**
	 * Set from outside this class; onResume calls refreshNum on it every time.
	 */
	public static OnlineProductDetailMainActivity.RefreshVSNumListener refreshVSNumListener = null;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.onlineproduct_summary_activity);
        frameLayout = (FrameLayout)findViewById(R.id.onlineproduct_detail_quote_bottom);
        // Hides the quote bottom bar that this screen's layout shares with the quote page.
        frameLayout.setVisibility(View.GONE);
        webView =(WebView)findViewById(R.id.onlineproduct_detail_summary);
        progressBar = (ProgressBar)findViewById(R.id.onlineproduct_detail_progress);
        loadFail = (TextView)findViewById(R.id.error_hit_text);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        productId = bundle.getString("productId");
        productName = bundle.getString("productName");
        category = bundle.getString("category");
        channelName = bundle.getString("channelName");
        if("summary".equals(channelName)){
        	url = Config.getInterface("intf-product-summary") + productId + POST_FIX;
        }else if("paramer".equals(channelName)){
        	url = Config.getInterface("intf-product-paramer") + productId;
        }
        Log.v(TAG, url);
        settingWebview();
    }
	
	private void settingWebview(){
		webView.setScrollBarStyle(0);
		
		WebSettings webSettings = webView.getSettings();
		
		webSettings.setUserAgentString(Env.userAgent);
		webSettings.setCacheMode(WebSettings.LOAD_NORMAL);
		webSettings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient(){
			
			private static final String BBS_URL_PREFIX = "pcaction://webview_bbs/";
			private static final String IMG_URL_PREFIX = "pcaction://pconline-product-album/";
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.INVISIBLE);
			}

			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				view.clearFocus();
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				webView.setVisibility(View.INVISIBLE);
				loadFail.setVisibility(View.VISIBLE);
			}
			
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				if(url.startsWith(BBS_URL_PREFIX)){
					urlToBbs(url);
				}else if(url.startsWith(IMG_URL_PREFIX)){
					urlToImg(url);
				}
				// All URLs are consumed, so the page never navigates by itself; URLs without
				// either prefix are ignored.
				return true;
			}
			
			/**
			 * 处理返回论坛的请求
			 * @param url
			 */
			private void urlToBbs(String url){
				String str = url.replace(BBS_URL_PREFIX, "");
				if(str!=null&&!"".equals(str)){
					Intent intent = new Intent(OnlineSummaryAndParamerActivity.this,BbsTopicListActivity.class);
					intent.putExtra("id", str);
					// The forum logo comes from the static photo field of
					// OnlineProductDetailMainActivity.
					intent.putExtra("forumLogoUrl", OnlineProductDetailMainActivity.photo);
					startActivity(intent);
				}else{
					Toast.makeText(OnlineSummaryAndParamerActivity.this, "未找到此产品对应论坛.", Toast.LENGTH_SHORT).show();
				}
			}
			
			/**
			 * 处理返回产品专辑的请求
			 * @param url
			 */
			private void urlToImg(String url){
				Logs.v("zhangsan", url);
				// The remainder is passed on as the productId of the album screen.
				String str = url.replace(IMG_URL_PREFIX, "");
				if(str!=null&&!"".equals(str)){
					Intent intent = new Intent(OnlineSummaryAndParamerActivity.this,ImageListDisplayActivity.class);
					intent.putExtra("productId", str);
					startActivity(intent);
				}else{
					Toast.makeText(OnlineSummaryAndParamerActivity.this, "未找到此产品对应图片.", Toast.LENGTH_SHORT).show();
				}
			}
		});
		Logs.v(TAG, url);
		webView.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
				super.onBackPressed();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	    Mofang.onPause(this);
		}
	@Override
	protected void onResume() {
		super.onResume();
		// The page label reported to Mofang depends on which of the two pages is shown.
		if("summary".equals(channelName)){
			Mofang.onResume(this, "产品详情-概述");
		}else if("paramer".equals(channelName)){
			Mofang.onResume(this, "产品详情-参数");
		}
		// Runs on every resume, including returns from the forum and album screens.
		refreshVSNumListener.refreshNum();
	}
}
