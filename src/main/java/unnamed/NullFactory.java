/*
 * Singleton provider that returns whatever Globals.configValue holds at call time, failing through
 * checkNotNull while that field is null.
 */
package unnamed;

public final class NullFactory implements Provider2
{
    public static final NullFactory INSTANCE = new NullFactory();

    public static NullFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public final Object get() {
        final ConfigValue value = Globals.configValue;
        Preconditions.checkNotNull(value, "Cannot return null from a non-@Nullable @Provides method");
        return value;
    }
}
