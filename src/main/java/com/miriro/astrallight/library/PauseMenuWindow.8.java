package com.miriro.astrallight.library;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.miriro.astrallight.MyGame;
import com.miriro.astrallight.components.PlayerLevelState;
import com.miriro.astrallight.customButtons.LanguageButton;
import com.miriro.astrallight.customButtons.Slider;
import com.miriro.astrallight.enums.DeviceOrientationMode;
import com.miriro.astrallight.enums.GraphicsQuality;
import com.miriro.astrallight.enums.MyBundle;
import com.miriro.astrallight.screens.GameScreen;

public class PauseMenuWindow extends Window {
    private final int TABS_COUNT = Tab.values().length;
    private static float FADE_GROUPS_TRANSITION_TIME = 0.2f;
    public enum Tab
    {
        SETTINGS, STORE, SOCIAL, LANGUAGES, CREDITS
    }
    private MyGame myGame;
    private GameScreen gameScreen;
    private boolean isShown;
    private final ArrayMap<Actor, ClickListener> clickListenerArrayMap;

    // SUB WINDOWS
    private BasicMessageWindow basicMessageWindow;
    private GDPRConsentWindow gdprConsentWindow;
    private LevelsWindow levelsWindow;
    private ResetProgressWindow resetProgressWindow;
    private WatchAdsWindow watchAdsWindow;

    // PORTRAIT AND LANDSCAPE DIFFERENT LAYOUTS
    private boolean requiresReconstruction;
    private Group landscapeLeftGroup;
    private Group landscapeTopGroup; // tabs
    private Group landscapeRightGroup; // contents of the menu
    private Container landscapeRightGroupContainer;
    private Table levelInfoTableLeft;
    private VerticalGroup buttonsVerticalGroup;
    private Group portraitTopGroup;
    private Group portraitTabsGroup;
    private Group portraitBottomGroup;
    private Container portraitContentGroupContainer;

    //TABS
    private Image selectedTab;
    private ButtonGroup<ImageButton> tabGroup;
    private ImageButton settingsTab;
    private ImageButton storeTab;
    private ImageButton socialTab;
    private ImageButton languageTab;
    private ImageButton creditsTab;

    // INFO
    private Label levelName;
    private Label levelCategory;

    // BUTTONS
    private ImageTextButton stardustCount;

    private ImageButton addStardustButton;
    private ImageTextButton hintCount;

    private ImageButton addHintsButton;
    private ImageTextButton googlePlayButton;
    private ImageTextButton resumeButton;
    private ImageTextButton restartButton;
    private ImageTextButton homeButton;
    private ImageTextButton levelsButton;

    // VOLUME SETTINGS
    private Slider musicSlider;

    private ImageButton musicButton;
    private ChangeListener musicSliderListener;
    private Slider soundSlider;

    private ImageButton soundButton;
    private ChangeListener soundSliderListener;

    // QUALITY SELECTION
    private ButtonGroup<TextButton> qualityGroup;
    private TextButton lowButton;
    private TextButton mediumButton;
    private TextButton highButton;

    // ORIENTATION
    private ButtonGroup<ImageButton> orientationGroup;
    private ImageButton landscapeButton;
    private ImageButton portraitButton;

    // LANGUAGE
    private Array<LanguageButton> languageButtons;
    private ButtonGroup<LanguageButton> languageGroup;

    // NOTIFICATION
    private ImageButton notificationToggle;

    // PROGRESS BAR ICON
    private ImageButton progressBarToggle;

    private void onOrientationChange() {
        if (landscapeButton.equals(orientationGroup.getChecked())) {
            myGame.preferences.setDeviceOrientationMode(DeviceOrientationMode.LANDSCAPE);
            myGame.applicationServices.setDeviceOrientationMode(DeviceOrientationMode.LANDSCAPE);
        } else if (portraitButton.equals(orientationGroup.getChecked())) {
            myGame.preferences.setDeviceOrientationMode(DeviceOrientationMode.PORTRAIT);
            myGame.applicationServices.setDeviceOrientationMode(DeviceOrientationMode.PORTRAIT);
        } else if (orientationGroup.getAllChecked().size == 0) {
            myGame.preferences.setDeviceOrientationMode(DeviceOrientationMode.SENSOR);
            myGame.applicationServices.setDeviceOrientationMode(DeviceOrientationMode.SENSOR);
        }
        myGame.updateUserProperties();
    }

