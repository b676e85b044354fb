package com.miriro.astrallight.library;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.miriro.astrallight.MyGame;
import com.miriro.astrallight.customButtons.Slider;
import com.miriro.astrallight.enums.DeviceOrientation;
import com.miriro.astrallight.enums.MyBundle;
import com.miriro.astrallight.screens.GameScreen;
import com.miriro.astrallight.utils.Assets;
import com.miriro.astrallight.utils.Utils;
import com.miriro.astrallight.utils.themes.UiTheme;

public class PauseMenuWindow extends Window {
    private TextureAtlas atlas;
    private MyGame myGame;
    private GameScreen gameScreen;
    private WatchAdsWindow watchAdsWindow;
    private final ArrayMap<Actor, ClickListener> clickListenerArrayMap;
    private LevelsWindow levelsWindow;
    private Array<Table> tabContentTables; // Stores tables containing various tabs

    private ButtonGroup<ImageButton> tabGroup; // Handles the logic of the tabs
    private Container landscapeRightGroupContainer; // Contains the groups for portrait and landscape mode
    private Container portraitContentGroupContainer;

    private Group landscapeRightGroup; // Holds the info and button content in landscape mode
    private Group portraitContentGroup; // Holds the info and button content in portrait mode

    private Label levelName;
    private Label levelCategory;
    private Table levelInfoTableLeft;
    private Table levelInfoTableRight;
    private ImageTextButton hintCount;
    private ImageTextButton stardustCount;
    private ImageButton addHintsButton;
    private ImageButton addStardustButton;

    private ImageButton settingsTab;
    private ImageButton languageTab;
    private ImageButton storeTab;
    private ImageButton socialTab;
    private ImageButton creditsTab;

    private ImageTextButton resumeButton;
    private ImageTextButton homeButton;
    private ImageTextButton levelsButton;
    private ImageTextButton restartButton;
    private VerticalGroup buttonsVerticalGroup;
    private Table buttonsHorizontalGroup;

    private void addFlickListeners() {

        ActorGestureListener pauseMenuGestureListener = new ActorGestureListener() {

            boolean flingActivated = false;
            Vector2 panTotal = new Vector2(); // Measures how much the pan has changed due to accumulated changes in
            // deltaX and deltaY
            float startingOffset; // Center x of the first tab table when the pan started
            Actor touchDownTarget; // Tracks what actor was touched

            @Override
            public void fling(InputEvent event, float velocityX, float velocityY, int button) {
                System.out.println("FLING: " + velocityX + "  " + velocityY);
                if (velocityX > 1000) {
                    flingActivated = true;
                    swipeRight();
                } else if (velocityX < -1000) {
                    flingActivated = true;
                    swipeLeft();
                }
            }

            @Override
            public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                System.out.format("TOUCH DOWN: x, y: %s, %s\n", x, y);
                touchDownTarget = getTouchDownTarget();
                if (touchDownTarget instanceof Slider) {
                    getGestureDetector().cancel();
                }
            }

            @Override
            public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {

                if (panTotal.isZero()) { // If it is a new pan sequence, record the starting offset
                    startingOffset = tabContentTables.first().getX(Align.center);
                }
                panTotal.add(deltaX, deltaY);
                panning(panTotal, startingOffset);
                // On panning, immediately cancel button listeners
                cancelAllButtonsListeners();
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                System.out.format("TOUCH UP: x, y: %s, %s\n", x, y);
                if (!flingActivated && !panTotal.isZero()) {
                    touchUp();
                }
                flingActivated = false;
                panTotal.setZero();
            }

            private void panning(Vector2 panTotal, float startingOffset) {
                for (Table tab : tabContentTables) {
                    tab.clearActions();
                }
                Actor content;
                if (MyGame.currentOrientation == DeviceOrientation.LANDSCAPE) {
                    content = landscapeRightGroup;
                } else {
                    content = portraitContentGroup;
                }
                for (int i = 0; i < tabContentTables.size; i++) {
                    float minX = content.getWidth() / 2 + (i - (tabContentTables.size - 1)) * content.getWidth();
                    float maxX = content.getWidth() / 2 + i * content.getWidth();
                    tabContentTables.get(i).setPosition(
                        MathUtils.clamp(i * content.getWidth() + startingOffset + panTotal.x, minX, maxX),
                        content.getHeight() * 0.5f, Align.center);
                }
            }

            private void cancelAllButtonsListeners() {
                for (ObjectMap.Entry<Actor, ClickListener> entry : clickListenerArrayMap) {
                    entry.value.cancel();
                    if (entry.key instanceof Button) {
                        ((Button) entry.key).getClickListener().cancel();
                    }
                }
            }

            // When initial touch is lifted. (NOT FLING)
            private void touchUp() {
                Actor content;
                if (MyGame.currentOrientation == DeviceOrientation.LANDSCAPE) {
                    content = landscapeRightGroup;
                } else {
                    content = portraitContentGroup;
                }
                // Absolute value of the floor of the first table's x divided by the content group's width
                // Checks on which tabContentTable the zero for the first tabContentTable is on based on scrolling total
                int tabFloatSelector = (int)Math.abs(Math.floor(tabContentTables.get(0).getX(Align.center) / content.getWidth()));
                switch (tabFloatSelector) {
                    case 0 -> settingsTab.setChecked(true);
                    case 1 -> languageTab.setChecked(true);
                    case 2 -> storeTab.setChecked(true);
                    case 3 -> socialTab.setChecked(true);
                    case 4 -> creditsTab.setChecked(true);
                }
                onTabsChange(true, true);
            }

            private void swipeRight() { // Moves to the previous tab
                if (tabGroup.getChecked().equals(languageTab)) {
                    settingsTab.setChecked(true);
                } else if (tabGroup.getChecked().equals(storeTab)) {
                    languageTab.setChecked(true);
                } else if (tabGroup.getChecked().equals(socialTab)) {
                    storeTab.setChecked(true);
                } else if (tabGroup.getChecked().equals(creditsTab)) {
                    socialTab.setChecked(true);
                }
                onTabsChange(true);
            }

            private void swipeLeft() { // Moves to the next tab
                if (tabGroup.getChecked().equals(settingsTab)) {
                    languageTab.setChecked(true);
                } else if (tabGroup.getChecked().equals(languageTab)) {
                    storeTab.setChecked(true);
                } else if (tabGroup.getChecked().equals(storeTab)) {
                    socialTab.setChecked(true);
                } else if (tabGroup.getChecked().equals(socialTab)) {
                    creditsTab.setChecked(true);
                }
                onTabsChange(true);
            }
        };
        pauseMenuGestureListener.getGestureDetector().setTapSquareSize(20);

