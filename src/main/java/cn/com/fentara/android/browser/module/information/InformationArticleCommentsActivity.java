package cn.com.fentara.android.browser.module.information;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.ArticleModel;
import cn.com.fentara.android.browser.model.CommentInfor;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.common.activity.LoginActivity;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.pullrefresh.widget.PullToRefreshWebView;
import cn.com.fentara.android.common.service.PassportService;
import cn.com.fentara.android.common.ui.ResizeLayout;
import cn.com.fentara.android.common.ui.ResizeLayout.OnResizeListener;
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

public class InformationArticleCommentsActivity extends BaseActivity {
	/**
	 * Login states. sendCommentRunnable posts anonymously for every state except USER_LOGIN.
	 * USER_ANONYMOUS is reached only when a logged-in user taps loginLayout.
	 */
	private static final int USER_NOT_LOGIN = 0;
	private static final int USER_LOGIN = 1;
	private static final int USER_ANONYMOUS = 2;

	/**
	 * Sync states for SNS platform 2. TENCENT_NONE means not authorized, TENCENT_AUTHRIED means
	 * authorized with the stored preference off, and TENCENT_SELECTED means authorized with it on.
	 * Only TENCENT_SELECTED makes commentToTencent post.
	 */
	private static final int TENCENT_NONE = 0;
	private static final int TENCENT_AUTHRIED = 1;
	private static final int TENCENT_SELECTED = 2;

	/**
	 * Travels in arg1 of MSG_RESIZE messages next to BIGGER (1) and SMALLER (2), so its value must
	 * stay different from both.
	 */
	private static final int AUTH_BACK = 3;

	private static final int BIGGER = 1;
	private static final int SMALLER = 2;
	private static final int MSG_RESIZE = 1;
	/**
	 * Used as a prefix: the article id and a "?support=1&reverse=N" query are appended, where N is
	 * 1 only while positiveSequence is true.
	 */
	private String commentsUrl = Config.getInterface("intf-comment-topics");
	private String supportsUrl = Config.getInterface("intf-comment-supports");
	private ArticleModel articleModel;
	private ProgressBar loadingProgressBar = null;
	private Button replyButton = null;
	private WebView commentsWebView = null;
	private WebSettings webSettings = null;
	private ImageView backImageView = null;
	private FrameLayout supAndRepLayout = null;
	private TextView replyTextView = null;
	private TextView supportTextView = null;
	/**
	 * Collapsed placeholder bar. It is not focusable in touch mode, so a tap fires its click
	 * listener, which swaps in inputLayout.
	 */
	private EditText conentEditText = null;
	private LinearLayout inputLayout = null;
	private ImageView expressionView = null;
	private TextView sendView = null;
	private EditText inputEdit = null;
	private GridView expressionGridView = null;
	private LayoutInflater mInflater;
	/**
	 * True while the face grid is shown. Callers also set it to true just before showOrHidden to
	 * force the branch that hides the grid and toggles the keyboard. While it is true, resize
	 * events are ignored.
	 */
	private boolean isExpressionView = false;
	/**
	 * Floor number of the comment being replied to; null means a top-level comment. It is set by
	 * tapped links and by vote responses. It is cleared after a send or a vote, when the panel is
	 * dismissed, and when the keyboard closes (unless isClickToHide).
	 */
	private String replyFloor2;
	private int replyFloor2Length;
	private String supportNum;
	private String topicId;
	private String postId;
	/**
	 * Plain text of the comment being sent, with faces as "{code}" tokens. It is read by
	 * sendCommentRunnable and commentToTencent on the worker thread.
	 */
	private String commentsContentStr = "";
	/**
	 * Y of the last ACTION_DOWN on the WebView. shouldOverrideUrlLoading uses it to place the
	 * popup near the tapped comment.
	 */
	private float downY = 0;

	private int userState = USER_NOT_LOGIN;
	private int tencentState = TENCENT_NONE;

	private boolean positiveSequence = false;
	private TextView userNameView = null;
	private TextView isLoginBtn = null;
	private TextView notLoginBtn = null;
	private TextView noPositiveSequenceView = null;
	private TextView positiveSequenceView = null;
	private FrameLayout sequenceLayout = null;
	private FrameLayout loginLayout = null;

	private LinearLayout faceViewLayout = null;
	private ImageView to_tencent = null;

	/**
	 * Comes from the intent. When true, the list is not loaded, the order toggle only shows a
	 * toast, and onResume opens the input. A successful post sets it to false.
	 */
	private boolean noComment = false;
	private ImageView noCommentView = null;
	/**
	 * Set when a tapped link hides the keyboard, so that the BIGGER resize which follows consumes
	 * this flag instead of clearing replyFloor2.
	 */
	private boolean isClickToHide = false;
	private String cmtSettingStr;

	private FrameLayout.LayoutParams layoutParams;
	private InputMethodManager imm;
	private CommentInfor commentInfor;
	private boolean isAuthTencent = false;
	private String articleId;

	/**
	 * 自定义adpater,构建表情ImageView设为item
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		@Override
		public int getCount() {
			return expressions.length;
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
			ViewHolder holder;
			// Reuses the recycled cell and its cached ImageView, so only the image resource
			// changes per position.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.information_expression_item, null);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.image.setImageResource(expressions[position][0]);
			return convertView;
		}
	}

	/**
	 * 表情
	 */
	private static int[][] expressions = new int[10][2];

