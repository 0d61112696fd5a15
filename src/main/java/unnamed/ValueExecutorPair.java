/*
 * Both fields are public and non-final, so a pair can change after creation; of only forwards to
 * the constructor.
 */
package unnamed;

import java.util.concurrent.Executor;

/** Stores a value alongside an associated {@link Executor}. */
public final class ValueExecutorPair<T> {
  public T value;
  public Executor executor;

  public ValueExecutorPair(T value, Executor executor) {
    this.value = value;
    this.executor = executor;
  }

  public static <T> ValueExecutorPair<T> of(
      T value, Executor executor) {
    return new ValueExecutorPair<T>(value, executor);
  }

}
