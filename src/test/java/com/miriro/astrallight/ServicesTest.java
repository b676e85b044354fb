package com.miriro.astrallight;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;
import com.google.android.ump.ConsentInformation;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.miriro.astrallight.enums.StoreIdentifier;
import com.miriro.astrallight.host.GameHost;
import com.miriro.astrallight.screens.AnimatedSplashScreen;
import com.miriro.astrallight.screens.GameScreen;
import com.miriro.astrallight.utils.GlobalConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.miriro.astrallight.screens.GameScreenTest.solveWithHints;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** AndroidLauncher's managers: ads and consent, Play Games, Firebase, notifications and saving. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    @Test
    public void theConsentFormShowsOnFirstStartBeforeAnyAdAndAdsLoadOnceItIsAnswered() {
        GameHost host = GameHost.launch();
        SharedPreferences consent = host.launcher.getSharedPreferences("ump_consent", Context.MODE_PRIVATE);
        AnimatedSplashScreen title = host.titleScreen();
        assertEquals(ConsentInformation.ConsentStatus.REQUIRED, consent.getInt("consent_status", -1));
        assertFalse(rewardedAdLoaded(host));

        host.until(() -> GameHost.<Boolean>field(title, "tapToStartAppeared"), 60, "tap to start");

        assertEquals(ConsentInformation.ConsentStatus.OBTAINED, consent.getInt("consent_status", -1));
        assertTrue(rewardedAdLoaded(host));
    }

    @Test
    public void anInterstitialShowsAfterTheConfiguredNumberOfLevelsAndNoBannerWhereBannersAreOff() {
        GameHost host = launchOneLevelBeforeAnAd();
        GameScreen game = host.play();

        solveWithHints(host, game);
        assertTrue(host.game.getAdTimer().isTimeToShowInterstitialAd());
        host.tapWhenShown(GameHost.field(game, "nextLevelButton"));

        assertFalse(host.game.getAdTimer().isTimeToShowInterstitialAd());
        assertEquals(GlobalConstants.getInstance().interstitialAdConfig.getLevelInterval(),
                GameHost.savedPreferences().getInt("levelCompleteBeforeShowingAd", -1));
        assertFalse(host.game.googleAdsServices.isBannerAdVisible());
    }

    @Test
    public void noInterstitialShowsOnceNoAdsIsOwned() {
        GameHost host = launchOneLevelBeforeAnAd();
        PurchaseManagerGoogleBilling store = GameHost.field(host.game.iapManager, "purchaseManager");
        store.setOwned(StoreIdentifier.UNLOCK_NO_ADS.value);
        GameScreen game = host.play();
        host.until(host.game.preferences::isNoAdsActivated, 5, "no ads restored from the store");

        solveWithHints(host, game);
        host.tapWhenShown(GameHost.field(game, "nextLevelButton"));
        host.seconds(1);

        assertTrue(host.game.getAdTimer().isTimeToShowInterstitialAd());
    }

    @Test
    public void remoteConfigSettingsApplyToTheGame() {
        FirebaseRemoteConfig.getInstance().setValue("general_settings",
                "{\"bannerAdConfig\":{\"enabledAndroidInstalled\":true},\"rewardedAdConfig\":{\"hintReward\":7}}");
        try {
            GameHost host = GameHost.launch();
            host.play();

            assertEquals(7, GlobalConstants.getInstance().rewardedAdConfig.getHintReward());
            host.until(host.game.googleAdsServices::isBannerAdVisible, 5, "the banner");
        } finally {
            FirebaseRemoteConfig.getInstance().setValue("general_settings", "");
        }
    }

    @Test
    public void theShareButtonSharesTheGamesStoreLink() {
        GameHost.savedPreferences().edit().putInt("numberOfHints", 50).commit();
        GameHost host = GameHost.launchAtLevel("landAnimals1", "1");
        GameScreen game = host.play();
        solveWithHints(host, game);

        host.tapWhenShown(GameHost.field(game, "shareButton"));

        Intent share = host.started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.miriro.astrallight", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Nine levels solved and one more before the next interstitial is due. */
    private static GameHost launchOneLevelBeforeAnAd() {
        GameHost.solvedBefore("st-001", "st-002", "st-003", "st-004", "st-005", "st-006", "la-001", "la-002", "la-003");
        GameHost.savedPreferences().edit().putInt("numberOfHints", 50).putInt("levelCompleteBeforeShowingAd", 1).commit();
        return GameHost.launchAtLevel("landAnimals1", "4");
    }

    private static boolean rewardedAdLoaded(GameHost host) {
        List<?> ads = GameHost.field(GameHost.field(host.game.googleAdsServices, "hintRewardAdHandler"), "rewardAdContainers");
        for (Object ad : ads) {
            if (GameHost.field(ad, "mRewardedAd") != null) return true;
        }
        return false;
    }
}
