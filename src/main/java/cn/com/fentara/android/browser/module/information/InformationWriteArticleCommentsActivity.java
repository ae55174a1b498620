/*
 * Lets the user write a comment on an article, or a reply to one floor of its comments, and posts
 * it to the comment-submit interface. onCreate calls updateView, which reads the CommentInfor
 * extra and wires the emoji grid, the anonymous/logged-in panels, the login dialog and the send
 * button. sendComments validates the text and turns inline emoji images into {code} tokens;
 * sendRunnable then posts the form on a worker thread. Login runs on its own thread through
 * loginRunnable. Both threads report back through the handler, which reads and updates the shared
 * fields isLogin, isAnonymous, isReLogin, account and dialogInterface.
 */
package cn.com.fentara.android.browser.module.information;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.CommentInfor;
import cn.com.fentara.android.browser.model.PassportAccount;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.service.PassportService;
import cn.com.fentara.android.common.utils.AccoutUtils;
import cn.com.fentara.android.common.utils.HttpUtils;
import cn.com.fentara.android.common.utils.NetworkUtils;

import com.velrelin.android.basic.Mofang;

import java.lang.reflect.Field;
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

public class InformationWriteArticleCommentsActivity extends BaseActivity {
	
	/**
	 * Value of the type column of the passport_data row this screen writes, and the account type
	 * passed to AccoutUtils.logout.
	 */
	private static final String USER_TYPE = "common";
	private static final String TAG = InformationWriteArticleCommentsActivity.class.getSimpleName();
	private View loginEntryView = null;
	private EditText usernameView;
	private EditText passwordView;
	private EditText conentEditText;
	private EditText anonymousEditText;
	private LinearLayout anonymousloginLayout;
	private Button notAnonymousBtn;
	private Button anonymousBtn;
	private boolean isAnonymous;
	/**
	 * True only while an automatic re-login runs after the server answers -11; the handler then
	 * resends the comment instead of closing the login dialog.
	 */
	private boolean isReLogin = false;
	private LinearLayout notAnonymousloginLayout;
	private ImageButton sendCommentsBtn;
	private TextView bannerTitleTextView = null;
	private DisplayMetrics dm;// 屏幕分辨率
	private LayoutInflater mInflater;
	/**
	 * Emoji table: column 0 is the drawable resource id inserted into the editor, and column 1 is
	 * the numeric code sent to the server as {code}. Row order is also the grid position order.
	 */
	private static int[][] expressions = new int[10][2];
	static {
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
	};

	/**
	 * Tracks whether the emoji grid or the soft keyboard is showing; hideOrShowExpression flips
	 * it.
	 */
	private boolean expressionIsShow;
	private ImageView expressionBtn;
	private LinearLayout expressionBtnLayout;
	private TextView dynamicNumTextView;
	private int allowCommentsNum;
	private ImageView backImageView;
	private boolean isLogin;
	private LoginInfor loginInfor;
	private PassportAccount account;
	private TextView userNameText;
	private Button loginBtn;
	private ProgressDialog progressDialog;
	/**
	 * Credentials read by loginRunnable on the worker thread. They are set either from the dialog
	 * fields in invokeLogin or from the stored account when the server asks for a re-login.
	 */
	private String username;
	private String password;
	private InputMethodManager imm;
	private GridView expressionGridView;
	private LinearLayout paddingLayout;
	private ProgressBar sendCommentsLoadProgress;
	private CommentInfor commentInfor;// 提交过来的评论实体
	/**
	 * Article comment count at entry; sendCommentSuccess uses it to choose between returning a
	 * result and starting the comment list.
	 */
	private int originalCommentNum; // 提交过来的文章的默认评论数
	/**
	 * Plain-text comment prepared on the UI thread in sendComments, so sendRunnable never touches
	 * the editor's spans from the worker thread.
	 */
	private String commentsContentStr;
	private String replyFloor2;// 需要回复的楼层
	/**
	 * Login dialog last submitted. The handler closes it on success or error; stays null until
	 * invokeLogin runs.
	 */
	private DialogInterface dialogInterface;

	/**
	 * Anonymous posting is allowed only when the article's flag is exactly "1"; a missing
	 * CommentInfor counts as not allowed.
	 */
	public boolean checkCanAnonymous() {
		if (commentInfor != null
				&& "1".equals(commentInfor.getCommentAnonymous())) {
			return true;
		}
		return false;
	}

