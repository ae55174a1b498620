/*
 * Builds the product detail screen as an ActivityGroup. A row of five tab labels sits above a
 * frame, and LocalActivityManager places the chosen tab's child activity in that frame, starting
 * with summary. Product id, type, brand, category and name come from intent extras, and a missing
 * category or name is filled from the product menu for the type. A background thread later
 * replaces the name and the static photo with values from the product summary JSON. A comparison
 * button, used on the summary and parameter tabs, adds the product to a shared comparison list and
 * opens the comparison screen.
 */
package cn.com.fentara.android.browser.module.onlineproduct;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.ProductMenu;
import cn.com.fentara.android.common.utils.Logs;
import cn.com.fentara.android.common.service.AlarmPushService;
import cn.com.fentara.android.common.ui.SimpleToast;
import cn.com.fentara.android.common.utils.FileUtils;
import cn.com.fentara.android.common.utils.HttpUtils;
import cn.com.fentara.android.common.utils.SkinUtils;

import com.velrelin.android.basic.Mofang;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 产品信息
 * 
 */
public class OnlineProductDetailMainActivity extends ActivityGroup {

	private LocalActivityManager localActivityManager = null;
	private FrameLayout containerView = null;
	private Intent containerIntent = null;
	private LinearLayout naviLayout;
	private String productId;//产品ID
	private TextView contrastButton;//对比按钮
	private TextView contrastNum;//对比数量
	private String typeId;
	private String category;
	private String productName;
	private String imgUrl;//产品图片地址
	/**
	 * Set from the intent extra; when true, showOrHideContralBtn hides the comparison button on
	 * every tab.
	 */
	private boolean isFromSelectMachine;//是否来自选机
	/**
	 * Written only by showOrHideContralBtn for the current tab and read by refreshContrastNum,
	 * which re-shows the button only while this is true.
	 */
	private boolean isContralBtnShow;//是否显示对比按钮
	
	/**
	 * Static, so it is shared by every instance; it is written when ProductInfoThread ends and read
	 * whenever a tab is opened, so a tab opened before the download finishes gets the older or
	 * null value.
	 */
	public static String photo;//图片地址
	
	private String brandId;//品牌id
	
	private OnlineApiService service;
	
