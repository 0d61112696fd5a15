/*
 * Passes the stored target to each client given to dispatch. The client must be a ResultListener3,
 * otherwise the cast throws.
 */
package unnamed;

public final class ForwardingConsumer implements ListenerRegistrar {
    public final Target target;

    public ForwardingConsumer(Target target) {
        this.target = target;
    }

    @Override
    public final void dispatch(final Object client) {
        Target target = this.target;
        ((ResultListener3) client).onResult(target);
    }
}
