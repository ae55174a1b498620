/*
 * Hosts the gallery's two album tabs as embedded activities inside a frame, using this
 * ActivityGroup's local activity manager. Tapping the unselected tab swaps the highlight and text
 * colours and calls setContainerView. That method builds an intent for the detail activity
 * carrying the tab's feed URL and label, and puts the started activity's window view into the
 * frame. The refresh button reaches the shown detail activity through the static refreshListener,
 * which that activity sets. onResume recycles WaterfallImageActivity's three bitmap lists.
 */
package cn.com.fentara.android.browser.module.gallery;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.FentaraBrowser;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.common.utils.SkinUtils;

import com.velrelin.android.basic.Mofang;

public class GalleryImageConnectionMainActivity extends ActivityGroup{
	private LocalActivityManager localActivityManager = null;
	private FrameLayout containerView = null;
	private Intent containerIntent = null;
	private FrameLayout optionButton1 = null;
	private FrameLayout optionButton2 = null;
	private ImageView optionBg1 = null;
	private ImageView optionBg2 = null;
	private TextView optionText1 = null;
	private TextView optionText2 = null;
	private ImageButton refreshButton;
	private boolean isRefresh = false;
	/**
	 * Set by GalleryImageConnectionDetailActivity in its onCreate and onResume; it holds a single
	 * listener, so the refresh button acts on whichever detail instance registered last.
	 */
	static RefreshListener refreshListener = null;
	private RelativeLayout app_banner_background;
	
	@Override
	public void onBackPressed() {
		((FentaraBrowser)getApplication()).exit(getParent());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_image_connection_main_activity);
		
		app_banner_background = (RelativeLayout) findViewById(R.id.app_banner_background);
		SkinUtils.setSkin(this, app_banner_background, "app_banner_background.png");
		
		containerView = (FrameLayout)findViewById(R.id.gallery_image_option_container);
		refreshButton = (ImageButton)findViewById(R.id.gallery_image_connection_refreshphotobutton);
		localActivityManager = getLocalActivityManager();
		optionButton1 = (FrameLayout)findViewById(R.id.gallery_image_option1);
		optionButton2 = (FrameLayout)findViewById(R.id.gallery_image_option2);
		optionBg1 = (ImageView)findViewById(R.id.gallery_image_option_bg1);
		optionBg2 = (ImageView)findViewById(R.id.gallery_image_option_bg2);
		optionText1 = (TextView)findViewById(R.id.gallery_image_option_text1);
		optionText2 = (TextView)findViewById(R.id.gallery_image_option_text2);
		optionButton1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// A tab counts as selected when its background image is visible; tapping the
				// selected tab does nothing, so its content is not reloaded.
				if(optionBg1.getVisibility() == View.INVISIBLE){
					optionBg1.setVisibility(View.VISIBLE);
					optionBg2.setVisibility(View.INVISIBLE);
					// The selected tab's text is drawn near-black and the other tab's grey.
					optionText1.setTextColor(Color.argb(255, 0x02, 0x01, 0x00));
					optionText2.setTextColor(Color.argb(255, 0x55, 0x55, 0x55));
					setContainerView("option1", GalleryImageConnectionDetailActivity.class);
				}
			}
			
		});
		optionButton2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(optionBg2.getVisibility() == View.INVISIBLE){
					optionBg1.setVisibility(View.INVISIBLE);
					optionBg2.setVisibility(View.VISIBLE);
					optionText1.setTextColor(Color.argb(255, 0x55, 0x55, 0x55));
					optionText2.setTextColor(Color.argb(255, 0x02, 0x01, 0x00));
					setContainerView("option2", GalleryImageConnectionDetailActivity.class);
				}
			}
			
		});
		refreshButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				isRefresh = true;
				// Relies on the listener that the embedded detail activity registers in its
				// onCreate and onResume.
				refreshListener.refresh();
			}
			
		});
		// Loads the first tab when the screen is created.
		setContainerView("option1", GalleryImageConnectionDetailActivity.class);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		//回收瀑布流图片
		ImageViewManager.clearBitmap(WaterfallImageActivity.bitmaps1);
		ImageViewManager.clearBitmap(WaterfallImageActivity.bitmaps2);
		ImageViewManager.clearBitmap(WaterfallImageActivity.bitmaps3);
		Mofang.onResume(this, "图库-图集列表");
	}

	public void setContainerView(String id, Class<?>  targetActivity){
		// 删除旧的View
		containerView.removeAllViews();
		containerIntent = new Intent(this, targetActivity);
		containerView.setFocusable(true); 
		containerView.requestFocusFromTouch();
		Bundle bundle = new Bundle();
		// The id chooses the configured interface key for the feed URL and which tab label is sent
		// as tabName; any id other than option1 takes the second branch.
		if(id.equals("option1")) {
			bundle.putString("url", Config.getInterface("intf-piclib-gallery-option2"));
			bundle.putString("tabName", optionText1.getText().toString());
		}else{
			bundle.putString("url", Config.getInterface("intf-piclib-gallery-option1"));
			bundle.putString("tabName", optionText2.getText().toString());
		}
		containerIntent.putExtras(bundle);
		// 载入新的View
		containerView.addView(localActivityManager.startActivity(id, containerIntent).getDecorView());
	}
	
	/**
	 * Implemented by the detail activity so it reloads its feed when the banner's refresh button
	 * is pressed.
	 */
	interface RefreshListener{
		void refresh();
	}
}
