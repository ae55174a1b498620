/*
 * Shows one forum topic in a WebView. The launching intent gives either a topic URL ending in a
 * user-id segment or a bare topic id, and from that a content interface URL is built. A background
 * Runnable fetches page one over HTTP, unzipping gzip if needed, and parses its metadata for page
 * count, title, web URL and author id. It also records a history row and then messages the
 * Handler, which renders the HTML and enables paging. Later pages load by appending pageNo to
 * topicContentUrl, and the author-only filter edits that same URL before a refetch; favorites and
 * history rows are keyed by urlAndUserId.
 */
package cn.com.fentara.android.browser.module.bbs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.browser.utils.LoadImgStatusUtils;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.service.PassportService;
import cn.com.fentara.android.common.ui.SimpleToast;
import cn.com.fentara.android.common.utils.MetadataUtils;
import cn.com.fentara.android.common.utils.NetworkUtils;
import cn.com.fentara.android.common.utils.SkinUtils;
import cn.com.fentara.android.common.utils.URIUtils;

import com.velrelin.android.basic.Mofang;
import com.velrelin.android.develop.sns.MFSnsService;
import com.velrelin.android.develop.sns.MFSnsShareContent;
import com.velrelin.android.develop.sns.MFSnsShareListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/********论坛 内容**********/
public class BbsTopicBrowserActivity extends BaseActivity {
	private final static String TAG = BbsTopicBrowserActivity.class.getSimpleName();
	// 标题
	private TextView bbsTopicPageNumText;
	private ProgressBar topicLoadingProgressBar; // 帖子加载进度条
	private WebView topicWebView; //内容
	// 底部栏
	private ImageView backImageView; // 后退
	private ImageView share; // 分享
	private ImageView favorite; // 添加收藏
	private Button landlord; // 只看楼主
	private Button replyBtn; //评论
	private ImageView pageUpImage; // 上一页
	private ImageView pageDownImage; // 下一页
	// 默认信息
	private TextView defaultMessage;
	/**
	 * Web address of the topic without the trailing user-id segment; set by filterUrl, by the id
	 * fallback, or by the metadata webUrl.
	 */
	private String topicUrl;
	/**
	 * Author id as a decimal string; viewTopicByIsLandlord only acts when it parses to a number
	 * above zero.
	 */
	private String userId;
	/**
	 * Comes from metadata pageCount, 0 when missing; totalPage is its string form and stays null
	 * until the first successful fetch, which the paging guards check.
	 */
	private int pageTotal;
	// 按钮样式
	private boolean isFavorite; // 是否添加过收藏
	private boolean isLandlord;// 是否只看楼主
	/**
	 * Read by the handler when a fetch succeeds: true shows the last page, false shows page one.
	 */
	private boolean isReplay; // 是否是评论后刷新
	// 论坛帖子内容
	private HttpResponse response;
	private HttpClient httpClient;
	private HttpGet request;
	private HttpParams params;
	private String totalPage; // 总页数
	/**
	 * Raw HTML of page one; page one is always rendered from this string rather than reloaded by
	 * URL, and sharing requires it to be non-empty.
	 */
	private String bbsTopicBrowserStr; // 数据
	/**
	 * Always ends in '?' or '&' so that parameters such as "pageNo=3" or "authorId=456&" can be
	 * appended directly.
	 */
	private String topicContentUrl; // 论坛帖子内容url
	private String bbsTopicBrowserPrefix; // 论坛帖子接口前缀
	private String bbsTopicId; // 论坛帖子ID
	private String title;
	/**
	 * topicUrl + "/" + userId; the key for favorites and history rows, and null until known when
	 * the activity is launched by id.
	 */
	private String urlAndUserId;

