/*
 * Bridges a local Runnable to a RemoteAdHandler; every other AdViewHolder member returns null or
 * 0, or does nothing.
 */
package unnamed;

import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

/** Offers the task to the remote handler on the given executor and runs it directly if the handler does not take it. */
public final class ExecutorCallbackTask extends AdViewHolder {
    public final RemoteAdHandler callback;
    public final Runnable task;
    public final Executor executor;

    public ExecutorCallbackTask(RemoteAdHandler adHandler, Runnable runnable, Executor executor) {
        callback = adHandler;
        task = runnable;
        this.executor = executor;
    }

    @Override
    public final void runCallback() {
        AtomicReference reference = new AtomicReference(task);
        // The task is wrapped once, and that same wrapper is both handed to the handler as an
        // object handle and used as the local fallback.
        final Runnable runnable = new RunnableWrapper(reference);

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor's thread; if the handler returns false or throws
                // RemoteException, the wrapper is run right there.
                try {
                    if (!callback.handleTask(ObjectHandles.wrap(runnable)))
                        runnable.run();
                } catch (RemoteException remoteexception) {
                    runnable.run();
                }
            }
        });
    }

    @Override
    public final View getAdView() {
        return null;
    }

    @Override
    public final AdMediaView getMediaContent() { return null; }

    @Override
    public final AdVideoController getVideoController() { return null; }

    @Override
    public final int getMediaAspectRatio() {
        return 0;
    }

    @Override
    public final void release() {

    }

    @Override
    public final void populateView(ViewGroup root, AdLayoutSpec layoutSpec) {

    }
}