    public void refreshOrientationButtons() {
        if (myGame.preferences.getDeviceOrientationMode().equals(DeviceOrientationMode.LANDSCAPE.toString()))
        {
            landscapeButton.setChecked(true);
            portraitButton.setChecked(false);
        } else if (myGame.preferences.getDeviceOrientationMode().equals(DeviceOrientationMode.PORTRAIT.toString()))
        {
            landscapeButton.setChecked(false);
            portraitButton.setChecked(true);
        } else
        {
            landscapeButton.setChecked(false);
            portraitButton.setChecked(false);
        }
    }

    public void refreshLanguageButtons() {
        if (myGame.preferences.getLanguage() != null && !myGame.preferences.getLanguage().isEmpty())
        {
            for (LanguageButton languageButton : languageButtons)
            {
                if (!languageButton.isSystemDefault() && languageButton.getLocale().getLanguage().equals(myGame.preferences.getLanguage()))
                {
                    languageGroup.setChecked(languageButton.getText().toString());
                    break;
                }
            }
        } else {
            languageGroup.setChecked(languageButtons.first().getText().toString());
        }
    }

    public void refreshQualityButtons() {
        if (myGame.preferences.getGraphicsQuality().equals(GraphicsQuality.LOW.toString())) {
            qualityGroup.setChecked(lowButton.getText().toString());
        } else if (myGame.preferences.getGraphicsQuality().equals(GraphicsQuality.MEDIUM.toString())) {
            qualityGroup.setChecked(mediumButton.getText().toString());
        } else {
            // implies HIGH
            qualityGroup.setChecked(highButton.getText().toString());
        }
    }

    public void refreshGooglePlayButton() {
        if (myGame.platformServices.isLoggedIn()) {
            googlePlayButton.setText(myGame.localizationManager.getBundle().get(MyBundle.SIGN_OUT.value));
        } else {
            googlePlayButton.setText(myGame.localizationManager.getBundle().get(MyBundle.SIGN_IN.value));
        }
        reconstruct();
    }
    private void refreshAllValues() {
        myGame.firebaseServices.crashLog("Refresh All Values levelInfoID: " + gameScreen.getLevelController().getLevelInfo().getId());
        if (gameScreen.getLevelController().getLevelInfo().getLevelFilename() != null && !gameScreen.getLevelController().getLevelInfo().isLevelTitle()) {
            if (myGame.preferences.getPlayerLevelStatesMap().get(gameScreen.getLevelController().getLevelInfo().getId()).getState().equals(PlayerLevelState.State.UNSOLVED))
            {
                levelName.setText(myGame.localizationManager.getBundle().get(MyBundle.UNKNOWN.value));
            } else
            {
                levelName.setText(gameScreen.getLevelController().getLevelInfo().getLocalizedName(myGame.localizationManager.getBundle().getLocale()));
            }
            levelCategory.setText(gameScreen.getLevelController().getLevelInfo().getCategoryInfo().getLocalizedName(myGame.localizationManager.getBundle().getLocale()) + "  #" + gameScreen.getLevelController().getLevelInfo().getLevelFilename());
        }
        refreshHintAndCurrencyBalances();

        // volume settings
        musicSlider.removeListener(musicSliderListener);
        soundSlider.removeListener(soundSliderListener);
        musicSlider.setValue(myGame.preferences.getMusicVolume());
        soundSlider.setValue(myGame.preferences.getSoundVolume());
        musicSlider.addListener(musicSliderListener);
        soundSlider.addListener(soundSliderListener);
        musicButton.setChecked(myGame.preferences.getMusicVolume() == 0f || !myGame.preferences.isMusicEnabled());
        soundButton.setChecked(myGame.preferences.getSoundVolume() == 0f || !myGame.preferences.isSoundEnabled());
        clickListenerArrayMap.get(musicButton).clicked(null, 0, 0);
        clickListenerArrayMap.get(soundButton).clicked(null, 0, 0);

        refreshOrientationButtons();
        refreshQualityButtons();
        refreshLanguageButtons();
        refreshGooglePlayButton();

        notificationToggle.setChecked(myGame.preferences.isUserSettingNotificationEnabled());
        progressBarToggle.setChecked(myGame.preferences.isProgressBarOn());

        onQualityChange();
        onOrientationChange();
        onLanguageChange();
        refreshStoreState();

    }

