/*
 * Shows an About screen whose body is a web page loaded in a WebView, below a skinned banner and
 * an optional logo-and-version block. The WebView uses the app's user agent and has JavaScript on.
 * The back button and the lifecycle reporting to Mofang match the other About screen.
 */
package cn.com.fentara.android.browser.module.more;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.utils.SkinUtils;

import com.velrelin.android.basic.Mofang;

public class MoreAboutAutoShowActivity extends BaseActivity {
	private FrameLayout app_banner;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_about_autoshow_activity);
		LinearLayout logoAndVersion = (LinearLayout) findViewById(R.id.logo_and_version);
		app_banner = (FrameLayout) findViewById(R.id.app_banner);
		SkinUtils.setSkin(this, app_banner, "app_banner_background.png");
		
		// The logo and version block is hidden only when Env.appID equals 9; every other id shows
		// it.
		if (Env.appID == 9) {
			logoAndVersion.setVisibility(View.GONE);
		} else {
			logoAndVersion.setVisibility(View.VISIBLE);
		}
		
		if (Env.versionName != null) {
			TextView versionText = (TextView) findViewById(R.id.more_about_version_text);
			versionText.setText("当前版本号：v" + Env.versionName);
		}
		WebView webview = (WebView) findViewById(R.id.more_about_web_view);
		WebSettings setting = webview.getSettings();
		// Sends Env.userAgent instead of the WebView default, so the page is requested with the
		// app's own agent string.
		setting.setUserAgentString(Env.userAgent);
		setting.setJavaScriptEnabled(true);
		// 0 is WebView.SCROLLBARS_INSIDE_OVERLAY, which draws the scrollbars over the content.
		webview.setScrollBarStyle(0);
		webview.loadUrl("http://www1.autosite.example/app/cd2012/about.html");
		
		ImageButton button = (ImageButton) findViewById(R.id.more_about_back_button);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				MoreAboutAutoShowActivity.this.onBackPressed();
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
