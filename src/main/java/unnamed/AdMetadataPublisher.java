/*
 * Merges each incoming metadata bundle into one accumulated Bundle and fans the change out to
 * every registered AdMetadataListener through the inherited registry. Callers read a copy of the
 * accumulated bundle.
 */
package unnamed;

import android.os.Bundle;

import com.google.android.gms.ads.reward.AdMetadataListener;

import java.util.Set;

public final class AdMetadataPublisher extends ListenerRegistry<AdMetadataListener> implements AdMetadataReceiver {
    public Bundle metadata = new Bundle();

    public AdMetadataPublisher(Set<ValueExecutorPair<AdMetadataListener>> set) {
        super(set);
    }

    @Override
    public final synchronized void onMetadataChanged(String str, Bundle bundle) {
        // putAll merges, so keys from earlier bundles stay unless a later bundle overwrites them.
        this.metadata.putAll(bundle);
        notifyListeners(AdMetadataListener::onAdMetadataChanged);
    }

    public final synchronized Bundle getMetadata() {
        // A copy is returned so callers cannot change the shared bundle outside the lock.
        return new Bundle(this.metadata);
    }
}
