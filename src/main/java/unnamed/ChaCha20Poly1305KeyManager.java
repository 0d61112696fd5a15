/*
 * Creates, parses, checks and turns into ciphers ChaCha20-Poly1305 keys for the key-manager
 * framework in KeyManagerBase, to which the constructor passes the primitive, key and format
 * classes with the key's type URL. newKey makes a version-0 key from 32 random bytes, parseKey and
 * parseKeyFormat read the serialized forms, and validateKey checks a key's version and length.
 * getPrimitive builds a ChaCha20Poly1305Primitive from the raw key bytes.
 */
package unnamed;

import java.security.GeneralSecurityException;

public final class ChaCha20Poly1305KeyManager
  extends KeyManagerBase
{
  public ChaCha20Poly1305KeyManager()
  {
    super(AeadCipher.class, ChaCha20Poly1305Key.class, ChaCha20Poly1305KeyFormat.class, "type.googleapis.com/google.crypto.tink.ChaCha20Poly1305Key");
  }
  
  @Override
  public final int getVersion()
  {
    return 0;
  }
  
  @Override
  public final KeyMaterialTypes.KeyMaterialType keyMaterialType()
  {
    return KeyMaterialTypes.KeyMaterialType.SYMMETRIC;
  }
  
  @Override
  public final void validateKey(ProtoMessage message)
  {
    try
    {
      ChaCha20Poly1305Key key = (ChaCha20Poly1305Key) message;
      // The version must be 0, the only version newKey produces; a GeneralSecurityException from
      // either check leaves this method unchecked through rethrow.
      Validators.validateVersion(key.getVersion(), 0);
      if (key.getKeyValue().size() != 32) {
        throw new GeneralSecurityException("invalid ChaCha20Poly1305Key: incorrect key length");
      }
    }
    catch (Throwable thrown)
    {
      throw rethrow(thrown);
    }
  }
  
  @Override
  public final void validateKeyFormat(ProtoMessage format)
  {}
  
  @Override
  public final Object getPrimitive(ProtoMessage message)
  {
    ChaCha20Poly1305Key key = (ChaCha20Poly1305Key) message;
    return new ChaCha20Poly1305Primitive(key.getKeyValue().toByteArray());
  }
  
  @Override
  public final ProtoMessage newKey(ProtoMessage format)
  {
    ChaCha20Poly1305Key.Builder builder = ChaCha20Poly1305Key.newBuilder();
    builder.setVersion(0);
    // 32 bytes is the ChaCha20 key size, the same length that validateKey demands.
    builder.setKeyValue(ByteString.copyFrom(RandomBytes.randBytes(32)));
    return (ChaCha20Poly1305Key) builder.build();
  }
  
  @Override
  public final ProtoMessage parseKey(ByteString data)
  {
    return ChaCha20Poly1305Key.parseFrom(data);
  }
  
  @Override
  public final ProtoMessage parseKeyFormat(ByteString data)
  {
    return ChaCha20Poly1305KeyFormat.parseFrom(data);
  }

  // Rethrows a checked exception without declaring it
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // The cast to the type parameter is unchecked and erased, so the original throwable propagates
    // unchanged while callers can write throw rethrow(...) to satisfy the compiler.
    throw (T) thrown;
  }
}
