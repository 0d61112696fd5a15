/*
 * Adapts the native-ad callback stub to an OnUnifiedNativeAdLoadedListener by wrapping each loaded
 * NativeAdDelegate in a NativeAdWrapper before passing it on.
 */
package unnamed;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

@KeepClass
public final class NativeAdListenerWrapper extends UnifiedNativeAdListenerStub {
  public final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener;

  public NativeAdListenerWrapper(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
    this.listener = listener;
  }

  @Override
  public final void onNativeAdLoaded(NativeAdDelegate object) {
    listener.onUnifiedNativeAdLoaded(new NativeAdWrapper(object));
  }
}
