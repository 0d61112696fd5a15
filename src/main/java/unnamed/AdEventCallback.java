/*
 * Lets an ad listener be attached and told whether loading succeeded or failed.
 */
package unnamed;

public interface AdEventCallback {
  void setListener(AdListener2 adListener);

  void notifyLoaded();

  void notifyFailed();
}
