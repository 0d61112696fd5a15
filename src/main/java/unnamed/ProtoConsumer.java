/*
 * Injects the configured primary and secondary values into each listener passed in; a listener
 * that isn't an InjectableTarget fails with a ClassCastException.
 */
package unnamed;

public final class ProtoConsumer implements ListenerRegistrar {

    public final DependencyProvider config;

    public ProtoConsumer(final DependencyProvider config ) {
        this.config = config;
    }

    @Override
    public final void addListener( Object listener ) {
        final DependencyProvider args = this.config;
        ( (InjectableTarget) listener ).inject( (InjectionValue) args.getPrimary(), args.getSecondary() );
    }
}
