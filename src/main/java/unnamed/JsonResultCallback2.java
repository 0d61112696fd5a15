/*
 * Completes an ErrorCallback from a JSON reply. On success the response is run through the
 * RpcFunction's output converter and set as the result; on failure the completer gets an xm0
 * exception.
 */
package unnamed;

import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used for sending JSON responses to an
 * error callback.
 */
public final class JsonResultCallback2 implements JsonCallback {
    public final RpcFunction converter;
    public final ErrorCallback completer;

    public JsonResultCallback2(RpcFunction RpcFunction, ErrorCallback errorCallback) {
        converter = RpcFunction;
        completer = errorCallback;
    }

    @Override
    public final void onSuccess(JSONObject response) {
        try {
            // A JSONException from conversion fails the completer. An IllegalStateException is
            // swallowed, and the completer is left as it was.
            completer.set(RpcFunction.getOutputConverter(converter).convert(response));
        } catch (IllegalStateException unused) {
        } catch (JSONException e) {
            completer.setException(e);
        }
    }

    @Override
    public final void onFailure(@Nullable String errorMessage) {
        try {
            // A null message gives an xm0 with no text; otherwise the message is carried into the
            // exception.
            if (errorMessage == null) {
                completer.setException(new xm0());
            } else {
                completer.setException(new xm0(errorMessage));
            }
        } catch (IllegalStateException unused) {
        }
    }
}
