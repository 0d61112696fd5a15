/*
 * Builds a new Scheduler on every get call from an Executor, a ScheduledExecutorService and a
 * ResultFuture of Task, each read from its provider at call time. Nothing is cached here, so
 * whether instances are shared depends on the providers.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

public final class SchedulerFactory implements Provider2 {
  public final Provider3<Executor> executorProvider;
  public final Provider3<ScheduledExecutorService> scheduledProvider;
  public final Provider3<ResultFuture<Task>> taskExecutorProvider;

  public SchedulerFactory(
      Provider3<Executor> executorProvider,
      Provider3<ScheduledExecutorService> scheduledProvider,
      Provider3<ResultFuture<Task>> taskExecutorProvider) {
    this.executorProvider = executorProvider;
    this.scheduledProvider = scheduledProvider;
    this.taskExecutorProvider = taskExecutorProvider;
  }

  @Override
  public final Object get() {
    return new Scheduler(executorProvider.get(), scheduledProvider.get(), taskExecutorProvider.get());
  }

}
