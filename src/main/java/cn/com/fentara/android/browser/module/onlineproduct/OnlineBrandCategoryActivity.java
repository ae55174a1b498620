/*
 * Shows a product category's brands as an expandable list with one group per index string, each
 * group holding a grid of brands, plus a letter strip for jumping between groups. onCreate reads
 * the launch extras and calls initView, which creates the adapter and MyHandler and then starts
 * the download. MyHandler parses the reply into the shared indexs list and brandMap, and
 * postDownSuccess binds both to the views. When the reply has brands under recommondBrands they
 * form group 0 and are shown with logos; the sections that follow are shown with their index text.
 * Tapping a grid cell that holds a brand opens ProductListViewActivity for that brand.
 */
package cn.com.fentara.android.browser.module.onlineproduct;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.Brand;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.browser.module.gallery.GalleryAsyncImageLoader;
import cn.com.fentara.android.browser.module.tabframe.MainTabFrameActivity;
import cn.com.fentara.android.common.ui.SimpleToast;
import cn.com.fentara.android.common.utils.SkinUtils;
import cn.com.fentara.android.framework.http.client.AsynLoadImageUtils;
import cn.com.fentara.android.framework.http.client.AsyncHttpClient;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.android.framework.http.client.JsonHttpResponseHandler;

import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 品牌列表视图
 */
public class OnlineBrandCategoryActivity extends BaseActivity {

	private static final String TAG = "OnlineBrandCategoryActivity";
	/**
	 * Static, so every instance of the activity hands these same settings to the request made in
	 * downJson.
	 */
	private static final CacheParams cacheParams = new CacheParams(1, 3600, false);
	/**
	 * Brand lists keyed by group index string. Each key is also an entry of indexs, and the
	 * adapters reach the lists through indexs, so the two are filled together.
	 */
	private Map<String, ArrayList<Brand>> brandMap = new HashMap<String,ArrayList<Brand>>();
	/**
	 * Group index strings in display order. Position i is group i of the expandable list and is
	 * the key into brandMap.
	 */
	private ArrayList<String> indexs = new ArrayList<String>();
	/**
	 * Appended to the list URL and passed on as productId to the filter screen and as typeId to
	 * the product list.
	 */
	private String brand_id;	//品牌ID
	private String productName;	//产品名称
	private String category;
	private boolean isUltrabookCategory;
	private boolean isFromVSActivity;
	private boolean isVSActivityRightAdd; // 是否是RightActivity来的
	
	private Button bannerButton;
	private TextView app_tittle;
	private ProgressBar progressBar;
	
	private ExpandableAdapter brandAdapter;
	private LayoutInflater layoutInflater;
	private ExpandableListView brandListView;
	private OnlineBrandAlphabetListView alphabetListView;	//字母悬浮条
	/**
	 * Set by parseJSON when no recommended brands arrive. Group 0 is then the first letter
	 * section, and the header titles and logo display shift to match.
	 */
	private boolean noTuijian = false;
	private FrameLayout app_banner_background;
	
	private MyHandler mHandler;
	// requestJSON
	private void downJson(){
		String url = OnlineApiService.GET_PRODUCT_BRAND_LIST_URL
				+ brand_id;
		AsyncHttpClient.getHttpClientInstance().get(
				getApplicationContext(), url,
				cacheParams, mHandler);
	}
	
	// 字母列表的位置监听
	private OnlineBrandAlphabetListView.AlphabetPositionListener positionListener = new OnlineBrandAlphabetListView.AlphabetPositionListener(){
		// Maps a letter from the strip to its group position by a linear search over indexs. For
		// example, with indexs A, B, C the letter B gives 1. Returns -1 when the letter is absent
		// or no groups are loaded yet.
		public int getPosition(String letter) {
			int position = -1;
			if(indexs == null || indexs.size() == 0)
				return -1;
			int len = indexs.size();
			for(int i = 0; i < len; i++){//遍历数据，判断是哪一组，获取到所在位置索引
				if(indexs.get(i).equals(letter))
					return i;
			}
			return position;
		}
	};
	