	private List<String> lists = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.onlineproduct_detail_main_activity);
		service=OnlineApiService.getInstance(this);
		AlarmPushService.onNotificationClick(this);
		localActivityManager = getLocalActivityManager();
		containerView = (FrameLayout) findViewById(R.id.tab_contentview);
		naviLayout = (LinearLayout) findViewById(R.id.product_detail_navicontent_layout);
		
		contrastButton = (TextView) findViewById(R.id.product_contrast_button);
		contrastNum = (TextView) findViewById(R.id.product_contrast_num);
		
		//产品库标题栏皮肤替换
		FrameLayout backgroundLayout = (FrameLayout) findViewById(R.id.product_detail_main_banner_background);
		SkinUtils.setSkin(getApplicationContext(), backgroundLayout, "app_banner_background.png");
		SkinUtils.setSkin(getApplicationContext(),contrastButton,"app_button_background.png");
		
		//对比按钮监听
		contrastButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no product name nothing is added and the comparison screen is not opened.
				if(productName==null||"".equals(productName)) return;
				//添加对比的产品数量 		
				OnlineApiService apiService=OnlineApiService.getInstance(OnlineProductDetailMainActivity.this);
				List<Map<String, String>> products = apiService.getContrastProducts();//所有对比的产品信息
				List<String> sids = apiService.getContrastProductId();
				// A null list counts as empty. Sizes 0 and 1 add the product, 2 shows the
				// list-full toast, and any larger size matches no case and adds nothing.
				int size = products!=null?products.size() : 0;
				switch (size) {
				case 0:
					apiService.addContrastProduct(productId, productName,typeId);
					apiService.addProductImgUrl(imgUrl);
					
					Mofang.onEvent(OnlineProductDetailMainActivity.this,
							"对比添加按钮点击", "加第一个");
					break;
					
				case 1:
					// The duplicate check compares names, not ids: it reads the first stored
					// product's value under the first id from getContrastProductId and compares it
					// to productName.
					if(products.get(0).get(sids.get(0)).equals(productName)){
						SimpleToast.show(getApplicationContext(), "不能重复添加相同产品", Toast.LENGTH_SHORT);
						Mofang.onEvent(OnlineProductDetailMainActivity.this,
								"对比添加按钮点击", "重复添加");
						break;
					}
					else{
						apiService.addContrastProduct(productId, productName,typeId);
						apiService.addProductImgUrl(imgUrl);
						Mofang.onEvent(OnlineProductDetailMainActivity.this,
								"对比添加按钮点击", "加第二个");
					}
				break;
					
				case 2:
					SimpleToast.show(getApplicationContext(),"对比产品已满，请删除其中一个",Toast.LENGTH_SHORT);
					
					Mofang.onEvent(OnlineProductDetailMainActivity.this,
							"对比添加按钮点击", "满额添加");

					break;
				}
				
				// The badge is updated before the comparison screen starts. The screen starts in
				// every case, including after the duplicate and full toasts.
				refreshContrastNum();//刷新List数量
				
				//启动产品对比
				Intent intent=new Intent(OnlineProductDetailMainActivity.this,ProductVsActivity.class);
				intent.putExtra("typeId", typeId);
				intent.putExtra("productName", productName);
				intent.putExtra("imgUrl", imgUrl);
				intent.putExtra("name", category);
				intent.putExtra("brandId", brandId);
				startActivity(intent);
			}
		});
		
		//接收参数
		Bundle bundle=getIntent().getExtras();
		// getExtras is used directly, so this activity needs extras. id, brandId and imgUrl are
		// taken as given, while category and productName may be filled below.
		productId=bundle.getString("id");
		typeId=bundle.getString("typeId");
		brandId=bundle.getString("brandId");
		category=bundle.getString("category");
		productName=bundle.getString("productName");
		isFromSelectMachine=bundle.getBoolean("isFromSelectMachine");
		Logs.v("devlog", "typeId = "+typeId); 
		// Only missing values are filled: category takes the menu alias and, in the next block,
		// productName takes the menu title for the same typeId. An empty string counts as present
		// here.
		if(typeId!=null&&(category==null)){
			ProductMenu menu= service.getProductMenu(typeId);
			if(menu!=null){
				category=menu.getAlias();
				
				Logs.v("devlog", "category = "+category);
			}
		}
		if(typeId!=null&&productName==null){
			ProductMenu menu= service.getProductMenu(typeId);
			if(menu!=null){
				productName=menu.getTittle();
				
				Logs.v("devlog", "productName = "+productName);
			}
		}
		imgUrl=bundle.getString("imgUrl");
		
		// The thread's answer overwrites productName on the main thread, so the value the contrast
		// button uses can change after onCreate.
		new ProductInfoThread().start();//获取产品信息
		// The tabs and first channel are built without waiting for the thread, so
		// refreshContrastNum below works with the name from the extras or the menu.
		initLayout();
		// The listener goes into a static field so child tab activities can ask this activity to
		// redraw the comparison count; onResume puts it back if it has been cleared.
		OnlineSummaryAndParamerActivity.refreshVSNumListener = new VSNumListener();//监听器
		refreshContrastNum();
	}


	@Override
	protected void onResume() {
		super.onResume();
		if (OnlineSummaryAndParamerActivity.refreshVSNumListener == null) {
			OnlineSummaryAndParamerActivity.refreshVSNumListener = new VSNumListener();
		}
		refreshContrastNum();
	}
	
	//刷新List数量
	public void refreshContrastNum() {
		
		// Copies the shared comparison list into the static products field. The badge shows its
		// size, e.g. "2" for two products, and is hidden for a null or empty list.
		products = OnlineApiService.getInstance(this).getContrastProducts();
		if(products == null||products.isEmpty()||products.size()<=0){
			contrastNum.setVisibility(View.GONE);
		}else{
			contrastNum.setVisibility(View.VISIBLE);
			contrastNum.setText(products.size()+"");
		}
		// An empty or null typeId, category or productName hides both button and badge but keeps
		// their space. Otherwise the button is shown only if the current tab allows it; nothing
		// here hides it.
		if(typeId==null||"".equals(typeId)||category==null||"".equals(category)||productName==null||"".equals(productName)){
			contrastButton.setVisibility(View.INVISIBLE);
			contrastNum.setVisibility(View.INVISIBLE);
		}
		else if(isContralBtnShow){
			contrastButton.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Stored in OnlineSummaryAndParamerActivity.refreshVSNumListener; each refreshNum call redraws
	 * count and button through refreshContrastNum.
	 */
	public class VSNumListener implements RefreshVSNumListener{
		@Override
		public void refreshNum() {
			refreshContrastNum();
		}
	}
	
	//对比产品
	protected static List<Map<String, String>> products = null;
	private DisplayMetrics dm;
	private List<TextView> tvs = null;
	
	private void initLayout() {
		tvs = new ArrayList<TextView>();
		
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		List<String> names = initNaviData();
		// Each tab gets an equal share of the screen width in pixels, e.g. 1080 / 5 = 216; any
		// remainder of the division is left unused.
		int textWidth = screenWidth / names.size();
		if (names != null && !names.isEmpty()) {
			for (int i = 0; i < names.size(); i++) {
				ViewGroup.MarginLayoutParams clp = new ViewGroup.MarginLayoutParams(
						textWidth, LayoutParams.MATCH_PARENT);
				TextView tv = new TextView(this);
				// The index stored as the tag is what MyClickListener switches on to pick the
				// channel.
				tv.setTag(i);
				tv.setText(names.get(i));
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
						R.dimen.title_text_size));
				tv.setTextColor(Color.rgb(0x54, 0x54, 0x54));
				tv.setOnClickListener(new MyClickListener());
				naviLayout.addView(tv, clp);
				tvs.add(tv);
			}
		}
		
		//默认进入摘要
		setTextViewBackground(tvs.get(0));
		setContainerView("summary", OnlineSummaryAndParamerActivity.class);
	}

	//设置导航栏
	private List<String> initNaviData() {
		lists = new ArrayList<String>();
		lists.add(getString(R.string.product_detail_summary));
		lists.add(getString(R.string.product_detail_paramer));
		lists.add(getString(R.string.product_detail_quote));
		lists.add(getString(R.string.product_detail_information));
		lists.add(getString(R.string.product_detail_comment));
		
		return lists;
	}
	
	//设置字体背景
	private void setTextViewBackground(TextView tv) {
		// The given tab gets the pressed drawable and every other tab's background is cleared with
		// resource 0, so one tab appears selected.
		if(tv == null||tvs == null||tvs.isEmpty()) return;
			tv.setBackgroundResource(R.drawable.product_detail_channel_down);
			for (int i = 0; i < tvs.size(); i++) {
				TextView tempTv = tvs.get(i);
				if (!tempTv.equals(tv)) {
					tempTv.setBackgroundResource(0);
				}
			}
	}

	private class MyClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			TextView textView = (TextView)v;
			setTextViewBackground(textView);//切换颜色显示
			// Tags 0 to 4 map to summary, paramer, quote, information and comment. Summary and
			// paramer use the same activity class and differ only by channel name.
			switch ((Integer)v.getTag()) {
			case 0:
				setContainerView("summary",
						OnlineSummaryAndParamerActivity.class);
				break;
			case 1:
				setContainerView("paramer",
						OnlineSummaryAndParamerActivity.class);
				break;
			case 2:
				setContainerView("quote",
						OnlineQuoteActivity.class);
				break;
			case 3:
				setContainerView("information",ArticleInfoActivity.class);
				break;
			case 4:
				setContainerView("comment", OnlineCommentActivity.class);
				break;

			default:
				break;
			}
		}
	}

	//设置activity
	public void setContainerView(final String channelName,
			Class<?> startClass) {
		// The previous tab's view is removed before the new decor view is added, so the frame
		// holds one child at a time.
		containerView.removeAllViews();
		containerIntent = new Intent(this, startClass);
		containerView.setFocusable(true);
		containerView.requestFocusFromTouch();
		// Only summary and paramer get a channelName extra, which tells the shared
		// OnlineSummaryAndParamerActivity which part to show.
		if ("summary".equals(channelName)) {
			containerIntent.putExtra("channelName", "summary");
		} else if ("paramer".equals(channelName)) {
			containerIntent.putExtra("channelName", "paramer");
		}
		
		// Runs before the child starts, so isContralBtnShow already matches the new tab when
		// refreshContrastNum next reads it.
		showOrHideContralBtn(channelName);
		containerIntent.putExtra("forumLogoUrl", photo);
		containerIntent.putExtra("category",category);
		containerIntent.putExtra("productId",productId);
		// The channel name is the id under which LocalActivityManager keeps the child activity, so
		// summary and paramer are separate children even though they share a class.
		Window window = localActivityManager.startActivity(
				channelName, containerIntent);
		View v = window.getDecorView();
		containerView.addView(v);
	}


	private void showOrHideContralBtn(String channelName) {
		// On the quote, information and comment tabs, and on every tab when opened from the
		// machine selector, button and badge are hidden. Otherwise only the button is shown and
		// the badge is left to refreshContrastNum.
		if((!"summary".equals(channelName)&&!"paramer".equals(channelName))||isFromSelectMachine){
			contrastButton.setVisibility(View.GONE);
			contrastNum.setVisibility(View.GONE);
			isContralBtnShow=false;
		}
		else {
			contrastButton.setVisibility(View.VISIBLE);
			isContralBtnShow=true;
		}
	}
	
	//刷新对比数量接口
	interface RefreshVSNumListener{
		public void refreshNum();
	}
	
	private class ProductInfoThread extends Thread {

		@Override
		public void run() {
			//获取Json文件
			String url=Config.getInterface("intf-product-summary")+productId+"?fmt=json";
			//解析json文件
			try {
				String responses = FileUtils.readTextFile(HttpUtils.downloadWithCache(url, 1, 3600,false));	
				// An empty or missing response leaves productName and photo unchanged.
				if(responses==null||"".equals(responses)||responses.length()==0){
					return;
				}
				JSONObject jsonObject=new JSONObject(responses);
				JSONObject headObject=jsonObject.optJSONObject("head");
					// The "head" object must be present; if it is not, the exception is caught and
					// the fields stay as they were. They are set on the main thread, which then
					// refreshes the comparison button for the new name.
					final String shortName=headObject.optString("shortName");
					final String idxPic=headObject.optString("idxPic");
					runOnUiThread(new Runnable() {
						public void run() {
							productName=shortName;
							photo=idxPic;
							refreshContrastNum();
						}
					});
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
		
}
