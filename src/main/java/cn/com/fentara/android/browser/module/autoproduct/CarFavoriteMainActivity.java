/*
 * Hosts two tabs, each showing a CarFavoriteDetailctivity embedded in a frame through the activity
 * group's LocalActivityManager. The first tab starts its child with type "3" and the second with
 * "2". The selected tab is marked by a visible background image and near-black text. The edit
 * button does no editing itself: it forwards to the static editClickListener, which the most
 * recently resumed child sets to its own edit menu.
 */
package cn.com.fentara.android.browser.module.autoproduct;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.common.utils.SkinUtils;

import com.velrelin.android.basic.Mofang;

/**
 * 车型库收藏夹主Activity
 * @fileds   favoriteArcticleButton  按钮1
 * @fileds   favoritePostButton  按钮2
 */

@SuppressWarnings("deprecation")
public class CarFavoriteMainActivity extends ActivityGroup{
	private DisplayMetrics dm;
	private TextView favoriteArcticleButton = null; 
	private TextView favoritePostButton = null;
	private LinearLayout category_layout = null; //类别切换部分
	private ImageButton backImageButton = null;
	private Button editBtn;
	private RelativeLayout bannerLayout;
	
	private FrameLayout option1 = null;
	private FrameLayout option2 = null;

	private ImageView option_bg1 = null;
	private ImageView option_bg2 = null;

	private LocalActivityManager localActivityManager = null;
	private FrameLayout containerView = null;
	/**
	 * Set by each child screen in its onResume. It is null until the first child resumes, which
	 * the edit button checks before calling it.
	 */
	public static EditClickListener editClickListener;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_favorite_main_activity);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Must be obtained before initView, because initView starts the first child through it.
		localActivityManager = this.getLocalActivityManager();
		initView();
		bannerLayout = (RelativeLayout) findViewById(R.id.more_favorite_activity_top);
		SkinUtils.setSkin(this, bannerLayout, "app_banner_background.png");
		SkinUtils.setSkin(this,editBtn, "app_button_background.png");
		//设置切换按钮的监听事件
		this.setTagButtonListener();

	}
	/*
	 * 设置各数据对应控件
	 * 设置导航栏相应控件监听事件
	 */
	private void initView(){
		
		option1 = (FrameLayout) findViewById(R.id.gallery_image_option1);
		option2 = (FrameLayout) findViewById(R.id.gallery_image_option2);
		
		option_bg1 = (ImageView) findViewById(R.id.gallery_image_option_bg1);
		option_bg2 = (ImageView) findViewById(R.id.gallery_image_option_bg2);

		favoriteArcticleButton = (TextView) findViewById(R.id.gallery_image_option_text1);
		favoritePostButton = (TextView) findViewById(R.id.gallery_image_option_text2);
		editBtn=(Button) findViewById(R.id.care_favorite_edit);
		category_layout = (LinearLayout) findViewById(R.id.more_favorite_category_layout);
		backImageButton = (ImageButton) (ImageButton) findViewById(R.id.more_favorite_activity_back);
		containerView = (FrameLayout) findViewById(R.id.car_favorite_container);
		category_layout.setVisibility(View.VISIBLE);
		backImageButton.setVisibility(View.GONE);
		//首次进入时默认显示option1
		setContainerView("option1", CarFavoriteDetailctivity.class);
		// The tap is only forwarded; the callback set by the active child decides what editing
		// does.
		editBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(editClickListener!=null){
					editClickListener.onclick();
				}
				
			}
		});
	}
	/*
	 * 给ContainerView(containerView)设置指定的Acticity
	 * 即改变界面
	 */
	public void setContainerView(String tag,Class<?> className){
		// Clears the frame and shows the window of the child started under tag. The tag also
		// selects the type extra that child receives.
		containerView.removeAllViews();
		Intent intent = new Intent(CarFavoriteMainActivity.this,className);
		containerView.setFocusable(true);
		containerView.requestFocusFromTouch();
		Bundle b = new Bundle();
		// "option1" maps to type 3, so rows opened in that child go to CarTypeActivity. Any other
		// tag maps to 2.
		if(tag.equals("option1")){
			b.putString("type", "3");
		}else{
			b.putString("type", "2");
		}
		intent.putExtras(b);
		// The tag is the child's id inside the LocalActivityManager, so each tab has its own child
		// entry.
		Window window = this.localActivityManager.startActivity(tag, intent);
		containerView.addView(window.getDecorView());
	}

	/*
	 * 设置各个按钮的监听，点击时将显示与之对应的页面
	 */
	public void setTagButtonListener(){
		// Tab 1 restarts its child on every tap, even when it is already selected.
		option1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				option_bg1.setVisibility(View.VISIBLE);
				option_bg2.setVisibility(View.INVISIBLE);

				// The selected tab's text is near-black (2,1,0) and the other tab's text is grey
				// (85,85,85).
				favoriteArcticleButton.setTextColor(Color.argb(255, 2, 1, 0));
				favoritePostButton.setTextColor(Color.argb(255,85, 85, 85));
				
				setContainerView("option1", CarFavoriteDetailctivity.class);
			}

		}); 
		// Tab 2 switches only while its highlight image is invisible, so tapping it again while
		// selected does nothing.
		option2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				//此处将切换导航栏的背景
				if(option_bg2.getVisibility()==View.INVISIBLE){
					option_bg1.setVisibility(View.INVISIBLE);
					option_bg2.setVisibility(View.VISIBLE);
					favoriteArcticleButton.setTextColor(Color.argb(255, 85, 85, 85));
					favoritePostButton.setTextColor(Color.argb(255, 2, 1, 0));
					//下面设定将要展示的Activity
					setContainerView("option2", CarFavoriteDetailctivity.class);
				}
			}
		}); 

	}
	/**
	 * Implemented by the child screens and stored in the static editClickListener field.
	 */
	public interface EditClickListener{
		 void onclick();
	}
	/*
	 * 页面统计
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking is paired with onPause, under this screen's own page name.
		Mofang.onResume(this, "车型库-收藏");
	}
}
