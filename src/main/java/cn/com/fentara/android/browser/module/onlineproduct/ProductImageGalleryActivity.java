/*
 * Shows a full-screen, swipeable gallery of product images that opens on the picture whose index
 * comes in the launching intent's extras. The image URLs come from the intent, or, when the "tag"
 * extra is true, from a JSON interface fetched on a background thread. Both paths fill the static
 * productUrlData list and refresh ProductImageAdapter, or show the error text through
 * handlerLoadPohtoException when nothing is available. The adapter hands each position to
 * LoadBigImg together with the shared cachesBitmaps map, and each selection change recycles cached
 * bitmaps far from the visible range. A save button copies the current image's cached bytes into
 * the download directory.
 */
package cn.com.fentara.android.browser.module.onlineproduct;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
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
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.common.utils.Logs;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.exception.DataEmptyException;
import cn.com.fentara.android.common.exception.NetConnectException;
import cn.com.fentara.android.common.utils.DisplayUtils;
import cn.com.fentara.android.common.utils.FileUtils;
import cn.com.fentara.android.common.utils.Utils;
import cn.com.fentara.android.framework.cache.CacheManager;

import com.velrelin.android.basic.Mofang;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品库左右滑动图片类
 */
public class ProductImageGalleryActivity extends BaseActivity{
	private static final String TAG = ImageListDisplayActivity.class.getSimpleName();
	/**保存产品图片的url List*/
	protected volatile static java.util.ArrayList<CharSequence> productUrlData = new java.util.ArrayList<CharSequence>();
	
	private Gallery productGallery;
	private ProductImageAdapter adapter = null;
	private LayoutInflater mInflater;
	private DisplayMetrics dm; 
	private ProgressBar productGalleryProgressBar;
	private ImageButton productGalleryBackButton;
	private TextView textViewException;
	private Message message;
	/**
	 * True when the URL list must be downloaded from the JSON interface instead of read from the
	 * intent extras.
	 */
	private boolean tag;
	/**
	 * Position last reported by the gallery's selection listener, which the save button uses to
	 * pick a URL; being static, it is shared by every instance of this activity.
	 */
	protected static int currentPosition = 0;
	private ImageView saveImage;
	/**缓存图片*/
	private final SparseArray<WeakReference<Bitmap>> cachesBitmaps = new SparseArray<WeakReference<Bitmap>>();
	private String jsonUrl;
	
	private String errorMsg;
	/**第index张图片*/
	private int index = -1;
	
	/**
	 * Screen size in pixels, filled by calculateScreenSize; each gallery item's image is laid out
	 * at exactly this width and height.
	 */
	private int width = 0;
	private int height = 0;
	
