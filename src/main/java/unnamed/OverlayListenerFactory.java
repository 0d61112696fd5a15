/*
 * A provider that builds a new OverlayListener on every get call, passing in the AdEventNotifier
 * that the wrapped provider currently returns.
 */
package unnamed;

public final class OverlayListenerFactory implements Provider2 {
    public final Provider3<AdEventNotifier> provider;

    public OverlayListenerFactory(Provider3<AdEventNotifier> provider) {
        this.provider = provider;
    }

    public static OverlayListenerFactory of(Provider3<AdEventNotifier> provider) {
        return new OverlayListenerFactory(provider);
    }

    @Override
    public final Object get() {
        return new OverlayListener(this.provider.get());
    }
}
