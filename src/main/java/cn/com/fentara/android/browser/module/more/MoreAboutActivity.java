/*
 * Shows the About screen with the app version and a tap target that follows a Sina account through
 * the MFSns helpers. A tap calls attentionMe, which either uses a stored token for SNS service 1
 * or runs authorization first. addAttention then sends the request on a new thread and posts a
 * result code to addAttentionHandler, which shows it as a toast on the main thread. Pause and
 * resume are reported to Mofang under a page label.
 */
package cn.com.fentara.android.browser.module.more;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.common.config.Env;

import com.velrelin.android.basic.Mofang;
import com.velrelin.android.develop.sns.MFSnsAuthListener;
import com.velrelin.android.develop.sns.MFSnsService;
import com.velrelin.android.develop.sns.MFSnsUser;
import com.velrelin.android.develop.sns.MFSnsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreAboutActivity extends BaseActivity {
	private ImageView exitImg = null;
	private TextView versionTv = null;
	private LinearLayout focuseUsLayout = null;
	/**
	 * Account name to follow; it is filled from resources in onCreate, before any click can send a
	 * request.
	 */
	private String sinaNickName = "";
	
	/**
	 * Created along with the activity, so it handles messages on the main thread; arg1 0 means
	 * followed, 1 means already followed, and any other value means failure.
	 */
	Handler addAttentionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = "";
			switch (msg.arg1) {
				case 0:
					result = "关注成功";
					break;
				case 1:{
					result = "已经添加过关注";
				 }
				 break;
				default:
					result = "关注失败";
					break;
			}
			Toast.makeText(MoreAboutActivity.this, result, Toast.LENGTH_SHORT).show();
		}

	};
	
	/**
	 * The network call runs off the main thread, and the JSON reply is mapped to a code: a
	 * non-empty "id" gives 0, otherwise error_code 400 gives 1, and any other error gives 2, as
	 * does a reply that is not valid JSON.
	 */
	private void addAttention(final String access_token) {
		new Thread(new Runnable() {
			public void run() {
				String strResult = MFSnsUtil.addAttentionSina(access_token,
						sinaNickName);
				Message msg = new Message();
				try {
					JSONObject jsonResult = new JSONObject(strResult);
					String id = jsonResult.optString("id");
					if (id == null || "".equals(id)) {
						int error_code = jsonResult.optInt("error_code");
						if (error_code == 400) {
							msg.arg1 = 1;
						} else {
							msg.arg1 = 2;
						}
					} else {
						msg.arg1 = 0;
					}
				} catch (JSONException e) {
					msg.arg1 = 2;
					e.printStackTrace();
				}
				addAttentionHandler.sendMessage(msg);
			}
		}).start();
	}
	
	private void attentionMe() {
		// With an existing authorization for service 1 the saved token is used directly; otherwise
		// authorization runs first and the request is sent from its success callback.
		if (MFSnsUtil.isAuthorized(this, 1)) {
			final String access_token = MFSnsUtil.getOpenUser(this, 1).getAccessToken();
			addAttention(access_token);
		} else {
			MFSnsService.auth(this, 1,
					new MFSnsAuthListener() {
						public void onSucceeded(Context context,
								MFSnsUser sns_user) {
							final String access_token = MFSnsUtil.getOpenUser(
									MoreAboutActivity.this, 1)
									.getAccessToken();
							addAttention(access_token);
							((Activity) context).finish();
						}
						
					});
		}
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_about_activity);
		sinaNickName = getResources().getString(R.string.about_sina_name);
		exitImg =  (ImageView)findViewById(R.id.more_about_back_button);
		versionTv = (TextView) findViewById(R.id.more_about_version_text);
		focuseUsLayout =  (LinearLayout) findViewById(R.id.about_focuse_us_layout);
		// The version label keeps its layout default when Env.versionName is null.
		if (Env.versionName != null) {
			versionTv.setText("V" + Env.versionName);
		}
		
		focuseUsLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				attentionMe();
			}
		});
		exitImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MoreAboutActivity.this.onBackPressed();
			}
		});
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "更多-关于我们");
	}
}
