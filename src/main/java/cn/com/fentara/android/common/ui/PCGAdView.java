/*
 * Shows a small floating banner image for the "ad-information-float" ad that slides in, wobbles,
 * slides out and then reappears on a timer. Construction creates a Timer and, if an ad exists,
 * schedules a one-time WaitTask after the ad's delay. Timer threads only post messages to handler,
 * so all view work runs on the thread that created the view. The first message builds the image
 * view and animations once both ad images are cached, then loadPhoto starts the in, wobble and out
 * chain. The out animation's end schedules RepeatTask to run the chain again, and onPause and
 * onResume suspend and restart that repeat cycle.
 */
package cn.com.fentara.android.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.fentara.android.browser.module.gallery.GalleryAsyncImageLoader;
import cn.com.fentara.android.browser.utils.AdUtils;
import cn.com.fentara.android.browser.utils.PCGAdUtils;
import cn.com.fentara.android.common.activity.PCGADActivity;
import cn.com.fentara.android.common.utils.CacheUtils;

import java.util.Timer;
import java.util.TimerTask;

public class PCGAdView extends LinearLayout {
	//浮动广告ImageView控件
	private ImageView AdBarImg = null;
	/**
	 * The three animations chain through their listeners. The in animation ends by starting
	 * sloshing, sloshing ends by starting out, and out ends by hiding the image and scheduling the
	 * next round.
	 */
	private Animation animationIn = null;
	private Animation animationOut = null;
	private Animation animationSloshing = null;
	
	private int ADDURATION = 1000;//广告条动画执行的时间
	private GalleryAsyncImageLoader asyncLoaderImage = new GalleryAsyncImageLoader();
	
	private Timer timer = null;
	private RepeatTask repeatTask = null; 
	private Activity context;     
	private PCGAdUtils.PCGAdInfo floatAd = null;

