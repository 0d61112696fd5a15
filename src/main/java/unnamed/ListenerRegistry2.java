/*
 * Groups eight sets of listener/executor pairs, one per event kind, built up through the nested
 * Builder. The constructor takes the builder's sets by reference rather than copying them, so the
 * registry and the builder share the same collections. An AdRenderer and a
 * FailureListenerDispatcher are created lazily on the first call to their getters and cached in
 * fields from then on.
 */
package unnamed;

import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.reward.AdMetadataListener;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;

public class ListenerRegistry2
{
    /**
     * Each entry pairs a listener with the Executor passed alongside it when it was added.
     */
    public final Set<ValueExecutorPair<AdClickListener>> adClickListeners;
    public final Set<ValueExecutorPair<AdImpressionListener>> adImpressionListeners;
    public final Set<ValueExecutorPair<RewardedAdListener>> rewardedAdListeners;
    public final Set<ValueExecutorPair<AdLoadedListener>> adLoadedListeners;
    public final Set<ValueExecutorPair<FailureListener>> failureListeners;
    public final Set<ValueExecutorPair<IntResultListener>> intResultListeners;
    public final Set<ValueExecutorPair<AdMetadataListener>> adMetadataListeners;
    public final Set<ValueExecutorPair<AppEventListener>> appEventListeners;
    /**
     * Null until getRenderer is first called; afterwards holds the cached instance.
     */
    public AdRenderer renderer;
    /**
     * Null until getDispatcher is first called; afterwards holds the cached instance.
     */
    public FailureListenerDispatcher dispatcher;

    /**
     * The sets are shared with the builder, not copied: adding to the same builder after build
     * also changes this registry.
     */
    public ListenerRegistry2(Builder builder)
    {
        adClickListeners = builder.adClickListeners;
        adImpressionListeners = builder.adImpressionListeners;
        rewardedAdListeners = builder.rewardedAdListeners;
        adLoadedListeners = builder.adLoadedListeners;
        failureListeners = builder.failureListeners;
        intResultListeners = builder.intResultListeners;
        adMetadataListeners = builder.adMetadataListeners;
        appEventListeners = builder.appEventListeners;
    }

    /**
     * Getters return the live sets, so any change a caller makes is visible to every other holder
     * of this registry.
     */
    public final Set<ValueExecutorPair<AdClickListener>> getAdClickListeners()
    {
        return adClickListeners;
    }

    public final Set<ValueExecutorPair<AdImpressionListener>> getAdImpressionListeners()
    {
        return adImpressionListeners;
    }

    public final Set<ValueExecutorPair<RewardedAdListener>> getRewardedAdListeners()
    {
        return rewardedAdListeners;
    }

    public final Set<ValueExecutorPair<AdLoadedListener>> getAdLoadedListeners()
    {
        return adLoadedListeners;
    }

    public final Set<ValueExecutorPair<FailureListener>> getFailureListeners()
    {
        return failureListeners;
    }

    public final Set<ValueExecutorPair<IntResultListener>> getIntResultListeners()
    {
        return intResultListeners;
    }

    public final Set<ValueExecutorPair<AdMetadataListener>> getAdMetadataListeners()
    {
        return adMetadataListeners;
    }

    public final Set<ValueExecutorPair<AppEventListener>> getAppEventListeners()
    {
        return appEventListeners;
    }

    /**
     * Only the first call uses its argument; later calls return the cached renderer and ignore the
     * AdContext2 passed in. There is no locking around the null check.
     */
    public final AdRenderer getRenderer(AdContext2 adContext)
    {
        if (renderer == null) {
            renderer = new AdRenderer(adContext);
        }
        return renderer;
    }

    /**
     * Only the first call uses its set: e.g. a first call with set A and a later one with set B
     * both return the dispatcher built over A.
     */
    public final FailureListenerDispatcher getDispatcher(Set<ValueExecutorPair<FailureListener>> paramSet)
    {
        if (dispatcher == null) {
            dispatcher = new FailureListenerDispatcher(paramSet);
        }
        return dispatcher;
    }

    /**
     * Every set starts as an empty HashSet, so a registry built without any add call has eight
     * empty sets, never null ones.
     */
    public static final class Builder
    {
        public Set<ValueExecutorPair<AdClickListener>> adClickListeners = new HashSet();
        public Set<ValueExecutorPair<RewardedAdListener>> rewardedAdListeners = new HashSet();
        public Set<ValueExecutorPair<AdImpressionListener>> adImpressionListeners = new HashSet();
        public Set<ValueExecutorPair<AdLoadedListener>> adLoadedListeners = new HashSet();
        public Set<ValueExecutorPair<FailureListener>> failureListeners = new HashSet();
        public Set<ValueExecutorPair<AdMetadataListener>> adMetadataListeners = new HashSet();
        public Set<ValueExecutorPair<AppEventListener>> appEventListeners = new HashSet();
        public Set<ValueExecutorPair<IntResultListener>> intResultListeners = new HashSet();

        /**
         * Each add wraps the pair and returns this so calls can be chained; whether a repeated
         * pair is kept twice depends on ValueExecutorPair's equality.
         */
        public final ListenerRegistry2.Builder addAdClickListener(AdClickListener listener, Executor executor)
        {
            adClickListeners.add(new ValueExecutorPair(listener, executor));
            return this;
        }

        public final ListenerRegistry2.Builder addRewardedAdListener(RewardedAdListener listener, Executor executor)
        {
            rewardedAdListeners.add(new ValueExecutorPair(listener, executor));
            return this;
        }

        public final ListenerRegistry2.Builder addAdImpressionListener(AdImpressionListener listener, Executor executor)
        {
            adImpressionListeners.add(new ValueExecutorPair(listener, executor));
            return this;
        }

        public final ListenerRegistry2.Builder addAdLoadedListener(AdLoadedListener listener, Executor executor)
        {
            adLoadedListeners.add(new ValueExecutorPair(listener, executor));
            return this;
        }

        public final ListenerRegistry2.Builder addFailureListener(FailureListener listener, Executor executor)
        {
            failureListeners.add(new ValueExecutorPair(listener, executor));
            return this;
        }

        public final ListenerRegistry2.Builder addIntResultListener(IntResultListener listener, Executor executor)
        {
            intResultListeners.add(new ValueExecutorPair(listener, executor));
            return this;
        }

        public final ListenerRegistry2.Builder addAdMetadataListener(AdMetadataListener adMetadataListener, Executor executor)
        {
            adMetadataListeners.add(new ValueExecutorPair(adMetadataListener, executor));
            return this;
        }

        public final ListenerRegistry2.Builder addAppEventListener(AppEventListener appEventListener, Executor executor)
        {
            appEventListeners.add(new ValueExecutorPair(appEventListener, executor));
            return this;
        }

        /**
         * The ListenerWrapper is not stored directly: it is wrapped in a ListenerAdapter and
         * placed in the app-event set, not in a set of its own. The null check only matters if a
         * caller has replaced the public field with null, in which case the listener is dropped
         * silently.
         */
        public final ListenerRegistry2.Builder addWrappedListener(ListenerWrapper listener, Executor executor)
        {
            if (appEventListeners != null)
            {
                ListenerAdapter localListenerAdapter = new ListenerAdapter();
                localListenerAdapter.setListener(listener);
                appEventListeners.add(new ValueExecutorPair(localListenerAdapter, executor));
            }
            return this;
        }

        /**
         * Building does not reset the builder; each registry built from it shares the same sets.
         */
        public final ListenerRegistry2 build()
        {
            return new ListenerRegistry2(this);
        }
    }
}
