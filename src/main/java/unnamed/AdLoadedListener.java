/*
 * Callback with a single no-argument method, invoked once an ad has loaded.
 */
package unnamed;

public interface AdLoadedListener {
    void onAdLoaded();
}
