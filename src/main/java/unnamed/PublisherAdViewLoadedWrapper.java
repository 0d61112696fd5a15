/*
 * Handles a loaded publisher-ad callback by building a Google Mobile Ads PublisherAdView on the
 * Context unwrapped from the ObjectWrapper. It copies the ad and app-event listeners from the
 * AdManager onto the view when they are the expected wrapper types, then hands the wrapper, view
 * and AdManager to PublisherAdViewLoadedTask posted on the main-thread handler, so the rest of the
 * work runs later on that thread.
 */
package unnamed;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.formats.OnPublisherAdViewLoadedListener;

public final class PublisherAdViewLoadedWrapper extends OnPublisherAdViewLoadedStub {

    public final OnPublisherAdViewLoadedListener listener;

    public PublisherAdViewLoadedWrapper(OnPublisherAdViewLoadedListener listener) {
        this.listener = listener;
    }

    public static OnPublisherAdViewLoadedListener getListener(PublisherAdViewLoadedWrapper wrapper) {
        return wrapper.listener;
    }

    @Override
    public final void onPublisherAdViewLoaded(AdManager ad, ObjectWrapper objectWrapper) {
        // If either argument is null the callback is dropped and no task is posted.
        if (ad == null || objectWrapper == null) {
            return;
        }
        Context context = (Context) ObjectWrapper2.unwrap(objectWrapper);
        PublisherAdView publisherAdView = new PublisherAdView(context);
        try {
            // Each listener lookup is in its own try block, so a RemoteException while reading the
            // ad listener is logged and the app-event listener and the posted task still proceed.
            if (ad.getAdListener() instanceof AdListenerWrapper) {
                AdListenerWrapper adListenerWrapper = (AdListenerWrapper) ad.getAdListener();
                publisherAdView.setAdListener(adListenerWrapper != null ? adListenerWrapper.getAdListener() : null);
            }
        } catch (RemoteException e) {
            Logger2.error("", e);
        }
        try {
            if (ad.getAppEventListener() instanceof AppEventListenerAdapter) {
                AppEventListenerAdapter appEventAdapter = (AppEventListenerAdapter) ad.getAppEventListener();
                publisherAdView.setAppEventListener(appEventAdapter != null ? appEventAdapter.getAppEventListener() : null);
            }
        } catch (RemoteException e2) {
            Logger2.error("", e2);
        }
        // The view is created here on the calling thread, but the follow-up runs only once the
        // main-thread handler processes the posted task.
        MainThread.handler.post(new PublisherAdViewLoadedTask(this, publisherAdView, ad));
    }
}
