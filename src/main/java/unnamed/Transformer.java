/*
 * Takes two byte arrays and returns a byte array, and may throw GeneralSecurityException.
 */
package unnamed;

import java.security.GeneralSecurityException;

public interface Transformer {
    byte[] transform(byte[] bArr, byte[] bArr2) throws GeneralSecurityException;
}
