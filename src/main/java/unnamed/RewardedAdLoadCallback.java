/*
 * Bridges a mediation adapter's rewarded-ad load result to an AdLoadListener. On success, the
 * loaded ad is stored on the owner and the listener is notified. A RewardedAdCallbackWrapper
 * around the same listener is then returned for later ad events. On failure, the adapter's class
 * name and the message are logged, and the listener receives error code 0.
 */
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;

public final class RewardedAdLoadCallback implements MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> {
    public final Adapter adapter;
    public final RewardedAdOwner rewardedAdOwner;
    public final AdLoadListener adLoadListener;

    public RewardedAdLoadCallback(RewardedAdOwner mediationAdapter, AdLoadListener listener, Adapter adapter) {
        this.rewardedAdOwner = mediationAdapter;
        this.adLoadListener = listener;
        this.adapter = adapter;
    }

    @Override
    public final MediationRewardedAdCallback onSuccess(MediationRewardedAd mediationRewardedAd) {
        try {
            // If storing the ad throws, onAdLoaded is skipped, but the wrapper below is still
            // returned.
            RewardedAdOwner.setLoadedAd(this.rewardedAdOwner, mediationRewardedAd);
            this.adLoadListener.onAdLoaded();
        } catch (RemoteException remoteException) {
            Logger2.error("", remoteException);
        }
        // onSuccess always returns a new wrapper, even after a logged RemoteException.
        return new RewardedAdCallbackWrapper(this.adLoadListener);
    }

    @Override
    public final void onFailure(String errorDesc) {
        try {
            // getCanonicalName returns null for anonymous or local classes. String.valueOf turns
            // that null into the text "null" for the log line.
            String canonicalName = this.adapter.getClass().getCanonicalName();
            String valueOf = String.valueOf(errorDesc);
            // The builder's capacity is the two lengths plus 30, close to the fixed text's length.
            Logger2.debug(new StringBuilder(((String.valueOf(canonicalName).length() + 30) + valueOf.length())).append(canonicalName).append("failed to loaded medation ad: ").append(valueOf).toString());
            // Every failure reports code 0, whatever the message says.
            this.adLoadListener.onAdFailedToLoad(0);
        } catch (RemoteException remoteException) {
            Logger2.error("", remoteException);
        }
    }
}