	/***最后一张照片的提示*/
	public static Toast last = null;
	/**
	 * Both edge hints are created once in onCreate and cancelled in onPause, so a pending hint
	 * does not stay up after the screen leaves.
	 */
	public static Toast first = null;
	private FrameLayout bannerLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_detail_gallery_activity);
		mInflater = getLayoutInflater();
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		
		last = Toast.makeText(this, "已经是最后一张了", Toast.LENGTH_SHORT);
		first= Toast.makeText(this, "已经是第一张了", Toast.LENGTH_SHORT);
		
		// initView must run first because initData calls notifyDataSetChanged on the adapter that
		// initView creates.
		initView();
		initData();
		// This text is passed to every LoadBigImg the adapter starts, as the message for a failed
		// load.
		errorMsg = getResources().getString(R.string.hit_network_failure);
	}
	
	/**获取当前手机的尺寸**/
	private void calculateScreenSize(){
		dm = new DisplayMetrics();
		// The width and height taken from these display metrics size every gallery image.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels; //获取宽
		height = dm.heightPixels; //获取高
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Hides either edge hint if it is still showing when the activity pauses.
		first.cancel();
		last.cancel();
		Mofang.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "产品库-查看大图");
	}
	
	private void initData(){
		Bundle bundle = getIntent().getExtras();
		// getInt returns 0 when the "index" extra is missing, so the gallery then starts at the
		// first image.
		index = bundle.getInt("index");
		tag = bundle.getBoolean("tag");
		// With tag set, the URLs are fetched asynchronously and the adapter is refreshed from the
		// handler; otherwise the list comes straight from the "bigImgUrls" extra.
		if(tag){
			initJsonUrl();
			statrDownLoad();
		}else{
			productUrlData = getIntent().getCharSequenceArrayListExtra("bigImgUrls");
			// Images are shown only when the list is non-empty and an index is set; otherwise
			// message code 0 makes handlerLoadPohtoException show the error text and hide the
			// spinner.
			if(productUrlData.size() > 0 && index != -1){
				adapter.notifyDataSetChanged();	
				
			}else{
				message = handlerLoadPohtoException.obtainMessage();
				message.what = 0;
				handlerLoadPohtoException.sendMessage(message);
			}
		}
	}
	
	private void initView(){
		productGalleryBackButton = (ImageButton)findViewById(R.id.product_detailgalleryback_button);
		productGallery = (Gallery)findViewById(R.id.product_gallery);
		productGalleryProgressBar = (ProgressBar)findViewById(R.id.product_detailgallery_progress);
		textViewException = (TextView)findViewById(R.id.product_gallery_exceptionText);
		textViewException.setText(R.string.hit_network_failure);
		saveImage = (ImageView)findViewById(R.id.product_iamge_save_image);
		bannerLayout = (FrameLayout) findViewById(R.id.product_gallery_banner_image);
		FrameLayout productGalleryBgId = (FrameLayout) findViewById(R.id.product_gallery_id);
		// Sizes the root frame to the full display as reported by Env.display.
		FrameLayout.LayoutParams typeFaceBtnLayout= new FrameLayout.LayoutParams(Env.display.getWidth(), 
				Env.display.getHeight());
		productGalleryBgId.setLayoutParams(typeFaceBtnLayout);
		LinearLayout productPaddingBanner = (LinearLayout) findViewById(R.id.product_gallery_banner_padding);
		// The banner padding strip is fixed at 25 dp, converted to pixels for this screen's
		// density.
		LinearLayout.LayoutParams productPaddingLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				DisplayUtils.convertDIP2PX(this,25));
		productPaddingBanner.setLayoutParams(productPaddingLayout);
		
		// appID 5 keeps the layout's default banner and colours; 6 and 9 hide the banner and
		// switch to a black background with white error text; any other value changes nothing.
		if(Env.appID == 5){
		}else if(Env.appID == 6 || Env.appID == 9){
			bannerLayout.setVisibility(View.GONE);
			productGalleryBgId.setBackgroundColor(Color.parseColor("#000000"));
			textViewException.setTextColor(Color.parseColor("#FFFFFF"));
		}
		
		
		calculateScreenSize();
		
		adapter = new ProductImageAdapter(this);
		// The page-level spinner stays visible until the adapter's first getView hides it.
		productGalleryProgressBar.setVisibility(View.VISIBLE);
		productGallery.setFadingEdgeLength(0);//去掉两边渐变效果
		productGallery.setAdapter(adapter);
		
		productGalleryBackButton.setOnClickListener(listener);
		
		productGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
			}
		});

		productGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Records the selection for the save button, then frees bitmaps outside the
				// visible window.
				currentPosition = position;
				releaseBitmap();
				
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		saveImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = null;
				// Only a position below the list size yields a URL; a null or empty URL means
				// nothing is saved.
				if(currentPosition<= productUrlData.size()){
					Logs.v("liuyx", "size = " + productUrlData.size());
					if(currentPosition < productUrlData.size() ){
						url = productUrlData.get(currentPosition).toString();
					}
				}
				if( url != null && !"".equals(url)){
					saveImage(url);
				}
			
			}
		});

	}
	
	
	/**
	 * 释放图片资源
	 * */
	private void releaseBitmap(){
		// Recycles cached bitmaps before the first visible position and the 19 positions after the
		// last visible one; e.g. with positions 3 to 5 visible, entries 0–2 and 6–24 are removed,
		// while entries from 25 on stay cached.
		int start = productGallery.getFirstVisiblePosition();
		int end =  productGallery.getLastVisiblePosition();
		
		// Each entry is removed from the map, and its bitmap is recycled only if the weak
		// reference still holds it.
		for (int i = 0; i < start; i++) {
			WeakReference<Bitmap> ref = cachesBitmaps.get(i);
			if (ref != null) {
				cachesBitmaps.remove(i);
				Bitmap b = ref.get();
				if (b != null) {
					b.recycle();
				}
			}
		}
		freeBitmapFromIndex(end,  end + 20);
	}
	private void freeBitmapFromIndex(int start, int end) {
		// Starts one past start and stops before end, so both bounds are excluded.
		for (int i = start + 1; i < end; i++) {
			WeakReference<Bitmap> ref = cachesBitmaps.get(i);
			if (ref != null) {
				cachesBitmaps.remove(i);
				Bitmap b = ref.get();
				if (b != null) {
					b.recycle();
				}
			}
		}
	}
	
	/**保存图片**/
	private void saveImage(String strPath) {
		// Saving needs mounted external storage, and the bytes are taken from CacheManager by URL
		// rather than downloaded again, so an image that is not cached reports a failure.
		String sdPath = Environment.getExternalStorageState();
		if (sdPath.equals(Environment.MEDIA_MOUNTED)) {
			String saveDir = Env.downloadDir.getAbsolutePath();
			Date dt = new Date();
			// The file name joins Date time fields with dashes, with getMonth shifted by one
			// because it counts from 0; two saves within the same second produce the same name.
			String time = dt.getYear() + "-" + (1 + dt.getMonth()) + "-"
					+ dt.getDay() + "-" + dt.getHours() + "-"
					+ dt.getMinutes() + "-" + dt.getSeconds();
			String fileName = time + ".jpg";
			File f = new File(Env.downloadDir, fileName);
			byte[] tmp = CacheManager.getCache(strPath);
			try {
				if (tmp != null) {
					FileUtils.writeFile(f, tmp);
					displayToast("已保存在" + saveDir + "目录下!");
				} else {
					displayToast("保存失败,网络异常!");
				}
			} catch (Exception e) {
				displayToast("保存失败,网络异常!");
				e.printStackTrace();
			}
		} else {
			displayToast("保存失败,SD卡不存在!");
		}
	}
	
	private class ProductImageAdapter extends BaseAdapter{

		private Integer defaultProduct = R.drawable.product_detail_gallery_defalut;
		
		public ProductImageAdapter(Context context){
		}
		
		@Override
		public int getCount() {
			// A null list counts as empty, so the gallery can render before any data arrives.
			return productUrlData == null ? 0 : productUrlData.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position,  View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// New rows are inflated and their child views stored in a ViewHolder; recycled rows
			// get their holder back from the view's tag.
			if(convertView == null){
				convertView = mInflater.inflate( R.layout.product_detail_gallery_item, null);
				viewHolder = new ViewHolder();
				viewHolder.image = (ImageView) convertView.findViewById(R.id.produt_gallery_item_image);
				viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.product_detailgallery_progress);
				viewHolder.errorTxtView = (TextView) convertView.findViewById(R.id.product_gallery_exceptionText);
				viewHolder.errorTxtView.setText(R.string.hit_network_failure);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Once any item is being built, data is present, so the page-level spinner is hidden.
			productGalleryProgressBar.setVisibility(View.GONE);
			viewHolder.image.setImageResource(defaultProduct);
			viewHolder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			viewHolder.image.setLayoutParams(
                    new FrameLayout.LayoutParams(width, height));
			
			/**加载第index张大图*/
			if(index != -1){
				// The first view built after launch is redirected to the requested index and the
				// gallery jumps there; resetting index to -1 makes this happen once, e.g. index 4
				// loads URL 4 for this view, and later calls keep their own positions.
				position = index;
				productGallery.setSelection(position);
				index = -1;
			}
			// Positions beyond the list keep the placeholder; otherwise the URL is stored as the
			// image tag and LoadBigImg gets the item's own progress bar plus the shared cache that
			// releaseBitmap prunes.
			if(productUrlData.size() > position){
				final String url = productUrlData.get(position).toString();
				viewHolder.image.setTag(url);
				Logs.v("liuyx", "pos = " + position + " url = " + url );
				new LoadBigImg(viewHolder.progressBar, ProductImageGalleryActivity.this.getApplicationContext(), cachesBitmaps )
				.loadBitmap(position, viewHolder.image, url,errorMsg);
			}
			
			return convertView;
		}
		
		class ViewHolder{
			ImageView image;
			ProgressBar progressBar;
			TextView errorTxtView;
		}

	}
	
	private void displayToast(String s){
		Toast.makeText(ProductImageGalleryActivity.this, s, Toast.LENGTH_SHORT).show();
	}
	/**
	 * The back button behaves like the system back key.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ProductImageGalleryActivity.this.onBackPressed();
		}
	};
	
	
/***********************网络请求******************************************/
	private MyBaseHandler handdler = new MyBaseHandler(ProductImageGalleryActivity.this,
			productGalleryProgressBar) {
		
		// Runs when MyBaseHandler treats a download result as success: a non-empty list refreshes
		// the gallery, and an empty one shows the error text through message code 0.
		@Override
		protected void handleSuccess(Message msg) {
			if(productUrlData.size()>0){
				adapter.notifyDataSetChanged();
			}else{
				ProductImageGalleryActivity.this.message = handlerLoadPohtoException.obtainMessage();
				message.what = 0;
				handlerLoadPohtoException.sendMessage(message);
			}
		}
	}; 

	/**拼接图片json接口地址**/
	private void initJsonUrl(){
		// The interface address is looked up by key; if it is null, no query is appended.
		jsonUrl = Config.getInterface("intf-product-picture-json");
		Bundle bundle = getIntent().getExtras();
		
		// appID 5 starts the query with '?' and asks for up to 1000 pictures of type 1; appIDs 6
		// and 9 append with '&' and use carSerialId when present, otherwise modelId.
		if(Env.appID == 5){
			String modelId = bundle.getString("productId");
			if( jsonUrl != null){
				jsonUrl = jsonUrl + "?modelId=" + modelId + "&fmt=json&pageSize=1000&typeId=" +  1;
				Log.v(TAG, jsonUrl);
			}
		}else if(Env.appID == 6  || Env.appID == 9){
			String typeId = bundle.getString("typeId");
			String serialGroupId = bundle.getString("carSerialId");
			String modelId = bundle.getString("modelId");
			if(jsonUrl != null){
				if(serialGroupId == null){
					jsonUrl = jsonUrl + "&modelId=" + modelId + "&fmt=json&typeId=" + typeId;
				}else{
					jsonUrl = jsonUrl + "&serialGroupId=" + serialGroupId + "&fmt=json&typeId=" + typeId ;
				}
				Log.e(TAG, jsonUrl);
			}
		}
		
	}
	
	private void statrDownLoad(){
		// Network access and JSON parsing run off the main thread, and results reach the UI only
		// through handdler messages.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				String response = null;
				try {
					response = Utils.getJSONString(jsonUrl, false);
					JSONObject jsonObject = new JSONObject(response);
					JSONArray jsonArray = jsonObject.optJSONArray("data");
					
					if(jsonArray != null){
						String bigPath = null;
						// The shared list is replaced only when the response has a "data" array;
						// each entry adds its "bigPath", which optString turns into an empty
						// string when it is missing.
						productUrlData = new java.util.ArrayList<CharSequence>();
						JSONObject temp = null;
						int len = jsonArray.length();
						for(int i = 0; i < len ; i++){
							temp = jsonArray.optJSONObject(i);
							bigPath = temp.optString("bigPath");
							synchronized (productUrlData) {
								productUrlData.add(bigPath);
							}
						}
					}
					// Code 291 is sent even when "data" is absent, which leaves the previous list
					// in place; network, empty-data and JSON failures send 292, 293 and 294.
					message.what = 291;
					handdler.sendMessage(message);
				} catch (NetConnectException e) {
					handdler.sendEmptyMessage(292);
					e.printStackTrace();
				} catch (DataEmptyException e) {
					handdler.sendEmptyMessage(293);
					e.printStackTrace();
				} catch (JSONException e) {
					handdler.sendEmptyMessage(294);
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Code 0 is the only message handled: it reveals the error text and hides the spinner.
	 */
	Handler handlerLoadPohtoException = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				textViewException.setVisibility(View.VISIBLE);
				productGalleryProgressBar.setVisibility(View.GONE);
				break;
			}
			super.handleMessage(msg);
		}
		
	};

}
