/*
 * Shows the car series priced between a min and a max from the launching Intent, grouped by
 * manufacturer in an expandable list with an alphabet index. onCreate reads the extras and wires
 * the views in initView. getPriceMessage then issues a cached HTTP GET with minPrice and maxPrice
 * query parameters. doJsonHandler turns the JSON reply into CarManufacturer groups, installs
 * CarSerialListAdapter through the alphabet view and expands every group. positionListener maps an
 * index letter back to a group position. Touches on the screen, the list and its group rows close
 * the popup held by CarProductMainActivity.
 */
package cn.com.fentara.android.browser.module.autoproduct;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.com.fentara.android.browser.FentaraBrowser;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.CarManufacturer;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.common.ui.SimpleToast;
import cn.com.fentara.android.framework.http.client.AsyncHttpClient;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.android.framework.http.client.JsonHttpResponseHandler;

import com.velrelin.android.basic.Mofang;

import java.util.List;

import org.json.JSONObject;

/**
 * 价格区间的车系
 * 
 * */
public class CarSerialListActivity extends BaseActivity {

	private ExpandableListView expandListView;
	private List<CarManufacturer> carManufacturers = null;
	private CarSerialAlphabetListView alphabetListView;
	private ProgressBar progressBar;
	/**
	 * Static, so every instance of this screen shares the same cache settings for the price
	 * request.
	 */
	private static CacheParams cacheParams = new CacheParams(1, 3600, false);
	private String title;
	private int min;
	private int max;
	
	private JsonHttpResponseHandler doJsonHandler = new JsonHttpResponseHandler() {
		
		@Override
		public void onFailure(Throwable error, String content) {
			// On a network failure a toast is shown and the spinner is hidden, leaving the list
			// without an adapter.
			SimpleToast.showNetworkException(CarSerialListActivity.this);
			progressBar.setVisibility(View.GONE);
		}
		
		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			carManufacturers = AutoApiService.getInstance(CarSerialListActivity.this).getCarManuAndSerialsByJsonObj(response);
			// A null parse result only triggers a toast, and no adapter is installed.
			if(carManufacturers == null){
				SimpleToast.show(CarSerialListActivity.this, "抱歉，暂无数据", Toast.LENGTH_SHORT);
			}else{
				progressBar.setVisibility(View.GONE);
				// The list is hidden while the adapter is installed and its groups are expanded,
				// then shown again. The adapter gets the parent activity for inflating and
				// starting screens, and the application context for loading logos.
				expandListView.setVisibility(View.GONE);
				alphabetListView.setAdapter(expandListView, new CarSerialListAdapter(CarSerialListActivity.this.getParent(), carManufacturers, CarSerialListActivity.this.getApplicationContext()), positionListener);
				// Each group has a single child holding its grid, so expanding every group shows
				// all series without taps.
				for(int i=0;i<carManufacturers.size();i++) {
		            expandListView.expandGroup(i);
		        }
				expandListView.setVisibility(View.VISIBLE);
			}
		}

	};
	
	private CarSerialAlphabetListView.AlphabetPositionListener positionListener = new CarSerialAlphabetListView.AlphabetPositionListener() {
		
		@Override
		public int getPosition(String s) {
			if(carManufacturers != null && !carManufacturers.isEmpty()){
				int groupCount = carManufacturers.size();
				for (int i = 0; i < groupCount; i++) {
					String letter = carManufacturers.get(i).getLetter();
					if(letter != null && !"".equals(letter)){
						if(letter.toString().equals(s)){
							return i;
						}
					}
				}
			}
			return -1;
		}
	};
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_serial_list_activity);
		progressBar = (ProgressBar)findViewById(R.id.car_serials_list_loadprogress);
		progressBar.setVisibility(View.VISIBLE);
		Bundle bundle = this.getIntent().getExtras();
		// The Intent must carry extras, because getExtras is used without a null check. A missing
		// min or max reads as 0.
		this.min = bundle.getInt("min");
		this.max = bundle.getInt("max");
		this.title = bundle.getString("title");
		// Views are looked up before the request is sent, so the response handler finds them set.
		initView();
		getPriceMessage();
		Mofang.onEvent(CarSerialListActivity.this, "车系所属价格区间", title);
	}
	
	private void getPriceMessage() {
		
		if (AutoApiService.GET_CAR_SERILAS_LIST_URL != null) {

			// For min 10 and max 15 the request becomes the list URL followed by
			// ?minPrice=10&maxPrice=15.
			StringBuilder builder = new StringBuilder(AutoApiService.GET_CAR_SERILAS_LIST_URL);
			
			builder.append("?minPrice=" + String.valueOf(this.min));
			builder.append("&maxPrice=" + String.valueOf(this.max));
			
			AsyncHttpClient.getHttpClientInstance().get(this, builder.toString(), cacheParams, doJsonHandler);
		}else{
			
			SimpleToast.show(this, "无效的url", Toast.LENGTH_SHORT);
		}
		
	}

	private void initView() {
		alphabetListView = (CarSerialAlphabetListView) this.findViewById(R.id.car_price_list);
		alphabetListView.setOnBeforeOnTouch(new CarSerialAlphabetListView.BeforeOnTouch() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				CarProductMainActivity.dimissPop();
				return false;
			}
		});
		expandListView = (ExpandableListView)this.findViewById(R.id.car_price_listview);
		expandListView.setGroupIndicator(null);//去掉左边图标
		expandListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				CarProductMainActivity.dimissPop();
				// Returning true consumes the group click, so the expanded groups cannot be
				// collapsed by tapping a header.
				return true;
			}
		});
	}

	/**
	 * Back does not simply finish this screen. It asks the application to exit, passing the parent
	 * activity.
	 */
	@Override
	public void onBackPressed() {
		
		((FentaraBrowser) this.getApplication()).exit(this.getParent());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		CarProductMainActivity.dimissPop();
		return super.onTouchEvent(event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The tracked page name includes the price range title.
		Mofang.onResume(this, "车型库价格列表-" + this.title);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}
}
