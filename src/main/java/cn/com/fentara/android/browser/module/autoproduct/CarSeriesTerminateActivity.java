/*
 * Declares an activity that only calls BaseActivity's onCreate and adds nothing of its own.
 */
package cn.com.fentara.android.browser.module.autoproduct;

import android.os.Bundle;

import cn.com.fentara.android.browser.module.BaseActivity;

public class CarSeriesTerminateActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
