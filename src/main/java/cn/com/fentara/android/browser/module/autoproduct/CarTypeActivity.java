/*
 * Shows one car type's summary and parameter pages in a WebView and turns custom links clicked in
 * those pages into moves to other screens. onCreate reads the type id, name and photo from the
 * launching intent, builds the summary URL from the area id stored in preferences, wires up the
 * views and loads the summary. If the name or photo is missing, favoriting and the VS button stay
 * disabled until a background thread fetches them and the handler builds the favorite record. The
 * city chooser returns through onActivityResult, which rebuilds the summary URL from the newly
 * stored area and reloads it.
 */
package cn.com.fentara.android.browser.module.autoproduct;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.AutoFavorite;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.browser.module.bbs.BbsTopicListActivity;
import cn.com.fentara.android.browser.module.onlineproduct.CitySwitchActivity;
import cn.com.fentara.android.browser.module.onlineproduct.MyBaseHandler;
import cn.com.fentara.android.browser.module.onlineproduct.OnlineProductBrandVSResultActivity;
import cn.com.fentara.android.common.utils.Logs;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.db.AutoFavoriteDBHelper;
import cn.com.fentara.android.common.mapabc.CarMapActivity;
import cn.com.fentara.android.common.ui.SimpleToast;
import cn.com.fentara.android.common.utils.NetworkUtils;
import cn.com.fentara.android.common.utils.PreferencesUtils;
import cn.com.fentara.android.common.utils.SkinUtils;
import cn.com.fentara.android.common.utils.URIUtils;

