/*
 * Lets the user write a new forum topic or a reply, attach one picture, and submit it from a
 * background thread. updateView reads the "id" and "flag" extras and binds the views, and it opens
 * the login page at once if no one is logged in. sendTopic validates the input and starts
 * sendRunnable, which uploads any picture, appends its path to the content and then posts a topic
 * or a reply. Both worker runnables report back through the shared handler: what 0 carries a login
 * code and what 1 carries a send status. Pictures come from the camera or an album via
 * onActivityResult and are rescaled into a temporary JPEG by zoomBitmap.
 */
package cn.com.fentara.android.browser.module.bbs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.browser.utils.AdUtils;
import cn.com.fentara.android.common.activity.LoginActivity;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.service.PassportService;
import cn.com.fentara.android.common.utils.AccoutUtils;
import cn.com.fentara.android.common.utils.NetworkUtils;
import cn.com.fentara.android.common.utils.SkinUtils;

import com.velrelin.android.basic.Mofang;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <p>Title: 论坛模块发帖、回帖 Activity</p>
 * <p>Description: 实现发帖、回帖的操作窗口</p>
 */
public class BbsTopicNewActivity extends BaseActivity {

	/*
	 * 调用相机、相册功能标识
	 */
	private static final int DO_CAMERA = 1;
	/**
	 * Request codes for startActivityForResult; onActivityResult matches them only when resultCode
	 * is RESULT_OK.
	 */
	private static final int DO_ALBUMS = 2;
	
	/*
	 * 登录功能标识
	 */
	private static final int DO_LOGIN = 0;

	/*
	 * 当前类标识
	 */
	private static final String TAG = BbsTopicNewActivity.class
			.getSimpleName();

	/*
	 * 当前布局控件
	 */
	// 当前帖子标题
	private TextView titleDefaultText;

	// 当前帖子标题输入
	private EditText topicTitleEditText;

	// 当前帖子内容输入
	private EditText conentEditText;

	// 当前View标题
	private TextView barTitleText;

	// 当前是否已登录
	private boolean isLogin;

	// 当前应用顶部标题登录用户名
	private TextView userNameText;

	// 当前程序是发帖还是回帖标识
	private String flag;

	// 当前程序注销按钮
	private Button loginBtn;

	// 发帖按钮
	private Button sendTopicBtn;

	// 返回发帖/回帖按钮
	private ImageView backImageView;

	// 当前主题id
	private int id;

	// DisplayMetrics对象信息
	private DisplayMetrics dm;

	// 软键盘管理器
	private InputMethodManager imm;

	// 发送登录等待进度条
	private ProgressDialog progressDialog;

	// 当前登录对话框
	private DialogInterface dialogInterface;

	// 当前活动状态进度条控件
	private ProgressBar sendTopicLoadProgress;
	
	//帖子上传相关控件
	private LinearLayout uploadImageLayout;
	/**
	 * Preview of the attached picture; clearPhoto empties it again.
	 */
	private ImageView uploadImage;

	/*
	 * 获取弹出的登录布局控件以及输入的用户名和密码
	 */
	// 获取输入的用户名控件
	private EditText usernameView;

	// 获取输入的密码控件
	private EditText passwordView;

	// 输入的用户名
	private String username;

	// 输入的密码
	private String password;

	// 获取登录布局View
	private View loginEntryView = null;
	
	//当前帖子Url
	private String bbsTopicBrowserUrl;
	
	//当前帖子主题
	private String title;
	
	//登录构建Url+userId
	private String urlAndUserId;
	
	//当前主题构建Url
	private String topicUrl;
	
	//当前用户Id
	private String userId;

	/*
	 * 发帖信息
	 */
	// 主题帖子内容
	private String topicContentStr;

	/*
	 * 业务逻辑服务层
	 */
	// API服务
	private BbsApiService bbsApiService;
	
	//发帖图片上传
	private File uploadFile;
	/**
	 * Decoded picture; when it is non-null, uploadImage offers the second item array, whose index
	 * 2 clears it.
	 */
	private Bitmap photo;
	/**
	 * Fixed camera output file; doCamera writes it, the DO_CAMERA result reads it, and clearPhoto
	 * deletes it.
	 */
	private File currentPhotoFile;
	/**
	 * zoomBitmap writes every picture here, so a new picture overwrites the previous temporary
	 * file.
	 */
	private String uploadTempPath = Env.downloadDir + "/temp.jpg";
	private String returnUploadFilePath;

