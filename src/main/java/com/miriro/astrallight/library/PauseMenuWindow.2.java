package com.miriro.astrallight.library;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.astrallight.MyGame;
import com.miriro.astrallight.customButtons.LanguageButton;
import com.miriro.astrallight.customButtons.StoreButton;
import com.miriro.astrallight.enums.MyBundle;
import com.miriro.astrallight.utils.GlobalConstants;

public class PauseMenuWindow extends com.badlogic.gdx.scenes.scene2d.ui.Window {

    private ResetProgressWindow resetProgressWindow;
    private BasicMessageWindow basicMessageWindow;
    private GDPRConsentWindow gdprConsentWindow;
    private WatchAdsWindow watchAdsWindow;
    private LevelsWindow levelsWindow;

    private Group landscapeLeftGroup;
    private Group landscapeTopGroup;
    private Group landscapeRightGroup;
    private Image landscapeLeftGroupBg;
    private Image landscapeTopGroupBg;
    private Image landscapeRightGroupBg;
    private Container landscapeRightGroupContainer;

    private Group portraitTopGroup;
    private Group portraitTabsGroup;
    private Group portraitContentGroup;
    private Group portraitBottomGroup;
    private Image portraitTopGroupBg;
    private Image portraitTabsGroupBg;
    private Image portraitContentGroupBg;
    private Image portraitBottomGroupBg;
    private Container portraitContentGroupContainer;

    private BasicMessageToast basicMessageToast;
    private Label progressBarLabel;
    private Array<LanguageButton> languageButtons;
    private Label orientationLabel;
    private Label notificationLabel;
    private TextButton lowButton;
    private TextButton mediumButton;
    private TextButton highButton;
    private Label graphicsQualityLabel;
    private TextButton resetProgressButton;
    private ImageTextButton privacyButton;
    private ImageTextButton googlePlayButton;
    private ImageTextButton achievementsButton;
    private StoreButton removeAdsButton;
    private StoreButton unlockAllCategoriesButton;
    private StoreButton unlockUnlimitedHintsButton;
    private StoreButton premiumButton;
    private TextButton restorePurchaseButton;
    private TextButton moreGames;
    private Label communityMessage;
    private Label communityMessageReward;
    private Label soundtrack;
    private Label soundtrackName;
    private Label soundtrackAuthor;
    private Label designerName;
    private Label designedBy;
    private Label titleLabel;
    private Label levelName;
    private Label levelCategory;
    private ImageTextButton hintCount;
    private ImageTextButton stardustCount;
    private ImageTextButton homeButton;
    private ImageTextButton restartButton;
    private ImageTextButton levelsButton;
    private ImageTextButton resumeButton;

    private final com.badlogic.gdx.graphics.Color GENERAL_INFO_BACKGROUND_DARKER = new Color(0, 0, 0, 0.8f);
    private final com.badlogic.gdx.graphics.Color GENERAL_INFO_BACKGROUND = new Color(0, 0, 0, 0.55f);
    private final com.badlogic.gdx.graphics.Color TABS_BACKGROUND = new Color(0.29411766f, 0.29411766f, 0.29411766f, 0.5f);
    private final com.badlogic.gdx.graphics.Color TABS_CONTENT_BACKGROUND = new Color(0.101960786f, 0.101960786f, 0.101960786f, 0.4f);

    private TextureRegionDrawable unitPixel;

    private final ArrayMap<Actor, ClickListener> clickListenerArrayMap;

    private MyGame myGame;

