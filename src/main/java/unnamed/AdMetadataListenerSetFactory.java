/*
 * On each get call, fetches the current set of ad-metadata listeners, each paired with its
 * executor, from the wrapped provider and wraps that set in a new AdMetadataPublisher.
 */
package unnamed;

import com.google.android.gms.ads.reward.AdMetadataListener;

import java.util.Set;

public final class AdMetadataListenerSetFactory implements Provider2 {
   public final Provider3<Set<ValueExecutorPair<AdMetadataListener>>> listenerSets;

   public AdMetadataListenerSetFactory(Provider3<Set<ValueExecutorPair<AdMetadataListener>>> provider) {
      this.listenerSets = provider;
   }

   public static AdMetadataListenerSetFactory create(Provider3<Set<ValueExecutorPair<AdMetadataListener>>> provider) {
      return new AdMetadataListenerSetFactory(provider);
   }

   @Override
   public final Object get() {
      // A fresh publisher is built per call; nothing is cached in this factory.
      return new AdMetadataPublisher(this.listenerSets.get());
   }
}
