/*
 * Builds a scrollable strip of price-range tabs and shows a CarSerialListActivity for the chosen
 * range inside a frame, using the activity group's LocalActivityManager. The ranges are fetched on
 * a background thread through AutoApiService. They are handed to the main thread as a Handler
 * message with what 0, which builds the tabs and opens a default range. Tapping a tab dismisses
 * CarProductMainActivity's popup, highlights the tab and shows that range's list. Arrow images at
 * the ends of the strip are shown or hidden from the scroll position whenever the strip is
 * touched.
 */
package cn.com.fentara.android.browser.module.autoproduct;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.fentara.android.browser.FentaraBrowser;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.CarPrice;

import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;
import java.util.List;

public class CarPriceMainActivity extends ActivityGroup{
	private LinearLayout mainLayout;
	private LocalActivityManager localActivityManager = null;
	private FrameLayout containerView = null;
	private DisplayMetrics dm;

	private MyHorizontalScrollView scrollView;
	private ImageView leftImg;
	private ImageView rightImg;

	private LinearLayout naviLayout;
	/**
	 * Written by the load thread and read on the main thread after the handler message. Null or
	 * empty means no tabs are built.
	 */
	private List<CarPrice> carPrices;

	private Intent containerIntent = null;
	private MyClickListener listener;

