/*
 * Searches forum topics by keyword and shows the matches in a paged list. initView reads the forum
 * id from the launching intent, binds the views and wires the search button, the clear icon, item
 * clicks and the scroll listener. A search, or a scroll to the list's bottom, starts a
 * HandleJsonTread, which fetches one page through BbsApiService, parses it into Topic objects and
 * posts a message to myMessageHandler. The handler then swaps in the new list and refreshes the
 * adapter, or shows a failure toast or a no-results note. pageNo, pageCount, keyWord, isSearch and
 * topics are fields shared by the listeners, the worker thread and the handler, so a request sets
 * them before its thread starts.
 */
package cn.com.fentara.android.browser.module.bbs;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.Topic;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.common.utils.SkinUtils;

import com.velrelin.android.basic.Mofang;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BbsSearchTopicActivity extends BaseActivity{
	
	/**搜索字段*/
	private EditText searchKey = null;
	
	/**搜索结果列表*/
	private ListView searchResult = null;
	private TextView searchResultText = null;
	
	/**列表适配器*/
	private ListViewAdapter adapter = new ListViewAdapter();
	private LayoutInflater mInflater;
	
	/**时间格式*/
	private SimpleDateFormat date = new SimpleDateFormat("yy-MM-dd HH:mm");
	
	private ProgressBar progressBar = null;
	
	private ImageView defaultImage = null;
	
	private ImageView searchImageView = null;
	
	private ImageView removeImageView = null;
	
	private TextView searchTextView = null;
	
	private ProgressBar loadProgressBar = null;
	
	private InputMethodManager imm;
	/*** 加载更多 */
	private View footerView;
	
	/*** 加载中按钮*/
	private View footLayout;
	
	private int pageNo = 1;// 第几页
	/**
	 * Derived by the worker from the response's total and pageSize; a scroll requests a page only
	 * while pageNo stays within it.
	 */
	private int pageCount = 0;// 共几页
	private int pageSize = 20;// 每页个数
	/**
	 * Index of the last visible list position, footer included, updated by onScroll and compared
	 * with the adapter's row count to detect the bottom of the list.
	 */
	private int lastItem;
	
	/**
	 * True for a fresh search and false for a next-page load. The worker uses it to start a new
	 * list or extend the current one, and a failed next-page load uses it to roll pageNo back.
	 */
	private boolean isSearch = true;
	
	/**
	 * Created on the main thread, so it applies the worker's results there: what 0 is a parsed
	 * page, 1 a network or parse failure, and 2 an empty page. Both progress indicators are hidden
	 * first, whatever the outcome.
	 */
	Handler myMessageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			loadProgressBar.setVisibility(View.GONE);
			footLayout.setVisibility(View.GONE);
			
			switch (msg.what) {
			case 0:
				searchResultText.setVisibility(View.GONE);
				// For a next-page load the worker's list already holds the earlier rows followed
				// by the new ones, so the count becomes the full total, e.g. 20 + 20 = 40.
				topics = (List<Topic>) msg.obj;
				adapter.count = topics.size();
				adapter.notifyDataSetChanged();
				// Scrolls back to the last visible row, so appending a page does not jump the
				// list.
				searchResult.setSelection(lastItem);
	            defaultImage.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
	            break;
			case 1:
				if (!isSearch) {
					// Undoes the scroll listener's increment, so the same page is requested on the
					// next scroll to the bottom.
					pageNo--;
				}
				searchResultText.setVisibility(View.GONE);
				progressBar.setVisibility(View.INVISIBLE);
				Toast.makeText(BbsSearchTopicActivity.this, getString(R.string.hit_network_failure),Toast.LENGTH_SHORT).show();
				return;
			case 2:
				progressBar.setVisibility(View.INVISIBLE);
				topics = (List<Topic>) msg.obj;
				// Zero rows hide all earlier results, and the text below takes their place.
				adapter.count = 0;
				adapter.notifyDataSetChanged();
				searchResultText.setText("搜索结果：没有相关数据!");
				searchResultText.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
	
		}
	};
	private List<Topic> topics;
	private long forumId;
	private String keyWord;
	
	/**
	 * The img tags built in getView carry a drawable resource id as a decimal src. It is parsed
	 * back to an int, and the drawable is sized to its intrinsic bounds so Html.fromHtml can lay
	 * it out.
	 */
	private Html.ImageGetter imageGetter =  new  Html.ImageGetter() {
	     /**
	      * 获取图标
	      */
	     public Drawable getDrawable(String source) {
	         int id = Integer.parseInt(source);
	         Drawable d = null;
	         d = getResources().getDrawable(id);
	         d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
	         return d;
	     }
	};
	private void initView() {
		Bundle extras = new Bundle();
		// The extras may be null, in which case forumId stays 0.
		extras = this.getIntent().getExtras();
		if(extras != null){
			forumId = extras.getLong("id");
		}
		imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
		this.topics = new ArrayList<Topic>();
		
		mInflater = getLayoutInflater();
		searchKey = (EditText)findViewById(R.id.bbs_search_keyword_field);
		searchResult = (ListView)findViewById(R.id.bbs_category_search_result_listview);
		searchResultText = (TextView)findViewById(R.id.bbs_category_searchresult_text);
		
		progressBar = (ProgressBar)findViewById(R.id.bbs_topic_list_loadprogress);
		defaultImage = (ImageView)findViewById(R.id.bbs_topic_default_image);
		
		searchImageView = (ImageView)findViewById(R.id.bbs_search_bar_img);
		searchTextView = (TextView)findViewById(R.id.bbs_search_search_button);
		removeImageView = (ImageView)findViewById(R.id.bbs_forum_search_remove_img);
		loadProgressBar = (ProgressBar)findViewById(R.id.bbs_topic_list_loadprogress);
		// Needs mInflater, set above, and runs before setAdapter so the footer is in place when
		// the adapter is attached.
		addFooterView();
		searchResult.setAdapter(adapter);
		
		removeImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				searchKey.setText("");
				removeImageView.setVisibility(View.GONE);
			}
		});
		
		searchTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				isSearch = true;
				// Input that is empty or only whitespace is rejected with a toast, and no request
				// is made.
				keyWord = searchKey.getText().toString().trim();
				if(keyWord.length() <= 0){
					Toast.makeText(BbsSearchTopicActivity.this, "请输入关键字", Toast.LENGTH_LONG).show();
				}else{
					loadProgressBar.setVisibility(View.VISIBLE);
					// A new search restarts at page 1 with an empty list, so rows from an earlier
					// keyword are not mixed in.
					pageNo = 1;// 第几页
					pageCount = 0;// 共几页
					pageSize = 20;
					topics = new ArrayList<Topic>();
					new HandleJsonTread().start();
					imm.hideSoftInputFromWindow(searchTextView.getWindowToken(), 0);
				}
			}
		});
		
		
		searchKey.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable editable) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear icon is shown only while the field holds text.
				if(s.length() > 0){
					removeImageView.setVisibility(View.VISIBLE);
				}else{
					removeImageView.setVisibility(View.GONE);
				}
			}
			
		});
		
		//listview点击事件
		searchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The footer was added as non-selectable, and the bounds check covers a click
					// on a row that topics does not hold.
					if(topics.size() > 0 && position < topics.size()){
						Intent intent = new Intent(BbsSearchTopicActivity.this,BbsTopicBrowserActivity.class);
						// The topic id is passed as a string under the key "id".
						intent.putExtra("id", Long.toString(topics.get(position).getTopicId()));
						startActivity(intent);
					}
					
			}
		});
		
		searchResult.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				//计算最后可见条目的索引  
	            lastItem = firstVisibleItem + visibleItemCount - 1;
				
			}
			
			// The footer sits one position past the last row, so lastItem equals the row count
			// only when the footer is visible. With 20 rows and the footer at 20, a first visible
			// item of 12 and 9 visible items give lastItem 20, which matches and loads the next
			// page.
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//滚动到列表底部时加载下一页
	            if (adapter.getCount() == lastItem &&  topics != null && topics.size() > 0) {  
	            	keyWord = searchKey.getText().toString().trim();
					if(keyWord.length() <= 0){
						Toast.makeText(BbsSearchTopicActivity.this, "请输入关键字", Toast.LENGTH_LONG).show();
					}else{
						// 显示加载中
						pageNo = ++pageNo;
						// With 45 results at 20 per page pageCount is 3, so pages 2 and 3 are
						// fetched, and later increments past 3 start no request.
						if (pageNo <= pageCount) {
							footLayout.setVisibility(View.VISIBLE);
							// The footer's loading row stays visible until the handler hides it.
							isSearch = false;
							new HandleJsonTread().start();
						}
					}
	            } 
				
			}

		});
	}
	
	/**
	 * Adds the loading footer as a row with no data that cannot be selected. Its inner layout
	 * starts hidden and is shown only while a next page loads.
	 */
	public void addFooterView() {
		footerView = mInflater.inflate(R.layout.information_list_footer, null);
		footLayout = footerView.findViewById(R.id.footer_layout);
		searchResult.addFooterView(footerView, null, false);
		footLayout.setVisibility(View.GONE);
		
	}
	
	/**
	 * Caches a list row's child views in the row's tag, so recycled rows skip the findViewById
	 * lookups.
	 */
	class ViewHolder{
		 TextView topicTitle;
		 TextView nickname;
		 TextView moods;
		 TextView replyCount;
		 ImageView image;
	}
	
	private class ListViewAdapter extends BaseAdapter{
		/**
		 * Row count is kept apart from topics.size() and only updated on the main thread once the
		 * worker has fully parsed a page, so the list never shows rows that are still being added.
		 */
		int count = 0;
		
		public ListViewAdapter(){
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself; the click listener reads topics directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when one is given, or else inflates a row and stores its holder in
		 * the tag. The title starts with an icon chosen by the topic's flag, then a space. Any
		 * other flag clears the text first, so the appended title never follows a recycled row's
		 * old one.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.bbs_topic_list_item, null);
				holder.topicTitle = (TextView) convertView.findViewById(R.id.bbs_topic_title);
				holder.nickname = (TextView) convertView.findViewById(R.id.bbs_topic_nickname);
				holder.moods = (TextView) convertView.findViewById(R.id.bbs_topic_view);
				holder.replyCount = (TextView) convertView.findViewById(R.id.bbs_topic_replyCount);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			if(position < topics.size() && topics.size() > 0){
				Topic topic = topics.get(position);
				String flag = topic.getFlag();
				if (flag.equals("精")) {
					// The drawable's resource id goes into the img src, and imageGetter parses it
					// back.
					holder.topicTitle.setText(Html.fromHtml("<img  src='" + R.drawable.bbs_topic_jing + "'/>", 
							imageGetter, null));  
					holder.topicTitle.append(" ");
		        }else if (flag.equals("图")) {
		        	holder.topicTitle.setText(Html.fromHtml("<img src='" + R.drawable.bbs_topic_tu + "' />", 
		        			imageGetter, null));  
		        	holder.topicTitle.append(" ");
				}else{
					holder.topicTitle.setText("");
				}
				holder.topicTitle.append(topic.getTitle());
			    holder.nickname.setText(topic.getNickname());
				holder.moods.setText(String.valueOf(topic.getView()));
				holder.replyCount.setText(String.valueOf(topic.getReplyCount()));
			}
			return convertView;
		}
		
	}
	
	private class HandleJsonTread extends Thread {

		@Override
		public void run() {

			// A next-page load copies the current rows and appends to the copy, so the handler
			// swaps in the whole list in one step. A fresh search starts empty.
			List<Topic> result = isSearch ? new ArrayList<Topic>() : new ArrayList<Topic>(topics);
			
			// The message is obtained once and sent at most once: on failure, on an empty page, or
			// after the last row.
			Message message = myMessageHandler.obtainMessage();
			BbsApiService bbsApiService = BbsApiService.getInstance(BbsSearchTopicActivity.this);
			String jsonData = null;
			try {
				// A null response and any exception from the request are both reported as what 1.
				jsonData = bbsApiService.getTopicByKeyWord(forumId,keyWord,pageNo);
				if (jsonData == null) {
					message.what = 1;
					myMessageHandler.sendMessage(message);
					return;
				}
			} catch (Exception e) {
				message.what = 1;
				myMessageHandler.sendMessage(message);
				e.printStackTrace();
				return;
			}
			
            JSONObject json;
			try {
				json = new JSONObject(jsonData);
				JSONArray array = null;
				array = json.getJSONArray("topicList");
				// The page number from the server replaces the one that was requested.
				pageNo = json.optInt("pageNo");// 第几页
				pageSize = json.optInt("pageSize");// 每页个数
				int total = json.optInt("total");// 共几条
				// Division rounding up: total 45 with pageSize 20 gives 44 / 20 + 1 = 3, total 40
				// gives 2, and total 0 gives 1, since -1 / 20 truncates to 0.
				pageCount = (total - 1) / pageSize + 1;// 共几页
				//没有数据的提示
				if(array.length() == 0){
					message.what = 2;
					message.obj = result;
					myMessageHandler.sendMessage(message);
				}
				for (int i = 0; i < array.length(); i++) {
					Topic topic = new Topic();
					JSONObject jsonObj = (JSONObject) array.opt(i);
					topic.setNickname(jsonObj.getString("userName"));
					topic.setUserId(jsonObj.getLong("authorId"));
					// Every parsed topic gets the flag 图, so getView shows that icon before each
					// result.
					topic.setFlag("图");
					// optLong gives 0 when the reply count is missing. The other fields use the
					// get methods, which throw JSONException when a field is absent, and that ends
					// in what 1.
					topic.setReplyCount(jsonObj.optLong("replycount"));
					topic.setTitle(jsonObj.getString("title"));
					topic.setTopicId(jsonObj.getLong("topicId"));
					topic.setView(jsonObj.getLong("access"));
					result.add(topic);
					// The success message is sent once, after the last row is parsed, so the UI
					// receives the full list before it refreshes. A getString/getLong failure
					// midway skips this and sends message 1 instead, discarding rows parsed so far.
					if(i == array.length() -1){
						message.obj = result;
						message.what = 0;
						myMessageHandler.sendMessage(message);
					}
				}
			} catch (JSONException e) {
				message.what = 1;
				myMessageHandler.sendMessage(message);
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set before the skin is applied and before initView looks up its
		// views.
		setContentView(R.layout.bbs_search_topic_activity);
		SkinUtils.setSkin(this, (FrameLayout)findViewById(R.id.bbs_banner_layout), "bbs_banner_layout.png");
		initView();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the Mofang.onResume call in onResume, which also passes this screen's label.
		Mofang.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "论坛-搜索帖子");
	}
}
