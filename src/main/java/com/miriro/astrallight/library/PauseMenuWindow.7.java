package com.miriro.astrallight.library;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.miriro.astrallight.MyGame;
import com.miriro.astrallight.customButtons.LanguageButton;
import com.miriro.astrallight.enums.DeviceOrientation;
import com.miriro.astrallight.enums.GraphicsQuality;
import com.miriro.astrallight.enums.MyBundle;
import com.miriro.astrallight.utils.Assets;
import com.miriro.astrallight.utils.GlobalConstants;
import com.miriro.astrallight.utils.LocalizationManager;
import com.miriro.astrallight.utils.Utils;
import com.miriro.astrallight.utils.services.FirebaseServices;
import com.miriro.astrallight.utils.themes.UiTheme;

import java.util.Locale;

public class PauseMenuWindow extends Window {
    private Array<Table> tabContentTables;
    private Table socialTable, languageTable, creditsTable;
    private Label communityMessage, communityMessageReward, titleLabel, designedBy, designerName,
            soundtrack, soundtrackName, soundtrackAuthor;
    private HorizontalGroup communityButtonsGroup;
    private ImageButton youtubeButton, instagramButton, facebookButton, emailButton, twitterButton, storeTab;
    private BasicMessageToast basicMessageToast;
    private Image selectedTab;
    private final ArrayMap<Actor, ClickListener> clickListenerArrayMap;
    private boolean storeItemInformationLoaded;
    private TextButton moreGames, lowButton, mediumButton, highButton;
    private Array<LanguageButton> languageButtons;
    private Group landscapeRightGroup, portraitContentGroup;
    private MyGame myGame;
    private TextureAtlas atlas;
    private TextureRegionDrawable unitPixel;
    private ButtonGroup<ImageButton> tabGroup;
    private ButtonGroup<TextButton> qualityGroup;
    private ButtonGroup<LanguageButton> languageGroup;

