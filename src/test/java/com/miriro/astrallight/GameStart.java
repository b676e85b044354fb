package com.miriro.astrallight;

import com.miriro.astrallight.host.GameHost;
import com.miriro.astrallight.screens.AnimatedSplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Android (Robolectric) launches AndroidLauncher, and the game runs until its title screen
 * has played for a while. What the game logs goes to standard output. Run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    @Test
    public void start() {
        // Robolectric's log output goes to the console instead of staying in memory.
        ShadowLog.stream = System.out;
        GameHost host = GameHost.launch();
        host.until(() -> host.game.getScreen() instanceof AnimatedSplashScreen, 30, "the title screen");
        // Ten more seconds of frames, so the title animation plays.
        host.seconds(10);
    }
}
