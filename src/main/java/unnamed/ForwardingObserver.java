/*
 * Adapts a SleepConfig listener so that every event it receives is passed on with a fixed
 * AdWebView as the first argument in place of the event's own source object.
 */
package unnamed;

import java.util.Map;

/**
 * Forwards each event's parameters to a listener, together with the target.
 */
public final class ForwardingObserver implements SleepConfig {
    public final AdWebView target;
    public final SleepConfig<? super BaseCallback> listener;
    public ForwardingObserver(AdWebView target, SleepConfig listener) {
        this.target = target;
        this.listener = listener;
    }

    @Override
    public final void onEvent(Object obj, Map map) {
        // The incoming obj is dropped; only target and the unchanged map reach the wrapped
        // listener.
        listener.onEvent(target, map);
    }

    public static SleepConfig getListener(ForwardingObserver forwardingObserver) {
        return forwardingObserver.listener;
    }
}
