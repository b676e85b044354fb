/*
 * Plays a level to completion, taps next level and checks which pop-up the game then chooses,
 * under settings supplied as remote-config JSON and seeded saved preferences. Each test writes its
 * JSON with remoteConfig before GameHost launches, because the game reads it at launch; the @After
 * method puts the default thresholds back both there and in the GlobalConstants singleton.
 * nextLevelAfterSolving is the shared path from play to the next-level tap, and
 * rateMeAfterALevelWithoutAPlayReview wraps it after clearing PlatformManager's reviewInfo by
 * reflection.
 */
package com.miriro.astrallight.screens;

import android.content.Intent;
import android.net.Uri;

import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.miriro.astrallight.PlatformManager;
import com.miriro.astrallight.host.GameHost;
import com.miriro.astrallight.library.ControlsWindow;
import com.miriro.astrallight.library.PauseMenuWindow;
import com.miriro.astrallight.library.RateMeWindow;
import com.miriro.astrallight.library.RemoveAdsWindow;
import com.miriro.astrallight.utils.GlobalConstants;
import com.miriro.astrallight.utils.services.FirebaseServices;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The windows the game opens on its own: remove ads, rate me and the controls. */
@RunWith(RobolectricTestRunner.class)
public class GameOpenedWindowsTest {

    /**
     * Runs after every test, so a test that lowers a threshold cannot make a later one show
     * windows it does not expect.
     */
    @After
    public void defaultRemoteConfig() {
        String defaults = "{\"interstitialAdConfig\": {\"minLevelCompleteCountBeforeShowingAds\": 8},"
                + " \"removeAdsWindowConfig\": {\"levelCompleteThreshold\": 20},"
                + " \"rateMeWindowConfig\": {\"thresholds\": [15, 30, 50, 100]}}";
        remoteConfig(defaults);
        GlobalConstants.getInstance().setConfig(defaults, true); // the game's settings outlive a test
    }

    @Test
    public void afterAnAdTheRemoveAdsWindowShowsOnceAndLeadsToTheStore() {
        // No levels required before ads and a remove-ads threshold of 1, so the one level solved
        // here is enough to reach the remove ads window.
        remoteConfig("{\"interstitialAdConfig\": {\"minLevelCompleteCountBeforeShowingAds\": 0},"
                + " \"removeAdsWindowConfig\": {\"levelCompleteThreshold\": 1}}");
        // The seeded level count meets the lowered thresholds, and 50 hints are plenty for
        // solveWithHints to finish the level.
        GameHost.savedPreferences().edit().putInt("levelCompleteBeforeShowingAd", 1).putInt("numberOfHints", 50).commit();
        GameHost host = GameHost.launchAtLevel("landAnimals1", "1");
        GameScreen game = nextLevelAfterSolving(host);

        RemoveAdsWindow removeAds = GameHost.field(game, "removeAdsWindow");
        host.until(removeAds::isShown, 5, "the remove ads window");
        // The once-only flag is already saved while the window is still on screen.
        assertTrue(GameHost.savedPreferences().getBoolean("removeAdsPopUpShownOnce", false));
        host.tapWhenShown(GameHost.field(removeAds, "store"));

        PauseMenuWindow pauseMenu = GameHost.field(game, "pauseMenuWindow");
        host.until(pauseMenu::isShown, 5, "the pause menu");
        // The store button must land in the pause menu with its store tab checked in the tab
        // group.
        assertEquals(GameHost.field(pauseMenu, "storeTab"), GameHost.<ButtonGroup<?>>field(pauseMenu, "tabGroup").getChecked());
    }

    @Test
    public void rateMeAsksPlayForAReviewFirst() {
        // A single threshold of 1 makes the first completed level reach it.
        remoteConfig("{\"rateMeWindowConfig\": {\"thresholds\": [1]}}");
        GameHost.savedPreferences().edit().putInt("numberOfHints", 50).commit();
        GameHost host = GameHost.launchAtLevel("landAnimals1", "1");
        GameScreen game = nextLevelAfterSolving(host);

        // Here reviewInfo is left as launched, so the displayed count still rises to 1 while the
        // game's own window stays hidden.
        host.until(() -> GameHost.savedPreferences().getInt("rateMeWindowDisplayedCount", 0) == 1, 5, "the review asked for");
        // One more second gives the own window time in which it would have appeared.
        host.seconds(1);
        assertFalse(GameHost.<RateMeWindow>field(game, "rateMeWindow").isShown());
    }

