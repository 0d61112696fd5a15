/*
 * Supplies DefaultScheduler.config through one shared stateless instance. checkNotNull rejects the
 * value if that field is null at call time.
 */
package unnamed;

public final class ConstantValueFactory implements Provider2 {

    public static final ConstantValueFactory INSTANCE = new ConstantValueFactory();

    public static ConstantValueFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public final Object get() {
        ConfigValue config = DefaultScheduler.config;
        ProvisionChecks.checkNotNull(config, "Cannot return null from a non-@Nullable @Provides method");
        return config;
    }

}