	/**
	 * 初始化表情
	 */
	static {
		// Rows 0 to 9 pair each face drawable (column 0) with the numeric code sent to the server
		// (column 1), codes 201 to 210 in order. getExpressionFlag searches column 0 to map a
		// drawable id back to its code.
		expressions[0][0] = R.drawable.app_face201;
		expressions[0][1] = 201;
		expressions[1][0] = R.drawable.app_face202;
		expressions[1][1] = 202;
		expressions[2][0] = R.drawable.app_face203;
		expressions[2][1] = 203;
		expressions[3][0] = R.drawable.app_face204;
		expressions[3][1] = 204;
		expressions[4][0] = R.drawable.app_face205;
		expressions[4][1] = 205;
		expressions[5][0] = R.drawable.app_face206;
		expressions[5][1] = 206;
		expressions[6][0] = R.drawable.app_face207;
		expressions[6][1] = 207;
		expressions[7][0] = R.drawable.app_face208;
		expressions[7][1] = 208;
		expressions[8][0] = R.drawable.app_face209;
		expressions[8][1] = 209;
		expressions[9][0] = R.drawable.app_face210;
		expressions[9][1] = 210;
	}

	/**
	 * 自定义键盘表情ImageView
	 */
	class ViewHolder {
		ImageView image;
	}

