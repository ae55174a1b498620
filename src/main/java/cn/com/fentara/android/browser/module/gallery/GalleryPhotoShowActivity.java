/*
 * Shows one album's photos full-size in a swipeable Gallery, with full-screen toggling, sharing
 * and saving to the download directory. onCreate takes the album JSON address from the intent
 * extras, or builds it from the album id, and updateGallery fetches it asynchronously.
 * httpResponseHandler parses the reply into the static imagesInfo list, and ImageAdapter renders
 * one full-screen item per entry, loading each bitmap from the memory cache or by download. The
 * selection listener keeps currentPosition, the caption and the "n/total" counter in step, frees
 * bitmaps outside the visible range and re-enters full screen. The static fields currentPosition,
 * imagesInfo and gridPhotoPosition are shared state; when gridPhotoPosition is not -1, the next
 * reload jumps to that photo and resets it.
 */
package cn.com.fentara.android.browser.module.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.browser.utils.CountUtils;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.ui.SimpleToast;
import cn.com.fentara.android.common.utils.DisplayUtils;
import cn.com.fentara.android.common.utils.FileUtils;
import cn.com.fentara.android.common.utils.ImageUtils;
import cn.com.fentara.android.common.utils.NetworkUtils;
import cn.com.fentara.android.framework.cache.CacheManager;
import cn.com.fentara.android.framework.http.client.AsynLoadImageUtils;
import cn.com.fentara.android.framework.http.client.AsyncHttpClient;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.android.framework.http.client.JsonHttpResponseHandler;

import com.velrelin.android.basic.Mofang;
import com.velrelin.android.develop.sns.MFSnsService;
import com.velrelin.android.develop.sns.MFSnsShareContent;
import com.velrelin.android.develop.sns.MFSnsShareListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 可滑动显示大图，支持全屏切换、分享和保存图片
 * */

public class GalleryPhotoShowActivity extends BaseActivity {

	/** 当前选择的image */
	public static int currentPosition;;
	/** 图册所有数据 */
	public static List<Image> imagesInfo = null;
	/** 是否全屏 */
	private boolean isFullScreen = false;
	/**刷新*/
	private boolean isRefresh = false;
	/** 异常显示 */
	private TextView galleryExceptionText;
	/**第一张图片,滑动到第一张时*/
	public static Toast firstToast;
	/**最后一张,滑动到最后一张时*/
	public static Toast lastToast;
	
	/**相册Id*/
	private String modelId = null;
	/**相册名称*/
	private String photoName = null;
	
	/**截取屏幕*/
	private DisplayMetrics dm = null;
	/**屏幕宽度*/
	private int width = 0;
	/**屏幕高度*/
	private int height = 0;
	/**当前图片的名字*/
	private String imageName;
	/**传入该图片所在的Tab地址*/
	private String tabName;
	/** 控件定义 */
	private ProgressBar galleryProgress;
	private ImageView galleryDefaultImage;
	private TextView photo_name,photo_num;
	private ImageView sharePhoto ,savePhoto;
	private ImageButton backButton,gridPhotoButton,refreshPhotoButton;
	private Gallery photoGallery;
	private RelativeLayout photoBg;
	private FrameLayout bannerImage;
	
	
	/** 加载JSON */
	public static String jsonUrl;
	
	/**横竖屏切换*/
	private boolean isLANDSCAPE = false;

	/** 按位置保存的图片弱引用 */
	public SparseArray<WeakReference<Bitmap>> bitmaps = new SparseArray<WeakReference<Bitmap>>();
	
	/**返回图集时选中的位置*/
	protected static  int gridPhotoPosition = -1;
	
