/*
 * Registers under the CipherPrimitive key class and, on each create call, builds a new nm2 around
 * the given factory.
 */
package unnamed;

public final class KeyedFactory implements ServiceProvider {
    @Override
    public final Class<CipherPrimitive> getKeyClass() {
        return CipherPrimitive.class;
    }

    @Override
    public final Object create(ServiceFactory2 factory) {
        return new nm2(factory);
    }
}
