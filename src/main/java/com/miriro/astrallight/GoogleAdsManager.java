/*
 * Runs the Android side of the game's advertising through the Google Mobile Ads and User Messaging
 * Platform SDKs. It gathers consent, starts the ads SDK, and owns one banner AdView drawn over the
 * libGDX game view. The constructor reads every ad unit id from string resources and builds the
 * banner plus one interstitial handler and two rewarded-ad handlers, all around one shared request
 * builder. It also starts a consent info update that preloads the consent form. The SDK is
 * initialized once consent allows ad requests, either from consent cached at that moment or after
 * the form is dismissed. Calls must run in the order setGameView, updateView, then layout
 * refreshes or banner removal, since those use the layout that updateView builds.
 */
package com.miriro.astrallight;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplicationLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.miriro.astrallight.AdContainers.AdRequestHandler;
import com.miriro.astrallight.AdContainers.InterstitialAdHandler;
import com.miriro.astrallight.AdContainers.RewardAdHandler;
import com.miriro.astrallight.enums.DeviceOrientation;
import com.miriro.astrallight.utils.listeners.ApplicationServices;
import com.miriro.astrallight.utils.listeners.BannerAdEventListener;
import com.miriro.astrallight.utils.listeners.ConsentEventListener;
import com.miriro.astrallight.utils.listeners.RewardedAdEventListener;
import com.miriro.astrallight.utils.services.GoogleAdsServices;

import java.util.concurrent.atomic.AtomicBoolean;

public class GoogleAdsManager implements GoogleAdsServices {
    private Activity activity;
    private View gameView;

    // Logger
    private AndroidApplicationLogger LOGGER = new AndroidApplicationLogger();

    // Banner
    private boolean bannerAdVisible;
    /**
     * Banner height in pixels as last measured on the UI thread. It stays 0 until
     * updateBannerAdHeight has run, and only a change from the stored value triggers a listener
     * notification.
     */
    private int bannerAdHeight = 0;
    /**
     * Set by the ad listener on a successful load and cleared on a failed one. loadBannerAds
     * therefore skips loading while a banner is held and tries again after a failure.
     */
    private boolean isBannerLoaded;
    /**
     * Guards removeBannerAds so that the listener hears of the removal only once, however often it
     * is called.
     */
    private boolean bannerAdDestroyed;
    private BannerAdEventListener bannerAdEventListener;

    /**
     * Flipped by the first setup call. setup is reached both from the consent check in
     * loadGoogleUMPConsentDialog and from each consent-form dismissal, and this flag keeps
     * MobileAds.initialize to a single run.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    private ConsentInformation consentInformation;
    private final String BANNER_AD_UNIT_ID;
    private final String INTERSTITIAL_AD_UNIT_ID_LOW;
    private final String INTERSTITIAL_AD_UNIT_ID_MEDIUM;
    private final String INTERSTITIAL_AD_UNIT_ID_HIGH;
    private final String REWARD_HINT_LOW_VIDEO_AD_UNIT_ID;
    private final String REWARD_HINT_HIGH_VIDEO_AD_UNIT_ID;
    private final String REWARD_STARDUST_LOW_VIDEO_AD_UNIT_ID;
    private final String REWARD_STARDUST_HIGH_VIDEO_AD_UNIT_ID;

    private AdView adView;
    /**
     * The loaded consent form. It is null when no form has loaded yet or the last one has been
     * shown, and showGoogleUMPConsentDialog loads a new one in that case.
     */
    private ConsentForm UMPForm;
    private RelativeLayout layout;
    /**
     * Both layout params stay null until updateView builds them, so refreshBannerAdsLayout must
     * not run before updateView.
     */
    private RelativeLayout.LayoutParams adParamsPortrait;
    private RelativeLayout.LayoutParams adParamsLandscape;
    private AdRequestHandler adRequestHandler;
    private InterstitialAdHandler interstitialAdHandler;
    private RewardAdHandler hintRewardAdHandler;
    private RewardAdHandler stardustRewardAdHandler;

