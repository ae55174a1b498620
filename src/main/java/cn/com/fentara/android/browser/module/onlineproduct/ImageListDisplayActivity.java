/*
 * Shows a product's pictures as a three-column thumbnail grid and opens a full-size gallery at the
 * tapped picture. onCreate builds the list URL from intent extras and Env.appID, sets up the
 * views, then starts the JSON download. MyHandler receives the result, lets OnlineApiService parse
 * it into a SparseArray of small and large path pairs, rebuilds the list of large URLs and
 * refreshes the adapter. The adapter reads the same imgUrlsMap field, so the grid stays empty
 * until that map is set, and the gallery intent carries the large-URL list built from it.
 */
package cn.com.fentara.android.browser.module.onlineproduct;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.browser.module.gallery.GalleryAsyncImageLoader;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.utils.DisplayUtils;
import cn.com.fentara.android.framework.http.client.AsynLoadImageUtils;

import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 展示图片展示页面
 * 
 */
public class ImageListDisplayActivity extends BaseActivity {

	private static final String TAG = ImageListDisplayActivity.class.getSimpleName();
	/**
	 * Position-indexed small and large URL pairs taken from OnlineApiService after parsing; null
	 * until the first successful download.
	 */
	private SparseArray<ImgUrls> imgUrlsMap;
	private FrameLayout bannerLayout;
	private OnlineApiService service;
	/**
	 * Static, so it holds whichever handler downImgUrls created most recently, across instances.
	 */
	private static MyBaseHandler mHandler;
	private GridView grid;
	private GalleryAsyncImageLoader asyncImageLoader;
	private ProgressBar progsBar;
	private Context context;
	private TextView tittle;
	private Button rightBtn;
	private String jsonUrl;
	private ImageAdapter adapter;
	private String typeName;
	/**
	 * Large-image URLs in grid order, handed to the gallery; rebuilt from imgUrlsMap after each
	 * successful download.
	 */
	private ArrayList<CharSequence> bigPathUrls = new ArrayList<CharSequence>();

	/**
	 * 下载列表JSON
	 */
	private void downImgUrls() {
		// service must be assigned before any message arrives, because handleSuccess calls it to
		// parse the JSON.
		service = OnlineApiService.getInstance(this);
		// progsBar is passed in so the handler can hide it once a result is processed; it is only
		// non-null after initView has run.
		mHandler = new MyHandler(context, progsBar);
		OnlineApiService.downJSONAndSendHandlerMsg(jsonUrl, mHandler);
	}

	/**
	 * 获取屏幕宽度
	 */
	private int getDisplayWidth() {
		return ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
	}

	/**
	 * 获取网格图单个图片宽度（屏幕三分之一再减2像素）
	 */
	private int getGridViewImgWidth() {
		// Three columns with 2 px taken off each cell for spacing; a 1080 px wide screen gives
		// 1080 / 3 - 2 = 358 px.
		return getDisplayWidth() / 3 - 2;
	}

	/**
	 * 获取图片列表展示JSON地址
	 */
	private void initJsonUrl() {
		jsonUrl = Config.getInterface("intf-product-picture-json");
		Bundle bundle = this.getIntent().getExtras();
		// App 5 keys the request on productId and starts the query with '?'; apps 6 and 9 append
		// with '&' and also read typeName for the title. For any other appID the configured URL is
		// used unchanged, and if the config has no such entry jsonUrl stays null.
		if( Env.appID == 5 ){
			String productId = bundle.getString("productId");
			if (jsonUrl != null) {
				jsonUrl += "?modelId=" + productId + "&fmt=json&pageSize=1000&typeId=1";
				Log.v(TAG, jsonUrl);
			}
		}else if( Env.appID == 6 || Env.appID == 9 ){
			String serialId = bundle.getString("serialId");
			String modelId = bundle.getString("modelId");
			String typeId = bundle.getString("typeId");
			typeName = bundle.getString("typeName");
			if (jsonUrl != null) {
				if (serialId == null) { // 如果序列ID存在,优先使用
					jsonUrl += "&modelId=" + modelId + "&fmt=json&typeId=" + typeId;
				} else {
					jsonUrl += "&serialGroupId=" + serialId + "&fmt=json&typeId=" + typeId;
				}
				Log.v(TAG, jsonUrl);
			}
		}
	}

