/*
 * Launches the app, waits up to 30 s for the title screen and lets it play for 3 s. It then checks
 * that the default atlas and the music are loaded and that the bundle gives the English
 * tap-to-start text.
 */
package com.miriro.astrallight;

import com.miriro.astrallight.enums.MyBundle;
import com.miriro.astrallight.host.GameHost;
import com.miriro.astrallight.screens.AnimatedSplashScreen;
import com.miriro.astrallight.utils.Assets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launchReachesTheTitleScreenWithItsAssetsLoaded() {
        GameHost host = GameHost.launch();
        host.until(() -> host.game.getScreen() instanceof AnimatedSplashScreen, 30, "the title screen");
        host.seconds(3);

        assertTrue(host.game.assets.manager.isLoaded(Assets.DEFAULT_ATLAS.fileName));
        assertTrue(host.game.assets.manager.isLoaded(Assets.MUSIC.fileName));
        assertEquals("Tap to start", host.game.localizationManager.getBundle().get(MyBundle.TAP_TO_START_MOBILE.value));
        // errors() gathers error-level logs, logged throwables and anything written to standard
        // error, and the list must be empty.
        assertEquals(Collections.emptyList(), host.errors());
    }
}
