// Stand-in for Google Mobile Ads' MobileAds: initialization (done at once) and the app's
// ad volume.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private static boolean initialized;
    private static float appVolume = 1f;

    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        initialized = true;
        if (listener != null) {
            listener.onInitializationComplete(new InitializationStatus() {});
        }
    }

    public static void setAppVolume(float volume) {
        appVolume = volume;
    }
}