	// 登录线程
	private Runnable loginRunnable = new Runnable() {

		@Override
		public void run() {
			// Runs off the UI thread; the integer code goes to the handler as what 0, because the
			// views can only be updated on the UI thread.
			int code = AccoutUtils.login(username, password);
			Message msg = new Message();
			msg.what = 0;
			msg.obj = code;
			handler.sendMessage(msg);
		}
	};

	/*
	 * 登录及发帖线程消息处理Handler
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Runs for every message, including send results, so progressDialog must exist before
			// any worker thread starts; updateView creates it in onCreate.
			progressDialog.cancel();

			switch (msg.what) {


			// 登录结果
			case 0:
				// Codes -5, -4, -2 and 1 set mShowing back to true and close the dialog. Codes -3
				// and -1 leave it open so the user can retype the credentials.
				switch ((Integer) msg.obj) {
				case -5:
					controlDialogSwitch(dialogInterface, true);
					dialogInterface.cancel();
					displayToastMessage(getString(R.string.hit_prase_json_failure));
					break;
				case -4:
					controlDialogSwitch(dialogInterface, true);
					dialogInterface.cancel();
					displayToastMessage(getString(R.string.hit_network_failure));
					break;
				case -3:
					displayToastMessage("用户名或密码不能为空!");
					break;
				case -2:
					controlDialogSwitch(dialogInterface, true);
					dialogInterface.cancel();
					displayToastMessage("服务器出错了，请稍候再试！");
					break;
				case -1:
					displayToastMessage("登录失败，用户名或密码不正确!");
					break;
				case 1:
					isLogin = true;
					userNameText.setText(PassportService.getPassportUserName());
					loginBtn.setText("注销");
					controlDialogSwitch(dialogInterface, true);
					dialogInterface.cancel();
					break;
				}
				break;

				// 发帖和回帖
			case 1:
				// The UI is unlocked before the status is checked, so the user can retry after a
				// failure.
				sendTopicLoadProgress.setVisibility(ProgressBar.INVISIBLE);
				sendTopicBtn.setEnabled(true);
				switch ((Integer) msg.obj) {
				case 1:
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// Any flag other than "newTopic", including null, is handled as a reply here,
					// just as it is in sendRunnable.
					if ("newTopic".equals(flag)) {
						//发贴成功跳转到帖子页
						Toast.makeText(BbsTopicNewActivity.this, "发帖成功!", 3000).show();
						intent.setClass(BbsTopicNewActivity.this,
								BbsTopicBrowserActivity.class);
						// bbsTopicBrowserUrl was set by sendRunnable from the post result, and the
						// passport id is appended as the last path part.
						bundle.putString("url",bbsTopicBrowserUrl +"/"+PassportService.getPassportId());
						bundle.putString("title", topicTitleEditText.getText().toString().trim()); // 发帖成功跳转到当前发的帖子
						intent.putExtras(bundle);
						startActivity(intent);
						Mofang.onEvent(BbsTopicNewActivity.this, "发帖回帖数量", "发帖");
						BbsTopicNewActivity.this.finish();
					} else {
						//回帖成功跳转到所在帖子页
						Toast.makeText(BbsTopicNewActivity.this, "回帖成功!", 3000).show();
						intent.setClass(BbsTopicNewActivity.this,
								BbsTopicBrowserActivity.class);
						
						// Rebuilds the URL that filterUrl split apart; for example, topicUrl
						// "…/t/12" and userId "7" give "…/t/12/7". The result goes back to the
						// caller through setResult rather than a new activity.
						bundle.putString("url", topicUrl+"/"+userId);
						bundle.putString("title", title); // 所在帖子的标题
						intent.putExtras(bundle);
						setResult(RESULT_OK, intent);
						Mofang.onEvent(BbsTopicNewActivity.this, "发帖回帖数量", "回帖");
						BbsTopicNewActivity.this.finish();
					}
					break;
				case -1:
					displayToastMessage(getString(R.string.hit_network_failure));
					break;
				case -2:
					displayToastMessage("服务器繁忙，请稍后再试!");
					break;
				}
				break;

			default:
				super.handleMessage(msg);
			}
		}

	};

	/*
	 * 论坛用户发帖线程
	 */
	private Runnable sendRunnable = new Runnable() {
		@Override
		public void run() {
			///上传图片
			int status=0;
			// status starts at 0. A failed upload sets it to -1 (timeout, code "1") or -2 (any
			// other code), and the empty if statement after the upload block then skips posting.
			// In every other case the post sets status to 1, -1 or -2, and the handler receives it
			// as what 1.
			bbsApiService = BbsApiService
					.getInstance(BbsTopicNewActivity.this);
			String sessionId = PassportService.getCommonSessionId();
			// uploadFile is not reset by clearPhoto, but clearPhoto deletes the temporary file, so
			// this exists() check skips the upload after a clear.
			if(uploadFile != null && uploadFile.exists()){
				String result[] = bbsApiService.uploadPicture(uploadFile, sessionId);
				if("0".equals(result[0])){
					returnUploadFilePath = result[1];
					// The picture is embedded as a markup tag at the end of the content; for
					// example, "hello" plus path p becomes "hello[img]p[/img]".
					topicContentStr += "[img]"+returnUploadFilePath +"[/img]";
					Log.v(TAG, "send new topic(upload image),return upload image path: " + result[1]);
				}else if ("1".equals(result[0])) {
					Log.v(TAG, "send new topic(upload image) fail,connection timeout");
					status = -1;
				} else {
					Log.v(TAG, "send new topic(upload image) fail,exception exist");
					status = -2;
				}
			}
			///发帖
			if(status==-1||status==-2);
			else if ("newTopic".equals(flag)) {
				String resultStr[] = bbsApiService.postNewTopic(
						id,
						topicTitleEditText.getText().toString().trim(),
						topicContentStr, sessionId);
				if ("0".equals(resultStr[0])) {
					// On success, element 1 of the result holds the new topic's URL, which the
					// handler later opens.
					bbsTopicBrowserUrl = resultStr[1];
					status = 1;
				} else if ("1".equals(resultStr[0])) {
					Log.v(TAG, "send new topic fail,connection timeout");
					status = -1;
				} else {
					Log.v(TAG, "send new topic fail,exception exist");
					status = -2;
				}
			} else {
				String resultStr[] = bbsApiService.replyTheTopic(
						id, topicContentStr, sessionId);
				if ("0".equals(resultStr[0])) {
					status = 1;
				} else if ("1".equals(resultStr[0])) {
					Log.v(TAG, "replay topic fail,connection timeout");
					status = -1;
				} else {
					Log.v(TAG, "replay topic fail,exception exist");
					status = -2;
				}
			}
			Message msg = new Message();
			msg.what = 1;
			msg.obj = status;
			handler.sendMessage(msg);
		}
	};

