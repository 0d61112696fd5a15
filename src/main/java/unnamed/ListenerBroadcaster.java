/*
 * Fans out a dependency provider's lifecycle events to registered listeners. Each callback wraps
 * the provider, plus the throwable for errors, in an event-specific consumer and passes it to
 * notifyListeners. notifyListeners works over the listener and executor pairs given to the
 * constructor.
 */
package unnamed;

import java.util.Set;

public final class ListenerBroadcaster extends ListenerRegistry<InjectableTarget> implements Listener<InjectionArgument> {
    public ListenerBroadcaster(Set<ValueExecutorPair<InjectableTarget>> set) {
        super(set);
    }

    @Override
    public final void onError(DependencyProvider<InjectionArgument, ?> dependencyProvider, Throwable throwable) {
        notifyListeners(new ErrorConsumer(dependencyProvider, throwable));
    }

    @Override
    public final void onFinish(DependencyProvider<InjectionArgument, ?> dependencyProvider) {
        notifyListeners(new ProtoConsumer(dependencyProvider));
    }

    @Override
    public final void onStart(DependencyProvider<InjectionArgument, ?> dependencyProvider) {
        notifyListeners(new MembersInjectorAdapter(dependencyProvider));
    }

    @Override
    public final void onSuccess(DependencyProvider<InjectionArgument, ?> dependencyProvider) {
        notifyListeners(new ValueConsumer(dependencyProvider));
    }
}
