/*
 * Shows one article in a WebView, fetched over HTTP or read from an unzipped offline folder, and
 * lets the reader move between its pages. onCreate calls updateView, which reads the intent
 * extras, builds articleUrl and starts getArticleInfor; readArticleHandler then parses metadata
 * embedded in the HTML, splices in a cached title ad, builds an ArticleModel and requests the
 * comment count. Pages change through buttons, a page-list popup, pcaction: links, or pull
 * gestures on two PullToUpAndDownWebView instances that swap roles on each pull. pageIndex is the
 * shared zero-based page cursor, and tempPageIndex restores it when a pulled page fails to load.
 * Favorites are toggled in a SQLite table, and touch gestures open comments, go back, or ask page
 * script to change the font size.
 */
package cn.com.fentara.android.browser.module.information;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.ArticleModel;
import cn.com.fentara.android.browser.model.CommentInfor;
import cn.com.fentara.android.browser.model.PullScreenParam;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.browser.module.information.PullToPageBase.OnPageListener;
import cn.com.fentara.android.browser.utils.AdUtils;
import cn.com.fentara.android.browser.utils.AdUtils.AdInfo;
import cn.com.fentara.android.browser.utils.CountUtils;
import cn.com.fentara.android.browser.utils.FullscreenStatusUtils;
import cn.com.fentara.android.browser.utils.GesturesStatusUtils;
import cn.com.fentara.android.browser.utils.LoadImgStatusUtils;
import cn.com.fentara.android.common.activity.PullScreenWebViewActivity;
import cn.com.fentara.android.common.activity.VideoPlayerActivity;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.ui.SimpleToast;
import cn.com.fentara.android.common.utils.DisplayUtils;
import cn.com.fentara.android.common.utils.FileUtils;
import cn.com.fentara.android.common.utils.MetadataUtils;
import cn.com.fentara.android.common.utils.MetadataUtils.Metadata;
import cn.com.fentara.android.common.utils.NetworkUtils;
import cn.com.fentara.android.common.utils.PreferencesUtils;
import cn.com.fentara.android.common.utils.SkinUtils;
import cn.com.fentara.android.common.utils.URIUtils;
import cn.com.fentara.android.common.utils.Utils;
import cn.com.fentara.android.framework.http.client.AsyncHttpClient;
import cn.com.fentara.android.framework.http.client.AsyncHttpResponseHandler;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.android.framework.http.client.JsonHttpResponseHandler;

import com.velrelin.android.basic.Mofang;
import com.velrelin.android.develop.sns.MFSnsService;
import com.velrelin.android.develop.sns.MFSnsShareContent;
import com.velrelin.android.develop.sns.MFSnsShareListener;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the listener of the GestureDetector built in onCreate; onFling is the only
 * gesture callback that acts, and dispatchTouchEvent feeds it every touch.
 */
public class InformationArticleActivity extends BaseActivity implements OnGestureListener {

	private static final String TAG = InformationArticleActivity.class.getSimpleName();

	/**
	 * Popup listing page titles; initPageChange builds a new one, with a new adapter, on every
	 * initWebview call as well as from updateView.
	 */
	private PopupWindow pageInforPop;
	private ListView pagesListView;
	private PagesAdapter pagesAdapter;

	/**
	 * Last time in milliseconds that the bottom ad was shown, keyed by ad id + channel id + ".";
	 * being static, the interval check in showBottomFloatAd carries over to later instances of
	 * this activity in the same process.
	 */
	private static final Map<String,Long> AD_SHOW_TIME = new HashMap<String,Long>();

	/**
	 * The WebView currently on screen; the pull methods repoint it at the incoming pull view's
	 * inner WebView before fetching, so the page handlers load into the new view.
	 */
	private WebView articleWebView;
	private LinearLayout webviewLayout;
	private LinearLayout adPlanView;
	/**
	 * Two pull views alternate: one is on screen while the other is created fresh for the next
	 * pull, then the outgoing one is removed.
	 */
	private PullToUpAndDownWebView mPullRefreshWebView1;
	private PullToUpAndDownWebView mPullRefreshWebView2;
	private Button articlePageNumText;

	private ArticleModel articleModel;
	private String articleId; // 文章ID
	private String topicUrl;
	/**
	 * Base article address with query parameters; page N is fetched by appending "&pageNo=N",
	 * where N is pageIndex + 1.
	 */
	private String articleUrl; // 文章URL
	private String articleOrgUrl;
	private String articleTitle;
	/**
	 * HTML of the first page with the title ad already spliced in; invokeJumpPage reloads it
	 * directly when returning to page 0 online.
	 */
	private String articleStr;
	private String articleRootDir; // 离线文档跟目录
	/**
	 * File names of the offline pages, in order, from the "html" array of meta.json.
	 */
	private String[] pageName; // 文章多页时页名
	private String channelAdvert;
	private String channelName;
	private String channelId;
	private String preView;

	private ImageView backImageView;
	private ImageView pageUpImage;
	private ImageView pageDownImage;
	private ImageView favoritesImage; // 收藏按钮
	private TextView comments_nums;
	private LinearLayout bottomLayout;
	private FrameLayout commentsFrameLayout;
	private FrameLayout topLayout;
	private FrameLayout centerLayout;
	private String adUrl;

	// 离线
	private boolean offLine; // 是否离线文章
	private final String mimeType = "text/html"; // 默认申明HTML文件
	private final String encoding = "utf-8"; // 默认编码格式
	/**
	 * Zero-based; the label and the pageNo parameter use pageIndex + 1.
	 */
	private int pageIndex = 0; // 当前页
	/**
	 * Copy of pageIndex taken before a pull changes it, written back by the pull handlers when the
	 * fetch fails.
	 */
	private int tempPageIndex;
	/**
	 * Set from the "pageCount" metadata of the article HTML, or from the number of offline page
	 * files.
	 */
	private int totalPage = 0; // 总页数
	private String wapUrl = "";

	/**
	 * These ad fields are written on the worker thread in showBottomFloatAd and read by the
	 * main-thread handler for message 7; age and delay are in seconds and converted to
	 * milliseconds there.
	 */
	private long time; // 广告有效时间
	private long delay; // 延迟展现广告时间
	private String media; // 广告内容
	private String click; // 广告Url
	private String viewCounter;
	private String view3dCounter;
	private String clickCounter;
	private String click3dCounter;

	// 字体大小相关
	private static String ACCESS_ARTICLE_INT = null;
	private int fontSize;
	private String pcActionUrl;

	private TextView defaultMessage;
	private ProgressBar articleLoadingProgressBar;
	private GestureDetector gestureDetector;
	private boolean isFullScreen = false;
	private Animation topIn;
	private Animation bottomIn;
	private CommentInfor commentInfor;
	/**
	 * True once commentNumHandler has a response, false after its failure; when the count is 0 and
	 * this is false, jumpCommentsActivity only shows a network toast.
	 */
	private boolean isJumpCommentsActivity;
	/**
	 * Visited page numbers, one-based and comma separated; opening page 1 then page 3 gives "1,3".
	 */
	private StringBuffer readIndex = new StringBuffer("");
	private String[] pagesTittle = null;
	/**
	 * Lets the first finished page load attach the pull listener exactly once.
	 */
	private boolean isFirst = true;

	/**
	 * Pull listener while mPullRefreshWebView1 is on screen: "down" pulls back to the previous
	 * page, "up" forward to the next, any other value ends the refresh on both views. Its handlers
	 * later hand the listener role to onRefreshListener1 on the incoming view.
	 */
	private OnPageListener onRefreshListener = new OnPageListener() {

		@Override
		public void initTitle() {
			setArticleTitle(mPullRefreshWebView1);
		}

		@Override
		public void onPage(String page) {
			if (page.equals("down")) {
				// A new view is created for every pull; pullDownPage inserts it into
				// webviewLayout, and the handler removes the outgoing one.
				mPullRefreshWebView2 = new PullToUpAndDownWebView(getApplicationContext());
				pullDownPage(mPullRefreshWebView1, mPullRefreshWebView2, previousHandler);
			} else if (page.equals("up")) {
				mPullRefreshWebView2 = new PullToUpAndDownWebView(getApplicationContext());
				pullUpPage(mPullRefreshWebView1, mPullRefreshWebView2, nextHandler);
			} else {
				completeWebView();
			}

		}
	};

	/**
	 * Mirror of onRefreshListener for when mPullRefreshWebView2 is on screen; a pull creates a new
	 * mPullRefreshWebView1 and uses the handlers ending in 1, which give the listener back to
	 * onRefreshListener.
	 */
	private OnPageListener onRefreshListener1 = new OnPageListener() {

		@Override
		public void initTitle() {
			setArticleTitle(mPullRefreshWebView2);
		}

		@Override
		public void onPage(String page) {
			if (page.equals("down")) {
				mPullRefreshWebView1 = new PullToUpAndDownWebView(getApplicationContext());
				pullDownPage(mPullRefreshWebView2, mPullRefreshWebView1, previousHandler1);
			} else if (page.equals("up")) {
				mPullRefreshWebView1 = new PullToUpAndDownWebView(getApplicationContext());
				pullUpPage(mPullRefreshWebView2, mPullRefreshWebView1, nextHandler1);

			} else {
				completeWebView();
			}
		}
	};

