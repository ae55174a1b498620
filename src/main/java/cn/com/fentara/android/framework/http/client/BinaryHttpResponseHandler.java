package cn.com.fentara.android.framework.http.client;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * An answer read as a stream of its bytes.
 */
public class BinaryHttpResponseHandler extends AsyncHttpResponseHandler {

    public void onSuccess(InputStream response) {
    }

    /**
     * Skips the text decoding, so none of the String onSuccess callbacks are called.
     */
    @Override
    void handleSuccess(int statusCode, byte[] body) {
        onSuccess(new ByteArrayInputStream(body));
    }
}
