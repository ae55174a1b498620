/*
 * Shows an ad image over a translucent dark screen and reports views and clicks by hitting counter
 * URLs passed in the intent. onCreate reads the six extras, then builds the animations, the layout
 * and the image view, in that order, because later steps use what earlier ones create. Once the
 * bitmap arrives, the image is sized to the screen width and slides in, and the view counters fire
 * when that animation ends. Tapping the image follows the target URL and fires the click counters.
 * Back, or a tap below the image, plays the slide-out, whose end finishes the activity.
 */
package cn.com.fentara.android.common.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.PullScreenParam;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.browser.module.gallery.GalleryAsyncImageLoader;
import cn.com.fentara.android.browser.module.gallery.GalleryAsyncImageLoader.ImageCallback;
import cn.com.fentara.android.browser.module.tabframe.MainTabFrameActivity;
import cn.com.fentara.android.browser.utils.AdUtils;
import cn.com.fentara.android.common.utils.URIUtils;

public class PCGADActivity extends BaseActivity{
	
	private LinearLayout top;
	private LinearLayout bottom;
	private LinearLayout main;
	private ImageView adView;
	/**
	 * Display width in pixels, set in initLayout and used by the image-load callback to size the
	 * ad.
	 */
	private int screenWidth;
	private String contentUrl;
	private String url;
	private String contentCCUrl;
	private String contentVCurl;
	private String contentCC3dUrl;
	private String contentVC3durl;
	private Animation animationIn = null;
	private Animation animationOut = null;
	/**
	 * Set by both animation listeners while either animation plays, so back and taps below the
	 * image cannot restart the slide-out partway through.
	 */
	private boolean isRunning = false;
	private GalleryAsyncImageLoader asyncLoaderImage = new GalleryAsyncImageLoader();
	
	/**
	 * Super is not called, so back never closes the screen directly; finish comes from the
	 * slide-out's end handler.
	 */
	public void onBackPressed() {
		if(isRunning){
			return;
		}
		adView.startAnimation(animationOut);
    }
	
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		main = new LinearLayout( this );
		LayoutParams params = new LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT );
		main.setOrientation( LinearLayout.VERTICAL );
		// Black with alpha 0xb0 (176 of 255), so the screen behind shows through dimmed.
		main.setBackgroundColor(Color.parseColor("#b0000000"));
		main.setLayoutParams( params );
		setContentView( main );
		contentUrl = getIntent().getStringExtra("contentUrl");
		url = getIntent().getStringExtra("contentToUrl");
		contentCCUrl = getIntent().getStringExtra("contentCCUrl");
		contentVCurl = getIntent().getStringExtra("contentVCurl");
		contentCC3dUrl = getIntent().getStringExtra("contentCC3dUrl");
		contentVC3durl = getIntent().getStringExtra("contentVC3durl");
		// Order matters: the tap handlers and loadPhoto use the animations, and initAdView adds
		// the image to top, which initLayout creates.
		initAnimation();
		initLayout();
		initAdView();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initAdView() {
		adView = new ImageView(this);
		LayoutParams params = new LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT );
		params.gravity = Gravity.CENTER;
		adView.setLayoutParams(params);
		adView.setScaleType(ScaleType.CENTER_CROP);
		top.addView(adView);
		// The image stays empty until the asynchronous load calls back.
		loadPhoto(contentUrl,adView);
		adView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(URIUtils.hasURI(url)){
					URIUtils.gotoURI(url, PCGADActivity.this);
				}else if(url.contains("browser://more/")){
					MainTabFrameActivity.changeTab();
				}else if(url.startsWith("http://")){
					PullScreenParam.forwordFullscreenWebViewPage(PCGADActivity.this,  PullScreenWebViewActivity.class,url);
				}
				
				// The ad closes whichever branch ran, even when none matched.
				finish();
				
				// Each click counter fires only for a non-null, non-empty URL, and the two are
				// independent, so either, both or neither may fire.
				if(contentCCUrl!=null&&!contentCCUrl.equals("")){
					AdUtils.incCounterAsyn(contentCCUrl);
				}
				
				if(contentCC3dUrl!=null&&!contentCC3dUrl.equals("")){
					AdUtils.incCounterAsyn(contentCC3dUrl);
				}
			}
		});
	} 

	private void initAnimation() {
		animationIn = AnimationUtils.loadAnimation(this,R.anim.ad_anim_in);
		animationOut = AnimationUtils.loadAnimation(this,R.anim.ad_anim_out);
		animationIn.setAnimationListener(new  Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				isRunning = true;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// View counters fire only when the slide-in completes, so a view is counted only
				// after an image has loaded and been shown.
				if(contentVCurl!=null&&!contentVCurl.equals("")){
					AdUtils.incCounterAsyn(contentVCurl);
				}
				
				if(contentVC3durl!=null&&!contentVC3durl.equals("")){
					AdUtils.incCounterAsyn(contentVC3durl);
					
				}
				isRunning = false;
			}
		});
		
		animationOut.setAnimationListener(new  Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				isRunning = true;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				isRunning = false;
				// Both back and taps below the image close the ad here, after the slide-out ends.
				finish();
			}
		});
		
	}

	/**
	 * Splits main into top, which wraps the image, and bottom, which fills the rest of the screen
	 * and serves as the tap-to-dismiss area.
	 */
	private void initLayout() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		
		top = new LinearLayout( this );
		LayoutParams topParams = new LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT );
		top.setOrientation( LinearLayout.VERTICAL );
		top.setLayoutParams( topParams );
		main.addView(top);
		
		bottom = new LinearLayout( this );
		LayoutParams bottomParams = new LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT );
		bottom.setOrientation( LinearLayout.VERTICAL );
		bottom.setLayoutParams( bottomParams );
		main.addView(bottom);
		
		bottom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isRunning){
					adView.startAnimation(animationOut);
				}
			}
		});
	}
	
	/**
	 * Sizing, display and the slide-in all happen in the callback, once a bitmap is delivered.
	 */
	private void loadPhoto(String urlString,final ImageView image){
		
		Object cacheImage = asyncLoaderImage.loadBitmap(getClass(), urlString, new ImageCallback() {
			@Override
			public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
				if(imageDrawable!=null&&image !=null){
					int width = imageDrawable.getWidth();
					int height = imageDrawable.getHeight();
					// Height keeps the aspect ratio at full width: a 600x300 bitmap on a
					// 1080-pixel screen gets 300*1080/600 = 540 pixels. Multiplying before
					// dividing keeps integer precision.
					image.setLayoutParams(new LayoutParams( screenWidth, (height*screenWidth)/width));
					image.setImageBitmap(imageDrawable);
					// The slide-in, and through it the view counters, start only after a non-null
					// bitmap arrives.
					image.startAnimation(animationIn);
				}
			}
		});
		
		if(cacheImage!=null){
			
		}
	} 
}
