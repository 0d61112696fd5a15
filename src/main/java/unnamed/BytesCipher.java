/*
 * Single-method contract that maps a byte array to transformed bytes and may fail with
 * GeneralSecurityException.
 */
package unnamed;

import java.security.GeneralSecurityException;

public interface BytesCipher {
    byte[] transform(byte[] dest) throws GeneralSecurityException;
}
