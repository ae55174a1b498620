/*
 * Runs a two-slot product comparison screen. Each slot shows a chosen product, or a prompt with a
 * hidden cancel icon, and a WebView below shows the comparison result. onCreate picks the layout
 * by Env.appID, attaches one shared ClickListener to both add areas and both cancel icons, and
 * sets up the WebView. It then calls loadVSProductInfo and update from VSActivity. Tapping an add
 * area records the target slot and opens a brand picker. Cancelling a slot removes its product
 * from the OnlineApiService comparison lists, and back press goes through a confirmation dialog
 * that clears them.
 */
package cn.com.fentara.android.browser.module.onlineproduct;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.ProductMenu;
import cn.com.fentara.android.browser.module.autoproduct.AutoApiService;
import cn.com.fentara.android.browser.module.autoproduct.CarBrandChoiceListActivity;
import cn.com.fentara.android.browser.module.tabframe.MainTabFrameActivity;
import cn.com.fentara.android.common.utils.Logs;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.utils.SkinUtils;
import cn.com.fentara.android.common.utils.Utils;

import com.velrelin.android.basic.Mofang;

import java.util.List;
import java.util.Map;

public class ProductVsActivity extends VSActivity {

    /**
     * A single instance serves every clickable view here and tells them apart by view id.
     */
    private ClickListener listener = new ClickListener();
    /**
     * Set once by the static initializer; it stays null when Env.appID is neither 6 nor 5.
     */
    private static String clickHint;
    /**
     * Static so callers can read it through isAddLayoutClick() after this screen has launched a
     * picker. It is set true on an add-area tap and cleared by back press when appID is 5, or by
     * resetVsFlag.
     */
    private static boolean isAddLayoutClick;
    /**
     * Created on first use and then reused, so the message and back target from the first
     * initQuitVSAlertDialog call stay for later dialogs.
     */
    private AlertDialog.Builder builder;
    /**
     * Set true in onCreate and cleared only by resetVsFlag.
     */
    private static boolean hasBeanInVsState;
    /**
     * Counts taps on hideSameParamBtn; its odd or even value picks the button label.
     */
    int clickTimes = 0;
    /**
     * Shown when a page load fails, and hidden again when the next page starts.
     */
    private TextView errorView;
    static {
        // Runs once at class load, so clickHint reflects Env.appID at that moment and does not
        // follow later changes.
        if (Env.appID == 6) {
            clickHint = "点击添加车型";
        } else if (Env.appID == 5) {
            clickHint = "选择对比产品";
        }
    }

    /**
     * For appID 5, typeId comes from the launching intent and name and alias come from its product
     * menu; all three are sent to the brand picker.
     */
    private String name;
    private String alias;
    private String typeId;

    /**
     * Puts a slot back to its empty look. The cancel icon is hidden only if the view's id matches
     * leftText or rightText, the text background is removed for appID 5, and the prompt is shown.
     */
    private void defaultVsProduct(TextView vsTextView) {
        if (vsTextView.getId() == leftText.getId()) {
            leftCancleImg.setVisibility(View.INVISIBLE);
        } else if (vsTextView.getId() == rightText.getId()) {
            rightCancleImg.setVisibility(View.INVISIBLE);
        }
        if (Env.appID == 5) {
            vsTextView.setBackgroundResource(0);
        }
        vsTextView.setText(clickHint);
    }