	private final String mimeType = "text/html"; // web内容
	private final String encoding = "utf-8"; // 编码格式
	/**
	 * Zero-based index of the shown page; the label shows pageIndex + 1 over the page count.
	 */
	private int pageIndex = 0; //页码
	/**
	 * Stays false until the handler sees a successful fetch, so paging does nothing before page
	 * one is loaded.
	 */
	private boolean allowGetPage; //判断是否加载完页面之后在翻页

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_topic_browser_activity);

		//加载皮肤 
		SkinUtils.setSkin(this, (RelativeLayout) findViewById(R.id.bbs_topic_browser_top), "app_banner_background.png");
		// Must follow setContentView because updateView looks up views with findViewById.
		updateView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "论坛-帖子内容");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Passing true also removes the WebView's disk cache on every pause.
		topicWebView.clearCache(true);
		Mofang.onPause(this);
	}

	/**
	 * 页面初始化
	 */
	public void updateView() {

		Bundle data = this.getIntent().getExtras();
		//论坛帖子接口前缀
		bbsTopicBrowserPrefix = Config.getInterface("intf-bbs-get-posts");
		// Example: ".../123.html/456" gives topicUrl ".../123.html" and userId "456", and
		// getTopicId then returns "123".
		urlAndUserId = data.getString("url"); //帖子网址，作用：收藏、刷新、历史记录
		if (urlAndUserId != null) {
			filterUrl(urlAndUserId);   //转换url
			title = data.getString("title"); // 帖子标题
			bbsTopicId = getTopicId(topicUrl); // 帖子id 根据转换后的url得到帖子唯一标识
		} else {
			//没有url时根据帖子id拼装网页地址
			bbsTopicId = data.getString("id");
			// In this branch title and urlAndUserId stay null until the fetch fills them from
			// metadata.
			topicUrl = Config.getInterface("intf-bbs-web-posts") + bbsTopicId + ".html";    
		}
		// 初始化界面控件
		backImageView = (ImageView) findViewById(R.id.bbs_topic_browser_back_image);
		topicLoadingProgressBar = (ProgressBar) findViewById(R.id.bbs_topic_browser_loadprogress);
		defaultMessage = (TextView) findViewById(R.id.bbs_topic_browser_default_message);
		bbsTopicPageNumText = (TextView) findViewById(R.id.bbs_topic_browser_page_num);//设置页码显示
		pageUpImage = (ImageView) findViewById(R.id.bbs_topic_browser_pageup_img);
		pageDownImage = (ImageView) findViewById(R.id.bbs_topic_browser_pagedown_img);
		share = (ImageView) findViewById(R.id.bbs_topic_share);
		favorite = (ImageView) findViewById(R.id.bbs_favorite);
		landlord = (Button) findViewById(R.id.bbs_Landlord);
		topicWebView = (WebView) findViewById(R.id.bbs_topic_browser_webview);
		topicWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		replyBtn = (Button) findViewById(R.id.bbs_topic_browser_reply_button);

		// 获得WebSetting对象
		WebSettings topicWebSettings = topicWebView.getSettings();
		topicWebSettings.setUserAgentString(Env.userAgent);
		topicWebSettings.setJavaScriptEnabled(true);// 设置支持JavaScript
		// 设置自定义的WebViewClient
		topicWebView.setWebViewClient(new WebViewClient() {
			// Every link tap is consumed by returning true, so the WebView never navigates by
			// itself; only URLs that URIUtils recognizes are handed on, and the rest are ignored.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {  
				if(URIUtils.hasURI(url)){
					URIUtils.gotoURI(url, BbsTopicBrowserActivity.this);
				}
				topicWebView.clearFocus();
				return true;
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Restores visibility and hides the default message, undoing the state left by an
				// earlier failed load.
				topicLoadingProgressBar.setVisibility(View.VISIBLE);
				topicWebView.setVisibility(View.VISIBLE);
				defaultMessage.setVisibility(View.GONE);
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				topicLoadingProgressBar.setVisibility(View.INVISIBLE);
			}

			// 页面加载出错时隐藏进度条和内容
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// The default message is not shown here; only the handler shows it after a failed
				// fetch.
				topicLoadingProgressBar.setVisibility(View.INVISIBLE);
				topicWebView.setVisibility(View.INVISIBLE);
			};
		});
		// 点击上一页
		pageUpImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pageUp();
			}
		});
		// 点击下一页
		pageDownImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pageDown();
			}
		});
		// 点击标题分享
		share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				shareTopic();
			}
		});
		//    点击添加收藏
		favorite.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Asks the database on every tap rather than trusting the isFavorite field.
				if (isFavorite()) {
					cancleFavorite();
				} else {
					addFavorite();
				}
			}
		});
		//     只看楼主
		landlord.setOnClickListener(new View.OnClickListener() {
			// 在只看楼主和查看全部之间切换
			public void onClick(View v) {
				if (isLandlord) {
					isLandlord = false;
				} else {
					isLandlord = true;
				}
				viewTopicByIsLandlord(isLandlord, false);
			}
		});
		// 点击评论
		replyBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				replyTopic();
			}
		});

		// Nothing is fetched without an id, so totalPage stays null and the paging buttons stay
		// inert.
		if (bbsTopicId != null && !"".equals(bbsTopicId)) {
			// Example: prefix + "123?" and then "picRule=1&" gives prefix + "123?picRule=1&".
			topicContentUrl = bbsTopicBrowserPrefix + bbsTopicId + "?";

			// 网络状态
			int networkStatus=NetworkUtils.getNetworkState(getApplicationContext());
			// A network state of exactly 1 picks picRule=2; any other state falls back to the
			// stored preference, where "yes" gives 1 and anything else gives 0.
			if(1==networkStatus){
				// 增加显示大图。
				topicContentUrl +="picRule=2&";
			}else{   
				// 读取当前图片加载状态
				String loadImgStatus = LoadImgStatusUtils 
						.getLoadImgStatus(getApplicationContext());
				if("yes".equals(loadImgStatus)){
					//增加显示小图。
					topicContentUrl +="picRule=1&";
				}else{
					//不显示图片  
					topicContentUrl +="picRule=0&";
				}
			}
			updateDate();
		}

		backImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		Log.v(TAG, topicContentUrl);
	}

	/**
	 * 通过帖子的url获取 帖子所需参数,和url
	 *
	 * @param url
	 */
	public void filterUrl(String url) {   
		// Null or empty input leaves topicUrl and userId unchanged. Input with no '/' makes
		// lastIndexOf return -1, and substring(0, -1) then throws StringIndexOutOfBoundsException.
		if (url != null && !"".equals(url)) {
			int index = url.lastIndexOf("/");
			topicUrl = url.substring(0, index);
			userId = url.substring(index + 1);    
		}
	}

	/**
	 * 取出url中最后一段数字作为帖子id
	 *
	 * @param url
	 * @return 帖子id，url为空时返回null
	 */
	public String getTopicId(String url) {
		// The loop keeps the last run of digits: for "a/7/123.html" it matches "7" and then "123",
		// giving "123". A URL with no digits gives "", not null.
		String topicId;
		if (url != null && !"".equals(url)) {
			Matcher matcher = Pattern.compile("\\d+").matcher(url);
			topicId = "";
			while (matcher.find()) {
				topicId = matcher.group(0);
			}
		} else {
			topicId = null;
		}
		return topicId;
	}

	/**
	 * 加载数据（开启线程）
	 */
	public void updateDate() {
		// The network work runs off the UI thread, and its results reach the views only through
		// handler messages.
		new Thread(updateThread).start();
	}

	/**
	 * @param isReplay
	 *      是否为评论后刷新
	 */
	public void refresTopic(boolean isReplay) {
		// Before a fetch has succeeded for an id-launched topic, title is null, so the refresh is
		// ignored.
		if (topicContentUrl != null && !"".equals(topicContentUrl) && title != null) {
			// Stored before the thread starts so the handler sees the right value when the result
			// arrives.
			this.isReplay = isReplay;
			new Thread(updateThread).start();
		}
	}
    /*
     * 读取论坛帖子内容元数据 数据请求 和解析
     */
	private Runnable updateThread = new Runnable() {
		public void run() {
			// Stays -1 unless the status is 200 and parsing completes. The finally block always
			// sends what 1 with this flag, so the handler shows either the content or the default
			// message.
			int flag = -1;
			try {
				StringBuffer sb = new StringBuffer();
				request = new HttpGet(topicContentUrl); // 请求地址,加载首页内容
				request.addHeader("User-Agent",Env.client + " " + Env.versionName); // 标识不同的终端
				// Because gzip is requested, the body must be unwrapped when Content-Encoding says
				// gzip.
				request.addHeader("Accept-Encoding", "gzip, deflate");
				//  获取server 端session_id，将在cookie中传出到内容服务器端
				if (PassportService.isLogin()) {
					// The session cookie is only sent when the user is logged in and the session
					// id is non-empty.
					String common = PassportService.getCommonSessionId();
					if (common != null && !"".equals(common)) {
						request.addHeader("Cookie","common_session_id=" + common);
					}
				}
				// 连接时间
				params = new BasicHttpParams();
				// Allows 10 seconds to connect and 20 seconds between reads.
				HttpConnectionParams.setConnectionTimeout(params, 10000);
				HttpConnectionParams.setSoTimeout(params, 20000);
				// 连接管理器
				SchemeRegistry schReg = new SchemeRegistry();
				schReg.register(new Scheme("http",PlainSocketFactory.getSocketFactory(), 80));
				schReg.register(new Scheme("https",SSLSocketFactory.getSocketFactory(), 443));
				// 线程安全的信道
				ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, schReg);
				// 开启客户端会话
				httpClient = new DefaultHttpClient(manager, params);
				InputStream in = null;
				// 执行请求
				try {
					response = httpClient.execute(request);
					
					// A status other than 200 throws nothing and leaves flag at -1, which leads to
					// the default message.
					if (response.getStatusLine().getStatusCode() == 200) {   // 请求成功
						Log.e(TAG, "response topic information succeed");
						in = response.getEntity().getContent();
						Header contentEncoding = response.getFirstHeader("Content-Encoding");
						response.getFirstHeader("X-Page");
						if (contentEncoding != null	&& contentEncoding.getValue().equalsIgnoreCase("gzip")) {
							in = new GZIPInputStream(in);
						}
						//对流进行数据读取
						BufferedReader reader = new BufferedReader(new InputStreamReader(in), 1024);
						String line;
						while ((line = reader.readLine()) != null) {
							sb.append(line + "\r\n");
						}

						bbsTopicBrowserStr = sb.toString();    //帖子内容数据源
						
						// 数据解析
						MetadataUtils.Metadata metaData = MetadataUtils.praseHtml(bbsTopicBrowserStr);
						// A missing pageCount gives 0, so the pageDown guard (pageIndex <= -2)
						// never passes and paging stays stuck on page one.
						pageTotal = metaData.getInt("pageCount", 0); // 总页码
						totalPage = Integer.toString(pageTotal);     
						// 第一次点击
						if (urlAndUserId == null) {
							// 帖子标题
							title = metaData.getString("title", title);
							// 地址
							topicUrl = metaData.getString("webUrl", topicUrl); 
							// 用户id
							userId = Integer.toString(metaData.getInt( "userId", 0));
							// 收藏字符
							urlAndUserId = topicUrl + "/" + userId;   
						}

						flag=1;
						//添加历史
						addRecentView();
					}
					if (in != null) {
						in.close();
					}
				} catch (Exception e) {
					Log.e(TAG, "get topic information fail ");
					// The handler has no case for what 3, so it reaches default; the finally block
					// still sends what 1 with flag -1.
					Message msg = new Message();
					msg.what = 3;
					handler.sendMessage(msg);
					e.printStackTrace();
				} finally {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = flag;
					handler.sendMessage(msg);
				}

			} catch (Throwable t) {
			
				throw t;
			}
		}
	};

	/**
	 * 历史记录
	 *
	 */
	public void addRecentView() {

		// Does nothing unless urlAndUserId, topicUrl and title are all non-empty.
		if (urlAndUserId != null && !"".equals(urlAndUserId) && topicUrl != null	&& !"".equals(topicUrl) && title != null && !"".equals(title)) {
			SQLiteDatabase db = Env.dbHelper.getWritableDatabase();
			ContentValues newValues = new ContentValues();
			newValues.put("title", title.trim());
			newValues.put("visit_time", System.currentTimeMillis() + "");
			String columns[] = new String[] { "id","topic_id", "title", "topic_url", "visit_time" };
			// 判断若不存在，则添加
			String selection = "topic_url=?1";
			String[] args = new String[] { urlAndUserId };
			Cursor cursor = db.query("bbs_history_data", columns, selection,args, null, null, null);
			// 若已有记录
			if (cursor.moveToNext() && cursor.getCount() > 0) {
				//更新表
				db.update("bbs_history_data", newValues, "topic_url=?",new String[] { urlAndUserId });
			} else {
				//表中已不存在此数据。
				newValues.put("topic_url", urlAndUserId);
				db.insert("bbs_history_data", null, newValues);
			}
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 论坛帖子，根据当前ID是否击只看楼主，将bbsTopicId拼装一个 新的url 请求新的帖子的内容
	 *
	 * @param flag
	 */
	public void assemblyUrl(boolean flag) {
		// Example: "...123?picRule=1&" becomes "...123?picRule=1&authorId=456&". Turning it off
		// removes every "authorId=digits&".
		if (flag) {
			topicContentUrl += "authorId=" + userId + "&";
		} else {
			topicContentUrl = topicContentUrl.replaceAll("authorId=\\d+&", "");
		}
	}

	/**
	 * 加载最后一页内容.
	 */
	public void invokePageEnd() {
		// Example: with pageTotal 5, pageIndex becomes 4, the label reads "5/5" and pageNo=5 is
		// requested.
		pageIndex = pageTotal - 1;
		bbsTopicPageNumText.setText((pageIndex + 1) + "/" + pageTotal);
		String url = topicContentUrl + "pageNo=" + (pageIndex + 1);
		topicWebView.loadUrl(url);
	}

	/**
	 * 加载第一页内容.
	 */
	public void invokePageFirst() {
		pageIndex = 0;
		bbsTopicPageNumText.setText((pageIndex + 1) + "/" + pageTotal);

		// Re-renders the cached page-one HTML with no base URL instead of sending another request.
		topicWebView.loadDataWithBaseURL(null, bbsTopicBrowserStr, mimeType,encoding, null);
	}

	/**
	 * 判断当前是否为第一页.
	 */
	public void setFirstPageImageByPageIndex() {
		if (pageIndex == 0) {
		}
	}

	/**
	 * 将页码前移
	 */
	public void pageUp() {
		// The label is set before the decrement. Example: from pageIndex 2 the label shows "2/…",
		// the index drops to 1, and pageNo=2 is requested.
		if (totalPage != null && allowGetPage && pageIndex >= 1) {
			bbsTopicPageNumText.setText((pageIndex) + "/" + totalPage);
			//当页后退
			pageIndex--;
			// Going back to index 0 reuses the cached HTML, as invokePageFirst does.
			if (pageIndex == 0) {
				topicWebView.loadDataWithBaseURL(null, bbsTopicBrowserStr,
						mimeType, encoding, null);
			} else {
				String url = topicContentUrl + "pageNo=" + (pageIndex+1);
				topicWebView.loadUrl(url);
			}

		}
	}

	/**
	 * 将页码后移
	 */
	public void pageDown() {
		//总页数为空或者 当前页数已大于总页数-2  则不刷新
		if (totalPage != null && allowGetPage && pageIndex <= pageTotal - 2) {
			//当页前进
			pageIndex++;
			// Example: with pageTotal 5, the guard allows pageIndex up to 3, and the final step to
			// 4 requests pageNo=5.
			bbsTopicPageNumText.setText((pageIndex + 1) + "/" + pageTotal);
			String url = topicContentUrl + "pageNo=" + (pageIndex + 1);
			topicWebView.loadUrl(url);
		}
	}

	/**
	 * 将页码置为第一页
	 */
	public void pageFirst() {
		if (totalPage != null && allowGetPage && pageIndex > 0) {
			//帖子首页
			invokePageFirst();
		}
	}

	/**
	 * 将页码置为最后一页
	 */
	public void pageEnd() {
		// Uses the same bound as pageDown, so it is refused when already on the last page.
		if (totalPage != null && allowGetPage && pageIndex <= pageTotal - 2) {
			// 帖子尾页
			invokePageEnd();
		}
	}

	/**
	 * Handler 加载数据和页面
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 1 carries the fetch flag, 2 shows a network toast and 0 hides the spinner.
			// After any message the icon is set to selected if a favorite row exists; it is never
			// reset to unselected here.
			switch (msg.what) {
			case 1:
				// The flag arrives boxed as an Integer from the worker thread.
				int num = (Integer) msg.obj;
				switch (num) {
				// 数据返回
				case 1:
					if (!isReplay) {  //若无评论，加载首页
						invokePageFirst();
					}else{            //若已评论，加载新的需要在刷页面
						invokePageEnd();
					}
					// Once set, it stays true, including through later refetches.
					allowGetPage=true;
					break;
					// 数据异常
				case -1:
					topicLoadingProgressBar.setVisibility(View.INVISIBLE);
					topicWebView.setVisibility(View.INVISIBLE);
					defaultMessage.setVisibility(View.VISIBLE);
					break;
				}
				break;
			case 2:
				topicLoadingProgressBar.setVisibility(View.INVISIBLE);
				SimpleToast.showNetworkException(getApplicationContext());
				break;
				// 隐藏进度条
			case 0:
				topicLoadingProgressBar.setVisibility(View.INVISIBLE);
				break;
			default:
				super.handleMessage(msg);
			}
			// 是否添加过收藏
			if (isFavorite()) {
				favorite.setImageResource(R.drawable.app_favorite_selected_button);
			}
		}
	};

	// 分享内容
	public void shareTopic() {
		// Sharing needs a network connection and a fetched page one.
		if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(this, "未找到网络连接！", Toast.LENGTH_SHORT).show();
		} else {
			if (bbsTopicBrowserStr != null && !"".equals(bbsTopicBrowserStr)) {
				showWeibo();
			} else {
				Toast.makeText(this, "正在加载中,请稍后再试.", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 显示论坛微博分享界面
	 */
	public void showWeibo() {
		// Returns silently when title or topicUrl is blank.
		if (title == null || title.trim().length() <= 0 || topicUrl == null
				|| topicUrl.trim().length() <= 0) {
			return;
		}
		String content = "《" + title + "》";
		String scheme = getResources().getString(R.string.fentara_app_schema);
		// 新浪微博上的内容
		String sinaContent = topicUrl + " " + getString(R.string.fentara_topic);

		// 微博话题
		String hashTag = "";
		// Uses the configured hashtag when it is non-blank, otherwise the string resource.
		if (Config.weiboShareTopic != null && !Config.weiboShareTopic.trim().equals("")) {
			hashTag = Config.weiboShareTopic;
		} else {
			hashTag = getString(R.string.fentara_topic);
		}

		// 腾讯微博上的内容
		String qqContent = "http://api.portal.example/v3/cms/rewrite?u=" + topicUrl
				+ "&w=" + scheme + "://bbs-topic/" + bbsTopicId + " "
				+ hashTag;
		MFSnsShareContent shareContent = new MFSnsShareContent();
		shareContent.setContent(content);
		shareContent.setHideContent(sinaContent);
		shareContent.setQqWeiboHideContent(qqContent);
		shareContent.setTitle("《" + title + "》");
		shareContent.setUrl(topicUrl);
		shareContent.setWapUrl(topicUrl);
		// The listener only records an analytics event for each platform that succeeds; failures
		// and the generic success callback do nothing.
		MFSnsService.share(this, shareContent, new MFSnsShareListener() {
			@Override
			public void onFailed(Context context, String message) {
			}

			@Override
			public void onRenrenSucceeded(Context context) {
				Mofang.onEvent((Activity) context, "分享功能使用", "人人网");
			}

			@Override
			public void onSinaSucceeded(Context context) {
				Mofang.onEvent((Activity) context, "分享功能使用","新浪微博");
			}

			@Override
			public void onSucceeded(Context context) {
			}

			@Override
			public void onTencentQzoneSucceeded(Context context) {
				Mofang.onEvent((Activity) context, "分享功能使用", "QQ空间");
			}

			@Override
			public void onTencentWeiBoSucceeded(Context context) {
				Mofang.onEvent((Activity) context, "分享功能使用","腾讯微博");
			}

			@Override
			public void onWeiXinSucceeded(Context context) {
				Mofang.onEvent((Activity) context, "分享功能使用", "微信");
			}
		});
	}

	/**
	 * 将帖子信息添加到收藏夹
	 *
	 */
	public void addFavorite() {
		// Each call inserts a new row with type 1; the shown callers check isFavorite first, which
		// keeps this from adding duplicates.
		if (urlAndUserId != null && !"".equals(urlAndUserId) && topicUrl != null	&& !"".equals(topicUrl)) {
			// 同步到数据库
			synchronized (Env.dbHelper) {
				SQLiteDatabase db = Env.dbHelper.getWritableDatabase();
				ContentValues newValues = new ContentValues();
				newValues.put("url", urlAndUserId);
				newValues.put("title", title.trim());
				newValues.put("type", 1);
				db.insert("user_favorites_data", null, newValues);
				favorite.setImageResource(R.drawable.app_favorite_selected_button);
				isFavorite = true;
				displayToastMessage("帖子已添加到收藏夹！");
			}
		}
	}

	/**
	 * 将帖子信息从收藏夹中删除
	 *
	 */
	public void cancleFavorite() {
		if (urlAndUserId != null && !"".equals(urlAndUserId) && topicUrl != null
				&& !"".equals(topicUrl)) {
			// 同步到数据库
			synchronized (Env.dbHelper) {
				SQLiteDatabase db = Env.dbHelper.getWritableDatabase();
				String where = "url=?";
				String[] whereValue = { urlAndUserId };
				// Deletes every row with this url, so any duplicates are removed together.
				db.delete("user_favorites_data", where, whereValue);
				favorite.setImageResource(R.drawable.app_favorite_unselected_button);
				isFavorite = false;
				displayToastMessage("帖子已从收藏夹删除！");
			}
		}
	}

	/**
	 * 根据帖子地址是否已添加到 数据库中 判断该帖子是否已经收藏
	 *
	 * @return 返回是否已添加收藏信息
	 */
	public boolean isFavorite() {
		boolean favoriteStatus = false;
		if (urlAndUserId != null && !"".equals(urlAndUserId) && topicUrl != null
				&& !"".equals(topicUrl)) {
			SQLiteDatabase db = Env.dbHelper.getWritableDatabase();
			String[] columns = new String[] { "id", "url", "title", "type" };
			String selection = "url=?1";
			String[] args = new String[] { urlAndUserId };
			Cursor cursor = db.query("user_favorites_data", columns, selection,
					args, null, null, null);
			// 若已有记录
			if (cursor.moveToNext() && cursor.getCount() > 0) {
				favoriteStatus = true;
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return favoriteStatus;
	}

	// Toast提示框
	public void displayToastMessage(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 下拉菜单 弹出框 ,刷新/分享/收藏/只看楼主
	 */
	public void dealMore() {
		// 根据收藏和只看楼主状态选择菜单项
		isFavorite = isFavorite();
		// The two flags pick one of four item arrays, and the click handler maps positions 0 to 3
		// to refresh, share, favorite toggle and author-only toggle.
		int selectedIndex;
		if (isFavorite) {
			if (isLandlord) {
				selectedIndex =R.array.select_dialog_item8;
			}else{
				selectedIndex =R.array.select_dialog_item4;
			}
		}else{
			if (isLandlord) {
				selectedIndex =R.array.select_dialog_item7;
			}else{
				selectedIndex =R.array.select_dialog_item3;
			}
		}
		// 显示一个Item可单选的Dialog
		new AlertDialog.Builder(this).setTitle("请选择操作")
		.setItems(selectedIndex, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					refresTopic(false);
					break;
				case 1:
					shareTopic();
					break;
				case 2:
					if (isFavorite()) {
						cancleFavorite();
					} else {
						addFavorite();
					}
					break;
				case 3:
					if (isLandlord) {
						isLandlord = false;
					} else {
						isLandlord = true;
					}
					viewTopicByIsLandlord(isLandlord, false);
					break;
				}

			}
		}).create().show();
	}

	/**
	 * 返回键
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * 打开回复页面
	 */
	public void replyTopic() {
		// Passes the id, title, composite url and flag "replyTopic" to the compose screen with
		// request code 0.
		if (bbsTopicId != null && title != null && urlAndUserId != null) {
			Intent intent = new Intent();
			intent.setClass(this, BbsTopicNewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("id", bbsTopicId);
			bundle.putString("title", title);
			bundle.putString("url", urlAndUserId);
			bundle.putString("flag", "replyTopic");
			intent.putExtras(bundle);
			//在此获取回复是否成功
			startActivityForResult(intent, 0);
		}
	}

	/**
	 * 根据是否评论成功，返回需要更新或更新
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 用户评论成功
		if (resultCode == RESULT_OK && bbsTopicId != null && title != null
				&& urlAndUserId != null) {
			// Any RESULT_OK triggers this, whatever the requestCode. It clears the author-only
			// filter and refetches with isReply true, so the handler shows the last page.
			isLandlord = false;
			viewTopicByIsLandlord(isLandlord, true);
		}
	}

	/**
	 *  只看楼主
	 * @param isLandlord
	 * @param isReply
	 */
	public void viewTopicByIsLandlord(boolean isLandlord, boolean isReply) {
		// Integer.parseInt throws NumberFormatException on a non-numeric userId, such as a
		// trailing intent segment that is not digits.
		if (userId != null && userId.length()>0 && Integer.parseInt(userId) > 0){
			assemblyUrl(isLandlord);
			refresTopic(isReply);
		}
	}

	/**
	 * 隐藏加载进度条
	 */
	public void clearProgressBar() {
		// Posts a Runnable that then sends what 0, so the spinner is hidden on the handler's
		// thread.
		handler.post(new Runnable() {
			public void run() {
				Message msg = new Message();
				msg.what=0;
				handler.sendMessage(msg);
			}
		});
	}
}
