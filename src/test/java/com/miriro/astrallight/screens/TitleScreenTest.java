/*
 * Tests of the title screen, AnimatedSplashScreen: what tap to start opens on first run, the daily
 * stardust reward and its timestamp, the snowflakes' alpha, the More Games list and the back key.
 * The More Games files come from PublisherServer, whose failNext makes one named fetch fail so the
 * retry on the next launch can be checked. The waits on tapToStartAppeared mark the point after
 * which the title screen has finished its intro.
 */
package com.miriro.astrallight.screens;

import android.content.Intent;
import android.net.Uri;

import com.miriro.astrallight.host.GameHost;
import com.miriro.astrallight.host.PublisherServer;
import com.miriro.astrallight.library.AbstractWindow;
import com.miriro.astrallight.library.MoreGames;
import com.miriro.astrallight.models.foregroundEntities.SnowflakeSpawner;
import com.miriro.astrallight.utils.GlobalConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TitleScreenTest {

    @Test
    public void tapToStartOpensTheLastPlayedLevelWithTheTutorialOnFirstRun() {
        GameHost host = GameHost.launch();
        GameScreen game = host.play();

        // On a first run the starter category's level 1 opens, with the tutorial at its rotation
        // step.
        assertEquals("starter", game.getLevelController().getLevelInfo().getCategoryInfo().getId());
        assertEquals("1", game.getLevelController().getLevelInfo().getLevelFilename());
        assertEquals(GameScreen.TutorialState.LEARNING_ROTATION, GameHost.field(game, "currentTutorialState"));
        // The last played level is saved as the category id and level filename joined by a hyphen.
        assertEquals("starter-1", host.savedPreferences().getString("lastPlayedLevel", null));
    }

    @Test
    public void theDailyRewardShowsWhenDueAndItsStardustIsSaved() {
        // Clearing the first-run flag makes the launch a returning one, on which the daily reward
        // can be due.
        GameHost.savedPreferences().edit().putBoolean("isFirstTimeOpenApp", false).commit();
        GameHost host = GameHost.launch();
        AnimatedSplashScreen title = host.titleScreen();
        int balance = host.game.preferences.getCurrencyBalance();

        AbstractWindow reward = GameHost.field(title, "notificationStardustRewardWindow");
        host.until(reward::isShown, 20, "the daily reward window");
        // Expected balance is the one read before the window showed plus the configured daily
        // reward, and it must already be saved.
        assertEquals(balance + GlobalConstants.getInstance().dailyRewardConfig.getStardustReward(),
                GameHost.savedPreferences().getInt("currencyBalance", -1));
    }

    @Test
    public void theDailyRewardIsNotGivenTwiceInOneDay() {
        // A timestamp of now marks today's reward as already given.
        GameHost.savedPreferences().edit().putBoolean("isFirstTimeOpenApp", false)
                .putLong("dailyStardustRewardTimestamp", System.currentTimeMillis()).commit();
        GameHost host = GameHost.launch();
        AnimatedSplashScreen title = host.titleScreen();
        int balance = host.game.preferences.getCurrencyBalance();

        // Up to 60 seconds for tap to start, by which time the reward window would have shown if
        // due.
        host.until(() -> GameHost.<Boolean>field(title, "tapToStartAppeared"), 60, "tap to start");
        assertFalse(GameHost.<AbstractWindow>field(title, "notificationStardustRewardWindow").isShown());
        assertEquals(balance, host.game.preferences.getCurrencyBalance());
    }

    @Test
    public void theTitleScreensSnowflakesKeepTheTransparencyEachWasGiven() {
        GameHost host = GameHost.launch();
        AnimatedSplashScreen title = host.titleScreen();
        // The snowflake spawner hangs off the game's shared foreground, not the title screen
        // itself.
        SnowflakeSpawner snow = GameHost.field(host.game.foreground, "snowflakeSpawner");

        host.until(() -> GameHost.<Boolean>field(title, "tapToStartAppeared"), 60, "tap to start");
        // Three more seconds so flakes have spawned in front of and behind the scene.
        host.seconds(3);
        assertTrue(snow.getFrontForeground().size + snow.getBehindForeground().size > 0);
        // each falls with its own alpha below 1, under the theme's opaque tint
        for (SnowflakeSpawner.Snowflake flake : snow.getFrontForeground()) assertTrue(flake.getColor().a < 1);
        for (SnowflakeSpawner.Snowflake flake : snow.getBehindForeground()) assertTrue(flake.getColor().a < 1);
    }

    @Test
    public void moreGamesListsThePublishersOtherGamesAndOpensTheirLinks() {
        GameHost host = GameHost.launch();
        host.titleScreen();
        MoreGames moreGames = host.game.moreGames;
        host.tapWhenShown(moreGames.getFolderButton());

        // Two buttons: one for each game the publisher lists.
        assertEquals(2, moreGames.getImageButtons().size);
        MoreGames.GameButton game = moreGames.getImageButtons().first();
        host.tapWhenShown(game.getGameImage());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.example.blocks"), host.started(Intent.ACTION_VIEW).getData());
    }

    @Test
    public void moreGamesFetchesItsFilesAgainOnTheNextLaunchWhenOneFailed() {
        // The next fetch of appIcons.png fails; the finally resets this so later launches and
        // tests fetch normally.
        PublisherServer.failNext("appIcons.png");
        try {
            GameHost first = GameHost.launch();
            first.titleScreen();
            MoreGames moreGames = first.game.moreGames;
            // The fetched flags turn true even for the failed file, so the wait also requires that
            // the failure has been used up.
            first.until(() -> !PublisherServer.failurePending() && GameHost.<Boolean>field(moreGames, "appIconsAtlasFetched")
                    && GameHost.<Boolean>field(moreGames, "appIconsDataFetched"), 20, "the more games files");
            first.seconds(1);
            // With one file failed, More Games must not set itself up.
            assertFalse(moreGames.isSetup());
        } finally {
            PublisherServer.failNext(null);
        }

        // A new launch fetches both files again and must now finish setup with both buttons.
        GameHost host = GameHost.launch();
        host.until(() -> host.game.moreGames != null && host.game.moreGames.isSetup(), 20, "the more games setup");
        assertEquals(2, host.game.moreGames.getImageButtons().size);
    }

    @Test
    public void backOnTheTitleScreenClosesTheApp() {
        GameHost host = GameHost.launch();
        host.titleScreen();

        host.back();

        // Back on the title screen must finish the activity.
        assertTrue(host.launcher.isFinishing());
    }
}
