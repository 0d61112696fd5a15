/*
 * Relays ad events from an Adapter to a MediationListener, passing the adapter wrapped with
 * ObjectWrapper.wrap as the first argument of each call. Only clicked, closed, completed,
 * failed-to-load, loaded, opened, shown and reward events are forwarded. The other callbacks have
 * empty bodies and drop their event. Every forwarding method checks the listener for null first,
 * so an instance without a listener accepts all events and does nothing.
 */
package unnamed;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.Adapter;

public final class MediationAdapterListener extends AdListenerBase {
    public final Adapter adapter;
    public final MediationListener listener;

    /**
     * The listener may be null. The adapter is not wrapped here; a fresh wrapper is made each time
     * an event is forwarded.
     */
    public MediationAdapterListener(Adapter adapter, MediationListener onDemandExtra) {
        this.adapter = adapter;
        this.listener = onDemandExtra;
    }

    @Override
    public final void onAdClicked() {
        MediationListener onDemandExtra = this.listener;
        if (onDemandExtra != null) {
            onDemandExtra.onAdClicked(ObjectWrapper.wrap(this.adapter));
        }
    }

    @Override
    public final void onAdClosed() {
        MediationListener onDemandExtra = this.listener;
        if (onDemandExtra != null) {
            onDemandExtra.onAdClosed(ObjectWrapper.wrap(this.adapter));
        }
    }

    @Override
    public final void onAdCompleted() {
        MediationListener onDemandExtra = this.listener;
        if (onDemandExtra != null) {
            onDemandExtra.onAdCompleted(ObjectWrapper.wrap(this.adapter));
        }
    }

    @Override
    public final void onAdFailedToLoad(int i) {
        MediationListener onDemandExtra = this.listener;
        if (onDemandExtra != null) {
            // The error code is passed on unchanged, after the wrapped adapter.
            onDemandExtra.onAdFailedToLoad(ObjectWrapper.wrap(this.adapter), i);
        }
    }

    /**
     * Failed-to-show events are dropped, unlike failed-to-load events.
     */
    @Override
    public final void onAdFailedToShow(int i) {
    }

    @Override
    public final void onAdFinished() {
    }

    @Override
    public final void onAdImpression() {
    }

    @Override
    public final void onAdLeftApplication() {
    }

    @Override
    public final void onAdLoaded() {
        MediationListener onDemandExtra = this.listener;
        if (onDemandExtra != null) {
            onDemandExtra.onAdLoaded(ObjectWrapper.wrap(this.adapter));
        }
    }

    @Override
    public final void onAdOpened() {
        MediationListener onDemandExtra = this.listener;
        if (onDemandExtra != null) {
            onDemandExtra.onAdOpened(ObjectWrapper.wrap(this.adapter));
        }
    }

    @Override
    public final void onAdRequestSent(AdErrorInfo adErrorInfo) {
    }

    @Override
    public final void onAdShown() {
        MediationListener onDemandExtra = this.listener;
        if (onDemandExtra != null) {
            onDemandExtra.onAdShown(ObjectWrapper.wrap(this.adapter));
        }
    }

    @Override
    public final void onAdUnitUpdated(String str) {
    }

    @Override
    public final void onAppEvent(String str, String str2) {
    }

    @Override
    public final void onEventExtras(Bundle bundle) {
    }

    /**
     * Builds a RewardItem from the raw reward's type and amount before passing it on.
     * onRewardedAmount, which already receives a RewardItem, forwards nothing.
     */
    @Override
    public final void onReward(RewardItemRaw rewardItemRaw) {
        MediationListener onDemandExtra = this.listener;
        if (onDemandExtra != null) {
            onDemandExtra.onRewarded(ObjectWrapper.wrap(this.adapter), new RewardItem(rewardItemRaw.getType(), rewardItemRaw.getAmount()));
        }
    }

    @Override
    public final void onRewardedAmount(RewardItem rewardItem) {
    }

    @Override
    public final void onSignalReceived(AdRequestInfo adRequestInfo, String str) {
    }

    @Override
    public final void onVideoPause() {
    }

    @Override
    public final void onVideoPlay() {
    }
}
