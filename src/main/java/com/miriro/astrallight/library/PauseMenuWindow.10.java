package com.miriro.astrallight.library;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.utils.Align;
import com.miriro.astrallight.MyGame;
import com.miriro.astrallight.customButtons.Slider;
import com.miriro.astrallight.enums.DeviceOrientation;
import com.miriro.astrallight.screens.GameScreen;

public class PauseMenuWindow  extends Window {

    public enum Tab{
        SETTINGS,STORE,SOCIAL,LANGUAGES,CREDITS
    }

    private final int TABS_COUNT = PauseMenuWindow.Tab.values().length;

    private Group landscapeLeftGroup;
    private Group landscapeTopGroup;
    private Container landscapeRightGroupContainer;
    private Group portraitTopGroup;
    private Group portraitTabsGroup;
    private Group portraitContentGroup;
    private Container portraitContentGroupContainer;
    private Group portraitBottomGroup;

    private Group orientationButtonsGroup;
    private Group qualityButtonsGroup;
    private HorizontalGroup progressBarGroup;


    private Image selectedTab;

    private MyGame myGame;

    private boolean requiresReconstruction;
    private boolean isShown;



    private GameScreen gameScreen;

    private ImageButton landscapeButton;
    private ImageButton portraitButton;
    private TextButton lowButton;
    private TextButton mediumButton;
    private TextButton highButton;
    private ButtonGroup<ImageButton> tabGroup;
    private ImageButton settingsTab;
    private ImageButton languageTab;
    private ImageButton storeTab;
    private ImageButton socialTab;
    private ImageButton creditsTab;
    private ImageButton musicButton;
    private Slider musicSlider;
    private ImageButton soundButton;
    private Slider soundSlider;
    private Label progressBarLabel;
    private ImageButton progressBarToggle;
    private Label notificationLabel;
    private ImageButton notificationToggle;
    private ImageButton tooltip;
    private Label orientationLabel;
    private TextButton resetProgressButton;
    private ImageTextButton googlePlayButton;
    private ImageTextButton achievementsButton;
    private ImageTextButton privacyButton;


    private Table settingsTable;
    private Table languageTable;
    private Table storeTable;
    private Table socialTable;
    private Table creditsTable;
    private Table bottomButtons;

    private BasicMessageToast basicMessageToast;
    private ResetProgressWindow resetProgressWindow;
    private LevelsWindow levelsWindow;
    private BasicMessageWindow basicMessageWindow;
    private WatchAdsWindow watchAdsWindow;
    private GDPRConsentWindow gdprConsentWindow;

    private void applyTabsMenuPortrait(){
        float tabsGroupHeight = portraitTabsGroup.getHeight();
        float buttonWidth = portraitTabsGroup.getWidth()/ TABS_COUNT;
        float buttonYScaling = Math.min(1,tabsGroupHeight/245);
        settingsTab.setSize(buttonWidth*0.8f,tabsGroupHeight*0.8f);
        settingsTab.setPosition(buttonWidth/2, portraitTabsGroup.getHeight()/2, Align.center);
        settingsTab.setTransform(buttonYScaling != 1f);
        settingsTab.setOrigin(Align.center);
        settingsTab.setScale(buttonYScaling);
        languageTab.setSize(buttonWidth*0.8f,tabsGroupHeight*0.8f);
        languageTab.setPosition(buttonWidth+buttonWidth/2, portraitTabsGroup.getHeight()/2, Align.center);
        languageTab.setTransform(buttonYScaling != 1f);
        languageTab.setOrigin(Align.center);
        languageTab.setScale(buttonYScaling);
        storeTab.setSize(buttonWidth*0.8f,tabsGroupHeight*0.8f);
        storeTab.setPosition((2 * buttonWidth)+buttonWidth/2, portraitTabsGroup.getHeight()/2, Align.center);
        storeTab.setTransform(buttonYScaling != 1f);
        storeTab.setOrigin(Align.center);
        storeTab.setScale(buttonYScaling);
        socialTab.setSize(buttonWidth*0.8f,tabsGroupHeight*0.8f);
        socialTab.setPosition((3 * buttonWidth)+buttonWidth/2, portraitTabsGroup.getHeight()/2, Align.center);
        socialTab.setTransform(buttonYScaling != 1f);
        socialTab.setOrigin(Align.center);
        socialTab.setScale(buttonYScaling);
        creditsTab.setSize(buttonWidth*0.8f,tabsGroupHeight*0.8f);
        creditsTab.setPosition((4 * buttonWidth)+buttonWidth/2, portraitTabsGroup.getHeight()/2, Align.center);
        creditsTab.setTransform(buttonYScaling != 1f);
        creditsTab.setOrigin(Align.center);
        creditsTab.setScale(buttonYScaling);
        selectedTab.setSize(buttonWidth,20);
        if(tabGroup.getChecked() != null) {
            selectedTab.setX(tabGroup.getChecked().getX(Align.center), Align.center);
        }
        portraitTabsGroup.addActor(settingsTab);
        portraitTabsGroup.addActor(languageTab);
        portraitTabsGroup.addActor(storeTab);
        portraitTabsGroup.addActor(socialTab);
        portraitTabsGroup.addActor(creditsTab);
        portraitTabsGroup.addActor(selectedTab);
    }

