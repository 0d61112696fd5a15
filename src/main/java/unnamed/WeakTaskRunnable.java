/*
 * Runnable that holds its TaskOwner only weakly, so a pending run does not keep the owner alive;
 * if the owner was collected, run does nothing.
 */
package unnamed;

import java.lang.ref.WeakReference;

public final class WeakTaskRunnable implements Runnable
{
    public final WeakReference<TaskOwner> mRef;

    /**
     * @param owner calling class
     */
    public WeakTaskRunnable(TaskOwner owner)
    {
        mRef = new WeakReference<>(owner);
    }

    @Override
    public final void run()
    {
        TaskOwner owner = mRef.get();
        if (owner != null)
        {
            TaskOwner.runTask(owner);
        }
    }

}
