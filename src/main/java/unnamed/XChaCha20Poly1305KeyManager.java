/*
 * Key manager for Tink XChaCha20Poly1305 keys. It checks stored keys, generates new random 32-byte
 * keys at version 0, parses keys and key formats from bytes, and turns a key into an
 * XChaCha20Poly1305Cipher primitive. The type URL given to the base class marks which stored keys
 * this manager handles.
 */
package unnamed;

import java.security.GeneralSecurityException;

public final class XChaCha20Poly1305KeyManager extends KeyManagerBase {
    public XChaCha20Poly1305KeyManager() {
        super(Transformer.class, XChaCha20Poly1305Key.class, XChaChaKeyFormat.class, "type.googleapis.com/google.crypto.tink.XChaCha20Poly1305Key");
    }

    @Override
    public final int getVersion() {
        return 0;
    }

    @Override
    public final KeyMaterialTypes.KeyMaterialType getKeyMaterialType() {
        return KeyMaterialTypes.KeyMaterialType.SYMMETRIC;
    }

    @Override
    public final void validateKey(final KeyProto keyProto) {
        try {
            final XChaCha20Poly1305Key chaCha20Poly1305Key = (XChaCha20Poly1305Key) keyProto;
            // The version must match 0 and the key must be exactly 32 bytes. Any failure,
            // including a ClassCastException for a different proto, is rethrown unchanged.
            KeyChecks.checkVersion(chaCha20Poly1305Key.getVersion(), 0);
            if (chaCha20Poly1305Key.getKeyValue().size() != 32) {
                throw new GeneralSecurityException("invalid XChaCha20Poly1305Key: incorrect key length");
            }
        } catch (Throwable thrown) {
            // sneakyThrow always throws, so nothing is returned to this throw. It lets the checked
            // GeneralSecurityException leave a method that declares none.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void validateKeyFormat(final KeyProto keyFormat) {
    }

    @Override
    public final Object createPrimitive(final KeyProto keyProto) {
        return new XChaCha20Poly1305Cipher(((XChaCha20Poly1305Key)keyProto).getKeyValue().toByteArray());
    }

    @Override
    public final KeyProto createKey(final KeyProto keyFormat) {
        final XChaCha20Poly1305Key.Builder builder = XChaCha20Poly1305Key.newBuilder();
        builder.setVersion(0);
        // 32 fresh random bytes make up the key. The key format argument is ignored.
        builder.setKeyValue(ImmutableBytes.copyFrom(RandomBytes.randomBytes(32)));
        return (XChaCha20Poly1305Key)(ProtoMessage)builder.build();
    }

    @Override
    public final KeyProto parseKey(final ImmutableBytes bytes) {
        return XChaCha20Poly1305Key.parseFrom(bytes);
    }

    @Override
    public final KeyProto parseKeyFormat(final ImmutableBytes bytes) {
        return XChaChaKeyFormat.parseFrom(bytes);
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original exception object is thrown as it is.
        throw (T) thrown;
    }
}
