/*
 * A two-step ad-consent pop-up built on the shared window base. The constructor creates every
 * label and button once, wires their click listeners, lays out step 1 and starts hidden. In step
 * 1, the targeted or untargeted button stores the status in preferences, informs the ads service,
 * logs an analytics event and rebuilds the table as step 2. Step 2 shows a decision message with a
 * close button, then asks the game to load and show ads. currentStep records which layout is on
 * screen, so reconstruct can rebuild the same content, while display always restarts at step 1.
 */
package com.miriro.astrallight.library;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.miriro.astrallight.MyGame;
import com.miriro.astrallight.enums.DeviceOrientation;
import com.miriro.astrallight.enums.GDPRStatus;
import com.miriro.astrallight.enums.MyBundle;
import com.miriro.astrallight.screens.GameScreen;
import com.miriro.astrallight.utils.Assets;
import com.miriro.astrallight.utils.LocalizationManager;
import com.miriro.astrallight.utils.Utils;
import com.miriro.astrallight.utils.services.FirebaseServices;
import com.miriro.astrallight.utils.themes.UiTheme;

public class GDPRConsentWindow extends AbstractWindow {

    /**
     * fontScaleDefault shrinks the wrapped small-font texts (messageA, messageC, messageStep2 and
     * the link label) to 93%. fontScaleBigger keeps the bold messageB at full scale, so that
     * paragraph stands out.
     */
    private float fontScaleDefault = 0.93f;
    private float fontScaleBigger = 1f;

    //<editor-fold desc="PRIVATE VARIABLES">
    // Labels
    private Label title;
    private Label messageA;
    private Label messageB;
    private Label messageC;
    /**
     * Holds the step-2 text. goToStep2 overwrites it, and reconstruct reads it back to rebuild
     * step 2, so this label is the only place the chosen decision message is kept between
     * rebuilds.
     */
    private Label messageStep2;
    private TextButton learnMoreLink;
    // Buttons
    private TextureRegionDrawable unitPixel;
    /**
     * targeted, untargeted and payAdFree are added only in step 1. close is added only in step 2.
     */
    private AbstractWindow.AbstractPopUpButton targeted;
    private AbstractWindow.AbstractPopUpButton untargeted;
    private AbstractWindow.AbstractPopUpButton payAdFree;
    private AbstractWindow.AbstractPopUpButton close;
    // Variables
    private int currentStep;
    //</editor-fold>