        portraitContentGroupContainer.addListener(pauseMenuGestureListener);
        landscapeRightGroupContainer.addListener(pauseMenuGestureListener);

    }

    private void initGeneralContent() {
        levelName = new Label("PLACEHOLDER", Utils.getDefaultLabelStyle(myGame.localizationManager.getMediumFont()));
        levelName.setFontScale(0.75f);
        levelName.setWrap(true);
        levelName.setAlignment(Align.topLeft);

        levelCategory = new Label("PLACEHOLDER", Utils.getDefaultLabelStyle(myGame.localizationManager.getSmallFont()));
        levelCategory.setFontScale(0.95f);
        levelCategory.setWrap(true);
        levelCategory.setAlignment(Align.topLeft);
        levelCategory.setColor(UiTheme.OPACITY_70);

        levelInfoTableLeft.setTransform(false);
        levelInfoTableRight.setTransform(false);

        TextureRegionDrawable hintImage = new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.HINT_IMAGE.value));
        hintCount =
            new ImageTextButton("00", Utils.getDefaultImageTextButtonStyle(myGame.localizationManager.getSmallFont(),
                hintImage, UiTheme.OPACITY_80, UiTheme.OPACITY_80));
        hintCount.setTouchable(Touchable.disabled);
        hintCount.getLabel().setAlignment(Align.center);
        hintCount.getLabel().setFontScale(1f);
        hintCount.getLabelCell().padLeft(30);
        hintCount.getImageCell().size(80, 80);
        hintCount.align(Align.left);

        TextureRegionDrawable stardustImage =
            new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.STARDUST_IMAGE.value));
        stardustCount =
            new ImageTextButton("0", Utils.getDefaultImageTextButtonStyle(myGame.localizationManager.getSmallFont(),
                stardustImage, UiTheme.OPACITY_80, UiTheme.OPACITY_80));
        stardustCount.setTouchable(Touchable.disabled);
        stardustCount.getLabel().setAlignment(Align.center);
        stardustCount.getLabel().setFontScale(1f);
        stardustCount.getLabelCell().padLeft(30);
        stardustCount.getImageCell().size(80, 80);
        stardustCount.align(Align.left);

        addHintsButton =
            new ImageButton(Utils.getDefaultImageButtonStyle(
                new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.PLUS_IMAGE.value)),
                new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.UNIT_PIXEL.value)), null,
                UiTheme.BUTTON_BG_PURPLE));
        addHintsButton.getImageCell().pad(22f);
        addHintsButton.getImage().setTouchable(Touchable.disabled);

        addStardustButton =
            new ImageButton(Utils.getDefaultImageButtonStyle(
                new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.PLUS_IMAGE.value)),
                new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.UNIT_PIXEL.value)), null,
                UiTheme.BUTTON_BG_PURPLE));
        addStardustButton.getImageCell().pad(22f);
        addStardustButton.getImage().setTouchable(Touchable.disabled);

        clickListenerArrayMap.put(addHintsButton, new ClickListener() {
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                watchAdsWindow.setMode(0);
                watchAdsWindow.display();
            }
        });
        clickListenerArrayMap.put(addStardustButton, new ClickListener() {
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                watchAdsWindow.setMode(1);
                watchAdsWindow.display();
            }
        });

        TextureRegionDrawable resumeImage = new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.RESUME_IMAGE.value));
        resumeButton = new ImageTextButton(myGame.localizationManager.getBundle().get(MyBundle.RESUME.value),
            Utils.getDefaultImageTextButtonStyle(myGame.localizationManager.getSmallFont(), resumeImage, UiTheme.OPACITY_100,
                UiTheme.OPACITY_80));
        resumeButton.getLabel().setAlignment(Align.center);
        resumeButton.getLabel().setFontScale(1f);
        resumeButton.getImage().setTouchable(Touchable.disabled);
        resumeButton.getLabel().setTouchable(Touchable.disabled);

        TextureRegionDrawable homeImage = new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.HOME_IMAGE.value));
        homeButton = new ImageTextButton(myGame.localizationManager.getBundle().get(MyBundle.HOME.value),
            Utils.getDefaultImageTextButtonStyle(myGame.localizationManager.getSmallFont(), homeImage, UiTheme.OPACITY_100,
                UiTheme.OPACITY_80));
        homeButton.getLabel().setAlignment(Align.center);
        homeButton.getLabel().setFontScale(1f);
        homeButton.getImage().setTouchable(Touchable.disabled);
        homeButton.getLabel().setTouchable(Touchable.disabled);

        TextureRegionDrawable levelsImage =
            new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.LEVELS_IMAGE.value));
        levelsButton = new ImageTextButton(myGame.localizationManager.getBundle().get(MyBundle.LEVELS.value),
            Utils.getDefaultImageTextButtonStyle(myGame.localizationManager.getSmallFont(), levelsImage, UiTheme.OPACITY_100,
                UiTheme.OPACITY_80));
        levelsButton.getLabel().setAlignment(Align.center);
        levelsButton.getLabel().setFontScale(1f);
        levelsButton.getImage().setTouchable(Touchable.disabled);
        levelsButton.getLabel().setTouchable(Touchable.disabled);

        TextureRegionDrawable restartImage =
            new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.RESTART_IMAGE.value));
        restartButton = new ImageTextButton(myGame.localizationManager.getBundle().get(MyBundle.RESTART.value),
            Utils.getDefaultImageTextButtonStyle(myGame.localizationManager.getSmallFont(), restartImage, UiTheme.OPACITY_100,
                UiTheme.OPACITY_80));
        restartButton.getLabel().setAlignment(Align.center);
        restartButton.getLabel().setFontScale(1f);
        restartButton.getImage().setTouchable(Touchable.disabled);
        restartButton.getLabel().setTouchable(Touchable.disabled);

        buttonsVerticalGroup = new VerticalGroup();
        buttonsVerticalGroup.setTransform(false);
        buttonsVerticalGroup.columnAlign(Align.left);
        buttonsHorizontalGroup = new Table();
        buttonsHorizontalGroup.setTransform(false);
        buttonsHorizontalGroup.align(Align.center);

        clickListenerArrayMap.put(resumeButton, new ClickListener() {
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                gameScreen.resumeGameplay();
            }
        });
        clickListenerArrayMap.put(homeButton, new ClickListener() {
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                gameScreen.transitionToHome();
            }
        });
        clickListenerArrayMap.put(levelsButton, new ClickListener() {
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                fadeOutGroups(false);
                levelsWindow.display();
                levelsWindow.transitionToLevelsView(myGame.gameScreen.getLevelController().getLevelInfo().getCategoryInfo(),
                    myGame.gameScreen.getLevelController().getLevelInfo().getLevelFilename(), true);
            }
        });
        clickListenerArrayMap.put(restartButton, new ClickListener() {
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                gameScreen.resumeAndRestartLevel();
            }
        });
    }
}
