/*
 * Holds the logo, letter and name views of one brand list row. Each view is found with
 * findViewById on the row the first time its getter is called and reused on later calls.
 */
package cn.com.fentara.android.browser.module.autoproduct;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;

class ViewHolder{
	ImageView image;
	TextView letter;
	TextView name;
	View baseView;
	
	public ViewHolder(View baseView){
		this.baseView=baseView;
	}
	
	public ImageView getImage() {
		if (image == null) {
			image = (ImageView) baseView.findViewById(R.id.car_brand_list_logo);
		}
		return image;
	}
	public TextView getLetter() {
		if (letter == null) {
			letter = (TextView) baseView.findViewById(R.id.car_brand_list_letter);
		}
		return letter;
	}
	public TextView getName() {
		if (name == null) {
			name = (TextView) baseView.findViewById(R.id.car_brand_list_name);
		}
		return name;
	}
}
