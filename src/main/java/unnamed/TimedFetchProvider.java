/*
 * Loads a cached result by starting a fetch for the stored context and bounding it with a timeout,
 * in milliseconds, read from a flag. The timeout is scheduled on the given executor, and the
 * fetched value is wrapped in a CachedResult on the global executor.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class TimedFetchProvider implements FutureProvider<CachedResult>
{
    public Fetcher fetcher;
    public ScheduledExecutorService executor;
    public Context context;
    
    public TimedFetchProvider(final Fetcher fetcher, final ScheduledExecutorService executor, final Context context) {
        this.fetcher = fetcher;
        this.executor = executor;
        this.context = context;
    }
    
    @Override
    public final ResultFuture<CachedResult> load() {
        final ResultFuture future = this.fetcher.fetch(this.context);
        final Flag timeoutFlag = Flags.fetchTimeoutMillis;
        // The timeout flag is read on every load, so a changed value applies from the next call
        // onward.
        return FutureUtils.transform(FutureUtils.withTimeout(future, (Long) FlagRegistry.getInstance().getValue(timeoutFlag), TimeUnit.MILLISECONDS, this.executor), CachedResult::new, Globals.executor);
    }
}
