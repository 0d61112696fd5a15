/*
 * Callback that casts each result to DeviceLink and queues a DestroyTask, built from this listener
 * and that link, on DefaultScheduler's executor.
 */
package unnamed;

public final class ExecutorResultListener implements Callback2 {
    public final DataPresenter presenter;

    public ExecutorResultListener(DataPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onResult(Object result) {
        DefaultScheduler.executor.execute(new DestroyTask(this, (DeviceLink) result));
    }
}
