/*
 * Receives rewarded-ad events: opened, closed, left the application, video started, video
 * completed, and app events with two strings.
 */
package unnamed;

public interface RewardedAdListener {
    void onAdClosed();

    void onAdLeftApplication();

    void onAdOpened();

    void onAppEvent(RewardContext rewardContext, String str, String str2);

    void onRewardedVideoCompleted();

    void onRewardedVideoStarted();
}
