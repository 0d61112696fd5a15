/*
 * Routes gmsg URLs to listeners registered per URI path. isAccepted and handleGmsgUri take only
 * URIs whose scheme is gmsg and whose host is mobileads.google.com, ignoring case. The path and
 * query parameters are then handed to dispatchMessage, which runs each listener registered for
 * that path on DefaultScheduler.executor. The add, remove, clear and dispatch methods share this
 * object's lock, and each path's list is copy-on-write, so a running dispatch loop is unaffected
 * by later changes.
 */
package unnamed;

import android.net.Uri;

import com.google.android.gms.ads.internal.zzk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
@AdsInternal
public class GmsgHandlerRegistry<ReferenceT> implements GmsgUrlHandler {
    /**
     * Reference which can be used when calling a listener for any action which may need the context
     * of the registering instance.
     */
    public ReferenceT reference;

    /**
     * A map from URI paths to a list of listeners.
     */
    public final Map<String, CopyOnWriteArrayList<SleepConfig<? super ReferenceT>>> listeners =
            new HashMap<>();

    /**
     * A list is created on first use for a path and only clear removes it. The same listener can
     * be added twice and will then be called twice per message.
     */
    public final synchronized void addListener(String url, SleepConfig<? super ReferenceT> listener) {
        CopyOnWriteArrayList<SleepConfig<? super ReferenceT>> list = listeners.get(url);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            listeners.put(url, list);
        }
        list.add(listener);
    }

    public final synchronized void removeListener(String url, SleepConfig<? super ReferenceT> listener) {
        CopyOnWriteArrayList<SleepConfig<? super ReferenceT>> list = listeners.get(url);
        if (list == null) {
            return;
        }
        // List.remove drops only the first equal occurrence.
        list.remove(listener);
    }

    /**
     * Removes listeners for which {@code filter.matches(listener)} returns true.
     */
    public final synchronized void removeListeners(
            String url, ListenerFilter<SleepConfig<? super ReferenceT>> filter) {
        CopyOnWriteArrayList<SleepConfig<? super ReferenceT>> list = listeners.get(url);
        if (list == null) {
            return;
        }
        // Matches are collected first and removed in one removeAll call. That call also drops any
        // other entry equal to a match.
        List<SleepConfig<? super ReferenceT>> listenersToRemove = new ArrayList<>();
        for (SleepConfig<? super ReferenceT> listener : list) {
            if (filter.matches(listener)) {
                listenersToRemove.add(listener);
            }
        }
        list.removeAll(listenersToRemove);
    }

    public final synchronized void clear() {
        listeners.clear();
    }

    public final synchronized void dispatchMessage(
            final String url, final Map<String, String> values) {
        // Logging happens only when LogLevelChecker.isLoggable(2) holds. The builder lengths are
        // capacity hints: the 15-character "Received GMSG: " prefix plus the url fits in length +
        // 18, and the two separators take the 4.
        if (LogLevelChecker.isLoggable(2)) {
            Logger2.verbose(
                    new StringBuilder(String.valueOf(url).length() + 18)
                            .append("Received GMSG: ")
                            .append(url)
                            .toString());
            for (String key : values.keySet()) {
                String value = values.get(key);
                Logger2.verbose(
                        new StringBuilder(
                                String.valueOf(key).length() + 4 + String.valueOf(value).length())
                                .append("  ")
                                .append(key)
                                .append(": ")
                                .append(value)
                                .toString());
            }
        }
        CopyOnWriteArrayList<SleepConfig<? super ReferenceT>> list = listeners.get(url);
        if (list != null) {
            for (final SleepConfig<? super ReferenceT> listener : list) {
                // Each listener runs later on the executor, outside this lock. It reads the
                // reference field when it runs, so a setReference call made in between changes
                // what it receives.
                DefaultScheduler.executor.execute(() -> listener.onGmsg(reference, values));
            }
        }
    }

    @Override
    public final boolean isAccepted(String url) {
        return (url != null) && handleGmsgUri(Uri.parse(url));
    }

    public final void setReference(ReferenceT reference) {
        this.reference = reference;
    }

    public final boolean handleGmsgUri(Uri uri) {
        if ("gmsg".equalsIgnoreCase(uri.getScheme())
                && "mobileads.google.com".equalsIgnoreCase(uri.getHost())) {
            dispatchUri(uri);
            return true;
        }
        return false;
    }

    public final void dispatchUri(Uri uri) {
        // Only the path is the lookup key, so listeners must be registered under the path with its
        // leading slash, as in /click.
        String path = uri.getPath();
        zzk.zzlg();
        Map<String, String> queryParameters = UriUtils.parseQueryParameters(uri);
        dispatchMessage(path, queryParameters);
    }
}
