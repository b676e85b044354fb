package com.miriro.astrallight.library;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.miriro.astrallight.MyGame;
import com.miriro.astrallight.customButtons.LanguageButton;
import com.miriro.astrallight.customButtons.Slider;
import com.miriro.astrallight.customButtons.StoreButton;
import com.miriro.astrallight.enums.DeviceOrientation;
import com.miriro.astrallight.utils.LocalizationManager;

public class PauseMenuWindow extends Window {
    // The pause menu is split into top (level info), tabs, content and bottom (buttons) groups.
    private Group portraitTopGroup;
    private Group portraitBottomGroup;
    private Group portraitTabsGroup;
    private Group landscapeRightGroup;
    private Group portraitContentGroup;
    private Container landscapeRightGroupContainer;
    private Container portraitContentGroupContainer;

    // Top group
    private Table levelInfoTableLeft;
    private Table levelInfoTableRight;
    private Label levelName;
    private Label levelCategory;
    private ImageButton addHintsButton;
    private ImageButton addStardustButton;
    private ImageTextButton hintCount;
    private ImageTextButton stardustCount;

    // Bottom group
    private ImageTextButton resumeButton;
    private ImageTextButton homeButton;
    private ImageTextButton levelsButton;
    private ImageTextButton restartButton;
    private Table buttonsHorizontalGroup;

    //Content Tabs (Settings, Languages, Store, Social, Credits)
    private Table settingsTable;
    private Table settingsTableTopPartLandscape;
    private Table languageTable;
    private Table storeTable;
    private Table socialTable;
    private Table creditsTable;
    private Array<LanguageButton> languageButtons;
    private Label orientationLabel;
    private Label notificationLabel;
    private Slider musicSlider;
    private Slider soundSlider;
    private ImageButton musicButton;
    private ImageButton soundButton;
    private ImageButton progressBarToggle;
    private ImageButton landscapeButton;
    private ImageButton portraitButton;
    private TextButton lowButton;
    private TextButton mediumButton;
    private TextButton highButton;
    private ImageButton notificationToggle;
    private TextButton resetProgressButton;
    private TextButton restorePurchaseButton;
    private StoreButton removeAdsButton;
    private StoreButton unlockAllCategoriesButton;
    private StoreButton unlockUnlimitedHintsButton;
    private StoreButton premiumButton;
    private ImageTextButton googlePlayButton;
    private ImageTextButton privacyButton;
    private ImageTextButton achievementsButton;
    private Label progressBarLabel;
    private ImageButton tooltip;

    // Messages
    private BasicMessageToast basicMessageToast;

    private HorizontalGroup progressBarGroup;
    private Table bottomButtons;
    private Group orientationButtonsGroup;
    private Group qualityButtonsGroup;
    private MyGame myGame;

