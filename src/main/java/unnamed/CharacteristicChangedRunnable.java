package unnamed;

/**
 * Hands one notified value to the handler registered for its characteristic; a value with no
 * handler is dropped.
 */
public class CharacteristicChangedRunnable implements Runnable {
    public final ByteArrayCallback handler;
    public final byte[] value;

    public CharacteristicChangedRunnable(ByteArrayCallback handler, byte[] value) {
        this.handler = handler;
        this.value = value;
    }

    @Override
    public void run() {
        if (handler != null) {
            handler.onBytes(value);
        }
    }
}