	/**
	 * 注销操作
	 */
	public void logout() {
		// The UI is reset only when PassportService.loginOut returns true; otherwise the logged-in
		// state stays as it is.
		if (PassportService.loginOut()) {
			isLogin = false;
			loginBtn.setText("登录");
			userNameText.setText("请登录后发表帖子");
		}
	}

	/**
	 * 处理解析json异常
	 */
	public void treatmentJsonException() {
		Message msg = new Message();
		// what 2 matches no case, so the handler only cancels progressDialog and passes the
		// message to super.handleMessage.
		msg.what = 2;
		handler.sendMessage(msg);
	}

	/**
	 * 发帖操作
	 */

	public void sendTopic() {
		// Checks run in this order: network, then the title length (new topics only), then the
		// content length (5 to 1000 trimmed characters), then login. Only the first failing check
		// shows a toast, and the trimmed content is copied before the thread starts.
		imm.hideSoftInputFromWindow(conentEditText.getWindowToken(), 0); // 先收起输入法
		if (!NetworkUtils.isNetworkAvailable(getApplicationContext()))
			displayToastMessage(getString(R.string.hit_network_failure));
		else if ("newTopic".equals(flag)
				&& (topicTitleEditText.getText() == null
				|| (topicTitleEditText.getText() != null && (topicTitleEditText
						.getText().toString().trim().length() < 5 || topicTitleEditText
						.getText().toString().trim().length() > 30))))
			displayToastMessage("帖子标题字数必须在5-30之间！");
		else if (conentEditText.getText() == null
				|| (conentEditText
						.getText().toString().trim().length() < 5 || conentEditText
						.getText().toString().trim().length() > 1000))
			displayToastMessage("帖子内容字数必须在5-1000之间！");
		else if (!isLogin)
			displayToastMessage("请先登录！");
		else {
			topicContentStr = conentEditText.getText().toString().trim();
			sendTopicLoadProgress.setVisibility(ProgressBar.VISIBLE);
			// Disabling the button stops a second click from starting a second post thread; it is
			// enabled again when the handler gets what 1.
			sendTopicBtn.setEnabled(false);
			new Thread(sendRunnable).start();
		}
	}