    @Test
    public void withoutAPlayReviewTheRateMeWindowShowsAndRateNowOpensTheGamesPage() throws ReflectiveOperationException {
        remoteConfig("{\"rateMeWindowConfig\": {\"thresholds\": [1]}}");
        GameHost.savedPreferences().edit().putInt("numberOfHints", 50).commit();
        GameHost host = GameHost.launchAtLevel("landAnimals1", "1");
        RateMeWindow rateMe = rateMeAfterALevelWithoutAPlayReview(host);

        assertEquals(1, GameHost.savedPreferences().getInt("rateMeWindowDisplayedCount", 0));
        host.tapWhenShown(GameHost.field(rateMe, "rateMe"));
        // Rate now must start an ACTION_VIEW intent for the game's store page and close the
        // window.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=YOUR_PACKAGE_NAME"), host.started(Intent.ACTION_VIEW).getData());
        assertFalse(rateMe.isShown());
    }

    @Test
    public void afterNeverTheRateMeWindowDoesNotShowInALaterSession() throws ReflectiveOperationException {
        // A second threshold of 2 means the next session's completion would reach it if never were
        // not remembered.
        remoteConfig("{\"rateMeWindowConfig\": {\"thresholds\": [1, 2]}}");
        GameHost.savedPreferences().edit().putInt("numberOfHints", 50).commit();
        GameHost host = GameHost.launchAtLevel("landAnimals1", "1");
        RateMeWindow rateMe = rateMeAfterALevelWithoutAPlayReview(host);
        host.tapWhenShown(GameHost.field(rateMe, "never"));

        // A fresh launch reads the same saved preferences, so it stands for a later session.
        GameHost next = GameHost.launch();
        nextLevelAfterSolving(next);
        next.seconds(2);

        // Still 1: the window was not counted again after never was chosen.
        assertEquals(1, GameHost.savedPreferences().getInt("rateMeWindowDisplayedCount", 0));
    }

    @Test
    public void theFirstTutorialLevelShowsTheControlsUntilClosed() {
        // Launching without a level and pressing play starts the first tutorial level; the
        // controls window gets up to ten seconds to appear.
        GameHost host = GameHost.launch();
        GameScreen game = host.play();

        ControlsWindow controls = GameHost.field(game, "controlsWindow");
        host.until(controls::isShown, 10, "the controls window");
        host.tapWhenShown(GameHost.field(controls, "closeButton"));
        assertFalse(controls.isShown());
    }

    /** Play gives no review, so solving a level shows the game's own rate me window. */
    private static RateMeWindow rateMeAfterALevelWithoutAPlayReview(GameHost host) throws ReflectiveOperationException {
        // reviewInfo is cleared before the level is solved, so when the level completes no Play
        // review is on hand; Field.set requires host.game.platformServices to be a
        // PlatformManager.
        Field reviewInfo = PlatformManager.class.getDeclaredField("reviewInfo");
        reviewInfo.setAccessible(true);
        reviewInfo.set(host.game.platformServices, null);
        RateMeWindow rateMe = GameHost.field(nextLevelAfterSolving(host), "rateMeWindow");
        host.until(rateMe::isShown, 5, "the rate me window");
        return rateMe;
    }

    /**
     * Returns the same GameScreen, which stays in use after the next level loads.
     */
    private static GameScreen nextLevelAfterSolving(GameHost host) {
        GameScreen game = host.play();
        host.solveWithHints(game);
        host.tapWhenShown(GameHost.field(game, "nextLevelButton"));
        return game;
    }

    /** The game's settings as if set in the Firebase console: the game reads them at launch. */
    private static void remoteConfig(String json) {
        // The JSON goes under the general settings key as one string, so only the sections it
        // names are given by this call.
        FirebaseRemoteConfig.getInstance().setValue(FirebaseServices.RemoteConfigKeys.GENERAL_SETTINGS.value, json);
    }
}
