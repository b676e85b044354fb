// Stand-in for Google Mobile Ads' RewardedAd: load gives an ad at once for any ad unit id;
// show runs the callback (shown), grants the reward, then dismisses. An ad can be shown once.
// The reward type is the one the ad unit is set up for, read from its id ("HINT" for a
// hints unit, "STARDUST" for a stardust unit, else the id itself).
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

import java.util.Locale;

public class RewardedAd {
    private final String rewardType;
    private FullScreenContentCallback callback;
    private boolean shown;

    private RewardedAd(String rewardType) {
        this.rewardType = rewardType;
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback loadCallback) {
        if (adUnitId == null || adUnitId.isEmpty()) {
            loadCallback.onAdFailedToLoad(new LoadAdError("Invalid ad unit id."));
            return;
        }
        loadCallback.onAdLoaded(new RewardedAd(rewardTypeOf(adUnitId)));
    }

    private static String rewardTypeOf(String adUnitId) {
        String id = adUnitId.toLowerCase(Locale.ROOT);
        if (id.contains("stardust")) return "STARDUST";
        if (id.contains("hint")) return "HINT";
        return adUnitId;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        if (shown) {
            if (callback != null) {
                callback.onAdFailedToShowFullScreenContent(new AdError("The ad has already been shown."));
            }
            return;
        }
        shown = true;
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
        }
        if (rewardListener != null) {
            rewardListener.onUserEarnedReward(() -> rewardType);
        }
        if (callback != null) {
            callback.onAdDismissedFullScreenContent();
        }
    }
}
