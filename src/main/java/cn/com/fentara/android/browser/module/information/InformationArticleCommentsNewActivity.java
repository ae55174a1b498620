/*
 * Shows the comment list for one article and lets the user post comments, reply to a floor, vote
 * for a comment and optionally repost a comment to the microblog. onCreate reads the article from
 * the intent, and initView binds views and listeners and starts the first page load. Each page
 * arrives through getCommentsHanler into the comments list that CommentAdapter renders. Posting
 * and voting run as Runnables on new threads and report a status string to handler, which updates
 * the UI on the main thread. The input area moves between three states kept in the static
 * LAYOUT_STATE: size changes and taps set it, and resizeHandler applies it through
 * changeLayoutState.
 */
package cn.com.fentara.android.browser.module.information;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Html.ImageGetter;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.ArticleModel;
import cn.com.fentara.android.browser.model.Comment;
import cn.com.fentara.android.browser.model.CommentInfor;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.browser.utils.CountUtils;
import cn.com.fentara.android.browser.utils.GesturesStatusUtils;
import cn.com.fentara.android.common.activity.LoginActivity;
import cn.com.fentara.android.common.pullrefresh.widget.PullToRefreshBase.OnRefreshListener;
import cn.com.fentara.android.common.pullrefresh.widget.PullToRefreshListView;
import cn.com.fentara.android.common.service.PassportService;
import cn.com.fentara.android.common.ui.ResizeLayout;
import cn.com.fentara.android.common.ui.SimpleToast;
import cn.com.fentara.android.common.utils.HttpUtils;
import cn.com.fentara.android.common.utils.NetworkUtils;
import cn.com.fentara.android.common.utils.StringUtils;
import cn.com.fentara.android.framework.http.client.AsyncHttpClient;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.android.framework.http.client.JsonHttpResponseHandler;

import com.velrelin.android.basic.Mofang;
import com.velrelin.android.develop.sns.MFSnsAuthListener;
import com.velrelin.android.develop.sns.MFSnsService;
import com.velrelin.android.develop.sns.MFSnsUser;
import com.velrelin.android.develop.sns.MFSnsUtil;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is also the OnGestureListener for its own GestureDetector, and only onFling acts,
 * closing the page on a qualifying left-to-right swipe.
 */
public class InformationArticleCommentsNewActivity extends  BaseActivity implements OnGestureListener{
	/**
	 * 评论列表的接口
	 */
	private String commentsUrl = Config.getInterface("intf-comment-topics");

	/**
	 * sendSupportRunnable posts votes to this endpoint, while loadData builds list URLs from
	 * commentsUrl plus the article id and a query.
	 */
	private String supportsUrl = Config.getInterface("intf-comment-supports");

	private ProgressBar loadingProgressBar = null;

	
	private ListView commentsListView = null;

	
	
	private GestureDetector gestureDetector;

	private ArticleModel articleModel;
	private String articleId;

	
	private ImageView backImageView = null;

	
	private FrameLayout supAndRepLayout = null;

	
	private TextView replyTextView = null;

	
	private TextView supportTextView = null;

	
	private EditText conentEditText = null;

	private InputMethodManager imm;

	
	private LinearLayout inputLayout = null;

	
	private ImageView expressionView = null;

	
	private TextView sendView = null;

	
	private EditText inputEdit = null;

	
	private GridView expressionGridView = null;

	
	/**
	 * Each row pairs a face drawable in column 0 with the numeric code in column 1 that submitted
	 * text carries as "{code}". ImageAdapter shows the rows in order, so grid position i inserts
	 * row i.
	 */
	private static int[][] expressions = new int[10][2];

	// 表情资源id及对应编号
	static {
		expressions[0][0] = R.drawable.face201;
		expressions[0][1] = 201;
		expressions[1][0] = R.drawable.face202;
		expressions[1][1] = 202;
		expressions[2][0] = R.drawable.face203;
		expressions[2][1] = 203;
		expressions[3][0] = R.drawable.face204;
		expressions[3][1] = 204;
		expressions[4][0] = R.drawable.face205;
		expressions[4][1] = 205;
		expressions[5][0] = R.drawable.face206;
		expressions[5][1] = 206;
		expressions[6][0] = R.drawable.face207;
		expressions[6][1] = 207;
		expressions[7][0] = R.drawable.face208;
		expressions[7][1] = 208;
		expressions[8][0] = R.drawable.face209;
		expressions[8][1] = 209;
		expressions[9][0] = R.drawable.face210;
		expressions[9][1] = 210;
	}

	
	/**
	 * Only USER_LOGIN sends the passport name and session when posting, and USER_NOT_LOGIN and
	 * USER_ANONYMOUS both post with anonymous set to "1".
	 */
	private static final int USER_NOT_LOGIN = 0;

	
	private static final int USER_LOGIN = 1;

	
	private static final int USER_ANONYMOUS = 2;

	
	/**
	 * NONE means not authorized, AUTHRIED means authorized but not chosen, and SELECTED means
	 * authorized and chosen; commentToTencent reposts only in SELECTED.
	 */
	private static final int TENCENT_NONE = 0;

	
	private static final int TENCENT_AUTHRIED = 1;

	
	private static final int TENCENT_SELECTED = 2;

	
	/**
	 * changeLayoutState applies these: DEFAULT shows the collapsed comment box, SHOW the input row
	 * with the keyboard, and EXPR the input row with the face grid.
	 */
	private static final int LAYOUT_STATE_DEFAULT = 0;

	
	private static final int LAYOUT_STATE_SHOW = 1;

	// 表情显示
	private static final int LAYOUT_STATE_EXPR = 2;

	// 评论内容
	private String commentsContentStr = "";

	
	/**
	 * The list's touch listener records the Y of each ACTION_DOWN here, and
	 * setCommentItemClickEvent uses it to place the support/reply popup near the tapped row.
	 */
	private float downY = 0;

	/**
	 * This holds the id of the last tapped comment, which sendSupportRunnable posts as "cid".
	 */
	private String commentId;

	// 用户登录
	private int userState = 0;

	// 腾讯微博状态
	private int tencentState = 0;

	// 评论楼层排序
	private boolean positiveSequence = false;

	/**
	 * This is the floor being replied to, or null for a new comment, and it is shared with the
	 * worker threads. A row tap sets it and sendCommentRunnable sends it once and clears it. It is
	 * also reset by DEFAULT layout, the back key, the comment box and both handler branches, so a
	 * later comment does not carry an old reply target.
	 */
	private String replyFloor2;

	/**
	 * This is the tapped row's support count as text for the popup label, and a successful vote
	 * overwrites it with the server's count.
	 */
	private String supportNum;

	
	private TextView userNameView = null;

	
	private TextView isLoginBtn = null;

	
	private TextView notLoginBtn = null;

	
	private View footerView;

	
	private View footLayout;

	
	private TextView noPositiveSequenceView = null;

	
	private TextView positiveSequenceView = null;

	
	private FrameLayout sequenceLayout = null;

	
	private FrameLayout loginLayout = null;

	
	private FrameLayout.LayoutParams layoutParams;

	
	private LinearLayout faceViewLayout = null;

	
	private ImageView to_tencent = null;

	
	private ImageView to_tencent_selected;

	
	/**
	 * When the intent disables the list, loadData shows the empty image instead of requesting,
	 * sorting only shows a toast, and onResume opens the input directly.
	 */
	private boolean noComment = false;

	
	private ImageView noCommentView = null;

	
	private boolean isClickToHide = false;

	/**
	 * A successful microblog authorization sets this, so the next onResume reopens the input with
	 * the keyboard.
	 */
	private boolean isAuthTencent = false;

	/**
	 * The face button sets this when moving from SHOW to EXPR, so the coming keyboard-hide resize
	 * lands in EXPR rather than DEFAULT. OnResize clears it after use.
	 */
	private boolean isHideSoft = false;

