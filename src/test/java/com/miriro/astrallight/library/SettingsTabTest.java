/*
 * Robolectric tests of the pause menu's settings and language tabs. The first test works through
 * the setting controls one by one, checking each saved preference and its effect on the game:
 * music volume, the daily-reward alarm, the orientation requested on the activity, the stars'
 * graphics quality and the progress bar. The second picks Polish and checks texts in the pause
 * menu, in its reset window and on the title screen; the third checks that every language button's
 * font has a glyph for each character of its own name. slide drives the volume sliders with a drag
 * in screen coordinates.
 */
package com.miriro.astrallight.library;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.utils.Array;
import com.miriro.astrallight.customButtons.LanguageButton;
import com.miriro.astrallight.enums.GraphicsQuality;
import com.miriro.astrallight.host.GameHost;
import com.miriro.astrallight.screens.GameScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {

    @Test
    public void theSettingsChangeTheVolumeProgressBarNotificationsOrientationAndQualityAndAreSaved() {
        GameHost host = GameHost.launchAtLevel("landAnimals1", "1");
        GameScreen game = host.play();
        AlarmManager alarms = (AlarmManager) host.launcher.getSystemService(Context.ALARM_SERVICE);
        // The alarm must already be scheduled at launch; otherwise the later check that the list
        // is empty would not show that the notifications toggle cancels it.
        assertFalse("the daily reward notification is scheduled", shadowOf(alarms).getScheduledAlarms().isEmpty());
        Actor progressBar = GameHost.field(game, "progressBar");
        assertTrue(progressBar.isVisible());
        PauseMenuWindow pauseMenu = host.openPauseMenu(game);
        SharedPreferences saved = GameHost.savedPreferences();

        host.tapWhenShown(GameHost.field(pauseMenu, "musicButton"));
        // The default of true passed to getBoolean makes a missing key fail the check, so the
        // music button must actually save false.
        assertFalse(saved.getBoolean("musicEnabled", true));
        assertEquals(0, host.game.music.getVolume(), 0);
        // Dragging to 0.2 of the slider's width turns music back on; the saved volume is compared
        // within 0.1 because the drag ends on a screen position, not on an exact value.
        slide(host, GameHost.field(pauseMenu, "musicSlider"), 0.2f);
        assertTrue(saved.getBoolean("musicEnabled", false));
        assertEquals(0.2f, saved.getFloat("musicVolume", 0), 0.1f);
        assertTrue(host.game.music.getVolume() > 0);

        host.tapWhenShown(GameHost.field(pauseMenu, "soundButton"));
        assertFalse(saved.getBoolean("soundEnabled", true));
        slide(host, GameHost.field(pauseMenu, "soundSlider"), 0.9f);
        assertTrue(saved.getBoolean("soundEnabled", false));
        assertEquals(0.9f, saved.getFloat("soundVolume", 0), 0.1f);

        host.tapWhenShown(GameHost.field(pauseMenu, "notificationToggle"));
        assertFalse(saved.getBoolean("notificationsEnabled", true));
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

        host.tapWhenShown(GameHost.field(pauseMenu, "landscapeButton"));
        assertEquals("LANDSCAPE", saved.getString("deviceOrientationMode", null));
        // The saved LANDSCAPE mode must show up as SCREEN_ORIENTATION_SENSOR_LANDSCAPE requested
        // on the launcher activity.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, host.launcher.getRequestedOrientation());

        host.tap(GameHost.<Actor>field(pauseMenu, "lowButton")); // shown dimmed while not chosen
        assertEquals("LOW", saved.getString("graphicsQuality", null));
        // Quality is read from the first star of the selected cluster, which shows that the change
        // reaches objects already in the level and not only the preferences.
        assertEquals(GraphicsQuality.LOW, GameHost.field(game.getLevelController().getSelectedCluster().getStars().first(), "graphicsQuality"));

        host.tapWhenShown(GameHost.field(pauseMenu, "progressBarToggle"));
        assertFalse(saved.getBoolean("hintBarOn", true));
        host.tapWhenShown(GameHost.field(pauseMenu, "resumeButton"));
        host.seconds(2);
        // The progress bar is checked only after resume and host.seconds(2), with the menu closed.
        assertFalse(progressBar.isVisible());
    }

    @Test
    public void choosingALanguageSavesItAndChangesTheShownTexts() {
        GameHost host = GameHost.launchAtLevel("landAnimals1", "1");
        GameScreen game = host.play();
        PauseMenuWindow pauseMenu = host.openPauseMenu(game);
        ImageTextButton resume = GameHost.field(pauseMenu, "resumeButton");
        Label progressBarLabel = GameHost.field(pauseMenu, "progressBarLabel");
        Label resetTitle = GameHost.field(GameHost.field(pauseMenu, "resetProgressWindow"), "title");
        assertEquals("Resume", resume.getText().toString());

        host.openTab(pauseMenu, "languageTab");
        Array<LanguageButton> languages = GameHost.field(pauseMenu, "languageButtons");
        LanguageButton polish = null;
        // Matches on the button's own text; if no button reads Polski, polish stays null.
        for (LanguageButton language : languages) if ("Polski".contentEquals(language.getText())) polish = language;
        host.tapWhenShown(polish);

        assertEquals("pl", GameHost.savedPreferences().getString("language", null));
        // resume, progressBarLabel and resetTitle were fetched before the switch, so these checks
        // expect the same Label objects to be updated in place.
        assertEquals("Wznów", resume.getText().toString());
        assertEquals("Pasek postępu", progressBarLabel.getText().toString());
        assertEquals("Resetuj postęp", resetTitle.getText().toString());
        host.tapWhenShown(GameHost.field(pauseMenu, "homeButton"));
        // Going home and reading the title screen's label shows that the chosen language carries
        // over to another screen.
        Label tapToStart = GameHost.field(host.titleScreen(), "tapToStartLabel");
        assertEquals("Dotknij, aby zacząć", tapToStart.getText().toString());
    }

    @Test
    public void eachLanguageIsNamedInAFontThatHoldsItsLetters() {
        GameHost host = GameHost.launchAtLevel("landAnimals1", "1");
        PauseMenuWindow pauseMenu = host.openPauseMenu(host.play());
        host.openTab(pauseMenu, "languageTab");

        for (LanguageButton language : GameHost.<Array<LanguageButton>>field(pauseMenu, "languageButtons")) {
            String name = language.getText().toString();
            for (char letter : name.toCharArray()) {
                // BitmapFont data returns null from getGlyph for a character the font lacks; the
                // language name is the failure message.
                assertNotNull(name, language.getLabel().getStyle().font.getData().getGlyph(letter));
            }
        }
    }

    /** Drags a slider's knob from its middle to the given part of its length. */
    private static void slide(GameHost host, Actor slider, float to) {
        // The drag starts at host.screenPosition of the slider, which the doc comment above gives
        // as its middle.
        host.until(() -> GameHost.isShown(slider), 5, "the slider");
        Vector2 from = host.screenPosition(slider);
        // The end point goes from slider-local to stage to screen coordinates; for a slider 200
        // wide and 20 high with to = 0.2, the local point is (40, 10).
        Vector2 end = slider.getStage().stageToScreenCoordinates(slider.localToStageCoordinates(new Vector2(slider.getWidth() * to, slider.getHeight() / 2)));
        host.drag(from.x, from.y, end.x, end.y, 5);
    }
}
