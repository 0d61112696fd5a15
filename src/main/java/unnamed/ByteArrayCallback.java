package unnamed;

/**
 * Receives a byte array.
 */
public interface ByteArrayCallback {
    void onBytes(byte[] bytes);
}
