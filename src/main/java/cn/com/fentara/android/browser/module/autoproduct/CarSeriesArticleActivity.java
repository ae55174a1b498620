/*
 * Shows a paged list of articles for one car series. onCreate builds the list view with a footer,
 * reads the series id from the launching intent, builds a page URL and starts an asynchronous GET.
 * The GET's handler parses the JSON into CarArticleInfo and either refills or extends
 * articleListInfos. Scrolling to the footer and stopping increments pageNo, rebuilds the URL and
 * loads the next page, so pageNo, currentPage and pageCount together decide whether a response
 * replaces or extends the list. The adapter draws rows from that shared list but takes its row
 * count from its own count field, and tapping a row opens the article detail screen with that
 * row's id.
 */
package cn.com.fentara.android.browser.module.autoproduct;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.browser.module.information.InformationArticleActivity;
import cn.com.fentara.android.browser.module.onlineproduct.OnlineApiService;
import cn.com.fentara.android.common.utils.Logs;
import cn.com.fentara.android.common.ui.SimpleToast;
import cn.com.fentara.android.common.utils.Utils;
import cn.com.fentara.android.framework.http.client.AsyncHttpClient;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.android.framework.http.client.JsonHttpResponseHandler;

import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CarSeriesArticleActivity extends BaseActivity {
	private static final String TAG = CarSeriesArticleActivity.class
			.getSimpleName();
	protected ListView articleListView;
	protected LinearLayout footLayout;
	protected String jsonUrl;
	protected String carSerialId;
	/**
	 * Shared by the response handler, the adapter and the click listener; pages pile up here in
	 * load order.
	 */
	protected List<CarArticleInfo.CarArticleListInfo> articleListInfos = new ArrayList<CarArticleInfo.CarArticleListInfo>(); // 车型整列表数据
	protected TextInfoAdapter articleAdapter;// 配置列表数据适配器
	/**
	 * Static, set in onCreate and used for row inflation and the detail intent, so it holds the
	 * most recently created instance.
	 */
	private static Context context;
	private ProgressBar progsBar;
	private OnlineApiService service;
	/**
	 * Page being requested; advanced by the scroll listener and set back to currentPage on
	 * failure.
	 */
	private int pageNo = 1; // 页码
	/**
	 * Set when the list was empty after the last response, so onResume can repeat the empty-data
	 * toast.
	 */
	private boolean showDateEmptyToast;
	protected String ASSET_URL_KEY = "intf-product-article-list";
	/**
	 * Position of the lowest visible row, counting the footer view, as computed in onScroll.
	 */
	private int lastItemPos = 0; // 获得最后的item在list里面的位置
	/**
	 * Last page whose response was applied; cleanList compares it with pageNo to choose between
	 * replacing and appending.
	 */
	private int currentPage = 1;
	/**
	 * Total pages reported by the server; stays 0 until the first success, which keeps the scroll
	 * listener from paging earlier.
	 */
	private int pageCount;

	/**
	 * Parsed response: paging values kept as strings plus the rows of one page; onSuccess turns
	 * pageCount into an int.
	 */
	public static class CarArticleInfo {
		private String pageNo;
		private String pageSize;
		private String pageCount;
		private List<CarArticleListInfo> carArtleListInfos;

		public static class CarArticleListInfo {
			private String id;
			private String commentNum;
			private String channel;
			private String title;
			private String image; // 图片

			public String getChannel() {
				return channel;
			}

			public String getCommentNum() {
				return commentNum;
			}

			public String getId() {
				return id;
			}

			public String getImage() {
				return image;
			}

			public String getTitle() {
				return title;
			}

			public void setChannel(String channel) {
				this.channel = channel;
			}

			public void setCommentNum(String commentNum) {
				this.commentNum = commentNum;
			}

			public void setId(String id) {
				this.id = id;
			}

			public void setImage(String image) {
				this.image = image;
			}

			public void setTitle(String title) {
				this.title = title;
			}

		}

		public List<CarArticleListInfo> getCarArtleListInfos() {
			return carArtleListInfos;
		}

		public String getPageCount() {
			return pageCount;
		}

		public String getPageNo() {
			return pageNo;
		}

		public String getPageSize() {
			return pageSize;
		}

		public void setCarArtleListInfos(
				List<CarArticleListInfo> carArtleListInfos) {
			this.carArtleListInfos = carArtleListInfos;
		}

		public void setPageCount(String pageCount) {
			this.pageCount = pageCount;
		}

		public void setPageNo(String pageNo) {
			this.pageNo = pageNo;
		}

		public void setPageSize(String pageSize) {
			this.pageSize = pageSize;
		}
	}

	private JsonHttpResponseHandler myHandler = new JsonHttpResponseHandler() {

		@Override
		public void onFailure(Throwable error, String content) {
			hideProgress();
			// Step back to the last loaded page so the failed page is requested again.
			if (pageNo > currentPage) {
				pageNo = currentPage;
			}
			// After the step back, pageNo is the last loaded page, so the footer is removed only
			// if that page was the final one; otherwise it is hidden but keeps its space.
			if (pageNo == pageCount) {
				footLayout.setVisibility(View.GONE);
			} else {
				footLayout.setVisibility(View.INVISIBLE);
			}
			SimpleToast.showNetworkException(getApplicationContext());

		}

		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			CarArticleInfo carArticleInfo = service.getCarArticleInfo(response);
			// Integer.valueOf throws if the response carries no numeric page count.
			pageCount = Integer.valueOf(carArticleInfo.getPageCount());
			System.out.println("*****pageCount:" + pageCount);
			// Must run before addAll: a response for the page already shown replaces the list,
			// while a response for a new page is appended.
			cleanList();
			articleListInfos.addAll(carArticleInfo.getCarArtleListInfos());
			// The adapter reports this field, not the list size, so it must be updated before
			// notifyDataSetChanged.
			articleAdapter.count = articleListInfos.size();
			showDateEmptyToast = false;
			// The check is on the whole list, so an empty later page after earlier rows shows no
			// toast.
			if (articleAdapter.count == 0) {
				showDateEmptyToast = true;
				SimpleToast.show(getApplicationContext(), "暂无数据", Toast.LENGTH_SHORT);
			}

			Logs.v("devlog", "size = " + articleAdapter.count);
			hideProgress();
			if (pageNo == pageCount) {
				footLayout.setVisibility(View.GONE);
			} else {
				footLayout.setVisibility(View.INVISIBLE);
			}
			articleAdapter.notifyDataSetChanged();
		}

	};

	/**
	 * Example: the first load has pageNo 1 and currentPage 1, so the empty list is cleared and
	 * page 1 filled; after scrolling, pageNo 2 differs, so currentPage becomes 2, nothing is
	 * cleared, and page 2 is appended.
	 */
	private void cleanList() {

		if (currentPage == pageNo) {
			if (articleListInfos != null) {
				articleListInfos.clear();
			}
		} else {
			currentPage = pageNo;
		}
	}

	/**
	 * Reads the id only if none is set yet; the intent must carry extras, since getExtras returns
	 * null otherwise and the next line throws.
	 */
	private void getCarSerialId() {
		if (carSerialId == null) {
			Bundle bundle = this.getIntent().getExtras();
			String str = bundle.getString("carSerialId");
			if (str != null) {
				carSerialId = str;
			}
		}
	}

	private void loadData() {
		// Responses go to myHandler, which updates the shared list and the paging state.
		CacheParams params = new CacheParams(1, 60 * 60, false);
		AsyncHttpClient.getHttpClientInstance().get(this, jsonUrl, params,
				myHandler);
	}

	private void setListViewOnItemClick(ListView listView) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// 跳转至资讯详情页面
				Intent intent = new Intent(context,
						InformationArticleActivity.class);
				// Guards against a position past the loaded rows; in that case the detail screen
				// starts without an id.
				if (articleListInfos != null && articleListInfos.size() > pos) {
					intent.putExtra("id", articleListInfos.get(pos).getId());
				}
				startActivity(intent);
			}
		});
	}

	private void setListViewOnScrollListener(ListView listView) {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: with 10 rows the footer sits at position 10; if rows 5 through 10 are
				// visible, 5 + 6 - 1 = 10, equal to getCount, which marks the footer as reached.
				lastItemPos = firstVisibleItem + visibleItemCount - 1;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 正常加载下一页
				if (lastItemPos == articleAdapter.getCount()
						&& pageNo < pageCount) {
					// Paging waits until scrolling stops, so one fling to the bottom triggers a
					// single request.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						pageNo++;
						if (pageNo > pageCount) {// 最后一页不再加载
							footLayout.setVisibility(View.GONE);
						} else {
							// The URL embeds pageNo, so it must be rebuilt after the increment and
							// before loadData.
							initJSONUrl();
							footLayout.setVisibility(View.VISIBLE);
							loadData();
						}
					}
				}

			}
		});
	}

	/**
	 * 初始化内容列表 若需更详细的定制需在子类中全部重写
	 */
	protected void initContentList() {

	}

	/**
	 * 初始化加载更多按钮
	 */
	protected void initFootView() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.information_list_footer, null);
		// Added as not selectable, so taps on the footer do not reach the item click listener.
		articleListView.addFooterView(view, null, false);
		footLayout = (LinearLayout) view.findViewById(R.id.footer_layout);
		footLayout.setVisibility(View.GONE);
	}

	/**
	 * 初始化内容列表头部 若需更详细的定制需在子类中全部重写
	 */
	protected void initHeadView() {

	}

	/**
	 * 初始化json链接
	 */
	protected void initJSONUrl() {
		/* 到Asset的url中根据key拿取url */
		jsonUrl = Config.getInterface(ASSET_URL_KEY);
		if (jsonUrl != null) {
			// Example: with carSerialId 42 and pageNo 2, "42?pageNo=2&pageSize=10" is appended to
			// the interface URL; if the key yields no URL, jsonUrl stays null.
			jsonUrl = jsonUrl + carSerialId + "?pageNo=" + pageNo
					+ "&pageSize=10";
			Logs.v(TAG, "jsonUrl = " + jsonUrl);
		}
	}

	/**
	 * 初始化界面布局
	 * 
	 * @param resId
	 *            要设置的界面布局资源id
	 */
	protected void initLayout(int resId) {
		setContentView(resId);
	}

	/**
	 * 初始化ListView
	 */
	protected void initListView() {
		articleListView = (ListView) findViewById(R.id.car_series_article_act_listview);
		((RelativeLayout) findViewById(R.id.header)).setVisibility(View.GONE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, 0);
		// Header and footer are added before setAdapter, which older ListView versions require.
		initHeadView();
		initFootView();
		articleAdapter = new TextInfoAdapter();
		articleListView.setAdapter(articleAdapter);

		setListViewOnItemClick(articleListView);
		setListViewOnScrollListener(articleListView);
		progsBar = (ProgressBar) findViewById(R.id.car_series_article_loadprogress);

	}

	/**
	 * 初始化标题中的内容并获得返回按钮
	 * 
	 * @param titleStr
	 *            要设置的标题文字
	 * @return 返回Button按钮
	 */
	protected Button initTitle(String titleStr) {
		// Rejects an empty title with IllegalArgumentException before touching the header.
		if (Utils.nullStrToEmpty(titleStr).equals("")) {
			throw new IllegalArgumentException("titleStr为空");
		}

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.header);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 0, 0, 0);
		layout.setLayoutParams(layoutParams);
		layout.setVisibility(View.VISIBLE);

		Button backBtn = (Button) findViewById(R.id.btn);
		TextView textView = (TextView) layout.findViewById(R.id.text);
		textView.setText(titleStr);
		// The back button is hidden, yet still returned to the caller.
		backBtn.setVisibility(View.GONE);
		return backBtn;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// service and context are set first because the response handler and the adapter read
		// them.
		service = OnlineApiService.getInstance(this);
		context = this;
		super.onCreate(savedInstanceState);
		initLayout(R.layout.car_series_article_activity);
		initListView();
		// The series id must be read before initJSONUrl, which appends it to the URL.
		getCarSerialId();
		initJSONUrl();
		initContentList();
		loadData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "车系终端-文章");
		if (showDateEmptyToast && articleListInfos.size() == 0) {
			SimpleToast.show(this, "暂无数据", Toast.LENGTH_SHORT);
		}
		// Hides the loading footer whenever the screen returns, including right after onCreate.
		footLayout.setVisibility(View.GONE);
		Logs.v("devlog", "jsonUrl = " + jsonUrl);
	}

	public void hideProgress() {
		progsBar.setVisibility(View.GONE);
	}

	public void showProgress() {
		progsBar.setVisibility(View.VISIBLE);
	}

	/********************************* 自定义适配器 TextInfoAdapter *************************************/

	class TextInfoAdapter extends BaseAdapter {
		/**
		 * Row count shown by the list; written only by onSuccess.
		 */
		int count;

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int pos) {
			// Returns the position itself; row data is read from articleListInfos directly.
			return pos;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.car_serial_article_listview_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Clears the recycled row first, so a position outside the list shows blanks rather
			// than a previous row's text.
			holder.setAdmin(pos, holder);
			holder.setAdapterInfo(pos, holder);
			return convertView;
		}

		/********************************* 缓存对象 ViewHolder **************************************/

		private class ViewHolder {
			TextView title; // 标题
			TextView price; // 频道
			TextView commentNum; // 评论

			public ViewHolder(View view) {

				title = (TextView) view
						.findViewById(R.id.car_serials_article_listview_title);
				price = (TextView) view
						.findViewById(R.id.car_serials_article_listview_price);
				commentNum = (TextView) view
						.findViewById(R.id.car_serials_article_listview_comment);

			}

			void setAdapterInfo(int pos, ViewHolder holder) {
				if (articleListInfos != null) {
					String commentNum_ = "";
					if (articleListInfos.size() > pos) {
						holder.title.setText(articleListInfos.get(pos)
								.getTitle());
						holder.price.setText(articleListInfos.get(pos)
								.getChannel());
						commentNum_ = articleListInfos.get(pos).getCommentNum();
					}
					// A count of exactly "0" is replaced by a fixed prompt label; any other value,
					// including the empty default, is shown as it is.
					if (commentNum_ != null && commentNum_.equals("0")) {
						holder.commentNum.setText("抢沙发");
					} else {
						holder.commentNum.setText(commentNum_);
					}
				}
			}

			void setAdmin(int pos, ViewHolder holder) {

				holder.title.setText("");
				holder.price.setText("");
				holder.commentNum.setText("");
			}

		}
	}
}
