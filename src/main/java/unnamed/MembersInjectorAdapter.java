/*
 * Injects by casting the instance to InjectableTarget and passing it the provider's dependency,
 * cast to TargetDependency, with its argument; any other instance type throws ClassCastException.
 */
package unnamed;

public final class MembersInjectorAdapter implements ListenerRegistrar
{
    public final DependencyProvider dependencyProvider;

    public MembersInjectorAdapter(DependencyProvider dp) {
        this.dependencyProvider = dp;
    }

    @Override
    public final void inject(Object instance) {
        DependencyProvider provider = dependencyProvider;
        ((InjectableTarget)instance).accept((TargetDependency) provider.getDependency(), provider.getArgument());
    }
}
