package cn.com.fentara.android.framework.http.client;

import android.content.Context;

import java.io.UnsupportedEncodingException;

/**
 * The answer of an AsyncHttpClient request, handed over on the main thread. Override the
 * callbacks wanted: the body as text on success, the cause and the body (or the message) on
 * failure.
 */
public class AsyncHttpResponseHandler {

    /** The context the request was made for, when it was made with one. */
    protected Context context;

    public void onSuccess(String content) {
    }

    /**
     * By default the status is dropped and only the text is passed on.
     */
    public void onSuccess(int statusCode, String content) {
        onSuccess(content);
    }

    public void onFailure(Throwable error, String content) {
    }

    /** Called by the client with a 200 answer's body. */
    void handleSuccess(int statusCode, byte[] body) {
        // The body is always decoded as UTF-8.
        try {
            onSuccess(statusCode, new String(body, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Java supports UTF-8 on every platform, so this branch should not run.
            onFailure(e, e.getMessage());
        }
    }
}