	/**
	 * Login is required only when the flag is "1" and no user is logged in. isLogin() runs only
	 * when commentInfor is non-null, and it refreshes account and the isLogin field as a side
	 * effect.
	 */
	public boolean checkNeedLogin() {
		if (commentInfor != null && !isLogin()
				&& "1".equals(commentInfor.getCommentLogin())) {
			return true;
		}
		return false;
	}

	/**
	 * Writes the private mShowing field declared on the dialog's superclass. Writing false makes
	 * the dialog treat itself as already hidden, so the automatic dismiss after a button press
	 * does nothing and the form stays up. Every path that really closes it writes true first, so
	 * that cancel() takes effect. Any reflection failure is printed and ignored.
	 */
	public void controlDialogSwitch(DialogInterface dialog, boolean showOrHidden) {
		try {
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, showOrHidden);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void displayToastMessage(String message) {
		Toast toast = Toast.makeText(InformationWriteArticleCommentsActivity.this, message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	/**
	 * Converts the editor's HTML into comment text. First it strips every tag except br and img,
	 * plus &nbsp;, then replaces each emoji img tag with its {code} token. An img tag whose number
	 * is not in the table is removed.
	 */
	public String filterCommentConent(String content) {
		String newContent = content.replaceAll("<(?!br|img)[^>]+>|&nbsp;", "").trim();
		// Html.toHtml writes an image span as <img src="..."> ; with a ten-digit resource id, the
		// text between "<img" and ">" is space, src=", ten digits and " , exactly 17 characters,
		// which is what this pattern requires.
		Matcher m = Pattern.compile("<img.{17}>").matcher(newContent);
		Pattern p = Pattern.compile("\\d{10}");
		while (m.find()) {
			String image = m.group(0);
			Matcher matcher = p.matcher(image);
			String imageEmojiEntry = "";
			if (matcher.find()) {
				imageEmojiEntry = getExpressionFlag(matcher.group(0));
			}
			// replace() swaps every copy of the same tag at once, so a later find() on the old
			// matcher just yields an empty replacement for repeats.
			newContent = newContent.replace(image, imageEmojiEntry);
		}

		return newContent;
	}

	/**
	 * Maps a drawable resource id back to its code by linear search over column 0. For example,
	 * the id in row 2 yields "{203}". An unknown id gives "", and non-numeric input throws
	 * NumberFormatException.
	 */
	public String getExpressionFlag(String expressionNum) {
		int num = Integer.parseInt(expressionNum);
		String location = "";
		for (int i = 0; i < expressions.length; i++) {
			if (num == expressions[i][0]) {
				location = "{" + expressions[i][1] + "}";
				break;
			}
		}
		return location;
	}

	/**
	 *  获取登录信息
	 * @throws org.json.JSONException
	 */
	public LoginInfor getLoginInfor(String loginInforJsonStr) throws JSONException{
		// Builds a LoginInfor from status, common_session_id and username; a missing key makes
		// getString throw JSONException, and userId is never set here.
		JSONObject prasejsonObject = new JSONObject(loginInforJsonStr);
		LoginInfor loginInfor = null;
		if (prasejsonObject != null) {
			loginInfor = new LoginInfor();
			loginInfor.setStatus(prasejsonObject.getString("status"));
			loginInfor.setCommon_session_id(
					prasejsonObject.getString("common_session_id"));
			loginInfor.setUsername(prasejsonObject.getString("username"));
		}
		return loginInfor;
	}

	/**
	 * Returns the resultCode string of a submit response. The handler later parses it with
	 * Integer.parseInt, so it must be numeric.
	 */
	public String getServerStatus(String serverSataus) throws JSONException{
		JSONObject prasejsonObject = new JSONObject(serverSataus);
		String status = "";
		if (prasejsonObject != null) {
			status = prasejsonObject.getString("resultCode");
		}
		 
		return status;
	}

	/**
	 * Toggles between the emoji grid and the soft keyboard, so only one occupies the lower screen
	 * at a time; the button icon shows the mode the user can switch to next.
	 */
	public void hideOrShowExpression(View editText) {
		if (expressionIsShow) {
			expressionGridView.setVisibility(View.GONE);
			paddingLayout.setVisibility(View.GONE);
			expressionBtn
					.setImageResource(R.drawable.information_comments_expression_btn_background);
			imm.showSoftInput(editText, 0);
			expressionIsShow = false;
		} else {
			expressionGridView.setVisibility(View.VISIBLE);
			paddingLayout.setVisibility(View.VISIBLE);
			expressionBtn
					.setImageResource(R.drawable.information_comments_soft_keyboard_btn_background);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0); // 强制隐藏键盘
			expressionIsShow = true;
		}

	}

	/**
	 * 调用登录
	 */
	public void invokeLogin(DialogInterface dialog) {
		// Stored before validation so the handler can close this dialog when the login result
		// arrives.
		this.dialogInterface = dialog;
		username = usernameView.getText().toString().trim();
		password = passwordView.getText().toString().trim();
		// An empty field keeps the dialog open (mShowing set false) and shakes the form instead of
		// starting a request.
		if ("".equals(username) || "".equals(password)) {
			controlDialogSwitch(dialog, false);
			Animation shakeAnim = AnimationUtils.loadAnimation(this,
					R.anim.login_shake);
			loginEntryView.startAnimation(shakeAnim);
		} else {
			progressDialog.show();
			// Marks this as a dialog login, so a success closes the dialog and does not resend a
			// comment.
			isReLogin = false;
			new Thread(loginRunnable).start(); // 调用登录接口
		}
	}

	/**
	 * Refreshes account from AccoutUtils on every call. It sets the isLogin field to true when
	 * both the passport service and a stored account agree, but never resets it to false.
	 */
	public boolean isLogin() {
		account = AccoutUtils.getAccout();
		if (PassportService.isLogin() && account != null) {
			isLogin = true;
			return true;
		}
		return false;
	}

	/*
	 * 登录
	 */
	public void login() {
		// Shows a fresh login dialog each time, prefilled from the stored account. The positive
		// button hands off to invokeLogin; the negative button restores mShowing before
		// cancelling, so the dialog does close.
		loginEntryView = LayoutInflater.from(this).inflate(
				R.layout.information_write_comment_login_entry, null);
		usernameView = ((EditText) loginEntryView
				.findViewById(R.id.login_username_edit));
		passwordView = ((EditText) loginEntryView
				.findViewById(R.id.login_password_edit));
		if (account != null) {
			String userNameStr = account.getUsername();
			String passWordStr = account.getPassword();
			if (userNameStr != null && !"".equals(userNameStr)) {
				usernameView.setText(userNameStr);
			}

			if (passWordStr != null && !"".equals(passWordStr)) {
				passwordView.setText(passWordStr);
			}
		}

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getString(R.string.hit_app_login_title))
				.setView(loginEntryView)
				.setPositiveButton("登录",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								invokeLogin(dialog);
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								controlDialogSwitch(dialog, true);
								dialog.cancel();
							}
						});

