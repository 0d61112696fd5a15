/*
 * Factory that assembles a ScheduledComponent from five providers: context, task scheduler, ad
 * response, config and an Integer. It holds only the providers, and no value is fetched until get
 * is called.
 */
package unnamed;

import android.content.Context;

public final class ProviderFactory5 implements Provider2 {

    public final Provider3<Context> contextProvider;
    public final Provider3<TaskScheduler> schedulerProvider;
    public final Provider3<AdResponse> responseProvider;

    public final Provider3<ConfigProvider> configProvider;
    public final Provider3<Integer> intProvider;

    /**
     * Static equivalent of the constructor. It stores the same five providers and does nothing
     * else.
     */
    public static ProviderFactory5 create(
            Provider3<Context> contextProvider,
            Provider3<TaskScheduler> schedulerProvider,
            Provider3<AdResponse> responseProvider,
            Provider3<ConfigProvider> configProvider,
            Provider3<Integer> intProvider
            ) {
        return new ProviderFactory5(
                contextProvider,
                schedulerProvider,
                responseProvider,
                configProvider,
                intProvider
        );
    }


    public ProviderFactory5(
            Provider3<Context> contextProvider,
            Provider3<TaskScheduler> schedulerProvider,
            Provider3<AdResponse> responseProvider,
            Provider3<ConfigProvider> configProvider,
            Provider3<Integer> intProvider

    ) {
        this.contextProvider = contextProvider;
        this.schedulerProvider = schedulerProvider;
        this.responseProvider = responseProvider;

        this.configProvider = configProvider;
        this.intProvider = intProvider;
    }

    /**
     * Fetches all five values on each call, in argument order, and returns a new
     * ScheduledComponent every time. If any provider throws, no component is built.
     */
    @Override
    public final Object get() {
        return new ScheduledComponent(

                this.contextProvider.get(),
                this.schedulerProvider.get(),
                this.responseProvider.get(),
                this.configProvider.get(),
                this.intProvider.get()
        );
    }

}
