/*
 * Key manager for ECIES-AEAD-HKDF private keys. It parses serialized protos, checks version and
 * parameters, turns a stored private key into an EcPrivateKeyCipher, and generates fresh key pairs
 * from a key format. The cipher built in createKey and the key built in generateKey draw on the
 * same nested parameters: curve, HKDF salt and hash, point format and DEM.
 */
package unnamed;

import java.security.KeyPair;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECPoint;

public final class EciesPrivateKeyManager extends KeyManagerBase implements MediationAdapter<ServiceDescriptor> {
    public EciesPrivateKeyManager() {
        super(ServiceDescriptor.class, EciesAeadHkdfPrivateKey.class, EciesAeadHkdfKeyFormat.class, "type.googleapis.com/google.crypto.tink.EciesAeadHkdfPrivateKey");
    }

    @Override
    public final int getVersion() {
        // Version 0 is stamped on generated keys, and validateKey checks stored keys against it.
        return 0;
    }

    @Override
    public final KeyMaterialTypes.KeyMaterialType getKeyMaterialType() {
        return KeyMaterialTypes.KeyMaterialType.ASYMMETRIC_PRIVATE;
    }

    @Override
    public final void validateKey(KeyProto keyProto) {
        // Checks the stored version against getVersion(), then checks the parameters carried by
        // the embedded public key.
        EciesAeadHkdfPrivateKey eciesKey = (EciesAeadHkdfPrivateKey) keyProto;
        Validators.validateVersion(eciesKey.getVersion(), getVersion());
        EciesUtil.validate(eciesKey.getPublicKey().getParams());
    }

    @Override
    public final void validatePublicKey(KeyProto keyProto) {
        // Despite the method name, this checks the parameters of a key format, the same proto that
        // generateKey consumes.
        EciesUtil.validate(((EciesAeadHkdfKeyFormat) keyProto).getParams());
    }

    @Override
    public final Object createKey(KeyProto keyProto) {
        EciesAeadHkdfPrivateKey eciesKey = (EciesAeadHkdfPrivateKey) keyProto;
        EciesAeadHkdfParams params = eciesKey.getPublicKey().getParams();
        EciesHkdfKemParams keyData = params.getKemParams();
        // The private scalar is rebuilt from the stored big-endian bytes on the curve named in the
        // KEM parameters.
        ECPrivateKey key = EllipticCurves.getEcPrivateKey(EciesUtil.toCurveType(keyData.getCurveType()), eciesKey.getKeyValue().toByteArray());
        EciesDemHelper qmKey = new EciesDemHelper(params.getDemParams().getAeadDem());
        // Salt, HMAC algorithm, point format and DEM helper all come from the public key's params,
        // so a stored key decrypts with exactly the settings it was generated with.
        return new EcPrivateKeyCipher(key, keyData.getHkdfSalt().toByteArray(), EciesUtil.toHmacAlgorithm(keyData.getHkdfHashType()), EciesUtil.toPointFormat(params.getEcPointFormat()), qmKey);
    }

    @Override
    public final KeyProto generateKey(KeyProto keyProto) {
        EciesAeadHkdfKeyFormat keyFormat = (EciesAeadHkdfKeyFormat) keyProto;
        // The curve named in the format's KEM parameters selects the curve spec used for the new
        // pair.
        KeyPair keyPair = EllipticCurves.generateKeyPair(EllipticCurves.getCurveSpec(EciesUtil.toCurveType(keyFormat.getParams().getKemParams().getCurveType())));
        ECPublicKey publicKey = (ECPublicKey) keyPair.getPublic();
        ECPrivateKey privateKey = (ECPrivateKey) keyPair.getPrivate();
        ECPoint w = publicKey.getW();
        EciesAeadHkdfPublicKey.Builder publicBuilder = EciesAeadHkdfPublicKey.newBuilder();
        publicBuilder.setVersion(getVersion());
        publicBuilder.setParams(keyFormat.getParams());
        // BigInteger.toByteArray is two's-complement, so a coordinate may carry a leading zero
        // byte or be shorter than the field size.
        publicBuilder.setX(ByteString.copyFrom(w.getAffineX().toByteArray()));
        publicBuilder.setY(ByteString.copyFrom(w.getAffineY().toByteArray()));
        // The format's params are copied into the public key as they are, so later createKey calls
        // see the same curve, hash, salt and DEM.
        EciesAeadHkdfPublicKey publicKeyProto = (EciesAeadHkdfPublicKey) publicBuilder.build();
        EciesAeadHkdfPrivateKey.Builder privateBuilder = EciesAeadHkdfPrivateKey.newBuilder();
        privateBuilder.setVersion(getVersion());
        privateBuilder.setPublicKey(publicKeyProto);
        // The private key proto embeds the full public key proto alongside the private scalar S.
        privateBuilder.setKeyValue(ByteString.copyFrom(privateKey.getS().toByteArray()));
        return (EciesAeadHkdfPrivateKey) privateBuilder.build();
    }

    @Override
    public final KeyProto parseKey(ByteString byteString) {
        return EciesAeadHkdfPrivateKey.parseFrom(byteString);
    }

    @Override
    public final KeyProto parsePublicKey(ByteString byteString) {
        // The bytes are parsed as a key format, not as a public key.
        return EciesAeadHkdfKeyFormat.parseFrom(byteString);
    }
}
