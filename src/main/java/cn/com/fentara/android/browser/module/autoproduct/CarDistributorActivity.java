/*
 * Loads the dealers of one car series on a background thread and renders them into a WebView as a
 * generated HTML page. The worker thread posts the list as a Message to a MyBaseHandler, whose
 * handleSuccess casts msg.obj back and calls showDealers. showDealers and callTel are shared with
 * other screens.
 */
package cn.com.fentara.android.browser.module.autoproduct;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.webkit.WebView;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.Distributor;
import cn.com.fentara.android.browser.module.onlineproduct.MyBaseHandler;

import java.util.List;

/**
 * The dealers of a car series (extra "carSerialId"), as a page.
 */
public class CarDistributorActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_distributor_activity);
        webView = (WebView) findViewById(R.id.car_distributor_webview);
        final String serialId = getIntent().getStringExtra("carSerialId");
        // The handler is built on the UI thread, and the page is built in handleSuccess, which
        // receives the list as msg.obj.
        final MyBaseHandler handler = new MyBaseHandler(this) {
            @Override
            protected void handleSuccess(Message msg) {
                showDealers(webView, (List<Distributor>) msg.obj);
            }
        };
        // The service call runs off the UI thread; only the handler touches the WebView.
        new Thread() {
            public void run() {
                List<Distributor> dealers = AutoApiService.getInstance(CarDistributorActivity.this)
                        .getDistributorList("serialId", serialId, 1, 20, handler);
                // When the service returns null, nothing is posted and the page stays blank.
                if (dealers != null) {
                    handler.sendMessage(handler.obtainMessage(291, dealers));
                }
            }
        }.start();
    }

    /** Opens the dialler on a dealer's telephone number (or the number at the end of a page's telephone link). */
    public static void callTel(Activity activity, String tel) {
        // Keeps only the text after the last '/'. "tel:/12345" gives "12345", and a value with no
        // '/' gives lastIndexOf -1, so all of it is kept. tel must not be null.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel.substring(tel.lastIndexOf('/') + 1))));
    }

    /** Shows the dealers in the page: name, whether 4S, address, telephone and price. */
    static void showDealers(WebView webView, List<Distributor> dealers) {
        StringBuilder html = new StringBuilder("<html><body>");
        // An empty list produces a single notice paragraph instead of dealer blocks.
        if (dealers.isEmpty()) {
            html.append("<p>暂无经销商</p>");
        }
        for (Distributor dealer : dealers) {
            // StringBuilder writes a null field as the text "null".
            html.append("<div><h3>").append(dealer.getDealerName()).append(dealer.isIs4S() ? " (4S)" : "")
                    .append("</h3><p>").append(dealer.getDealerArea()).append(' ').append(dealer.getDealerAddress())
                    .append("</p><p>电话: <a href='tel:").append(dealer.getDealerPhone()).append("'>")
                    .append(dealer.getDealerPhone()).append("</a></p><p>报价: ").append(dealer.getDealerPrice())
                    .append("</p></div>");
        }
        // The content is declared as UTF-8 so the Chinese labels render correctly; no base URL is
        // set.
        webView.loadDataWithBaseURL(null, html.append("</body></html>").toString(), "text/html", "UTF-8", null);
    }
}
