/*
 * Builds AdMob ad requests, adding the network extra npa=1, which asks for non-personalized ads,
 * unless personalization has been switched on.
 */
package com.miriro.astrallight.AdContainers;

import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

public class AdRequestHandler {
    /**
     * Defaults to false, so every request is non-personalized until setPersonalized(true) is
     * called.
     */
    private boolean isPersonalized;

    public AdRequestHandler(){

    }

    public AdRequest createRequest(){
        if (isPersonalized){
            return new AdRequest.Builder().build();
        } else {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            return new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        }
    }

    public void setPersonalized(boolean personalized) {
        isPersonalized = personalized;
    }
}
