/*
 * Lets a user write a short post, attach a picture from the camera or gallery, and send it through
 * SNS platform 1, either as a new post with that picture or as a repost of the post whose id comes
 * in the intent extras. onCreate reads the repost extras and calls updateView, which wires the
 * widgets and starts login when no authorization exists. Picked pictures are scaled into a temp
 * JPEG by zoomBitmap. shareWeibo checks the input and runs sendRunnable on a background thread.
 * That thread posts a result code to handler, which closes the dialogs, shows a toast and finishes
 * the activity.
 */
package cn.com.fentara.android.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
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
import cn.com.fentara.android.browser.module.bbs.BbsApiService;
import cn.com.fentara.android.browser.utils.AdUtils;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.utils.AccoutUtils;
import cn.com.fentara.android.common.utils.NetworkUtils;
import cn.com.fentara.android.common.utils.SkinUtils;
import cn.com.fentara.android.framework.http.client.JsonHttpResponseHandler;

import com.velrelin.android.basic.Mofang;
import com.velrelin.android.develop.sns.MFSnsAuthListener;
import com.velrelin.android.develop.sns.MFSnsService;
import com.velrelin.android.develop.sns.MFSnsUser;
import com.velrelin.android.develop.sns.MFSnsUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SnsShareActivity extends BaseActivity{

	private static final String TAG = SnsShareActivity.class.getSimpleName();
	/**
	 * request codes.
	 */
	private static final int DO_LOGIN = 0;

	private static final int DO_CAMERA = 1;

	private static final int DO_ALBUMS = 2;

	private EditText topicTitleEditText;
	private EditText conentEditText;
	private TextView titleDefaultText;
	private ImageView backImageView;
	private Button loginBtn;
	private ProgressBar sendTopicLoadProgress;
	private TextView userNameText;
	private TextView barTitleText;
	private LinearLayout uploadImageLayout;
	String topic;
	private View loginEntryView = null;

	private EditText usernameView;

	private EditText passwordView;

	private int id;

	private String username;

	private String password;

	/**
	 * user id and topic name.
	 */
	private String userId;

	private String title;

	/**
	 * topic http request url.
	 */
	private String topicUrl;

	/**
	 * total url,url+userId.
	 */
	private String urlAndUserId;

	private InputMethodManager imm;

	/**
	 * single file upload params .
	 */
	private Bitmap photo;

	private ImageView uploadImage;

	private File uploadFile;

	/**
	 * 
	 * return upload file path in network.
	 */
	private String returnUploadFilePath;

	private DialogInterface dialogInterface;

	private ProgressDialog progressDialog;

	private Button shareBtn;

	/**
	 * action code.
	 */
	private String flag;

	private DisplayMetrics dm;

	private File currentPhotoFile;

	/**
	 * Scaled JPEG written by zoomBitmap and deleted by clearPhoto; each new picture overwrites it,
	 * and it is the file uploaded with a new post.
	 */
	private String uploadTempPath = Env.downloadDir + "/temp.jpg";

	private String loginTipString = "请登录后发谍照";

	private String bbsTopicBrowserUrl;

	private boolean isLogin;

	private BbsApiService bbsApiService;

	/**
	 * topic's content.
	 */
	private String topicContentStr;
	ProgressDialog sendProgressDialog;
	TextView countTextView;
	/**
	 * Character limit used in two places: the counter compares the untrimmed length, while
	 * shareWeibo compares the trimmed length.
	 */
	int contentLength = 140;
	/**
	 * Repost mode is switched on by the presence of this key alone, and its value is never read.
	 * The id of the post to repost is read from TRANSMITWBID.
	 */
	public static String TRANSMIT = "TRANSMIT";
	public static String TRANSMITWBID = "TRANSMITWBID";
	boolean isTransmit = false;
	public String transmitWbId = "";
	/**
	 * Result codes are sent as Message.obj to handler and matched there: positive values are
	 * successes and negative ones are failures.
	 */
	public static int Share_Success = 1;
	public static int Share_Faild = -1;
	public static int Repost_Success = 2;
	public static int Repost_Faild = -2;
	public static int Share_Content_Repeat = -3;
	public static int Network_Error = -4;
	private String DefaultShareText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A null or blank configured topic falls back to the string resource, so DefaultShareText
		// always names a topic.
		topic = Config.weiboShareTopic != null && !Config.weiboShareTopic.trim().equals("") ? Config.weiboShareTopic
				: getString(R.string.fentara_topic);
		DefaultShareText = "我分享了一张" + topic
				+ "  车展最新资讯尽在#车展速递# @示例资讯 ，下载地址 http://downloads.example/mobile/chezhansudi.apk ";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sns_share_activity);
		Bundle contentBundle = getIntent().getExtras();
		// Without extras, or without the TRANSMIT key, the screen stays in new-post mode, where a
		// picture is required.
		if (contentBundle != null) {
			if (contentBundle.containsKey(TRANSMIT)) {
				isTransmit = true;
				transmitWbId = contentBundle.getString(TRANSMITWBID);
			}
		}
		SkinUtils.setSkin(this, (RelativeLayout) findViewById(R.id.bbs_topic_new_top), "app_banner_background.png");
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		updateView();
	}
	
	/**
	 * Builds repost parameters but sends nothing; the result stays false in every case.
	 */
	public boolean TranspondBlog(String content, String access_token, String transmit_weibo_id) {
		boolean result = false;

		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

			params.add(new BasicNameValuePair("access_token", access_token));
			params.add(new BasicNameValuePair("status", URLEncoder.encode(content.trim(), "UTF-8")));
			params.add(new BasicNameValuePair("id", transmit_weibo_id));
			params.add(new BasicNameValuePair("is_comment", "3"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Must run after setContentView, because each widget is looked up by id from that layout. It
	 * also creates both progress dialogs that handler later cancels.
	 */
	public void updateView() {
		sendProgressDialog = new ProgressDialog(this);
		sendProgressDialog.setTitle("发送谍照");
		sendProgressDialog.setMessage("请稍后...");
		sendProgressDialog.setIndeterminate(true);
		sendProgressDialog.setCancelable(true);
		uploadImageLayout = (LinearLayout) findViewById(R.id.bbs_topic_new_upload_image_layout);
		topicTitleEditText = (EditText) findViewById(R.id.bbs_topic_new_title);
		conentEditText = (EditText) findViewById(R.id.bbs_topic_new_content_edittext);
		backImageView = (ImageView) findViewById(R.id.bbs_topic_new_back_image);
		shareBtn = (Button) findViewById(R.id.bbs_send_topic_button);
		loginBtn = (Button) findViewById(R.id.bbs_topic_new_login_button);
		sendTopicLoadProgress = (ProgressBar) findViewById(R.id.bbs_topic_new_loadprogress);
		userNameText = (TextView) findViewById(R.id.bbs_topic_new_username_text);
		titleDefaultText = (TextView) findViewById(R.id.bbs_topic_new_title_default_text);
		barTitleText = (TextView) findViewById(R.id.bbs_topic_new_bar_title);
		imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		uploadImage = (ImageView) findViewById(R.id.bbs_topic_new_upload_image);
		countTextView = (TextView) findViewById(R.id.velrelin_weibo_share_count);
		backImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		barTitleText.setText("分享谍照");
		// When no authorization exists, login starts at once. On success, login opens a new
		// instance of this activity, which runs this check again in the authorized state.
		if (MFSnsUtil.isAuthorized(this, 1)) {
			isLogin = true;
			userNameText.setText(MFSnsUtil.getOpenUser(this, 1).getNickname());
			loginBtn.setText("注销");
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		} else {
			isLogin = false;
			loginBtn.setText("登录");
			userNameText.setText(loginTipString);
			login();
		}

		shareBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				shareWeibo();
			}
		});

		loginBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// isLogin decides the button's action; logout clears it, and after login it is set
				// again only by the new instance.
				if (isLogin) {
					logout();
				} else {
					login();
				}
			}

		});
		// In repost mode the picture area is hidden but keeps its space, and shareWeibo skips the
		// picture check.
		if (isTransmit) uploadImageLayout.setVisibility(View.INVISIBLE);
		uploadImageLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				uploadImage();
			}
		});
		// create login progressDialog instance.
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("登录提示");
		progressDialog.setMessage("正在登录请稍后...");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		// Attached before the default text is set below, so that setText triggers afterTextChanged
		// and the counter shows its first value.
		conentEditText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Worked numbers with the 140 limit: 150 characters show "exceeded by 10" in red, and
			// 100 characters show "40 left" in grey.
			public void afterTextChanged(Editable s) {
				int contentSize = conentEditText.getText().toString().length();
				if (contentSize > contentLength) {
					countTextView.setText("已超过" + (contentSize - contentLength) + "字");
					countTextView.setTextColor(Color.parseColor("#CF1111"));
				} else {
					countTextView.setText("还可以输入" + (contentLength - contentSize) + "字");
					countTextView.setTextColor(Color.parseColor("#B3B3B3"));
				}
			}
		});
		// 默认分享话题
		conentEditText.setText(DefaultShareText);
	}

	/**
	 * Splits at the last slash: "a/b/42" gives topicUrl "a/b" and userId "42". Null or empty input
	 * leaves both fields unchanged.
	 */
	public void filterUrl(String bbsTopicBrowserUrl) {
		if (bbsTopicBrowserUrl != null && !"".equals(bbsTopicBrowserUrl)) {
			int index = bbsTopicBrowserUrl.lastIndexOf("/");
			topicUrl = bbsTopicBrowserUrl.substring(0, index);
			userId = bbsTopicBrowserUrl.substring(index + 1);
		}
	}

	/**
	 * Authorizes with the SNS platform and reopens this activity on success.
	 */
	private void login() {
		// On success the platform is marked as selected, a fresh copy of this activity is started,
		// and both this activity and the activity passed as context are finished.
		MFSnsService.auth(this, 1, new MFSnsAuthListener() {
			@Override
			public void onSucceeded(Context context, MFSnsUser mfUser) {
				MFSnsUtil.savePlatformSelected(SnsShareActivity.this, 1, "on");
				Intent i = new Intent(SnsShareActivity.this,SnsShareActivity.class);
				SnsShareActivity.this.startActivity(i);
				SnsShareActivity.this.finish();
				((Activity) context).finish();				
			}
		});
	}

	/**
	 * Logs out of the SNS platform.
	 */
	public void logout() {
		// Fields and labels change only if the logout call reports success; otherwise the screen
		// still shows the user as logged in.
		if (MFSnsUtil.loginOut(this, 1)) {
			isLogin = false;
			loginBtn.setText("登录");
			userNameText.setText(loginTipString);
		}
	}

	/**
	 * obj is boxed to an Integer, and handler unboxes it. handler never reads what.
	 */
	private void sendHandle(int what, int obj) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		handler.sendMessage(msg);
	}

	/**
	 * send topic thread.
	 */
	private Runnable sendRunnable = new Runnable() {
		// Runs off the main thread, so it touches no views and reports only through sendHandle. It
		// reads topicContentStr, which shareWeibo sets before it starts the thread.
		public void run() {
			if (NetworkUtils.isNetworkAvailable(SnsShareActivity.this)) {
				int code;
				MFSnsUser user = MFSnsUtil.getOpenUser(SnsShareActivity.this, 1);
				if (isTransmit) {
					String repostString = MFSnsUtil.repostToSina(topicContentStr, user.getAccessToken(), transmitWbId);
					// Only the exact strings "mf_share_success" and "mf_share_repeat" are told
					// apart; any other reply counts as a failed repost.
					if (repostString.equals("mf_share_success")) code = Repost_Success;
					else if (repostString.equals("mf_share_repeat")) code = Share_Content_Repeat;
					else code = Repost_Faild;
				} else {
					// In new-post mode shareWeibo has already required a non-null uploadFile. A
					// repeated text is not told apart here and is reported as Share_Faild.
					String repeatString = MFSnsUtil.uploadWithPic(1, topicContentStr, user
							.getAccessToken(), user.getOpenId(), uploadFile);
					if (repeatString.equals("mf_share_success")) code = Share_Success;
					else code = Share_Faild;

				}
				sendHandle(1, code);
			} else {
				sendHandle(1, Network_Error);
			}
		}
	};

	/**
	 * A reply without "error_code" throws JSONException, which is caught and leaves errorCode
	 * null, so nothing is posted. Only a reply that contains the key posts Repost_Faild.
	 */
	private JsonHttpResponseHandler httpResponseHandler = new JsonHttpResponseHandler() {
		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
		}

		@Override
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			String errorCode;
			try {
				errorCode = response.getString("error_code");
			} catch (JSONException e) {
				e.printStackTrace();
				errorCode = null;
			}
			if (errorCode != null) {
				sendHandle(1, Repost_Faild);
			}
		}
	};

	/**
	 * handler message.
	 */
	private Handler handler = new Handler() {
		// Created as a field initializer, so it is bound to the thread that builds the activity,
		// and handleMessage runs there. Each message cancels both dialogs, whichever one was
		// showing.
		public void handleMessage(Message msg) {
			progressDialog.cancel();
			sendProgressDialog.cancel();
			sendTopicLoadProgress.setVisibility(View.INVISIBLE);
			// Expects obj to hold an Integer. A code not matched below shows no toast, but the
			// activity still finishes.
			int action = (Integer) msg.obj;
			if (action == Share_Success) {
				displayToastMessage("分享谍照成功!");
			} else if (action == Share_Faild) {
				displayToastMessage("分享谍照失败啦,请重新分享!");
			} else if (action == Repost_Success) {
				displayToastMessage("分享谍照成功!");
			} else if (action == Repost_Faild) {
				displayToastMessage("分享谍照失败啦,请重新分享!");
			} else if (action == Share_Content_Repeat) {
				displayToastMessage("输入内容重复啦,再输一遍吧!");
			} else if (action == Network_Error) {
				displayToastMessage(getString(R.string.hit_network_failure));
			}
			finish();
		}
	};

	/**
	 * treatment JsonException null point.
	 */
	public void treatmentJsonException() {
		Message msg = new Message();
		msg.what = 2;
		handler.sendMessage(msg);
	}

	/**
	 * Returns the resultCode of the server's json response.
	 * 
	 * @param str
	 *            json content.
	 */
	public String getServerStatus(String str) throws JSONException {
		// Throws JSONException when str is not a JSON object or has no "resultCode" key.
		String id = "";
		JSONObject jsonObject = new JSONObject(str);
		if (jsonObject != null) {
			id = jsonObject.getString("resultCode");
		}
		return id;
	}

	/**
	 * Starts the login thread with the entered credentials, or shakes the
	 * entry view when one of them is empty.
	 * 
	 * @param positiveButton
	 *            current dialog instance.
	 */
	public void invokeLogin(DialogInterface positiveButton) {
		// Turning the showing flag off stops the clicked button from dismissing the dialog, so the
		// user can correct empty fields while the shake animation plays.
		dialogInterface = positiveButton;
		username = usernameView.getText().toString().trim();
		password = passwordView.getText().toString().trim();
		if ("".equals(username) || "".equals(password)) {
			controlDialogSwitch(dialogInterface, false);
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.login_shake);
			loginEntryView.startAnimation(shake);
		} else {
			progressDialog.show();
			new Thread(loginRunnable).start();

		}
	}

	/**
	 * login thread.
	 */
	private Runnable loginRunnable = new Runnable() {
		public void run() {
			// The login result is posted to handler with what set to 0.
			int isLogin = AccoutUtils.login(username, password);
			Message msg = new Message();
			msg.what = 0;
			msg.obj = isLogin;
			handler.sendMessage(msg);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for every key, so all key events are consumed here. Back finishes the
		// activity without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "谍照分享");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	public void onRestart() {
		super.onRestart();
		// Shows a full-screen ad each time the activity comes back from being stopped, including
		// returns from the camera or picker.
		AdUtils.showFullScreenAd(this, Config.getAdId("ad-reopen"), false);
	}

	/**
	 * Sets the dialog's internal showing flag so that a button click does not
	 * dismiss it.
	 * 
	 * @param dialog
	 *            current dialog instance.
	 * @param isShow
	 *            value for the showing flag.
	 */
	public void controlDialogSwitch(DialogInterface dialog, boolean isShow) {
		try {
			// Reads mShowing from the direct superclass of the dialog's class; if that class does
			// not declare it, the exception is only printed.
			Field dialogField = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			dialogField.setAccessible(true);
			dialogField.set(dialog, isShow);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a short toast in the center of the screen.
	 * 
	 * @param toast
	 *            message text.
	 */
	public void displayToastMessage(String toast) {
		Toast tab = Toast.makeText(this, toast, Toast.LENGTH_SHORT);
		tab.setGravity(Gravity.CENTER, 0, 0);
		tab.show();
	}

	/**
	 * Lets the user take, pick or clear the picture to share.
	 */
	public void uploadImage() {
		// Item positions 0, 1 and 2 map to camera, album and clear, so the order of
		// R.array.select_dialog_item1 must match these cases.
		new AlertDialog.Builder(this).setTitle("设置").setItems(R.array.select_dialog_item1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							// The camera is launched only when external storage reports
							// MEDIA_MOUNTED; otherwise only a toast is shown.
							String state = Environment.getExternalStorageState();// 判断sd卡是否存在
							if (state.equals(Environment.MEDIA_MOUNTED)) {
								// 调相机
								doCamera();
							} else {
								displayToastMessage("您的SD卡不存在，不能从相机上传图片！");
							}
							break;
						case 1:
							doAlbums();
							break;
						case 2:
							clearPhoto();
							break;
						}
					}
				}).show();
	}

	/**
	 * Opens the camera, writing the photo to camera.jpg.
	 */
	public void doCamera() {
		// Fixed file name, so each capture overwrites the last one. onActivityResult reads the
		// same path back.
		currentPhotoFile = new File(Env.downloadDir, "camera.jpg");
		Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(currentPhotoFile));
		startActivityForResult(intent, DO_CAMERA);
	}

	/**
	 * Opens the image picker.
	 */
	public void doAlbums() {
		imm.hideSoftInputFromWindow(conentEditText.getWindowToken(), 0);

		// Picks from the external-storage image collection. onActivityResult reads the chosen URI
		// from the returned data.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		startActivityForResult(intent, DO_ALBUMS);
	}

	/**
	 * the method is clear photo.
	 */
	public void clearPhoto() {
		// Does nothing when no picture is loaded. Otherwise it deletes both camera.jpg and the
		// temp JPEG and resets the preview and the upload file.
		if (photo != null) {
			File file = new File(Env.downloadDir, "camera.jpg");
			File t = new File(uploadTempPath);
			if (file.exists() || t.exists()) {
				file.delete();
				t.delete();
			}
			photo = null;
			uploadFile = null;
			uploadImage.setImageDrawable(null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// The keyboard is reopened for every result, including a cancelled one.
		imm.showSoftInput(conentEditText, 0);

		if (resultCode == RESULT_OK) {
			// For an album result, any earlier picture and its files are cleared before the new
			// result is read. If the new picture fails to load, none remains. A camera result
			// replaces the earlier picture once camera.jpg is read.
			if (requestCode != DO_CAMERA) clearPhoto();

			ContentResolver resolver = getContentResolver();

			switch (requestCode) {
			case DO_CAMERA:
				currentPhotoFile = new File(Env.downloadDir, "camera.jpg");
				if (currentPhotoFile.exists()) {
					// Files larger than 500 KB are decoded at half width and half height, a
					// quarter of the pixels: a 3000x2000 shot decodes as 1500x1000. zoomBitmap
					// then scales it to 500 wide.
					if (currentPhotoFile.length() > 500 * 1024) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inSampleSize = 2; // width，hight设为原来的二分之一
						photo = BitmapFactory.decodeFile(currentPhotoFile.getAbsolutePath(), options);
					} else {
						photo = BitmapFactory.decodeFile(currentPhotoFile.getAbsolutePath());
					}
					uploadFile = zoomBitmap(photo, 500);
					uploadImage.setImageBitmap(photo);
				}
				break;
			case DO_ALBUMS:
				// A stream that cannot be opened or decoded leaves photo null, shows the failure
				// toast, and leaves uploadFile null after the earlier clearPhoto.
				Uri uri = data.getData();
				InputStream is = null;

				try {
					is = resolver.openInputStream(uri);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				photo = BitmapFactory.decodeStream(is);
				if (photo == null) {
					displayToastMessage("获取图片失败！");
				} else {
					uploadFile = zoomBitmap(photo, 500);
					uploadImage.setImageBitmap(photo);
				}
				break;
			}
		}
	}

	/**
	 * Scales only pictures wider than w, keeping the aspect ratio: 2000x1500 with w 500 gives
	 * scale 0.25 and 500x375, while a 400-wide picture is kept as it is. The result is written as
	 * JPEG at quality 80. Returns null when the temp file cannot be opened.
	 */
	public File zoomBitmap(Bitmap bitmap, int w) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		File temp = new File(uploadTempPath);
		if (width > w) {
			float scale = (float) w / width;
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		}
		if (bitmap != null) {
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, new FileOutputStream(temp));
			} catch (FileNotFoundException e) {
				temp = null;
				Log.e(TAG, "tempFile is not found");
				e.printStackTrace();
			}
		}
		return temp;
	}

	/**
	 * Checks network, length, picture and login, then starts the send thread.
	 */
	public void shareWeibo() {
		// Checks run in order: network, trimmed length of 140 or less, a picture unless reposting,
		// then login. Only when all pass is the trimmed text stored and the send thread started,
		// behind sendProgressDialog.
		imm.hideSoftInputFromWindow(conentEditText.getWindowToken(), 0);
		if (!NetworkUtils.isNetworkAvailable(getApplicationContext()))
			displayToastMessage(getString(R.string.hit_network_failure));
		else if (conentEditText.getText().toString() != null && conentEditText.getText().toString().trim().length() <= contentLength) {
			if (!isTransmit && uploadFile == null) displayToastMessage("请选择谍照分享");
			else if (!isLogin) displayToastMessage("请先登录！");
			else {
				topicContentStr = conentEditText.getText().toString().trim();
				sendProgressDialog.show();
				new Thread(sendRunnable).start();
			}
		} else displayToastMessage("字数超过限制");
	}

}
