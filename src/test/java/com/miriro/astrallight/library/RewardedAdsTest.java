/*
 * Robolectric tests of the two rewarded ads: the get-more-stardust button in the levels window's
 * categories view and the watch-ad button in the add-more-hints window. Each test saves a starting
 * value before launch, taps the button, and then expects both the saved preference and the shown
 * text to equal the starting value plus the matching reward from GlobalConstants'
 * rewardedAdConfig. The assertions come straight after the tap, with no wait in between.
 */
package com.miriro.astrallight.library;

import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.miriro.astrallight.host.GameHost;
import com.miriro.astrallight.screens.GameScreen;
import com.miriro.astrallight.utils.GlobalConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.miriro.astrallight.library.LevelsWindowTest.openLevelsWindow;
import static com.miriro.astrallight.library.LevelsWindowTest.toCategoriesView;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RewardedAdsTest {

    @Test
    public void getMoreStardustInTheLevelsWindowShowsARewardedAdAndAddsAndSavesItsStardust() {
        GameHost.savedPreferences().edit().putInt("currencyBalance", 100).commit();
        GameHost host = GameHost.launchAtLevel("landAnimals1", "1");
        LevelsWindow levels = openLevelsWindow(host, host.play());
        toCategoriesView(host, levels);
        // Typed as Object because it is only passed back into GameHost.field.
        Object categoriesView = GameHost.field(levels, "categoriesView");

        host.tapWhenShown(GameHost.field(categoriesView, "getMoreStardustButton"));

        // With 100 saved and a stardust reward R, both the saved balance and the button text must
        // read 100 + R; for example, a reward of 50 gives 150.
        int balance = 100 + GlobalConstants.getInstance().rewardedAdConfig.getStardustReward();
        assertEquals(balance, GameHost.savedPreferences().getInt("currencyBalance", -1));
        assertEquals(String.valueOf(balance), GameHost.<ImageTextButton>field(categoriesView, "stardustBalance").getText().toString());
    }

    @Test
    public void watchingAnAdInTheAddHintsWindowAddsAndSavesItsHints() {
        // Starting from 0 hints, the expected count after the ad is the hint reward itself.
        GameHost.savedPreferences().edit().putInt("numberOfHints", 0).commit();
        GameHost host = GameHost.launchAtLevel("landAnimals1", "2");
        GameScreen game = host.play();
        ImageTextButton hintButton = GameHost.field(game, "hintButton");
        host.tapWhenShown(hintButton);
        AbstractWindow addMoreHints = GameHost.field(game, "addMoreHintsWindow");
        // Needs full alpha as well as isShown before watchAd is tapped.
        host.until(() -> addMoreHints.isShown() && addMoreHints.getColor().a == 1, 5, "the add more hints window");

        host.tapWhenShown(GameHost.field(addMoreHints, "watchAd"));

        int hints = GlobalConstants.getInstance().rewardedAdConfig.getHintReward();
        assertEquals(hints, GameHost.savedPreferences().getInt("numberOfHints", -1));
        assertEquals(String.valueOf(hints), hintButton.getText().toString());
    }
}
