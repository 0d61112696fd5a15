/*
 * Provider whose get() reads a Context and a ConfigProvider from its two providers and builds a
 * client from them with a new ClientBuilder. The stateModule argument is not stored.
 */
package unnamed;

import android.content.Context;

public final class ContextBoundFactory2 implements Provider2 {

    public final Provider3<Context> contextProvider;
    public final Provider3<ConfigProvider> dataProvider;

    public ContextBoundFactory2(
        Module4 stateModule, Provider3<Context> context, Provider3<ConfigProvider> data) {
        contextProvider = context;
        dataProvider = data;
    }

    @Override
    public final Object get() {
        Context context = contextProvider.get();
        ConfigProvider data = dataProvider.get();
        // The built client passes through ly2.b with the non-@Nullable message before it is
        // returned.
        return ly2.b(new ClientBuilder().build(context, data),
            "Cannot return null from a non-@Nullable @Provides method");
    }
}
