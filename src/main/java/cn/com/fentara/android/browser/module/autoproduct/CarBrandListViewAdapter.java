/*
 * Binds the flattened brand list to rows, choosing a brand row or a spacer row for each entry. An
 * entry whose position string is "null" is a spacer and gets the plain space layout. Any other
 * entry gets a brand row with a 48 dp square logo, its letter, its name and a background chosen
 * from its position string (first, center, last or onlyone). Logos start as a placeholder and are
 * then loaded asynchronously from the brand's logo URL.
 */
package cn.com.fentara.android.browser.module.autoproduct;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.CarBrand;
import cn.com.fentara.android.common.utils.DisplayUtils;
import cn.com.fentara.android.framework.http.client.AsynLoadImageUtils;

import java.util.List;

public class CarBrandListViewAdapter extends BaseAdapter {
	
	/**
	 * Both ids are below getViewTypeCount, as the ListView requires of every value getItemViewType
	 * returns.
	 */
	private static final int TYPE_ITEM = 1;
	private static final int TYPE_SPACE = 2;
	
	private List<CarBrand> arrayLists;
	private Context context;
	private final String FIRST = "first";
	private final String CENTER = "center";
	private final String LAST = "last";
	private final String ONLYONE = "onlyone";
	/**
	 * One 48 dp square params object, converted to pixels once in the constructor and shared by
	 * every logo view.
	 */
	private LinearLayout.LayoutParams imageParams = null;
	
	
	public CarBrandListViewAdapter(Context context, List<CarBrand> carBrand, List<CarBrand> alphabetBrand) {
		this.context = context;
		this.arrayLists = carBrand;
		int dimension = DisplayUtils.convertDIP2PX(context, 48);
		imageParams = new LinearLayout.LayoutParams(dimension, dimension);
	}

	@Override
	public int getCount() {
		return (arrayLists == null || arrayLists.isEmpty()) ? 0 : arrayLists.size();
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
	public int getViewTypeCount() {
		// Three, so the base type 0 returned for an empty list and both ids above all fall within
		// range.
		return 3;
	}
	
	@Override
	public int getItemViewType(int position) {
		
		if (arrayLists == null || arrayLists.isEmpty()) {
			return super.getItemViewType(position);
		}else if (arrayLists != null && !arrayLists.isEmpty() && arrayLists.size() > 0){
			// Spacers built by CarBrandListActivity.getAllCarBrands carry the string "null" as
			// position; every other entry is a brand row.
			String letterTag = arrayLists.get(position).getPosition();
			if (!"null".equals(letterTag)) {
				return TYPE_ITEM;
			}else{
				return TYPE_SPACE;
			}
		}
		return super.getItemViewType(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ViewHolder viewHolder = null;
		// The ListView recycles views only within the same type, so a convertView that arrives
		// here already has the layout and holder for this type.
		if (convertView == null) {
			switch (type) {
			case TYPE_SPACE:
				convertView = LayoutInflater.from(context).inflate(R.layout.car_brand_list_item_space,null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
				break;
			case TYPE_ITEM:
				convertView = LayoutInflater.from(context).inflate(R.layout.car_brand_list_item,null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
				break;
			default:
				break;
			}
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		} 
		
		// Spacer rows need no binding; the inflated space layout is returned as it is.
		if (type != TYPE_SPACE) {
			TextView brandName = viewHolder.getName();
			TextView letter = viewHolder.getLetter();
			ImageView logo = viewHolder.getImage();
			logo.setLayoutParams(imageParams);
			// The placeholder is set first so a recycled row shows no stale logo while the new one
			// loads.
			logo.setImageResource(R.drawable.app_thumb_default_80_60);
			if (arrayLists != null && !arrayLists.isEmpty() && arrayLists.size() > 0) {
				CarBrand carBrand = arrayLists.get(position);
				String itemPosition = carBrand.getPosition();
				String photo = carBrand.getLogo();
				String name = carBrand.getName();
				String beAlohaLetter = carBrand.getLetter();
				// The tag, text and logo load are applied only when the logo URL, name and letter
				// are all present.
				if(photo != null && name != null && beAlohaLetter != null) {
					logo.setTag(photo);
					letter.setText(beAlohaLetter);
					brandName.setText(name);
					AsynLoadImageUtils.getInstance().loadAndFillImg(context, logo, photo, true);
				}
				// The position string picks one of four backgrounds; any other value leaves the
				// view's current background in place.
				if (FIRST.equals(itemPosition)) {
					convertView.setBackgroundResource(R.drawable.car_brand_list_headitem_bg);
				}else if (CENTER.equals(itemPosition)) {
					convertView.setBackgroundResource(R.drawable.car_brand_list_centeritem_bg);
				}else if (LAST.equals(itemPosition)) {
					convertView.setBackgroundResource(R.drawable.car_brand_list_tailitem_bg);
				}else if (ONLYONE.equals(itemPosition)) {
					convertView.setBackgroundResource(R.drawable.car_brand_list_onlyone_item_bg);
				}
			}
		}
		return convertView;
	}
	

}