	/**
	 * Only defers to the superclass; the on-screen back button reaches this through the click
	 * listener.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int orientationLanscape = getResources().getConfiguration().orientation;
		if(orientationLanscape == Configuration.ORIENTATION_PORTRAIT){
			calculateScreenSize();
			isLANDSCAPE = false;
			// Passing the negated flag re-applies the current mode instead of toggling it: full
			// screen calls isOrNoFullScrenn(false) and stays full, windowed calls it with true and
			// stays windowed.
			if(isFullScreen){
				isOrNoFullScrenn(false);
			}else{
				isOrNoFullScrenn(true);
			}
		}else if(orientationLanscape == Configuration.ORIENTATION_LANDSCAPE){
			calculateScreenSize();
			isLANDSCAPE = true;
			// Landscape always hides the bars and sets the full-screen window flag, but leaves
			// isFullScreen unchanged, so the mode from before rotation is restored on return to
			// portrait.
			GalleryPhotoShowActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			bannerImage.setVisibility(View.INVISIBLE);
			gridPhotoButton.setVisibility(View.INVISIBLE);
			photoBg.setVisibility(View.INVISIBLE);
		}
		// The root layout is resized to the display, and notifyDataSetChanged makes getView
		// rebuild the items with the new width and height.
		FrameLayout photoLayout = (FrameLayout) findViewById(R.id.gallery_photo_showactivity);
		FrameLayout.LayoutParams layoutParameter = new FrameLayout.LayoutParams(Env.display.getWidth(), Env.display.getHeight());
		photoLayout.setLayoutParams(layoutParameter);
		adapter.notifyDataSetChanged();
	}

	/** 启动方法 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_photoshow_activity);
		// Lets the window extend beyond the screen decorations so the photo can cover the whole
		// display.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		galleryExceptionText = (TextView) findViewById(R.id.gallery_exceptionText);
		  
		  //截取屏幕大小
		  calculateScreenSize();
		 
		  //截取传递过来的json地址
		  Bundle localBundle = getIntent().getExtras();
		   // Four extras drive the screen: an explicit JSON url, an album id, an album name used
		   // as the caption fallback, and a tab name sent with the analytics event.
		   jsonUrl = localBundle.getString("url");
		   modelId = localBundle.getString("id");
		   photoName = localBundle.getString("photoName");
		   tabName = localBundle.getString("tabName");
		   //判断是否存在jsonUrl
		   if(jsonUrl == null){
			   // Without a url or an id, the message is shown and onCreate returns before any view
			   // is bound, which leaves photoGallery null for onResume to detect.
			   if(modelId == null || "".equals(modelId)){
				   galleryExceptionText.setText("该图片不存在，请稍后在试...");
				   galleryExceptionText.setVisibility(View.VISIBLE);
					return;
			   }else{
				   // Builds the request address from the configured album interface with the id as
				   // the modelId query parameter.
				   jsonUrl = Config.getInterface("intf-piclib-albums") + "?modelId=" + modelId;
			   }
		   }else{
			   // Takes everything after the first "id=" as the album id, e.g. "...?id=42" gives
			   // "42" and "...?id=42&x=1" gives "42&x=1".
			   modelId = jsonUrl.split("id=")[1];
		   }
		   // Starts with an empty list so the adapter reports no items until the JSON arrives.
		   imagesInfo = new ArrayList<Image>();
		   firstToast = Toast.makeText(GalleryPhotoShowActivity.this, "已经是第一张了", Toast.LENGTH_SHORT);
		   lastToast = Toast.makeText(GalleryPhotoShowActivity.this, "已经是最后一张了", Toast.LENGTH_SHORT);
		  
		   
		   
		  //重新设置布局大小
		  FrameLayout photoLayout = (FrameLayout) findViewById(R.id.gallery_photo_showactivity);
		  FrameLayout.LayoutParams layoutParameter = new FrameLayout.LayoutParams(Env.display.getWidth(), Env.display.getHeight());
		  photoLayout.setLayoutParams(layoutParameter);
		  
		  
		  LinearLayout imagePadding = (LinearLayout) findViewById(R.id.gallery_banner_padding);
		  // A strip 25 dp high, converted to pixels for this device, is fixed at the top of the
		  // banner area.
		  LinearLayout.LayoutParams imagePaddingLayoutParamer = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtils.convertDIP2PX(this, 25));
		  imagePadding.setLayoutParams(imagePaddingLayoutParamer);
		  
		  //控件实例化
		   galleryProgress = (ProgressBar) findViewById(R.id.gallery_loadprogress);
		   galleryDefaultImage = (ImageView) findViewById(R.id.gallery_defaultimage);
		   photo_name = (TextView) findViewById(R.id.gallery_photo_name);
		   photo_num = (TextView) findViewById(R.id.gallery_photo_num);
		   photoBg = (RelativeLayout) findViewById(R.id.gallery_photo_bg);
		   sharePhoto = (ImageView) findViewById(R.id.gallery_photo_share);
		   savePhoto = (ImageView) findViewById(R.id.gallery_photo_save);
		   backButton = (ImageButton) findViewById(R.id.gallery_show_image_back);
		   photoGallery = (Gallery) findViewById(R.id.photo_gallery);
		   gridPhotoButton = (ImageButton) findViewById(R.id.gallery_gridphotobutton);
		   refreshPhotoButton = (ImageButton) findViewById(R.id.gallery_refreshphotobutton);
		   bannerImage = (FrameLayout) findViewById(R.id.gallery_banner_image);
		  

		  //显示图片
		  adapter = new ImageAdapter(this);
		  // The adapter reads the static imagesInfo directly, so it must be set only after that
		  // list is initialised.
		  photoGallery.setAdapter(adapter);
		  photoGallery.setUnselectedAlpha((float) 1.1);
		  // Starts the JSON download; the gallery stays empty until onSuccess replaces imagesInfo
		  // and notifies the adapter.
		  updateGallery();
		  // isFullScreen is still false here, so the screen opens in full-screen mode with the
		  // bars hidden.
		  isOrNoFullScrenn(isFullScreen);
		  
		  photoGallery.setFadingEdgeLength(0);
			  
		  /*
		   * 视图切换按钮
		   * 返回网格
		   * */
		  gridPhotoButton.setOnClickListener(listener);
		  refreshPhotoButton.setOnClickListener(listener);
		  backButton.setOnClickListener(listener);
		  
