/*
 * Stand-in for the WeChat SDK (stubs/). WeChat itself is not on the device: a request is handed
 * on as the broadcast ACTION_SEND_MESSAGE, with the message's title, description and web page.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

public class WXAPIFactory {

    public static final String ACTION_SEND_MESSAGE = "com.tencent.mm.sdk.openapi.SEND_MESSAGE";

    /**
     * checkSignature is ignored here; the SDK checks WeChat's signing certificate when it is true.
     */
    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String registered;

            public boolean registerApp(String id) {
                registered = id;
                return id != null && id.equals(appId);
            }

            public boolean sendReq(SendMessageToWX.Req req) {
                if (registered == null) {
                    return false;
                }
                Intent intent = new Intent(ACTION_SEND_MESSAGE);
                intent.putExtra("appId", registered);
                intent.putExtra("transaction", req.transaction);
                intent.putExtra("scene", req.scene);
                intent.putExtra("title", req.message.title);
                intent.putExtra("description", req.message.description);
                if (req.message.mediaObject != null) {
                    intent.putExtra("webpageUrl", req.message.mediaObject.webpageUrl);
                }
                context.sendBroadcast(intent);
                return true;
            }
        };
    }
}