    /**
     * Empties the slot of the given text view: it reopens its add area, clears its product id,
     * calls update(), and then edits the stored comparison lists. position comes from the
     * inherited rightProduct or leftProduct index. With one stored product everything is cleared.
     * With two, the entry at position is removed from all four lists; for example, removing index
     * 0 from [A, B] leaves [B], which is logged at index 0. Any other count removes nothing and
     * only resets the slot.
     */
    private void deleteVSProduct(TextView vsTextView) {
        int position = -1;
        if (vsTextView.getId() == rightText.getId()) {
            position = rightProduct;

            rightAddLayout.setClickable(true);
            rightProductId = "";
        } else if (vsTextView.getId() == leftText.getId()) {
            position = leftProduct;

            leftAddLayout.setClickable(true);
            leftProductId = "";
        }
        update();
        // 删除存在OnlineApiService中的item
        OnlineApiService.ProductVSModel vsProducts = OnlineApiService.getInstance(this).new ProductVSModel();
        List products = vsProducts.productInfos;
        List ids = vsProducts.productIds;
        List<String> typeIds = vsProducts.productTypeIds;
        List<String> imgurls = vsProducts.productImgUrls;
        if (products != null && !products.isEmpty() && products.size() > 0) {
            int size = products.size();
            // 只有一个产品时,直接清除所有对比产品
            if (size == 1) {
                OnlineApiService.getInstance(this).clearContrastProducts();

            } else if (size == 2) { // 有两个产品时,只删除所取消位置的产品
                // Each products entry is a Map keyed by the id at the same index.
                Logs.v("devuser", "删除的产品为：" + ((Map) products.get(position)).get(ids.get(position)));
                // The same index is removed from all four lists so they stay aligned entry for
                // entry.
                products.remove(position);
                typeIds.remove(position);
                imgurls.remove(position);
                ids.remove(position);
                Logs.v("devuser", "剩余的产品为：" + ((Map) products.get(0)).get(ids.get(0)));
            }
            defaultVsProduct(vsTextView);
        } else {
            defaultVsProduct(vsTextView);
        }
    }

    public static boolean hasBeanInVsState() {
        return hasBeanInVsState;
    }

    /**
     * Builds the dialog only once. service is fetched with the application context if it is still
     * null, because the confirm handler uses it.
     */
    private void initQuitVSAlertDialog(String toMessage, final BackVsTo back) {
        if (service == null) {
            service = OnlineApiService.getInstance(getApplicationContext());
        }
        if (builder == null) {
            builder = new AlertDialog.Builder(this);
            builder.setMessage(toMessage);
            builder.setTitle("提示");
            setConfirmDialog(back);
            setCancelDialog();
        }
    }

    /**
     * A missing title string resource is logged instead of ending the screen.
     */
    private void initVsTitle() {
        try {
            TextView title = (TextView) findViewById(R.id.vs_product_title);
            title.setText(getResources().getString(R.string.product_vs_title));
        } catch (Resources.NotFoundException e) {
            Logs.e("devuser", "product_vs_titile is none");
        }
    }

    public static boolean isAddLayoutClick() {
        return isAddLayoutClick;
    }

    public static void resetVsFlag() {
        isAddLayoutClick = false;
        hasBeanInVsState = false;
    }

    /**
     * On appID 6, restores the add image and the slot background after a cancel.
     */
    private void setAdminBgForView(View parentView, ImageView productImage) {
        productImage.setImageResource(R.drawable.product_vs_add_bg);
        parentView.setBackgroundResource(R.drawable.car_product_vs_bg);
    }