	/**
	 * 初始化标题栏,网格图控件
	 */
	private void initView() {
		bannerLayout = (FrameLayout) findViewById(R.id.app_banner_background);
		tittle = (TextView) findViewById(R.id.app_banner_title);
		rightBtn = (Button) findViewById(R.id.app_banner_right_button);
		rightBtn.setVisibility(View.GONE);
		if( Env.appID == 5 ){
			tittle.setText("图片");
		}else if( Env.appID == 6 || Env.appID == 9 ){
			tittle.setText(typeName);
		}
		grid = (GridView) findViewById(R.id.image_list_display_gridView);
		// The column width equals the square cell size ViewHolder sets with the same value, so
		// thumbnails fill their columns.
		grid.setColumnWidth(getGridViewImgWidth());
		// 'smallPath' makes the adapter show thumbnails and lay each cell out as a square.
		adapter = new ImageAdapter("smallPath");
		grid.setAdapter(adapter);
		// 选中后进入Gallery
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				 Intent intent = new Intent( context, ProductImageGalleryActivity.class );
				 Bundle bundle = new Bundle();
				 // The gallery gets the tapped position and the whole large-URL list, so the index
				 // is only correct while bigPathUrls keeps the same order as the grid.
				 bundle.putInt("index",position );
				 bundle.putCharSequenceArrayList("bigImgUrls", getBigPathUrls() );
				 intent.putExtras(bundle);
				 startActivity( intent );
			}

		});
		progsBar = (ProgressBar) findViewById(R.id.online_product_image_list_loadprogress);
		// Stays visible until MyHandler finishes handling the first result message.
		progsBar.setVisibility(View.VISIBLE);
	}
	
	private void putBigPathUrlsToList(){
		if( imgUrlsMap != null ){
			int size = imgUrlsMap.size();
			// Cleared first so a later download replaces the list instead of appending to it.
			if( bigPathUrls.size() > 0 ){
				bigPathUrls.clear();
			}
			// Reads keys 0 to size-1, so it relies on the parsed map holding contiguous keys from
			// 0; SparseArray.get returns null for an absent key.
			for( int i = 0 ; i < size ; ++ i ){
			  bigPathUrls.add( imgUrlsMap.get(i).getBigPath()  );
			}
		}
	}
	
	ArrayList<CharSequence> getBigPathUrls(){
		return bigPathUrls;
	}

	// 初始化入口,配置图片下载类,加载出界面和数据
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before anything else because initView, the adapter and the handler all read context.
		context = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_list_display_activity);
		asyncImageLoader = new GalleryAsyncImageLoader();
		// initJsonUrl must precede initView because it sets typeName for the title; initView must
		// precede downImgUrls because it finds progsBar, which the handler needs.
		initJsonUrl();
		initView();
		downImgUrls();
	}

	@Override
	protected void onDestroy() {
		if (imgUrlsMap != null) {
			imgUrlsMap.clear();
		}
		// Also clears the map held statically by OnlineApiService, so its parsed entries do not
		// outlive this screen.
		OnlineApiService.imgUrlsMap.clear();
		super.onDestroy();

	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 魔方统计
		Mofang.onResume(this, "产品库-图片列表展示");
	}

	private class MyHandler extends MyBaseHandler {

		public MyHandler(Context context, ProgressBar progsBar) {
			super(context, progsBar);
		}

		@Override
		protected void handleSuccess(Message msg) {
			// The downloader puts the response in the message bundle under 'jsonObject'; the base
			// handler hides the progress bar after this method returns.
			Bundle bundle = msg.getData();
			OnlineApiService.MyJSONObject jsonObject = (OnlineApiService.MyJSONObject) bundle.get("jsonObject");
			JSONObject json = jsonObject.getObj();
			service.handleImgListJSON(json);
			imgUrlsMap = service.getImgUrlsMap();
			// The large-URL list is rebuilt before the refresh, so a tap right after the grid
			// appears already gets the complete list.
			putBigPathUrlsToList();
			adapter.notifyDataSetChanged();

		}

	}

	// 图片展示适配器
	class ImageAdapter extends BaseAdapter {

		private Drawable background;
		private Drawable defaultImg;
		private int paddingSize;
		private String key;

		public ImageAdapter(String key) {
			background = context.getResources().getDrawable(R.drawable.picture_list_no_image_bg);
			defaultImg = context.getResources().getDrawable(R.drawable.app_thumb_default_80_60);
			paddingSize = DisplayUtils.convertDIP2PX(context, 6);
			this.key = key;
		}

		/**
		 * 根据 key 选择 小图和大图
		 * 
		 * @param position
		 * @return
		 */
		private String getKey(int position) {
			// Returns an empty string when no data is loaded; any key other than 'smallPath'
			// selects the large image.
			String key = "";
			if (imgUrlsMap != null) {
				if (this.key != null && this.key.equals("smallPath")) {
					key = imgUrlsMap.get(position).getSmallPath();
				} else {
					key = imgUrlsMap.get(position).getBigPath();
				}

			}
			return key;
		}

		@Override
		public int getCount() {
			return imgUrlsMap == null ? 0 : imgUrlsMap.size();
		}

		@Override
		public Object getItem(int pos) {
			// With no data it returns the position as text, though getCount is 0 then.
			return imgUrlsMap == null ? pos + "" : getKey(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		/**
		 * convertView存在时复用其ViewHolder,否则新建
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// 首次创建条目视图
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.gallery_gridphotoshow_item, null);
				holder = new ViewHolder(convertView, context);
				convertView.setTag(holder);
			}
			// 复用已有视图
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			String key = getKey(position);
			// The URL tag is what ViewHolder.getImageView matches on, so a recycled view whose tag
			// has since changed yields null there.
			holder.imageView.setTag(key);
			// 设置默认背景和图片
			holder.imageView.setBackgroundDrawable(background);
			holder.imageView.setImageDrawable(defaultImg);
			// Empty keys, including the no-data case, leave the default image in place.
			if (key != null && !key.equals("")) {
				AsynLoadImageUtils.getInstance().loadAndFillImg(getApplicationContext(), holder.imageView, key, true,
						holder.progsBar);
			}
			return convertView;
		}

		class ViewHolder extends BaseViewHolder {

			ImageView imageView;
			ProgressBar progsBar;

			public ViewHolder(View imgView, Context context) {
				super(context);
				this.imageView = (ImageView) imgView.findViewById(R.id.gallery_gridphotoshow_image_item);
				// Only thumbnail mode sizes the cell as a square and finds a progress bar;
				// otherwise progsBar stays null when passed to the loader.
				if (key.equals("smallPath")) {
					imageView.setLayoutParams(new RelativeLayout.LayoutParams(getGridViewImgWidth(), getGridViewImgWidth()));
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imageView.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
					progsBar = (ProgressBar) imgView.findViewById(R.id.online_product_list_loadprogress);
				}
				imageView.setImageResource(R.drawable.app_thumb_default_80_60);
			}

			@Override
			public ImageView getImageView(String tag) {
				// findViewWithTag checks the view itself first, so this returns imageView while
				// its tag still equals tag and null otherwise.
				return (ImageView) imageView.findViewWithTag(tag);
			}
		}
	}

	/**
	 * 列表小图和大图路径
	 * 
	 * 
	 */
	public static class ImgUrls {

		private String bigPath;
		private String smallPath;

		public String getBigPath() {
			return bigPath;
		}

		public String getSmallPath() {
			return smallPath;
		}

		public void setBigPath(String bigPath) {
			this.bigPath = bigPath;
		}

		public void setSmallPath(String smallPath) {
			this.smallPath = smallPath;
		}
	}

}
