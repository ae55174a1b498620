/*
 * Stand-in for the maker's feedback SDK (stubs/). The thread of this device's feedback is kept on
 * the feedback server (the stand-in server answers for it) and copied into the app's preferences;
 * submit sends a message and adds it to the copy, update fetches the thread and tells whether
 * new replies came.
 */
package com.velrelin.android.basic.feedback;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrelin.android.basic.StandInHttp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MFFeedbackService {

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("mf_feedback", Context.MODE_PRIVATE);
    }

    private static String device(Context context) {
        SharedPreferences prefs = prefs(context);
        String device = prefs.getString("device", null);
        if (device == null) {
            device = UUID.randomUUID().toString();
            prefs.edit().putString("device", device).commit();
        }
        return device;
    }

    private static List<MFFeedback> parse(String json) {
        List<MFFeedback> list = new ArrayList<MFFeedback>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                MFFeedback feedback = new MFFeedback(item.optString("feedback"));
                feedback.setUserType(item.optInt("userType"));
                feedback.setTimestamp(item.optString("timestamp"));
                list.add(feedback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /** The thread as last fetched, oldest first. */
    public static List<MFFeedback> getLocalAllReply(Context context) {
        return parse(prefs(context).getString("thread", "[]"));
    }

    private static int replies(List<MFFeedback> list) {
        int n = 0;
        for (MFFeedback feedback : list) {
            if (feedback.getUserType() == 1) {
                n++;
            }
        }
        return n;
    }

    public static void update(final Context context, final MFFeedbackReplyListener listener) {
        new Thread() {
            public void run() {
                List<MFFeedback> newReplies = new ArrayList<MFFeedback>();
                try {
                    String thread = new JSONObject(StandInHttp.call(StandInHttp.FEEDBACK_HOST
                            + "/feedback/thread?device=" + StandInHttp.encode(device(context)), null))
                            .getJSONArray("thread").toString();
                    int known = replies(getLocalAllReply(context));
                    prefs(context).edit().putString("thread", thread).commit();
                    List<MFFeedback> all = getLocalAllReply(context);
                    for (MFFeedback feedback : all) {
                        if (feedback.getUserType() == 1 && known-- <= 0) {
                            newReplies.add(feedback);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (newReplies.isEmpty()) {
                    listener.onDetectedNothing();
                } else {
                    listener.onDetectedNewReplies(newReplies);
                }
            }
        }.start();
    }

    public static void submit(final Context context, final MFFeedback feedback, final MFFeedbackSubmitListener listener) {
        new Thread() {
            public void run() {
                Map<String, String> form = new HashMap<String, String>();
                form.put("device", device(context));
                form.put("feedback", feedback.getFeedback());
                form.put("timestamp", String.valueOf(feedback.getTimestamp()));
                try {
                    StandInHttp.call(StandInHttp.FEEDBACK_HOST + "/feedback/submit", form);
                    // the reply comes with the next update
                    JSONArray thread = new JSONArray(prefs(context).getString("thread", "[]"));
                    thread.put(new JSONObject().put("feedback", feedback.getFeedback())
                            .put("userType", feedback.getUserType()).put("timestamp", feedback.getTimestamp()));
                    prefs(context).edit().putString("thread", thread.toString()).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onSubmitFailed();
                    return;
                }
                listener.onSubmitSucceeded(feedback);
            }
        }.start();
    }
}
