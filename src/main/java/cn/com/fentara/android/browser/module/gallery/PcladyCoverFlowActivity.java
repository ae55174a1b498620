/*
 * Shows a cover-flow gallery of picture groups. A background thread downloads a JSON list of
 * groups, publishes it into imagesInfo and posts a status code to a main-thread Handler, which
 * refreshes the adapter or shows an empty or error message. The adapter sizes each item from
 * dimensions measured on the first layout pass and loads its cover from the byte cache or,
 * asynchronously, from the network. Network-loaded bitmaps are kept by position as weak
 * references, and each selection change recycles those outside the visible window. Tapping an item
 * opens the group's photo activity, and the refresh button reruns the download.
 */
package cn.com.fentara.android.browser.module.gallery;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.FentaraBrowser;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.browser.module.information.HttpLoad;
import cn.com.fentara.android.common.ui.SimpleToast;
import cn.com.fentara.android.common.utils.FileUtils;
import cn.com.fentara.android.common.utils.HttpUtils;
import cn.com.fentara.android.common.utils.ImageUtils;
import cn.com.fentara.android.framework.cache.CacheManager;
import cn.com.fentara.android.framework.http.client.AsynLoadImageUtils;

import com.velrelin.android.basic.Mofang;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图库首页，Gallery图片选择器
 */
