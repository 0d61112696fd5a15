/*
 * Provider that resolves a profile holder and returns its profile data. The null check rejects a
 * holder whose data field is null.
 */
package unnamed;

public final class ProviderWrapper implements Provider2
{
    public final Provider3<ProfileHolder> provider;
    
    public ProviderWrapper(final ProfileModule profileModule, final Provider3<ProfileHolder> provider) {
        this.provider = provider;
    }
    
    public static ProviderWrapper create(final ProfileModule profileModule, final Provider3<ProfileHolder> provider) {
        return new ProviderWrapper(profileModule, provider);
    }
    
    @Override
    public final Object get() {
        // The field is read on every get, so a value assigned to the holder later is seen by the
        // next call.
        final ProfileData t = this.provider.get().profileData;
        NullChecks.checkNotNull(t, "Cannot return null from a non-@Nullable @Provides method");
        return (ProfileData) t;
    }
}