    private void applyTabsContentPortrait() {
        final float AVAILABLE_WIDTH_GENERAL = 700;
        final float COL_WIDTH_MAX = 150;
        final float TABLE_WIDTH_AVAILABLE = 750;
        final float SLIDER_CELL_SIZE = 110f;
        final float PART_TITLE_FONT_HEIGHT = 60f;



        //region fill orientation buttons group
        orientationButtonsGroup.addActor(landscapeButton);
        orientationButtonsGroup.addActor(portraitButton);
        orientationButtonsGroup.setSize(AVAILABLE_WIDTH_GENERAL, lowButton.getHeight());
        landscapeButton.setPosition(0,orientationButtonsGroup.getHeight()/2, Align.left);
        portraitButton.setPosition(landscapeButton.getX(Align.right)+ PART_TITLE_FONT_HEIGHT*2.5f,
                orientationButtonsGroup.getHeight()/2, Align.left);
        //endregion

        //region fill progress bar group
        progressBarGroup.space(430f);
        progressBarGroup.rowAlign(Align.topRight);
        progressBarGroup.addActor(progressBarToggle);
        progressBarGroup.addActor(tooltip);
        progressBarLabel.pack();
        notificationLabel.pack();
        //endregion

        //region fill quality buttons group
        qualityButtonsGroup.addActor(lowButton);
        qualityButtonsGroup.addActor(mediumButton);
        qualityButtonsGroup.addActor(highButton);
        qualityButtonsGroup.setSize(AVAILABLE_WIDTH_GENERAL, lowButton.getHeight());
        float qualityDistance = (qualityButtonsGroup.getWidth() - lowButton.getPrefWidth() -
                mediumButton.getPrefWidth() - highButton.getPrefWidth())/2;
        qualityDistance = Math.min(qualityDistance, COL_WIDTH_MAX);
        lowButton.setPosition(0, qualityButtonsGroup.getHeight()/2, Align.left);
        mediumButton.setPosition(lowButton.getX(Align.right)+qualityDistance,
                qualityButtonsGroup.getHeight()/2, Align.left);
        highButton.setPosition(mediumButton.getX(Align.right)+qualityDistance,
                qualityButtonsGroup.getHeight()/2, Align.left);
        //endregion

        //region fill settings table
        float sliderLeftPos = musicSlider.getStyle().knob.getMinWidth()/2;//distance from circle to slider
        settingsTable.clearChildren();


        //region fill bottom buttons
        bottomButtons.clear();
        bottomButtons.defaults().minSize(AVAILABLE_WIDTH_GENERAL,155f);
        if(Gdx.app.getType().equals(Application.ApplicationType.Android)){
            bottomButtons.add(googlePlayButton).padBottom(40f);
            bottomButtons.row();
            bottomButtons.add(privacyButton).padBottom(40f);
            bottomButtons.row();
            bottomButtons.add(achievementsButton).padBottom(40f);
            bottomButtons.row();
            bottomButtons.add(resetProgressButton);
        } else {
            bottomButtons.add(achievementsButton).padBottom(40f);
            bottomButtons.row();
            bottomButtons.add(privacyButton).padBottom(40f);
            bottomButtons.row();
            bottomButtons.add(resetProgressButton);
        }
        bottomButtons.pack();
        //endregion

        settingsTable.add(musicButton)
                .size(SLIDER_CELL_SIZE)
                .pad(25f, PART_TITLE_FONT_HEIGHT/3, PART_TITLE_FONT_HEIGHT/3,
                        PART_TITLE_FONT_HEIGHT)
                .align(Align.right);
        settingsTable.add(musicSlider).width(TABLE_WIDTH_AVAILABLE).height(SLIDER_CELL_SIZE);
        settingsTable.row();
        settingsTable.add(soundButton)
                .size(SLIDER_CELL_SIZE)
                .pad(PART_TITLE_FONT_HEIGHT/3, PART_TITLE_FONT_HEIGHT/3, 25f,
                        PART_TITLE_FONT_HEIGHT)
                .align(Align.right);
        settingsTable.add(soundSlider).width(TABLE_WIDTH_AVAILABLE).height(SLIDER_CELL_SIZE);
        settingsTable.row();
        settingsTable.add(progressBarLabel).pad(0, 0, 0, 80f).align(Align.right);
        settingsTable.add(progressBarGroup)
                .pad(PART_TITLE_FONT_HEIGHT/1.5f,sliderLeftPos,PART_TITLE_FONT_HEIGHT/1.5f,0)
                .align(Align.left);
        settingsTable.row();
        if(!myGame.platformServices.isInstant()) {
            settingsTable.add(notificationLabel).pad(0, 0, 0, 80f).align(Align.right);
            settingsTable.add(notificationToggle)
                    .pad(PART_TITLE_FONT_HEIGHT / 1.5f, sliderLeftPos, PART_TITLE_FONT_HEIGHT / 1.5f, 0)
                    .align(Align.left);
            settingsTable.row();
            settingsTable.add(orientationLabel).pad(0, 0, 0, 80f).align(Align.right);
            settingsTable.add(orientationButtonsGroup)
                    .pad(PART_TITLE_FONT_HEIGHT / 1.5f, sliderLeftPos, PART_TITLE_FONT_HEIGHT / 1.5f, 0)
                    .align(Align.left);
            settingsTable.row();
        }
        settingsTable.add(bottomButtons).colspan(2).pad(100f,0,0,0);
        settingsTable.row();
        settingsTable.pack();
        //scaling
        float widthScaleFactor = (portraitContentGroupContainer.getWidth()*0.8f)/settingsTable.getWidth();
        float heightScaleFactor = (portraitContentGroupContainer.getHeight()*0.9f)/settingsTable.getHeight();
        settingsTable.setScale(Math.min(widthScaleFactor,heightScaleFactor));
        settingsTable.setOrigin(Align.center);
        //endregion

        //Padding of the button texts to match the center alignment.
        googlePlayButton.getLabelCell().padLeft((AVAILABLE_WIDTH_GENERAL -
                googlePlayButton.getImageCell().getPadLeft() -
                googlePlayButton.getImage().getWidth() -
                googlePlayButton.getLabel().getPrefWidth())*0.37f);
        achievementsButton.getLabelCell().padLeft((AVAILABLE_WIDTH_GENERAL -
                achievementsButton.getImageCell().getPadLeft() -
                achievementsButton.getImage().getWidth() -
                achievementsButton.getLabel().getPrefWidth())*0.37f);
        privacyButton.getLabelCell().padLeft((AVAILABLE_WIDTH_GENERAL -
                privacyButton.getImageCell().getPadLeft() -
                privacyButton.getImage().getWidth() -
                privacyButton.getLabel().getPrefWidth())*0.37f);

        googlePlayButton.invalidate();
        achievementsButton.invalidate();
        privacyButton.invalidate();

        recreateLanguagesTable();
        recreateStoreTable();
        socialTable.setWidth(portraitContentGroup.getWidth()*0.7f);

        portraitContentGroup.addActor(settingsTable);
        portraitContentGroup.addActor(languageTable);
        portraitContentGroup.addActor(storeTable);
        portraitContentGroup.addActor(socialTable);
        portraitContentGroup.addActor(creditsTable);
        onTabsChange(true, false);

        portraitContentGroup.addActor(basicMessageToast);
        basicMessageToast.setEndPos(basicMessageToast.getParent().getWidth()/2,
                basicMessageToast.getParent().getHeight()*0.38f);
        basicMessageToast.refreshPosition();
    }

