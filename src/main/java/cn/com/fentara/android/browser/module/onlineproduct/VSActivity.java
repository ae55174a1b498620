/*
 * Fills a two-slot product comparison screen and then loads the comparison result page into a
 * WebView. loadVSProductInfo reads product ids, names and image URLs from an OnlineApiService
 * model and places one or two products into the left and right slots. It stores each slot's id,
 * image URL and index in fields that the URL builder reads later. update then turns both ids into
 * the compare URL and loads it in the WebView with a JavaScript interface. Subclasses supply the
 * views through initVSViews, and service is only set in onCreate, so loading must come after it.
 */
package cn.com.fentara.android.browser.module.onlineproduct;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.utils.Logs;
import cn.com.fentara.android.common.utils.Utils;
import cn.com.fentara.android.framework.http.client.AsynLoadImageUtils;

import com.velrelin.android.basic.Mofang;

import java.util.List;
import java.util.Map;

public abstract class VSActivity extends BaseActivity {

	protected OnlineApiService service;
	/**
	 * 左右
	 */
	int leftProduct = -1, rightProduct = -1;
	/**
	 * Static, so one value is shared by every instance; it decides which slot a single product
	 * fills and whether two products are placed in list order or swapped.
	 */
	static boolean rightAdd = false;
	ViewGroup leftAddLayout, rightAddLayout;
	ProgressBar progressBar;
	ViewGroup leftAddViewGroup, rightAddViewGroup;
	ImageView leftImg, leftCancleImg, rightImg, rightCancleImg;
	TextView leftText, rightText;
	/**
	 * 对比结果的url
	 */
	String vsRsultUrl;
	WebView vsResultWebView;
	/**
	 * 隐藏相同参数按钮
	 */
	Button hideSameParamBtn;
	/**
	 * 对比结果的基本URL
	 */
	String vsResultBaseUrl;
	/**
	 * 要对比的两个产品的ID和图片URL
	 */
	String leftProductId, rightProductId, leftProductImgUrl, rightProductImgUrl;

	private VSDetailInfoNotify vsDataInfoNotify = new VSDetailInfoNotify();

