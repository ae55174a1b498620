/*
 * Runs the car-search selector: a list of filter attributes, each leading to a detail screen where
 * values are picked, plus a live count of matching cars. At start a background thread fetches the
 * attribute list and hands the names to a main-thread Handler, which stores them and refreshes the
 * list. Picking values returns with result code 2; the chosen values are copied from the detail
 * screen's static map, turned into a query URL, and an AsyncTask fetches the total shown below the
 * list. The search button passes the same URL to the results screen. selectItems,
 * recordSelectedItems and productId are shared between these steps, so the row text, the count and
 * the search all reflect the last returned selection.
 */
package cn.com.fentara.android.browser.module.autoproduct;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.browser.module.information.HttpLoad;
import cn.com.fentara.android.browser.module.onlineproduct.OnlineApiService;
import cn.com.fentara.android.browser.module.onlineproduct.ProductSelectAttribute;
import cn.com.fentara.android.common.utils.HttpUtils;
import cn.com.fentara.android.common.utils.SkinUtils;

import com.velrelin.android.basic.Mofang;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选车器界面 
 */
public class CarProductSelectMachineActivity extends BaseActivity {
	
	private TextView tittle;
	private Button rightButton;
	private LayoutInflater inflater;
	private Button searchButton;    //搜索按钮
	private ListView selectMachinetListview;
	private FrameLayout app_banner_background;
	
	private TextView userNumber;
	/**
	 * Public and static, assigned by HandleJson from the service's parsed attribute data; stays
	 * null if loading fails.
	 */
	public static HashMap<ProductSelectAttribute, List<ProductSelectAttribute>> productSelectMap = null;
	/**
	 * Null until the first result from the detail screen; getView treats null and empty alike and
	 * shows the default text.
	 */
	private HashMap<ProductSelectAttribute, List<ProductSelectAttribute>> recordSelectedItems = null;
	private List<String> selectItems = null;
	private String category = null;
	private String productId = null;
	private ListViewAdapter adapter = null;

