/*
 * Hands a stored error to a listener. It casts the listener to InjectableTarget and passes in the
 * holder's argument and key along with the error.
 */
package unnamed;

/**
 * Passes the error to each listener.
 */
public final class ErrorConsumer implements ListenerRegistrar {
    public final DependencyProvider holder;
    public final Throwable error;

    public ErrorConsumer(DependencyProvider holder, Throwable error) {
        this.holder = holder;
        this.error = error;
    }

    @Override
    public final void addListener(Object listener) {
        ((InjectableTarget) listener).injectError((InjectionArgument) this.holder.getArgument(), this.holder.getKey(), this.error);
    }
}