	private void initView(){
		// title_text
		bannerButton = (Button) findViewById(R.id.app_banner_right_button);
		bannerButton.setText("筛选");
		app_tittle = (TextView) findViewById(R.id.app_banner_title);
		app_tittle.setText("品牌列表");
		// title_progress
		progressBar = (ProgressBar) findViewById(R.id.brand_progress);
		
		bannerButton.setOnClickListener(new View.OnClickListener() {
			// 筛选
			public void onClick(View view) {
				// The filter screen's static selection map is cleared first, so that screen does
				// not open with entries left in that map.
				if(OnlineProductSelectMachineActivity.productSelectMap!=null) OnlineProductSelectMachineActivity.productSelectMap.clear();
				Intent intent  = new Intent(OnlineBrandCategoryActivity.this,OnlineProductSelectMachineActivity.class);
				intent.putExtra("productId", brand_id);
				intent.putExtra("category", category);
				startActivity(intent);
			}
		});
		
		alphabetListView = (OnlineBrandAlphabetListView) findViewById(R.id.online_brand_list); // 字母悬浮条
		brandListView = (ExpandableListView) findViewById(R.id.expandableListView); //品牌ListView
		brandListView.setGroupIndicator(null);	//  去掉分组指示器
		
		
		// Both the adapter and the handler must exist before downJson, because the handler
		// receives the reply and postDownSuccess binds this adapter.
		brandAdapter = new ExpandableAdapter(); // adapter
		mHandler = new MyHandler();

		downJson(); // down 数据
		
		// 不可点击
		brandListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// If the compare screen has a pending add click or a product in compare state, its flags
		// are reset. The main tab activity is then started with CLEAR_TOP and SINGLE_TOP, which
		// finishes the activities above its existing instance instead of just leaving this screen.
		if (ProductVsActivity.isAddLayoutClick()
				|| ProductVsActivity.hasBeanInVsState()) {
			ProductVsActivity.resetVsFlag();
			Intent backIntent = new Intent(getApplicationContext(),
					MainTabFrameActivity.class);
			backIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			backIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(backIntent);
		} else {
			super.onBackPressed();
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_brand_category_activity);
		layoutInflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The launch intent must carry extras. isRightAdd is read only in the compare case;
		// otherwise it keeps its false default.
		Bundle b = this.getIntent().getExtras();
		brand_id = b.getString("brand_id");
		productName = b.getString("name");
		category = b.getString("alias");
		isUltrabookCategory = b.getBoolean("isUltrabookCategory");
		isFromVSActivity = b.getBoolean("isFromVSActivity");
		if (isFromVSActivity) {
			isVSActivityRightAdd = b.getBoolean("isRightAdd");
		}

		// initView must run before the skinning below, because bannerButton is looked up there.
		initView();
		app_banner_background = (FrameLayout) findViewById(R.id.app_banner_background);
		SkinUtils.setSkin(OnlineBrandCategoryActivity.this,
				app_banner_background, "app_banner_background.png");
		SkinUtils.setSkin(OnlineBrandCategoryActivity.this, bannerButton,
				"app_button_background.png");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}
	
	@Override
	public void onRestart(){
		// Refreshes fields only. It neither downloads again nor touches brandMap, indexs or the
		// list.
		super.onRestart();
		// Reloads fields from the launch intent; in the compare case this reads "isRightAdd", as
		// onCreate does.
		Bundle b = this.getIntent().getExtras();
		brand_id = b.getString("brand_id");
		productName = b.getString("name");
		category = b.getString("alias");
		isUltrabookCategory = b.getBoolean("isUltrabookCategory");
		isFromVSActivity = b.getBoolean("isFromVSActivity");
		if (isFromVSActivity) {
			isVSActivityRightAdd = b.getBoolean("isRightAdd");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "产品库-品牌列表");
	}

