package com.velrelin.android.develop.sns;

import android.content.Context;

/**
 * The sign-in of one SNS platform: the page that asks the user, where it sends the token back
 * to, and what is done with the token (the user is looked up and kept).
 */
public abstract class OauthBuilder {

    protected final Context context;

    public OauthBuilder(Context context) {
        this.context = context;
    }

    public String getRedirectUrl() {
        return MFSnsConfig.REDIRECT_URL;
    }

    /** The platform's sign-in page, asking for a token sent back to the redirect address. */
    public String getRequestUrl() {
        // With response_type=token, the page sends the token itself back in the redirect. The
        // client id and redirect are encoded, but the path is not.
        return MFSnsConfig.API_BASE + platformPath() + "/oauth2/authorize?client_id="
                + MFSnsHttpUtil.encode(clientId()) + "&response_type=token&redirect_uri="
                + MFSnsHttpUtil.encode(getRedirectUrl());
    }

    protected abstract String platformPath();

    protected abstract String clientId();

    /**
     * Looks the signed-in user up on the platform and keeps the user with the token; returns
     * the platform's answer, or null when that failed.
     */
    public abstract String doResult(String accessToken, String expiresIn, String openId);

    protected static long expiresAt(String expiresIn) {
        try {
            // expiresIn is in seconds, e.g. "3600" gives now plus 3,600,000 ms. Null or a
            // non-number gives 0, which isAuthorized reads as never expiring.
            return System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
        } catch (Exception e) {
            return 0;
        }
    }
}
