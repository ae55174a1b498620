package cn.com.fentara.android.browser.utils;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.common.utils.HttpUtils;

/**
 * The site's page counters: a counter id is counted once more through the counter interface
 * (intf-counter), off the main thread.
 */
public class CountUtils {

    public static void incCounterAsyn(final int counterId) {
        final String url = Config.getInterface("intf-counter");
        // Without a counter interface, or for an id of 0 or less, nothing is sent.
        if (url == null || counterId <= 0) {
            return;
        }
        new Thread() {
            public void run() {
                // The id goes in the channel parameter, e.g. counter 12 sends "...?channel=12".
                HttpUtils.sendData(url + "?channel=" + counterId, null);
            }
        }.start();
    }
}
