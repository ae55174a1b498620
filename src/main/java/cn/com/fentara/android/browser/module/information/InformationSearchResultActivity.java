/*
 * Runs a keyword search within one category and lists the matching article titles; picking a title
 * opens that article. onCreate builds the search URL from the intent's keyword and category, shows
 * the progress bar and sends one GET request. getSearchResultMessageHandler parses the reply into
 * searchResults, which ListViewAdapter reads directly, and switches the screen between the list,
 * the progress bar and a message text. The list is filled once per onCreate, since nothing else
 * sends the request again.
 */
package cn.com.fentara.android.browser.module.information;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.SearchResult;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资讯 搜索结果 页
 */
public class InformationSearchResultActivity extends BaseActivity {
	// navigation back
	private ImageButton backButton;
	// 搜索结果列表
	private ListView listView;
	private ListViewAdapter adapter;
	/**
	 * Shared with the adapter, which reads its size and items directly; it is created in onCreate
	 * before the request is sent and is only appended to by the response handler.
	 */
	private List<SearchResult> searchResults = null;
	
	// 提示信息
	private TextView searchContentIsNull;

	// progress bar
	private ProgressBar progressBar;

	private String url = null;
	private String cateGory = null;  //分类
	private String keyWord = null; // 关键字

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information_searchresult_list_activity);
		findViewById();
		searchContentIsNull.setVisibility(View.GONE);
		
		// Without extras, both the category and the keyword stay null when they are encoded.
		Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
        	cateGory = bundle.getString("categoryName");
        	keyWord = bundle.getString("keyWord");
        }
        // Both parts are URL-encoded before being joined, so a keyword "a b" becomes "a+b"; the
        // category goes inside the clusterQuery parentheses.
        String encodedKeyWord = characterSet(keyWord);
        String encodedCateGory = characterSet(cateGory);
		url = Config.getInterface("intf-mrobot-article-search")+"?" + "q=" + encodedKeyWord + "&clusterQuery=(cluster_channel:" + encodedCateGory + ")";

		// Until the reply arrives only the progress bar shows; the list is INVISIBLE, so it keeps
		// its layout space.
		progressBar.setVisibility(View.VISIBLE);
		listView.setVisibility(View.INVISIBLE);
		adapter = new ListViewAdapter();
		listView.setAdapter(adapter);

		searchResults = new ArrayList<SearchResult>();

		CacheParams cp = new CacheParams(1, 3600, true);
		AsyncHttpClient.getHttpClientInstance().get(this, url, cp,
				getSearchResultMessageHandler);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Ignores positions outside the loaded results; the article screen gets the result
				// id and the search counter as its advert value, but no channel name or id.
				if (position < searchResults.size()) {
					Intent intent = new Intent(InformationSearchResultActivity.this, InformationArticleActivity.class);
					intent.putExtra("id", searchResults.get(position).getId());
					intent.putExtra("channelAdvert", "" + Config.COUNTER_ARTICLE_SEARCH);
					startActivity(intent);
				}

			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();			
			}
		});

	}

	/**
	 * 
	 * 对URL里的特殊字符进行特殊处理
	 */
	private  String characterSet(String target){
		// URLEncoder turns spaces into '+' and other characters outside its small safe set into
		// %XX of their UTF-8 bytes; if encoding fails, the input is returned unchanged.
		try {
			target = URLEncoder.encode(target,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return  target;
	}


	/**
	 * 显示异常信息和空数据信息
	 * 
	 * @param result
	 */
	private void showIsullOrNetWorkException(String result) {
		// The literal "GONE" acts as a hide signal; any other string is shown as the message.
		if("GONE".equals(result)){
			searchContentIsNull.setVisibility(View.GONE);
		}else{
			searchContentIsNull.setText(result);
			searchContentIsNull.setVisibility(View.VISIBLE);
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
		Mofang.onResume(this, "资讯-搜索结果");
	}

	private BinaryHttpResponseHandler getSearchResultMessageHandler = new BinaryHttpResponseHandler() {

		@Override
		public void onFailure(Throwable error, String content) {
			// 显示异常信息
			listView.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			showIsullOrNetWorkException("对不起，您的网络不太顺畅，请稍候再试!");
		}

		@Override
		public void onSuccess(InputStream inputStream) {

			try {
				// The whole body is read as text first; an IOException here is only printed, and
				// the views are left as they are.
				String result = FileUtils.readTextInputStream(inputStream);
				
				if (result != null) {
					try {
						JSONObject object = new JSONObject(result);
						// optJSONArray yields null when articleList is missing or not an array,
						// which is handled the same as an empty result.
						JSONArray jsonContents = object
								.optJSONArray("articleList");
						if (jsonContents != null && jsonContents.length() != 0) {
							for (int i = 0; i < jsonContents.length(); i++) {
								SearchResult searchResult = new SearchResult();
								JSONObject obj = (JSONObject) jsonContents
										.opt(i);

								// optString gives an empty string for a missing field, so each
								// element adds one result even when its fields are absent.
								searchResult.setId(obj.optString("id"));
								searchResult.setTitle(obj.optString("title"));
								searchResult.setUrl(obj.optString("url"));

								searchResults.add(searchResult);
							}
							
							// After the results are appended, the message is hidden, the list is
							// shown and the adapter is notified.
							showIsullOrNetWorkException("GONE");
							progressBar.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							listView.setSelection(0);
							adapter.notifyDataSetChanged();
						} else {
							listView.setVisibility(View.GONE);
							progressBar.setVisibility(View.GONE);
							showIsullOrNetWorkException("对不起,没有您要找的内容!");
						}
					} catch (JSONException e) {
						// Malformed JSON hides both the list and the progress bar and shows a
						// parse-failure message instead.
						listView.setVisibility(View.GONE);
						progressBar.setVisibility(View.GONE);
						showIsullOrNetWorkException("解析数据失败!");
					}	
					
				} else {
					listView.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
					showIsullOrNetWorkException("对不起,没有您要找的内容!");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	};

	private void findViewById() {
		backButton = (ImageButton) findViewById(R.id.information_searchresult_back);
		listView = (ListView) findViewById(R.id.information_searchresult_listview);
		searchContentIsNull = (TextView) findViewById(R.id.information_searchresult_nulltext);

		progressBar = (ProgressBar) findViewById(R.id.information_searchresult_list_loadprogress);
	}

	/**
	 * 
	 * 资讯--搜索结果页面的ListView适配器类
	 * 
	 */
	private class ListViewAdapter extends BaseAdapter {

		public ListViewAdapter() {
		}

		@Override
		public int getCount() {
			// The count follows searchResults, so notifyDataSetChanged is enough to show newly
			// appended results.
			if (searchResults == null) {
				return 0;
			} else {
				return searchResults.size();
			}
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the SearchResult; the click handler reads
			// searchResults directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when no recycled view is passed in; its title TextView is
			// cached in a ViewHolder tag so recycled rows skip the lookup.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(
								R.layout.information_searchresult_list_item,
								null);
				holder.searchText = (TextView) convertView
						.findViewById(R.id.information_search_content_listitem);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A position past the end of the list leaves the recycled row's old title in place.
			if (position < searchResults.size()) {
				if (searchResults.size() > 0) {
					holder.searchText
							.setText(searchResults.get(position).getTitle());
				}
			}
			return convertView;
		}
	}

	/**
	 * Per-row cache of the title view, stored as the row's tag.
	 */
	class ViewHolder {
		TextView searchText;
	}

}
