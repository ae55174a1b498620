/*
 * Full-screen web view for an ad page. It opens with a PullScreenParam in the extras that gives
 * the URL, whether the back and forward buttons show, and the screen orientation. Each history
 * move, from the buttons or the back key, reads the target entry's URL, parses its orient
 * parameter and applies that orientation. Links are routed in shouldOverrideUrlLoading: app URIs
 * to URIUtils, tel: links to a confirmation dialog before calling, and http links loaded in place,
 * with orientation reapplied when the link contains "orient". Leaving through cancel or back with
 * no history clears Env.isPullscreenAd and starts the main tab activity if Env.appRunning is
 * false.
 */
package cn.com.fentara.android.common.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.PullScreenParam;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.browser.module.tabframe.MainTabFrameActivity;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.ui.SimpleToast;
import cn.com.fentara.android.common.utils.URIUtils;

import com.velrelin.android.basic.Mofang;

public class PullScreenWebViewActivity extends BaseActivity{
	
	private static final String TAG = PullScreenWebViewActivity.class.getSimpleName();
	private WebView adWebView;
	private ProgressBar progressBar;
	private ImageView forwordImg,backImg,cancleImg;
	private String adUrl;
	private String pcActionUrl;
	/**
	 * 0 hides and 1 shows the back or forward button; any other value keeps the layout's default
	 * visibility.
	 */
	private int isPre,isNext;
	/**
	 * Orientation codes read from the param: 1 portrait, 2 reverse portrait, 3 landscape, 4
	 * reverse landscape.
	 */
	private static final int ZPortrait = 1;
	private static final int DPortrait = 2;
	private static final int leftLandscape = 3;
	private static final int rightLandscape = 4;
	/**
	 * Static, so the last applied code is shared by every instance of this activity.
	 */
	private static int orientation = ZPortrait;
	/**
	 * Forward and back are matched by the ids of the found views, cancel by its resource id;
	 * cancel leaves the screen the same way the back key does with no history.
	 */
	private View.OnClickListener listener = new View.OnClickListener(){
		
		@Override
		public void onClick(View v) {
			int vId = v.getId();
			if(vId==forwordImg.getId()){
				webviewForward();
			}else if(vId==backImg.getId()){
				webviewBack();
			}else if(vId==R.id.webview_cancle){
				forwordActivity(PullScreenWebViewActivity.this.getApplicationContext());
				finish();
			}
		}
	}; 

	private void webviewBack() {
		if(adWebView!=null&&adWebView.canGoBack()){
			// The target URL is read before moving, so the offset is taken from the page being
			// left.
			String url = historyUrl(-1);
			adWebView.goBack();
			// The orientation is worked out again from the URL of the history entry gone back to.
			// Each history entry can carry its own orient parameter.
			PullScreenParam param = new PullScreenParam();
			param.parseParam(url);
			handleAdOrientation(param);
		}
	}

	private void webviewForward() {
		if(adWebView!=null&&adWebView.canGoForward()){
			String url = historyUrl(1);
			adWebView.goForward();
			PullScreenParam param = new PullScreenParam();
			param.parseParam(url);
			handleAdOrientation(param);
		}
	}

	/**
	 * Returns the URL at the current index plus offset; callers check canGoBack or canGoForward
	 * first, so the index is in range. At index 2, offset -1 gives entry 1.
	 */
	private String historyUrl(int offset) {
		WebBackForwardList history = adWebView.copyBackForwardList();
		return history.getItemAtIndex(history.getCurrentIndex()+offset).getUrl();
	}

