/*
 * Supplies three ways to show an ad overlay for one activity: a remote service creating a view
 * around the wrapped activity, a local overlay built from the helper, or a fallback that shows a
 * notice and returns null.
 */
package unnamed;

import android.app.Activity;

public final class OverlayAdTask extends OverlayTaskBase {
  public final AdOverlayHelper overlayHelper;
  public final Activity activity;

  public OverlayAdTask(final AdOverlayHelper overlayHelper,
      final Activity activity) {
    this.overlayHelper = overlayHelper;
    this.activity = activity;
  }

  @Override
  public final Object runRemote(final AdViewCreator adService) {
    return adService.createView(ViewWrapper.wrap(activity));
  }

  @Override
  public final Object runFallback() {
    AdOverlayHelper.showNotice(activity, "ad_overlay");
    return null;
  }

  @Override
  public final Object runLocal() {
    return AdOverlayHelper.createOverlay(overlayHelper).show(activity);
  }
}
