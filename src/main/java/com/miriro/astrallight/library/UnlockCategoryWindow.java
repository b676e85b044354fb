/*
 * Shows a confirmation pop-up for unlocking a category, with a title, a message filled in with the
 * category's name and stardust price, and an unlock button. Callers pass the category through
 * setCategory and the work to do through setUnlockAction. Pressing unlock runs that action only
 * once a category has been set, and then hides the window. The window starts hidden, and
 * reconstruct lays out the title, message and button rows whenever the base window rebuilds it.
 */
package com.miriro.astrallight.library;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.miriro.astrallight.MyGame;
import com.miriro.astrallight.components.CategoryInfo;
import com.miriro.astrallight.enums.MyBundle;
import com.miriro.astrallight.utils.Assets;
import com.miriro.astrallight.utils.Utils;
import com.miriro.astrallight.utils.themes.UiTheme;

public class UnlockCategoryWindow extends AbstractWindow {

    /**
     * Last category given to setCategory; it stays null until then, and while it is null the
     * unlock button skips the action and only closes the window.
     */
    private CategoryInfo categoryInfo;
    /**
     * One-pixel atlas region wrapped as a drawable and passed to both button styles.
     */
    private TextureRegionDrawable unitPixel;
    private Label title;
    private Label message;
    private AbstractPopUpButton unlock;
    private AbstractPopUpButton cancel;
    /**
     * Callback run on unlock; setUnlockAction ignores null, so once set it can only be replaced by
     * another action.
     */
    private Runnable unlockAction;



    public UnlockCategoryWindow(final MyGame myGame) {
        super(myGame);

        Label.LabelStyle labelStyle = Utils.getDefaultLabelStyle(myGame.localizationManager.getMediumFont());
        title = new Label(myGame.localizationManager.getBundle().get(MyBundle.UNLOCK_CATEGORY_TITLE.value), labelStyle);
        title.setTouchable(Touchable.disabled);
        title.setAlignment(Align.center);

        labelStyle = Utils.getDefaultLabelStyle(myGame.localizationManager.getSmallFont());
        message = new Label(myGame.localizationManager.getBundle().get(MyBundle.UNLOCK_CATEGORY_MESSAGE.value), labelStyle);
        message.setTouchable(Touchable.disabled);
        message.setWrap(true);
        message.setAlignment(Align.center);

        TextureAtlas.AtlasRegion atlasRegion = atlas.findRegion(Assets.RegionName.UNIT_PIXEL.value);
        TextureRegion textureRegion = new TextureRegion(atlasRegion);
        unitPixel = new TextureRegionDrawable(textureRegion);

        // The unlock style gets the purple theme colour, while the cancel style below passes null
        // in that slot.
        ImageTextButton.ImageTextButtonStyle imageTextButtonStyle = Utils.getDefaultImageTextButtonStyle(myGame.localizationManager.getSmallFont(),
                null, unitPixel, null,
                null, UiTheme.BUTTON_BG_PURPLE);
        unlock = new AbstractPopUpButton(myGame.localizationManager.getBundle().get(MyBundle.UNLOCK.value), imageTextButtonStyle);

        imageTextButtonStyle = Utils.getDefaultImageTextButtonStyle(myGame.localizationManager.getSmallFont(),
                null, unitPixel, null,
                null, null);
        cancel = new AbstractPopUpButton(myGame.localizationManager.getBundle().get(MyBundle.CANCEL.value), imageTextButtonStyle);


        unlock.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                // The check is on categoryInfo and not on the action, so a click before
                // setCategory just closes the window.
                if (categoryInfo != null) {
                    unlockAction.run();
                }
                hide(false);
            }
        });

        cancel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                hide(false);
            }
        });



        hide(true);
    }

    public void setUnlockAction(Runnable unlockAction) {
        if (unlockAction == null) {
            return;
        }

        this.unlockAction = unlockAction;
    }

    /**
     * Null is ignored, which leaves the previous category and message in place.
     */
    public void setCategory(final CategoryInfo categoryInfo) {
        if (categoryInfo == null) {
            return;
        }

        this.categoryInfo = categoryInfo;
        final String modelMessage = myGame.localizationManager.getBundle().get(MyBundle.UNLOCK_CATEGORY_MESSAGE.value);
        // For a category whose localized name is Nebula and whose price is 150, the placeholders
        // become Nebula and 150; a template without them is shown unchanged, since replace finds
        // nothing to swap.
        final String localizedMessage = modelMessage.replace("{categoryName}", categoryInfo.getLocalizedName(myGame.localizationManager.getBundle().getLocale()))
                .replace("{categoryCost}", String.valueOf(categoryInfo.getStardustPrice()));
        message.setText(localizedMessage);
    }



    /**
     * Fonts are swapped by editing each widget's current style and passing it back to setStyle so
     * the widget applies the new font; the message is reset to the bundle template, with its
     * placeholders unfilled until setCategory runs again.
     */
    public void refreshLocalization() {
        title.getStyle().font = myGame.localizationManager.getMediumFont();
        title.setStyle(title.getStyle());
        title.setText(myGame.localizationManager.getBundle().get(MyBundle.UNLOCK_CATEGORY_TITLE.value));
        message.getStyle().font = myGame.localizationManager.getSmallFont();
        message.setStyle(message.getStyle());
        message.setText(myGame.localizationManager.getBundle().get(MyBundle.UNLOCK_CATEGORY_MESSAGE.value));
        unlock.getStyle().font = myGame.localizationManager.getSmallFont();
        unlock.setStyle(unlock.getStyle());
        unlock.setText(myGame.localizationManager.getBundle().get(MyBundle.UNLOCK.value));
        cancel.getStyle().font = myGame.localizationManager.getSmallFont();
        cancel.setStyle(cancel.getStyle());
        cancel.setText(myGame.localizationManager.getBundle().get(MyBundle.CANCEL.value));
    }


    @Override
    protected void reconstruct() {
        super.reconstruct();

        // Marks the layout as current before the children are cleared and added again in order.
        requiresReconstruction = false;
        clearChildren();

        /*
        |-------------------------------|
        |           Title               |
        |-------------------------------|
        |           Message             |
        |-------------------------------|
        |           Buttons             |
        |-------------------------------|
         */
        add(title).expandX().prefWidth(getWidth() * TITLE_WIDTH).pad(0,0,50,0);
        row();
        // The message spans the full window width so its wrapping has a width to fit; its larger
        // bottom pad sets it apart from the buttons.
        add(message).expandX().prefWidth(getWidth()).pad(0,0,70,0);
        row();
        add(getButtonsTableHorizontal(unlock));
        // pack sizes the window to its rows first, so refreshPosition places the finished size and
        // the close button sits on the completed layout.
        pack();
        refreshPosition();
        addCloseButton();
    }
}
