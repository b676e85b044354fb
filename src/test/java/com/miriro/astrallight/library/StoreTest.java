/*
 * Robolectric tests of the pause menu's store tab, its purchases and the StoreButton widget. They
 * get the gdx-pay billing manager from iapManager's private purchaseManager field and mark
 * products as owned with setOwned. In the first test, buying a product that isn't owned ends in
 * the canceled toast and an owned one unlocks; in the second, restore saves flags only for the
 * owned products. Toast texts are compared with strings from the game's localization bundle
 * through text(). The last two tests cover StoreButton.setStyle and the levels window's unlock-all
 * button leading to the store tab.
 */
package com.miriro.astrallight.library;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Array;
import com.miriro.astrallight.customButtons.StoreButton;
import com.miriro.astrallight.enums.MyBundle;
import com.miriro.astrallight.enums.StoreIdentifier;
import com.miriro.astrallight.host.GameHost;
import com.miriro.astrallight.screens.GameScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    @Test
    public void withNothingOwnedAPurchaseIsCanceledUntilTheStoreOwnsIt() {
        GameHost host = GameHost.launchAtLevel("landAnimals1", "1");
        PauseMenuWindow pauseMenu = openStore(host, host.play());
        Label toast = GameHost.field(pauseMenu, "basicMessageToast");
        StoreButton removeAds = GameHost.field(pauseMenu, "removeAdsButton");
        assertEquals("1.99 USD", removeAds.getRightLabel().getText().toString());

        host.tapWhenShown(GameHost.field(pauseMenu, "restorePurchaseButton"));
        // With nothing owned, restore must end in the NOTHING_TO_RESTORE toast.
        host.until(() -> text(host, MyBundle.NOTHING_TO_RESTORE).equals(toast.getText().toString()), 5, "the nothing to restore toast");
        host.tapWhenShown(removeAds);
        // Remove ads isn't owned, so buying it must end in TRANSACTION_CANCELED and leave
        // noAdsActivated false.
        host.until(() -> text(host, MyBundle.TRANSACTION_CANCELED).equals(toast.getText().toString()), 5, "the canceled toast");
        assertFalse(GameHost.savedPreferences().getBoolean("noAdsActivated", false));

        PurchaseManagerGoogleBilling billing = GameHost.field(host.game.iapManager, "purchaseManager");
        // Only unlimited hints is marked owned, so its purchase succeeds while the no-ads flag
        // stays false.
        billing.setOwned(StoreIdentifier.UNLOCK_UNLIMITED_HINTS.value);
        StoreButton unlimitedHints = GameHost.field(pauseMenu, "unlockUnlimitedHintsButton");
        host.tapWhenShown(unlimitedHints);
        host.until(() -> text(host, MyBundle.UNLIMITED_HINTS_UNLOCKED_MESSAGE).equals(toast.getText().toString()), 5, "the unlocked toast");
        assertTrue(GameHost.savedPreferences().getBoolean("unlimitedHints", false));
        assertFalse(GameHost.savedPreferences().getBoolean("noAdsActivated", false));
        // Once unlimited hints are unlocked, the hint count shows the infinity sign, U+221E,
        // instead of a number.
        assertEquals("\u221E", GameHost.<ImageTextButton>field(pauseMenu, "hintCount").getText().toString());
        assertTrue(unlimitedHints.isDisabled() && unlimitedHints.getImageCell() != null); // shown as owned
        // The unowned remove-ads button must stay enabled next to the owned one.
        assertFalse(removeAds.isDisabled());
    }

    @Test
    public void restoringOwnedProductsSavesAndAppliesTheirFlags() {
        GameHost host = GameHost.launchAtLevel("landAnimals1", "1");
        GameScreen game = host.play();
        PurchaseManagerGoogleBilling billing = GameHost.field(host.game.iapManager, "purchaseManager");
        billing.setOwned(StoreIdentifier.UNLOCK_NO_ADS.value);
        // All-categories is left unowned, so its saved flag is expected to stay false after the
        // restore.
        billing.setOwned(StoreIdentifier.UNLOCK_UNLIMITED_HINTS.value);
        PauseMenuWindow pauseMenu = openStore(host, game);

        host.tapWhenShown(GameHost.field(pauseMenu, "restorePurchaseButton"));
        Label toast = GameHost.field(pauseMenu, "basicMessageToast");
        host.until(() -> text(host, MyBundle.RESTORE_SUCCESSFUL).equals(toast.getText().toString()), 5, "the restored toast");
        assertTrue(GameHost.savedPreferences().getBoolean("noAdsActivated", false));
        assertTrue(GameHost.savedPreferences().getBoolean("unlimitedHints", false));
        assertFalse(GameHost.savedPreferences().getBoolean("allCategoriesUnlockedActivated", false));
        assertEquals("\u221E", GameHost.<ImageTextButton>field(pauseMenu, "hintCount").getText().toString());
    }

    @Test
    public void aStoreButtonTakesANewStyleAndLeavesTheLabelStyleItSharesAlone() {
        GameHost host = GameHost.launchAtLevel("landAnimals1", "1");
        PauseMenuWindow pauseMenu = openStore(host, host.play());
        StoreButton removeAds = GameHost.field(pauseMenu, "removeAdsButton");
        // The three sub-styles are shared with the button, but textButtonStyle is a fresh copy and
        // labelStyle a new object, so setting GOLD below leaves the button's original style
        // untouched.
        StoreButton.StoreButtonStyle style = new StoreButton.StoreButtonStyle();
        style.backgroundStyle = removeAds.getStoreButtonStyle().backgroundStyle;
        style.imageButtonStyle = removeAds.getStoreButtonStyle().imageButtonStyle;
        style.bestValueStyle = removeAds.getStoreButtonStyle().bestValueStyle;
        style.textButtonStyle = new TextButton.TextButtonStyle(removeAds.getStoreButtonStyle().textButtonStyle);
        style.textButtonStyle.disabledFontColor = Color.GOLD;
        style.labelStyle = new Label.LabelStyle(host.game.localizationManager.getMediumFont(), Color.WHITE);
        // other shares style.labelStyle and shows whether the button writes into that shared
        // LabelStyle.
        Label other = new Label("", style.labelStyle);

        removeAds.setStyle(style);
        removeAds.setLeftLabelStrings("one", "two");
        // Disabling the button makes disabledFontColor, GOLD, the color expected on its labels.
        removeAds.setDisabled(true);
        host.seconds(1);

        assertEquals(Color.GOLD, removeAds.getRightLabel().getLabel().getStyle().fontColor);
        // Index 1 is the label made from the second left string, two; it must keep the medium font
        // but take GOLD.
        Array<Label> labels = GameHost.field(removeAds, "listItemsLabels");
        assertEquals(host.game.localizationManager.getMediumFont(), labels.get(1).getStyle().font);
        assertEquals(Color.GOLD, labels.get(1).getStyle().fontColor);
        // other must still be WHITE, so the button has to color its own labels without changing
        // the LabelStyle it was given.
        assertEquals(Color.WHITE, other.getStyle().fontColor);
    }

    @Test
    public void unlockAllInTheLevelsWindowOpensTheStoreTab() {
        GameHost host = GameHost.launchAtLevel("landAnimals1", "1");
        GameScreen game = host.play();
        PauseMenuWindow pauseMenu = host.openPauseMenu(game);
        host.tapWhenShown(GameHost.field(pauseMenu, "levelsButton"));
        LevelsWindow levels = pauseMenu.getLevelsWindow();
        // The back button leads to the categories view, which holds the unlock-all button.
        host.tapWhenShown(GameHost.field(levels, "backButton"));

        host.tapWhenShown(GameHost.field(GameHost.field(levels, "categoriesView"), "unlockAllCategoriesButton"));
        // The store tab counts as open when the levels window is hidden and the tab group's
        // checked button is the storeTab field.
        host.until(() -> !levels.isShown() && GameHost.<ButtonGroup<?>>field(pauseMenu, "tabGroup").getChecked() == GameHost.field(pauseMenu, "storeTab"), 5, "the store tab");
    }

    private static PauseMenuWindow openStore(GameHost host, GameScreen game) {
        PauseMenuWindow pauseMenu = host.openPauseMenu(game);
        host.openTab(pauseMenu, "storeTab");
        return pauseMenu;
    }

    /**
     * Looks up the key in the game's current localization bundle, so the expected toast text
     * follows the active language.
     */
    private static String text(GameHost host, MyBundle key) {
        return host.game.localizationManager.getBundle().get(key.value);
    }
}
