/*
 * Loads an HTTP response from a remote assets cache by connecting a new HttpAssetsCacheClient on
 * each load call, blocking on a future chain for a ParcelFileDescriptor, and decoding the
 * parcelable reply into an HttpResponse. Each load replaces the volatile connection field, which
 * the static accessors and disconnect expose to other code.
 */
package unnamed;

import android.content.Context;
import android.os.Binder;
import android.os.ParcelFileDescriptor;

import com.google.android.gms.ads.internal.zzk;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

@KeepClass
public final class RemoteCacheFetcher implements HttpNetwork {
  public final Context context;
  public volatile HttpAssetsCacheClient connection;

  public RemoteCacheFetcher(Context context) {
    this.context = context;
  }

  public static void disconnectClient(RemoteCacheFetcher fetcher) {
    fetcher.disconnect();
  }

  public static HttpAssetsCacheClient getConnection(RemoteCacheFetcher fetcher) {
    return fetcher.connection;
  }

  @Override
  public final HttpResponse load(HttpRequest<?> request) {
    try {
      Listener listener = Listener.fromRequest(request);
      long now = zzk.zzln().b();
      ParcelFileDescriptor responseFd;
      try {
        // Both callback objects receive this same future, and the mapping step below waits on it
        // before running.
        PendingFuture connectionFuture = new PendingFuture<>();
        ConnectionCallbacks connectionCallbacks = new ConnectionCallbacks(this, connectionFuture);
        ConnectionFailedCallbacks failedConnectionCallbacks = new ConnectionFailedCallbacks(this, connectionFuture);
        connection =
            new HttpAssetsCacheClient(
                context,
                zzk.zzlu().b(),
                connectionCallbacks,
                failedConnectionCallbacks);
        this.connection.checkAvailabilityAndConnect();
        ChainedFuture responseFuture = FutureUtils.transform(connectionFuture, new FutureMapper(this, listener), Globals.defaultExecutor);
        // The chain is bounded by a timeout in milliseconds read from the flag store; the cleanup
        // listener added next hangs on this bounded future.
        responseFuture = FutureUtils.withTimeout(responseFuture, FlagStore.getInstance().get(AdsFlags.httpAssetsCacheTimeout).intValue(), TimeUnit.MILLISECONDS, Globals.scheduledExecutor);
        // Finally clean up the resources previously allocated.
        responseFuture.addListener(new CleanupCallback(this), Globals.defaultExecutor);
        // get blocks the calling thread; an interrupt or a failed chain makes load return null
        // instead of throwing.
        responseFd = (ParcelFileDescriptor) responseFuture.get();
      } catch (InterruptedException e) {
        return null;
      } catch (ExecutionException e) {
        return null;
      } finally {
        // Runs on success and on both null returns, so the elapsed time is always logged.
        long took = zzk.zzln().b() - now;
        Logger2.debug(new StringBuilder(52).append("Http assets remote cache took ").append(took).append("ms").toString());
      }
      ParcelFileReader dataInput = new ParcelFileReader(responseFd);
      HttpAssetsCacheResponse response = dataInput.readParcelable(HttpAssetsCacheResponse.CREATOR);
      if (response == null) {
        return null;
      }
      if (response.hasError) {
        throw new AssetsCacheException(response.errorCode);
      }
      Map<String, String> headers;
      // Mapped response that goes into the HTTP stack
      if (response.keys.length != response.values.length) {
        // keys and values are parallel arrays; e.g. 3 keys with 2 values gives null rather than a
        // partial header map.
        return null;
      }
      headers = new HashMap<>();
      for (int i = 0; i < response.keys.length; i++) {
        headers.put(response.keys[i], response.values[i]);
      }
      return new HttpResponse(response.statusCode, response.message, headers, response.timestamp, response.maxAge);
    } catch (Throwable thrown) {
      // Every Throwable, checked or not, is rethrown unchanged, including the AssetsCacheException
      // above.
      throw sneakyThrow(thrown);
    }
  }

  public final void disconnect() {
    if (connection == null) {
      return;
    }
    connection.disconnect();
    Binder.flushPendingCommands();
  }

  // rethrows checked exceptions without declaring them
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
