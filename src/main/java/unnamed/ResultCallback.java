/*
 * Deprecated callback that receives a single ResultValue once a result is available.
 */
package unnamed;

@Deprecated
public interface ResultCallback<T> {
  void onResult(ResultValue<T> result);
}