    public GoogleAdsManager(Activity activity) {
        this.activity = activity;
        BANNER_AD_UNIT_ID = activity.getString(R.string.banner_ad_unit_id);
        INTERSTITIAL_AD_UNIT_ID_LOW = activity.getString(R.string.interstitial_low_ad_unit_id);
        INTERSTITIAL_AD_UNIT_ID_MEDIUM = activity.getString(R.string.interstitial_medium_ad_unit_id);
        INTERSTITIAL_AD_UNIT_ID_HIGH = activity.getString(R.string.interstitial_high_ad_unit_id);
        REWARD_HINT_LOW_VIDEO_AD_UNIT_ID = activity.getString(R.string.reward_hints_ad_low_unit_id);
        REWARD_HINT_HIGH_VIDEO_AD_UNIT_ID = activity.getString(R.string.reward_hints_ad_high_unit_id);
        REWARD_STARDUST_LOW_VIDEO_AD_UNIT_ID = activity.getString(R.string.reward_stardust_ad_low_unit_id);
        REWARD_STARDUST_HIGH_VIDEO_AD_UNIT_ID = activity.getString(R.string.reward_stardust_high_ad_unit_id);

        // One request builder is handed to the banner path and to all three handlers, so the
        // personalized flag set through setPersonalizedStatus is held in a single place.
        adRequestHandler = new AdRequestHandler();
        // Interstitial ids are passed in high, medium, low order, and reward ids in high, low
        // order.
        interstitialAdHandler = new InterstitialAdHandler(activity, adRequestHandler, "Interstitial", INTERSTITIAL_AD_UNIT_ID_HIGH, INTERSTITIAL_AD_UNIT_ID_MEDIUM, INTERSTITIAL_AD_UNIT_ID_LOW);
        // The two rewarded handlers differ only in their RewardType and ad unit ids.
        // loadRewardedVideoAd and tryToShowRewardedVideoAd pick between them by type.
        hintRewardAdHandler = new RewardAdHandler(activity, adRequestHandler, RewardType.HINT, REWARD_HINT_HIGH_VIDEO_AD_UNIT_ID, REWARD_HINT_LOW_VIDEO_AD_UNIT_ID);
        stardustRewardAdHandler = new RewardAdHandler(activity, adRequestHandler, RewardType.STARDUST, REWARD_STARDUST_HIGH_VIDEO_AD_UNIT_ID, REWARD_STARDUST_LOW_VIDEO_AD_UNIT_ID);

        // Google UMP
        consentInformation = UserMessagingPlatform.getConsentInformation(activity);

        // Ads
        setupBannerAds();

        // Starts the consent info update without opening the form. The form is then usually loaded
        // before the game asks for it, and if consent is already cached, the ads SDK is set up
        // right away.
        loadGoogleUMPConsentDialog(false, null);
    }

