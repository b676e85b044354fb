/*
 * Manages interstitial ads for one group in two pools, each holding one container per ad unit
 * given to the constructor. Each container tracks its own loaded ad, loading flag and single-retry
 * flag, and the handler's loads are posted to the UI thread. tryToShow shows the first loaded
 * container of the first pool and, with preloadNext, chains a loaded ad from the second pool to
 * run after the first is dismissed. Showing, dismissal and failure clear a container, and
 * dismissal or failure reloads it, so a load must finish before tryToShow can return true.
 */
package com.miriro.astrallight.AdContainers;

import android.app.Activity;

import com.badlogic.gdx.backends.android.AndroidApplicationLogger;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;

public class InterstitialAdHandler {
    private final String TAG = "ANDROID_ADS_SERVICE - AD_HANDLER_INTERSTITIAL";
    private AndroidApplicationLogger LOGGER = new AndroidApplicationLogger();

    private Activity activity;
    private AdRequestHandler adRequestHandler;

    /**
     * Both pools come from the same ad units in the same order, so the second pool holds separate
     * ad instances for the chained display.
     */
    private ArrayList<InterstitialAdContainer> interstitialAdContainers;
    private ArrayList<InterstitialAdContainer> secondInterstitialAdContainers;

    private String groupName;

    public InterstitialAdHandler(Activity activity, AdRequestHandler adRequestHandler, String groupName, String... adUnits){
        this.activity = activity;
        this.adRequestHandler = adRequestHandler;

        this.groupName = groupName;

        interstitialAdContainers = new ArrayList<>();
        for (int i = 0; i < adUnits.length; i++){
            // Names are the group name plus the index, such as "menu 0", and the second pool
            // reuses them, so log lines do not tell the pools apart.
            interstitialAdContainers.add(new InterstitialAdContainer(groupName + " " + i, adUnits[i]));
        }

        secondInterstitialAdContainers = new ArrayList<>();
        for (int i = 0; i < adUnits.length; i++){
            secondInterstitialAdContainers.add(new InterstitialAdContainer(groupName + " " + i, adUnits[i]));
        }
    }

    public void loadAd(boolean loadSecond){
        // Containers that are already loaded or loading ignore the request, so repeated calls
        // start no duplicate loads.
        activity.runOnUiThread(() -> {
            for (InterstitialAdContainer container : interstitialAdContainers) {
                container.loadAd();
            }

            if (loadSecond){
                for (InterstitialAdContainer container : secondInterstitialAdContainers) {
                    container.loadAd();
                }
            }
        });
    }

    /**
     * Runs on the calling thread and only drops loaded ads; a load still in flight keeps its
     * loading flag and can fill its container afterwards.
     */
    public void clearAd(){
        for (InterstitialAdContainer container : interstitialAdContainers) {
            container.clear();
        }

        for (InterstitialAdContainer container : secondInterstitialAdContainers) {
            container.clear();
        }
    }

    public boolean tryToShow(boolean preloadNext){
        // Single-element arrays let the UI-thread lambda read containers chosen here, since
        // captured locals must be effectively final.
        final InterstitialAdContainer[] first = {null};
        boolean isFirstLoaded = false;
        for (InterstitialAdContainer container : interstitialAdContainers) {
            if (container.mInterstitialAd != null){
                first[0] = container;
                isFirstLoaded = true;
                break;
            }
        }

        final InterstitialAdContainer[] second = {null};
        if (preloadNext) {
            for (InterstitialAdContainer container : secondInterstitialAdContainers) {
                if (container.mInterstitialAd != null) {
                    second[0] = container;
                    break;
                }
            }
        }

        if (isFirstLoaded) {
            activity.runOnUiThread(() -> {
                // The check is repeated because the ad may have been cleared between the scan on
                // the calling thread and this UI-thread run.
                if (first[0] != null && first[0].mInterstitialAd != null){
                    LOGGER.log(TAG, String.format("Trying to show interstitial ads with name [%s]", first[0].name));

                    // The second ad, if ready, is shown once the first one is dismissed
                    Runnable asyncInterstitial = null;
                    if (second[0] != null && second[0].mInterstitialAd != null) {
                        asyncInterstitial = () -> second[0].show(activity, null);
                    }
                    first[0].show(activity, asyncInterstitial);
                }
            });
        } else {
            LOGGER.log(TAG, "Could not show interstitial ads since it was not ready yet.");

            // Nothing was ready, so loads are started, for the second pool too when preloadNext is
            // set, and the caller has to try again later.
            loadAd(preloadNext);
        }

        // Reports whether a loaded ad was found at call time, not whether it was actually shown.
        return isFirstLoaded;
    }

