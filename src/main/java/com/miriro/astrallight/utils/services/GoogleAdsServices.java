/*
 * Declares the ad layer: banner load, show, hide, sizing and removal; interstitial and rewarded
 * video load and show; personalization; and consent checks and dialogs at both platform and Google
 * UMP level. Full-screen show attempts report through a boolean return.
 */
package com.miriro.astrallight.utils.services;

import com.miriro.astrallight.enums.DeviceOrientation;
import com.miriro.astrallight.utils.listeners.BannerAdEventListener;
import com.miriro.astrallight.utils.listeners.ConsentEventListener;
import com.miriro.astrallight.utils.listeners.RewardedAdEventListener;

public interface GoogleAdsServices {
    /**
     * Passed when loading and when trying to show a rewarded video, and handed back in
     * RewardedAdEventListener.onUserDidEarnReward.
     */
    enum RewardType {
        STARDUST,
        HINT
    }

    void setPersonalizedStatus(boolean isEnabled);

    void showBannerAds(boolean notifyListener);

    void hideBannerAds(boolean notifyListener);

    void loadBannerAds();

    int getBannerAdsHeightInPixels();

    void removeBannerAds();

    void clearAds();

    void refreshBannerAdsLayout(DeviceOrientation deviceOrientation);

    void loadInterstitialAd(boolean twoInARow);

    void loadRewardedVideoAd(RewardType rewardType);

    boolean tryToShowInterstitialAd(boolean twoInARow);

    boolean tryToShowRewardedVideoAd(RewardType rewardType, RewardedAdEventListener rewardedAdEventListener);

    boolean isBannerAdLoaded();

    boolean isConsentAnswerRequiredOnPlatformLevel();

    boolean isConsentAnswerRequiredOnGoogleUMPLevel();

    void showGoogleUMPPrivacyOptionsForm();

    boolean isBannerAdVisible();

    /**
     * Both consent dialog methods report through ConsentEventListener, where only
     * onConsentAnswerObtained must be implemented.
     */
    void showGoogleUMPConsentDialog(final ConsentEventListener consentEventListener);

    void showPlatformConsentDialog(ConsentEventListener consentEventListener);

    void setBannerAdEventListener(BannerAdEventListener bannerAdEventListener);
}
