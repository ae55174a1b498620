/*
 * Shows one fixed web page in a WebView with built-in zoom controls off and the skinned title
 * banner. A progress bar follows the page's load progress. onPause and onResume forward to Mofang
 * with this page's label.
 */
package cn.com.fentara.android.browser.module.onlineproduct;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.common.utils.SkinUtils;

import com.velrelin.android.basic.Mofang;

public class UltrabookWebViewActivity extends BaseActivity {

    private WebView webview;

    /**
     * The page address, loaded once in onCreate.
     */
    private String url = "http://ultrabook.example/ub/";
    
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_ultrabook_webview_activity);
        progressBar = (ProgressBar) findViewById(R.id.super_notebook_progress);
        webview = (WebView) findViewById(R.id.super_notebook_webview);
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webview.setHorizontalFadingEdgeEnabled(false);// 关闭水平边缘渐变
        webview.getSettings().setBuiltInZoomControls(false);
        LinearLayout title_background = (LinearLayout) findViewById(R.id.product_banner_image);
        SkinUtils.setSkin(getApplicationContext(), title_background, "app_banner_background.png");
        webview.loadUrl(url);

        // 根据加载进度显示或隐藏进度条
        webview.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar is shown for any progress from 0 to 99 and hidden only when progress
                // reaches exactly 100.
                if (newProgress != 100) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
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
        Mofang.onResume(this, "产品库-超级本网页");
    }

}