	private String defaultUserName = "";

	
	private static final int MSG_RESIZE = 1;

	
	/**
	 * These rows back CommentAdapter: a first page replaces them and later pages append. A marker
	 * row (isFirstNew) renders as a section header and opens no popup.
	 */
	private ArrayList<Comment> comments = null;

	private CommentAdapter commentAdapter = null;

	/**
	 * This is the page number last returned by the server, 0 when the response lacks it, and
	 * loadData requests pageNo + 1 for more.
	 */
	private int pageNo = 1;

	/**
	 * Every list URL sends this as "reverse": 0 for the default order and 1 after the sort toggle.
	 */
	private int reverse = 0;

	private int pageCount = 1;

	
	/**
	 * This marks where the latest comments begin, e.g. with 5 hot comments, row 6 onward counts as
	 * latest for the floating header and the sort jump.
	 */
	private int hotCommentCount = 0;

	/**
	 * These are the posting settings (content limit and article), taken from Config.commentInfor
	 * or parsed from the setting endpoint. sendComment refuses to post while this is null.
	 */
	private CommentInfor commentInfor;

	private LayoutInflater mInflater;

	/**
	 * This records whether the request in flight is a next page. getCommentsHanler reads it to
	 * choose append or replace, so loadData sets it before each request.
	 */
	private boolean isAddMore = false;

	/**
	 * This field is static, so the layout state outlives this instance and a new instance starts
	 * with the value the last one left.
	 */
	private static int LAYOUT_STATE = 0;

	/**
	 * These go in arg1 of MSG_RESIZE, but resizeHandler only tests for AUTH_BACK, so BIGGER and
	 * SMALLER lead to the same handling.
	 */
	private static final int BIGGER = 1;

	private static final int SMALLER = 2;

	private PullToRefreshListView mPullRefreshListView;

	
	/**
	 * This is the index of the last visible list row, updated on every scroll and compared with
	 * the adapter count to start a next-page load.
	 */
	private int lastItem;

	
	/**
	 * This arg1 value makes resizeHandler toggle the keyboard before applying the layout; onResume
	 * sends it.
	 */
	private static final int AUTH_BACK = 3;

	/**
	 * This is the index into comments of the row the popup acts on, and a successful vote adds one
	 * to that row's support.
	 */
	private int position = 0;

	
	private TextView commentTopTagView = null;

	// 点击排序
	private boolean isSequenceClick = false;

	// 上一次url
	private String oldUrl = "";

	// 整个页面的高度
	int contentHeight = 0;

	
	/**
	 * This applies LAYOUT_STATE on the main thread after OnResize or onResume posts MSG_RESIZE.
	 */
	private Handler resizeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_RESIZE:
				// After returning from authorization, or when opening with the list disabled, the
				// keyboard is toggled so the input is ready to type.
				if (msg.arg1 == AUTH_BACK) {
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
				changeLayoutState();
				break;
			}

