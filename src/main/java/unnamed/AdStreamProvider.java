/*
 * Starts an asynchronous fetch: a new ConnectionHolder built on the given context connects with
 * the request settings and returns a Future of the stream.
 */
package unnamed;

import android.content.Context;

import java.io.InputStream;
import java.util.concurrent.Future;

@Keep
public final class AdStreamProvider
{
    public static Future<InputStream> fetch(Context firstContext, final AdStreamRequest settings) {
        return new ConnectionHolder(firstContext).connect(settings);
    }
}
