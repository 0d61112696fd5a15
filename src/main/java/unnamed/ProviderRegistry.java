/*
 * Resolves an adapter provider by name and an integer kind. It draws from local providers, lazy
 * factories, remote providers and a fallback registry. A local provider wins for any kind. Kind 4
 * then tries the lazy factories before the remote map and wraps a hit through the th1 helpers.
 * Kind 1 instead delegates to the fallback registry, but only when the network state is non-null.
 * Every other kind gets null.
 */
package unnamed;

import java.util.Map;

public final class ProviderRegistry implements ProviderSource<th1>
{
    public final Map<String, AdapterProvider<th1>> localProviders;
    public final Map<String, AdapterProvider<RemoteAdapter>> remoteProviders;
    public final Map<String, AdapterFactory<RemoteAdapter>> lazyProviders;
    /**
     * Resolved on each kind-1 lookup instead of once at construction.
     */
    public final Provider3<ProviderSource<AdViewHolder>> fallbackProvider;
    public final NetworkStateSource networkState;
    
    public ProviderRegistry(final Map<String, AdapterProvider<th1>> localProviders, final Map<String, AdapterProvider<RemoteAdapter>> remoteProviders, final Map<String, AdapterFactory<RemoteAdapter>> lazyProviders, final Provider3<ProviderSource<AdViewHolder>> fallbackProvider, final NetworkStateSource networkState) {
        this.localProviders = localProviders;
        this.remoteProviders = remoteProviders;
        this.lazyProviders = lazyProviders;
        this.fallbackProvider = fallbackProvider;
        this.networkState = networkState;
    }
    
    @Override
    public final AdapterProvider<th1> getProvider(final int n, final String s) {
        final AdapterProvider<th1> localProvider = this.localProviders.get(s);
        if (localProvider != null) {
            return localProvider;
        }
        // The kind checks come after the local lookup, so a local entry overrides the remote and
        // fallback sources for every kind.
        if (n != 1) {
            if (n == 4) {
                // When a name exists in both maps, the lazy factory takes precedence over the
                // remote provider.
                final AdapterFactory<RemoteAdapter> lazyProvider = this.lazyProviders.get(s);
                if (lazyProvider != null) {
                    return th1.b(lazyProvider);
                }
                final AdapterProvider<RemoteAdapter> remoteProvider = this.remoteProviders.get(s);
                if (remoteProvider != null) {
                    return th1.a(remoteProvider);
                }
                return null;
            }
            else {
                return null;
            }
        }
        else {
            // A null network state ends the lookup before the fallback registry is fetched.
            if (this.networkState.getState() == null) {
                return null;
            }
            // The fallback registry gets the same kind and name, so the result depends on how it
            // treats kind 1.
            final AdapterProvider<AdViewHolder> fallback = this.fallbackProvider.get().getProvider(n, s);
            if (fallback == null) {
                return null;
            }
            return th1.a(fallback);
        }
    }
}