	/**
	 * 点击登录按钮跳转到登录页面，设置Activity返回结果。
	 */
	private void login() {
		Intent intent = new Intent(BbsTopicNewActivity.this,
				LoginActivity.class);
		// Request code 0 equals DO_LOGIN; onActivityResult counts it as a login only when
		// LoginActivity returns resultCode 99.
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		imm.showSoftInput(conentEditText, 0); //显示输入法
		if (requestCode == DO_LOGIN && resultCode == 99) {
			if (PassportService.isLogin()) {
				isLogin = true;
				userNameText.setText(PassportService.getPassportUserName());
				loginBtn.setText("注销");
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); //切换输入法显示
			}
		}else if(resultCode == RESULT_OK){
			ContentResolver resolver = getContentResolver();
			switch (requestCode) {
				case DO_CAMERA:
					currentPhotoFile = new File(Env.downloadDir, "camera.jpg");
					if (currentPhotoFile.exists()) {
						// Files over 512000 bytes are decoded with inSampleSize 2, which halves
						// each side; for example, 4000x3000 becomes 2000x1500, and zoomBitmap then
						// scales that to 500x375.
						if (currentPhotoFile.length() > 500 * 1024) {
							BitmapFactory.Options opts = new BitmapFactory.Options();
							opts.inSampleSize = 2;
							photo = BitmapFactory.decodeFile(currentPhotoFile.getAbsolutePath(), opts);
						} else {
							photo = BitmapFactory.decodeFile(currentPhotoFile.getAbsolutePath());
						}
						uploadFile = zoomBitmap(photo, 500);
						uploadImage.setImageBitmap(photo);
					}
					break;
				case DO_ALBUMS:
					Uri uri = data.getData();
					InputStream in = null;
					// If the stream cannot be opened, in stays null; the following decodeStream
					// call is expected to give null, which shows the failure toast.
					try {
						in = resolver.openInputStream(uri);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					photo = BitmapFactory.decodeStream(in);
					if (photo == null) {
						displayToastMessage("获取图片失败！");
					} else {
						uploadFile = zoomBitmap(photo, 500);
						uploadImage.setImageBitmap(photo);
					}
					break;
				default:
					break;
				}
		}
	}

	/**
	 * 过滤跳转到发帖页的url，将过滤出来的url去除最后的尾巴
	 */
	public void filterUrl(String url) {
		// Splits at the last '/' so that the trailing user id is separated; for example, "a/b/42"
		// gives topicUrl "a/b" and userId "42". The URL must contain a '/' because lastIndexOf
		// returns -1 otherwise.
		if (url != null && !"".equals(url)) {
			int last = url.lastIndexOf("/");
			topicUrl = url.substring(0, last);
			userId = url.substring(last + 1);
		}
	}

