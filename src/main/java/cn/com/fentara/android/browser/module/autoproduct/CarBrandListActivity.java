/*
 * Lists all car brands grouped by initial letter, with a letter index beside the list and a search
 * box above it. onCreate wires up the views and starts CarBrandListThread, which loads the letter
 * groups, flattens them into carBrands with a spacer after each group, and signals
 * carBrandHandler. The handler then builds CarBrandListViewAdapter and passes the list, the
 * adapter, the distinct letters and positionListener to the AlphabetListView. Touching the search
 * box enters search mode, which raises the keyboard, shows the advanced-select button, hides the
 * letter index and sets count to 1; back or the cancel icon leaves that mode, and back with count
 * at 0 exits the application. Clicking a brand opens CarBrandInsideActivity with the brand's id
 * and name.
 */
package cn.com.fentara.android.browser.module.autoproduct;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.fentara.android.browser.FentaraBrowser;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.CarBrand;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.common.ui.SimpleToast;

import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;
import java.util.List;

/**
 * 汽车品牌首页
 * @ClassName: CarBrandListActivity
 */
public class CarBrandListActivity extends BaseActivity {
	
	/**
	 * Registered with the shared click listener, but its id matches none of the three branches, so
	 * a click on it only dismisses the popup.
	 */
	private LinearLayout mainLayout;
	private EditText searchContent;
	private ImageView cancle;
	private Button searchConfirm;
	private Button highSelect;
	private ListView listView;
	/**
	 * Flattened brand rows with spacers included; indexes into this list are ListView positions,
	 * used by the item click listener and by positionListener.
	 */
	private List<CarBrand> carBrands;
	/**
	 * Letter groups as returned by the service; each group's getCarBrands holds the brands for
	 * that letter.
	 */
	private List<CarBrand> alphabetBrands;
	private Context context;
	private InputMethodManager imm;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		context = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_brand_list_activity);
		mainLayout = (LinearLayout) findViewById(R.id.layout);
		mainLayout.setOnClickListener(listener);
		searchContent = (EditText) findViewById(R.id.car_search_input_edit);
		cancle = (ImageView) findViewById(R.id.car_search_cancle);
		// The cancel icon starts hidden and only appears once the search box holds text.
		if (cancle.isShown()) {
			cancle.setVisibility(View.GONE);
		}
		searchConfirm = (Button) findViewById(R.id.car_search_button);
		highSelect = (Button) findViewById(R.id.car_high_select);
		alphabetListView = (AlphabetListView) findViewById(R.id.car_brand_list);
		alphabetListView.setAlphabetParamAndInit(R.drawable.brand_alaph_corner, 12.0F, 8.0F, 8.0F, 8.0F);
		listView = (ListView) findViewById(R.id.car_brand_listview);
		// The thread only fills the data fields; the views are updated later through
		// carBrandHandler on the main thread.
		new CarBrandListThread().start();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				CarProductMainActivity.dimissPop();
				CarBrand brand = carBrands.get(position);
				if (brand != null) {
					String alphbet = brand.getName();
					Intent intent = new Intent(CarBrandListActivity.this, CarBrandInsideActivity.class);
					// The id is sent as a string because CarBrandInsideActivity reads it with
					// getStringExtra.
					intent.putExtra("id",""+brand.getId());
					intent.putExtra("brandName",alphbet);
					startActivity(intent);
				}
			}
		});
		cancle.setOnClickListener(listener);
		searchConfirm.setOnClickListener(listener);
		highSelect.setOnClickListener(listener);
		searchContent.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// The cancel icon is visible exactly while the box holds at least one character.
				if (s.length() > 0) {
					cancle.setVisibility(View.VISIBLE);
				}else {
					cancle.setVisibility(View.GONE);
				}

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		searchContent.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// count marks search mode for onBackPressed; touching the box again keeps it at 1
				// rather than counting up.
				count = (count == 1) ? count : 1;
				showSoftKeybord();
				showHighSeletButtonAndHideAlphaListView();
				// Returning true consumes the touch, so focus and the keyboard come from
				// showSoftKeybord rather than from the EditText's own touch handling.
				return true;
			}
		});
		
		isPushMessage = false;
		Mofang.onEvent(this, "车型库首页访问", "品牌状态");
	}
	
	private class CarBrandListThread extends Thread {

		@Override
		public void run() {
			// Runs on a worker thread. The message carries no data; the handler reads carBrands
			// and alphabetBrands, which are both assigned before sendMessage.
			Message msg = carBrandHandler.obtainMessage();
			AutoApiService autoApiService = AutoApiService.getInstance(CarBrandListActivity.this);
			alphabetBrands = autoApiService.getBrandList();
			carBrands = getAllCarBrands(alphabetBrands);
			msg.what = 0;
			carBrandHandler.sendMessage(msg);
		}
		
	}
	
	private Handler carBrandHandler = new Handler(){
		public void handleMessage(Message msg) {
			
			// The list is hidden while the new adapter and letter index are installed, then shown
			// again.
			listView.setVisibility(View.GONE);
			
			adapter = new CarBrandListViewAdapter(CarBrandListActivity.this, carBrands, alphabetBrands);
			
			List<String> alphbet = getAlphbet(carBrands);
			alphabetListView.setAdapter(listView, adapter, positionListener, alphbet);
			listView.setVisibility(View.VISIBLE);
		};
	};
	
	private CarBrandListViewAdapter adapter;
	private AlphabetListView alphabetListView;
	public static boolean isPushMessage = true;
	
	private void hideSoftKeybord() {
		// imm is created only on the first showSoftKeybord, so before then there is no keyboard to
		// hide.
		if (imm != null) {
			imm.hideSoftInputFromWindow(searchContent.getWindowToken(), 0);
		}
	}
	
	/**
	 * Collects each distinct non-empty letter in first-seen order; entries lettered A, A, B,
	 * empty, C give [A, B, C]. Returns null, not an empty list, when the input is null or empty.
	 */
	public static List<String> getAlphbet(List<CarBrand> carBrands){
		List<String> alphabeList = null;
		
		if (carBrands != null && !carBrands.isEmpty()) {
			alphabeList = new ArrayList<String>();
			int size = carBrands.size();
			for (int i = 0; i < size; i++) {
				String letter = carBrands.get(i).getLetter();
				if (letter != null && !"".equals(letter) && !alphabeList.contains(letter)) {
					alphabeList.add(letter);
				}
			}
		}
		return alphabeList;
	} 
	
	/**
	 * 获取组装好Position的所有CarBrand
	 */
	private List<CarBrand> getAllCarBrands(List<CarBrand> brands) {
		
		// Returns null for null or empty input. Otherwise each group adds its brands followed by
		// one spacer entry, so groups A with two brands and B with one give [A1, A2, spacer, B1,
		// spacer], with a spacer after the last group too.
		List<CarBrand> allCarBrands = null;
		
		if (brands != null && !brands.isEmpty()) {
			allCarBrands = new ArrayList<CarBrand>();
			for (int i = 0; i < brands.size(); i++) {
				allCarBrands.addAll(brands.get(i).getCarBrands());
				CarBrand carBrand = new CarBrand();
				// The string "null" as position is the marker that CarBrandListViewAdapter maps to
				// its spacer row type.
				carBrand.setPosition("null");
				allCarBrands.add(carBrand);
			}
		}
		return allCarBrands;
	}
	/**
	 * Creates the InputMethodManager on first use, then gives the search box focus if it can take
	 * focus and lacks it, so the keyboard opens for that box.
	 */
	private void prepareSoftKeybordStaff() {
		if (imm == null) {
			imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		boolean isError = searchContent.isFocusable();
		if (isError) {
			boolean isFocused = searchContent.isFocused();
			if (!isFocused) {
				searchContent.setFocusable(true);
				searchContent.requestFocus();
			}
		}
	}
	
	private void showSoftKeybord() {
		prepareSoftKeybordStaff();
		// imm is non-null here because prepareSoftKeybordStaff has just created it if it was
		// missing.
		imm.showSoftInput(searchContent, 0);
	}
	private void showHighSeletButtonAndHideAlphaListView() {
		highSelect.setVisibility(View.VISIBLE);
		alphabetListView.setVisibility(View.GONE);
	}
	private void showAlphaListViewAndHideHighSelectButton() {
		highSelect.setVisibility(View.GONE);
		alphabetListView.setVisibility(View.VISIBLE);
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Every click, whichever view it comes from, first dismisses the popup through
			// CarProductMainActivity.
			CarProductMainActivity.dimissPop();
			if (id == cancle.getId()) {
				
				searchContent.setText("");
				showAlphaListViewAndHideHighSelectButton();
				hideSoftKeybord();
				
			}else if (id == searchConfirm.getId()) {
				
				// The keyword is trimmed and lowercased before the emptiness check, so input made
				// only of spaces counts as empty.
				String keyword = searchContent.getText().toString().trim().toLowerCase();
				if (keyword == null || "".equals(keyword)) {
					SimpleToast.show(getApplicationContext(), "搜索内容不能空!", Toast.LENGTH_SHORT);
				}else {
					goToCarResultActivity(keyword);
				}
				
			}else if (id == highSelect.getId()) {
				
				Intent carSelectIntent = new Intent(CarBrandListActivity.this, CarProductSelectMachineActivity.class);
				startActivity(carSelectIntent);
				
			}
		}
		
	};
	
	private void goToCarResultActivity(String resultValue) {
		Intent carIntent = new Intent(this,CarSearchResultActivity.class);
		carIntent.putExtra("keyword", resultValue);
		startActivity(carIntent);
	}
	
	private void goToCarSerialActivity(String serialId) {
		Intent carIntent = new Intent(this,CarSearchResultActivity.class);
		carIntent.putExtra("carSerialId", serialId);
		startActivity(carIntent);
	}
	
	/**
	 * Maps a letter to the first carBrands index that carries it, or to -1 if none matches or the
	 * list is not loaded; with [A1, A2, spacer, B1, spacer], "B" gives 3. Entries with a null or
	 * empty letter are skipped.
	 */
	private AlphabetListView.AlphabetPositionListener positionListener = new AlphabetListView.AlphabetPositionListener() {
		
		@Override
		public int getPosition(String aphbet) {
			
			int totalPosition = -1;
			
			if (carBrands != null && !carBrands.isEmpty()) {
				int size = carBrands.size();
				for (int i = 0; i < size; i++) {
					String letter = carBrands.get(i).getLetter();
					if (letter != null && !"".equals(letter)) {
						if (letter.toString().equals(aphbet)) {
							totalPosition = i;
							break;
						}
					}
				}
			}
			
			return totalPosition;
		}
	};
	
	@Override
	public void onBackPressed() {
		// In search mode, back only leaves search mode and lowers count to 0; the next back exits
		// through the application object, passing the parent activity.
		if (count != 0) {
			hideSoftKeybord();
			showAlphaListViewAndHideHighSelectButton();
			count -= 1;
			
		}else {
			((FentaraBrowser)getApplication()).exit(getParent());
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	};
	/**
	 * Zero outside search mode; touching the search box sets it to 1, and onBackPressed lowers it
	 * again.
	 */
	private int count = 0;
	
	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "车型库-品牌列表");
		// Every resume returns to the letter index view; when CarProductMainActivity.isAsPrice()
		// is true, the search box also takes focus if it can and does not already have it.
		showAlphaListViewAndHideHighSelectButton();
		if(CarProductMainActivity.isAsPrice()){
			if(searchContent.isFocusable()){
				boolean isFocused = searchContent.isFocused();
				if(!isFocused){
					searchContent.requestFocus();
				}
			}
		}
	}

}
