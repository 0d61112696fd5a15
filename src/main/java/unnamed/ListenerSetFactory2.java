/*
 * Each get call fetches the current set of ad-impression listeners, paired with their executors,
 * and wraps it in a new ImpressionNotifier.
 */
package unnamed;

import java.util.Set;

public final class ListenerSetFactory2 implements Provider2 {
    public final Provider3<Set<ValueExecutorPair<AdImpressionListener>>> listenerSets;

    public ListenerSetFactory2(Provider3<Set<ValueExecutorPair<AdImpressionListener>>> provider3) {
        this.listenerSets = provider3;
    }

    public static ListenerSetFactory2 create(Provider3<Set<ValueExecutorPair<AdImpressionListener>>> provider3) {
        return new ListenerSetFactory2(provider3);
    }

    @Override
    public final Object get() {
        return new ImpressionNotifier(this.listenerSets.get());
    }
}
