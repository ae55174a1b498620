/*
 * Displays the scanned address in a WebView: onCreate loads the URL from the intent extra, hides
 * the spinner once a page finishes, and closes the screen when the close image is tapped.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.com.fentara.android.browser.R;

/**
 * Shows what a scan returned: the address (extra RESULTURLSTRING) opened in a web view.
 */
public class QRresultActivity extends Activity {

    public static final String RESULTURLSTRING = "result_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_result);
        final ProgressBar progress = (ProgressBar) findViewById(R.id.qr_result_loading_progress);
        WebView web = (WebView) findViewById(R.id.qr_webview);
        // Setting a WebViewClient also keeps link navigation inside this view instead of handing
        // it to an external browser.
        web.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progress.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.qr_close_img).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        // Loaded last, after the client is set, so the first page's finish already hides the
        // spinner.
        web.loadUrl(getIntent().getStringExtra(RESULTURLSTRING));
    }
}
