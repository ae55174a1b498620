package com.velrelin.android.develop.sns;

/**
 * A user signed in on an SNS platform: the token, the user's id there and nickname.
 */
public class MFSnsUser {

    private String accessToken;
    private String openId;
    private String nickname;

    /**
     * Any of the three may be null, because getOpenUser builds a user from preferences that may
     * hold nothing.
     */
    public MFSnsUser(String accessToken, String openId, String nickname) {
        this.accessToken = accessToken;
        this.openId = openId;
        this.nickname = nickname;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public String getNickname() {
        return nickname;
    }
}
