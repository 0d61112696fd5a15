/*
 * Single-method predicate that decides whether a firmware path is accepted.
 */
package unnamed;

public interface FirmwareFilter {
    boolean isAccepted(String path);
}
