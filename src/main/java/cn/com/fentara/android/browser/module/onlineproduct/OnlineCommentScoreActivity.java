/*
 * Collects a star rating, a title and a summary for one product and posts them as a comment, with
 * the product id taken from the launching intent's "productId" extra. userState is shared by every
 * step. checkUserLoginState sets it from PassportService on create, on resume and after a login
 * returns, while taps on the login frame cycle it: not logged in opens LoginActivity, logged in
 * switches to anonymous, and anonymous switches back. Send checks the input and posts it on a
 * worker thread, then passes the outcome to handler as message.what: 1 for success, which also
 * closes the screen, -1 for a server error and 0 for an input error, each shown as a toast.
 */
package cn.com.fentara.android.browser.module.onlineproduct;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.common.activity.LoginActivity;
import cn.com.fentara.android.common.service.PassportService;
import cn.com.fentara.android.common.utils.SkinUtils;

import com.velrelin.android.basic.Mofang;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 进入评论界面
 * 
 */
public class OnlineCommentScoreActivity extends BaseActivity {

	private RatingBar ratingBar;
	private TextView scoreUser;
	private TextView send;
	private TextView cryptonym; // 匿名TextView图标
	private EditText title; // 标题
	private EditText summary; // 总结
	/**
	 * Holds one of the three constants below and starts as not logged in until checkUserLoginState
	 * runs in onCreate.
	 */
	private int userState = USER_NOT_LOGIN;
	/** 未登陆 */
	private static final int USER_NOT_LOGIN = 0;
	/** 已登陆 */
	private static final int USER_LOGIN = 1;
	/** 匿名评论 */
	private static final int USER_ANONYMOUS = 2;
	private TextView login;
	/**
	 * Last value read from ratingBar; it stays 0 until the user moves the bar, and send rejects
	 * any value below 1.
	 */
	private float scores;
	private FrameLayout layout;
	private String productId;

	/**
	 * 检查选中状态 判断是否登陆状态时切换
	 */
	private void checkUserLoginState() {

		// Only ever sets logged in or not logged in, so an anonymous choice is dropped each time
		// this runs, for example on every onResume.
		if (PassportService.isLogin())
			userState = USER_LOGIN;
		else
			userState = USER_NOT_LOGIN;

		if (userState == USER_LOGIN) {
			login.setVisibility(View.VISIBLE);
			cryptonym.setVisibility(View.GONE);
			String userName = PassportService.getPassportUserName();
			scoreUser.setText(userName);
		} else {
			scoreUser.setText("太平洋Android客户端网友");
			login.setVisibility(View.GONE);
			cryptonym.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Must run after onCreate has looked up the views, since every listener dereferences those
	 * fields.
	 */
	private void handlerEvent() {
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (userState == USER_NOT_LOGIN) {
					Intent intent = new Intent(OnlineCommentScoreActivity.this,
							LoginActivity.class);
					// Request code 1; the login outcome comes back through onActivityResult, which
					// checks only the result code.
					startActivityForResult(intent, 1);
				} else if (userState == USER_LOGIN) {
					userState = USER_ANONYMOUS;
					scoreUser.setText("太平洋Android客户端网友");
					cryptonym.setVisibility(View.VISIBLE);
					login.setVisibility(View.GONE);

				} else {
					userState = USER_LOGIN;
					String userName = PassportService.getPassportUserName();
					scoreUser.setText(userName);
					cryptonym.setVisibility(View.GONE);
					login.setVisibility(View.VISIBLE);
				}
			}
		});
		ratingBar
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						scores = ratingBar.getRating();
					}
				});

		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The post call runs off the main thread, so results reach the UI only through
				// handler messages.
				new Thread() {
					@Override
					public void run() {
						Message message = handler.obtainMessage();
						String headline = title.getText().toString();
						String msg = summary.getText().toString();
						// A float converts with a decimal part, so a rating of 4 is sent as "4.0".
						String str = String.valueOf(scores);
						String commonSessionId = null;
						// An anonymous post sends a null session id instead of the logged-in
						// user's id.
						if (userState != USER_ANONYMOUS)
							commonSessionId = PassportService.getCommonSessionId();
						String[] conn;
						// 评分不能为空
						if (scores < 1) {
							status = 0;
							String msgError = "评分不能为空!";
							message.obj = msgError;
							message.what = status;
							handler.sendMessage(message);
						} else if ("".equals(headline)) // 标题不能为空
						{
							status = 0;
							String msgError = "标题不能为空!";
							message.obj = msgError;
							message.what = status;
							handler.sendMessage(message);
						} else if ("".equals(msg)) {
							status = 0;
							String msgError = "总结内容不能为空!";
							message.obj = msgError;
							message.what = status;
							handler.sendMessage(message);
						} else
						// 发送评论与评分
						{
							conn = OnlineApiService.getInstance(OnlineCommentScoreActivity.this)
									.postNewCommentScore(productId, str, headline, msg, commonSessionId);
							// The service result is read as a pair: status text first, message
							// text second.
							String commentStatus = conn[0];
							String commentMessage = conn[1];

							// 页面跳转
							if ("error".equals(commentStatus))
								status = -1;
							else if ("ok".equals(commentStatus))
								status = 1;
							message.obj = commentMessage;
							message.what = status;
							handler.sendMessage(message);
						}
					}
				}.start();
			}
		});
	}

	/**
	 * Written on the worker thread and carried to the main thread only as message.what.
	 */
	private int status;

	/**
	 * Created while the activity is constructed, so messages are handled on the thread that built
	 * it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String str = (String) msg.obj;
			switch (msg.what) {
			case 1:
				showToast(str);
				onBackPressed();
				break;
			case -1:
				showToast(str);
				break;
			case 0:
				showToast(str);
				break;
			default:
				break;
			}
		}
	};
	
	private synchronized void showToast(String str) {
		Toast toast = new Toast(OnlineCommentScoreActivity.this);
		toast.cancel();
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 登录返回执行的方法
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result codes 99 and 1 refresh the login state; any other result leaves the screen
		// unchanged.
		if (resultCode == 99 || resultCode == 1) {
			checkUserLoginState();
			// Waits 500 ms on a Timer thread, then toggles the soft keyboard with HIDE_NOT_ALWAYS.
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}, 500);
		}
	}

	/**
	 * 初始化
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.score_activity);
		ratingBar = (RatingBar) findViewById(R.id.product_detail_comment_num);
		cryptonym = (TextView) findViewById(R.id.product_detail_comment_sequent_nologin);
		scoreUser = (TextView) findViewById(R.id.product_detail_comment_username);
		summary = (EditText) findViewById(R.id.product_detail_comment_input_summarize);
		layout = (FrameLayout) findViewById(R.id.product_detail_comments_login_layout);
		title = (EditText) findViewById(R.id.product_detail_comment_input_title);
		login = (TextView) findViewById(R.id.product_detail_comment_sequent_login);
		send = (TextView) findViewById(R.id.product_detail_comment_send);
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.product_detail_banner_background);
		SkinUtils.setSkin(getApplicationContext(),frameLayout,"app_banner_background.png");
		// getExtras is dereferenced directly, so the launching intent must carry extras.
		productId = getIntent().getExtras().getString("productId");
		// Sets userState before handlerEvent wires the listeners that read it.
		checkUserLoginState();
		handlerEvent();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "产品详情-评分页");
		// Re-reads the login state on each resume, so a login or logout made elsewhere shows up
		// here.
		checkUserLoginState();
	}
}
