/*
 * Key manager for Tink KMS-backed AEAD keys whose key material type is REMOTE. To build a
 * primitive it takes the key's URI, picks a client for it from KmsClients and asks that client for
 * the primitive; new keys are built from a format with u(0), and e0() is always 0.
 */
package unnamed;

public final class KmsAeadKeyManager extends KeyManagerBase {
  public KmsAeadKeyManager() {
    super(Aead.class, KmsAeadKey.class, KmsAeadKeyFormat.class, "type.googleapis.com/google.crypto.tink.KmsAeadKey");
  }

  @Override
  public final int e0() {
    return 0;
  }

  @Override
  public final KeyData.KeyMaterialType i() {
    return KeyData.KeyMaterialType.REMOTE;
  }

  @Override
  public final void j(MessageLite keyProto) {
    KmsAeadKey key = (KmsAeadKey) keyProto;
    Validators.b(key.C(), e0());
  }

  @Override
  public final void k(MessageLite keyProto) {
  }

  @Override
  public final Object l(MessageLite keyProto) {
    // The same URI both selects the client and is passed to that client.
    String keyUri = ((KmsAeadKey) keyProto).H().C();
    return KmsClients.a(keyUri).b(keyUri);
  }

  @Override
  public final MessageLite n(MessageLite keyProto) {
    KmsAeadKeyFormat format = (KmsAeadKeyFormat) keyProto;
    KmsAeadKey.Builder builder = KmsAeadKey.I();
    builder.t(format);
    builder.u(0);
    return (KmsAeadKey) builder.p();
  }

  @Override
  public final MessageLite p(ByteString byteString) {
    return KmsAeadKey.K(byteString);
  }

  @Override
  public final MessageLite q(ByteString byteString) {
    return KmsAeadKeyFormat.F(byteString);
  }
}
