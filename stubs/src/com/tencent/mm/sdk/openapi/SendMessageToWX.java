/*
 * Stand-in for the WeChat SDK (stubs/): a message to send, to a chat (scene 0) or the timeline.
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

    public static class Req {
        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
