/*
 * Lets the user edit share text and post it to up to four social platforms, or hand it to WeChat,
 * from one screen. The Intent's "content" extra seeds the text, the image and the character
 * budget. Each platform row holds one of three states: not authorized, authorized, or authorized
 * and selected. The state is rebuilt from authorization checks plus SharedPreferences every time a
 * row is tapped. Submit starts a worker thread that posts to every selected platform in turn, then
 * a Handler reports the outcome through a toast and the optional static listener and closes the
 * Activity. A remote image is downloaded once to a single private cache file, and both sharing
 * paths wait until that download finishes.
 */
package com.velrelin.android.develop.sns.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrelin.android.develop.sns.MFSnsAuthListener;
import com.velrelin.android.develop.sns.MFSnsConfig;
import com.velrelin.android.develop.sns.MFSnsHttpUtil;
import com.velrelin.android.develop.sns.MFSnsService;
import com.velrelin.android.develop.sns.MFSnsShareContent;
import com.velrelin.android.develop.sns.MFSnsShareListener;
import com.velrelin.android.develop.sns.MFSnsUser;
import com.velrelin.android.develop.sns.MFSnsUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.File;

public class MFSnsUploadActivity extends Activity {
	private EditText contentEditText = null;				// 分享内容输入框
	private TextView countTextView = null;					// 剩余可输入字符提示
	private ProgressBar weiboShareProgressBar = null;		// 进度条
	private TextView title, subimt;
	/** 是否是网络图片 */
	private boolean isHttpImage = false;
	/** 网络图片是否下载完成 */
	private boolean imageDownDone = false;
	/** 腾讯微博状态 */
	private int qq_weibo_state = 0;
	/** QQ空间状态 */
	private int qq_qzone_state = 0;
	/** 人人网状态 */
	private int renren_state = 0;
	/** 新浪微博状态 */
	private int sina_state = 0;
	/** 腾讯微博 图标 */
	private ImageView qq_weibo_img = null;
	/** 腾讯微博 选框 */
	private ImageView qq_weibo_selected_img = null;
	/** 腾讯微博 文字 */
	private TextView qq_weibo_text = null;
	/** 腾讯微博 布局 */
	private RelativeLayout qq_weibo_layout = null;
	/** QQ空间 图标 */
	private ImageView qq_qzone_img = null;
	/** QQ空间 选框 */
	private ImageView qq_qzone_selected_img = null;
	/** QQ空间 文字 */
	private TextView qq_qzone_text = null;
	/** QQ空间 布局 */
	private RelativeLayout qq_qzone_layout = null;
	/** 新浪微博 图标 */
	private ImageView sina_img = null;
	/** 新浪微博 选框 */
	private ImageView sina_selected_img = null;
	/** 新浪微博 文字 */
	private TextView sina_text = null;
	/** 新浪微博 布局 */
	private RelativeLayout sina_layout = null;
	/** 人人网 图标 */
	private ImageView renren_img = null;
	/** 人人网 选框 */
	private ImageView renren_selected_img = null;
	/** 人人网 文字 */
	private TextView renren_text = null;
	/** 人人网布局 */
	private RelativeLayout renren_layout = null;
	/** 微信 */
	private RelativeLayout weixin_layout = null;
	/** 微信接口 */
	private IWXAPI api = null;
	
	/** 传递过来的分享数据 */
	private MFSnsShareContent contentMessage;
	
	/** 腾讯微博的分享结果 */
	private String qq_weibo_result = "";
	/** QQ 空间的分享结果 */
	private String qq_qzone_result = "";
	/** 人人网的分享结果 */
	private String renren_result = "";
	/** 新浪微博的分享结果 */
	private String sina_result = "";
	
	/** 主动设置的分享监听 */
	private static MFSnsShareListener shareListener = null;
	
	/**
	 * Static, so one listener is shared by every instance of this Activity and stays set after it
	 * finishes; set it before launching. The four platform callbacks fire only for results equal
	 * to "mf_share_success", while the WeChat callback fires from WeiXinClick.
	 */
	public static void setShareListener(MFSnsShareListener shareListener) {
		MFSnsUploadActivity.shareListener = shareListener;
	}

