/*
 * Shows a WebView page and routes the links tapped in it to app screens, installed apps, the
 * system viewer, a full-screen viewer or the same WebView, with extra screens, tracking and
 * back-key rules when Env.appID is 9. onCreate builds and skins the layout and configures the
 * WebView, then a background thread waits 0.5 s and signals openHandler, which loads the page on
 * the main thread. After each page finishes, a javascript prompt reports the page's isTopic()
 * value; onJsPrompt passes it to WebViewJavaScriptSInterface, which posts to doJSReturnHandler to
 * hide the header when the value is "1". QR scan results return through onActivityResult, and the
 * back key either steps back in WebView history or hands off to the application's exit.
 */
package cn.com.fentara.android.browser.module.more;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.FentaraBrowser;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.PullScreenParam;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.browser.module.tabframe.MainTabFrameActivity;
import cn.com.fentara.android.common.activity.PullScreenWebViewActivity;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.service.AlarmPushService;
import cn.com.fentara.android.common.service.UpdateService;
import cn.com.fentara.android.common.ui.AdViewPop;
import cn.com.fentara.android.common.utils.SkinUtils;
import cn.com.fentara.android.common.utils.URIUtils;
import cn.com.fentara.android.share.SnsShareActivity;

import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.android.QRresultActivity;
import com.velrelin.android.basic.Mofang;
import com.velrelin.android.develop.sns.MFSnsAuthListener;
import com.velrelin.android.develop.sns.MFSnsService;
import com.velrelin.android.develop.sns.MFSnsUser;
import com.velrelin.android.develop.sns.MFSnsUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MoreMainActivity extends BaseActivity{
	
	private LinearLayout moreMain_setting;//设置布局
	private FrameLayout more_top_bg;//头部显示布局
	private ImageView moremain_title_left;//设置头部
	private ImageView moremain_title_center;//设置头部
	private ImageView moremain_title_right;//设置头部
	private WebView morePage;//页面对象
	private LinearLayout mainLayout;
	private LinearLayout moremain_title_right_bg;
	/**
	 * Static, so the WebViewClient callbacks of any instance show and hide whichever bar the most
	 * recent onCreate assigned.
	 */
	private static ProgressBar progressBar;//进度条
	/**
	 * Request code for the QR scanner; onActivityResult handles any result that carries data,
	 * whatever its code.
	 */
	public  static int QRRequest = 1;
	public List<String> clickIds = null;

	
	/**
	 * Navigation pages for appID 9: shouldOverrideUrlLoading matches them by exact string equality
	 * for tracking, and onKeyDown treats them as top-level pages where back leaves the app.
	 */
	private String NAV_GuideUrl = "http://www1.showsite.example/app/cd2012/guide.html";
	private String NAV_DiezhaoUrl = "http://mrobot.showsite.example/v3/price/carshow_diezhao";
	private String NAV_IndexUrl = "http://www1.showsite.example/app/cd2012/index.html";
	private String NAV_CarShowUrl = "http://www1.showsite.example/app/cd2012/show.html";	
	private String NAV_GalleryUrl = "http://www1.showsite.example/app/cd2012/pic.html";
	String webUrlString = null;
	/**
	 * When true and a link targets NAV_DiezhaoUrl, the WebView steps back instead and the flag is
	 * cleared.
	 */
	boolean isInDiezhao = false;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The appID 9 branch hides the header, marks the app running, registers for push messages,
		// runs background work off the main thread, starts alarm pushes on first entry and stores
		// exit=false in the "app" preferences.
		if(Env.appID == 9){
			setContentView(R.layout.more_main_activity);
			FrameLayout moredetail_bg = (FrameLayout)findViewById(R.id.more_top_bg);
			moredetail_bg.setVisibility(View.GONE);
			Env.appRunning = true;
			MainTabFrameActivity.setReceivePushMessage(this);
			new Thread(new Runnable() {
				public void run() {
					MainTabFrameActivity.BackgroundRunnable(MoreMainActivity.this);
				}
			}).start();
			//首次运行的时候开启定时推送
			if(Env.isFirstIntoApp){
				//开启预约推送业务
				AlarmPushService mAlarmPushService = new AlarmPushService(this);
				mAlarmPushService.startPushService();
			}
			//在全局配置文件app.xml中设置退出状态为false
			SharedPreferences sharedPreferences = getSharedPreferences("app", MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("exit", false);
			editor.commit();
			// In this branch the settings layout is kept as moremain_title_right_bg, and that
			// field is what gets skinned.
			moremain_title_right_bg = (LinearLayout) findViewById(R.id.moreMain_setting);
			
			progressBar = (ProgressBar) findViewById(R.id.more_main_loading_progress);
			SkinUtils.setSkin(MoreMainActivity.this, moremain_title_right_bg, "moremain_title_right_bg.png");
		}else{
			setContentView(R.layout.more_main_activity);
			progressBar = (ProgressBar) findViewById(R.id.more_main_loading_progress);
			moreMain_setting = (LinearLayout) findViewById(R.id.moreMain_setting);
			SkinUtils.setSkin(MoreMainActivity.this, moreMain_setting, "moremain_title_right_bg.png");
			// Other apps show the progress bar at once, before any page has started loading.
			progressBar.setVisibility(View.VISIBLE);
		}
		
		more_top_bg = (FrameLayout)findViewById(R.id.more_top_bg);
		moremain_title_left= (ImageView) findViewById(R.id.moremain_title_left);
		moremain_title_center= (ImageView) findViewById(R.id.moremain_title_center);
		moremain_title_right= (ImageView) findViewById(R.id.moremain_title_right);
		// Looked up again so that both branches have it before the click listener is attached.
		moreMain_setting = (LinearLayout) findViewById(R.id.moreMain_setting);
		
		mainLayout = (LinearLayout)findViewById(R.id.more_main_layout);
		//设置按钮监听事件
		moreMain_setting.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoreMainActivity.this,PconlineSetting.class);
				MoreMainActivity.this.startActivity(intent);
			}
		});
		
		
		SkinUtils.setSkin(MoreMainActivity.this,more_top_bg,"moremain_bg.png");
		
		SkinUtils.setSkin4Src(MoreMainActivity.this,moremain_title_left,"moremain_title_left.png");
		SkinUtils.setSkin4Src(MoreMainActivity.this,moremain_title_center,"moremain_title_center.png");
		SkinUtils.setSkin4Src(MoreMainActivity.this,moremain_title_right,"moremain_title_right.png");
		
		
		morePage = (WebView)findViewById(R.id.more_main_page);
		WebSettings settings = morePage.getSettings();
		settings.setUserAgentString(Env.userAgent);
		// JavaScript is needed for the isTopic() prompt round trip; the wide viewport and overview
		// mode fit the page to the screen width.
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		morePage.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		
		
		//回调javascipt返回函数 判断是否是专题页 如果是专题页将显示顶部去掉
		morePage.setWebChromeClient(new WebChromeClient(){
			private final WebViewJavaScriptSInterface jsInterface = new WebViewJavaScriptSInterface();
			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
				// Only prompts whose message is "isTopic" are intercepted. confirm() closes the
				// prompt with no dialog, and returning true marks it handled. A null defaultValue
				// still confirms but leaves the header shown. All other prompts get the default
				// behaviour.
				if("isTopic".equals(message)){
					if(defaultValue != null){
						jsInterface.jsReturn(message, defaultValue);
					}
					result.confirm();
					return true;
				}
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}
		});

		morePage.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(final WebView view, final String url) {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE);
				// The prompt's second argument is the page's isTopic() result turned into a
				// string, which arrives in onJsPrompt as defaultValue; a page without isTopic()
				// raises a script error, so no prompt arrives and the header stays.
				morePage.loadUrl("javascript:void(prompt('isTopic',isTopic()))");
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				progressBar.setVisibility(View.GONE);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
			     // The return value: true means the WebView must not load the url itself. Every
			     // branch that returns early reports true; custom-scheme links that fall through
			     // reach canOvo = false.
			     boolean canOvo = true;
			     Log.v("MoreMainActivity",url);
			     //页面访问统计
			     if(Env.appID == 9){
			    	 // Each known page closes the current statistics page and opens one named
			    	 // after the target; other urls leave tracking as it is.
			    	 if(url.equals(NAV_CarShowUrl)){
			    		 Mofang.onPause(MoreMainActivity.this);
				    	 Mofang.onResume(MoreMainActivity.this, "主页-展馆");
				     }else if(url.equals(NAV_DiezhaoUrl)){
				    	 Mofang.onPause(MoreMainActivity.this);
				    	 Mofang.onResume(MoreMainActivity.this, "主页-谍照列表");
				     }else if(url.equals(NAV_GalleryUrl)){
				    	 Mofang.onPause(MoreMainActivity.this);
				    	 Mofang.onResume(MoreMainActivity.this, "主页-图片");
				     }else if(url.equals(NAV_GuideUrl)){
				    	 Mofang.onPause(MoreMainActivity.this);
				    	 Mofang.onResume(MoreMainActivity.this, "主页-指南");
				     }else if(url.equals(NAV_IndexUrl)){
				    	 Mofang.onPause(MoreMainActivity.this);
				    	 Mofang.onResume(MoreMainActivity.this, "主页-首页");
				     }
			     
			    	 if(isInDiezhao && url.equals(NAV_DiezhaoUrl)){
			    		 	morePage.goBack();
			    		 	isInDiezhao = false;
			    		 	return canOvo;
			    	 }
			     }

			     //先用链接路由器处理url，处理其余链接
			     if( URIUtils.hasURI(url) ){
			    	 URIUtils.gotoURI(url,MoreMainActivity.this);
			    	 
			     //apk下载链接，单独处理
			     }else if(url.startsWith("http://") && url.endsWith(".apk")){
			    	 Uri uri = Uri.parse(url);
		    		 Intent intent=new Intent(Intent.ACTION_VIEW,uri);
		    		 MoreMainActivity.this.startActivity(intent);
			     
			    	//带pkg参数的链接：应用已安装则启动该应用
			     }else if(url.indexOf("pkg")!=-1&&isExistApp(getApkPackage(url))){
	    			 if(isCurrentAppPackage(getApkPackage(url))){
	    				
	    		}else {
	    			startApp(getApkPackage(url));
	    			
	    		}
			    	 //带pkg参数的链接：应用未安装则交给系统打开
			     }else if(url.indexOf("pkg")!=-1&&!isExistApp(getApkPackage(url))){
	    			
	    			 Uri uri = Uri.parse(url);
				     Intent intent=new Intent(Intent.ACTION_VIEW,uri);
				     MoreMainActivity.this.startActivity(intent);
				     
				     //该链接用于全屏浏览web页面
				     }else if(url.startsWith("http://") && url.toLowerCase().indexOf("browser=fullscreen")>-1){
			    	 PullScreenParam.forwordFullscreenWebViewPage(MoreMainActivity.this, PullScreenWebViewActivity.class, url);
			     }else if(url.startsWith("http://")){
		    	 		view.loadUrl(url);
		     }
	    		 	else{//自定义协议处理
			     // Custom schemes are acted on only for appID 9; for other apps they just reach
			     // canOvo = false.
			     if(Env.appID == 9){
			    	 if(url.contains("pcautoshow://qr-code-scanner")){
			    		 Intent intent = new Intent(MoreMainActivity.this,CaptureActivity.class);
			    		 // The scan result comes back in onActivityResult.
			    		 startActivityForResult(intent, QRRequest);
			    		 return canOvo;
			    	 }else if(url.contains("pcautoshow://setting")){
			    		 Intent intent = new Intent(MoreMainActivity.this,PconlineSetting.class);
			    		 startActivity(intent);
			    		 return canOvo;
			    	 }else if(url.contains(" pcautoshow://serial/")){
			    		 
		    		 }else if(url.contains("pcautoshow://post-sina-photo")){
		    			 // If platform 1 is already authorised, the share screen opens directly.
		    			 // Otherwise auth runs first, and on success the platform is marked "on",
		    			 // the share screen opens and the activity passed back as context is
		    			 // finished.
		    			 if(MFSnsUtil.isAuthorized(MoreMainActivity.this, 1)){
			    			 Intent intent = new Intent(MoreMainActivity.this,SnsShareActivity.class);
						    	startActivity(intent);
						    	return canOvo;
			    		 }else{
			    			 MFSnsAuthListener authListener = new MFSnsAuthListener() {
								
								public void onSucceeded(Context context, MFSnsUser mfUser) {
									MFSnsUtil.savePlatformSelected(MoreMainActivity.this, 1, "on");
									Intent intent = new Intent(MoreMainActivity.this,SnsShareActivity.class);
									startActivity(intent);
									((Activity) context).finish();
								}
							};
							
							MFSnsService.auth(MoreMainActivity.this, 1, authListener);
							return canOvo;
			    		 }
			    		 
			    	 }else if(url.contains("pcautoshow://repost/")){
			    		 
			    		 final String weiboid = url.substring(
			    				 url.lastIndexOf("/")+1);
			    		 final Intent intent = new Intent(MoreMainActivity.this,SnsShareActivity.class);
			    		   							
			    		 if(MFSnsUtil.isAuthorized(MoreMainActivity.this, 1)){
			    				
			    				 intent.putExtra(SnsShareActivity.TRANSMIT, true);
			    				 intent.putExtra(SnsShareActivity.TRANSMITWBID, weiboid);
			    				 
						    	startActivity(intent);
			    		 }else{
			    			 MFSnsAuthListener authListener = new MFSnsAuthListener() {
								
								public void onSucceeded(Context context, MFSnsUser mfUser) {
									MFSnsUtil.savePlatformSelected(MoreMainActivity.this, 1, "on");
									
									intent.putExtra(SnsShareActivity.TRANSMIT, true);
				    				 intent.putExtra(SnsShareActivity.TRANSMITWBID, weiboid);
									startActivity(intent);
									((Activity) context).finish();
								}
							};
							MFSnsService.auth(MoreMainActivity.this, 1, authListener);
							
			    		 }
			    		 
			    	 }else if(url.contains("pcautoshow://album-photo/")){
			    		 
			    	 }else if(url.contains("pcautoshow://information-article/")){
			    		 
			    	 }
			     }
	    		 // Custom-scheme links that did not return early end here and let the WebView
	    		 // handle them.
	    		 canOvo = false;
	    		 	}
	    		 return canOvo;
			}
			
		});
		if(Env.appID == 9){
			morePage.loadUrl("");
		}
	
		
		
		//线程休眠0.5s发送给主线程延迟加载更多界面
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// An interrupt only cuts the wait short; the message is still sent, so the
					// page always gets loaded.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				openHandler.sendEmptyMessage(1);
			}
		}).start();
		
		//初始化富媒体广告
		if(Env.appID == 9){
			// The ad pops over mainLayout. For other apps the field stays null, which onResume
			// checks before showFMTAD.
			rich_meidia_ad = new AdViewPop(MoreMainActivity.this, mainLayout);
		}
			
	}
	
	
	//从链接参数中解析apk包名
	private String getApkPackage(String pkgurl){
		String pkg="";
		try {
			if(pkgurl.indexOf("&")==-1){
				pkg=pkgurl.substring(pkgurl.indexOf("?"));
				pkg=pkg.substring(pkg.indexOf("=")+1);
				
				
			}else {
			 pkg=pkgurl.substring(pkgurl.indexOf("?"), pkgurl.indexOf("&"));
			 pkg=pkg.substring(pkg.indexOf("=")+1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pkg;
	}
	//判断当前应用packagname
	private boolean isCurrentAppPackage(String pkg){
    	// Compares pkg with this app's own package name; a lookup failure is only logged and gives
    	// false.
    	boolean flag=false;
    	String pkgname="";
    	PackageManager myPm = getPackageManager();
    	try {
	    	PackageInfo packInfo = myPm.getPackageInfo(getPackageName(), 0);
	    	pkgname=packInfo.packageName;
	    	if(pkg.equals(pkgname)){
	    		Log.v("MoreMainActivity","true");
	    		flag=true;
	    	}
    	} catch (PackageManager.NameNotFoundException e) {
    		e.printStackTrace();
    	}
    	return flag;
    }
	//判断app是否存在
	private boolean isExistApp(String appfullname)
	{
		// This flag also lists packages whose data was kept after uninstalling, so those count as
		// present. An exact name match is required.
		List<PackageInfo> packages = getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		List<String> packageNames = new ArrayList<String>();
		// 判断系统中安装的所有的软件的包名是否存在
		for (PackageInfo packageInfo : packages){
			packageNames.add(packageInfo.packageName);
		}
		// 判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
		return packageNames.contains(appfullname);
	}
	
	/*富媒体广告判断*/
	private AdViewPop rich_meidia_ad = null;
	
	/**
	 * Runs only after isHomeBack is set. Time 0 shows the ad at once; otherwise the elapsed
	 * milliseconds must reach adIntevalTime seconds times 1000, so 60 means 60000 ms. The flag is
	 * cleared in every case, so a check that is too early waits for the next time isHomeBack is
	 * set.
	 */
	private void showFMTAD(){
			if (isHomeBack) {
				if (rich_meidia_ad.Time == 0) {
					rich_meidia_ad.show();
				} else if (System.currentTimeMillis() - rich_meidia_ad.Time >= rich_meidia_ad.adIntevalTime*1000) {
					rich_meidia_ad.show();
					isHomeBack = false;
				}
				isHomeBack = false;
			}
			
	}
	/*启动指定包名的应用*/
	private void startApp(String packageName) {
		 // A package with no launcher activity gives null, and the tap does nothing.
		 Intent intent=getPackageManager().getLaunchIntentForPackage(packageName);
		 if(null!=intent) {
		        startActivity(intent);
		 }
	}
	
	//接收扫描的二维码结果
	 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
		 // A null data, for example when the scan is cancelled, does nothing. Missing extras or a
		 // failing dialog throw inside the try and are only logged. Opening the link is left to
		 // QRresultActivity once the user confirms.
		 if (data != null) {
		  try {
		   Bundle b = data.getExtras();
		   final String result = b.getString(CaptureActivity.QRResult);
		   AlertDialog.Builder builder = new AlertDialog.Builder(MoreMainActivity.this);
		   builder.setMessage("是否打开此链接 "+result+"  ?")
		   .setCancelable(false)
		   .setPositiveButton("打开", new DialogInterface.OnClickListener()
		   {
		    public void onClick(DialogInterface dialog, int id)
		    {

		     Intent intent = new Intent();
		     intent.putExtra(QRresultActivity.RESULTURLSTRING, result);
		     intent.setClass(MoreMainActivity.this, QRresultActivity.class);
		     startActivity(intent);
		    }
		   })
		   .setNegativeButton("取消", new DialogInterface.OnClickListener()
		   {
		    public void onClick(DialogInterface dialog, int id)
		    {
		     dialog.cancel();
		    }
		   });
		   AlertDialog alert = builder.create();
		   alert.show();
		  } catch (final Exception e) {
		   e.printStackTrace();
		  }
		 }
		}
	/*清除缓存*/
	 public void clearCache() {
		 // This only asks for confirmation; the clearing itself is started in MoreCacheActivity.
		 AlertDialog.Builder builder = new AlertDialog.Builder(MoreMainActivity.this);
		 builder.setTitle("清除缓存").setMessage("您确定清除所有的缓存吗?").setPositiveButton("确定",
		   new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		     Intent intent = new Intent(MoreMainActivity.this, MoreCacheActivity.class);
		     startActivity(intent);
		    }
		   }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		     dialog.cancel();
		    }
		   });
		 builder.create().show();
		}
	 /*转换Kb或Mb*/
	 public String getCacheSizeString(long size) {
			// The limit is 1000*1024 = 1,024,000 bytes, not 1 MiB. 512000 bytes gives "500K", and
			// 1500 gives "1K" because integer division truncates. 2097152 gives "2.0M", and
			// 1030000 gives "1.0M" because 0.98 is rounded to one decimal.
			if (size <= 1000 * 1024) { // 1M=1048576
				size = size / 1024; // 1024K=1M
				return size + "K";
			} else {
				DecimalFormat df = new DecimalFormat("0.0");
				double dec = (double) size / (1024 * 1024);
				return df.format(dec) + "M";
			}
		}
	 
	 public boolean isUpdateServiceRunning() {
			boolean isRunning = false;
			ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(
					Context.ACTIVITY_SERVICE);
			ArrayList<ActivityManager.RunningServiceInfo> serviceList = (ArrayList<ActivityManager.RunningServiceInfo>) manager
					.getRunningServices(100);
			for (int i = 0; i < serviceList.size(); i++) {
				if (serviceList.get(i).service.getPackageName().toString().equals(getPackageName())) {
					if (serviceList.get(i).service.getClassName().toString().equals(UpdateService.class.getName())) {
						isRunning = true;
						break;
					}
				}
			}
			return isRunning;
		}
	
	/**
	 * Created while the activity is being built on the main thread, so handleMessage runs there,
	 * where loadUrl may be called. The page address comes from Config under "intf-more-page".
	 */
	Handler openHandler = new Handler(){
		public void handleMessage(Message msg) {
			//加载更多页面
			morePage.loadUrl(Config.getInterface("intf-more-page"));
		};
	};
	/********************************js函数返回处理handler************************************/
	Handler doJSReturnHandler = new Handler(){
		// Any message hides the header; only jsReturn sends them.
		public void handleMessage(Message msg) {
			//隐藏顶部布局
			more_top_bg.setVisibility(View.GONE);
			super.handleMessage(msg);
		};
	};

	
	/**
	 * 处理回退按钮
	 */
	
	public boolean onKeyDown(int keyCode , KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK){//表示按返回键
			 
			if(Env.appID == 9){
				String morePageUrl = morePage.getUrl();
				// A null url or any of the five navigation pages counts as the top level, so back
				// exits through the application, using the parent activity when this screen is
				// hosted as a child.
				if(morePageUrl == null || (morePageUrl.equals(NAV_CarShowUrl) || morePageUrl.equals(NAV_DiezhaoUrl) || 
						morePageUrl.equals(NAV_GalleryUrl) || morePageUrl.equals(NAV_GuideUrl) || morePageUrl.equals(NAV_IndexUrl))){
					if(isChild())
						((FentaraBrowser) this.getApplication()).exit(this.getParent());
					else
						((FentaraBrowser) this.getApplication()).exit(this);
				}else{
					morePage.goBack();
					return true;
				}
				
			}else{
				// For other apps, back steps through WebView history on the first press; otherwise
				// the exit goes to getParent().
				if(keyCode == KeyEvent.KEYCODE_BACK && morePage.canGoBack() && event.getRepeatCount() == 0){ //如果可以返回
		            if(morePage.canGoBack() && event.getRepeatCount() == 0){
		            	morePage.goBack();
						return true;
		            }
				}else{//不可返回
					((FentaraBrowser)this.getApplication()).exit(this.getParent());
				}
			}
			return true; // back is handled here: the exit question decides, the screen stays
		}
		
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onDestroy() {
		// Cleared here to pair with the appID 9 branch of onCreate, which sets it.
		Env.appRunning = false;
		super.onDestroy();
	}
	
	@Override 
	protected void onPause() { 
		super.onPause(); 
		// Pairs with the statistics session that onResume opens.
		Mofang.onPause(this);
	}



	@Override  
	protected void onResume() {  
		super.onResume();  
		// The statistics label depends on the app; only appID 9 also checks the rich-media ad.
		if(Env.appID != 9){
			Mofang.onResume(this, "更多-应用推荐");  
		}else{
			Mofang.onResume(MoreMainActivity.this, "主页-首页");
			//富媒体广告判断
			if (rich_meidia_ad != null)
				showFMTAD();
		}
	}

	//js回调接口，专题页时隐藏顶部
	class WebViewJavaScriptSInterface {
		public void jsReturn(String key,String value){
			// value is never null here, because onJsPrompt passes only non-null values; only the
			// exact string "1" hides the header.
			if("isTopic".equals(key) && value.equals("1")){
				doJSReturnHandler.sendMessage(new Message());
			}
		}
	}
}
