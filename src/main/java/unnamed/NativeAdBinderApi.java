/*
 * Declares the binder-facing operations of a native ad loader: a loadAd call, setters for the
 * request, its config, several listener and callback objects, metadata and publisher view options,
 * and a getter for the video controller. As an IInterface it can be exposed across a binder.
 */
package unnamed;

import android.os.IInterface;

import com.google.android.gms.ads.formats.PublisherAdViewOptions;

public interface NativeAdBinderApi extends IInterface {
    void loadAd(AdLoadRequest param1AdLoadRequest, ViewBinder param1ViewBinder);
    
    void setAdRequest(AdRequestParcel params);
    void setAdRequestConfig(AdRequestConfig params);
    void setAdListener(AdListenerCallback adListenerCallback);
    void setNativeAdListener(NativeAdListener nativeAdListenerCallback);
    void setCustomTemplateListener(String templateId, CustomTemplateCallback clickListener, CustomTemplateClickCallback forceCreativeForTestingClickListener);
    VideoControllerApi getVideoController();
    void setAdCallback(InstreamAdLoadCallback adCallback);
	void setAdLoaderCallback(IntParcelable versionCallback);
	void setOnAdMapperListener(UnifiedNativeAdListener onAdMapperListener);
	void setAdMetadata(AdCallback adMetadata);
	void setPublisherAdViewOptions(PublisherAdViewOptions publisherAdViewOptions);

}
