/*
 * Shows a city picker for car listings on top of the generic city switch screen, with an alphabet
 * index and a row for the GPS-detected city. The intent's "url-key" extra selects a command from a
 * shared map, and that command sets the data URL. onCreate asks the location proxy for fixes from
 * the "gps" and "lbs" providers. Each fix stores latitude and longitude and submits a background
 * reverse geocode. The handler passes the result to the main thread, where it is matched against
 * the loaded cityInfos to fill selectedCity. Tapping the GPS row saves the matched city name and
 * area id to preferences and finishes with RESULT_OK.
 */
package cn.com.fentara.android.browser.module.autoproduct;

import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.onlineproduct.CitySwitchActivity;
import cn.com.fentara.android.common.utils.Logs;
import cn.com.fentara.android.common.utils.Collects;
import cn.com.fentara.android.common.utils.PreferencesUtils;
import cn.com.fentara.android.common.utils.UIUtils;
import cn.com.fentara.android.common.utils.Utils;

import com.velrelin.android.basic.Mofang;
import com.mapabc.mapapi.geocoder.Geocoder;
import com.mapabc.mapapi.location.LocationManagerProxy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class CarCitySwitchActivity extends CitySwitchActivity {
	private static final String TAG = CarCitySwitchActivity.class.getSimpleName();
	/**
	 * Keyed by the intent's "url-key" value. Each command sets jsonUrl and isQuote on the activity
	 * instance that created it.
	 */
	private static final Map<String, UIUtils.CommandInterface> citySwitchJsonUrlMaps = Collects.newHashMap();
	private List<CityInfo> cityInfos = null;
	private ArrayList<String> indexs = new ArrayList<String>();

	private AlphabetListView alphabetListView;
	private TextView gpsCity;

	private LocationManagerProxy mLocationManager;
	private static final long mLocationUpdateMinTime = 1000; // 两次定位的最小时间间隔 
	private static final float mLocationUpdateMinDistance = 10; // 两次定位的最小距离间隔

	private boolean isQuote = false;
	public static final String PREF_FILE_NAME = "pcauto";
	private Geocoder geocoder;
	private double mLat;
	private double mLon;

	private Future<?> gpsFuture;
	
	private String city;
	private ExecutorService exec = Executors.newCachedThreadPool();

	public CarCitySwitchActivity() {
		// the shared map is refilled with commands bound to the newest instance
		citySwitchJsonUrlMaps.put("quote", new QuotationActleCitySwitch());
		citySwitchJsonUrlMaps.put("carSerial", new DealerCitySwitch());
		citySwitchJsonUrlMaps.put("carModel", new CarModelCitySwitch());
		citySwitchJsonUrlMaps.put("news_quote", new NewsQuotationActleCitySwitch());
	}

	private AlphabetListView.AlphabetPositionListener positionListener = new AlphabetListView.AlphabetPositionListener() {
		@Override
		public int getPosition(String key) {
			int position = -1;
			final int size = cityInfos.size();
			for (int i = 0; i < size; i++) {
				String ch = cityInfos.get(i).getCharacter();
				if (ch != null && !"".equals(ch) && ch.toString().equals(key)) {
					position = i;
					break;
				}
			}
			return position;
		}
	};

	@Override
	protected boolean isListViewSetCornel() {
		return false;
	}

	private LocationListener listener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				mLat = location.getLatitude();
				mLon = location.getLongitude();
				Log.v("liuyxdd", "mLat = " + mLat + ", mLon = " + mLon);
			}
			// Updates stop only once both coordinates are non-zero, so a fix with either
			// coordinate exactly 0 keeps them running. A geocode is still submitted on every
			// callback.
			if (mLat != 0 && mLon != 0) {
				mLocationManager.removeUpdates(listener);
			}
			getCity();

		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Message 0 means the geocode found a city name; message 1 means the lookup threw or
			// found no name, so the label shows a failure and city is set to "" rather than null.
			switch (msg.what) {
			case 0:
				setCityName();
				break;
			case 1:
				gpsCity.setTextColor(Color.BLACK);
				gpsCity.setText("无法定位");
				city = "";
				Logs.e("liuyx", "城市定位失败");
				break;
			}
		}

	};

	@Override
	protected void initLayoutResId() {
		layoutResId = R.layout.car_city_switch_layout;
	}

	@Override
	protected void parseJSONObject(JSONObject json) {
		// indexs is passed in with the JSON and is the same list that addAlphabet later hands to
		// the alphabet view.
		cityInfos = AutoApiService.getInstance(this).getCityInfos(json, indexs);
		Logs.v(TAG, "cityInfos = " + cityInfos.toString());
		setCityInfos(cityInfos);
	}

	@Override
	protected void setCityInfos(List<CityInfo> citys) {
		super.setCityInfos(citys);
	}

	@Override
	protected void addAlphabet() {
		alphabetListView.setAdapter(listView, adapter, positionListener, indexs);
	}

	private static final class SelectedCity {
		String city;
		String areaId;
	}

	/**
	 * Filled by setCityName. areaId stays null unless the geocoded name matched a loaded city, and
	 * the click listener requires a non-empty areaId.
	 */
	SelectedCity selectedCity = new SelectedCity();

	@Override
	protected void initJSONUrl() {
		// The key selects the command that sets jsonUrl and isQuote. With no key, jsonUrl is left
		// as the superclass had it.
		String key = getIntent().getExtras().getString("url-key");

		if (null != key) {
			UIUtils.CommandInterface command = citySwitchJsonUrlMaps.get(key);
			command.action();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("liuyxdd", "niemi");
		alphabetListView = (AlphabetListView) findViewById(R.id.city_list);
		alphabetListView.setAlphabetParamAndInit(R.drawable.brand_alaph_corner, 12.0f, 8, 8, 8);
		gpsCity = (TextView) findViewById(R.id.gps_select_result);
		gpsCity.setOnClickListener(new ClickListener());
		String key = getResources().getString(R.string.maps_api_key);
		mLocationManager = LocationManagerProxy.getInstance(this, key);
		geocoder = new Geocoder(this, key);

		// Location requests start only after the label and geocoder exist, because every fix leads
		// to getCity, which uses both.
		getLatAndLon();

	}

	@Override
	protected void setPrefName(String name) {
		// The name argument is ignored. isQuote, which only the "quote" command sets to true,
		// chooses between two preference files, so quote screens and serial/model screens keep
		// separate city choices.
		if (isQuote) {
			super.setPrefName("pcauto_quote");
		} else {
			super.setPrefName("pcauto_car_serial_or_car_type");
		}
	}

	@Override
	protected void setGPSCity() {
	}

	/**
	 * Interrupts the pending geocode while the screen is paused. onResume starts a new one if a
	 * position exists but no city has been found yet.
	 */
	private void cancel(){
		Logs.v("liuyx", "cancel...");
		if(gpsFuture != null){
			gpsFuture.cancel(true);
			gpsFuture = null;
		}
	}
	
	private void getCity() {
		// Each call replaces gpsFuture, so cancel reaches only the most recent task.
		gpsFuture = exec.submit(new Runnable() {
			
			@Override
			public void run() {
				Logs.v("liuyx", "run...");
				try {
					List<Address> addrs = geocoder.getFromLocation(
							mLat, mLon, 1);
					// The locality is preferred and the administrative area is the fallback, and a
					// null result sends message 1. An empty list makes get(0) throw, which the
					// catch also turns into message 1.
					city = addrs.get(0).getLocality();
					Logs.v("liuyx", "admin area = " + city);
					if (city == null || city.equals("")) {
						city = addrs.get(0).getAdminArea();
					}
					Logs.v("liuyx", "addr = " + city);
					handler.sendEmptyMessage(city != null ? 0 : 1);

				} catch (Exception e) {
					handler.sendEmptyMessage(1);
				}
			}
		});
	}

	private void getLatAndLon() {
		List<String> list = mLocationManager.getProviders(true);
		for (String name : list) {
			// Of the enabled providers, only "gps" and "lbs" are registered, each with at least
			// 1000 ms and 10 m between updates.
			if (name.equals("gps") || "lbs".equals(name)) {
				mLocationManager.requestLocationUpdates(name, mLocationUpdateMinTime, mLocationUpdateMinDistance,
						listener);
			}
		}
	}

	private void setCityName() {
		// Cleared first so an area id from an earlier fix cannot be saved when this one does not
		// match.
		selectedCity.city = null;
		selectedCity.areaId = null;
		Logs.v("liuyx", "setName..." + city);
		if (cityInfos != null && cityInfos.size() > 0) {
			for (CityInfo info : cityInfos) {
				// Matching is by prefix of the geocoded name, so a result such as "Guangzhou Shi"
				// matches a loaded city "Guangzhou". Entries with a null character are skipped.
				if (city.startsWith(info.getCity()) && info.getCharacter() != null) {
					gpsCity.setTextColor(Color.BLACK);
					gpsCity.setText(info.getCity());
					selectedCity.city = info.getCity();
					selectedCity.areaId = info.getId();
					return;
				}
			}
			// With no match, the raw name is shown with a no-dealer-data note and areaId stays
			// null, so tapping the row does nothing. When cityInfos is null or empty, the label is
			// not touched.
			selectedCity.city = city;
			gpsCity.setTextColor(Color.BLACK);
			gpsCity.setText(city + "(暂无经销商数据)");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// city is null only until a geocode finishes; a failed lookup sets it to "", so failures
		// are not retried here.
		if (mLat != 0 && mLon != 0 && city == null) {
			getCity();
		}
		Mofang.onResume(this, "车型库-城市选择");
	}

	@Override
	protected void onPause() {
		super.onPause();
		cancel();
	}

	@Override
	protected void onDestroy() {
		// Updates may still be registered if no fix with both coordinates non-zero ever arrived.
		mLocationManager.removeUpdates(listener);
		super.onDestroy();
	}
	private class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View taget) {
			int id = taget.getId();
			if (id == gpsCity.getId()) {
				String str = gpsCity.getText().toString();
				// A selection needs a label other than the two status texts and a non-empty area
				// id, which only a matched city provides.
				if (!str.equals("无法定位") && !str.equals("正在定位...")
						&& !Utils.nullStrToEmpty(selectedCity.areaId).equals("")) {
					Logs.v("liuyx", "City = " + selectedCity.city);
					Logs.v("liuyx", "areaId = " + selectedCity.areaId);
					String prefName = getPrefName();
					// With an empty preference name, nothing is saved and the screen stays open.
					if (!prefName.equals("")) {
						PreferencesUtils.setPreferences(getApplicationContext(), prefName, "CityName",
								selectedCity.city);
						PreferencesUtils.setPreferences(getApplicationContext(), prefName, "areaId",
								selectedCity.areaId);
						// The result intent carries no extras; the choice exists only in the
						// preferences written above.
						Intent intent = new Intent(getApplicationContext(), CarQuotationActicleActivity.class);
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			}

		}
	}

	private class QuotationActleCitySwitch implements UIUtils.CommandInterface {

		@Override
		public void action() {
			// This is the only command that sets isQuote to true, and setPrefName reads that flag
			// to pick the quote preference file.
			jsonUrl = Config.getInterface("intf-product-quote");
			Logs.v(TAG, "jsonUrl = " + jsonUrl);
			isQuote = true;
		}
	}

	private class DealerCitySwitch implements UIUtils.CommandInterface {

		@Override
		public void action() {
			jsonUrl = Config.getInterface("intf-product-dealer-region");

			String carSerialId = Utils.nullStrToEmpty(getIntent().getExtras().getString("carSerialId"));
			// A missing carSerialId becomes "", so the URL ends in "?serialId=" with an empty
			// value.
			jsonUrl += "?serialId=" + carSerialId;
			Logs.v(TAG, "jsonUrl = " + jsonUrl);
			isQuote = false;
		}
	}

	private class CarModelCitySwitch implements UIUtils.CommandInterface {

		@Override
		public void action() {
			// Uses the same endpoint as the serial command but filters by model id.
			jsonUrl = Config.getInterface("intf-product-dealer-region");

			String carModelId = Utils.nullStrToEmpty(getIntent().getExtras().getString("carModelId"));
			jsonUrl += "?modelId=" + carModelId;
			Logs.v(TAG, "jsonUrl = " + jsonUrl);
			isQuote = false;
		}
	}

	private class NewsQuotationActleCitySwitch implements UIUtils.CommandInterface {

		@Override
		public void action() {
			jsonUrl = Config.getInterface("intf-mrobot-area-tree");
			Logs.v(TAG, "jsonUrl = " + jsonUrl);
			isQuote = false;
		}
	}
}
