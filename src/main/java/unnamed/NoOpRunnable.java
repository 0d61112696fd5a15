/*
 * A shared RunnableAction that does nothing when run, for use as a placeholder.
 */
package unnamed;

public final class NoOpRunnable implements RunnableAction {
    public static final RunnableAction INSTANCE = new NoOpRunnable();

    @Override // unnamed.RunnableAction
    public final void run() {
    }
}
