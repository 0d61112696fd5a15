/*
 * Dependency-injection factory. Each get builds a new pair from a handler that calls the module's
 * handleEvent and an executor fetched from the executor provider at that moment. create is a
 * static shorthand for the constructor.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class ExecutorProviderFactory implements Provider2<ValueExecutorPair<ActivityEventHandler>> {
    public final WebViewHolder module;

    public final Provider3<Executor> executorProvider;

    public ExecutorProviderFactory(WebViewHolder module, Provider3<Executor> executorProvider) {
        this.module = module;
        this.executorProvider = executorProvider;
    }

    // Call delegate provider get()

    @Override
    public ValueExecutorPair<ActivityEventHandler> get() {
        // Copying the field into a local lets the lambda capture only the module, not this
        // factory.
        WebViewHolder module = this.module;
        Executor executor = executorProvider.get();
        ValueExecutorPair<ActivityEventHandler> pair =
                new ValueExecutorPair<>((ActivityEventHandler) () -> module.handleEvent(), executor);
        // The pair was just constructed, so this check cannot fail here. It mirrors the non-null
        // provides contract.
        NullChecks.checkNotNull(pair, "Cannot return null from a non-@Nullable @Provides method");
        return pair;
    }

    public static ExecutorProviderFactory create(WebViewHolder module, Provider3<Executor> executorProvider) {
        return new ExecutorProviderFactory(module, executorProvider);
    }
}
