// Stand-in for Google Mobile Ads' LoadAdError: the reason an ad could not be loaded.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