	/**
	 * This is checked when a repeat message arrives, so a message already queued before onPause()
	 * starts nothing.
	 */
	private boolean adPause = false;
	/**
	 * 执行下次定时任务
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// what 1 comes from WaitTask for the first showing, and what 2 comes from RepeatTask
			// for later showings.
			if (msg.what == 1)
			{               
				doStart();
			}else if(msg.what == 2)//重复查看广告
			{ 
				if (!adPause)startAd();
			}
			super.handleMessage(msg);
		}
	};

	public PCGAdView(Context context) 
	{
		super(context);
		// A non-Activity context leaves this.context null, while initView() and loadPhoto() need
		// an Activity.
		if (context instanceof Activity)
			this.context = (Activity) context;
		start();
	}
	public PCGAdView(Context context,AttributeSet attrs) 
	{
		super(context,attrs);
		if (context instanceof Activity)
			this.context = (Activity) context;
		start();
	}
	public PCGAdView(Activity context) 
	{
		super(context);
		this.context = context;
		start();
	}
	
	/**
	 * 执行定时器任务
	 */
	private void doStart()
	{
		if (floatAd != null)
		{
			boolean floatExist = isAdMaterialExist(floatAd.getFloatUrl());
			boolean fimgExist = isAdMaterialExist(floatAd.getContengUrl());
			// The banner and the content image must both be cached before the banner is shown,
			// since a click opens the content image. Otherwise a preload is requested and nothing
			// further is scheduled here.
			if (floatExist && fimgExist)
			{
				initView();
				initAnimation();
				loadPhoto(floatAd.getFloatUrl(), AdBarImg);		
			}else
			{
				PCGAdUtils.excutePreLoadFloadAd(floatAd);
			}
		}
	}
	/**
	 * 设置动画 A>广告条进入--B>广告条摇动--C>执行退出动画
	 */
	private void initAnimation()
	{
		// Slides from 150 px below to 20 px below the laid-out position over ADDURATION ms;
		// animationOut reverses the movement.
		animationIn =   new TranslateAnimation(   
	             0, 0,  //control your x,y co-ordinates here   
	             150,20);   
		animationIn.setDuration(ADDURATION);
		animationIn.setAnimationListener(new Animation.AnimationListener() {
			

			@Override
			public void onAnimationStart(Animation animation) {

				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				AdBarImg.startAnimation(animationSloshing);
				// View counters are sent each time the slide-in completes, which is once per
				// showing.
				if (floatAd.getVcUrl()!=null&&!floatAd.getVcUrl().equals("")) 
					AdUtils.incCounterAsyn(floatAd.getVcUrl());
				if (floatAd.getVc3d_uri()!=null&&!floatAd.getVc3d_uri().equals("")) 
					AdUtils.incCounterAsyn(floatAd.getVc3d_uri());
			}
		});
		
		animationOut =   new TranslateAnimation(   
	             0, 0,  //control your x,y co-ordinates here   
	             20,150);   
		animationOut.setDuration(ADDURATION);
		animationOut.setAnimationListener(new Animation.AnimationListener() {
			

			@Override
			public void onAnimationStart(Animation animation) {
	
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				AdBarImg.setVisibility(View.GONE);
				//定时器重新定义
				if (repeatTask != null)
				{
					repeatTask.cancel();
				}
				// Any older repeat task is cancelled first, so only one repeat schedule is live.
				// For example, an interval of 30 gives a first run after 30000 ms and then one
				// every 30000 ms, and each run restarts the chain.
				repeatTask = new RepeatTask();
				timer.schedule(repeatTask, floatAd.getInterVal() * 1000, floatAd.getInterVal() * 1000);
			}
		});
		
		animationSloshing =   new TranslateAnimation(   
	             0, 0,  //control your x,y co-ordinates here   
	             20,-20);   
		animationSloshing.setDuration(floatAd.getAnimationTime() * 1000);
		animationSloshing.setRepeatMode(Animation.REVERSE);
		// Integer division sets how many extra reverse passes follow the first. With age 10 and
		// animationTime 2 this gives 5 repeats, so 6 passes of 2 s each, or 12 s of wobbling.
		animationSloshing.setRepeatCount(floatAd.getAge() / floatAd.getAnimationTime());
		animationSloshing.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
						AdBarImg.startAnimation(animationOut);
				}
			});
	}
	
	/**
	 * 设置View控件
	 */
	private void initView()
	{
		DisplayMetrics metric = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;  // 屏幕宽度（像素）
		
		AdBarImg = new ImageView(context);		
		// The banner is a quarter of the screen width, for example 270 px on a 1080 px-wide
		// display, and its height follows the image.
		LinearLayout.LayoutParams layoutParams =new LinearLayout.LayoutParams(width / 4, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 20, 10, 0);
		AdBarImg.setLayoutParams(layoutParams);
		AdBarImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		//浮动条初始值为隐藏
		AdBarImg.setVisibility(View.GONE);
		addView(AdBarImg);
		//打开广告
		AdBarImg.setOnClickListener(new OnClickListener()	
		{		
			@Override
			public void onClick(View v)
			{
				// Passes the ad's content, target and counter URLs to PCGADActivity, then slides
				// the banner out, which also schedules the next round.
				Intent intent = new Intent(context, PCGADActivity.class);
				intent.putExtra("contentUrl", floatAd.getContengUrl());
				intent.putExtra("contentToUrl", floatAd.getUrl());
				intent.putExtra("contentCCUrl", floatAd.getCcUrl());
				intent.putExtra("contentVCurl", floatAd.getVcUrl());
				intent.putExtra("contentCC3dUrl", floatAd.getCc3d_uri());
				intent.putExtra("contentVC3durl", floatAd.getVc3d_uri());
				context.startActivity(intent);
				stopAd();
			}
		});
	}
	
	/**
	 * 判断素材是否已缓存
	 * @param materialUrl
	 */
	private boolean isAdMaterialExist(String materialUrl)
	{
		// Material counts as cached when CacheUtils returns a non-null entry for the URL's cache
		// key.
		String key = CacheUtils.getCacheKey(materialUrl);
		String file = CacheUtils.getCache(key);
		return file != null;
	}
	
	/**
	 * 加载浮动条广告图片
	 * @param imgURL
	 * @param image
	 */
	private void loadPhoto(String imgURL, final ImageView image)
	{
		Class<?> activity = context.getClass();		
		// The loader may return a bitmap at once, or the callback may deliver one later; either
		// path sets the image and starts the in animation. The callback path also requires a
		// non-null bitmap.
		Bitmap cacheImage = asyncLoaderImage.loadBitmap(activity, imgURL, new GalleryAsyncImageLoader.ImageCallback()
		{
			@Override
			public void imageLoaded(Bitmap imageDrawable, String imageUrl)
			{
				if (imageDrawable != null && image != null)
				{
					image.setImageBitmap(imageDrawable);
					startAd();
				}
			}
		});
		if (cacheImage != null)
		{
			// already loaded once in this process: no callback comes, so it is shown here
			image.setImageBitmap(cacheImage);
			startAd();
		}
	}
	//启动加载广告
	private void start()
	{
		timer = new Timer();
		statrLoadAd();
	}
	
	private void startAd()
	{
		// Needs initView() and initAnimation() to have run first, since AdBarImg and animationIn
		// are created there.
		AdBarImg.setVisibility(View.VISIBLE);
		AdBarImg.startAnimation(animationIn);

	}
	
	/**
	 * 定时器查看广告
	 */
	private void statrLoadAd()
	{
		floatAd = PCGAdUtils.getFloadAd("ad-information-float");
		if (floatAd != null)
		{//首次延迟出现广告条	
			int waitTime = floatAd.getDelay() * 1000;
			timer.schedule(new WaitTask(), waitTime);
		}

	}
	/**
	 * 重复执行的定时任务
	 */
	class RepeatTask extends TimerTask {

		@Override
		public void run() {
			Message message = new Message();
			message.what = 2;
			handler.sendMessage(message);
			
		}
	}
	 
	/**
	 * 首次的定时器
	 */
	class WaitTask extends TimerTask
	{
		@Override
		public void run()
		{
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	}
	/**
	 * 隐藏动画
	 */
	private void stopAd()
	{
		// Clearing first cuts short an in-flight slide-in or wobble, so the out animation and its
		// rescheduling start at once.
		AdBarImg.clearAnimation();
		AdBarImg.startAnimation(animationOut);
		
	}
	
	/**
	 * 停止timer的动作
	 */
	public void onPause()
	{
		if (repeatTask != null)
		{
			repeatTask.cancel();
		}
		adPause = true; 
	}
	
	/**
	 * 重新启动timer的动作
	 */
	public void onResume()
	{
		adPause = false; 
		// Only acts after a first round has finished and created a repeat task; before that, the
		// WaitTask path still runs on its own.
		if (repeatTask != null && timer != null && floatAd != null && AdBarImg != null)
		{
			repeatTask.cancel();
			boolean fimgExist = isAdMaterialExist(floatAd.getContengUrl());
			//广告的图片存在才重新计时
			if (fimgExist)
			{
				repeatTask = new RepeatTask();
				// This is one-shot: the next showing comes one interval after resuming, and its
				// slide-out restores the repeating schedule.
				timer.schedule(repeatTask, floatAd.getInterVal() * 1000);
			}
		}
		
	}
}
