/*
 * Lets a user post a good or bad comment on a car serial, with a button that toggles login and
 * logout. The login button, the rating frame and the send button share one click listener. Sending
 * runs the API post on a new thread and passes the numeric status and response text to the
 * handler. The handler closes the page only on status 0 and shows the response in a toast either
 * way. Login state is read again on create, on resume and after the login screen returns.
 */
package cn.com.fentara.android.browser.module.autoproduct;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.common.activity.LoginActivity;
import cn.com.fentara.android.common.service.PassportService;
import cn.com.fentara.android.common.ui.SimpleToast;

import com.velrelin.android.basic.Mofang;

import java.util.Timer;
import java.util.TimerTask;

public class CarCommentActivity extends BaseActivity {
	private final String TAG = CarCommentActivity.class.getSimpleName();
	private EditText content;
	private int status;
	private Button send;
	private Button login;
	private int userState;
	/**
	 * userState holds one of these two values, copied from PassportService by checkUserLoginState
	 * or set directly on logout.
	 */
	private final int USER_NOT_LOGIN = 0;
	private final int USER_LOGIN = 1;
	private FrameLayout evaluate;
	private String carSerialId;
	/**
	 * Rating codes sent with the comment; evalutateStatus is only ever set to one of them.
	 */
	private final String GOOD = "1";
	private final String BAD = "-1";
	private String evalutateStatus = GOOD;
	private TextView userName;
	private String accountArea = null;
	private TextView goodEvaluate;
	private TextView badEvaluate;

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == login.getId()) {
				if (userState == USER_NOT_LOGIN) {
					Intent intent = new Intent(CarCommentActivity.this,
							LoginActivity.class);
					startActivityForResult(intent, 1);
				} else if (userState == USER_LOGIN) {
					// 注销
					PassportService.loginOut();
					userState = USER_NOT_LOGIN;
					login.setText("登录");
					userName.setText("");
				}
			} else if (v.getId() == evaluate.getId()) {
				// The visible label drives the toggle: if good is showing, the rating switches to
				// bad, otherwise back to good, so the field always matches what is shown.
				if (goodEvaluate.getVisibility() == View.VISIBLE) {
					evalutateStatus = BAD;
					goodEvaluate.setVisibility(View.INVISIBLE);
					badEvaluate.setVisibility(View.VISIBLE);
				} else {
					evalutateStatus = GOOD;
					goodEvaluate.setVisibility(View.VISIBLE);
					badEvaluate.setVisibility(View.INVISIBLE);
				}
			} else if (v.getId() == send.getId()) {
				new Thread() {

					@Override
					public void run() {
						Message msg = handler.obtainMessage();
						String commentContent = content.getText().toString();
						String sessionId = PassportService.getCommonSessionId();

						// A logged-out user posts with a null session id even if PassportService
						// still holds one.
						if (userState == USER_NOT_LOGIN) {
							sessionId = null;
						}

						// Empty text is rejected before any network call, but whitespace-only text
						// still goes through.
						if ("".equals(commentContent)) {
							// non-zero so the page stays open
							msg.what = -1;
							msg.obj = "评分内容不能为空!";
							handler.sendMessage(msg);
						} else {

							AutoApiService autoApiService = AutoApiService.getInstance(CarCommentActivity.this);
							String[] result = autoApiService.postNewComment(carSerialId, evalutateStatus, accountArea,
									commentContent, sessionId);
							String code = result[0];
							String response = result[1];

							// A missing or non-numeric code counts as a failure so the page stays
							// open.
							try {
								status = Integer.valueOf(code);
							} catch (NumberFormatException e) {
								status = -1;
							}

							if (status == 0) {
								Log.v(TAG, "send comment is success");
							} else {
								Log.v(TAG, "send comment is fail");
							}

							// The status becomes msg.what, so only server code 0 reaches the close
							// branch in handleMessage.
							msg.what = status;
							msg.obj = response;

							handler.sendMessage(msg);
						}
					}
				}.start();
			}
		}
	};

	private void checkUserLoginState() {
		if (PassportService.isLogin()) {
			userState = USER_LOGIN;
		} else {
			userState = USER_NOT_LOGIN;
		}

		if (userState == USER_LOGIN) {
			login.setText("注销");
			userName.setText(PassportService.getPassportUserName());
		} else {
			userName.setText("");
			login.setText("登录");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result codes 99 and 1 are both treated as a finished login; the request code is not
		// checked.
		if (resultCode == 99 || resultCode == 1) {
			checkUserLoginState();
			Timer timer = new Timer();
			// After 500 ms, a Timer thread toggles the soft keyboard, with HIDE_NOT_ALWAYS as the
			// hide flag.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}, 500);
		}
	};

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String response = (String) msg.obj;
			// On success, onBackPressed closes the page and then the server's response text is
			// shown in a toast. On failure, only the toast appears.
			if (msg.what == 0) {
				onBackPressed();
			}
			SimpleToast.show(getApplicationContext(), response, Toast.LENGTH_SHORT);
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.car_comment_activity);

		// Sent as the account area with every comment.
		accountArea = "android客户端";
		evalutateStatus = GOOD;

		send = (Button) findViewById(R.id.car_comment_send);
		login = (Button) findViewById(R.id.car_comment_login);
		content = (EditText) findViewById(R.id.car_comment_input_content);
		evaluate = (FrameLayout) findViewById(R.id.car_comment_level_layout);
		goodEvaluate = (TextView) findViewById(R.id.car_comment_bad_good);
		badEvaluate = (TextView) findViewById(R.id.car_comment_bad);
		userName = (TextView) findViewById(R.id.car_comment_username);
		goodEvaluate.setVisibility(View.VISIBLE);
		badEvaluate.setVisibility(View.INVISIBLE);

		// The caller must pass extras. A missing carSerialId reaches postNewComment as null.
		carSerialId = getIntent().getExtras().getString("carSerialId");

		checkUserLoginState();
		send.setOnClickListener(listener);
		evaluate.setOnClickListener(listener);
		login.setOnClickListener(listener);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "车型库-点评页");
		// Checked again on resume so that a login or logout made elsewhere shows when the user
		// returns.
		checkUserLoginState();
	}

}