	/**
	 * Tabs in display order. Each tab's index equals its range's position in carPrices and is also
	 * stored as its tag.
	 */
	private List<TextView> tvs = null ;
	/**
	 * Created on the main thread here, so initLayout runs on the UI thread, where views may be
	 * changed.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what==0){
				initLayout();
			}
		};
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_price_main_activity);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mainLayout = (LinearLayout) findViewById(R.id.main_layout);
		mainLayout.setOnClickListener(listener);
		localActivityManager = this.getLocalActivityManager();
		containerView = (FrameLayout) findViewById(R.id.car_price_main_container);
		scrollView = (MyHorizontalScrollView) findViewById(R.id.car_product_horizontalscroll);
		leftImg = (ImageView) findViewById(R.id.car_product_navi_to_left);
		rightImg = (ImageView) findViewById(R.id.car_product_navi_to_right);
		// Both arrows start hidden; initLayout shows the right one once there are five or more
		// ranges.
		leftImg.setVisibility(View.INVISIBLE);
		rightImg.setVisibility(View.INVISIBLE);
		naviLayout = (LinearLayout) findViewById(R.id.car_product_navicontent_layout);

		// The handler message is handled only after onCreate returns on the main thread, so
		// listener below is already set when initLayout gives it to the tabs.
		CarPriceLoadThread loadThread =new CarPriceLoadThread();
		loadThread.start();
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// At scrollX 0 only the right arrow shows, and past 0 both show. When the visible
				// rect's right edge equals the full scroll range, the right arrow hides. Returning
				// false lets the scroll view still handle the touch and scroll.
				Rect outRect = new Rect();
				   scrollView.getLocalVisibleRect(outRect);
				int scrollW = scrollView.computeHorizontalScrollRange();
				int touchW = v.getScrollX();
				if(touchW==0){
					leftImg.setVisibility(View.INVISIBLE);
					rightImg.setVisibility(View.VISIBLE);
				}
				if (touchW > 0) {
					leftImg.setVisibility(View.VISIBLE);
					rightImg.setVisibility(View.VISIBLE);
				} 
				if (scrollW == outRect.right) {
					rightImg.setVisibility(View.INVISIBLE);
				} 
				
				return false;
			}
		});
		listener = new MyClickListener();
		Mofang.onEvent(this, "车型库首页访问", "价格状态");
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and exits the app through FentaraBrowser, which receives the
		// grandparent activity. Other keys keep the default result.
		boolean handled = super.onKeyDown(keyCode, event);
		if(keyCode==KeyEvent.KEYCODE_BACK){
			FentaraBrowser fentaraBrowser = (FentaraBrowser) getApplication();
			fentaraBrowser.exit(this.getParent().getParent());
			return true;
		}
		return handled;
	}
	/**
	 * Remembers the range with min 10 and max 15 as the default, taking the last one if several
	 * match and index 0 if none do. For ranges 0-5, 5-10, 10-15 and 15-20, defaultIndex becomes 2,
	 * so that list opens and its tab is highlighted.
	 */
	private void initLayout(){
		tvs = new ArrayList<TextView>();
		int defaultIndex = 0 ;
		if (carPrices != null && !carPrices.isEmpty()) {

			int size = carPrices.size();
			if(size>=5){
				rightImg.setVisibility(View.VISIBLE);
			}
			for (int i = 0; i < size; i++) {

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
				lp.leftMargin = 12;
				TextView tv = new TextView(this); 
				// The tag holds the index that MyClickListener uses to find the range.
				tv.setId(i);
				tv.setLayoutParams(lp);
				tv.setPadding(3, 0, 3, 0);
				tv.setTag(i);
				tv.setSingleLine(true);
				tv.setGravity(Gravity.CENTER);
				tv.setText(carPrices.get(i).getTitle());
				// getDimension already returns pixels, hence the pixel unit.
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.title_text_size));
				tv.setTextColor(Color.rgb(84, 84, 84));
				tv.setOnClickListener(listener);
				naviLayout.addView(tv);
				tvs.add(tv);
				int min = carPrices.get(i).getMin();
				int max = carPrices.get(i).getMax();
				if(min==10&&max==15){
					defaultIndex=i;
				}
			}
			setContainerView("carpriceList",carPrices.get(defaultIndex).getMin(), carPrices.get(defaultIndex).getMax(), carPrices.get(defaultIndex).getTitle(), CarSerialListActivity.class);
		}

		// With no ranges, tvs stays empty, so no tab is highlighted and no list is opened.
		if (!tvs.isEmpty()) {
			setTextViewBackground(tvs.get(defaultIndex));
		}
	}

	/**
	 * Passes the range bounds and title to the child as the extras "min", "max" and "title".
	 */
	public void setContainerView(String tag, int min, int max, String title,
			Class<?> cls) {
		containerView.removeAllViews();
		containerIntent = new Intent(this, cls);
		containerView.setFocusable(true);
		containerView.requestFocusFromTouch();
		containerIntent.putExtra("min", min);
		containerIntent.putExtra("max", max);
		containerIntent.putExtra("title", title);
		// The default list uses the id "carpriceList", while tab taps use "serials" plus the
		// index, so tapping the default tab starts a child under a different id.
		Window window = this.localActivityManager.startActivity(tag, containerIntent);
		containerView.addView(window.getDecorView());
	}
	private class MyClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {

			CarProductMainActivity.dimissPop();
			TextView tv = (TextView) v;
			setTextViewBackground(tv);
			// The index stored as the tab's tag in initLayout.
			int index = (Integer) v.getTag();
			if (carPrices != null&&!carPrices.isEmpty()) {
				int min = carPrices.get(index).getMin();
				int max = carPrices.get(index).getMax();
				String title = carPrices.get(index).getTitle();
				setContainerView("serials"+index,min, max, title, CarSerialListActivity.class);
			}
		}
	}
	
	/**
	 * The result is posted to the handler even when it is null, and initLayout checks for null.
	 */
	private class CarPriceLoadThread extends Thread{
		public void run() {
			Message msg = handler.obtainMessage();
			carPrices = AutoApiService.getInstance(CarPriceMainActivity.this).getCarPrice();
			msg.what = 0;
			handler.sendMessage(msg);
		};
	}
	/**
	 * Gives v the selected background and clears the background of every other tab. It does
	 * nothing until tvs holds tabs.
	 */
	private void setTextViewBackground(TextView v){
		if (v != null&&tvs!=null&&!tvs.isEmpty()) {
			v.setBackgroundResource(R.drawable.product_detail_channel_down);
			for (int i = 0; i < tvs.size(); i++) {
				TextView tv = tvs.get(i);
				if (!tv.equals(v)) {
					tv.setBackgroundResource(0);
				}
			}
		}
	}
}
