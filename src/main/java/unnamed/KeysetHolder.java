/*
 * Wraps a KeysetMessage. fromKeyset refuses a null keyset, or one with no keys, by throwing
 * GeneralSecurityException, while the public constructor does no check. toString prints the
 * KeysetInfoUtil summary of the keyset.
 */
package unnamed;

import java.security.GeneralSecurityException;

public final class KeysetHolder {
    public KeysetMessage keyset;

    public KeysetHolder(KeysetMessage keyset) {
        this.keyset = keyset;
    }

    public static final KeysetHolder fromKeyset(KeysetMessage keyset) throws GeneralSecurityException {
        if (keyset == null || keyset.getKeyCount() <= 0) {
            throw new GeneralSecurityException("empty keyset");
        }
        return new KeysetHolder(keyset);
    }

    public final KeysetMessage getKeyset() {
        return keyset;
    }

    @Override
    public final String toString() {
        return KeysetInfoUtil.getKeysetInfo(keyset).toString();
    }
}
