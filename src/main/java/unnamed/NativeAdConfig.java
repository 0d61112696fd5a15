/*
 * Copies a finished lh2 builder into final fields in a single constructor pass. Three values are
 * derived rather than copied: a rebuilt zi3 request config, a native-options value with a
 * fallback, and an options holder that exists only alongside a click-URL list. getAdViewOptions
 * then exposes the zzku result of the publisher view options, or null when none were supplied.
 */
package unnamed;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.PublisherAdViewOptions;

import java.util.ArrayList;
import java.util.Set;

public final class NativeAdConfig {

    public final ej3 adUnitContext;
    public final String adUnitId;
    public final zk3 adRequestData;
    public final zi3 adRequestConfig;
    public final kd0 nativeAdOptions;
    public final ArrayList<String> clickUrls;
    public final ArrayList<String> customTemplateIds;
    public final ff0 nativeAdOptionsHolder;
    public final String customFormatId;
    public final String adUnitPath;
    public final int adCount;
    public final PublisherAdViewOptions publisherAdViewOptions;
    public final tk3 adLoaderListener;
    public final kk0 adListener;
    public final Set<String> supportedFormats;

    public NativeAdConfig(lh2 builder) {
        this.adUnitContext = lh2.a(builder);
        this.adUnitId = lh2.i(builder);
        this.adRequestData = lh2.m(builder);
        // Every field of the C value passes through unchanged except the eighth argument. That
        // argument is true when either C's i flag or lh2.D(builder) is true, so the builder can
        // switch a false i on but can never turn a true i off.
        this.adRequestConfig =
                new zi3(
                        lh2.C(builder).b,
                        lh2.C(builder).c,
                        lh2.C(builder).d,
                        lh2.C(builder).e,
                        lh2.C(builder).f,
                        lh2.C(builder).g,
                        lh2.C(builder).h,
                        lh2.C(builder).i || lh2.D(builder),
                        lh2.C(builder).j,
                        lh2.C(builder).k,
                        lh2.C(builder).l,
                        lh2.C(builder).m,
                        lh2.C(builder).n,
                        lh2.C(builder).o,
                        lh2.C(builder).p,
                        lh2.C(builder).q,
                        lh2.C(builder).r,
                        lh2.C(builder).s,
                        lh2.C(builder).t,
                        lh2.C(builder).u,
                        lh2.C(builder).v);
        // Prefers lh2.E. Only when E is null does it fall back to the g field of lh2.F, and the
        // field stays null when both E and F are missing.
        this.nativeAdOptions =
                lh2.E(builder) != null
                        ? lh2.E(builder)
                        : lh2.F(builder) != null ? lh2.F(builder).g : null;
        this.clickUrls = lh2.p(builder);
        this.customTemplateIds = lh2.r(builder);
        // Null whenever lh2.p is null. Otherwise it uses lh2.F, or a new ff0 wrapping default
        // NativeAdOptions when F is null, so a non-null p always yields a non-null holder.
        this.nativeAdOptionsHolder =
                lh2.p(builder) != null
                        ? lh2.F(builder) == null
                        ? new ff0(new NativeAdOptions.Builder().build()) :
                        lh2.F(builder)
                        : null;
        this.customFormatId = lh2.s(builder);
        this.adUnitPath = lh2.x(builder);
        this.adCount = lh2.y(builder);
        this.publisherAdViewOptions = lh2.z(builder);
        this.adLoaderListener = lh2.A(builder);
        this.adListener = lh2.B(builder);
        this.supportedFormats = builder.p;
    }

    /**
     * Returns null instead of failing when no PublisherAdViewOptions were given.
     */
    public final kh0 getAdViewOptions() {
        if (publisherAdViewOptions == null) {
            return null;
        }
        return publisherAdViewOptions.zzku();
    }
}
