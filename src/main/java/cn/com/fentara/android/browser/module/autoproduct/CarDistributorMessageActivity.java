/*
 * Shows one dealer for a car model, chosen by its place in the dealer list and optionally by city.
 * The request runs on a worker thread, and the result is passed through a MyBaseHandler to
 * CarDistributorActivity.showDealers.
 */
package cn.com.fentara.android.browser.module.autoproduct;

import android.os.Bundle;
import android.os.Message;
import android.webkit.WebView;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.Distributor;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.browser.module.onlineproduct.MyBaseHandler;

import java.util.List;

/**
 * One dealer selling a car model (extra "modelId"): the one at place "seq" (from 0) of its
 * dealers in the city "areaId", as a page.
 */
public class CarDistributorMessageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_distributor_message_activity);
        final WebView webView = (WebView) findViewById(R.id.car_distributor_message_webview);
        final String modelId = getIntent().getStringExtra("modelId");
        final String areaId = getIntent().getStringExtra("areaId");
        String seq = getIntent().getStringExtra("seq");
        // A missing "seq" means 0, and " 2 " is trimmed to 2. Text that is not a number throws
        // NumberFormatException.
        final int index = seq == null ? 0 : Integer.parseInt(seq.trim());
        final MyBaseHandler handler = new MyBaseHandler(this) {
            @Override
            protected void handleSuccess(Message msg) {
                // Uses the same rendering as the series dealer page.
                CarDistributorActivity.showDealers(webView, (List<Distributor>) msg.obj);
            }
        };
        new Thread() {
            public void run() {
                List<Distributor> dealers = AutoApiService.getInstance(CarDistributorMessageActivity.this)
                        .getDistributorList("modelId", areaId == null ? modelId : modelId + "&areaId=" + areaId, index + 1, 1, handler);
                if (dealers != null) {
                    handler.sendMessage(handler.obtainMessage(291, dealers));
                }
            }
        }.start();
    }
}
