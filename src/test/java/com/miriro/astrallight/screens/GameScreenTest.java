/*
 * End-to-end tests of the play screen: drags and twists on the selected cluster, the cluster
 * button, the first tutorial level, hints, saving a solved level, the buttons shown after a level,
 * category and game completion, and the back key. Each test seeds saved preferences where it needs
 * to, launches GameHost at a level and presses play, then drives input or time through the host.
 * It then checks private fields read by name, the saved preferences and the game's screen.
 */
package com.miriro.astrallight.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.miriro.astrallight.components.InputAttributes;
import com.miriro.astrallight.components.PlayerLevelState;
import com.miriro.astrallight.controllers.LevelController;
import com.miriro.astrallight.controllers.SolutionHintHandler;
import com.miriro.astrallight.customButtons.ClusterButton;
import com.miriro.astrallight.host.GameHost;
import com.miriro.astrallight.library.AbstractWindow;
import com.miriro.astrallight.library.ControlsWindow;
import com.miriro.astrallight.library.PauseMenuWindow;
import com.miriro.astrallight.models.Cluster;
import com.miriro.astrallight.utils.Utils;
import com.miriro.astrallight.utils.services.PlatformServices;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
    /**
     * Screen centre in GameHost's size; the gestures below are placed relative to it.
     */
    private static final float CX = GameHost.WIDTH / 2f, CY = GameHost.HEIGHT / 2f;

    @Test
    public void aDragRotatesTheSelectedClusterAndATwistSpinsIt() {
        GameHost host = GameHost.launchAtLevel("landAnimals1", "1");
        GameScreen game = host.play();
        Cluster cluster = game.getLevelController().getSelectedCluster();

        // Copied so the comparison after the drag is against the rotation before it, not an object
        // the drag could change.
        Quaternion before = new Quaternion(cluster.getRotation());
        float roll = cluster.getRoll();
        // A 400-pixel horizontal drag straight through the centre, given in 10 steps.
        host.drag(CX - 200, CY, CX + 200, CY, 10);
        assertFalse(before.equals(cluster.getRotation()));

        roll = cluster.getRoll();
        host.twist(CX, CY, 300, 60, 10);
        // The twist must change the roll by more than 10 in getRoll's units, not merely nudge it.
        assertTrue(Math.abs(cluster.getRoll() - roll) > 10);
    }

    @Test
    public void theClusterButtonSelectsTheNextCluster() {
        GameHost host = GameHost.launchAtLevel("landAnimals1", "2");
        GameScreen game = host.play();
        // At least two clusters are needed for the button to have another one to select, hence
        // level 2.
        assertTrue(game.getLevelController().getClusters().size >= 2);
        // The tap waits for the button to be visible and fully faded in.
        host.until(() -> game.getClusterButton().isVisible() && game.getClusterButton().getColor().a == 1, 5, "the cluster button");
        int selected = game.getLevelController().getSelectedClusterIndex();

        host.tap(game.getClusterButton());

        assertNotEquals(selected, game.getLevelController().getSelectedClusterIndex());
    }

    @Test
    public void theFirstTutorialLevelIsNotCompletedBeforeItsTutorialLetsThePlayerSolveIt() {
        GameHost host = GameHost.launch();
        GameScreen game = host.play();
        SolutionHintHandler hints = game.getSolutionHintHandler();
        ControlsWindow controls = GameHost.field(game, "controlsWindow");
        host.until(controls::isShown, 10, "the controls window");
        host.tapWhenShown(GameHost.field(controls, "closeButton"));

        // At most ten hints, two seconds apart so each one's animation can run, stopping early
        // once progress reaches 0.96.
        for (int i = 0; i < 10 && hints.getTotalProgress() < .96f; i++) {
            hints.applyHint();
            host.seconds(2);
        }

        assertTrue(hints.getTotalProgress() >= .96f);
        // Even at 0.96 progress the level must not count as completed while the tutorial is still
        // running.
        assertFalse(game.getLevelController().isLevelCompleted());
    }

    @Test
    public void aClusterButtonInATintedStyleKeepsItsColoursFrameAfterFrame() {
        GameHost host = GameHost.launchAtLevel("landAnimals1", "2");
        GameScreen game = host.play();
        // The new style borrows the game's ring, cluster and arrow drawables but gets its own
        // translucent colours.
        ClusterButton.ClusterButtonStyle gameStyle = GameHost.field(game.getClusterButton(), "style");
        ClusterButton.ClusterButtonStyle style = new ClusterButton.ClusterButtonStyle();
        style.outerRing = gameStyle.outerRing;
        style.innerRing = gameStyle.innerRing;
        style.cluster = gameStyle.cluster;
        style.upArrow = gameStyle.upArrow;
        style.defaultColor = new Color(0.6f, 0.8f, 1f, 0.8f);
        style.unselectedClusterColor = new Color(0.6f, 0.8f, 1f, 0.5f);
        ClusterButton button = new ClusterButton(style, new InputAttributes());
        button.expand(2, false);
        game.mainStage.addActor(button);

        // One second of frames gives the button's per-frame colour updates a chance to overwrite
        // the style colours.
        host.seconds(1);

        // The inner ring must stay white and the second cluster image must keep the unselected
        // colour after those frames.
        assertEquals(Color.WHITE, GameHost.<Image>field(button, "innerRing").getColor());
        assertEquals(style.unselectedClusterColor, GameHost.<Array<Image>>field(button, "clusters").get(1).getColor());
    }

    @Test
    public void solvingALevelSavesItAndShowsTheLevelCompleteButtons() {
        GameHost.savedPreferences().edit().putInt("numberOfHints", 50).commit();
        GameHost host = GameHost.launchAtLevel("landAnimals1", "1");
        // Signing in lets the solve record an achievement step in the games_achievements
        // preferences read below.
        host.signIn();
        GameScreen game = host.play();

        host.solveWithHints(game);

        // The saved states are keyed by level id; la-001 is the id under which the level played
        // here is saved.
        PlayerLevelState state = Utils.playerLevelStatesFromString(GameHost.savedPreferences().getString("playerLevelStates", "")).get("la-001");
        assertEquals(PlayerLevelState.State.SOLVED, state.getState());
        assertTrue(state.getBestTime() > 0);
        assertEquals(1, host.launcher.getSharedPreferences("games_achievements", Context.MODE_PRIVATE)
                .getInt(PlatformServices.AchievementName.LAND_ANIMALS_1.ID, 0));
        Actor buttons = GameHost.field(game, "levelCompleteButtonsUiGroup");
        host.until(() -> buttons.isVisible() && buttons.getColor().a == 1, 10, "the level complete buttons");
    }

    @Test
    public void aHintTurnsTheClustersAndCostsOneHintAndTheLastOneOffersMore() {
        // Two hints: the first leaves one, the second leaves none, and at none the add more hints
        // window must appear.
        GameHost.savedPreferences().edit().putInt("numberOfHints", 2).commit();
        GameHost host = GameHost.launchAtLevel("landAnimals1", "2");
        GameScreen game = host.play();
        Actor hintButton = GameHost.field(game, "hintButton");

        host.tapWhenShown(hintButton);
        assertEquals(1, GameHost.savedPreferences().getInt("numberOfHints", -1));
        assertTrue(game.getLevelController().getSelectedCluster().getRotationSlerpHint().isOnGoing());

        // Two seconds let the first hint's rotation run before the second tap.
        host.seconds(2);
        host.tapWhenShown(hintButton);
        assertEquals(0, GameHost.savedPreferences().getInt("numberOfHints", -1));
        AbstractWindow addMoreHints = GameHost.field(game, "addMoreHintsWindow");
        host.until(addMoreHints::isVisible, 2, "the add more hints window");
    }

    @Test
    public void afterALevelReplayReloadsItNextLoadsTheNextFileAndLevelsOpensTheLevelsWindow() {
        // 200 hints cover three solves in a row.
        GameHost.savedPreferences().edit().putInt("numberOfHints", 200).commit();
        GameHost host = GameHost.launchAtLevel("landAnimals1", "1");
        GameScreen game = host.play();
        LevelController level = game.getLevelController();

        host.solveWithHints(game);
        host.tapWhenShown(GameHost.field(game, "replayButton"));
        // Waiting for a loaded level that is no longer completed skips the moment when the old,
        // solved level is still in place.
        host.until(() -> level.isLevelLoaded() && !level.isLevelCompleted(), 10, "the level again");
        assertEquals("1", level.getLevelInfo().getLevelFilename());

        host.solveWithHints(game);
        host.tapWhenShown(GameHost.field(game, "nextLevelButton"));
        host.until(() -> level.isLevelLoaded() && !level.isLevelCompleted(), 10, "the next level");
        assertEquals("2", level.getLevelInfo().getLevelFilename());

        host.solveWithHints(game);
        host.tapWhenShown(GameHost.field(game, "levelsButton"));
        PauseMenuWindow pauseMenu = GameHost.field(game, "pauseMenuWindow");
        host.until(() -> pauseMenu.getLevelsWindow().isShown(), 5, "the levels window");
    }

    @Test
    public void finishingACategoryShowsItsCompleteWindowAndPaysItsReward() {
        // Levels 1 to 4 are saved as solved, so solving level 5 finishes the category.
        GameHost.solvedBefore("la-001", "la-002", "la-003", "la-004");
        GameHost.savedPreferences().edit().putInt("numberOfHints", 50).commit();
        GameHost host = GameHost.launchAtLevel("landAnimals1", "5");
        GameScreen game = host.play();
        // The balance is read before solving so any reward shows as an increase.
        int stardust = host.game.preferences.getCurrencyBalance();

        host.solveWithHints(game);
        host.tapWhenShown(GameHost.field(game, "nextLevelButton"));

        PauseMenuWindow pauseMenu = GameHost.field(game, "pauseMenuWindow");
        // The category complete message is shown by the levels window's basicMessageWindow,
        // reached through the pause menu.
        AbstractWindow categoryComplete = GameHost.field(pauseMenu.getLevelsWindow(), "basicMessageWindow");
        host.until(categoryComplete::isShown, 5, "the category complete window");
        assertTrue(GameHost.savedPreferences().getInt("currencyBalance", 0) > stardust);
    }

    @Test
    public void finishingTheGamesLastLevelShowsTheGameCompleteWindowOnTheTitleScreen() {
        // With these ten levels saved as solved, level 5 of landAnimals1 is the last unsolved
        // level of the game.
        GameHost.solvedBefore("st-001", "st-002", "st-003", "st-004", "st-005", "st-006", "la-001", "la-002", "la-003", "la-004");
        GameHost.savedPreferences().edit().putInt("numberOfHints", 50).commit();
        GameHost host = GameHost.launchAtLevel("landAnimals1", "5");
        GameScreen game = host.play();

        host.solveWithHints(game);
        host.tapWhenShown(GameHost.field(game, "nextLevelButton"));

        AnimatedSplashScreen title = host.titleScreen();
        AbstractWindow gameComplete = GameHost.field(title, "gameCompleteWindow");
        // The game complete window gets up to twenty seconds, long enough for the switch to the
        // title screen.
        host.until(gameComplete::isShown, 20, "the game complete window");
    }

    @Test
    public void backInPlayClosesThePauseMenuAndOtherwiseGoesToTheTitleScreen() {
        GameHost host = GameHost.launchAtLevel("landAnimals1", "1");
        GameScreen game = host.play();
        PauseMenuWindow pauseMenu = host.openPauseMenu(game);

        // The first back, with the pause menu open, closes it and keeps the game screen.
        host.back();
        host.until(() -> !pauseMenu.isShown(), 5, "the pause menu to close");
        assertTrue(host.game.getScreen() == game);

        host.seconds(1);
        // The second back, with no window open, must leave for the title screen, which
        // host.titleScreen() then fetches.
        host.back();
        host.titleScreen();
    }

}
