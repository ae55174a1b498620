package cn.com.fentara.android.framework.http.client;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An answer whose body is a JSON object. A body that is not one goes to onFailure with the
 * JSONException and the body.
 */
public class JsonHttpResponseHandler extends AsyncHttpResponseHandler {

    public void onSuccess(JSONObject response) {
    }

    public void onSuccess(int statusCode, JSONObject response) {
        onSuccess(response);
    }

    /**
     * Parses the text first. A subclass overriding this method too skips the parsing and the JSON
     * callbacks.
     */
    @Override
    public void onSuccess(int statusCode, String content) {
        JSONObject json;
        try {
            json = new JSONObject(content);
        } catch (JSONException e) {
            // The failure carries the raw body, not the exception's message.
            onFailure(e, content);
            return;
        }
        onSuccess(statusCode, json);
    }
}
