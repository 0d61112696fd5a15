/*
 * Factory that builds a ContextSetComponent from three providers: a Context, a set of ad event
 * listeners paired with executors, and an AdResponse.
 */
package unnamed;

import android.content.Context;

import java.util.Set;

public final class ContextSetProviderFactory implements Provider2 {

    public final Provider3<Context> contextProvider;

    public final Provider3<Set<ValueExecutorPair<AdEventListener>>> setProvider;

    public final Provider3<AdResponse> responseProvider;

    public static ContextSetProviderFactory create(Provider3<Context> contextProvider, Provider3<Set<ValueExecutorPair<AdEventListener>>> setProvider, Provider3<AdResponse> responseProvider) {
        return new ContextSetProviderFactory(contextProvider, setProvider, responseProvider);
    }

    public ContextSetProviderFactory(Provider3<Context> contextProvider, Provider3<Set<ValueExecutorPair<AdEventListener>>> setProvider, Provider3<AdResponse> responseProvider) {
        this.contextProvider = contextProvider;
        this.setProvider = setProvider;
        this.responseProvider = responseProvider;
    }

    /**
     * Calls each provider on every get, in the order context, listener set, response, and returns
     * a new component each time. No instance is kept between calls.
     */
    @Override
    public final Object get() {
        return  new ContextSetComponent(this.contextProvider.get(), this.setProvider.get(), this.responseProvider.get());

    }
}
