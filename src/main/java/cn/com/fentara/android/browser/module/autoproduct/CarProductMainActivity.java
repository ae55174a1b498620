/*
 * Hosts the car-product tab: one container area shows either a brand-list or a price page, each
 * run as an embedded activity through the LocalActivityManager, and a left button swaps between
 * them. A right button toggles a popup with two entries that open a favorites screen or a
 * comparison screen. Touches on those entries go through one shared listener, which highlights on
 * press and, on release, looks up a command object by view id and runs it. The popup and the price
 * flag are static, so other code can close the popup or read the flag without holding this
 * activity.
 */
package cn.com.fentara.android.browser.module.autoproduct;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.fentara.android.browser.FentaraBrowser;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.information.AsyncImageLoader;
import cn.com.fentara.android.browser.module.onlineproduct.ProductVsActivity;
import cn.com.fentara.android.common.utils.Collects;
import cn.com.fentara.android.common.utils.SkinUtils;
import cn.com.fentara.android.common.utils.UIUtils;

import java.util.Map;

/**
 * 这个就是原生的车型TAB页
 */
public class CarProductMainActivity extends ActivityGroup {

	private static final int CLICK_MASK = 1;
	private static final int SHOW_POP = 0;
	private static final int DISMISS_POP = 1;
	/**
	 * Set true when the brand list is loaded into the container and false when the price page is,
	 * and read through isAsPrice().
	 */
	private static boolean isAsPrice = false;
	private static PopupWindow pop = null;
	private LocalActivityManager localActivityManager = null;
	private Intent containerIntent = null;
	private FrameLayout containerView = null;
	private Button switchButton;
	private FrameLayout favorite;
	private FrameLayout collectionLayout;
	private FrameLayout carTypeVsLayout;
	private TextView carCollectionTxt;
	private TextView carTypeVsTxt;
	private ImageView collectionsBg;
	private ImageView carTypeVsBg;
	private int switchTag;
	private final int BRAND_LIST = 0;
	private final int PRICE_LIST = 1;
	/**
	 * Maps a popup entry's view id to the command run on release; filled at the end of onCreate
	 * for the two entries that also get tchLstn.
	 */
	private Map<Integer, UIUtils.CommandInterface> touchListenersMap = Collects
			.newHashMap();

