/*
 * Rewarded-ad listener whose six callbacks all have empty bodies, so it can be passed wherever a
 * listener is required and every event is ignored.
 */
package unnamed;

public final class NoOpAdListener implements RewardedAdListener {
    @Override
    public final void onRewarded(RewardContext rewardContext, String type, String data) {
    }

    @Override
    public final void onAdClosed() {
    }

    @Override
    public final void onAdLeftApplication() {
    }

    @Override
    public final void onAdOpened() {
    }

    @Override
    public final void onRewardedVideoCompleted() {
    }

    @Override
    public final void onRewardedVideoStarted() {
    }
}