	/**
	 * onCreate更新视图显示
	 */
	public void updateView() {
		Bundle bundle = this.getIntent().getExtras();
		// The "id" extra must be a numeric string, or parseInt throws NumberFormatException; it
		// becomes the forum or topic id sent with the post.
		id = Integer.parseInt(bundle.getString("id"));
		flag = bundle.getString("flag");

		// 控件与XML绑定
		uploadImageLayout = (LinearLayout) findViewById(R.id.bbs_topic_new_upload_image_layout);
		topicTitleEditText = (EditText) findViewById(R.id.bbs_topic_new_title);
		conentEditText = (EditText) findViewById(R.id.bbs_topic_new_content_edittext);
		backImageView = (ImageView) findViewById(R.id.bbs_topic_new_back_image);
		sendTopicBtn = (Button) findViewById(R.id.bbs_send_topic_button);
		loginBtn = (Button) findViewById(R.id.bbs_topic_new_login_button);
		sendTopicLoadProgress = (ProgressBar) findViewById(R.id.bbs_topic_new_loadprogress);
		userNameText = (TextView) findViewById(R.id.bbs_topic_new_username_text);
		titleDefaultText = (TextView) findViewById(R.id.bbs_topic_new_title_default_text);
		barTitleText = (TextView) findViewById(R.id.bbs_topic_new_bar_title);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		uploadImage = (ImageView) findViewById(R.id.bbs_topic_new_upload_image);

		// 处理上一页点击事件
		backImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// 判断当前视图是回帖界面还是发帖界面
		if (flag != null) {
			if ("newTopic".equals(flag)) {
				titleDefaultText.setText("标题 :");
				barTitleText.setText("发帖");
			} else {
				titleDefaultText.setText("回复帖子 :");
				barTitleText.setText("回帖");
				title = bundle.getString("title"); //得到回帖语标题
				topicTitleEditText.setText(title);
				// In reply mode, the title field only shows the parent topic's title and cannot be
				// edited.
				topicTitleEditText.setFocusable(false);
				topicTitleEditText.setEnabled(false);
				urlAndUserId = bundle.getString("url");//获取主贴链接
				filterUrl(urlAndUserId);//过滤出主题url去掉尾部的userId
			}

		}

		//登录或注销处理
		if (PassportService.isLogin()) {
			isLogin = true;
			userNameText.setText(PassportService.getPassportUserName());
			loginBtn.setText("注销");
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); //切换输入法显示
		} else {
			isLogin = false;
			loginBtn.setText("登录");
			userNameText.setText("请登录后发表帖子");
			// Opens the login page right away, so a user who is not logged in meets it before
			// writing anything.
			login();
		}

