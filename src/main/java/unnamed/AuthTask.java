/*
 * Task that registers its two callback pairs at most once. The first start call sets a flag while
 * holding the lock object, so later or concurrent calls return without adding the pairs again.
 */
package unnamed;

public final class AuthTask extends TaskBase<BaseCallback> {
    public final Object lock = new Object();
    public final DataPresenter dispatcher;
    public boolean started;

    public AuthTask(DataPresenter dispatcher) {
        this.dispatcher = dispatcher;
    }

    public static DataPresenter getDispatcher(AuthTask task) {
        return task.dispatcher;
    }

    public final void start() {
        synchronized (this.lock) {
            if (this.started) {
                return;
            }
            this.started = true;
            // ConnectTask with SuccessHandler is registered before EngineReleaser with
            // ErrorHandlerTask.
            addCallbacks(new ConnectTask(this), new SuccessHandler());
            addCallbacks(new EngineReleaser(this), new ErrorHandlerTask(this));
        }
    }
}
