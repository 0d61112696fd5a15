/*
 * Checks whether a key is available and returns a Transformer for it.
 */
package unnamed;

public interface ResourceLookup {
    boolean isAvailable(String key);

    Transformer getRequest(String key);
}