		dialog.create().show();

	}
	/**
	 * 注销
	 */
	public void logout() {
		// The panel labels are reset only when AccoutUtils.logout reports success; otherwise the
		// screen keeps showing the user as logged in.
		if (commentInfor != null) {
			if (AccoutUtils.logout(USER_TYPE)) {
				isLogin = false;
				loginBtn.setText("登录");
				userNameText.setText("登录后发表评论");
			}
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information_write_article_comments_activity);
		mInflater = getLayoutInflater();
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// All view lookup and listener setup happens in updateView, which needs the commentInfor
		// extra to be present.
		updateView();

	}
	@Override
	protected void onPause() {
		super.onPause();
		// Mofang receives the pause/resume pair together with a page label for this screen.
		Mofang.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "资讯-写评论");
	}
	/**
	 * 保存登录的用户信息
	 */
	public void saveUser() {
		// Upserts the single passport_data row of type USER_TYPE: if a row exists it is updated,
		// otherwise one is inserted with the type added. It reads loginInfor and the dialog's
		// password field, so both must be set before the call.
		SQLiteDatabase dbWriter = Env.dbHelper.getWritableDatabase();
		String[] projections = { "username", "password", "type",
				"session_id", };
		String selection = "type=?1";
		String[] selectionArgs = { USER_TYPE };
		Cursor c = dbWriter.query("passport_data", projections,
				selection, selectionArgs, null, null, null);
		ContentValues values = new ContentValues();
		values.put("username", loginInfor.getUsername());
		values.put("password", passwordView.getText()
				.toString().trim());
		values.put("session_id",
				loginInfor.getCommon_session_id());
		values.put("login_time",
				String.valueOf(System.currentTimeMillis()));
		// The cursor is used only to test whether a matching row exists; it is closed after the
		// write.
		if (c.moveToNext() && c.getCount() > 0) {
			dbWriter.update("passport_data", values,
					"type=?",
					new String[] { USER_TYPE });
		} else {
			values.put("type", USER_TYPE);
			dbWriter.insert("passport_data", null, values);
		}
		if (c!=null) {
			c.close();
		}
	}

	/**
	 * Reopens the comment list for the article with the given toast. If the article already had
	 * comments, the intent goes back as this activity's result (RESULT_OK); for a first comment
	 * the list is started directly. This screen finishes in both cases.
	 */
	public void sendCommentSuccess(String message, int duration) {
		Intent intent = new Intent();
		intent.setClass(InformationWriteArticleCommentsActivity.this,
				InformationArticleCommentsActivity.class);
		intent.putExtra("articleModel", commentInfor.getArticleModel());
		Toast.makeText(InformationWriteArticleCommentsActivity.this, message,
				duration).show();
		// 跳转回去评论界面
		if (originalCommentNum > 0) {
			setResult(RESULT_OK, intent);
		} else {
			startActivity(intent);
		}
		finish();
	}

	/**
	 * Runs checks in this order: network, non-empty text, length limit, then a choice of anonymous
	 * or logged-in. The first failure shows a toast and stops before the worker thread starts.
	 */
	public void sendComments() {
		// 隐藏系统键盘
		imm.hideSoftInputFromWindow(conentEditText.getWindowToken(), 0);
		if (!NetworkUtils
				.isNetworkAvailable(getApplicationContext())) {
			displayToastMessage(getString(R.string.hit_network_failure));
			return;
		}
		// The trimmed text decides emptiness, so a comment of only spaces is rejected.
		if (conentEditText.getText() == null
				|| (conentEditText.getText() != null && "".equals(conentEditText
						.getText().toString().trim()))) {
			displayToastMessage("评论内容不能为空,请填写内容！");
			return;
		}
		
		// getContentLimit must parse as an int. Length counts the editor's characters, including
		// any placeholder character for an emoji span.
		if (conentEditText.getText() != null 
				&& conentEditText.getText().length() > Integer.parseInt(commentInfor
				.getContentLimit())) {
			displayToastMessage("评论内容长度不能超过"
					+ commentInfor.getContentLimit() + "！");
			return;
		}
		if (!isAnonymous && !isLogin) { // 判断是否选择匿名或者登录
			displayToastMessage("请先选择匿名或者登录！");
			return;
		}
		// Round trip: spans become HTML, emoji img tags become {code} tokens, and fromHtml turns
		// the rest back into plain text.
		commentsContentStr = Html.fromHtml(
				filterCommentConent(Html.toHtml(conentEditText.getText())))
				.toString();
		sendCommentsLoadProgress.setVisibility(View.VISIBLE);
		new Thread(sendRunnable).start();

	}
	/**
	 * Sends what=2, which the handler shows as a JSON parse failure after closing the login
	 * dialog.
	 */
	public void treatmentJsonException() {
		Message message = new Message();
		message.what = 2;
		handler.sendMessage(message);
	}
	public void updateView() {
		bannerTitleTextView = (TextView) findViewById(R.id.information_write_comments_banner_title);
		anonymousloginLayout = (LinearLayout) findViewById(R.id.information_comments_ignore_or_have_login_layout);
		notAnonymousloginLayout = (LinearLayout) findViewById(R.id.information_comments_login_layout);
		expressionGridView = (GridView) findViewById(R.id.expression_gridview);
		expressionBtn = (ImageView) findViewById(R.id.information_hide_show_expression_image);
		// The rest of this method dereferences commentInfor without a null check, including the
		// parse of the article total into originalCommentNum, so the extra must be present. A
		// non-null replyFloor2 switches the banner to the reply title and is later sent with the
		// comment.
		commentInfor = (CommentInfor) getIntent().getSerializableExtra(
				"commentInfor");
		replyFloor2 = (String) getIntent().getStringExtra("replyFloor2");
		if (replyFloor2 != null) {
			bannerTitleTextView.setText((CharSequence) ("回复" + replyFloor2 + "楼"));
		}
		conentEditText = (EditText) findViewById(R.id.information_write_comments_edittext);
		anonymousEditText = (EditText) findViewById(R.id.information_comments_anonymous_name_edittext);
		dynamicNumTextView = (TextView) findViewById(R.id.information_write_comments_dynamic_display_available_num);
		backImageView = (ImageView) findViewById(R.id.information_write_comments_back_image);
		sendCommentsBtn = (ImageButton) findViewById(R.id.information_send_comments_button);
		loginBtn = (Button) findViewById(R.id.information_comments_login_button);
		sendCommentsLoadProgress = (ProgressBar) findViewById(R.id.information_write_comments_loadprogress);
		expressionBtnLayout = (LinearLayout) findViewById(R.id.information_hide_show_expression_image_layout);
		userNameText = (TextView) findViewById(R.id.information_comments_login_username_text);
		anonymousBtn = (Button) findViewById(R.id.information_comments_anonymous_button);
		notAnonymousBtn = (Button) findViewById(R.id.information_comments_change_username_button);
		// The layout's initial text serves as a format string; its placeholder receives the
		// content limit now and the remaining count on each edit.
		final String defaultDynamicNumText = (String) dynamicNumTextView
				.getText();
		dynamicNumTextView.setText(String.format(defaultDynamicNumText,
				commentInfor.getContentLimit()));
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		paddingLayout = (LinearLayout) findViewById(R.id.information_write_comments_padding_layout);
		// 文章原有的评论数
		originalCommentNum = Integer.parseInt(commentInfor.getArticleModel()
				.getTotal());
		backImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// 改变字数
		conentEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Remaining count is limit minus current length, clamped at 0 for display. With
				// limit 200, 180 characters leave 20, and 210 characters show 0.
				allowCommentsNum = Integer.parseInt(commentInfor
						.getContentLimit())
						- s.length();
				dynamicNumTextView.setText(String.format(defaultDynamicNumText,
						(allowCommentsNum >= 0 ? allowCommentsNum : 0) + ""));

			}
		});
		// Picks the panel to show. If login is not required: a logged-out user gets the anonymous
		// panel, and a logged-in user gets the user panel, with the anonymous button hidden when
		// the flag is "2". If login is required, the user panel shows a login prompt.
		if (this.commentInfor != null) {
			// 如果需要登录部分显示登录部分，否则显示匿名和登录两部分
			if (!checkNeedLogin()) {
				// The isLogin field was just refreshed by checkNeedLogin's call to isLogin()
				// inside the same condition.
				if (!isLogin) {// 没有登录
					isAnonymous = true;
					anonymousloginLayout.setVisibility(View.VISIBLE);
					notAnonymousloginLayout.setVisibility(View.INVISIBLE);
				} else { // 登录了
					isAnonymous = false;
					anonymousloginLayout.setVisibility(View.INVISIBLE);

					userNameText.setText(account.getUsername());
					if ("2".equals(commentInfor.getCommentAnonymous())) { // 不可以匿名
						anonymousBtn.setVisibility(View.INVISIBLE);
					} else {
						anonymousBtn.setVisibility(View.VISIBLE);

					}
					loginBtn.setText("注销");
					notAnonymousloginLayout.setVisibility(View.VISIBLE);

				}

			} else { // 单独显示登录部分
				// Neither posting mode is chosen here until login succeeds, so sendComments
				// rejects the send before then.
				isAnonymous = false;
				anonymousloginLayout.setVisibility(View.INVISIBLE);

				notAnonymousloginLayout.setVisibility(View.VISIBLE);

				loginBtn.setText("登录");
				userNameText.setText("登录后发表评论");

			}
		}

		expressionBtnLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideOrShowExpression(conentEditText);
			}
		});

		// The grid and the click handler both index expressions by position, so the two stay
		// aligned.
		expressionGridView.setAdapter(new ImageAdapter(this));
		expressionGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The img src carries the drawable resource id as text; the getter parses it back
				// to load the drawable at its natural size.
				Html.ImageGetter imgGetter = new Html.ImageGetter() {
					public Drawable getDrawable(String source) {
						Drawable drawable = null;
						int id = Integer.parseInt(source);
						drawable = getResources().getDrawable(id);
						drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
								drawable.getIntrinsicHeight());
						return drawable;
					}
				};

				Spanned span = Html.fromHtml("<img src='"
						+ expressions[position][0] + "'/>", imgGetter, null);
				// The emoji is appended at the end of the text, not at the cursor.
				conentEditText.getText().append(span);
			}
		});
		// 发评论按钮逻辑
		sendCommentsBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendComments();
			}
		});
		// 点击输入框事件
		conentEditText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (expressionIsShow) {
					hideOrShowExpression(conentEditText);
				}
				// Returning false lets the EditText still handle the touch normally (focus,
				// cursor, keyboard).
				return false;
			}
		});

		// 点击输入框事件
		anonymousEditText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				anonymousEditText.requestFocus();
				if (expressionIsShow) {
					hideOrShowExpression(anonymousEditText);
				}
				return false;
			}
		});
		// 点击登录或注销
		loginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isLogin decides the button's role; its label ("登录"/"注销") is kept in step by
				// logout and the handler.
				if (isLogin) {
					logout();
				} else {
					login();
				}
			}
		});
		// 点击匿名按钮
		anonymousBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// These two buttons only switch the mode flag and which panel is visible; they
				// make no server call.
				isAnonymous = true;
				notAnonymousloginLayout.setVisibility(View.INVISIBLE);
				anonymousloginLayout.setVisibility(View.VISIBLE);
			}
		});
		// 点击不匿名按钮
		notAnonymousBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isAnonymous = false;
				notAnonymousloginLayout.setVisibility(View.VISIBLE);
				anonymousloginLayout.setVisibility(View.INVISIBLE);
			}
		});
		// Shared progress dialog. The handler cancels it on every message, including
		// comment-submit results.
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("登录提示");
		progressDialog.setMessage("正在登录请稍后...");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		// Asks to hide the soft keyboard unless it was shown explicitly.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	/**
	 * Grid adapter over the emoji table. It reuses recycled cells through a ViewHolder in the tag,
	 * so each cell is inflated only once.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;

		public ImageAdapter(Context mContext) {
			this.mContext = mContext;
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
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.information_expression_item, null);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The image is set on every call because a recycled cell may still show another row's
			// emoji.
			holder.image.setImageResource(expressions[position][0]);
			return convertView;
		}
	}
	// 控制线程更新UI
	private Handler handler = new Handler() {

		// Runs on the UI thread and dispatches on msg.what: 0 is a login result (Integer obj), 1 a
		// network failure, 2 a JSON parse failure, and 3 a comment-submit status (String obj).
		@Override
		public void handleMessage(Message msg) {
			progressDialog.cancel();

			switch (msg.what) {
			case 0:
				int result = (Integer) msg.obj;
				switch (result) {
				case 1: // 登录成功
					account = AccoutUtils.getAccout();
					if (account != null) {
						isLogin = true;
						// An automatic re-login has no dialog of its own, so only a dialog login
						// restores mShowing and closes it.
						if (!isReLogin) {
							controlDialogSwitch(dialogInterface, true);
							dialogInterface.cancel();
						}
						userNameText.setText(account.getUsername());
						loginBtn.setText("注销");
						// After an automatic re-login the comment is sent again, using the
						// commentsContentStr already prepared.
						if (isReLogin) {
							new Thread(sendRunnable).start();
						}
					}
					break;
				case -3: // 用户名或密码为空
					displayToastMessage("用户名或密码不能为空!");
				

					break;
				case -1: // 密码不正确
					// A wrong password during automatic re-login means the stored password no
					// longer works, so the login dialog opens, prefilled with the username carried
					// in commentInfor.
					if (isReLogin) {
						displayToastMessage("系统检测到您的账户密码已修改,请重新登录！");
						login();
						usernameView.setText(commentInfor.getUsername());
					} else {
						displayToastMessage("登录失败，用户名或密码不正确!");

					}

					break;
				case -2: // 服务器错了
					if (dialogInterface != null) {
						controlDialogSwitch(dialogInterface, true);
						dialogInterface.cancel();
					}
					displayToastMessage("服务器出错了，请稍候再试！");
					break;

				case -4:// 网络异常
					if (dialogInterface != null) {
						controlDialogSwitch(dialogInterface, true);
						dialogInterface.cancel();
					}
					displayToastMessage(getString(R.string.hit_network_failure));

					break;

				case -5: // 返回数据有误，Json解析失败
					if (dialogInterface != null) {
						controlDialogSwitch(dialogInterface, true);
						dialogInterface.cancel();
					}
					displayToastMessage(getString(R.string.hit_prase_json_failure));
				default:
					break;
				}
				break;

			case 1:// 网络异常
				controlDialogSwitch(dialogInterface, true);
				dialogInterface.cancel();
				displayToastMessage(getString(R.string.hit_network_failure));

				break;
			case 2: // 返回数据有误，Json解析失败
				controlDialogSwitch(dialogInterface, true);
				dialogInterface.cancel();
				displayToastMessage(getString(R.string.hit_prase_json_failure));
				break;
			case 3:
				sendCommentsLoadProgress.setVisibility(View.INVISIBLE);
				// Server statuses come from resultCode; 4, 2 and 3 are local codes set by
				// sendRunnable for a non-200 reply, UnknownHostException and any other exception.
				// Any value without a case, such as 3, only hides the progress bar.
				int serverStatus = Integer.parseInt((String) msg.obj);
				switch (serverStatus) {

				case -15:
					Toast.makeText(InformationWriteArticleCommentsActivity.this,
							"系统维护中，请稍后再试！", 3000).show();
					break;
				case -13:
					Toast.makeText(InformationWriteArticleCommentsActivity.this,
							"文章URL不能为空！", 3000).show();
					break;

				case -12:
					Toast.makeText(InformationWriteArticleCommentsActivity.this,
							"你的帐号已被禁止！", 3000).show();
					break;

				// -11 triggers a silent re-login with the stored account's credentials; a success
				// resends the comment through the login branch above.
				case -11:
					isReLogin = true;
					username = account.getUsername();
					password = account.getPassword();
					new Thread(loginRunnable).start();
					break;

				case -10:
					Toast.makeText(InformationWriteArticleCommentsActivity.this,
							"发表的内容中不能包含禁用字！", 3000).show();
					break;
				case -8:
					Toast.makeText(InformationWriteArticleCommentsActivity.this,
							"对不起，对同一主题在一段时间内发表评论过于频繁，请稍后再试。谢谢！", 3000).show();
					break;

				case -5:
					Toast.makeText(InformationWriteArticleCommentsActivity.this,
							"您输入的评论内容字数不能少于5！", 3000).show();
					break;

				case -4:
					Toast.makeText(InformationWriteArticleCommentsActivity.this,
							"请输入昵称或者选择匿名发表！", 3000).show();
					break;

				case -3:
					Toast.makeText(InformationWriteArticleCommentsActivity.this,
							"评论主题id不存在！", 3000).show();
					break;

				case -2:
					Toast.makeText(InformationWriteArticleCommentsActivity.this,
							"url非法，不能发表评论！", 3000).show();
					break;

				case -1:
					Toast.makeText(InformationWriteArticleCommentsActivity.this,
							"你的ip已经被禁止了！", 3000).show();
					break;
				case 4:
					Toast.makeText(InformationWriteArticleCommentsActivity.this,
							"服务器暂时无法访问，请重新提交！", 3000).show();
					break;
				case 2:
					Toast.makeText(InformationWriteArticleCommentsActivity.this,
							"请求超时,请重新提交！", 3000).show();
					break;

				case 1:
					sendCommentSuccess(
							"您的评论已提交成功!(审核后可见,谢谢!)", 3000);
					break;
				// Both 0 and 1 count as success; the comment still awaits moderation, as the toast
				// says.
				case 0:
					sendCommentSuccess(
							"您的评论已提交成功!(审核后可见,谢谢!)", 3000);
					break;

				default:
					break;
				
				}
				break;

			default:
				super.handleMessage(msg);
				break;

			}
		}

	};
	/**
	 * 发表评论线程
	 */

	private Runnable sendRunnable = new Runnable() {
		
		// Builds and posts the comment form off the UI thread, and always reports one what=3
		// message through the finally block.
		public void run() {
			String title = commentInfor.getArticleModel().getTitle();
			String newTitle = "";
			if (title != null) {
				// Removes only the first bracketed segment, e.g. "[News] Launch" becomes "
				// Launch", keeping the leading space.
				newTitle = title.replaceFirst("\\[[^\\[]+\\]", "");
			}
			String common_session_id = "";
			String name = "";
			String isAnonymousInt = "0";
			// Anonymous posts use the typed nickname, or a default name when it is blank, and send
			// no session id. Logged-in posts use the stored account's name and session id, so
			// account must be non-null.
			if (isAnonymous) // 是匿名
			{

				name = anonymousEditText.getText()
						.toString().trim();
				if ("".equals(name)) {
					name = getString(R.string.information_comments_default_username);
				
				}
				isAnonymousInt = "1";

			} else {
				name = account.getUsername();
				common_session_id = account.getSessionId();
			}
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", commentInfor
					.getArticleModel().getId()));
			
			params.add(new BasicNameValuePair("url", commentInfor
					.getArticleModel().getTopicUrl()));
			
			params.add(new BasicNameValuePair("username", name));
			params.add(new BasicNameValuePair("anonymous", isAnonymousInt));
			params.add(new BasicNameValuePair("columnId", "0"));
			params.add(new BasicNameValuePair("title", newTitle));
			params.add(new BasicNameValuePair("common_session_Id",
					common_session_id));
			params.add(new BasicNameValuePair("content", commentsContentStr));
			// replyFloor2 is sent only for replies, so the server sees no such key for top-level
			// comments.
			if (replyFloor2 != null) {
				params.add(new BasicNameValuePair("replyFloor2", replyFloor2));
			}

			Message msg = new Message();
			msg.what = 3;
			msg.obj = "";
			try {
				HttpPost httpPost = new HttpPost(
						Config.getInterface("intf-comment-submit"));
				// Parameters are form-encoded as UTF-8 so Chinese text and {code} tokens arrive
				// intact.
				httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpResponse httpResponse = HttpUtils.getHttpClient().execute(
						httpPost);
				/* 判断请求是否成功 */
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					/* 取得返回的字符串 */
					String returnStr = EntityUtils.toString(httpResponse
							.getEntity());
					msg.obj = getServerStatus(returnStr);
				} else {
					// Any non-200 HTTP status is mapped to local code "4", which the handler shows
					// as "server unreachable".
					msg.obj = "4";
				}
			} catch (UnknownHostException e) {
				// Unknown host is reported as "2", which the handler shows as a request timeout.
				e.printStackTrace();
				msg.obj = "2";
			} catch (Exception e) {
				e.printStackTrace();
				// All other failures, including a JSON error in getServerStatus, become "3".
				msg.obj = "3";
			} finally {
				handler.sendMessage(msg);
			}

		}

	};
	/**
	 * 登录线程
	 */
	private Runnable loginRunnable = new Runnable() {

		// Calls AccoutUtils.login with the credentials set before the thread started, and forwards
		// its integer result as a what=0 message. The handler interprets 1 as success and -1 to -5
		// as specific failures.
		public void run() {
			int loginResult = AccoutUtils.login(username, password);
			Message msg = new Message();
			msg.what = 0;
			msg.obj = loginResult;

			handler.sendMessage(msg);
		}
	};

	/**
	 * Holder for fields parsed from a login response by getLoginInfor; saveUser reads its username
	 * and session id.
	 */
	public static class LoginInfor {
		private String status;
		private String common_session_id;
		private String username;
		private String userId;

		public String getCommon_session_id() {
			return common_session_id;
		}

		public String getStatus() {
			return status;
		}

		public String getUserId() {
			return userId;
		}

		public String getUsername() {
			return username;
		}

		public void setCommon_session_id(String common_session_id) {
			this.common_session_id = common_session_id;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public void setUsername(String username) {
			this.username = username;
		}
	}

	/**
	 * Per-cell cache of the emoji ImageView, stored in the cell's tag by ImageAdapter.
	 */
	class ViewHolder {
		ImageView image;
	}

}