    public void setTab(Tab tab, boolean withAnimation)
    {
        switch (tab)
        {
            case SETTINGS:
                settingsTab.setChecked(true);
                break;
            case LANGUAGES:
                languageTab.setChecked(true);
                break;
            case STORE:
                storeTab.setChecked(true);
                break;
            case SOCIAL:
                socialTab.setChecked(true);
                break;
            case CREDITS:
                creditsTab.setChecked(true);
                break;
        }
        onTabsChange(withAnimation);
    }
    public void backAction() {
        if (gdprConsentWindow.isShown())
        {
            gdprConsentWindow.hide(false);
        } else if (levelsWindow.isShown())
        {
            levelsWindow.backAction();
        }
        else if (resetProgressWindow.isShown())
        {
            resetProgressWindow.hide(false);
        } else if (watchAdsWindow.isShown())
        {
            watchAdsWindow.hide(false);
        } else if (basicMessageWindow.isShown())
        {
            basicMessageWindow.hide(false);
        }else {
            gameScreen.resumeGameplay();
        }
    }

    public void fadeOutGroups(boolean immediate) {
        if (immediate) {
            landscapeLeftGroup.getColor().a = 0f;
            landscapeTopGroup.getColor().a = 0f;
            landscapeRightGroupContainer.getColor().a = 0f;

            portraitBottomGroup.getColor().a = 0f;
            portraitContentGroupContainer.getColor().a = 0f;
            portraitTabsGroup.getColor().a = 0f;
            portraitTopGroup.getColor().a = 0f;
        } else {
            landscapeLeftGroup.addAction(Actions.fadeOut(FADE_GROUPS_TRANSITION_TIME, Interpolation.fade));
            landscapeTopGroup.addAction(Actions.fadeOut(FADE_GROUPS_TRANSITION_TIME, Interpolation.fade));
            landscapeRightGroupContainer.addAction(Actions.fadeOut(FADE_GROUPS_TRANSITION_TIME, Interpolation.fade));

            portraitBottomGroup.addAction(Actions.fadeOut(FADE_GROUPS_TRANSITION_TIME, Interpolation.fade));
            portraitContentGroupContainer.addAction(Actions.fadeOut(FADE_GROUPS_TRANSITION_TIME, Interpolation.fade));
            portraitTabsGroup.addAction(Actions.fadeOut(FADE_GROUPS_TRANSITION_TIME, Interpolation.fade));
            portraitTopGroup.addAction(Actions.fadeOut(FADE_GROUPS_TRANSITION_TIME, Interpolation.fade));
        }
    }

    public void fadeInGroups(boolean immediate) {
        if (immediate) {
            landscapeLeftGroup.getColor().a = 1f;
            landscapeTopGroup.getColor().a = 1f;
            landscapeRightGroupContainer.getColor().a = 1f;

            portraitBottomGroup.getColor().a = 1f;
            portraitContentGroupContainer.getColor().a = 1f;
            portraitTabsGroup.getColor().a = 1f;
            portraitTopGroup.getColor().a = 1f;
        } else {
            landscapeLeftGroup.addAction(Actions.fadeIn(FADE_GROUPS_TRANSITION_TIME, Interpolation.fade));
            landscapeTopGroup.addAction(Actions.fadeIn(FADE_GROUPS_TRANSITION_TIME, Interpolation.fade));
            landscapeRightGroupContainer.addAction(Actions.fadeIn(FADE_GROUPS_TRANSITION_TIME, Interpolation.fade));

            portraitBottomGroup.addAction(Actions.fadeIn(FADE_GROUPS_TRANSITION_TIME, Interpolation.fade));
            portraitContentGroupContainer.addAction(Actions.fadeIn(FADE_GROUPS_TRANSITION_TIME, Interpolation.fade));
            portraitTabsGroup.addAction(Actions.fadeIn(FADE_GROUPS_TRANSITION_TIME, Interpolation.fade));
            portraitTopGroup.addAction(Actions.fadeIn(FADE_GROUPS_TRANSITION_TIME, Interpolation.fade));
        }
    }

    public void show(boolean animate) {
        if (!isShown) {
            if (myGame.iapManager != null && Gdx.app.getType() != Application.ApplicationType.Desktop) {
                myGame.iapManager.tryToInstallPurchaseManager();
            }
            fadeInGroups(true);

            refreshAllValues();
            if (requiresReconstruction) {
                reconstruct();
            }
            gdprConsentWindow.hide(true);
            levelsWindow.hide(true);
            basicMessageWindow.hide(true);
            resetProgressWindow.hide(true);
            watchAdsWindow.hide(true);
            isShown = true;

            clearActions();
            setVisible(true);
            if (animate) {
                addAction(Actions.sequence(Actions.fadeIn(0.4f), Actions.touchable(Touchable.enabled)));
                setGroupPosition(false, false);
            } else {
                getColor().a = 1f;
                setTouchable(Touchable.enabled);
                setGroupPosition(false, true);
            }
        }
    }