    private void applyRightMenuLandscape() {
        //Portrait/Landscape buttons
        orientationButtonsGroup.addActor(landscapeButton);
        orientationButtonsGroup.addActor(portraitButton);
        orientationButtonsGroup.setSize(700, lowButton.getHeight());
        landscapeButton.setPosition(0, orientationButtonsGroup.getHeight() / 2, Align.left);
        portraitButton.setPosition(landscapeButton.getX(Align.right) + 150, orientationButtonsGroup.getHeight() / 2, Align.left);

        //Progress bar buttons
        progressBarGroup.space(430);
        progressBarGroup.rowAlign(Align.topRight);
        progressBarGroup.addActor(progressBarToggle);
        progressBarGroup.addActor(tooltip);
        progressBarLabel.pack();
        notificationLabel.pack();

        //Graphics quality buttons
        qualityButtonsGroup.addActor(lowButton);
        qualityButtonsGroup.addActor(mediumButton);
        qualityButtonsGroup.addActor(highButton);
        qualityButtonsGroup.setSize(700, lowButton.getHeight());
        float gap = Math.min((qualityButtonsGroup.getWidth() - lowButton.getPrefWidth() - mediumButton.getPrefWidth() - highButton.getPrefWidth()) / 2, 150);
        lowButton.setPosition(0, qualityButtonsGroup.getHeight() / 2, Align.left);
        mediumButton.setPosition(lowButton.getX(Align.right) + gap, qualityButtonsGroup.getHeight() / 2, Align.left);
        highButton.setPosition(mediumButton.getX(Align.right) + gap, qualityButtonsGroup.getHeight() / 2, Align.left);

        //Settings Tab
        settingsTable.clearChildren();

        float padding = musicSlider.getStyle_2().knob.getMinWidth() / 2;
        settingsTableTopPartLandscape.clearChildren();
        settingsTableTopPartLandscape.add(musicButton).size(110).pad(20, 0, 20, 60).align(Align.right);
        settingsTableTopPartLandscape.add(musicSlider).width(750).height(110);
        settingsTableTopPartLandscape.row();
        settingsTableTopPartLandscape.add(soundButton).size(110).pad(20, 0, 20, 60).align(Align.right);
        settingsTableTopPartLandscape.add(soundSlider).width(750).height(110);
        settingsTableTopPartLandscape.row();
        settingsTableTopPartLandscape.add(progressBarLabel).pad(0, 0, 0, 80).align(Align.right);
        settingsTableTopPartLandscape.add(progressBarGroup).pad(40, padding, 40, 0).align(Align.left);
        settingsTableTopPartLandscape.row();

        if (!myGame.platformServices.isInstant()) {
            settingsTableTopPartLandscape.add(notificationLabel).pad(0, 0, 0, 80).align(Align.right);
            settingsTableTopPartLandscape.add(notificationToggle).pad(40, padding, 40, 0).align(Align.left);
            settingsTableTopPartLandscape.row();
            settingsTableTopPartLandscape.add(orientationLabel).pad(0, 0, 0, 80).align(Align.right);
            settingsTableTopPartLandscape.add(orientationButtonsGroup).pad(40, padding, 40, 0).align(Align.left);
            settingsTableTopPartLandscape.row();
        }

        //Google play buttons
        bottomButtons.clear();
        bottomButtons.defaults().size(700, 145);
        if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
            // Google Play button is only shown on Android
            bottomButtons.add(googlePlayButton).padRight(15);
            bottomButtons.add(privacyButton).padLeft(15);
            bottomButtons.row();
            bottomButtons.add(achievementsButton).padRight(15).padTop(30);
            bottomButtons.add(resetProgressButton).padLeft(15).padTop(30);
        } else {
            bottomButtons.add(achievementsButton).padRight(15);
            bottomButtons.add(privacyButton).padLeft(15);
            bottomButtons.row();
            bottomButtons.add(resetProgressButton).colspan(2).padTop(30);
        }
        bottomButtons.pack();
        settingsTable.add(settingsTableTopPartLandscape);
        settingsTable.row();
        settingsTable.add(bottomButtons).pad(100, 0, 0, 0);
        settingsTable.row();
        settingsTable.pack();

        settingsTable.setScale(Math.min(landscapeRightGroupContainer.getWidth() * 0.9f / settingsTable.getWidth(), landscapeRightGroupContainer.getHeight() * 0.9f / settingsTable.getHeight()));
        settingsTable.setOrigin(Align.center);

        // Button label tweaks for centering them.
        googlePlayButton.getLabelCell().padLeft((700 - googlePlayButton.getImageCell().getPadLeft() - googlePlayButton.getImage().getWidth() - googlePlayButton.getLabel().getPrefWidth()) * 0.37f);
        achievementsButton.getLabelCell().padLeft((700 - achievementsButton.getImageCell().getPadLeft() - achievementsButton.getImage().getWidth() - achievementsButton.getLabel().getPrefWidth()) * 0.37f);
        privacyButton.getLabelCell().padLeft((700 - privacyButton.getImageCell().getPadLeft() - privacyButton.getImage().getWidth() - privacyButton.getLabel().getPrefWidth()) * 0.37f);
        googlePlayButton.invalidateHierarchy();
        achievementsButton.invalidateHierarchy();
        privacyButton.invalidateHierarchy();

