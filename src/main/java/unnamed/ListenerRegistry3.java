/*
 * Registry of LifecycleCallbacks listeners, each paired with the executor it runs on. Only
 * addExecutorListener registers a listener; the three Context methods add nothing and instead
 * broadcast to the registered listeners through a consumer built from the context.
 */
package unnamed;

import android.content.Context;

import java.util.Set;
import java.util.concurrent.Executor;

public final class ListenerRegistry3 extends ListenerRegistry<LifecycleCallbacks> {

    public ListenerRegistry3( final Set<ValueExecutorPair<LifecycleCallbacks>> set ) {
        super(set);
    }

    public final void addExecutorListener( OverlayEvent information, Executor executor ) {
        addListener( ValueExecutorPair.create( new OverlayLifecycleListener( this, information ), executor) );
    }

    public final void addAppListener(Context context) {
        notifyListeners(new ContextConsumer(context));
    }

    public final void addSessionListener( Context context ) {
        notifyListeners( new SessionConsumer( context ) );
    }

    public final void addLifecycleListener( Context context ) {
        notifyListeners( new LifecycleConsumer( context ) );
    }
}
