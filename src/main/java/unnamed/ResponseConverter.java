/*
 * Parses the object synchronously with the delegate and wraps the result in an already-completed
 * AsyncResult. Parse exceptions reach the caller directly, not through the result.
 */
package unnamed;

import org.json.JSONException;

public final class ResponseConverter implements Converter {
    public final ResponseParser delegate;

    public ResponseConverter(ResponseParser delegate) {
        this.delegate = delegate;
    }

    @Override
    public final AsyncResult convert(Object obj) throws JSONException, RequestException, ResponseException {
        return FutureHelper.immediateFuture(this.delegate.parse(obj));
    }
}