	/** 初始化状态 */
	private static final int STATE_NONE = 0;
	/** 已认证状态 */
	private static final int STATE_AUTHORIZE = 1;
	/** 已选中状态 */
	private static final int STATE_SELECTED = 2;

	/** 文本最大长度（全角） */
	private int contentlength = 140;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Layouts, views and drawables are looked up by name through MFSnsConfig.getIdByReflection
		// rather than through R constants, so these resource names must exist in the host app.
		setContentView(MFSnsConfig.getIdByReflection(this, "layout", "velrelin_weibo_share_activity"));
		initView();
		// The WeChat API object is created after initView, but it is only used when the WeChat row
		// is tapped, so this order is enough.
		api = WXAPIFactory.createWXAPI(this, MFSnsConfig.CONSUMER_WEIXIN_APPID, true);
		api.registerApp(MFSnsConfig.CONSUMER_WEIXIN_APPID);
	}

	/**
	 * Requires the launching Intent to carry a MFSnsShareContent under "content"; without it the
	 * first getter call below fails.
	 */
	private void initView() {
		// 取出传递过来的分享数据
		contentMessage = (MFSnsShareContent) getIntent().getSerializableExtra("content");
		// 替换文本最大长度
		if (contentMessage.getQqWeiboHideContent() != null) {
			// The 140-character budget is reduced by the hidden suffix that gets appended when
			// sending, with the Tencent Weibo suffix taking priority when present. For example, a
			// suffix measuring 20 full-width characters leaves 120 for the user.
			contentlength -= MFSnsUtil.lengthOfQuanJiao(contentMessage.getQqWeiboHideContent());
		} else {
			contentlength -= MFSnsUtil.lengthOfQuanJiao(contentMessage.getHideContent());
		}
		// 赋值
		title = (TextView) findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_title"));
		subimt = (TextView) findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_weibo_share_activity_submit"));
		contentEditText = (EditText) findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_weibo_share_activity_content"));
		weiboShareProgressBar = (ProgressBar) findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_weibo_share_refresh_loadprogress"));
		// Text is set before the TextWatcher is attached further down, so this setText does not
		// trigger the watcher, and the initial count has to be computed by hand below.
		contentEditText.setText(contentMessage.getContent());
		// Only a non-empty image string is loaded; an http prefix starts a background download,
		// while anything else is treated as a local file path.
		if (contentMessage.getImage() != null && !"".equals(contentMessage.getImage())) {
			setImage(contentMessage.getImage());
		}
		countTextView = (TextView) findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_weibo_share_count"));
		int textLength = contentEditText.getText().toString().length();
		// With a budget of 120 and 125 prefilled characters, this shows "已超过5字" in red; with 100
		// characters it shows "还可以输入20字" in grey.
		if (contentlength - textLength <= 0) {
			countTextView.setText("已超过" + (textLength - contentlength) + "字");
			countTextView.setTextColor(Color.parseColor("#CF1111"));
		} else {
			countTextView.setText("还可以输入" + (contentlength - contentEditText.getText().toString().length()) + "字");
			countTextView.setTextColor(Color.parseColor("#B3B3B3"));
		}
		// 设置平台图标
		qq_weibo_img = (ImageView) findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_qq_weibo_img"));
		qq_weibo_selected_img = (ImageView) findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_qq_weibo_selected_img"));
		qq_weibo_text = (TextView) findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_qq_weibo_text"));
		qq_weibo_layout = (RelativeLayout) findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_qq_weibo_layout"));
		// All four platform rows, the WeChat row and the submit button share the one click
		// listener, which tells them apart by view id.
		qq_weibo_layout.setOnClickListener(listener);
		qq_qzone_img = (ImageView) findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_qq_qzone_img"));
		qq_qzone_selected_img = (ImageView) findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_qq_qzone_selected_img"));
		qq_qzone_text = (TextView) findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_qq_qzone_text"));
		qq_qzone_layout = (RelativeLayout) findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_qq_qzone_layout"));
		qq_qzone_layout.setOnClickListener(listener);
		sina_img = (ImageView) findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_sina_img"));
		sina_selected_img = (ImageView) findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_sina_selected_img"));
		sina_text = (TextView) findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_sina_text"));
		sina_layout = (RelativeLayout) findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_sina_layout"));
		sina_layout.setOnClickListener(listener);
		renren_img = (ImageView) findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_renren_img"));
		renren_selected_img = (ImageView) findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_renren_selected_img"));
		renren_text = (TextView) findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_renren_text"));
		renren_layout = (RelativeLayout) findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_renren_layout"));
		renren_layout.setOnClickListener(listener);
		weixin_layout = (RelativeLayout) findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_weixin_layout"));
		weixin_layout.setOnClickListener(listener);
		contentEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Counts UTF-16 chars of the raw, untrimmed text, while submit checks the trimmed
				// length, so trailing spaces can show as over the limit yet still be accepted.
				int length = contentEditText.getText().toString().length();
				if (length > contentlength) {
					countTextView.setText("已超过" + (length - contentlength) + "字");
					countTextView.setTextColor(Color.parseColor("#CF1111"));
				} else {
					countTextView.setText("还可以输入" + (contentlength - length) + "字");
					countTextView.setTextColor(Color.parseColor("#B3B3B3"));
				}
			}
		});
		subimt.setOnClickListener(listener);
		// Pulls each platform's persisted state into its state field and sets its icons, so the
		// screen opens showing the last choices the user made.
		initQQWeiboState();
		initQQQzoneState();
		initSinaState();
		initRenrenState();
	}
	/** 点击事件 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			// Ids come from a reflection lookup at run time rather than from constants, so the
			// dispatch is an if/else chain instead of a switch.
			if (viewId == MFSnsConfig.getIdByReflection(MFSnsUploadActivity.this, "id", "velrelin_qq_weibo_layout")) {
				QQWeiBoClick();
			} else if (viewId == MFSnsConfig.getIdByReflection(MFSnsUploadActivity.this, "id", "velrelin_qq_qzone_layout")) {
				QQQzoneClick();
			} else if (viewId == MFSnsConfig.getIdByReflection(MFSnsUploadActivity.this, "id", "velrelin_sina_layout")) {
				SinaClick();
			} else if (viewId == MFSnsConfig.getIdByReflection(MFSnsUploadActivity.this, "id", "velrelin_renren_layout")) {
				RenRenClick();
			} else if (viewId == MFSnsConfig.getIdByReflection(MFSnsUploadActivity.this, "id", "velrelin_weibo_share_activity_submit")) {
				submit();
			} else if (viewId == MFSnsConfig.getIdByReflection(MFSnsUploadActivity.this, "id", "velrelin_weixin_layout")) {
				WeiXinClick();
			}
		}
	};
    /** 设置腾讯微博图标 */
	private void initQQWeiboState() {
    	// checkPlatformState returns only 0, 1 or 2, so exactly one branch runs. Each of the four
    	// init*State methods copies the tag into its state field, which submit and the send thread
    	// read, then picks the unauth or auth icon, the selection box and a grey or dark label.
    	int qq_weibo_tag = checkPlatformState(2);	//0初始状态，1已鉴权状态，2选中状态
    	if(qq_weibo_tag == 0){
    		qq_weibo_state = 0;
    		qq_weibo_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_qq_weibo_unauth"));
    		qq_weibo_selected_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_platform_unselected"));
    		qq_weibo_text.setTextColor(Color.parseColor("#9F9F9F"));
    	}else if(qq_weibo_tag == 1){
    		qq_weibo_state = 1;
    		qq_weibo_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_qq_weibo_auth"));
    		qq_weibo_selected_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_platform_unselected"));
    		qq_weibo_text.setTextColor(Color.parseColor("#404040"));
    	}else if(qq_weibo_tag == 2){
    		qq_weibo_state = 2;
    		qq_weibo_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_qq_weibo_auth"));
    		qq_weibo_selected_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_platform_selected"));
    		qq_weibo_text.setTextColor(Color.parseColor("#404040"));
    	}
    }
    /** 设置QQ空间图标 */
    private void initQQQzoneState(){
    	int qq_qzone_tag = checkPlatformState(3);
    	if(qq_qzone_tag == 0){
    		qq_qzone_state = 0;
    		qq_qzone_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_qq_qzone_unauth"));
    		qq_qzone_selected_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_platform_unselected"));
    		qq_qzone_text.setTextColor(Color.parseColor("#9F9F9F"));
    	}else if(qq_qzone_tag == 1) {
    		qq_qzone_state = 1;
    		qq_qzone_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_qq_qzone_auth"));
    		qq_qzone_selected_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_platform_unselected"));
    		qq_qzone_text.setTextColor(Color.parseColor("#404040"));
    	}else if(qq_qzone_tag == 2) {
    		qq_qzone_state = 2;
    		qq_qzone_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_qq_qzone_auth"));
    		qq_qzone_selected_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_platform_selected"));
    		qq_qzone_text.setTextColor(Color.parseColor("#404040"));
    	}
    }
    /** 设置新浪微博图标 */
	private void initSinaState() {
    	int sina_tag = checkPlatformState(1);
    	if(sina_tag == 0){
    		sina_state = 0;
    		sina_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_sina_unauth"));
    		sina_selected_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_platform_unselected"));
    		sina_text.setTextColor(Color.parseColor("#9F9F9F"));
    	}else if(sina_tag == 1){
    		sina_state = 1;
    		sina_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_sina_auth"));
    		sina_selected_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_platform_unselected"));
    		sina_text.setTextColor(Color.parseColor("#404040"));
    	}else if(sina_tag == 2){
    		sina_state = 2;
    		sina_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_sina_auth"));
    		sina_selected_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_platform_selected"));
    		sina_text.setTextColor(Color.parseColor("#404040"));
    	}
    }
    /** 设置人人网图标 */
    private void initRenrenState(){
    	int renren_tag = checkPlatformState(4);
    	if(renren_tag == 0){
    		renren_state = 0;
    		renren_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_renren_unauth"));
    		renren_selected_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_platform_unselected"));
    		renren_text.setTextColor(Color.parseColor("#9F9F9F"));
    	}else if(renren_tag == 1){
    		renren_state = 1;
    		renren_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_renren_auth"));
    		renren_selected_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_platform_unselected"));
    		renren_text.setTextColor(Color.parseColor("#404040"));
    	}else if(renren_tag == 2){
    		renren_state = 2;
    		renren_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_renren_auth"));
    		renren_selected_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_platform_selected"));
    		renren_text.setTextColor(Color.parseColor("#404040"));
    	}
    }
    /** 点击新浪微博 */
	private void SinaClick() {
		// Tapping cycles through the states: unauthorized starts the auth flow, authorized marks
		// the platform selected, and selected turns it off. Each branch stores the choice and then
		// re-reads the state to redraw the row.
		int tag = checkPlatformState(1);
		if (tag == 0) {
			MFSnsAuthListener listener = new MFSnsAuthListener() {
				@Override
				public void onSucceeded(Context context, MFSnsUser openUser) {
					// Runs only when auth succeeds. It stores the selection as "on", closes the
					// Activity passed in as the callback context, and redraws this row.
					MFSnsUtil.savePlatformSelected(MFSnsUploadActivity.this, 1, "on");
					((Activity) context).finish();
					showToast("登录成功，已绑定分享到新浪微博");
					initSinaState();
				}
			};
			// Platform codes used throughout this class are 1 for Sina Weibo, 2 for Tencent Weibo,
			// 3 for QQ Zone and 4 for Renren.
			MFSnsService.auth(this, 1, listener);
		} else if (tag == 1) {
			MFSnsUtil.savePlatformSelected(this, 1, "on");
			showToast("已绑定分享到新浪微博");
			initSinaState();
		} else if (tag == 2) {
			MFSnsUtil.savePlatformSelected(this, 1, "off");
			showToast("已取消分享到新浪微博");
			initSinaState();
		}
	}
	/** 点击腾讯微博 */
	private void QQWeiBoClick(){
		int tag = checkPlatformState(2);
		if (tag == 0) {
			MFSnsAuthListener listener = new MFSnsAuthListener() {
				@Override
				public void onSucceeded(Context context, MFSnsUser openUser) {
					MFSnsUtil.savePlatformSelected(MFSnsUploadActivity.this, 2, "on");
					// Besides the per-platform selection, this also writes "on" to the separate
					// "to_tencent" preference through the private savePlatformSelected.
					savePlatformSelected("on");
					((Activity) context).finish();
					showToast("登录成功，已绑定分享到腾讯微博");
					// Unlike the Sina and Renren callbacks, this redraws both the Tencent Weibo
					// and QQ Zone rows.
					initQQWeiboState();
					initQQQzoneState();
				}
			};
			MFSnsService.auth(this, 2, listener);
		} else if (tag == 1) {
			MFSnsUtil.savePlatformSelected(this, 2, "on");
			showToast("已绑定分享到腾讯微博");
			initQQWeiboState();
		} else if (tag == 2) {
			MFSnsUtil.savePlatformSelected(this, 2, "off");
			showToast("已取消分享到腾讯微博");
			initQQWeiboState();
		}
	}
	/** 点击QQ空间 */
	private void QQQzoneClick(){
		int tag = checkPlatformState(3);
		if (tag == 0) {
			MFSnsAuthListener listener = new MFSnsAuthListener() {
				@Override
				public void onSucceeded(Context context, MFSnsUser openUser) {
					MFSnsUtil.savePlatformSelected(MFSnsUploadActivity.this, 3, "on");
					// Same as the Tencent Weibo callback: it also writes "to_tencent" and redraws
					// both Tencent rows.
					savePlatformSelected("on");
					((Activity) context).finish();
					showToast("登录成功，已绑定分享到QQ空间");
					initQQWeiboState();
					initQQQzoneState();
				}
			};
			MFSnsService.auth(this, 3, listener);
		} else if (tag == 1) {
			MFSnsUtil.savePlatformSelected(this, 3, "on");
			showToast("已绑定分享到QQ空间");
			initQQQzoneState();
		} else if (tag == 2) {
			MFSnsUtil.savePlatformSelected(this, 3, "off");
			showToast("已取消分享到QQ空间");
			initQQQzoneState();
		}
	}
	/** 点击人人网 */
	private void RenRenClick(){
		int tag = checkPlatformState(4);
		if (tag == 0) {
			MFSnsAuthListener listener = new MFSnsAuthListener() {
				@Override
				public void onSucceeded(Context context, MFSnsUser openUser) {
					MFSnsUtil.savePlatformSelected(MFSnsUploadActivity.this, 4, "on");
					((Activity) context).finish();
					showToast("登录成功，已绑定分享到人人网");
					initRenrenState();
				}
			};
			MFSnsService.auth(this, 4, listener);
		} else if (tag == 1) {
			MFSnsUtil.savePlatformSelected(this, 4, "on");
			showToast("已绑定分享到人人网");
			initRenrenState();
		} else if (tag == 2) {
			MFSnsUtil.savePlatformSelected(this, 4, "off");
			showToast("已取消分享到人人网");
			initRenrenState();
		}
	}
	/** 点击微信 */
	private void WeiXinClick(){
		// Blocks WeChat sharing until a remote image has finished downloading, because the
		// thumbnail is read from the cache file.
		if (isHttpImage && !imageDownDone) {
			showToast("图片尚未下载完成，请稍等");
			return;
		}
		File imageFile = null;
		// A remote image is read from the shared cache path, and a local one straight from the
		// given path; with no image, the message goes out without a thumbnail.
		if (contentMessage.getImage() != null) {
			if (isHttpImage) {
				imageFile = new File(getCachUrl());
			} else {
				imageFile = new File(contentMessage.getImage());
			}
		}
		// The share goes out as a web page link to the wap URL, with title, optional description
		// and thumbnail attached to the media message.
		WXWebpageObject webpageObject = new WXWebpageObject();
		webpageObject.webpageUrl = contentMessage.getWapUrl();
		WXMediaMessage mediaMessage = new WXMediaMessage();
		if (imageFile != null) {
			// 缩略图
			mediaMessage.setThumbImage(MFSnsUtil.extractThumbNail(imageFile.getPath(), 150, 150, true));
		}
		mediaMessage.title = contentMessage.getTitle();
		if (contentMessage.getDescription() != null) {
			mediaMessage.description = contentMessage.getDescription();
		}
		mediaMessage.mediaObject = webpageObject;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the request's transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = mediaMessage;
		// Scene 0 is passed as the target for the request.
		req.scene = 0;
		api.sendReq(req);
		// The listener is told right after the request is handed to the WeChat API, not when
		// WeChat replies, and this Activity stays open.
		if (shareListener != null) {
			shareListener.onWeiXinSucceeded(MFSnsUploadActivity.this);
		}
	}
	/** 提交分享内容 */
	private void submit() {
		// Checks run in order, and only the first failing one shows its toast: network, image
		// download, at least one selected platform, non-empty trimmed text, then trimmed length
		// within contentlength.
		if (MFSnsHttpUtil.isNetworkAvailable(this)) {
			if (isHttpImage && !imageDownDone) {
				showToast("图片尚未下载完成，请稍等");
			} else if (qq_weibo_state != STATE_SELECTED && qq_qzone_state != STATE_SELECTED && sina_state != STATE_SELECTED && renren_state != STATE_SELECTED) {
				showToast("请至少选择一个分享平台");
			} else if (contentEditText.getText().toString() == null || "".equals(contentEditText.getText().toString().trim())) {
				showToast("内容不能为空");
			} else if (contentEditText.getText().toString() != null
					&& contentEditText.getText().toString().trim().length() <= contentlength) {
				weiboShareProgressBar.setVisibility(View.VISIBLE);
				// Submit stays disabled and the spinner visible until the handler runs, which
				// prevents a second tap while sending.
				subimt.setEnabled(false);
				// sendThread is a single Thread created with the Activity, and the handler
				// finishes the Activity once the send completes.
				sendThread.start();
			} else {
				showToast("字数超过限制");
			}
		} else {
			showToast("没有找到可用网络");
		}
	}
	/** 发送分享内容 */
	private Thread sendThread = new Thread(new Runnable() {
		public void run() {
			// Runs on the worker thread and posts to each selected platform one after another, in
			// the order Tencent Weibo, QQ Zone, Sina, Renren. Each result field is written only if
			// its platform was sent, so unsent platforms keep "".
			if (qq_weibo_state == STATE_SELECTED) {
				qq_weibo_result = sendToPlatform(2);
			}
			if (qq_qzone_state == STATE_SELECTED) {
				qq_qzone_result = sendToPlatform(3);
			}
			if (sina_state == STATE_SELECTED) {
				sina_result = sendToPlatform(1);
			}
			if (renren_state == STATE_SELECTED) {
				renren_result = sendToPlatform(4);
			}
			// The handler does not read the message contents; arriving at all is the signal that
			// every send has finished.
			Message msg = new Message();
			msg.obj = "result";
			doresult.sendMessage(msg);
		}
	});
	/** 获取结果 */
	private Handler doresult = new Handler() {
		// Runs on the thread that created the Handler, which is the UI thread here, so it can
		// touch views and show toasts.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			weiboShareProgressBar.setVisibility(View.GONE);
			subimt.setEnabled(true);
			if (shareListener != null) {
				// Only the exact string "mf_share_success" counts as success; any other non-empty
				// result counts as a failure below.
				if (qq_weibo_result.equals("mf_share_success")) {
					shareListener.onTencentWeiBoSucceeded(MFSnsUploadActivity.this);
				}
				if (qq_qzone_result.equals("mf_share_success")) {
					shareListener.onTencentQzoneSucceeded(MFSnsUploadActivity.this);
				}
				if (sina_result.equals("mf_share_success")) {
					shareListener.onSinaSucceeded(MFSnsUploadActivity.this);
				}
				if (renren_result.equals("mf_share_success")) {
					shareListener.onRenrenSucceeded(MFSnsUploadActivity.this);
				}
			}
			// Builds a list of platforms that were tried and failed. For example, with Tencent
			// Weibo at "mf_share_success", Sina at any other text and the rest at "", the toast
			// reads " 新浪微博  分享失败"; if none failed it reads "分享成功".
			String share_result = "";
			if (!qq_weibo_result.equals("") && !qq_weibo_result.equals("mf_share_success")) {
				share_result = share_result + " 腾讯微博  ";
			}
			if (!qq_qzone_result.equals("") && !qq_qzone_result.equals("mf_share_success")) {
				share_result = share_result + " QQ空间  ";
			}
			if (!sina_result.equals("") && !sina_result.equals("mf_share_success")) {
				share_result = share_result + " 新浪微博  ";
			}
			if (!renren_result.equals("") && !renren_result.equals("mf_share_success")) {
				share_result = share_result + " 人人网 ";
			}
			if (share_result.equals("")) {
				share_result = "分享成功";
			} else {
				share_result = share_result + "分享失败";
			}
			// Results are reset to "" after reporting so that stale values do not carry into a
			// later report.
			qq_weibo_result = "";
			qq_qzone_result = "";
			sina_result = "";
			renren_result = "";
			showToast(share_result);
			finish();
		}
	};
	/** 发送 */
	private String sendToPlatform(int platform) {
		// Reads the stored token and open id for the platform; submit only sends to selected
		// platforms, and checkPlatformState counts a platform as selected only once it is
		// authorized.
		MFSnsUser user = MFSnsUtil.getOpenUser(this, platform);
		String result = null;
		// Every branch except Tencent Weibo appends getHideContent() directly; Tencent Weibo adds
		// a space and uses the trimmed Tencent-specific suffix instead, or the common one when it
		// has none. Any platform code other than 1 to 4 returns null.
		if (platform == 3) {
			// QQ Zone posts the text plus the hidden suffix, together with the image path, title,
			// link and the bare user text as separate arguments.
			result = MFSnsUtil.addShare(contentEditText.getText().toString() + contentMessage.getHideContent().toString(),
					user.getAccessToken(), user.getOpenId(), contentMessage.getImage(), contentMessage.getTitle(), contentMessage.getUrl(),
					contentEditText.getText().toString());
		} else if (platform == 4) {
			// Renren receives only the token, the text plus the suffix and the link; no image is
			// sent.
			result = MFSnsUtil.shareToRenRen(user.getAccessToken(), contentEditText.getText().toString() + contentMessage.getHideContent().toString(),
					contentMessage.getUrl());
		} else if (platform == 1) {
			// Sina uploads with a picture when an image is set, reading it from the cache file for
			// remote images or from the given path for local ones.
			if (contentMessage.getImage() != null && !"".equals(contentMessage.getImage())) {
				File imageFile;
				if (isHttpImage) {
					imageFile = new File(getCachUrl());
				} else {
					imageFile = new File(contentMessage.getImage());
				}
				result = MFSnsUtil.uploadWithPic(platform, contentEditText.getText().toString() + contentMessage.getHideContent().toString(),
						user.getAccessToken(), user.getOpenId(), imageFile);
			} else {
				result = MFSnsUtil.upload(platform, contentEditText.getText().toString() + contentMessage.getHideContent().toString(),
						user.getAccessToken(), user.getOpenId());
			}
		} else if (platform == 2) {
			// Uses the Tencent-specific suffix when one is set, the same choice initView made when
			// it subtracted the suffix length.
			String qqHide = contentMessage.getQqWeiboHideContent() != null ? contentMessage.getQqWeiboHideContent().toString() : contentMessage.getHideContent().toString();
			if (contentMessage.getImage() != null && !"".equals(contentMessage.getImage())) {
				File imageFile;
				if (isHttpImage) {
					imageFile = new File(getCachUrl());
				} else {
					imageFile = new File(contentMessage.getImage());
				}
				result = MFSnsUtil.uploadWithPic(platform, contentEditText.getText().toString() + " " + qqHide.trim(),
						user.getAccessToken(), user.getOpenId(), imageFile);
			} else {
				result = MFSnsUtil.upload(platform, contentEditText.getText().toString() + " " + qqHide.trim(),
						user.getAccessToken(), user.getOpenId());
			}
		}
		return result;
	}
	/** 设置图片 */
	private void setImage(String url) {
		// Only strings starting with "http" count as remote. Those set isHttpImage, and they are
		// ready at once only when the cached URL matches this one.
		if (url.startsWith("http")) {		// 如果是网络图片
			isHttpImage = true;
			// The cache holds one URL and one file, so a different URL is downloaded again and
			// replaces the earlier record.
			if (getCach(url)) { //缓存存在，直接读取
				imageDownDone = true;
				BitmapFactory.decodeFile(getCachUrl());
			} else { //缓存不存在重新下载
				DownloadTask task = new DownloadTask();
				task.execute(new String[] { url });
			}
		} else {
			BitmapFactory.decodeFile(url);
		}
	}
	/** 网络图片异步下载 */
	private class DownloadTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			// Runs off the UI thread. The URL is recorded only after saveImage returns, so a
			// failed save does not mark this URL as cached.
			File file = MFSnsUtil.saveImage(MFSnsUploadActivity.this, params[0]);
			setCach(params[0]);
			return file.getAbsolutePath();
		}
		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread after the download, which releases the waits in submit and
			// WeiXinClick.
			imageDownDone = true;
			super.onPostExecute(result);
		}
	}
	/** 读取图片地址 */
	private boolean getCach(String key) {
		// Mode 0 is Context.MODE_PRIVATE. This returns true only when the stored URL equals the
		// key exactly, and a missing entry reads as "".
		SharedPreferences set = getSharedPreferences("uploadImage", 0);
		String url = set.getString("imageUrl", "");
		return key.equals(url);
	}
	/** 修改图片地址 */
	private void setCach(String key) {
		SharedPreferences sharedPreferences = getSharedPreferences("uploadImage", 0);
		SharedPreferences.Editor sharedata = sharedPreferences.edit();
		sharedata.putString("imageUrl", key);
		// commit writes synchronously, so the URL is on disk before the background task returns.
		sharedata.commit();
	}
	/** 获取缓存图片地址 */
	private String getCachUrl() {
		// One fixed file in the app-private "cacheImg" directory, which getDir creates when it is
		// missing; every remote image shares this path.
		String path = getDir("cacheImg", Context.MODE_PRIVATE).getAbsolutePath().toString() + "/shareImg.cache";
		return path;
	}
	/** 检查平台授权情况 */
	private int checkPlatformState(int platform) {
		// Returns STATE_NONE whenever the platform is not authorized, regardless of any stored
		// selection; an authorized platform becomes selected only when its stored value is exactly
		// "on".
		int i = STATE_NONE;
		if (MFSnsUtil.isAuthorized(this, platform)) {
			i = STATE_AUTHORIZE;
			SharedPreferences ddd = getSharedPreferences("platform_state", 0);
			// The key is "platform_state" followed by the platform code, for example
			// "platform_state2" for Tencent Weibo, and a missing entry defaults to "off".
			boolean isSelected = ddd.getString("platform_state" + platform, "off").equals("on");
			if (isSelected) {
				i = STATE_SELECTED;
			}
		}
		return i;
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	/** 显示Toast */
	private void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
	/** 设置腾讯微博同步状态 */
	private void savePlatformSelected(String onOrOff) {
		// Writes the separate "to_tencent_state" flag; only the Tencent Weibo and QQ Zone auth
		// callbacks call this, always with "on".
		SharedPreferences sharedPreferences = getSharedPreferences("to_tencent", 0);
		SharedPreferences.Editor sharedata = sharedPreferences.edit();
		sharedata.putString("to_tencent_state", onOrOff);
		sharedata.commit();
	}
}
