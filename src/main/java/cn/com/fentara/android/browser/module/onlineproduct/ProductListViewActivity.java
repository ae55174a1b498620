/*
 * Shows a paged, sortable list of products loaded as JSON and lets the user open a product or add
 * it to a two-item comparison. onCreate picks the request URL from the intent extras: a
 * filter-result URL, a brand URL, an ultrabook keyword search, or the configured list interface
 * plus the type id. It then calls downJson. mMessageHandlers parses each response into javaBean
 * through MyJSONParse, which routes its fillDataforAdapter callback here to grow the adapter's row
 * count. Scrolling onto the footer advances the shared page counter `number` and requests the next
 * page through handleUrl, while a sort option in the popup resets the list, page and order and
 * reloads. handlerUltraLogo shows and hides the ultrabook banner on the thread that created the
 * activity.
 */
package cn.com.fentara.android.browser.module.onlineproduct;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.ProductListViewJavaBean;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.browser.module.gallery.GalleryAsyncImageLoader;
import cn.com.fentara.android.common.utils.Logs;
import cn.com.fentara.android.common.ui.SimpleToast;
import cn.com.fentara.android.common.utils.Collects;
import cn.com.fentara.android.common.utils.SkinUtils;
import cn.com.fentara.android.common.utils.UIUtils;
import cn.com.fentara.android.framework.http.client.AsynLoadImageUtils;
import cn.com.fentara.android.framework.http.client.AsyncHttpClient;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.android.framework.http.client.JsonHttpResponseHandler;

import com.velrelin.android.basic.Mofang;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Also handles row clicks, which open the detail screen for the tapped product.
 */