import com.velrelin.android.basic.Mofang;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class CarTypeActivity extends BaseActivity{

	//车型简述
	private String summaryUrl = Config.getInterface("intf-product-type-summary");
	
	//车型参数
	private String parameterUrl = Config.getInterface("intf-product-type-parameter");
	
	//车型进入时选择的地区ID和名称
	private String areaId;
	
	/**
	 * getCityAndId reads this from the city-switch preference file, with a default when it is
	 * unset.
	 */
	private String areaName;
	
	/**
	 * Comes from the intent's "id" extra. It is appended to both page URLs and passed to several
	 * screens that the links open.
	 */
	private String typeId;
	
	private String name;

	private String photo;
	
	private WebView webview;
	
	private ProgressBar progressBar;

	private FrameLayout summaryButton = null;
	
	private FrameLayout parameterButton = null;
	
	private FrameLayout distributorButton = null;

	private ImageView summaryImageView = null;
	
	private ImageView parameterImageView = null;
	
	private ImageView distributorImageView = null;
	
	private Button vsButton;
		
	private Button caculateButton;
	
	private ImageView favoriteView;

	private FrameLayout favoriteLayout;

	private FrameLayout rightLayout;

	private FrameLayout app_banner_background;

	private TextView summaryText = null;

	private TextView parameterText = null;
	
	private TextView distributorText = null;

	/**
	 * Holds the favorite record for this type. It stays null until both name and photo are known,
	 * and initFavorite does nothing while it is null.
	 */
	private AutoFavorite auto = null;

	private CitySwitchActivity.CityInfo city = null;
	
	/**
	 * Request code for the city chooser; onActivityResult reloads the page only for this code.
	 */
	private int requestCode = 1;

	private TextView error_text;
	
	/**
	 * Static, so all instances share it: onBackPressed sets it to true and onCreate resets it to
	 * false.
	 */
	public static boolean isBackPress = false;

	/*此handler得到车型名称、车型默认车图*/
	private MyBaseHandler nameHandler = new MyBaseHandler(CarTypeActivity.this) {

		// Runs after the worker thread has stored the fetched name and photo, so the record uses
		// those values. It then re-enables the controls that initView disabled and refreshes the
		// favorite icon.
		@Override
		protected void handleSuccess(Message msg) {
			
			auto = new AutoFavorite();
			auto.setId(typeId);
			auto.setType(3);//3代表车型收藏
			auto.setTittle(name);
			auto.setImageUrl(photo);
			
			favoriteLayout.setClickable(true);
			favoriteView.setClickable(true);
			vsButton.setClickable(true);
			vsButton.setVisibility(View.VISIBLE);
			initFavorite();
		}

	};
	/*检测网络*/
	private void checkNet(){
		// Shows the WebView when a network is available and the error text otherwise. It is called
		// on resume and after each tab switch, once loadUrl has queued the page.
		if(NetworkUtils.isNetworkAvailable(this)){
			webview.setVisibility(View.VISIBLE);
			error_text.setVisibility(View.GONE);
		}else{
			webview.setVisibility(View.GONE);
			error_text.setVisibility(View.VISIBLE);
		}
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A click from a view with no branch below falls through with no effect.
			int resId = v.getId();
			// A tab switch shows this tab's indicator, hides the others, darkens this tab's label,
			// greys the rest and then loads the tab's page.
			if(resId==R.id.car_type_summary_layout){
				summaryImageView.setVisibility(View.VISIBLE);
				parameterImageView.setVisibility(View.INVISIBLE);
				distributorImageView.setVisibility(View.INVISIBLE);
				summaryText.setTextColor(Color.argb(255, 2, 1, 0));
				parameterText.setTextColor(Color.argb(255, 85, 85, 85));
				distributorText.setTextColor(Color.argb(255, 85, 85, 85));
				webview.loadUrl(summaryUrl);
				checkNet();
			}else if(resId==R.id.car_type_parameter_layout){
				parameterImageView.setVisibility(View.VISIBLE);
				summaryImageView.setVisibility(View.INVISIBLE);
				distributorImageView.setVisibility(View.INVISIBLE);
				parameterText.setTextColor(Color.argb(255, 2, 1, 0));
				summaryText.setTextColor(Color.argb(255, 85, 85, 85));
				distributorText.setTextColor(Color.argb(255, 85, 85, 85));
				// parameterUrl carries only the type id, with no area query.
				webview.loadUrl(parameterUrl);
				checkNet();
			}else if(resId==R.id.car_favorite_button){
				// Toggles the favorite: it deletes the record if stored, otherwise adds it and
				// reports the event. auto is set here because both favorite controls stay
				// unclickable until it is built.
				if(AutoFavoriteDBHelper.checkAutoFavorite(auto)){
					AutoFavoriteDBHelper.deleteAutoFavorite(auto);
				}else{
					AutoFavoriteDBHelper.addAutoFavorite(auto);
					Mofang.onEvent(CarTypeActivity.this, "车型收藏统计", auto.getTittle());
				}
				initFavorite();
			}else if(resId==R.id.car_type_favorite_layout){
				// The layout runs the same toggle as the icon, so a tap on either has the same
				// effect.
				if(AutoFavoriteDBHelper.checkAutoFavorite(auto)){
					AutoFavoriteDBHelper.deleteAutoFavorite(auto);
				}else{
					AutoFavoriteDBHelper.addAutoFavorite(auto);
					Mofang.onEvent(CarTypeActivity.this, "车型收藏统计", auto.getTittle());
				}
				initFavorite();
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_type_activity);

		// Both URLs are set again from the same interface keys before initData appends to them.
		summaryUrl = Config.getInterface("intf-product-type-summary");
		parameterUrl = Config.getInterface("intf-product-type-parameter");
		
		// initData must run before initView, which loads summaryUrl and checks name and photo.
		initData();
		initView();

		app_banner_background = (FrameLayout)findViewById(R.id.app_banner_background);
		SkinUtils.setSkin(this, app_banner_background, "app_banner_background.png");
		SkinUtils.setSkin(this, favoriteLayout, "app_button_background.png");
		
		// Sets the icon only when initView built auto from the intent extras; otherwise the
		// handler calls this later.
		initFavorite();
		isBackPress = false;
	}

	@Override
	protected void onResume() {
	    //当前activity处于激活状态
		checkNet();
		Mofang.onResume(this, "车型页");
		super.onResume();
	}

	@Override
	protected void onPause() {
	    //当前activity暂停
		super.onPause();
		Mofang.onPause(this);
	}

	private void initFavorite(){
		if(auto != null){
			// Looks the record up in the favorites database each time, so the icon matches the
			// stored state after any add or delete.
			if(AutoFavoriteDBHelper.checkAutoFavorite(auto)){
				favoriteView.setImageResource(R.drawable.car_favorite_selected);
			}else{
				favoriteView.setImageResource(R.drawable.car_favorite_unselected);
			}
		}
	}	
	
	private void initData(){
		typeId = getIntent().getStringExtra("id");
		name = getIntent().getStringExtra("name");
		photo = getIntent().getStringExtra("photo");
		// Example: type id 123 with stored area 1 gives the summary base plus "123?areaId=1" and
		// the parameter base plus "123". getCityAndId must run before the area is appended.
		summaryUrl += typeId;
		parameterUrl += typeId;
		getCityAndId();
		summaryUrl += "?areaId=" + areaId; 
	}
	
	private void getCityAndId(){
		// A missing preference falls back to the given default, so areaId is "1" when no city has
		// been chosen.
		areaName = PreferencesUtils.getPreference(CarTypeActivity.this, Constants.CITY_SWITCH_PREF_FILE_NAME, "CityName", "全国");
		areaId = PreferencesUtils.getPreference(CarTypeActivity.this, Constants.CITY_SWITCH_PREF_FILE_NAME, "areaId", "1");
	}
	
	private void getNameAndLogoThread() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs off the main thread and builds the JSON form of the summary address,
				// without the area query.
				String url = Config.getInterface("intf-product-type-summary") + typeId + "?fmt=json";
				String[] nameAndLogo = AutoApiService.getInstance(CarTypeActivity.this).getCarModelLogoAndName(url, nameHandler);
				if(nameAndLogo!=null) {
					// name and photo are written before the message is sent, so the handler reads
					// the fetched values. If the service returns null, this thread sends no
					// message and the controls stay disabled.
					name = nameAndLogo[0];
					photo = nameAndLogo[1];
					Message msg = new Message();
					//车型名称和车图获取成功
					msg.what = 291;
					nameHandler.sendMessage(msg);
				}
			}

		}).start();
	}

	private void initView() { 
		favoriteLayout = (FrameLayout)findViewById(R.id.car_type_favorite_layout);
		SetAutoShowViewGone(favoriteLayout);
		
		favoriteView = (ImageView)findViewById(R.id.car_favorite_button);
		
		summaryButton = (FrameLayout)findViewById(R.id.car_type_summary_layout);
		
		parameterButton = (FrameLayout)findViewById(R.id.car_type_parameter_layout);
		
		distributorButton = (FrameLayout)findViewById(R.id.car_type_distributor_layout);
		
		summaryImageView = (ImageView)findViewById(R.id.car_type_summary_bg);
		parameterImageView = (ImageView)findViewById(R.id.car_type_parameter_bg);
		distributorImageView = (ImageView)findViewById(R.id.car_type_distributor_bg);
		
		summaryText = (TextView)findViewById(R.id.car_type_summary_text);
		parameterText = (TextView)findViewById(R.id.car_type_parameter_text);
		distributorText = (TextView)findViewById(R.id.car_type_distributor_text);
		
		webview = (WebView)findViewById(R.id.car_type_webview);
		error_text = (TextView)findViewById(R.id.error_hit_text);
		progressBar = (ProgressBar)findViewById(R.id.onlineproduct_detail_progress);
		vsButton = (Button)findViewById(R.id.car_type_vs_button);
		rightLayout = (FrameLayout)findViewById(R.id.car_type_caculate_layout);
		caculateButton = (Button)findViewById(R.id.car_type_caculate_button);


		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings webSettings = webview.getSettings();
		webSettings.setPluginsEnabled(true);// 设置是否启用WebView的插件
		webSettings.setUserAgentString(Env.userAgent);
		webSettings.setJavaScriptEnabled(true);// 设置是否启用JavaScript
		webview.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// A new page load clears any earlier error state and shows the spinner.
				// onReceivedError hides the WebView again if that load fails.
				progressBar.setVisibility(View.VISIBLE);
				webview.setVisibility(View.VISIBLE);
				error_text.setVisibility(View.GONE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				progressBar.setVisibility(View.GONE);
				webview.setVisibility(View.GONE);
				error_text.setVisibility(View.VISIBLE);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is handled here and the method returns true, so the WebView never
				// follows a link by itself. URIUtils routes are checked first, then the custom
				// prefixes, and any other URL is loaded again in this same view.
				if(URIUtils.hasURI(url)){
					URIUtils.gotoURI(url, CarTypeActivity.this);
				}else if(url.startsWith("pcaction://pcauto-vbuycar/")){
					Intent intent = new Intent(CarTypeActivity.this, OnlineProductBrandVSResultActivity.class);
					intent.putExtra("brandId", typeId);
					startActivity(intent);	
				}else if(url.startsWith("pcaction://pcauto-ask4price?")){
					try {
						// Decodes the whole link so the model name reaches parseQueryPriceParam as
						// plain text; if decoding fails, the raw URL is parsed instead.
						url = URLDecoder.decode(url, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
					parseQueryPriceParam(url);
				}else if(url.startsWith("pcaction://pcauto-model-album/")){
							String photoTotal = "";
							// If photoTotal is absent it stays empty and the album still opens;
							// only the exact value "0" shows the toast.
							Pattern pattern = Pattern.compile("[?]photoTotal=(\\S+)");
							Matcher matcher = pattern.matcher(url);
							if(matcher.find()){
								photoTotal = matcher.group(1);
							}
							if(photoTotal.equals("0")){
								SimpleToast.show(CarTypeActivity.this, "抱歉，该车型暂无图片数据", Toast.LENGTH_SHORT);
							}else{
								Intent intent = new Intent(CarTypeActivity.this, CarSeriesPhotoActivity.class);
								intent.putExtra("modelId", typeId);
								startActivity(intent);
							}
				}else if(url.startsWith("pcaction://webview_bbs/pcauto?json=")){
					gotoBbs(url);
				}else if(url.startsWith("pcaction://pcauto-model-sale?")){
					// Example: "...sale?areaId=1&seq=2" gives areaId "1" and seq "2". A missing
					// key puts a null extra.
					String params = url.replace("pcaction://pcauto-model-sale?", "");
					Map<String, String> map = decodeUrl(params);
					Intent intent = new Intent(CarTypeActivity.this, CarDistributorMessageActivity.class);
					intent.putExtra("modelId", typeId);
					intent.putExtra("areaId", map.get("areaId"));
					intent.putExtra("seq", map.get("seq"));
					startActivity(intent);
				}else if(url.startsWith("pcaction://pcauto-model-choosecity?id=")){
					Intent intent = new Intent(CarTypeActivity.this, CarCitySwitchActivity.class);
					intent.putExtra("url-key","carModel");
					intent.putExtra("carModelId",typeId);
					// onActivityResult reads the chosen city back from preferences, not from the
					// result intent.
					startActivityForResult(intent,requestCode);
				}else if(url.startsWith("pcaction://webview_tel/")){
					// The whole decoded link, prefix included, is handed to callTel.
					String tel = URLDecoder.decode(url);
					CarDistributorActivity.callTel(CarTypeActivity.this, tel);
				}else if(url.startsWith("pcaction://pcauto-model-map")){
					try {
						String uri = URLDecoder.decode(url, "UTF-8");
				        GoToMap map = new GoToMap(CarTypeActivity.this, uri);
				        map.goToMap();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}					
				}else{
					view.loadUrl(url);
				}
				return true;
			}
			
		});
		webview.loadUrl(summaryUrl);

		summaryButton.setOnClickListener(listener);
		parameterButton.setOnClickListener(listener);
		distributorButton.setOnClickListener(listener);
		
		vsButton.setOnClickListener(listener);
		caculateButton.setOnClickListener(listener);
		favoriteView.setOnClickListener(listener);
		caculateButton.setOnClickListener(listener);
		favoriteLayout.setOnClickListener(listener);
		rightLayout.setOnClickListener(listener);
		
		// These setClickable(false) calls must come after the setOnClickListener calls above,
		// because setting a listener makes a view clickable; otherwise the favorite controls could
		// fire while auto is still null. A launch from a push message always fetches again, even
		// when the extras are present.
		if((name == null || name.equals("")) || (photo == null || photo.equals("")) || (CarBrandListActivity.isPushMessage)){
			favoriteLayout.setClickable(false);
			favoriteView.setClickable(false);
			vsButton.setClickable(false);
			vsButton.setVisibility(View.GONE);
			getNameAndLogoThread();
		}else{
			auto = new AutoFavorite();
			auto.setId(typeId);
			auto.setType(3);
			auto.setTittle(name);
			auto.setImageUrl(photo);
		}
	}	
	/**
	 * 解析问底价链接，获取车型 id 和名称
	 */
	private void parseQueryPriceParam(String url){
		Logs.v("cartype", "start url = " + url);
		String modelId = "";
		String modelName = "";
		// Example: "?modelId=55&modelName=Foo" gives "55" and "Foo", and the model name runs to
		// the end of the URL. Without a match both stay empty, and QueryPriceActivity still starts
		// with empty extras.
		Pattern pattern = Pattern.compile("[?]modelId=(\\S+)&modelName=(.*)");
		Matcher matcher = pattern.matcher(url);
		if(matcher.find()){
			modelId = matcher.group(1);
			modelName = matcher.group(2);
			Logs.v("cartype", "groupCount = " + matcher.groupCount());
		}
		Intent intent = new Intent(CarTypeActivity.this, QueryPriceActivity.class);
		intent.putExtra("modelId", modelId);
		intent.putExtra("modelName", modelName);
		startActivity(intent);
	}
	
	private void gotoBbs(String url){
		// The rest of the link is a URL-encoded JSON object. A missing bbsId or malformed JSON
		// throws, the stack trace is printed and the user stays on this page.
		String jsonString = url.replace("pcaction://webview_bbs/pcauto?json=", "");
		
		try {
			JSONObject jsonObject = decodeJsonString(jsonString);
			if(jsonObject.getLong("bbsId")!=0){
				Intent intent = new Intent(CarTypeActivity.this, BbsTopicListActivity.class);
				intent.putExtra("id", Long.toString(jsonObject.getLong("bbsId")));
				// The car photo is reused as the forum logo.
				intent.putExtra("forumLogoUrl", photo);
				startActivity(intent);
			}else{
				Toast.makeText(CarTypeActivity.this, "未找到此车型对应论坛.", Toast.LENGTH_SHORT).show();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	private JSONObject decodeJsonString(String url) throws Exception {
		String uri = URLDecoder.decode(url, "UTF-8");		
		JSONObject jsonObject = new JSONObject(uri);
		return jsonObject;
	}	
	
	private Map<String, String> decodeUrl(String url) {
		Map<String, String> map = new HashMap<String, String>();
		// Null or blank input returns an empty map.
		if (url != null && !url.trim().equals("")) {
			String[] paramArray = url.split("&");
			for (String str : paramArray) {
				// The limit of -1 keeps a trailing empty value, so "seq=" maps seq to "". A
				// repeated key keeps its last value.
				String[] keyAndValue = str.split("=", -1);
				map.put(URLDecoder.decode(keyAndValue[0]), URLDecoder.decode(keyAndValue[1]));
			}
		}
		return map;
	}
	
	@Override
	public void onBackPressed() {
		isBackPress = true;
		super.onBackPressed();
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The URL is rebuilt from the base, not appended to, because summaryUrl already holds an
		// id and an area query. This runs for any result code, including a cancel.
		if(requestCode == this.requestCode){
			getCityAndId();
			summaryUrl = Config.getInterface("intf-product-type-summary") + typeId + "?areaId=" + areaId;
			webview.loadUrl(summaryUrl);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Turns a decoded map link into a CarMapActivity launch, holding the context and the link for
	 * one goToMap call.
	 */
	public static final class GoToMap{
		
		private Context context;
		
		private String url;
		
		public GoToMap(Context context, String url){
			this.context = context;
			this.url = url;
		}
		
		public void goToMap(){
			if(null == url || url.equals("")) return;
			
			// Matches four key=value pairs after "?", with keys in the odd groups and values in
			// the even ones. For example, "?id=7&jing=113.2&wei=23.1&n=x" gives id, 7, jing,
			// 113.2, wei, 23.1, n, x. A link with fewer than three "&" does not match.
			Pattern pattern = Pattern.compile("[?](.*)=(.*)&(.*)=(.*)&(.*)=(.*)&(.*)=(.*)");
	        Matcher matcher = pattern.matcher(url);
	        String jing = "";
	        String wei = "";
	        
	        Intent intent = new Intent(context, CarMapActivity.class);
	        if(matcher.find() && (matcher.groupCount() & 1) != 1){
	        	for(int i = 1; i<= matcher.groupCount(); i+=2){
	        		if("jing".equals(matcher.group(i))){
	        			jing = matcher.group(i+1);
	        		}
	        		
	        		if("wei".equals(matcher.group(i))){
	        			wei = matcher.group(i+1);
	        		}
	        		
	        		// Every pair becomes an intent extra under its own key, not only jing and wei.
	        		intent.putExtra(matcher.group(i), matcher.group(i+1));
	        	}
	        }
	        // The map opens only when both jing and wei were captured and neither equals "null" in
	        // any letter case.
	        if(wei.equals("") ||  jing.equals("") || 
	        		wei.toLowerCase().equals("null") || jing.toLowerCase().equals("null")){
	        	
	        	SimpleToast.show(context, "抱歉，该经销商暂无地图信息。", Toast.LENGTH_SHORT);
	        }else{
	        	context.startActivity(intent);
	        }
		}
	}
}
