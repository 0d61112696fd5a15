/*
 * Fans ad lifecycle events out to the RewardedAdListener entries held as value/executor pairs by
 * the inherited ListenerRegistry. Each notify method hands one listener callback to
 * notifyListeners. notifyRewarded instead passes a RewardItemEvent built from its three arguments,
 * so the reward context, type and custom data reach the listeners together.
 */
package unnamed;

import java.util.Set;

public final class AdEventNotifier extends ListenerRegistry<RewardedAdListener>
{
    public AdEventNotifier(Set<ValueExecutorPair<RewardedAdListener>> listeners)
    {
        super(listeners);
    }

    public final void notifyAdClosed()
    {
        notifyListeners(RewardedAdListener::onAdClosed);
    }

    public final void notifyAdLeftApplication()
    {
        notifyListeners(RewardedAdListener::onAdLeftApplication);
    }

    public final void notifyAdOpened()
    {
        notifyListeners(RewardedAdListener::onAdOpened);
    }

    public final void notifyRewarded(RewardContext rewardContext,
                                     String rewardType, String customData)
    {
        notifyListeners(new RewardItemEvent(rewardContext, rewardType,
                customData));
    }

    public final void notifyRewardedVideoCompleted()
    {
        notifyListeners(RewardedAdListener::onRewardedVideoCompleted);
    }

    public final void notifyRewardedVideoStarted()
    {
        notifyListeners(RewardedAdListener::onRewardedVideoStarted);
    }
}
