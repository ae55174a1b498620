/*
 * Shows one article subcategory as a pull-to-refresh list whose channel name, feed URL, channel id
 * and advert value come from the launching intent. onCreate hands off to updateListView, which
 * wires up the list, footer and listeners. For the "行情" channel it also resolves a city and
 * rebuilds the feed URL from it, and a city picked in another screen comes back through
 * onActivityResult to do the same and reload. Each download goes through getInforMessageHandler,
 * which swaps the article list into InforAdapter. Scrolling to the footer lets loadListItemAsy
 * widen the adapter count and then hide the footer.
 */
package cn.com.fentara.android.browser.module.information;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.Channel;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.browser.module.autoproduct.CarCitySwitchActivity;
import cn.com.fentara.android.browser.utils.ChannelUtils;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.db.ArticleHisDBHelper;
import cn.com.fentara.android.common.pullrefresh.widget.PullToRefreshBase;
import cn.com.fentara.android.common.pullrefresh.widget.PullToRefreshListView;
import cn.com.fentara.android.common.ui.SimpleToast;
import cn.com.fentara.android.common.utils.PreferencesUtils;
import cn.com.fentara.android.framework.http.client.AsyncHttpClient;
import cn.com.fentara.android.framework.http.client.AsyncHttpResponseHandler;
import cn.com.fentara.android.framework.http.client.CacheParams;

import com.velrelin.android.basic.Mofang;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 资讯子分类Activity
 **/
public class InformationMoreItemActivity extends BaseActivity{

	public static final int INFORMATION_ARTICLE = 1;

	/**
	 * Fallback city name, used when no city is known or when the name matches no entry in
	 * citylList.
	 */
	private static String wholeCountryName = "全国";

	private List<HttpLoad.ItemInfor> articleList;

