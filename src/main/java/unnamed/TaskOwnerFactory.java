/*
 * Provider that delegates to another TaskOwner provider and refuses null results; create is a
 * static shorthand for the constructor.
 */
package unnamed;

public final class TaskOwnerFactory implements Provider2 {
    public final Provider3<TaskOwner> provider;

    public TaskOwnerFactory(Provider3<TaskOwner> taskOwnerProvider) {
        this.provider = taskOwnerProvider;
    }

    public static TaskOwnerFactory create(Provider3<TaskOwner> taskOwnerProvider) {
        return new TaskOwnerFactory(taskOwnerProvider);
    }

    @Override
    public final Object get() {
        // Delegates on every call without caching. A null from the delegate fails the checkNotNull
        // below with the @Provides message instead of being returned.
        Provider3<TaskOwner> taskOwnerProvider = this.provider;
        TaskOwner taskOwner = (TaskOwner) taskOwnerProvider.get();
        Preconditions.checkNotNull(taskOwner, "Cannot return null from a non-@Nullable @Provides method");
        return (TaskOwner) taskOwner;
    }
}
