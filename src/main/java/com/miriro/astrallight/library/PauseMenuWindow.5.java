package com.miriro.astrallight.library;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ArrayMap;
import com.miriro.astrallight.MyGame;
import com.miriro.astrallight.customButtons.Slider;
import com.miriro.astrallight.enums.MyBundle;
import com.miriro.astrallight.utils.Assets;
import com.miriro.astrallight.utils.Utils;
import com.miriro.astrallight.utils.themes.UiTheme;

public class PauseMenuWindow extends Window {
    private MyGame myGame;
    private TextureAtlas atlas;
    private final ArrayMap<Actor, ClickListener> clickListenerArrayMap;
    // Third level tables and groups
    private Group qualityButtonsGroup, orientationButtonsGroup;
    private HorizontalGroup progressBarGroup;
    // Second level tables
    private Table settingsTable, settingsTableTopPartLandscape;
    // Second level
    private TextureRegionDrawable unitPixel;
    // Third level
    private Slider musicSlider, soundSlider;
    private ChangeListener musicSliderListener, soundSliderListener;
    private ImageButton musicButton, soundButton, progressBarToggle, tooltip, notificationToggle;
    private ImageButton landscapeButton, portraitButton;
    private ButtonGroup<ImageButton> orientationGroup;
    private TextButton lowButton, mediumButton, highButton;
    private ButtonGroup<TextButton> qualityGroup;
    private ImageTextButton googlePlayButton, achievementsButton, privacyButton;
    private TextButton resetProgressButton;
    // Third level labels
    private Label orientationLabel, graphicsQualityLabel, progressBarLabel, notificationLabel;
    // Other
    private BasicMessageToast basicMessageToast;
    private ResetProgressWindow resetProgressWindow;