    public void refreshLocalization() {
        levelName.getStyle().font = myGame.localizationManager.getMediumFont();
        levelName.setStyle(levelName.getStyle());
        levelCategory.getStyle().font = myGame.localizationManager.getSmallFont();
        levelCategory.setStyle(levelCategory.getStyle());
        homeButton.getStyle().font = myGame.localizationManager.getSmallFont();
        homeButton.setStyle(homeButton.getStyle());
        homeButton.setText(myGame.localizationManager.getBundle().get(MyBundle.HOME.value));
        restartButton.getStyle().font = myGame.localizationManager.getSmallFont();
        restartButton.setStyle(restartButton.getStyle());
        restartButton.setText(myGame.localizationManager.getBundle().get(MyBundle.RESTART.value));
        levelsButton.getStyle().font = myGame.localizationManager.getSmallFont();
        levelsButton.setStyle(levelsButton.getStyle());
        levelsButton.setText(myGame.localizationManager.getBundle().get(MyBundle.LEVELS.value));
        resumeButton.getStyle().font = myGame.localizationManager.getSmallFont();
        resumeButton.setStyle(resumeButton.getStyle());
        resumeButton.setText(myGame.localizationManager.getBundle().get(MyBundle.RESUME.value));
        hintCount.getStyle().font = myGame.localizationManager.getSmallFont();
        hintCount.setStyle(hintCount.getStyle());
        hintCount.setText(hintCount.getText());
        stardustCount.getStyle().font = myGame.localizationManager.getSmallFont();
        stardustCount.setStyle(stardustCount.getStyle());
        stardustCount.setText(stardustCount.getText());
        lowButton.getStyle().font = myGame.localizationManager.getSmallFont();
        lowButton.setStyle(lowButton.getStyle());
        lowButton.setText(myGame.localizationManager.getBundle().get(MyBundle.LOW.value));
        mediumButton.getStyle().font = myGame.localizationManager.getSmallFont();
        mediumButton.setStyle(mediumButton.getStyle());
        mediumButton.setText(myGame.localizationManager.getBundle().get(MyBundle.MEDIUM.value));
        highButton.getStyle().font = myGame.localizationManager.getSmallFont();
        highButton.setStyle(highButton.getStyle());
        highButton.setText(myGame.localizationManager.getBundle().get(MyBundle.HIGH.value));
        lowButton.pack();
        mediumButton.pack();
        highButton.pack();
        orientationLabel.getStyle().font = myGame.localizationManager.getSmallFont();
        orientationLabel.setStyle(orientationLabel.getStyle());
        orientationLabel.setText(myGame.localizationManager.getBundle().get(MyBundle.ORIENTATION.value));
        graphicsQualityLabel.getStyle().font = myGame.localizationManager.getSmallFont();
        graphicsQualityLabel.setStyle(graphicsQualityLabel.getStyle());
        graphicsQualityLabel.setText(myGame.localizationManager.getBundle().get(MyBundle.QUALITY.value));
        progressBarLabel.getStyle().font = myGame.localizationManager.getSmallFont();
        progressBarLabel.setStyle(progressBarLabel.getStyle());
        progressBarLabel.setText(myGame.localizationManager.getBundle().get(MyBundle.PROGRESS_BAR_LABEL.value));
        notificationLabel.getStyle().font = myGame.localizationManager.getSmallFont();
        notificationLabel.setStyle(notificationLabel.getStyle());
        notificationLabel.setText(myGame.localizationManager.getBundle().get(MyBundle.NOTIFICATION_LABEL.value));
        privacyButton.getStyle().font = myGame.localizationManager.getSmallFont();
        privacyButton.setStyle(privacyButton.getStyle());
        privacyButton.setText(myGame.localizationManager.getBundle().get(MyBundle.PRIVACY.value));
        googlePlayButton.getStyle().font = myGame.localizationManager.getSmallFont();
        googlePlayButton.setStyle(googlePlayButton.getStyle());
        googlePlayButton.setText(myGame.localizationManager.getBundle().get(MyBundle.SIGN_IN.value));
        achievementsButton.getStyle().font = myGame.localizationManager.getSmallFont();
        achievementsButton.setStyle(achievementsButton.getStyle());
        achievementsButton.setText(myGame.localizationManager.getBundle().get(MyBundle.ACHIEVEMENTS.value));
        resetProgressButton.getStyle().font = myGame.localizationManager.getSmallFont();
        resetProgressButton.setStyle(resetProgressButton.getStyle());
        resetProgressButton.setText(myGame.localizationManager.getBundle().get(MyBundle.RESET_PROGRESS.value));
        languageButtons.first().getStyle().font = myGame.localizationManager.getSmallFont();
        languageButtons.first().setStyle(languageButtons.first().getStyle());
        languageButtons.first().setText(myGame.localizationManager.getBundle().get(MyBundle.SYSTEM_DEFAULT_LANGUAGE.value));
        removeAdsButton.getStoreButtonStyle().labelStyle.font = myGame.localizationManager.getSmallFont();
        removeAdsButton.getStoreButtonStyle().textButtonStyle.font = myGame.localizationManager.getSmallFont();
        removeAdsButton.getStoreButtonStyle().bestValueStyle.font = myGame.localizationManager.getSmallFont();
        removeAdsButton.setStyle(removeAdsButton.getStoreButtonStyle());
        removeAdsButton.setLeftLabelStrings(myGame.localizationManager.getBundle().get(MyBundle.STORE_NO_ADS.value));
        unlockAllCategoriesButton.getStoreButtonStyle().labelStyle.font = myGame.localizationManager.getSmallFont();
        unlockAllCategoriesButton.getStoreButtonStyle().textButtonStyle.font = myGame.localizationManager.getSmallFont();
        unlockAllCategoriesButton.getStoreButtonStyle().bestValueStyle.font = myGame.localizationManager.getSmallFont();
        unlockAllCategoriesButton.setStyle(unlockAllCategoriesButton.getStoreButtonStyle());
        unlockAllCategoriesButton.setLeftLabelStrings(myGame.localizationManager.getBundle().get(MyBundle.STORE_ALL_LEVELS.value));
        unlockUnlimitedHintsButton.getStoreButtonStyle().labelStyle.font = myGame.localizationManager.getSmallFont();
        unlockUnlimitedHintsButton.getStoreButtonStyle().textButtonStyle.font = myGame.localizationManager.getSmallFont();
        unlockUnlimitedHintsButton.getStoreButtonStyle().bestValueStyle.font = myGame.localizationManager.getSmallFont();
        unlockUnlimitedHintsButton.setStyle(unlockUnlimitedHintsButton.getStoreButtonStyle());
        unlockUnlimitedHintsButton.setLeftLabelStrings(myGame.localizationManager.getBundle().get(MyBundle.STORE_UNLIMITED_HINTS.value));
        premiumButton.getStoreButtonStyle().labelStyle.font = myGame.localizationManager.getSmallFont();
        premiumButton.getStoreButtonStyle().textButtonStyle.font = myGame.localizationManager.getSmallFont();
        premiumButton.getStoreButtonStyle().bestValueStyle.font = myGame.localizationManager.getSmallFont();
        premiumButton.setStyle(premiumButton.getStoreButtonStyle());
        premiumButton.setLeftLabelStrings(myGame.localizationManager.getBundle().get(MyBundle.STORE_NO_ADS.value),
                                          myGame.localizationManager.getBundle().get(MyBundle.STORE_ALL_LEVELS.value),
                                          myGame.localizationManager.getBundle().get(MyBundle.STORE_UNLIMITED_HINTS.value),
                                          myGame.localizationManager.getBundle().get(MyBundle.STORE_SUPPORT_ME.value));
        premiumButton.setBestValueLabelString(myGame.localizationManager.getBundle().get(MyBundle.STORE_BEST_VALUE.value));
        restorePurchaseButton.getStyle().font = myGame.localizationManager.getSmallFont();
        restorePurchaseButton.setStyle(restorePurchaseButton.getStyle());
        restorePurchaseButton.setText(myGame.localizationManager.getBundle().get(MyBundle.RESTORE_PURCHASE.value));
        basicMessageToast.getStyle().font = myGame.localizationManager.getSmallFont();
        basicMessageToast.setStyle(basicMessageToast.getStyle());
        moreGames.getStyle().font = myGame.localizationManager.getSmallFont();
        moreGames.setStyle(moreGames.getStyle());
        moreGames.setText(myGame.localizationManager.getBundle().get(MyBundle.MORE_GAMES.value));
        communityMessage.getStyle().font = myGame.localizationManager.getSmallFont();
        communityMessage.setStyle(communityMessage.getStyle());
        communityMessage.setText(myGame.localizationManager.getBundle().get(MyBundle.COMMUNITY_MESSAGE.value));
        communityMessageReward.getStyle().font = myGame.localizationManager.getSmallFont();
        communityMessageReward.setStyle(communityMessageReward.getStyle());
        communityMessageReward.setText(myGame.localizationManager.getBundle().get(MyBundle.COMMUNITY_MESSAGE_REWARD.value).replace("{amount}", String.valueOf(GlobalConstants.getInstance().storeConfig.getSubscribeButtonReward())));
        titleLabel.getStyle().font = myGame.localizationManager.getLargeFont();
        titleLabel.setStyle(titleLabel.getStyle());
        titleLabel.setText(myGame.localizationManager.getBundle().get(MyBundle.GAME_TITLE.value));
        designedBy.getStyle().font = myGame.localizationManager.getSmallFont();
        designedBy.setStyle(designedBy.getStyle());
        designedBy.setText(myGame.localizationManager.getBundle().get(MyBundle.DESIGNED_BY_LABEL.value));
        designerName.getStyle().font = myGame.localizationManager.getMediumFont();
        designerName.setStyle(designerName.getStyle());
        designerName.setText(myGame.localizationManager.getBundle().get(MyBundle.COMPANY_NAME_LABEL.value));
        soundtrack.getStyle().font = myGame.localizationManager.getSmallFont();
        soundtrack.setStyle(soundtrack.getStyle());
        soundtrack.setText(myGame.localizationManager.getBundle().get(MyBundle.SOUND_TRACK_LABEL.value));
        soundtrackName.getStyle().font = myGame.localizationManager.getMediumFont();
        soundtrackName.setStyle(soundtrackName.getStyle());
        soundtrackName.setText(myGame.localizationManager.getBundle().get(MyBundle.SOUND_TRACK_NAME.value));
        soundtrackAuthor.getStyle().font = myGame.localizationManager.getSmallFont();
        soundtrackAuthor.setStyle(soundtrackAuthor.getStyle());
        soundtrackAuthor.setText(myGame.localizationManager.getBundle().get(MyBundle.SOUND_TRACK_AUTHOR_PREPOSITION.value) + myGame.localizationManager.getBundle().get(MyBundle.SOUND_TRACK_AUTHOR.value));
        levelsWindow.refreshLocalization();
        gdprConsentWindow.refreshLocalization();
        resetProgressWindow.refreshLocalization();
        watchAdsWindow.refreshLocalization();
        basicMessageWindow.refreshLocalization();
        refreshAllValues();
    }

