/*
 * A prompt asks the player to rate the app and offers three choices: rate now, maybe later, or
 * never. Each button logs its choice as an analytics event, plays the click sound and hides the
 * window. Rate now also opens the platform store page on Android or iOS. Never writes
 * RateMeStatus.NEVER to preferences. Touching outside the window does not dismiss it. display sets
 * a flag, readable through wasShownDuringSession, recording that the prompt has appeared.
 */
package com.miriro.astrallight.library;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.miriro.astrallight.MyGame;
import com.miriro.astrallight.enums.MyBundle;
import com.miriro.astrallight.enums.RateMeStatus;
import com.miriro.astrallight.utils.Assets;
import com.miriro.astrallight.utils.Utils;
import com.miriro.astrallight.utils.services.FirebaseServices;
import com.miriro.astrallight.utils.themes.UiTheme;

public class RateMeWindow extends AbstractWindow {

    private Label title, message;

    private TextureRegionDrawable unitPixel;

    private AbstractWindow.AbstractPopUpButton rateMe, maybeLater, never;

    /**
     * display sets this flag and nothing in this class clears it, so once the window is shown it
     * stays true for the lifetime of this window object.
     */
    private boolean wasShownDuringSession;

    public RateMeWindow(MyGame p_myGame) {
        super(p_myGame);

        // Outside touches are turned off, so a stray tap beside the popup cannot dismiss it
        // without a choice being logged.
        setCloseOnOutsideTouch(false);

        title = new Label(myGame.localizationManager.getBundle().get(MyBundle.RATE_ME_TITLE.value), Utils.getDefaultLabelStyle(myGame.localizationManager.getMediumFont()));
        title.setTouchable(Touchable.disabled);
        title.setAlignment(Align.center);
        message = new Label(myGame.localizationManager.getBundle().get(MyBundle.RATE_ME_MESSAGE.value), Utils.getDefaultLabelStyle(myGame.localizationManager.getSmallFont()));
        message.setTouchable(Touchable.disabled);
        message.setWrap(true);
        message.setAlignment(Align.center);

        // The unit pixel region is wrapped in a drawable once and shared by all three button
        // styles.
        TextureAtlas.AtlasRegion atlasRegion = atlas.findRegion(Assets.RegionName.UNIT_PIXEL.value);
        TextureRegion textureRegion = new TextureRegion(atlasRegion);
        unitPixel = new TextureRegionDrawable(textureRegion);

        rateMe = new AbstractWindow.AbstractPopUpButton(myGame.localizationManager.getBundle().get(MyBundle.RATE_NOW_OPTION.value),
                Utils.getDefaultImageTextButtonStyle(myGame.localizationManager.getSmallFont(), null, unitPixel, null, null, UiTheme.BUTTON_BG_PURPLE));
        maybeLater = new AbstractWindow.AbstractPopUpButton(myGame.localizationManager.getBundle().get(MyBundle.RATE_LATER_OPTION.value),
                Utils.getDefaultImageTextButtonStyle(myGame.localizationManager.getSmallFont(), null, unitPixel, null, null, UiTheme.BUTTON_BG_PURPLE));
        never = new AbstractWindow.AbstractPopUpButton(myGame.localizationManager.getBundle().get(MyBundle.RATE_NEVER_OPTION.value),
                Utils.getDefaultImageTextButtonStyle(myGame.localizationManager.getSmallFont(), null, unitPixel, null, null, UiTheme.BUTTON_BG_PURPLE));

        // The analytics event is logged first, so the choice is recorded even on platforms where
        // no store page opens.
        rateMe.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.RATE_ME_POPUP_EVENT.value, "rate me");
                // On any other application type, such as desktop, no link is opened; the window
                // still plays the sound and closes.
                if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
                    Gdx.net.openURI("https://play.google.com/store/apps/details?id=YOUR_PACKAGE_NAME");
                }else if (Gdx.app.getType().equals(Application.ApplicationType.iOS)) {
                    Gdx.net.openURI("https://apps.apple.com/app/idYOUR_APP_ID");
                }
                myGame.assets.playSound(Assets.SOUND_CLICK);
                hide(false);
            }
        });

        maybeLater.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Maybe later only logs and closes. Nothing is persisted, so the stored rate-me
                // status is left as it was.
                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.RATE_ME_POPUP_EVENT.value, "maybe later");
                myGame.assets.playSound(Assets.SOUND_CLICK);
                hide(false);
            }
        });

        never.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.RATE_ME_POPUP_EVENT.value, "never");
                // Only this button writes a status, and it writes it before the window hides.
                myGame.preferences.setRateMeStatus(RateMeStatus.NEVER);
                myGame.assets.playSound(Assets.SOUND_CLICK);
                hide(false);
            }
        });

        // The window starts hidden; display must be called to show it.
        hide(true);
    }

    public boolean wasShownDuringSession() {
        return wasShownDuringSession;
    }

    @Override
    public void display() {
        super.display();
        wasShownDuringSession = true;
    }

    /**
     * Fonts are reapplied before text on every actor. Each style's font is changed in place and
     * the style is passed back to setStyle so the actor uses the new font.
     */
    public void refreshLocalization() {
        title.getStyle().font = myGame.localizationManager.getMediumFont();
        title.setStyle(title.getStyle());
        title.setText(myGame.localizationManager.getBundle().get(MyBundle.RATE_ME_TITLE.value));

        message.getStyle().font = myGame.localizationManager.getSmallFont();
        message.setStyle(message.getStyle());
        message.setText(myGame.localizationManager.getBundle().get(MyBundle.RATE_ME_MESSAGE.value));

        rateMe.getStyle().font = myGame.localizationManager.getSmallFont();
        rateMe.setStyle(rateMe.getStyle());
        rateMe.setText(myGame.localizationManager.getBundle().get(MyBundle.RATE_NOW_OPTION.value));

        maybeLater.getStyle().font = myGame.localizationManager.getSmallFont();
        maybeLater.setStyle(maybeLater.getStyle());
        maybeLater.setText(myGame.localizationManager.getBundle().get(MyBundle.RATE_LATER_OPTION.value));

        never.getStyle().font = myGame.localizationManager.getSmallFont();
        never.setStyle(never.getStyle());
        never.setText(myGame.localizationManager.getBundle().get(MyBundle.RATE_NEVER_OPTION.value));
    }

    @Override
    protected void reconstruct() {
        super.reconstruct();
        // The flag is cleared before the rows are rebuilt, marking the layout as current for the
        // window's present size.
        requiresReconstruction = false;
        // clearChildren drops the previous rows so the cells below are not added a second time.
        clearChildren();

        // The title is limited to TITLE_WIDTH of the window width, while the message may use the
        // full width. Bottom paddings of 50 and 70 separate title, message and buttons.
        add(title).expandX().prefWidth(getWidth() * TITLE_WIDTH).padBottom(50f);
        row();
        add(message).expandX().prefWidth(getWidth()).padBottom(70f);
        row();
        // The three buttons are stacked vertically in the order rate now, maybe later, never.
        // Unlike the other windows in this package, this reconstruct does not call addCloseButton.
        add(getButtonsTableVertical(rateMe, maybeLater, never));

        // pack sizes the window to its content before refreshPosition places it.
        pack();
        refreshPosition();
    }
}