    public void setup() {
        // getAndSet checks and marks the flag in one atomic step, so a second or concurrent call
        // returns here.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }
        LOGGER.log("ANDROID_ADS_SERVICE", "Setting google ads services.");
        // The completion callback is empty, so nothing in this class waits for initialization to
        // finish.
        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {}
        });
        // Ad audio is set to 0.1 on the SDK's 0-to-1 app volume scale.
        MobileAds.setAppVolume(0.1f);
    }

    /**
     * Must be called before updateView, which adds this view to the layout.
     */
    public void setGameView(View gameView) {
        this.gameView = gameView;
    }

    public boolean isConsentAnswerRequiredOnGoogleUMPLevel() {
        String consentStatusDescription;
        // The status is only turned into a label for the log. The returned answer is the negation
        // of canRequestAds, not a test of the status; for example, NOT_REQUIRED with canRequestAds
        // true gives false.
        switch (consentInformation.getConsentStatus()) {
            case ConsentInformation.ConsentStatus.OBTAINED:
                consentStatusDescription = "OBTAINED";
                break;
            case ConsentInformation.ConsentStatus.REQUIRED:
                consentStatusDescription = "REQUIRED";
                break;
            case ConsentInformation.ConsentStatus.NOT_REQUIRED:
                consentStatusDescription = "NOT_REQUIRED";
                break;
            case ConsentInformation.ConsentStatus.UNKNOWN:
            default:
                consentStatusDescription = "UNKNOWN";
        }
        LOGGER.log("ANDROID_ADS_SERVICE", String.format("Current Google UMP consent status: [%s]", consentStatusDescription));
        LOGGER.log("ANDROID_ADS_SERVICE", String.format("Is Google UMP consent required: [%s]", !consentInformation.canRequestAds()));
        return !consentInformation.canRequestAds();
    }

    public boolean isConsentAnswerRequiredOnPlatformLevel() {
        // No consent step beyond Google UMP exists in this class, so the answer is fixed at false.
        return false;
    }

    /**
     * openForm decides whether the form is shown as soon as it loads. consentEventListener may be
     * null, as in the constructor's call.
     */
    private void loadGoogleUMPConsentDialog(boolean openForm, ConsentEventListener consentEventListener) {
        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(activity)
                .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                .addTestDeviceHashedId("273BFE8999A35C4BAA699B1370286E00")
                .build();
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .build();
        // The update runs asynchronously. Its callbacks fire later, after the cached-state checks
        // and logs below have already run.
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        UserMessagingPlatform.loadConsentForm(
                                activity,
                                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                                    @Override
                                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                                        LOGGER.log("ANDROID_ADS_SERVICE", "UMP consent form loaded.");
                                        // The form is stored whether or not it is shown, so a
                                        // later showGoogleUMPConsentDialog call can show it
                                        // without loading again.
                                        UMPForm = consentForm;
                                        if (openForm) {
                                            // UMPForm is now set, so this call goes straight to
                                            // showing the form instead of loading another.
                                            showGoogleUMPConsentDialog(consentEventListener);
                                        }
                                    }
                                },
                                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                                    @Override
                                    public void onConsentFormLoadFailure(FormError loadAndShowError) {
                                        LOGGER.log("ANDROID_ADS_SERVICE", String.format("Could not load UMP consent form: %s", loadAndShowError.getMessage()));
                                        // A load failure ends the flow as a dismissal, so a caller
                                        // waiting on the listener still gets an answer.
                                        notifyConsentFormUnavailable(consentEventListener);
                                    }
                                }
                        );
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError requestConsentError) {
                        LOGGER.log("ANDROID_ADS_SERVICE", String.format("Error requesting consent: %s", requestConsentError.getMessage()));
                        // Consent gathering failed.
                        notifyConsentFormUnavailable(consentEventListener);
                    }
                }
        );

        // Reads consent cached from an earlier session, not the result of the update above. When
        // consent was already given, ads therefore start without waiting for the network.
        if (consentInformation.canRequestAds()) {
            // Google ads can request ads, set up the services
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setup();
                }
            });
            // When a form is to be opened, the listener hears of the answer once the form is dismissed
            if (consentEventListener != null && !openForm) {
                activity.runOnUiThread(() -> consentEventListener.onConsentAnswerObtained());
            }
        }

        // These log the cached values as they stand before the asynchronous update completes.
        LOGGER.log("ANDROID_ADS_SERVICE", "UMP Privacy options requirement cache: " + consentInformation.getPrivacyOptionsRequirementStatus());
        LOGGER.log("ANDROID_ADS_SERVICE", "UMP Consent status cache: " + consentInformation.getConsentStatus());
        LOGGER.log("ANDROID_ADS_SERVICE", "UMP Can Request Ads cache: " + consentInformation.canRequestAds());
    }

    /**
     * Treats a missing form as a dismissal. The listener always gets onUMPDismissed on the UI
     * thread, and gets onConsentAnswerObtained only when cached consent already allows ad
     * requests.
     */
    private void notifyConsentFormUnavailable(ConsentEventListener consentEventListener) {
        if (consentEventListener != null) {
            activity.runOnUiThread(() -> {
                consentEventListener.onUMPDismissed();
                if (consentInformation.canRequestAds()) {
                    consentEventListener.onConsentAnswerObtained();
                }
            });
        }
    }

    public void showPlatformConsentDialog(ConsentEventListener consentEventListener) {
    }

    public void showGoogleUMPConsentDialog(ConsentEventListener consentEventListener) {
        // With no form held, it loads one with openForm true. The load-success callback then calls
        // back into this method with the form set.
        if (UMPForm == null) {
            loadGoogleUMPConsentDialog(true, consentEventListener);
            return;
        }

        activity.runOnUiThread(() -> {
            UMPForm.show(activity, formError -> {
                // A consent form can be shown only once: the next dialog loads a new one
                UMPForm = null;
                if (formError != null) {
                    LOGGER.log("ANDROID_ADS_SERVICE", String.format("UMP show form error: %s", formError.getMessage()));
                }
                if (consentEventListener != null) {
                    // Dismissal is reported before the consent outcome, both after an answer and
                    // after a show error.
                    activity.runOnUiThread(() -> consentEventListener.onUMPDismissed());
                }
                LOGGER.log("ANDROID_ADS_SERVICE", "UMP Consent status updated: " + consentInformation.getConsentStatus());

                /* if we have an answer (positive or negative)
                 * for either cases ads can be requested from now on
                 * call Mobile Ads initialize if it was not called before
                 * */
                if (consentInformation.canRequestAds()) {
                    LOGGER.log("ANDROID_ADS_SERVICE", "UMP Can Request Ads updated: " + consentInformation.canRequestAds());
                    // Continue with our MobileAds initialization
                    activity.runOnUiThread(() -> {
                        setup();
                        if (consentEventListener != null) {
                            consentEventListener.onConsentAnswerObtained();
                        }
                    });
                }

                // This requirement is only logged; nothing here shows the privacy options entry
                // point.
                if (consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
                    LOGGER.log("ANDROID_ADS_SERVICE", "UMP Privacy options requirement updated: " + consentInformation.getPrivacyOptionsRequirementStatus());
                }
            });
        });

    }

    public void showGoogleUMPPrivacyOptionsForm() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserMessagingPlatform.showPrivacyOptionsForm(
                        activity,
                        formError -> {
                            // When the privacy options form cannot be shown, the privacy policy
                            // page is opened in the browser through libGDX instead.
                            if (formError != null) {
                                LOGGER.log("ANDROID_ADS_SERVICE", formError.getMessage());
                                Gdx.net.openURI("https://www.studio.example/privacy-policy");
                            }
                        }
                );
            }
        });
    }

    @Override
    public void setPersonalizedStatus(boolean privacyApproved) {
        // Stored on the request builder that is shared by the banner and the three ad handlers.
        adRequestHandler.setPersonalized(privacyApproved);
    }

    /**
     * Runs from the constructor, before any layout exists. The AdView is created, sized and hidden
     * here, and only attached to the screen in updateView.
     */
    private void setupBannerAds() {
        adView = new AdView(activity);
        adView.setAdUnitId(BANNER_AD_UNIT_ID);
        adView.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
        // The size is fixed once here, from the screen's shorter side.
        AdSize adSize = getBannerAdSize();
        adView.setAdSize(adSize);

        updateBannerAdHeight();

        // The banner starts hidden and paused with no notification. bannerAdVisible is already
        // false, so the listener would not be told anyway.
        hideBannerAds(false);

        // Every callback posts onChange through Gdx.app.postRunnable, so the game reacts on the
        // libGDX render thread rather than on the Android thread that delivers ad events.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                LOGGER.log("ANDROID_ADS_SERVICE", "on banner ad loaded");
                isBannerLoaded = true;
                if (bannerAdEventListener != null) {
                    Gdx.app.postRunnable(() -> bannerAdEventListener.onChange());
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                LOGGER.log("ANDROID_ADS_SERVICE", "on banner ad failed to load: " + error.getMessage());
                isBannerLoaded = false;
                if (bannerAdEventListener != null) {
                    Gdx.app.postRunnable(() -> bannerAdEventListener.onChange());
                }
            }

            @Override
            public void onAdOpened() {
                LOGGER.log("ANDROID_ADS_SERVICE", "on banner ad opened");
                if (bannerAdEventListener != null) {
                    Gdx.app.postRunnable(() -> bannerAdEventListener.onChange());
                }
            }

            @Override
            public void onAdClosed() {
                LOGGER.log("ANDROID_ADS_SERVICE", "on banner ad closed");
                if (bannerAdEventListener != null) {
                    Gdx.app.postRunnable(() -> bannerAdEventListener.onChange());
                }
            }
        });
    }

    private AdSize getBannerAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // The shorter side is used so the same width fits in either orientation. For example, 1080
        // x 2340 px at density 2.75 gives 1080 / 2.75 = 392.7, which truncates to 392 dp.
        int sizeDisplay = Math.min(outMetrics.widthPixels, outMetrics.heightPixels);
        float widthPixels = sizeDisplay;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    private void updateBannerAdHeight() {
        activity.runOnUiThread(() -> {
            // Measured on the UI thread. Because bannerAdHeight starts at 0, the first call that
            // finds a real height notifies the listener, and later calls notify only on a change.
            int height = adView.getAdSize().getHeightInPixels(activity);
            if (height != bannerAdHeight) {
                bannerAdHeight = height;
                // Update UI
                if (bannerAdEventListener != null) {
                    Gdx.app.postRunnable(() -> bannerAdEventListener.onChange());
                }
            }
        });
    }

    public void updateView() {
        // Each call builds a fresh RelativeLayout and makes it the activity's whole content.
        layout = new RelativeLayout(activity);
        // Sets fullscreen and clears the window flag that would force the window out of
        // fullscreen.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        // Add the libGDX view - do this first so ads appear on top.
        layout.addView(gameView);

        adParamsPortrait = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Portrait params pin the banner to the top of the parent and add centering. The landscape
        // params below pin it to the top-left corner.
        adParamsPortrait.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        adParamsPortrait.addRule(RelativeLayout.CENTER_IN_PARENT);

        adParamsLandscape = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        adParamsLandscape.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        adParamsLandscape.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        // The banner starts with the portrait params, and refreshBannerAdsLayout swaps params by
        // orientation.
        layout.addView(adView, adParamsPortrait);

        activity.setContentView(layout);
    }

    @Override
    public void refreshBannerAdsLayout(DeviceOrientation orientation) {
        LOGGER.log("ANDROID_ADS_SERVICE", "Detected orientation change: Updating banner ad layout");
        activity.runOnUiThread(() -> {
            // Requires the activity to implement ApplicationServices, or the cast throws.
            // Safe-area insets become margins on the portrait params only; the landscape params
            // keep no margins.
            adParamsPortrait.setMargins(((ApplicationServices) activity).getSafeInsetLeft(), ((ApplicationServices) activity).getSafeInsetTop(),
                    ((ApplicationServices) activity).getSafeInsetRight(), ((ApplicationServices) activity).getSafeInsetBottom());
            adView.setLayoutParams(orientation == DeviceOrientation.LANDSCAPE ? adParamsLandscape : adParamsPortrait);
            // Re-measures after the layout change and notifies the listener if the height moved.
            updateBannerAdHeight();
        });
    }

    @Override
    public boolean isBannerAdLoaded() {
        return isBannerLoaded;
    }

    @Override
    public boolean isBannerAdVisible() {
        return bannerAdVisible;
    }

    @Override
    public int getBannerAdsHeightInPixels() {
        return bannerAdHeight;
    }

    @Override
    public void loadBannerAds() {
        // Skipped while a banner is held. After a failed load the flag is false again, so the next
        // call tries again.
        if (!isBannerLoaded) {
            LOGGER.log("ANDROID_ADS_SERVICE", "Loading Banner Ads");
            activity.runOnUiThread(() -> {
                adView.loadAd(adRequestHandler.createRequest());
            });
        }
    }

    @Override
    public void hideBannerAds(boolean notifyListener) {
        activity.runOnUiThread(() -> {
            // pause and GONE are applied on every call. The listener hears only of an actual
            // change from visible to hidden, and only when notifyListener is true.
            adView.pause();
            adView.setVisibility(View.GONE);
            if (bannerAdVisible) {
                bannerAdVisible = false;
                if (bannerAdEventListener != null && notifyListener) {
                    Gdx.app.postRunnable(() -> bannerAdEventListener.onChange());
                }
            }
        });
    }

    @Override
    public void showBannerAds(boolean notifyListener) {
        activity.runOnUiThread(() -> {
            // Mirrors hideBannerAds: the banner is resumed on every call, but the listener is told
            // only on a change from hidden to visible when notifyListener is true.
            adView.resume();
            adView.setVisibility(View.VISIBLE);
            if (!bannerAdVisible) {
                bannerAdVisible = true;
                if (bannerAdEventListener != null && notifyListener) {
                    Gdx.app.postRunnable(() -> bannerAdEventListener.onChange());
                }
            }
        });
    }

    @Override
    public void removeBannerAds() {
        activity.runOnUiThread(() -> {
            LOGGER.log("ANDROID_ADS_SERVICE", "On Banner Ads destroyed.");
            adView.pause();
            // Needs the layout from updateView. The view is detached and destroyed on every call,
            // while the flag lets only the first call clear visibility and notify the listener.
            layout.removeView(adView);
            layout.invalidate();
            adView.destroy();
            if (!bannerAdDestroyed) {
                bannerAdDestroyed = true;
                bannerAdVisible = false;
                if (bannerAdEventListener != null) {
                    Gdx.app.postRunnable(() -> bannerAdEventListener.onChange());
                }
            }
        });
    }

    @Override
    public void setBannerAdEventListener(BannerAdEventListener bannerAdEventListener) {
        // null is accepted, and every notification path checks for null before posting.
        LOGGER.log("ANDROID_ADS_SERVICE", "Set Banner Event listener to: " + (bannerAdEventListener != null ? bannerAdEventListener.getClass().getSimpleName() : null));
        this.bannerAdEventListener = bannerAdEventListener;
    }

    @Override
    public void clearAds() {
        // Only the interstitial and rewarded handlers are cleared here; the banner is dealt with
        // through hide and remove.
        interstitialAdHandler.clearAd();
        hintRewardAdHandler.clearAd();
        stardustRewardAdHandler.clearAd();
    }

    @Override
    public void loadInterstitialAd(boolean twoInARow) {
        interstitialAdHandler.loadAd(twoInARow);
    }

    @Override
    public boolean tryToShowInterstitialAd(boolean twoInARow) {
        return interstitialAdHandler.tryToShow(twoInARow);
    }

    @Override
    public void loadRewardedVideoAd(RewardType rewardType) {
        // Routes to the handler for the reward type. Any other type is logged and nothing is
        // loaded.
        switch (rewardType) {
            case HINT:
                hintRewardAdHandler.loadAd();
                break;
            case STARDUST:
                stardustRewardAdHandler.loadAd();
                break;
            default:
                LOGGER.log("ANDROID_ADS_SERVICE", String.format("Could not recognize reward type [%s]. Aborting reward ad load.", rewardType));
        }
    }

    @Override
    public boolean tryToShowRewardedVideoAd(RewardType rewardType, RewardedAdEventListener listener) {
        switch (rewardType) {
            case HINT:
                return hintRewardAdHandler.tryToShow(listener);
            case STARDUST:
                return stardustRewardAdHandler.tryToShow(listener);
            default:
                LOGGER.log("ANDROID_ADS_SERVICE", String.format("Could not recognize reward type [%s]. Aborting trying to show.", rewardType));
                // An unrecognized type reports that no ad was shown.
                return false;
        }
    }
}
