/*
 * Feeds a grid of car series cells, each showing a photo and a name taken from a shared list of
 * CarSerials. getView reuses or inflates a cell, resets it to a square placeholder of photoSize
 * with its progress bar showing, then fills in the name and passes the photo URL to loadCarPhoto.
 * loadCarPhoto decodes bytes already held by CacheManager straight into the ImageView and hides
 * the progress bar. Otherwise it hands the view, URL and progress bar to AsynLoadImageUtils.
 * Before any loading starts, the URL is stored as the tag of both the photo view and the progress
 * bar.
 */
package cn.com.fentara.android.browser.module.autoproduct;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.CarSerials;
import cn.com.fentara.android.common.utils.FileUtils;
import cn.com.fentara.android.framework.cache.CacheManager;
import cn.com.fentara.android.framework.http.client.AsynLoadImageUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class CarSerialGridViewAdapter extends BaseAdapter {

	private Context context;
	private List<CarSerials> carSerials = null;
	/**
	 * Placeholder drawable that each cell shows until its photo is set.
	 */
	private int resourceId = R.drawable.app_thumb_default_80_60;	
	
	/**
	 * Side length in pixels of each square photo. CarSerialListAdapter passes a third of the
	 * screen width minus 32.
	 */
	int photoSize = 0;
	
	public CarSerialGridViewAdapter(Activity context,List<CarSerials> carSerials,int photoSize) {
		super();
		this.context = context;
		this.carSerials = carSerials;
		this.photoSize = photoSize;
	}

	/**
	 * A null or empty URL loads nothing, so the cell keeps the placeholder and the visible
	 * progress bar that getView set.
	 */
	private void loadCarPhoto(String url,GridViewHolder holder){
		
		if (url != null && !url.equals("")) {
			
			holder.carPhoto.setTag(url);
			
			holder.progressBar.setTag(url);
			
			//首先从缓存中获取
			byte[] data = CacheManager.getCache(url);
			
			// A null or zero-length cache entry counts as a miss and falls through to the
			// asynchronous loader.
			if (data != null && data.length > 0) {
				
				InputStream is = FileUtils.byteToInputSteram(data);
				
				Bitmap bitmap= BitmapFactory.decodeStream(is);
				
				holder.carPhoto.setImageBitmap(bitmap);
						
				// The stream over the cached bytes is closed only after decoding has finished with
				// it.
				if (is != null) {
					
					try {
						
						is.close();
						
					} catch (IOException e) {
						
						e.printStackTrace();
					}
				}
				holder.progressBar.setVisibility(View.GONE);
				
			}else{
	
				// On a cache miss the progress bar is handed to the loader along with the image
				// view.
				AsynLoadImageUtils.getInstance().loadAndFillImg(context, holder.carPhoto, url, true,holder.progressBar);
				
			}
			
		}
	}
	
	@Override
	public int getCount() {
		
		// With no list, the grid reports zero cells and getView is not asked for any.
		if (carSerials != null) {
			
			return carSerials.size();
			
		}else{
			
			return 0;
		}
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
		
		GridViewHolder holder = null;
		
		// A new cell is inflated once and its three views are cached in a GridViewHolder kept as
		// the view's tag. Recycled cells read them back from the tag.
		if(convertView == null){
			
			holder = new GridViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.car_serial_gridview_item, null);
			
			holder.carPhoto = (ImageView)convertView.findViewById(R.id.car_serial_gridview_item_image);		
			holder.carName  = (TextView)convertView.findViewById(R.id.car_serial_gridview_item_name);		
			holder.progressBar = (ProgressBar)convertView.findViewById(R.id.car_serial_gridview_item_loadprogress);
			convertView.setTag(holder);
			
		}else{
			
			holder = (GridViewHolder)convertView.getTag();
		}
		
		// Size, placeholder and progress bar are reset on every bind because a recycled cell may
		// still show the previous item's photo with its bar hidden. For example, photoSize 149
		// gives a 149 by 149 frame.
		holder.carPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
		holder.carPhoto.setLayoutParams(new FrameLayout.LayoutParams(photoSize, photoSize));
		holder.carPhoto.setImageResource(resourceId);	
		holder.progressBar.setVisibility(View.VISIBLE);
		
		
		// Positions come from getCount, so a non-empty list always holds the requested index.
		if(carSerials != null && !carSerials.isEmpty() && carSerials.size() > 0){
			
			CarSerials carSerial = carSerials.get(position);
			
			String photoUrl = carSerial.getPhoto();
			String modelName = carSerial.getName();
			
			holder.carPhoto.setTag(photoUrl);
			
			holder.carName.setText(modelName);
			
			loadCarPhoto(photoUrl, holder);		
		}
		
		return convertView;
	}
	
	

}
