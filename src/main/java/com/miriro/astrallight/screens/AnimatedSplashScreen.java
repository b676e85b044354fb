/*
 * Plays the start-up intro as a chain of stages, each guarded by a started/ended flag pair that
 * render checks every frame. A black cover fades out, with a company title on non-iOS platforms.
 * An optional daily stardust reward window follows, then the orb scales in, and the camera and orb
 * pan down together from the top of the background. After that the title level loads and a pulsing
 * tap-to-start prompt and more-games button fade in. A tap in the central area, or Enter/Space on
 * desktop, fades the prompt and sets readyToSwitchScreen; tryToSwitchToGameScreen then waits each
 * frame for cloud data and the IAP install, or a time cap, before moving to the game screen at the
 * last played level.
 */
package com.miriro.astrallight.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.TimeUtils;
import com.miriro.astrallight.MyGame;
import com.miriro.astrallight.components.LevelTuple;
import com.miriro.astrallight.controllers.LevelController;
import com.miriro.astrallight.controllers.LevelLoadingEventListener;
import com.miriro.astrallight.enums.DeviceOrientation;
import com.miriro.astrallight.enums.MyBundle;
import com.miriro.astrallight.library.ExitWindow;
import com.miriro.astrallight.library.GameCompleteWindow;
import com.miriro.astrallight.library.MoreGames;
import com.miriro.astrallight.library.MoreGamesWindow;
import com.miriro.astrallight.library.NotificationStardustRewardWindow;
import com.miriro.astrallight.utils.Assets;
import com.miriro.astrallight.utils.GlobalConstants;
import com.miriro.astrallight.utils.LocalizationManager;
import com.miriro.astrallight.utils.Utils;
import com.miriro.astrallight.utils.services.FirebaseServices;
import com.miriro.astrallight.utils.themes.UiTheme;

import java.util.Calendar;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

public class AnimatedSplashScreen extends BaseScreen {
    final String TAG = getClass().getSimpleName();

    /**
     * pow3 eases in and out; ORB_INTERPOLATION reuses it, so both pans share one curve shape over
     * different durations (5 s and 6.5 s).
     */
    private final Interpolation CAMERA_INTERPOLATION = Interpolation.pow3;
    private final float CAMERA_PAN_TIME = 5.0f;
    /**
     * Scratch vector reused for camera moves so per-frame updates allocate nothing.
     */
    private final Vector3 tempVec = new Vector3();

    // sequence-control booleans
    private boolean companySplashStarted;
    /**
     * actCompanySplash runs every frame while its stage is active; this flag makes it add its
     * actions only on the first call.
     */
    private boolean companySplashAddedActions;
    /**
     * False on iOS, where only a 1 s fade of the black cover runs and no title is shown.
     */
    private boolean companySplashEnabled;
    private boolean companySplashEnded;
    private boolean dailyRewardWindowStarted;
    private boolean dailyRewardWindowEnded;
    private boolean orbAppearanceStarted;
    private boolean orbAppearanceEnded;
    private boolean orbPanningStarted;
    private boolean orbPanningEnded;
    private boolean cameraPanningStarted;
    private boolean cameraPanningEnded;
    private boolean exitSequenceStarted;
    /**
     * Stops actTapToStart from running again and, through isTapToStartAllowed, blocks input until
     * the prompt has been shown.
     */
    private boolean tapToStartAppeared;
    /**
     * Set by the last step of the exit fade and polled by tryToSwitchToGameScreen; cleared there
     * once the switch happens, so the switch runs once.
     */
    private boolean readyToSwitchScreen;

    // remaining variables
    private float elapsedTime = 0f;
    /**
     * Incremented after the position is computed, so the first pan frame uses t = 0.
     */
    private float cameraPanElapsedTime;
    /**
     * The start centres the camera so the viewport's top edge meets the background's top; the end
     * puts the viewport's bottom edge at y = 0.
     */
    private float cameraStartY, cameraEndY;
    private Music introMusic;
    private final Interpolation ORB_INTERPOLATION = CAMERA_INTERPOLATION;
    private float orbStartY, orbEndY;
    private final float ORB_PAN_TIME = 6.5f;
    /**
     * Compared with elapsedTime, which counts from the last full reset, so the intro itself counts
     * toward this cap.
     */
    private final float MAX_LOAD_TIME = 20f;
    private float orbPanElapsedTime;

    private VerticalGroup companySplash;

    // Label
    private Label miriroLabel;
    private Label presentsLabel;
    // Image
    private Image black;

    private Table tapToStartContainer;
    private Label tapToStartLabel;

    // variables for proper intro music scheduling
    private boolean musicPlayed = false;
    /**
     * Counts only after the orb has appeared; render starts the game music once this passes 14 s.
     */
    private float introElapsedTime = 0;

