package unnamed;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Generates slightly more descriptive names for the AdWorker threads. */
public final class AdWorkerThreadFactory implements ThreadFactory {
  /** Atomic counter being used to assign numbers to the created {@link Thread}s. */
  public final AtomicInteger threadCounter;

  public AdWorkerThreadFactory() {
    this.threadCounter = new AtomicInteger(1);
  }

  @Override
  public final Thread newThread(Runnable runnable) {
    // Numbering starts at 1, and getAndIncrement gives each thread a unique number even under
    // concurrent calls, for example "AdWorker(NG) #1", then "#2".
    final int threadNumber = threadCounter.getAndIncrement();
    return new Thread(runnable, new StringBuilder(25).append("AdWorker(NG) #").append(threadNumber).toString());
  }
}
