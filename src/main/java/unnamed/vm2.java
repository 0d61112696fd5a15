package unnamed;

import java.security.GeneralSecurityException;
import java.util.logging.Logger;

/**
 * Wraps a set of BytesCipher primitives into a single BytesCipher.
 */
public final class vm2 implements ServiceProvider<BytesCipher, BytesCipher> {
  static {
    Logger.getLogger(vm2.class.getName());
  }

  @Override
  public final Class<BytesCipher> getPrimitiveClass() {
    return BytesCipher.class;
  }

  /**
   * Wraps the primitive set into a single primitive.
   *
   * @param primitives set of primitives
   * @return BytesCipher
   */
  @Override
  public final BytesCipher createPrimitive(ServiceFactory2<BytesCipher> primitives) {
    return new CipherPrimitive(primitives);
  }

  public static final class CipherPrimitive implements BytesCipher {

    public final byte[] prefix = new byte[]{0};
    public final ServiceFactory2<BytesCipher> primitives;

    /**
     * @param primitives contains keys and value for BytesCipher.
     */
    public CipherPrimitive(ServiceFactory2<BytesCipher> primitives) {
      this.primitives = primitives;
    }

    /**
     * Transforms the payload with the primary primitive and prepends its prefix.
     * In the legacy format a zero byte is appended to the payload first.
     *
     * @param plaintext payload to transform
     * @return prefixed result
     * @throws GeneralSecurityException if the primitive fails
     */
    @Override
    public final byte[] transform(
        byte[] plaintext)
        throws GeneralSecurityException {
      if (primitives.getPrimary().getFormat().equals(KeyFormat.LEGACY)) {
        return wp2.b(primitives.getPrimary().getPrefix(),
            ((BytesCipher) primitives.getPrimary().getPrimitive()).transform(wp2.b(plaintext, prefix)));
      }

      return wp2.b(primitives.getPrimary().getPrefix(),
          ((BytesCipher) primitives.getPrimary().getPrimitive()).transform(plaintext));
    }
  }
}
