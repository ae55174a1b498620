/*
 * Stand-in for the maker's update SDK (stubs/): what MFUpdateService.check reports, on the
 * activity's main thread.
 */
package com.velrelin.android.basic.update;

import android.app.Activity;

public interface MFUpdateListener {

    void onDetectedNewVersion(Activity activity, int newVersionCode, String newVersionName,
            String newVersionDescription, String updateUrl);

    void onDetectedNothing(Activity activity);

    void onFailed(Activity activity);

    void onPerformUpdate(Activity activity, int newVersionCode, String newVersionName,
            String newVersionDescription, String updateUrl);

    void onWifiOff(Activity activity);
}
