/*
 * Declares a ServiceDescriptor whose constructor accepts an EC private key, additional
 * authenticated data, a curve type, a key format and cipher parameters.
 */
package unnamed;

import java.security.interfaces.ECPrivateKey;

public final class EcPrivateKeyCipher implements ServiceDescriptor {

	public EcPrivateKeyCipher(ECPrivateKey ecPrivateKey,
                              byte[] additionalAuthenticatedData, String curveType,
                              KeyFormat encoding,
                              CipherParams cipher)
	{}
}
