package com.miriro.astrallight.library;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.astrallight.MyGame;
import com.miriro.astrallight.utils.Assets;
import com.miriro.astrallight.utils.Utils;

public class PauseMenuWindow extends Window {

    private MyGame myGame;
    private TextureAtlas atlas;

    private final ArrayMap<Actor, ClickListener> clickListenerArrayMap;

    private ButtonGroup<ImageButton> tabGroup;
    private ImageButton settingsTab;
    private ImageButton storeTab;
    private ImageButton socialTab;
    private ImageButton languageTab;
    private ImageButton creditsTab;

    private TextureRegionDrawable unitPixel;
    private Image selectedTab;

    private Table settingsTable;
    private Table storeTable;
    private Table socialTable;
    private Table languageTable;
    private Table creditsTable;
    private Array<Table> tabContentTables;

    private LevelsWindow levelsWindow;
    private GDPRConsentWindow gdprConsentWindow;
    private WatchAdsWindow watchAdsWindow;
    private ResetProgressWindow resetProgressWindow;
    private BasicMessageWindow basicMessageWindow;
    private BasicMessageToast basicMessageToast;

    private void initTabs() {

        settingsTab = new ImageButton(Utils.getDefaultImageButtonStyle(
                new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.SETTINGS_IMAGE.value)))
        );
        settingsTab.getImage().setTouchable(Touchable.disabled);

        storeTab = new ImageButton(Utils.getDefaultImageButtonStyle(
                new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.STORE_IMAGE.value)))
        );
        storeTab.getImage().setTouchable(Touchable.disabled);

        socialTab = new ImageButton(Utils.getDefaultImageButtonStyle(
                new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.SOCIAL_IMAGE.value)))
        );
        socialTab.getImage().setTouchable(Touchable.disabled);

        languageTab = new ImageButton(Utils.getDefaultImageButtonStyle(
                new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.LANGUAGE_IMAGE.value)))
        );
        languageTab.getImage().setTouchable(Touchable.disabled);

        creditsTab = new ImageButton(Utils.getDefaultImageButtonStyle(
                new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.CREDITS_IMAGE.value)))
        );
        creditsTab.getImage().setTouchable(Touchable.disabled);

        selectedTab = new Image(unitPixel, Scaling.stretch);
        selectedTab.setColor(new Color(1, 1, 1, 0.5f));
        selectedTab.setTouchable(Touchable.disabled);

        tabGroup = new ButtonGroup<>(settingsTab, languageTab, storeTab, socialTab, creditsTab);
        tabGroup.setMaxCheckCount(1);
        tabGroup.setMinCheckCount(1);

        clickListenerArrayMap.put(settingsTab, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                onTabsChange(true);
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });
        clickListenerArrayMap.put(languageTab, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                onTabsChange(true);
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });
        clickListenerArrayMap.put(storeTab, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                onTabsChange(true);
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });
        clickListenerArrayMap.put(socialTab, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                onTabsChange(true);
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });
        clickListenerArrayMap.put(creditsTab, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                onTabsChange(true);
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });
    }

    private void initTabsContentTables() {

        initSettingsTable();
        initStoreTable();
        initSocialTable();
        initLanguageTable();
        initCreditsTable();

        tabContentTables.add(settingsTable);
        tabContentTables.add(languageTable);
        tabContentTables.add(storeTable);
        tabContentTables.add(socialTable);
        tabContentTables.add(creditsTable);
    }

    private void initWindows(){

        levelsWindow = new LevelsWindow(myGame, this);
        addActor(levelsWindow);

        gdprConsentWindow = new GDPRConsentWindow(myGame);
        gdprConsentWindow.setCloseOnOutsideTouch(true);
        addActor(gdprConsentWindow);

        watchAdsWindow = new WatchAdsWindow(myGame, this);
        addActor(watchAdsWindow);

        resetProgressWindow = new ResetProgressWindow(myGame);
        addActor(resetProgressWindow);

        basicMessageWindow = new BasicMessageWindow(myGame);
        addActor(basicMessageWindow);
    }

    private void initToast(){
        basicMessageToast = new BasicMessageToast(myGame);
    }
}
