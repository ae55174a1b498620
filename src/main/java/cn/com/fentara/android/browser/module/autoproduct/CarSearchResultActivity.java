/*
 * Shows a paged list of car models fetched either from a filter-result URL or from a keyword
 * search, whichever the launching intent supplies. onCreate builds the page-1 URL and starts a
 * HandleJson worker thread. That thread fetches and merges the page into carResult, then updates
 * the shared fields total, pageCount, results and recoredCount. It posts a status code to
 * myMessageHandler, which copies recoredCount into the adapter on the UI thread and refreshes the
 * list. Scrolling to the footer while idle bumps the page number, rebuilds the URL with handleUrl
 * and starts another worker, guarded by the loading flag.
 */
package cn.com.fentara.android.browser.module.autoproduct;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.CarModel;
import cn.com.fentara.android.browser.model.CarResult;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.browser.module.gallery.GalleryAsyncImageLoader;
import cn.com.fentara.android.common.utils.Logs;
import cn.com.fentara.android.framework.http.client.AsynLoadImageUtils;

import com.velrelin.android.basic.Mofang;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CarSearchResultActivity extends BaseActivity {
	private static final String TAG = "CarResultActivity";
	private ListView listView;
	private GalleryAsyncImageLoader asyncImageLoader=new GalleryAsyncImageLoader();
	private List<CarModel> results = null;
	private CarResult carResult = null;
	private ListViewAdapter adapter = null;
	private LayoutInflater inflater;
	private String jsonUrl = null;
	/**
	 * orderId is sent as-is in every request; number is the 1-based page to request next.
	 */
	private int orderId = 1;
	private int number = 1;

	/**
	 * pageSize, pageCount and total start with defaults, then each response overwrites them.
	 */
	private int pageSize = 20;
	private int pageCount = 0;
	private int total = 0;

	private ImageButton backButton;
	private TextView titleName;
	private ProgressBar loadProgress;
	private View footerView;
	private View footLayout;

	/**
	 * Adapter position of the last visible row, footer included; set in onScroll and read in
	 * onScrollStateChanged.
	 */
	private int lastItem = 0;
	private boolean loading = false;
	/**
	 * Written by the worker thread, then read by the handler to set adapter.count.
	 */
	private int recoredCount = 0;
	private String selectResultUrl = null;
	private String keyWord = null;
	private String searchUrl = null;
	private DisplayMetrics dm = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_result_list);

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		searchUrl = AutoApiService.GET_SELECT_RESULT_URL;
		inflater = getLayoutInflater();
		listView = (ListView) findViewById(R.id.car_result_listview);
		backButton = (ImageButton) findViewById(R.id.car_result_listview_back);
		titleName = (TextView) findViewById(R.id.car_result_list_title);
		loadProgress = (ProgressBar) findViewById(R.id.car_result_loadprogress);
		footerView = inflater.inflate(R.layout.information_list_footer, null);
		footLayout = footerView.findViewById(R.id.footer_layout);
		// The footer is added before setAdapter, as older platform versions require, and is not
		// selectable.
		listView.addFooterView(footerView, null, false);
		footLayout.setVisibility(View.INVISIBLE);

		Bundle bundle = new Bundle();
		bundle = getIntent().getExtras();
		keyWord = bundle.getString("keyword");
		selectResultUrl = bundle.getString("selectResultUrl");
		StringBuilder sb = new StringBuilder();
		// Filter mode wins when both extras are present. Its URL already carries a query, so
		// parameters start with '&'. With the defaults this appends
		// "&pageNo=1&pageSize=20&orderId=1&highlight=false".
		if (selectResultUrl != null) {
			titleName.setText("筛选结果");
			sb.append("&pageNo=" + number).append("&pageSize=" + pageSize)
					.append("&orderId=" + orderId).append("&highlight=false");
			jsonUrl = selectResultUrl + sb.toString();
		} else if (keyWord != null) {
			try {
				// keyWord stays encoded from here on, so handleUrl reuses it without encoding
				// again; if encoding fails the raw keyword is used.
				keyWord = URLEncoder.encode(keyWord, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			titleName.setText("搜索结果");
			sb.append("?keyword=" + keyWord).append("&pageNo=" + number)
					.append("&pageSize=" + pageSize)
					.append("&orderId=" + orderId).append("&highlight=false");
			jsonUrl = searchUrl + sb.toString();
			Logs.v(TAG, "jsonUrl = " + jsonUrl);
		}
		// Starts empty so the adapter's size checks hold before the first response arrives.
		results = new ArrayList<CarModel>();
		loadProgress.setVisibility(View.VISIBLE);
		adapter = new ListViewAdapter(CarSearchResultActivity.this);
		listView.setAdapter(adapter);
		new HandleJson().start();

		backButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				CarSearchResultActivity.this.onBackPressed();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position check skips taps on rows not yet backed by a model. Filter results
				// open CarTypeActivity and keyword results open CarSeriesTerminalMainActivity,
				// both with the same three extras.
				if (results != null && results.size() > 0
						&& position < results.size()) {
					if (selectResultUrl != null) {
						Intent intent = new Intent(
								CarSearchResultActivity.this,
								CarTypeActivity.class);
						intent.putExtra("id",
								Integer.toString(results.get(position)
										.getId()));
						intent.putExtra("carName", results.get(position)
								.getTitle());
						intent.putExtra("photo", results.get(position)
								.getPhoto());
						startActivity(intent);
					} else if (keyWord != null) {
						Intent intent = new Intent(
								CarSearchResultActivity.this,
								CarSeriesTerminalMainActivity.class);
						intent.putExtra("id",
								Integer.toString(results.get(position)
										.getId()));
						intent.putExtra("carName", results.get(position)
								.getTitle());
						intent.putExtra("photo", results.get(position)
								.getPhoto());
						startActivity(intent);
					}

				}
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page only when all four hold: the footer row is on screen, the
				// server reports more items than are shown, no fetch is running, and scrolling has
				// stopped. Example: with 20 rows the footer sits at position 20, so rows 12–20
				// visible give lastItem = 12 + 9 - 1 = 20.
				if (lastItem == adapter.count && lastItem < total && !loading
						&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

					// The page number is bumped first and then compared. With pageCount 3 and
					// number 3 it becomes 4, so the footer is hidden and nothing is fetched.
					number += 1;
					if (number > pageCount) {
						footLayout.setVisibility(View.INVISIBLE);
					} else {
						// Rebuilds the URL with the new page number and the pageSize last reported
						// by the server.
						jsonUrl = handleUrl();
						footLayout.setVisibility(View.VISIBLE);
						loading = true;
						new HandleJson().start();
					}

				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				lastItem = firstVisibleItem + visibleItemCount - 1;
			}
		});
	}

	/**
	 * Created during activity construction on the main thread, so handleMessage runs on the UI
	 * thread. Codes: 0 data ready, 1 fetch or parse failure, 2 no result object. Each code clears
	 * loading.
	 */
	Handler myMessageHandler = new Handler() {
		public void handleMessage(Message msg) {
			loading = false;
			switch (msg.what) {
			case 0:
				loadProgress.setVisibility(View.GONE); 
				footLayout.setVisibility(View.INVISIBLE);
	
				// adapter.count changes only here, right before notifyDataSetChanged, so the
				// list's size moves only on the UI thread.
				adapter.count = recoredCount;
				adapter.notifyDataSetChanged();
				// Only the first page scrolls back to the top; later pages keep the scroll
				// position.
				if(number==1){
					listView.setSelection(0);
				}
				break;
			case 1:
				loadProgress.setVisibility(View.GONE); 
				Toast.makeText(CarSearchResultActivity.this,
						getString(R.string.hit_network_failure),
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				loadProgress.setVisibility(View.GONE); 
				Toast.makeText(CarSearchResultActivity.this, "无相关数据!",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Row count comes from the count field, set by the handler, not from results.size(); getItem
	 * and getItemId both return the position.
	 */
	private class ListViewAdapter extends BaseAdapter {

		public ListViewAdapter(Context context) {
		}

		private int count = 0;

		public int getCount() {
			return count;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycles rows through ViewHolder. The default image is set each time, so a recycled row
		 * never shows its old photo while the new one loads asynchronously.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.new_car_result_list_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ImageView photo = holder.getImageView();
			TextView title = holder.getTextTitle();
			TextView kind = holder.getTextKind();
			TextView price = holder.getTextPrice();
			photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
			photo.setImageResource(R.drawable.app_thumb_default_640_330);

			// Guards against count running ahead of results.
			if (position < results.size() && results.size() > 0) {

				String path = results.get(position).getPhoto();
				photo.setTag(path);
				title.setText(results.get(position).getTitle());
				
				String priceText = results.get(position).getPrice();
				String levelText = results.get(position).getKind();
				// Kind and price text are set only when the model has a value.
				if(levelText!=null){
					kind.setText("级别：" + levelText);
				}
				if(priceText != null){
					price.setText(priceText);
				}
				AsynLoadImageUtils.getInstance().loadAndFillImg(
						getApplicationContext(), photo, path, true);
			}
			return convertView;
		}

	}

	/**
	 * Looks up each child view lazily on first use and caches it, so findViewById runs at most
	 * once per view per row.
	 */
	class ViewHolder {

		ImageView photo;
		TextView title;
		TextView kind;
		TextView price;
		View baseView;

		public ViewHolder(View patchavatarView) {
			this.baseView = patchavatarView;
		}

		public ImageView getImageView() {
			if (photo == null) {
				photo = (ImageView) baseView
						.findViewById(R.id.car_result_image);
			}
			return photo;
		}

		public TextView getTextKind() {
			if (kind == null) {
				kind = (TextView) baseView.findViewById(R.id.car_result_listitem_kind);
			}
			return kind;
		}
		
		public TextView getTextPrice() {
			if (price == null) {
				price = (TextView) baseView
						.findViewById(R.id.car_result_listitem_price);
			}
			return price;
		}

		public TextView getTextTitle() {
			if (title == null) {
				title = (TextView) baseView.findViewById(R.id.car_result_title);
			}
			return title;
		}

	}

	/**
	 * The first response becomes carResult. Later pages are appended to its model list unless
	 * every model is already present, which keeps a repeated page from being added twice. Success
	 * with a non-empty list sends 0, a null result sends 2, and any exception sends 1.
	 */
	private class HandleJson extends Thread {

		@Override
		public void run() {
			Log.i(TAG, jsonUrl);
			Message message = myMessageHandler.obtainMessage();

			AutoApiService autoApiService = AutoApiService
					.getInstance(CarSearchResultActivity.this);

			try {
				if (carResult == null) {
					carResult = autoApiService.getCarResults(jsonUrl);
				} else {
					CarResult carResultExt = autoApiService.getCarResults(jsonUrl);
					List<CarModel> carModelsExt = carResultExt.getCarModes();

					// containsAll relies on CarModel equality. A page whose models all match
					// existing ones is dropped.
					if (!carResult.getCarModes().containsAll(carModelsExt)) {
						carResult.getCarModes().addAll(carModelsExt);
					}
				}

				if (carResult != null) {
					total = carResult.getTotal();
					pageCount = carResult.getPageCount();
					pageSize = carResult.getPageSize();
					// results now refers to carResult's own list, which later pages extend in
					// place.
					results = carResult.getCarModes();
					if (results != null && !results.isEmpty()) {
						recoredCount = results.size();

						message.what = 0;
						myMessageHandler.sendMessage(message);
					}
				} else {
					message.what = 2;
					myMessageHandler.sendMessage(message);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				message.what = 1;
				myMessageHandler.sendMessage(message);

			} catch (Exception e) {
				e.printStackTrace();
				message.what = 1;
				myMessageHandler.sendMessage(message);

			}

		}

	}

	/**
	 * Rebuilds the request URL for the current page in the same format as onCreate, stores it in
	 * jsonUrl and returns it. It returns null when neither mode is set.
	 */
	private String handleUrl() {
		StringBuilder sb = new StringBuilder();
		if (selectResultUrl != null) {
			sb.append("&pageNo=" + number).append("&pageSize=" + pageSize)
					.append("&orderId=" + orderId).append("&highlight=false");
			jsonUrl = selectResultUrl + sb.toString();
		} else if (keyWord != null) {
			sb.append("?keyword=" + keyWord).append("&pageNo=" + number)
					.append("&pageSize=" + pageSize)
					.append("&orderId=" + orderId).append("&highlight=false");
			jsonUrl = searchUrl + sb.toString();
			Logs.v(TAG, ">>>>jsonUrl = " + jsonUrl);
		} else {
			return null;
		}
		return jsonUrl;
	}
	
	/**
	 * Paired with Mofang.onResume below; onResume passes this activity and a fixed page label.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "产品库-搜索/选车结果");
	}

}
