/*
 * Dependency factory that, on each get call, pulls a fresh value from all three providers and asks
 * the AdComponentBuilder to build a LoadedAdComponent from the AdContext2 and the params of the
 * AdSettings2. The static create method only calls the constructor.
 */
package unnamed;

public final class DependencyFactory implements Factory {
    public final Provider3<AdContext2> adContextProvider;
    public final Provider3<AdComponentBuilder> adLoaderProvider;
    public final Provider3<AdSettings2> settingsProvider;

    public DependencyFactory(Provider3<AdContext2> provider, Provider3<AdComponentBuilder> provider2, Provider3<AdSettings2> provider3) {
        this.adContextProvider = provider;
        this.adLoaderProvider = provider2;
        this.settingsProvider = provider3;
    }

    public static DependencyFactory create(Provider3<AdContext2> provider,
                                           Provider3<AdComponentBuilder> provider2, Provider3<AdSettings2> provider3) {
        return new DependencyFactory(provider, provider2, provider3);
    }

    @Override
    public final Object get() {
        AdContext2 adContext = (AdContext2) adContextProvider.get();
        AdComponentBuilder builder = adLoaderProvider.get();
        LoadedAdComponent component = builder.build(adContext, ((AdSettings2) settingsProvider.get()).params);
        // A null component from build fails here with the given message instead of being returned.
        Preconditions.checkNotNull(component, "Cannot return null from a non-@Nullable @Provides method");
        return (LoadedAdComponent) component;
    }
}