    private LevelController levelController;
    /**
     * cloudSavingReady and iapReady latch true and are not cleared by either reset method.
     */
    private boolean cloudSavingReady;
    private boolean iapReady;
    /**
     * True from construction and cleared on the first switch, so only the first switch waits for
     * the cloud load.
     */
    private boolean isFirstTimeOpenScreen;

    private ExitWindow exitWindow;
    private GameCompleteWindow gameCompleteWindow;
    /**
     * Set by showGameCompleteWindow and consumed the next time actTapToStart runs.
     */
    private boolean gameCompleteWindowToBeDisplayed;
    private NotificationStardustRewardWindow notificationStardustRewardWindow;
    private MoreGamesWindow moreGamesWindow;

    private LocalizationManager.LocalizationManagerListener localizationManagerListener;

    boolean once = false;

    /**
     * The game's shared UI camera; moving it scrolls the whole stage view.
     */
    private final Camera camera;

    public AnimatedSplashScreen(MyGame game, LevelController levelController) {
        super(game);
        this.levelController = levelController;
        this.isFirstTimeOpenScreen = true;
        camera = game.cameraUi;

        companySplashEnabled = Gdx.app.getType() != Application.ApplicationType.iOS;

        initializeTopGroup();
        initializeMiddleGroup();
        initializeBottomGroup();

        initWindows();

        createLocalizationListener();
    }

    private void createLocalizationListener() {
        localizationManagerListener = new LocalizationManager.LocalizationManagerListener() {
            @Override
            public void onChange() {
                // The font is changed on the existing style, and setStyle is called again so the
                // label takes the new font into its layout.
                tapToStartLabel.getStyle().font = MY_GAME.localizationManager.getSmallFont();
                tapToStartLabel.setStyle(tapToStartLabel.getStyle());
                tapToStartLabel.setText(
                    Gdx.app.getType() == Application.ApplicationType.Desktop ?
                        MY_GAME.localizationManager.getBundle().get(MyBundle.TAP_TO_START_DESKTOP.value) :
                        MY_GAME.localizationManager.getBundle().get(MyBundle.TAP_TO_START_MOBILE.value));
                presentsLabel.getStyle().font = MY_GAME.localizationManager.getSmallFont();
                presentsLabel.setStyle(presentsLabel.getStyle());
                presentsLabel.setText(
                    MY_GAME.localizationManager.getBundle().get(MyBundle.PRESENTS.value));

                // refreshLocalization shared windows
                exitWindow.refreshLocalization();
                moreGamesWindow.refreshLocalization();
                gameCompleteWindow.refreshLocalization();
                notificationStardustRewardWindow.refreshLocalization();

                // New text can change the wrapped label's size, so the prompt container is laid
                // out again.
                refreshOrientation();
            }
        };

        MY_GAME.localizationManager.addListener(localizationManagerListener);
    }

    /**
     * Added after the splash actors, so these windows draw above the cover, title and prompt.
     */
    private void initWindows() {
        exitWindow = new ExitWindow(MY_GAME);
        mainStage.addActor(exitWindow);

        gameCompleteWindow = new GameCompleteWindow(MY_GAME);
        mainStage.addActor(gameCompleteWindow);

        notificationStardustRewardWindow = new NotificationStardustRewardWindow(MY_GAME);
        mainStage.addActor(notificationStardustRewardWindow);

        moreGamesWindow = new MoreGamesWindow(MY_GAME);
        mainStage.addActor(moreGamesWindow);
    }

    public void initializeTopGroup() {
    }

    @Override
    public boolean isScreenAllowsBannerAds() {
        // Banner ads are kept off this screen.
        return false;
    }

