/*
 * Drives the real game under Robolectric to check what tapping a locked category in the levels
 * window does, depending on the saved stardust balance. Both tests commit "currencyBalance" before
 * launch, enter play at landAnimals1 level 1, open the levels window and switch to its categories
 * view with the helpers shared from LevelsWindowTest. They then tap the landAnimals1 button and
 * read the window's private fields by name through GameHost.field.
 */
package com.miriro.astrallight.library;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.Json;
import com.miriro.astrallight.enums.MyBundle;
import com.miriro.astrallight.host.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.miriro.astrallight.library.LevelsWindowTest.categoryButton;
import static com.miriro.astrallight.library.LevelsWindowTest.openLevelsWindow;
import static com.miriro.astrallight.library.LevelsWindowTest.toCategoriesView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UnlockCategoryWindowTest {

    @Test
    public void withEnoughStardustUnlockingACategoryPaysItsPriceAndOpensAndSavesIt() {
        // The balance is committed before launch so the game starts with it; the later assert
        // expects 100 left, so this test pins the category's price at 500.
        GameHost.savedPreferences().edit().putInt("currencyBalance", 600).commit();
        GameHost host = GameHost.launchAtLevel("landAnimals1", "1");
        LevelsWindow levels = openLevelsWindow(host, host.play());
        toCategoriesView(host, levels);

        host.tap(categoryButton(levels, "landAnimals1"));
        UnlockCategoryWindow unlock = GameHost.field(levels, "unlockCategoryWindow");
        // Waiting for alpha 1 as well as isShown puts the tap after the window's fade-in has
        // finished.
        host.until(() -> unlock.isShown() && unlock.getColor().a == 1, 5, "the unlock category window");
        host.tapWhenShown(GameHost.field(unlock, "unlock"));

        assertEquals(100, GameHost.savedPreferences().getInt("currencyBalance", -1));
        // Unlocks are saved as a JSON map from category id to Boolean, so the purchase must reach
        // the saved preferences, not only memory.
        ArrayMap<String, Boolean> unlocked = new Json().fromJson(ArrayMap.class, Boolean.class,
                GameHost.savedPreferences().getString("categoriesUnlockWithStardustProgress", ""));
        assertTrue(unlocked.get("landAnimals1"));
        // A second tap on the same button must now enter the category's levels view instead of
        // offering the unlock again; the two seconds let the earlier window's transitions run
        // first.
        host.seconds(2);
        host.tap(categoryButton(levels, "landAnimals1"));
        Actor levelsView = GameHost.field(levels, "levelsView");
        host.until(() -> GameHost.isShown(levelsView), 5, "the category's levels");
    }

    @Test
    public void withTooLittleStardustACategoryStaysLockedAndTheNotEnoughToastShows() {
        // 100 is below the 500 that the first test pays, so the tap must show the toast, keep the
        // unlock window closed and leave the balance as it was.
        GameHost.savedPreferences().edit().putInt("currencyBalance", 100).commit();
        GameHost host = GameHost.launchAtLevel("landAnimals1", "1");
        LevelsWindow levels = openLevelsWindow(host, host.play());
        toCategoriesView(host, levels);

        host.tap(categoryButton(levels, "landAnimals1"));
        BasicMessageToast toast = GameHost.field(levels, "basicMessageToast");
        host.until(() -> toast.isVisible() && toast.getColor().a == 1, 5, "the not enough stardust toast");
        // The expected text comes from the active localization bundle, so the check holds in
        // whichever language the game runs.
        assertEquals(host.game.localizationManager.getBundle().get(MyBundle.NOT_ENOUGH_STARDUST_TOAST.value), toast.getText().toString());
        assertFalse(GameHost.<UnlockCategoryWindow>field(levels, "unlockCategoryWindow").isShown());
        assertEquals(100, GameHost.savedPreferences().getInt("currencyBalance", -1));
    }
}