public class ProductListViewActivity extends BaseActivity implements
		android.widget.AdapterView.OnItemClickListener {
	private static final String TAG = ProductListViewActivity.class
			.getSimpleName();
	/**
	 * One cache setting shared by every request that downJson issues.
	 */
	private static final CacheParams cacheParams = new CacheParams(
			1, 3600, false);
	/**
	 * Indexes into imgViews and BUTTON_TEXT, in the order the checkmark images are added in
	 * onCreate.
	 */
	private static final int HEAT_SORT_YES_IMG = 0;
	private static final int PRICE_HIGH_YES_IMG = 1;
	private static final int PRICE_LOW_YES_IMG = 2;
	private static final int DATE_YES_IMG = 3;

	/**
	 * Sort ids sent as the orderId parameter, or as order for ultrabook searches; the default
	 * value of `order` (1) matches HEAT_DESC.
	 */
	private static final int HEAT_DESC = 1;
	private static final int PRICE_DESC = 3;
	private static final int PRICE_ASEC = 4;
	private static final int DATE_DESC = 5;

	/**
	 * Sent as pageSize only by the brand and ultrabook URLs; the filter-result and configured URLs
	 * send only pageNo.
	 */
	private final static int PAGE_SIZE = 10;
	private GalleryAsyncImageLoader asyncImageLoader = new GalleryAsyncImageLoader();
	private ViewHolder holder;
	private ListView listView;
	private LayoutInflater mInflater;
	private DisplayMetrics dm;
	private ProgressBar progressBar;
	private ImageButton productListBack;
	private TextView selectionButton;
	private String jsonUrl = null;
	private PopupWindow pop;
	/**
	 * Position of the last visible list row, footer included, set on every scroll and compared
	 * with adapter.count to detect the end of the list.
	 */
	private int lastItem = 0;
	/**
	 * 1-based page number used by handleUrl; a re-sort replaces it with a fresh counter at 1.
	 */
	private AtomicInteger number = new AtomicInteger(1);
	private String selectResultUrl = null;
	private String productId; // 存储每一个分类项的所对应的typeId,用于不同项的数据请求
	private String brandId; // 存储品牌Id
	private String brandClassifyUrl;// 接收由品牌warp过来的url
	private String productName; // 每一个分类项的名字，如手机，相机等
	private String category;
	/**
	 * Current sort id; handleUrl reads it, so it must be set before the URL is rebuilt.
	 */
	private int order = 1;

	private View footerView;
	private View footLayout;
	private ListViewAdapter adapter;
	private LinearLayout ultrabookBg;
	private boolean isFromVSActivity;
	private boolean isVSActivityRightAdd;
	private int index = 0;
	private boolean isFromSelectMachine;
	private boolean searchUltrabook = false;
	private String ultrabookPrefixUrl;
	private String ultrabookKeyword;

	/**
	 * Receives the parsed rows in listViewDatas and the server's total and pageCount, which drive
	 * paging.
	 */
	private final ProductListViewJavaBean javaBean = new ProductListViewJavaBean();

	OnlineApiService service;
	private TextView titleName;

	/**
	 * Parses the page into javaBean, then checks whether the whole list is still empty.
	 */
	private JsonHttpResponseHandler mMessageHandlers = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, JSONObject json) {
			new MyJSONParse(javaBean, javaBean.listViewDatas)
					.parseJSON(json);
			handleListViewDataEmpty();
		}

		@Override
		public void onFailure(Throwable error, String content) {
			// The footer marks a page in flight; a failed page hides it so the next scroll loads again.
			footLayout.setVisibility(View.INVISIBLE);
		}
	};
	private ImageView listview_indicator;

	/**
	 * Requests whatever jsonUrl currently holds, so callers set jsonUrl first, usually through
	 * handleUrl.
	 */
	private void downJson() {
		AsyncHttpClient.getHttpClientInstance().get(getApplicationContext(),
				jsonUrl, cacheParams, mMessageHandlers);
	}

	/**
	 * 利用包装引用过的JSONParse的fillDataforAdapter方法
	 */
	private void fillDataforAdapter(int size) {
		// For ultrabook searches the message carries isFirstShowAnim, so only the first page plays
		// the banner animation and later pages hide it; other lists always send false, which hides
		// the banner.
		Message msg = handlerUltraLogo.obtainMessage();
		if (searchUltrabook) {
			ProductUltrabookRequestCount produltrabook = new ProductUltrabookRequestCount(
					ProductUltrabookRequestCount.PRODUCT_LIST_REQUEST_URL);
			produltrabook.start();
			msg.obj = isFirstShowAnim;
			handlerUltraLogo.sendMessage(msg);
			Log.v(TAG, "ultarbook search");
		} else {
			msg.obj = false;
			handlerUltraLogo.sendMessage(msg);
			Log.v(TAG, "not ultarbook search");
		}
		// Hiding the footer clears the in-flight mark that the scroll listener checks before it
		// loads the next page.
		progressBar.setVisibility(View.GONE);
		footLayout.setVisibility(View.INVISIBLE);
		// Rows become visible only through count, because getCount returns it and not the list
		// size; for example, two pages of 10 give count 20.
		adapter.count += size;
		adapter.notifyDataSetChanged();
	}

	/**
	 * Acts only when no row at all has been parsed. An ultrabook search swaps the whole screen for
	 * an error layout; other lists just show a toast.
	 */
	private void handleListViewDataEmpty() {
		if (javaBean.listViewDatas != null
				&& javaBean.listViewDatas.size() == 0) {
			if (searchUltrabook) {
				onSearchUltrabook();
			} else {
				toastNoneProducts();
			}
		}
	}

	/**
	 * True when the comparison holds exactly one type and it is the type this list shows.
	 */
	private boolean isCompSameProductType(String productType,
			List<String> productTypes) {
		return (productTypes.size() == 1 && productId != null && productId
				.equals(productType)) ? true : false;
	}

	/**
	 * Two type ids means the comparison is full.
	 */
	private boolean isFullInVSProduct(List<String> productTypes) {
		return productTypes.size() == 2 ? true : false;
	}

	/**
	 * onResume clears the comparison when this is false, that is, when it holds a different single
	 * type or no type.
	 */
	private boolean isValidShowVSLayout(String productType,
			List<String> productTypes) {
		return isCompSameProductType(productType, productTypes)
				|| isFullInVSProduct(productTypes);
	}

	/**
	 * Replaces the entire content view, so the list, footer and sort controls are gone after this
	 * call.
	 */
	private void onSearchUltrabook() {
		setContentView(R.layout.product_ultrabook_error);
		findViewById(R.id.product_see_ultrabook).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 请求ultrabook是什么的次数
						ProductUltrabookRequestCount ultraWhatUrl = new ProductUltrabookRequestCount(
								ProductUltrabookRequestCount.ULTRABOOK_ISWHAT_UTL);
						// Reports the request count before opening the ultrabook explanation page.
						ultraWhatUrl.start();
						Intent intent = new Intent(ProductListViewActivity.this,
								UltrabookWebViewActivity.class);
						startActivity(intent);
					}
				});
	}

	/**
	 * 跳转到商品详情 保存超极本标记
	 * 
	 * @param proListBean
	 * @param intent
	 */
	public static void sendUltrabookFlags(ProductListBean proListBean,
			Intent intent) {
		// The extra is added only for ultrabooks, so a receiver reading it with a false default
		// sees false for every other product.
		boolean isUltrabook = proListBean.isUltrabook();
		if (isUltrabook) {
			intent.putExtra("isUltrabook", isUltrabook);
		}
	}

	/**
	 * 标记是否为超极本
	 * 
	 * @param json
	 * @return
	 */
	public static ProductListBean setFlagForSuperNotebookInBean(JSONObject json) {
		ProductListBean productListBean = new ProductListBean();
		// optInt yields 0 when the key is missing or not numeric, so such products count as
		// non-ultrabooks; any non-zero value marks an ultrabook.
		int isSuperNotebook = json.optInt("is-ultrabook");
		if (isSuperNotebook == 0) {
			productListBean.setUltrabook(false);
		} else {
			productListBean.setUltrabook(true);
		}
		return productListBean;
	}

	/**
	 * Picks the URL in a fixed order: filter result first, then brand, then ultrabook search, then
	 * the configured list URL. Filter-result and brand URLs already hold a query, so parameters
	 * are appended with &. If none applies and jsonUrl is null, it returns null.
	 */
	public String handleUrl() {
		int pageNo = number.get();
		if (selectResultUrl != null) {
			jsonUrl = selectResultUrl + "&pageNo=" + pageNo + "&orderId="
					+ order;
		} else if (brandClassifyUrl != null) {
			jsonUrl = brandClassifyUrl + "&pageNo=" + pageNo + "&pageSize="
					+ PAGE_SIZE + "&typeId=" + productId + "&orderId=" + order;
			Logs.v(TAG, "handleUrl jsonUrl = " + jsonUrl);
		} else {
			if (searchUltrabook) {
				try {
					// Filled lazily in case onCreate did not set the prefix or keyword.
					if (ultrabookPrefixUrl == null) {
						ultrabookPrefixUrl = Config
								.getInterface("intf-product-ultrabook_search");
					}
					if (ultrabookKeyword == null) {
						ultrabookKeyword = getIntent().getExtras().getString(
								"keyword");
					}
					jsonUrl = ultrabookPrefixUrl
							+ "?keyword="
							+ URLEncoder.encode(ultrabookKeyword, "UTF-8")
							+ "&pageNo=" + pageNo + "&pageSize=" + PAGE_SIZE
							+ "&order=" + order;
					Log.v(TAG, "ultrabook jsonUrl = " + jsonUrl);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				if (jsonUrl != null) {
					if (brandId == null) {
						brandId = getIntent().getExtras().getString("brandId");
					}
					// Strips everything from the first slash-preceded digit run to the end. For
					// example, ".../list/25?brandId=7&orderId=1&pageNo=1" becomes ".../list/", and
					// the new id and query are then appended. A configured prefix with no such
					// digits passes through unchanged.
					jsonUrl = jsonUrl.replaceAll("(?<=/)\\d+.*", "");
					jsonUrl += productId + "?brandId=" + brandId + "&orderId="
							+ order + "&pageNo=" + pageNo;
				}
			}
		}
		return jsonUrl;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 配置未加载时进行离线初始化
		if (Config.getConfigSize() < 1) {
			Config.initWithoutNetwork(this);
		}

		setContentView(R.layout.product_sort_listview);
		//设置banner背景皮肤
		SkinUtils.setSkin(this,(FrameLayout)findViewById(R.id.product_banner_image),"app_banner_background.png");
		// The list the parser fills and every row reads; a re-sort clears it in place.
		javaBean.listViewDatas = new CopyOnWriteArrayList<ProductListBean>();
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mInflater = getLayoutInflater();
		listView = (ListView) this.findViewById(R.id.product_sort_listview);
		productListBack = (ImageButton) this
				.findViewById(R.id.product_listview_back);
		selectionButton = (TextView) this.findViewById(R.id.product_selectMachine);
		titleName = (TextView) this.findViewById(R.id.product_list_title);
		progressBar = (ProgressBar) this
				.findViewById(R.id.product_list_loadprogress);
		// The configured base URL, used unless an extra below replaces it.
		if (Config.getInterface("intf-product-list-json") != null) {
			jsonUrl = Config.getInterface("intf-product-list-json");
		}
		Bundle bundle = getIntent().getExtras();
		productName = bundle.getString("name");
		isFromVSActivity = bundle.getBoolean("isFromVSActivity");
		if (isFromVSActivity) {
			isVSActivityRightAdd = bundle.getBoolean("isRightAdd");
		}
		if (productName != null && !productName.equals("")) {
			titleName.setText(productName);
		}
		category = bundle.getString("alias");
		productId = bundle.getString("productId");
		// Callers may pass the category as either productId or typeId.
		if (productId == null) {
			productId = bundle.getString("typeId");
		}

		// 超极本处理
		ultrabookBg = (LinearLayout) findViewById(R.id.product_ultrabook_bg);
		searchUltrabook = bundle.getBoolean("searchUltrabook");
		// Ultrabook searches build the first page from the keyword, but only if both the
		// configured list URL and the search prefix exist. This first URL carries no order
		// parameter; later pages get one from handleUrl.
		if (searchUltrabook) {
			ultrabookKeyword = bundle.getString("keyword").trim();
			if (jsonUrl != null && ultrabookKeyword != null) {
				try {
					ultrabookPrefixUrl = Config
							.getInterface("intf-product-ultrabook_search");
					if (ultrabookPrefixUrl != null) {
						jsonUrl = ultrabookPrefixUrl + "?keyword="
								+ URLEncoder.encode(ultrabookKeyword, "UTF-8")
								+ "&pageNo=" + number.get() + "&pageSize="
								+ PAGE_SIZE;
					}
					Log.v(TAG, "jsonUrl = " + jsonUrl);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		} else {
			boolean isFromWherefrom = bundle.getBoolean("is-brand-classify");
			if (isFromWherefrom) { // 来自品牌
				brandClassifyUrl = bundle.getString("jsonUrl");
				// Builds page 1 inline; it matches handleUrl's brand branch while number is still
				// 1.
				jsonUrl = brandClassifyUrl + "&pageNo=1" + "&pageSize="
						+ PAGE_SIZE + "&typeId=" + productId + "&orderId="
						+ order;
				Log.v(TAG, "receive jsonUrl = " + jsonUrl);
			} else { // 来自配置文件
				// brandClassifyUrl and selectResultUrl are still null here, so this takes the
				// configured-URL branch.
				jsonUrl = handleUrl();
				Log.v(TAG, "jsonUrl = " + jsonUrl);
			}
		}

		/** list底部 **/
		footerView = mInflater.inflate(R.layout.information_list_footer, null);
		footLayout = footerView.findViewById(R.id.footer_layout);
		// Added as non-selectable, so tapping it fires no item click. INVISIBLE keeps it laid out
		// as list position adapter.count, which lastItem relies on.
		listView.addFooterView(footerView, null, false);
		footLayout.setVisibility(View.INVISIBLE);
		/** 子菜单栏 **/
		View popView = LayoutInflater.from(this).inflate(
				R.layout.online_product_sort_list, null);
		pop = UIUtils.PopWindowCreate(this, popView, 200, 100);
		LinearLayout sortHint = (LinearLayout) findViewById(R.id.online_product_sort_list_hint);
		heatYesImg = (ImageView) popView
				.findViewById(R.id.online_product_sort_list_heat_yes_img);
		priceHighYesImg = (ImageView) popView
				.findViewById(R.id.online_product_sort_list_price_high_yes_img);
		priceLowYesImg = (ImageView) popView
				.findViewById(R.id.online_product_sort_list_price_low_yes_img);
		dateYesImg = (ImageView) popView
				.findViewById(R.id.online_product_sort_list_date_yes_img);

		// Added in the same order as the *_YES_IMG indexes that setImgVisible uses.
		imgViews.add(heatYesImg);
		imgViews.add(priceHighYesImg);
		imgViews.add(priceLowYesImg);
		imgViews.add(dateYesImg);

		heatSort = (TextView) popView
				.findViewById(R.id.online_product_as_heat_sort);
		priceHighSort = (TextView) popView
				.findViewById(R.id.online_product_as_price_high_sort);
		priceLowSort = (TextView) popView
				.findViewById(R.id.online_product_as_price_lower_sort);
		dateSort = (TextView) popView
				.findViewById(R.id.online_product_as_time_sort);

		// Each listener ties one popup option to its sort id and its checkmark index.
		SortTextViewTouchListener heatSTTL = new SortTextViewTouchListener(
				heatSort, pop, HEAT_DESC, HEAT_SORT_YES_IMG) {
		};
		SortTextViewTouchListener priceHighSTTL = new SortTextViewTouchListener(
				priceHighSort, pop, PRICE_DESC, PRICE_HIGH_YES_IMG) {
		};
		SortTextViewTouchListener priceLowSTTL = new SortTextViewTouchListener(
				priceLowSort, pop, PRICE_ASEC, PRICE_LOW_YES_IMG) {
		};
		SortTextViewTouchListener dateSTTL = new SortTextViewTouchListener(
				dateSort, pop, DATE_DESC, DATE_YES_IMG) {
		};
		// Keyed by view id so the single shared onTouchlistener can dispatch to the right option.
		textViewTouchListenermaps.put(heatSort.getId(), heatSTTL);
		textViewTouchListenermaps.put(priceHighSort.getId(), priceHighSTTL);
		textViewTouchListenermaps.put(priceLowSort.getId(), priceLowSTTL);
		textViewTouchListenermaps.put(dateSort.getId(), dateSTTL);

		heatSort.setOnTouchListener(onTouchlistener);
		priceHighSort.setOnTouchListener(onTouchlistener);
		priceLowSort.setOnTouchListener(onTouchlistener);
		dateSort.setOnTouchListener(onTouchlistener);

		textViews.add(heatSort);
		textViews.add(priceHighSort);
		textViews.add(priceLowSort);
		textViews.add(dateSort);

		// 获得筛选后的产品结果url
		Bundle selectResultBundle = new Bundle();
		selectResultBundle = this.getIntent().getExtras();
		// A filter result overrides any URL built above; because handleUrl checks it first, later
		// pages and re-sorts use it too.
		selectResultUrl = selectResultBundle.getString("selectResultUrl");
		StringBuilder urlBuilder = new StringBuilder();
		selectionButton.setVisibility(View.VISIBLE);
		if (selectResultUrl != null) {
			titleName.setText("筛选结果");
			urlBuilder.append("&pageNo=" + number.get()).append(
					"&orderId=" + order);
			jsonUrl = selectResultUrl + urlBuilder.toString();
			isFromSelectMachine = true;
		} else {
			isFromSelectMachine = false;
		}

		// The spinner stays visible until fillDataforAdapter or toastNoneProducts hides it.
		progressBar.setVisibility(View.VISIBLE);

		adapter = new ListViewAdapter(this);
		listView.setAdapter(adapter);
		// listview 初始化
		downJson();
		listView.setVisibility(View.VISIBLE);
		sortHint.setOnClickListener(clickListener);
		productListBack.setOnClickListener(clickListener);
		selectionButton.setOnClickListener(clickListener);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// For example, firstVisibleItem 3 and visibleItemCount 8 give lastItem 10, the
				// footer position when 10 rows are loaded.
				lastItem = firstVisibleItem + visibleItemCount - 1;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滚到最后刷新
				if (lastItem == adapter.count
						&& lastItem < javaBean.total
						&& footLayout.getVisibility() != View.VISIBLE) { // 列表总数大于页面数量（后台返回值）
					// Reached when the footer is the last visible row, the server reports more
					// items than are shown, and no page is in flight. For example, with total 25
					// and 10 rows shown, page 2 is requested.
					number.addAndGet(1);
					// Past the last page no request is made, but the counter stays incremented.
					if (number.get() > javaBean.pageCount) {
						footLayout.setVisibility(View.INVISIBLE);

					} else {
						jsonUrl = handleUrl();
						// A visible footer marks a page in flight and blocks repeat triggers until
						// the response hides it.
						footLayout.setVisibility(View.VISIBLE);
						downJson();
					}
				}
			}
		});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Guards against positions that have no parsed row.
		if (position < javaBean.listViewDatas.size()
				&& javaBean.listViewDatas.size() > 0) {
			int conId = javaBean.listViewDatas.get(position).getId();

			Intent intent = new Intent();
			intent.setClass(ProductListViewActivity.this,
					OnlineProductDetailMainActivity.class);

			intent.putExtra("category", productName); // 产品分类
			intent.putExtra("productName", javaBean.listViewDatas.get(position)
					.getShortName()); // 单个产品的名称
			sendUltrabookFlags(javaBean.listViewDatas.get(position), intent);
			intent.putExtra("id", Integer.toString(conId));
			intent.putExtra("typeId", productId);
			intent.putExtra("brandId", brandId);
			intent.putExtra("imgUrl", javaBean.listViewDatas.get(position)
					.getIdxPic());
			intent.putExtra("isFromSelectMachine", isFromSelectMachine);
			startActivity(intent);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetched lazily here; getView also assigns it.
		if (service == null) {
			service = OnlineApiService.getInstance(getApplicationContext());
		}
		String typeId = "";
		// The first comparison type id, or an empty string when the comparison is empty.
		List<String> viewshowProductTypes = service.getTypeIds();
		if (viewshowProductTypes.size() > 0) {
			typeId = viewshowProductTypes.get(0);
		}
		if (!isValidShowVSLayout(typeId, viewshowProductTypes)) {
			if (service.getContrastProducts() != null) {
				service.clearContrastProducts();
				ProductVsActivity.resetVsFlag();
			}
		}
		// Reloads the extras on every resume, repeating onCreate's reads.
		Bundle bundle = getIntent().getExtras();
		productName = bundle.getString("name");
		isFromVSActivity = bundle.getBoolean("isFromVSActivity");
		isVSActivityRightAdd = bundle.getBoolean("isRightAdd");
		if (productName != null && !productName.equals("")) {
			titleName.setText(productName);
		}
		category = bundle.getString("alias");
		productId = bundle.getString("productId");
		if (productId == null) {
			productId = bundle.getString("typeId");
		}
		// Rows are redrawn here only when ProductVsActivity's add-layout flag is off; getView
		// reads the same flag to show or hide each row's compare button.
		if (!(ProductVsActivity.isAddLayoutClick())) {
			adapter.notifyDataSetChanged();
		}
		// Closes the sort popup left open when another screen was opened.
		if (pop != null) {
			if (pop.isShowing()) {
				pop.dismiss();
			}
		}
		Mofang.onResume(this, "产品库-产品列表");
	}

	/**
	 * count is the number of rows shown. It grows in fillDataforAdapter and is zeroed on re-sort,
	 * and it can differ from the list size, so getView checks the position before reading data.
	 */
	private class ListViewAdapter extends BaseAdapter {
		int count = 0;

		public ListViewAdapter(Context context) {
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the product bean.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}


		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates a row once and caches its views in the tag. The activity-wide holder field
			// is reassigned on every call.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.product_sort_listviewrow, null);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.image);
				service = OnlineApiService
						.getInstance(getApplicationContext());
				holder.superNoteBookImageView = (ImageView) convertView
						.findViewById(R.id.super_notebook);
				listview_indicator = (ImageView) convertView
						.findViewById(R.id.listview_indicator);
				listview_indicator.setVisibility(View.VISIBLE);
				holder.name = (TextView) convertView
						.findViewById(R.id.product_name);
				holder.price = (TextView) convertView
						.findViewById(R.id.product_price);
				holder.url = null;
				holder.phoneOs = (TextView) convertView
						.findViewById(R.id.phone_os);
				holder.phoneSize = (TextView) convertView
						.findViewById(R.id.phone_style);
				holder.vsBtn = (Button) convertView
						.findViewById(R.id.contrast_button);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The compare button is shown only while ProductVsActivity's add-layout flag is set.
			if(ProductVsActivity.isAddLayoutClick()){
				holder.vsBtn.setVisibility(View.VISIBLE);
			}else{
				holder.vsBtn.setVisibility(View.GONE);
			}
			
			holder.imageView.setScaleType(ScaleType.CENTER_CROP);
			holder.imageView
					.setImageResource(R.drawable.app_thumb_default_80_60);
			// The listener is set again on every bind so that it captures this position, and a
			// recycled row acts on the product it now shows.
			if (holder.vsBtn.getVisibility() == View.VISIBLE) {
				holder.vsBtn
						.setOnClickListener(new android.view.View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Two products fill the comparison. With one product, a matching
								// short name is rejected; otherwise the product is added as the
								// second, or as the first when the comparison is empty.
								if (service.getContrastProducts() != null
										&& service.getContrastProducts()
												.size() == 2) {
									SimpleToast.show(getApplicationContext(),
											"对比产品已满，请删除其中一个",
											Toast.LENGTH_SHORT);
									Mofang.onEvent(ProductListViewActivity.this,
											"对比添加按钮点击", "满额添加");
								} else if (service.getContrastProducts() != null
										&& service.getContrastProducts()
												.size() == 1) {
									// The existing product's name is read from the first
									// comparison map, keyed by the first comparison product id.
									String existProductName = (String) ((Map) service
											.getContrastProducts().get(0)).get(
													service.getContrastProductId()
															.get(0));
									Logs.v("devuser", "existProductName = "
											+ existProductName + ",productName = "
											+ javaBean.listViewDatas.get(position)
													.getShortName());
									if (javaBean.listViewDatas.get(position)
											.getShortName()
											.equals(existProductName)) {
										SimpleToast.show(
												getApplicationContext(),
												"不能重复添加相同产品",
												Toast.LENGTH_SHORT);
										Mofang.onEvent(ProductListViewActivity.this,
												"对比添加按钮点击", "重复添加");
										return;
									} else {
										Mofang.onEvent(ProductListViewActivity.this,
												"对比添加按钮点击", "加第二个");
									}
								} else {
									Mofang.onEvent(ProductListViewActivity.this,
											"对比添加按钮点击", "加第一个");
								}
								Logs.v("devuser",
										"添加的为："
												+ javaBean.listViewDatas
														.get(position)
														.getShortName());
								// Stores the id as a string with its name and this list's type,
								// plus the image, then opens the comparison screen.
								service.addContrastProduct(
										javaBean.listViewDatas.get(position)
												.getId() + "",
										javaBean.listViewDatas.get(position)
												.getShortName(), productId);
								service.addProductImgUrl(javaBean.listViewDatas
										.get(position).getIdxPic());
								Intent intent = new Intent(
										ProductListViewActivity.this,
										ProductVsActivity.class);
								intent.putExtra("typeId", productId);
								intent.putExtra("productName", javaBean.listViewDatas
										.get(position).getShortName());
								intent.putExtra("isRightAdd",
										isVSActivityRightAdd);
								startActivity(intent);
							}
						});
			}

			if (javaBean.listViewDatas.size() > 0
					&& position < javaBean.listViewDatas.size()) {
				String url = javaBean.listViewDatas.get(position).getIdxPic();
				holder.url = url;
				holder.imageView.setTag(url);
				if (holder.superNoteBookImageView != null) {
					holder.superNoteBookImageView.setTag(holder.url);
				}
				if (javaBean.listViewDatas.get(position).isUltrabook()) {
					holder.superNoteBookImageView
							.setImageResource(R.drawable.product_ultrabook_logo);
					holder.superNoteBookImageView.setVisibility(View.GONE);
				} else {
					holder.superNoteBookImageView.setVisibility(View.GONE);
				}

				List<String> list = javaBean.listViewDatas.get(position)
						.getItems();
				// Cleared first so a recycled row does not keep old text; entries 1 and 2 are
				// shown only when the list has at least three items.
				holder.phoneOs.setText("");
				holder.phoneSize.setText("");
				if (list != null) {
					if (list.size() >= 3) {
						holder.phoneOs.setText(list.get(1) + "\t\t");
						holder.phoneSize.setText(list.get(2));
					}
				}
				holder.name.setText(javaBean.listViewDatas.get(position)
						.getShortName());
				// With no positive price, hotNew chooses the label: 0 shows 无报价, other values up
				// to 2 show 新品, and larger values such as 3 show 停产.
				if (javaBean.listViewDatas.get(position).getPrice() <= 0.0) { // 没有报价
					if (javaBean.listViewDatas.get(position).getHotNew() == 0) {
						holder.price.setText(" ￥无报价");
					} else if (javaBean.listViewDatas.get(position).getHotNew() <= 2) {
						holder.price.setText(" ￥ 新品");
					} else {
						holder.price.setText(" ￥ 停产");
					}
				} else {
					holder.price.setText("￥"
							+ String.valueOf(javaBean.listViewDatas.get(position)
									.getPrice()));
				}
				// The image view's tag was set to the URL above, and the default thumbnail is
				// shown until the load fills it.
				AsynLoadImageUtils.getInstance().loadAndFillImg(
						getApplicationContext(), holder.imageView, url, true);
			}
			return convertView;
		}

	}

	/**
	 * Pressing a sort option highlights it; releasing it restores the colors, closes the popup and
	 * reloads the list in that order.
	 */
	private class SortTextViewTouchListener implements OnTouchListener {

		private TextView t;
		private PopupWindow pop;
		private int sortIndex;
		private int orderNum;
		private final String[] BUTTON_TEXT = { "热度", "价高", "价低", "日期" };

		public SortTextViewTouchListener(TextView t, PopupWindow pop,
				int orderNum, int sortIndex) {
			this.t = t;
			this.pop = pop;
			this.orderNum = orderNum;
			this.sortIndex = sortIndex;
		}

		/**
		 * Clears the rows, resets the page to 1 and the count to 0, and re-attaches the adapter so
		 * the list rebuilds from nothing. order is assigned before handleUrl because handleUrl
		 * reads it. The same index selects the checkmark and the button label.
		 */
		private void reloadJsonFromNet(int order, int index) {
			//避免默认的字段都存在加载出重复数据
			javaBean.listViewDatas.clear();
			
			number = new AtomicInteger(1);
			adapter.count = 0;
			listView.setAdapter(adapter);
			ProductListViewActivity.this.order = order;
			jsonUrl = handleUrl();
			progressBar.setVisibility(View.VISIBLE);
			downJson();
			setImgVisible(index);
			selectionButton.setText(BUTTON_TEXT[index]);
		}

		private void setTxtBgColorAndDismissPop(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				t.setTextColor(Color.WHITE);
				t.setBackgroundResource(R.color.plain_blue);
				break;
			}
			case MotionEvent.ACTION_UP: {
				t.setTextColor(Color.BLACK);
				t.setBackgroundColor(Color.WHITE);
				if (pop.isShowing()) {
					pop.dismiss();
				}
				reloadJsonFromNet(orderNum, sortIndex);
				break;
			}
			}

		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			setTxtBgColorAndDismissPop(v, event);
			// Consuming the event lets this view go on to receive ACTION_UP, which triggers the
			// reload.
			return true;
		}

	}

	/**
	 * Exactly one checkmark, the one at index, stays visible.
	 */
	private void setImgVisible(int index) {
		for (int i = 0; i < imgViews.size(); i++) {
			if (i == index) {
				imgViews.get(i).setVisibility(View.VISIBLE);
			} else {
				imgViews.get(i).setVisibility(View.GONE);
			}
		}
	}

	private OnTouchListener onTouchlistener = new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			// Looks up the option's listener by the touched view's id.
			SortTextViewTouchListener stv = textViewTouchListenermaps.get(v
					.getId());
			stv.onTouch(v, event);
			return true;
		}
	};


	private class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Toggles the sort popup or goes back; any other view id does nothing.
			switch (v.getId()) {
			case R.id.online_product_sort_list_hint:
				if (pop.isShowing()) {
					pop.dismiss();
				} else {
					pop.showAsDropDown(v);
					pop.showAtLocation(selectionButton, Gravity.CENTER, 20, 20);
				}
				break;
			case R.id.product_listview_back:
				ProductListViewActivity.this.onBackPressed();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Reuses the service's parser but sends its fill callback to this activity.
	 */
	private class MyJSONParse extends OnlineApiService.ProductListViewActJSONParse {

		public MyJSONParse(ProductListViewJavaBean javaBean,
				List<ProductListBean> list) {
			super(javaBean, list);
		}
		@Override
		public void fillDataforAdapter(int size) {
			ProductListViewActivity.this.fillDataforAdapter(size);
		}
	}

	/**
	 * Views cached per row through the row's tag.
	 */
	class ViewHolder {
		ImageView imageView;
		ImageView superNoteBookImageView;
		String url;
		TextView name;
		TextView phoneOs;
		TextView phoneSize;
		TextView price;
		LinearLayout layout;
		Button vsBtn;
		FrameLayout vsLayoutFramLaout;
	}
	
	private void toastNoneProducts() {
		// Hides the spinner, since no page fill will follow.
		progressBar.setVisibility(View.GONE);
		Toast.makeText(ProductListViewActivity.this,"无相关产品!",Toast.LENGTH_SHORT).show();
	}

	private void showUltraLogo(boolean isFirst) {
		// Cleared so every later page only hides the banner.
		isFirstShowAnim = false;
		if (isFirst) {
			ultrabookBg.setVisibility(View.VISIBLE);
			Animation anim = AnimationUtils.loadAnimation(
					ProductListViewActivity.this, R.anim.push_out);
			ultrabookBg.setAnimation(anim);
			ultrabookBg.startAnimation(anim);
			// After three seconds a what == 1 message hides the banner on the handler's thread.
			new Thread() {
				@Override
				public void run() {
					Message msg = Message.obtain();
					try {
						Thread.sleep(3000);
						msg.what = 1;
						handlerUltraLogo.sendMessage(msg);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}.start();
		} else if (!isFirst) {
			ultrabookBg.setVisibility(View.GONE);
		}
	}

	private boolean isFirstShowAnim = true;
	SparseArray<ImageView> vsMap = new SparseArray<ImageView>();
	private ClickListener clickListener = new ClickListener();
	private TextView heatSort;
	private TextView priceHighSort;
	private TextView priceLowSort;
	private TextView dateSort;
	private ImageView heatYesImg;
	private ImageView priceHighYesImg;
	private ImageView priceLowYesImg;
	private ImageView dateYesImg; 
	private List<TextView> textViews = new ArrayList<TextView>();
	private List<ImageView> imgViews = new ArrayList<ImageView>();
	private Map<Integer,SortTextViewTouchListener> textViewTouchListenermaps = Collects.newHashMap();
	/**
	 * A Boolean in obj goes to showUltraLogo; the timer's what == 1 message hides the banner.
	 */
	private Handler handlerUltraLogo = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				boolean isFirst = (Boolean) msg.obj;
				showUltraLogo(isFirst);
			}
			if (msg.what == 1) {
				ultrabookBg.setVisibility(View.GONE);
			}
		}
	};

}
