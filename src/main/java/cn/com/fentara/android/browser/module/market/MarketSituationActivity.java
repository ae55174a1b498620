/*
 * Shows market articles as a list under a horizontal row of category tabs built from the "market"
 * config entries. Tapping a tab or the refresh image calls InforAdapter.updateInforList, which
 * increments loadId and runs updateThread on a new thread. That thread downloads or reads cached
 * JSON and posts a result code to myHandler, which drops any message from an earlier load. While
 * loading, the adapter shows six blank rows, and the first result shows up to six articles.
 * Scrolling to the footer calls loadListItem, which prefetches images off the UI thread and then
 * adds five rows at a time until the list runs out.
 */
package cn.com.fentara.android.browser.module.market;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.FentaraBrowser;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.information.AsyncImageLoader;
import cn.com.fentara.android.browser.module.information.HttpLoad;
import cn.com.fentara.android.browser.module.information.InformationArticleActivity;
import cn.com.fentara.android.browser.module.information.InformationBrowserActivity;
import cn.com.fentara.android.browser.module.information.NavigationTextView;
import cn.com.fentara.android.common.utils.HttpUtils;

import com.velrelin.android.basic.Mofang;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class MarketSituationActivity extends ListActivity {

	/**
	 * The log tag is taken from InformationBrowserActivity's simple name, so log lines from here
	 * carry that tag.
	 */
	private final static String TAG = InformationBrowserActivity.class.getSimpleName();
	private HttpLoad httpLoad = new HttpLoad();
	/**
	 * Articles of the current tab, set by myHandler case 0; null until the first load succeeds,
	 * and read by getView, paging and row clicks.
	 */
	private List<HttpLoad.ItemInfor> articleList;
	private List<Config.ConfigItem> configList;
	
	private ListView listView;
	private LayoutInflater mInflater;
	private InforAdapter inforAdapter;
	private View footerView;
	private View footLayout;
	private ProgressBar listProgressBar;
	private ProgressBar refreshProgressBar;
	private ImageView refreshView;
	
	private DisplayMetrics dm;
	private int navigationWidth;
	/**
	 * True from updateInforList until a load succeeds; while set, getView fills rows with blanks
	 * instead of reading articleList.
	 */
	private boolean isFirstLoadListData;
	
	private List<NavigationTextView> inforTitles = new ArrayList<NavigationTextView>();
	/**
	 * url and isRefresh are written by updateInforList and read by updateThread when it starts, so
	 * each load uses the values of the call that launched it.
	 */
	private String url;
	private boolean isRefresh;
	/**
	 * Cleared when paging reaches the end of articleList; tab taps and refresh set it again and
	 * show the footer.
	 */
	private boolean footerViewIsVisible = true;
	/**
	 * Guards paging: loadListItem clears it and its handler sets it back, so only one page load
	 * runs at a time; updateInforList also resets it.
	 */
	private boolean scrollAble;
	/**
	 * Index of the last visible ListView position, footer included, kept by onScroll.
	 */
	private int lastItem;
	/**
	 * Load counter incremented by each updateInforList; volatile because updateThread reads it on
	 * its own thread and tags its message with it.
	 */
	private volatile int loadId;
	
	/**
	 * Opens the tapped article in InformationArticleActivity with its URL and id as extras; the
	 * guard skips taps while no articles are loaded.
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if(articleList != null && articleList.size() > 0) {
			HttpLoad.ItemInfor inforItem = articleList.get(position);
			Intent intent = new Intent();
			intent.setClass(this, InformationArticleActivity.class);
			Bundle data = new Bundle();
			data.putString("articleUrl", inforItem.getUrl());
			data.putString("id", inforItem.getId());
			intent.putExtras(data);
			startActivity(intent);
		}
	}
	
	/**
	 * Leaves the app instead of going back, passing the parent activity to the application's exit.
	 */
	public void onBackPressed() {
		//设置返回键为退出程序
		((FentaraBrowser)getApplication()).exit(getParent());
	}
	
	protected void onResume() {
		super.onResume();
		// Passes this activity and its page label to Mofang.onResume; onPause makes the matching
		// call.
		Mofang.onResume(this, "资讯-行情");
	}
	
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to Config.initWithoutNetwork when no config entries are loaded, since
		// updateListView builds its tabs from the market config.
		if (Config.getConfigSize() < 1){
			Config.initWithoutNetwork(this);
		}
		setContentView(R.layout.market_situation_activity);
		mInflater = getLayoutInflater();
		dm = new DisplayMetrics();
		// Screen metrics must be filled before updateListView, which divides the screen width
		// between tabs.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		updateListView();
	}
	
	/**
	 * Runs on the UI thread and applies updateThread results: 0 carries the article list, 1 means
	 * no articles, 2 a network failure and 3 a JSON failure.
	 */
	private Handler myHandler = new Handler(){
		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Drops results of a load replaced by a later updateInforList, e.g. a reply tagged 3
			// that arrives after a tab switch has moved loadId to 4.
			if (msg.arg1 != loadId) {
				return;
			}
			switch (msg.what) {
			case 0:
				articleList = (List<HttpLoad.ItemInfor>) msg.obj;
				isFirstLoadListData = false;
				// The first page shows up to 6 rows, capped at the size of articleList, since
				// getView indexes articleList directly.
				inforAdapter.setCount(Math.min(6, articleList.size()));
				inforAdapter.notifyDataSetChanged();
				// The footer appears only once articles are shown, so scrolling to it can start
				// paging.
				footLayout.setVisibility(View.VISIBLE);
				// Hides whichever indicator updateInforList showed: the list bar for tab loads, or
				// the header bar for refresh, restoring the refresh image.
				if(!isRefresh) {
					listProgressBar.setVisibility(View.INVISIBLE);
				} else {
					refreshProgressBar.setVisibility(View.INVISIBLE);
					refreshView.setVisibility(View.VISIBLE);
				}
				break;
			case 1:
				hideLoadProgress();
				break;
			case 2:
				Toast.makeText(MarketSituationActivity.this, getString(R.string.hit_network_failure), Toast.LENGTH_SHORT).show();
				hideLoadProgress();
				break;
			case 3:
				Toast.makeText(MarketSituationActivity.this, getString(R.string.hit_prase_json_failure), Toast.LENGTH_SHORT).show();
				hideLoadProgress();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Copies loadId and url first, so its result is tied to the request that started it even if
	 * another load begins meanwhile.
	 */
	Runnable updateThread = new Runnable() {
		public void run() {
			final int id = loadId;
			final String loadUrl = url;
			boolean isNetWorkFailed = false;
			File cacheFile = null;
			try {
				// A failed download sets isNetWorkFailed; a stale cached copy is then tried and
				// clears the flag if found.
				cacheFile = HttpUtils.downloadWithCache(loadUrl, 1, 3600, isRefresh);
			} catch (Exception e) {
				Log.e(TAG, "load json error");
				e.printStackTrace();
				isNetWorkFailed = true;
			}
			if (isNetWorkFailed){
				//强制要求获取缓存文件
				try {
					cacheFile = HttpUtils.getCacheIgnoreExpire(loadUrl);
					if (cacheFile != null){
						isNetWorkFailed = false;
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(isNetWorkFailed) {
				Message msg = new Message();
				msg.what = 2;
				msg.arg1 = id;
				myHandler.sendMessage(msg);
			} else {
				// The article list is the "article" entry of the map parsed from the file's JSON
				// with the "market" key.
				String infoJsonStr = httpLoad.getJsonStrByFile(cacheFile);
				Map<String, List<HttpLoad.ItemInfor>> inforItemList = null;
				try {
					inforItemList = httpLoad.getItemInforMap(infoJsonStr, "market");
				} catch (JSONException e) {
					Log.e(TAG, "prase json error");
					e.printStackTrace();
				} catch (Exception e) {
					Log.e(TAG, "prase json error");
					e.printStackTrace();
				}
				// A parse failure leaves the map null and shows the JSON error toast. A map with
				// no articles sends message 1, which only hides the progress indicator.
				if(inforItemList == null) {
					Message msg = new Message();
					msg.what = 3;
					msg.arg1 = id;
					myHandler.sendMessage(msg);
				} else {
					List<HttpLoad.ItemInfor> loadedList = inforItemList.get("article");
					if(loadedList !=null && loadedList.size() > 0) {
						Message msg = new Message();
						msg.what = 0;
						msg.arg1 = id;
						msg.obj = loadedList;
						myHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 1;
						msg.arg1 = id;
						myHandler.sendMessage(msg);
					}
				}
			}
		}
	};
	
	/**
	 * Builds the tab strip, footer, scroll and refresh listeners, then the adapter. The adapter
	 * comes last because its constructor starts the first load and highlights the first tab, and
	 * that needs the progress bars, inforTitles and configList set here.
	 */
	public void updateListView() {
		configList = Config.getConfig("market");
		listView = getListView();
		listProgressBar = (ProgressBar)findViewById(R.id.market_navigation__refresh_loadprogress);
		refreshProgressBar = (ProgressBar)findViewById(R.id.market_header_refresh_loadprogress);
		addFooterView();
		LinearLayout layout = (LinearLayout)findViewById(R.id.market_scroll_view_layout);
		HorizontalScrollView hscroll = (HorizontalScrollView)findViewById(R.id.market_title_view);
		hscroll.setBackgroundDrawable(null);
		if(configList != null) {
			// At most five tabs share the screen width: a 1080px screen gives 216px each for 8
			// tabs, which then scroll sideways, and 360px each for 3 tabs.
			if(configList.size() > 5) {
				navigationWidth = dm.widthPixels/5;
			} else {
				navigationWidth = dm.widthPixels/configList.size();
			}
		}
		for(int i = 0; i < configList.size(); i++) {
			Config.ConfigItem tempItem = configList.get(i);
			final String titleUrl = tempItem.getUrl();
			final NavigationTextView titleView = new NavigationTextView(this);
			titleView.setText(tempItem.getName());
			titleView.setTitleUrl(titleUrl);
			ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(navigationWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.title_text_size));
			titleView.setBackgroundResource(R.drawable.information_top_navigation);
			titleView.setTextColor(0xffffffff);
			titleView.setGravity(Gravity.CENTER);
			layout.addView(titleView, params);
			final int index = i;
			// A tab tap highlights it, loads its URL without forcing a refresh, jumps to the top
			// and shows the footer again if paging had hidden it.
			titleView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					NavigationTextView titleTempView = (NavigationTextView) v;
					setViewBg(titleTempView);
					inforAdapter.updateInforList(titleUrl, index, false);
					listView.setSelection(0);
					if(!footerViewIsVisible) {
						footLayout.setVisibility(LinearLayout.VISIBLE);
						footerViewIsVisible = true;	
					}
				}
			});
			inforTitles.add(titleView);
		}
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(footerViewIsVisible) {
					// Pages only when scrolling stops with the footer as the last visible row. The
					// footer's position equals the adapter count, so a count of 6 puts it at 6,
					// and lastItem 6 means it is in view.
					if(inforAdapter.getCount() == lastItem && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						if(scrollAble) {
							if(articleList != null && articleList.size() > 0) {
								loadListItem();
							}
						}
					}
				}
			}
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem+visibleItemCount-1;
			}
		});
		refreshView = (ImageView)findViewById(R.id.app_loading);
		// Refresh reloads the tab that setViewBg marked selected, passing true so updateThread
		// hands isRefresh to downloadWithCache; nothing happens if no tab is selected.
		refreshView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NavigationTextView titleTempView = null;
				for(int i = 0; i < inforTitles.size(); i++) {
					titleTempView = inforTitles.get(i);
					if(titleTempView.isSelected()) {
						setViewBg(titleTempView);
						inforAdapter.updateInforList(titleTempView.getTitleUrl(), i, true);
						listView.setSelection(0);
						if(!footerViewIsVisible) {
							footLayout.setVisibility(LinearLayout.VISIBLE);
							footerViewIsVisible = true;
						}
						break;
					}
				}
			}
		});
		
		inforAdapter = new InforAdapter();
		listView.setAdapter(inforAdapter);
	}
	
	/**
	 * Matches tabs by their shown text: the match gets the current background and the selected
	 * flag, the others are reset. The selected flag is how refresh finds the current tab.
	 */
	public void setViewBg(NavigationTextView clickView) {
		for(NavigationTextView tempView : inforTitles) {
			if(tempView.getText().equals(clickView.getText())) {
				clickView.setBackgroundResource(R.drawable.information_top_navigation_current);
				tempView.setSelected(true);
			} else {
				tempView.setBackgroundResource(R.drawable.information_top_navigation);
				tempView.setSelected(false);
			}
		}
	}
	
	/**
	 * Same indicator choice as handler case 0, used for results that bring no articles.
	 */
	private void hideLoadProgress() {
		if(!isRefresh) {
			listProgressBar.setVisibility(View.INVISIBLE);
		} else {
			refreshProgressBar.setVisibility(View.INVISIBLE);
			refreshView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Added before setAdapter in updateListView, as older Android versions require, and as not
	 * selectable, so taps on it do not reach onListItemClick. It stays gone until the first page
	 * arrives.
	 */
	public void addFooterView() {
		footerView = mInflater.inflate(R.layout.information_list_footer, null);
		footLayout = footerView.findViewById(R.id.footer_layout);
		listView.addFooterView(footerView, null, false);
		footLayout.setVisibility(LinearLayout.GONE);
	}
	
	/**
	 * The row count is set from outside rather than taken from articleList, so the list can show
	 * six blank rows during a load and then grow page by page.
	 */
	public class InforAdapter extends BaseAdapter {
		private int count;
		private final Drawable defaultDrawable; 
		public InforAdapter() {
			defaultDrawable = getResources().getDrawable(R.drawable.app_thumb_default_80_60);
			// Starts loading the first config entry and highlights the first tab, so configList
			// and inforTitles must not be empty here.
			updateInforList(configList.get(0).getUrl(), 0, false);
			setViewBg(inforTitles.get(0));
		}

		public void setCount(int count) {
			this.count = count;
		}

		public int getCount() {
			return count;
		}

		public Object getItem(int position) {
			// Returns the position itself; rows are read from articleList by position instead.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rebinds recycled rows through ViewHolder. For a loaded list it uses the image path in
		 * AsyncImageLoader.imageFileCache when that file exists; otherwise it shows the
		 * placeholder and fetches the image in the background.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder ;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.market_list_item, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.market_article_title);
				holder.image = (ImageView)convertView.findViewById(R.id.market_image);
				holder.tags = (TextView)convertView.findViewById(R.id.market_article_tags);
				holder.tagsIcon = (ImageView) convertView.findViewById(R.id.market_article_tags_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (!isFirstLoadListData) {
				final String imageUrl = articleList.get(position).getImage();
				// Stores the row's URL so the async callback can tell whether the row was reused
				// for another article.
				holder.imageUrl = imageUrl;
				holder.title.setText(articleList.get(position).getTitle());
				
				if (AsyncImageLoader.imageFileCache.containsKey(imageUrl) && AsyncImageLoader.imageFileCache.get(imageUrl) != null && new File(AsyncImageLoader.imageFileCache.get(imageUrl)).exists()) {
					String path = AsyncImageLoader.imageFileCache.get(imageUrl);
					Drawable cacheDrawable = AsyncImageLoader.getDrawableByFile(new File(path));
					// A cached file that does not decode falls back to the default thumbnail.
					if (cacheDrawable == null) {
						holder.image.setImageDrawable(getResources().getDrawable(R.drawable.app_thumb_default_80_60));
					} else {
						holder.image.setImageDrawable(cacheDrawable);
					}
				} else {

					holder.image.setImageDrawable(defaultDrawable);
					AsyncImageLoader.getInstance().loadDrawable(articleList.get(position).getImage(), new AsyncImageLoader.ImageCallback() {
								public void imageLoaded(Drawable imageDrawable, String imageUrl2) {
									if (imageDrawable == null) {
										holder.image.setImageDrawable(defaultDrawable);
									} else {
										// Sets the loaded image only if the row still shows the
										// placeholder for the same image URL, so a callback for a
										// recycled row does not show another article's image.
										if (defaultDrawable
												.equals(holder.image.getDrawable().getCurrent())
												&& TextUtils.equals(imageUrl, holder.imageUrl)) {
											holder.image.setImageDrawable(imageDrawable);
										}
									}
								}
							});
				}
				holder.tags.setText(articleList.get(position).getSummary());
				holder.tagsIcon.setImageResource(R.drawable.market_list_item_tags_icon);
			} else {
				// Blank row shown while loading; clearing imageUrl stops a pending callback from
				// filling it.
				holder.imageUrl = null;
				holder.title.setText("");
				holder.image.setImageDrawable(getResources().getDrawable(R.drawable.app_thumb_default_80_60));
				holder.tagsIcon.setImageDrawable(null);
				holder.tags.setText("");
			}
			return convertView;
		}
		
		/**
		 * Each new load resets paging, shows six blank rows and records the URL and refresh mode
		 * for updateThread. It also increments loadId so results of earlier loads are ignored.
		 */
		public void updateInforList(final String url, int position, boolean isRefresh) {
			scrollAble = true;
			MarketSituationActivity.this.isRefresh = isRefresh;
			isFirstLoadListData = true;
			setCount(6);
			notifyDataSetChanged();
			MarketSituationActivity.this.url = url;
			// Incremented before the thread starts, so the thread copies the new value.
			loadId++;
			if(!MarketSituationActivity.this.isRefresh) {
				listProgressBar.setVisibility(View.VISIBLE);
			} else {
				refreshProgressBar.setVisibility(View.VISIBLE);
				refreshView.setVisibility(View.INVISIBLE);
			}
			new Thread(MarketSituationActivity.this.updateThread).start();
		}
		
		class ViewHolder {
			ImageView image;
			TextView title;
			TextView tags;
			ImageView tagsIcon;
			String imageUrl;

			TextView pubDate;

		}
	}

	/**
	 * Loads the next page: a background thread prefetches images for the rows about to appear,
	 * then a handler created here on the UI thread grows the row count. scrollAble stays false
	 * until that handler runs.
	 */
	public void loadListItem() {
		scrollAble = false;
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					inforAdapter.setCount(inforAdapter.getCount() + 5);
					inforAdapter.notifyDataSetChanged();
					break;
				case 1:
					// Shows every article and stops paging by hiding the footer and clearing
					// footerViewIsVisible.
					inforAdapter.setCount(articleList.size());
					footLayout.setVisibility(LinearLayout.GONE);
					footerViewIsVisible = false;
					inforAdapter.notifyDataSetChanged();
					break;
				}
				scrollAble = true;
			}
		};

		Thread thread = new Thread() {
			public void run() {
				Message msg;
				String image;
				// Adds five rows while more than five articles lie beyond the shown ones;
				// otherwise it shows the rest. With 20 articles the count goes 6, 11, 16, then 20
				// with the footer removed, since 21 is not below 20.
				if (inforAdapter.getCount() + 5 < articleList.size()) {
					// lastItem equals the old count here, because paging starts with the footer in
					// view, so prefetching starts at the first new row.
					for (int i = lastItem; i < lastItem + 5 - 1; i++) {
						image = articleList.get(i).getImage();
						// Fetches only images with no cached file on disk.
						if (!AsyncImageLoader.imageFileCache.containsKey(image)
								|| AsyncImageLoader.imageFileCache.get(image) == null  || !new File(AsyncImageLoader.imageFileCache.get(image)).exists()) {
							AsyncImageLoader.loadImageByUrl(image);
						}
					}
					msg = handler.obtainMessage(0);
					handler.sendMessage(msg);
				} else {
					for (int i = lastItem; i < articleList.size() - 1; i++) {
						image = articleList.get(i).getImage();
						if (!AsyncImageLoader.imageFileCache.containsKey(image)
								|| AsyncImageLoader.imageFileCache.get(image) == null  || !new File(AsyncImageLoader.imageFileCache.get(image)).exists()) {
							AsyncImageLoader.loadImageByUrl(image);
						}
					}
					msg = handler.obtainMessage(1);
					handler.sendMessage(msg);
				}

			}
		};
		thread.start();
	}
}
