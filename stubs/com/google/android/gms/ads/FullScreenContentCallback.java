// Stand-in for Google Mobile Ads' FullScreenContentCallback: events of a shown
// interstitial or rewarded ad; override the ones you need.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