	/**
	 * A null param leaves the orientation as it was; codes outside 1 to 4 fall back to portrait.
	 */
	private void handleAdOrientation(PullScreenParam param) {
		if(param!=null){
			orientation = param.getOrient();
			if(orientation==ZPortrait){
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}else if(orientation == DPortrait){
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			}else if(orientation == leftLandscape){
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}else if(orientation == rightLandscape){
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			}else{
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information_ad_activity);
		Log.v("ly", "进入全屏webview");
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The extras must hold a PullScreenParam under "adParam"; the URL, button flags and
		// orientation all come from it.
		PullScreenParam adParam = (PullScreenParam) bundle.get("adParam");
		adUrl = adParam.getAdUrl();
		isPre = adParam.getPre();
		isNext = adParam.getNext();
		handleAdOrientation(adParam);
		adWebView = (WebView) findViewById(R.id.information_ad_webview);
		WebSettings webSetting = adWebView.getSettings();
		webSetting.setPluginsEnabled(true);
		webSetting.setUserAgentString(Env.userAgent);
		webSetting.setJavaScriptEnabled(true);  
		progressBar = (ProgressBar) findViewById(R.id.ad_loading_progress);
		
		cancleImg = (ImageView) findViewById(R.id.webview_cancle);
		forwordImg = (ImageView) findViewById(R.id.webview_forward);
		backImg = (ImageView) findViewById(R.id.webview_back);
		
		forwordImg.setOnClickListener(listener);
		backImg.setOnClickListener(listener);
		cancleImg.setOnClickListener(listener);
		
		if(isPre==0){
			backImg.setVisibility(View.GONE);
		}else if(isPre==1){
			backImg.setVisibility(View.VISIBLE);
		}
		
		if(isNext==0){
			forwordImg.setVisibility(View.GONE);
		}else if(isNext==1){
			forwordImg.setVisibility(View.VISIBLE);
		}
		
		adWebView.loadUrl(adUrl);
		adWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				adWebView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// The page and spinner are hidden on error; onPageStarted shows them again on the
				// next load.
				adWebView.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
				SimpleToast.show(PullScreenWebViewActivity.this.getApplicationContext(), "加载网页出错!", Toast.LENGTH_SHORT);
			}

			// URLs that match one of the branches are consumed here. Any other URL, such as https,
			// is left to the WebView to load.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// pcActionUrl keeps the last URL handled here, and the tel: branch reads the
				// number from it.
				Log.v(TAG, "url :" + url);
				pcActionUrl = url;
				if (URIUtils.hasURI(url)) {
					URIUtils.getURIName(url);
					URIUtils.gotoURI(url, PullScreenWebViewActivity.this);
				} else if (url.startsWith("tel:")) {
					try {
						// Stripping the scheme leaves just the number, so "tel:123" gives "123".
						final String phoneNum = pcActionUrl.replace("tel:", "");
						AlertDialog alertDialog = new AlertDialog.Builder(PullScreenWebViewActivity.this)
								.setTitle("确认").setMessage("确认拨打电话:"+phoneNum+"?")
								.setPositiveButton("确认", new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										// A bare "tel:" leaves an empty number, so confirming then
										// places no call.
										if (phoneNum != null
												&& !"".equals(phoneNum)) {
											Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
											startActivity(intent);
										}
									}
								})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.cancel();
											}
										}).create();
						alertDialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if(url.startsWith("http://")&&url.indexOf("orient")>-1){
					PullScreenParam pullScreenParam = new PullScreenParam();
					pullScreenParam.parseParam(url);
					handleAdOrientation(pullScreenParam);
					view.loadUrl(pullScreenParam.getAdUrl());
				}else if(url.startsWith("http://")){
					view.loadUrl(url);
					view.clearFocus();
				}else{
					return false;
				}
				return true;
			}

		});

	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With history, back steps back and reapplies that entry's orientation, like the back
		// button, and the key is consumed. Without history the screen leaves and false is
		// returned.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
    		if(adWebView.canGoBack()){
    			String url = historyUrl(-1);
    			adWebView.goBack();
    			PullScreenParam param = new PullScreenParam();
    			param.parseParam(url);
    			handleAdOrientation(param);
    			return true;
    		}else{
    			forwordActivity(this);
    			finish();
    		}
        }
        return false;
    } 
	
	private void forwordActivity(Context context){
		// The flag is cleared before the main screen may start, whatever Env.appRunning holds.
		Env.isPullscreenAd = false;
		if(!Env.appRunning){
			Intent intent = new Intent(context,MainTabFrameActivity.class);
			startActivity(intent);
		}
	}
	
    @Override
    protected void onPause()
    {
    	super.onPause();
        // Paired with Mofang.onResume below, which reports this screen under the name "全屏WebView".
        Mofang.onPause(this);
    }
    
    /**
     * 在onResume调用Mofang.onResume()
     */
    @Override
    protected void onResume()
    {
    	super.onResume();
        Mofang.onResume(this, "全屏WebView");
    }
}
