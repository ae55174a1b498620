/*
 * Backs the expandable list of manufacturers. Each group row shows a manufacturer's logo, index
 * letter and name, and each group has exactly one child: a grid of that manufacturer's car series.
 * The constructor measures the display so that three photo columns fit. getChildView passes that
 * size and the series list to a new CarSerialGridViewAdapter every time it binds a grid. Tapping a
 * grid cell closes the product popup and starts CarSeriesTerminalMainActivity with that series'
 * name and id. Group logos start from a placeholder and load asynchronously.
 */
package cn.com.fentara.android.browser.module.autoproduct;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.CarManufacturer;
import cn.com.fentara.android.browser.model.CarSerials;
import cn.com.fentara.android.browser.module.onlineproduct.MyGridView;
import cn.com.fentara.android.framework.http.client.AsynLoadImageUtils;

import java.util.List;

public class CarSerialListAdapter extends BaseExpandableListAdapter {

	/**
	 * Used for display metrics, inflation, grid adapters and starting the series screen. The
	 * context field is used only for loading group logos.
	 */
	private Activity activity;
	private Context context;
	private List<CarManufacturer> carManufacturers = null;
	private int resourceId = R.drawable.app_thumb_default_80_60;
	private DisplayMetrics dm = null;
	private int photoSize = 0;
	
	
	public CarSerialListAdapter(Activity activity,
			List<CarManufacturer> carManufacturers,Context context) {
		super();
		this.activity = activity;
		this.carManufacturers = carManufacturers;
		dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Integer division over the width minus 32 pixels. A 480 pixel wide screen gives (480 -
		// 32) / 3 = 149 pixels per column.
		photoSize = (dm.widthPixels - 32) / 3;
		this.context = context;
	}

	private void loadPhoto(String url,ViewHolder holder){
		if (url != null && !url.equals("")) {
			holder.logo.setTag(url);
			AsynLoadImageUtils.getInstance().loadAndFillImg(activity, holder.logo, url, true);
		}
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		
		if (carManufacturers != null && !carManufacturers.isEmpty()) {
			// Returns the group's whole series list whatever childPosition is, since the single
			// child row shows every series at once.
			return carManufacturers.get(groupPosition).getCarSerials();
		}else{
			return null;
		}
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		
		// Child ids reuse the group position, which is unique because each group has one child.
		return groupPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		ViewHolder1 holder = null;
		
		if (convertView == null) {
			
			holder = new ViewHolder1();
			convertView = LayoutInflater.from(activity).inflate(R.layout.car_serial_gridview, null);
			holder.gridView = (MyGridView)convertView.findViewById(R.id.car_seral_gridview);
			
			convertView.setTag(holder);
			
		}else{
			
			holder = (ViewHolder1)convertView.getTag();
		}
		
		// The listener is replaced on every bind so that a recycled grid opens series from its
		// current group. The grid position indexes the same list given to the grid adapter.
		holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CarProductMainActivity.dimissPop();
				Intent intent = new Intent(CarSerialListAdapter.this.activity, CarSeriesTerminalMainActivity.class);
				String carName = carManufacturers.get(groupPosition).getCarSerials().get(position).getName();
				String id1 = carManufacturers.get(groupPosition).getCarSerials().get(position).getId();
				// The series screen is started in a new task, with its name and id as extras.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("carName", carName);
				intent.putExtra("id", id1);
				CarSerialListAdapter.this.activity.startActivity(intent);
			}
		});
		
		if (carManufacturers != null && !carManufacturers.isEmpty()) {
			
			List<CarSerials> carSerials = carManufacturers.get(groupPosition).getCarSerials();
			// A group with no series gets no grid adapter, so a recycled grid shows no cells.
			if (carSerials != null && !carSerials.isEmpty() && carSerials.size() > 0) {
				
				holder.gridView.setColumnWidth(photoSize);
				// A fresh grid adapter is built on every bind, sized to the column width computed
				// in the constructor.
				holder.gridView.setAdapter(new CarSerialGridViewAdapter(activity,carSerials, photoSize));
			}else{
				// A group with no series gets no grid adapter, so a recycled grid shows no cells.
				holder.gridView.setAdapter(null);
			}
		}
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		
		// Every group has exactly one child row, whatever its series count.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		
		if (carManufacturers != null && !carManufacturers.isEmpty()) {

			return carManufacturers.get(groupPosition);
		}else{
			
			return null;
		}
	}

	@Override
	public int getGroupCount() {
		
		if (carManufacturers != null && !carManufacturers.isEmpty()) {

			return carManufacturers.size();
		}else{
			
			return 0;
		}
	}

	@Override
	public long getGroupId(int groupPosition) {
		
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		
		if (convertView == null) {
			
			convertView = LayoutInflater.from(activity).inflate(R.layout.car_serial_list_manufacturer_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
			
		}else{
			
			holder = (ViewHolder)convertView.getTag();
		}
		
		ImageView logo  = holder.getLogo();
		TextView letter = holder.getLetter();
		TextView name   = holder.getName();
		
		// The logo is reset to the placeholder first, so a recycled row never keeps the previous
		// manufacturer's logo while the new one loads.
		logo.setImageResource(resourceId);
		
		if (carManufacturers != null && !carManufacturers.isEmpty() && carManufacturers.size() > 0) {		
			
			CarManufacturer carManufacturer = carManufacturers.get(groupPosition);
			String logoUrl = carManufacturer.getLogo();
			String sLetter = carManufacturer.getLetter();
			String sName   = carManufacturer.getManufacturerName();
			
			// The URL is stored as the view's tag before the asynchronous load is requested.
			logo.setTag(logoUrl);
			letter.setText(sLetter);
			name.setText(sName);
			AsynLoadImageUtils.getInstance().loadAndFillImg(context, logo, logoUrl, true);
		}
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		
		// Ids are plain positions, so they are not stable across data changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		
		return true;
	}
	
	/**
	 * Looks up each view lazily on first access and caches it for later binds of the same row.
	 */
	class ViewHolder{
		
		View baseView;
		ImageView logo;
		TextView  letter;
		TextView  name;
		
		public ViewHolder(View baseView){
			
			this.baseView = baseView;
		}
		
		public TextView getLetter() {
		
			if (letter == null) {
				
				letter = (TextView)baseView.findViewById(R.id.car_serial_manufacturer_letter);
			}
			
			return letter;
		}

		public ImageView getLogo() {
		
			if (logo == null) {
				
				logo = (ImageView)baseView.findViewById(R.id.car_serial_manufacturer_logo);
			}
			
			return logo;
		}

		public TextView getName() {
		
			if (name == null) {
				
				name = (TextView)baseView.findViewById(R.id.car_serial_manufacturer_name);
			}
			return name;
		}
	}
	
	/**
	 * Holds the single grid that fills a group's child row.
	 */
	class ViewHolder1{
		
		MyGridView gridView;
	}

}
