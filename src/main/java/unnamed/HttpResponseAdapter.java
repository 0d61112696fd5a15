/*
 * Turns the result of the abstract performRequest into an Apache HttpResponse for callers of the
 * deprecated method a. Subclasses implement only performRequest. The method a then copies the
 * status code, the header pairs and an optional body stream into a BasicHttpResponse.
 */
package unnamed;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

public abstract class HttpResponseAdapter implements ut0 {
    public abstract ts0 performRequest(bc3<?> request, Map<String, String> map);

    @Override
    @Deprecated
    public final HttpResponse a(bc3<?> request, Map<String, String> map) {
        BasicHttpEntity basicEntity;
        ts0 response = performRequest(request, map);

        // The protocol is fixed at HTTP/1.1 and the reason phrase is empty; only the status code
        // comes from the response.
        BasicHttpResponse basicHttpResponse = new BasicHttpResponse(new BasicStatusLine(new ProtocolVersion("HTTP", 1, 1), response.c(), ""));

        ArrayList headers = new ArrayList();
        // Each header entry becomes a BasicHeader with a() as name and b() as value, kept in the
        // order d() returns them.
        for (y53 headerMetadata : response.d()) {
            headers.add(new BasicHeader(headerMetadata.a(), headerMetadata.b()));
        }
        basicHttpResponse.setHeaders((Header[]) headers.toArray(new Header[headers.size()]));

        InputStream content = response.a();
        // An entity is attached only when there is a body stream, so a response without one has no
        // entity; the length from b() is widened to long.
        if (content != null) {
            basicEntity = new BasicHttpEntity();
            basicEntity.setContent(content);
            basicEntity.setContentLength((long) response.b());
            basicHttpResponse.setEntity(basicEntity);
        }
        return basicHttpResponse;
    }
}
