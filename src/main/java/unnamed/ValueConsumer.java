/*
 * Calls d on the given object, cast to InjectableTarget, with the provider's a() value cast to ij2
 * and its c() value.
 */
package unnamed;

public final class ValueConsumer implements ListenerRegistrar {
    public final DependencyProvider provider;

    public ValueConsumer(DependencyProvider dependencyProvider) {
        this.provider = dependencyProvider;
    }

    @Override
    public final void accept(Object obj) {
        DependencyProvider dependencyProvider = this.provider;
        ((InjectableTarget) obj).d((ij2) dependencyProvider.a(), dependencyProvider.c());
    }
}
