/*
 * Factory that, on every get call, reads getMessage from the AdEventForwarder supplied by its
 * provider and returns that string; the static create method only calls the constructor.
 */
package unnamed;

public final class StringProviderFactory implements Factory {
    public final Provider3<AdEventForwarder> stringProvider;

    public StringProviderFactory(ClientConfig clientEventForwarderModule,
                                 Provider3<AdEventForwarder> provider) {
        this.stringProvider = provider;
    }

    public static StringProviderFactory create(ClientConfig provider, Provider3<AdEventForwarder> provider2) {
        return new StringProviderFactory(provider, provider2);
    }

    @Override
    public final Object get() {
        String message = stringProvider.get().getMessage();
        // A null message fails here rather than being returned.
        Preconditions.checkNotNull(message, "Cannot return null from a non-@Nullable @Provides method");
        return (String) message;
    }
}
