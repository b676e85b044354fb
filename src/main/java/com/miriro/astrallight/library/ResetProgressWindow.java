/*
 * A confirmation popup guards wiping saved progress. It has a wrapped title and message, a cancel
 * button and a red reset button. Confirming starts a transition to the splash screen beginning,
 * fades the music in, resets progress in preferences and hides the window; cancel only plays the
 * click sound and hides. refreshLocalization reapplies fonts and texts, and reconstruct rebuilds
 * the layout at the current window size.
 */
package com.miriro.astrallight.library;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.miriro.astrallight.MyGame;
import com.miriro.astrallight.enums.MyBundle;
import com.miriro.astrallight.utils.Assets;
import com.miriro.astrallight.utils.Utils;
import com.miriro.astrallight.utils.themes.UiTheme;

public class ResetProgressWindow extends AbstractWindow {

    private Label title, message;

    TextureRegionDrawable unitPixel;

    private AbstractWindow.AbstractPopUpButton confirm, cancel;

    public ResetProgressWindow(MyGame p_myGame) {
        super(p_myGame);
        title = new Label(myGame.localizationManager.getBundle().get(MyBundle.RESET_PROGRESS_WINDOW_TITLE.value), Utils.getDefaultLabelStyle(myGame.localizationManager.getMediumFont()));
        title.setTouchable(Touchable.disabled);
        title.setAlignment(Align.center);
        title.setWrap(true);
        message = new Label(myGame.localizationManager.getBundle().get(MyBundle.RESET_PROGRESS_WINDOW_MESSAGE.value), Utils.getDefaultLabelStyle(myGame.localizationManager.getSmallFont()));
        message.setTouchable(Touchable.disabled);
        message.setWrap(true);
        message.setAlignment(Align.center);

        // The unit pixel drawable is created once and passed into both button styles.
        unitPixel = new TextureRegionDrawable(new TextureRegion(atlas.findRegion(Assets.RegionName.UNIT_PIXEL.value)));

        // The reset button gets UiTheme.BUTTON_BG_RED, while cancel passes null for that argument.
        confirm = new AbstractWindow.AbstractPopUpButton(myGame.localizationManager.getBundle().get(MyBundle.RESET.value), Utils.getDefaultImageTextButtonStyle(myGame.localizationManager.getSmallFont(), null, unitPixel, null, null, UiTheme.BUTTON_BG_RED));
        cancel = new AbstractWindow.AbstractPopUpButton(myGame.localizationManager.getBundle().get(MyBundle.CANCEL.value), Utils.getDefaultImageTextButtonStyle(myGame.localizationManager.getSmallFont(), null, unitPixel, null, null, null));

        confirm.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                // The transition and the music fade are started before preferences.resetProgress
                // runs, all within this one click handler, and the window hides last.
                myGame.transitionToSplashScreenBeginning();
                myGame.fadeInMusic();
                myGame.preferences.resetProgress();
                hide(false);
            }
        });

        cancel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                // Cancel changes no state: it plays the sound and hides.
                hide(false);
            }
        });

        // The window starts hidden until it is displayed.
        hide(true);
    }

    /**
     * For each actor, the font on its style is replaced and the style is passed back to setStyle
     * before the localized text is set.
     */
    public void refreshLocalization() {
        title.getStyle().font = myGame.localizationManager.getMediumFont();
        title.setStyle(title.getStyle());
        title.setText(myGame.localizationManager.getBundle().get(MyBundle.RESET_PROGRESS_WINDOW_TITLE.value));

        message.getStyle().font = myGame.localizationManager.getSmallFont();
        message.setStyle(message.getStyle());
        message.setText(myGame.localizationManager.getBundle().get(MyBundle.RESET_PROGRESS_WINDOW_MESSAGE.value));

        confirm.getStyle().font = myGame.localizationManager.getSmallFont();
        confirm.setStyle(confirm.getStyle());
        confirm.setText(myGame.localizationManager.getBundle().get(MyBundle.RESET.value));

        cancel.getStyle().font = myGame.localizationManager.getSmallFont();
        cancel.setStyle(cancel.getStyle());
        cancel.setText(myGame.localizationManager.getBundle().get(MyBundle.CANCEL.value));
    }

    @Override
    protected void reconstruct() {
        super.reconstruct();
        requiresReconstruction = false;
        // clearChildren removes the previous rows and the close button, so nothing is duplicated
        // when this runs again.
        clearChildren();

        // The title is limited to TITLE_WIDTH of the window width, while the message may use the
        // full width. Bottom paddings of 50 and 70 separate the title, the message and the
        // buttons.
        add(title).expandX().prefWidth(getWidth() * TITLE_WIDTH).pad(0f, 0f, 50f, 0f);
        row();
        add(message).expandX().prefWidth(getWidth()).pad(0f, 0f, 70f, 0f);
        row();
        // cancel is passed first, so it is placed before confirm in the horizontal row.
        add(getButtonsTableHorizontal(cancel, confirm));

        pack();
        refreshPosition();
        // The close button is added after pack and refreshPosition, because clearChildren above
        // removed any earlier one.
        addCloseButton();
    }
}