    public void initializeMiddleGroup() {
        // Initialize and position company name label
        String miriroLabelString = MY_GAME.localizationManager.getBundle().get(MyBundle.MIRIRO.value);
        LabelStyle miriroLabelStyle = Utils.getDefaultLabelStyle(MY_GAME.localizationManager.getLargeFont());
        miriroLabel = new Label(miriroLabelString, miriroLabelStyle);
        miriroLabel.setOrigin(Align.center);
        miriroLabel.setAlignment(Align.center);

        // Initialize and position presents label
        String presentsLabelString = MY_GAME.localizationManager.getBundle().get(MyBundle.PRESENTS.value);
        LabelStyle presentsLabelStyle = Utils.getDefaultLabelStyle(MY_GAME.localizationManager.getSmallFont());
        presentsLabel = new Label(presentsLabelString, presentsLabelStyle);
        presentsLabel.setOrigin(Align.center);
        presentsLabel.setAlignment(Align.center);

        // Create main splash group
        companySplash = new VerticalGroup();
        companySplash.addActor(miriroLabel);
        companySplash.addActor(presentsLabel);
        companySplash.setTouchable(Touchable.disabled);
        // Packed so its size is known before centring; startEntranceSequence later re-centres it
        // on the camera.
        companySplash.pack();
        companySplash.setPosition(mainStage.getWidth() / 2, mainStage.getHeight() * 0.54f, Align.center);
        // Starts transparent and hidden; actCompanySplash makes it visible and then fades it in.
        companySplash.getColor().a = 0f;
        companySplash.setVisible(false);

        // Create black background
        TextureRegion backgroundTex = MY_GAME.mainAtlas.findRegion(Assets.RegionName.UNIT_PIXEL.value);
        black = new Image(backgroundTex);
        black.setOrigin(Align.center);
        black.setTouchable(Touchable.disabled);
        black.setColor(Color.BLACK);
        black.setSize(MY_GAME.viewportUi.getWorldWidth(), MY_GAME.viewportUi.getWorldHeight());
        black.getColor().a = 0f;
        black.setVisible(false);

        // TapToStart label
        String tapToStartString = Gdx.app.getType() == Application.ApplicationType.Desktop ?
            MY_GAME.localizationManager.getBundle().get(MyBundle.TAP_TO_START_DESKTOP.value) :
            MY_GAME.localizationManager.getBundle().get(MyBundle.TAP_TO_START_MOBILE.value);
        LabelStyle tapToStartStyle = Utils.getDefaultLabelStyle(MY_GAME.localizationManager.getSmallFont(), null, UiTheme.OPACITY_80);
        tapToStartLabel = new Label(tapToStartString, tapToStartStyle);
        tapToStartLabel.setAlignment(Align.center);
        // Wrapping uses the preferred width that refreshOrientation gives the label's cell.
        tapToStartLabel.setWrap(true);

        // Tap to start setup
        tapToStartContainer = new Table();
        // Transform is on so the scaleTo pulse in actTapToStart scales the label inside the table.
        tapToStartContainer.setTransform(true);
        tapToStartContainer.setVisible(false);
        tapToStartContainer.getColor().a = 0;
        tapToStartContainer.align(Align.center);

        // Create tap action
        ClickListener tapToStartListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (isTapToStartAllowed()) {
                    // Only taps in the central 70% box start the exit; on a 1080-wide stage, x
                    // must be between 162 and 918.
                    if (x > mainStage.getWidth() * 0.15f &&
                        x < mainStage.getWidth() * 0.85f &&
                        y > mainStage.getHeight() * 0.15f &&
                        y < mainStage.getHeight() * 0.85f) {
                        exitSequence();
                    }
                }
            }
        };

        // If on desktop, add enter and space key as alternative tap
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            InputListener keyboardListener = new InputListener() {
                @Override
                public boolean keyUp(InputEvent event, int keycode) {
                    // Returning true marks the key as handled only when it actually started the
                    // exit.
                    if (keycode == Input.Keys.ENTER || keycode == Input.Keys.SPACE) {
                        if (isTapToStartAllowed()) {
                            exitSequence();
                            return true;
                        }
                    }
                    return false;
                }
            };
            mainStage.addListener(keyboardListener);
        }
        mainStage.addListener(tapToStartListener);

        // Order of adding sets draw order: cover below the company title, title below the prompt.
        mainStage.addActor(black);
        mainStage.addActor(companySplash);
        mainStage.addActor(tapToStartContainer);
    }

    public void initializeBottomGroup() {
        // more games folder
        MY_GAME.moreGames.getFolderButton().setVisible(false);
        MY_GAME.moreGames.getFolderButton().getColor().a = 0;
        updateMoreGamesButton();
        MY_GAME.moreGames.getFolderButton().addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (MY_GAME.moreGames.isSetup()) {
                    MY_GAME.assets.playSound(Assets.SOUND_CLICK);
                    MY_GAME.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.MORE_GAMES_EVENT.value, "moreGamesFolder");
                    moreGamesWindow.display();
                }
            }

            // make sound on hover over button
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                // A pointer of -1 is the mouse moving with no button pressed, so the hover sound
                // plays only on desktop hover.
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    MY_GAME.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });
        // Keeps the folder button in bottomUiGroup in step with whether more games are set up.
        MY_GAME.moreGames.addListener(new MoreGames.MoreGamesListener() {
            @Override
            public void onChange() {
                updateMoreGamesButton();
            }
        });
    }

    private void updateMoreGamesButton() {
        if (MY_GAME.moreGames.isSetup()) {
            bottomUiGroup.addActor(MY_GAME.moreGames.getFolderButton());
        } else {
            bottomUiGroup.removeActor(MY_GAME.moreGames.getFolderButton());
        }
    }

    private boolean isTapToStartAllowed() {
        // Tapping counts only after the prompt has appeared and while no overlay window is
        // visible.
        return tapToStartAppeared &&
            !exitWindow.isVisible() &&
            !gameCompleteWindow.isVisible() &&
            !notificationStardustRewardWindow.isVisible() &&
            !moreGamesWindow.isVisible();
    }

    /**
     * Parks the camera at the top of the background, shows the opaque cover, resets the level and
     * sets the orb's path from the camera start down to the restricted area's y; setting
     * companySplashStarted starts the render chain.
     */
    public void startEntranceSequence() {
        Gdx.app.log(TAG, "Splash screen entrance sequence initiated.");
        introMusic = MY_GAME.assets.manager.get(Assets.INTRO_MUSIC);

        cameraStartY = MY_GAME.background.getHeight() - MY_GAME.viewportUi.getWorldHeight() / 2;
        cameraEndY = MY_GAME.viewportUi.getWorldHeight() / 2;

        // Current offset will be making up for the difference between actual camera pos and fixed ui camera pos
        MyGame.currentCameraYOffset = cameraStartY - cameraEndY;
        tempVec.set(camera.position.x, cameraStartY, camera.position.z);
        camera.position.set(tempVec);
        // The splash title and the cover are centred on the moved camera so they are in view at
        // the top.
        companySplash.setPosition(camera.position.x, camera.position.y, Align.center);
        black.setPosition(camera.position.x, camera.position.y, Align.center);
        black.getColor().a = 1f;
        black.setVisible(true);
        companySplashStarted = true;
        levelController.resetToDefault();
        // The restricted area is refreshed before its y is read as the orb's end point.
        levelController.refreshRestrictedArea();

        orbStartY = cameraStartY;
        orbEndY = levelController.getRestrictedArea().y;
        // The orb stays hidden at scale 0 on the camera centre until actOrbAppearance shows it.
        levelController.getImplosionOrb().getColor().a = 0;
        levelController.getImplosionOrb().setVisible(false);
        levelController.getImplosionOrb().setScale(0);
        levelController.getImplosionOrb().setPosition(camera.position.x, camera.position.y, Align.center);
    }

    private void exitSequence() {
        // Guarded so repeated taps or key presses don't restart the fades.
        if (!exitSequenceStarted) {
            exitSequenceStarted = true;
            Gdx.app.log(TAG, "Exit sequence initiated, trying to switch to mainMenuScreen.");

            tapToStartContainer.clearActions();
            // The prompt fades for 0.5 s and then waits 0.1 s, so the switch is requested about
            // 0.6 s after the tap.
            tapToStartContainer.addAction(
                sequence(
                    fadeOut(0.5f, Interpolation.fade),
                    delay(0.1f),
                    run(() -> readyToSwitchScreen = true)));

            MY_GAME.moreGames.getFolderButton().clearActions();
            MY_GAME.moreGames.getFolderButton().addAction(
                fadeOut(0.2f, Interpolation.fade)
            );
        }
    }

    @Override
    public void backAction() {
        // Closes the first shown window in this order; with none shown, desktop opens the exit
        // dialog only after the camera pan, and Android quits the app.
        if (gameCompleteWindow.isShown()) {
            gameCompleteWindow.hide(false);
        } else if (notificationStardustRewardWindow.isShown()) {
            notificationStardustRewardWindow.hide(false);
        } else if (moreGamesWindow.isShown()) {
            moreGamesWindow.hide(false);
        } else if (Gdx.app.getType().equals(Application.ApplicationType.Desktop)) {
            if (cameraPanningEnded) {
                exitWindow.display();
            }
        } else if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
            Gdx.app.exit();
        }
    }

    @Override
    public void render(float delta) {
        // The stage work in super.render runs before the flag checks below.
        super.render(delta);

        if (orbAppearanceEnded) {
            introElapsedTime += delta;
        }
        // intro music schedule
        if (introElapsedTime > 14 && !musicPlayed) {
            musicPlayed = true;
            MY_GAME.music.play();
        }

        if (companySplashStarted && !companySplashEnded) {
            actCompanySplash();
        }
        // Stages are checked in chain order, so a flag set by an earlier check, such as
        // orbAppearanceStarted set by actDailyRewardWindow, lets the next stage run in the same
        // frame.
        if (dailyRewardWindowStarted && !dailyRewardWindowEnded) {
            actDailyRewardWindow();
        }
        if (orbAppearanceStarted && !orbAppearanceEnded) {
            actOrbAppearance();
        }
        if (orbPanningStarted && !orbPanningEnded) {
            actOrbPan(delta);
        }
        if (cameraPanningStarted && !cameraPanningEnded) {
            actCameraPan(delta);
        }
        // The prompt waits both for the orb pan to finish and for the title level that actOrbPan
        // begins loading.
        if (orbPanningEnded && levelController.isLevelLoaded() && !tapToStartAppeared) {
            actTapToStart();
        }

        elapsedTime += delta;

        tryToSwitchToGameScreen();
    }

    /**
     * Clears every stage flag and timer and replays the whole intro; cloudSavingReady, iapReady
     * and isFirstTimeOpenScreen keep their values.
     */
    public void resetToDefaultFromBeginning() {
        companySplashStarted = false;
        companySplashEnded = false;
        companySplashAddedActions = false;
        dailyRewardWindowStarted = false;
        dailyRewardWindowEnded = false;
        orbAppearanceStarted = false;
        orbAppearanceEnded = false;
        orbPanningStarted = false;
        orbPanningEnded = false;
        cameraPanningStarted = false;
        cameraPanningEnded = false;
        exitSequenceStarted = false;
        tapToStartAppeared = false;
        readyToSwitchScreen = false;

        musicPlayed = false;

        introElapsedTime = 0;
        elapsedTime = 0;
        orbPanElapsedTime = 0;
        cameraPanElapsedTime = 0;

        tapToStartContainer.setVisible(false);
        tapToStartContainer.getColor().a = 0;
        tapToStartContainer.clearActions();

        MY_GAME.moreGames.getFolderButton().setVisible(false);
        MY_GAME.moreGames.getFolderButton().getColor().a = 0;
        MY_GAME.moreGames.getFolderButton().clearActions();

        startEntranceSequence();
    }

    public void resetToDefaultFromTitle() {
        // Marks every intro stage as finished, so no act method runs; the prompt appears once the
        // title level loaded below reports itself loaded.
        companySplashStarted = true;
        companySplashEnded = true;
        companySplashAddedActions = true;
        dailyRewardWindowStarted = true;
        dailyRewardWindowEnded = true;
        orbAppearanceStarted = true;
        orbAppearanceEnded = true;
        orbPanningStarted = true;
        orbPanningEnded = true;
        cameraPanningStarted = true;
        cameraPanningEnded = true;
        // elapsedTime, introElapsedTime and musicPlayed are not reset here, so the load cap still
        // counts from the last full reset.
        exitSequenceStarted = false;
        tapToStartAppeared = false;
        readyToSwitchScreen = false;

        tapToStartContainer.setVisible(false);
        tapToStartContainer.getColor().a = 0;
        tapToStartContainer.clearActions();

        MY_GAME.moreGames.getFolderButton().setVisible(false);
        MY_GAME.moreGames.getFolderButton().getColor().a = 0;
        MY_GAME.moreGames.getFolderButton().clearActions();

        levelController.transitionToLevel(
            "unlisted",
            GlobalConstants.getInstance().LEVEL_FILENAME_FOR_TITLE_SCREEN,
            false,
            new LevelLoadingEventListener() {
                @Override
                public void onLevelExplode() {
                    // Plays an explosion sound, which the title load started from actOrbPan does
                    // not.
                    levelController.playRandomizedExplosionSound();
                    MY_GAME.foreground.getLightController().brightenCircular();
                }
            });
    }

    private void actOrbAppearance() {
        // Volume is the sound volume times the global scaler, clamped to [0, 1], or 0 with sound
        // off; for example 0.8 × 1.5 = 1.2 becomes 1.
        introMusic.setVolume(
            MY_GAME.preferences.isSoundEnabled() ?
                MathUtils.clamp(MY_GAME.preferences.getSoundVolume() * MyGame.getSoundVolumeScaler(), 0f, 1f) : 0f);
        // Stopping first makes play start the track from the beginning.
        introMusic.stop();
        introMusic.play();
        introMusic.setOnCompletionListener(new Music.OnCompletionListener() {
            @Override
            public void onCompletion(Music music) {

            }
        });

        // Set at once, so this stage's body runs for a single frame.
        orbAppearanceEnded = true;
        levelController.getImplosionOrb().getColor().a = 1f;
        levelController.getImplosionOrb().setVisible(true);

        levelController.getImplosionOrb().addAction(delay(0.5f, run(() -> {
            MY_GAME.background.forceDisplayShootingStar();
        })));

        // The orb grows from 0 to the level's global scale over 1 s, then starts both pans in the
        // same step so they begin in the same frame.
        levelController.getImplosionOrb().addAction(
            sequence(
                scaleTo(levelController.getGlobalScale(), levelController.getGlobalScale(), 1f, Interpolation.pow4Out),
                run(() -> {
                    cameraPanningStarted = true;
                    orbPanningStarted = true;
                    levelController.getImplosionOrb().startTrailEffect();
                    levelController.getImplosionOrb().showTrailEffect();
                })
            )
        );
    }

    private void actCompanySplash() {
        if (!companySplashAddedActions) {
            companySplashAddedActions = true;
            if (companySplashEnabled) {
                // With the title enabled, the cover holds 3.5 s and fades over 0.875 s, ending at
                // 4.375 s and then ending this stage.
                black.addAction(
                    sequence(
                        delay(3.5f),
                        fadeOut(0.875f, Interpolation.fade),
                        run(this::companySplashEndedAction)
                    )
                );

                // The title fades in over 0.875 s, holds 1.75 × 0.75 = 1.3125 s and fades out over
                // 0.875 s, so it is gone at 3.0625 s, before the cover lifts.
                companySplash.addAction(
                    sequence(
                        visible(true),
                        fadeIn(0.875f),
                        delay(1.75f * 0.75f),
                        fadeOut(0.875f, Interpolation.fade)
                    )
                );
            } else {
                black.addAction(
                    sequence(
                        fadeOut(1f, Interpolation.fade),
                        run(this::companySplashEndedAction)
                    )
                );
            }
        }
    }

    private void companySplashEndedAction() {
        // Starting the reward stage here lets actDailyRewardWindow wait for the window before the
        // orb appears.
        companySplashEnded = true;
        dailyRewardWindowStarted = true;

        // Try to schedule daily reward notification
        MY_GAME.tryToScheduleDailyRewardNotification();

        // A reward is given only when the app has been opened before, rewards are enabled, not all
        // categories are unlocked, at least one category map value is false, and none was given in
        // the current reward period.
        if (!MY_GAME.preferences.isFirstTimeOpenApp() &&
            GlobalConstants.getInstance().dailyRewardConfig.isDailyRewardEnabled() &&
            !MY_GAME.preferences.isAllCategoriesUnlockedActivated() &&
            MY_GAME.preferences.getCategoriesUnlockedWithStardustMap().containsValue(false, false) &&
            !hasReceivedDailyRewardAlready()) {

            MY_GAME.assets.playSound(Assets.SOUND_DAILY_REWARD_WINDOW_APPEAR);
            notificationStardustRewardWindow.display();
            MY_GAME.preferences.setCurrencyBalanceFromDailyReward(
                MY_GAME.preferences.getCurrencyBalance() + GlobalConstants.getInstance().dailyRewardConfig.getStardustReward());
            // Saving the time makes hasReceivedDailyRewardAlready true for the rest of this
            // period.
            MY_GAME.preferences.setLastDailyStardustRewardTimestamp(TimeUtils.millis());
        }
    }

    /**
     * A reward period runs from the most recent notification time to the next one; it returns true
     * when the last reward falls strictly inside the current period.
     */
    private boolean hasReceivedDailyRewardAlready() {
        Calendar lastRewardCalendar = Calendar.getInstance();
        lastRewardCalendar.setTimeInMillis(MY_GAME.preferences.getLastDailyStardustRewardTimestamp());

        Calendar currenTimeCalendar = Calendar.getInstance();
        currenTimeCalendar.setTimeInMillis(TimeUtils.millis());

        Calendar dailyRewardNotificationTodayTime = Calendar.getInstance();
        Calendar dailyRewardNotificationTomorrowTime = Calendar.getInstance();

        // Set notification time
        dailyRewardNotificationTodayTime.setTimeInMillis(System.currentTimeMillis());
        dailyRewardNotificationTodayTime.set(Calendar.HOUR_OF_DAY, GlobalConstants.getInstance().dailyRewardConfig.getNotificationTimeHour());
        dailyRewardNotificationTodayTime.set(Calendar.MINUTE, GlobalConstants.getInstance().dailyRewardConfig.getNotificationTimeMinute());
        dailyRewardNotificationTodayTime.set(Calendar.SECOND, 0);

        // Example with a 9:00 notification: at 14:00 Tuesday the period is Tue 9:00 to Wed 9:00;
        // at 7:00 Tuesday it is Mon 9:00 to Tue 9:00.
        if (dailyRewardNotificationTodayTime.before(currenTimeCalendar)) {
            // After notification time, the reward window runs until the next day's notification time
            dailyRewardNotificationTomorrowTime.setTime(dailyRewardNotificationTodayTime.getTime());
            dailyRewardNotificationTomorrowTime.add(Calendar.DATE, 1);
        } else {
            // Before notification time, the reward window started at the previous day's notification time
            dailyRewardNotificationTomorrowTime.setTime(dailyRewardNotificationTodayTime.getTime());
            dailyRewardNotificationTodayTime.add(Calendar.DATE, -1);
        }

        return lastRewardCalendar.after(dailyRewardNotificationTodayTime) &&
            lastRewardCalendar.before(dailyRewardNotificationTomorrowTime);
    }

    private void actDailyRewardWindow() {
        // If no window was displayed, it is not visible, and the stage ends on its first frame.
        if (dailyRewardWindowStarted && !notificationStardustRewardWindow.isVisible()) {
            dailyRewardWindowEnded = true;
            orbAppearanceStarted = true;
        }
    }

    private void actCameraPan(float delta) {
        // Progress is elapsed time over 5 s passed through pow3; at 1.25 s, a = 0.25 gives (0.5)³
        // / 2 = 0.0625 of the distance, and at 2.5 s half of it.
        float interpolationValue = MathUtils.clamp(CAMERA_INTERPOLATION.apply(
            cameraPanElapsedTime / CAMERA_PAN_TIME), 0f, 1f);
        tempVec.set(camera.position.x,
            cameraStartY + interpolationValue * (cameraEndY - cameraStartY), camera.position.z);
        camera.position.set(tempVec);
        // The offset tracks how far the camera still sits above its end position.
        MyGame.currentCameraYOffset = camera.position.y - cameraEndY;
        cameraPanElapsedTime = cameraPanElapsedTime + delta;

        // Once time passes 5 s the camera snaps to the end, the offset goes to 0, and the
        // background stars, fog and snow effects start.
        if (cameraPanElapsedTime > CAMERA_PAN_TIME) {
            cameraPanningEnded = true;
            camera.position.set(camera.position.x, cameraEndY, camera.position.z);
            MyGame.currentCameraYOffset = 0;

            MY_GAME.background.setRefreshVisibleStarsAllowed(true);
            MY_GAME.background.refreshVisibleStars();
            MY_GAME.background.fadeInFog();
            MY_GAME.foreground.enableSnow();

            MY_GAME.disableRemoteConfigRefresh();
        }
    }

    private void actOrbPan(float delta) {
        // Same curve over 6.5 s, so the orb arrives 1.5 s after the camera stops.
        float interpolationValue = MathUtils.clamp(
            ORB_INTERPOLATION.apply(orbPanElapsedTime / ORB_PAN_TIME), 0f, 1f);
        float prevY = levelController.getImplosionOrb().getY(Align.center);
        levelController.getImplosionOrb().setY(orbStartY + interpolationValue * (orbEndY - orbStartY), Align.center);
        // Speed is this frame's move in units per second; with delta 0, as from
        // refreshOrientation, it is 0 to avoid dividing by zero.
        float orbVelocity = delta > 0 ? Math.abs(prevY - levelController.getImplosionOrb().getY(Align.center)) / delta : 0f;
        orbPanElapsedTime = orbPanElapsedTime + delta;
        levelController.getImplosionOrb().updateTrailEffect(orbVelocity, interpolationValue);

        // Hide trail effect after orb reached target position
        if (Math.abs(levelController.getImplosionOrb().getY(Align.center) - orbEndY) < 40) {
            levelController.getImplosionOrb().hideTrailEffect();
        }

        // After 6.5 s the orb snaps to its end and loading of the title level starts; render shows
        // the prompt once the level reports itself loaded.
        if (orbPanElapsedTime > ORB_PAN_TIME) {
            orbPanningEnded = true;
            levelController.getImplosionOrb().setY(orbEndY, Align.center);
            levelController.getImplosionOrb().hideTrailEffect();
            levelController.transitionToLevel(
                "unlisted",
                GlobalConstants.getInstance().LEVEL_FILENAME_FOR_TITLE_SCREEN,
                false,
                new LevelLoadingEventListener() {
                    @Override
                    public void onLevelExplode() {
                        MY_GAME.foreground.getLightController().brightenCircular();
                    }
                }
            );
        }
    }

    private void actTapToStart() {
        // Called each time the prompt is about to appear.
        MY_GAME.gdprRelated();

        if (gameCompleteWindowToBeDisplayed) {
            gameCompleteWindowToBeDisplayed = false;
            gameCompleteWindow.display();
            MY_GAME.preferences.setIsGameCompleteMessageShown(true);
        }

        tapToStartAppeared = true;
        tapToStartContainer.getColor().a = 0f;
        tapToStartContainer.clearActions();
        // Fades in over 1.5 s while, from 1.25 s on, it pulses forever: a 1 s wait, 0.4 s up to
        // 103% and 0.4 s back, a 1.8 s cycle that runs until exitSequence clears it.
        tapToStartContainer.addAction(
            sequence(
                visible(true),
                touchable(Touchable.enabled),
                parallel(
                    fadeIn(1.5f),
                    sequence(
                        delay(1.25f),
                        forever(
                            sequence(
                                delay(1f),
                                scaleTo(1.03f, 1.03f, 0.4f, Interpolation.pow2Out),
                                scaleTo(1f, 1f, 0.4f, Interpolation.pow2Out)))))
            )
        );

        MY_GAME.moreGames.getFolderButton().getColor().a = 0f;
        MY_GAME.moreGames.getFolderButton().clearActions();
        MY_GAME.moreGames.getFolderButton().addAction(
            sequence(
                visible(true),
                touchable(Touchable.enabled),
                fadeIn(0.3f, Interpolation.fade)
            )
        );
    }

    /**
     * Only marks the window; it is displayed the next time the tap prompt appears.
     */
    public void showGameCompleteWindow() {
        gameCompleteWindowToBeDisplayed = true;
    }

    private void tryToSwitchToGameScreen() {
        if (readyToSwitchScreen) {
            // Only on the first switch, with cloud saving on and the user not signed out on
            // purpose, it waits until the first cloud load succeeds or fails and then applies the
            // loaded data.
            if (MyGame.isCloudSavingEnabled() &&
                !MY_GAME.preferences.isUserSignedOutExplicitly() &&
                isFirstTimeOpenScreen) {
                // Wait for the first cloud load to finish or fail before continuing
                Gdx.app.log(TAG, "Waiting for cloud to finish loading or for silent login to fail. Elapsed time : " + elapsedTime);
                if (MY_GAME.platformServices.finishedFirstLoad() ||
                    MY_GAME.platformServices.failedFirstLoad()) {
                    cloudSavingReady = true;

                    // Now load preferences if there are any updates from cloud
                    MY_GAME.preferences.loadPreferencesFromBytes(MY_GAME.platformServices.getLoadedData());
                }
            } else {
                Gdx.app.log(TAG, "Cloud saving is disabled or user signed out explicitly, going to main menu screen.");
                cloudSavingReady = true;
            }

            // Ready once the IAP manager has tried to install, whatever the result.
            if (MY_GAME.iapManager.didTryToInstall()) {
                iapReady = true;
            } else {
                Gdx.app.log(TAG, "Waiting for IAPManager to install. Elapsed time : " + elapsedTime);
            }

            // The switch goes ahead when both are ready, or unconditionally once elapsedTime
            // passes 20 s.
            if ((cloudSavingReady && iapReady) || elapsedTime > MAX_LOAD_TIME) {
                if (elapsedTime > MAX_LOAD_TIME) {
                    Gdx.app.log(TAG, "Elapsed time longer then max allowed load time: " + elapsedTime + " > " + MAX_LOAD_TIME + ". Proceeding with main menu screen.");
                }

                MY_GAME.updateRevoke();
                readyToSwitchScreen = false;
                isFirstTimeOpenScreen = false;
                MY_GAME.preferences.setIsFirstTimeOpenApp(false);

                // The saved last-played level is parsed into a category id and a level filename
                // for the game screen.
                LevelTuple levelTuple = Utils.parseLevelTuple(MY_GAME.preferences.getLastPlayedLevel());
                MY_GAME.transitionToGameScreen(levelTuple.categoryId, levelTuple.levelFilename);

                // Starts the game music if the 14 s intro mark was not reached before the switch.
                if (!MY_GAME.music.isPlaying()) {
                    MY_GAME.music.play();
                }
            }
        }
    }

    @Override
    public void refreshOrientation() {
        super.refreshOrientation();

        // Both camera end points depend on viewport height, so a rotation recomputes them.
        cameraStartY = MY_GAME.background.getHeight() - MY_GAME.viewportUi.getWorldHeight() / 2;
        cameraEndY = MY_GAME.viewportUi.getWorldHeight() / 2;

        // Move camera to the correct starting point
        if (cameraPanningStarted) {
            // A pan in progress is redrawn at its current time with a zero delta, which moves the
            // camera without advancing time; a finished pan leaves the camera alone.
            if (!cameraPanningEnded) {
                actCameraPan(0f);
            }
        } else if (companySplashStarted) {
            // Current offset will be making up for the difference between actual camera pos and fixed ui camera pos
            MyGame.currentCameraYOffset = cameraStartY - cameraEndY;
            tempVec.set(camera.position.x, cameraStartY, camera.position.z);
            camera.position.set(tempVec);
        }

        orbStartY = cameraStartY;
        orbEndY = levelController.getRestrictedArea().y;
        levelController.getImplosionOrb().setPosition(camera.position.x, orbStartY, Align.center);

        // Puts an orb that is mid-pan back on its curve for the new range, again with a zero
        // delta.
        if (orbPanningStarted && !orbPanningEnded) {
            actOrbPan(0f);
        }

        companySplash.setPosition(camera.position.x, camera.position.y, Align.center);
        black.setSize(MY_GAME.viewportUi.getWorldWidth(), MY_GAME.viewportUi.getWorldHeight());
        black.setPosition(camera.position.x, camera.position.y, Align.center);

        // tapToStart
        tapToStartContainer.clearChildren();
        // The label wraps within 60% of the stage width in landscape and 80% in portrait.
        tapToStartContainer.add(tapToStartLabel)
            .prefWidth(MyGame.currentOrientation == DeviceOrientation.LANDSCAPE ?
                mainStage.getWidth() * 0.6f : mainStage.getWidth() * 0.8f);
        tapToStartContainer.pack();
        tapToStartContainer.setOrigin(Align.center);
        tapToStartContainer.setPosition(mainStage.getWidth() / 2, mainStage.getHeight() * 0.35f, Align.center);

        // The folder button sits 60 units in from the right and bottom edges, plus the safe-area
        // insets.
        MY_GAME.moreGames.getFolderButton().setPosition(
            bottomUiGroup.getWidth() - 60 - MY_GAME.applicationServices.getSafeInsetRight(),
            MY_GAME.applicationServices.getSafeInsetBottom() + 60,
            Align.bottomRight
        );

        exitWindow.refreshOrientation();
        gameCompleteWindow.refreshOrientation();
        moreGamesWindow.refreshOrientation();
        notificationStardustRewardWindow.refreshOrientation();
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
    }

    @Override
    public void show() {
        super.show();
        // The level controller is added to the middle group each time the screen is shown.
        middleGroup.addActor(levelController);
    }

    @Override
    public void hide() {
        super.hide();
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void dispose() {
        super.dispose();
    }
}
