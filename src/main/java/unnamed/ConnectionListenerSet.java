/*
 * Listener set whose two methods pass onPrimaryConnected or onSecondaryConnected to the inherited
 * notifyListeners, one method for each connection event.
 */
package unnamed;

import java.util.Set;

public final class ConnectionListenerSet extends ListenerRegistry<ConnectionListener> {
    public ConnectionListenerSet(Set<ValueExecutorPair<ConnectionListener>> listeners) {
        super(listeners);
    }

    public final void notifyPrimary() {
        notifyListeners(ConnectionListener::onPrimaryConnected);
    }

    public final void notifySecondary() {
        notifyListeners(ConnectionListener::onSecondaryConnected);
    }
}