		// 发帖或者回帖
		sendTopicBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendTopic();
			}
		});

		//登录和注销按钮处理
		loginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isLogin)
					logout();
				else
					login();
			}
		});
		
		
		//上传图片处理
		uploadImageLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				uploadImage();
			}
		});

		// 定义登录时的进度条
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("登录提示");
		progressDialog.setMessage("正在登录请稍后...");
		progressDialog.setIndeterminate(true); // 无限进度条
		progressDialog.setCancelable(true); // 可以取消按钮

	}

	/**
	 * 通过反射控制AlertDialog是否无法关闭 *
	 * 
	 * @param bool false-无法关闭，true-可以关闭
	 */
	public void controlDialogSwitch(DialogInterface dialog, boolean bool) {
		try {
			// Sets the private "mShowing" field, which is declared in the dialog's superclass. Any
			// reflection failure is only printed and ignored.
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, bool); // false-无法关闭，true-可以关闭
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 点击登录按钮直接弹出自定义的登录界面。
	 * 
	 * @param dialog
	 *            当前登录对话框
	 */
	public void invokeLogin(DialogInterface dialog) {
		dialogInterface = dialog;
		// Both values are trimmed, so input made only of spaces counts as empty and triggers the
		// shake animation instead of a login.
		username = usernameView.getText().toString().trim();
		password = passwordView.getText().toString().trim();
		if ("".equals(username) || "".equals(password)) {
			controlDialogSwitch(dialog, false); // 控制Dialog打开
			Animation shake = AnimationUtils.loadAnimation(this,
					R.anim.login_shake); // 加载动画资源文件
			loginEntryView.startAnimation(shake); // 给组件设置动画
		} else {
			progressDialog.show();
			new Thread(loginRunnable).start();
		}
	}

	/**
	 * 显示提示信息
	 * 
	 * @param message
	 *            消息
	 */
	public void displayToastMessage(String message) {
		Toast ezToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		ezToast.setGravity(Gravity.CENTER, 0, 0);
		ezToast.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before updateView runs, since updateView looks up every view by
		// id.
		setContentView(R.layout.bbs_topic_new_activity);
		SkinUtils.setSkin(this,
				(RelativeLayout) findViewById(R.id.bbs_topic_new_top),
				"app_banner_background.png");
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm); // 获取屏幕的分辨率
		updateView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "论坛-发/回贴");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		// The ad id is looked up under the key "ad-reopen", and the ad is shown each time the
		// activity restarts from the stopped state.
		AdUtils.showFullScreenAd(this, Config.getAdId("ad-reopen"), false);
	}
	
	/**
	 * 显示发表图片弹出窗口
	 */
	public void uploadImage(){
		int setId = 0;
		if(photo != null){
			// Which item array is shown depends on whether a picture is attached; the click
			// handler below maps index 0 to the camera, 1 to the album and 2 to clearing.
			setId = R.array.select_dialog_item2;
		}else{
			setId = R.array.select_dialog_item1;
		}

		new AlertDialog.Builder(this).setTitle("设置").setItems(setId, 
			new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0://拍照
					// Camera capture writes to Env.downloadDir, so it is offered only when
					// external storage is mounted.
					if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
						doCamera();
					}else {
						displayToastMessage("您的SD卡不存在，不能从相机上传图片！");
					}
					break;
				case 1://相册
					doAlbums();
					break;
				case 2://清除
					clearPhoto();
					break;
				default:
					break;
				}

			}
		}).show();
	}
	
	/**
	 * 缩放原图
	 * @param bmp 原图
	 * @param w 最大宽度
	 */
	public File zoomBitmap(Bitmap bmp, int w) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		Bitmap b = null;
		File tempfile = new File(uploadTempPath);
		// Scales by the same factor on both axes so that the aspect ratio is kept. For example,
		// 1000x800 with w 500 gives sx 0.5 and a 500x400 image, which is saved as a JPEG at
		// quality 80. Images already w pixels wide or less are only re-encoded.
		if (width > w) {
			float sx = (float) w / width;
			Matrix m = new Matrix();
			m.postScale(sx, sx);
			b = Bitmap.createBitmap(bmp, 0, 0, width, height, m, true);
			if (b != null) {
				try {
					b.compress(Bitmap.CompressFormat.JPEG, 80, new FileOutputStream(tempfile));
				} catch (FileNotFoundException e) {
					// A null return tells onActivityResult, and through uploadFile the send
					// thread, that there is nothing to upload. If createBitmap returns null,
					// nothing is written but the File is still returned.
					tempfile = null;
					Log.e(TAG, "tempFile is not found");
					e.printStackTrace();
				}
			}
		} else {
			try {
				bmp.compress(Bitmap.CompressFormat.JPEG, 80, new FileOutputStream(tempfile));
			} catch (FileNotFoundException e) {
				tempfile = null;
				Log.e(TAG, "tempFile is not found");
				e.printStackTrace();
			}
		}
		return tempfile;
	}

	public void clearPhoto() {
		if (photo != null) {
			File currentPhoto = new File(Env.downloadDir, "camera.jpg");
			File tempfile = new File(uploadTempPath);
			// Deletes both files when either one exists, then drops the bitmap so that uploadImage
			// offers the shorter menu again.
			if(currentPhoto.exists() || tempfile.exists()){
				currentPhoto.delete();
				tempfile.delete();
			}
			photo = null;
			uploadImage.setImageDrawable(null);
		}
	}

	/**
	 * 获取数据提取出其中服务器状态
	 * @param data json字符串
	 * @return 服务器状态
	 * @throws JSONException
	 */
	public String getServerStatus(String data) throws JSONException {
		// Throws JSONException if data is not a JSON object or has no "resultCode" key.
		JSONObject object = new JSONObject(data);
		return (object != null) ? object.getString("resultCode") : "";
	}
	
	public void doCamera() {
		currentPhotoFile = new File(Env.downloadDir, "camera.jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		// The camera app writes the full-size image to this file, because the result Intent is not
		// read for the DO_CAMERA case.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(currentPhotoFile));
		startActivityForResult(intent, DO_CAMERA);
	}

	public void doAlbums() {
		// The keyboard is hidden first, since onActivityResult calls showSoftInput when any result
		// comes back.
		imm.hideSoftInputFromWindow(conentEditText.getWindowToken(), 0); //先隐藏输入法，以免在相册中回来自动弹出
		Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, DO_ALBUMS);
	}

}
