/*
 * Picks the first registered ResourceLookup whose isAvailable accepts the given string, scanning
 * in registration order. When none accepts it, a GeneralSecurityException is thrown and passed
 * through rethrowUnchecked, so callers receive the checked exception without getClient declaring
 * it. The copy-on-write list lets clients be added while lookups iterate.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.util.concurrent.CopyOnWriteArrayList;

public final class KmsClientRegistry
{
    public static final CopyOnWriteArrayList<ResourceLookup> clients = new CopyOnWriteArrayList<>();

    public static ResourceLookup getClient(String paramString)
    {
        try {
            // Iteration runs over a snapshot of the list, so concurrent additions neither throw
            // nor show up mid-scan; earlier registrations win.
            for (ResourceLookup localResourceLookup : clients) {
                if (localResourceLookup.isAvailable(paramString)) {
                    return localResourceLookup;
                }
            }
            String str = String.valueOf(paramString);
            throw new GeneralSecurityException(str.length() != 0
                    ? "No KMS client does support: ".concat(str) : new String("No KMS client does support: "));
        } catch (Throwable thrown) {
            // The catch also receives the GeneralSecurityException thrown just above and rethrows
            // it unchanged.
            throw rethrowUnchecked(thrown);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
