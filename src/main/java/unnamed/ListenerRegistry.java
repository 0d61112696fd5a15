/*
 * Keeps a map from each listener to the Executor that delivers its events. notifyListeners posts
 * one EventEmitterNotifier per listener to that listener's executor, and all methods synchronize
 * on the registry, so registration and notification do not interleave.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import javax.annotation.concurrent.GuardedBy;

public class ListenerRegistry<ListenerT> {
    @GuardedBy("this")
    public final Map<ListenerT, Executor> listeners = new HashMap<>();

    public ListenerRegistry(Set<ValueExecutorPair<ListenerT>> set) {
        // The initial set is registered pair by pair in the constructor.
        addListeners(set);
    }

    public final synchronized void notifyListeners(ListenerRegistrar<ListenerT> action) {
        for (Map.Entry<ListenerT, Executor> entry : this.listeners.entrySet()) {
            ListenerT key = entry.getKey();
            // Each notification is handed to the executor rather than run inline, so when a
            // callback actually runs depends on that executor.
            entry.getValue().execute(new EventEmitterNotifier(action, key));
        }
    }

    public final synchronized void addListener(ValueExecutorPair<ListenerT> on) {
        putListener(on.value, on.executor);
    }

    public final synchronized void putListener(ListenerT listener, Executor executor) {
        // A listener added twice keeps only its latest executor, so it is notified once per event.
        this.listeners.put(listener, executor);
    }

    public final synchronized void addListeners(Set<ValueExecutorPair<ListenerT>> set) {
        for (ValueExecutorPair<ListenerT> pair : set) {
            addListener(pair);
        }
    }
}
