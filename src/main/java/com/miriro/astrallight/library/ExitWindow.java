/*
 * Asks the player to confirm quitting the application. The title and message come from the
 * localization bundle, and refreshLocalization reloads them along with the fonts and both button
 * captions. Both buttons play the click sound and call hide(false). Only the quit button then asks
 * libGDX to end the application through Gdx.app.exit. reconstruct stacks the title, the wrapped
 * message and a horizontal button table that receives cancel before quit.
 */
package com.miriro.astrallight.library;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.miriro.astrallight.MyGame;
import com.miriro.astrallight.enums.MyBundle;
import com.miriro.astrallight.utils.Assets;
import com.miriro.astrallight.utils.Utils;
import com.miriro.astrallight.utils.themes.UiTheme;

//ExitWindow contains a confirmation to quit the application
//Has a title, a message, a cancel button, and an exit button
//Cancel button closes popup, exit button closes the game
public class ExitWindow extends AbstractWindow {

    private Label title, message;

    /**
     * One drawable built from the atlas region is shared by both button styles.
     */
    TextureRegionDrawable unitPixel;

    private AbstractPopUpButton quit, cancel;

    public ExitWindow(MyGame game) {
        super(game);

        this.title = new Label(game.localizationManager.getBundle().get(MyBundle.EXIT_WINDOW_TITLE.value),
                Utils.getDefaultLabelStyle(game.localizationManager.getMediumFont()));
        title.setTouchable(Touchable.disabled);
        title.setAlignment(Align.center);

        this.message = new Label(game.localizationManager.getBundle().get(MyBundle.EXIT_WINDOW_MESSAGE.value),
                Utils.getDefaultLabelStyle(game.localizationManager.getSmallFont()));
        message.setTouchable(Touchable.disabled);
        message.setWrap(true);
        message.setAlignment(Align.center);

        this.unitPixel = new TextureRegionDrawable(new TextureRegion(atlas.findRegion(Assets.RegionName.UNIT_PIXEL.value)));
        ImageTextButton.ImageTextButtonStyle quitButtonStyle = Utils.getDefaultImageTextButtonStyle(
                game.localizationManager.getSmallFont(), null,
                unitPixel,
                null,
                null,
                UiTheme.BUTTON_BG_PURPLE);
        // Built like the quit style except that the last argument is null rather than
        // UiTheme.BUTTON_BG_PURPLE, so the two buttons differ only in that setting.
        ImageTextButton.ImageTextButtonStyle cancelButtonStyle = Utils.getDefaultImageTextButtonStyle(
                game.localizationManager.getSmallFont(), null,
                unitPixel,
                null,
                null,
                null);

        this.quit = new AbstractPopUpButton(game.localizationManager.getBundle().get(MyBundle.EXIT.value), quitButtonStyle);
        this.cancel = new AbstractPopUpButton(game.localizationManager.getBundle().get(MyBundle.CANCEL.value), cancelButtonStyle);

        quit.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.assets.playSound(Assets.SOUND_CLICK);
                // The window is hidden first; Gdx.app.exit only schedules shutdown, so the current
                // frame still finishes after this handler returns.
                hide(false);
                Gdx.app.exit();
            }
        });

        cancel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.assets.playSound(Assets.SOUND_CLICK);
                hide(false);
            }
        });

        hide(true);
    }

    public void refreshLocalization() {

        title.getStyle().font = myGame.localizationManager.getMediumFont();

        // Handing the same style back to setStyle rebuilds the label's font cache; only changing
        // style.font would keep the old font drawing.
        title.setStyle(title.getStyle());

        title.setText(myGame.localizationManager.getBundle().get(MyBundle.EXIT_WINDOW_TITLE.value));

        message.getStyle().font = myGame.localizationManager.getSmallFont();
        message.setStyle(message.getStyle());
        message.setText(myGame.localizationManager.getBundle().get(MyBundle.EXIT_WINDOW_MESSAGE.value));

        quit.getStyle().font = myGame.localizationManager.getSmallFont();
        quit.setStyle(quit.getStyle());
        quit.setText(myGame.localizationManager.getBundle().get(MyBundle.EXIT.value));

        cancel.getStyle().font = myGame.localizationManager.getSmallFont();
        cancel.setStyle(cancel.getStyle());
        cancel.setText(myGame.localizationManager.getBundle().get(MyBundle.CANCEL.value));

    }

    @Override
    protected void reconstruct() {
        super.reconstruct();

        // Resets the inherited flag after the superclass step, marking the window as rebuilt.
        requiresReconstruction = false;

        clearChildren();

        add(title).expandX().prefWidth(getWidth() * TITLE_WIDTH).pad(0f, 0f, 50f, 0f);
        row();

        // The message gets the full window width as its preferred width, and with wrapping on it
        // breaks into lines there; 70 units of bottom padding separate it from the buttons.
        add(message).expandX().prefWidth(getWidth()).pad(0f, 0f, 70f, 0f);
        row();

        add(getButtonsTableHorizontal(cancel, quit));

        pack();
        refreshPosition();

        // Runs after pack() and refreshPosition(), so it works with the packed size.
        addCloseButton();

    }

}
