/*
 * On each broadcast, stops OfflineService when the network status is not "wifi". On wifi it starts
 * a type 1 run of the service only if more than 14400000 ms (4 hours) have passed since
 * OfflineService.preDownloadTime, OfflineDownload.switcher shows no download running, and
 * NetworkUtils.getNetworkState does not return 2. The two fields are overwritten on every
 * broadcast.
 */
package cn.com.fentara.android.browser.module.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.fentara.android.browser.module.more.PconlineSetting;
import cn.com.fentara.android.common.utils.NetworkUtils;

public class OfflineAlarmReceiver extends BroadcastReceiver {

    private Intent serviceIntent = null;

    private String networkStatus = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        networkStatus = PconlineSetting.findNetworkStatus();
        if (!"wifi".equals(networkStatus)) {
            serviceIntent = new Intent(context, OfflineService.class);
            context.stopService(serviceIntent);
        } else {
            if (System.currentTimeMillis() - OfflineService.preDownloadTime > 14400000L) {
                if (!OfflineDownload.switcher && NetworkUtils.getNetworkState(context) != 2) {
                    Intent intentDownload = new Intent(context, OfflineService.class);
                    intentDownload.putExtra("type", 1);
                    context.startService(intentDownload);
                }
            }
        }
    }

}
