/*
 * A remote call task that sends a bundle to its owner's service. execute fetches the service
 * through the owner and passes the extras with this task's callback.
 */
package unnamed;

import android.os.Bundle;
import android.os.RemoteException;

public final class BundleCallTask extends RemoteAdLoader.RemoteStub
{
    public final RemoteAdLoader owner;
    public final Bundle extras;
    
    public BundleCallTask(final RemoteAdLoader owner, final Bundle extras) {
        // RemoteStub is an inner class of RemoteAdLoader, so the qualified super call binds the
        // owner as its enclosing instance.
        owner.super();
        this.owner = owner;
        this.extras = extras;
    }
    
    @Override
    public final void execute() throws RemoteException {
        RemoteAdLoader.getService(this.owner).sendBundle(this.extras, this.callback);
    }
}