    private void initLandscapeLayout() {
        landscapeLeftGroup.clear();
        landscapeLeftGroup.setTransform(false);
        landscapeLeftGroupBg = new Image(unitPixel.tint(GENERAL_INFO_BACKGROUND), Scaling.stretch);
        landscapeLeftGroupBg.setFillParent(true);
        landscapeLeftGroup.addActor(landscapeLeftGroupBg);
        landscapeTopGroup.clear();
        landscapeTopGroup.setTransform(false);
        landscapeTopGroupBg = new Image(unitPixel.tint(TABS_BACKGROUND), Scaling.stretch);
        landscapeTopGroupBg.setFillParent(true);
        landscapeTopGroup.addActor(landscapeTopGroupBg);
        landscapeRightGroup.clear();
        landscapeRightGroup.setTransform(false);
        landscapeRightGroupBg = new Image(unitPixel.tint(TABS_CONTENT_BACKGROUND), Scaling.stretch);
        landscapeRightGroupBg.setFillParent(true);
        landscapeRightGroup.addActor(landscapeRightGroupBg);
        landscapeRightGroupContainer = new Container(landscapeRightGroup);
        landscapeRightGroupContainer.setClip(true);
    }

    private void initPortraitLayout() {
        portraitTopGroup.clear();
        portraitTopGroup.setTransform(false);
        portraitTopGroupBg = new Image(unitPixel.tint(GENERAL_INFO_BACKGROUND_DARKER), Scaling.stretch);
        portraitTopGroupBg.setFillParent(true);
        portraitTopGroup.addActor(portraitTopGroupBg);
        portraitTabsGroup.clear();
        portraitTabsGroup.setTransform(false);
        portraitTabsGroupBg = new Image(unitPixel.tint(TABS_BACKGROUND), Scaling.stretch);
        portraitTabsGroupBg.setFillParent(true);
        portraitTabsGroup.addActor(portraitTabsGroupBg);
        portraitContentGroup.clear();
        portraitContentGroup.setTransform(false);
        portraitContentGroupBg = new Image(unitPixel.tint(TABS_CONTENT_BACKGROUND), Scaling.stretch);
        portraitContentGroupBg.setFillParent(true);
        portraitContentGroup.addActor(portraitContentGroupBg);
        portraitBottomGroup.clear();
        portraitBottomGroup.setTransform(false);
        portraitBottomGroupBg = new Image(unitPixel.tint(GENERAL_INFO_BACKGROUND), Scaling.stretch);
        portraitBottomGroupBg.setFillParent(true);
        portraitBottomGroup.addActor(portraitBottomGroupBg);
        portraitContentGroupContainer = new Container(portraitContentGroup);
        portraitContentGroupContainer.setClip(true);
    }

    public LevelsWindow getLevelsWindow() {
        return levelsWindow;
    }

    private void addClickListeners() {
        for (ObjectMap.Entry<Actor, ClickListener> entry : clickListenerArrayMap.entries()) {
            entry.key.addListener(entry.value);
        }
    }
}