    private void setCancelDialog() {
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * On confirm, the destination intent is built first (PconlieBackVs also turns null fields into
     * empty strings). The screen then finishes, the destination starts, and any stored comparison
     * products are cleared.
     */
    private void setConfirmDialog(final BackVsTo back) {
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent i = back.backTo();
                ProductVsActivity.this.finish();
                startActivity(i);
                if (service.getContrastProducts() != null) {
                    service.clearContrastProducts();
                }
            }
        });
    }

    private void setViewClickListener(View view) {
        view.setOnClickListener(listener);
    }

    /**
     * Sets the app user agent and enables JavaScript, which the hide-same-parameters button relies
     * on because it calls a page script. The client shows progressBar while a page loads and
     * errorView on failure.
     */
    private void setWebViewAttribute(WebView webView) {
        vsResultWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings settings = vsResultWebView.getSettings();
        settings.setUserAgentString(Env.userAgent);
        settings.setJavaScriptEnabled(true);
        vsResultWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads the link in this same WebView and returns the superclass result.
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Every page start shows the spinner and hides any error text left by an earlier
                // failed load.
                progressBar.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Only the spinner is hidden here; errorView keeps whatever state the error
                // callback gave it.
                progressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error hides the spinner and shows errorView; errorView is hidden
                // again when the next load starts.
                progressBar.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
    }

    /**
     * Each call shows a new dialog built from the cached builder.
     */
    private void showQuitAlertDialog(String errorMsg, BackVsTo back) {
        initQuitVSAlertDialog(errorMsg, back);
        builder.create().show();
    }

    /**
     * Must run after setContentView, since every view is looked up with findViewById, and before
     * onCreate attaches the listeners. The cancel icons start hidden, and for appID 6 both slot
     * texts start at the prompt.
     */
    @Override
    public void initVSViews() {
        initVsTitle();
        leftAddViewGroup = (ViewGroup) findViewById(R.id.left_add_frame_layout);
        rightAddViewGroup = (ViewGroup) findViewById(R.id.right_add_frame_layout);
        leftImg = (ImageView) findViewById(R.id.product_vs_left_img);
        rightImg = (ImageView) findViewById(R.id.product_vs_right_img);
        leftImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        rightImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        leftCancleImg = (ImageView) findViewById(R.id.product_vs_left_cancle);
        rightCancleImg = (ImageView) findViewById(R.id.product_vs_right_cancle);
        leftCancleImg.setVisibility(View.INVISIBLE);
        rightCancleImg.setVisibility(View.INVISIBLE);
        leftText = (TextView) findViewById(R.id.product_vs_left_text);
        rightText = (TextView) findViewById(R.id.product_vs_right_text);
        if (Env.appID == 6) {
            leftText.setText(clickHint);
            rightText.setText(clickHint);
        }
        leftAddLayout = (ViewGroup) findViewById(R.id.left_add_layout);
        rightAddLayout = (ViewGroup) findViewById(R.id.right_add_layout);
        hideSameParamBtn = (Button) findViewById(R.id.shut);
        // The button is hidden in both branches; only appID 6 attaches the click listener to it.
        if (Env.appID == 6) {
            hideSameParamBtn.setVisibility(View.GONE);
            setViewClickListener(hideSameParamBtn);
        } else {
            hideSameParamBtn.setVisibility(View.GONE);
        }
        vsResultWebView = (WebView) findViewById(R.id.contrast_result_view);
        progressBar = (ProgressBar) findViewById(R.id.onlineproduct_detail_progress);
        // The spinner is visible from the start until the first page finishes or fails.
        progressBar.setVisibility(View.VISIBLE);
        errorView = (TextView) findViewById(R.id.error_hit_text);
    }

    /**
     * super is not called, so back never closes the screen by itself; only the dialog's confirm
     * button leaves. For an appID other than 5 or 6, back and errorMsg stay null and the press
     * does nothing. rightAdd is cleared in every case.
     */
    @Override
    public void onBackPressed() {
        rightAdd = false;
        String errorMsg = null;
        BackVsTo back = null;
        if (Env.appID == 5) {
            // ...产品库事件
            isAddLayoutClick = false;
            back = new PconlieBackVs();
            errorMsg = "返回将结束对比流程，退回品牌页。";
        } else if (Env.appID == 6) {
            // ...汽车库事件
            AutoApiService.isContrast = false;
            back = new PcautoBackVs();
            errorMsg = "返回将结束对比流程，退回车型库首页。";

        }
        if (errorMsg != null && back != null) {
            showQuitAlertDialog(errorMsg, back);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // service and the static flag are set before super.onCreate runs.
        service = OnlineApiService.getInstance(this);
        hasBeanInVsState = true;
        super.onCreate(savedInstanceState);
        if (Env.appID == 5) {
            setContentView(R.layout.product_vs_layout);
        } else if (Env.appID == 6) {
            // ... 车库
            setContentView(R.layout.car_product_vs_layout);
        }
        // Both layouts must contain this banner id, because it is looked up after either one is
        // inflated.
        FrameLayout contrastBanner = (FrameLayout) findViewById(R.id.product_vs_banner_background);
        SkinUtils.setSkin(this, contrastBanner, "app_banner_background.png");
        initVSViews();
        setViewClickListener(leftAddLayout);
        setViewClickListener(rightAddLayout);
        setViewClickListener(leftCancleImg);
        setViewClickListener(rightCancleImg);
        setWebViewAttribute(vsResultWebView);

        if (Env.appID == 5) {
            // ...产品库事件
            Bundle extra = getIntent().getExtras();
            typeId = extra.getString("typeId");
            if (typeId != null) {
                ProductMenu menu = service.getProductMenu(typeId);
                name = menu.getTittle();
                alias = menu.getAlias();
            }
        }
        // The slots are filled only after the views, listeners and WebView are set up.
        loadVSProductInfo();
        update();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Mofang.onResume(this, "产品库-对比页");
    }

    /**
     * Gives the Intent that the confirm button opens after this screen finishes.
     */
    private abstract class BackVsTo {
        protected abstract Intent backTo();
    }

    private class ClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(final View v) {
            int id = v.getId();
            if (id == R.id.left_add_layout || id == R.id.right_add_layout) {
                // rightAdd records which slot the next picked product goes into.
                if (id == R.id.right_add_layout) {
                    rightAdd = true;
                } else {
                    rightAdd = false;
                }
                isAddLayoutClick = true;

                // 1)产品库的跳转
                if (Env.appID == 5) {
                    Intent intent = new Intent(ProductVsActivity.this, OnlineBrandCategoryActivity.class);
                    // CLEAR_TOP together with SINGLE_TOP reuses an existing picker instance in the
                    // task instead of stacking a new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    intent.putExtra("brand_id", typeId);
                    intent.putExtra("alias", alias);
                    intent.putExtra("name", name);
                    // isRightAdd is added only for the right slot, so its absence means the left
                    // slot.
                    intent.putExtra("isFromVSActivity", true);
                    if (id == R.id.right_add_layout) {
                        intent.putExtra("isRightAdd", true);
                    }
                    startActivity(intent);

                } else if (Env.appID == 6) {
                    // 2)汽车库的跳转
                    AutoApiService.isContrast = true;
                    Intent intent = new Intent(ProductVsActivity.this, CarBrandChoiceListActivity.class);
                    startActivity(intent);

                }
            } else if (id == R.id.product_vs_left_cancle) {
                if (Env.appID == 6) {
                    // ...汽车库背景切换
                    setAdminBgForView(leftAddViewGroup, leftImg);
                } else if (Env.appID == 5) {
                    // ...产品库
                    leftImg.setImageResource(R.drawable.product_vs_add);
                }
                leftText.setText(clickHint);
                // deleteVSProduct also hides the cancel icon and resets the prompt, using the text
                // view's id to find the slot.
                deleteVSProduct(leftText);
                leftCancleImg.setVisibility(View.INVISIBLE);
            } else if (id == R.id.product_vs_right_cancle) {
                if (Env.appID == 6) {
                    // ...汽车库背景切换
                    setAdminBgForView(rightAddViewGroup, rightImg);
                } else if (Env.appID == 5) {
                    // ...产品库
                    rightImg.setImageResource(R.drawable.product_vs_add);
                }
                rightText.setText(clickHint);
                deleteVSProduct(rightText);
                rightCancleImg.setVisibility(View.INVISIBLE);
            } else if (id == hideSameParamBtn.getId()) {
                // 隐藏相同参数
                vsResultWebView.loadUrl("javascript:switchEqualParam()");
                // Each tap calls switchEqualParam in the result page and flips the label by
                // parity. After the first tap (1, odd) the label reads 显示所有参数, and after the
                // second (2, even) it reads 隐藏相同参数. The low bit keeps this alternation even if the
                // int wraps to negative.
                clickTimes++;
                if ((clickTimes & 0x01) == 1) {
                    hideSameParamBtn.setText("显示所有参数");
                } else {
                    hideSameParamBtn.setText("隐藏相同参数");
                }
            }

        }

    }

    /**
     * Sends the user back to MainTabFrameActivity.
     */
    private class PcautoBackVs extends BackVsTo {
        @Override
        protected Intent backTo() {
            return new Intent(getApplicationContext(), MainTabFrameActivity.class);

        }
    }

    /**
     * Reopens the brand picker with the same reuse flags, and replaces null name, alias or typeId
     * with empty strings before putting them in the intent.
     */
    private class PconlieBackVs extends BackVsTo {

        @Override
        protected Intent backTo() {
            Intent intent = new Intent(getApplicationContext(), OnlineBrandCategoryActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            alias = Utils.nullStrToEmpty(alias);
            name = Utils.nullStrToEmpty(name);
            typeId = Utils.nullStrToEmpty(typeId);
            intent.putExtra("brand_id", typeId);
            intent.putExtra("name", name);
            intent.putExtra("alias", alias);
            return intent;
        }
    }

    static class WebViewJavaScriptSInterface {

        public void jsReturn(String action, String param) {
            if ("token".equals(action)) {

            } else if ("out".equals(action)) {

            } else if ("in".equals(action)) {
            }
        }
    }

}
