/*
 * Shows the thumbnails of a photo set in a grid. The JSON url is taken from
 * GalleryPhotoShowActivity, and HandleJson downloads and parses its "photos" array into Image
 * objects on a background thread. It then posts message 0, which makes the handler install
 * ImageAdapter, or message 1, which shows the network-failure toast. getView tags each ImageView
 * with its thumbnail url and requests the thumbnail from the shared loader; the callback draws it
 * only if the view still carries that tag. Tapping a cell stores its position in
 * GalleryPhotoShowActivity.gridPhotoPosition and returns to that screen.
 */
package cn.com.fentara.android.browser.module.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.browser.module.information.HttpLoad;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.utils.HttpUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryGridPhotoShowActivity extends BaseActivity {

	private ImageButton backButton;
	private GridView gridView;
	
	/**
	 * Filled on the HandleJson thread and read by the adapter, which is only installed after the
	 * success message arrives.
	 */
	private List<Image> imagesInfo = null;  //图片相关信息对象
	public static String jsonUrl;
	/**
	 * Created during field initialization on the main thread, so its callbacks arrive on the main
	 * thread.
	 */
	private GalleryAsyncImageLoader asyncImageLoader = new GalleryAsyncImageLoader();
	
	private Toast toast = null;
	
	class ViewHolder{
		View baseView;
		ImageView imageView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_gridphotoshow_activity);

		// A single toast is reused and cancelled before each new event, so repeated failures do
		// not stack up.
		toast = Toast.makeText(this, getString(R.string.hit_network_failure), Toast.LENGTH_SHORT);
		
		gridView = (GridView)findViewById(R.id.photo_grid);
		backButton = (ImageButton)findViewById(R.id.back_photo);
		jsonUrl = GalleryPhotoShowActivity.jsonUrl;
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The grid position equals the index in imagesInfo, which follows the order of the
				// JSON array.
				GalleryPhotoShowActivity.gridPhotoPosition = position;
				onBackPressed();
			}
		});
		new HandleJson().start();
	}
	
	public class ImageAdapter extends BaseAdapter{

		 int photoNum = 3;
		 int photoSize;
		 int photoHeight;
		private DisplayMetrics dm = new DisplayMetrics();
		 
		 public ImageAdapter (Context context){
			 getWindowManager().getDefaultDisplay().getMetrics(dm);
			  // Divides the width after a fixed 16 px between 3 columns; for example, 1080 px
			  // gives 1064/3 = 354 px, and photoHeight becomes (int)(1.5*354) = 531.
			  photoSize = (dm.widthPixels-16)/photoNum;
			  photoHeight = (int) (1.5*photoSize);
			  gridView.setColumnWidth(photoSize);
		 }
		@Override
		public int getCount() {
			// Reports zero items while the list has not been built.
			return imagesInfo==null?0:imagesInfo.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Each newly inflated view gets one holder, kept in its tag and reused when the view
			// is recycled.
			if (convertView == null) {
				holder = new ViewHolder ();
				convertView = LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.gallery_gridphotoshow_item, null);
				holder.imageView = (ImageView)convertView.findViewById(R.id.gallery_gridphotoshow_image_item);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();		
			}
			holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// appID 7 gets cells 1.5 times taller than wide; every other value gets square cells.
			if(Env.appID == 7){
				holder.imageView.setLayoutParams(new RelativeLayout.LayoutParams(photoSize,photoHeight));
			}else{
				holder.imageView.setLayoutParams(new RelativeLayout.LayoutParams(photoSize,photoSize));
			}
			if(imagesInfo.size() > 0 && position < imagesInfo.size()){
				String url = imagesInfo.get(position).getThumb();
				// findViewWithTag on an ImageView matches only the view itself, so if a recycled
				// view is retagged with another url, a late callback finds null and drops its
				// bitmap.
				holder.imageView.setTag(url);
				loadPhoto(url, holder);
			}		
			return convertView;
		}
	}
	private class HandleJson extends Thread{

		@Override
		public void run() {
			// A new list is assigned first, so the adapter never reads an earlier load's entries.
			imagesInfo = new ArrayList<Image>();
			Message msg = new Message();
			
			try{
				File cacheFile = HttpUtils.downloadWithCache(jsonUrl, 1, 1209600, false);
				String jsonStr = HttpLoad.getJsonStrByFile(cacheFile);
			
				if (jsonStr != null) {
					JSONObject obj = new JSONObject(jsonStr);
					JSONArray jsonArray = obj.getJSONArray("photos");
					
					for (int i =0; i<jsonArray.length(); i++) {				
						JSONObject temp = (JSONObject)jsonArray.opt(i);
						Image info = new Image();		
						// A non-numeric id throws NumberFormatException, which falls to the
						// generic catch below.
						info.setId(Integer.parseInt(temp.optString("id")));
						info.setDesc(temp.optString("desc"));
						info.setName(temp.optString("name"));
						info.setThumb(temp.optString("thumb"));
						imagesInfo.add(info);
						// The success message is sent only after the last element, so an empty
						// array or a null string sends no message and no adapter is set.
						if (i == jsonArray.length()-1) {
							msg.what = 0;														
							myMessageHandler.sendMessage(msg);
						}
					}
				}			 
			 }catch(IOException e){		
				msg.what = 1;														
				myMessageHandler.sendMessage(msg);
				e.printStackTrace();
			}catch (JSONException e) {
				msg.what = 1;														
				myMessageHandler.sendMessage(msg);
				e.printStackTrace();					
			} 
			catch (Exception e) {
				try {
					// For other failures, the toast is shown only when not even an expired cached
					// copy exists.
					if(HttpUtils.getCacheIgnoreExpire(jsonUrl)==null){
						msg.what = 1;														
						myMessageHandler.sendMessage(msg);	
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}
		}	
		
	}
	Handler myMessageHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				toast.cancel();
				
				switch (msg.what) {
				case 0:
					// The adapter is built here on the main thread because its constructor reads
					// window metrics and sets the grid's column width.
					gridView.setAdapter(new ImageAdapter(GalleryGridPhotoShowActivity.this));			
					break;
				case 1:
					toast.show();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}

		};

	private void loadPhoto(String url, final ViewHolder holder){
			// Passing this class clears requests still pending from a screen that passed a
			// different class.
			Bitmap bmp = asyncImageLoader.loadBitmap(GalleryGridPhotoShowActivity.class, url, new GalleryAsyncImageLoader.ImageCallback() {
							
							@Override
							public void imageLoaded(Bitmap imageBitmap, String string) {
								ImageView imageViewByTag = (ImageView) holder.imageView.findViewWithTag(string); 
								toast.cancel();
								
								// A failed load shows the toast and clears the matching view.
								if(imageBitmap ==null){
									toast.show();
									if(imageViewByTag!=null){
										imageViewByTag.setImageBitmap(null);
									}
									return;
								}
								
								if(imageViewByTag!=null
								&&imageBitmap!=null){
									imageViewByTag.setImageBitmap(imageBitmap);
								}
							}
						});
			// A bitmap is returned here only from the weak cache; otherwise the view is blanked
			// until the callback fills it.
			if(bmp != null){
			    toast.cancel();
				holder.imageView.setImageBitmap(bmp);
			}else{
				holder.imageView.setImageBitmap(null);
			}
		}
}