	/**
	 * 根据appId,隐藏或显示相同参数按钮
	 */
	private void hideOrShowParamBtn() {
		// The button is toggled only when Env.appID is 6; it is shown only when both product ids
		// are non-empty. The equals calls need non-null ids, which initVsRsutlUrl guarantees
		// before calling this.
		if (Env.appID == 6) {
			if (hideSameParamBtn != null) {
				if (!leftProductId.equals("") && !rightProductId.equals(""))
					hideSameParamBtn.setVisibility(View.VISIBLE);
				else
					hideSameParamBtn.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 加载要对比的产品信息
	 */
	public final void loadVSProductInfo() {

		// The model is an inner-class instance of service, so service must already be set by
		// onCreate.
		OnlineApiService.ProductVSModel model = service.new ProductVSModel();
		List<String> productIds = model.productIds;
		List<Map<String, String>> productInfos = model.productInfos;
		List<String> productImgUrls = model.productImgUrls;
		if (productIds == null || productInfos == null || productImgUrls == null)
			return;
		int infoCount = productIds == null ? 0 : productInfos.size();
		// Only one or two products are placed; an empty list or more than two leaves the slots
		// unchanged.
		switch (infoCount) {
		case 1:
			loadOneProduct(productInfos.get(0).get(productIds.get(0)), productImgUrls.get(0), productIds.get(0));
			break;
		case 2:
			loadTwoProduct(productInfos, productIds, productImgUrls);
			break;
		default:
			break;
		}
	}

	/**
	 * Fills the left slot unless rightAdd is set, then the right slot. It records the index 0
	 * because the product is the first entry of the model lists.
	 */
	private void loadOneProduct(String name, String imgUrl, String id) {
		if (!rightAdd) {
			prepareViewsForDisplay(leftAddViewGroup);
			leftText.setText(name);
			leftImg.setTag(imgUrl);
			// The default thumbnail shows until the asynchronous load replaces it.
			leftImg.setImageResource(R.drawable.app_thumb_default_80_60);
			AsynLoadImageUtils.getInstance().loadAndFillImg(getApplicationContext(), leftImg, imgUrl, false);

			// A filled slot stops reacting to taps, and its cancel icon becomes visible.
			leftAddLayout.setClickable(false);
			leftCancleImg.setVisibility(View.VISIBLE);
			leftProductImgUrl = imgUrl;
			leftProductId = id;
			this.leftProduct = 0;
		} else {
			prepareViewsForDisplay(rightAddViewGroup);
			rightText.setText(name);
			rightImg.setTag(imgUrl);
			rightImg.setImageResource(R.drawable.app_thumb_default_80_60);
			AsynLoadImageUtils.getInstance().loadAndFillImg(getApplicationContext(), rightImg, imgUrl, false);
			rightAddLayout.setClickable(false);
			rightCancleImg.setVisibility(View.VISIBLE);
			rightProductImgUrl = imgUrl;
			rightProductId = id;
			this.rightProduct = 0;
		}
	}

	private void loadTwoProduct(List<Map<String, String>> productInfos, List<String> productIds,
			List<String> productImgUrls) {
		String leftTxt, rightTxt;
		leftTxt = productInfos.get(0).get(productIds.get(0));
		rightTxt = productInfos.get(1).get(productIds.get(1));

		prepareViewsForDisplay(leftAddViewGroup);
		prepareViewsForDisplay(rightAddViewGroup);
		// When rightAdd is false, the lists are swapped: the first product goes to the right slot
		// and the second to the left. So leftProduct is 1 and rightProduct is 0.
		if (!rightAdd) {
			leftProductId = productIds.get(1);
			rightProductId = productIds.get(0);
			rightText.setText(leftTxt);
			leftText.setText(rightTxt);
			rightProductImgUrl = productImgUrls.get(0);
			leftProductImgUrl = productImgUrls.get(1);

			this.leftProduct = 1;
			this.rightProduct = 0;
		} else {
			leftProductId = productIds.get(0);
			rightProductId = productIds.get(1);
			leftText.setText(leftTxt);
			rightText.setText(rightTxt);
			leftProductImgUrl = productImgUrls.get(0);
			rightProductImgUrl = productImgUrls.get(1);

			this.leftProduct = 0;
			this.rightProduct = 1;
		}
		leftImg.setTag(this.leftProductImgUrl);
		rightImg.setTag(this.rightProductImgUrl);

		leftImg.setImageResource(R.drawable.app_thumb_default_80_60);
		rightImg.setImageResource(R.drawable.app_thumb_default_80_60);

		AsynLoadImageUtils.getInstance().loadAndFillImg(getApplicationContext(), leftImg, leftProductImgUrl, false);

		AsynLoadImageUtils.getInstance().loadAndFillImg(getApplicationContext(), rightImg, rightProductImgUrl, false);

		leftCancleImg.setVisibility(View.VISIBLE);
		rightCancleImg.setVisibility(View.VISIBLE);

		leftAddLayout.setClickable(false);
		rightAddLayout.setClickable(false);
	}

	/**
	 * Resource 0 removes the view's background; this happens only when Env.appID is 6.
	 */
	private void prepareViewsForDisplay(View view) {
		if (Env.appID == 6)
			view.setBackgroundResource(0);
	}

	public static void loadPhoto(String url, ImageView imageView, int shrinkedWidth) {
		Utils.loadPhoto(url, imageView, shrinkedWidth);
	}

	public abstract void initVSViews();

	protected void initVsRsutlUrl() {
		// Null ids become empty strings so the URL never contains "null". For example, base plus
		// ids 12 and 34 gives base?id1=12&id2=34, and a missing right id gives base?id1=12&id2=.
		leftProductId = Utils.nullStrToEmpty(leftProductId);
		rightProductId = Utils.nullStrToEmpty(rightProductId);

		// The base URL is looked up only once and then reused by later updates.
		if (vsResultBaseUrl == null) {
			vsResultBaseUrl = Config.getInterface("intf-product-detail-compare");
		}

		vsRsultUrl = vsResultBaseUrl + "?id1=" + leftProductId + "&id2=" + rightProductId;
		hideOrShowParamBtn();
		// The success event is logged only when both ids are present.
		if (leftProductId != null && !leftProductId.equals("") && rightProductId != null && !rightProductId.equals("")) {
			Mofang.onEvent(this, "对比成功数", "对比成功");
		}
		Logs.v("vsdebug", vsRsultUrl);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		service = OnlineApiService.getInstance(this);
	}

	/**
	 * 更新
	 */
	public void update() {
		this.vsDataInfoNotify.update();
	}

	class VSDetailInfoNotify {

		public void update() {
			// The URL must be built before the page load, which reads vsRsultUrl.
			initVsRsutlUrl();
			loadDetailVSInfo();
		}

		private void loadDetailVSInfo() {
			if (vsRsultUrl != null) {
				// 加JavaScript接口
				vsResultWebView.addJavascriptInterface(
						new ProductVsActivity.WebViewJavaScriptSInterface(), "webview");
				vsResultWebView.loadUrl(vsRsultUrl);
			}
		}

	}
}
