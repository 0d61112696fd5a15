/*
 * Converter that registers a fixed listener under a fixed event name on the BaseCallback it
 * receives. It then returns that same callback as an already-completed future.
 */
package unnamed;

public final class EventListener implements Converter {

    public final String eventName;

    public final SleepConfig listener;

    public EventListener(String eventName, SleepConfig listener) {
        this.eventName = eventName;
        this.listener = listener;
    }


    @Override
    public final ResultFuture apply(Object object) {
        BaseCallback callback = (BaseCallback) object;
        callback.addListener(this.eventName, this.listener);
        return FutureUtils.immediateFuture(callback);

    }
}
