/*
 * Reuses the car series article screen for information articles: it starts with an empty article
 * list, sets the header title, and chooses its own ASSET_URL_KEY.
 */
package cn.com.fentara.android.browser.module.autoproduct;

import android.os.Bundle;

import cn.com.fentara.android.common.utils.Collects;

/**
 * 车系资讯
 * 
 * */
public class CarSerialInfoActivity extends CarSeriesArticleActivity {

	@Override
	protected void initContentList() {
		articleListInfos = Collects.newArrayList();
	}

	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
	}

	@Override
	protected void initHeadView() {
		initTitle("资讯文章");
	}

	@Override
	protected void initJSONUrl() {
		
		// The key is assigned before the parent's initJSONUrl runs, so the key is already in place
		// when that method executes.
		ASSET_URL_KEY = "intf-product-info-article";
		super.initJSONUrl();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	}

}