    private class InterstitialAdContainer {

        private String name;
        private String adUnit;

        private InterstitialAd mInterstitialAd;
        private boolean isLoading;
        /**
         * Allows one automatic retry after a failed load; only a successful load resets it.
         */
        private boolean isRetried;

        public InterstitialAdContainer(String name, String adUnit){
            this.name = name;
            this.adUnit = adUnit;
        }

        /**
         * Requires a loaded ad; the callback is attached before showing, and onDismissFullScreen
         * runs only on dismissal, not when showing fails.
         */
        public void show(Activity activity, Runnable onDismissFullScreen) {

            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    LOGGER.log(TAG, String.format("Interstitial ad with name [%s] failed to show: %s", name, adError.getMessage()));

                    mInterstitialAd = null;
                    InterstitialAdContainer.this.loadAd();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    LOGGER.log(TAG, String.format("Interstitial ad with name [%s] was shown.", name));

                    // Dropping the reference once shown stops tryToShow from picking the same ad
                    // again; the reload waits until dismissal.
                    mInterstitialAd = null;
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    LOGGER.log(TAG, String.format("Interstitial ad with name [%s] was dismissed.", name));
                    mInterstitialAd = null;
                    // The replacement load is started before the chained ad from the second pool
                    // is shown.
                    InterstitialAdContainer.this.loadAd();

                    if (onDismissFullScreen != null){
                        onDismissFullScreen.run();
                    }
                }
            });

            mInterstitialAd.show(activity);
        }


        public void loadAd(){
            // For example, a second loadAd call while a load is pending finds isLoading true,
            // because it is set before the asynchronous load, and only logs.
            if (isLoaded() || isLoading()){
                if (mInterstitialAd != null) {
                    LOGGER.log(TAG, String.format("Interstitial ad with name [%s] already loaded, ignoring.", name));
                } else {
                    LOGGER.log(TAG, String.format("Interstitial ad with name [%s] already loading, ignoring.", name));
                }
            } else {
                LOGGER.log(TAG, String.format("Interstitial ad with name [%s] is loading. Retry: %s", name, isRetried));
                isLoading = true;
                InterstitialAd.load(activity, adUnit, adRequestHandler.createRequest(), new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        LOGGER.log(TAG, String.format("On interstitial ad with name [%s] loaded", name));

                        mInterstitialAd = interstitialAd;
                        isLoading = false;
                        isRetried = false;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        LOGGER.log(TAG, String.format("Interstitial ad with name [%s] load error: %s", name, loadAdError.getMessage()));

                        isLoading = false;
                        mInterstitialAd = null;

                        // Trace: a first failure sets isRetried and loads again; if that also
                        // fails, isRetried is already true, so loading stops until something calls
                        // loadAd again.
                        if (!isRetried) {
                            isRetried = true;
                            loadAd();
                        }
                    }
                });
            }
        }

        /**
         * Leaves isLoading and isRetried untouched.
         */
        public void clear(){
            LOGGER.log(TAG, String.format("Clearing interstitial ad with name [%s]", name));
            mInterstitialAd = null;
        }

        public boolean isLoaded(){
            return mInterstitialAd != null;
        }

        public boolean isLoading(){
            return isLoading;
        }
    }
}
