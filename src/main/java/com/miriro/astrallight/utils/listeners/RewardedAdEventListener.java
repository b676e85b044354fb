/*
 * Both hooks default to no-ops, so subclasses override only what they need; rewards arrive as
 * GoogleAdsServices.RewardType.
 */
package com.miriro.astrallight.utils.listeners;

import com.miriro.astrallight.utils.services.GoogleAdsServices;

public abstract class RewardedAdEventListener {
    public void onUserDidEarnReward(GoogleAdsServices.RewardType rewardType) {}
    public void onTriedToShowAdButVideoIsLoading() {}
}
