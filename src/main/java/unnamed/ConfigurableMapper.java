/*
 * Maps an AdResponse to a new AdEventInfo built on the stored context. It fills in the response
 * info and the body text, plus the value held by each of the two stored config objects.
 */
package unnamed;

import android.content.Context;

public final class ConfigurableMapper implements n21 {
    public final Context context;
    public final ConfigProvider settings;
    public final NativeAdConfig config;

    public ConfigurableMapper(Context context, ConfigProvider settings, NativeAdConfig config) {
        this.context = context;
        this.settings = settings;
        this.config = config;
    }

    @Override
    public final Object a(Object obj) {
        Context context = this.context;
        ConfigProvider settings = this.settings;
        NativeAdConfig config = this.config;
        // The input must be an AdResponse, or the cast throws ClassCastException. A null
        // responseBody makes the toString call below throw NullPointerException.
        AdResponse adResponse = (AdResponse) obj;
        AdEventInfo info = new AdEventInfo(context);
        info.setResponseInfo(adResponse.responseInfo);
        info.setResponseText(adResponse.responseBody.toString());
        info.setProviderValue(settings.value);
        info.setConfigValue(config.value);
        return info;
    }
}
