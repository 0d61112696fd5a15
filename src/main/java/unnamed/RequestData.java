/*
 * Mutable pair of a request URL and its header map; the constructor stores both references as
 * given.
 */
package unnamed;

import java.util.Map;

public final class RequestData
{
    public String url;
    public Map<String, String> headers;
    
    public RequestData(final String url, final Map<String, String> headers) {
        this.url = url;
        this.headers = headers;
    }
}
