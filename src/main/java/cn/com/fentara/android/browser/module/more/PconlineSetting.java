/*
 * A settings screen that shows and changes the passport login, account bindings on SNS platforms
 * 1, 3 and 4, the offline download mode kept in the app_info table, and the push, gesture,
 * image-loading and fullscreen switches, and links to the feedback, about and cache screens.
 * onCreate finds the views and fills each row from its store. It then attaches one shared click
 * listener that sends each tap, by view id, to an action method. Each action writes its store and
 * calls the matching init method to redraw the row. Env.OFFLINE_SETTING is a shared cache of the
 * offline_status row, and the feedback and update callbacks reach the views through handerUpdate.
 */
package cn.com.fentara.android.browser.module.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.offline.OfflineService;
import cn.com.fentara.android.browser.utils.FullscreenStatusUtils;
import cn.com.fentara.android.browser.utils.GesturesStatusUtils;
import cn.com.fentara.android.browser.utils.LoadImgStatusUtils;
import cn.com.fentara.android.common.activity.LoginActivity;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.service.AlarmPushService;
import cn.com.fentara.android.common.service.PassportService;
import cn.com.fentara.android.common.ui.SimpleToast;
import cn.com.fentara.android.common.utils.PushStatusUtils;

import com.velrelin.android.basic.Mofang;
import com.velrelin.android.basic.feedback.MFFeedback;
import com.velrelin.android.basic.feedback.MFFeedbackReplyListener;
import com.velrelin.android.basic.feedback.MFFeedbackService;
import com.velrelin.android.basic.notification.MFPNService;
import com.velrelin.android.basic.update.MFUpdateListener;
import com.velrelin.android.basic.update.MFUpdateService;
import com.velrelin.android.develop.sns.MFSnsAuthListener;
import com.velrelin.android.develop.sns.MFSnsService;
import com.velrelin.android.develop.sns.MFSnsUser;
import com.velrelin.android.develop.sns.MFSnsUtil;

import java.util.List;

/**
 * Each row is a clickable RelativeLayout. For login and bindings, a right-hand ImageView and
 * TextView swap visibility: the image shows when not signed in, and the name text shows when
 * signed in.
 */
public class PconlineSetting extends Activity {
	private final static String TAG="PconlineSetting";
	/**
	 * Section header labels, recolored only when Env.appID is 8.
	 */
	private TextView passportText, weiboBindText, settingClient;
	/**
	 * Clickable rows, each given onClickListener in setViewsItemListener.
	 */
	private RelativeLayout loginPconline, bindSina, bindQQ, bindRenren, offlineDownload,
			pushNotification, gesturesswitch, imgSwitch, fullscreenswitch, aboutPconline,
			checkUpdate,feedback;
	
	private TextView loginPconlineText, loginPconlineRightText, bindSinaText, bindSinaRightText,
			bindQQText, bindQQRightText, bindRenrenText, bindRenrenRightText, offlineDownloadState,
			currentVersionText, cleanCache;
	/**
	 * Open and close markers used in pairs; the status init methods leave one of each pair visible
	 * and the other INVISIBLE.
	 */
	private TextView setting_2G_3G_open, setting_2G_3G_close, setting_pushstatus_open,
			setting_pushstatus_close, setting_gestures_open, setting_gestures_close,
			setting_fullscreens_open, setting_fullscreens_close;

	/**
	 * newFeedback is a badge shown when the feedback service reports new replies and hidden when
	 * the feedback row is opened.
	 */
	private ImageView loginPconlineRightImg, bindSinaRightImg, bindQQRightImg, bindRenrenRightImg,newFeedback;

	/**
	 * Each is set at the start of its toggle method from the store and used only inside that
	 * method.
	 */
	private String pushStatus, loadImgStatus, gesturesStatus, fullScreenStatus;

	/**
	 * LOGINPCONLINE_REQUESTCODE is the request code passed when LoginActivity is started for a
	 * result.
	 */
	private int LOGINPCONLINE_REQUESTCODE = 0, BINDSINA_REQUESTCODE = 1,
			BINDQQ_REQUESTCODE = 2, BINDRenren_REQUESTCODE = 3;

