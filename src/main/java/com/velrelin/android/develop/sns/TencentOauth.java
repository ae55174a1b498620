/*
 * QQ sign-in. After the token comes back, doResult asks oauth2.0/me for the openid, then asks
 * get_user_info for the nickname. It stores the same user under both the QQ Zone platform and the
 * Tencent Weibo platform.
 */
package com.velrelin.android.develop.sns;

import android.content.Context;

import org.json.JSONObject;

/**
 * Sign-in with a QQ account, which serves both QQ Zone and Tencent Weibo: the user is kept for
 * both.
 */
public class TencentOauth extends OauthBuilder {

    public TencentOauth(Context context) {
        super(context);
    }

    protected String platformPath() {
        return "qq";
    }

    protected String clientId() {
        return MFSnsConfig.CONSUMER_KEY_TENCENT;
    }

    public String doResult(String accessToken, String expiresIn, String openId) {
        try {
            String token = MFSnsHttpUtil.encode(accessToken);
            // The openId argument is not read. The id is fetched with the token, so the id saved
            // is always the one in the platform's own answer.
            String me = new JSONObject(MFSnsHttpUtil.get(MFSnsConfig.API_BASE + "qq/oauth2.0/me?access_token=" + token))
                    .getString("openid");
            String answer = MFSnsHttpUtil.get(MFSnsConfig.API_BASE + "qq/user/get_user_info?access_token=" + token
                    + "&openid=" + MFSnsHttpUtil.encode(me));
            String nickname = new JSONObject(answer).getString("nickname");
            long expires = expiresAt(expiresIn);
            // Both saves use one computed expiry, so isAuthorized answers the same for both QQ
            // platforms. An exception at any earlier step skips both saves and returns null.
            MFSnsUtil.saveOpenUser(context, MFSnsService.PLATFORM_QQ_QZONE, new MFSnsUser(accessToken, me, nickname), expires);
            MFSnsUtil.saveOpenUser(context, MFSnsService.PLATFORM_QQ_WEIBO, new MFSnsUser(accessToken, me, nickname), expires);
            return answer;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
