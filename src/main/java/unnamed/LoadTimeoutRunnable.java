/*
 * Timeout task for a pending load, run under the owner's lock. It acts only when the message state
 * is neither -1 nor 1. In that case it resets the message, queues a destroy task for the callback
 * on the default executor, and logs a rejection warning.
 */
package unnamed;

public final class LoadTimeoutRunnable implements Runnable
{
    public final LoadOwner owner;
    public final DataPresenter message;
    public final DeviceLink callback;

    public LoadTimeoutRunnable(final LoadOwner owner, final DataPresenter message, final DeviceLink callback) {
        this.owner = owner;
        this.message = message;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Holding the owner's lock stops the state checks and reset from interleaving with other
        // code that synchronizes on the same lock.
        synchronized (LoadOwner.getLock(this.owner)) {
            if (this.message.getState() != -1) {
                if (this.message.getState() != 1) {
                    this.message.reset();
                    DefaultScheduler.executor.execute(DestroyRunnable2.create(this.callback));
                    AdsLogger.warn("Could not receive loaded message in a timely manner. Rejecting.");
                }
            }
        }
    }
}