	/**
	 * Handles MSG_RESIZE messages from the layout listener and from onResume. BIGGER (the layout
	 * grew, the keyboard closed) collapses back to the placeholder. SMALLER (the keyboard opened)
	 * shows the input and focuses it. AUTH_BACK does the same after toggling the soft keyboard.
	 */
	private Handler resizeHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RESIZE:
				if (msg.arg1 == BIGGER) {
					conentEditText.setVisibility(View.VISIBLE);
					inputLayout.setVisibility(View.GONE);
					// A growth caused by a link tap keeps the reply target; any other keyboard
					// close drops it.
					if (isClickToHide) {
						isClickToHide = false;
					} else {
						replyFloor2 = null;
					}
				} else if (msg.arg1 == AUTH_BACK) {
					// Coming back from the platform-2 auth screen, this toggle flips the
					// keyboard's current state so the restored input gets one.
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					conentEditText.setVisibility(View.GONE);
					inputLayout.setVisibility(View.VISIBLE);
					inputEdit.setFocusable(true);
					inputEdit.setFocusableInTouchMode(true);
					inputEdit.requestFocus();
				} else {
					conentEditText.setVisibility(View.GONE);
					inputLayout.setVisibility(View.VISIBLE);
					inputEdit.setFocusable(true);
					inputEdit.setFocusableInTouchMode(true);
					inputEdit.requestFocus();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Recomputes the state from PassportService every time. An anonymous choice made earlier
	 * therefore reverts to USER_LOGIN whenever this runs (onResume, login result) while the user
	 * is logged in.
	 */
	private void initUserMessage() {
		if (PassportService.isLogin()) {
			userState = USER_LOGIN;
		} else {
			userState = USER_NOT_LOGIN;
		}
		if (userState == USER_LOGIN) {
			isLoginBtn.setVisibility(View.VISIBLE);
			notLoginBtn.setVisibility(View.GONE);
			String username = PassportService.getPassportUserName();
			userNameView.setText(username);
		} else {
			userNameView.setText(defaultUserName);
			isLoginBtn.setVisibility(View.GONE);
			notLoginBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Filled from resources in onCreate before initUserMessage first reads it.
	 */
	private String defaultUserName = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information_article_comments_activity);
		ResizeLayout layout = (ResizeLayout) findViewById(R.id.layout);
		layout.setOnResizeListener(new OnResizeListener() {
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				// A shrinking height, for example 800 to 500 px, means the keyboard opened
				// (SMALLER). Growth or no change counts as BIGGER. Messages are not sent while
				// isExpressionView is true, so switching between grid and keyboard does not
				// collapse the input.
				int change = BIGGER;
				if (h < oldh) {
					change = SMALLER;
				}
				Message msg = new Message();
				msg.what = MSG_RESIZE;
				msg.arg1 = change;
				if (!isExpressionView) {
					resizeHandler.sendMessage(msg);
				}
			}
		});

		defaultUserName = getString(R.string.information_comments_default_username);
		mInflater = getLayoutInflater();
		loadingProgressBar = (ProgressBar) findViewById(R.id.information_article_loading_progress);
		expressionView = ((ImageView) findViewById(R.id.information_article_comment_expression));

		sendView = ((TextView) findViewById(R.id.information_article_comment_send));
		inputEdit = ((EditText) findViewById(R.id.information_article_comment_input_edit));
		expressionGridView = ((GridView) findViewById(R.id.expression_gridview));
		userNameView = (TextView) findViewById(R.id.information_username);
		isLoginBtn = (TextView) findViewById(R.id.information_comment_sequent_login);
		notLoginBtn = (TextView) findViewById(R.id.information_comment_sequent_nologin);
		noPositiveSequenceView = (TextView) findViewById(R.id.information_comment_sequent_nopositive);
		positiveSequenceView = (TextView) findViewById(R.id.information_comment_sequent_positive);
		sequenceLayout = (FrameLayout) findViewById(R.id.information_comments_sequence_layout);
		loginLayout = (FrameLayout) findViewById(R.id.information_comments_login_layout);
		faceViewLayout = (LinearLayout) findViewById(R.id.information_comment_face_view_layout);
		noCommentView = (ImageView) findViewById(R.id.information_article_comment_no_comment_img);
		to_tencent = (ImageView) findViewById(R.id.article_comment_to_tencent);
		to_tencent_selected = (ImageView) findViewById(R.id.article_comment_to_tenctn_selected_id);

		imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Stays unclickable until onPageFinished first fires, so nothing can be sent before the
		// list page has loaded.
		sendView.setClickable(false);

		initUserMessage();
		initTencentViewState();

		to_tencent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap moves the sync state forward. TENCENT_NONE starts auth,
				// TENCENT_AUTHRIED turns sync on, and TENCENT_SELECTED turns it off. The choice is
				// persisted and the icon is redrawn from the stored state. Auth completes later,
				// so the icon only changes on the onResume that follows.
				if (tencentState == TENCENT_NONE) {
					MFSnsAuthListener authListener = new MFSnsAuthListener() {
						@Override
						public void onSucceeded(Context context, MFSnsUser user) {
							// Stores "on" both in this screen's own preference file and through
							// MFSnsUtil for platform 2.
							savePlatformSelected("on");

							MFSnsUtil.savePlatformSelected(InformationArticleCommentsActivity.this, 2, "on");
							tencentState = TENCENT_SELECTED;
							SimpleToast.show(InformationArticleCommentsActivity.this, "绑定同步到微博", Toast.LENGTH_LONG);
							// The flag makes onResume send AUTH_BACK once, which reopens the input
							// with focus after the auth screen (the context passed to this
							// callback) finishes.
							isAuthTencent = true;
							((Activity) context).finish();
						}
					};
					MFSnsService.auth(InformationArticleCommentsActivity.this, 2, authListener);
				} else if (tencentState == TENCENT_AUTHRIED) {
					savePlatformSelected("on");
					tencentState = TENCENT_SELECTED;
					SimpleToast.show(InformationArticleCommentsActivity.this, "绑定同步到微博", Toast.LENGTH_LONG);
				} else if (tencentState == TENCENT_SELECTED) {
					savePlatformSelected("off");
					SimpleToast.show(InformationArticleCommentsActivity.this, "取消同步到微博", Toast.LENGTH_LONG);
					tencentState = TENCENT_AUTHRIED;
				}
				initTencentViewState();
			}
		});

		// Not logged in: opens LoginActivity with request code 1. Logged in: switches between
		// posting under the passport name and posting anonymously under defaultUserName.
		loginLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (userState == USER_NOT_LOGIN) {
					Intent intent = new Intent(InformationArticleCommentsActivity.this, LoginActivity.class);
					startActivityForResult(intent, 1);
				} else if (userState == USER_LOGIN) {
					userState = USER_ANONYMOUS;
					userNameView.setText(defaultUserName);
					notLoginBtn.setVisibility(View.VISIBLE);
					isLoginBtn.setVisibility(View.GONE);
				} else {
					userState = USER_LOGIN;
					String userName = PassportService.getPassportUserName();
					userNameView.setText(userName);
					notLoginBtn.setVisibility(View.GONE);
					isLoginBtn.setVisibility(View.VISIBLE);
				}
			}
		});

		// Reverses the list order by reloading with the opposite reverse flag. positiveSequence
		// records the order now shown so that loadUrl can reload in the same order after a post.
		sequenceLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (positiveSequence) {
					if (noComment) {
						displayToastMessage("暂无评论");
						return;
					}
					noPositiveSequenceView.setVisibility(View.VISIBLE);
					positiveSequenceView.setVisibility(View.GONE);
					String url = commentsUrl + articleModel.getId() + "?support=1&reverse=0";
					loadingProgressBar.setVisibility(View.VISIBLE);
					commentsWebView.loadUrl(url);
					positiveSequence = false;
				} else {
					if (noComment) {
						displayToastMessage("暂无评论");
						return;
					}
					noPositiveSequenceView.setVisibility(View.GONE);
					positiveSequenceView.setVisibility(View.VISIBLE);
					String url = commentsUrl + articleModel.getId() + "?support=1&reverse=1";
					loadingProgressBar.setVisibility(View.VISIBLE);
					commentsWebView.loadUrl(url);
					positiveSequence = true;
				}
			}
		});
		backImageView = (ImageView) findViewById(R.id.information_article_comments_back_image);
		backImageView.setOnClickListener(new OnClickListener() {
			public void onClick(View paramAnonymousView) {
				InformationArticleCommentsActivity.this.onBackPressed();
			}
		});

		sendView.setOnClickListener(new OnClickListener() {
			public void onClick(View paramAnonymousView) {
				sendComment();
			}
		});

		conentEditText = (EditText) findViewById(R.id.information_article_comments_button);
		inputLayout = (LinearLayout) findViewById(R.id.information_article_comment_input_layout);
		conentEditText.setOnClickListener(new OnClickListener() {
			public void onClick(View paramAnonymousView) {
				// Setting isExpressionView to true first makes showOrHidden take its first branch:
				// hide the grid, clear the flag and toggle the keyboard open.
				conentEditText.setVisibility(View.GONE);
				inputLayout.setVisibility(View.VISIBLE);
				inputEdit.setFocusable(true);
				isExpressionView = true;
				showOrHidden(inputEdit);
			}
		});
		mPullRefreshWebView = (PullToRefreshWebView) findViewById(R.id.information_article_comments_webview);
		conentEditText.setFocusableInTouchMode(false);
		commentsWebView = mPullRefreshWebView.getRefreshableView();

		commentsWebView.setScrollBarStyle(0);
		webSettings = commentsWebView.getSettings();

		// The grid shows the ten faces; the click listener turns the chosen one into an inline
		// image in inputEdit.
		ImageAdapter adapter = new ImageAdapter(this);
		expressionGridView.setAdapter(adapter);

		/**
		 * 表情gridview的点击事件
		 */
		expressionGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// The img src is the drawable's resource id in decimal. The getter parses it back
				// and sizes the drawable to its intrinsic bounds so it renders inline. On send,
				// Html.toHtml writes these images out again as img tags that filterCommentConent
				// can match.
				Html.ImageGetter imageGetter = new Html.ImageGetter() {

					@Override
					public Drawable getDrawable(String source) {
						int id = Integer.parseInt(source);
						Drawable drawable = getResources().getDrawable(id);
						drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
						return drawable;
					}
				};
				Spanned span = Html.fromHtml("<img src='" + expressions[position][0] + "'/>", imageGetter, null);
				inputEdit.getText().append(span);
			}
		});
		expressionView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				showOrHidden(inputEdit);
			}
		});

		// While the grid is shown, touching the field hides the grid and brings the keyboard back.
		// Returning false lets the EditText still handle the touch and place the cursor.
		inputEdit.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (isExpressionView) {
					showOrHidden(inputEdit);
				}
				return false;
			}
		});

		// articleModel must be present: every list URL and the posted form use its id.
		articleModel = (ArticleModel) getIntent().getSerializableExtra("articleModel");
		noComment = getIntent().getBooleanExtra("noComment", false);
		articleId = getIntent().getStringExtra("articleId");
		commentInfor = Config.commentInfor;
		if (!noComment) {
			mPullRefreshWebView.showRefreshingToWebView();
		}
		// Comment settings are cached in Config.commentInfor and shared across screens. If they
		// are absent they are fetched asynchronously, and sendComment skips its length check until
		// they arrive.
		if (commentInfor == null) {
			CacheParams params = null;
			params = new CacheParams(1, 3600, true);
			AsyncHttpClient.getHttpClientInstance().get(this, Config.getInterface("intf-comment-setting"), params, getCommentSettingHandler);
		} else {
			commentInfor.setArticleModel(articleModel);
		}

		// Must run before the touch listener and setWebView below, because both read
		// supAndRepLayout.
		setReplyButton();
		setSupportAndReplyButton();

		// The popup panel uses three visibilities: INVISIBLE means ready to show on the next link,
		// VISIBLE means shown, and GONE means dismissed. A touch outside a visible panel dismisses
		// it, and a touch while dismissed makes it ready again. Returning false keeps the
		// WebView's own touch handling.
		commentsWebView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					downY = event.getY();

					if (supAndRepLayout.getVisibility() == View.VISIBLE) {
						if (event.getX() < supAndRepLayout.getLeft() || event.getX() > supAndRepLayout.getRight() || event.getY() < supAndRepLayout.getTop()
								|| event.getY() > supAndRepLayout.getBottom()) {
							supAndRepLayout.setVisibility(View.GONE);
						}
					} else if (supAndRepLayout.getVisibility() == View.GONE) {
						supAndRepLayout.setVisibility(View.INVISIBLE);
					}
				}
				return false;
			}
		});

		setWebView();
	}

	/**
	 * Derives tencentState from whether platform 2 is authorized and from the stored
	 * "to_tencent_state" preference (default "off"), then redraws the icon and the selected mark
	 * to match.
	 */
	private void initTencentViewState() {
		if (MFSnsUtil.isAuthorized(this, 2)) {
			SharedPreferences share = getSharedPreferences("to_tencent", MODE_PRIVATE);
			String to_tencent_state = share.getString("to_tencent_state", "off");
			
			if (to_tencent_state.equals("on")) {
				tencentState = TENCENT_SELECTED;
				to_tencent.setImageResource(R.drawable.article_comment_to_tencent_auth);
				to_tencent_selected.setVisibility(View.VISIBLE);
			} else {
				tencentState = TENCENT_AUTHRIED;
				to_tencent.setImageResource(R.drawable.article_comment_to_tencent_auth);
				to_tencent_selected.setVisibility(View.GONE);
			}
		} else {
			tencentState = TENCENT_NONE;
			to_tencent.setImageResource(R.drawable.article_comment_to_tencent_unauth);
			to_tencent_selected.setVisibility(View.GONE);

		}
	}

	/**
	 * commit() writes synchronously, so initTencentViewState, when called right after, reads the
	 * new value.
	 */
	private void savePlatformSelected(String state) {
		SharedPreferences share = getSharedPreferences("to_tencent", MODE_PRIVATE);
		Editor editor = share.edit();
		editor.putString("to_tencent_state", state);
		editor.commit();
	}

	private ImageView to_tencent_selected;

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "资讯-评论");
		
		// Re-read on every resume because LoginActivity or the auth screen may have changed login
		// or sync state in the meantime.
		initUserMessage();
		initTencentViewState();
		
		if (isAuthTencent) {
			isAuthTencent = false;
			Message msg = new Message();
			msg.what = MSG_RESIZE;
			msg.arg1 = AUTH_BACK;
			resizeHandler.sendMessage(msg);
		}

		// With no comments to read, each resume opens the input directly, using the same steps as
		// a tap on the placeholder.
		if (noComment) {
			conentEditText.setVisibility(View.GONE);
			inputLayout.setVisibility(View.VISIBLE);
			inputEdit.setFocusable(true);
			isExpressionView = true;
			showOrHidden(inputEdit);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	/**
	 * 操作表情和输入法切换界面
	 * 
	 * @param editText
	 */
	private void showOrHidden(View editText) {
		if (isExpressionView) {
			isExpressionView = false;
			expressionGridView.setVisibility(View.GONE);
			faceViewLayout.setVisibility(View.GONE);
			expressionView.setImageResource(R.drawable.information_comment_face_view);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

		} else {
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			expressionGridView.setVisibility(View.VISIBLE);
			faceViewLayout.setVisibility(View.VISIBLE);
			expressionView.setImageResource(R.drawable.information_comment_list_view);
			isExpressionView = true;
		}
		if (supAndRepLayout.getVisibility() == View.VISIBLE) {
			supAndRepLayout.setVisibility(View.GONE);
			replyFloor2 = null;
		}
		if (replyFloor2 != null) {
			String hint = "回复" + replyFloor2 + "楼";
			inputEdit.setHint(hint);
		} else {
			inputEdit.setHint("");
		}
	}

	/**
	 * Checks run in this order: network, blank text, then length, which is checked only when
	 * settings are loaded. Length counts characters of the Spanned text, where each face image
	 * occupies one character.
	 */
	public void sendComment() {
		if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			displayToastMessage(getString(R.string.hit_network_failure));
			return;
		}
		if ((inputEdit.getText() == null) || ((inputEdit.getText() != null) && ("".equals(inputEdit.getText().toString().trim())))) {
			displayToastMessage("评论内容不能为空,请填写内容！");
			return;
		}
		if ((commentInfor != null) && (inputEdit.getText() != null) && (inputEdit.getText().length() > Integer.parseInt(commentInfor.getContentLimit()))) {
			String string = commentInfor.getContentLimit();
			displayToastMessage("评论内容长度不能超过" + string + "！");
			return;
		}

		// The text goes from Spanned to HTML, the faces become "{code}" tokens, and the result is
		// parsed back to plain text. Line breaks survive as newlines and the tokens stay in the
		// text that gets posted.
		String commentString = filterCommentConent(Html.toHtml(inputEdit.getText()));
		commentsContentStr = Html.fromHtml(commentString).toString();

		sendView.setBackgroundResource(R.drawable.information_comment_send_faucus);
		// The send button keeps its pressed background until the handler resets it on the result.
		new Thread(sendCommentRunnable).start();

	}

	public void sendSupport() {
		if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			return;
		}
		new Thread(sendSupportRunnable).start();
	}

	/**
	 * Called on the comment worker thread after a successful post. The tail holds the title, a
	 * share link, an app-schema link with articleId, and a topic string. The comment part is
	 * limited to 140 minus the full-width length of tail + "...". For example, a tail measuring
	 * 100 leaves 40, so a 50-character comment becomes its first 40 characters plus "...".
	 */
	private void commentToTencent() {
		ArticleModel model = commentInfor != null ? commentInfor.getArticleModel() : articleModel;
		final String shareTencentTail;
		final String fromSchema = getResources().getString(R.string.fentara_app_schema);
		shareTencentTail = "《" + model.getTitle() + "》" + "http://share.example/v3/cms/rewrite?u=" + model.getWapUrl() + "&w="
				+ fromSchema + "://information-article/" + articleId + " " + getString(R.string.fentara_topic);

		int maxLength = 140 - StringUtils.lengthOfQuanJiao(shareTencentTail + "...");
		// Face tokens are removed before measuring, for example "nice{203}" becomes "nice".
		String comment_tmp_tencent = commentsContentStr.replaceAll("\\{(\\w)*\\}", "");
		String tencentString;
		if (comment_tmp_tencent.length() >= maxLength) {
			tencentString = comment_tmp_tencent.substring(0, maxLength) + "...";
		} else {
			tencentString = comment_tmp_tencent;
		}

		final String tweetContent = tencentString + shareTencentTail;


		// Posting happens only when sync is on, using the stored platform-2 user's token and open
		// id, on another thread.
		if (tencentState == TENCENT_SELECTED) {
			final MFSnsUser tencnetUser = MFSnsUtil.getOpenUser(this, 2);
			Mofang.onEvent(InformationArticleCommentsActivity.this, "分享功能使用", "腾讯微博");
			new Thread(new Runnable() {
				@Override
				public void run() {
					MFSnsUtil.uploadToTecent(tweetContent, tencnetUser.getAccessToken(),tencnetUser.getOpenId());
				}
			}).start();

		}
	}

	/**
	 * Builds the comment form on a worker thread. Non-logged-in states post with a fixed nickname,
	 * anonymous "1" and an empty session id. The title loses its first bracketed prefix, for
	 * example "[Tip] Foo" becomes " Foo".
	 */
	private Runnable sendCommentRunnable = new Runnable() {
		@Override
		public void run() {
			String userName;
			String anonymous;

			String title = "";
			ArticleModel model = commentInfor != null ? commentInfor.getArticleModel() : articleModel;
			if (model.getTitle() != null) {
				title = model.getTitle().replaceFirst("\\[[^\\[]+\\]", "");
			}
			String sessionId = "";
			if (userState != USER_LOGIN) {
				anonymous = "1";
				userName = "示例Android客户端网友";
			} else {
				userName = PassportService.getPassportUserName();
				anonymous = "0";
				sessionId = PassportService.getCommonSessionId();
			}

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", model.getId()));
			params.add(new BasicNameValuePair("url", model.getTopicUrl()));
			params.add(new BasicNameValuePair("username", userName));
			params.add(new BasicNameValuePair("anonymous", anonymous));
			params.add(new BasicNameValuePair("columnId", "0"));
			params.add(new BasicNameValuePair("title", title));
			params.add(new BasicNameValuePair("common_session_Id", sessionId));
			params.add(new BasicNameValuePair("content", commentsContentStr));
			// Consumed here so that the next post is top-level unless a new reply target is
			// chosen.
			if (replyFloor2 != null) {
				params.add(new BasicNameValuePair("replyFloor2", replyFloor2));
				replyFloor2 = null;
			}

			String resultCode = "";
			try {
				HttpPost request = new HttpPost(Config.getInterface("intf-comment-submit"));
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpResponse response = HttpUtils.getHttpClient().execute(request);
				// The result code is the server's resultCode on HTTP 200. Otherwise it is "4" for
				// other statuses, "2" for an unresolvable host and "3" for any other exception,
				// including JSON errors.
				int errorCodeNum = response.getStatusLine().getStatusCode();
				if (errorCodeNum == 200) {
					String content = EntityUtils.toString(response.getEntity());
					resultCode = getServerStatus(content);
				} else {
					resultCode = "4";
				}
			} catch (UnknownHostException e) {
				e.printStackTrace();
				resultCode = "2";
			} catch (Exception e) {
				e.printStackTrace();
				resultCode = "3";
			} finally {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = resultCode;
				handler.sendMessage(msg);
				// The handler message is sent first. Syncing to platform 2 happens only on success
				// codes "0" and "1".
				if ("0".equals(resultCode) || "1".equals(resultCode)) {//同步至腾讯微博
					commentToTencent();
				}
			}
		}
	};

	/**
	 * Votes for the comment id taken from the last tapped link. When the status is "0", the new
	 * support count, topic id, post id and floor are stored for the handler's addSupport call. A
	 * missing postId or floor throws, so the result becomes "3".
	 */
	private Runnable sendSupportRunnable = new Runnable() {
		public void run() {
			String resultCode = "";
			String errorCode = "";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("cid", commentId));
			params.add(new BasicNameValuePair("sp", "1"));
			try {
				HttpPost request = new HttpPost(supportsUrl);
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpResponse response = HttpUtils.getHttpClient().execute(request);

				int errorCodeNum = response.getStatusLine().getStatusCode();
				if (errorCodeNum == 200) {
					String text = EntityUtils.toString(response.getEntity());
					JSONObject object = new JSONObject(text);
					errorCode = object.optString("status");

					if (errorCode.equals("0")) {
						supportNum = object.optString("support");
						topicId = object.optString("topicId");
						postId = object.getString("postId");
						replyFloor2 = object.getString("floor");
					}
					resultCode = errorCode;
				} else {
					resultCode = "4";
				}
			} catch (UnknownHostException e) {
				e.printStackTrace();
				resultCode = "2";
			} catch (Exception e) {
				e.printStackTrace();
				resultCode = "3";
			} finally {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = resultCode;
				handler.sendMessage(msg);
			}
		}
	};

	/**
	 * what 0 carries comment results and what 1 carries vote results; msg.obj is the status code
	 * as a string. Codes with no case show no toast, but the progress bar is still hidden.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				replyFloor2 = null;
				sendView.setBackgroundResource(R.drawable.information_comment_send_default);
				int status = Integer.parseInt((String) msg.obj);
				switch (status) {
				// Codes 0 and 1 are both success. The list reloads in the current order and a
				// toast says the comment awaits moderation.
				case 0:
					noComment = false;
					loadUrl();
					displayToastMessage("您的评论已提交成功!(审核后可见,谢谢!)");
					break;
				case 1:
					noComment = false;
					loadUrl();
					displayToastMessage("您的评论已提交成功!(审核后可见,谢谢!)");
					break;
				case -1:
					displayToastMessage("你的ip已经被禁止了！");
					break;
				case -2:
					displayToastMessage("url非法，不能发表评论！");
					break;
				case -3:
					displayToastMessage("评论主题id不存在！");
					break;
				case -4:
					displayToastMessage("请输入昵称或者选择匿名发表！");
					break;
				case -5:
					displayToastMessage("您输入的评论内容字数不能少于5！");
					break;
				case -8:
					displayToastMessage("对不起，对同一主题在一段时间内发表评论过于频繁，请稍后再试。谢谢！");
					break;
				case -10:
					displayToastMessage("发表的内容中不能包含禁用字！");
					break;
				case -12:
					displayToastMessage("你的帐号已被禁止！");
					break;
				case -13:
					displayToastMessage("文章URL不能为空！");
					break;
				case -15:
					displayToastMessage("系统维护中，请稍后再试！");
					break;
				case 2:
					displayToastMessage("请求超时,请重新提交！");
					break;
				case 3:
					displayToastMessage("提交错误，请重新提交！");
					break;
				case 4:
					displayToastMessage("服务器暂时无法访问，请重新提交！");
					break;
				}
			} else if (msg.what == 1) {
				int result = Integer.parseInt((String) msg.obj);
				switch (result) {
				case 0:
					// Updates the tapped comment in place through the page's addSupport JavaScript
					// function. Each value goes through toJsArgument so it becomes a valid JS
					// literal.
					commentsWebView.loadUrl("javascript:addSupport(" + toJsArgument(topicId) + "," + toJsArgument(postId) + "," + toJsArgument(replyFloor2) + ","
							+ toJsArgument(supportNum) + ")");
					displayToastMessage("投票成功");
					break;
				case -1:
					displayToastMessage("您已对该评论投过票，不可重复投票!");
					break;
				case 2:
					displayToastMessage("请求超时,请重新提交！");
					break;
				case 3:
					displayToastMessage("提交错误，请重新提交！");
					break;
				case 4:
					displayToastMessage("服务器暂时无法访问，请重新提交！");
					break;
				}
				// Clears the floor that the vote response stored, so a later post does not become
				// a reply by accident.
				replyFloor2 = null;
			}
			loadingProgressBar.setVisibility(View.GONE);
		}
	};

	private void displayToastMessage(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	private static String toJsArgument(String value) {
		if (value == null) {
			return "null";
		}
		try {
			return String.valueOf(Long.parseLong(value));
		} catch (NumberFormatException e) {
			return JSONObject.quote(value).replace("%", "\\u0025");
		}
	}

	/**
	 * Parses the comment settings, attaches the article and caches them in Config.commentInfor for
	 * later screens. A parse failure leaves commentInfor null, so no length limit is enforced.
	 */
	private JsonHttpResponseHandler getCommentSettingHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int errorCode, JSONObject response) {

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
	 * Branches on resultCode only, whatever the request. RESULT_OK reloads the bare list URL
	 * without the query. Result codes 99 and 1 open the input and refresh the login and sync
	 * views.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			String url = commentsUrl + articleModel.getId();

			commentsWebView.loadUrl(url);
		} else if (resultCode == 99 || resultCode == 1) {
			supAndRepLayout.setVisibility(View.INVISIBLE);
			conentEditText.setVisibility(View.GONE);
			inputLayout.setVisibility(View.VISIBLE);
			inputEdit.setFocusable(true);
			isExpressionView = true;
			showOrHidden(inputEdit);
			initUserMessage();
			initTencentViewState();

		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	private PullToRefreshWebView mPullRefreshWebView;

	/**
	 * Opens the separate write screen with the settings and the current reply floor, using request
	 * code 0. The button hides itself on tap.
	 */
	public void setReplyButton() {
		replyButton = (Button) findViewById(R.id.information_article_comments_reply_button);
		replyButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramAnonymousView) {
				replyButton.setVisibility(View.INVISIBLE);

				Intent intent = new Intent(InformationArticleCommentsActivity.this, InformationWriteArticleCommentsActivity.class);
				intent.putExtra("commentInfor", commentInfor);
				intent.putExtra("replyFloor2", replyFloor2);
				startActivityForResult(intent, 0);

			}
		});

	}

	private String commentId;

	/**
	 * The panel's reply action opens the input with a reply hint. Its support action votes for
	 * commentId, which was set by the last tapped link.
	 */
	public void setSupportAndReplyButton() {
		supAndRepLayout = (FrameLayout) findViewById(R.id.information_article_comments_reply_layout);
		supportTextView = ((TextView) findViewById(R.id.information_article_comments_support));
		replyTextView = ((TextView) findViewById(R.id.information_article_comments_reply_tv));

		replyTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View paramAnonymousView) {
				// Setting INVISIBLE rather than GONE before showOrHidden matters: showOrHidden
				// clears replyFloor2 only for a VISIBLE panel, so the reply target survives into
				// the hint.
				supAndRepLayout.setVisibility(View.INVISIBLE);
				conentEditText.setVisibility(View.GONE);
				inputLayout.setVisibility(View.VISIBLE);
				inputEdit.setFocusable(true);
				isExpressionView = true;
				showOrHidden(inputEdit);

			}
		});

		supportTextView.setOnClickListener(new OnClickListener() {
			public void onClick(View paramAnonymousView) {
				supAndRepLayout.setVisibility(View.INVISIBLE);

				sendSupport();
			}
		});
	}

	/**
	 * JavaScript is enabled because the page's links and its addSupport function drive the voting
	 * and reply flow.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	public void setWebView() {
		this.webSettings.setUserAgentString(Env.userAgent);
		this.webSettings.setAllowFileAccess(true);
		this.webSettings.setJavaScriptEnabled(true);

		this.commentsWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView paramAnonymousWebView, String paramAnonymousString) {
				super.onPageFinished(paramAnonymousWebView, paramAnonymousString);

				// The first finished load enables sending; later loads also hide the progress bar.
				sendView.setClickable(true);
				loadingProgressBar.setVisibility(View.GONE);
			}

			@Override
			public void onPageStarted(WebView paramAnonymousWebView, String paramAnonymousString, Bitmap paramAnonymousBitmap) {
				super.onPageStarted(paramAnonymousWebView, paramAnonymousString, paramAnonymousBitmap);
			}

			@Override
			public void onReceivedError(WebView paramAnonymousWebView, int paramAnonymousInt, String paramAnonymousString1, final String paramAnonymousString2) {
				super.onReceivedError(paramAnonymousWebView, paramAnonymousInt, paramAnonymousString1, paramAnonymousString2);
				
				mPullRefreshWebView.onRefreshComplete();
			}

			public boolean shouldOverrideUrlLoading(WebView paramAnonymousWebView, String paramAnonymousString) {
				boolean startWith = paramAnonymousString.startsWith("pcaction://webview_comment/");
				try {
					if (startWith) {
						String checkedText = paramAnonymousString.replace("pcaction://webview_comment/", "");
						String params[] = checkedText.split("_");
						replyFloor2 = params[2];
						commentId = params[1];
						String supportStr = params[3];

						if (supAndRepLayout.getVisibility() == View.INVISIBLE) {
							// Counts of four or more characters (1000 and up) are shown as "n",
							// for example "999" is shown in full but "1234" is not.
							if (supportStr.length() > 3) {
								supportTextView.setText("顶(n)");
							} else {
								supportTextView.setText("顶(" + supportStr + ")");
							}
							layoutParams = (FrameLayout.LayoutParams) supAndRepLayout.getLayoutParams();
							layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

							// Places the popup so the touch point sits three quarters down it,
							// clamped to the WebView. For example, downY 400 with a panel height
							// of 80 gives a top of 340; a negative value becomes 0.
							int topValue = (int) downY - supAndRepLayout.getHeight() * 3 / 4;

							if (topValue < 0) {
								topValue = 0;
							} else if (topValue > commentsWebView.getHeight() - supAndRepLayout.getHeight()) {
								topValue = commentsWebView.getHeight() - supAndRepLayout.getHeight();
							}
							layoutParams.setMargins(0, topValue, 0, 0);
							supAndRepLayout.setLayoutParams(layoutParams);
							supAndRepLayout.setVisibility(View.VISIBLE);
						}
						// A link arriving while the panel is dismissed only makes it ready again
						// and drops the reply target.
						if (supAndRepLayout.getVisibility() == View.GONE) {
							supAndRepLayout.setVisibility(View.INVISIBLE);
							replyFloor2 = null;
						}
						conentEditText.setVisibility(View.VISIBLE);
						inputLayout.setVisibility(View.GONE);

						// Tells resizeHandler that the keyboard close which follows came from this
						// tap, so replyFloor2 is kept.
						isClickToHide = true;
						imm.hideSoftInputFromWindow(conentEditText.getWindowToken(), 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		});

		// The first load uses reverse=0 to match positiveSequence being false. Without comments,
		// the placeholder image replaces the list.
		if (!noComment) {
			System.out.println("****url:" + commentsUrl + articleModel.getId() + "?support=1&reverse=0");
			commentsWebView.loadUrl(commentsUrl + articleModel.getId() + "?support=1&reverse=0");
			noCommentView.setVisibility(View.GONE);
		} else {
			noCommentView.setVisibility(View.VISIBLE);
			loadingProgressBar.setVisibility(View.GONE);
		}

	}

	/**
	 * Keeps only <br> and <img> tags and drops &nbsp;, then turns each face image into a "{code}"
	 * token. An <img> whose 17 inner characters hold no 10-digit run is removed outright, so a
	 * face image only survives as a token when its src is a 10-digit resource id.
	 */
	public String filterCommentConent(final String sourceText) {
		String str = sourceText.replaceAll("<(?!br|img)[^>]+>|&nbsp;", "").trim();
		// Html.toHtml writes a face as <img src="ID">. Its inner part is a space, src=, two quotes
		// and the 10-digit id: 1 + 4 + 2 + 10 = 17 characters.
		String img = "<img.{17}>";

		Pattern pattern = Pattern.compile(img);
		Matcher matcher = pattern.matcher(str);

		Pattern patternNum = Pattern.compile("\\d{10}");
		Matcher matchNum = null;

		while (matcher.find()) {
			String tmp = matcher.group(0);

			matchNum = patternNum.matcher(tmp);
			if (matchNum.find()) {
				tmp = getExpressionFlag(matchNum.group(0));
			} else {
				tmp = "";
			}
			// The matcher keeps scanning the original string, while each replace rewrites every
			// copy of that tag in str. A later match of the same tag therefore changes nothing
			// more.
			str = str.replace(matcher.group(0), tmp);
		}
		return str;
	}

	/**
	 * Searches column 0 for the drawable id and returns its code in braces, for example the id of
	 * app_face205 gives "{205}". An unknown id gives "", which drops the image.
	 */
	public String getExpressionFlag(String str) {
		String tmp = "";
		int num = Integer.parseInt(str);

		for (int i = 0; i < expressions.length; i++) {
			if (num == expressions[i][0]) {

				tmp = "{" + expressions[i][1] + "}";
				break;
			}
		}

		return tmp;
	}

	/**
	 * Returns the "resultCode" field as a string. A body without it throws JSONException, which
	 * the caller turns into "3".
	 */
	public String getServerStatus(String data) throws JSONException {
		String status = "";
		JSONObject jsonObj = new JSONObject(data);
		if (jsonObj != null) {
			status = jsonObj.getString("resultCode");
		}
		return status;
	}

	/**
	 * Receives invokePage results. what 0 renders the HTML with commentsUrl as its base so
	 * relative links resolve; what 1 shows a load-failure toast. Both re-enable the order toggle.
	 */
	private Handler loadResultHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 0) {
				String result = msg.obj.toString();
				commentsWebView.loadDataWithBaseURL(commentsUrl, result, "text/html", "utf-8", commentsUrl);

			} else if (msg.what == 1) {
				Toast.makeText(InformationArticleCommentsActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
			}
			loadingProgressBar.setVisibility(View.GONE);
			sequenceLayout.setClickable(true);
		}
	};

	/**
	 * After a successful post: hides the keyboard, collapses the input, clears the text and
	 * reloads the list in the order positiveSequence records.
	 */
	private void loadUrl() {
		imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
		conentEditText.setVisibility(View.VISIBLE);
		inputLayout.setVisibility(View.GONE);
		inputEdit.setText("");

		if (!noComment) {
			noCommentView.setVisibility(View.GONE);
		}
		if (positiveSequence) {
			commentsWebView.loadUrl(commentsUrl + articleModel.getId() + "?support=1&reverse=1");
		} else {
			commentsWebView.loadUrl(commentsUrl + articleModel.getId() + "?support=1&reverse=0");
		}
		loadingProgressBar.setVisibility(View.VISIBLE);

	}

	/**
	 * Blank or null URLs are ignored. Otherwise the order toggle is disabled until
	 * loadResultHandle reports the fetched text or the failure.
	 */
	private void invokePage(final String url) {
		if (url != null && url.trim().length() > 0) {
			sequenceLayout.setClickable(false);
			new Thread(new Runnable() {
				public void run() {
					Message msg = new Message();
					try {
						String responseData = null;
						responseData = HttpUtils.invokeText(url);
						msg.what = 0;
						msg.obj = responseData;
						loadResultHandle.sendMessage(msg);
					} catch (Exception e) {
						msg.what = 1;
						loadResultHandle.sendMessage(msg);
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * Passes the URL straight to invokePage.
	 */
	private void loadBaseUrl(String articleUrl) {
		invokePage(articleUrl);
	}

}
