/*
 * Lets a caller register one listener of the given type.
 */
package unnamed;

public interface ListenerRegistrar<ListenerT> {
  void addListener(ListenerT listener);
}
