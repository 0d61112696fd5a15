/*
 * Single-method contract that turns two byte arrays into one and may fail with a security
 * exception.
 */
package unnamed;

import java.security.GeneralSecurityException;

public interface CipherPrimitive {
    byte[] transform(final byte[] p0, final byte[] p1) throws GeneralSecurityException;
}
