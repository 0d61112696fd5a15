/*
 * Callback with one no-argument method, run once some work has completed.
 */
package unnamed;

public interface Callback {
    void onComplete();
}
