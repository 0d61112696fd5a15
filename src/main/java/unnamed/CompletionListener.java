/*
 * Declares a single no-argument callback method, onComplete, for implementers.
 */
package unnamed;

public interface CompletionListener {

  void onComplete();
}
