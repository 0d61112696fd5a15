/*
 * AdWorkerBase subclass whose only own behavior is keying items; each item is cast to
 * InjectionArgument, so other types throw ClassCastException.
 */
package unnamed;

import java.util.concurrent.ScheduledExecutorService;

public final class ScheduledWorkerTask extends AdWorkerBase {
  public ScheduledWorkerTask(
    AdSchedulerContext ownerContext,
    ScheduledExecutorService executorService,
    AdWorkerListener adWorkerListener) {
    super(ownerContext, executorService, adWorkerListener);
  }

  @Override
  public final String getKey(Object item) {
    return ((InjectionArgument) item).getKey();
  }
}
