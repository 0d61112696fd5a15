/*
 * Provider whose get returns the builder from the held ClientConfig's toBuilder, first passing it
 * to ly2.b together with a null-result message.
 */
package unnamed;

public final class ModuleProviderFactory implements Provider2
{
    public final ClientConfig module;

    public ModuleProviderFactory(ClientConfig module)
    {
        this.module = module;
    }

    public static ModuleProviderFactory create(ClientConfig module)
    {
        return new ModuleProviderFactory(module);
    }

    @Override
    public final Object get()
    {
        ClientConfig.ClientConfigBuilder builder = module.toBuilder();

        ly2.b(builder,
                "Cannot return null from a non-@Nullable @Provides method");

        return builder;
    }
}
