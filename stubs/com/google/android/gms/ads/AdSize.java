// Stand-in for Google Mobile Ads' AdSize: an anchored adaptive banner size whose height
// follows the screen (15% of its height in the current orientation, kept within 50..90 dp).
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    private final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        int screenHeightDp = context.getResources().getConfiguration().screenHeightDp;
        int heightDp = Math.round(screenHeightDp * 0.15f);
        return new AdSize(Math.max(50, Math.min(90, heightDp)));
    }

    public int getHeightInPixels(Context context) {
        return Math.round(heightDp * context.getResources().getDisplayMetrics().density);
    }
}
