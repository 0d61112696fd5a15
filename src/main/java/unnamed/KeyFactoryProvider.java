/*
 * Returns a KeyFactory for the named algorithm. It uses the given Provider, or the default
 * provider lookup when the Provider is null.
 */
package unnamed;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;

public final class KeyFactoryProvider implements SecurityEngineFactory {

    @Override
    public final Object getInstance(String name, Provider provider) throws NoSuchAlgorithmException {
        return provider == null ? KeyFactory.getInstance(name) : KeyFactory.getInstance(name, provider);
    }
}
