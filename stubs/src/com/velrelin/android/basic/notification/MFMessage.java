/*
 * Stand-in for the maker's push SDK (stubs/): a push message and the app versions, OS versions
 * and language it is meant for (rules such as ">=340").
 */
package com.velrelin.android.basic.notification;

import org.json.JSONObject;

public class MFMessage {

    private final JSONObject json;

    MFMessage(JSONObject json) {
        this.json = json;
    }

    public String getMsgId() {
        return json.optString("msgId", null);
    }

    public String getMsgContent() {
        return json.optString("msgContent");
    }

    public long getTimeStamp() {
        return json.optLong("timeStamp");
    }

    public String getAppVersion() {
        return json.optString("appVersion");
    }

    public String getOsVersion() {
        return json.optString("osVersion");
    }

    public String getLanguage() {
        return json.optString("language");
    }
}