	/**
	 * Base of every URL built by getMarketUrlByCity; for other channels the feed URL comes whole
	 * from the intent.
	 */
	private static String INFOR_INTER_PREFIX = Config.getInterface("intf-mrobot-article-list");
	private InforAdapter inforAdapter;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Index of the last visible list position, refreshed on every scroll callback and compared
	 * with the adapter count when scrolling stops.
	 */
	private int lastItem;
	private ListView listView;
	private LayoutInflater mInflater;
	private DisplayMetrics dm;
	private View footerView;
	/**
	 * While true, stopping the scroll at the end of the list calls loadListItemAsy;
	 * loadListItemAsy clears it once every loaded article is shown, and each successful non-empty
	 * load sets it again.
	 */
	private boolean footerViewIsVisible = true;
	private View footLayout;
	private String channelName;
	private String channelUrl;
	private String channelAdvert;
	private TextView channelNameView;
	private ImageView refreshView;
	private String selectedChannelId;
	private List<String> lookArticleIds;
	private boolean scrollAble;
	private boolean isRefresh;
	private boolean isFirstLoadListData;
	private LinearLayout marketChannelLayout = null;
	private Button marketChannelButton = null;
	private List<Channel> citylList;
	private Channel selectCity;
	/**
	 * Column key for the viewed-article history; updateListView replaces the "00" default with the
	 * intent's channel id before onResume reads the history.
	 */
	private String nowColumnId = "00";
	private int pageSize;
	/**
	 * Area id appended to the market URL when Env.appID is 6; only getNewsCityName refreshes it
	 * from preferences.
	 */
	private String arearId = "1"; // 地区id

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information_more_item_activity);
		mInflater = getLayoutInflater();
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		isFirstLoadListData = true;
		// Must run after setContentView, since it looks up every view from the inflated layout.
		updateListView(); // 标题栏和listView改变
	}

	private String getNewsCityName() {
		// Reads the city name and the area id from the same preference store; storing the area id
		// as a side effect means the next getMarketUrlByCity call on app id 6 uses the matching
		// area.
		String newsCityName = PreferencesUtils.getPreference(this,
				"pcauto_car_serial_or_car_type", "CityName",
				"广州");
		arearId = PreferencesUtils.getPreference(this,
				"pcauto_car_serial_or_car_type", "areaId", "1");
		return newsCityName;
	}

	/**
	 * 添加ListView 底部布局
	 */
	public void addFooterView() {
		footerView = mInflater.inflate(R.layout.information_list_footer, null);
		footLayout = footerView.findViewById(R.id.footer_layout);
		// Added as a non-selectable row, with its inner layout hidden so it only appears after a
		// successful non-empty load makes footLayout visible.
		listView.addFooterView(footerView, null, false);
		footLayout.setVisibility(View.GONE);
	}

	/**
	 * 切换城市
	 */
	public void changeCity() {
		Intent intent = null;
		// App id 6 uses a different city picker, told which list to show by the "url-key" extra;
		// both pickers report back through onActivityResult, which ignores the request code.
		if (Env.appID == 6) {
			intent = new Intent(InformationMoreItemActivity.this,
					CarCitySwitchActivity.class);
			intent.putExtra("url-key", "news_quote");
		} else {
			intent = new Intent();
			intent.setClass(InformationMoreItemActivity.this,
					InformationSelectCityActivity.class);
		}

		startActivityForResult(intent, 0);
	}

	/**
	 * 根据城市加载行情 展示城市名
	 * 
	 * @param cityName
	 */
	public void dispalyCity(String cityName) {
		// A null or empty name falls back to the whole-country label, so the button text and the
		// lookup below always get a name.
		if (cityName == null || "".equals(cityName)) {
			cityName = wholeCountryName;
		}
		marketChannelButton.setText(cityName + "行情");
		// If the name has no matching entry, a bare Channel named with the whole-country label is
		// used, so selectCity is never null when getMarketUrlByCity reads it.
		selectCity = getSelectChannel(cityName);
		if (selectCity == null) {
			selectCity = new Channel();
			selectCity.setChannelName(wholeCountryName);
		}
		channelUrl = getMarketUrlByCity();
	}

	/**
	 * 通过城市名称 获取 切换Url
	 * 
	 * @return
	 */
	public String getMarketUrlByCity() {
		// The URL is the prefix plus "/" plus the selected channel id; on app id 6 it is replaced
		// by a fixed path carrying arearId as a query parameter, ignoring the chosen channel.
		String channelUrl = INFOR_INTER_PREFIX + "/"
				+ selectCity.getChannelId();
		if (Env.appID == 6) {
			channelUrl = INFOR_INTER_PREFIX + "/55555?areaId=" + arearId;
		}
		return channelUrl;
	}

	public Channel getSelectChannel(String channelName) {
		Channel desChannel = null;
		// The first channel whose name equals the argument wins, and null is returned when none
		// matches; citylList must already be filled by initCity, so this only works on the 行情
		// path.
		for (Channel channel : citylList) {
			if (channelName.equals(channel.getChannelName())) {
				desChannel = channel;
				break;
			}
		}
		return desChannel;
	}

	/**
	 * 初始化城市是数据
	 */
	public void initCity() {
		// 读取要显示的城市列表
		citylList = ChannelUtils.getClientChannelByIndex(this, 3);
		String cityName = "";
		// App id 6 takes the city, and with it the area id, from preferences; other apps use the
		// city cached by ChannelUtils.
		if (Env.appID == 6) {
			cityName = getNewsCityName();
		} else {
			cityName = ChannelUtils.getCacheCity();
		}
		// On app id 7 the city is read but not applied, so channelUrl stays the one passed in the
		// intent.
		if (Env.appID != 7) {
			dispalyCity(cityName);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any successful return from either city picker, whatever the request code, re-reads the
		// city from the same source initCity uses, then rebuilds the URL and reloads.
		if (resultCode == RESULT_OK) {
			String cityName = "";
			if (Env.appID == 6) {
				cityName = getNewsCityName();
			} else {
				cityName = ChannelUtils.getCacheCity();
			}
			updateSelectCity(cityName);
		}
	}

	/**
	 * 页面复原时 进行更新
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "资讯-更多文章列表");
		// Reloads the viewed ids for the current column each time the screen comes back, so an
		// article opened from this list shows as read on return.
		lookArticleIds = ArticleHisDBHelper
				.getLookArticlesByColumn(nowColumnId);
		inforAdapter.setLookArticleIds(lookArticleIds);
		inforAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	public void pudateChannelUrl(String cityName) {
		dispalyCity(cityName);
		channelUrl = getMarketUrlByCity();
	}

	public void updateInforList(boolean flag) {
		// The request is skipped only when channelUrl is the empty string; the flag passed in
		// becomes isRefresh and is also the third CacheParams argument.
		if (!"".equals(channelUrl)) {
			scrollAble = true;
			isRefresh = flag;
			System.out.println(channelUrl);
			CacheParams cacheParams = new CacheParams(1,
					3600, isRefresh);
			AsyncHttpClient.getHttpClientInstance().get(
					InformationMoreItemActivity.this, channelUrl, cacheParams,
					getInforMessageHandler);
		}
	}

	public void updateListView() {
		channelNameView = (TextView) findViewById(R.id.information_more_channel_name);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.information_more_listview);
		listView = mPullRefreshListView.getRefreshableView();

		Bundle bundle = getIntent().getExtras();
		channelName = bundle.getString("channelName");
		channelUrl = bundle.getString("channelUrl");
		selectedChannelId = bundle.getString("channelId");
		this.nowColumnId = selectedChannelId;
		channelAdvert = bundle.getString("channelAdvert");
		listView.setFadingEdgeLength(0);

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh() {
						updateInforList(true);
					}

				});

		refreshView = (ImageView) findViewById(R.id.information_more_refresh_btn);
		marketChannelLayout = (LinearLayout) findViewById(R.id.information_market_channel_moreitem_layout);
		marketChannelButton = (Button) findViewById(R.id.information_market_channel_more_city_btn);
		// This must come after marketChannelButton is found above, because initCity reaches
		// dispalyCity, which writes the button text.
		if (channelName.equals("行情")) {// 出现城市选择
			marketChannelLayout.setVisibility(View.VISIBLE);
			initCity();
		} else {
			marketChannelLayout.setVisibility(View.GONE);
		}
		// Needs listView from getRefreshableView above; the footer is added before setAdapter
		// further down.
		addFooterView();

		marketChannelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clickedView) {
				changeCity();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clicks before the first successful load, or after a load that returned no
				// articles, do nothing.
				if (articleList == null || articleList.size() <= 0) {
					return;
				}

				// The clicked position indexes articleList directly, and the article is recorded
				// in the history under nowColumnId, the same key onResume reads.
				HttpLoad.ItemInfor infor = articleList.get(position);
				// 记录已经查看
				ArticleHisDBHelper
						.insertLookHistory(nowColumnId, infor.getId());

				Intent intent = new Intent();
				intent.setClass(InformationMoreItemActivity.this,
						InformationArticleActivity.class);

				Bundle bundle = new Bundle();
				bundle.putString("id", infor.getId());
				bundle.putString("channelName", channelName);
				bundle.putString("channelId", selectedChannelId);
				bundle.putString("channelAdvert", channelAdvert);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		refreshView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				updateInforList(true);
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView listView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: a first visible position of 12 with 9 visible rows gives lastItem 20;
				// with 20 adapter rows, that is the position just past the last article.
				lastItem = firstVisibleItem + visibleItemCount - 1;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (footerViewIsVisible) {
					// More items are loaded only when the scroll comes to rest with lastItem equal
					// to the adapter count and at least one article loaded.
					boolean cond1 = (inforAdapter.getCount() == lastItem);
					boolean cond2 = (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
					boolean cond3 = (articleList != null && articleList.size() > 0);
					if (cond1 && cond2 && cond3) {
						loadListItemAsy();
					}
				}
			}

		});

		// The adapter is created only when both name and URL are non-empty; it starts with the
		// still-null articleList and gets its data from getInforMessageHandler.
		if (!(channelName == null) && !("".equals(channelName))
				&& !(channelUrl == null) && !("".equals(channelUrl))) {
			channelNameView.setText(channelName);
			inforAdapter = new InforAdapter(this, articleList);
			listView.setAdapter(inforAdapter);
			listView.setSelection(0);
			
		}
		
		mPullRefreshListView.showRefreshingView();
	}

	/**
	 * 展开更多列表项
	 */
	public void loadListItemAsy() {
		// Both branches set the count to the full list size; the second also hides the footer and
		// stops further triggers. Example: after a load of 20 articles, onSuccess has already set
		// the count to 20, so the first trigger takes the else branch.
		int count = inforAdapter.getCount();
		if (count < articleList.size()) {
			inforAdapter.setCount(articleList.size());
		} else {
			inforAdapter.setCount(articleList.size());
			footLayout.setVisibility(View.GONE); // 隐藏底部布局
			footerViewIsVisible = false;
		}
		inforAdapter.notifyDataSetChanged();
	}

	public void updateSelectCity(String cityName) {
		dispalyCity(cityName);
		channelUrl = getMarketUrlByCity();
		System.out.println("****bao" + channelUrl);
		// Reloads with the refresh flag set, then scrolls to the top, so a city switch does not
		// keep the old city's scroll position.
		updateInforList(true); // 行情切换 更新列表
		listView.setSelection(0);
	}

	private AsyncHttpResponseHandler getInforMessageHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onFailure(Throwable error, String content) {
			// Any failure shows a network toast and ends the pull-to-refresh animation, leaving
			// the current rows in place.
			SimpleToast.show(InformationMoreItemActivity.this,
					getString(R.string.hit_network_failure),
					Toast.LENGTH_SHORT);
			mPullRefreshListView.onRefreshComplete();
		}

		@Override
		public void onSuccess(String inforString) {
			Map<String, List<HttpLoad.ItemInfor>> inforMap = null;
			try {
				// A null or empty body and any parse exception all leave inforMap null, which
				// leads to the parse-failure toast below.
				if (inforString != null && !("".equals(inforString))) {
					inforMap = HttpLoad.getItemInforMap(inforString);
				}
			} catch (JSONException e) {
				Log.e(TAG, "prase json error");
				e.printStackTrace();
			} catch (Exception e) {
				Log.e(TAG, "load jsonstring error");
				e.printStackTrace();
			}

			if (inforMap == null) {
				SimpleToast.show(InformationMoreItemActivity.this,
						getString(R.string.hit_prase_json_failure),
						Toast.LENGTH_SHORT);
			} else {
				// articleList is replaced whatever the reply holds, but the adapter is only
				// updated when the new list is non-empty, so an empty reply keeps the old rows on
				// screen.
				articleList = inforMap.get("articleList");
				if (articleList != null && articleList.size() > 0) {
					// The count, list and scroll position are reset together and the footer is
					// shown, so scrolling to the end can trigger loadListItemAsy again.
					pageSize = articleList.size();
					inforAdapter.setArticleList(articleList);
					inforAdapter.setCount(pageSize);

					inforAdapter.notifyDataSetChanged();
					listView.setSelection(0);
					footLayout.setVisibility(View.VISIBLE);
					footerViewIsVisible = true;
					if (isFirstLoadListData) {
						isFirstLoadListData = false;
					}
				}
			}
			// Reached on every successful reply, parsed or not, so the refresh indicator is closed
			// in each success path.
			mPullRefreshListView.onRefreshComplete();
		}

	};

	private static final String TAG = InformationMoreItemActivity.class
			.getSimpleName();

}
