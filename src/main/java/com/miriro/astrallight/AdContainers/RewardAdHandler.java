/*
 * Manages rewarded ads of one reward type in a pool with one container per ad unit. Each container
 * loads on the UI thread, tracks its loaded ad, loading flag and single-retry flag, and attaches
 * its full-screen callback as soon as an ad loads. tryToShow shows the first loaded ad and reports
 * the reward to the listener with the handler's reward type; if none is ready it starts loads and
 * tells the listener the video is still loading. Dismissal or a failed show clears the container
 * and reloads it.
 */
package com.miriro.astrallight.AdContainers;

import android.app.Activity;

import com.badlogic.gdx.backends.android.AndroidApplicationLogger;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.miriro.astrallight.utils.listeners.RewardedAdEventListener;
import com.miriro.astrallight.utils.services.GoogleAdsServices;

import java.util.ArrayList;

public class RewardAdHandler {
    private final String TAG = "ANDROID_ADS_SERVICE - AD_HANDLER_REWARD";
    private AndroidApplicationLogger LOGGER = new AndroidApplicationLogger();

    private Activity activity;
    private AdRequestHandler adRequestHandler;

    private ArrayList<RewardAdContainer> rewardAdContainers;

    private GoogleAdsServices.RewardType rewardType;

    public RewardAdHandler(Activity activity, AdRequestHandler adRequestHandler, GoogleAdsServices.RewardType rewardType, String... adUnits){
        this.activity = activity;
        this.adRequestHandler = adRequestHandler;

        this.rewardType = rewardType;

        rewardAdContainers = new ArrayList<>();
        for (int i = 0; i < adUnits.length; i++){
            // Names are the reward type's string form followed by a space and the index.
            rewardAdContainers.add(new RewardAdContainer(rewardType + " " + i, adUnits[i]));
        }
    }

    public void loadAd(){
        // Posts once here and again inside each container's loadAd, so the loads start in a later
        // UI-thread message.
        activity.runOnUiThread(() -> {
            for (RewardAdContainer container : rewardAdContainers) {
                container.loadAd();
            }
        });
    }

    public void clearAd(){
        for (RewardAdContainer container : rewardAdContainers) {
            container.clear();
        }
    }

    /**
     * The listener may be null; it is then skipped.
     */
    public boolean tryToShow(RewardedAdEventListener listener){
        boolean isLoaded = false;
        for (RewardAdContainer container : rewardAdContainers) {
            if (container.mRewardedAd != null){
                isLoaded = true;
                break;
            }
        }

        if (isLoaded) {
            activity.runOnUiThread(() -> {
                // Rescans on the UI thread; if every ad was cleared since the check, nothing is
                // shown, yet true was already returned and the listener hears nothing.
                for (RewardAdContainer container : rewardAdContainers) {
                    if (container.mRewardedAd != null){
                        LOGGER.log(TAG, String.format("Trying to show rewarded ads with name [%s]", container.name));

                        container.mRewardedAd.show(activity, rewardItem -> {
                            LOGGER.log(TAG, String.format("User earned reward of type [%s].", rewardItem.getType()));

                            // The listener gets the handler's reward type; the reward item's own
                            // type is only logged.
                            if (listener != null) listener.onUserDidEarnReward(rewardType);
                        });

                        // Only one ad is shown per call.
                        break;
                    }
                }
            });
        } else {
            LOGGER.log(TAG, String.format("Could not show rewarded ads of type [%s] since it was not ready yet.", rewardType));

            // The listener is told synchronously on the calling thread, before the posted loads
            // run.
            loadAd();
            if (listener != null) listener.onTriedToShowAdButVideoIsLoading();
        }

        return isLoaded;
    }

    private class RewardAdContainer {

        private String name;
        private String adUnit;

        private RewardedAd mRewardedAd;
        private boolean isLoading;
        private boolean isRetried;

        public RewardAdContainer(String name, String adUnit){
            this.name = name;
            this.adUnit = adUnit;
        }

        public void loadAd(){
            // Posting here also means the retry from onAdFailedToLoad runs in a later UI-thread
            // message rather than inside the callback.
            activity.runOnUiThread(() -> {
                if (isLoaded() || isLoading()) {
                    if (mRewardedAd != null){
                        LOGGER.log(TAG, String.format("Reward video ad with name [%s] is already loaded.", name));
                    } else {
                        LOGGER.log(TAG, String.format("Reward video ad with name [%s] is already loading.", name));
                    }
                } else {
                    LOGGER.log(TAG, String.format("Reward video ad with name [%s] is loading. Retry: %s", name, isRetried));
                    // Set before the asynchronous load so calls made before the callback arrives
                    // only log.
                    isLoading = true;
                    RewardedAd.load(activity, adUnit, adRequestHandler.createRequest(), new RewardedAdLoadCallback() {
                        @Override
                        public void onAdLoaded(RewardedAd rewardedAd) {
                            LOGGER.log(TAG, "On reward ad loaded");

                            mRewardedAd = rewardedAd;
                            isLoading = false;
                            isRetried = false;

                            // The callback is attached at load time, so every display of this ad
                            // instance updates this container.
                            mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Unlike the interstitial handler, showing keeps the
                                    // reference; it is dropped only on dismissal or a failed show,
                                    // so a tryToShow during display still finds this ad loaded.
                                    LOGGER.log(TAG, String.format("Reward video ad with name [%s] shown.", name));

                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    LOGGER.log(TAG, String.format("Reward video ad with name [%s] failed to show: %s", name, adError.getMessage()));

                                    mRewardedAd = null;
                                    RewardAdContainer.this.loadAd();
                                }

                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    LOGGER.log(TAG, String.format("Reward video ad with name [%s] dismissed.", name));

                                    mRewardedAd = null;
                                    RewardAdContainer.this.loadAd();
                                }
                            });
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            LOGGER.log(TAG, String.format("Reward video ad with name [%s] load error.", name));

                            isLoading = false;
                            mRewardedAd = null;

                            // Only one automatic retry: after two failures in a row isRetried
                            // stays true until a load succeeds, so a later failed load is not
                            // retried.
                            if (!isRetried) {
                                isRetried = true;
                                loadAd();
                            }
                        }
                    });
                }
            });
        }

        /**
         * Does not reset isLoading, so a pending load can still fill the container afterwards.
         */
        public void clear(){
            LOGGER.log(TAG, String.format("Clearing rewarded ad with name [%s]", name));

            mRewardedAd = null;
        }

        public boolean isLoaded(){
            return mRewardedAd != null;
        }

        public boolean isLoading(){
            return isLoading;
        }
    }
}
