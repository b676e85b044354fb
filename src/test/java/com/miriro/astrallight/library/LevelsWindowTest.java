/*
 * Robolectric test of the levels window, reached from play through the pause menu, plus static
 * helpers that other tests in this package reuse. The test swaps the window between its levels and
 * categories views with the back button and a category button, then taps a level button and
 * expects that level to load and to be saved as the last played one. Views and buttons are read
 * from private fields by name through GameHost.field, so renaming a field in LevelsWindow or its
 * views breaks these lookups only when the test runs.
 */
package com.miriro.astrallight.library;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.miriro.astrallight.controllers.LevelController;
import com.miriro.astrallight.customButtons.CategoryButton;
import com.miriro.astrallight.customButtons.LevelButton;
import com.miriro.astrallight.host.GameHost;
import com.miriro.astrallight.screens.GameScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LevelsWindowTest {

    @Test
    public void theLevelsWindowGoesFromLevelsToCategoriesAndBackAndLoadsThePickedLevel() {
        // Committed before launchAtLevel, so the unlock map is already saved when the game starts;
        // it marks starter and landAnimals1 as true, which lets landAnimals1's category button
        // open its levels.
        GameHost.savedPreferences().edit().putString("categoriesUnlockWithStardustProgress", "{starter:true,landAnimals1:true}").commit();
        GameHost host = GameHost.launchAtLevel("landAnimals1", "1");
        GameScreen game = host.play();
        LevelsWindow levels = openLevelsWindow(host, game);
        Actor categoriesView = GameHost.field(levels, "categoriesView");
        Actor levelsView = GameHost.field(levels, "levelsView");

        host.tapWhenShown(GameHost.field(levels, "backButton"));
        // The two views swap, so both halves are checked: the categories view must be shown and
        // the levels view no longer visible.
        host.until(() -> GameHost.isShown(categoriesView) && !levelsView.isVisible(), 5, "the categories view");
        host.tapWhenShown(categoryButton(levels, "landAnimals1"));
        host.until(() -> GameHost.isShown(levelsView) && !categoriesView.isVisible(), 5, "the levels view");

        host.seconds(1);
        host.tap(levelButton(levels, "landAnimals1", "3"));
        LevelController level = game.getLevelController();
        // Level 1 is already loaded at this point, so the filename check is what tells the newly
        // picked level 3 apart from it; the window must also be closed.
        host.until(() -> !levels.isShown() && level.isLevelLoaded() && "3".equals(level.getLevelInfo().getLevelFilename()), 10, "level 3");
        // The saved key joins the category id and the level filename with a hyphen, here
        // landAnimals1 and 3.
        assertEquals("landAnimals1-3", GameHost.savedPreferences().getString("lastPlayedLevel", null));
    }

    /** In the levels window's levels view: its back button, to the categories view. */
    static void toCategoriesView(GameHost host, LevelsWindow levels) {
        Actor categoriesView = GameHost.field(levels, "categoriesView");
        host.tapWhenShown(GameHost.field(levels, "backButton"));
        // Returns only after the categories view is shown and host.seconds(1) has run.
        host.until(() -> GameHost.isShown(categoriesView), 5, "the categories view");
        host.seconds(1);
    }

    /** From play: the pause button, then the pause menu's levels button. */
    static LevelsWindow openLevelsWindow(GameHost host, GameScreen game) {
        PauseMenuWindow pauseMenu = host.openPauseMenu(game);
        host.tapWhenShown(GameHost.field(pauseMenu, "levelsButton"));
        LevelsWindow levels = pauseMenu.getLevelsWindow();
        // Requires full alpha as well as isShown, so callers get the window at a color alpha of
        // exactly 1.
        host.until(() -> levels.isShown() && levels.getColor().a == 1, 5, "the levels window");
        return levels;
    }

    static CategoryButton categoryButton(LevelsWindow levels, String categoryId) {
        // The first button whose category id matches is returned; if none matches, the test fails
        // with the AssertionError below.
        Array<CategoryButton> buttons = GameHost.field(GameHost.field(levels, "categoriesView"), "categoryButtons");
        for (CategoryButton button : buttons) {
            if (button.getCategoryInfo().getId().equals(categoryId)) return button;
        }
        throw new AssertionError("No button for category " + categoryId);
    }

    static LevelButton levelButton(LevelsWindow levels, String categoryId, String levelFilename) {
        // levelButtons maps each category id to that category's buttons, which are searched by
        // level filename.
        ArrayMap<String, Array<LevelButton>> buttons = GameHost.field(GameHost.field(levels, "levelsView"), "levelButtons");
        for (LevelButton button : buttons.get(categoryId)) {
            if (button.getLevelInfo().getLevelFilename().equals(levelFilename)) return button;
        }
        throw new AssertionError("No button for level " + categoryId + "-" + levelFilename);
    }
}
