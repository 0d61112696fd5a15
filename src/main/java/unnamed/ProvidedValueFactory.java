/*
 * Provider whose get builds an AdRenderer by passing the AdContext2 from provider to
 * module.getRenderer.
 */
package unnamed;

public final class ProvidedValueFactory implements Provider2 {

    public final ListenerRegistry2 module;
    public final Provider3<AdContext2> provider;

    public ProvidedValueFactory(ListenerRegistry2 module, Provider3<AdContext2> provider) {
        this.module = module;
        this.provider = provider;
    }

    public static ProvidedValueFactory create(ListenerRegistry2 module, Provider3<AdContext2> provider) {
        return new ProvidedValueFactory(module, provider);
    }

    @Override
    public final Object get() {
        // Nothing is cached: each get asks provider for a context and module for a renderer again,
        // then passes it to Preconditions.checkNotNull before returning it.
        AdRenderer renderer = module.getRenderer(provider.get());
        Preconditions.checkNotNull(renderer, "Cannot return null from a non-@Nullable @Provides method");
        return (AdRenderer) renderer;
    }
}