    public void hide(boolean animate) {
        isShown = false;
        clearActions();
        setTouchable(Touchable.disabled);
        if (animate) {
            addAction(Actions.sequence(Actions.fadeOut(0.4f, Interpolation.fade), Actions.visible(false)));
            setGroupPosition(true, false);
        } else {
            setVisible(false);
            getColor().a = 0f;
            setGroupPosition(true, true);
        }
    }

    public boolean isShown() {
        return isShown;
    }

    private void applyLandscapeLayout() {
        hidePortraitLayout();
        final float PERCENT_LEFT_WIDTH = 0.27f;
        final float PERCENT_TOP_HEIGHT = 0.16f;

        final float widthSquished = getWidth() - myGame.applicationServices.getSafeInsetLeft() - myGame.applicationServices.getSafeInsetRight();

        landscapeLeftGroup.setSize(PERCENT_LEFT_WIDTH * widthSquished + myGame.applicationServices.getSafeInsetLeft(), getHeight());
        landscapeTopGroup.setSize(getWidth() - landscapeLeftGroup.getWidth(), PERCENT_TOP_HEIGHT * getHeight());
        landscapeRightGroup.setSize(getWidth() - landscapeLeftGroup.getWidth(), getHeight() - landscapeTopGroup.getHeight());
        landscapeRightGroupContainer.setSize(landscapeRightGroup.getWidth(), landscapeRightGroup.getHeight());

        landscapeLeftGroup.setVisible(true);
        landscapeTopGroup.setVisible(true);
        landscapeRightGroupContainer.setVisible(true);

        applyLeftMenuLandscape();
        applyTopMenuLandscape();
        applyRightMenuLandscape();
    }

