/*
 * Pop-up offering a rewarded video ad in return for either hints or stardust, chosen by a mode
 * value. Each watch-ad button asks the ad service to play a video, passing a reward type and one
 * shared listener. When the reward is earned, the listener adds the configured amount to the
 * stored hint count or currency balance, refreshes the displayed counts and shows a toast. The
 * same toast reports an ad that is still loading; it is added again on every layout rebuild and
 * hidden whenever the window hides. Button captions come from the reward config through
 * refreshConfig.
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
import com.miriro.astrallight.enums.DeviceOrientation;
import com.miriro.astrallight.enums.MyBundle;
import com.miriro.astrallight.utils.Assets;
import com.miriro.astrallight.utils.GlobalConstants;
import com.miriro.astrallight.utils.Utils;
import com.miriro.astrallight.utils.listeners.RewardedAdEventListener;
import com.miriro.astrallight.utils.services.GoogleAdsServices;
import com.miriro.astrallight.utils.themes.UiTheme;

public class WatchAdsWindow extends AbstractWindow {
    private int mode = 0;       // 0 = Hint; 1 = Stardust
    private TextureRegionDrawable unitPixel;
    private TextureRegionDrawable watchAdDrawable;
    /**
     * Toast for reward and loading feedback; it must exist before the constructor's final hide
     * call, because the overridden hide also hides it.
     */
    private BasicMessageToast basicMessageToast;
    /**
     * One listener is handed to the ad service for both reward types and tells them apart by the
     * type it receives.
     */
    private RewardedAdEventListener rewardedAdEventListener;
    private Label title;
    private Label message;
    private AbstractPopUpButton addHints;
    private AbstractPopUpButton addStardust;
    private AbstractPopUpButton close;
    /**
     * Pause menu whose hint and currency displays are refreshed after each reward.
     */
    private PauseMenuWindow pauseMenuWindow;




    public WatchAdsWindow(final MyGame myGame, PauseMenuWindow pauseMenuWindow) {
        super(myGame);

        this.pauseMenuWindow = pauseMenuWindow;

        rewardedAdEventListener = new RewardedAdEventListener() {
            @Override
            public void onUserDidEarnReward(GoogleAdsServices.RewardType rewardType) {
                super.onUserDidEarnReward(rewardType);

                // Stardust goes straight into the stored balance; e.g. a balance of 40 with a
                // configured reward of 25 becomes 65, and the toast shows 25 in place of {count}.
                if (rewardType == GoogleAdsServices.RewardType.STARDUST) {
                    basicMessageToast.setText(myGame.localizationManager.getBundle().get(MyBundle.REWARD_AD_STARDUST_MESSAGE.value).replace("{count}", String.valueOf(GlobalConstants.getInstance().rewardedAdConfig.getStardustReward())));
                    myGame.preferences.setCurrencyBalance(myGame.preferences.getCurrencyBalance() + GlobalConstants.getInstance().rewardedAdConfig.getStardustReward());
                } else if (rewardType == GoogleAdsServices.RewardType.HINT) {
                    basicMessageToast.setText(myGame.localizationManager.getBundle().get(MyBundle.REWARD_AD_HINT_MESSAGE.value).replace("{count}", String.valueOf(GlobalConstants.getInstance().rewardedAdConfig.getHintReward())));
                    myGame.preferences.setNumberOfHints(myGame.preferences.getNumberOfHints() + GlobalConstants.getInstance().rewardedAdConfig.getHintReward());
                    myGame.gameScreen.refreshHintCount();
                }
                // The pause menu balances are refreshed after every reward, whichever branch ran.
                pauseMenuWindow.refreshHintAndCurrencyBalances();
                basicMessageToast.show();
            }

            @Override
            public void onTriedToShowAdButVideoIsLoading() {
                super.onTriedToShowAdButVideoIsLoading();
                basicMessageToast.setText(myGame.localizationManager.getBundle().get(MyBundle.REWARD_AD_IS_LOADING.value));
                basicMessageToast.show();
            }
        };

        String titleText = myGame.localizationManager.getBundle().get(MyBundle.HINT_WINDOW_TITLE.value);
        Label.LabelStyle labelStyle = Utils.getDefaultLabelStyle(myGame.localizationManager.getMediumFont());
        title = new Label(titleText, labelStyle);
        title.setTouchable(Touchable.disabled);
        title.setAlignment(Align.center);

        labelStyle = Utils.getDefaultLabelStyle(myGame.localizationManager.getSmallFont());
        message = new Label("", labelStyle);
        message.setTouchable(Touchable.disabled);
        message.setWrap(true);
        message.setAlignment(Align.center);

        TextureAtlas.AtlasRegion atlasRegion = atlas.findRegion(Assets.RegionName.UNIT_PIXEL.value);
        TextureRegion textureRegion = new TextureRegion(atlasRegion);
        unitPixel = new TextureRegionDrawable(textureRegion);

        atlasRegion = atlas.findRegion(Assets.RegionName.WATCH_AD_ICON.value);
        textureRegion = new TextureRegion(atlasRegion);
        watchAdDrawable = new TextureRegionDrawable(textureRegion);

        // Both watch-ad buttons get the ad icon and the purple theme colour, while the close
        // button gets neither.
        ImageTextButton.ImageTextButtonStyle imageTextButtonStyle = Utils.getDefaultImageTextButtonStyle(myGame.localizationManager.getSmallFont(),
                watchAdDrawable, unitPixel, null,
                null, UiTheme.BUTTON_BG_PURPLE);
        // Caption left empty here and filled by refreshConfig at the end of the constructor.
        addHints = new AbstractPopUpButton("", imageTextButtonStyle);

        imageTextButtonStyle = Utils.getDefaultImageTextButtonStyle(myGame.localizationManager.getSmallFont(),
                watchAdDrawable, unitPixel, null,
                null, UiTheme.BUTTON_BG_PURPLE);
        addStardust = new AbstractPopUpButton("", imageTextButtonStyle);

        final String closeText = myGame.localizationManager.getBundle().get(MyBundle.CLOSE.value);

        imageTextButtonStyle = Utils.getDefaultImageTextButtonStyle(myGame.localizationManager.getSmallFont(),
                null, unitPixel, null,
                null, null);
        close = new AbstractPopUpButton(closeText, imageTextButtonStyle);

        basicMessageToast = new BasicMessageToast(myGame);


        addHints.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                // No reward is granted here; it arrives only when the service calls
                // onUserDidEarnReward on the listener.
                myGame.googleAdsServices.tryToShowRewardedVideoAd(GoogleAdsServices.RewardType.HINT, rewardedAdEventListener);
            }
        });

        addStardust.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                myGame.googleAdsServices.tryToShowRewardedVideoAd(GoogleAdsServices.RewardType.STARDUST, rewardedAdEventListener);
            }
        });


        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                hide(false);
            }
        });

        // Captions are set before the first hide; hide(true) works here only because
        // basicMessageToast was created above.
        refreshConfig();
        hide(true);
    }


    /**
     * Any value other than 0 acts as stardust for both the title and the chosen button. Passing
     * the current mode does nothing, so setMode(0) on a new window keeps the hint title from the
     * constructor without a rebuild.
     */
    public void setMode(final int mode) {
        if (mode != this.mode) {
            this.mode = mode;

            title.setText(mode == 0 ? myGame.localizationManager.getBundle().get(MyBundle.HINT_WINDOW_TITLE.value) :
                    myGame.localizationManager.getBundle().get(MyBundle.STARDUST_WINDOW_TITLE.value));
            reconstruct();
        }
    }

    /**
     * Call after the reward config changes; e.g. a hint reward of 3 puts 3 in place of {count} in
     * the hint caption.
     */
    public void refreshConfig() {
        addHints.setText(myGame.localizationManager.getBundle().get(MyBundle.HINT_WINDOW_WATCH_AD.value).replace("{count}", String.valueOf(GlobalConstants.getInstance().rewardedAdConfig.getHintReward())));
        addStardust.setText(myGame.localizationManager.getBundle().get(MyBundle.STARDUST_WINDOW_WATCH_AD.value).replace("{count}", String.valueOf(GlobalConstants.getInstance().rewardedAdConfig.getStardustReward())));
    }

    @Override
    public void hide(boolean immediately) {
        // The toast is hidden too, so a reward or loading message does not stay on screen after
        // the window closes.
        super.hide(immediately);
        basicMessageToast.hide();
    }

    /**
     * Fonts are replaced by editing each current style and passing it back through setStyle so the
     * widget applies it; the captions are rebuilt by refreshConfig, and the title follows the
     * current mode.
     */
    public void refreshLocalization() {
        title.getStyle().font = myGame.localizationManager.getMediumFont();
        title.setStyle(title.getStyle());
        title.setText(mode == 0 ? myGame.localizationManager.getBundle().get(MyBundle.HINT_WINDOW_TITLE.value) :
                myGame.localizationManager.getBundle().get(MyBundle.STARDUST_WINDOW_TITLE.value));
        addHints.getStyle().font = myGame.localizationManager.getSmallFont();
        addHints.setStyle(addHints.getStyle());
        addStardust.getStyle().font = myGame.localizationManager.getSmallFont();
        addStardust.setStyle(addStardust.getStyle());
        refreshConfig();
        close.getStyle().font = myGame.localizationManager.getSmallFont();
        close.setStyle(close.getStyle());
        close.setText(myGame.localizationManager.getBundle().get(MyBundle.CLOSE.value));
        basicMessageToast.getStyle().font = myGame.localizationManager.getSmallFont();
        basicMessageToast.setStyle(basicMessageToast.getStyle());
    }


    @Override
    protected void reconstruct() {
        super.reconstruct();

        requiresReconstruction = false;
        // clearChildren also removes the toast, which is why it is added back after the close
        // button.
        clearChildren();

        /*
        |-------------------------------|
        |            Title              |
        |-------------------------------|
        |        Watch ad button        |
        |-------------------------------|
         */
        add(title).pad(0,0,50,0);
        row();

        // Only the button for the current mode is laid out.
        add(getButtonsTableVertical(mode == 0 ? addHints : addStardust));
        pack();
        refreshPosition();
        addCloseButton();

        // Added as a child of the window, so the end position below is in window coordinates.
        addActor(basicMessageToast);
        // -getY() is the parent's origin measured from the window's bottom edge, so the toast ends
        // 40% (landscape) or 30% (portrait) of the way down toward it; e.g. a window at y 500
        // gives -200 or -150.
        if (MyGame.currentOrientation == DeviceOrientation.LANDSCAPE) {
            basicMessageToast.setEndPos(getWidth() / 2.0f, (-getY()) * 0.4f);
        } else {
            basicMessageToast.setEndPos(getWidth() / 2.0f, (-getY()) * 0.3f);
        }
        // Called after setEndPos so the toast is placed using the new end point.
        basicMessageToast.refreshPosition();
    }
}
