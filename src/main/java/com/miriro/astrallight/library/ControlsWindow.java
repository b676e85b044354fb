/*
 * Shows a help popup that explains two touch gestures, each as a picture with a caption
 * underneath. All text comes from the localization bundle at construction. refreshLocalization
 * reloads both the fonts and the strings, so a language change shows up without rebuilding the
 * window. reconstruct builds a two-column table: a title spanning both columns, then the rotation
 * and spin images side by side, then their captions beneath them. The close button plays the click
 * sound and calls hide(false).
 */
package com.miriro.astrallight.library;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.astrallight.MyGame;
import com.miriro.astrallight.enums.MyBundle;
import com.miriro.astrallight.utils.Assets;
import com.miriro.astrallight.utils.Utils;
import com.miriro.astrallight.utils.themes.UiTheme;

public class ControlsWindow extends AbstractWindow {

    private Label title, rotateLabel, spinLabel;
    private Image rotationImage, spinImage;

    TextureRegionDrawable unitPixel;

    private AbstractPopUpButton close;

    public ControlsWindow(MyGame game) {
        super(game);

        this.title = new Label(game.localizationManager.getBundle().get(MyBundle.CONTROLS_WINDOW_TITLE.value),
                Utils.getDefaultLabelStyle(game.localizationManager.getMediumFont()));
        title.setTouchable(Touchable.disabled);
        title.setAlignment(Align.center);

        this.rotateLabel = new Label(game.localizationManager.getBundle().get(MyBundle.CONTROLS_WINDOW_ROTATE_LABEL.value),
                Utils.getDefaultLabelStyle(game.localizationManager.getSmallFont()));
        rotateLabel.setTouchable(Touchable.disabled);
        // Wrapped so a long caption breaks across lines within its own column instead of widening
        // the table.
        rotateLabel.setWrap(true);
        rotateLabel.setAlignment(Align.center);

        this.spinLabel = new Label(game.localizationManager.getBundle().get(MyBundle.CONTROLS_WINDOW_SPIN_LABEL.value),
                Utils.getDefaultLabelStyle(game.localizationManager.getSmallFont()));
        spinLabel.setTouchable(Touchable.disabled);
        spinLabel.setWrap(true);
        spinLabel.setAlignment(Align.center);

        // Scaling.fit scales each gesture picture to fit its cell while keeping its aspect ratio.
        this.rotationImage = new Image(new TextureRegionDrawable(new TextureRegion(atlas.findRegion(Assets.RegionName.ROTATION_GESTURE.value))), Scaling.fit);
        this.spinImage = new Image(new TextureRegionDrawable(new TextureRegion(atlas.findRegion(Assets.RegionName.SPIN_GESTURE.value))), Scaling.fit);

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

        hide(true);
    }

    public void refreshLocalization() {

        title.getStyle().font = myGame.localizationManager.getMediumFont();
        // Handing the same style back makes the label rebuild its font cache from the new font;
        // changing style.font alone would leave the old font in use.
        title.setStyle(title.getStyle());
        title.setText(myGame.localizationManager.getBundle().get(MyBundle.CONTROLS_WINDOW_TITLE.value));

        rotateLabel.getStyle().font = myGame.localizationManager.getSmallFont();
        rotateLabel.setStyle(rotateLabel.getStyle());
        rotateLabel.setText(myGame.localizationManager.getBundle().get(MyBundle.CONTROLS_WINDOW_ROTATE_LABEL.value));

        spinLabel.getStyle().font = myGame.localizationManager.getSmallFont();
        spinLabel.setStyle(spinLabel.getStyle());
        spinLabel.setText(myGame.localizationManager.getBundle().get(MyBundle.CONTROLS_WINDOW_SPIN_LABEL.value));

        close.getStyle().font = myGame.localizationManager.getSmallFont();
        close.setStyle(close.getStyle());
        close.setText(myGame.localizationManager.getBundle().get(MyBundle.CLOSE.value));
    }

    @Override
    protected void reconstruct() {
        super.reconstruct();

        requiresReconstruction = false;

        // Removes the previous cells so each rebuild starts from an empty table.
        clearChildren();

        // colspan(2) lets the title sit over both gesture columns; padding is top, left, bottom,
        // right, giving 70 units beneath it.
        add(title).colspan(2).expandX().prefWidth(getWidth() * TITLE_WIDTH).pad(0f, 0f, 70f, 0f);
        row();

        // Each image gets 60 units on either side, so the two columns sit at least 120 units
        // apart, with 25 units above the captions.
        add(rotationImage).pad(0f, 60f, 25f, 60f);
        add(spinImage).pad(0f, 60f, 25f, 60f);
        row();

        // growX fills the column width so wrapping has a fixed width to break at. Top alignment
        // keeps both captions starting on the same line when one wraps to more lines than the
        // other.
        add(rotateLabel).growX().pad(0f, 60f, 70f, 60f).align(Align.top);
        add(spinLabel).growX().pad(0f, 60f, 70f, 60f).align(Align.top);

        // Sizes the window to its content's preferred size before it is repositioned.
        pack();
        refreshPosition();

        addCloseButton();

    }
}
