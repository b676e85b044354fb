/*
 * Shows a popup with a caller-supplied title and message and a single close button. Callers fill
 * the text with setTitle and setMessage. refreshLocalization only swaps fonts and the button
 * caption, so it leaves that text as it is. reconstruct lays out the title, the wrapped message
 * and the button table in three rows, packs the window and then adds the close button. Clicking
 * close plays the click sound and calls hide(false).
 */
package com.miriro.astrallight.library;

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

//BasicMessageWindow is a window that displays a basic message
//Has a title, a message, and a button to close
public class BasicMessageWindow extends AbstractWindow {

    private Label title, message;

    TextureRegionDrawable unitPixel;

    private AbstractPopUpButton close;

    public BasicMessageWindow(MyGame game) {
        super(game);

        // Starts with empty text; only setTitle changes it, and refreshLocalization never resets
        // it.
        this.title = new Label("", Utils.getDefaultLabelStyle(game.localizationManager.getMediumFont()));
        title.setTouchable(Touchable.disabled);
        title.setAlignment(Align.center);

        this.message = new Label("", Utils.getDefaultLabelStyle(game.localizationManager.getSmallFont()));
        message.setTouchable(Touchable.disabled);
        // Wrapping matters because reconstruct gives the message cell the whole window width as
        // its preferred width, so long text breaks into lines at that width.
        message.setWrap(true);
        message.setAlignment(Align.center);

        this.unitPixel = new TextureRegionDrawable(new TextureRegion(atlas.findRegion(Assets.RegionName.UNIT_PIXEL.value)));
        ImageTextButton.ImageTextButtonStyle closeButtonStyle = Utils.getDefaultImageTextButtonStyle(
                game.localizationManager.getSmallFont(), null,
                unitPixel,
                null,
                null,
                UiTheme.BUTTON_BG_PURPLE);

        this.close = new AbstractPopUpButton(game.localizationManager.getBundle().get(MyBundle.CLOSE.value), closeButtonStyle);
        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.assets.playSound(Assets.SOUND_CLICK);
                hide(false);
            }
        });

        // Called with true at the end of construction, while the close click passes false.
        hide(true);
    }

    public void refreshLocalization() {

        title.getStyle().font = myGame.localizationManager.getMediumFont();
        // Passing the same style back is what makes the label use the new font, since a libGDX
        // Label rebuilds its font cache in setStyle; editing style.font alone leaves the old font
        // drawing.
        title.setStyle(title.getStyle());

        message.getStyle().font = myGame.localizationManager.getSmallFont();
        message.setStyle(message.getStyle());

        close.getStyle().font = myGame.localizationManager.getSmallFont();
        close.setStyle(close.getStyle());
        close.setText(myGame.localizationManager.getBundle().get(MyBundle.CLOSE.value));

    }

    @Override
    protected void reconstruct() {
        super.reconstruct();

        requiresReconstruction = false;

        // Drops the cells from any earlier build, so repeated reconstruction does not stack
        // duplicate rows.
        clearChildren();

        // Padding order is top, left, bottom, right, so this leaves 50 units under the title; the
        // message row below leaves 70 above the buttons.
        add(title).expandX().prefWidth(getWidth() * TITLE_WIDTH).pad(0f, 0f, 50f, 0f);
        row();

        add(message).expandX().prefWidth(getWidth()).pad(0f, 0f, 70f, 0f);
        row();

        add(getButtonsTableHorizontal(close));

        pack();
        refreshPosition();

        addCloseButton();

    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    public void setMessage(String message) {
        this.message.setText(message);
    }

}