public class PcladyCoverFlowActivity extends BaseActivity {
	private volatile List<Image> imagesInfo = null;// 在HandleJson线程中被重新赋值，在主线程中被使用，因此做volatile处理
	private FrameLayout frameLayout;
	private Gallery galleryFlow;
	private TextView exceptionText;
	private ProgressBar progressBar;
	private ImageButton refreshButton;
	/**
	 * Keyed by adapter position; entries are added only when a network load succeeds and are
	 * removed by releaseBitmap and freeBitmapFromIndex; weak references let the collector reclaim
	 * a bitmap while its key is still present.
	 */
	public HashMap<Integer, WeakReference<Bitmap>> bitmaps = new HashMap<Integer, WeakReference<Bitmap>>();
	private Map<String, String> recoredBitmap = GalleryAsyncImageLoader.loadedPhoto;
	private Toast toast = null;
	private String jsonUrl = null;
	private ImageAdapter adapter = null;
	/**
	 * Both stay zero until the first global-layout callback sets them; getView reads them for
	 * every item's layout params.
	 */
	private int imageViewWidth = 0;
	private int imageViewHeight = 0;
	private DisplayMetrics dm;
	private int screenWidth = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_coverflow);

		jsonUrl = Config.getInterface("intf-piclib-gallery");
		toast = Toast.makeText(this, getString(R.string.hit_network_failure),
				Toast.LENGTH_SHORT);
		exceptionText = (TextView) findViewById(R.id.gallery_coverflow_exceptionText);
		galleryFlow = (GalleryFlow) findViewById(R.id.pclady_gallery_flow);
		progressBar = (ProgressBar) findViewById(R.id.gallery_coverflow_connection_loadprogress);
		refreshButton = (ImageButton) findViewById(R.id.pclady_gallery_refreshphotobutton);
		frameLayout = (FrameLayout) findViewById(R.id.gallery_coverflow_framelayout);

		exceptionText.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;

		//首次布局时测量容器尺寸，确定图片的宽高
		ViewTreeObserver vto = frameLayout.getViewTreeObserver();
		// isFirst limits the measurement to one pass, so later layouts such as those after
		// notifyDataSetChanged keep the first size; a 720×900 frame gives 360×900 items.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			boolean isFirst = true;

			@Override
			public void onGlobalLayout() {
				if(isFirst){
					isFirst = false;
					int height = frameLayout.getMeasuredHeight();
					int width = frameLayout.getMeasuredWidth()/2; // 图片宽度取容器宽度的一半
					imageViewWidth = width;
					imageViewHeight = height;
				}
			}
		});
		adapter = new ImageAdapter(this);

		galleryFlow.setFadingEdgeLength(0);

		// 根据屏幕宽度设置图片之间的间距（负值使图片相互重叠）
		if(screenWidth>=480){
			// Negative spacing overlaps neighbours: a 720-px screen gives -180+20 = -160, so
			// adjacent items overlap by 160 px.
			galleryFlow.setSpacing(-((dm.widthPixels/4))+20);			
		}
		else if(screenWidth<480){
			// On a 320-px screen this gives -80+40 = -40, a smaller overlap.
			galleryFlow.setSpacing(-((dm.widthPixels/4))+40);
		}
		// The adapter is attached before any data exists; getCount returns 0 until the handler
		// calls notifyDataSetChanged.
		galleryFlow.setAdapter(adapter);
		// Parsing runs off the main thread, and results come back only through myMessageHandler.
		new HandleJson().start();

		galleryFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Guards against a clicked position beyond the current list.
				if(imagesInfo.size()>0 && position < imagesInfo.size()){
					Intent intent = new Intent(PcladyCoverFlowActivity.this,
							GalleryPhotoShowActivity.class);
					intent.putExtra("url", imagesInfo.get(position).getUrl());
					intent.putExtra("photoName", imagesInfo.get(position).getName());
					startActivity(intent);
				}
			}
		});
		galleryFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Every selection change recycles bitmaps that have scrolled out of the visible
				// range.
				releaseBitmap();
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		refreshButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				progressBar.setVisibility(View.VISIBLE);
				// Returns to the first item before reloading; the progress bar stays until the
				// handler hides it.
				galleryFlow.setSelection(0);
				new HandleJson().start();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back exits the whole application through FentaraBrowser, which asks first.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			((FentaraBrowser)this.getApplication()).exit(this.getParent());
			// Consuming the key stops the default back handling.
			return true;
		}
		// Other keys report unhandled without reaching the superclass handler.
		return false;
	}

	/**
	 * Both bounds are exclusive: from=5, to=25 frees positions 6 to 24; bitmaps already recycled
	 * are skipped.
	 */
	private void freeBitmapFromIndex(int from, int to) {
		Bitmap b;
		for (int i = from + 1; i < to; i++) {
			WeakReference<Bitmap> ref = bitmaps.get(i);
			b = ref == null ? null : ref.get();
			bitmaps.remove(i);
			if (b != null && !b.isRecycled()) {
				b.recycle();
			}
		}
	}

	/**
	 * Decodes the cover with a 400×600 bound, either straight from cached bytes or after an
	 * asynchronous download keyed by position.
	 */
	private void loadImage(final String url, final int position,
			final ImageView imageView) {
		if (bitmaps== null || bitmaps.isEmpty() || !bitmaps.containsKey(url)) {
			/**
			 * 读取缓存数据
			 */		
			byte[] cacheByte = CacheManager.getCache(url);
			// Bitmaps decoded from the cache are set on the view but not stored in bitmaps, so
			// releaseBitmap never recycles them.
			if (cacheByte != null && cacheByte.length > 0){
				InputStream bais = FileUtils.byteToInputSteram(cacheByte);
				Bitmap bis = ImageUtils.getBitmap(bais, 400, 600);
				if(bis != null){
					imageView.setImageBitmap(bis);
				}
			} else {
				AsynLoadImageUtils.getInstance().loadAndFillBigImg(
						getApplicationContext(), imageView, url, position,
						new AsynLoadImageUtils.DownloadImgListener() {
							@Override
							public void success(int id, InputStream is) {
								Bitmap bitmap = ImageUtils.getBitmap(is, 400, 600);
								// findViewWithTag also checks the view itself, so it yields null
								// when the view has been reused for another url; the late result
								// then does not overwrite the newer cover.
								ImageView imv = (ImageView) imageView.findViewWithTag(url);
								if (bitmap != null) {
									/**
									 * 缓存数据
									 */
									bitmaps.put(position, new WeakReference<Bitmap>(bitmap));
									if (imv != null) {
										imv.setImageBitmap(bitmap);
									}
								}
							}

							@Override
							public void failure(Throwable t, String strMsg) {
								// Runs once for each failed image, hiding the page progress bar
								// and showing a network toast.
								progressBar.setVisibility(View.GONE);
								SimpleToast.showNetworkException(getApplicationContext());
							}
						}); 
			}
		} else {
			Bitmap b = bitmaps.get(url).get();
			if (b != null) {
				imageView.setImageBitmap(b);
			}
		}
	}

	// 释放掉不显示的Bitmap
	private void releaseBitmap() {
		// With first visible 3 and last 5, positions 0 to 2 are freed here and 6 to 24 through
		// freeBitmapFromIndex.
		int from = galleryFlow.getFirstVisiblePosition();
		int to = galleryFlow.getLastVisiblePosition();
		Bitmap b;
		for (int i = 0; i < from; i++) {
			WeakReference<Bitmap> ref = bitmaps.get(i);
			b = ref == null ? null : ref.get();
			bitmaps.remove(i);
			if (b != null) {
				b.recycle();
			}
		}
		freeBitmapFromIndex(to, (to + 20));

	}

	/**
	 * Reads imagesInfo directly, so replacing that list and calling notifyDataSetChanged is enough
	 * to show new data.
	 */
	public class ImageAdapter extends BaseAdapter {

		public ImageAdapter(Context c) {
		}

		@Override
		public int getCount() {
			return imagesInfo == null?0: imagesInfo.size();
		}

		@Override
		public Object getItem(int position) {
			// Items are identified only by position; callers use imagesInfo for the data.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Reuses an inflated item and its holder when the Gallery offers a recycled view.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
				convertView = inflater.inflate(R.layout.galleryflow_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ImageView imageView = holder.getImageView();
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setLayoutParams(new Gallery.LayoutParams(
					imageViewWidth, imageViewHeight));
			// Resets to the placeholder first, so a reused view never keeps the previous item's
			// cover while the new one loads.
			imageView.setImageResource(R.drawable.gallery_default);
			String url = null;
			if(!imagesInfo.isEmpty() && imagesInfo.size()>0 && position<imagesInfo.size()){
				url = imagesInfo.get(position).getCover();
				// The tag must be set before loadImage, because the async callback matches the
				// view by this url.
				imageView.setTag(url);
				loadImage(url, position, imageView);
			}
			return convertView;
		}
	}

	class ViewHolder {
		View baseView;
		ImageView imageView;
		ProgressBar childProgressBar;
		TextView photoDesc;

		public ViewHolder(View ele) {
			this.baseView = ele;
		}

		/**
		 * Looks up the ImageView once and caches it in the holder.
		 */
		public ImageView getImageView() {
			if (imageView == null) {
				imageView = (ImageView) baseView
						.findViewById(R.id.gallery_flow_image);
			}
			return imageView;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Reports the pause to the analytics library, paired with the call in onResume.
		Mofang.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The label names this page in the analytics reports.
		Mofang.onResume(this, "图库-图集CoverFlow");
	}

	/**
	 * Sends status 0 when data is ready, 1 when the list is empty and 2 when the download or
	 * parsing fails.
	 */
	private class HandleJson extends Thread {
		public void run() {
			List<Image> imgs = new ArrayList<Image>();
			Message message = Message.obtain();
			try {
				File file = HttpUtils.downloadWithCache(jsonUrl, 1, 3600, false);
				if(file==null){
					message.what = 1;
					myMessageHandler.sendMessage(message);
				}
				String jsonStr = HttpLoad.getJsonStrByFile(file);
				if (jsonStr != null) {
					JSONObject jobj = new JSONObject(jsonStr);
					JSONArray jarray = jobj.getJSONArray("groups");
					if (jarray.length()==0) {
						message.what = 1;
						myMessageHandler.sendMessage(message);
					} else {
						JSONObject object;
						for (int i = 0; i < jarray.length(); i++) {
							object = (JSONObject) jarray.opt(i);
							Image image = new Image();
							// A non-numeric id throws NumberFormatException, which the generic
							// catch turns into status 2.
							image.setId(Integer.parseInt(object.optString("id")));
							image.setCover(object.optString("cover"));
							image.setName(object.optString("name"));
							image.setUrl(object.optString("url"));
							imgs.add(image);
							// The new list is published only after the last element is added, so
							// the main thread never sees a partly filled list; each run replaces
							// it with a fresh list.
							if(i==jarray.length()-1){
								imagesInfo = imgs;
								message.what = 0;
								myMessageHandler.sendMessage(message);
							}
						}
					}
				}
			} catch (IOException e) {
				message.what = 2;
				myMessageHandler.sendMessage(message);
				e.printStackTrace();
			}catch(JSONException jsonExcrption) {
				jsonExcrption.printStackTrace();
			}catch(Exception re){
				// Any other runtime error is reported to the user as a network failure.
				message.what = 2;
				myMessageHandler.sendMessage(message);
				re.printStackTrace();
			}

		}
	}

	/**
	 * Created as a field during construction on the main thread, so handleMessage runs there and
	 * may touch views.
	 */
	Handler myMessageHandler = new Handler(){
		public void handleMessage(Message msg){
			toast.cancel();
			switch(msg.what){
			case 0:
				progressBar.setVisibility(View.INVISIBLE);
				// INVISIBLE, not GONE, keeps the space the views occupy in the layout.
				exceptionText.setVisibility(View.INVISIBLE);
				toast.cancel();
				// Makes the Gallery call getCount and getView again against the new imagesInfo.
				adapter.notifyDataSetChanged();
				break;
			case 1:
				progressBar.setVisibility(View.INVISIBLE);
				exceptionText.setVisibility(View.VISIBLE);
				exceptionText.setTextColor(Color.BLACK);
				exceptionText.setText("数据为空!");
				break;
			case 2:
				progressBar.setVisibility(View.INVISIBLE);
				toast.cancel();
				exceptionText.setTextColor(Color.BLACK);
				exceptionText.setText(getString(R.string.hit_network_failure));
				exceptionText.setVisibility(View.VISIBLE);
				break;
			}
			super.handleMessage(msg);
		}
	};
}
