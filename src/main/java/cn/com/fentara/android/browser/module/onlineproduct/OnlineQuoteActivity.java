/*
 * Shows a product's price quote page in a WebView for a chosen area. The URL joins the
 * product-quote interface address, the productId extra and the areaId saved in preferences. The
 * market button opens CitySwitchActivity for a result, and on RESULT_OK the city and area are read
 * again and the page reloads. The parity button opens OnlineComparePriceActivity, and telephone
 * links from the page are confirmed in a dialog before dialling. The static isBackPress flag is
 * cleared on each create and set when the user presses back.
 */
package cn.com.fentara.android.browser.module.onlineproduct;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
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
import cn.com.fentara.android.common.utils.PreferencesUtils;

import com.velrelin.android.basic.Mofang;

public class OnlineQuoteActivity extends BaseActivity {
	private String cityName;
	private String areaId;
	private String productId;
	private String url = null;
	private String TAG = getClass().getSimpleName();
	private WebView webView;
	private TextView loadFail;
	private ProgressBar progressBar;
	private FrameLayout frameLayout;
	private Button marketButton;
	private Button onlineParity;
	/**
	 * Static and public so other classes can read whether this screen was left with the back key.
	 */
	public static boolean isBackPress = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.onlineproduct_summary_activity);
        frameLayout = (FrameLayout)findViewById(R.id.onlineproduct_detail_quote_bottom);
        frameLayout.setVisibility(View.VISIBLE);
        webView =(WebView)findViewById(R.id.onlineproduct_detail_summary);
        progressBar = (ProgressBar)findViewById(R.id.onlineproduct_detail_progress);
        loadFail = (TextView)findViewById(R.id.error_hit_text);
        marketButton = (Button)findViewById(R.id.onlineproduct_detail_quote_market);
        onlineParity = (Button)findViewById(R.id.onlineproduct_detail_quote_parity);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        productId = bundle.getString("productId");
        marketButton.setOnClickListener(listener);
        onlineParity.setOnClickListener(listener);
        // Must run before the button text and the URL are set, since both use the fields it fills.
        getCityAndId();
        marketButton.setText(cityName);
        // getUrl reads the productId field, so productId is read from the extras first.
        url = getUrl(areaId);
        Log.v(TAG, url);
        initView();
        isBackPress = false;
    }
    
	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();
			if(id == marketButton.getId()){
				Intent intent = new Intent(getApplicationContext(), CitySwitchActivity.class);
				intent.putExtra("productId", productId);
				startActivityForResult(intent, 1);
			}else if(id == onlineParity.getId()){
				Intent intent = new Intent(getApplicationContext(), OnlineComparePriceActivity.class);
				intent.putExtra("productId", productId);
				startActivity(intent);
			}
		}
	};
	
	private void getCityAndId(){
		// Both values come from the same preferences file; when nothing is saved, the city is 全国
		// and the area id is 0.
		cityName = PreferencesUtils.getPreference(OnlineQuoteActivity.this, "pcauto_car_serial_or_car_type", "CityName", "全国");
		areaId = PreferencesUtils.getPreference(OnlineQuoteActivity.this, "pcauto_car_serial_or_car_type", "areaId", "0");
	}
    
	private void initView() {
	
		// 0 is View.SCROLLBARS_INSIDE_OVERLAY.
		webView.setScrollBarStyle(0);
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setUserAgentString(Env.userAgent);
		webSettings.setJavaScriptEnabled(true);
		 
		webView.setWebViewClient(new WebViewClient() {

					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						progressBar.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onPageStarted(WebView view, String url,
							Bitmap favicon) {
						view.clearFocus();
						super.onPageStarted(view, url, favicon);
						progressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) {
						// After a failure, only onActivityResult makes the WebView visible again.
						webView.setVisibility(View.INVISIBLE);
						loadFail.setVisibility(View.VISIBLE);
					}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					
					// Every URL is consumed by returning true, so the WebView never follows links
					// itself; only the telephone scheme triggers any action.
					if(url.startsWith("pcaction://webview_tel/")){
						try {
							//WebView调用电话
							String number = url.replace("pcaction://webview_tel/", "");
							AlertDialog alertDialog = new AlertDialog.Builder(OnlineQuoteActivity.this)
							.setTitle("确认")
							.setMessage("确认拨打电话:" + number + "?")
							.setPositiveButton("确认", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									if(number!=null&&!"".equals(number)){
										final Intent i = new Intent(Intent.ACTION_CALL,  
								                Uri.parse("tel:"+number)); 
										startActivity(i);
									}
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							}).create();
							alertDialog.show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					return true;
				}
		});	
		webView.loadUrl(url);
	}
	
	private String getUrl(String areaId){
		// Example: productId 88 and areaId 0 give the quote interface address followed by
		// 88?areaId=0.
		return Config.getInterface("intf-product-quote") + productId + "?areaId=" + areaId;
	}
    
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // Any request code is accepted; the new city and area are read from preferences, not from
		 // the returned intent.
		 if (resultCode == RESULT_OK) {
			 getCityAndId();
			 marketButton.setText(cityName);
			 // Clears the error state that onReceivedError may have left.
			 webView.setVisibility(View.VISIBLE);
			 loadFail.setVisibility(View.GONE);
			 webView.loadUrl(getUrl(areaId));
			 Log.v(TAG, "loadUrl = " + getUrl(areaId));
		 }
	 }
	
	@Override
	public void onBackPressed() {
		isBackPress = true;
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
		Mofang.onResume(this, "产品详情-报价页");
	}
}
