/*
 * Robolectric test that walks the pause menu's buttons in one run at level 2 of landAnimals1:
 * resume, restart, levels and home. Each step reopens the menu with host.openPauseMenu and reads
 * GameScreen's private fields through GameHost.field, using blurElapsedTime for the blur behind
 * the menu and isGameplayPaused for the paused state.
 */
package com.miriro.astrallight.library;

import com.miriro.astrallight.controllers.LevelController;
import com.miriro.astrallight.host.GameHost;
import com.miriro.astrallight.screens.GameScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PauseMenuWindowTest {

    @Test
    public void thePauseMenuOpensOverABlurredFieldAndItsButtonsResumeRestartShowLevelsAndGoHome() {
        GameHost host = GameHost.launchAtLevel("landAnimals1", "2");
        GameScreen game = host.play();
        LevelController level = game.getLevelController();
        PauseMenuWindow pauseMenu = host.openPauseMenu(game);
        assertTrue("the field is blurred", GameHost.<Float>field(game, "blurElapsedTime") > 0);
        host.tapWhenShown(GameHost.field(pauseMenu, "resumeButton"));
        // Resume counts as done once the menu is hidden and blurElapsedTime is back at 0.
        host.until(() -> !pauseMenu.isShown() && GameHost.<Float>field(game, "blurElapsedTime") == 0, 5, "play again, unblurred");
        assertFalse(GameHost.<Boolean>field(game, "isGameplayPaused"));

        host.openPauseMenu(game);
        host.tapWhenShown(GameHost.field(pauseMenu, "restartButton"));
        // Waits first for the level to unload and only then for it to load, since the level is
        // already loaded and a single wait for loaded would pass at once.
        host.until(() -> !level.isLevelLoaded(), 5, "the level to reload");
        host.until(level::isLevelLoaded, 10, "the level restarted");
        assertEquals("2", level.getLevelInfo().getLevelFilename());
        assertFalse(pauseMenu.isShown());

        host.openPauseMenu(game);
        host.tapWhenShown(GameHost.field(pauseMenu, "levelsButton"));
        host.until(() -> pauseMenu.getLevelsWindow().isShown(), 5, "the levels window");
        host.seconds(1);
        // The first back closes only the levels window and leaves the pause menu shown; the second
        // back closes the menu itself.
        host.back();
        assertFalse(pauseMenu.getLevelsWindow().isShown());
        assertTrue(pauseMenu.isShown());
        host.back();
        host.until(() -> !pauseMenu.isShown(), 5, "the pause menu to close");

        host.openPauseMenu(game);
        host.tapWhenShown(GameHost.field(pauseMenu, "homeButton"));
        host.titleScreen();
    }

}
