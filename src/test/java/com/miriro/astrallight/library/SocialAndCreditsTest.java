/*
 * Robolectric test of the pause menu's social and credits tabs. Before launch it sets the
 * general-settings remote-config value so that subscribeButtonEnabled is true. It then taps each
 * social button in turn and checks the started ACTION_VIEW intent and its URI, then checks that
 * the community stardust reward was added once and its flag saved, and finally that the credits
 * table slides into view. The @After method puts back a config with the flag set to false, both in
 * remote config and in GlobalConstants.
 */
package com.miriro.astrallight.library;

import android.content.Intent;
import android.net.Uri;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.miriro.astrallight.host.GameHost;
import com.miriro.astrallight.screens.GameScreen;
import com.miriro.astrallight.utils.GlobalConstants;
import com.miriro.astrallight.utils.services.FirebaseServices;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SocialAndCreditsTest {

    @After
    public void defaultRemoteConfig() {
        // The restored defaults turn the subscribe button off for whatever runs next.
        String defaults = "{\"storeConfig\": {\"subscribeButtonEnabled\": false}}";
        remoteConfig(defaults);
        GlobalConstants.getInstance().setConfig(defaults, true); // the game's settings outlive a test
    }

    @Test
    public void eachSocialLinkOpensItsPageTheCommunityRewardIsGivenOnceAndTheCreditsShow() {
        remoteConfig("{\"storeConfig\": {\"subscribeButtonEnabled\": true}}");
        GameHost host = GameHost.launchAtLevel("landAnimals1", "1");
        GameScreen game = host.play();
        PauseMenuWindow pauseMenu = host.openPauseMenu(game);
        // The balance is read before any social tap and is the base for the reward check below.
        int stardust = host.game.preferences.getCurrencyBalance();
        host.openTab(pauseMenu, "socialTab");

        // More games first: the reward's toast then shows over it
        String[] links = {"moreGames", "https://play.google.com/store/apps/dev?id=1234567890123456789",
                "youtubeButton", "https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID",
                "instagramButton", "https://www.instagram.com/example.studio",
                "facebookButton", "https://www.facebook.com/ExampleStudio/",
                "emailButton", "https://eepurl.com/example"};
        // links holds pairs: an even index is a field name in the pause menu, and the next index
        // is the URI its intent must carry.
        for (int i = 0; i < links.length; i += 2) {
            host.tapWhenShown(GameHost.field(pauseMenu, links[i]));
            Intent view = host.started(Intent.ACTION_VIEW);
            // The field name is the failure message, and a missing intent gives null data, which
            // fails the comparison instead of throwing.
            assertEquals(links[i], Uri.parse(links[i + 1]), view == null ? null : view.getData());
        }
        // Five buttons were tapped, but the balance must rise by exactly one subscribe reward.
        assertEquals(stardust + GlobalConstants.getInstance().storeConfig.getSubscribeButtonReward(),
                GameHost.savedPreferences().getInt("currencyBalance", -1));
        assertTrue(GameHost.savedPreferences().getBoolean("userHasBeenRewardedSocialFollow", false));

        host.openTab(pauseMenu, "creditsTab");
        Table credits = GameHost.field(pauseMenu, "creditsTable");
        // The credits count as in view when the table's horizontal center is within 1 of its
        // parent's center; for a parent 800 wide and a table 400 wide at x 200, 200 + 200 - 400 =
        // 0.
        host.until(() -> Math.abs(credits.getX() + credits.getWidth() / 2 - credits.getParent().getWidth() / 2) < 1, 5, "the credits in view");
    }


    /** The game's settings as if set in the Firebase console: the game reads them at launch. */
    private static void remoteConfig(String json) {
        // Stores the JSON under the general-settings key of FirebaseRemoteConfig.
        FirebaseRemoteConfig.getInstance().setValue(FirebaseServices.RemoteConfigKeys.GENERAL_SETTINGS.value, json);
    }
}
