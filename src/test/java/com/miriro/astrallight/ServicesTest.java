package com.miriro.astrallight;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;
import com.google.android.ump.ConsentInformation;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.miriro.astrallight.components.PlayerLevelState;
import com.miriro.astrallight.enums.StoreIdentifier;
import com.miriro.astrallight.host.GameHost;
import com.miriro.astrallight.library.PauseMenuWindow;
import com.miriro.astrallight.screens.AnimatedSplashScreen;
import com.miriro.astrallight.screens.GameScreen;
import com.miriro.astrallight.utils.GlobalConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** AndroidLauncher's managers: ads and consent, Play Games, Firebase, notifications and saving. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    /**
     * The action carried by the sign-in screen's intent. The second launch in the Play Games test
     * must start no such screen.
     */
    private static final String SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    @Test
    public void theConsentFormShowsOnFirstStartBeforeAnyAdAdsLoadOnceItIsAnsweredAndThePrivacyButtonOpensTheOptions() {
        GameHost host = GameHost.launchAtLevel("landAnimals1", "1");
        SharedPreferences consent = host.launcher.getSharedPreferences("ump_consent", Context.MODE_PRIVATE);
        AnimatedSplashScreen title = host.titleScreen();
        assertEquals(ConsentInformation.ConsentStatus.REQUIRED, consent.getInt("consent_status", -1));
        assertFalse(rewardedAdLoaded(host));

        // Even with tap to start shown the ad is still not loaded, so loading waits for the
        // consent answer and not for the title screen.
        host.until(() -> GameHost.<Boolean>field(title, "tapToStartAppeared"), 60, "tap to start");
        assertFalse(rewardedAdLoaded(host));
        assertTrue("the consent form", host.answerConsentForm());

        assertEquals(ConsentInformation.ConsentStatus.OBTAINED, consent.getInt("consent_status", -1));
        assertTrue(rewardedAdLoaded(host));

        // The same form comes back as privacy options from the pause menu's privacy button.
        PauseMenuWindow pauseMenu = host.openPauseMenu(host.play());
        host.tapWhenShown(GameHost.field(pauseMenu, "privacyButton"));
        assertTrue("the privacy options form", host.answerConsentForm());
    }

    @Test
    public void anInterstitialShowsAfterTheConfiguredNumberOfLevelsAndNoBannerWhereBannersAreOff() {
        // The due counter starts at 1, so completing this one level makes the interstitial due, as
        // the next assertion checks.
        GameHost host = launchOneLevelBeforeAnAd();
        GameScreen game = host.play();

        host.solveWithHints(game);
        assertTrue(host.game.getAdTimer().isTimeToShowInterstitialAd());
        host.tapWhenShown(GameHost.field(game, "nextLevelButton"));

        assertFalse(host.game.getAdTimer().isTimeToShowInterstitialAd());
        // Showing the ad resets the counter to the configured interval.
        assertEquals(GlobalConstants.getInstance().interstitialAdConfig.getLevelInterval(),
                GameHost.savedPreferences().getInt("levelCompleteBeforeShowingAd", -1));
        // Banners are off in the default config. The Remote Config test turns them on.
        assertFalse(host.game.googleAdsServices.isBannerAdVisible());
    }

    @Test
    public void noInterstitialShowsOnceNoAdsIsOwned() {
        GameHost host = launchOneLevelBeforeAnAd();
        PurchaseManagerGoogleBilling store = GameHost.field(host.game.iapManager, "purchaseManager");
        store.setOwned(StoreIdentifier.UNLOCK_NO_ADS.value);
        GameScreen game = host.play();
        // The no-ads flag reaches the preferences when the purchase is restored, so the test waits
        // up to 5 s before playing.
        host.until(host.game.preferences::isNoAdsActivated, 5, "no ads restored from the store");

        host.solveWithHints(game);
        host.tapWhenShown(GameHost.field(game, "nextLevelButton"));
        host.seconds(1);

        // Unlike the previous test, the timer stays due after the next-level tap, since no
        // interstitial was shown to reset it.
        assertTrue(host.game.getAdTimer().isTimeToShowInterstitialAd());
    }

    @Test
    public void remoteConfigSettingsApplyToTheGame() {
        // A partial config that sets a hint reward of 7 and turns banners on for installed
        // Android.
        FirebaseRemoteConfig.getInstance().setValue("general_settings",
                "{\"bannerAdConfig\":{\"enabledAndroidInstalled\":true},\"rewardedAdConfig\":{\"hintReward\":7}}");
        try {
            GameHost host = GameHost.launch();
            host.play();

            assertEquals(7, GlobalConstants.getInstance().rewardedAdConfig.getHintReward());
            host.until(host.game.googleAdsServices::isBannerAdVisible, 5, "the banner");
        } finally {
            // The value is set on the shared FirebaseRemoteConfig instance and would outlive this
            // test's launch, so it is put back even if an assertion fails.
            FirebaseRemoteConfig.getInstance().setValue("general_settings", "");
        }
    }

    @Test
    public void theShareButtonSharesTheGamesStoreLink() {
        // Enough hints that solveWithHints cannot run out partway through the level.
        GameHost.savedPreferences().edit().putInt("numberOfHints", 50).commit();
        GameHost host = GameHost.launchAtLevel("landAnimals1", "1");
        GameScreen game = host.play();
        host.solveWithHints(game);

        host.tapWhenShown(GameHost.field(game, "shareButton"));

        // The game wraps an ACTION_SEND intent in a chooser. The inner intent carries the store
        // link as plain text.
        Intent share = host.started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.miriro.astrallight", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theDailyRewardNotificationIsScheduledPostedOpensTheGameAndIsCancelledWhenTurnedOff() throws PendingIntent.CanceledException {
        GameHost host = GameHost.launchAtLevel("landAnimals1", "1");
        AnimatedSplashScreen title = host.titleScreen();
        // By the end of the company splash the daily reward alarm must already be scheduled.
        host.until(() -> GameHost.<Boolean>field(title, "companySplashEnded"), 20, "the company splash");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) host.launcher.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);

        alarm.operation.send();
        // send() fires the pending intent. The frame idles the main looper so the receiver runs
        // and posts the notification.
        host.frame();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) host.launcher.getSystemService(Context.NOTIFICATION_SERVICE));
        Notification notification = notifications.getNotification(1001);
        assertEquals("dailyRewards", notification.getChannelId());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        // Tapping the notification would start the game's own launcher activity.
        assertEquals(AndroidLauncher.class.getName(), opens.getComponent().getClassName());

        PauseMenuWindow pauseMenu = host.openPauseMenu(host.play());
        host.tapWhenShown(GameHost.field(pauseMenu, "notificationToggle"));
        assertFalse(host.game.preferences.isUserSettingNotificationEnabled());
        // Turning notifications off in the pause menu both saves the setting and cancels the
        // pending alarm.
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void playGamesSignsInThroughItsScreenThenSilentlyAndSignsOutFromTheSettings() {
        GameHost first = GameHost.launchAtLevel("landAnimals1", "1");
        first.titleScreen();
        assertFalse(first.game.platformServices.isLoggedIn());
        first.signIn();
        assertTrue(first.game.platformServices.isLoggedIn());

        GameHost host = GameHost.launch();
        host.titleScreen();
        assertTrue(host.game.platformServices.isLoggedIn());
        // The second launch signs in silently: it is already logged in and started no sign-in
        // screen.
        assertNull(host.started(SIGN_IN));
        PauseMenuWindow pauseMenu = host.openPauseMenu(host.play());
        ImageTextButton signInOut = GameHost.field(pauseMenu, "googlePlayButton");
        assertEquals("Sign out", signInOut.getText().toString());

        host.tapWhenShown(signInOut);

        assertFalse(host.game.platformServices.isLoggedIn());
        // The label follows the sign-out within 2 s rather than in the same frame.
        host.until(() -> signInOut.getText().toString().equals("Sign in"), 2, "the sign in label");
    }

    @Test
    public void theAchievementsButtonSignsInFirstThenOpensTheAchievements() {
        GameHost host = GameHost.launchAtLevel("landAnimals1", "1");
        PauseMenuWindow pauseMenu = host.openPauseMenu(host.play());

        // While signed out, the achievements button first starts the sign-in screen, which
        // signIn() then answers.
        host.tapWhenShown(GameHost.field(pauseMenu, "achievementsButton"));
        host.signIn();

        assertNotNull(host.started("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
    }

    @Test
    public void progressIsSavedToTheCloudAndALaterStartOnANewDeviceLoadsIt() {
        solveALevelSavedToTheCloud();

        // Clearing the local save while keeping the sign-in acts as a new device that signs in
        // silently. la-001 can then only come back from the cloud.
        GameHost.savedPreferences().edit().clear().commit();
        GameHost host = GameHost.launch();
        host.play();

        assertEquals(PlayerLevelState.State.SOLVED, host.game.preferences.getPlayerLevelStatesMap().get("la-001").getState());
    }

    @Test
    public void tapToStartOnANewDeviceWaitsForTheCloudLoadThatSigningInStarts() {
        solveALevelSavedToTheCloud();

        GameHost.savedPreferences().edit().clear().commit();
        // The remembered sign-in is also cleared, so this launch must show the sign-in screen
        // before the cloud can load.
        RuntimeEnvironment.getApplication().getSharedPreferences("google_sign_in", Context.MODE_PRIVATE).edit().clear().commit();
        GameHost host = GameHost.launch();
        AnimatedSplashScreen title = host.titleScreen();
        host.until(() -> GameHost.<Boolean>field(title, "tapToStartAppeared"), 60, "tap to start");
        host.answerConsentForm();
        // Tap to start comes before signing in. The game screen must still show the cloud's la-001
        // progress, so starting waited for the load that the sign-in set off.
        host.tap(GameHost.WIDTH / 2f, GameHost.HEIGHT / 2f);
        host.seconds(1);
        host.signIn();
        host.gameScreen();

        assertEquals(PlayerLevelState.State.SOLVED, host.game.preferences.getPlayerLevelStatesMap().get("la-001").getState());
    }

    /**
     * Solves landAnimals1 level 1 (saved as la-001) while signed in, then runs a second of frames
     * so the save goes out.
     */
    private static void solveALevelSavedToTheCloud() {
        GameHost.savedPreferences().edit().putInt("numberOfHints", 50).commit();
        GameHost first = GameHost.launchAtLevel("landAnimals1", "1");
        first.titleScreen();
        first.signIn();
        first.solveWithHints(first.play());
        first.seconds(1);
    }

    @Test
    public void preferencesWrittenInOneLaunchAreReadInTheNext() {
        GameHost.savedPreferences().edit().putInt("numberOfHints", 50).commit();
        GameHost first = GameHost.launchAtLevel("landAnimals1", "1");
        GameScreen game = first.play();
        first.solveWithHints(game);
        int hints = first.game.preferences.getNumberOfHints();
        first.seconds(1);

        GameHost host = GameHost.launch();
        GameScreen next = host.play();

        // The hint count left after solving, and the solved state, both come back from the
        // preferences of the first launch.
        assertEquals(hints, host.game.preferences.getNumberOfHints());
        assertEquals(PlayerLevelState.State.SOLVED, host.game.preferences.getPlayerLevelStatesMap().get("la-001").getState());
        // The solved level moved the last played level on, so tap to start now opens level "2".
        assertEquals("2", next.getLevelController().getLevelInfo().getLevelFilename());
    }

    /** Nine levels solved and one more before the next interstitial is due. */
    private static GameHost launchOneLevelBeforeAnAd() {
        // Stored as "playerLevelStates". Level 4 follows la-003, the last solved level in the same
        // category.
        GameHost.solvedBefore("st-001", "st-002", "st-003", "st-004", "st-005", "st-006", "la-001", "la-002", "la-003");
        // A counter of 1 under "levelCompleteBeforeShowingAd" means the next completed level makes
        // an interstitial due.
        GameHost.savedPreferences().edit().putInt("numberOfHints", 50).putInt("levelCompleteBeforeShowingAd", 1).commit();
        return GameHost.launchAtLevel("landAnimals1", "4");
    }


    /**
     * Reads the hint reward handler's ad containers by reflection. It returns true as soon as any
     * container holds a loaded rewarded ad, and false for an empty list.
     */
    private static boolean rewardedAdLoaded(GameHost host) {
        List<?> ads = GameHost.field(GameHost.field(host.game.googleAdsServices, "hintRewardAdHandler"), "rewardAdContainers");
        for (Object ad : ads) {
            if (GameHost.field(ad, "mRewardedAd") != null) return true;
        }
        return false;
    }
}
