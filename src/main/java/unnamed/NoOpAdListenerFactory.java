/*
 * Shared singleton provider whose get call returns a new NoOpAdListener each time, not one reused
 * instance.
 */
package unnamed;

public final class NoOpAdListenerFactory implements Provider2 {
    public static final NoOpAdListenerFactory providesAdListener = new NoOpAdListenerFactory();

    public static NoOpAdListenerFactory getInstance() {
        return providesAdListener;
    }

    @Override
    public final Object get() {
        return new NoOpAdListener();
    }
}
