/*
 * Registry of Actionable listeners whose applyAll passes Actionable::perform to notifyListeners
 * while holding this instance's lock.
 */
package unnamed;

import java.util.Set;

public final class ActionSet extends ListenerRegistry<Actionable> {
    public ActionSet(Set set) {
        super(set);
    }

    public final synchronized void applyAll() {
        this.notifyListeners(Actionable::perform);
    }
}