		  /*
		   * 分享、保存
		   */
		  sharePhoto.setOnClickListener(listener);
		  savePhoto.setOnClickListener(listener);
		  
		  //单击显示全屏
		  photoGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// Passing the current flag toggles the mode, so each tap on a photo switches
					// between full screen and the windowed view with bars.
					isOrNoFullScrenn(isFullScreen);
				}
			});
		  
			//释放上一图片
			photoGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int currentPostion, long id) {
						
						//每次滑动进行统计
						CountUtils.incCounterAsyn(Config.COUNTER_GALLERY);
						//将当前滑动position赋值给position
						currentPosition = currentPostion;
						//释放不可见的图片
						releaseBitmap();
						
						// A selection can arrive before the JSON has loaded or after the list has
						// shrunk, so the caption is left alone until the position is within range.
						if(imagesInfo == null || currentPostion >= imagesInfo.size()){
							return;
						}else{
							// The counter is one-based, e.g. position 2 of a 10-photo album reads
							// "3/10".
							photo_num.setText((currentPostion + 1) + "/" + imagesInfo.size());
							imageName = imagesInfo.get(currentPostion).getName();
							
							//显示图片名称，为空时显示相册名称
							if(!"".equals(imageName) && imageName != null){
								// A photo without its own name falls back to the album name passed
								// in the intent.
								photo_name.setText(imageName.trim());
							}else{
								photo_name.setText(photoName.trim());
							}
						}
						// Runs only for an in-range position, because the out-of-range branch has
						// already returned.
						loadPhoto(imagesInfo.get(currentPostion).getUrl(), currentPostion);
					}
					
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		  // Records one analytics event per opening, tagged with the tab the album came from.
		  Mofang.onEvent(GalleryPhotoShowActivity.this, "图片分类统计", tabName);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
	}
	
    @Override
	protected void onResume() {
    	super.onResume();
    	//如果从画廊网格返回时，重新加载Json，获取到当前Json的position；
    	if(photoGallery == null){
    		// Setup stopped before the views were bound, so there is nothing to show.
    	}else if(gridPhotoPosition != -1){
    		// Reloading makes the adapter's next getView consume gridPhotoPosition and select that
    		// photo.
    		updateGallery();
    	}else{
    		photoGallery.setVisibility(View.VISIBLE);
    	}
    	Mofang.onResume(this, "图库-查看大图");
    }

	/**
	 * 图片适配器，返回视图
	 */
	private ImageAdapter adapter ;
	
	/**
	 * 图片ViewHolder
	 */
	class ViewHolder{
		/**
		 * Both child views are looked up on first use and then cached, so a recycled item view
		 * searches its hierarchy at most once per view type.
		 */
		View baseView ;
		ImageView imageView;
		ProgressBar imageViewProgressBar;
		
		public ViewHolder(View v){
			baseView = v;
		}
		public ImageView getImageView(){
			if(imageView == null){
				imageView = (ImageView) baseView.findViewById(R.id.gallery_image_item);
			}
			return imageView;
		}public ProgressBar getImageViewProgressBar(){
			if(imageViewProgressBar == null){
				imageViewProgressBar = (ProgressBar) baseView.findViewById(R.id.gallery_image_item_progress);
			}
			return imageViewProgressBar;
		}
	}
	
	/**
	 * 滑动的adapter
	 */
	 private class ImageAdapter extends BaseAdapter {
		    /**
		     * Placeholder drawn in each item until its real bitmap is available.
		     */
		    private Integer defaultImages = R.drawable.gallery_default;
		    private Context mContext;
		    public ImageAdapter(Context c) {
		    		mContext = c;
		    }
		    public int getCount() {

		    		// Zero while imagesInfo is null, so the Gallery can be bound before any data
		    		// exists.
		    		return imagesInfo == null ? 0 : imagesInfo.size();
		    		
		    }

		    /**
		     * Position doubles as item and id; callers read data from imagesInfo, not through
		     * getItem.
		     */
		    public Object getItem(int pos) {
		        return pos;
		    }

		    public long getItemId(int pos) {
		        return pos;
		    }
		    
		    @Override
		    public View getView(int pos, View v, ViewGroup parent) {
		    	View rootV = null;
		    	ViewHolder holder = null;
		    	if(v == null){
		    		rootV = LayoutInflater.from(mContext).inflate(R.layout.gallery_photoshow_item, null); 
		    		holder = new ViewHolder(rootV);
		    		rootV.setTag(holder);
		    	}else{
		    		rootV = v;
		    		holder = (ViewHolder) rootV.getTag();
		    	}
		    	
		    	ImageView imageView = holder.getImageView();
		    	imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		    	// Each item is sized to the full screen measured by calculateScreenSize, so only
		    	// one photo fills the view at a time.
		    	FrameLayout.LayoutParams parame = new FrameLayout.LayoutParams(width, height);
		    	imageView.setLayoutParams(parame);
		    	// Placeholder and spinner are reset first because a recycled view may still show
		    	// the previous photo.
		    	imageView.setImageResource(defaultImages);
		    	ProgressBar imageViewProgressBar = holder.getImageViewProgressBar();
		    	imageViewProgressBar.setVisibility(View.VISIBLE);
		    	galleryExceptionText.setVisibility(View.INVISIBLE);
		    	galleryProgress.setVisibility(View.GONE);
		    	
		    	// A pending grid position overrides the requested position once: with
		    	// gridPhotoPosition 5, the next item built shows photo 5 and selects it, and the
		    	// reset to -1 stops later calls from jumping again.
		    	if(gridPhotoPosition != -1){
		    		photoGallery.setVisibility(View.VISIBLE);
		    		pos = gridPhotoPosition;
		    		photoGallery.setSelection(pos);
		    		gridPhotoPosition = -1;
		    	}
		    	
		    	if(imagesInfo.size() > 0){
		    		String bitmapUrl = imagesInfo.get(pos).getUrl(); 
		    		//设置图片属性
				    imageView.setTag(bitmapUrl);
				    loadImage(bitmapUrl, pos, imageView, imageViewProgressBar);
		    	} 
		        return rootV;
		    }
	}
	 
	private JsonHttpResponseHandler httpResponseHandler = new JsonHttpResponseHandler(){

		@Override
		public void onFailure(Throwable e, String errorMsg) {
			// A failed request hides the spinner and replaces the gallery area with the
			// network-failure message.
			galleryProgress.setVisibility(View.INVISIBLE);
			galleryExceptionText.setText(getString(R.string.hit_network_failure));
			galleryExceptionText.setVisibility(View.VISIBLE);
		}

		@Override
		public void onSuccess(JSONObject json) {
			super.onSuccess(json);
			if(json != null){
				// The parsed list replaces imagesInfo entirely, so currentPosition and the counter
				// refer to the new album data from the next selection on.
				imagesInfo = new HandlerJson().parseGalleryJson(json);
				adapter.notifyDataSetChanged();
			}
		
		}
	};
	
	/**
	 * Parser callbacks that turn a malformed reply or an empty album into a visible message in
	 * place of the spinner.
	 */
	private class HandlerJson extends GalleryJsonParseService.ImageHanlder{

			@Override
			protected void jsonException() {
				galleryProgress.setVisibility(View.INVISIBLE);
				galleryExceptionText.setText(getString(R.string.hit_prase_json_failure));
				galleryExceptionText.setVisibility(View.VISIBLE);
			}

			@Override
			protected void jsonIsNull() {
				galleryProgress.setVisibility(View.INVISIBLE);
				galleryExceptionText.setText(getString(R.string.hit_no_data));
				galleryExceptionText.setVisibility(View.VISIBLE);
			}
	};

	/** 更新列表 */
	public void updateGallery() {
		// Coming back from the grid also hides the caption bar while the reload runs.
		if(gridPhotoPosition != -1){
			galleryDefaultImage.setVisibility(View.VISIBLE);
			galleryProgress.setVisibility(View.VISIBLE);
			photoBg.setVisibility(View.INVISIBLE);
		}
		galleryDefaultImage.setVisibility(View.VISIBLE);
		galleryProgress.setVisibility(View.VISIBLE);
		CacheParams cacheParams = new CacheParams(1, 3600, false);
		// Results arrive through httpResponseHandler; the adapter is only refreshed on success.
		AsyncHttpClient.getHttpClientInstance().get(GalleryPhotoShowActivity.this, jsonUrl, cacheParams, httpResponseHandler);
	}


	/**
	 * 计算屏幕大小
	 */
	private void calculateScreenSize() {
		// Pixel size of the current display; the adapter uses these values as each item's layout
		// size.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
	}
	
	
	/**
	 * 设置是否显示行标和下标
	 * @param wasFullScreen
	 */
	private void isOrNoFullScrenn(boolean wasFullScreen) {
		
		// A screen not in full screen enters it, and one in full screen leaves it, so passing the
		// current isFullScreen value toggles the mode.
		if(!wasFullScreen){ 
			//全屏
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			bannerImage.setVisibility(View.INVISIBLE);
			gridPhotoButton.setVisibility(View.INVISIBLE);
			photoBg.setVisibility(View.INVISIBLE);
			isFullScreen = true;
		}else{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);  
			// Leaving full screen shows the banner, grid button and caption bar in both
			// orientations.
			if(isLANDSCAPE){
				bannerImage.setVisibility(View.VISIBLE);
				gridPhotoButton.setVisibility(View.VISIBLE);
				photoBg.setVisibility(View.VISIBLE);
			}else{
				bannerImage.setVisibility(View.VISIBLE);
				gridPhotoButton.setVisibility(View.VISIBLE);
				photoBg.setVisibility(View.VISIBLE);
			}
			isFullScreen = false;
		}
	}

	/**
	 * 根据当前图片设置标题、描述的显示，并切换到全屏
	 * @param url
	 * @param position
	 */
	 private void loadPhoto(final String url, final int position) {
		 	// Only the weakly held bitmap of this position is checked; a collected or missing
		 	// entry counts as no image.
		 	Bitmap currentImage = null;
			 if(bitmaps != null && bitmaps.size() > 0){
				 WeakReference<Bitmap> weakBitmap = bitmaps.get(position); 
		    	 if(weakBitmap != null){
		    		 currentImage = weakBitmap.get();
		    	 }
			 }
			// Bar visibility is decided from the mode before this call, and the next line then
			// enters full screen on every selection.
			hiddenOrShow(currentImage, isFullScreen);
			isOrNoFullScrenn(false);
	 }
	 
	/**
	 * 获取图片url,判断中间缓存是否存在，通过AsynLoadImageUtils框架加载图片以及转换图片大小
	 * 首先判断内存中是否有,没有从SD获取-本阶段没有
	 * 通过AsynLoadImageUtils框架加载图片以及转换图片大小
	 */
	private void loadImage(String url,final int position,final ImageView imageView,final ProgressBar progressBar){
		// The shared memory cache is checked first, so a photo already decoded is shown without a
		// network request.
		Bitmap bitmap = AsynLoadImageUtils.getInstance().getBitmapFromMemCache(url);
		 if(bitmap != null){
			progressBar.setVisibility(View.GONE);
			imageView.setImageBitmap(bitmap);
		}
		else{
			AsynLoadImageUtils.getInstance().loadAndFillBigImg(getApplicationContext(), imageView, url, position, new AsynLoadImageUtils.DownloadImgListener() {
						
		  		@Override
		  		public void success(int position, InputStream bitmap) {
		  			Bitmap bitmapBig = null;
		   			// The downloaded stream is decoded through ImageUtils.getBitmap with bounds
		   			// 500 and 700, which keeps large photos from being decoded at full size.
		   			bitmapBig = ImageUtils.getBitmap(bitmap,500,700);
		   			// findViewWithTag returns the view itself only if its tag still equals this
		   			// url, so a view recycled for another photo is not overwritten.
		   			ImageView bigImg = (ImageView)imageView.findViewWithTag(url);
		   			if(bitmapBig != null){
						// The bitmap is cached even when the view has moved on, so a later getView
						// for this url finds it in memory.
						AsynLoadImageUtils.getInstance().addBitmapToMemoryCache(url, bitmapBig);
						if(bigImg != null){
							progressBar.setVisibility(View.GONE);
		   					bigImg.setImageBitmap(bitmapBig);
						}
				}
		  		}
		  		
		  		@Override
		  		public void failure(Throwable e, String errorMsg) {
		  			// On failure the spinner stays visible and a network-error toast appears; the
		  			// placeholder remains until the item is built again.
		  			progressBar.setVisibility(View.VISIBLE);
					SimpleToast.showNetworkException(getApplicationContext());
		  		}
				});
		}
	}

	/**
	 * 释放图片
	 */
	private void releaseBitmap(){
		//获取部分可视Item
		int firstIndex = photoGallery.getFirstVisiblePosition();
		//上滑，释放Bitmap
		int lastSelectedItemIndex = photoGallery.getLastVisiblePosition();
		// With visible positions 4 to 6, everything before 4 is freed here and positions 7 to 25
		// by freeBitmapFromIndex.
		int releaseEndIndex = lastSelectedItemIndex + 20;
    	
		for(int index = 0; index < firstIndex; index++){
			if(bitmaps != null && bitmaps.size() > 0){
				WeakReference<Bitmap> weakBitmap = bitmaps.get(index); 
				if(weakBitmap != null){
					Bitmap bitmap = (Bitmap) weakBitmap.get();
					// The entry is removed before recycling, so no later lookup can hand out a
					// recycled bitmap.
					bitmaps.remove(index);
					if(bitmap != null && !bitmap.isRecycled()){
						bitmap.recycle();
			        }
				} 
			}
		}
		//下滑，释放Bitmap
		freeBitmapFromIndex(lastSelectedItemIndex, releaseEndIndex);
	}
	    
	public void showWeibo() {
		// Sharing needs both a network connection and the current photo's bytes in the cache.
		if(!NetworkUtils.isNetworkAvailable(getApplicationContext())){
	            Toast.makeText(this, "未找到网络连接！", Toast.LENGTH_SHORT).show();
	            return;
	    }
	    // Cached bytes for the current url mean the photo has finished downloading; otherwise the
	    // user is asked to try again later.
	    byte[] imageArray = imagesInfo.size() <= currentPosition ? null : CacheManager.getCache(imagesInfo.get(currentPosition).getUrl());
		if(imagesInfo.size() <= currentPosition || imageArray ==null || imageArray.length<= 0){
			Toast.makeText(this, "正在加载中,请稍后再试.",  Toast.LENGTH_SHORT).show();
			return;
		}
		String contentTile = imagesInfo.get(currentPosition).getName();
		if(contentTile == null || "".equals(contentTile)){
			contentTile = photoName;
		}
	    MFSnsShareContent content = new MFSnsShareContent();
        // Visible share text, e.g. album "Sunset" at position 2 of 10 gives "《Sunset》 3/10 ".
        content.setContent("《" + contentTile + "》 " + String.valueOf((currentPosition+1)) + "/"+ String.valueOf(imagesInfo.size()) + " ");
        
        String url = imagesInfo.get(currentPosition).getUrl();
        content.setHideContent(url + " " +getString(R.string.fentara_topic));
        
        String schema = getResources().getString(R.string.fentara_app_schema);
        // A configured share topic takes precedence over the topic string from the resources.
        String qqWBHideContent=Config.weiboShareTopic!=null&& !Config.weiboShareTopic.trim().equals("")?Config.weiboShareTopic:getString(R.string.fentara_topic);
        // The hidden text for this share target combines a share address carrying the image url,
        // the app schema with an album-photo path and the album id, then the topic.
        qqWBHideContent = "http://share.example/v3/cms/rewrite?u=" + url + "&w=" + schema +"://"+"album-photo/"+ modelId +" "+ qqWBHideContent;
	    content.setQqWeiboHideContent(qqWBHideContent);
        
        content.setImage(url);
        content.setTitle("《" + contentTile + "》");
        content.setUrl(url);
        content.setWapUrl(url);
        // Only the per-platform success callbacks act, each logging one analytics event; failure
        // and generic success do nothing.
        MFSnsService.share(GalleryPhotoShowActivity.this,content,new MFSnsShareListener() {
			@Override
			public void onFailed(Context context, String errorMsg) {
			}
			@Override
			public void onSucceeded(Context context) {		
			}
			@Override
			public void onWeiXinSucceeded(Context context) {
				Mofang.onEvent((Activity)context, "分享功能使用", "微信");
			}
			@Override
			public void onTencentWeiBoSucceeded(Context context) {
				Mofang.onEvent((Activity)context, "分享功能使用", "腾讯微博");
			}
			@Override
			public void onTencentQzoneSucceeded(Context context) {
				Mofang.onEvent((Activity)context, "分享功能使用", "QQ空间");
			}
			@Override
			public void onSinaSucceeded(Context context) {
				Mofang.onEvent((Activity)context, "分享功能使用", "新浪微博");
			}
			@Override
			public void onRenrenSucceeded(Context context) {
				Mofang.onEvent((Activity)context, "分享功能使用", "人人网");
			}
				
		});
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// One listener serves the five buttons, chosen by view id.
			int id = v.getId();
			if(id == R.id.gallery_gridphotobutton){
				// The gallery is hidden before the grid activity opens; onResume shows it again or
				// reloads it at the chosen position.
				photoGallery.setVisibility(View.INVISIBLE);
				galleryDefaultImage.setVisibility(View.VISIBLE);
				photoBg.setVisibility(View.INVISIBLE);
				Intent localIntent = new Intent( GalleryPhotoShowActivity.this, WaterfallImageActivity.class );
				GalleryPhotoShowActivity.this.startActivity(localIntent);
			} else if(id == R.id.gallery_refreshphotobutton) {
				isRefresh = true;
				// Refresh refetches the album JSON through the same handler as the first load.
				updateGallery();
			} else if(id == R.id.gallery_show_image_back) {
				onBackPressed();
			} else if(id == R.id.gallery_photo_share) {
				showWeibo();
			} else if(id == R.id.gallery_photo_save) {
				String imageDir = null;
				int imageId = 0;
				String imageName = null;
				byte[] imageArray = null;
				// The url, name and id stay at their defaults for an empty album, and the steps
				// below then report a failed save.
				if(imagesInfo.size() > 0) {
					imageDir = imagesInfo.get(currentPosition).getUrl();
					imageName = imagesInfo.get(currentPosition).getName();
					imageId = imagesInfo.get(currentPosition).getId();
				}
				String sdStatus = Environment.getExternalStorageState();
				if(sdStatus.equals(Environment.MEDIA_MOUNTED)) {
					try{
						String downloadPath = Env.downloadDir.getAbsolutePath();
						// The file name is the photo name followed by its id, e.g. name "cat" with
						// id 12 gives "cat12.jpg".
						File file = new File(Env.downloadDir , imageName + String.valueOf(imageId) + ".jpg");
						// Saving writes the bytes already held in the cache, so only a photo that
						// has finished downloading can be saved.
						imageArray =  CacheManager.getCache(imageDir);
						if(imageArray == null || imageArray.length == 0) {
							displayToast("保存失败!");
						}else {
							try {
								// A name containing path segments could resolve outside the
								// download directory; such files are refused.
								if(!isInsideDir(Env.downloadDir, file)) {
									displayToast("保存失败!");
								} else {
									FileUtils.writeFile(file, imageArray);
									displayToast("已保存在" + downloadPath + "目录下!");
								}
							} catch(Exception e) {
								displayToast("保存失败!");
								e.printStackTrace();
							}
						}
					}catch(NullPointerException e) {
						// Any NullPointerException in this block is reported to the user as a
						// network error.
						displayToast("保存失败,网络异常!");
						e.printStackTrace();
					}
				}else {
					displayToast("保存失败,SD卡不存在!");
				}
			}
		}
	};
	
	private void displayToast(String str){
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}
	
	private static boolean isInsideDir(File dir, File file) throws IOException {
		// Both paths are made canonical, and a trailing separator is added so "/sd/dl2/x.jpg" is
		// not accepted as inside "/sd/dl".
		String base = dir.getCanonicalPath();
		if(!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}
	
	
	/**
	 * 释放从indexFirst之后到indexLast之前的Bitmap内存资源。
	 */
	private void freeBitmapFromIndex(int indexFirst, int indexLast) {
		// Both bounds are exclusive: (6, 26) frees positions 7 to 25.
		for (int index = indexFirst + 1; index < indexLast; index++) {
			if (bitmaps != null && bitmaps.size() > 0) {
				WeakReference<Bitmap> weakBitmap = bitmaps.get(index);
				if (weakBitmap != null) {
					Bitmap bitmap = (Bitmap) weakBitmap.get();
					// Removal precedes recycling for the same reason as in releaseBitmap.
					bitmaps.remove(index);
					if ((bitmap != null) && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
			}
		}
	}
	
	/**
	 *	 设置隐藏或显示标题和描述
	 */
	private void hiddenOrShow(Bitmap bitmap , boolean isFull) {
		// Landscape always hides the caption bar; in portrait it shows only when a bitmap is
		// present and the screen is not in full-screen mode.
		if(isLANDSCAPE){
			photoBg.setVisibility(View.INVISIBLE);
		}else if(bitmap != null && !isFull){
			photoBg.setVisibility(View.VISIBLE);
		}else if(bitmap != null && isFull){
			photoBg.setVisibility(View.INVISIBLE);
		}else if(bitmap == null){
			photoBg.setVisibility(View.INVISIBLE);
		}
	}

}
