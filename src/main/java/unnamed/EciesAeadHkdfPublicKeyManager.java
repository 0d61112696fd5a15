/*
 * Key manager for ECIES-AEAD-HKDF public keys, which can be parsed, validated and turned into an
 * encrypting primitive but not generated. createPrimitive maps the stored curve, coordinates, HKDF
 * salt and hash, point format and DEM key template into an EciesHybridEncrypt. validateKey accepts
 * only version 0 and then checks the ECIES parameters.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.security.interfaces.ECPublicKey;

public final class EciesAeadHkdfPublicKeyManager extends KeyManagerBase {
    public EciesAeadHkdfPublicKeyManager() {
        super(CipherPrimitive.class, EciesAeadHkdfPublicKey.class, ChaCha20Poly1305KeyFormat.class, "type.googleapis.com/google.crypto.tink.EciesAeadHkdfPublicKey");
    }

    @Override 
    public final int getVersion() {
        // Only version 0 is produced, and validateKey rejects any other version through
        // Validators.
        return 0;
    }

    @Override 
    public final KeyMaterialTypes.KeyMaterialType getKeyMaterialType() {
        return KeyMaterialTypes.KeyMaterialType.ASYMMETRIC_PUBLIC;
    }

    @Override
    public final void validateKey(KeyProto key) {
        EciesAeadHkdfPublicKey publicKey = (EciesAeadHkdfPublicKey) key;
        Validators.validateVersion(publicKey.getVersion(), 0);
        EciesParams params = publicKey.getParams();
        EciesProtoUtil.validateParams(params);
    }

    @Override 
    public final void validateKeyFormat(KeyProto keyFormat) {
    }

    @Override 
    public final Object createPrimitive(KeyProto key) {
        EciesAeadHkdfPublicKey keyProto = (EciesAeadHkdfPublicKey) key;
        EciesParams params = keyProto.getParams();
        KemParams kemParams = params.getKemParams();
        // The X and Y coordinates are read as raw byte arrays from the key proto and combined with
        // the curve mapped from the KEM parameters to build a Java ECPublicKey.
        ECPublicKey publicKey = EcKeyUtil.getPublicKey(EciesProtoUtil.toCurveType(kemParams.getCurveType()), keyProto.getX().toByteArray(), keyProto.getY().toByteArray());
        // DemHelper is built from the key template stored in the DEM parameters and is handed to
        // the encrypter.
        DemHelper demHelper = new DemHelper(params.getDemParams().getKeyTemplate());
        return new EciesHybridEncrypt(publicKey, kemParams.getHkdfSalt().toByteArray(), EciesProtoUtil.toHmacAlgorithm(kemParams.getHkdfHashType()), EciesProtoUtil.toPointFormat(params.getPointFormat()), demHelper);
    }

    @Override 
    public final KeyProto newKey(KeyProto keyFormat) {
        try {
            // A public key cannot be created from a key format, so this always throws
            // GeneralSecurityException, and sneakyThrow rethrows it without a throws clause.
            throw new GeneralSecurityException("Not implemented.");
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override 
    public final KeyProto parseKeyFormat(ByteString byteString) {
        return ChaCha20Poly1305KeyFormat.parseFrom(byteString);
    }

    @Override 
    public final KeyProto parsePublicKey(ByteString byteString) {
        return EciesAeadHkdfPublicKey.parseFrom(byteString);
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred at the call site, so the compiler accepts the throw without a declaration.
        // The RuntimeException return type is never produced; it only lets callers write throw
        // sneakyThrow(...) so the method cannot fall through.
        throw (T) thrown;
    }
}
