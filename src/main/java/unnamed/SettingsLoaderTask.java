/*
 * Three overrides each give a way to obtain a settings object. One fetches it through the helper's
 * manager, one builds it from the builder with the wrapped context, and one records the
 * mobile_ads_settings flag and returns FallbackSettings.
 */
package unnamed;

import android.content.Context;

/**
 * Custom loader for settings
 */
public final class SettingsLoaderTask extends NativeAdFactory {

    public final AdOverlayHelper loader;
    public final Context context;

    public SettingsLoaderTask(AdOverlayHelper helper, Context context) {
        this.loader = helper;
        this.context = context;
    }

    @Override
    public final Object loadFromLoader() {
        return AdOverlayHelper.getManager(loader).fetch(context);
    }

    @Override
    public final Object createAdView(NativeAdBuilder builder) {
        return builder.create(ObjectWrapper2.wrap(context), 15000000);
    }

    @Override
    public final Object createDefault() {
        AdOverlayHelper.setFlag(context, "mobile_ads_settings");
        return new FallbackSettings();
    }
}