    private void initSettingsTable() {
        settingsTable = new Table();
        settingsTable.setTransform(true);
        settingsTable.setOrigin(Align.center);
        settingsTable.align(Align.center);

        settingsTableTopPartLandscape = new Table();
        settingsTableTopPartLandscape.setOrigin(Align.center);
        settingsTableTopPartLandscape.align(Align.center);

        TextureAtlas.AtlasRegion atlasRegion = atlas.findRegion(Assets.RegionName.SLIDER.value);

        TextureRegionDrawable texture1 = new TextureRegionDrawable(atlasRegion);

        atlasRegion = atlas.findRegion(Assets.RegionName.SLIDER_KNOB.value);

        TextureRegionDrawable texture2 = new TextureRegionDrawable(atlasRegion);

        Slider.SliderStyle sliderStyle = Utils.getDefaultSliderStyle(texture1, texture2);
        musicSlider = new Slider(0, 1, 0.02f, false, sliderStyle);

        sliderStyle = Utils.getDefaultSliderStyle(texture1, texture2);
        soundSlider = new Slider(0, 1, 0.02f, false, sliderStyle);

        atlasRegion = atlas.findRegion(Assets.RegionName.BUTTON_MUSIC_ON.value);

        texture1 = new TextureRegionDrawable(atlasRegion);

        atlasRegion = atlas.findRegion(Assets.RegionName.BUTTON_MUSIC_OFF.value);

        texture2 = new TextureRegionDrawable(atlasRegion);

        ImageButton.ImageButtonStyle imageButtonStyle = Utils.getDefaultToggleImageButtonStyle(texture1, texture2, null, null);
        musicButton = new ImageButton(imageButtonStyle);

        atlasRegion = atlas.findRegion(Assets.RegionName.BUTTON_SOUND_ON.value);

        texture1 = new TextureRegionDrawable(atlasRegion);

        atlasRegion = atlas.findRegion(Assets.RegionName.BUTTON_SOUND_OFF.value);

        texture2 = new TextureRegionDrawable(atlasRegion);

        imageButtonStyle = Utils.getDefaultToggleImageButtonStyle(texture1, texture2, null, null);
        soundButton = new ImageButton(imageButtonStyle);

        // Let touches on the images reach the buttons themselves
        musicButton.getImage().setTouchable(Touchable.disabled);
        soundButton.getImage().setTouchable(Touchable.disabled);

        String labelText = myGame.localizationManager.getBundle().get(MyBundle.ORIENTATION.value);

        Label.LabelStyle labelStyle = Utils.getDefaultLabelStyle(myGame.localizationManager.getSmallFont());
        orientationLabel = new Label(labelText, labelStyle);
        orientationLabel.setAlignment(Align.center);

        atlasRegion = atlas.findRegion(Assets.RegionName.BUTTON_LANDSCAPE.value);

        texture1 = new TextureRegionDrawable(atlasRegion);

        atlasRegion = atlas.findRegion(Assets.RegionName.BUTTON_LANDSCAPE.value);

        texture2 = new TextureRegionDrawable(atlasRegion);

        imageButtonStyle = Utils.getDefaultToggleImageButtonStyle(texture1, texture2, UiTheme.OPACITY_40, null);
        landscapeButton = new ImageButton(imageButtonStyle);

        atlasRegion = atlas.findRegion(Assets.RegionName.BUTTON_PORTRAIT.value);

        texture1 = new TextureRegionDrawable(atlasRegion);

        atlasRegion = atlas.findRegion(Assets.RegionName.BUTTON_PORTRAIT.value);

        texture2 = new TextureRegionDrawable(atlasRegion);

        imageButtonStyle = Utils.getDefaultToggleImageButtonStyle(texture1, texture2, UiTheme.OPACITY_40, null);
        portraitButton = new ImageButton(imageButtonStyle);

        // Let touches on the images reach the buttons themselves
        landscapeButton.getImage().setTouchable(Touchable.disabled);
        portraitButton.getImage().setTouchable(Touchable.disabled);

        ImageButton[] orientationButtons = {landscapeButton, portraitButton};
        orientationGroup = new ButtonGroup<ImageButton>(orientationButtons);
        orientationGroup.setMaxCheckCount(1);
        orientationGroup.setMinCheckCount(0);

        labelText = myGame.localizationManager.getBundle().get(MyBundle.QUALITY.value);

        labelStyle = Utils.getDefaultLabelStyle(myGame.localizationManager.getSmallFont());
        graphicsQualityLabel = new Label(labelText, labelStyle);

        labelText = myGame.localizationManager.getBundle().get(MyBundle.LOW.value);

        TextButton.TextButtonStyle textButtonStyle = Utils.getDefaultTextButtonStyle(myGame.localizationManager.getSmallFont());
        lowButton = new TextButton(labelText, textButtonStyle);
        lowButton.getLabel().setAlignment(Align.center);

        labelText = myGame.localizationManager.getBundle().get(MyBundle.MEDIUM.value);

        textButtonStyle = Utils.getDefaultTextButtonStyle(myGame.localizationManager.getSmallFont());
        mediumButton = new TextButton(labelText, textButtonStyle);
        mediumButton.getLabel().setAlignment(Align.center);

        labelText = myGame.localizationManager.getBundle().get(MyBundle.HIGH.value);

        textButtonStyle = Utils.getDefaultTextButtonStyle(myGame.localizationManager.getSmallFont());
        highButton = new TextButton(labelText, textButtonStyle);
        highButton.getLabel().setAlignment(Align.center);

        TextButton[] qualityButtons = {lowButton, mediumButton, highButton};
        qualityGroup = new ButtonGroup<TextButton>(qualityButtons);
        qualityGroup.setMaxCheckCount(1);
        qualityGroup.setMinCheckCount(1);

        labelText = myGame.localizationManager.getBundle().get(MyBundle.PROGRESS_BAR_LABEL.value);

        labelStyle = Utils.getDefaultLabelStyle(myGame.localizationManager.getSmallFont());
        progressBarLabel = new Label(labelText, labelStyle);
        progressBarLabel.setAlignment(Align.center);

        atlasRegion = atlas.findRegion(Assets.RegionName.BUTTON_TOGGLE_OFF.value);

        texture1 = new TextureRegionDrawable(atlasRegion);

        atlasRegion = atlas.findRegion(Assets.RegionName.BUTTON_TOGGLE_ON.value);

        texture2 = new TextureRegionDrawable(atlasRegion);

        imageButtonStyle = Utils.getDefaultToggleImageButtonStyle(texture1, texture2, UiTheme.OPACITY_40, null);
        progressBarToggle = new ImageButton(imageButtonStyle);

        atlasRegion = atlas.findRegion(Assets.RegionName.TOOLTIP.value);

        texture1 = new TextureRegionDrawable(atlasRegion);

        imageButtonStyle = Utils.getDefaultImageButtonStyle(texture1);
        tooltip = new ImageButton(imageButtonStyle);
        tooltip.setOrigin(Align.center);

        labelText = myGame.localizationManager.getBundle().get(MyBundle.NOTIFICATION_LABEL.value);

        labelStyle = Utils.getDefaultLabelStyle(myGame.localizationManager.getSmallFont());
        notificationLabel = new Label(labelText, labelStyle);
        notificationLabel.setAlignment(Align.center);

        atlasRegion = atlas.findRegion(Assets.RegionName.BUTTON_TOGGLE_OFF.value);

        texture1 = new TextureRegionDrawable(atlasRegion);

        atlasRegion = atlas.findRegion(Assets.RegionName.BUTTON_TOGGLE_ON.value);

        texture2 = new TextureRegionDrawable(atlasRegion);

        imageButtonStyle = Utils.getDefaultToggleImageButtonStyle(texture1, texture2, UiTheme.OPACITY_40, null);
        notificationToggle = new ImageButton(imageButtonStyle);

        atlasRegion = atlas.findRegion(Assets.RegionName.BUTTON_CONTROLLER.value);

        texture1 = new TextureRegionDrawable(atlasRegion);

        labelText = myGame.localizationManager.getBundle().get(MyBundle.SIGN_IN.value);

        ImageTextButton.ImageTextButtonStyle imageTextButtonStyle = Utils.getDefaultImageTextButtonStyle(myGame.localizationManager.getSmallFont(),
                texture1, unitPixel, null, UiTheme.OPACITY_100, null);
        googlePlayButton = new ImageTextButton(labelText, imageTextButtonStyle);
        googlePlayButton.getLabel().setFontScale(0.9f);
        googlePlayButton.getImageCell().size(90);
        googlePlayButton.align(Align.left);
        googlePlayButton.getImageCell().padLeft(30);

        // Let touches on the image and label reach the button itself
        googlePlayButton.getImage().setTouchable(Touchable.disabled);
        googlePlayButton.getLabel().setTouchable(Touchable.disabled);

        atlasRegion = atlas.findRegion(Assets.RegionName.BUTTON_ACHIEVEMENTS.value);

        texture1 = new TextureRegionDrawable(atlasRegion);

        labelText = myGame.localizationManager.getBundle().get(MyBundle.ACHIEVEMENTS.value);

        imageTextButtonStyle = Utils.getDefaultImageTextButtonStyle(myGame.localizationManager.getSmallFont(),
                texture1, unitPixel, null, UiTheme.OPACITY_100, null);
        achievementsButton = new ImageTextButton(labelText, imageTextButtonStyle);
        achievementsButton.getLabel().setFontScale(0.9f);
        achievementsButton.getImageCell().size(90);
        achievementsButton.align(Align.left);
        achievementsButton.getImageCell().padLeft(30);

        // Let touches on the image and label reach the button itself
        achievementsButton.getImage().setTouchable(Touchable.disabled);
        achievementsButton.getLabel().setTouchable(Touchable.disabled);

        atlasRegion = atlas.findRegion(Assets.RegionName.BUTTON_PRIVACY.value);

        texture1 = new TextureRegionDrawable(atlasRegion);

        labelText = myGame.localizationManager.getBundle().get(MyBundle.PRIVACY.value);

        imageTextButtonStyle = Utils.getDefaultImageTextButtonStyle(myGame.localizationManager.getSmallFont(),
                texture1, unitPixel, null, UiTheme.OPACITY_100, null);
        privacyButton = new ImageTextButton(labelText, imageTextButtonStyle);
        privacyButton.getLabel().setFontScale(0.9f);
        privacyButton.getImageCell().size(90);
        privacyButton.align(Align.left);
        privacyButton.getImageCell().padLeft(30);

        // Let touches on the image and label reach the button itself
        privacyButton.getImage().setTouchable(Touchable.disabled);
        privacyButton.getLabel().setTouchable(Touchable.disabled);

        labelText = myGame.localizationManager.getBundle().get(MyBundle.RESET_PROGRESS.value);

        textButtonStyle = Utils.getDefaultTextButtonStyle(myGame.localizationManager.getSmallFont(), unitPixel, UiTheme.BUTTON_BG_RED, null);
        resetProgressButton = new TextButton(labelText, textButtonStyle);
        resetProgressButton.getLabel().setWrap(true);
        resetProgressButton.getLabel().setFontScale(0.9f);
        resetProgressButton.getLabelCell().padLeft(40).padRight(40);

        // Let touches on the label reach the button itself
        resetProgressButton.getLabel().setTouchable(Touchable.disabled);

        orientationButtonsGroup.setTransform(false);
        progressBarGroup.setTransform(false);
        qualityButtonsGroup.setTransform(false);

        qualityButtonsGroup.addActor(lowButton);
        qualityButtonsGroup.addActor(mediumButton);
        qualityButtonsGroup.addActor(highButton);

        musicSliderListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                myGame.preferences.setMusicVolume(musicSlider.getValue());
                myGame.preferences.setMusicEnabled(true);
                if (musicSlider.getValue() == 0) {
                    musicButton.setChecked(true);
                    musicSlider.setColor(UiTheme.DARKEN_50);
                } else {
                    musicButton.setChecked(false);
                    musicSlider.setColor(UiTheme.OPACITY_100);
                }

                myGame.refreshMusicVolume();
            }
        };
        musicSlider.addListener(musicSliderListener);

        soundSliderListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                myGame.preferences.setSoundVolume(soundSlider.getValue());
                myGame.preferences.setSoundEnabled(true);
                if (soundSlider.getValue() == 0) {
                    soundButton.setChecked(true);
                    soundSlider.setColor(UiTheme.DARKEN_50);
                } else {
                    soundButton.setChecked(false);
                    soundSlider.setColor(UiTheme.OPACITY_100);
                }
            }
        };
        soundSlider.addListener(soundSliderListener);

        clickListenerArrayMap.put(musicButton, new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (event != null) {
                        myGame.assets.playSound(Assets.SOUND_CLICK);
                    }

                    if (!musicButton.isChecked()) {
                        musicSlider.setColor(UiTheme.OPACITY_100);
                        myGame.preferences.setMusicEnabled(true);
                    } else {
                        musicSlider.setColor(UiTheme.DARKEN_50);
                        myGame.preferences.setMusicEnabled(false);
                    }

                    myGame.refreshMusicVolume();
                }

                @Override
                public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                    if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                        myGame.assets.playSound(Assets.SOUND_HOVER);
                    }
                }
            });

        clickListenerArrayMap.put(soundButton, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (event != null) {
                    myGame.assets.playSound(Assets.SOUND_CLICK);
                }

                if (!soundButton.isChecked()) {
                    soundSlider.setColor(UiTheme.OPACITY_100);
                    myGame.preferences.setSoundEnabled(true);
                } else {
                    soundSlider.setColor(UiTheme.DARKEN_50);
                    myGame.preferences.setSoundEnabled(false);
                }
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });

        clickListenerArrayMap.put(landscapeButton, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);

                onOrientationChange();
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });

        clickListenerArrayMap.put(portraitButton, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);

                onOrientationChange();
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });

        clickListenerArrayMap.put(progressBarToggle, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);

                myGame.preferences.setProgressBarOn(progressBarToggle.isChecked());
                myGame.updateUserProperties();
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });

        clickListenerArrayMap.put(notificationToggle, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);

                myGame.preferences.setUserSettingNotificationEnabled(notificationToggle.isChecked());
                myGame.updateUserProperties();
                myGame.tryToScheduleDailyRewardNotification();
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });

        clickListenerArrayMap.put(tooltip, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                basicMessageToast.setText(myGame.localizationManager.getBundle().get(MyBundle.PROGRESS_BAR_TOOLTIP.value));
                basicMessageToast.show();
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });

        clickListenerArrayMap.put(lowButton, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);

                onQualityChange();
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });

        clickListenerArrayMap.put(mediumButton, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);

                onQualityChange();
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });

        clickListenerArrayMap.put(highButton, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);

                onQualityChange();
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });

        clickListenerArrayMap.put(googlePlayButton, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (myGame.localizationManager.getBundle().get(MyBundle.SIGN_OUT.value).contentEquals(googlePlayButton.getText())) {
                    myGame.assets.playSound(Assets.SOUND_CLICK);
                    myGame.platformServices.logout();

                    myGame.preferences.setIsUserSignedOutExplicitly(true, true);
                } else {
                    myGame.platformServices.login();

                    myGame.preferences.setIsUserSignedOutExplicitly(false, true);
                }

                myGame.updateUserProperties();
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });

        clickListenerArrayMap.put(achievementsButton, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                myGame.platformServices.showAchievementsView();
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });

        clickListenerArrayMap.put(privacyButton, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                myGame.googleAdsServices.showGoogleUMPPrivacyOptionsForm();
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });

        clickListenerArrayMap.put(resetProgressButton, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                resetProgressWindow.display();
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
