/*
 * On each get, returns the process name from the given ClientConfig. The result may be null and is
 * passed through without a check.
 */
package unnamed;

import javax.annotation.Nullable;

/**
 * Provides a @Nullable value taken from the source.
 */
public final class NullableSourceProvider implements Provider2 {
    public final ClientConfig source;

    public NullableSourceProvider(ClientConfig source) {
        this.source = source;
    }

    public static NullableSourceProvider create(ClientConfig source) {
        return new NullableSourceProvider(source);
    }

    @Override
    @Nullable
    public final Object get() {
        return source.getProcessName();
    }
}