    private void initSocialTable() {
        socialTable = new Table();
        socialTable.setTransform(false);
        socialTable.setOrigin(Align.center);
        socialTable.align(Align.center);
        communityMessage = new Label(myGame.localizationManager.getBundle().get(MyBundle.COMMUNITY_MESSAGE.value),
                Utils.getDefaultLabelStyle(myGame.localizationManager.getSmallFont()));
        communityMessage.setWrap(true);
        communityMessage.setAlignment(Align.center);
        communityMessage.setTouchable(Touchable.disabled);

        communityMessageReward = new Label(myGame.localizationManager.getBundle()
                .get(MyBundle.COMMUNITY_MESSAGE_REWARD.value)
                .replace("{amount}",
                        String.valueOf(GlobalConstants.getInstance().storeConfig.getSubscribeButtonReward())),
                Utils.getDefaultLabelStyle(myGame.localizationManager.getSmallFont()));
        communityMessageReward.setWrap(true);
        communityMessageReward.setAlignment(Align.center);
        communityMessageReward.setTouchable(Touchable.disabled);

        youtubeButton = new ImageButton(Utils.getDefaultImageButtonStyle(new TextureRegionDrawable(
                atlas.findRegion(Assets.RegionName.BUTTON_YOUTUBE.value))));
        instagramButton = new ImageButton(Utils.getDefaultImageButtonStyle(new TextureRegionDrawable(
                atlas.findRegion(Assets.RegionName.BUTTON_INSTAGRAM.value))));
        facebookButton = new ImageButton(Utils.getDefaultImageButtonStyle(new TextureRegionDrawable(
                atlas.findRegion(Assets.RegionName.BUTTON_FACEBOOK.value))));
        twitterButton = new ImageButton(Utils.getDefaultImageButtonStyle(new TextureRegionDrawable(
                atlas.findRegion(Assets.RegionName.BUTTON_TWITTER.value))));
        emailButton = new ImageButton(Utils.getDefaultImageButtonStyle(new TextureRegionDrawable(
                atlas.findRegion(Assets.RegionName.BUTTON_EMAIL.value))));

        moreGames = new TextButton(myGame.localizationManager.getBundle().get(MyBundle.MORE_GAMES.value),
                Utils.getDefaultTextButtonStyle(
                        myGame.localizationManager.getSmallFont(),
                        unitPixel,
                        UiTheme.BUTTON_BG_PURPLE,
                        null));
        moreGames.pad(30, 40, 30, 40);
        moreGames.getLabel().setTouchable(Touchable.disabled);

        communityButtonsGroup.space(70);
        communityButtonsGroup.setTransform(false);
        communityButtonsGroup.addActor(youtubeButton);
        communityButtonsGroup.addActor(instagramButton);
        communityButtonsGroup.addActor(facebookButton);
        communityButtonsGroup.addActor(emailButton);
        communityButtonsGroup.pack();

        refreshSocialPage();

        clickListenerArrayMap.put(moreGames, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.firebaseServices.logSingleStringParamEvent(
                        FirebaseServices.AnalyticsEvents.MORE_GAMES_EVENT.value,
                        "moreGames");
                if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
                    Gdx.net.openURI("https://play.google.com/store/apps/dev?id=1234567890123456789");
                } else if (Gdx.app.getType().equals(Application.ApplicationType.iOS)) {
                    Gdx.net.openURI("https://apps.apple.com/us/developer/example-studio/id000000000");
                } else if (Gdx.app.getType().equals(Application.ApplicationType.Desktop)) {
                    Gdx.net.openURI("https://store.steampowered.com/curator/00000000-Example-Studio/#browse");
                }
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });

        clickListenerArrayMap.put(youtubeButton, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID");
                userHasFollowedSocialPlatform("youtube");
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });

        clickListenerArrayMap.put(instagramButton, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://www.instagram.com/example.studio");
                userHasFollowedSocialPlatform("instagram");
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });

        clickListenerArrayMap.put(twitterButton, new ClickListener() {
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
            }
        });

        clickListenerArrayMap.put(facebookButton, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://www.facebook.com/ExampleStudio/");
                userHasFollowedSocialPlatform("facebook");
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });

        clickListenerArrayMap.put(emailButton, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://eepurl.com/example");
                userHasFollowedSocialPlatform("newsletter");
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });
    }

    private void userHasFollowedSocialPlatform(String social) {
        //reward only once while the subscribe reward is enabled, always log analytics event
        if (GlobalConstants.getInstance().storeConfig.isSubscribeButtonEnabled() &&
                !myGame.preferences.hasUserBeenRewardedSocialFollow()) {
            myGame.preferences.setHasUserBeenRewardedSocialFollow(true);
            myGame.preferences.setCurrencyBalance(myGame.preferences.getCurrencyBalance() +
                    GlobalConstants.getInstance().storeConfig.getSubscribeButtonReward());
            refreshHintAndCurrencyBalances();
            refreshSocialPage();
            basicMessageToast.setText(myGame.localizationManager.getBundle()
                    .get(MyBundle.REWARD_AD_STARDUST_MESSAGE.value)
                    .replace("{count}",
                            String.valueOf(GlobalConstants.getInstance().storeConfig.getSubscribeButtonReward())));
            basicMessageToast.show();
            myGame.firebaseServices.logSingleStringParamEvent(
                    FirebaseServices.AnalyticsEvents.SOCIAL_FOLLOW_REWARD_EVENT.value,
                    social);
        }
        myGame.firebaseServices.logSingleStringParamEvent(
                FirebaseServices.AnalyticsEvents.COMMUNITY_EVENT.value,
                social);
    }

    private void refreshSocialPage() {
        socialTable.clearChildren();

        socialTable.add(communityMessage).grow();
        socialTable.row();

        if (GlobalConstants.getInstance().storeConfig.isSubscribeButtonEnabled() &&
                !myGame.preferences.hasUserBeenRewardedSocialFollow()) {
            socialTable.add(communityMessageReward).grow().pad(75, 0, 0, 0);
            socialTable.row();
        }

        socialTable.add(communityButtonsGroup).pad(130, 0, 130, 0);
        socialTable.row();
        socialTable.add(moreGames).fillX().maxWidth(communityButtonsGroup.getWidth() * 1.1f).height(155);
    }

    private void initLanguageTable() {
        languageTable = new Table();
        languageTable.setTransform(false);
        languageTable.setOrigin(Align.center);
        languageTable.align(Align.center);
        languageButtons = new Array<>();
        languageGroup = new ButtonGroup<>();
        languageGroup.setMaxCheckCount(1);
        languageGroup.setMinCheckCount(1);

        languageButtons.add(new LanguageButton(null, myGame.localizationManager.getBundle().get(MyBundle.SYSTEM_DEFAULT_LANGUAGE.value),
                Utils.getDefaultTextButtonStyle(myGame.localizationManager.getSmallFont(), unitPixel, null, null)));
        for (LocalizationManager.SupportedLanguage language : LocalizationManager.SupportedLanguage.values()) {
            BitmapFont font;
            if (language == LocalizationManager.SupportedLanguage.KOREAN) {
                font = myGame.localizationManager.getSmallKoreanLanguage();
            } else if (language == LocalizationManager.SupportedLanguage.SIMPLIFIED_CHINESE) {
                font = myGame.localizationManager.getSmallChineseLanguage();
            } else if (language == LocalizationManager.SupportedLanguage.JAPANESE) {
                font = myGame.localizationManager.getSmallJapaneseLanguage();
            } else {
                font = myGame.localizationManager.getSmallOthersLanguage();
            }
            languageButtons.add(new LanguageButton(language.getLocale(), language.getDisplayText(),
                    Utils.getDefaultTextButtonStyle(font, unitPixel, null, null)));
        }

        for (LanguageButton languageButton : languageButtons) {
            languageButton.getStyle().checked = unitPixel.tint(UiTheme.BUTTON_BG_PURPLE);
            languageButton.getStyle().checkedDown = unitPixel.tint(
                    UiTheme.getColorWithEffects(UiTheme.BUTTON_BG_PURPLE, UiTheme.OPACITY_DOWN));
            languageButton.getStyle().checkedOver = unitPixel.tint(
                    UiTheme.getColorWithEffects(UiTheme.BUTTON_BG_PURPLE, UiTheme.OPACITY_HOVER));

            languageButton.getLabel().setWrap(true);
            languageButton.getLabel().setFontScale(0.85f);
            languageButton.getLabelCell().pad(40f);
            languageButton.getLabel().setTouchable(Touchable.disabled);

            languageGroup.add(languageButton);

            clickListenerArrayMap.put(languageButton, new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    onLanguageChange();
                    myGame.updateUserProperties();
                }

                @Override
                public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                    if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                        myGame.assets.playSound(Assets.SOUND_HOVER);
                    }
                }
            });
        }
    }

    private void initCreditsTable() {
        creditsTable = new Table();
        creditsTable.setTransform(false);
        creditsTable.setOrigin(Align.center);
        creditsTable.align(Align.center);

        titleLabel = new Label(myGame.localizationManager.getBundle().get(MyBundle.GAME_TITLE.value),
                Utils.getDefaultLabelStyle(myGame.localizationManager.getLargeFont()));
        designedBy = new Label(myGame.localizationManager.getBundle().get(MyBundle.DESIGNED_BY_LABEL.value),
                Utils.getDefaultLabelStyle(myGame.localizationManager.getSmallFont()));
        designerName = new Label(myGame.localizationManager.getBundle().get(MyBundle.COMPANY_NAME_LABEL.value),
                Utils.getDefaultLabelStyle(myGame.localizationManager.getMediumFont()));
        soundtrack = new Label(myGame.localizationManager.getBundle().get(MyBundle.SOUND_TRACK_LABEL.value),
                Utils.getDefaultLabelStyle(myGame.localizationManager.getSmallFont()));
        soundtrackName = new Label(myGame.localizationManager.getBundle().get(MyBundle.SOUND_TRACK_NAME.value),
                Utils.getDefaultLabelStyle(myGame.localizationManager.getMediumFont()));
        soundtrackAuthor = new Label(myGame.localizationManager.getBundle().get(MyBundle.SOUND_TRACK_AUTHOR_PREPOSITION.value)
                + myGame.localizationManager.getBundle().get(MyBundle.SOUND_TRACK_AUTHOR.value),
                Utils.getDefaultLabelStyle(myGame.localizationManager.getSmallFont()));

        titleLabel.setFontScale(1);
        designedBy.setFontScale(0.9f);
        soundtrack.setFontScale(0.9f);
        soundtrackAuthor.setFontScale(0.9f);
        designerName.setFontScale(0.8f);
        soundtrackName.setFontScale(0.8f);

        creditsTable.add(titleLabel).padBottom(130);
        creditsTable.row();
        creditsTable.add(designedBy).padBottom(20f);
        creditsTable.row();
        creditsTable.add(designerName).padBottom(80f);
        creditsTable.row();
        creditsTable.add(soundtrack).padBottom(20);
        creditsTable.row();
        creditsTable.add(soundtrackName).padBottom(20f);
        creditsTable.row();
        creditsTable.add(soundtrackAuthor);
        creditsTable.pack();
    }

    private void onTabsChange(boolean animate) {
        onTabsChange(false, animate);
    }


    private void onTabsChange(boolean forceUpdate, boolean animate) {
        if (!forceUpdate && selectedTab.getX(Align.center) == tabGroup.getChecked().getX(Align.center)) {
            return;
        }
        selectedTab.clearActions();
        for (Table tab : tabContentTables) {
            tab.clearActions();
        }
        basicMessageToast.hide();

        for (Button button : tabGroup.getButtons()) {
            button.getColor().a = button.isChecked() ? 1f : 0.4f;
        }

        Actor dependencyActor =
                MyGame.currentOrientation == DeviceOrientation.LANDSCAPE ? landscapeRightGroup : portraitContentGroup;

        if (animate) {
            if (tabGroup.getChecked() != null) {
                selectedTab.getColor().a = 1f;
                selectedTab.addAction(Actions.moveToAligned(tabGroup.getChecked().getX(Align.center),
                        selectedTab.getY(Align.center), Align.center, 0.7f, Interpolation.pow3Out));
            }
            for (int i = 0; i < tabContentTables.size; i++) {
                tabContentTables.get(i).addAction(Actions.sequence(
                        Actions.touchable(Touchable.disabled),
                        Actions.moveToAligned(
                                (dependencyActor.getWidth() / 2) + (i - tabGroup.getCheckedIndex()) * dependencyActor.getWidth(),
                                dependencyActor.getHeight() * 0.5f,
                                Align.center, 0.7f, Interpolation.pow3Out),
                        Actions.touchable(Touchable.enabled),
                        Actions.run(() -> {
                            if (tabGroup.getChecked() == storeTab) {
                                if (!storeItemInformationLoaded) {
                                    refreshStoreState();
                                    basicMessageToast.setText(myGame.localizationManager.getBundle()
                                            .get(MyBundle.FAILED_TO_LOAD_ITEMS_INFORMATION.value));
                                    basicMessageToast.show();
                                }
                            }
                        })
                ));
            }
        } else {
            if (tabGroup.getChecked() != null) {
                selectedTab.getColor().a = 1f;
                selectedTab.setX(tabGroup.getChecked().getX(Align.center), Align.center);
            }

            if (tabGroup.getChecked() == storeTab) {
                if (!storeItemInformationLoaded) {
                    refreshStoreState();
                    basicMessageToast.setText(myGame.localizationManager.getBundle()
                            .get(MyBundle.FAILED_TO_LOAD_ITEMS_INFORMATION.value));
                    basicMessageToast.show();
                }
            }
            for (int i = 0; i < tabContentTables.size; i++) {
                tabContentTables.get(i).setPosition((dependencyActor.getWidth() / 2) + (i - tabGroup.getCheckedIndex()) * dependencyActor.getWidth(),
                        dependencyActor.getHeight() * 0.5f,
                        Align.center);
            }
        }
    }

    private void onLanguageChange() {
        myGame.preferences.setLanguage(languageGroup.getChecked().getLocale() == null ? "" : languageGroup.getChecked().getLocale().getLanguage());
        myGame.localizationManager.loadFonts(languageGroup.getChecked().getLocale() == null ?
                Locale.getDefault() : languageGroup.getChecked().getLocale());
    }

    private void onQualityChange() {
        for (Button button : qualityGroup.getButtons()) {
            button.getColor().a = button.isChecked() ? 1f : 0.4f;
        }
        if (lowButton.equals(qualityGroup.getChecked())) {
            if (!GraphicsQuality.LOW.toString().equals(myGame.preferences.getGraphicsQuality())) {
                myGame.preferences.setGraphicsQuality(GraphicsQuality.LOW, true);
                myGame.refreshGraphics(GraphicsQuality.LOW);
            }
        } else if (mediumButton.equals(qualityGroup.getChecked())) {
            if (!GraphicsQuality.MEDIUM.toString().equals(myGame.preferences.getGraphicsQuality())) {
                myGame.preferences.setGraphicsQuality(GraphicsQuality.MEDIUM, true);
                myGame.refreshGraphics(GraphicsQuality.MEDIUM);
            }
        } else if (highButton.equals(qualityGroup.getChecked())) {
            if (!GraphicsQuality.HIGH.toString().equals(myGame.preferences.getGraphicsQuality())) {
                myGame.preferences.setGraphicsQuality(GraphicsQuality.HIGH, true);
                myGame.refreshGraphics(GraphicsQuality.HIGH);
            }
        }
    }

}
