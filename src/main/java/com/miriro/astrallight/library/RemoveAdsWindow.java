/*
 * A popup offers ad removal with a title, a wrapped message, a store button with a store icon, and
 * a close button. The store button logs a remove analytics event and, when the current screen is a
 * GameScreen, asks that screen to transition to the store before hiding. The close button logs a
 * close event and hides. refreshLocalization reapplies fonts and texts after a language change,
 * and reconstruct rebuilds the layout at the current window size.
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
import com.miriro.astrallight.screens.GameScreen;
import com.miriro.astrallight.utils.Assets;
import com.miriro.astrallight.utils.Utils;
import com.miriro.astrallight.utils.services.FirebaseServices;
import com.miriro.astrallight.utils.themes.UiTheme;

public class RemoveAdsWindow extends AbstractWindow {

    private Label title, message;

    TextureRegionDrawable storeDrawable, unitPixel;

    private AbstractWindow.AbstractPopUpButton store, close;

    public RemoveAdsWindow(MyGame p_myGame) {
        super(p_myGame);

        title = new Label(myGame.localizationManager.getBundle().get(MyBundle.REMOVE_ADS_WINDOW_TITLE.value), Utils.getDefaultLabelStyle(myGame.localizationManager.getMediumFont()));
        title.setTouchable(Touchable.disabled);
        title.setAlignment(Align.center);
        message = new Label(myGame.localizationManager.getBundle().get(MyBundle.REMOVE_ADS_WINDOW_MESSAGE.value), Utils.getDefaultLabelStyle(myGame.localizationManager.getSmallFont()));
        message.setTouchable(Touchable.disabled);
        message.setWrap(true);
        message.setAlignment(Align.center);

        // storeDrawable goes only into the store button's style; the close button passes null in
        // that position.
        storeDrawable = new TextureRegionDrawable(new TextureRegion(atlas.findRegion(Assets.RegionName.STORE_IMAGE.value)));
        // The unit pixel drawable is shared by both button styles.
        unitPixel = new TextureRegionDrawable(new TextureRegion(atlas.findRegion(Assets.RegionName.UNIT_PIXEL.value)));

        store = new AbstractWindow.AbstractPopUpButton(myGame.localizationManager.getBundle().get(MyBundle.REMOVE_ADS_BUTTON.value), Utils.getDefaultImageTextButtonStyle(myGame.localizationManager.getSmallFont(), storeDrawable, unitPixel, null, null, UiTheme.BUTTON_BG_PURPLE));
        // The last style argument is null here, where the store button passes
        // UiTheme.BUTTON_BG_PURPLE.
        close = new AbstractWindow.AbstractPopUpButton(myGame.localizationManager.getBundle().get(MyBundle.CLOSE.value), Utils.getDefaultImageTextButtonStyle(myGame.localizationManager.getSmallFont(), null, unitPixel, null, null, null));

        store.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The sound plays before the analytics call and the screen check, so the click is
                // heard whatever screen is active.
                myGame.assets.playSound(Assets.SOUND_CLICK);

                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.REMOVE_ADS_POPUP_EVENT.value, "remove");

                // On any screen other than GameScreen, the click only logs, plays the sound and
                // hides; no store transition happens.
                if (myGame.getScreen() instanceof GameScreen) {
                    GameScreen gameScreen = (GameScreen)myGame.getScreen();

                    // transition to store
                    gameScreen.transitionToStore();
                }

                // The window hides after the transition has been requested, on every path through
                // this handler.
                hide(false);
            }
        });

        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The close choice is logged before the sound and the hide, matching the order
                // used by the store button.
                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.REMOVE_ADS_POPUP_EVENT.value, "close");

                myGame.assets.playSound(Assets.SOUND_CLICK);
                hide(false);
            }
        });

        // The window starts hidden until the base class is asked to display it.
        hide(true);
    }

    /**
     * Each actor gets its new font through its style before its text changes, so the text is laid
     * out with the font for the new language.
     */
    public void refreshLocalization() {
        title.getStyle().font = myGame.localizationManager.getMediumFont();
        title.setStyle(title.getStyle());
        title.setText(myGame.localizationManager.getBundle().get(MyBundle.REMOVE_ADS_WINDOW_TITLE.value));

        message.getStyle().font = myGame.localizationManager.getSmallFont();
        message.setStyle(message.getStyle());
        message.setText(myGame.localizationManager.getBundle().get(MyBundle.REMOVE_ADS_WINDOW_MESSAGE.value));

        store.getStyle().font = myGame.localizationManager.getSmallFont();
        store.setStyle(store.getStyle());
        store.setText(myGame.localizationManager.getBundle().get(MyBundle.REMOVE_ADS_BUTTON.value));

        close.getStyle().font = myGame.localizationManager.getSmallFont();
        close.setStyle(close.getStyle());
        close.setText(myGame.localizationManager.getBundle().get(MyBundle.CLOSE.value));
    }

    @Override
    protected void reconstruct() {
        super.reconstruct();
        requiresReconstruction = false;
        // clearChildren also removes the close button added earlier, so each rebuild starts from
        // an empty window.
        clearChildren();

        // The title is limited to TITLE_WIDTH of the window width. Its 50 bottom padding and the
        // message's 70 separate the three rows.
        add(title).expandX().prefWidth(getWidth() * TITLE_WIDTH).pad(0f, 0f, 50f, 0f);
        row();
        add(message).expandX().prefWidth(getWidth()).pad(0f, 0f, 70f, 0f);
        row();
        // Only the store button is placed in the horizontal button row.
        add(getButtonsTableHorizontal(store));

        pack();
        refreshPosition();
        // addCloseButton runs after pack and refreshPosition, once the window's final size and
        // position are set.
        addCloseButton();
    }
}
