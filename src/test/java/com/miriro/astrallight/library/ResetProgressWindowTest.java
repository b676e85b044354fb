/*
 * Robolectric test that resets progress from the pause menu's settings tab and checks which saved
 * values survive. Before launch it saves two solved levels, a stardust balance and a hint count,
 * and during play it restores a no-ads purchase so that flag is true before the reset. After the
 * confirm button, both levels read back as UNSOLVED, while the balance, the hints and the purchase
 * flag keep their values, and the next play starts at level 1 of starter.
 */
package com.miriro.astrallight.library;

import android.content.SharedPreferences;

import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;
import com.badlogic.gdx.utils.ObjectMap;
import com.miriro.astrallight.components.PlayerLevelState;
import com.miriro.astrallight.enums.StoreIdentifier;
import com.miriro.astrallight.host.GameHost;
import com.miriro.astrallight.screens.GameScreen;
import com.miriro.astrallight.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ResetProgressWindowTest {

    @Test
    public void resetClearsTheSolvedLevelsAndStartsOverButKeepsStardustHintsAndPurchases() {
        GameHost.solvedBefore("la-001", "la-002");
        SharedPreferences saved = GameHost.savedPreferences();
        // 1234 stardust and 7 hints are the exact values expected to be unchanged after the reset.
        saved.edit().putInt("currencyBalance", 1234).putInt("numberOfHints", 7)
                .putLong("dailyStardustRewardTimestamp", System.currentTimeMillis()).commit(); // no daily reward on the way
        GameHost host = GameHost.launchAtLevel("landAnimals1", "3");
        GameScreen game = host.play();
        PauseMenuWindow pauseMenu = host.openPauseMenu(game);

        // The billing manager comes from iapManager's private purchaseManager field; marking
        // UNLOCK_NO_ADS as owned there gives the restore button a product to find.
        PurchaseManagerGoogleBilling store = GameHost.field(host.game.iapManager, "purchaseManager");
        store.setOwned(StoreIdentifier.UNLOCK_NO_ADS.value);
        host.openTab(pauseMenu, "storeTab");
        host.tapWhenShown(GameHost.field(pauseMenu, "restorePurchaseButton"));
        // The restore must complete before the reset, so that noAdsActivated still being true
        // afterwards shows the reset kept it.
        host.until(() -> saved.getBoolean("noAdsActivated", false), 2, "the purchase restored");

        host.openTab(pauseMenu, "settingsTab");
        host.tapWhenShown(GameHost.field(pauseMenu, "resetProgressButton"));
        host.tapWhenShown(GameHost.field(GameHost.field(pauseMenu, "resetProgressWindow"), "confirm"));

        // The saved playerLevelStates string is parsed back into a map keyed by level id; la-001
        // and la-002 are the ids marked solved before launch.
        ObjectMap<String, PlayerLevelState> states = Utils.playerLevelStatesFromString(saved.getString("playerLevelStates", ""));
        assertEquals(PlayerLevelState.State.UNSOLVED, states.get("la-001").getState());
        assertEquals(PlayerLevelState.State.UNSOLVED, states.get("la-002").getState());
        assertEquals(1234, saved.getInt("currencyBalance", 0));
        assertEquals(7, saved.getInt("numberOfHints", 0));
        assertTrue(saved.getBoolean("noAdsActivated", false));
        // Playing again after the reset is expected to start at starter, level 1, although the
        // test launched at landAnimals1 level 3.
        GameScreen again = host.play();
        assertEquals("starter", again.getLevelController().getLevelInfo().getCategoryInfo().getId());
        assertEquals("1", again.getLevelController().getLevelInfo().getLevelFilename());
    }
}