			super.handleMessage(msg);
		}

	};

	/**
	 * 表情Map
	 */
	private HashMap<String, Integer> expressMap = new HashMap<String, Integer>();

	/**
	 * 加载评论-回调处理
	 */
	private JsonHttpResponseHandler getCommentsHanler = new JsonHttpResponseHandler() {
		@Override
		public void onFailure(Throwable e, String response) {
			// On failure, send is re-enabled and the sort flag cleared, so a failed load does not
			// leave posting blocked or cause a jump on a later load.
			mPullRefreshListView.onRefreshComplete();
			SimpleToast.showNetworkException(InformationArticleCommentsNewActivity.this);
			isSequenceClick = false;
			sendView.setClickable(true);
		}

		@Override
		public void onSuccess(int statusCode, JSONObject response) {

			// Missing fields default to page 0 of 1, which keeps pageNo < pageCount true, so
			// scrolling can still request page 1.
			pageNo = response.optInt("pageNo", 0);
			pageCount = response.optInt("pageCount", 1);
			if (response.optJSONArray("hot-comments") != null) {
				hotCommentCount = response.optJSONArray("hot-comments").length();
			} else {
				hotCommentCount = 0;
			}

			try {
				// A first page replaces the list, and a next page is appended.
				if (!isAddMore) {
					comments.clear();
				}
				comments.addAll(HttpLoad.getComment(response, isAddMore));
			} catch (JSONException e) {
				SimpleToast.showJsonException(InformationArticleCommentsNewActivity.this);
				e.printStackTrace();
			}

			// With no hot comments, the leading marker row that HttpLoad adds to a first page is
			// dropped; an appended page has no marker. If parsing failed and comments is empty,
			// nothing is removed.
			if (hotCommentCount == 0 && !isAddMore && !comments.isEmpty()) {
				commentTopTagView.setText("最新评论");
				comments.remove(0);
			}
			if (comments.size() > 0) {
				commentTopTagView.setVisibility(View.VISIBLE);
				commentsListView.setVisibility(View.VISIBLE);
			} else {
				commentTopTagView.setVisibility(View.GONE);
				SimpleToast.show(InformationArticleCommentsNewActivity.this,"暂无数据",Toast.LENGTH_SHORT);
			}

			// Only first-page loads, including the reload after posting, bump the comment counter.
			if(!isAddMore){
			    incCommentsCount();
            }

			commentAdapter.notifyDataSetChanged();
			// After a sort change with hot comments, the list jumps to the first latest row, e.g.
			// with 5 hot comments it selects row 6. Other first pages start at the top, and next
			// pages keep the scroll position.
			if (!isAddMore) {
				if (isSequenceClick) {
					if (hotCommentCount > 0) {
						commentsListView.setSelection(hotCommentCount + 1);
					} else {
						commentsListView.setSelection(0);
					}
				} else {
					commentsListView.setSelection(0);
				}
			}

			mPullRefreshListView.onRefreshComplete();

			// On the last page the footer leaves the layout. Otherwise it stays INVISIBLE, keeping
			// its space, until the next load shows it.
			if (pageNo == pageCount) {
				footLayout.setVisibility(View.GONE);
			} else {
				footLayout.setVisibility(View.INVISIBLE);
			}

			// Send is disabled in onCreate and re-enabled here or in onFailure, so posting becomes
			// possible only after a list load has ended.
			sendView.setClickable(true);

			isSequenceClick =  false;
		}
	};

	/**
	 * Get comment setting
	 */
	private JsonHttpResponseHandler getCommentSettingHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, JSONObject response) {

			// On a parse failure commentInfor keeps its previous value. When it is set, it is
			// bound to this article and stored in Config.commentInfor, where onCreate of a later
			// instance picks it up.
			try {
				commentInfor = HttpLoad.getCommentInfor(response);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (commentInfor != null) {

				commentInfor.setArticleModel(articleModel);
				Config.commentInfor = commentInfor;
			}

		}

	};

	/**
	 * This votes for commentId on a worker thread and posts what=1 to handler with a status
	 * string. The string is the server's "status" on HTTP 200, "4" on another HTTP status, "2"
	 * when the host cannot be resolved, and "3" on any other exception.
	 */
	private Runnable sendSupportRunnable = new Runnable() {

		@Override
		public void run() {
			String result = "";
			List<NameValuePair> data = new ArrayList<NameValuePair>();
			data.add(new BasicNameValuePair("cid", commentId));
			data.add(new BasicNameValuePair("sp", "1"));
			try {
				HttpPost post = new HttpPost(supportsUrl);
				post.setEntity(new UrlEncodedFormEntity(data, HTTP.UTF_8));
				HttpResponse httpResponse = HttpUtils.getHttpClient().execute(post);
				// 如果服务器成功地返回响应
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(httpResponse.getEntity());
					JSONObject jt = new JSONObject(strResult);
					result = jt.optString("status");
					// On status "0" the server's count and floor are stored, but handler then
					// clears replyFloor2 and shows its own incremented count.
					if (result.equals("0")) {
						supportNum = jt.optString("support");
						replyFloor2 = jt.getString("floor");
					}
				} else {
					result = "4";
				}
			} catch (UnknownHostException e) {
				e.printStackTrace();
				result = "2";
			} catch (Exception e) {
				e.printStackTrace();
				result = "3";
			} finally {
				// The message is sent from finally, so every attempt reaches handler, and handler
				// hides the progress bar.
				Message message = new Message();
				message.what = 1;
				message.obj = result;
				handler.sendMessage(message);
			}

		}

	};

	/**
	 * This posts commentsContentStr on a worker thread and reports what=0 with the same status
	 * strings as voting, except that an HTTP 200 reply yields the server's resultCode.
	 */
	private Runnable sendCommentRunnable = new Runnable() {

		@Override
		public void run() {
			String username;
			String anonymous;
			String common_session_Id = "";
			String result = "";

			// Get title
			String title = commentInfor.getArticleModel().getTitle();
			if (title != null) {
				// Only the first bracketed tag is dropped from the title, e.g. "[Review] Phone X"
				// becomes " Phone X".
				title = title.replaceFirst("\\[[^\\[]+\\]", "");
			} else {
				title = "";
			}

			// A logged-in choice sends the passport name and session. Otherwise a fixed anonymous
			// name goes out with anonymous "1" and an empty session id.
			if (userState == USER_LOGIN) {
				username = PassportService.getPassportUserName();
				anonymous = "0";
				common_session_Id = PassportService.getCommonSessionId();

			} else {
				username = "太平洋Android客户端网友";
				anonymous = "1";
			}

			List<NameValuePair> data = new ArrayList<NameValuePair>();
			data.add(new BasicNameValuePair("id", commentInfor.getArticleModel().getId()));
			data.add(new BasicNameValuePair("url", commentInfor.getArticleModel().getTopicUrl()));
			data.add(new BasicNameValuePair("username", username));
			data.add(new BasicNameValuePair("anonymous", anonymous));
			data.add(new BasicNameValuePair("columnId", "0"));
			data.add(new BasicNameValuePair("title", title));
			data.add(new BasicNameValuePair("common_session_Id", common_session_Id));
			data.add(new BasicNameValuePair("content", commentsContentStr));
			// 回复楼层数据
			if (replyFloor2 != null) {
				data.add(new BasicNameValuePair("replyFloor2", replyFloor2));
				replyFloor2 = null;
			}
			try {
				HttpPost post = new HttpPost(Config.getInterface("intf-comment-submit"));
				post.setEntity(new UrlEncodedFormEntity(data, HTTP.UTF_8));
				HttpResponse httpResponse = HttpUtils.getHttpClient().execute(post);
				// 如果服务器成功地返回响应
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(httpResponse.getEntity());
					result = getServerStatus(strResult);
				} else {
					result = "4";
				}

			} catch (UnknownHostException e) {
				e.printStackTrace();
				result = "2";
			} catch (Exception e) {
				e.printStackTrace();
				result = "3";
			} finally {
				Message message = new Message();
				message.what = 0;
				message.obj = result;
				handler.sendMessage(message);

				// The repost starts after the result message is queued, and commentToTencent
				// uploads only when the user chose sharing.
				if (result.equals("0") || result.endsWith("1")) {
					commentToTencent();
				}
			}

		}

	};

	
	private Handler handler = new Handler() {

		// This turns the worker status strings into UI on the main thread: what 0 is a comment
		// result and what 1 a vote result. The string is parsed as an integer.
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 0) {
				replyFloor2 = null;
				sendView.setBackgroundResource(R.drawable.information_comment_send_default);
				switch (Integer.parseInt((String) msg.obj)) {
				// 发表成功，请等待审核
				case 0:
				// Server codes 0 and 1 both count as accepted, so loadUrl clears the input and
				// reloads page 1.
				case 1:
					noComment = false;
					loadUrl();
					displayToastMessage("您的评论已提交成功!(审核后可见,谢谢!)");
					break;
				// 请求超时,请重新提交
				case 2:
					displayToastMessage("请求超时,请重新提交！");
					break;
				// 提交错误,请重新提交
				case 3:
					displayToastMessage("提交错误，请重新提交！");
					break;
				// 服务器暂时无法访问,请重新提交
				case 4:
					displayToastMessage("服务器暂时无法访问，请重新提交！");
					break;
				// 你的IP已经被禁止了
				case -1:
					displayToastMessage("你的ip已经被禁止了！");
					break;
				// url非法,不能发表评论
				case -2:
					displayToastMessage("url非法，不能发表评论！");
					break;
				// 评论主题id不存在
				case -3:
					displayToastMessage("评论主题id不存在！");
					break;
				// 请输入昵称或者选择匿名发表
				case -4:
					displayToastMessage("请输入昵称或者选择匿名发表！");
					break;
				// 您输入的评论内容字数不能少于5
				case -5:
					displayToastMessage("您输入的评论内容字数不能少于5！");
					break;
				// 发表的内容中不能包含禁用字
				case -10:
					displayToastMessage("发表的内容中不能包含禁用字！");
					break;

				// 对不起，对同一主题在一段时间内发表评论过于频繁，请稍后再试。谢谢！
				case -8:
					displayToastMessage("对不起，对同一主题在一段时间内发表评论过于频繁，请稍后再试。谢谢！");
					break;
				// 你的帐号已被禁止
				case -12:
					displayToastMessage("你的帐号已被禁止！");
					break;
				// 文章URL不能为空
				case -13:
					displayToastMessage("文章URL不能为空！");
					break;
				// 系统维护
				case -15:
					displayToastMessage("系统维护中，请稍后再试！");
					break;
				default:
					break;
				}
			} else if (msg.what == 1) {
				switch (Integer.parseInt((String) msg.obj)) {
				// 投票成功
				case 0:
					// The vote is shown locally by adding one to the row at position, without
					// refetching the list.
					comments.get(position).setSupport(comments.get(position).getSupport() + 1);
					commentAdapter.notifyDataSetChanged();
					displayToastMessage("投票成功");
					break;
				// 请求超时,请重新提交
				case 2:
					displayToastMessage("请求超时,请重新提交！");
					break;
				// 提交错误,请重新提交
				case 3:
					displayToastMessage("提交错误，请重新提交！");
					break;
				// 服务器暂时无法访问,请重新提交
				case 4:
					displayToastMessage("服务器暂时无法访问，请重新提交！");
					break;
				// 已对评论投过票
				case -1:
					displayToastMessage("您已对该评论投过票，不可重复投票!");
					break;
				default:
					break;
				}
				replyFloor2 = null;
			}
			
			// Every result, including unlisted codes, hides the progress bar.
			loadingProgressBar.setVisibility(View.GONE);
		}

	};

	/**
	 * The footer is a non-selectable row that starts INVISIBLE. Next-page loads show it and
	 * getCommentsHanler hides it again.
	 */
	private void addFooterView() {
		footerView = mInflater.inflate(R.layout.information_list_footer, null);
		footLayout = footerView.findViewById(R.id.footer_layout);
		commentsListView.addFooterView(footerView, null, false);
		footLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * Callers set LAYOUT_STATE before calling this. DEFAULT also drops the reply target and hint,
	 * and every state hides the support/reply popup.
	 */
	private void changeLayoutState() {
		if (LAYOUT_STATE == LAYOUT_STATE_DEFAULT) {
			conentEditText.setVisibility(View.VISIBLE);
			inputLayout.setVisibility(View.GONE);
			replyFloor2 = null;
			inputEdit.setHint("");
		} else if (LAYOUT_STATE == LAYOUT_STATE_SHOW) {
			conentEditText.setVisibility(View.GONE);
			inputLayout.setVisibility(View.VISIBLE);
			expressionGridView.setVisibility(View.GONE);
			faceViewLayout.setVisibility(View.GONE);
			expressionView.setImageResource(R.drawable.information_comment_face_view);
			inputEdit.setFocusable(true);
			inputEdit.setFocusableInTouchMode(true);
			inputEdit.requestFocus();
		} else if (LAYOUT_STATE == LAYOUT_STATE_EXPR) {
			conentEditText.setVisibility(View.GONE);
			inputLayout.setVisibility(View.VISIBLE);
			expressionGridView.setVisibility(View.VISIBLE);
			faceViewLayout.setVisibility(View.VISIBLE);
			expressionView.setImageResource(R.drawable.information_comment_list_view);
			inputEdit.setFocusable(true);
			inputEdit.setFocusableInTouchMode(true);
			inputEdit.requestFocus();
		}
		supAndRepLayout.setVisibility(View.GONE);
	}

	/**
	 * This builds the repost text and uploads it on a new thread when sharing is selected. The
	 * share field (title, article link and topic tag) stays whole and the comment is cut to fit
	 * 140 full-width units. For example, if the share field plus "..." measures 60, maxlen is 80
	 * and a 100-character comment keeps its first 80 characters plus "...".
	 */
	private void commentToTencent() {
		ArticleModel article = commentInfor.getArticleModel();
		String shstr = getResources().getString(R.string.fentara_app_schema);
		String shareField = "《" + article.getTitle() + "》" + "http://share.news-portal.example/v3/cms/rewrite?u="
				+ article.getOrgUrl() + "&w=" + shstr + "://information-article/" + articleId + " "
				+ getString(R.string.fentara_topic);

		int shareFieldLength = StringUtils.lengthOfQuanJiao(shareField + "...");
		// 腾讯微博字数上限140
		int maxlen = Math.max(0, 140 - shareFieldLength);
		String content = commentsContentStr;
		// Face codes such as "{201}" are stripped before the length check, so they do not use up
		// the limit.
		content = content.replaceAll("\\{(\\w)*\\}", "");
		
		// If the share text alone exceeds 140, maxlen is 0 and only "..." is kept.
		if (content.length() >= maxlen) {
			content = content.substring(0, maxlen) + "...";
		}
		
		content += shareField;
		final String shareContent = content;
		
		if (tencentState == TENCENT_SELECTED) {
			// Every platform lookup here, and in authorization and selection, passes id 2.
			final MFSnsUser tencnetUser = MFSnsUtil.getOpenUser(this, 2);
			
			// 统计
			Mofang.onEvent(this, "分享功能使用", "腾讯微博");

			
			new Thread(new Runnable() {
				@Override
				public void run() {
					MFSnsUtil.uploadToTecent(shareContent, tencnetUser.getAccessToken(), tencnetUser.getOpenId());
				}
			}).start();
		}
	}

	
	/**
	 * This returns the inner container of a collapsed "hidden floors" row. Tapping the row
	 * replaces everything in parent with the full nesting from createStoreys, so the quote expands
	 * once for that view.
	 */
	private LinearLayout createHideStoreys(Context context, final ArrayList<Comment> models,
			final LinearLayout parent) {
		LinearLayout comment = (LinearLayout) mInflater.inflate(
				R.layout.information_article_hide_comment_storys, null);
		LinearLayout last = (LinearLayout) comment.findViewById(R.id.comment_hide_storeys_layout);

		LinearLayout content = (LinearLayout) comment.findViewById(R.id.comment_hide_click_layout);
		content.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				parent.removeAllViews();
				parent.addView(createStoreys(InformationArticleCommentsNewActivity.this, models, 0), 0);
			}

		});
		return last;
	}

	/**
	 * This inflates one quoted floor. Because the location is concatenated with "", a null
	 * location shows as the text "null".
	 */
	private LinearLayout createSingleStoreys(Context context, Comment model) {
		LinearLayout comment = (LinearLayout) mInflater.inflate(
				R.layout.information_article_comment_storys, null);

		TextView floor = (TextView) comment.findViewById(R.id.storeys_floors);
		TextView nickname = (TextView) comment.findViewById(R.id.storeys_nickname);
		TextView location = (TextView) comment.findViewById(R.id.storeys_location);
		TextView content = (TextView) comment.findViewById(R.id.storeys_comment_content);

		floor.setText(model.getFloor() + "楼");
		nickname.setText(model.getNickName());
		content.setText(model.getContent());
		content.setText(model.getContent());
		location.setText(model.getLocation() + "");

		return comment;
	}

	
	/**
	 * Callers use this only for more than three floors: it shows the first floor, a collapse row,
	 * then the second-to-last and last, each nested in the previous. With six floors, floors 0, 4
	 * and 5 show and floors 1 to 3 wait behind the collapse row. Each inner view goes in at index
	 * 0, before the outer floor's own views.
	 */
	private LinearLayout createStoreysWithHide(Context context, ArrayList<Comment> models,
			LinearLayout parent) {
		int size = models.size();

		LinearLayout firstlayout = createSingleStoreys(context, models.get(0));
		LinearLayout hidelayout = createHideStoreys(context, models, parent);
		firstlayout.addView(hidelayout, 0);

		LinearLayout sencondlayout = createSingleStoreys(context, models.get(size - 2));
		hidelayout.addView(sencondlayout, 0);

		LinearLayout lastlayout = createSingleStoreys(context, models.get(size - 1));
		sencondlayout.addView(lastlayout, 0);

		return firstlayout;
	}

	private void displayToastMessage(String string) {
		Toast.makeText(this, string, Toast.LENGTH_LONG).show();
	}

	
	/**
	 * expressMap pairs text faces with drawables, but submitted text uses the codes in expressions
	 * instead.
	 */
	private void initExpressions() {
		expressMap.put("(≧▽≦)", R.drawable.app_face201);
		expressMap.put("(-_-メ)", R.drawable.app_face202);
		expressMap.put("(⊙﹏⊙)b", R.drawable.app_face203);
		expressMap.put("(#‵′)凸", R.drawable.app_face204);
		expressMap.put("(ー_ー)", R.drawable.app_face205);
		expressMap.put("ｂ(≧a≦)ｄ", R.drawable.app_face206);
		expressMap.put("（╬￣皿￣）", R.drawable.app_face207);
		expressMap.put("m(_ _)m", R.drawable.app_face208);
		expressMap.put("（＞︿＜）", R.drawable.app_face209);
		expressMap.put("╮(╯3╰)╭", R.drawable.app_face210);
	}

	// 根据用户的授权和选择状态设置微博图标
	private void initTencentViewState() {
		if (MFSnsUtil.isAuthorized(this, 2)) {
			// The file and key match savePlatformSelected, so the stored "on"/"off" is read back
			// here. An authorized user with no stored value shows as not selected.
			SharedPreferences setting = getSharedPreferences("to_tencent", 0);
			String stateStr = setting.getString("to_tencent_state", "off");

			// 设置为“同步到腾讯微博”
			if (stateStr.equals("on")) {
				tencentState = TENCENT_SELECTED;
				to_tencent.setImageResource(R.drawable.article_comment_to_tencent_auth);
				to_tencent_selected.setVisibility(View.VISIBLE);
			} else {
				tencentState = TENCENT_AUTHRIED;
				to_tencent.setImageResource(R.drawable.article_comment_to_tencent_auth);
				to_tencent_selected.setVisibility(View.GONE);
			}
		} else {
			// Without authorization the state falls back to NONE, whatever choice was stored.
			tencentState = TENCENT_NONE;
			to_tencent.setImageResource(R.drawable.article_comment_to_tencent_unauth);
			to_tencent_selected.setVisibility(View.GONE);
		}
	}

	private void initUserMessage() {
		// userState is derived from the passport session on each call, so an anonymous choice made
		// with the login toggle is undone by the next onResume.
		if (PassportService.isLogin()) {
			userState = USER_LOGIN;
		} else {
			userState = USER_NOT_LOGIN;
		}

		
		if (userState == USER_LOGIN) {
			isLoginBtn.setVisibility(View.VISIBLE);
			notLoginBtn.setVisibility(View.GONE);

			String nickName = PassportService.getPassportUserName();
			userNameView.setText(nickName);

		} else {
			userNameView.setText(defaultUserName);
			isLoginBtn.setVisibility(View.GONE);
			notLoginBtn.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * This binds views and listeners and then starts the first load. It reads articleModel,
	 * noComment and commentInfor, so onCreate sets those first.
	 */
	private void initView() {
		defaultUserName = getString(R.string.information_comments_default_username);
		mInflater = getLayoutInflater();
		loadingProgressBar = (ProgressBar) findViewById(R.id.information_article_loading_progress);

		// 发表评论属性控件
		expressionView = (ImageView) findViewById(R.id.information_article_comment_expression);
		sendView = (TextView) findViewById(R.id.information_article_comment_send);
		inputEdit = (EditText) findViewById(R.id.information_article_comment_input_edit);
		expressionGridView = (GridView) findViewById(R.id.expression_gridview);

		userNameView = (TextView) findViewById(R.id.information_username);

		isLoginBtn = (TextView) findViewById(R.id.information_comment_sequent_login);
		notLoginBtn = (TextView) findViewById(R.id.information_comment_sequent_nologin);
		conentEditText = (EditText) findViewById(R.id.information_article_comments_button);
		inputLayout = (LinearLayout) findViewById(R.id.information_article_comment_input_layout);
		noPositiveSequenceView = (TextView) findViewById(R.id.information_comment_sequent_nopositive);
		positiveSequenceView = (TextView) findViewById(R.id.information_comment_sequent_positive);
		sequenceLayout = (FrameLayout) findViewById(R.id.information_comments_sequence_layout);

		loginLayout = (FrameLayout) findViewById(R.id.information_comments_login_layout);
		faceViewLayout = (LinearLayout) findViewById(R.id.information_comment_face_view_layout);
		noCommentView = (ImageView) findViewById(R.id.information_article_comment_no_comment_img);
		to_tencent = (ImageView) findViewById(R.id.article_comment_to_tencent);
		to_tencent_selected = (ImageView) findViewById(R.id.article_comment_to_tenctn_selected_id);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		commentTopTagView = (TextView) findViewById(R.id.comment_top_item_tag);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.information_article_comments_listview);

		// The collapsed box does not take focus on touch, so tapping it opens the real input row
		// instead of typing into the box.
		conentEditText.setFocusableInTouchMode(false);

		commentsListView = mPullRefreshListView.getRefreshableView();
		commentsListView.setBackgroundColor(Color.parseColor("#ffffff"));
		commentsListView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		commentsListView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					downY = event.getY();

					// INVISIBLE is a middle state: a tap outside a visible popup hides it, and a
					// tap while it is GONE makes it INVISIBLE. INVISIBLE keeps its measured size
					// for setCommentItemClickEvent to place it.
					if (supAndRepLayout.getVisibility() == View.VISIBLE) {
						// 点击不在评论框内，隐藏
						if (event.getX() < supAndRepLayout.getLeft()
								|| event.getX() > supAndRepLayout.getRight()
								|| event.getY() < supAndRepLayout.getTop()
								|| event.getY() > supAndRepLayout.getBottom()) {
							supAndRepLayout.setVisibility(View.GONE);
						}

					} else if (supAndRepLayout.getVisibility() == View.GONE) {
						supAndRepLayout.setVisibility(View.INVISIBLE);
					}

				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

				}

				// When onFling consumes a back swipe, the event becomes a cancel so the list does
				// not also take it as a click. Returning false lets the list handle the touch
				// normally.
				if (gestureDetector.onTouchEvent(event)) {
					event.setAction(MotionEvent.ACTION_CANCEL);
				}
				return false;
			}
		});

		to_tencent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap moves NONE to authorization, AUTHRIED to SELECTED and SELECTED back to
				// AUTHRIED, saving "on" or "off". initTencentViewState then redraws the icon from
				// the saved choice and authorization.
				if (tencentState == TENCENT_NONE) {
					MFSnsAuthListener listener = new MFSnsAuthListener() {
						@Override
						public void onSucceeded(Context context, MFSnsUser user) {
							savePlatformSelected("on");
							MFSnsUtil.savePlatformSelected(InformationArticleCommentsNewActivity.this, 2, "on");
							tencentState = TENCENT_SELECTED;

							SimpleToast.show(InformationArticleCommentsNewActivity.this,"绑定同步到微博",Toast.LENGTH_LONG);

							// Setting isAuthTencent makes the next onResume reopen the input, and
							// the context given to the callback is finished here.
							isAuthTencent = true;
							((Activity) context).finish();
						}
					};

					// 授权
					MFSnsService.auth(InformationArticleCommentsNewActivity.this, 2, listener);

				} else if (tencentState == TENCENT_AUTHRIED) {
					// 设置为“同步到腾讯微博”
					savePlatformSelected("on");
					tencentState = TENCENT_SELECTED;
					SimpleToast.show(InformationArticleCommentsNewActivity.this,"绑定同步到微博",Toast.LENGTH_LONG);
				} else if (tencentState == TENCENT_SELECTED) {
					savePlatformSelected("off");
					SimpleToast.show(InformationArticleCommentsNewActivity.this,"取消同步到微博",Toast.LENGTH_LONG);
					tencentState = TENCENT_AUTHRIED;
				}

				initTencentViewState();
			}
		});

		loginLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The login area is a three-way toggle: not logged in opens LoginActivity for
				// request 1, logged in switches to anonymous posting, and anonymous switches back
				// to the passport name.
				if (userState == USER_NOT_LOGIN) {
					/**
					 * 进入登录界面
					 */
					Intent inte = new Intent(InformationArticleCommentsNewActivity.this, LoginActivity.class);
					startActivityForResult(inte, 1);

				} else if (userState == USER_LOGIN) {
					// 匿名
					userState = USER_ANONYMOUS;
					userNameView.setText(defaultUserName);
					notLoginBtn.setVisibility(View.VISIBLE);
					isLoginBtn.setVisibility(View.GONE);

				} else {
					userState = USER_LOGIN;

					String nickName = PassportService.getPassportUserName();
					userNameView.setText(nickName);

					notLoginBtn.setVisibility(View.GONE);
					isLoginBtn.setVisibility(View.VISIBLE);

				}

			}

		});

		sequenceLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sorting needs a list, so with noComment it only shows a toast. Otherwise reverse
				// flips between 0 and 1, and isSequenceClick makes the next first-page result jump
				// past the hot comments.
				if (positiveSequence) {
					if (noComment) {
						displayToastMessage("暂无评论");
					} else {
						// 原始排序
						noPositiveSequenceView.setVisibility(View.VISIBLE);
						positiveSequenceView.setVisibility(View.GONE);

						positiveSequence = false;
						reverse = 0;
						isSequenceClick = true;
						mPullRefreshListView.showRefreshingView();
					}

				} else {
					if (noComment) {
						displayToastMessage("暂无评论");
					} else {
						// 正排序
						noPositiveSequenceView.setVisibility(View.GONE);
						positiveSequenceView.setVisibility(View.VISIBLE);
						reverse = 1;
						isSequenceClick = true;
						mPullRefreshListView.showRefreshingView();
						positiveSequence = true;
					}

				}
			}
		});

		backImageView = (ImageView) findViewById(R.id.information_article_comments_back_image);
		backImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		sendView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendComment();
			}
		});

		conentEditText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
                replyFloor2 = null;
				inputEdit.setHint("");
				// This click only sets the state and toggles the keyboard; the resulting resize
				// applies the layout through resizeHandler.
				LAYOUT_STATE = LAYOUT_STATE_SHOW;
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});

		addFooterView();

		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Clearing oldUrl lets the next-page request after a refresh go out even when its
				// URL matches one sent before.
				oldUrl = "";
				loadData(false);
			}
		});
		expressionGridView.setAdapter(new ImageAdapter());
		expressionGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Html.fromHtml对图片资源进行转译
				ImageGetter imgGetter = new Html.ImageGetter() {
					@Override
					public Drawable getDrawable(String source) {
						int id = Integer.parseInt(source);
						Drawable drawable = getResources().getDrawable(id);
						drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
								drawable.getIntrinsicHeight());
						return drawable;
					}
				};

				CharSequence charSequence = Html.fromHtml(
						"<img src='" + expressions[position][0] + "'/>", imgGetter, null);
				// The appended image becomes one character carrying an image span, which
				// sendComment later turns back into "{code}".
				inputEdit.getText().append(charSequence);
			}
		});

		expressionView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.v("expressionview", "LAYOUT_STATE:" + LAYOUT_STATE);
				// From SHOW, isHideSoft makes the keyboard-hide resize land in EXPR. From EXPR the
				// face panel hides at once and the keyboard toggle brings back SHOW.
				if (LAYOUT_STATE == LAYOUT_STATE_DEFAULT) {
					LAYOUT_STATE = LAYOUT_STATE_SHOW;
				} else if (LAYOUT_STATE == LAYOUT_STATE_SHOW) {
					LAYOUT_STATE = LAYOUT_STATE_EXPR;
					isHideSoft = true;
				} else if (LAYOUT_STATE == LAYOUT_STATE_EXPR) {

					LAYOUT_STATE = LAYOUT_STATE_SHOW;
					faceViewLayout.setVisibility(View.GONE);
					
				}
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

			}

		});

		inputEdit.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the text while the face grid is open switches back to the keyboard, and
				// returning false keeps the normal cursor handling.
				if (LAYOUT_STATE == LAYOUT_STATE_EXPR) {
					LAYOUT_STATE = LAYOUT_STATE_SHOW;
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
			}
		});

		// The refreshing header appears only when loadData will actually request.
		if (!noComment) {
			mPullRefreshListView.showRefreshingToWebView();
		}

		// 提交评论设置信息
		if (commentInfor == null) {
			// Settings are fetched only when Config.commentInfor held none; otherwise the shared
			// copy is bound to this article.
			CacheParams cacheParams = new CacheParams(1, 3600, true);
			AsyncHttpClient.getHttpClientInstance().get(this,
					Config.getInterface("intf-comment-setting"), cacheParams,
					getCommentSettingHandler);
		} else {
			commentInfor.setArticleModel(articleModel);
		}

		setSupportAndReplyButton();

		commentAdapter = new CommentAdapter();
		commentsListView.setAdapter(commentAdapter);
		commentsListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount - 1;
				// The floating header reads latest once the first visible row passes the hot
				// block, e.g. with 5 hot comments, row 6 onward.
				if (hotCommentCount > 0) {
					if (firstVisibleItem >= hotCommentCount + 1) {
						commentTopTagView.setText("最新评论");
					} else {
						commentTopTagView.setText("最热评论");
					}
				} else {
					commentTopTagView.setText("最新评论");
				}

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A next page loads when the scroll state changes at the end, e.g. with 20 rows,
				// first visible 12 and 9 visible, lastItem is 20 and equals the count. oldUrl in
				// loadData keeps the same page from being requested twice.
				if (commentAdapter.getCount() == lastItem && pageNo < pageCount
						&& comments != null && comments.size() > 0) {
					footLayout.setVisibility(View.VISIBLE);
					loadData(true);
				}
			}
		});

		commentsListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				conentEditText.setVisibility(View.VISIBLE);
				inputLayout.setVisibility(View.GONE);
				
				// The item click closes the input area and keyboard before opening the popup for
				// that row.
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

				setCommentItemClickEvent(position);

			}

		});

		// 初次加载评论
		loadData(false);
	}

	/**
	 * This builds the list URL from the article id, reverse and page number and starts the
	 * request. getCommentsHanler reads isAddMore, so it is set before the request. With the list
	 * disabled, this shows the empty image and re-enables send instead.
	 */
	private void loadData(boolean isAddMore) {
		this.isAddMore = isAddMore;
		if (isAddMore) {
			footLayout.setVisibility(View.VISIBLE);
		}

		if (!noComment) {
			String url;
			CacheParams cacheParams = null;
			if (isAddMore) {
				cacheParams = new CacheParams(2, 3600, true);
				url = commentsUrl + articleModel.getId() + "?support=1&reverse=" + reverse
						+ "&pageNo=" + (pageNo + 1);
				// Repeated scroll events for the same next page stop here, and only next-page
				// loads record oldUrl.
				if (oldUrl.equals(url)) {
					return;
				}
				oldUrl = url;

			} else {
				cacheParams = new CacheParams(2, 3600, true);
				// pageNo is reset to 1 for the URL, and the response then overwrites it.
				pageNo = 1;
				url = commentsUrl + articleModel.getId() + "?support=1&reverse=" + reverse
						+ "&pageNo=" + pageNo;
			}

			AsyncHttpClient.getHttpClientInstance().get(url, cacheParams, getCommentsHanler);
			noCommentView.setVisibility(View.GONE);
		} else {
			noCommentView.setVisibility(View.VISIBLE);
			commentTopTagView.setVisibility(View.GONE);
			footLayout.setVisibility(View.GONE);
			sendView.setClickable(true);
		}
	}

	/**
	 * After a successful post, this closes the input, clears the typed text and reloads the first
	 * page.
	 */
	private void loadUrl() {
		imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
		conentEditText.setVisibility(View.VISIBLE);
		inputLayout.setVisibility(View.GONE);
		inputEdit.setText("");

		if (!noComment) {
			noCommentView.setVisibility(View.GONE);
		}

		if (!noComment) {
			mPullRefreshListView.showRefreshingToWebView();
			loadData(false);
		}

	}

	/**
	 * The parameter shadows the tencentState field, so this only persists the choice under the key
	 * initTencentViewState reads.
	 */
	private void savePlatformSelected(String tencentState) {
		SharedPreferences settings = getSharedPreferences("to_tencent", 0);
		Editor editor = settings.edit();
		editor.putString("to_tencent_state", tencentState);
		editor.commit();
	}

	
	private void setCommentItemClickEvent(int position) {
		Comment comment = comments.get(position);

		// The marker row opens no popup.
		if (!comment.isFirstNew()) {

			this.position = position;

			supportNum = comment.getSupport() + "";
			replyFloor2 = comment.getFloor();
			commentId = comment.getId();

			// Counts of four or more digits get a fixed label, e.g. 999 shows in full and 1000
			// shows "n".
			if (supportNum.length() > 3) {
				supportTextView.setText("顶(n)");
			} else {
				supportTextView.setText("顶(" + supportNum + ")");
			}

			layoutParams = (FrameLayout.LayoutParams) supAndRepLayout.getLayoutParams();
			layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

			// The popup is placed so the tap sits three quarters down its height, then clamped to
			// the list. With downY 400 and a 120-pixel popup, the margin is 310. In a 1000-pixel
			// list the upper bound is 880, and a negative result becomes 0.
			int marginTopHeight = (int) downY - supAndRepLayout.getHeight() * 3 / 4;
			if (marginTopHeight < 0) {
				marginTopHeight = 0;
			} else if (marginTopHeight > (commentsListView.getHeight() - supAndRepLayout
					.getHeight())) {
				marginTopHeight = commentsListView.getHeight() - supAndRepLayout.getHeight();
			}

			layoutParams.setMargins(0, marginTopHeight, 0, 0);
			supAndRepLayout.setLayoutParams(layoutParams);
			// The popup shows only while the input area is collapsed.
			if (LAYOUT_STATE == LAYOUT_STATE_DEFAULT) {
				supAndRepLayout.setVisibility(View.VISIBLE);
			}

			
		}
	}

	/**
	 * This returns the first floor with the rest nested inside it, each new floor going in at
	 * index 0 of the current parent. Floors 1 to 3 each become the next parent, and from floor 4
	 * on the parent stays floor 3. With six floors, floor 0 holds 1, 1 holds 2, 2 holds 3, and 3
	 * holds 5 before 4.
	 */
	public LinearLayout createStoreys(Context context, ArrayList<Comment> models, int position) {

		LinearLayout first = createSingleStoreys(context, models.get(0));
		position++;
		// 前几层逐层嵌套，之后的楼层都加在同一层里
		LinearLayout parent = first;
		for (int i = 1, size = models.size(); i < size; i++) {
			LinearLayout temp = createSingleStoreys(context, models.get(i));
			parent.addView(temp, 0);
			if (i > 3) {
				temp = parent;
			}
			parent = temp;
		}
		return first;
	}

	/**
	 * Back first closes any reply or face input. When the face grid was open, that event is not
	 * passed to super.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {

		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			/**
			 * 点击返回按钮时关闭评论的回复模块和表情键盘状态
			 */
			replyFloor2 = null;
			conentEditText.setVisibility(View.VISIBLE);
			inputLayout.setVisibility(View.GONE);
			if (LAYOUT_STATE == LAYOUT_STATE_EXPR) {
				LAYOUT_STATE = LAYOUT_STATE_DEFAULT;
				return false;
			}
		}

		return super.dispatchKeyEvent(event);
	}

	
	/**
	 * Converts the HTML produced by Html.toHtml into the plain text that is submitted. Every tag
	 * except br and img is dropped, along with &nbsp;. Each img tag whose digits form a drawable
	 * id listed in expressions becomes "{201}".."{210}". An img with no 10-digit run becomes an
	 * empty string.
	 */
	public String filterCommentConent(String content) {

		String string = content.replaceAll("<(?!br|img)[^>]+>|&nbsp;", "").trim();

		// String.replace swaps every copy of the matched tag at once, while the matcher keeps
		// scanning the original string.
		Pattern p = Pattern.compile("<img.{17}>");
		Matcher m = p.matcher(string);
		Pattern p1 = Pattern.compile("\\d{10}");
		while (m.find()) {
			String temp = m.group(0);
			Matcher m1 = p1.matcher(temp);

			string = string.replace(temp, m1.find() ? getExpressionFlag(m1.group(0)) : "");
		}

		return string;
	}

	
	/**
	 * This searches column 0 of expressions and returns the row's code in braces, e.g. the row for
	 * face201 yields "{201}". An id not in the table yields "", and a 10-digit value above
	 * Integer.MAX_VALUE makes parseInt throw.
	 */
	public String getExpressionFlag(String expressionId) {
		String flag = "";
		int id = Integer.parseInt(expressionId);
		for (int i = 0; i < expressions.length; i++) {
			if (id == expressions[i][0]) {
				flag = "{" + expressions[i][1] + "}";
				break;
			}
		}
		return flag;
	}

	/**
	 * A missing resultCode throws JSONException, which sendCommentRunnable reports as status "3".
	 */
	public String getServerStatus(String response) throws JSONException {
		final JSONObject json = new JSONObject(response);
		return json != null ? json.getString("resultCode") : "";
	}

    /**
     * getCommentsHanler calls this once per first-page load, and the counter update runs
     * asynchronously.
     */
    public void incCommentsCount(){
        Log.v("InformationArticleCommentsNewActivity", "" + Config.COUNTER_COMMENT);
        CountUtils.incCounterAsyn(Config.COUNTER_COMMENT);
    }

	/**
	 * 登陆返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only result codes 99 and 1 reset the popup, toggle the keyboard and refresh login and
		// sharing state; other results leave the screen unchanged.
		if(resultCode!=RESULT_OK&&(resultCode==99||resultCode==1)){
			supAndRepLayout.setVisibility(View.INVISIBLE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			
			initUserMessage();
			initTencentViewState();
		}
	}
	

	@Override
	public void onBackPressed() {
		// Both the back image and a back swipe end here, with a custom transition after finish.
		finish();
		overridePendingTransition(R.anim.out_from_center,R.anim.in_from_center);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The root ResizeLayout reports size changes, and a change of at least 200 pixels is read
		// as the keyboard opening or closing.
		setContentView(R.layout.information_article_comments_new_activity);

		((ResizeLayout) findViewById(R.id.layout))
				.setOnResizeListener(new ResizeLayout.OnResizeListener() {

					@Override
					public void OnResize(int w, int h, int oldw, int oldh) {
						int change = BIGGER;
						// The first reported height becomes the full height. For example, with it
						// at 1200, shrinking to 700 gives SMALLER and SHOW, and growing back to
						// 1200 gives DEFAULT unless isHideSoft asked for EXPR.
						if (contentHeight == 0) {
							contentHeight = h;
						}

						Log.v("contentHeight", "contentHeight:" + contentHeight);
						Log.v("comment", "h:" + h);
						Log.v("comment", "oldh:" + oldh);
						Log.v("isHideSoft:", "isHideSoft:" + isHideSoft);

						if (Math.abs(h - oldh) >= 200) {
							if (h < oldh) {
								change = SMALLER;
								LAYOUT_STATE = LAYOUT_STATE_SHOW;
							} else {
								if (isHideSoft) {
									LAYOUT_STATE = LAYOUT_STATE_EXPR;
									isHideSoft = false;
									change = BIGGER;
								} else if (h == contentHeight) {
									if (!noComment) {
										LAYOUT_STATE = LAYOUT_STATE_DEFAULT;
										change = BIGGER;
									} else {
										// With the list disabled the page stays in input mode, so
										// a closing keyboard changes nothing.
										return;
									}
								} else
									return;
							}

							Message message = new Message();
							message.what = MSG_RESIZE;
							message.arg1 = change;
							resizeHandler.sendMessage(message);
						}
					}
				});
		gestureDetector = new GestureDetector(this);

		// The extras are read before initView, which loads the list for articleModel and checks
		// noComment.
		articleModel = (ArticleModel) getIntent().getSerializableExtra("articleModel");
		noComment = getIntent().getBooleanExtra("noComment", false);

		articleId = getIntent().getStringExtra("articleId");

		/** 提交评论设置信息-传入参数 **/
		commentInfor = Config.commentInfor;

		// The list is created before initView, whose adapter and first load use it.
		comments = new ArrayList<Comment>();

		initExpressions();
		initView();

		// Send stays disabled until the first list load ends.
		if (!noComment) {
			sendView.setClickable(false);
		}

		initUserMessage();
		initTencentViewState();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		// Swipe-back works only when the stored gesture setting is "yes".
		if (!"yes".equals(GesturesStatusUtils.getGesturesStatus(getApplicationContext()))) {
			return false;
		}

		boolean isbreak = false;
		float oldx = e1.getX();
		float newx = e2.getX();
		float oldy = e1.getY();
		float newy = e2.getY();

		// 右到左滑动
		if (Math.abs(velocityX) > 100 && newy < oldy && oldx > newx && oldx - newx > (oldy - newy) * 2) {
			
		}
		// 下到上滑动
		else if (newy < oldy && oldx > newx && oldx - newx < oldy - newy) {

		}
		// 右到左滑动
		else if (Math.abs(velocityX) > 100 && newy > oldy && oldx > newx
				&& oldx - newx > (newy - oldy) * 2) {

		}
		// 上到下滑动
		else if (newy > oldy && oldx > newx && oldx - newx < newy - oldy) {

		}
		// 下到上滑动
		else if (newx > oldx && oldy > newy && newx - oldx < oldy - newy) {

		}
		// 左到右滑动
		else if (Math.abs(velocityX) > 100 && newx > oldx && oldy > newy
				&& newx - oldx > (oldy - newy) * 2) {
			// A left-to-right fling faster than 100 in x whose horizontal travel exceeds twice the
			// vertical closes the page: dx 300 with dy 100 qualifies, dx 150 with dy 100 does not.
			// The other branches match but do nothing and return false.
			onBackPressed();
			isbreak = true;
		}
		// 上到下滑动
		else if (newx > oldx && newy > oldy && newx - oldx < newy - oldy) {

		}
		// 左到右滑动
		else if (Math.abs(velocityX) > 100 && newx > oldx && newy > oldy
				&& newx - oldx > (newy - oldy) * 2) {
			onBackPressed();
			isbreak = true;
		}

		return isbreak;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "资讯-评论");
		// Login and sharing state are refreshed on every resume, which picks up changes made in
		// LoginActivity or the authorization screen.
		initUserMessage();
		initTencentViewState();
		if (isAuthTencent) {
			isAuthTencent = false;
			Message message = new Message();
			message.what = MSG_RESIZE;
			message.arg1 = AUTH_BACK;
			LAYOUT_STATE = LAYOUT_STATE_SHOW;
			resizeHandler.sendMessage(message);
		}
		// With the list disabled, the page opens straight into the input with the keyboard.
		if (noComment) {
			Message message = new Message();
			message.what = MSG_RESIZE;
			message.arg1 = AUTH_BACK;
			LAYOUT_STATE = LAYOUT_STATE_SHOW;
			resizeHandler.sendMessage(message);
		}

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * This checks network, non-empty text, loaded settings and the length limit, then posts on a
	 * new thread. For example, with contentLimit "500", 501 characters are refused, and each face
	 * counts as one character.
	 */
	public void sendComment() {
		if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			displayToastMessage(getString(R.string.hit_network_failure));
			return;
		}

		if (inputEdit.getText() == null
				|| (inputEdit.getText() != null && "".equals(inputEdit.getText().toString().trim()))) {
			displayToastMessage("评论内容不能为空,请填写内容！");
			return;
		}

		if (commentInfor == null) {
			displayToastMessage("提交错误，请重新提交！");
			return;
		}

		if (commentInfor != null && inputEdit.getText() != null) {
			if (inputEdit.getText().length() > Integer.parseInt(commentInfor.getContentLimit())) {
				displayToastMessage("评论内容长度不能超过" + commentInfor.getContentLimit() + "！");
				return;
			}
		}

		// The round trip through HTML turns face spans into "{code}" and br into line breaks, e.g.
		// "hi" followed by face201 becomes "hi{201}".
		commentsContentStr = Html
				.fromHtml(filterCommentConent(Html.toHtml(inputEdit.getText())))
				.toString();

		sendView.setBackgroundResource(R.drawable.information_comment_send_faucus);

		// 网站统计
		if (replyFloor2 == null) {
			Mofang.onEvent(this, "发表评论数", "发表评论");
		} else {
			Mofang.onEvent(this, "发表评论数", "回复评论");
		}
		new Thread(sendCommentRunnable).start();
	}

	
	/**
	 * After a network check this posts a vote for commentId on a new thread, and the result
	 * arrives as what=1 on handler.
	 */
	public void sendSupport() {
		if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			displayToastMessage(getString(R.string.hit_network_failure));
			return;
		}

		// 网站统计
		Mofang.onEvent(this, "顶评论数", "顶");
		new Thread(sendSupportRunnable).start();
	}

	
	/**
	 * This binds the popup's two actions: reply sets the hint from replyFloor2 and opens the
	 * keyboard, and support hides the popup and votes.
	 */
	public void setSupportAndReplyButton() {
		supAndRepLayout = (FrameLayout) findViewById(R.id.information_article_comments_reply_layout);
		supportTextView = (TextView) findViewById(R.id.information_article_comments_support);
		replyTextView = (TextView) findViewById(R.id.information_article_comments_reply_tv);

		replyTextView.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if(replyFloor2 != null){
					String hint = "回复" + replyFloor2 +"楼";
					inputEdit.setHint(hint);
				} else {
                    inputEdit.setHint("");
                }
				
				LAYOUT_STATE = LAYOUT_STATE_SHOW;
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});

		supportTextView.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {
				supAndRepLayout.setVisibility(View.INVISIBLE);
				sendSupport();
			}
		});
	}

	
	/**
	 * The faces are shown in expressions order, so a grid position indexes the same row in the
	 * item click listener.
	 */
	public class ImageAdapter extends BaseAdapter {

		public int getCount() {
			return expressions.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (null == convertView) {
				convertView = mInflater.inflate(R.layout.information_expression_item, null);

				viewHolder = new ViewHolder();

				viewHolder.image = (ImageView) convertView.findViewById(R.id.image);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.image.setImageResource(expressions[position][0]);

			return convertView;
		}

		class ViewHolder {
			ImageView image;
		}
	}

	
	/**
	 * The marker row shows only its header layout, and other rows show their fields and any quoted
	 * floors. Views are recycled, so storeys is cleared before each use.
	 */
	class CommentAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return comments == null ? 0 : comments.size();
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
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.information_article_comment_list_item,
						null);
				holder = new ViewHolder();
				holder.floor = (TextView) convertView.findViewById(R.id.article_comment_floor);
				holder.nickName = (TextView) convertView.findViewById(R.id.article_comment_nickname);
				holder.content = (TextView) convertView.findViewById(R.id.article_comment_content);
				holder.time = (TextView) convertView.findViewById(R.id.article_comment_time);
				holder.support = (TextView) convertView.findViewById(R.id.article_comment_support);
				holder.storeys = (LinearLayout) convertView
						.findViewById(R.id.article_comment_storeys);

				holder.newLayout = (LinearLayout) convertView.findViewById(R.id.comment_new_layout);
				holder.storeysLayout = (LinearLayout) convertView
						.findViewById(R.id.comment_storeys_layout);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Comment comment = comments.get(position);

			if (comment.isFirstNew()) {
				holder.newLayout.setVisibility(View.VISIBLE);
				holder.storeysLayout.setVisibility(View.GONE);
			} else {
				holder.newLayout.setVisibility(View.GONE);
				holder.storeysLayout.setVisibility(View.VISIBLE);

				holder.floor.setText(comment.getFloor() + "楼");
				holder.nickName.setText(comment.getNickName());
				holder.content.setText(comment.getContent());

				if (comment.getContent() != null) {
					holder.content.setText(comment.getContent());
				}

				holder.time.setText(comment.getCreateTime());
				holder.support.setText(comment.getSupport() + "顶");

				if (comment.getStoreys() != null && comment.getStoreys().size() > 0) {
					holder.storeys.removeAllViews();
					ArrayList<Comment> storeys = new ArrayList<Comment>();
					storeys.addAll(comment.getStoreys());

					// More than three quoted floors get the collapsed form, and three or fewer are
					// nested in full.
					if (storeys.size() > 3) {
						holder.storeys
								.addView(createStoreysWithHide(
										InformationArticleCommentsNewActivity.this, storeys,
										holder.storeys));
					} else {
						holder.storeys.addView(createStoreys(
								InformationArticleCommentsNewActivity.this, storeys, 0));
					}

					holder.storeys.setVisibility(View.VISIBLE);
				} else {
					holder.storeys.removeAllViews();
					holder.storeys.setVisibility(View.GONE);
				}
			}

			return convertView;
		}

		class ViewHolder {
			TextView floor;
			TextView nickName;
			TextView content;
			TextView time;
			TextView support;
			LinearLayout storeys;

			LinearLayout newLayout;
			LinearLayout storeysLayout;
		}
	}

}