	//【品牌adapter】
	class ExpandableAdapter extends BaseExpandableListAdapter{
		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			
			// A recycled child view keeps its grid. A new GridViewAdapter and click listener are
			// still set on each call, because the view may now belong to a different group.
			if(convertView == null){
				convertView = layoutInflater.inflate(R.layout.online_product_brand_list_grid, null);
			}
			MyGridView gridView = (MyGridView) convertView.findViewById(R.id.GridView_toolbar);
			gridView.setAdapter(new GridViewAdapter(groupPosition));
			
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View convertView,
						int positon, long id) {
					String position = indexs.get(groupPosition);
					final ArrayList<Brand> brand = brandMap.get(position);
					// The grid pads an odd count with one extra cell at position brand.size(). For
					// example, 5 brands give 6 cells, and a tap on cell 5 is ignored.
					if(positon != brand.size()){	//跳过补齐的空白项
						Intent intent = new Intent(OnlineBrandCategoryActivity.this, ProductListViewActivity.class);
						//跳转页面，传递参数
						Bundle b = new Bundle();
						b.putString("name", productName);
						b.putString("alias", category);
						b.putString("typeId", brand_id);
						b.putBoolean("isUltrabookCategory", isUltrabookCategory);
						// brandId goes straight onto the intent while the other values go into the
						// bundle. putExtras merges them, so all of them arrive as extras.
						intent.putExtra("brandId", brand.get(positon).getId());
						b.putBoolean("isFromVSActivity", isFromVSActivity);
						b.putBoolean("isRightAdd", isVSActivityRightAdd);

						// 推荐品牌点击量
						if(brand.get(positon).isTuiJian()){
							Mofang.onEvent(OnlineBrandCategoryActivity.this, "推荐品牌的点击量", productName);
						}
						
						intent.putExtras(b);
						startActivity(intent);
					}
				}
			});
			return convertView;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public int getGroupCount() {
			return indexs.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return brandMap.get(indexs.get(groupPosition));
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// A new TextView is built on every call, and convertView is not reused.
			TextView tv = new TextView(OnlineBrandCategoryActivity.this);
			tv.setLayoutParams(params);
			tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			// Without recommended brands, only group 0 gets the 所有品牌 title. With them, group 0 is
			// titled 推荐品牌 and group 1 所有品牌. Every later header is hidden with GONE.
			if(noTuijian){
				if (groupPosition == 0) {
					tv.setText("所有品牌");
					tv.setTextSize(20);
					tv.setPadding(10, 20, 0, 10);
				} else {
					tv.setText("");
					tv.setVisibility(View.GONE);
					tv.setTextSize(14);
					tv.setPadding(10, 5, 0, 0);
				}
				
			}else{
				if (groupPosition == 0) {
					tv.setText("推荐品牌");
					tv.setTextSize(20);
					tv.setPadding(10, 20, 0, 10);
				} else if(groupPosition == 1){
					tv.setText("所有品牌");
					tv.setTextSize(20);
					tv.setPadding(10, 20, 0, 10);
				}else {
					tv.setText("");
					tv.setVisibility(View.GONE);
					tv.setTextSize(14);
					tv.setPadding(10, 5, 0, 0);
				}
			}
			
			tv.setTextColor(Color.rgb(0x65, 0x6e, 0x7d));
			return tv;
		}


		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return brandMap.get(indexs.get(groupPosition));
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
		
			return 1;
		}
		
	}
	
	//【gridViewAdapter】
	class GridViewAdapter extends BaseAdapter{
		private int pos;
		/**
		 * isChange and size are written by getCount and read by getView, so getView depends on
		 * getCount having run first.
		 */
		private boolean isChange = false;
		private int size;
		public GridViewAdapter(int pos) {
			super();
			this.pos = pos;
		}

		@Override
		public int getCount() {
			// An odd count is rounded up to an even one. For example, 3 brands give 4 cells, and
			// the last cell gets no brand data.
			int size = brandMap.get(indexs.get(pos)).size();
			if(size%2 != 0){
				size = size + 1;
				isChange = true;
			}
			this.size = size;
			return size;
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
			ViewHolder holder;
			if(null == convertView){
				holder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.online_brand_gridview_item, null);
				holder.brandLogo = (ImageView) convertView.findViewById(R.id.item_image);
				holder.brandName = (TextView) convertView.findViewById(R.id.item_text);
				holder.brandIndex = (TextView) convertView.findViewById(R.id.item_index);
				holder.layoutView = (RelativeLayout) convertView.findViewById(R.id.relative_layout_item);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Brand data is filled into every cell except the padding cell. That is the last cell,
			// and only when isChange is set.
			if(!(position == size-1) || !isChange){
				Brand brand = brandMap.get(indexs.get(pos)).get(position);
				// Only the recommended group (group 0 while noTuijian is false) shows logos. For
				// that group getLetter holds the logo URL, not a letter.
				if(pos == 0 && !noTuijian){
					String imageUlr = brand.getLetter();	//获取到logo图片
					// The default thumbnail is set before loading, so a recycled cell starts from
					// it. A null URL leaves the thumbnail in place.
					holder.brandLogo.setImageResource(R.drawable.app_thumb_default_80_60);
					if(imageUlr != null){
						holder.brandLogo.setTag(imageUlr);	//判断ImageView是哪一个，必须
						AsynLoadImageUtils.getInstance().loadAndFillImg(getApplicationContext(), holder.brandLogo, imageUlr,true);
					}
					

					holder.brandLogo.setVisibility(View.VISIBLE);
					holder.brandIndex.setVisibility(View.GONE);
				}else{
					holder.brandLogo.setVisibility(View.GONE);
					holder.brandIndex.setVisibility(View.VISIBLE);				
				}
				holder.brandIndex.setText(indexs.get(pos));
				holder.brandName.setText(brand.getName());
			}
			
			//设置圆角背景
			if(size == 2){
				if(position == 0)
					holder.layoutView.setBackgroundResource(R.drawable.app_gridview_two_first_item_corner);
				else
					holder.layoutView.setBackgroundResource(R.drawable.app_gridview_two_last_item_corner);
			}else if(size == 4){
				if(position == 0)
					holder.layoutView.setBackgroundResource(R.drawable.app_gridview_first_item_corner);
				else if(position == 1)
					holder.layoutView.setBackgroundResource(R.drawable.app_gridview_second_item_corner);
				else if(position == 2)
					holder.layoutView.setBackgroundResource(R.drawable.app_gridview_last_second_item_corner);
				else
					holder.layoutView.setBackgroundResource(R.drawable.app_gridview_last_item_corner);
			}else{
				if(position == 0)
					holder.layoutView.setBackgroundResource(R.drawable.app_gridview_first_item_corner);
				else if(position == 1)
					holder.layoutView.setBackgroundResource(R.drawable.app_gridview_second_item_corner);
				else if(position == size - 2)
					holder.layoutView.setBackgroundResource(R.drawable.app_gridview_last_second_item_corner);
				else if(position == size - 1)
					holder.layoutView.setBackgroundResource(R.drawable.app_gridview_last_item_corner);
				else
					holder.layoutView.setBackgroundResource(R.drawable.app_gridview_center_item_corner);
			}
			return convertView;
		}

	}
	
	/**
	 * Holds a cell's child views, stored as the view's tag so recycled cells skip the lookups.
	 */
	class ViewHolder{
		private ImageView brandLogo;
		private TextView brandName;
		private TextView brandIndex;
		private RelativeLayout layoutView;
	}
	private GalleryAsyncImageLoader asyncLoaderImage = new GalleryAsyncImageLoader();

	private class MyHandler extends JsonHttpResponseHandler {
		private String jsonErrMsg;
		
		/**
		 * Appends to indexs and brandMap rather than replacing them. Brands under recommondBrands
		 * are added first so they form group 0, and their logo goes into the letter field. If that
		 * array is missing or empty, noTuijian is set and no group is added for it.
		 */
		private void parseJSON(JSONObject jsonObject) throws JSONException{
			JSONObject partitionObject = jsonObject.optJSONObject("partition");
			JSONObject tuijianObject = partitionObject.optJSONObject("recommondBrands");
			JSONArray tuiJianbrands = tuijianObject.optJSONArray("brands");
			if(tuiJianbrands!=null){
				String indexString = tuijianObject.optString("index");
				ArrayList<Brand> section = new ArrayList<Brand>();
				for(int i=0,len = tuiJianbrands.length(); i<len; i++){ // 长度
					JSONObject brandObject = (JSONObject) tuiJianbrands.get(i);
					String idString = brandObject.optString("id");
					String logoString = brandObject.optString("logo");
					String nameString = brandObject.optString("name");
					Brand brand = new Brand();
					brand.setId(idString);
					brand.setLetter(logoString);
					brand.setName(nameString);
					brand.setTuiJian(true);
					section.add(brand);
				}
			
				if(section.size()>0){
					indexs.add(indexString);
					brandMap.put(indexString, section);
				}else{
					noTuijian = true;
				}
			}else{
				noTuijian = true;
			}
			// Each section adds its index to indexs even when its brand list is empty. A repeated
			// index adds a second group, but brandMap keeps only the later list, so both groups
			// show that list.
			JSONObject totalBrandsObject = partitionObject.optJSONObject("totalBrands");
			JSONArray sections = totalBrandsObject.optJSONArray("sections");
			String index = null;
			JSONArray brandss = null;
			for(int j=0,count = sections.length(); j<count;j++){	//长度
				ArrayList<Brand> section = new ArrayList<Brand>();
				JSONObject jsonsections = (JSONObject) sections.get(j);
				brandss = jsonsections.optJSONArray("brands");
				index = jsonsections.optString("index");
				indexs.add(index);
				for(int i=0,len = brandss.length(); i<len; i++){ // 长度
					JSONObject brandObject = (JSONObject) brandss.get(i);
					String idString = brandObject.optString("id");
					// Here the letter field holds the letter value. Cells display indexs text
					// instead, because logos are used only for the recommended group.
					String logoString = brandObject.optString("letter");
					String nameString = brandObject.optString("name");
					Brand brand = new Brand();
					brand.setId(idString);
					brand.setLetter(logoString);
					brand.setName(nameString);
					section.add(brand);
				}
				brandMap.put(index, section);
			}
		}		

		/**
		 * brandMap is empty only when neither recommended brands nor any section came back. In
		 * that case an ultrabook category switches to an error layout, whose button starts a count
		 * request and opens UltrabookWebViewActivity; any other category only shows a toast.
		 */
		private void postDownSuccess(){
			progressBar.setVisibility(View.GONE);
			// 结束进度条	
			if (brandMap.isEmpty()) {
				if (isUltrabookCategory) {
					// 超极本
					// 品牌为空
					setContentView(R.layout.product_ultrabook_error);
					findViewById(R.id.product_see_ultrabook).setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									new ProductUltrabookRequestCount(
											ProductUltrabookRequestCount.ULTRABOOK_ISWHAT_UTL)
											.start();
									Intent intent = new Intent(
											getApplicationContext(),
											UltrabookWebViewActivity.class);
									startActivity(intent);
								}
							});
				} else {
					SimpleToast.show(context, "没有品牌", Toast.LENGTH_SHORT);
				}
			} else {
				// Every group is expanded here, since group clicks are consumed and children would
				// otherwise stay hidden. Ultrabook categories also start a count request once the
				// list is bound.
				alphabetListView.setAdapter(brandListView, brandAdapter, positionListener, indexs); // 字母悬浮条
				brandAdapter.notifyDataSetChanged();
				for (int i = 0, len = indexs.size(); i < len; i++) {
					brandListView.expandGroup(i);
				}
				if (isUltrabookCategory) {
					// 品牌统计
					new ProductUltrabookRequestCount(
							ProductUltrabookRequestCount.ULTRABOOK_CATEGORY_URL)
					.start(); 
				}
			}
		
		}
				
		@SuppressWarnings("deprecation")
		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			// A null response skips parsing, so postDownSuccess finds brandMap empty and takes the
			// no-brands path. On a JSONException postDownSuccess is not called, so the progress
			// bar stays visible and the list is not bound. The error text is read from resources
			// once and kept in jsonErrMsg.
			try {
				if (response != null)
					parseJSON(response);
				postDownSuccess();
			} catch (JSONException e) {
				if (jsonErrMsg == null)
					jsonErrMsg = context.getResources().getString(
							R.string.hit_prase_json_failure);
				SimpleToast.show(context, jsonErrMsg,
						Toast.LENGTH_SHORT);
			} 
		}
	}
}
