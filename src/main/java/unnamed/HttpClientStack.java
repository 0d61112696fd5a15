/*
 * Adapts an Apache HTTP client stack to the request interface. It runs the request, copies the
 * status code and every response header into a list, and returns a NetworkResult that carries the
 * body stream and its length when there is an entity. Connect timeouts are reported as socket
 * timeouts, and every failure, checked ones included, leaves performRequest without being
 * declared, via sneakyThrow.
 */
package unnamed;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.conn.ConnectTimeoutException;

public final class HttpClientStack extends HttpResponseAdapter {
    public final ApacheHttpStack httpStack;

    public HttpClientStack(ApacheHttpStack httpStack) {
        this.httpStack = httpStack;
    }

    @Override
    public final NetworkResult performRequest(NetworkRequest<?> request, Map<String, String> additionalHeaders) {
        try {
            HttpResponse httpResponse;
            try {
                httpResponse = this.httpStack.execute(request, additionalHeaders);
            } catch (ConnectTimeoutException timeout) {
                // Turning the connect timeout into a SocketTimeoutException lets callers handle
                // both kinds of timeout through one exception type.
                throw new SocketTimeoutException(timeout.getMessage());
            }

            int statusCode = httpResponse.getStatusLine().getStatusCode();
            Header[] headers = httpResponse.getAllHeaders();
            List responseHeaders = new ArrayList(headers.length);
            Header[] all = headers;
            int length = headers.length;

            for(int index = 0; index < length; ++index) {
                Header h = all[index];
                responseHeaders.add(new HeaderEntry(h.getName(), h.getValue()));
            }

            if (httpResponse.getEntity() == null) {
                return new NetworkResult(statusCode, responseHeaders);
            } else {
                long contentLength = httpResponse.getEntity().getContentLength();
                // Checks that the length survives a cast to int: 3000000000 becomes a negative int
                // and fails, while an unknown length of -1 passes and is handed on as -1.
                if ((long)((int)contentLength) != contentLength) {
                    StringBuilder message = new StringBuilder(40);
                    message.append("Response too large: ");
                    message.append(contentLength);
                    throw new IOException(message.toString());
                } else {
                    return new NetworkResult(statusCode, responseHeaders, (int)httpResponse.getEntity().getContentLength(), httpResponse.getEntity().getContent());
                }
            }
        } catch (Throwable thrown) {
            // This also catches the IOException thrown above and rethrows it unchanged; the
            // RuntimeException return type lets the call site be written as throw.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
