/*
 * On release, logs a message and calls h on the dispatcher of the wrapped task; the released
 * object itself is ignored.
 */
package unnamed;

public final class EngineReleaser implements Callback2 {
    public final AuthTask task;

    public EngineReleaser(AuthTask authTask) {
        this.task = authTask;
    }

    @Override
    public final void release(Object obj) {
        Logger2.m("Releasing engine reference.");
        AuthTask.getDispatcher(this.task).h();
    }
}