    private void setGroupPosition(boolean hide, boolean instant){
        landscapeTopGroup.clearActions();
        landscapeLeftGroup.clearActions();
        landscapeRightGroupContainer.clearActions();
        portraitBottomGroup.clearActions();
        portraitContentGroupContainer.clearActions();
        portraitTabsGroup.clearActions();
        portraitTopGroup.clearActions();
        if(hide){
            if(instant){
                landscapeLeftGroup.setPosition(0- landscapeLeftGroup.getWidth()*1.2f,0);
                landscapeTopGroup.setPosition(getWidth(), getHeight() + landscapeTopGroup.getHeight()*1.2f, Align.topRight);
                landscapeRightGroupContainer.setPosition(getWidth() + landscapeRightGroupContainer.getWidth()*1.2f,0, Align.bottomRight);
                portraitBottomGroup.setPosition(0+portraitBottomGroup.getWidth()*1.2f,0);
                portraitContentGroupContainer.setPosition(0 - portraitContentGroupContainer.getWidth()*1.2f, portraitBottomGroup.getY(Align.top));
                portraitTabsGroup.setPosition(0+portraitTabsGroup.getWidth()*1.2f,
                        portraitContentGroupContainer.getY(Align.top));
                portraitTopGroup.setPosition(0 - portraitTopGroup.getWidth()*1.2f, portraitTabsGroup.getY(Align.top));
            } else {
                landscapeLeftGroup.addAction(Actions.moveToAligned(0 - landscapeLeftGroup.getWidth() * 1.2f, 0, Align.bottomLeft, 0.4f, Interpolation.pow3In));
                landscapeTopGroup.addAction(Actions.moveToAligned(getWidth(), getHeight() + landscapeTopGroup.getHeight() * 1.2f, Align.topRight, 0.4f, Interpolation.pow3In));
                landscapeRightGroupContainer.addAction(Actions.moveToAligned(getWidth()+landscapeRightGroupContainer.getWidth()*1.2f, 0, Align.bottomRight, 0.4f, Interpolation.pow3In));
                portraitTopGroup.addAction(Actions.moveToAligned(0 - portraitTopGroup.getWidth() * 1.2f, portraitTopGroup.getY(), Align.bottomLeft, 0.4f, Interpolation.pow3Out));
                portraitTabsGroup.addAction(Actions.moveToAligned(0+portraitTabsGroup.getWidth()*1.2f, portraitTabsGroup.getY(),
                        Align.bottomLeft, 0.4f, Interpolation.pow3Out));
                portraitContentGroupContainer.addAction(Actions.moveToAligned(0 - portraitContentGroupContainer.getWidth() * 1.2f, portraitContentGroupContainer.getY(), Align.bottomLeft, 0.4f, Interpolation.pow3Out));
                portraitBottomGroup.addAction(Actions.moveToAligned(0+portraitBottomGroup.getWidth()*1.2f, portraitBottomGroup.getY(),
                        Align.bottomLeft, 0.4f, Interpolation.pow3Out));
            }
        } else {
            if(instant){
                landscapeLeftGroup.setPosition(0,0);
                landscapeTopGroup.setPosition(getWidth(), getHeight(), Align.topRight);
                landscapeRightGroupContainer.setPosition(getWidth(), 0, Align.bottomRight);
                portraitBottomGroup.setPosition(0, 0);
                portraitContentGroupContainer.setPosition(0, portraitBottomGroup.getY(Align.top));
                portraitTabsGroup.setPosition(0, portraitContentGroupContainer.getY(Align.top));
                portraitTopGroup.setPosition(0, portraitTabsGroup.getY(Align.top));
            } else {
                landscapeLeftGroup.addAction(Actions.moveToAligned(0,0,Align.bottomLeft, 0.4f, Interpolation.pow3Out));
                landscapeTopGroup.addAction(Actions.moveToAligned(getWidth(),getHeight(), Align.topRight, 0.4f, Interpolation.pow3Out));
                landscapeRightGroupContainer.addAction(Actions.moveToAligned(getWidth(),0, Align.bottomRight, 0.4f, Interpolation.pow3Out));
                portraitTopGroup.addAction(Actions.moveToAligned(0,getHeight(), Align.topLeft, 0.4f, Interpolation.pow3Out));
                portraitTabsGroup.addAction(Actions.moveToAligned(0,portraitContentGroupContainer.getY(Align.top), Align.bottomLeft, 0.4f, Interpolation.pow3Out));
                portraitContentGroupContainer.addAction(Actions.moveToAligned(0,portraitBottomGroup.getHeight(), Align.bottomLeft, 0.4f, Interpolation.pow3Out));
                portraitBottomGroup.addAction(Actions.moveToAligned(0,0,Align.bottomLeft, 0.4f, Interpolation.pow3Out));
            }
        }
    }

