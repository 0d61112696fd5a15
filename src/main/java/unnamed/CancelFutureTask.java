/*
 * Cancels a future, interrupting it if it is running, but only when the paired callback reports it
 * was cancelled; otherwise run does nothing.
 */
package unnamed;

import java.util.concurrent.Future;

public final class CancelFutureTask implements Runnable {
    public final ErrorCallback cancellationFuture;
    public final Future future;

    public CancelFutureTask(ErrorCallback cancellationFuture, Future future) {
        this.cancellationFuture = cancellationFuture;
        this.future = future;
    }

    @Override
    public final void run() {
        if (this.cancellationFuture.isCancelled()) {
            this.future.cancel(true);
        }

    }
}