	/**
	 * The layout must be set before init, because initViews looks up every view with findViewById
	 * and would get nulls otherwise.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pconline_setting);
		init();
	}

	/**
	 * Login and bindings are read again on each return, because LoginActivity and the SNS auth
	 * screens change them outside this Activity. initBindQQ and initBindRenren run only here, and
	 * since onResume follows onCreate, those rows are drawn before first display.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Page-view tracking with Mofang, paired with Mofang.onPause in onPause.
		Mofang.onResume(this, "更多-系统设置");
		initLoginPconline();
		initBindSina();
		initBindQQ();
		initBindRenren();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * Views must be found before setViewsItemListener attaches listeners to them.
	 */
	private void init() {
		initViews();
		setViewsItemListener();

	}

	/**
	 * Color.argb(255, 222, 44, 44) is an opaque red, applied to the three section headers.
	 */
	private void initTextColor() {
		passportText.setTextColor(Color.argb(255, 222, 44, 44));
		weiboBindText.setTextColor(Color.argb(255, 222, 44, 44));
		settingClient.setTextColor(Color.argb(255, 222, 44, 44));
	}

	/**
	 * Finds every view, then fills each row from its own store: passport state, SNS authorization,
	 * the app_info table, the preference helpers and Env.versionName.
	 */
	private void initViews() {
		passportText = (TextView) findViewById(R.id.setting_password_text);
		weiboBindText = (TextView) findViewById(R.id.setting_weibobind_text);
		settingClient = (TextView) findViewById(R.id.setting_client_text);

		loginPconline = (RelativeLayout) findViewById(R.id.loginPconline);
		loginPconlineText = (TextView) findViewById(R.id.loginPconlineText);
		loginPconlineRightImg = (ImageView) findViewById(R.id.loginPconlineRightImg);
		loginPconlineRightText = (TextView) findViewById(R.id.loginPconlineRightText);

		bindSinaText = (TextView) findViewById(R.id.bindSinaText);
		bindSina = (RelativeLayout) findViewById(R.id.bindSina);
		bindSinaRightImg = (ImageView) findViewById(R.id.bindSinaRightImg);
		bindSinaRightText = (TextView) findViewById(R.id.bindSinaRightText);

		bindQQText = (TextView) findViewById(R.id.bindQQText);
		bindQQ = (RelativeLayout) findViewById(R.id.bindQQ);
		bindQQRightImg = (ImageView) findViewById(R.id.bindQQRightImg);
		bindQQRightText = (TextView) findViewById(R.id.bindQQRightText);

		bindRenrenText = (TextView) findViewById(R.id.bindRenrenText);
		bindRenren = (RelativeLayout) findViewById(R.id.bindRenren);
		bindRenrenRightImg = (ImageView) findViewById(R.id.bindRenrenRightImg);
		bindRenrenRightText = (TextView) findViewById(R.id.bindRenrenRightText);

		offlineDownload = (RelativeLayout) findViewById(R.id.offlineDownload);
		offlineDownloadState = (TextView) findViewById(R.id.offlineDownloadState);

		pushNotification = (RelativeLayout) findViewById(R.id.pushNotification);
		setting_pushstatus_open = (TextView) findViewById(R.id.setting_pushstatus_open);
		setting_pushstatus_close = (TextView) findViewById(R.id.setting_pushstatus_close);

		gesturesswitch = (RelativeLayout) findViewById(R.id.gesturesswitch);
		setting_gestures_open = (TextView) findViewById(R.id.setting_gestures_open);
		setting_gestures_close = (TextView) findViewById(R.id.setting_gestures_close);

		imgSwitch = (RelativeLayout) findViewById(R.id.imgswitch);
		setting_2G_3G_open = (TextView) findViewById(R.id.setting_loadimg_open);
		setting_2G_3G_close = (TextView) findViewById(R.id.setting_loadimg_close);

		fullscreenswitch = (RelativeLayout) findViewById(R.id.fullscreenswitch);
		setting_fullscreens_open = (TextView) findViewById(R.id.setting_fullscreen_open);
		setting_fullscreens_close = (TextView) findViewById(R.id.setting_fullscreen_close);

		checkUpdate = (RelativeLayout) findViewById(R.id.checkUpdate);
		currentVersionText = (TextView) findViewById(R.id.currentVersionText);

		feedback=(RelativeLayout)findViewById(R.id.feedback);
		newFeedback=(ImageView)findViewById(R.id.feedback_new);
		// The feedback row is made visible only for appID 9; otherwise it keeps the visibility set
		// in the layout.
		if(Env.appID == 9){
			feedback.setVisibility(View.VISIBLE);
		}

		aboutPconline = (RelativeLayout) findViewById(R.id.aboutPconline);
		cleanCache = (TextView) findViewById(R.id.clean_cache);
		initLoginPconline();
		initBindSina();
		// Besides setting the label, this refreshes Env.OFFLINE_SETTING from the database, and
		// offlineDownload later branches on that value.
		initOfflineDownloadState();
		initPushStatus();
		initGesturesStatus();
		initLoadImgStatus();
		initFullScreenStatus();
		initCurrentVersion();
		// Starts an asynchronous reply check; the badge changes later, when handerUpdate gets a
		// what=1 message.
		initFeedback();
		
		if(Env.appID==8){
			initTextColor();
		}
		
		if(Env.DOWNLOAD_REFERENCE.equals("samsung")){
			checkUpdate.setVisibility(View.GONE);
		}else{
			checkUpdate.setVisibility(View.GONE);
		}
		
		// For appID 9 the offline download row is hidden, so its click can't reach
		// offlineDownload.
		if(Env.appID == 9){
			offlineDownload.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the label text followed by Env.versionName.
	 */
	private void initCurrentVersion() {
		currentVersionText.setText("当前版本:" + Env.versionName);
	}

	/**
	 * When logged in, hides the arrow and shows the passport user name in the right text;
	 * otherwise it does the reverse.
	 */
	private void initLoginPconline() {
		if (PassportService.isLogin()) {
			loginPconlineText.setText("已登录通行证");
			loginPconlineRightImg.setVisibility(View.GONE);
			loginPconlineRightText.setVisibility(View.VISIBLE);
			loginPconlineRightText.setText(PassportService.getPassportUserName());
		} else {
			loginPconlineText.setText("登录通行证,方便发表评论");
			loginPconlineRightImg.setVisibility(View.VISIBLE);
			loginPconlineRightText.setVisibility(View.GONE);
		}
	}

	/**
	 * Both callbacks send what=1 to handerUpdate, with arg1 set to 1 for new replies or 0 for
	 * none. The badge is then changed in handleMessage on the handler's looper. The handler is
	 * created with the Activity on the main thread, so that is the main looper.
	 */
	private void initFeedback() {
		MFFeedbackService.update(this, new MFFeedbackReplyListener() {

			@Override
			public void onDetectedNewReplies(List<MFFeedback> newReplies) {
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = 1;
				handerUpdate.sendMessage(msg);
			}

			@Override
			public void onDetectedNothing() {
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = 0;
				handerUpdate.sendMessage(msg);
			}
		});
	}

	/**
	 * Platform 1: when authorized, the right text shows the nickname from MFSnsUtil.getOpenUser;
	 * otherwise the arrow shows.
	 */
	private void initBindSina() {

		if (MFSnsUtil.isAuthorized(this, 1)) {
			bindSinaText.setText("已绑定新浪微博");
			bindSinaRightImg.setVisibility(View.GONE);
			bindSinaRightText.setVisibility(View.VISIBLE);
			bindSinaRightText.setText(MFSnsUtil.getOpenUser(this,
					1).getNickname());
		} else {
			bindSinaText.setText("绑定新浪微博");
			bindSinaRightImg.setVisibility(View.VISIBLE);
			bindSinaRightText.setVisibility(View.GONE);
		}
	}

	/**
	 * Same layout logic as initBindSina, for platform 3.
	 */
	private void initBindQQ() {

		if (MFSnsUtil.isAuthorized(this, 3)) {
			bindQQText.setText("已绑定QQ帐号");
			bindQQRightImg.setVisibility(View.GONE);
			bindQQRightText.setVisibility(View.VISIBLE);
			bindQQRightText.setText(MFSnsUtil.getOpenUser(this, 3).getNickname());
		} else {
			bindQQText.setText("绑定QQ帐号");
			bindQQRightImg.setVisibility(View.VISIBLE);
			bindQQRightText.setVisibility(View.GONE);
		}
	}

	/**
	 * Same layout logic as initBindSina, for platform 4.
	 */
	private void initBindRenren() {

		if (MFSnsUtil.isAuthorized(this, 4)) {
			bindRenrenText.setText("已绑定人人网帐号");
			bindRenrenRightImg.setVisibility(View.GONE);
			bindRenrenRightText.setVisibility(View.VISIBLE);
			bindRenrenRightText.setText(MFSnsUtil.getOpenUser(this, 4).getNickname());
		} else {
			bindRenrenText.setText("绑定人人网帐号");
			bindRenrenRightImg.setVisibility(View.VISIBLE);
			bindRenrenRightText.setVisibility(View.GONE);
		}
	}

	/**
	 * Only the exact string yes shows the open marker; an empty, null or any other status shows
	 * close. INVISIBLE keeps the hidden marker's space in the layout.
	 */
	private void initLoadImgStatus() {
		if ("yes".equals(LoadImgStatusUtils.getLoadImgStatus(getApplicationContext()))) {
			setting_2G_3G_open.setVisibility(View.VISIBLE);
			setting_2G_3G_close.setVisibility(View.INVISIBLE);
		} else {
			setting_2G_3G_open.setVisibility(View.INVISIBLE);
			setting_2G_3G_close.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Same rule as initLoadImgStatus: only yes shows open.
	 */
	private void initGesturesStatus() {
		if ("yes".equals(GesturesStatusUtils.getGesturesStatus(getApplicationContext()))) {
			setting_gestures_open.setVisibility(View.VISIBLE);
			setting_gestures_close.setVisibility(View.INVISIBLE);
		} else {
			setting_gestures_open.setVisibility(View.INVISIBLE);
			setting_gestures_close.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Unlike the other status rows, an empty status also shows open here; any other value,
	 * including no, shows close.
	 */
	private void initPushStatus() {
		// unset counts as on, as the toggle and the push service take it
		if ("yes".equals(PushStatusUtils.getPushStatus(getApplicationContext())) || "".equals(PushStatusUtils.getPushStatus(getApplicationContext()))) {
			setting_pushstatus_open.setVisibility(View.VISIBLE);
			setting_pushstatus_close.setVisibility(View.INVISIBLE);
		} else {
			setting_pushstatus_open.setVisibility(View.INVISIBLE);
			setting_pushstatus_close.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Same rule as initLoadImgStatus: only yes shows open.
	 */
	private void initFullScreenStatus() {
		if ("yes".equals(FullscreenStatusUtils.getFullscreenStatus(getApplicationContext()))) {
			setting_fullscreens_open.setVisibility(View.VISIBLE);
			setting_fullscreens_close.setVisibility(View.INVISIBLE);
		} else {
			setting_fullscreens_open.setVisibility(View.INVISIBLE);
			setting_fullscreens_close.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * If no offline_status row exists, Env.OFFLINE_SETTING keeps its previous value. This method
	 * has no catch, so a database error propagates out of onCreate.
	 */
	private void initOfflineDownloadState() {
		Cursor cursor = null;
		SQLiteDatabase database = Env.dbHelper.getWritableDatabase();
		try {
			cursor = database.rawQuery("select * from app_info where name='offline_status'", null);
			if (cursor.moveToNext()) {
				if (cursor.getCount() > 0) {
					Env.OFFLINE_SETTING = cursor.getString(cursor.getColumnIndex("value"));
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// Any value other than wifi, including null, shows the manual-download label; the
		// constant-first equals makes null safe.
		if (!"wifi".equals(Env.OFFLINE_SETTING)) {
			offlineDownloadState.setText("手动下载");
		} else {
			offlineDownloadState.setText("Wi-Fi下载");
		}
	}

	/**
	 * A static reader for code without an instance. It refreshes Env.OFFLINE_SETTING from the row
	 * and returns it. On an exception, or when the row is missing, it returns whatever the cache
	 * held before, for example close_offline from an earlier read.
	 */
	public static String findNetworkStatus() {
		Cursor cursor = null;
		SQLiteDatabase database = Env.dbHelper.getReadableDatabase();
		try {
			cursor = database.rawQuery("select * from app_info where name='offline_status'", null);
			if (cursor.moveToNext()) {
				if (cursor.getCount() > 0) {
					Env.OFFLINE_SETTING = cursor.getString(cursor.getColumnIndex("value"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return Env.OFFLINE_SETTING;
	}
	
	/**
	 * Seeds the offline_status row with close_offline only when no row exists, so repeated calls
	 * add no duplicate and keep a stored wifi. updateNetworkStatus issues only an UPDATE, so the
	 * row must already exist for a change to persist.
	 */
	public static void defaultNetworkSetting() {
		Cursor cursor = null;
		SQLiteDatabase database = Env.dbHelper.getWritableDatabase();
		try {
			cursor = database.rawQuery("select * from app_info where name='offline_status'", null);
			if (!cursor.moveToFirst()) {
				database.execSQL("insert into app_info(name,value) values(?,?)", new String[] {"offline_status", "close_offline"});
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * One listener shared by every row, which dispatches on the clicked view's id; an id not
	 * listed does nothing.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.loginPconline:
				loginPconline();
				break;

			case R.id.bindSina:
				bindSina();
				break;

			case R.id.bindQQ:
				bindQQ();
				break;

			case R.id.bindRenren:
				bindRenren();
				break;

			case R.id.offlineDownload:
				offlineDownload();
				break;

			case R.id.pushNotification:
				pushNotification();
				break;

			case R.id.gesturesswitch:
				gesturesStatusOperate();
				break;

			case R.id.imgswitch:
				loadImgStatusOperate();
				break;

			case R.id.fullscreenswitch:
				fullscreenStatusOperate();
				break;

			case R.id.checkUpdate:
				checkUpdate();
				break;

			case R.id.feedback:
				feedback();
				break;

			case R.id.aboutPconline:
				aboutPconline();

				break;

			case R.id.clean_cache:
				cleanCache();
				break;
			}
		}
	};

	/**
	 * what 0 comes from UpdataListener and shows the up-to-date toast; what 1 comes from
	 * initFeedback and shows the badge when arg1 is 1, hiding it otherwise.
	 */
	private Handler handerUpdate=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				Toast.makeText(PconlineSetting.this, "当前已经最新版本,无需更新", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				if(msg.arg1==1){
					newFeedback.setVisibility(View.VISIBLE);
				}else{
					newFeedback.setVisibility(View.GONE);
				}
				break;
			}
			super.handleMessage(msg);
		}
		
	};
	/**
	 * The result of the check arrives through a new UpdataListener, which autoUpdates on a new
	 * version or posts what 0 to handerUpdate.
	 */
	private void checkUpdate() {
		MFUpdateService.check(this, new UpdataListener(), false, false);
	}

	/**
	 * Hides the badge before leaving. It appears again only when initFeedback runs, and that is
	 * called only from initViews.
	 */
	private void feedback(){
		
		newFeedback.setVisibility(View.GONE);
		startActivity(new Intent(this,MoreSuggestionActivity.class));
	}
	
	/**
	 * appID 9 opens MoreAboutAutoShowActivity; every other appID opens MoreAboutActivity.
	 */
	private void aboutPconline() {
		if(Env.appID==9){
			startActivity(new Intent(this,MoreAboutAutoShowActivity.class));	
		}else{
			startActivity(new Intent(this, MoreAboutActivity.class));
		}
		
	}

	/**
	 * Asks for confirmation first. The positive button only starts MoreCacheActivity, and nothing
	 * is cleared in this method.
	 */
	private void cleanCache() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("清除缓存").setMessage("您确定清除所有的缓存吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				Intent intent = new Intent(PconlineSetting.this, MoreCacheActivity.class);
				startActivity(intent);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * A logged-in tap opens the logout dialog; otherwise LoginActivity starts for a result, and
	 * the row is redrawn by onResume on return.
	 */
	private void loginPconline() {
		if (PassportService.isLogin()) {
			logout(R.id.loginPconline);
		} else {
			startActivityForResult(new Intent(this, LoginActivity.class), LOGINPCONLINE_REQUESTCODE);
		}
	}

	/**
	 * A bound tap offers logout. Otherwise auth starts for platform 1, and on success platform 1
	 * is marked selected. The context passed to the callback is then finished, so it must be an
	 * Activity or the cast throws.
	 */
	private void bindSina() {
		if (MFSnsUtil.isAuthorized(this, 1)) {
			logout(R.id.bindSina);
		} else {
			MFSnsService.auth(this, 1, new MFSnsAuthListener() {
				@Override
				public void onSucceeded(Context context, MFSnsUser user) {
					MFSnsUtil.savePlatformSelected(PconlineSetting.this, 1, "on");
					SimpleToast.show(PconlineSetting.this, "登录成功，已绑定分享到新浪微博", Toast.LENGTH_SHORT);
					((Activity) context).finish();
				}
			});
		}
	}

	/**
	 * On success, the to_tencent preference is set and platforms 2 and 3 are both marked selected.
	 * To match this, the logout branch for this row signs out of both 3 and 2.
	 */
	private void bindQQ() {
		if (MFSnsUtil.isAuthorized(this, 3)) {
			logout(R.id.bindQQ);
		} else {
			MFSnsService.auth(this, 3, new MFSnsAuthListener() {
				@Override
				public void onSucceeded(Context context, MFSnsUser user) {
					// 设置腾讯微博绑定状态
					savePlatformSelected("on");
					MFSnsUtil.savePlatformSelected(PconlineSetting.this, 2, "on");
					MFSnsUtil.savePlatformSelected(PconlineSetting.this, 3, "on");
					SimpleToast.show(PconlineSetting.this, "登录成功，已绑定分享到腾讯微博和QQ空间", Toast.LENGTH_SHORT);
					((Activity) context).finish();
				}
			});
		}
	}

	/**
	 * Same flow as bindSina, for platform 4.
	 */
	private void bindRenren() {
		if (MFSnsUtil.isAuthorized(this, 4)) {
			logout(R.id.bindRenren);
		} else {
			MFSnsService.auth(this, 4, new MFSnsAuthListener() {
				@Override
				public void onSucceeded(Context context, MFSnsUser user) {
					MFSnsUtil.savePlatformSelected(PconlineSetting.this, 4, "on");
					SimpleToast.show(PconlineSetting.this, "登录成功，已绑定分享到人人网", Toast.LENGTH_SHORT);
					((Activity) context).finish();
				}
			});
		}
	}

	/**
	 * Writes to_tencent_state in the to_tencent preference file. Mode 0 is Context.MODE_PRIVATE,
	 * and commit writes synchronously.
	 */
	private void savePlatformSelected(String status) {
		SharedPreferences sharedPreferences = getSharedPreferences("to_tencent", 0);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("to_tencent_state", status);
		editor.commit();
	}

	/**
	 * Turning Wi-Fi download on goes through a confirmation dialog, but turning it off, when the
	 * cached value is wifi, happens at once with no dialog.
	 */
	private void offlineDownload() {
		if (!"wifi".equals(Env.OFFLINE_SETTING)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("请确认网络状态")
					.setMessage("当开启Wi-Fi自动下载功能时，客户端会在Wi-Fi环境下定时更新最新的资讯文章，不会产生3G流量。是否确定打开Wi-Fi自动下载功能？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// This also refreshes Env.OFFLINE_SETTING to wifi, so the next tap
							// takes the turn-off branch.
							updateNetworkStatus("offline_status", "wifi");
							offlineDownloadState.setText("Wi-Fi下载");
							// Schedules the recurring offline alarm, then starts OfflineService at
							// once with the extra type set to 1.
							OfflineService.startAlarm(PconlineSetting.this);
							Intent intent = new Intent(PconlineSetting.this, OfflineService.class);
							intent.putExtra("type", 1);
							startService(intent);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		} else {
			updateNetworkStatus("offline_status", "close_offline");
			offlineDownloadState.setText("手动下载");
		}
	}

	/**
	 * Updates the row and then reads it back, so Env.OFFLINE_SETTING matches what was stored. If
	 * the row is missing, the UPDATE changes nothing and the cache keeps its old value, and the
	 * success toast still shows.
	 */
	private void updateNetworkStatus(String name, String status) {
		Cursor cursor = null;
		SQLiteDatabase database = Env.dbHelper.getWritableDatabase();

		try {
			// The bind array order of status then name matches the placeholders value=? then
			// name=?.
			database.execSQL("update app_info set value=? where name=? ", new String[] { status, name });
			cursor = database.rawQuery("select * from app_info where name=?", new String[] { name });
			if (cursor.moveToNext()) {
				if (cursor.getCount() > 0) {
					Env.OFFLINE_SETTING = cursor.getString(cursor.getColumnIndex("value"));
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		Toast.makeText(getApplicationContext(), "设置成功!", Toast.LENGTH_SHORT).show();
	}

	/**
	 * An empty or yes status stops push in both PushStatusUtils and MFPNService; no starts it in
	 * both and starts AlarmPushService. Any other value changes nothing, but the toast and redraw
	 * still happen, and initPushStatus redraws from the stored value.
	 */
	private void pushNotification() {
		pushStatus = PushStatusUtils.getPushStatus(getApplicationContext());
		if ("yes".equals(pushStatus) || "".equals(pushStatus)) {
			PushStatusUtils.stopPush(getApplicationContext());
			MFPNService.setPushStatus(getApplicationContext(), false);
			MFPNService.stopPushService(getApplicationContext());			
		} else if ("no".equals(pushStatus)) {
			PushStatusUtils.startPush(getApplicationContext());
			MFPNService.setPushStatus(getApplicationContext(), true);
			// The enable event is reported to Mofang only when PushStatusUtils.isCount is true.
			if (PushStatusUtils.isCount(getApplicationContext())) {
				Mofang.onEvent(this, "PushService_Enable");
			}
			AlarmPushService pushService=new AlarmPushService(getApplicationContext());
			pushService.startPushService();
		}
		pushStatus = PushStatusUtils.getPushStatus(getApplicationContext());
		Toast.makeText(getApplicationContext(), "设置成功!", Toast.LENGTH_SHORT).show();
		initPushStatus();
	}

	/**
	 * An empty status is treated as yes and flipped to no; any value other than yes, empty or no
	 * is left unchanged before the toast and redraw.
	 */
	private void gesturesStatusOperate() {
		gesturesStatus = GesturesStatusUtils.getGesturesStatus(getApplicationContext());
		if ("yes".equals(gesturesStatus) || "".equals(gesturesStatus)) {
			GesturesStatusUtils.setGesturesStatus(getApplicationContext(), "no");
		} else if ("no".equals(gesturesStatus)) {
			GesturesStatusUtils.setGesturesStatus(getApplicationContext(), "yes");
		}
		Toast.makeText(getApplicationContext(), "设置成功!", Toast.LENGTH_SHORT).show();
		initGesturesStatus();
	}

	/**
	 * Same flip rules as the gesture switch. Switching to yes shows its own toast instead of the
	 * generic success one.
	 */
	private void loadImgStatusOperate() {
		loadImgStatus = LoadImgStatusUtils.getLoadImgStatus(getApplicationContext());
		if ("yes".equals(loadImgStatus) || "".equals(loadImgStatus)) {
			LoadImgStatusUtils.setLoadImgStatus(getApplicationContext(), "no");
			Toast.makeText(getApplicationContext(), "设置成功!", Toast.LENGTH_SHORT).show();
			initLoadImgStatus();
		} else if ("no".equals(loadImgStatus)) {
			LoadImgStatusUtils.setLoadImgStatus(getApplicationContext(), "yes");
			Toast.makeText(getApplicationContext(), "2G/3G网络下文章纯文字显示!", Toast.LENGTH_SHORT).show();
			initLoadImgStatus();
		}
	}

	/**
	 * Same flip rules as the gesture switch, using FullscreenStatusUtils.
	 */
	private void fullscreenStatusOperate() {
		fullScreenStatus = FullscreenStatusUtils.getFullscreenStatus(getApplicationContext());
		if ("yes".equals(fullScreenStatus) || "".equals(fullScreenStatus)) {
			FullscreenStatusUtils.setFullscreenStatus(getApplicationContext(), "no");
		} else if ("no".equals(fullScreenStatus)) {
			FullscreenStatusUtils.setFullscreenStatus(getApplicationContext(), "yes");
		}
		Toast.makeText(getApplicationContext(), "设置成功!", Toast.LENGTH_SHORT).show();
		initFullScreenStatus();
	}

	/**
	 * Every row gets the same listener, including checkUpdate and feedback when they are hidden; a
	 * hidden row just never receives a tap.
	 */
	private void setViewsItemListener() {

		loginPconline.setOnClickListener(onClickListener);
		bindSina.setOnClickListener(onClickListener);
		bindQQ.setOnClickListener(onClickListener);
		bindRenren.setOnClickListener(onClickListener);

		offlineDownload.setOnClickListener(onClickListener);

		pushNotification.setOnClickListener(onClickListener);
		gesturesswitch.setOnClickListener(onClickListener);
		imgSwitch.setOnClickListener(onClickListener);
		fullscreenswitch.setOnClickListener(onClickListener);
		checkUpdate.setOnClickListener(onClickListener);
		feedback.setOnClickListener(onClickListener);

		aboutPconline.setOnClickListener(onClickListener);

		cleanCache.setOnClickListener(onClickListener);
	}

	/**
	 * Shows a logout or cancel dialog, and the row id picks which account to sign out. The
	 * passport branch has no success check or toast, while each SNS branch toasts success or
	 * failure and redraws its row only on success.
	 */
	private void logout(final int id) {
		new AlertDialog.Builder(this).setTitle("请选择操作").setPositiveButton("注销", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (id == R.id.loginPconline) {
					PassportService.loginOut();
					initLoginPconline();
				} else if (id == R.id.bindSina) {
					if (MFSnsUtil.loginOut(PconlineSetting.this, 1)) {
						Toast.makeText(PconlineSetting.this, "注销成功!", Toast.LENGTH_SHORT).show();
						initBindSina();

					} else {
						Toast.makeText(PconlineSetting.this, "抱歉,注销失败!", Toast.LENGTH_SHORT).show();
					}
				} else if (id == R.id.bindQQ) {
					// The && short-circuits, so if signing out of platform 3 fails, platform 2 is
					// not attempted and the failure toast shows.
					if (MFSnsUtil.loginOut(PconlineSetting.this, 3) && MFSnsUtil.loginOut(PconlineSetting.this, 2)) {
						Toast.makeText(PconlineSetting.this, "注销成功!", Toast.LENGTH_SHORT).show();
						initBindQQ();
					} else {
						Toast.makeText(PconlineSetting.this, "抱歉,注销失败!", Toast.LENGTH_SHORT).show();
					}
				} else if (id == R.id.bindRenren) {
					if (MFSnsUtil.loginOut(PconlineSetting.this, 4)) {
						Toast.makeText(PconlineSetting.this, "注销成功!", Toast.LENGTH_SHORT).show();
						initBindRenren();
					} else {
						Toast.makeText(PconlineSetting.this, "抱歉,注销失败!", Toast.LENGTH_SHORT).show();
					}

				}
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}

		}).show();
	}

	/**
	 * A new UpdataListener is made for each checkUpdate, and each one takes a single Message from
	 * handerUpdate when it is built. Both the no-update and failure callbacks send what 0, so a
	 * failed check shows the same toast as being up to date.
	 */
	private class UpdataListener implements MFUpdateListener {
		
		Message message=handerUpdate.obtainMessage();
		@Override
		public void onDetectedNewVersion(Activity activity, int newVersionCode,
				String newVersionName, String newVersionDescription,
				String updateUrl) {
			// On a new version, the update is handed to MFUpdateService with the app name string
			// and download icon resources.
			MFUpdateService
					.autoUpdate(activity, R.string.app_name, R.drawable.app_download);
		}

		@Override
		public void onDetectedNothing(Activity activity) {
			message.what=0;
			handerUpdate.sendMessage(message);
		}

		@Override
		public void onFailed(Activity activity) {
			message.what=0;
			handerUpdate.sendMessage(message);
		}

		@Override
		public void onPerformUpdate(Activity activity, int newVersionCode,
				String newVersionName, String newVersionDescription,
				String updateUrl) {
			
		}

		@Override
		public void onWifiOff(Activity activity) {
			
		}
	};

}