	/**
	 * 事件监听组件统一调度中枢
	 */
	private View.OnTouchListener tchLstn = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning true consumes ACTION_DOWN, which is what lets this listener receive the
			// matching ACTION_UP where the command runs.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (v.getId() == collectionLayout.getId()) {
					collectionsBg.setVisibility(View.VISIBLE);
					carCollectionTxt.setTextColor(Color.WHITE);
				} else if (v.getId() == carTypeVsLayout.getId()) {
					carTypeVsBg.setVisibility(View.VISIBLE);
					carTypeVsTxt.setTextColor(Color.WHITE);
				}
				break;
			case MotionEvent.ACTION_UP:
				cleanPopWidgetBg();
				setBackTxtColor();
				// The lookup only succeeds for the two ids put in onCreate, so a new view given
				// this listener also needs a map entry.
				touchListenersMap.get(v.getId()).action();
				break;
			}

			return true;
		}
	};

	/**
	 * 隐藏pop窗口中按钮的按压背景
	 */
	private void cleanPopWidgetBg() {
		collectionsBg.setVisibility(View.INVISIBLE);
		carTypeVsBg.setVisibility(View.INVISIBLE);
	}

	/**
	 * "关闭"pop的方法
	 */
	public static void dimissPop() {
		if (pop != null) {
			if (pop.isShowing())
				pop.dismiss();
		}
	}

	/**
	 * 弹出或关闭PopWindow的开关，每次点击翻转一次：0 表示弹出，1 表示关闭
	 */
	private int clickTimes = CLICK_MASK;

	private void flipShowPopStatus() {
		// XOR with 1 toggles between 1 and 0: starting from 1 the first press gives 0 (show) and
		// the next gives 1 (dismiss).
		clickTimes ^= CLICK_MASK;
	}

	/**
	 * 设置pop窗口按压按钮弹起时候的字体颜色
	 */
	private void setBackTxtColor() {
		carCollectionTxt.setTextColor(Color.BLACK);
		carTypeVsTxt.setTextColor(Color.BLACK);
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int viewID = v.getId();
			if (viewID == switchButton.getId()) {
				forwardActivity();// 切换Container中的视图
			} else if (viewID == favorite.getId()) {
				flipShowPopStatus();
				if (clickTimes == SHOW_POP) {
					pop.showAsDropDown(v);
					pop.showAtLocation(favorite, Gravity.CENTER, 20, 20);
				} else if (clickTimes == DISMISS_POP) {
					if (pop.isShowing()) {
						pop.dismiss();// 关闭pop
					}
				}
			}
		}
	};

	/**
	 * 设置不同的Container页面
	 */
	private void forwardActivity() {
		CarProductMainActivity.dimissPop();
		// switchTag names the page the next press loads, not the one on screen: onCreate shows the
		// brand list with the tag at PRICE_LIST, so the first press loads the price page and sets
		// BRAND_LIST.
		if (switchTag == BRAND_LIST) {
			// Pending image loads are cancelled before the price page replaces the brand list.
			AsyncImageLoader.getInstance().cancelAllTasks();
			switchTag = PRICE_LIST;
			switchButton.setText("按价格");
			setAsPriceFlag(true);

			// The branches look swapped by their tag names, but this one loads the brand list, and
			// the other loads the price page.
			this.setContainerView("brandList",
					CarBrandListActivity.class);

		} else if (switchTag == PRICE_LIST) {
			switchTag = BRAND_LIST;
			switchButton.setText("按品牌");
			this.setContainerView("priceMain", CarPriceMainActivity.class);
			setAsPriceFlag(false);
		}
	}

	
	public static boolean isAsPrice(){
		return isAsPrice;
	}
	public static void setAsPriceFlag(boolean flag){
		isAsPrice = flag;
	}

	/**
	 * 在Container中启动指定的activity并显示其视图
	 */
	public void setContainerView(String ID, Class<?> clazz) {

		// Clears the previous page's view first, because the container is a FrameLayout and the
		// new decor view would otherwise stack on top of it.
		containerView.removeAllViews();
		containerIntent = new Intent(this, clazz);
		containerView.setFocusable(true);
		containerView.requestFocusFromTouch();
		Bundle bundle = new Bundle();
		containerIntent.putExtras(bundle);
		// The embedded activity is started under the given id, and only its decor view is placed
		// in this activity's layout.
		containerView.addView(localActivityManager.startActivity(ID,
				containerIntent).getDecorView());
	}

	public void onBackPressed() {
		if (pop.isShowing()) {
			pop.dismiss();
		}
		((FentaraBrowser) getApplication()).exit(getParent());// 这里用个getParent()意思是，退出程序块的activity直接跳出
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_main_activity);
		localActivityManager = this.getLocalActivityManager();
		// Paired with the brand list loaded a few lines below, so the first switch press goes to
		// the price page.
		switchTag = PRICE_LIST;
		containerView = (FrameLayout) this
				.findViewById(R.id.car_main_container);
		switchButton = (Button) this.findViewById(R.id.car_main_left_switch);

		favorite = (FrameLayout) this.findViewById(R.id.car_main_right_favorite);
		SkinUtils
				.setSkin(
						this.getApplicationContext(),
						(FrameLayout) findViewById(R.id.car_product_main_banner_background),
						"app_banner_background.png");
		SkinUtils.setSkin(this.getApplicationContext(), switchButton,
				"car_main_leftbutton_bg.png");
		SkinUtils.setSkin4Src(
		        this.getApplicationContext(),
				(ImageView) findViewById(R.id.car_main_right_favorite_bg),
				"app_button_background.png");

		switchButton.setOnClickListener(listener);
		favorite.setOnClickListener(listener);

		switchButton.setText("按价格");
		this.setContainerView("brandList",
				CarBrandListActivity.class);

		// 初始化窗口
		LayoutInflater mLayoutInflater = LayoutInflater.from(this);// 初始化LayoutInflater
		View vPopupWindow = mLayoutInflater.inflate(
				R.layout.car_main_pop_window, null);// 获取布局文件中的视图
		pop = new PopupWindow(vPopupWindow, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);// 初始化弹出窗口
		pop.setBackgroundDrawable(new BitmapDrawable());// 该方法一定要实现，否则默认按下返回键或者空白处pop是不会消失的
		pop.setOutsideTouchable(true);

		collectionLayout = (FrameLayout) vPopupWindow
				.findViewById(R.id.car_collect_layout);
		carTypeVsLayout = (FrameLayout) vPopupWindow
				.findViewById(R.id.car_vs_layout);
		carCollectionTxt = (TextView) vPopupWindow
				.findViewById(R.id.car_collection_txt);
		carTypeVsTxt = (TextView) vPopupWindow.findViewById(R.id.car_vs_txt);
		collectionsBg = (ImageView) vPopupWindow
				.findViewById(R.id.car_collection_bg);
		carTypeVsBg = (ImageView) vPopupWindow.findViewById(R.id.car_vs_bg);

		collectionLayout.setOnTouchListener(tchLstn);
		carTypeVsLayout.setOnTouchListener(tchLstn);

		// Keys are the ids of the views inflated from the popup layout, the same ids tchLstn reads
		// with v.getId().
		touchListenersMap.put(collectionLayout.getId(),
				new PopCollectionBtnTchCmd());
		touchListenersMap.put(carTypeVsLayout.getId(),
				new PopCarTypeVsBtnTchCmd());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closing the popup and clearing any pressed highlight on both pause and resume means the
		// screen never comes back with the popup half-pressed.
		if (pop.isShowing()) {
			pop.dismiss();
		}
		cleanPopWidgetBg();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (pop.isShowing()) {
			pop.dismiss();
		}
		cleanPopWidgetBg();
	}

	/**
	 * 命令模式，用于控制Pop窗口中的点击事件
	 */
	private abstract class Command implements UIUtils.CommandInterface {
		/**
		 * Shared helper for the two commands: opens the given class as a normal activity on top of
		 * this group.
		 */
		private void forwordAct(Class<?> clazz) {
			Intent intent = new Intent(CarProductMainActivity.this, clazz);
			startActivity(intent);
		}
	}

	private class PopCollectionBtnTchCmd extends Command {
		public void action() {
			super.forwordAct(CarFavoriteMainActivity.class);
		}
	}

	private class PopCarTypeVsBtnTchCmd extends Command {
		public void action() {
			super.forwordAct(ProductVsActivity.class);
		}
	}

}
