/*
 * Supplies a Context. get asks contextProvider for one, passes it through
 * ClientConfig.resolveContext, and fails via Preconditions.checkNotNull if the result is null;
 * create is a static shorthand for the constructor.
 */
package unnamed;

import android.content.Context;

public final class ContextFactory implements Provider2
{
    public final ClientConfig module;

    public final Provider3<Context> contextProvider;

    public ContextFactory(ClientConfig clientConfig, Provider3<Context> provider) {
        module = clientConfig;
        contextProvider = provider;
    }

    public static ContextFactory create(ClientConfig clientConfig, Provider3<Context> provider) { return new ContextFactory(clientConfig, provider); }

    @Override
    public final Object get() {
        final Context context = module.resolveContext(contextProvider.get());
        Preconditions.checkNotNull(context, "Cannot return null from a non-@Nullable @Provides method");
        return context;
    }
}
