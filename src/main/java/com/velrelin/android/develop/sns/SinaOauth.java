/*
 * Sign-in on Sina Weibo. The base class builds the authorize page from this path and key. doResult
 * looks the user up with the token and saves that user under the Sina platform.
 */
package com.velrelin.android.develop.sns;

import android.content.Context;

import org.json.JSONObject;

/**
 * Sign-in on Sina Weibo.
 */
public class SinaOauth extends OauthBuilder {

    public SinaOauth(Context context) {
        super(context);
    }

    protected String platformPath() {
        return "sina";
    }

    protected String clientId() {
        return MFSnsConfig.CONSUMER_KEY_SINA;
    }

    public String doResult(String accessToken, String expiresIn, String openId) {
        try {
            String answer = MFSnsHttpUtil.get(MFSnsConfig.API_BASE + "sina/users/show?access_token="
                    + MFSnsHttpUtil.encode(accessToken) + "&uid=" + MFSnsHttpUtil.encode(openId));
            // The id saved is the openId passed in, and only screen_name is read from the
            // users/show answer. If that field is missing, JSONObject throws, so nothing is saved
            // and null is returned.
            MFSnsUtil.saveOpenUser(context, MFSnsService.PLATFORM_SINA_WEIBO,
                    new MFSnsUser(accessToken, openId, new JSONObject(answer).getString("screen_name")), expiresAt(expiresIn));
            return answer;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
