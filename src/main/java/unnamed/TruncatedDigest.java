/*
 * Hashes a string's UTF-8 bytes with the MessageDigest from getMessageDigest and keeps the leading
 * bitLength bits in byteLength bytes. hash holds lock throughout while it resets and reuses the
 * digest field, and returns an empty array when getMessageDigest gives null.
 */
package unnamed;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.annotation.ParametersAreNonnullByDefault;

@Keep
@ParametersAreNonnullByDefault
public final class TruncatedDigest extends HashFunctionBase
{
    public MessageDigest digest;
    public final int byteLength;
    public final int bitLength;

    /**
     * byteLength rounds bitLength up to whole bytes: 12 gives 12 / 8 = 1, plus one for the 4
     * leftover bits, so 2; 16 gives exactly 2.
     */
    public TruncatedDigest(int bitLength) { final int byteLength = bitLength / 8; this.byteLength = bitLength % 8 > 0 ? byteLength + 1 : byteLength; this.bitLength = bitLength; }

    @Override
    public final byte[] hash(String text) {
        synchronized (lock) {
            digest = getMessageDigest();
            if(digest != null)
                digest.reset();
            else
                return new byte[0];
            digest.update(text.getBytes(Charset.forName("UTF-8")));
            final byte[] digestBytes = digest.digest();
            byte[] ret = new byte[digestBytes.length > byteLength ? byteLength : digestBytes.length];
            System.arraycopy(digestBytes, 0, ret, 0, ret.length);
            // Keep only the leading bitLength bits, right-aligned in the result
            if(bitLength % 8 > 0) {
                // With bitLength 12 and bytes 0xAB 0xCD, move becomes 0xABCD, shifts right by 8 -
                // 4 = 4 to 0xABC, and is written back from the last byte as 0x0A, 0xBC.
                long move = 0;
                for (int i = 0; i < ret.length; ++i) {
                    if (i > 0) {
                        move <<= 8;
                    }
                    move += (long) ((int) ret[i] & 0xff);
                }
                move >>>= (8 - (bitLength % 8));
                for (int i = byteLength - 1; i >= 0; --i) {
                    ret[i] = (byte) (((long) 0xff) & move);
                    move >>>= 8;
                }
            }
            return ret;
        }
    }
}
