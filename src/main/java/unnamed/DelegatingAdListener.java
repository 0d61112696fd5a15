/*
 * Forwards each ad callback to a replaceable AdListener delegate. Callbacks that arrive while no
 * delegate is set are dropped.
 */
package unnamed;

import com.google.android.gms.ads.AdListener;

/**
 * Forwards events to a delegate {@link com.google.android.gms.ads.AdListener} instance.
 */
@xs0
public class DelegatingAdListener extends AdListener  {

  /**
   * setDelegate and every forwarding method lock on this object. A swap therefore waits for a
   * running callback to finish, and a callback never reads the delegate while it is being
   * replaced.
   */
  public final Object lock = new Object();

  public AdListener delegate;

  /** Sets the delegate AdListener instance.*/
  public final void setDelegate(AdListener delegate) {
    synchronized (lock) {
      this.delegate = delegate;
    }
  }

  @Override
  public void onAdClosed() {
    synchronized (lock) {
      // The null check and the call happen under the same lock, so a delegate cleared by another
      // thread cannot be called after the check.
      if (delegate != null) {
        delegate.onAdClosed();
      }
    }
  }

  @Override
  public void onAdFailedToLoad(int errorCode) {
    synchronized (lock) {
      if (delegate != null) {
        delegate.onAdFailedToLoad(errorCode);
      }
    }
  }

  @Override
  public void onAdLeftApplication() {
    synchronized (lock) {
      if (delegate != null) {
        delegate.onAdLeftApplication();
      }
    }
  }

  @Override
  public void onAdLoaded() {
    synchronized (lock) {
      if (delegate != null) {
        delegate.onAdLoaded();
      }
    }
  }

  @Override
  public void onAdOpened() {
    synchronized (lock) {
      if (delegate != null) {
        delegate.onAdOpened();
      }
    }
  }
}
