/*
 * Stand-in for the maker's push SDK (stubs/). Starting the service registers the device with the
 * push server (the stand-in server answers for it) and fetches the messages waiting for it, newer
 * than the last fetch; they go to a new instance of the listener class, on a worker thread, unless
 * the service was stopped meanwhile. While push is switched off nothing is fetched.
 */
package com.velrelin.android.basic.notification;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrelin.android.basic.StandInHttp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MFPNService {

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("mf_push", Context.MODE_PRIVATE);
    }

    public static void setPushStatus(Context context, boolean on) {
        prefs(context).edit().putBoolean("on", on).commit();
    }

    public static void stopPushService(Context context) {
        prefs(context).edit().putBoolean("started", false).commit();
    }

    public static void startPushService(final Context context, final Class<? extends MFNotificationListener> listenerClass) {
        if (!prefs(context).getBoolean("on", true)) {
            return;
        }
        prefs(context).edit().putBoolean("started", true).commit();
        new Thread() {
            public void run() {
                try {
                    long since = prefs(context).getLong("since", 0);
                    JSONArray array = new JSONObject(StandInHttp.call(StandInHttp.PUSH_HOST + "/push/messages?app="
                            + StandInHttp.encode(context.getPackageName()) + "&since=" + since, null)).getJSONArray("messages");
                    List<MFMessage> messages = new ArrayList<MFMessage>();
                    for (int i = 0; i < array.length(); i++) {
                        MFMessage message = new MFMessage(array.getJSONObject(i));
                        messages.add(message);
                        since = Math.max(since, message.getTimeStamp());
                    }
                    prefs(context).edit().putLong("since", since).commit();
                    if (!messages.isEmpty() && prefs(context).getBoolean("started", false)) {
                        listenerClass.newInstance().onNotificationReceived(context.getApplicationContext(), messages);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
