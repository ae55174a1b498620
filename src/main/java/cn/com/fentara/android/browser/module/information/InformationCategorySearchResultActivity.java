/*
 * Lets the user type a keyword, sends it URL-encoded to a configured article-search interface, and
 * lists the returned categories with their counts. Tapping a category opens
 * InformationSearchResultActivity with the keyword and that category name. The search button's
 * listener starts the request through the shared AsyncHttpClient. The response handler parses the
 * body, replaces searchCategorys and notifies the adapter, which reads that list for its row count
 * and row contents. The progress bar, list and message text are shown or hidden for each state,
 * and showIsullOrNetWorkException drives the text view.
 */
package cn.com.fentara.android.browser.module.information;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.SearchCategory;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.common.utils.FileUtils;
import cn.com.fentara.android.framework.http.client.AsyncHttpClient;
import cn.com.fentara.android.framework.http.client.BinaryHttpResponseHandler;
import cn.com.fentara.android.framework.http.client.CacheParams;

import com.velrelin.android.basic.Mofang;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询分类结果列表
 */
public class InformationCategorySearchResultActivity extends BaseActivity {
	private ImageButton backButton;
	private ListView listView;
	private EditText keyWord;
	private ImageButton searchButton;
	private ListViewAdapter adapter;
	private String url;
	/**
	 * Written by the response handler and by the empty-keyword branch, and read by the adapter and
	 * the item-click listener; null means no rows, so getCount returns 0.
	 */
	private volatile List<SearchCategory> searchCategorys;
	private TextView searchContentIsNull;
	private ProgressBar progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information_searchcategory_list_activity);
		backButton = (ImageButton) findViewById(R.id.information_search_back);
		listView = (ListView) findViewById(R.id.information_search_listview);
		keyWord = (EditText) findViewById(R.id.information_search_keyword_field);
		searchButton = (ImageButton) findViewById(R.id.information_search_button);
		searchContentIsNull = (TextView) findViewById(R.id.information_searchresult_isnulltext);
		progressBar = (ProgressBar) findViewById(R.id.information_searchresult_loadprogress);

		// Until the first search runs, neither the list nor the message text is visible.
		searchContentIsNull.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);

		adapter = new ListViewAdapter();
		keyWord.setFocusable(true);
		keyWord.setFocusableInTouchMode(true);
		// 启动键盘
		Timer timer = new Timer();
		// Runs 500 ms after onCreate on the Timer's own thread; toggleSoftInput shows the keyboard
		// only if it is hidden at that moment and hides it otherwise.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 500);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position check skips clicks past the current list. The keyword is read from
				// the field at click time, so an edit made after the search changes what is passed
				// on.
				if(position< searchCategorys.size()){
					String categoryName = searchCategorys.get(position).getCategoryName();
					Intent intent = new Intent(InformationCategorySearchResultActivity.this,InformationSearchResultActivity.class);
					// Trimmed and lowercased in the same way as the search request, so the next
					// screen receives the same keyword form.
					intent.putExtra("keyWord", keyWord.getText()
							.toString().trim().toLowerCase());
					intent.putExtra("categoryName", categoryName);
					startActivity(intent);
				}
			}

		});
		// 给按钮设置事件监听
		backButton.setOnClickListener(listener);
		searchButton.setOnClickListener(listener);
		Mofang.onEvent(this, "article_search", "文章搜索");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "资讯-文章搜索");
	}

	/**
	 * 按钮事件监听器
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.information_search_back:
				InformationCategorySearchResultActivity.this.onBackPressed();
				break;
			case R.id.information_search_button:
				// Resets the screen before each request: the list is hidden, the progress bar
				// shown and any old message hidden.
				listView.setVisibility(View.GONE);
				listView.setAdapter(adapter);
				progressBar.setVisibility(View.VISIBLE);
				searchContentIsNull.setVisibility(View.GONE);
				// 隐藏软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), 0);

				// Normalises the keyword, for example "  Phone " becomes "phone".
				String kw = keyWord.getText().toString().trim()
						.toLowerCase();
				if (kw == null || "".equals(kw)) {
					progressBar.setVisibility(View.GONE);
					Toast.makeText(getApplicationContext(), "请输入搜索内容!", Toast.LENGTH_SHORT)
							.show();
					// Clearing the list makes getCount return 0, so an empty keyword also drops
					// the previous results.
					searchCategorys = null;
					adapter.notifyDataSetChanged();
				} else {
					try {
						// UTF-8 URL-encoding turns "a b" into "a+b", which is appended as the q
						// parameter.
						String encode = URLEncoder.encode(kw, "UTF-8");
						url = Config.getInterface("intf-mrobot-article-search")
								+ "?q=" + encode;
						CacheParams cacheParams = new CacheParams(
								1,
								3600,
								true);
						AsyncHttpClient client = AsyncHttpClient
								.getHttpClientInstance();
						// The request completes asynchronously in getSearchResultMessageHandler.
						// Clicking again before it finishes starts a second request on the same
						// handler, and whichever response is handled last sets searchCategorys.
						client.get(InformationCategorySearchResultActivity.this, url,
								cacheParams, getSearchResultMessageHandler);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Results are kept only when statistic.cluster_channel is a non-empty array. An empty or
	 * missing array shows the "no content" text and returns before super.onSuccess. A response
	 * without a "statistic" object is treated the same as a missing array.
	 */
	private BinaryHttpResponseHandler getSearchResultMessageHandler = new BinaryHttpResponseHandler(){
		@Override
		public void onSuccess(InputStream response) {
			try {
				String strResult = FileUtils.readTextInputStream(response);
				if("".equals(strResult)||strResult==null){
					listView.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
					showIsullOrNetWorkException("对不起，数据解析出错");
				}
				// The new list is assigned to searchCategorys only after the loop finishes, so the
				// adapter never reads a partly filled list.
				List<SearchCategory> searchResultsMsg = new ArrayList<SearchCategory>();
				if(!"".equals(strResult)&&strResult!=null){
					try {
						JSONObject jsonObject = new JSONObject(strResult);
						JSONObject statistic = jsonObject.optJSONObject("statistic");
						JSONArray jsonArray = statistic == null ? null : statistic.optJSONArray("cluster_channel");
						if(jsonArray!=null&&jsonArray.length()!=0){
							for (int i = 0; i < jsonArray.length(); i++) {
								SearchCategory searchCategory = new SearchCategory();
								// Each element is split on "_". "phone_12" gives name "phone" and
								// count 12. "phone" sets only the name. "phone_x" keeps the name
								// after the NumberFormatException is caught. "a_b_3" gives name
								// "a", and its count fails to parse.
								String categoryName = jsonArray.get(i).toString();
								//表示返回的数据中有数量
								String []temp = categoryName.split("_");
								if(temp.length>0){
									searchCategory.setCategoryName(temp[0]);
									if(temp.length>1){
										try {
											int count = Integer.valueOf(temp[1]);
											searchCategory.setCount(count);
										} catch (NumberFormatException e) {
											e.printStackTrace();
										}
									}
								}
								searchResultsMsg.add(searchCategory);
							}
							searchCategorys = searchResultsMsg;
							// "GONE" is the value showIsullOrNetWorkException treats as a request
							// to hide the message.
							showIsullOrNetWorkException("GONE");
							progressBar.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							// Scrolls back to the first row, so a new result set does not keep the
							// previous scroll position.
							listView.setSelection(0);
							adapter.notifyDataSetChanged();
						}else {
							listView.setVisibility(View.GONE);
							progressBar.setVisibility(View.GONE);
							showIsullOrNetWorkException("对不起,没有您要找的内容!");
							// Leaves before super.onSuccess; the finally block still closes the
							// stream.
							return;
						}
					} catch (JSONException e) {
						// A body that is not valid JSON gets the same message as a network failure
						// and then continues on to super.onSuccess.
						listView.setVisibility(View.GONE);
						progressBar.setVisibility(View.GONE);
						showIsullOrNetWorkException("对不起，您的网络不太顺畅，请稍候再试!");
						e.printStackTrace();
					}
				}
				
				// Reached after a successful parse, after a JSON error and for an empty body.
				super.onSuccess(response);
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				// Runs on every path, including the early return for an empty result.
				if(response!=null){
					try {
						response.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		@Override
		public void onFailure(Throwable error, String content) {
			// On a request failure the list and progress bar are hidden and only the network
			// message remains visible.
			listView.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			showIsullOrNetWorkException("对不起，您的网络不太顺畅，请稍候再试!");
			super.onFailure(error, content);
		}
	};

	/**
	 * 用户显示结果为空 或 网络异常
	 */
	private void showIsullOrNetWorkException(String errorMsg){
		// The literal "GONE" hides the view, and any other string is shown, so the text "GONE"
		// itself can never be displayed.
		if("GONE".equals(errorMsg)){
			searchContentIsNull.setVisibility(View.GONE);
		}else {
			searchContentIsNull.setText(errorMsg);
			searchContentIsNull.setVisibility(View.VISIBLE);
		}
	}

	private class ListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return searchCategorys == null ? 0 : searchCategorys.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position instead of the SearchCategory; callers read searchCategorys
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated and its text views are looked up only when no recycled view is
			// passed in; otherwise the holder stored as the tag is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = LayoutInflater
						.from(getApplicationContext());
				convertView = inflater.inflate(
						R.layout.information_searchcategory_list_item, null);
				holder.searchCategory = (TextView) convertView
						.findViewById(R.id.information_search_content_listitem);
				holder.searchCount = (TextView) convertView.findViewById(R.id.information_search_content_count);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// If this check fails, a recycled row keeps the text it showed before.
			if (position < searchCategorys.size()
					&& searchCategorys.size() > 0) {
				String categoryName = searchCategorys.get(position).getCategoryName();
				int categoryCount = searchCategorys.get(position).getCount();
				
				holder.searchCategory.setText(categoryName);
				// Shows the number even when no count was parsed for the item, in which case it is
				// whatever SearchCategory holds by default.
				holder.searchCount.setText(String.valueOf(categoryCount));
			}

			return convertView;
		}

	}

	/**
	 * Keeps the two text views found once for each inflated row, and is stored as that row's tag.
	 */
	class ViewHolder {
		 TextView searchCategory;
		 TextView searchCount;
	}

}
