package com.miriro.astrallight.screens;

import com.miriro.astrallight.host.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TitleScreenTest {

    @Test
    public void tapToStartOpensTheLastPlayedLevelWithTheTutorialOnFirstRun() {
        GameHost host = GameHost.launch();
        GameScreen game = host.play();

        assertEquals("starter", game.getLevelController().getLevelInfo().getCategoryInfo().getId());
        assertEquals("1", game.getLevelController().getLevelInfo().getLevelFilename());
        assertEquals(GameScreen.TutorialState.LEARNING_ROTATION, GameHost.field(game, "currentTutorialState"));
        assertEquals("starter-1", host.savedPreferences().getString("lastPlayedLevel", null));
    }
}
