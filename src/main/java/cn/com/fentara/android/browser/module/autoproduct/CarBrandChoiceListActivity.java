package cn.com.fentara.android.browser.module.autoproduct;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import cn.com.fentara.android.browser.R;

/**
 * Picks a car model for the comparison: the brand list, in comparison mode (set by the caller
 * through AutoApiService.isContrast), inside this screen.
 */
public class CarBrandChoiceListActivity extends ActivityGroup {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_brand_choice_list_activity);
        FrameLayout container = (FrameLayout) findViewById(R.id.car_brand_list);
        // The brand list runs as a child activity under the id "brandList", and its window's view
        // is placed inside this screen's frame.
        container.addView(getLocalActivityManager()
                .startActivity("brandList", new Intent(this, CarBrandListActivity.class)).getDecorView());
    }
}
