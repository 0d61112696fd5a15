/*
 * Adapts the binder-side app event callback to a platform AppEventListener by handing each name
 * and info pair unchanged to the wrapped listener.
 */
package unnamed;

import com.google.android.gms.ads.doubleclick.AppEventListener;

/**
 * Forwards app events to the given AppEventListener.
 */
@Keep
public final class AppEventListenerAdapter extends AppEventBinder {
  public final AppEventListener appEventListener;

  public AppEventListenerAdapter(AppEventListener appEventListener) {
    this.appEventListener = appEventListener;
  }

  @Override
  public final void onAppEvent(String name, String info) {
    appEventListener.onAppEvent(name, info);
  }

  public final AppEventListener getAppEventListener() {
    return appEventListener;
  }
}
