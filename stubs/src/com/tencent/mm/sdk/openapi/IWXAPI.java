/*
 * Stand-in for the WeChat SDK (stubs/): the app's handle on WeChat.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

    boolean registerApp(String appId);

    /** Hands the request to WeChat; false when the app is not registered. */
    boolean sendReq(SendMessageToWX.Req req);
}
