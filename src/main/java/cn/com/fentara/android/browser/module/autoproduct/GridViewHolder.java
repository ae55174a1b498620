/*
 * Groups the photo, name label and progress bar of one grid cell, in fields visible within this
 * package.
 */
package cn.com.fentara.android.browser.module.autoproduct;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

class GridViewHolder {

	ImageView carPhoto;

	TextView carName;

	ProgressBar progressBar;
}
