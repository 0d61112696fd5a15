/*
 * Runs a remote call that tells the loader owning the parent callback about an activity. execute
 * passes the activity, wrapped by ObjectWrapper2, together with the callArgument inherited from
 * the stub.
 */
package unnamed;

import android.app.Activity;
import android.os.RemoteException;

public final class ActivityTask
    extends RemoteAdLoader.RemoteStub
{
    public final RemoteAdLoader.ParentCallback parentCallback;
    public final Activity activity;

    public ActivityTask(
        RemoteAdLoader.ParentCallback callback,
        Activity activity)
    {
        // the stub is an inner class of the loader that owns the callback
        callback.outer.super();
        this.parentCallback = callback;
        this.activity = activity;
    }

    @Override 
    public final void execute()
        throws RemoteException
    {
        // The loader is looked up from the callback's outer instance on every call, not cached in
        // this task.
        RemoteAdLoader.getLoader(parentCallback.outer)
                      .notifyActivity(ObjectWrapper2.wrap(activity), callArgument);
    }
}
