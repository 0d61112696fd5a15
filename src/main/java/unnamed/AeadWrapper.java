/*
 * Transforms a payload with a fresh data key made from dekTemplate, and stores that key wrapped by
 * rawAead next to the result. The caller's associated data is used only for the payload step.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

public final class AeadWrapper implements Transformer {
	public final DataKeyTemplate dekTemplate;
	public final Transformer rawAead;
	public static final byte[] EMPTY_ASSOCIATED_DATA = new byte[0];

	public AeadWrapper(DataKeyTemplate primitives, Transformer rawAead) {
		this.dekTemplate = primitives;
		this.rawAead = rawAead;
	}

	// Output: length of the wrapped key, the wrapped key, then the transformed payload.
	@Override
	public final byte[] transform(byte[] ciphertext, byte[] associatedData) throws GeneralSecurityException {
		byte[] keyData = PrimitiveRegistry.newKey(this.dekTemplate).toByteArray();
		// The data key is wrapped with empty associated data, so unwrapping it does not depend on
		// the payload's associated data.
		byte[] encryptedKey = this.rawAead.transform(keyData, EMPTY_ASSOCIATED_DATA);
		byte[] payload = PrimitiveRegistry.getPrimitive(this.dekTemplate.getTypeUrl(), keyData, Transformer.class).transform(ciphertext, associatedData);
		// putInt writes 4 bytes in ByteBuffer's default big-endian order. That prefix lets a
		// reader split the wrapped key from the payload: a 32-byte wrapped key gives 4 + 32 +
		// payload bytes.
		return ByteBuffer.allocate(encryptedKey.length + 4 + payload.length).putInt(encryptedKey.length).put(encryptedKey).put(payload).array();
	}
}