    public GDPRConsentWindow(MyGame myGame) {
        super(myGame);
        // The window is told not to close on outside touches. In this class, hide is reached only
        // through the close button in step 2 and through the pay button when the parent is the
        // pause menu.
        setCloseOnOutsideTouch(false);

        //<editor-fold desc="LABELS">

        title = new Label(myGame.localizationManager.getBundle().get(MyBundle.GDPR_TITLE.value), Utils.getDefaultLabelStyle(
                myGame.localizationManager.getMediumFont()));

        // Labels are made untouchable so they neither receive nor consume touch events.
        title.setTouchable(Touchable.disabled);
        title.setAlignment(Align.center);

        messageA = new Label(myGame.localizationManager.getBundle().get(MyBundle.GDPR_INTRO_MESSAGE_A.value), Utils.getDefaultLabelStyle(
                myGame.localizationManager.getSmallFont()));

        messageA.setTouchable(Touchable.disabled);
        // Wrapping lets the text break across lines at the cell width that the layout methods set
        // with prefWidth. Without it, the label would size itself to one long line.
        messageA.setWrap(true);
        messageA.setAlignment(Align.center);
        messageA.setFontScale(fontScaleDefault);

        messageB = new Label(myGame.localizationManager.getBundle().get(MyBundle.GDPR_INTRO_MESSAGE_B.value), Utils.getDefaultLabelStyle(
                myGame.localizationManager.getSmallFontBoldGdpr()));

        messageB.setTouchable(Touchable.disabled);
        messageB.setWrap(true);
        messageB.setAlignment(Align.center);
        messageB.setFontScale(fontScaleBigger);

        messageC = new Label(myGame.localizationManager.getBundle().get(MyBundle.GDPR_INTRO_MESSAGE_C.value), Utils.getDefaultLabelStyle(
                myGame.localizationManager.getSmallFont()));

        messageC.setTouchable(Touchable.disabled);
        messageC.setWrap(true);
        messageC.setAlignment(Align.center);
        messageC.setFontScale(fontScaleDefault);

        messageStep2 = new Label(myGame.localizationManager.getBundle().get(MyBundle.GDPR_DECISION_MESSAGE_NON_TARGETED.value),
                Utils.getDefaultLabelStyle(myGame.localizationManager.getSmallFont()));

        messageStep2.setTouchable(Touchable.disabled);
        messageStep2.setWrap(true);
        messageStep2.setAlignment(Align.center);
        messageStep2.setFontScale(fontScaleDefault);

        learnMoreLink = new TextButton(
                myGame.localizationManager.getBundle().get(MyBundle.GDPR_PRIVACY_POLICY_LINK.value), Utils.getDefaultTextButtonStyle(
                myGame.localizationManager.getSmallFont(), null,
                null, UiTheme.HYPER_LINK));

        // The link text wraps like the messages, so a long localized string stays within the
        // window width.
        learnMoreLink.getLabel().setWrap(true);
        learnMoreLink.getLabel().setFontScale(fontScaleDefault);
        //</editor-fold>

        //<editor-fold desc="BUTTONS">
        TextureAtlas.AtlasRegion atlasRegion = atlas.findRegion(Assets.RegionName.UNIT_PIXEL.value);
        // The atlas region is wrapped as a plain TextureRegion before being turned into a
        // drawable.
        TextureRegion textureRegion = new TextureRegion(atlasRegion);
        this.unitPixel = new TextureRegionDrawable(textureRegion);
        String taButtonTitle = myGame.localizationManager.getBundle().get(MyBundle.GDPR_CONSENT_TARGETED_ADS.value);
        this.targeted = new AbstractPopUpButton(taButtonTitle, Utils.getDefaultImageTextButtonStyle(
                myGame.localizationManager.getSmallFont(), null, this.unitPixel,
                null, null, UiTheme.BUTTON_BG_PURPLE));

        String uaButtonTitle = myGame.localizationManager.getBundle().get(MyBundle.GDPR_CONSENT_NON_TARGETED_ADS.value);
        this.untargeted = new AbstractPopUpButton(uaButtonTitle, Utils.getDefaultImageTextButtonStyle(
                myGame.localizationManager.getSmallFont(), null, this.unitPixel,
                null, null, UiTheme.BUTTON_BG_PURPLE));

        String paButtonTitle = myGame.localizationManager.getBundle().get(MyBundle.GDPR_PAY_FOR_APP.value);
        this.payAdFree = new AbstractPopUpButton(paButtonTitle, Utils.getDefaultImageTextButtonStyle(
                myGame.localizationManager.getSmallFont(), null, this.unitPixel,
                null, null, UiTheme.BUTTON_BG_PURPLE));

        String closeButtonTitle = myGame.localizationManager.getBundle().get(MyBundle.CLOSE.value);
        this.close = new AbstractPopUpButton(closeButtonTitle, Utils.getDefaultImageTextButtonStyle(
                myGame.localizationManager.getSmallFont(), null, this.unitPixel,
                null, null, UiTheme.BUTTON_BG_PURPLE));

        this.targeted.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The status is saved to preferences before the ads service is updated and before
                // step 2 is shown. refreshLocalization later reads this stored value to choose the
                // step-2 text, so saving first keeps the two in agreement.
                myGame.assets.playSound(Assets.SOUND_CLICK);
                // Store preference
                myGame.preferences.setGdprConsentStatus(GDPRStatus.PERSONALIZED.value);
                myGame.googleAdsServices.setPersonalizedStatus(true);
                //Firebase analytics
                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.GDPR_POPUP_EVENT.value,
                        "targetedAds");
                // Send to next step
                String whatToShow = myGame.localizationManager.getBundle().get(MyBundle.GDPR_DECISION_MESSAGE_TARGETED.value);
                goToStep2(whatToShow);
            }
        });

        this.untargeted.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // This mirrors the targeted listener but stores NON_PERSONALIZED, passes false to
                // the ads service and shows the non-targeted decision text.
                myGame.assets.playSound(Assets.SOUND_CLICK);
                // Store preference
                myGame.preferences.setGdprConsentStatus(GDPRStatus.NON_PERSONALIZED.value);
                myGame.googleAdsServices.setPersonalizedStatus(false);
                //Firebase analytics
                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.GDPR_POPUP_EVENT.value,
                        "nonTargetedAds");
                // Send to next step
                String whatToShow = myGame.localizationManager.getBundle().get(MyBundle.GDPR_DECISION_MESSAGE_NON_TARGETED.value);
                goToStep2(whatToShow);
            }
        });

        // No consent status is stored here. The store transition happens only when the current
        // screen is a GameScreen; on any other screen, a click only plays the sound and logs the
        // event.
        this.payAdFree.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                //Firebase analytics
                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.GDPR_POPUP_EVENT.value,
                        "payForAccess");
                // Check current screen. Transition to Store if apt
                if (myGame.getScreen() instanceof GameScreen) {
                    ((GameScreen) myGame.getScreen()).transitionToStore();
                    // Custom case if somebody taps on this within the pause menu
                    if (getParent() instanceof PauseMenuWindow) {
                        // The window hides itself only when it sits inside a PauseMenuWindow.
                        // Otherwise it stays attached while the screen moves to the store.
                        hide(false);
                    }
                }
            }
        });

        this.close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                // Close pop up
                hide(false);
            }
        });

        this.learnMoreLink.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Opens the privacy policy page through the platform's URI handler, which on most
                // targets is the system browser.
                Gdx.net.openURI("https://www.game-studio.example/privacy-policy");
            }
        });
        //</editor-fold>

        goToStep1();
        // Step 1 is laid out before hiding, so the window has content and a size even before
        // display is first called.
        hide(true);
    }

    /**
     * Reapplies fonts and texts after a language change. It mutates each widget's existing style
     * object and then passes that object back to setStyle, because setting the font field alone
     * does not make the widget use the new font. It does not clear or re-add cells.
     */
    public void refreshLocalization() {
        this.title.getStyle().font = this.myGame.localizationManager.getMediumFont();
        // setStyle is called with the same object to refresh the label's font cache and invalidate
        // its layout, so the new font is used for measuring.
        this.title.setStyle(this.title.getStyle());
        this.title.setText(this.myGame.localizationManager.getBundle().get(MyBundle.GDPR_TITLE.value));

        this.messageA.getStyle().font = this.myGame.localizationManager.getSmallFont();
        this.messageA.setStyle(this.messageA.getStyle());
        this.messageA.setText(this.myGame.localizationManager.getBundle().get(MyBundle.GDPR_INTRO_MESSAGE_A.value));

        this.messageB.getStyle().font = this.myGame.localizationManager.getSmallFontBoldGdpr();
        this.messageB.setStyle(this.messageB.getStyle());
        this.messageB.setText(this.myGame.localizationManager.getBundle().get(MyBundle.GDPR_INTRO_MESSAGE_B.value));

        this.messageC.getStyle().font = this.myGame.localizationManager.getSmallFont();
        this.messageC.setStyle(this.messageC.getStyle());
        this.messageC.setText(this.myGame.localizationManager.getBundle().get(MyBundle.GDPR_INTRO_MESSAGE_C.value));

        this.messageStep2.getStyle().font = this.myGame.localizationManager.getSmallFont();
        this.messageStep2.setStyle(this.messageStep2.getStyle());
        // The step-2 text is derived from the stored preference. PERSONALIZED selects the targeted
        // message, and any other value, including no stored status, selects the non-targeted one.
        this.messageStep2.setText(this.myGame.localizationManager.getBundle().get(GDPRStatus.PERSONALIZED.value.equals(this.myGame.preferences.getGdprConsentStatus())
                ? MyBundle.GDPR_DECISION_MESSAGE_TARGETED.value : MyBundle.GDPR_DECISION_MESSAGE_NON_TARGETED.value));

        this.learnMoreLink.getStyle().font = this.myGame.localizationManager.getSmallFont();
        this.learnMoreLink.setStyle(this.learnMoreLink.getStyle());
        this.learnMoreLink.setText(this.myGame.localizationManager.getBundle().get(MyBundle.GDPR_PRIVACY_POLICY_LINK.value));

        this.targeted.getStyle().font = this.myGame.localizationManager.getSmallFont();
        this.targeted.setStyle(this.targeted.getStyle());
        this.targeted.setText(this.myGame.localizationManager.getBundle().get(MyBundle.GDPR_CONSENT_TARGETED_ADS.value));

        this.untargeted.getStyle().font = this.myGame.localizationManager.getSmallFont();
        this.untargeted.setStyle(this.untargeted.getStyle());
        this.untargeted.setText(this.myGame.localizationManager.getBundle().get(MyBundle.GDPR_CONSENT_NON_TARGETED_ADS.value));

        this.payAdFree.getStyle().font = this.myGame.localizationManager.getSmallFont();
        this.payAdFree.setStyle(this.payAdFree.getStyle());
        this.payAdFree.setText(this.myGame.localizationManager.getBundle().get(MyBundle.GDPR_PAY_FOR_APP.value));

        this.close.getStyle().font = this.myGame.localizationManager.getSmallFont();
        this.close.setStyle(this.close.getStyle());
        this.close.setText(this.myGame.localizationManager.getBundle().get(MyBundle.CLOSE.value));
    }

    @Override
    protected void reconstruct() {
        super.reconstruct();
        this.requiresReconstruction = false;

        if (this.currentStep == 1) {
            goToStep1();
        } else {
            goToStep2(this.messageStep2.getText().toString());
        }
    }

    @Override
    public void display() {
        // The layout resets to step 1 before the base display runs, so reopening the window after
        // a decision shows the choices again rather than the last decision message.
        goToStep1();
        super.display();
    }

    /**
     * Every cell is removed before rebuilding, so calling this repeatedly does not stack duplicate
     * rows.
     */
    private void goToStep1() {
        clearChildren();
        currentStep = 1;

        // For the Russian locale, the width comes from the current viewport's world width instead
        // of the fixed WORLD_WIDTH. The factor is 0.9 in landscape and 0.8 otherwise, so a
        // 1000-wide viewport in landscape gives a 900-wide window.
        boolean useFallbackWidth = myGame.localizationManager.getBundle().getLocale().equals(
                LocalizationManager.SupportedLanguage.RUSSIAN.getLocale());
        if (useFallbackWidth) {
            setWidth(myGame.viewportUi.getWorldWidth() * (MyGame.currentOrientation == DeviceOrientation.LANDSCAPE ?
                    0.9f:
                    0.8f));
        } else {
            setWidth(MyGame.WORLD_WIDTH * (MyGame.currentOrientation == DeviceOrientation.LANDSCAPE ? 0.9f : 0.8f));
        }

        // prefWidth(getWidth()) makes each wrapped label's cell as wide as the window, which sets
        // where the text breaks. Each row has 50 units of bottom padding, and the link row has 70
        // before the buttons.
        add(title).expandX().prefWidth(getWidth()).pad(0f, 0f, 50f, 0f);
        row();
        add(messageA).expandX().prefWidth(getWidth()).pad(0f, 0f, 50f, 0f);
        row();
        add(messageB).expandX().prefWidth(getWidth()).pad(0f, 0f, 50f, 0f);
        row();
        add(messageC).expandX().prefWidth(getWidth()).pad(0f, 0f, 50f, 0f);
        row();
        add(learnMoreLink).expandX().prefWidth(getWidth()).pad(0f, 0f, 70f, 0f);
        row();

        // Landscape puts the three choices side by side. Any other orientation stacks them through
        // the vertical helper, which is passed 40f.
        if (MyGame.currentOrientation == DeviceOrientation.LANDSCAPE) {
            add(this.getButtonsTableHorizontal(targeted, untargeted, payAdFree));
        } else {
            add(this.getButtonsTableVertical(40f, targeted, untargeted, payAdFree));
        }
        // pack sizes the window to its content, so its height follows the wrapped text.
        // refreshPosition runs afterwards because it needs the final size.
        pack();
        refreshPosition();
    }

    private void goToStep2(String whatToShow) {
        clearChildren();
        currentStep = 2;

        this.messageStep2.setText(whatToShow);

        // Step 2 always uses WORLD_WIDTH, including for Russian. The factor is 0.6 in landscape
        // and 0.8 otherwise, so a world width of 1000 gives 600 or 800.
        setWidth(MyGame.WORLD_WIDTH * (MyGame.currentOrientation == DeviceOrientation.LANDSCAPE ? 0.6f : 0.8f));
        add(title).expandX().prefWidth(getWidth()).pad(0f, 0f, 50f, 0f);
        row();
        add(messageStep2).expandX().prefWidth(getWidth()).pad(0f, 0f, 70f, 0f);
        row();
        add(getButtonsTableHorizontal(close));
        pack();
        refreshPosition();

        // Call to load ads
        myGame.tryToLoadInterstitialAds();
        // After the decision layout is shown, the game is asked to load interstitial, banner and
        // rewarded ads and to show the banner.
        myGame.tryToLoadBannerAds();
        myGame.tryToShowBannerAds(true);
        myGame.tryToLoadRewardedAds();
    }
}
