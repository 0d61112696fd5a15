/*
 * Watchdog meant to run after a delay. If the future has not finished, it cancels the future with
 * interruption, logs a warning and runs the optional timeout callback.
 */
package unnamed;

import java.util.concurrent.Future;

public final class TimeoutRunnable implements Runnable {
    public final Future future;
    public final Runnable onTimeout;

    public TimeoutRunnable(DataLoader dataLoader, Future future, Runnable runnable) {
        this.future = future;
        this.onTimeout = runnable;
    }

    @Override
    public final void run() {
        // A future that has finished or is already cancelled is left alone, and the callback does
        // not run.
        if (!this.future.isDone() && !this.future.isCancelled()) {
            this.future.cancel(true);
            BillingLog.warn("BillingClient", "Async task is taking too long, cancel it!");
            Runnable runnable = this.onTimeout;
            if (runnable != null)runnable.run();

        }
    }

}