	// 上一页
	private AsyncHttpResponseHandler previousHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onFailure(Throwable error, String content) {
			// Undoes the decrement made in pullDownPage; from page index 2 a failed pull back to 1
			// restores 2 so the label and later pulls stay consistent.
			pageIndex = tempPageIndex;
			completeWebView();
			showLoadFail();
		}

		@Override
		public void onSuccess(int statusCode, String content) {
			if (content != null) {
				// articleWebView already points into the incoming view, set by pullDownPage before
				// the request.
				articleWebView.loadDataWithBaseURL(null, content, mimeType, encoding, null);
				// The first argument is the incoming view, which keeps a listener; the second is
				// the outgoing view, which is removed from the layout.
				hanlderPreviousAnimation(mPullRefreshWebView2, mPullRefreshWebView1, webviewLayout, onRefreshListener1);
				incArticleCount();
				// Refreshes the page label and the first/last button images for the new pageIndex.
				initPageImage();
			} else {
				pageIndex = tempPageIndex;
				completeWebView();
				showLoadFail();
			}
		}
	};

	/**
	 * Previous-page handler for pulls started from view 2; view 1 comes in and takes
	 * onRefreshListener.
	 */
	private AsyncHttpResponseHandler previousHandler1 = new AsyncHttpResponseHandler() {

		@Override
		public void onFailure(Throwable error, String content) {
			pageIndex = tempPageIndex;
			completeWebView();
			showLoadFail();
		}

		@Override
		public void onSuccess(int statusCode, String content) {
			if (content != null) {
				articleWebView.loadDataWithBaseURL(null, content, mimeType, encoding, null);
				hanlderPreviousAnimation(mPullRefreshWebView1, mPullRefreshWebView2, webviewLayout, onRefreshListener);
				incArticleCount();
				initPageImage();
			} else {
				pageIndex = tempPageIndex;
				completeWebView();
				showLoadFail();
			}
		}
	};

	/**
	 * Next-page handler for pulls started from view 1; same roll-back rule as previousHandler,
	 * with upward slide animations.
	 */
	private AsyncHttpResponseHandler nextHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onFailure(Throwable error, String content) {
			pageIndex = tempPageIndex;
			completeWebView();
			showLoadFail();
		}

		@Override
		public void onSuccess(int statusCode, String content) {
			if (content != null) {
				articleWebView.loadDataWithBaseURL(null, content, mimeType, encoding, null);
				hanlderNextAnimation(mPullRefreshWebView2, mPullRefreshWebView1, webviewLayout, onRefreshListener1);
				incArticleCount();
				initPageImage();
			} else {
				pageIndex = tempPageIndex;
				completeWebView();
				showLoadFail();
			}
		}
	};

	/**
	 * Next-page handler for pulls started from view 2; view 1 comes in and takes
	 * onRefreshListener.
	 */
	private AsyncHttpResponseHandler nextHandler1 = new AsyncHttpResponseHandler() {

		@Override
		public void onFailure(Throwable error, String content) {
			pageIndex = tempPageIndex;
			completeWebView();
			showLoadFail();
		}

		@Override
		public void onSuccess(int statusCode, String content) {
			if (content != null) {
				articleWebView.loadDataWithBaseURL(null, content, mimeType, encoding, null);
				hanlderNextAnimation(mPullRefreshWebView1, mPullRefreshWebView2, webviewLayout, onRefreshListener);
				incArticleCount();
				initPageImage();
			} else {
				pageIndex = tempPageIndex;
				completeWebView();
				showLoadFail();
			}
		}
	};

	/**
	 * Handles pages after the first fetched by invokeJumpPage; unlike the pull handlers it splices
	 * in the title ad and loads into the same view.
	 */
	private AsyncHttpResponseHandler getPagesHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onFailure(Throwable error, String content) {
			// Code -2 shows the network-failure toast; the page images are still refreshed for the
			// already-changed pageIndex.
			handlerArticleFail(-2);
			initPageImage();
		}

		@Override
		public void onSuccess(int statusCode, String content) {
			articleLoadingProgressBar.setVisibility(ViewGroup.INVISIBLE);
			if (content != null) {
				content = embedAd(content);
				articleWebView.loadDataWithBaseURL(null, content, mimeType, encoding, null);
				incArticleCount();
			} else {
				handlerArticleFail(-1);
			}
			initPageImage();
		}
	};

	/**
	 * Handles the first online load of the article.
	 */
	private AsyncHttpResponseHandler readArticleHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onFailure(Throwable error, String content) {
			handlerArticleFail(-2);
		}

		@Override
		public void onSuccess(int statusCode, String content) {
			if (content != null) {
				articleStr = content;
				// Metadata must be parsed before getArticleModel, because the model copies
				// totalPage, the title, page titles and URLs that this parse sets.
				praseArticleMetadata(articleStr);
				articleStr = embedAd(articleStr);
				articleModel = getArticleModel();
				// Needs topicUrl, which the metadata parse has just set, to build the
				// comment-count request.
				updateCommentsInfor();
				handlerArticleSuccess(articleModel);
				initPageImage();
			} else {
				handlerArticleFail(-1);
			}

		}
	};
	
	/**
	 * Replaces the article's ad_btxwz div with a centered link to the cached title ad and counts a
	 * view. Content comes back unchanged when no ad is cached, no marker div is found or the first
	 * step throws; for "A<div class='ad_btxwz' style='display:none;'>x</div>B" the result is
	 * "A<center><a href='url'>text</a></center>B".
	 */
	private String embedAd(String content) {
		AdInfo adInfo;
		int index;
		String head;
		try {
			String adId = Config.getAdId("ad-article-title");
			adInfo = AdUtils.getCachedAdInfo(channelId, adId);
			if (adInfo==null) {
				return content;
			}
			// Kept so shouldOverrideUrlLoading can recognise a tap on this ad and count a click.
			adUrl = adInfo.getUrl();
			// The marker must match exactly, quotes and spacing included; the hidden form is tried
			// first, then the visible form.
			index = content.indexOf("<div class='ad_btxwz' style='display:none;'>");
			if (index<0) {
				index = content.indexOf("<div class='ad_btxwz' style='display:block;'>");
			}
			if (index<0) {
				return content;
			}
			
			head = content.substring(0,index);
		} catch (Exception e) {
			e.printStackTrace();
			return content;
		}
		try {
			head = head+"<center><a href='"+adInfo.getUrl()+"'>"+adInfo.getContent()+"</a></center>";
			String str = content.substring(index);
			// Drops the marker div up to and including its first closing "</div>", which is six
			// characters long.
			content = head +str.substring(str.indexOf("</div>")+6);
		} catch (Exception e) {
			e.printStackTrace();
			// If splicing throws, only the text before the marker plus the ad link is returned.
			return head;
		}
		try {
			// The view counter is bumped only after the ad was spliced in, and only when a counter
			// address is present.
			if (adInfo.getViewCounter()!=null && adInfo.getViewCounter().trim().length()>0) {
				String viewCounterStr = adInfo.getViewCounter();
				AdUtils.incCounterAsyn(viewCounterStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
	}

	/**
	 * Comment settings, fetched only when the article has no comments and none are cached. The
	 * comments screen opens in no-comment mode only when the forbid-time value is "0", and the
	 * settings are stored in Config.commentInfor for reuse.
	 */
	private JsonHttpResponseHandler getCommentSettingHandler = new JsonHttpResponseHandler() {

		@Override
		public void onFailure(Throwable error, String content) {
			SimpleToast.showNetworkException(InformationArticleActivity.this);
		}

		@Override
		public void onSuccess(int statusCode, JSONObject json) {
			try {
				commentInfor = HttpLoad.getCommentInfor(json);
			} catch (Exception e) {
				e.printStackTrace();
				// A parse error leaves commentInfor as it was, so the check below still runs on
				// any earlier value.
				SimpleToast.showJsonException(InformationArticleActivity.this);
			}
			if (commentInfor != null && "0".equals(commentInfor.getInForbidTime())) {
				commentInfor.setArticleModel(articleModel);
				Config.commentInfor = commentInfor;
				Intent intent = new Intent();
				intent.setClass(InformationArticleActivity.this, InformationArticleCommentsNewActivity.class);
				intent.putExtra("articleModel", articleModel);
				intent.putExtra("articleId", articleId);
				intent.putExtra("noComment", true);
				startActivity(intent);
			}
		}
	};

	/**
	 * Comment-count reply: an object with more than one key carries id, floor count and url43g; a
	 * one-key object is taken as zero comments.
	 */
	private JsonHttpResponseHandler commentNumHandler = new JsonHttpResponseHandler() {

		@Override
		public void onFailure(Throwable error, String content) {
			handlerCommentNumFail();
		}

		@Override
		public void onSuccess(int statusCode, JSONObject json) {
			// Set before parsing, so a malformed reply still counts as an answered request.
			isJumpCommentsActivity = true;
			Boolean error = false;
			try {
				JSONObject data = json;
				if (data.length() > 1) {
					articleModel.setId(data.getString("id"));
					articleModel.setTotal(data.getString("floor"));
					articleModel.setUrl43g(data.getString("url43g"));
				} else {
					articleModel.setTotal("0");
				}
			} catch (JSONException e) {
				Log.e(TAG, "prase article comments json error");
				e.printStackTrace();
				error = true;
			} catch (Exception e) {
				Log.e(TAG, "prase article comments json error");
				e.printStackTrace();
				error = true;
			}
			if (error) {
				SimpleToast.showJsonException(InformationArticleActivity.this);
			} else {
				comments_nums.setText(articleModel.getTotal());
				// A count of "0" shows a placeholder label instead of the number.
				if (articleModel.getTotal().equals("0")) {
					comments_nums.setText("抢沙发");
				}
				comments_nums.setVisibility(TextView.VISIBLE);
			}
		}
	};

	// 处理事件
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Every message first hides the loading spinner.
			articleLoadingProgressBar.setVisibility(ViewGroup.GONE);
			Intent intent;
			switch (msg.what) {
			case 1:
				comments_nums.setText(articleModel.getTotal());
				comments_nums.setVisibility(TextView.VISIBLE);
				break;
			case 2:
				articleLoadingProgressBar.setVisibility(ViewGroup.INVISIBLE);
				articleWebView.setVisibility(WebView.INVISIBLE);
				defaultMessage.setVisibility(TextView.VISIBLE);
				break;
			case 3:
				displayToastMessage(getString(R.string.hit_prase_json_failure));
				break;
			case 5:
				if ("0".equals(commentInfor.getInForbidTime())) {
					if (commentInfor != null) {
						commentInfor.setArticleModel(articleModel);
						Config.commentInfor = commentInfor;
						intent = new Intent();
						intent.setClass(InformationArticleActivity.this, InformationArticleCommentsNewActivity.class);
						intent.putExtra("articleModel", articleModel);
						intent.putExtra("articleId", articleId);
						intent.putExtra("noComment", true);
						startActivity(intent);
					}
				} else {
					displayToastMessage("抱歉，该时间段不能发表评论！");
				}
				break;
			case 6:
				displayToastMessage(getString(R.string.hit_network_failure));
				break;
			case 7:
				// Ad delay and lifetime arrive in seconds; a delay of 3 becomes 3000 ms.
				AdUtils.showCornerAdvert(R.id.information_article_advert, InformationArticleActivity.this,
						media, click, delay * 1000, time * 1000, viewCounter,view3dCounter,clickCounter,click3dCounter);
				break;
			case 8:
				// msg.obj carries the same result codes as handlerArticleFail: -1 for an empty
				// reply, -2 for a network failure.
				switch ((Integer) msg.obj) {
				case -1:
					articleLoadingProgressBar.setVisibility(ViewGroup.INVISIBLE);
					articleWebView.setVisibility(WebView.INVISIBLE);
					defaultMessage.setVisibility(TextView.VISIBLE);
					break;
				case -2:
					displayToastMessage(getString(R.string.hit_network_failure));
					break;
				}
				break;
			default:
				break;
			}

		};
	};

	/**
	 * Ends the pull-refresh state on whichever pull views exist, so neither stays stuck in its
	 * loading header after a failure or a non-paging pull.
	 */
	private void completeWebView() {
		if (mPullRefreshWebView1 != null) {
			mPullRefreshWebView1.onRefreshComplete();
		}

		if (mPullRefreshWebView2 != null) {
			mPullRefreshWebView2.onRefreshComplete();
		}
	}

	/**
	 * Online loads run asynchronously through readArticleHandler; offline loads read meta.json and
	 * the first page synchronously on the calling thread.
	 */
	private void getArticleInfor() {
		if (!offLine) {
			CacheParams params = new CacheParams(2, 3600, false);
			AsyncHttpClient.getHttpClientInstance().get(articleUrl, params, readArticleHandler);
		} else {
			// 1 means the offline metadata was read; -2 means meta.json is missing or unparseable.
			int articleResult = getOfflineArticleInfo();
			if (articleResult == 1) {
				articleStr = embedAd(articleStr);
				articleModel = getArticleModel();
				// Unlike the online path, the comment count is requested after the first page is
				// shown.
				initPageImage();
				handlerArticleSuccess(articleModel);
				updateCommentsInfor();
			} else {
				handlerArticleFail(articleResult);
			}
		}
	}

	/**
	 * Builds a new model from the current fields each call; the pull methods call it only to read
	 * the article URL.
	 */
	private ArticleModel getArticleModel() {
		ArticleModel articleModel = new ArticleModel();
		articleModel.setOrgUrl(articleOrgUrl);
		articleModel.setUrl(articleUrl);
		articleModel.setId(articleId);
		articleModel.setTopicUrl(topicUrl);
		articleModel.setPageTotal(totalPage);
		articleModel.setTitle(articleTitle);
		articleModel.setPages(pagesTittle);
		articleModel.setWapUrl(wapUrl);
		return articleModel;
	}

	/**
	 * Returns 1 when meta.json exists and parses, else -2. Only the first listed page is read now,
	 * to fill articleStr and the metadata fields; later pages are read on demand by
	 * ReadArticleTask.
	 */
	private int getOfflineArticleInfo() {
		File meta = new File(articleRootDir + "/meta.json");
		if (meta.exists()) {
			String metastr = HttpLoad.getJsonStrByFile(meta);
			try {
				JSONObject metadata = new JSONObject(metastr);
				JSONArray htmlNames = metadata.getJSONArray("html");
				totalPage = htmlNames.length();
				pageName = new String[totalPage];
				for (int i = 0; i < totalPage; i++) {
					pageName[i] = (String) htmlNames.opt(i);
					if (i == 0 && pageName[i] != null && pageName[i].trim().length() > 0) {
						File fist = new File(articleRootDir + "/" + pageName[i]);
						try {
							articleStr = FileUtils.readTextFile(fist);
							praseArticleMetadata(articleStr);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (JSONException e) {
				Log.e(TAG, "prase article(" + articleId + ") meta.json error");
				e.printStackTrace();
				return -2;
			}
		} else {
			Log.e(TAG, "article(" + articleId + ") offLine dir don't include meta.json");
			return -2;
		}
		return 1;
	}

	/**
	 * Any code hides the spinner; -1 also hides the WebView and shows the default message, -2
	 * shows a network toast, and other codes do nothing more.
	 */
	private void handlerArticleFail(int result) {
		articleLoadingProgressBar.setVisibility(ViewGroup.INVISIBLE);
		switch (result) {
		case -1:
			articleLoadingProgressBar.setVisibility(ViewGroup.INVISIBLE);
			articleWebView.setVisibility(WebView.INVISIBLE);
			defaultMessage.setVisibility(TextView.VISIBLE);
			break;
		case -2:
			displayToastMessage(getString(R.string.hit_network_failure));
			break;
		}
	}

	private void handlerArticleSuccess(final ArticleModel response) {
		articleLoadingProgressBar.setVisibility(ViewGroup.GONE);
		// The label starts at "1/N"; initPageImage rewrites it from pageIndex later.
		articlePageNumText.setText("1/" + response.getPageTotal());
		if (offLine) {
			File firstPage = new File(articleRootDir + "/" + pageName[0]);
			String content = invokePage(firstPage);
			articleWebView.loadDataWithBaseURL("file://" + articleRootDir + "/", content, mimeType, encoding, null);
		} else {
			articleWebView.loadDataWithBaseURL(null, articleStr, mimeType, encoding, null);
		}
		// 每翻一页点击量加1
		incArticleCount();
	}

	/**
	 * Treats a failed count request as zero comments and clears isJumpCommentsActivity, so tapping
	 * comments then shows a network toast instead of opening the screen.
	 */
	private void handlerCommentNumFail() {
		isJumpCommentsActivity = false;
		articleModel.setTotal("0");
		comments_nums.setText(articleModel.getTotal());
		comments_nums.setVisibility(TextView.VISIBLE);
	}

	/**
	 * Slides the incoming view up and the outgoing one out, removes the outgoing view from the
	 * layout, and gives the incoming view the listener that handles its next pull.
	 */
	private void hanlderNextAnimation(PullToUpAndDownWebView upPtrWebView, PullToUpAndDownWebView downPtrWebView,
	        LinearLayout layout, OnPageListener onPageListener) {
		upPtrWebView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
		downPtrWebView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
		layout.removeView(downPtrWebView);
		upPtrWebView.setOnRefreshListener(onPageListener);
	}

	/**
	 * Same swap as hanlderNextAnimation with downward slide animations, used when going back a
	 * page.
	 */
	private void hanlderPreviousAnimation(PullToUpAndDownWebView upPtrWebView, PullToUpAndDownWebView downPtrWebView,
	        LinearLayout layout, OnPageListener onPageListener) {
		upPtrWebView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_down_in));
		downPtrWebView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_down_out));
		layout.removeView(downPtrWebView);
		upPtrWebView.setOnRefreshListener(onPageListener);
	}

	/**
	 * Builds the full-screen page-list popup: tapping its top or bottom area dismisses it,
	 * choosing a row jumps to that page, and dismissal restores the label button's default look.
	 */
	private void initPageChange() {
		LayoutInflater inflater = getLayoutInflater();
		View article_page_inflater = inflater.inflate(
				R.layout.information_article_page_menu, null);
		pageInforPop = new PopupWindow( article_page_inflater, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		pageInforPop.setOutsideTouchable(true);
		pageInforPop.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        pageInforPop.setBackgroundDrawable(dw);
		
        article_page_inflater.findViewById(R.id.article_page_pop_bottom).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(pageInforPop.isShowing()){
					pageInforPop.dismiss();
				}
			}
		});
        
        article_page_inflater.findViewById(R.id.article_page_pop_top).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(pageInforPop.isShowing()){
					pageInforPop.dismiss();
				}
			}
		});
		pagesListView = (ListView)article_page_inflater.findViewById(R.id.information_article_pages_list);
		pagesAdapter = new PagesAdapter(getLayoutInflater());
		pagesListView.setAdapter(pagesAdapter);
		pagesListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows are zero-based like pageIndex, so row 0 is page 1.
				pageIndex = position;
				initPageImage();
				jumpPageByIndex();
				pageInforPop.dismiss();
			}
		});
		pageInforPop.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				articlePageNumText.setBackgroundResource(R.drawable.information_article_pages_btn_default);
				articlePageNumText.setTextColor(Color.parseColor("#111111"));
			}
		});
	}

	/**
	 * Picks first-page and last-page button images and writes the "current/total" label; with
	 * pageIndex 2 and totalPage 3 it shows "3/3" and the last-page image. Nothing here changes
	 * when totalPage is 0, apart from the background below.
	 */
	private void initPageImage() {
		if (totalPage > 0) {
			if (pageIndex == 0) {
				pageUpImage.setImageResource(R.drawable.information_article_previous_page_button_first);
			} else {
				pageUpImage.setImageResource(R.drawable.information_article_previous_page_button);
			}
			if (pageIndex == totalPage - 1) {
				pageDownImage.setImageResource(R.drawable.information_article_previous_page_button_last);
			} else {
				pageDownImage.setImageResource(R.drawable.information_article_next_page_button);
			}
			articlePageNumText.setText((pageIndex + 1) + "/" + totalPage);
		}
		
		// Single-page articles get the disabled-style label; the label's click handler also needs
		// more than one page before opening the list.
		if (totalPage > 1) {
			articlePageNumText.setBackgroundResource(R.drawable.information_article_page_btn);
		} else {
			articlePageNumText.setBackgroundResource(R.drawable.information_article_pages_btn_enable);
			articlePageNumText.setTextColor(Color.parseColor("#111111"));
		}
		
	}

	/**
	 * Settings are applied to the articleWebView field while the bridge and client go to wv; every
	 * caller passes articleWebView, so both are the same view. It also rebuilds the page popup.
	 */
	private void initWebview(WebView wv) {

		WebSettings webSettings = articleWebView.getSettings();
		webSettings.setPluginsEnabled(true);
		webSettings.setUserAgentString(Env.userAgent);
		webSettings.setJavaScriptEnabled(true);

		initPageChange();

		// Exposes the bridge to page script as window.webview; the javascript: calls in onCreate
		// reach jsReturn through this name.
		wv.addJavascriptInterface(new WebViewJavaScriptSInterface(), "webview");
		wv.setWebViewClient(new SampleWebViewClient());

	}

	/**
	 * Bridge called from page script: "token" shares the article with the given image address,
	 * while "out" and "in" carry a new font size that showToast saves and announces. A non-numeric
	 * size throws NumberFormatException.
	 */
	class WebViewJavaScriptSInterface {

		public void jsReturn(String type, String token) {
			if ("token".equals(type)) {
				shareWeibo(token);
			} else if ("out".equals(type)) {
				int fontSize = Integer.parseInt(token);
				showToast(fontSize);
			} else if ("in".equals(type)) {

				int fontSize = Integer.parseInt(token);
				showToast(fontSize);
			}
		}

	}

	/**
	 * Returns "" for a null, missing or non-regular file and when reading fails; otherwise the
	 * page text with the title ad spliced in.
	 */
	private String invokePage(File f) {
		String content = "";
		if (f != null && f.exists() && f.isFile()) {
			try {
				content = FileUtils.readTextFile(f);
				content = embedAd(content);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return content;
	}

	/**
	 * Fills the article fields from metadata found in the HTML; nothing changes when no metadata
	 * is found. topicUrl falls back to the article's url and wapUrl to "".
	 */
	private void praseArticleMetadata(String content) {
		Metadata metadata = MetadataUtils.praseHtml(content);
		if (metadata != null && metadata.size() > 0) {
			totalPage = metadata.getInt("pageCount", 0);
			articleTitle = metadata.getString("title", null);
			articleOrgUrl = metadata.getString("url", null);
			preView = metadata.getString("preView", null);
			topicUrl = metadata.getString("topicUrl", articleOrgUrl);
			wapUrl = metadata.getString("wap_url", "");

			JSONArray pagesTitle = (JSONArray) metadata.get("pages");
			// Page titles come from the "pages" array when present.
			if (pagesTitle != null && pagesTitle.length() > 0) {
				int pageTitleCount = pagesTitle.length();
				pagesTittle = new String[pageTitleCount];
				for (int i = 0; i < pageTitleCount; i++) {
					try {
						pagesTittle[i] = pagesTitle.getString(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				// Without titles, one blank entry per page keeps the list length equal to the page
				// count; pageCount 3 gives three " " entries and rows that show only the page
				// number.
				pagesTittle = new String[totalPage];
				for (int i = 0; i < totalPage; i++) {
					pagesTittle[i] = " ";
				}
			}
		}
	}

	/**
	 * Pulls back one page into a fresh view: pageIndex 2 becomes 1 and "&pageNo=2" is requested.
	 * Single-page articles and page index 0 only end the refresh; a model with no pages does
	 * nothing.
	 */
	private void pullDownPage(PullToUpAndDownWebView refreshWebView, PullToUpAndDownWebView refreshWebViewCopy,
			AsyncHttpResponseHandler previousHandler) {
		if (articleModel != null && articleModel.getPageTotal() > 0) {
			int count = articleModel.getPageTotal();
			if (count == 1) {
				refreshWebView.onRefreshComplete();
			} else {
				tempPageIndex = pageIndex;
				if (pageIndex >= 1) {

					pageIndex = pageIndex - 1;

					// Switched before the request, so the handler loads into the incoming view and
					// initWebview sets it up with the bridge and client.
					articleWebView = refreshWebViewCopy.getLoadableView();
					initWebview(articleWebView);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
					        LayoutParams.FILL_PARENT);

					// The incoming view is inserted at child position 1 of webviewLayout, while
					// the outgoing one is still attached until the handler removes it.
					webviewLayout.addView(refreshWebViewCopy, 1, params);

					CacheParams params2 = new CacheParams(2, 3600, false);
					AsyncHttpClient.getHttpClientInstance().get(
					        getArticleModel().getUrl() + "&pageNo=" + (pageIndex + 1), params2, previousHandler);
				} else {
					refreshWebView.onRefreshComplete();
				}

			}
		}
	}

	/**
	 * Pulls forward one page into a fresh view: with 4 pages and pageIndex 2 it moves to 3 and
	 * requests "&pageNo=4"; at pageIndex 3, the last page, it only ends the refresh.
	 */
	private void pullUpPage(PullToUpAndDownWebView refreshWebView, PullToUpAndDownWebView refreshWebViewCopy,
			AsyncHttpResponseHandler nextHandler) {
		if (articleModel != null && articleModel.getPageTotal() > 0) {
			int count = articleModel.getPageTotal();
			if (count == 1) {
				// Do not to refresh when page count is 1.
				refreshWebView.onRefreshComplete();
			} else {
				tempPageIndex = pageIndex;
				if (pageIndex <= count - 2) {

					pageIndex = pageIndex + 1;

					articleWebView = refreshWebViewCopy.getLoadableView();
					initWebview(articleWebView);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
					        LayoutParams.FILL_PARENT);
					webviewLayout.addView(refreshWebViewCopy, 1, params);

					CacheParams params2 = new CacheParams(2, 3600, false);
					AsyncHttpClient.getHttpClientInstance().get(
					        getArticleModel().getUrl() + "&pageNo=" + (pageIndex + 1), params2, nextHandler);
				} else {
					refreshWebView.onRefreshComplete();
				}

			}
		}
	}

	/**
	 * Sets the pull headers' hint texts: the up side names the next page's title and the down side
	 * the previous one, and at the first or last page that side shows a no-more text. With three
	 * titles and pageIndex 1, down shows pages[0] and up shows pages[2].
	 */
	private void setArticleTitle(PullToUpAndDownWebView refreshWebView) {
		if (articleModel != null) {

			String[] pages = articleModel.getPages();
			if (pages != null && pages.length > 0) {
				int length = pages.length;
				if (length == 1) {
					refreshWebView.setUpLoading("释放翻页");
					refreshWebView.setDownLoading("释放翻页");
					refreshWebView.setDownTitle("没有了");
					refreshWebView.setUpTitle("没有了");
				} else {
					if (pageIndex == 0) {

						refreshWebView.setDownTitle("没有了");
						refreshWebView.setUpTitle(pages[pageIndex + 1]);
						refreshWebView.setUpLoading("正在加载");
						refreshWebView.setDownLoading("释放翻页");

					} else if (pageIndex + 1 == length) {

						refreshWebView.setDownTitle(pages[pageIndex - 1]);
						refreshWebView.setUpTitle("没有了");
						refreshWebView.setUpLoading("释放翻页");
						refreshWebView.setDownLoading("正在加载");

					} else {
						if (pageIndex - 1 >= 0 && pageIndex - 1 < length) {
							refreshWebView.setDownTitle(pages[pageIndex - 1]);
							refreshWebView.setDownLoading("正在加载");
						}
						if ((pageIndex + 1 >= 1) && (pageIndex + 1 < length)) {
							refreshWebView.setUpTitle(pages[pageIndex + 1]);
							refreshWebView.setUpLoading("正在加载");
						}

					}
				}
			} else {
				// With no titles available, the refresh is ended instead of labelling.
				refreshWebView.onRefreshComplete();
			}
		}
	}

	private void showLoadFail() {
		SimpleToast.showNetworkException(getApplicationContext());
	}

	/**
	 * Accepts only 16, 18 and 20, the three sizes the page script reports. The chosen size is
	 * saved under article_size/font_size, which onCreate reads (default 18) into the size=
	 * parameter of the next article URL.
	 */
	private void showToast(int font) {
		String size = "";
		if (font == 16) {
			size = "小号字体";
		} else if (font == 18) {
			size = "中号字体";
		} else if (font == 20) {
			size = "大号字体";
		} else {
			return;
		}
		PreferencesUtils.setPreferences(InformationArticleActivity.this, "article_size", "font_size", font);
		Context context = InformationArticleActivity.this;
		CharSequence text = size;
		int duration = Toast.LENGTH_SHORT;
		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
	}
	
	private void updateAdPlanThread() {
		AdUtils.updateAdPlans(InformationArticleActivity.this, Config.getAdId("ad-plan"));
	}

	/**
	 * 收藏文章
	 * @param org_id
	 */
	public void addOrCancleFavorites(String org_id) {
		if (org_id == null || "".equals(org_id) || articleOrgUrl == null || "".equals(articleOrgUrl)
		        || articleModel == null) {
			return;
		}

		// 数据库相关信息
		SQLiteDatabase db = Env.dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// "?1" is a numbered placeholder bound to the single org_id argument.
		Cursor cursor = db.query("user_favorites_data", new String[] { "id", "org_id",
		        "org_url", "url", "title", "type" }, "org_id=?1", new String[] { org_id }, null, null, null);

		// moveToNext returns true only when the query found at least one row.
		if (cursor.moveToNext() && cursor.getCount() > 0) {
			db.delete("user_favorites_data", "org_id=?", new String[] { org_id });
			favoritesImage.setImageResource(R.drawable.article_favorite_unselected_button);
			displayToastMessage("文章已从收藏夹删除！");
		} else {
			values.put("org_url", articleOrgUrl);
			values.put("url", articleOrgUrl);
			values.put("org_id", org_id);
			values.put("title", articleModel.getTitle());
			values.put("type", 0);
			values.put("time", System.currentTimeMillis());
			db.insert("user_favorites_data", null, values);
			favoritesImage.setImageResource(R.drawable.article_favorite_selected_button);
			displayToastMessage("文章已添加到收藏夹！");
			if (channelName != null && !channelName.equals("")) {
				// The category event is sent only when a favorite is added, not when it is
				// removed.
				Mofang.onEvent(this, "文章收藏分类", channelName);
			}
		}
		if (cursor != null) {
			cursor.close();
		}

	}

	public int checkUrl(String url) {
		String patternStr = "webview_.*/";
		Pattern pattern = Pattern.compile(patternStr);
		Matcher matcher = pattern.matcher(url);
		String type = "";
		while (matcher.find()) {
			type = matcher.group(0);
		}

		// A URL without a match leaves type empty, and this substring throws; the catch in
		// shouldOverrideUrlLoading absorbs it.
		type = type.substring(0, type.length() - 1);
		if ("webview_fullscreen".equals(type)) {
			return -1;
		}
		if ("webview_pageTo".equals(type)) {
			int lindex = url.lastIndexOf("/") + 1;
			int pageIndex = 0;
			String pageText = url.substring(lindex);
			if (pageText != null) {
				pageIndex = Integer.parseInt(pageText);
				return pageIndex;
			}
		}

		return 0;
	}

	// 继承父类OnGestureListener有手势监听事件
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	// 继承父类OnGestureListener有手势监听事件
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Gestures act only when the stored gesture preference is "yes".
		boolean gesturesStatus = "yes".equals(GesturesStatusUtils.getGesturesStatus(getApplicationContext()));
	if (gesturesStatus) {

			float ex1 = e1.getX();
			float ex2 = e2.getX();

			float ey1 = e1.getY();
			float ey2 = e2.getY();

			// A leftward fling faster than 100 px/s whose horizontal travel is more than twice its
			// vertical travel opens comments. From (400,300) to (100,250) the travel is 300 across
			// and 50 up, so comments open; the steep cases that follow return false.
			if (Math.abs(velocityX) > 100 && ey2 < ey1 && ex1 > ex2 && (ex1 - ex2) > 2 * (ey1 - ey2)) {
				jumpCommentsActivity();
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				return true;
			} else if (ey2 < ey1 && ex1 > ex2 && (ex1 - ex2) < (ey1 - ey2)) {
				return false;
			} else if (Math.abs(velocityX) > 100 && ey2 > ey1 && ex1 > ex2 && (ex1 - ex2) > 2 * (ey2 - ey1)) {
				jumpCommentsActivity();
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				return true;
			} else if (ey2 > ey1 && ex1 > ex2 && (ex1 - ex2) < (ey2 - ey1)) {
				return false;
			} else if (ex2 > ex1 && ey1 > ey2 && (ex2 - ex1) < (ey1 - ey2)) {
				return false;
			} else if (Math.abs(velocityX) > 100 && ex2 > ex1 && ey1 > ey2 && (ex2 - ex1) > 2 * (ey1 - ey2)) {
				onBackPressed();
				overridePendingTransition(R.anim.out_from_center, R.anim.in_from_center);
				return true;
			} else if (ex2 > ex1 && ey2 > ey1 && (ex2 - ex1) < (ey2 - ey1)) {
				return false;
			} else if (Math.abs(velocityX) > 100 && ex2 > ex1 && ey2 > ey1 && (ex2 - ex1) > 2 * (ey2 - ey1)) {
				onBackPressed();
				overridePendingTransition(R.anim.out_from_center, R.anim.in_from_center);
				return true;
			}

		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen; every other key returns false without reaching super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			super.onBackPressed();
			return true;
		}
		return false;
	}

	// 继承父类OnGestureListener有手势监听事件
	@Override
	public void onLongPress(MotionEvent e) {

	}

	// 继承父类OnGestureListener有手势监听事件
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	// 继承父类OnGestureListener有手势监听事件
	@Override
	public void onShowPress(MotionEvent e) {

	}

	// 继承父类OnGestureListener有手势监听事件
	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

	/**
	 * 分享微博
	 * @param webviewLoadToken
	 */
	public void shareWeibo(String webviewLoadToken) {
		// Sharing needs a network connection and a non-empty image token from the page; without
		// them only a toast appears.
		if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(this, "未找到网络连接！", Toast.LENGTH_SHORT).show();
		} else {
			if (webviewLoadToken == null || "".equals(webviewLoadToken)) {
				Toast.makeText(this, "正在加载中,请稍后再试.", Toast.LENGTH_SHORT).show();
			} else {
				showWeibo(webviewLoadToken);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch reaches the gesture detector first; when it reports a handled gesture the
		// event is turned into ACTION_CANCEL, so the WebView and other children drop that gesture.
		if (gestureDetector.onTouchEvent(ev)) {
			ev.setAction((MotionEvent.ACTION_CANCEL));
		}

		return super.dispatchTouchEvent(ev);
	}

	public void displayToastMessage(String msg) {
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.show();
		return;
	}

	public void fullScreen() {
		// Both animations are only loaded here, not started.
		topIn = AnimationUtils.loadAnimation(this, R.anim.slide_top_in);
		bottomIn = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_in);
		boolean fullStatus = "no".equals(FullscreenStatusUtils.getFullscreenStatus(getApplicationContext()));
		// Toggling happens only when the fullscreen preference is not "no"; each call flips the
		// window flag and the top and bottom bars together.
		if (!fullStatus) {
			if (!isFullScreen) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				topLayout.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.GONE);

				isFullScreen = true;
			} else {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				bottomLayout.setVisibility(View.VISIBLE);
				topLayout.setVisibility(View.VISIBLE);

				isFullScreen = false;
			}
		}
	}

	public void incArticleCount() {
		// channelAdvert holds a numeric counter id; null and "0" mean no counting, and a
		// non-numeric value throws NumberFormatException.
		if (channelAdvert != null && !channelAdvert.equals("0")) {
			String id = channelAdvert;
			Integer count = Integer.parseInt(id);
			CountUtils.incCounterAsyn(count);
		}
	}

	/**
	 * Shows the selected or unselected favorite icon depending on whether a row for org_id exists;
	 * an empty id leaves the icon untouched.
	 */
	public void initFavoriteImageStatus(String org_id) {
		if (org_id == null || "".equals(org_id)) {
			return;
		}
		SQLiteDatabase db = Env.dbHelper.getWritableDatabase();
		Cursor cursor = db.query("user_favorites_data", new String[] { "id", "org_id",
		        "org_url", "url", "title", "type" }, "org_id=?1", new String[] { org_id }, null, null, null);
		if (cursor.moveToNext() && cursor.getCount() > 0)
			favoritesImage.setImageResource(R.drawable.article_favorite_selected_button);
		else
			favoritesImage.setImageResource(R.drawable.article_favorite_unselected_button);
		if (cursor != null) {
			cursor.close();
		}
	}

	public void invokeJumpPage() {
		initPageImage();
		// Re-adds the bridge because shouldOverrideUrlLoading removes it when the view follows an
		// http link.
		articleWebView.addJavascriptInterface(new WebViewJavaScriptSInterface(), "webview");
		if (offLine) {
			// Offline pages are read from disk by ReadArticleTask off the UI thread.
			articleLoadingProgressBar.setVisibility(ViewGroup.VISIBLE);
			new ReadArticleTask().execute("");
		} else {
			if (pageIndex == 0) {
				// Page 0 online comes from the cached articleStr without a network request.
				articleWebView.loadDataWithBaseURL(null, articleStr, mimeType, encoding, null);
			} else {
				String url = this.articleUrl + "&pageNo=" + (pageIndex + 1);
				articleLoadingProgressBar.setVisibility(ViewGroup.VISIBLE);
				CacheParams params = new CacheParams(2, 3600, false);
				AsyncHttpClient.getHttpClientInstance().get(url, params, getPagesHandler);
			}
		}
	}

	/**
	 * 判走是否为离线文章
	 * @param articleId
	 * @return
	 */
	public boolean isOffLine(String articleId) {
		if (articleId != null && !"".equals(articleId)) {
			articleRootDir = Env.offlineUnZip + "/" + articleId;
			File articleDir = new File(articleRootDir);
			if (articleDir.exists()) {
				return true;
			}
		}
		return false;
	}

	public void jumpCommentsActivity() {
		// Nothing happens until both the article model and its comment total are loaded.
		if (articleUrl == null || "".equals(articleUrl) || articleModel == null) {
			return;
		}
		String total = articleModel.getTotal();
		if (total == null || "".equals(total)) {
			return;
		}
		Intent intent;
		// With no comments, the request is either reported as failed, used to fetch comment
		// settings first, or passed straight to the comments screen in no-comment mode with the
		// cached settings.
		if (Integer.parseInt(total) <= 0) {
			if (!isJumpCommentsActivity) {
				displayToastMessage(getResources().getString(R.string.hit_network_failure));
			} else if (commentInfor == null) {
				String url = Config.getInterface("intf-comment-setting");
				CacheParams params = new CacheParams(2, 3600, true);
				AsyncHttpClient.getHttpClientInstance().get(this, url, params, getCommentSettingHandler);
			} else {
				intent = new Intent();
				intent.setClass(InformationArticleActivity.this, InformationArticleCommentsNewActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("articleModel", articleModel);
				intent.putExtra("articleId", articleId);
				intent.putExtra("noComment", true);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		} else {
			intent = new Intent();
			intent.setClass(InformationArticleActivity.this, InformationArticleCommentsNewActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("articleModel", articleModel);
			intent.putExtra("articleId", articleId);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * Expects pageIndex to be set already; shows that page, records it in readIndex and runs the
	 * ad plan.
	 */
	public void jumpPageByIndex(){
		invokeJumpPage();
		readIndex.append(",").append(pageIndex + 1);
		AdUtils.executeAdPlan(InformationArticleActivity.this,adPlanView);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The detector is created before the layout so dispatchTouchEvent can use it from the
		// first touch.
		gestureDetector = new GestureDetector(this);
		this.setContentView(R.layout.information_article_activity);
		adPlanView = (LinearLayout) this.findViewById(R.id.ad_plan_view);
		// Must come before updateView, which builds articleUrl from this interface and fontSize.
		ACCESS_ARTICLE_INT = Config.getInterface("intf-mrobot-article");
		fontSize = PreferencesUtils.getPreference(this, "article_size", "font_size", 18);
		updateView();
		showBottomFloatAd();
		findViewById(R.id.infomation_acticle_bottom_share).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Offline shares pass the string "null", which showWeibo reads as no image; online
				// shares ask the page script for its first picture and get the answer back through
				// jsReturn('token', ...).
				if (offLine) {
					if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
						Toast.makeText(InformationArticleActivity.this, "未找到网络连接！", Toast.LENGTH_SHORT).show();
					} else {
						showWeibo("null");
					}
				} else {
					// 调方合接口,抓取文章第一张图
					articleWebView.loadUrl("javascript:window.webview.jsReturn('token', firstPic())");
				}
			}
		});

		// 页面手势相关处理
		articleWebView.setOnTouchListener(new OnTouchListener() {

			// Finger positions live in the listener so the spacing measured when the second finger
			// touches can be compared at pointer-up.
			float downX1, downX2, downY1, downY2, upX1, upY1, upX2, upY2;
			double oldSpacing = 0, newSpcaing = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the second-finger-down and pointer-up actions return true and are consumed
				// here; the rest fall through to the WebView.
				boolean result = true;
				switch (event.getAction()) {
				// 手指压下屏幕 起始位点(1)
				case MotionEvent.ACTION_DOWN:
					result = false;
					break;
				// 起始位点(2)
				case MotionEvent.ACTION_POINTER_2_DOWN:
					downX1 = event.getX(0); // 第1个手指起始位点
					downY1 = event.getY(0);
					downX2 = event.getX(1); // 第2个手指起始位点
					downY2 = event.getY(1);
					oldSpacing = Math.sqrt((downX1 - downX2) * (downX1 - downX2) + (downY1 - downY2)
					        * (downY1 - downY2));
					break;
				case MotionEvent.ACTION_MOVE:
					result = false;
					break;
				// 结束位点（2)
				case MotionEvent.ACTION_POINTER_UP:
					if (event.getPointerCount() == 2) {
						upX1 = event.getX(0); // 第1个手指结束位点
						upY1 = event.getY(0);
						upX2 = event.getX(1); // 第2个手指结束位点
						upY2 = event.getY(1);

						newSpcaing = Math.sqrt((upX1 - upX2) * (upX1 - upX2) + (upY1 - upY2) * (upY1 - upY2));
						// A change of more than 20 px picks the direction: fingers moving from 300
						// px apart to 250 px apart (50 > 20) ask the page to zoom the font out,
						// and spreading them by more than 20 px zooms it in.
						if (oldSpacing - newSpcaing > 20) {
							articleWebView.loadUrl("javascript:window.webview.jsReturn('out',zoomOutFontSize())");
						} else if (oldSpacing - newSpcaing < -20) {
							articleWebView.loadUrl("javascript:window.webview.jsReturn('in',zoomInFontSize())");
						}
					}
					break;
				default:
					result = false;
				}
				return result;
			}
		});
		// updateView replaces a missing channel name with "default", so this event fires whenever
		// the intent had extras.
		if (channelName != null && !channelName.equals("")) {
			Mofang.onEvent(this, "阅读文章分类", channelName);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Same bounds as pullUpPage, but the next page is shown in the current view through
	 * invokeJumpPage.
	 */
	public void pageDown(){
		if (articleModel != null && articleModel.getPageTotal() > 0) {
			int count = articleModel.getPageTotal();
			if (pageIndex <= count - 2) {
				pageIndex++;
				invokeJumpPage();
				readIndex.append(",").append(pageIndex + 1);
				AdUtils.executeAdPlan(InformationArticleActivity.this,adPlanView);
			}
		}
	}
	
	/**
	 * Same bound as pullDownPage; on page index 0 it does nothing.
	 */
	public void pageUp(){
		if (articleModel != null && articleModel.getPageTotal() > 0) {
			 if (pageIndex >= 1) {
				pageIndex--;
				invokeJumpPage();
				readIndex.append(",").append(pageIndex + 1);
				AdUtils.executeAdPlan(InformationArticleActivity.this,adPlanView);
			}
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
		Mofang.onResume(this, "资讯-文章");
		// Refreshes the comment count on return, for instance after visiting the comments screen.
		if (articleModel != null) {
			updateCommentsInfor();
		}
	}

	/**
	 * A worker thread checks the cached bottom ad and shows it only if it has never been shown for
	 * this ad/channel pair or its interval has passed; an interval of 600 needs 600000 ms since
	 * the last show. The fields are filled before message 7 is sent so the handler reads the new
	 * values.
	 */
	public void showBottomFloatAd() {
		new Thread( new Runnable(){

			@Override
			public void run() {
				if(channelId != null){
					String adId = Config.getAdId("ad-article-bottom");
					AdInfo adInfo = AdUtils.getCachedAdInfo(channelId,adId);
					// -1 marks a pair that has never been shown and passes the check below.
					Long otime = AD_SHOW_TIME.get(adId+channelId+".")==null? -1:AD_SHOW_TIME.get(adId+channelId+".");
					if(adInfo!=null){
						long currentTime = System.currentTimeMillis();
						if(otime<=0 || (currentTime-otime)>=adInfo.getInteval()*1000){
							media = adInfo.getContent();
							click = adInfo.getUrl();
							time = adInfo.getAge();
							delay = adInfo.getDelay();
							viewCounter = adInfo.getViewCounter();
							view3dCounter = adInfo.getView3dCounter();
							clickCounter=adInfo.getClickCounter();
							click3dCounter=adInfo.getClick3dCounter();
							Message msg = handler.obtainMessage();
							msg.what = 7;
							handler.sendMessage(msg);
							AD_SHOW_TIME.put(adId+channelId+".",System.currentTimeMillis());
						}
					}
				}
			}
		}).start();
	}
	
	public void showWeibo(String token) {
		MFSnsShareContent content = new MFSnsShareContent();
		
		// The first bracketed tag is removed from the title before wrapping it in Chinese title
		// marks: "[Tag] Name" becomes "《 Name》".
		String theme = "《" + articleModel.getTitle().replaceFirst("\\[[^\\[]+\\]", "") + "》";
		String pcAction = getResources().getString(R.string.fentara_app_schema);
		String topic ;
		if(Config.weiboShareTopic !=null && !Config.weiboShareTopic.trim().equals("")){
			topic = Config.weiboShareTopic;
		}else{
			topic = getString(R.string.fentara_topic);
		}
		// Hidden share text is the original article URL followed by the share topic.
		String hideContent = articleModel.getOrgUrl()+" "+topic;
		// Extra hidden text for one share target, built from the original URL, this app's schema
		// link to the article and the topic.
		String qqAction = "http://api.example/v3/cms/rewrite?u="+articleModel.getOrgUrl()+"&w="+pcAction+"://information-article/"+articleId+" "+topic;
		// The wap address falls back to the original URL when the metadata had none.
		if(articleModel.getWapUrl() != null && !articleModel.getWapUrl().equals("")){
			content.setWapUrl(articleModel.getWapUrl());
		}else{
			content.setWapUrl(articleModel.getOrgUrl());
		}
		
		content.setTitle(theme);
		content.setUrl(articleModel.getOrgUrl());
		
		if (offLine) {
			if (!token.equals("null")) {
				content.setImage(Env.offlineUnZip + File.separator + articleId + File.separator
				        + token.replace("http://", "") + ".cache");
			}
		} else {
			if (!token.equals("null")) {
				content.setImage(token);
			}
		}
		
		content.setContent(theme);
		content.setHideContent(hideContent);
		content.setQqWeiboHideContent(qqAction);
		
		content.setDescription(preView);
		
		MFSnsService.share(this, content, new MFSnsShareListener() {

			@Override
			public void onSucceeded(Context context) {
			}

			@Override
			public void onWeiXinSucceeded(Context context) {
				Mofang.onEvent((Activity) context,"分享功能使用","微信");
			}

			@Override
			public void onSinaSucceeded(Context context) {
				Mofang.onEvent((Activity) context,"分享功能使用","新浪微博");
			}

			@Override
			public void onTencentWeiBoSucceeded(Context context) {
				Mofang.onEvent((Activity) context,"分享功能使用","腾讯微博");
			}

			@Override
			public void onTencentQzoneSucceeded(Context context) {
				Mofang.onEvent((Activity) context,"分享功能使用","QQ空间");
			}

			@Override
			public void onRenrenSucceeded(Context context) {
				Mofang.onEvent((Activity) context,"分享功能使用","人人网");
			}

			@Override
			public void onFailed(Context context, String message) {
				Log.d("fuckshare", message);
			}
		});
	}
	
	/**
	 * Asks the comment service for this article's count with topicUrl appended as given;
	 * commentNumHandler applies the reply.
	 */
	public void updateCommentsInfor() {
		String url = Config.getInterface("intf-comment-info")+"?url="+topicUrl;
		CacheParams params = new CacheParams(2, 3600, true);
		AsyncHttpClient.getHttpClientInstance().get(this, url, params,commentNumHandler);
	}

	/**
	 * Reads the intent extras, detects offline mode, wires the views and listeners, then builds
	 * articleUrl and starts the first load. initPageChange runs twice here, once inside
	 * initWebview and once directly.
	 */
	public void updateView() {
		commentInfor = Config.commentInfor;
		favoritesImage = (ImageView) findViewById(R.id.information_article_favorite_image);
		SetAutoShowViewGone(favoritesImage);
		backImageView = (ImageView) findViewById(R.id.information_article_back_image);
		defaultMessage = (TextView) findViewById(R.id.information_article_default_message);
		articleLoadingProgressBar = (ProgressBar) findViewById(R.id.article_loading_progress);
		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			articleId = bundle.getString("id");
			articleId = Utils.nullStrToEmpty(articleId);
			channelAdvert = bundle.getString("channelAdvert");
			// 应用id为9时使用固定的频道id
			if (Env.appID == 9) {
				channelId = "NoChannelId";
			} else {
				channelId = bundle.getString("channelId");
			}
			channelName = bundle.getString("channelName");
			if(channelName == null || channelName.equals("")){
				channelName = "default";
			}
		} else {
			// Without extras articleId stays null, so the offline check is false and no load is
			// started below.
			SimpleToast.show(getApplicationContext(), "找不到所需的文章", Toast.LENGTH_SHORT);
			articleLoadingProgressBar.setVisibility(View.GONE);
		}

		offLine = isOffLine(articleId);
		initFavoriteImageStatus(articleId);

		articlePageNumText = (Button) findViewById(R.id.information_article_current_page_num);
		
		topLayout = (FrameLayout) findViewById(R.id.information_article_top);
		SkinUtils.setSkin(this, topLayout, "app_banner_background.png");
		
		centerLayout = (FrameLayout)findViewById(R.id.information_article_center_layout);
		
		bottomLayout = (LinearLayout) findViewById(R.id.information_article_bottom);
		comments_nums = (TextView) findViewById(R.id.information_article_comments_nums);
		comments_nums.setText("...");
		SkinUtils.setSkin(this, bottomLayout, "main_tab_frame_tabwidget_background_img.jpg");
		mPullRefreshWebView1 = (PullToUpAndDownWebView) findViewById(R.id.information_article_webview);

		articleWebView = mPullRefreshWebView1.getLoadableView();
		articleWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webviewLayout = (LinearLayout) findViewById(R.id.information_article_layout);

		initWebview(articleWebView);
		initPageChange();

		pageUpImage = (ImageView) findViewById(R.id.information_article_pageup_img);
		pageUpImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pageUp();
			}
		});
		pageDownImage = (ImageView) findViewById(R.id.information_article_pagedown_img);
		pageDownImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pageDown();
			}
		});

		// 文章喜爱按钮
		favoritesImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addOrCancleFavorites(articleId);
			}
		});

		// 评论按钮响应事件
		commentsFrameLayout = (FrameLayout) findViewById(R.id.information_article_comments_layout);
		commentsFrameLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpCommentsActivity();
			}
		});

		articlePageNumText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list opens only for multi-page articles; beyond five pages its height is
				// capped at 224 dp, which fits five 44 dp rows.
				if(totalPage >1){
					if( totalPage >5){
						int px = DisplayUtils.convertDIP2PX(InformationArticleActivity.this, 224);
						LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,px);
						pagesListView.setLayoutParams(param);
					}
					pageInforPop.showAtLocation(centerLayout,Gravity.TOP, 100, 0);
					pagesAdapter.notifyDataSetChanged();
					articlePageNumText.setBackgroundResource(R.drawable.information_article_pages_btn_focuase);
					articlePageNumText.setTextColor(Color.parseColor("#ffffff"));
				}
			}
		});

		// 返回按钮响应事件
		backImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Network state 1 selects picRule=2; otherwise picRule is 1 or 0 by the image-loading
		// preference. The channel named 超极本 also adds countUltrabook=true.
		if (articleId != null && !"".equals(articleId)) {
			if(channelName!=null && "超极本".equals(channelName)){
				if (1 == NetworkUtils.getNetworkState(getApplicationContext())) {
					articleUrl = ACCESS_ARTICLE_INT + "/" + articleId + "?countUltrabook=true&size=" + fontSize + "&articleTemplate=3.4.0&picRule=2";
				} else {
					if ("yes".equals(LoadImgStatusUtils.getLoadImgStatus(getApplicationContext())))
						articleUrl = ACCESS_ARTICLE_INT + "/" + articleId + "?countUltrabook=true&size=" + fontSize + "&articleTemplate=3.4.0&picRule=1";
					else
						articleUrl = ACCESS_ARTICLE_INT + "/" + articleId + "?countUltrabook=true&size=" + fontSize + "&articleTemplate=3.4.0&picRule=0";
				}
			} else {
				if (1 == NetworkUtils.getNetworkState(getApplicationContext())) {
					articleUrl = ACCESS_ARTICLE_INT + "/" + articleId + "?size=" + fontSize + "&articleTemplate=3.4.0&picRule=2";
				} else {
					if ("yes".equals(LoadImgStatusUtils.getLoadImgStatus(getApplicationContext())))
						articleUrl = ACCESS_ARTICLE_INT + "/" + articleId + "?size=" + fontSize + "&articleTemplate=3.4.0&picRule=1";
					else
						articleUrl = ACCESS_ARTICLE_INT + "/" + articleId + "?size=" + fontSize + "&articleTemplate=3.4.0&picRule=0";
				}
			}
			Log.v(TAG, "Article URL = " + articleUrl);
			articleLoadingProgressBar.setVisibility(ViewGroup.VISIBLE);
			getArticleInfor();
			// Page 1 is recorded as read at the start of the first load.
			readIndex.append(1);
			AdUtils.executeAdPlan(InformationArticleActivity.this,adPlanView);
			updateAdPlanThread();
		}
	}

	/**
	 * 使用webview加载HTML离线文件
	 */
	class ReadArticleTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			String content = null;
			if (offLine) {
				File f = new File(articleRootDir + "/" + pageName[pageIndex]);
				content = invokePage(f);
			}
			return content;
		}

		@Override
		protected void onPostExecute(String result) {
			articleLoadingProgressBar.setVisibility(ViewGroup.INVISIBLE);

			if (offLine) {
				articleWebView.loadDataWithBaseURL("file://" + articleRootDir + "/", result, mimeType, encoding, null);
			}
			// 每翻一页点击量加1
			incArticleCount();
			initPageImage();
			super.onPostExecute(result);
		}
	}

	/**
	 * One row per entry in pagesTittle, labelled with the one-based page number followed by the
	 * page title.
	 */
	class PagesAdapter extends BaseAdapter{

		private LayoutInflater inflater = null;
		
		public PagesAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			return pagesTittle!=null?pagesTittle.length:0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep the 44 dp height set when they were first inflated.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.information_article_pages_list_item, null);
				LinearLayout layout = (LinearLayout)convertView.findViewById(R.id.pages_layout);
				int px = DisplayUtils.convertDIP2PX(InformationArticleActivity.this, 44);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,px);
				layout.setLayoutParams(param);
			}
			TextView pageName = (TextView)convertView.findViewById(R.id.information_article_page_list_item_text);
			pageName.setText("第"+(position+1)+"页："+pagesTittle[position]);
			return convertView;
		}
		
	}
	private class SampleWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			articleLoadingProgressBar.setVisibility(ViewGroup.INVISIBLE);
			// The pull listener is attached only after the first online load has finished; offline
			// articles never get one, so they change pages through buttons, the list or links.
			if (isFirst && !offLine) {
				mPullRefreshWebView1.setOnRefreshListener(onRefreshListener);
			}
			isFirst = false;
			// Every finished load passes the environment version to the page script.
			articleWebView.loadUrl("javascript:APP.setEnv({'version':'2.2'})");
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			articleLoadingProgressBar.setVisibility(ViewGroup.INVISIBLE);
			articleWebView.setVisibility(WebView.INVISIBLE);
			defaultMessage.setVisibility(TextView.VISIBLE);
		}

		/**
		 * Checks the link in order: title-ad click counting, scheme rewrite, app URIs, mp4 video,
		 * fullscreen pages, other http links, tel: links and pcaction: commands. Returning true
		 * means this code handled the link; false lets the WebView load it.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				Log.v(TAG, "url：" + url);
				pcActionUrl = url;
				
				// A tap on the spliced title ad counts a click when the ad has a click counter.
				if (url.trim().equals(adUrl)) {
					String adId = Config.getAdId("ad-article-title");
					AdInfo adInfo = AdUtils.getCachedAdInfo(channelId,adId);
					if (adInfo != null&& adInfo.getClickCounter() != null && adInfo.getClickCounter().trim().length()>0) {
						String clickCounter = adInfo.getClickCounter();
						AdUtils.incCounterAsyn(clickCounter);
					}					
				}
				
				if (url.contains("pcautobrowser") && Env.appID == 9) {// 应用id为9时,pcautobrowser链接的Schema换成AUTOSHOW_SCHEMA
					// For app id 9 the scheme before the first colon is replaced, and only the
					// text between the first and second colon is kept after it.
					String params[] = url.split(":");
					if (Env.AUTOSHOW_SCHEMA != null) {
						url = Env.AUTOSHOW_SCHEMA + ":" + params[1];
					}

				}
				if (URIUtils.hasURI(url)) {
					String articleObjName = URIUtils.getURIName(url);
					if (articleObjName != null) {
						Mofang.onEvent(InformationArticleActivity.this, "article_link_new", articleObjName);
					}
					URIUtils.gotoURI(url, InformationArticleActivity.this);
					return true;
				} else if(url.startsWith("http://")&&url.toLowerCase().endsWith(".mp4")){
					Intent intent = new Intent(InformationArticleActivity.this, VideoPlayerActivity.class);
					intent.putExtra("videoUrl", url);
					startActivity(intent);
					return true;
				}else if (url.startsWith("http://") && url.toLowerCase().indexOf("browser=fullscreen")>-1 ){
					PullScreenParam.forwordFullscreenWebViewPage(InformationArticleActivity.this, PullScreenWebViewActivity.class, url);
					Mofang.onEvent(InformationArticleActivity.this, "article_link_new", "外部跳转");
					return true;
				} else if (url.startsWith("http://")) {
					// The bridge is removed before showing an outside http page in the same view;
					// invokeJumpPage adds it back on the next page change.
					view.removeJavascriptInterface("webview");
					view.loadUrl(url);
					view.clearFocus();
					Mofang.onEvent(InformationArticleActivity.this, "article_link_new", "内部跳转");
					return true;
				} else if (url.startsWith("tel:")) {
					try {
						// pcActionUrl was set from this same url above, so number is the text
						// after "tel:".
						final String number = pcActionUrl.replace("tel:", "");

						new AlertDialog.Builder(InformationArticleActivity.this).setTitle("确认").setMessage(
								"确认拨打电话:" + number + "?").setPositiveButton("确认",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {

										if (number != null && !"".equals(number)) {
											Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
											startActivity(intent);
										}
									}
								})
								.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										dialog.cancel();
									}
								}).create().show();

					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;
				} else if (url.startsWith("pcaction:")) {
					int index = checkUrl(url);
					if (index == -1) {
						fullScreen();
					} else {
						// pcaction page numbers are one-based, so "webview_pageTo/3" moves to
						// pageIndex 2.
						pageIndex = index-1;
						jumpPageByIndex();
						Mofang.onEvent(InformationArticleActivity.this, "article_link_new", "文章换页");
					}
					return true;
				}
			} catch (Exception e) {
				// Any exception ends up returning false, so the WebView then loads the link
				// itself.
				e.printStackTrace();
			}
			return false;
		}
	}
}