    private void applyLeftMenuLandscape() {
        levelInfoTableLeft.setTransform(false);
        levelInfoTableLeft.setScale(1f);
        levelInfoTableLeft.setPosition(myGame.applicationServices.getSafeInsetLeft() + 50, landscapeLeftGroup.getHeight() - 40f - myGame.applicationServices.getSafeInsetTop(), Align.topLeft);

        Table leftGroupInnerTable = new Table();
        leftGroupInnerTable.add(hintCount).align(Align.left);
        leftGroupInnerTable.add(addHintsButton).padLeft(50f).align(Align.left);
        leftGroupInnerTable.row();
        leftGroupInnerTable.add(stardustCount).padTop(40f).align(Align.left);
        leftGroupInnerTable.add(addStardustButton).padTop(40f).padLeft(50f).align(Align.left);

        //start with a clear table
        levelInfoTableLeft.clearChildren();
        levelInfoTableLeft.setWidth(landscapeLeftGroup.getWidth() - levelInfoTableLeft.getX() - 30f);
        levelName.setWidth(levelInfoTableLeft.getWidth());
        levelCategory.setWidth(levelInfoTableLeft.getWidth());

        levelInfoTableLeft.align(Align.topLeft);
        levelInfoTableLeft.add(levelName).grow();
        levelInfoTableLeft.row();
        levelInfoTableLeft.add(levelCategory).padTop(10f).grow();
        levelInfoTableLeft.row();
        levelInfoTableLeft.add(leftGroupInnerTable).padTop(80f).align(Align.left);

        resumeButton.clearChildren();
        ((Label)resumeButton.getLabel()).setWrap(true);
        ((Label)resumeButton.getLabel()).setFontScale(1f);
        resumeButton.add(resumeButton.getImage());
        resumeButton.add(resumeButton.getLabel());
        resumeButton.getLabelCell().padLeft(50f);
        resumeButton.getImageCell().size(80f, 80f);
        resumeButton.align(Align.left);
        resumeButton.getLabel().setAlignment(Align.left);

        homeButton.clearChildren();
        ((Label)homeButton.getLabel()).setWrap(true);
        ((Label)homeButton.getLabel()).setFontScale(1f);
        homeButton.add(homeButton.getImage());
        homeButton.add(homeButton.getLabel());
        homeButton.getLabelCell().padLeft(50f);
        homeButton.getImageCell().size(80f, 80f);
        homeButton.align(Align.left);
        homeButton.getLabel().setAlignment(Align.left);

        levelsButton.clearChildren();
        ((Label)levelsButton.getLabel()).setWrap(true);
        ((Label)levelsButton.getLabel()).setFontScale(1f);
        levelsButton.add(levelsButton.getImage());
        levelsButton.add(levelsButton.getLabel());
        levelsButton.getLabelCell().padLeft(50f);
        levelsButton.getImageCell().size(80f, 80f);
        levelsButton.align(Align.left);
        levelsButton.getLabel().setAlignment(Align.left);

        restartButton.clearChildren();
        ((Label)restartButton.getLabel()).setWrap(true);
        ((Label)restartButton.getLabel()).setFontScale(1f);
        restartButton.add(restartButton.getImage());
        restartButton.add(restartButton.getLabel());
        restartButton.getLabelCell().padLeft(50f);
        restartButton.getImageCell().size(80f, 80f);
        restartButton.align(Align.left);
        ((Label)restartButton.getLabel()).setAlignment(Align.left);

        buttonsVerticalGroup.clear();
        buttonsVerticalGroup.space(85f);
        buttonsVerticalGroup.setPosition(myGame.applicationServices.getSafeInsetLeft() + 50, myGame.applicationServices.getSafeInsetBottom() + 60);
        buttonsVerticalGroup.addActor(restartButton);
        buttonsVerticalGroup.addActor(homeButton);
        buttonsVerticalGroup.addActor(levelsButton);
        buttonsVerticalGroup.addActor(resumeButton);
        float theWidth = landscapeLeftGroup.getWidth() - buttonsVerticalGroup.getX() - 80f - 50f - 30f;
        resumeButton.getLabelCell().prefWidth(theWidth);
        homeButton.getLabelCell().prefWidth(theWidth);
        levelsButton.getLabelCell().prefWidth(theWidth);
        restartButton.getLabelCell().prefWidth(theWidth);
        buttonsVerticalGroup.pack();

        landscapeLeftGroup.addActor(levelInfoTableLeft);
        landscapeLeftGroup.addActor(buttonsVerticalGroup);
    }
    private void applyTopMenuLandscape() {
        float theHeight = landscapeTopGroup.getHeight();
        float theWidth = landscapeTopGroup.getWidth() / TABS_COUNT;

        settingsTab.setSize(theWidth * 0.8f, theHeight * 0.8f);
        settingsTab.setPosition(theWidth / 2f, landscapeTopGroup.getHeight() / 2f, Align.center);
        settingsTab.setTransform(false);
        settingsTab.setOrigin(Align.center);
        settingsTab.setScale(1f);

        languageTab.setSize(theWidth * 0.8f, theHeight * 0.8f);
        languageTab.setPosition(theWidth / 2f + theWidth, landscapeTopGroup.getHeight() / 2f, Align.center);
        languageTab.setTransform(false);
        languageTab.setOrigin(Align.center);
        languageTab.setScale(1f);

        storeTab.setSize(theWidth * 0.8f, theHeight * 0.8f);
        storeTab.setPosition(theWidth / 2f + theWidth * 2f, landscapeTopGroup.getHeight() / 2f, Align.center);
        storeTab.setTransform(false);
        storeTab.setOrigin(Align.center);
        storeTab.setScale(1f);

        socialTab.setSize(theWidth * 0.8f, theHeight * 0.8f);
        socialTab.setPosition(theWidth / 2f + theWidth * 3f, landscapeTopGroup.getHeight() / 2f, Align.center);
        socialTab.setTransform(false);
        socialTab.setOrigin(Align.center);
        socialTab.setScale(1f);

        creditsTab.setSize(theWidth * 0.8f, theHeight * 0.8f);
        creditsTab.setPosition(theWidth / 2f + theWidth * 4f, landscapeTopGroup.getHeight() / 2f, Align.center);
        creditsTab.setTransform(false);
        creditsTab.setOrigin(Align.center);
        creditsTab.setScale(1f);

        selectedTab.setSize(theWidth, 20f);
        if (tabGroup.getChecked() != null)
        {
            selectedTab.setX(tabGroup.getChecked().getX(Align.center), Align.center);
        }

        landscapeTopGroup.addActor(settingsTab);
        landscapeTopGroup.addActor(languageTab);
        landscapeTopGroup.addActor(storeTab);
        landscapeTopGroup.addActor(socialTab);
        landscapeTopGroup.addActor(creditsTab);
        landscapeTopGroup.addActor(selectedTab);
    }


}