	/**
	 * Created during construction on the main thread, so its messages run there: what 0 carries
	 * the attribute names in obj, what 1 means loading failed and shows a toast.
	 */
	private Handler myMessageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				selectItems = (List<String>) msg.obj;
				adapter.notifyDataSetChanged();
				break;
			case 1:
				Toast.makeText(CarProductSelectMachineActivity.this,
						getString(R.string.hit_network_failure),
						Toast.LENGTH_SHORT).show();
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * 获取查询with车型数目的url
	 */
	private String getQueryUrl() {
		String selectResultUrl = null;
		String urlstr = null;
		// Builds base + optional "/productId" + "?queryJson=" + URL-encoded JSON of the chosen
		// values; for example a base "/api/v3/list" with productId 12 becomes
		// "/api/v2/list/12?queryJson=" followed by the encoded JSON.
		String BASE_URL = OnlineApiService.GET_SELECT_RESULT_URL;
		if (BASE_URL != null) {
			//将接口路径中的 /v3/ 替换为 /v2/
			String BASE_URL2 = BASE_URL.replace("/v3/", "/v2/");
			if (productId != null ) {
				urlstr = BASE_URL2 + "/" + productId + "?queryJson=";
			} else {
				urlstr = BASE_URL2 + "?queryJson=";
			}
		}
		//产生的是一个json的字符串String
		String selectResultUrlParam = OnlineApiService
				.getInstance(CarProductSelectMachineActivity.this)
				.createJson(recordSelectedItems);
		
		// If createJson returns null the whole method returns null, which callers read as no
		// conditions chosen.
		if(selectResultUrlParam != null) {
			try {
				//拼上查询参数url
				selectResultUrl = urlstr
						+ URLEncoder.encode(selectResultUrlParam, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return selectResultUrl;
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only result code 2 from the detail screen counts as a selection; any other result leaves
		// the previous choices and count as they were.
		if (resultCode == 2) {
			String selectItem = data.getStringExtra("productId");
			productId = selectItem;
			recordSelectedItems = new HashMap<ProductSelectAttribute, List<ProductSelectAttribute>>();
			// Copies the entries into a new map, but the value lists are the same list objects
			// held by the detail screen's static map.
			for (Map.Entry<ProductSelectAttribute, List<ProductSelectAttribute>> entry : CarProductSelectMachineDetailActivity.recordSelected
					.entrySet()) {
				recordSelectedItems.put(entry.getKey(), entry.getValue());
			}
			String url = getQueryUrl();
			if(url == null){
				userNumber.setText("请选择筛选条件");				
			}else{
					if(url != null){
					StringBuilder sb = new StringBuilder();
					// Page and order parameters are added only for the count request; the URL sent
					// by the search button is the bare query.
					url += sb.append("&pageNo=1").append("&orderId=1");
					new MyAsyncTask().execute(url);
				}
			}
			// Refreshes the rows so each attribute shows its newly chosen values instead of the
			// default text.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.car_product_selectmachine_activity);
		inflater = getLayoutInflater();
		tittle = (TextView) findViewById(R.id.app_banner_title);
		tittle.setText("车型搜索");
		rightButton = (Button) findViewById(R.id.app_banner_right_button);
		rightButton.setVisibility(View.GONE);
		app_banner_background = (FrameLayout) findViewById(R.id.app_banner_background);
		SkinUtils.setSkin(this, app_banner_background,
				"app_banner_background.png");
		SkinUtils.setSkin(this, rightButton,
				"app_button_background.png");
		selectMachinetListview = (ListView) findViewById(R.id.product_selectmachine_listview);
		searchButton = (Button) findViewById(R.id.car_search_btn);
		
		userNumber = (TextView) findViewById(R.id.online_product_select_use_number);
		
		// Clears choices kept in the detail screen's static map, so a new session starts with
		// nothing selected.
		CarProductSelectMachineDetailActivity.recordSelected.clear();
		Bundle selectBundle = new Bundle();
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			category = bundle.getString("category");
			productId = bundle.getString("productId");
		}
		
		adapter = new ListViewAdapter(this);
		selectMachinetListview.setAdapter(adapter);
		//子线程显示在listView中显示模式数据
		new HandleJson().start();
		
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String selectResultUrl = getQueryUrl();//车型库查询url
				if(selectResultUrl != null){	
					Intent intent = new Intent();
					intent.setClass(CarProductSelectMachineActivity.this, CarSearchResultActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("selectResultUrl", selectResultUrl);
					bundle.putString("alias",category);
					intent.putExtras(bundle);
					startActivity(intent);
				}else{
					Toast.makeText(CarProductSelectMachineActivity.this, "请选择条件!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		//点击某个选项进入详情页选择选项值
		selectMachinetListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(
						CarProductSelectMachineActivity.this,
						CarProductSelectMachineDetailActivity.class);
				// Passes the tapped attribute's name, which the detail screen's result is matched
				// against later by name in getView.
				intent.putExtra("selectItem", selectItems.get(position));
				intent.putExtra("productId", productId);
				intent.putExtra("category", category);
				startActivityForResult(intent, 0);
			}
		});
	}

	class ViewHolder {
		View itemView;
		TextView prodcutSelection;
		TextView prodcutSelectionDetail;
	}

	private class ListViewAdapter extends BaseAdapter {

		public ListViewAdapter(Context context) {
		}

		@Override
		public int getCount() {
			return selectItems == null ? 0 : selectItems.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than a data object.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				holder.itemView = inflater.inflate(
						R.layout.car_selectmachine_listviewrow, null);
				holder.prodcutSelection = (TextView) holder.itemView
						.findViewById(R.id.product_selection);
				holder.prodcutSelectionDetail = (TextView) holder.itemView
						.findViewById(R.id.product_selectiondetail);
				holder.itemView.setTag(holder);
				convertView = holder.itemView;
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			//listView渲染   显示  选项名称
			if(selectItems.size() > 0){
				 holder.prodcutSelection.setText(selectItems.get(position));
			}
			
			// Position 0 takes precedence, so a one-row list gets the top-rounded background
			// rather than the bottom one.
			if (position == 0) {
				holder.itemView
						.setBackgroundResource(R.drawable.app_list_corner_round_top);
			} else if (position == selectItems.size() - 1) {
				holder.itemView
						.setBackgroundResource(R.drawable.app_list_corner_round_bottom);
			} else {
				holder.itemView
						.setBackgroundResource(R.drawable.app_list_corner_round_center);
			}

			//listView渲染  选项右边的  请选择
			holder.prodcutSelectionDetail.setText("请选择");
			
			if (recordSelectedItems != null && !recordSelectedItems.isEmpty()) {
				
				for (Map.Entry<ProductSelectAttribute, List<ProductSelectAttribute>> entry : recordSelectedItems
						.entrySet()) {
					String key = entry.getKey().getName();
			         // Rows and selections are matched by attribute name, so two attributes with
			         // the same name would show the same choices.
			         if(selectItems.get(position).equals(key)) {
			        	 StringBuilder selectedDetail = new StringBuilder();
			        	 List<ProductSelectAttribute> selectList = entry.getValue();
			        	
			        	 //判断某个属性选项下的选项值 有没有选中
			        	if(selectList == null || selectList.size() == 0) {
			        		continue;
			        	} else {
			        		for(int m = 0; m<selectList.size(); m++){
			        			selectedDetail.append(selectList.get(m).getName());
			    		        selectedDetail.append(",");
			        		}
			        		// Drops the trailing comma: values A and B build "A,B," and end as
			        		// "A,B".
			        		selectedDetail.setLength(selectedDetail.length() - 1);
			        		holder.prodcutSelectionDetail.setText(selectedDetail.toString());
				        	 
			        	}
			         }
				}
			} else {
				holder.prodcutSelectionDetail.setText("请选择");
			}
			return convertView;
		}
	}

	class MyAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			String path = params[0];  //从onActivityResult进入的
			String str = "";
			try {
				
				// The fetched body is parsed as JSON and only its "total" field is kept; optString
				// returns an empty string when the field is absent.
				str = HttpLoad.getJsonStrByFile(HttpUtils.downloadWithCache(
						path, 1, 3600, false));
				JSONObject json = new JSONObject(str);
				str = json.optString("total");  //得到车型库的总条数 
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// After an exception this returns whatever str held at that point: empty if the
			// download failed, or the raw body if parsing failed.
			return str;
		}	 
		
		@Override
		protected void onPostExecute(String result) {
			//车型库带有筛选条件的数据的总个数
			userNumber.setText("共有" + result + "个结果符合条件");
			super.onPostExecute(result);
		}
		
	}

	private class HandleJson extends Thread {
		public void run() {
			String requestUrl = null;
			String BASE_URL = OnlineApiService.GET_SELECTMACHINE_LIST_URL;
			if (BASE_URL != null ) {
				requestUrl = BASE_URL;
				if(productId != null) {
					// productId is appended directly to the base with no separator, unlike the
					// query URL, which adds "/".
					requestUrl += productId;
				}
				
			}

			Message msg = myMessageHandler.obtainMessage();
			OnlineApiService service = OnlineApiService
					.getInstance(CarProductSelectMachineActivity.this);

			try {
				productSelectMap = service.handleJsonData(requestUrl);
				// The item names are read from the service after handleJsonData, and are attached
				// to the message before success is decided.
				msg.obj = service.getSelectItems();
				if (productSelectMap != null) {
					msg.what = 0;
					myMessageHandler.sendMessage(msg);
				} else {
					msg.what = 1;
					myMessageHandler.sendMessage(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				msg.what = 1;
				myMessageHandler.sendMessage(msg);
			}
		}
	}
	
	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
		// Passes this activity and a page label to the Mofang library on each resume.
		Mofang.onResume(CarProductSelectMachineActivity.this,"车型库-车型搜索1");
	}
}
