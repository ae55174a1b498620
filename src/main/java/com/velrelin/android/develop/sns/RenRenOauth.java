/*
 * Sign-in on Renren. The base class builds the authorize page from the path and key given here.
 * doResult then turns the returned token into a user, saved under the Renren platform.
 */
package com.velrelin.android.develop.sns;

import android.content.Context;

import org.json.JSONObject;

/**
 * Sign-in on Renren.
 */
public class RenRenOauth extends OauthBuilder {

    public RenRenOauth(Context context) {
        super(context);
    }

    protected String platformPath() {
        return "renren";
    }

    protected String clientId() {
        return MFSnsConfig.CONSUMER_KEY_RENREN;
    }

    /**
     * The openId argument is not read here. The user's id comes from the uid field of the
     * users/getInfo answer, and the nickname from its name field.
     */
    public String doResult(String accessToken, String expiresIn, String openId) {
        try {
            String answer = MFSnsHttpUtil.get(MFSnsConfig.API_BASE + "renren/users/getInfo?access_token="
                    + MFSnsHttpUtil.encode(accessToken));
            JSONObject user = new JSONObject(answer);
            MFSnsUtil.saveOpenUser(context, MFSnsService.PLATFORM_RENREN,
                    new MFSnsUser(accessToken, user.getString("uid"), user.getString("name")), expiresAt(expiresIn));
            return answer;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
