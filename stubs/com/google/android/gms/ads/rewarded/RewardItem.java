// Stand-in for Google Mobile Ads' RewardItem: the kind of reward a watched ad grants.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    String getType();
}
