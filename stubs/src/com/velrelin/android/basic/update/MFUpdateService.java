/*
 * Stand-in for the maker's update SDK (stubs/). check asks the update server (the stand-in server
 * answers for it) for the newest version of the app and compares its version code with the
 * installed one; autoUpdate opens the newest version's download address.
 */
package com.velrelin.android.basic.update;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.velrelin.android.basic.StandInHttp;

import org.json.JSONObject;

public class MFUpdateService {

    private static String lastUpdateUrl;

    /**
     * @param wifiOnly check only on Wi-Fi; otherwise onWifiOff
     * @param perform  report a newer version through onPerformUpdate instead of onDetectedNewVersion
     */
    public static void check(final Activity activity, final MFUpdateListener listener, final boolean wifiOnly,
            final boolean perform) {
        if (wifiOnly) {
            ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info == null || info.getType() != ConnectivityManager.TYPE_WIFI) {
                listener.onWifiOff(activity);
                return;
            }
        }
        new Thread() {
            public void run() {
                try {
                    final JSONObject json = new JSONObject(StandInHttp.call(StandInHttp.UPDATE_HOST + "/update/check?app="
                            + StandInHttp.encode(activity.getPackageName()), null));
                    int installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
                    final int code = json.getInt("versionCode");
                    final boolean newer = code > installed;
                    lastUpdateUrl = json.optString("url");
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (!newer) {
                                listener.onDetectedNothing(activity);
                            } else if (perform) {
                                listener.onPerformUpdate(activity, code, json.optString("versionName"),
                                        json.optString("description"), lastUpdateUrl);
                            } else {
                                listener.onDetectedNewVersion(activity, code, json.optString("versionName"),
                                        json.optString("description"), lastUpdateUrl);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            listener.onFailed(activity);
                        }
                    });
                }
            }
        }.start();
    }

    /** Opens the download of the version the last check found. */
    public static void autoUpdate(Activity activity, int appNameRes, int iconRes) {
        if (lastUpdateUrl != null && lastUpdateUrl.length() > 0) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(lastUpdateUrl)));
        }
    }
}