    private void hidePortraitLayout(){
        portraitTopGroup.setVisible(false);
        portraitTabsGroup.setVisible(false);
        portraitContentGroupContainer.setVisible(false);
        portraitBottomGroup.setVisible(false);
    }

    private void hideLandscapeLayout(){
        landscapeLeftGroup.setVisible(false);
        landscapeTopGroup.setVisible(false);
        landscapeRightGroupContainer.setVisible(false);
    }

    private void reconstruct(){
        if(MyGame.currentOrientation == DeviceOrientation.LANDSCAPE){
            applyLandscapeLayout();
        } else {
            applyPortraitLayout();
        }
        setGroupPosition(!isShown,true);
        if(tabGroup.getChecked() == null){
            settingsTab.setChecked(true);
        }
        onTabsChange(true, false);
        levelsWindow.refreshOrientation();
        basicMessageWindow.refreshOrientation();
        resetProgressWindow.refreshOrientation();
        watchAdsWindow.refreshOrientation();
        gdprConsentWindow.refreshOrientation();
    }

    public void refreshOrientation(){
        setSize(gameScreen.MY_GAME.viewportUi.getWorldWidth(), gameScreen.MY_GAME.viewportUi.getWorldHeight());
        if(isShown){
            reconstruct();
        } else {
            requiresReconstruction = true;
        }
    }

    public void refreshConfig(){
        levelsWindow.refreshConfig();
        refreshSocialPage();
    }

}