        // Languages
        recreateLanguagesTable();

        // Store
        recreateStoreTable();
        // Social
        socialTable.setWidth(landscapeRightGroup.getWidth() * 0.7f);
        landscapeRightGroup.addActor(settingsTable);
        landscapeRightGroup.addActor(languageTable);
        landscapeRightGroup.addActor(storeTable);
        landscapeRightGroup.addActor(socialTable);
        landscapeRightGroup.addActor(creditsTable);
        onTabsChange(true, false);

        // Message
        landscapeRightGroup.addActor(basicMessageToast);
        basicMessageToast.setEndPos(basicMessageToast.getParent().getWidth() / 2, basicMessageToast.getParent().getHeight() * 0.38f);
        basicMessageToast.refreshPosition();
    }

    private void recreateLanguagesTable() {
        final int elementsInRow = MyGame.currentOrientation == DeviceOrientation.LANDSCAPE ? 3 : 2;
        languageTable.clearChildren();
        for (int i = 0; i < languageButtons.size; i++) {
            languageTable.add(languageButtons.get(i)).pad(10, 10, 30, 30).size(450, 145);
            if (i % elementsInRow == elementsInRow - 1) {
                languageTable.row();
            }
        }
        languageTable.pack();
    }

    private void recreateStoreTable() {
        if (MyGame.currentOrientation == DeviceOrientation.LANDSCAPE) {
            float bottomButtonMaxWidth = Math.min(landscapeRightGroup.getWidth() * 0.7f, 1200);
            final int bestItemArrowSize = 22;
            removeAdsButton.setWidth(bottomButtonMaxWidth);
            unlockAllCategoriesButton.setWidth(bottomButtonMaxWidth);
            unlockUnlimitedHintsButton.setWidth(bottomButtonMaxWidth);
            premiumButton.setWidth(bottomButtonMaxWidth);
            storeTable.clearChildren();
            storeTable.add(removeAdsButton).pad(0, 0, 20, 0).height(removeAdsButton.getPrefHeight() * 1.2f);
            storeTable.row();
            storeTable.add(unlockAllCategoriesButton).pad(20, 0, 20, 0).height(removeAdsButton.getPrefHeight() * 1.2f);
            storeTable.row();
            storeTable.add(unlockUnlimitedHintsButton).pad(20, 0, 20, 0).height(removeAdsButton.getPrefHeight() * 1.2f);
            storeTable.row();
            storeTable.add(premiumButton).pad(20 + (premiumButton.isBestItemShowing() ? bestItemArrowSize : 0), 0, 20, 0);
            storeTable.row();
            storeTable.add(restorePurchaseButton).pad(40, 0, 0, 0).width(Math.min(landscapeRightGroup.getWidth() * 0.5f, 800)).height(removeAdsButton.getPrefHeight() * 1.2f);
            storeTable.row();
            storeTable.pack();
        } else {
            float bottomButtonMaxWidth = portraitContentGroup.getWidth() * 0.85f;
            final int bestItemArrowSize = 22;
            removeAdsButton.setWidth(bottomButtonMaxWidth);
            unlockAllCategoriesButton.setWidth(bottomButtonMaxWidth);
            unlockUnlimitedHintsButton.setWidth(bottomButtonMaxWidth);
            premiumButton.setWidth(bottomButtonMaxWidth);
            storeTable.clearChildren();
            storeTable.add(removeAdsButton).pad(0, 0, 20, 0).height(removeAdsButton.getPrefHeight() * 1.5f);
            storeTable.row();
            storeTable.add(unlockAllCategoriesButton).pad(20, 0, 20, 0).height(unlockAllCategoriesButton.getPrefHeight() * 1.5f);
            storeTable.row();
            storeTable.add(unlockUnlimitedHintsButton).pad(20, 0, 20, 0).height(unlockUnlimitedHintsButton.getPrefHeight() * 1.5f);
            storeTable.row();

            storeTable.add(premiumButton).pad(20 + (premiumButton.isBestItemShowing() ? bestItemArrowSize : 0), 0, 20, 0);
            storeTable.row();
            storeTable.add(restorePurchaseButton).width(portraitContentGroup.getWidth() * 0.5f).pad(40, 0, 0, 0).height(restorePurchaseButton.getPrefHeight() * 1.4f);
            storeTable.row();
            storeTable.pack();
        }
    }

    private void applyPortraitLayout() {
        hideLandscapeLayout();

        float realHeight = getHeight() - myGame.applicationServices.getSafeInsetTop() - myGame.applicationServices.getSafeInsetBottom();
        portraitTopGroup.setSize(getWidth(), realHeight * 0.13f + myGame.applicationServices.getSafeInsetTop());
        portraitBottomGroup.setSize(getWidth(), realHeight * 0.10f + myGame.applicationServices.getSafeInsetBottom());
        portraitTabsGroup.setSize(getWidth(), realHeight * 0.10f);
        portraitContentGroup.setSize(getWidth(), realHeight * 0.67f);
        portraitContentGroupContainer.setSize(portraitContentGroup.getWidth(), portraitContentGroup.getHeight());
        portraitBottomGroup.setVisible(true);
        portraitContentGroupContainer.setVisible(true);
        portraitTabsGroup.setVisible(true);
        portraitTopGroup.setVisible(true);

        applyGeneralMenuPortrait();

        // Tabs
        applyTabsMenuPortrait();
        applyTabsContentPortrait();
    }

    private void applyGeneralMenuPortrait() {
        // Upper part - level info
        levelInfoTableLeft.clearChildren();
        levelInfoTableLeft.setWidth(portraitTopGroup.getWidth() * 0.5f);
        levelName.setWidth(levelInfoTableLeft.getWidth());
        levelCategory.setWidth(levelInfoTableLeft.getWidth());
        levelInfoTableLeft.align(Align.topLeft);
        levelInfoTableLeft.add(levelName).grow();
        levelInfoTableLeft.row();
        levelInfoTableLeft.add(levelCategory).padTop(10).grow();

        levelInfoTableRight.clearChildren();
        levelInfoTableRight.align(Align.topRight);
        levelInfoTableRight.add(addHintsButton).padRight(40).align(Align.left);
        levelInfoTableRight.add(hintCount).align(Align.left);
        levelInfoTableRight.row();
        levelInfoTableRight.add(addStardustButton).padTop(40).padRight(40).align(Align.left);
        levelInfoTableRight.add(stardustCount).padTop(40).align(Align.left);
        levelInfoTableRight.pack();

        float scale1 = Math.min(1, (portraitTopGroup.getHeight() - myGame.applicationServices.getSafeInsetTop() - 80) / levelInfoTableLeft.getPrefHeight());
        float scale2 = Math.min(1, (portraitTopGroup.getHeight() - myGame.applicationServices.getSafeInsetTop() - 80) / levelInfoTableRight.getPrefHeight());
        levelInfoTableLeft.setTransform(scale1 != 1);
        levelInfoTableLeft.setOrigin(Align.topLeft);
        levelInfoTableLeft.setScale(scale1);
        levelInfoTableRight.setTransform(scale2 != 1);
        levelInfoTableRight.setOrigin(Align.topRight);
        levelInfoTableRight.setScale(scale2);
        levelInfoTableLeft.setPosition(60 * scale1 + myGame.applicationServices.getSafeInsetLeft(), portraitTopGroup.getHeight() - myGame.applicationServices.getSafeInsetTop() - 40, Align.topLeft);
        levelInfoTableRight.setPosition(portraitTopGroup.getWidth() - 60 * scale2 - myGame.applicationServices.getSafeInsetRight(), portraitTopGroup.getHeight() - myGame.applicationServices.getSafeInsetTop() - 40, Align.topRight);

        portraitTopGroup.addActor(levelInfoTableLeft);
        portraitTopGroup.addActor(levelInfoTableRight);

        // Lower part - buttons
        boolean shouldUseMultilineLabels = !myGame.localizationManager
                .getBundle()
                .getLocale()
                .equals(LocalizationManager.SupportedLanguage.POLISH.getLocale());

        resumeButton.clearChildren();
        resumeButton.getLabel().setWrap(false);
        resumeButton.getLabel().setFontScale(0.9f);
        resumeButton.add(resumeButton.getImage()).padBottom(20);
        if (shouldUseMultilineLabels) {
            resumeButton.row();
            resumeButton.add(resumeButton.getLabel());
        }
        resumeButton.getImageCell().size(100, 100);
        resumeButton.align(Align.center);

        homeButton.clearChildren();
        homeButton.getLabel().setWrap(false);
        homeButton.getLabel().setFontScale(0.9f);
        homeButton.add(homeButton.getImage()).padBottom(20);
        if (shouldUseMultilineLabels) {
            homeButton.row();
            homeButton.add(homeButton.getLabel());
        }
        homeButton.getImageCell().size(100, 100);
        homeButton.align(Align.center);

        levelsButton.clearChildren();
        levelsButton.getLabel().setWrap(false);
        levelsButton.getLabel().setFontScale(0.9f);
        levelsButton.add(levelsButton.getImage()).padBottom(20);
        if (shouldUseMultilineLabels) {
            levelsButton.row();
            levelsButton.add(levelsButton.getLabel());
        }
        levelsButton.getImageCell().size(100, 100);
        levelsButton.align(Align.center);

        restartButton.clearChildren();
        restartButton.getLabel().setWrap(false);
        restartButton.getLabel().setFontScale(0.9f);
        restartButton.add(restartButton.getImage()).padBottom(20);
        if (shouldUseMultilineLabels) {
            restartButton.row();
            restartButton.add(restartButton.getLabel());
        }
        restartButton.getImageCell().size(100, 100);
        restartButton.align(Align.center);

        float buttonScale = Math.min(1, portraitBottomGroup.getHeight() / (resumeButton.getPrefHeight() * 1.5f));
        float horizontalPadding = Math.min(portraitBottomGroup.getWidth() * 0.9f, 1800) / 4;
        buttonsHorizontalGroup.clear();
        buttonsHorizontalGroup.add(homeButton).pad(0, (horizontalPadding - homeButton.getPrefWidth()) / 2, 0, (horizontalPadding - homeButton.getPrefWidth()) / 2);
        buttonsHorizontalGroup.add(levelsButton).pad(0, (horizontalPadding - levelsButton.getPrefWidth()) / 2, 0, (horizontalPadding - levelsButton.getPrefWidth()) / 2);
        buttonsHorizontalGroup.add(restartButton).pad(0, (horizontalPadding - restartButton.getPrefWidth()) / 2, 0, (horizontalPadding - restartButton.getPrefWidth()) / 2);
        buttonsHorizontalGroup.add(resumeButton).pad(0, (horizontalPadding - resumeButton.getPrefWidth()) / 2, 0, (horizontalPadding - resumeButton.getPrefWidth()) / 2);
        buttonsHorizontalGroup.pack();
        buttonsHorizontalGroup.setTransform(buttonScale != 1);
        buttonsHorizontalGroup.align(Align.center);
        buttonsHorizontalGroup.setOrigin(Align.center);
        buttonsHorizontalGroup.setScale(buttonScale);
        buttonsHorizontalGroup.setPosition(portraitBottomGroup.getWidth() / 2,
                (portraitBottomGroup.getHeight() - myGame.applicationServices.getSafeInsetBottom()) / 2 + myGame.applicationServices.getSafeInsetBottom(), Align.center);

        portraitBottomGroup.addActor(buttonsHorizontalGroup);
    }

}
