/*
 * Runs one puzzle level at a time. It asks the LevelController to load a level, shows the
 * gameplay, tutorial and level-complete widgets, and checks in render whether the solution
 * progress has reached the completion threshold. Widget visibility is kept in three property
 * holders that each pair an expected flag with an actual flag, and the update methods animate only
 * the widgets whose flags differ. Two actors that are never added to a stage queue timed steps
 * through scene2d Actions. While the game is paused, render draws the scene into framebuffers and
 * blurs it in two shader passes, then draws the pause stage on top.
 */
package com.miriro.astrallight.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.StringBuilder;
import com.badlogic.gdx.utils.Timer;
import com.miriro.astrallight.MyGame;
import com.miriro.astrallight.components.CategoryInfo;
import com.miriro.astrallight.components.InputAttributes;
import com.miriro.astrallight.components.LevelInfo;
import com.miriro.astrallight.components.PlayerLevelState;
import com.miriro.astrallight.components.Stopwatch;
import com.miriro.astrallight.controllers.ClusterInputAdapter;
import com.miriro.astrallight.controllers.LevelController;
import com.miriro.astrallight.controllers.LevelLoadingEventListener;
import com.miriro.astrallight.controllers.SolutionHintHandler;
import com.miriro.astrallight.customButtons.ClusterButton;
import com.miriro.astrallight.enums.DeviceOrientation;
import com.miriro.astrallight.enums.GDPRStatus;
import com.miriro.astrallight.enums.MyBundle;
import com.miriro.astrallight.enums.PerformanceLevel;
import com.miriro.astrallight.enums.RateMeStatus;
import com.miriro.astrallight.library.AbstractWindow;
import com.miriro.astrallight.library.AddMoreHintsWindow;
import com.miriro.astrallight.library.BasicMessageToast;
import com.miriro.astrallight.library.ControlsWindow;
import com.miriro.astrallight.library.GDPRConsentWindow;
import com.miriro.astrallight.library.PauseMenuWindow;
import com.miriro.astrallight.library.RateMeWindow;
import com.miriro.astrallight.library.RemoveAdsWindow;
import com.miriro.astrallight.models.Cluster;
import com.miriro.astrallight.models.ImprovedTypingLabel;
import com.miriro.astrallight.models.LevelThumbnail;
import com.miriro.astrallight.models.ProgressBar;
import com.miriro.astrallight.models.TutorialBar;
import com.miriro.astrallight.models.TutorialHintButton;
import com.miriro.astrallight.utils.Assets;
import com.miriro.astrallight.utils.GamePreferences;
import com.miriro.astrallight.utils.GlobalConstants;
import com.miriro.astrallight.utils.LocalizationManager;
import com.miriro.astrallight.utils.Utils;
import com.miriro.astrallight.utils.listeners.BannerAdEventListener;
import com.miriro.astrallight.utils.listeners.ConsentEventListener;
import com.miriro.astrallight.utils.themes.UiTheme;
import com.rafaskoberg.gdx.typinglabel.TypingAdapter;
import com.rafaskoberg.gdx.typinglabel.TypingConfig;

public class GameScreen extends BaseScreen {

    /**
     * Log tag taken from the runtime class name, so a subclass would log under its own name.
     */
    private final String TAG = getClass().getSimpleName();
    private final InputAttributes inputAttributes = new InputAttributes();
    /**
     * The blur radius goes from BLUR_RADIUS_MIN to BLUR_RADIUS_MAX over BLUR_DURATION seconds.
     * Blurring eases with pow3Out and unblurring with pow2Out, and render picks the curve from
     * blurDirection.
     */
    private final float BLUR_RADIUS_MAX = 6f;
    private final float BLUR_RADIUS_MIN = 0.1f;
    private final float BLUR_DURATION = 0.5f;
    private final Interpolation BLUR_INTERPOLATION = Interpolation.pow3Out;
    private final Interpolation UNBLUR_INTERPOLATION = Interpolation.pow2Out;
    /**
     * Number of one-sided Gaussian taps: tap 0 is the centre and taps 1 to 9 count once on each
     * side. The same count is sent to the shader as the kernelSize uniform, so both must change
     * together.
     */
    private final int KERNEL_SIZE = 10;
    private final float[] blurWeights = new float[KERNEL_SIZE];
    /**
     * The tutorial bar fill is the input amount divided by these values. For example, a spin
     * amount of 90 gives a fill of 90 / 180 = 0.5, and a rotation amount of 2000 or more fills the
     * bar for rotation.
     */
    private final float ROTATION_LEARN_THRESHOLD = 2000f;
    private final float SPIN_LEARN_THRESHOLD = 180f;
    /**
     * Alpha used in the FADE tokens of the typing labels, matching the roughly 70% opacity of the
     * other text widgets.
     */
    private final float TYPING_LABEL_FADE_ALPHA = .7f;
    private final float UI_TRANSITION_TIME = .5f;
    private final float UI_TRANSITION_TIME_SLOW = 1.5f;
    /**
     * Hidden widgets sit this far from their show position. Top widgets (the pause and hint
     * buttons) move up by this amount, and bottom widgets (the cluster button, the progress bar
     * and the level-complete buttons) move down by it.
     */
    private final float UI_DISTANCE_TRANSITION = 90f;
    /**
     * These actors are never added to a stage and only hold queued Actions. Render advances them
     * with act(delta), and clearActions cancels any steps still waiting. Tutorial steps have their
     * own queue, so clearing UI steps during pause or resume does not drop pending tutorial
     * transitions.
     */
    private final Actor taskSchedulerUi = new Actor();
    private final Actor taskSchedulerTutorial = new Actor();
    /**
     * Size of the small ping-pong blur buffers. It is fixed in the constructor from the device
     * performance level and the back buffer aspect ratio, with the long side matching the
     * landscape width.
     */
    private final int FBO_LONG_SIDE;
    private final int FBO_SHORT_SIDE;
    private ClusterButton clusterButton;
    private ImageTextButton hintButton;
    private BasicMessageToast basicMessageToast;
    private TutorialBar tutorialBar;
    private GDPRConsentWindow gdprConsentWindow;
    private Drawable tapGesture;
    private Drawable rotationGestureDrawable;
    private Drawable spinGestureDrawable;
    private TutorialUiProperties tutorialUiProperties;
    private LevelCompleteUiProperties levelCompleteUiProperties;
    private Stopwatch stopwatch;
    private ShaderProgram blurShader;
    /**
     * Resolution sent to the blur shader. refreshOrientation swaps the two FBO sides so the width
     * is the short side in portrait.
     */
    private int currentResolutionWidth;
    private int CurrentResolutionHeight;
    /**
     * The two low-resolution buffers that the blur passes alternate between. fboScreen holds the
     * full-resolution capture of the scene before it is downsampled.
     */
    private FrameBuffer[] pingPongFBO = new FrameBuffer[2];
    private FrameBuffer fboScreen;
    private TextureRegion fboRegion;
    /**
     * blurElapsedTime is clamped to [0, BLUR_DURATION] in render. blurDirection is +1 while
     * blurring and -1 while unblurring. isBlurring stays true until one of the two ends is
     * reached.
     */
    private float blurElapsedTime = 0;
    private int blurDirection = 1;
    private boolean isBlurring = false;
    /**
     * Set by pauseGameplay and cleared by resumeGameplay or transitionToHome. It blocks a second
     * pause or resume, turns off banner ads through isScreenAllowsBannerAds, and stops tutorial
     * and completion checks in render.
     */
    private boolean isGameplayPaused;
    /**
     * While a tutorial state is active, render completes the level only when this is true.
     * setTutorialState clears it on every call, and the learning states set it again.
     */
    private boolean tutorialLevelAllowedToSolve;
    private Image tutorialGestureImage;
    private LevelThumbnail tutorialLevelThumbnail;
    /**
     * Remembered so the localization listener can type the current tutorial message again in the
     * new language.
     */
    private MyBundle currentTutorialBundle;
    private JsonReader jsonReader = new JsonReader();
    private GameplayUiProperties gameplayUiProperties;
    private ImprovedTypingLabel tutorialLabel;
    private Label timer;
    private Label categoryAndNumberLabel;
    private BannerAdEventListener bannerAdEventListener;
    private LevelLoadingEventListener levelLoadingEventListener;
    private LocalizationManager.LocalizationManagerListener localizationManagerListener;
    private ProgressBar progressBar;
    private HorizontalGroup levelCompleteButtonsUiGroup;
    private TutorialHintButton tutorialHintButton;
    private ImprovedTypingLabel levelCompleteLevelNameLabel;
    private ImageButton nextLevelButton;
    private ImageButton shareButton;
    private ImageButton downloadButton;
    private ImageButton levelsButton;
    private ImageButton replayButton;
    private PauseMenuWindow pauseMenuWindow;
    /**
     * Set by transitionToHome. Render switches to the title splash screen only once this is set
     * and every window, the blur and the level-complete widgets have finished hiding.
     */
    private boolean readyToSwitchToAnimatedSplashScreen;
    private AddMoreHintsWindow addMoreHintsWindow;
    private RateMeWindow rateMeWindow;
    private RemoveAdsWindow removeAdsWindow;
    private ControlsWindow controlsWindow;

    // Screen elements
    private ImageButton pauseButtonLevelComplete;
    private ImageButton pauseButtonGameplay;
    private ClusterInputAdapter clusterInputAdapter;
    /**
     * Show positions captured in refreshOrientation after the widgets are placed. The update
     * methods move widgets back to these values when showing them, and offset them by
     * UI_DISTANCE_TRANSITION when hiding them.
     */
    private float clusterButtonShowY;
    private float pauseButtonShowY;
    private float hintButtonShowY;
    private float progressBarShowY;
    private float levelCompleteUiShowY;

    private LevelController levelController;
    private SolutionHintHandler solutionHintHandler;

    /**
     * The constructor sets the FBO sizes and the global typing-label settings, creates the ad and
     * level-loading listeners, and then builds the UI. The UI must exist before the blur buffers
     * are sized into refreshOrientation and before the input adapter receives the cluster button.
     */
    public GameScreen(final MyGame MY_GAME, final LevelController levelController) {

        super(MY_GAME,
                new ScreenProperties.Builder()
                        .setCenterGroupRatio(.6f)
                        .setBottomGroupRatio(.2f)
                        .setTopGroupRatio(.2f)
                        .setCenterGroupExtraHeightRatio(.6f)
                        .setBottomGroupExtraHeightRatio(.2f)
                        .setTopGroupExtraHeightRatio(.2f)
                        .build()
        );

        // Ratio of the long back buffer side to the short one, so it is at least 1 in both
        // orientations. For example, 1920x1080 gives 1.777.
        final float aspectRatio = Math.max(Gdx.graphics.getBackBufferHeight(), Gdx.graphics.getBackBufferWidth()) / (float) Math.min(Gdx.graphics.getBackBufferHeight(), Gdx.graphics.getBackBufferWidth());

        // The integer division by 2, the truncation and the final multiplication by 2 keep the
        // short side even. For example, with a ratio of 1.777: 512 / 2 = 256, 256 / 1.777 = 144,
        // so the short side is 288. The other levels give 320 -> 180 and 128 -> 72.
        if (MY_GAME.applicationServices.getDevicePerformanceLevel().equals(PerformanceLevel.WEAK)) {
            FBO_LONG_SIDE = 128;
            FBO_SHORT_SIDE = (int) (FBO_LONG_SIDE / 2 / aspectRatio) * 2;
        } else if (MY_GAME.applicationServices.getDevicePerformanceLevel().equals(PerformanceLevel.AVERAGE)) {
            FBO_LONG_SIDE = 320;
            FBO_SHORT_SIDE = (int) (FBO_LONG_SIDE / 2 / aspectRatio) * 2;
        } else {
            FBO_LONG_SIDE = 512;
            FBO_SHORT_SIDE = (int) (FBO_LONG_SIDE / 2 / aspectRatio) * 2;
        }

        this.levelController = levelController;
        // The hint handler needs this screen and the level controller. It is created before the UI
        // because listeners and render use it.
        solutionHintHandler = new SolutionHintHandler(this, levelController);

        // TypingConfig fields are static, so these defaults apply to every typing label in the
        // game. Periods get ten times the normal per-character typing delay and commas five times,
        // which adds pauses at punctuation.
        TypingConfig.DEFAULT_CLEAR_COLOR = new Color(1, 1, 1, .7f);
        TypingConfig.INTERVAL_MULTIPLIERS_BY_CHAR.put('.', 10f);
        TypingConfig.INTERVAL_MULTIPLIERS_BY_CHAR.put(',', 5f);
        stopwatch = new Stopwatch();

        // The layout is rebuilt only when banners are allowed (gameplay not paused) and the banner
        // offset differs from the one applied last. This avoids repeated refreshOrientation calls
        // when nothing has moved.
        bannerAdEventListener = new BannerAdEventListener() {
            @Override
            public void onChange() {
                if (isScreenAllowsBannerAds() && (getBannerAdOffset() != currentAppliedBannerAdOffset)) {
                    Gdx.app.log(TAG, "On banner ad change, refreshing layout.");
                    refreshOrientation();
                }
            }
        };
        MY_GAME.googleAdsServices.setBannerAdEventListener(bannerAdEventListener);

        // Callbacks from LevelController.transitionToLevel. onLevelInfoSet turns touch back on
        // after loadLevel disabled it. onLevelExplode decides which UI or tutorial the newly
        // loaded level gets.
        levelLoadingEventListener = new LevelLoadingEventListener() {
            @Override
            public void onLevelInfoSet(LevelInfo levelInfo) {
                Gdx.app.log(TAG, "On level info set.");
                uiGroup.setTouchable(Touchable.enabled);
            }

            @Override
            public void onLevelExplode() {
                Gdx.app.log(TAG, "On level explode.");
                // Called each time a level finishes loading: the progress bar enters, the
                // explosion sound plays, and any tutorial left over from the previous level is
                // reset before a new state is chosen.
                progressBar.animateEntrance(1.5f);
                levelController.playRandomizedExplosionSound();
                resetTutorial();

                // A level that is already solved opens straight into the level-complete UI (name
                // and buttons) instead of gameplay controls.
                if (levelController.isLevelCompleted()) {
                    // Level is already solved and we enter it, we change the panels
                    refreshLevelImageNameTypingLabel(false);

                    levelCompleteUiProperties.setAllElementToShowing();
                    updateLevelCompleteUiSlow();

                    updateCategoryAndNumberLabel(levelController.getLevelInfo());
                    showCategoryAndNumberLabel();

                } else {
                    // Level was not complete yet, let's display tutorial steps if needed
                    if (levelController.getLevelInfo().getCategoryInfo().getId().equals("starter") && levelController.getLevelInfo().getLevelFilename().equals("1")) {
                        // First tutorial step
                        setTutorialState(TutorialState.TUTORIAL_ROTATION_SPIN_STARTED);
                    } else if (levelController.getLevelInfo().getCategoryInfo().getId().equals("starter") && levelController.getLevelInfo().getLevelFilename().equals("2")) {
                        // Second tutorial step
                        setTutorialState(TutorialState.TUTORIAL_PROGRESS_BAR_STARTED);
                    } else if (levelController.getLevelInfo().getCategoryInfo().getId().equals("starter") && levelController.getLevelInfo().getLevelFilename().equals("3")) {
                        // Third tutorial step
                        setTutorialState(TutorialState.TUTORIAL_PROGRESS_BAR_CHALLENGE_STARTED);
                    } else if (levelController.getLevelInfo().getCategoryInfo().getId().equals("starter") && levelController.getLevelInfo().getLevelFilename().equals("4")) {
                        // Fourth tutorial step
                        setTutorialState(TutorialState.TUTORIAL_HINT_BUTTON_STARTED);
                    } else if (levelController.getLevelInfo().getCategoryInfo().getId().equals("starter") && levelController.getLevelInfo().getLevelFilename().equals("5")) {
                        // If we are on android instant, we don't show the orientation tutorial and go to the enjoy one
                        if (Gdx.app.getType() == Application.ApplicationType.Android && MY_GAME.platformServices.isInstant()) {
                            // Starter levels 1 to 6 each start a tutorial step. On an Android
                            // instant app, level 5 goes straight to the enjoy step, and the
                            // condition on level 6 then skips that step there.
                            setTutorialState(TutorialState.TUTORIAL_ENJOY_STARTED);
                        } else {
                            setTutorialState(TutorialState.TUTORIAL_ORIENTATION_STARTED);
                        }
                    } else if (levelController.getLevelInfo().getCategoryInfo().getId().equals("starter") && levelController.getLevelInfo().getLevelFilename().equals("6")
                            && (Gdx.app.getType() != Application.ApplicationType.Android || !MY_GAME.platformServices.isInstant())) {
                        // On android instant, the enjoy tutorial was already shown on the previous level, so there it plays as usual
                        setTutorialState(TutorialState.TUTORIAL_ENJOY_STARTED);
                    } else {
                        // Any other level, or a starter level that no tutorial branch matched,
                        // shows all gameplay controls with the slow transition.
                        gameplayUiProperties.setAllElementToShowing();
                        updateGameplayUiSlow();

                        updateCategoryAndNumberLabel(levelController.getLevelInfo());
                        showCategoryAndNumberLabel();
                    }
                }

                // We start the stopwatch
                if (!levelController.isLevelCompleted()) {
                    // Timing and start analytics happen only for unsolved levels.
                    // executeLevelCompleteSequence pauses this stopwatch and reads the time from
                    // it.
                    stopwatch.start();
                    MY_GAME.firebaseServices.logLevelStart(levelController.getLevelInfo().getCategoryInfo().getId(), levelController.getLevelInfo().getLevelFilename());
                }

                // Gdpr request if first time
                final boolean isTutorialMode = (levelController.getLevelInfo().isFirstLevel() || levelController.getLevelInfo().isSecondLevel() || levelController.getLevelInfo().isThirdLevel());
                // Consent is requested only when ads are not removed, the game needs consent, and
                // the level is not one of the first three tutorial levels. The game then shows
                // either its own window or the platform consent dialog.
                if (!MY_GAME.preferences.isNoAdsActivated() && MY_GAME.isMyGdprConsentRequired() && !isTutorialMode) {
                    if (MY_GAME.isGDPRDialogEnabled()) {
                        gdprConsentWindow.display();
                    } else {
                        MY_GAME.googleAdsServices.showPlatformConsentDialog(new ConsentEventListener() {
                            @Override
                            public void onConsentAnswerObtained() {
                                // After an answer from the platform dialog, every ad type is
                                // loaded again so the answer takes effect at once.
                                MY_GAME.tryToLoadInterstitialAds();
                                MY_GAME.tryToLoadBannerAds();
                                MY_GAME.tryToShowBannerAds(true);
                                MY_GAME.tryToLoadRewardedAds();
                            }
                        });
                    }
                }
            }

            @Override
            public void onLevelLoaded() {
            }

            @Override
            public void onLevelImplode() {
                Gdx.app.log(TAG, "On level implode.");
            }
        };

        // initializeUI must run before refreshOrientation, because refreshOrientation places
        // widgets through getParent() and reads their sizes. createInputListener must run after
        // it, because the adapter receives clusterButton.
        initializeUI();
        initializeBlurShader();

        refreshOrientation();

        createLocalizationListener();
        createInputListener();
    }

    /**
     * Returns the screen to a clean state with no animation. Blur is cut off at once instead of
     * being unblurred, pending scheduled steps are dropped, and every widget is hidden immediately
     * through the immediate update path.
     */
    public void resetToDefault() {
        blurElapsedTime = 0;
        blurDirection = 1;
        isBlurring = false;
        isGameplayPaused = false;

        // The pause menu is hidden with false first, and then every window, the pause menu
        // included, is hidden again with true through hideAllWindows.
        pauseMenuWindow.hide(false);
        hideAllWindows();

        taskSchedulerUi.clearActions();
        taskSchedulerTutorial.clearActions();

        uiGroup.setTouchable(Touchable.enabled);

        inputAttributes.resetToDefault();
        clusterButton.resetToDefault();
        resetTutorial();

        gameplayUiProperties.setAllElementToHiding();
        levelCompleteUiProperties.setAllElementToHiding();
        tutorialUiProperties.setAllElementToHiding();

        updateGameplayUi(true);
        updateLevelCompleteUi(true);
        updateTutorialUi(true);
        hideCategoryAndNumberLabel(true);

        refreshHintCount();
    }

    private void createLocalizationListener() {
        // On a language change, each label gets the font for the new language and setStyle is
        // called again so it lays out with it. Tutorial text is retyped only while a tutorial is
        // running, and refreshOrientation at the end re-places everything whose size changed.
        localizationManagerListener = new LocalizationManager.LocalizationManagerListener() {
            @Override
            public void onChange() {
                tutorialLabel.getStyle().font = MY_GAME.localizationManager.getSmallFont();
                tutorialLabel.setStyle(tutorialLabel.getStyle());
                if (currentTutorialState != TutorialState.INACTIVE) {
                    tutorialLabel.restart(getTutorialText(currentTutorialBundle), true);
                    refreshTutorialPosition();
                }
                levelCompleteLevelNameLabel.getStyle().font = MY_GAME.localizationManager.getMediumFont();
                levelCompleteLevelNameLabel.setStyle(levelCompleteLevelNameLabel.getStyle());
                refreshLevelImageNameTypingLabel(true);
                hintButton.getStyle().font = MY_GAME.localizationManager.getSmallFont();
                hintButton.setStyle(hintButton.getStyle());
                timer.getStyle().font = MY_GAME.localizationManager.getSmallFont();
                timer.setStyle(timer.getStyle());
                categoryAndNumberLabel.getStyle().font = MY_GAME.localizationManager.getSmallFont();
                categoryAndNumberLabel.setStyle(categoryAndNumberLabel.getStyle());
                updateCategoryAndNumberLabel(levelController.getLevelInfo());

                pauseMenuWindow.refreshLocalization();
                rateMeWindow.refreshLocalization();
                removeAdsWindow.refreshLocalization();
                controlsWindow.refreshLocalization();
                addMoreHintsWindow.refreshLocalization();
                gdprConsentWindow.refreshLocalization();

                refreshOrientation();
            }
        };
        MY_GAME.localizationManager.addListener(localizationManagerListener);
    }

    /**
     * Loads a level with the normal transition. Touch stays disabled until the listener's
     * onLevelInfoSet, the widgets fade out while the level changes, and the progress bar goes back
     * to zero. The restart flag is passed to the controller unchanged.
     */
    public void loadLevel(final String categoryId, final String levelFileName, final boolean restart) {
        // We don't allow interactions while the level loads
        uiGroup.setTouchable(Touchable.disabled);

        // Pause the tutorial
        pauseTutorial();

        // We hide all elements
        gameplayUiProperties.setAllElementToHiding();
        // The expected flags are set to hidden (not a temporary hide), so onLevelExplode must set
        // them to showing again, either directly or through a tutorial state.
        levelCompleteUiProperties.setAllElementToHiding();
        tutorialUiProperties.setAllElementToHiding();
        updateGameplayUi(false);
        updateLevelCompleteUi(false);
        updateTutorialUi(false);

        hideCategoryAndNumberLabel(false);
        progressBar.setProgress(0);
        levelController.transitionToLevel(categoryId, levelFileName, restart, levelLoadingEventListener);

        // Force banner ad to show if it was disabled
        MY_GAME.tryToLoadBannerAds();
        MY_GAME.tryToShowBannerAds(true);
    }

    private void initializeBlurShader() {
        // The full-size capture buffer is always allocated as long side by short side, whatever
        // the current orientation.
        final int longestSide = Math.max(Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight());
        final int shortestSize = Math.min(Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight());

        // An IllegalStateException while building the RGBA8888 framebuffers falls back to RGB565
        // buffers of the same sizes, which have no alpha channel.
        try {
            fboScreen = new FrameBuffer(Pixmap.Format.RGBA8888, longestSide, shortestSize, false);
            pingPongFBO[0] = new FrameBuffer(Pixmap.Format.RGBA8888, FBO_LONG_SIDE, FBO_SHORT_SIDE, false);
            pingPongFBO[1] = new FrameBuffer(Pixmap.Format.RGBA8888, FBO_LONG_SIDE, FBO_SHORT_SIDE, false);
        } catch (IllegalStateException exception) {
            fboScreen = new FrameBuffer(Pixmap.Format.RGB565, longestSide, shortestSize, false);
            pingPongFBO[0] = new FrameBuffer(Pixmap.Format.RGB565, FBO_LONG_SIDE, FBO_SHORT_SIDE, false);
            pingPongFBO[1] = new FrameBuffer(Pixmap.Format.RGB565, FBO_LONG_SIDE, FBO_SHORT_SIDE, false);
        }
        fboRegion = new TextureRegion();

        // The vertex and fragment sources are read from the internal assets. A non-empty compile
        // log is printed to standard output.
        String vert = Gdx.files.internal("shaders/blur.vert").readString();
        String frag = Gdx.files.internal("shaders/blurEfficient.frag").readString();
        blurShader = new ShaderProgram(vert, frag);
        if (blurShader.getLog().length() != 0)
            System.out.println(blurShader.getLog());
        // pedantic is a static libGDX flag. Set to false, it makes later setUniform calls on names
        // the shader does not declare be ignored instead of throwing, for every shader in the
        // game.
        ShaderProgram.pedantic = false;
    }

    /**
     * Builds a normalized one-sided Gaussian kernel. Each weight is exp(-i^2 / (2*sigma)) /
     * sqrt(2*pi*sigma), and the total counts the centre once and every other tap twice, so a
     * symmetric two-sided kernel sums to 1.
     */
    private void updateBlurWeights(final float blurRadius) {
        // sigma is the square of the radius. For example, at radius 6 sigma is 36 and tap 9 keeps
        // exp(-81/72) = 0.32 of the centre weight. At radius 0.1 sigma is 0.01, so after
        // normalization the centre weight is about 1 and the image is left sharp.
        final float sigma = blurRadius * blurRadius;

        for (int i = 0; i < KERNEL_SIZE; i++)
            blurWeights[i] = (float) ((1.0 / Math.sqrt(sigma * 2.0 * Math.PI)) * Math.exp(-(i * i) / (2.0 * sigma)));

        float sum = 0;
        for (int i = 0; i < KERNEL_SIZE; i++) {
            float factor = (i == 0) ? 1 : 2;
            sum += (blurWeights[i] * factor);
        }

        for (int i = 0; i < KERNEL_SIZE; i++)
            blurWeights[i] /= sum;
    }

    /**
     * Starts or continues blurring unless it is already fully blurred. Render advances
     * blurElapsedTime toward BLUR_DURATION.
     */
    private void blur() {
        if (blurElapsedTime < BLUR_DURATION) {
            blurDirection = 1;
            isBlurring = true;
        }
    }

    /**
     * Starts unblurring only if some blur remains. Render counts blurElapsedTime down to 0 and
     * then stops the blur path.
     */
    private void unblur() {
        if (blurElapsedTime > 0) {
            blurDirection = -1;
            isBlurring = true;
        }
    }

    /**
     * Exact float equality works here because render clamps the elapsed time to exactly
     * BLUR_DURATION.
     */
    private boolean isBlurred() {
        return blurElapsedTime == BLUR_DURATION;
    }

    /**
     * Rebuilds the top and bottom groups from empty. The property holders are created first
     * because initTutorialUi ends with resetTutorial, which reads tutorialUiProperties and
     * animates the tutorial widgets, which must already exist.
     */
    private void initializeUI() {
        bottomUiGroup.clearActions();
        bottomUiGroup.clearChildren();
        topUiGroup.clearActions();
        topUiGroup.clearChildren();

        gameplayUiProperties = new GameplayUiProperties();
        tutorialUiProperties = new TutorialUiProperties();
        levelCompleteUiProperties = new LevelCompleteUiProperties();

        initWindows();
        initButtons();
        initLabels();
        initToast();
        initTutorialUi();
        refreshHintCount();
    }

    /**
     * The pause menu goes on pauseStage, which render draws only while blurring or paused. It
     * therefore appears above the blurred image, while the other windows are part of the main
     * stage that gets blurred.
     */
    private void initWindows() {
        controlsWindow = new ControlsWindow(MY_GAME);
        removeAdsWindow = new RemoveAdsWindow(MY_GAME);
        rateMeWindow = new RateMeWindow(MY_GAME);
        addMoreHintsWindow = new AddMoreHintsWindow(MY_GAME);
        gdprConsentWindow = new GDPRConsentWindow(MY_GAME);
        pauseMenuWindow = new PauseMenuWindow(this);

        mainStage.addActor(controlsWindow);
        mainStage.addActor(removeAdsWindow);
        mainStage.addActor(rateMeWindow);
        mainStage.addActor(addMoreHintsWindow);
        mainStage.addActor(gdprConsentWindow);
        pauseStage.addActor(pauseMenuWindow);
    }

    private void initToast() {
        basicMessageToast = new BasicMessageToast(MY_GAME);
        mainStage.addActor(basicMessageToast);
    }

    /**
     * The tutorial label wraps and is centered. It starts paused, so nothing types until
     * updateTutorialUi resumes it.
     */
    private void initTutorialUi() {
        // tutorial label
        tutorialLabel = new ImprovedTypingLabel("", Utils.getDefaultLabelStyle(MY_GAME.localizationManager.getSmallFont()));
        tutorialLabel.setTouchable(Touchable.disabled);
        tutorialLabel.setWrap(true);
        // The default token is applied at each restart. It combines a FADE effect using alpha
        // values 0 and TYPING_LABEL_FADE_ALPHA over UI_TRANSITION_TIME_SLOW seconds with a typing
        // speed of 1.
        tutorialLabel.setDefaultToken("{FADE=0;" + TYPING_LABEL_FADE_ALPHA + ";" + UI_TRANSITION_TIME_SLOW + "}{SPEED=" + 1 + "}");
        tutorialLabel.setAlignment(Align.center);
        tutorialLabel.setOrigin(Align.center);
        tutorialLabel.pause();

        // tapGesture
        tapGesture = new TextureRegionDrawable(MY_GAME.mainAtlas.findRegion(Assets.RegionName.TAP_GESTURE.value)).tint(UiTheme.OPACITY_80);
        rotationGestureDrawable = new TextureRegionDrawable(MY_GAME.mainAtlas.findRegion(Assets.RegionName.ROTATION_GESTURE.value)).tint(UiTheme.OPACITY_80);
        spinGestureDrawable = new TextureRegionDrawable(MY_GAME.mainAtlas.findRegion(Assets.RegionName.SPIN_GESTURE.value)).tint(UiTheme.OPACITY_80);
        tutorialGestureImage = new Image(rotationGestureDrawable);
        tutorialGestureImage.setScaling(Scaling.fit);
        tutorialGestureImage.setSize(225, 225);
        tutorialGestureImage.setAlign(Align.center);
        tutorialGestureImage.setTouchable(Touchable.disabled);

        // tutorialLevelThumbnail
        tutorialLevelThumbnail = new LevelThumbnail(new TextureRegion(MY_GAME.mainAtlas.findRegion(Assets.RegionName.LEVEL_SELECTOR_VERTEX.value)), new TextureRegion(MY_GAME.mainAtlas.findRegion(Assets.RegionName.LEVEL_SELECTOR_EDGE.value)));
        tutorialLevelThumbnail.setSize(250, 250);
        tutorialLevelThumbnail.setTouchable(Touchable.disabled);

        // tutorialBar
        tutorialBar = new TutorialBar(MY_GAME);

        // tutorialHintButton
        tutorialHintButton = new TutorialHintButton(MY_GAME);

        topUiGroup.addActor(tutorialLabel);
        topUiGroup.addActor(tutorialGestureImage);
        topUiGroup.addActor(tutorialLevelThumbnail);

        bottomUiGroup.addActor(tutorialBar);
        bottomUiGroup.addActor(tutorialHintButton);

        // With currentTutorialState still null, this call goes through setTutorialState(INACTIVE)
        // and hides every tutorial widget.
        resetTutorial();
    }

    private void initButtons() {
        // clusterButton
        final ClusterButton.ClusterButtonStyle clusterButtonStyle = new ClusterButton.ClusterButtonStyle();
        clusterButtonStyle.cluster = new TextureRegionDrawable(MY_GAME.mainAtlas.findRegion(Assets.RegionName.CLUSTER_BUTTON_CLUSTER.value));
        clusterButtonStyle.innerRing = new TextureRegionDrawable(MY_GAME.mainAtlas.findRegion(Assets.RegionName.CLUSTER_BUTTON_INNER_RING.value));
        clusterButtonStyle.outerRing = new TextureRegionDrawable(MY_GAME.mainAtlas.findRegion(Assets.RegionName.CLUSTER_BUTTON_OUTER_RING.value));
        clusterButtonStyle.upArrow = new TextureRegionDrawable(MY_GAME.mainAtlas.findRegion(Assets.RegionName.CLUSTER_BUTTON_ARROW.value));
        clusterButtonStyle.defaultColor = UiTheme.OPACITY_80;
        clusterButtonStyle.unselectedClusterColor = UiTheme.OPACITY_50;
        clusterButton = new ClusterButton(clusterButtonStyle, inputAttributes);

        // Press-and-release on the cluster button cycles the selected cluster, and entering or
        // leaving the button switches the input mode. Each handler does nothing while
        // inputAttributes is disabled.
        final ClickListener clusterListener = new ClickListener() {
            private float touchDownTime;
            private boolean touchDownOver;
            private boolean longPressFired;
            private final float LONG_PRESS_TIME = 1.2f;

            // A one-shot timer task scheduled on every touchDown and cancelled on touchUp or exit.
            // It is scheduled only when not already pending, so repeated presses do not stack it.
            private final Timer.Task longPressTask = new Timer.Task() {
                @Override
                public void run() {

                }
            };

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (inputAttributes.isEnabled()) {
                    clusterButton.touchDrag(x, y);
                }
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (inputAttributes.isEnabled()) {
                    touchDownOver = isOver(event.getListenerActor(), x, y);
                    touchDownTime = Gdx.input.getCurrentEventTime();

                    clusterButton.touchDown(x, y);

                    if (!longPressTask.isScheduled()) {
                        Timer.schedule(longPressTask, LONG_PRESS_TIME);
                    }

                    return true;
                }
                return false;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (inputAttributes.isEnabled()) {
                    final boolean touchUpOver = isOver(event.getListenerActor(), x, y);

                    longPressTask.cancel();

                    clusterButton.touchUp();

                    // A tap counts only if it ends over the button and its touchDown time is later
                    // than the last touch time the cluster input adapter recorded. After selection
                    // changes, the ring display is updated from the controller's new index.
                    if (touchUpOver && !longPressFired && touchDownTime > clusterInputAdapter.getLastTouchTime()) {
                        levelController.selectNextCluster();
                        MY_GAME.assets.playSound(Assets.SOUND_CLUSTER_SELECT_1);
                        clusterButton.updateClusterSelection(levelController.getSelectedClusterIndex(), true);
                    }

                    // Press state is cleared on each release so enter cannot act on a stale press.
                    touchDownOver = false;
                    longPressFired = false;
                }
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                // Re-entering the button during a press that began on it puts input back into
                // translation mode. Leaving it switches to rotation mode.
                if (inputAttributes.isEnabled() && touchDownOver && !longPressFired) {
                    inputAttributes.setActionMode(InputAttributes.ActionMode.TRANSLATION);
                    clusterButton.enter();
                }
            }

            @Override
            public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
                if (inputAttributes.isEnabled()) {
                    longPressTask.cancel();

                    if (!longPressFired) {
                        inputAttributes.setActionMode(InputAttributes.ActionMode.ROTATION);
                        clusterButton.exit();
                    }
                }
            }
        };
        clusterButton.addListener(clusterListener);

        // pauseButton
        pauseButtonGameplay = new ImageButton(Utils.getDefaultImageButtonStyle(new TextureRegionDrawable(MY_GAME.mainAtlas.findRegion(Assets.RegionName.PAUSE_BUTTON.value)), UiTheme.OPACITY_50));
        pauseButtonLevelComplete = new ImageButton(Utils.getDefaultImageButtonStyle(new TextureRegionDrawable(MY_GAME.mainAtlas.findRegion(Assets.RegionName.PAUSE_BUTTON.value)), UiTheme.OPACITY_50));
        levelsButton = new ImageButton(Utils.getDefaultImageButtonStyle(new TextureRegionDrawable(MY_GAME.mainAtlas.findRegion(Assets.RegionName.LEVELS_BUTTON.value)), UiTheme.OPACITY_70));
        replayButton = new ImageButton(Utils.getDefaultImageButtonStyle(new TextureRegionDrawable(MY_GAME.mainAtlas.findRegion(Assets.RegionName.REPLAY_BUTTON.value)), UiTheme.OPACITY_70));
        shareButton = new ImageButton(Utils.getDefaultImageButtonStyle(new TextureRegionDrawable(MY_GAME.mainAtlas.findRegion(Assets.RegionName.SHARE_BUTTON.value)), UiTheme.OPACITY_70));
        downloadButton = new ImageButton(Utils.getDefaultImageButtonStyle(new TextureRegionDrawable(MY_GAME.mainAtlas.findRegion(Assets.RegionName.DOWNLOAD_BUTTON.value)), UiTheme.OPACITY_70));
        nextLevelButton = new ImageButton(Utils.getDefaultImageButtonStyle(new TextureRegionDrawable(MY_GAME.mainAtlas.findRegion(Assets.RegionName.NEXT_LEVEL_BUTTON.value)), UiTheme.OPACITY_70));
        hintButton = new ImageTextButton("00", Utils.getDefaultImageTextButtonStyle(MY_GAME.localizationManager.getSmallFont(), new TextureRegionDrawable(MY_GAME.mainAtlas.findRegion(Assets.RegionName.HINT_IMAGE.value)), UiTheme.OPACITY_50, UiTheme.OPACITY_50));
        hintButton.getLabel().setAlignment(Align.center);
        hintButton.getLabel().setFontScale(.9f);
        hintButton.getLabelCell().padLeft(20).padRight(20);
        hintButton.getImageCell().size(90, 90);
        hintButton.align(Align.center);
        hintButton.setHeight(pauseButtonGameplay.getHeight());

        // One listener is shared by both pause buttons, so the gameplay and level-complete pause
        // buttons behave the same. A click always opens the default pause menu.
        final ClickListener pauseButtonListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                MY_GAME.assets.playSound(Assets.SOUND_CLICK);
                pauseGameplay(0);
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                // Hover sounds play only on desktop, where scene2d reports pointer -1 for enter
                // events caused by mouse movement without a button pressed.
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    MY_GAME.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        };
        pauseButtonGameplay.addListener(pauseButtonListener);
        pauseButtonLevelComplete.addListener(pauseButtonListener);

        replayButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Replay hides the level-complete UI, then reloads the same level with restart set
                // after .25 s, so the fade-out starts before the level transition.
                taskSchedulerUi.clearActions();
                levelCompleteUiProperties.setAllElementToHiding();
                updateLevelCompleteUi(false);
                taskSchedulerUi.addAction(Actions.sequence(
                        Actions.delay(.25f),
                        Actions.run(() -> {
                            loadLevel(levelController.getLevelInfo().getCategoryInfo().getId(), levelController.getLevelInfo().getLevelFilename(), true);
                        })
                ));
            }


            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    MY_GAME.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });

        shareButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                MY_GAME.platformServices.shareApp();
            }


            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    MY_GAME.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });

        // The download button only shows a localized toast message.
        downloadButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                basicMessageToast.setText(MY_GAME.localizationManager.getBundle().get(MyBundle.SAVE_SCREENSHOT_MESSAGE.value));
                basicMessageToast.show();
            }


            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    MY_GAME.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });

        levelsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                MY_GAME.assets.playSound(Assets.SOUND_CLICK);
                // The category-complete flow comes first and navigates away by itself. The levels
                // page opens only when that flow did not run.
                if (!tryToShowCategoryCompleteFlow()) {
                    transitionToLevelsPage();
                }
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    MY_GAME.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });

        nextLevelButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                // Show the complete screen if we have completed a category
                if (tryToShowCategoryCompleteFlow()) {
                    return;
                }

                // We try to show ads & rateMe window
                if (!tryToShowAds()) {
                    tryToShowRateMe();
                }

                // We hide the current level complete UI immediately
                levelCompleteUiProperties.hideUiWithoutChangingConfig();
                updateLevelCompleteUi(false);

                // Let's pause for a time to let the UI disappear before starting the next level
                taskSchedulerUi.clearActions();
                taskSchedulerUi.addAction(Actions.sequence(
                        Actions.delay(.25f),
                        Actions.run(() -> {
                            final LevelInfo levelInfo = levelController.getLevelInfo();
                            final CategoryInfo categoryInfo = levelController.getLevelInfo().getCategoryInfo();
                            loadLevel(categoryInfo.getId(), Utils.getNextLevelInCategory(categoryInfo.getId(), levelInfo.getLevelFilename()), false);
                        })
                ));
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    MY_GAME.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });

        hintButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Hints apply only to a loaded, unsolved level. With unlimited hints nothing is
                // counted. Otherwise each use removes one hint and refreshes the label, and using
                // the last hint opens the add-more window after .5 s.
                if (levelController.isLevelLoaded() && !levelController.isLevelCompleted()) {
                    if (MY_GAME.preferences.isUnlimitedHintsActivated()) {
                        MY_GAME.assets.playSound(Assets.SOUND_HINT);
                        solutionHintHandler.applyHint();
                        levelController.getSelectedCluster().focusMild();
                    } else {
                        if (MY_GAME.preferences.getNumberOfHints() > 0) {
                            MY_GAME.assets.playSound(Assets.SOUND_HINT);
                            solutionHintHandler.applyHint();
                            levelController.getSelectedCluster().focusMild();

                            MY_GAME.preferences.setNumberOfHints(MY_GAME.preferences.getNumberOfHints() - 1);
                            refreshHintCount();

                            if (MY_GAME.preferences.getNumberOfHints() == 0) {
                                // If it was our last hint, we ask if the player wants more
                                taskSchedulerUi.addAction(Actions.delay(.5f, Actions.run(() -> addMoreHintsWindow.display())));
                            }
                        } else {
                            // if there are no hints left, we propose to buy some more
                            addMoreHintsWindow.display();
                        }
                    }
                }
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    MY_GAME.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });

        // levelCompleteLevelNameLabel
        levelCompleteLevelNameLabel = new ImprovedTypingLabel("A", Utils.getDefaultLabelStyle(MY_GAME.localizationManager.getMediumFont()));
        levelCompleteLevelNameLabel.setFontScale(.9f);
        levelCompleteLevelNameLabel.setWrap(true);
        levelCompleteLevelNameLabel.setOrigin(Align.center);
        levelCompleteLevelNameLabel.setTouchable(Touchable.disabled);
        levelCompleteLevelNameLabel.setDefaultToken("{FADE=0;" + TYPING_LABEL_FADE_ALPHA + ";" + 2.5f + "}");

        // progressBar
        progressBar = new ProgressBar(MY_GAME);
        progressBar.setScale(.3f);

        // levelCompleteButtonsUiGroup
        levelCompleteButtonsUiGroup = new HorizontalGroup();
        levelCompleteButtonsUiGroup.align(Align.center);
        levelCompleteButtonsUiGroup.setTransform(false);
        levelCompleteButtonsUiGroup.space(115);
        levelCompleteButtonsUiGroup.addActor(shareButton);
        levelCompleteButtonsUiGroup.addActor(levelsButton);
        levelCompleteButtonsUiGroup.addActor(replayButton);
        levelCompleteButtonsUiGroup.addActor(nextLevelButton);
        levelCompleteButtonsUiGroup.pack();

        topUiGroup.addActor(pauseButtonGameplay);
        topUiGroup.addActor(hintButton);
        topUiGroup.addActor(levelCompleteLevelNameLabel);

        bottomUiGroup.addActor(progressBar);
        bottomUiGroup.addActor(levelCompleteButtonsUiGroup);
        bottomUiGroup.addActor(clusterButton);
    }

    /**
     * Returns true when it has navigated away. If the category is complete and the whole game has
     * just been completed without its message shown yet, the category is marked as displayed,
     * saved, and the screen goes home. If only the category is complete and its message is not yet
     * marked, the categories page opens.
     */
    private boolean tryToShowCategoryCompleteFlow() {
        final CategoryInfo categoryInfo = levelController.getLevelInfo().getCategoryInfo();

        final boolean categoryMessageAlreadyDisplayed = MY_GAME.preferences.getCategoriesCompleteMessageDisplayedArrayMap().get(categoryInfo.getId());
        final boolean messageAlreadyDisplayed = MY_GAME.preferences.isGameCompleteMessageShown();
        // A category counts as complete when its solved level count equals the level count in the
        // global category info, and the game when the total solved count equals TOTAL_LEVEL_COUNT.
        final boolean categoryCompleted = (Utils.getCategoryLevelCompleteCount(categoryInfo.getId(), MY_GAME.preferences.getPlayerLevelStatesMap()) == GlobalConstants.getInstance().categoriesInfo.get(categoryInfo.getId()).getLevelCount());
        final boolean gameCompleted = (Utils.getTotalLevelCompleteCount(MY_GAME.preferences.getPlayerLevelStatesMap()) == GlobalConstants.getInstance().TOTAL_LEVEL_COUNT);


        if (categoryCompleted) {
            if (!messageAlreadyDisplayed && gameCompleted) {
                // Game is complete and its message was not shown yet

                // We store the fact that we have displayed the complete message to the player
                // for that particular category
                MY_GAME.preferences.getCategoriesCompleteMessageDisplayedArrayMap().put(categoryInfo.getId(), true);
                MY_GAME.preferences.saveCategoryFinishedMessageDisplayedMap(true, true);

                transitionToHome();
                return true;
            } else {
                // Category is completed, but display message was not shown
                // yet for this category

                if (!categoryMessageAlreadyDisplayed) {
                    transitionToCategoriesPage();
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns true if an interstitial was shown or the remove-ads window was opened. On desktop
     * nothing is tried. The interstitial path needs ads active and interstitials enabled, the
     * completed-level minimum and the ad timer. Otherwise, with banners enabled and ads not
     * removed, only the one-time remove-ads window can appear.
     */
    private boolean tryToShowAds() {

        boolean adsShown = false;

        // If we are not on desktop, we display either an interstitial ad or the remove ads window
        if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
            if (!MY_GAME.preferences.isNoAdsActivated() && MY_GAME.isInterstitialEnabled()) {
                // Meeting configured level complete condition for letting an interstitial show
                if (GlobalConstants.getInstance().interstitialAdConfig.getMinLevelCompleteCountBeforeShowingAds() < Utils.getTotalLevelCompleteCount(MY_GAME.preferences.getPlayerLevelStatesMap())) {
                    // Meeting configured time condition for letting an interstitial show
                    if (MY_GAME.getAdTimer().isTimeToShowInterstitialAd()) {
                        // The flag asks for two interstitials in a row only when the config allows
                        // it and a level has already been completed in this session. A successful
                        // show resets the ad timer.
                        if (MY_GAME.googleAdsServices.tryToShowInterstitialAd(GlobalConstants.getInstance().interstitialAdConfig.isTwoInterstitialInARow() && MY_GAME.atLeastOneLevelCompletedDuringSession)) {

                            MY_GAME.getAdTimer().reset();
                            adsShown = true;

                            // After an interstitial, the remove-ads window appears once per
                            // install, after the configured number of completed levels.
                            if (!MY_GAME.preferences.isRemoveAdsPopUpShownOnce() && (Utils.getTotalLevelCompleteCount(MY_GAME.preferences.getPlayerLevelStatesMap()) >= GlobalConstants.getInstance().removeAdsWindowConfig.getLevelCompleteThreshold())) {
                                removeAdsWindow.display();
                                MY_GAME.preferences.setRemoveAdsPopUpShownOnce(true);
                            }
                        }
                    }
                }
            } else {
                if (!MY_GAME.preferences.isNoAdsActivated() && MY_GAME.isBannerAdsEnabled() && !MY_GAME.preferences.isRemoveAdsPopUpShownOnce() && (Utils.getTotalLevelCompleteCount(MY_GAME.preferences.getPlayerLevelStatesMap()) >= GlobalConstants.getInstance().removeAdsWindowConfig.getLevelCompleteThreshold())) {
                    removeAdsWindow.display();
                    MY_GAME.preferences.setRemoveAdsPopUpShownOnce(true);
                    adsShown = true;
                }
            }
        }

        return adsShown;
    }

    /**
     * Off desktop, the prompt is tried when the player has not finished rating (status NONE or
     * LATER), has not seen it this session, and has completed a level this session. The platform
     * review is requested first, and the game's own window only if that request is not made.
     */
    private void tryToShowRateMe() {
        // If we are not on desktop, we request a platform review,
        // or display our own rate me window if that is not available
        if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
            // If rate me not completed and rate me window never displayed for this session, we display it
            if ((RateMeStatus.NONE.value.equals(MY_GAME.preferences.getRateMeStatus()) || RateMeStatus.LATER.value.equals(MY_GAME.preferences.getRateMeStatus())) && !rateMeWindow.wasShownDuringSession()) {
                // The displayed count indexes the threshold array, so each prompt moves to the
                // next threshold. For example, with thresholds {5, 15, 40}: count 0 needs 5
                // completed levels, count 1 needs 15, and at count 3 the array is used up and no
                // more prompts appear.
                if (MY_GAME.atLeastOneLevelCompletedDuringSession && MY_GAME.preferences.getRateMeWindowDisplayedCount() < GlobalConstants.getInstance().rateMeWindowConfig.getThresholds().length) {
                    if (Utils.getTotalLevelCompleteCount(MY_GAME.preferences.getPlayerLevelStatesMap()) >= GlobalConstants.getInstance().rateMeWindowConfig.getThresholds()[MY_GAME.preferences.getRateMeWindowDisplayedCount()]) {
                        if (!MY_GAME.platformServices.tryToRequestReview()) {
                            rateMeWindow.display();
                        }
                        // The count goes up whether the platform review or the game's own window
                        // was used.
                        MY_GAME.preferences.setRateMeWindowDisplayedCount(MY_GAME.preferences.getRateMeWindowDisplayedCount() + 1);
                    }
                }
            }
        }
    }

    /**
     * Both labels start in the bottom group. refreshCategoryAndNumberLabelPosition later moves the
     * category label to the top group in portrait.
     */
    private void initLabels() {
        // categoryAndNumberLabel
        categoryAndNumberLabel = new Label("", Utils.getDefaultLabelStyle(MY_GAME.localizationManager.getSmallFont()));
        categoryAndNumberLabel.setOrigin(Align.center);
        categoryAndNumberLabel.setAlignment(Align.center);
        categoryAndNumberLabel.setFontScale(1);
        categoryAndNumberLabel.setColor(UiTheme.OPACITY_70);

        timer = new Label("", Utils.getDefaultLabelStyle(MY_GAME.localizationManager.getSmallFont()));
        timer.setOrigin(Align.center);
        timer.setAlignment(Align.center);

        bottomUiGroup.addActor(categoryAndNumberLabel);
        bottomUiGroup.addActor(timer);
    }

    /**
     * Shows the infinity sign for unlimited hints, or else the remaining count. The button is
     * resized to its new preferred width and placed again at its old center. For example, growing
     * from 200 to 220 wide moves x left by 10.
     */
    public void refreshHintCount() {
        if (MY_GAME.preferences.isUnlimitedHintsActivated()) {
            hintButton.setText("\u221E");
        } else {
            hintButton.setText(String.valueOf(MY_GAME.preferences.getNumberOfHints()));
        }

        // We rebuild the layout and realign by hand
        final float previousX = hintButton.getX(Align.center);
        hintButton.setWidth(hintButton.getPrefWidth());
        hintButton.setX(previousX, Align.center);
    }

    /**
     * Runs once when render sees progress at the completion threshold. Input is locked, the level
     * is marked complete (which stops render from calling this again), the cluster snaps to its
     * solution, and the best time is saved. The reveal then plays on the UI queue.
     */
    public void executeLevelCompleteSequence() {
        // We update the ad timer's level counter
        MY_GAME.getAdTimer().decrementLevelCounter();

        // We prevent player from interacting with the UI
        inputAttributes.disable();

        // We set level as complete
        levelController.setIslevelCompleted(true);

        // We hide all elements, we will show them sequentially
        gameplayUiProperties.setAllElementToHiding();
        levelCompleteUiProperties.setAllElementToHiding();
        tutorialUiProperties.setAllElementToHiding();
        updateGameplayUiSlow();
        updateLevelCompleteUiSlow();
        updateTutorialUiSlow();

        // We store the information that we have solved at least one level during this session
        MY_GAME.atLeastOneLevelCompletedDuringSession = true;

        // We snap the level to its solution
        solutionHintHandler.slerpToSolution();

        // We play the complete sound
        MY_GAME.assets.playSound(Assets.SOUND_LEVEL_COMPLETE);
        levelController.fadeAwayDecoyStars();
        stopwatch.pause();
        updateLastPlayedLevel();


        final PlayerLevelState previousPlayerLevelState = MY_GAME.preferences.getPlayerLevelStatesMap().get(levelController.getLevelInfo().getId());
        // A stored best time of 0 means no time has been recorded yet. For example, a previous
        // best of 42.0 and a run of 37.5 store 37.5. A previous best of 0 stores the run time.
        final PlayerLevelState newPlayerLevelState = new PlayerLevelState.Builder(previousPlayerLevelState)
                .personalBestTimeToComplete(previousPlayerLevelState.getBestTime() == 0 ? stopwatch.getTime() : Math.min(previousPlayerLevelState.getBestTime(), stopwatch.getTime()))
                .locked(false)
                .state(PlayerLevelState.State.SOLVED)
                .build();

        MY_GAME.preferences.getPlayerLevelStatesMap().put(levelController.getLevelInfo().getId(), newPlayerLevelState);
        MY_GAME.preferences.savePlayerLevelStateMap(true, true);

        MY_GAME.updateAchievement(levelController.getLevelInfo().getCategoryInfo().getId());
        MY_GAME.firebaseServices.logLevelComplete(levelController.getLevelInfo().getCategoryInfo().getId(), levelController.getLevelInfo().getLevelFilename(), stopwatch.getTime());

        // We trigger the UI changes on task scheduler
        taskSchedulerUi.clearActions();
        taskSchedulerTutorial.clearActions();
        // The reveal is timed: after the solution snap the planet cluster forms, lights brighten
        // and input returns. 1.2 s later the level name types in. Another 1.2 s later the buttons
        // appear.
        taskSchedulerUi.addAction(Actions.sequence(
                // Wait for the rotation solution to stabilize
                Actions.delay(Cluster.DURATION_SOLUTION_SNAP),

                // We create the planet cluster and brighten the lights
                Actions.run(() -> {
                    levelController.createPlanetCluster();
                    levelController.notifyLevelComplete();
                    MY_GAME.foreground.getLightController().brightenAll();
                    inputAttributes.enable();
                }),

                // We let some time pass
                Actions.delay(1.2f),

                // Then we show the level's name
                Actions.run(() -> {
                    refreshLevelImageNameTypingLabel(false);
                    // Only the name is requested here, so the buttons stay hidden until the last
                    // step.
                    levelCompleteUiProperties.showingButtonsExpected = false;
                    levelCompleteUiProperties.showingLevelNameExpected = true;
                    updateLevelCompleteUiSlow();
                }),

                // We let some time pass
                Actions.delay(1.2f),

                // Then we let the buttons appear on screen
                Actions.run(() -> {
                    levelCompleteUiProperties.setAllElementToShowing();
                    updateLevelCompleteUiSlow();
                })
        ));
    }

    /**
     * Stores the level after this one as the last played, so the player resumes at the next level.
     * Title levels leave the stored value unchanged.
     */
    private void updateLastPlayedLevel() {
        // If it was not a title level, we update the last played level
        if (!levelController.getLevelInfo().isLevelTitle()) {
            final String nextLevelName = Utils.getNextLevelInCategory(levelController.getLevelInfo().getCategoryInfo().getId(), levelController.getLevelInfo().getLevelFilename());
            MY_GAME.preferences.setLastPlayedLevel(levelController.getLevelInfo().getCategoryInfo().getId(), nextLevelName);
        }
    }

    /**
     * Hides the game and opens a pause view. pauseType 1 opens the levels page, 2 the categories
     * page with the category-complete window, and any other value the plain pause menu. A second
     * call while paused does nothing.
     */
    public void pauseGameplay(final int pauseType) {
        // Ignore if gameplay is already paused
        if (isGameplayPaused) return;

        Gdx.app.log(TAG, "PAUSING GAMEPLAY.");

        // We pre-empt any gameplay change that would be triggered by other stuff and
        // that are currently awaiting using the Task Scheduler
        isGameplayPaused = true;
        inputAttributes.disable();
        uiGroup.setTouchable(Touchable.disabled);
        taskSchedulerUi.clearActions();

        // We pause the stopwatch
        stopwatch.pause();

        // Now we hide the Gdpr window if show
        float initialDelay = 0f;
        // An open GDPR window is closed first, and the UI changes wait .4 s for it to close.
        if (gdprConsentWindow.isShown()) {
            gdprConsentWindow.hide(false);
            initialDelay = .4f;
        }

        // Let's run action to apply UI change after delay
        taskSchedulerUi.addAction(Actions.sequence(
                Actions.delay(initialDelay),
                Actions.run(() -> {
                    // Temporary hides keep each widget's expected flag, so resumeGameplay can
                    // restore exactly the widgets that were shown before the pause.
                    gameplayUiProperties.hideUiWithoutChangingConfig();
                    levelCompleteUiProperties.hideUiWithoutChangingConfig();
                    tutorialUiProperties.hideUiWithoutChangingConfig();
                    updateGameplayUi(false);
                    updateLevelCompleteUi(false);
                    updateTutorialUi(false);
                    MY_GAME.tryToHideBannerAds(false);
                }),
                Actions.delay(.125f),
                Actions.run(() -> {
                    MY_GAME.fadeOutMusic(.5f);
                    // Blur and the pause views start .125 s after the widgets begin hiding. Render
                    // draws pauseStage as soon as isGameplayPaused is true.
                    blur();
                    switch (pauseType) {
                        case 1: // To levels page
                            pauseMenuWindow.show(true);
                            pauseMenuWindow.fadeOutGroups(true);
                            pauseMenuWindow.getLevelsWindow().display();
                            pauseMenuWindow.getLevelsWindow().transitionToLevelsView(levelController.getLevelInfo().getCategoryInfo(), levelController.getLevelInfo().getLevelFilename(), true);
                            break;
                        case 2: // To categories page
                            pauseMenuWindow.show(true);
                            pauseMenuWindow.fadeOutGroups(true);
                            pauseMenuWindow.getLevelsWindow().display();
                            pauseMenuWindow.getLevelsWindow().transitionToCategoriesView(levelController.getLevelInfo().getCategoryInfo(), true);
                            pauseMenuWindow.getLevelsWindow().showCategoryCompleteWindow(levelController.getLevelInfo().getCategoryInfo());
                            break;
                        case 0:
                        default:
                            // We display menu
                            pauseMenuWindow.show(true);
                            break;
                    }
                })
        ));
    }

    public void resumeGameplay() {
        resumeGameplay(null, null, false);
    }

    public void resumeAndRestartLevel() {
        resumeGameplay(levelController.getLevelInfo().getCategoryInfo().getId(), levelController.getLevelInfo().getLevelFilename(), true);
    }

    public void resumeGameplayAndLoadLevel(final String categoryId, final String levelFileName) {
        resumeGameplay(categoryId, levelFileName, false);
    }

    /**
     * Shared resume path. With no category or level name the stopwatch resumes. Otherwise an ad or
     * rate-me prompt may show and the given level loads. A call while not paused does nothing.
     */
    private void resumeGameplay(final String categoryId, final String levelFilename, final boolean restart) {
        if (!isGameplayPaused) return;

        Gdx.app.log(TAG, "RESUMING GAMEPLAY.");

        // We pre-empt any gameplay change that would be triggered by other stuff and
        // that are currently awaiting using the Task Scheduler
        isGameplayPaused = false;
        taskSchedulerUi.clearActions();

        // Update hint count
        refreshHintCount();

        // We start the music again
        MY_GAME.fadeInMusic();

        // We hide the pause menu
        pauseMenuWindow.hide(true);

        // We un-blur the field
        unblur();

        // Let's run action to apply UI change after delay
        taskSchedulerUi.addAction(Actions.sequence(
                Actions.delay(.2f),
                Actions.run(() -> {
                    // The temporary hide flags were cleared by the last update calls. Calling the
                    // updates again finds each widget whose expected flag is still true marked
                    // dirty, and slides it back in.
                    updateLevelCompleteUi(false);
                    updateGameplayUi(false);
                    updateTutorialUi(false);
                    MY_GAME.tryToShowBannerAds(true);
                    uiGroup.setTouchable(Touchable.enabled);
                }),
                Actions.delay(.4f),
                Actions.run(() -> {
                    // Input comes back .4 s after the widgets, so touches during the unblur do not
                    // reach the level.
                    inputAttributes.enable();

                    // Gdpr request if first time
                    final boolean isTutorialMode = (levelController.getLevelInfo().isFirstLevel() || levelController.getLevelInfo().isSecondLevel() || levelController.getLevelInfo().isThirdLevel());
                    if (!MY_GAME.preferences.isNoAdsActivated() && MY_GAME.isMyGdprConsentRequired() && !isTutorialMode) {
                        if (MY_GAME.isGDPRDialogEnabled()) {
                            gdprConsentWindow.display();
                        }
                    }

                    if (categoryId == null || categoryId.isEmpty() || levelFilename == null || levelFilename.isEmpty()) {
                        // No next level was provided, we resume stopwatch
                        stopwatch.resume();
                    } else {
                        // We try to show an ad during transition
                        if (!tryToShowAds()) {
                            // We only evaluate rate me window here if we are not restarting
                            // the level after a menu interruption
                            if (!restart) {
                                tryToShowRateMe();
                            }
                        }

                        // There is a levelCode to load, we load that level
                        loadLevel(categoryId, levelFilename, restart);
                    }
                })
        ));
    }

    /**
     * Starts leaving for the title screen. Widgets are hidden, windows closed and the blur
     * reversed. Render makes the actual switch only once none of them is visible any more.
     */
    public void transitionToHome() {
        Gdx.app.log(TAG, "TRANSITION TO HOME.");

        // We pre-empt any gameplay change that would be triggered by other stuff and
        // that are currently awaiting using the Task Scheduler
        isGameplayPaused = false;
        uiGroup.setTouchable(Touchable.enabled);
        taskSchedulerUi.clearActions();

        // We disable inputs
        disableInputs();

        // We display main menu
        taskSchedulerUi.addAction(Actions.run(() -> {
            // Hide all gameplay elements
            gameplayUiProperties.setAllElementToHiding();
            levelCompleteUiProperties.setAllElementToHiding();
            tutorialUiProperties.setAllElementToHiding();
            updateGameplayUi(false);
            updateLevelCompleteUi(false);
            updateTutorialUi(false);
        }));

        MY_GAME.fadeInMusic();

        // Hide any visible window
        hideAllWindows();

        // We un-blur the field
        unblur();

        // Transition to the title screen once nothing is visible anymore
        readyToSwitchToAnimatedSplashScreen = true;
    }

    /**
     * Any ClusterInputAdapter already in the multiplexer is removed before the new one is added,
     * so recreating the screen leaves exactly one adapter.
     */
    private void createInputListener() {
        // Setup input processors
        clusterInputAdapter = new ClusterInputAdapter(levelController, clusterButton, inputAttributes, MY_GAME.viewportUi);
        Array<InputProcessor> inputProcessorArray = multiplexer.getProcessors();
        for (InputProcessor ip : inputProcessorArray) {
            if (ip instanceof ClusterInputAdapter) {
                multiplexer.removeProcessor(ip);
            }
        }
        multiplexer.addProcessor(clusterInputAdapter);
    }

    /**
     * Selects the store tab without animation, then pauses. If already paused, only the tab
     * changes.
     */
    public void transitionToStore() {
        pauseMenuWindow.setTab(PauseMenuWindow.Tab.STORE, false);
        if (!isGameplayPaused) {
            pauseGameplay(0);
        }
    }

    /**
     * Opens the categories page through pauseGameplay(2), but only when gameplay is not already
     * paused. transitionToLevelsPage does the same with pauseType 1.
     */
    public void transitionToCategoriesPage() {
        if (!isGameplayPaused) {
            pauseGameplay(2);
        }
    }

    public void transitionToLevelsPage() {
        if (!isGameplayPaused) {
            pauseGameplay(1);
        }
    }

    public void updateTutorialUi(final boolean immediate) {
        updateTutorialUi(immediate, UI_TRANSITION_TIME);
    }

    public void updateTutorialUiSlow() {
        updateTutorialUi(false, UI_TRANSITION_TIME_SLOW);
    }

    /**
     * For each tutorial widget that is dirty, or for every widget when immediate, the actual flag
     * becomes expected && !requestHideAll. Its running actions are cleared and it fades in, or
     * fades out and is then made invisible. requestHideAll is cleared at the end, so a temporary
     * hide applies to this call only.
     */
    public void updateTutorialUi(final boolean immediate, final float transitionTime) {
        // tutorialLabel
        if (tutorialUiProperties.isTypingLabelDirty() || immediate) {
            tutorialUiProperties.typingLabelShowingActual = (tutorialUiProperties.typingLabelShowingExpected && !tutorialUiProperties.requestHideAll);
            tutorialLabel.clearActions();
            // Showing the typing label also resumes its typing, and hiding pauses it, so text
            // types only while visible.
            if (tutorialUiProperties.typingLabelShowingActual) {
                tutorialLabel.setVisible(true);
                if (immediate) {
                    tutorialLabel.getColor().a = 1f;
                    tutorialLabel.resume();
                } else {
                    tutorialLabel.addAction(Actions.fadeIn(transitionTime, Interpolation.fade));
                    tutorialLabel.resume();
                }
            } else {
                tutorialLabel.pause();
                if (immediate) {
                    tutorialLabel.getColor().a = 0;
                    tutorialLabel.setVisible(false);
                } else {
                    tutorialLabel.addAction(Actions.sequence(Actions.fadeOut(transitionTime, Interpolation.fade), Actions.visible(false)));
                }
            }
        }

        // tutorialGestureImage
        if (tutorialUiProperties.isGestureDirty() || immediate) {
            tutorialUiProperties.gestureShowingActual = (tutorialUiProperties.gestureShowingExpected && !tutorialUiProperties.requestHideAll);
            tutorialGestureImage.clearActions();
            if (tutorialUiProperties.gestureShowingActual) {
                tutorialGestureImage.setVisible(true);
                if (immediate) {
                    tutorialGestureImage.getColor().a = 1f;
                } else {
                    tutorialGestureImage.addAction(Actions.fadeIn(transitionTime, Interpolation.fade));
                }
            } else {
                if (immediate) {
                    tutorialGestureImage.getColor().a = 0;
                    tutorialGestureImage.setVisible(false);
                } else {
                    tutorialGestureImage.addAction(Actions.sequence(Actions.fadeOut(transitionTime, Interpolation.fade), Actions.visible(false)));
                }
            }
        }

        // tutorialLevelThumbnail
        if (tutorialUiProperties.isLevelImageDirty() || immediate) {
            tutorialUiProperties.levelImageShowingActual = (tutorialUiProperties.levelImageShowingExpected && !tutorialUiProperties.requestHideAll);
            tutorialLevelThumbnail.clearActions();
            if (tutorialUiProperties.levelImageShowingActual) {
                tutorialLevelThumbnail.setVisible(true);
                if (immediate) {
                    tutorialLevelThumbnail.getColor().a = 1f;
                } else {
                    tutorialLevelThumbnail.addAction(Actions.fadeIn(transitionTime, Interpolation.fade));
                }
            } else {
                if (immediate) {
                    tutorialLevelThumbnail.getColor().a = 0;
                    tutorialLevelThumbnail.setVisible(false);
                } else {
                    tutorialLevelThumbnail.addAction(Actions.sequence(Actions.fadeOut(transitionTime, Interpolation.fade), Actions.visible(false)));
                }
            }
        }

        // tutorialBar
        if (tutorialUiProperties.isTutorialBarDirty() || immediate) {
            tutorialUiProperties.tutorialBarShowingActual = (tutorialUiProperties.tutorialBarShowingExpected && !tutorialUiProperties.requestHideAll);
            tutorialBar.clearActions();
            if (tutorialUiProperties.tutorialBarShowingActual) {
                tutorialBar.setVisible(true);
                if (immediate) {
                    tutorialBar.getColor().a = 1f;
                } else {
                    tutorialBar.addAction(Actions.fadeIn(transitionTime, Interpolation.fade));
                }
            } else {
                if (immediate) {
                    tutorialBar.getColor().a = 0;
                    tutorialBar.setVisible(false);
                } else {
                    tutorialBar.addAction(Actions.sequence(Actions.fadeOut(transitionTime, Interpolation.fade), Actions.visible(false)));
                }
            }
        }

        // tutorialHintButton
        if (tutorialUiProperties.isTutorialHintButtonDirty() || immediate) {
            tutorialUiProperties.tutorialHintButtonShowingActual = (tutorialUiProperties.tutorialHintButtonShowingExpected && !tutorialUiProperties.requestHideAll);
            tutorialHintButton.clearActions();
            if (tutorialUiProperties.tutorialHintButtonShowingActual) {
                // The aura animation on the tutorial hint button runs only while the button is
                // shown.
                tutorialHintButton.setVisible(true);
                tutorialHintButton.addAuraAction();
                if (immediate) {
                    tutorialHintButton.getColor().a = 1f;
                } else {
                    tutorialHintButton.addAction(Actions.fadeIn(transitionTime, Interpolation.fade));
                }
            } else {
                tutorialHintButton.removeAuraAction();
                if (immediate) {
                    tutorialHintButton.getColor().a = 0;
                    tutorialHintButton.setVisible(false);
                } else {
                    tutorialHintButton.addAction(Actions.sequence(Actions.fadeOut(transitionTime, Interpolation.fade), Actions.visible(false)));
                }
            }
        }

        tutorialUiProperties.requestHideAll = false;
    }

    public void updateGameplayUi(final boolean immediate) {
        updateGameplayUi(immediate, UI_TRANSITION_TIME);
    }

    public void updateGameplayUiSlow() {
        updateGameplayUi(false, UI_TRANSITION_TIME_SLOW);
    }

    /**
     * Same dirty-flag pattern as the tutorial update. Shown widgets become touchable and slide to
     * their show Y with exp5Out. Hidden widgets stop taking touches and slide
     * UI_DISTANCE_TRANSITION away with exp5In before becoming invisible.
     */
    public void updateGameplayUi(final boolean immediate, final float transitionTime) {
        // pauseButtonGameplay
        if (gameplayUiProperties.isPauseButtonDirty() || immediate) {
            gameplayUiProperties.pauseButtonShowingActual = (gameplayUiProperties.pauseButtonShowingExpected && !gameplayUiProperties.requestHideAll);
            pauseButtonGameplay.clearActions();
            if (gameplayUiProperties.pauseButtonShowingActual) {
                pauseButtonGameplay.setTouchable(Touchable.enabled);
                pauseButtonGameplay.setVisible(true);
                if (immediate) {
                    pauseButtonGameplay.setY(pauseButtonShowY);
                    pauseButtonGameplay.getColor().a = 1f;
                } else {
                    pauseButtonGameplay.addAction(Actions.moveTo(pauseButtonGameplay.getX(), pauseButtonShowY, transitionTime, Interpolation.exp5Out));
                    pauseButtonGameplay.addAction(Actions.fadeIn(transitionTime, Interpolation.fade));
                }
            } else {
                pauseButtonGameplay.setTouchable(Touchable.disabled);
                if (immediate) {
                    pauseButtonGameplay.setY(pauseButtonShowY + UI_DISTANCE_TRANSITION);
                    pauseButtonGameplay.getColor().a = 0;
                    pauseButtonGameplay.setVisible(false);
                } else {
                    pauseButtonGameplay.addAction(Actions.moveTo(pauseButtonGameplay.getX(), pauseButtonShowY + UI_DISTANCE_TRANSITION, transitionTime, Interpolation.exp5In));
                    pauseButtonGameplay.addAction(Actions.sequence(Actions.fadeOut(transitionTime, Interpolation.fade), Actions.visible(false)));
                }
            }
        }

        // hintButton
        if (gameplayUiProperties.isHintButtonDirty() || immediate) {
            gameplayUiProperties.hintButtonShowingActual = (gameplayUiProperties.hintButtonShowingExpected && !gameplayUiProperties.requestHideAll);
            hintButton.clearActions();
            if (gameplayUiProperties.hintButtonShowingActual) {
                hintButton.setTouchable(Touchable.enabled);
                hintButton.setVisible(true);
                if (immediate) {
                    hintButton.setY(hintButtonShowY);
                    hintButton.getColor().a = 1f;
                } else {
                    hintButton.addAction(Actions.moveTo(hintButton.getX(), hintButtonShowY, transitionTime, Interpolation.exp5Out));
                    hintButton.addAction(Actions.fadeIn(transitionTime, Interpolation.fade));
                }
            } else {
                hintButton.setTouchable(Touchable.disabled);
                if (immediate) {
                    hintButton.setY(hintButtonShowY + UI_DISTANCE_TRANSITION);
                    hintButton.getColor().a = 0;
                    hintButton.setVisible(false);
                } else {
                    hintButton.addAction(Actions.moveTo(hintButton.getX(), hintButtonShowY + UI_DISTANCE_TRANSITION, transitionTime, Interpolation.exp5In));
                    hintButton.addAction(Actions.sequence(Actions.fadeOut(transitionTime, Interpolation.fade), Actions.visible(false)));
                }
            }
        }

        // clusterButton
        if (gameplayUiProperties.isClusterButtonDirty() || immediate) {
            gameplayUiProperties.clusterButtonShowingActual = (gameplayUiProperties.clusterButtonShowingExpected && !gameplayUiProperties.requestHideAll);
            clusterButton.clearActions();
            if (gameplayUiProperties.clusterButtonShowingActual) {
                clusterButton.setTouchable(Touchable.enabled);
                clusterButton.setVisible(true);
                if (immediate) {
                    clusterButton.setY(clusterButtonShowY);
                    clusterButton.getColor().a = 1f;
                } else {
                    clusterButton.addAction(Actions.moveTo(clusterButton.getX(), clusterButtonShowY, transitionTime, Interpolation.exp5Out));
                    clusterButton.addAction(Actions.fadeIn(transitionTime, Interpolation.fade));
                }
            } else {
                clusterButton.setTouchable(Touchable.disabled);
                if (immediate) {
                    clusterButton.setY(clusterButtonShowY - UI_DISTANCE_TRANSITION);
                    clusterButton.getColor().a = 0;
                    clusterButton.setVisible(false);
                } else {
                    clusterButton.addAction(Actions.moveTo(clusterButton.getX(), clusterButtonShowY - UI_DISTANCE_TRANSITION, transitionTime, Interpolation.exp5In));
                    clusterButton.addAction(Actions.sequence(Actions.fadeOut(transitionTime, Interpolation.fade), Actions.visible(false)));
                }
            }
        }

        // progressBar
        if (gameplayUiProperties.isProgressBarDirty() || immediate) {
            // With the progress-bar preference off, the bar stays hidden, except during the two
            // progress-bar tutorial states, which must show it.
            if (!MY_GAME.preferences.isProgressBarOn() && currentTutorialState != TutorialState.TUTORIAL_PROGRESS_BAR_STARTED && currentTutorialState != TutorialState.TUTORIAL_LEARNING_PROGRESS_BAR) {
                gameplayUiProperties.progressBarShowingActual = false;
            } else {
                gameplayUiProperties.progressBarShowingActual = (gameplayUiProperties.progressBarShowingExpected && !gameplayUiProperties.requestHideAll);
            }
            progressBar.clearActions();
            if (gameplayUiProperties.progressBarShowingActual) {
                progressBar.setVisible(true);
                if (immediate) {
                    progressBar.setY(progressBarShowY);
                    progressBar.getColor().a = 1f;
                } else {
                    progressBar.addAction(Actions.moveTo(progressBar.getX(), progressBarShowY, transitionTime, Interpolation.exp5Out));
                    progressBar.addAction(Actions.fadeIn(transitionTime, Interpolation.fade));
                }
            } else {
                progressBar.setTouchable(Touchable.disabled);
                if (immediate) {
                    progressBar.setY(progressBarShowY - UI_DISTANCE_TRANSITION);
                    progressBar.getColor().a = 0;
                    progressBar.setVisible(false);
                } else {
                    progressBar.addAction(Actions.moveTo(progressBar.getX(), progressBarShowY - UI_DISTANCE_TRANSITION, transitionTime, Interpolation.exp5In));
                    progressBar.addAction(Actions.sequence(Actions.fadeOut(transitionTime, Interpolation.fade), Actions.visible(false)));
                }
            }
        }

        gameplayUiProperties.requestHideAll = false;
    }

    public void updateLevelCompleteUi(final boolean immediate) {
        updateLevelCompleteUi(immediate, UI_TRANSITION_TIME);
    }

    public void updateLevelCompleteUiSlow() {
        updateLevelCompleteUi(false, UI_TRANSITION_TIME_SLOW);
    }

    /**
     * Moves the level-complete button row and its pause button together. Their slide-out always
     * lasts .5 s, whatever transitionTime is, while the level name fades over transitionTime.
     */
    public void updateLevelCompleteUi(final boolean immediate, final float transitionTime) {
        // replay button group
        if (levelCompleteUiProperties.isButtonsDirty() || immediate) {
            levelCompleteUiProperties.showingButtonsActual = levelCompleteUiProperties.showingButtonsExpected && !levelCompleteUiProperties.requestHideAll;
            pauseButtonLevelComplete.clearActions();
            levelCompleteButtonsUiGroup.clearActions();

            if (levelCompleteUiProperties.showingButtonsActual) {
                pauseButtonLevelComplete.setVisible(true);
                pauseButtonLevelComplete.setTouchable(Touchable.enabled);
                levelCompleteButtonsUiGroup.setVisible(true);
                levelCompleteButtonsUiGroup.setTouchable(Touchable.enabled);
                if (immediate) {
                    pauseButtonLevelComplete.setY(pauseButtonShowY);
                    pauseButtonLevelComplete.getColor().a = 1f;

                    levelCompleteButtonsUiGroup.setY(levelCompleteUiShowY);
                    levelCompleteButtonsUiGroup.getColor().a = 1f;
                } else {
                    pauseButtonLevelComplete.addAction(Actions.fadeIn(transitionTime, Interpolation.fade));
                    pauseButtonLevelComplete.addAction(Actions.moveTo(pauseButtonLevelComplete.getX(), pauseButtonShowY, transitionTime, Interpolation.exp5Out));

                    levelCompleteButtonsUiGroup.addAction(Actions.fadeIn(transitionTime, Interpolation.fade));
                    levelCompleteButtonsUiGroup.addAction(Actions.moveTo(levelCompleteButtonsUiGroup.getX(), levelCompleteUiShowY, transitionTime, Interpolation.exp5Out));
                }
            } else {
                pauseButtonLevelComplete.setTouchable(Touchable.disabled);
                levelCompleteButtonsUiGroup.setTouchable(Touchable.disabled);

                if (immediate) {
                    pauseButtonLevelComplete.setVisible(false);
                    pauseButtonLevelComplete.getColor().a = 0;
                    pauseButtonLevelComplete.setY(pauseButtonShowY + UI_DISTANCE_TRANSITION);

                    levelCompleteButtonsUiGroup.setVisible(false);
                    levelCompleteButtonsUiGroup.getColor().a = 0;
                    levelCompleteButtonsUiGroup.setY(levelCompleteUiShowY - UI_DISTANCE_TRANSITION);
                } else {
                    // Fade and move run in parallel. Only the move sequence sets visible(false),
                    // at its end.
                    pauseButtonLevelComplete.addAction(Actions.fadeOut(.5f, Interpolation.fade));
                    pauseButtonLevelComplete.addAction(Actions.sequence(Actions.moveTo(pauseButtonLevelComplete.getX(), pauseButtonShowY + UI_DISTANCE_TRANSITION, .5f, Interpolation.exp5In), Actions.visible(false)));

                    levelCompleteButtonsUiGroup.addAction(Actions.fadeOut(.5f, Interpolation.fade));
                    levelCompleteButtonsUiGroup.addAction(Actions.sequence(Actions.moveTo(levelCompleteButtonsUiGroup.getX(), levelCompleteUiShowY - UI_DISTANCE_TRANSITION, .5f, Interpolation.exp5In), Actions.visible(false)));
                }
            }
        }

        // levelCompleteLevelNameLabel
        if (levelCompleteUiProperties.isLevelNameDirty() || immediate) {
            levelCompleteUiProperties.showingLevelNameActual = (levelCompleteUiProperties.showingLevelNameExpected && !levelCompleteUiProperties.requestHideAll);
            levelCompleteLevelNameLabel.clearActions();
            if (levelCompleteUiProperties.showingLevelNameActual) {
                levelCompleteLevelNameLabel.setVisible(true);
                if (immediate) {
                    levelCompleteLevelNameLabel.getColor().a = 1f;
                    levelCompleteLevelNameLabel.resume();
                } else {
                    // Showing resumes the name label, which refreshLevelImageNameTypingLabel left
                    // paused, so the name starts typing as it appears.
                    levelCompleteLevelNameLabel.addAction(Actions.alpha(1f, transitionTime, Interpolation.fade));
                    levelCompleteLevelNameLabel.resume();
                }
            } else {
                levelCompleteLevelNameLabel.pause();
                if (immediate) {
                    levelCompleteLevelNameLabel.getColor().a = 0;
                    levelCompleteLevelNameLabel.setVisible(false);
                } else {
                    levelCompleteLevelNameLabel.addAction(Actions.sequence(Actions.fadeOut(transitionTime, Interpolation.fade), Actions.visible(false)));
                }
            }
        }

        levelCompleteUiProperties.requestHideAll = false;
    }

    /**
     * Rebuilds the level name with a WAIT tag after each character. Each wait is .7 / (length - 1)
     * s. For example, an 8-letter name waits .1 s after each letter, .8 s in total. The label is
     * restarted, left paused until shown, and packed before being placed.
     */
    public void refreshLevelImageNameTypingLabel(final boolean animateTitle) {
        levelCompleteLevelNameLabel.clearActions();
        final StringBuilder stringBuilder = new StringBuilder();
        final int levelNameLength = levelController.getLevelInfo().getLocalizedName(MY_GAME.localizationManager.getBundle().getLocale()).length();
        final String waitTag = "{WAIT=" + (.7f / (levelNameLength - 1)) + "}";
        for (int i = 0; i < levelNameLength; i++) {
            stringBuilder.append(levelController.getLevelInfo().getLocalizedName(MY_GAME.localizationManager.getBundle().getLocale()).charAt(i)).append(waitTag);
        }
        levelCompleteLevelNameLabel.restart(stringBuilder.toString(), animateTitle);
        levelCompleteLevelNameLabel.pause();
        levelCompleteLevelNameLabel.pack();

        refreshLevelnameLabelPosition();
    }

    /**
     * Used by render to wait before leaving for the title screen.
     */
    private boolean isAnyWindowVisible() {
        return (controlsWindow.isVisible() || gdprConsentWindow.isVisible() || addMoreHintsWindow.isVisible() || removeAdsWindow.isVisible() || rateMeWindow.isVisible() || pauseMenuWindow.isVisible());
    }

    /**
     * Hides every window, including the pause menu, with the true argument.
     */
    private void hideAllWindows() {
        controlsWindow.hide(true);
        gdprConsentWindow.hide(true);
        addMoreHintsWindow.hide(true);
        removeAdsWindow.hide(true);
        rateMeWindow.hide(true);
        pauseMenuWindow.hide(true);
    }

    public ClusterButton getClusterButton() {
        return clusterButton;
    }

    public InputAttributes getInputAttributes() {
        return inputAttributes;
    }

    public LevelController getLevelController() {
        return levelController;
    }

    public SolutionHintHandler getSolutionHintHandler() {
        return solutionHintHandler;
    }

    /**
     * Banner ads are allowed while gameplay is not paused.
     */
    @Override
    public boolean isScreenAllowsBannerAds() {
        return !isGameplayPaused;
    }

    /**
     * Back closes the topmost window in this priority order. The GDPR window closes on back only
     * after a consent status other than UNKNOWN is stored. In every other case, including an
     * unanswered GDPR window, back goes home.
     */
    @Override
    public void backAction() {
        if (pauseMenuWindow.isShown()) {
            pauseMenuWindow.backAction();
        } else if (rateMeWindow.isShown()) {
            rateMeWindow.hide(false);
        } else if (controlsWindow.isShown()) {
            controlsWindow.hide(false);
        } else if (removeAdsWindow.isShown()) {
            removeAdsWindow.hide(false);
        } else if (addMoreHintsWindow.isShown()) {
            addMoreHintsWindow.hide(false);
        } else if (gdprConsentWindow.isShown() && !MY_GAME.preferences.getGdprConsentStatus().equals(GDPRStatus.UNKNOWN.value)) {
            gdprConsentWindow.hide(false);
        } else {
            // Default back action when nothing is visible
            transitionToHome();
        }
    }

    /**
     * Per frame: the scheduled steps advance, then the tutorial bar and completion checks run,
     * then the scene is drawn (blurred while blurring or fully blurred). The pause stage is drawn
     * last, and the switch to the title screen is checked at the end.
     */
    @Override
    public void render(float delta) {
        // Update task schedulers
        taskSchedulerUi.act(delta);
        taskSchedulerTutorial.act(delta);
        stopwatch.update(delta);
        progressBar.update(delta);

        // Tutorial events processors
        if (!isGameplayPaused && levelController.isLevelLoaded()) {
            // The bar fills only while it is visible and enabled. It is enabled .75 s after the
            // instruction text finishes, and disabled again once it is full.
            if (tutorialBar.isVisible() && tutorialBar.isEnabled()) {
                if (currentTutorialState == TutorialState.LEARNING_ROTATION) {
                    tutorialBar.update(clusterInputAdapter.getRotationAmount() / ROTATION_LEARN_THRESHOLD);
                    if (tutorialBar.isFull()) {
                        tutorialBar.highlight();
                        setTutorialState(TutorialState.ROTATION_COMPLETE_TEXT_WAITING);
                    }
                } else if (currentTutorialState == TutorialState.LEARNING_SPIN) {
                    tutorialBar.update(clusterInputAdapter.getSpinAmount() / SPIN_LEARN_THRESHOLD);
                    if (tutorialBar.isFull()) {
                        tutorialBar.highlight();
                        setTutorialState(TutorialState.SPIN_COMPLETE_TEXT_WAITING);
                    }
                }
            }

            if (!levelController.isLevelCompleted()) {
                solutionHintHandler.updateProgress();

                if (progressBar.isVisible()) {
                    // Progress is divided by the .96 completion threshold so the bar is full
                    // exactly when the level completes. For example, a total of 0.48 shows as 0.5.
                    progressBar.setProgress(solutionHintHandler.getTotalProgress() / .96f);
                }

                // Without a tutorial, reaching .96 completes the level. In a tutorial it completes
                // only once the current step allows solving, and the tutorial then becomes
                // inactive.
                if (currentTutorialState == TutorialState.INACTIVE || tutorialLevelAllowedToSolve) {
                    if (solutionHintHandler.getTotalProgress() >= .96f) {
                        executeLevelCompleteSequence();
                        setTutorialState(TutorialState.INACTIVE);
                    }
                }
            }
        }

        // Rendering process
        if (isBlurring || isBlurred()) {
            // First pass: the whole scene is drawn at full resolution into fboScreen with the
            // default shader.
            fboScreen.begin();
            ScreenUtils.clear(Color.CLEAR);
            MY_GAME.spriteBatchMainStage.setShader(getDefaultShader());
            super.render(delta);
            fboScreen.end();
            MY_GAME.spriteBatchMainStage.setColor(1, 1, 1, 1);

            // Second pass: the capture is scaled into the small buffer with blending GL_ONE and
            // GL_ZERO, so its pixels, alpha included, are copied without mixing with the cleared
            // background.
            pingPongFBO[0].begin();
            ScreenUtils.clear(Color.CLEAR);
            MY_GAME.spriteBatchMainStage.setBlendFunction(GL20.GL_ONE, GL20.GL_ZERO);
            MY_GAME.spriteBatchMainStage.begin();
            fboRegion.setRegion(fboScreen.getColorBufferTexture());
            MY_GAME.spriteBatchMainStage.draw(fboRegion, 0, 0, MY_GAME.viewportUi.getWorldWidth(), MY_GAME.viewportUi.getWorldHeight());
            MY_GAME.spriteBatchMainStage.flush();
            pingPongFBO[0].end();

            // The weights use the elapsed time before this frame's step. For example, unblurring
            // at .25 s: pow2Out(0.5) = 0.75, giving a radius of 0.1 + 5.9 * 0.75 = 4.525. The time
            // is then clamped, and blurring stops at 0 or at BLUR_DURATION.
            Interpolation interpolation = (blurDirection == 1 ? BLUR_INTERPOLATION : UNBLUR_INTERPOLATION);
            float animPercentage = interpolation.apply(blurElapsedTime / BLUR_DURATION);
            updateBlurWeights(MathUtils.clamp(BLUR_RADIUS_MIN + (BLUR_RADIUS_MAX - BLUR_RADIUS_MIN) * animPercentage, BLUR_RADIUS_MIN, BLUR_RADIUS_MAX));
            blurElapsedTime = MathUtils.clamp(blurElapsedTime + (delta * blurDirection), 0, BLUR_DURATION);
            if (blurElapsedTime == BLUR_DURATION || blurElapsedTime == 0) isBlurring = false;

            // The blur shader is set first because the batch binds it at that point, and the
            // uniforms that follow go to the bound program.
            MY_GAME.spriteBatchMainStage.setShader(blurShader);
            blurShader.setUniformf("resolution", currentResolutionWidth, CurrentResolutionHeight);
            blurShader.setUniformi("kernelSize", KERNEL_SIZE);

            // Two separable passes. When i is 1, dir is (1,0) and the pass reads buffer 0 and
            // writes buffer 1. When i is 2, dir is (0,1) and the pass reads buffer 1 and writes
            // buffer 0. The finished blur therefore ends in buffer 0.
            for (int i = 1, iteration = 2; i <= iteration; i++) {
                blurShader.setUniformf("dir", i % 2, (i + 1) % 2);
                blurShader.setUniform1fv("weight", blurWeights, 0, blurWeights.length);

                pingPongFBO[i % 2].begin();
                Gdx.gl.glClearColor(0f, 0f, 0f, 0f);

                fboRegion.setTexture(pingPongFBO[(i + 1) % 2].getColorBufferTexture());
                // setRegion(texture) makes the region cover the whole newly assigned texture
                // before it is stretched over the viewport.
                fboRegion.setRegion(fboRegion.getTexture());

                MY_GAME.spriteBatchMainStage.draw(fboRegion, 0, 0, MY_GAME.viewportUi.getWorldWidth(), MY_GAME.viewportUi.getWorldHeight());
                MY_GAME.spriteBatchMainStage.flush();

                pingPongFBO[i % 2].end();
            }

            fboRegion.setTexture(pingPongFBO[0].getColorBufferTexture());

            // The blurred buffer is drawn to the screen with the default shader, and the normal
            // alpha blend function is restored for later drawing.
            MY_GAME.spriteBatchMainStage.setShader(getDefaultShader());
            MY_GAME.spriteBatchMainStage.draw(fboRegion, 0, 0, MY_GAME.viewportUi.getWorldWidth(), MY_GAME.viewportUi.getWorldHeight());
            MY_GAME.spriteBatchMainStage.end();
            MY_GAME.spriteBatchMainStage.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

        } else {
            super.render(delta);
        }

        // The pause stage is drawn while paused and also during the unblur, so the pause menu can
        // finish its hide animation.
        if (isBlurring || isGameplayPaused) {
            pauseStage.getViewport().apply();
            pauseStage.act(delta);
            pauseStage.draw();
        }

        // Switch to menu screen if no window is visible + no other processing is done
        if (readyToSwitchToAnimatedSplashScreen && !isAnyWindowVisible() && !isBlurring && !levelCompleteButtonsUiGroup.isVisible() && (!pauseButtonGameplay.hasParent() || !pauseButtonGameplay.isVisible()) && (!pauseButtonLevelComplete.hasParent() || !pauseButtonLevelComplete.isVisible())) {
            readyToSwitchToAnimatedSplashScreen = false;

            final boolean showGameCompleteTransition = !MY_GAME.preferences.isGameCompleteMessageShown() && (Utils.getTotalLevelCompleteCount(MY_GAME.preferences.getPlayerLevelStatesMap()) == GlobalConstants.getInstance().TOTAL_LEVEL_COUNT);

            // The game is complete and its message was not shown yet
            MY_GAME.transitionToSplashScreenTitle(showGameCompleteTransition);
        }
    }

    private void updateCategoryAndNumberLabel(final LevelInfo levelInfo) {
        // The text is the localized category name, two spaces, "#" and the level file name, for
        // example "Name  #3". The label is sized to that text before being placed.
        categoryAndNumberLabel.setText(levelInfo.getCategoryInfo().getLocalizedName(MY_GAME.localizationManager.getBundle().getLocale()) + "  #" + levelInfo.getLevelFilename());
        categoryAndNumberLabel.setWidth(categoryAndNumberLabel.getPrefWidth());
        categoryAndNumberLabel.setHeight(categoryAndNumberLabel.getPrefHeight());
        refreshCategoryAndNumberLabelPosition();
    }

    /**
     * In landscape the label sits at the bottom right of the bottom group, inside the safe insets.
     * In portrait it moves to the top group, centered 10 units below the level name. addActor
     * moves it out of its previous group.
     */
    private void refreshCategoryAndNumberLabelPosition() {
        if (MyGame.currentOrientation == DeviceOrientation.LANDSCAPE) {
            bottomUiGroup.addActor(categoryAndNumberLabel);
            categoryAndNumberLabel.setPosition(categoryAndNumberLabel.getParent().getWidth() - MY_GAME.applicationServices.getSafeInsetRight() - 80, MY_GAME.applicationServices.getSafeInsetBottom() + 50, Align.bottomRight);
        } else {
            topUiGroup.addActor(categoryAndNumberLabel);
            categoryAndNumberLabel.setPosition(levelCompleteLevelNameLabel.getX(Align.center), levelCompleteLevelNameLabel.getY(Align.bottom) - 10, Align.top);
        }
    }

    /**
     * Appears briefly: after .5 s it fades to OPACITY_70 over 1.5 s, holds for 2 s, fades out over
     * 1.5 s and is hidden, 5.5 s in total.
     */
    private void showCategoryAndNumberLabel() {
        categoryAndNumberLabel.clearActions();
        categoryAndNumberLabel.getColor().a = 0;
        categoryAndNumberLabel.setVisible(true);
        categoryAndNumberLabel.addAction(Actions.sequence(
                Actions.delay(.5f),
                Actions.alpha(UiTheme.OPACITY_70.a, 1.5f, Interpolation.fade),
                Actions.delay(2f),
                Actions.alpha(0, 1.5f, Interpolation.fade),
                Actions.visible(false)
        ));
    }

    private void hideCategoryAndNumberLabel(final boolean immediate) {
        categoryAndNumberLabel.clearActions();
        if (immediate) {
            categoryAndNumberLabel.getColor().a = 0;
            categoryAndNumberLabel.setVisible(false);
        } else {
            categoryAndNumberLabel.addAction(Actions.sequence(
                    Actions.alpha(0, .5f, Interpolation.fade),
                    Actions.visible(false)
            ));
        }
    }

    /**
     * In landscape the name takes 30% of the width at the top right. In portrait it takes 60%,
     * centered at 84% of the height below the top inset and the banner offset. The label then
     * restarts to retype in its new box.
     */
    private void refreshLevelnameLabelPosition() {
        if (MyGame.currentOrientation == DeviceOrientation.LANDSCAPE) {
            levelCompleteLevelNameLabel.setWidth(levelCompleteLevelNameLabel.getParent().getWidth() * .3f);
            levelCompleteLevelNameLabel.setAlignment(Align.right, Align.top);
            levelCompleteLevelNameLabel.setPosition(levelCompleteLevelNameLabel.getParent().getWidth() - 120 - MY_GAME.applicationServices.getSafeInsetRight(), levelCompleteLevelNameLabel.getParent().getHeight() - 80 - MY_GAME.applicationServices.getSafeInsetTop(), Align.topRight);
        } else {
            levelCompleteLevelNameLabel.setWidth(levelCompleteLevelNameLabel.getParent().getWidth() * .6f);
            levelCompleteLevelNameLabel.setAlignment(Align.center, Align.center);
            levelCompleteLevelNameLabel.setPosition(levelCompleteLevelNameLabel.getParent().getWidth() / 2f, levelCompleteLevelNameLabel.getParent().getHeight() * .84f - MY_GAME.applicationServices.getSafeInsetTop() - getBannerAdOffset(), Align.top);
        }
        levelCompleteLevelNameLabel.restart(true);
    }

    private void refreshTutorialPosition() {
        // layout changes
        if (MyGame.currentOrientation == DeviceOrientation.LANDSCAPE) {
            tutorialLabel.setWidth(MY_GAME.viewportUi.getWorldWidth() * .6f);
            tutorialLabel.setHeight(tutorialLabel.getPrefHeight());
            tutorialLabel.setPosition(topUiGroup.getWidth() / 2f, (topUiGroup.getHeight() * .8f) - MY_GAME.applicationServices.getSafeInsetTop(), Align.top);
            tutorialBar.setPosition(bottomUiGroup.getWidth() / 2f, MY_GAME.applicationServices.getSafeInsetBottom() + 90, Align.bottom);
            tutorialHintButton.setPosition(MY_GAME.applicationServices.getSafeInsetLeft() + 60, MY_GAME.applicationServices.getSafeInsetBottom() + 60);
            tutorialGestureImage.setPosition(topUiGroup.getWidth() - 90 - MY_GAME.applicationServices.getSafeInsetRight(), topUiGroup.getHeight() - 75 - MY_GAME.applicationServices.getSafeInsetTop(), Align.topRight);
            tutorialLevelThumbnail.setPosition(topUiGroup.getWidth() - 90 - MY_GAME.applicationServices.getSafeInsetRight(), topUiGroup.getHeight() - 75 - MY_GAME.applicationServices.getSafeInsetTop(), Align.topRight);
        } else {
            // For portrait screens less than 1.5 times as tall as wide while a banner is shown,
            // the text is centered on the pause button row. Otherwise it hangs 40 units below the
            // pause button's Y.
            if (MY_GAME.viewportUi.getWorldHeight() / MY_GAME.viewportUi.getWorldWidth() < 1.5f && currentAppliedBannerAdOffset != 0) {
                tutorialLabel.setWidth(MY_GAME.viewportUi.getWorldWidth() * .69f);
                tutorialLabel.setHeight(tutorialLabel.getPrefHeight());
                tutorialLabel.setPosition(topUiGroup.getWidth() / 2f, pauseButtonShowY + pauseButtonGameplay.getHeight() / 2f, Align.center);
            } else {
                tutorialLabel.setWidth(MY_GAME.viewportUi.getWorldWidth() * .69f);
                tutorialLabel.setHeight(tutorialLabel.getPrefHeight());
                tutorialLabel.setPosition(topUiGroup.getWidth() / 2f, pauseButtonShowY - 40f, Align.top);
            }
            // The bar goes midway between the bottom of the restricted circle and the water line.
            // For example, a center y of 900, radius 300 and water height 200 give (600 + 200) / 2
            // = 400.
            tutorialBar.setPosition(bottomUiGroup.getWidth() / 2f, ((levelController.getRestrictedArea().y - levelController.getRestrictedArea().radius) + MY_GAME.foreground.getWaterHeight()) / 2f, Align.center);
            tutorialHintButton.setPosition(MY_GAME.applicationServices.getSafeInsetLeft() + 60, MY_GAME.applicationServices.getSafeInsetBottom() + 60);
            tutorialGestureImage.setPosition(topUiGroup.getWidth() - 100 - MY_GAME.applicationServices.getSafeInsetRight(), tutorialLabel.getY() - 70, Align.topRight);
            tutorialLevelThumbnail.setPosition(topUiGroup.getWidth() - 100 - MY_GAME.applicationServices.getSafeInsetRight(), tutorialLabel.getY() - 70, Align.topRight);
        }

        // content restart
        tutorialLabel.restart(true);
    }

    /**
     * Re-places every widget for the current orientation, safe insets and banner offset. The show
     * Y values are recorded only after placement, and the update methods then run immediately so
     * widgets jump to their shown or hidden spots without animation.
     */
    @Override
    public void refreshOrientation() {
        // Refresh orientation at base screen level
        super.refreshOrientation();

        // Compute parameters
        if (MyGame.currentOrientation == DeviceOrientation.LANDSCAPE) {
            // The shader receives the FBO sides in screen orientation: width is the long side in
            // landscape and the short side in portrait.
            currentResolutionWidth = FBO_LONG_SIDE;
            CurrentResolutionHeight = FBO_SHORT_SIDE;
        } else {
            currentResolutionWidth = FBO_SHORT_SIDE;
            CurrentResolutionHeight = FBO_LONG_SIDE;
        }

        clusterButton.setPosition(MY_GAME.applicationServices.getSafeInsetLeft() + 60, MY_GAME.applicationServices.getSafeInsetBottom() + 60);
        pauseButtonGameplay.setPosition(MY_GAME.applicationServices.getSafeInsetLeft() + 70, pauseButtonGameplay.getParent().getHeight() - MY_GAME.applicationServices.getSafeInsetTop() - 70 - getBannerAdOffset(), Align.topLeft);
        pauseButtonLevelComplete.setPosition(pauseButtonGameplay.getX(), pauseButtonGameplay.getY());

        hintButton.setPosition(hintButton.getParent().getWidth() - MY_GAME.applicationServices.getSafeInsetRight() - 70, hintButton.getParent().getHeight() - MY_GAME.applicationServices.getSafeInsetTop() - 70 - getBannerAdOffset(), Align.topRight);
        progressBar.setPosition(progressBar.getParent().getWidth() / 2f, MyGame.currentOrientation == DeviceOrientation.LANDSCAPE ? MY_GAME.foreground.getWaterCenterY() : MY_GAME.foreground.getWaterHeight() + 150, Align.center);
        refreshLevelnameLabelPosition();
        refreshCategoryAndNumberLabelPosition();

        pauseButtonShowY = pauseButtonGameplay.getY();
        clusterButtonShowY = clusterButton.getY();
        hintButtonShowY = hintButton.getY();
        progressBarShowY = progressBar.getY();

        // The button row's top lines up with the top of the bottom group. For an unsolved level
        // the row starts UI_DISTANCE_TRANSITION lower, ready to slide in.
        levelCompleteUiShowY = bottomUiGroup.getY(Align.top) - levelCompleteButtonsUiGroup.getHeight();
        if (levelController.isLevelCompleted()) {
            levelCompleteButtonsUiGroup.setPosition(bottomUiGroup.getWidth() / 2f, levelCompleteUiShowY, Align.bottom);
        } else {
            levelCompleteButtonsUiGroup.setPosition(bottomUiGroup.getWidth() / 2f, levelCompleteUiShowY - UI_DISTANCE_TRANSITION, Align.bottom);
        }

        updateTutorialUi(true);
        updateGameplayUi(true);
        updateLevelCompleteUi(true);
        refreshTutorialPosition();

        pauseMenuWindow.refreshOrientation();
        rateMeWindow.refreshOrientation();
        removeAdsWindow.refreshOrientation();
        controlsWindow.refreshOrientation();
        addMoreHintsWindow.refreshOrientation();
        gdprConsentWindow.refreshOrientation();
        // The toast ends its movement at the horizontal center, a third of the way up the stage.
        basicMessageToast.setEndPos(mainStage.getWidth() / 2f, mainStage.getHeight() * .33f);
        basicMessageToast.refreshPosition();
    }

    public void refreshConfig() {
        addMoreHintsWindow.refreshConfig();
        pauseMenuWindow.refreshConfig();
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void show() {
        super.show();
        // The level controller is added to the middle group on each show, so the level is drawn
        // between the bottom and top UI groups.
        middleGroup.addActor(levelController);
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void hide() {
        super.hide();
    }

    /**
     * Releases the blur shader and the three framebuffers, which were created here and are not
     * passed to any other object.
     */
    @Override
    public void dispose() {
        super.dispose();
        blurShader.dispose();
        for (int i = 0; i < pingPongFBO.length; i++) {
            pingPongFBO[i].dispose();
        }
        fboScreen.dispose();
    }

    @Override
    public void onFailedToLogIn(int errorCode, String message) {
        super.onFailedToLogIn(errorCode, message);
        // pauseMenuWindow is null until initWindows runs during construction, so these login
        // callbacks refresh the button only after that.
        if (pauseMenuWindow != null) {
            pauseMenuWindow.refreshGooglePlayButton();
        }
    }

    @Override
    public void onSucceededToLogIn() {
        super.onSucceededToLogIn();
        if (pauseMenuWindow != null) {
            pauseMenuWindow.refreshGooglePlayButton();
        }
    }

    @Override
    public void onLoggedOut() {
        super.onLoggedOut();
        if (pauseMenuWindow != null) {
            pauseMenuWindow.refreshGooglePlayButton();
        }
    }

    public AbstractWindow getGdprConsentWindow() {
        return gdprConsentWindow;
    }

    private void pauseTutorial() {
        tutorialLabel.pause();
    }

    /**
     * Null until the first setTutorialState call, which initTutorialUi makes through
     * resetTutorial.
     */
    private TutorialState currentTutorialState;

    /**
     * Clears the solve permission and hides the tutorial (only if it was not already inactive),
     * then resets the label's text state and pauses it.
     */
    private void resetTutorial() {
        tutorialLevelAllowedToSolve = false;
        setTutorialState(TutorialState.INACTIVE);
        tutorialLabel.restart(false);
        tutorialLabel.pause();
    }

    /**
     * Looks up the localized text for the bundle key. In the solving-level message, the
     * {levelname} placeholder is replaced with the current level's localized name.
     */
    private String getTutorialText(MyBundle myBundle) {
        String tutorialTextReturn = "";
        switch (myBundle) {
            case TUTORIAL_SOLVING_LEVEL:
                tutorialTextReturn = MY_GAME.localizationManager.getBundle().get(myBundle.value).replace("{levelname}", levelController.getLevelInfo().getLocalizedName(MY_GAME.localizationManager.getBundle().getLocale()));
                break;
            default:
                tutorialTextReturn = MY_GAME.localizationManager.getBundle().get(myBundle.value);
                break;
        }
        return tutorialTextReturn;
    }

    /**
     * Each *_STARTED state sets up the gameplay widgets and moves to its learning state 1.2 s
     * later. Level 1 runs ROTATION_SPIN_STARTED, LEARNING_ROTATION,
     * ROTATION_COMPLETE_TEXT_WAITING, LEARNING_SPIN, SPIN_COMPLETE_TEXT_WAITING and SOLVING_LEVEL.
     * INACTIVE means no tutorial.
     */
    public enum TutorialState {
        TUTORIAL_ROTATION_SPIN_STARTED, LEARNING_ROTATION, ROTATION_COMPLETE_TEXT_WAITING, LEARNING_SPIN, SPIN_COMPLETE_TEXT_WAITING, SOLVING_LEVEL, TUTORIAL_PROGRESS_BAR_STARTED, TUTORIAL_LEARNING_PROGRESS_BAR, TUTORIAL_PROGRESS_BAR_CHALLENGE_STARTED, TUTORIAL_LEARNING_PROGRESS_BAR_CHALLENGE, TUTORIAL_HINT_BUTTON_STARTED, TUTORIAL_LEARNING_HINT, TUTORIAL_ORIENTATION_STARTED, TUTORIAL_LEARNING_ORIENTATION, TUTORIAL_ENJOY_STARTED, TUTORIAL_LEARNING_TO_ENJOY, INACTIVE
    }

    /**
     * The solve permission is cleared on every call, even when the state does not change. The
     * state's actions run only on a real change. Typing listeners remove themselves in end(), so
     * each fires once per message.
     */
    private void setTutorialState(TutorialState newTutorialState) {
        tutorialLevelAllowedToSolve = false;
        if (currentTutorialState != newTutorialState) {
            currentTutorialState = newTutorialState;
            if (newTutorialState == TutorialState.TUTORIAL_ROTATION_SPIN_STARTED) {
                gameplayUiProperties.pauseButtonShowingExpected = true;
                gameplayUiProperties.progressBarShowingExpected = false;
                gameplayUiProperties.hintButtonShowingExpected = false;
                gameplayUiProperties.clusterButtonShowingExpected = false;
                // The first tutorial shows only the pause button, then after 1.2 s reveals the
                // label immediately and moves on to the rotation lesson.
                updateGameplayUiSlow();

                // Show tutorial : rotation
                taskSchedulerTutorial.addAction(Actions.delay(1.2f, Actions.run(() -> {
                    tutorialUiProperties.typingLabelShowingExpected = true;
                    tutorialUiProperties.gestureShowingExpected = false;
                    tutorialUiProperties.levelImageShowingExpected = false;
                    tutorialUiProperties.tutorialBarShowingExpected = false;
                    tutorialUiProperties.tutorialHintButtonShowingExpected = false;
                    updateTutorialUi(true);
                    setTutorialState(TutorialState.LEARNING_ROTATION);
                })));

            } else if (newTutorialState == TutorialState.ROTATION_COMPLETE_TEXT_WAITING) {
                // Once the bar is full, it stops updating and the widgets fade. The rotation-done
                // text then types, and 1.2 s after it ends the spin lesson starts.
                tutorialBar.disable();
                tutorialUiProperties.setAllElementToHiding();
                updateTutorialUiSlow();

                // Show tutorial : Rotation obtained - spin to come
                taskSchedulerTutorial.addAction(Actions.delay(1.2f, Actions.run(() -> {
                    tutorialUiProperties.typingLabelShowingExpected = true;
                    updateTutorialUi(true);
                    currentTutorialBundle = MyBundle.TUTORIAL_ROTATION_COMPLETE_TEXT_WAITING;
                    tutorialLabel.restart(getTutorialText(currentTutorialBundle), false);
                    tutorialLabel.setTypingListener(new TypingAdapter() {
                        @Override
                        public void end() {
                            taskSchedulerTutorial.addAction(Actions.delay(1.2f, Actions.run(() -> {
                                setTutorialState(TutorialState.LEARNING_SPIN);
                            })));
                            tutorialLabel.setTypingListener(null);
                        }
                    });
                    refreshTutorialPosition();
                })));

            } else if (newTutorialState == TutorialState.LEARNING_ROTATION) {
                // The controls window opens at the start of the rotation lesson, alongside the
                // typing instruction.
                controlsWindow.display();
                currentTutorialBundle = MyBundle.TUTORIAL_LEARNING_ROTATION;
                tutorialLabel.restart(getTutorialText(currentTutorialBundle), false);
                tutorialLabel.setTypingListener(new TypingAdapter() {
                    @Override
                    public void end() {
                        // The bar and the adapter's input counters are zeroed when the instruction
                        // finishes, so only movement made after reading it counts toward the
                        // threshold.
                        tutorialBar.update(0);
                        clusterInputAdapter.resetInputAmountsCounters();
                        tutorialGestureImage.setDrawable(rotationGestureDrawable);
                        tutorialUiProperties.gestureShowingExpected = true;
                        tutorialUiProperties.tutorialBarShowingExpected = true;
                        updateTutorialUiSlow();

                        taskSchedulerTutorial.addAction(Actions.delay(.75f, Actions.run(() -> {
                            tutorialBar.enable();
                        })));
                        tutorialLabel.setTypingListener(null);
                    }
                });
                refreshTutorialPosition();

            } else if (newTutorialState == TutorialState.SPIN_COMPLETE_TEXT_WAITING) {
                tutorialBar.disable();
                tutorialUiProperties.setAllElementToHiding();
                updateTutorialUiSlow();

                // Show tutorial : Spin obtained - Solve the level
                taskSchedulerTutorial.addAction(Actions.delay(1.2f, Actions.run(() -> {
                    tutorialUiProperties.typingLabelShowingExpected = true;
                    updateTutorialUi(true);
                    currentTutorialBundle = MyBundle.TUTORIAL_SPIN_COMPLETE_TEXT_WAITING;
                    tutorialLabel.restart(getTutorialText(currentTutorialBundle), false);
                    tutorialLabel.setTypingListener(new TypingAdapter() {
                        @Override
                        public void end() {
                            taskSchedulerTutorial.addAction(Actions.delay(1.2f, Actions.run(() -> {
                                setTutorialState(TutorialState.SOLVING_LEVEL);
                            })));
                            tutorialLabel.setTypingListener(null);
                        }
                    });
                    refreshTutorialPosition();
                })));

            } else if (newTutorialState == TutorialState.LEARNING_SPIN) {
                // Same flow as the rotation lesson, with the spin gesture drawable and
                // SPIN_LEARN_THRESHOLD used by render.
                tutorialUiProperties.setAllElementToHiding();
                updateTutorialUiSlow();

                // Show tutorial : Spin tutorial
                taskSchedulerTutorial.addAction(Actions.delay(1.2f, Actions.run(() -> {
                    tutorialUiProperties.typingLabelShowingExpected = true;
                    updateTutorialUi(true);
                    currentTutorialBundle = MyBundle.TUTORIAL_LEARNING_SPIN;
                    tutorialLabel.restart(getTutorialText(currentTutorialBundle), false);
                    tutorialLabel.setTypingListener(new TypingAdapter() {
                        @Override
                        public void end() {
                            tutorialBar.update(0);
                            clusterInputAdapter.resetInputAmountsCounters();
                            tutorialGestureImage.setDrawable(spinGestureDrawable);
                            tutorialUiProperties.gestureShowingExpected = true;
                            tutorialUiProperties.tutorialBarShowingExpected = true;
                            updateTutorialUiSlow();

                            taskSchedulerTutorial.addAction(Actions.delay(.75f, Actions.run(() -> {
                                tutorialBar.enable();
                            })));
                            tutorialLabel.setTypingListener(null);
                        }
                    });
                    refreshTutorialPosition();
                })));

            } else if (newTutorialState == TutorialState.SOLVING_LEVEL) {
                tutorialUiProperties.setAllElementToHiding();
                updateTutorialUiSlow();

                taskSchedulerTutorial.addAction(Actions.delay(1.2f, Actions.run(() -> {
                    tutorialUiProperties.typingLabelShowingExpected = true;
                    updateTutorialUi(true);
                    currentTutorialBundle = MyBundle.TUTORIAL_SOLVING_LEVEL;
                    tutorialLabel.restart(getTutorialText(currentTutorialBundle), false);
                    tutorialLabel.setTypingListener(new TypingAdapter() {
                        @Override
                        public void end() {

                            tutorialUiProperties.levelImageShowingExpected = true;
                            updateTutorialUiSlow();

                            gameplayUiProperties.progressBarShowingExpected = true;
                            updateGameplayUiSlow();

                            // The thumbnail always shows starter level 1, read from its internal
                            // JSON file.
                            JsonValue levelValue = jsonReader.parse(Gdx.files.internal("levels/starter/1.json"));
                            tutorialLevelThumbnail.setLevel(levelValue);

                            // Solving is allowed .75 s after the text ends. The tutorial hint
                            // button appears 17.5 s after the text ends if the level is still
                            // unsolved.
                            taskSchedulerTutorial.addAction(Actions.delay(.75f, Actions.run(() -> {
                                tutorialLevelAllowedToSolve = true;
                            })));

                            // Show the tutorial hint button after a while
                            taskSchedulerTutorial.addAction(Actions.delay(17.5f, Actions.run(() -> {
                                tutorialUiProperties.tutorialHintButtonShowingExpected = true;
                                updateTutorialUiSlow();
                            })));
                            tutorialLabel.setTypingListener(null);
                        }
                    });
                    refreshTutorialPosition();
                })));

            } else if (newTutorialState == TutorialState.TUTORIAL_PROGRESS_BAR_STARTED) {
                // Level 2 starts with only the pause button, then shows the text and progress bar
                // in the learning state.
                gameplayUiProperties.pauseButtonShowingExpected = true;
                gameplayUiProperties.progressBarShowingExpected = false;
                gameplayUiProperties.hintButtonShowingExpected = false;
                gameplayUiProperties.clusterButtonShowingExpected = false;
                updateGameplayUiSlow();

                // Show tutorial : progress bar
                taskSchedulerTutorial.addAction(Actions.delay(1.2f, Actions.run(() -> {
                    tutorialUiProperties.typingLabelShowingExpected = true;
                    tutorialUiProperties.gestureShowingExpected = false;
                    tutorialUiProperties.levelImageShowingExpected = false;
                    tutorialUiProperties.tutorialBarShowingExpected = false;
                    updateTutorialUi(true);
                    setTutorialState(TutorialState.TUTORIAL_LEARNING_PROGRESS_BAR);
                })));

            } else if (newTutorialState == TutorialState.TUTORIAL_LEARNING_PROGRESS_BAR) {
                // Progress-bar lessons allow solving at once. The tutorial becomes inactive 10 s
                // after its text has typed, unless solving ended it first.
                tutorialLevelAllowedToSolve = true;

                currentTutorialBundle = MyBundle.TUTORIAL_PROGRESS_METER;
                tutorialLabel.restart(getTutorialText(currentTutorialBundle), false);

                gameplayUiProperties.progressBarShowingExpected = true;
                updateGameplayUiSlow();

                tutorialLabel.setTypingListener(new TypingAdapter() {
                    @Override
                    public void end() {
                        taskSchedulerTutorial.addAction(Actions.delay(10f, Actions.run(() -> {
                            setTutorialState(TutorialState.INACTIVE);
                        })));
                        tutorialLabel.setTypingListener(null);
                    }
                });

                refreshTutorialPosition();

            } else if (newTutorialState == TutorialState.TUTORIAL_PROGRESS_BAR_CHALLENGE_STARTED) {
                // Level 3 shows the progress bar from the start, and its challenge text follows
                // 1.2 s later.
                gameplayUiProperties.pauseButtonShowingExpected = true;
                gameplayUiProperties.progressBarShowingExpected = true;
                gameplayUiProperties.hintButtonShowingExpected = false;
                gameplayUiProperties.clusterButtonShowingExpected = false;
                updateGameplayUiSlow();

                // Show tutorial : progress bar challenge
                taskSchedulerTutorial.addAction(Actions.delay(1.2f, Actions.run(() -> {
                    tutorialUiProperties.typingLabelShowingExpected = true;
                    tutorialUiProperties.gestureShowingExpected = false;
                    tutorialUiProperties.levelImageShowingExpected = false;
                    tutorialUiProperties.tutorialBarShowingExpected = false;
                    updateTutorialUi(true);
                    setTutorialState(TutorialState.TUTORIAL_LEARNING_PROGRESS_BAR_CHALLENGE);
                })));

            } else if (newTutorialState == TutorialState.TUTORIAL_LEARNING_PROGRESS_BAR_CHALLENGE) {
                tutorialLevelAllowedToSolve = true;

                currentTutorialBundle = MyBundle.TUTORIAL_PROGRESS_METER_CHALLENGE;
                tutorialLabel.restart(getTutorialText(currentTutorialBundle), false);
                updateGameplayUiSlow();
                tutorialLabel.setTypingListener(new TypingAdapter() {
                    @Override
                    public void end() {
                        taskSchedulerTutorial.addAction(Actions.delay(10f, Actions.run(() -> {
                            setTutorialState(TutorialState.INACTIVE);
                        })));
                        tutorialLabel.setTypingListener(null);
                    }
                });
                refreshTutorialPosition();

            } else if (newTutorialState == TutorialState.TUTORIAL_HINT_BUTTON_STARTED) {
                // Level 4 keeps the hint button hidden until its learning state, which reveals it
                // together with the text.
                gameplayUiProperties.pauseButtonShowingExpected = true;
                gameplayUiProperties.progressBarShowingExpected = true;
                gameplayUiProperties.hintButtonShowingExpected = false;
                gameplayUiProperties.clusterButtonShowingExpected = false;
                updateGameplayUiSlow();

                // Show tutorial : hint button
                taskSchedulerTutorial.addAction(Actions.delay(1.2f, Actions.run(() -> {
                    tutorialUiProperties.typingLabelShowingExpected = true;
                    tutorialUiProperties.gestureShowingExpected = false;
                    tutorialUiProperties.levelImageShowingExpected = false;
                    tutorialUiProperties.tutorialBarShowingExpected = false;
                    updateTutorialUi(true);
                    setTutorialState(TutorialState.TUTORIAL_LEARNING_HINT);
                })));

            } else if (newTutorialState == TutorialState.TUTORIAL_LEARNING_HINT) {
                tutorialLevelAllowedToSolve = true;

                currentTutorialBundle = MyBundle.TUTORIAL_HINT_BUTTON;
                tutorialLabel.restart(getTutorialText(currentTutorialBundle), false);

                gameplayUiProperties.hintButtonShowingExpected = true;
                updateGameplayUiSlow();

                tutorialLabel.setTypingListener(new TypingAdapter() {
                    @Override
                    public void end() {
                        taskSchedulerTutorial.addAction(Actions.delay(10f, Actions.run(() -> {
                            setTutorialState(TutorialState.INACTIVE);
                        })));
                        tutorialLabel.setTypingListener(null);
                    }
                });

                refreshTutorialPosition();

            } else if (newTutorialState == TutorialState.TUTORIAL_ORIENTATION_STARTED) {
                // Level 5 shows every control except the cluster button while explaining
                // orientation. The tutorial ends 10 s after the text.
                gameplayUiProperties.pauseButtonShowingExpected = true;
                gameplayUiProperties.progressBarShowingExpected = true;
                gameplayUiProperties.hintButtonShowingExpected = true;
                gameplayUiProperties.clusterButtonShowingExpected = false;
                updateGameplayUiSlow();

                // Show tutorial : orientation
                taskSchedulerTutorial.addAction(Actions.delay(1.2f, Actions.run(() -> {
                    tutorialUiProperties.typingLabelShowingExpected = true;
                    tutorialUiProperties.gestureShowingExpected = false;
                    tutorialUiProperties.levelImageShowingExpected = false;
                    tutorialUiProperties.tutorialBarShowingExpected = false;
                    updateTutorialUi(true);
                    setTutorialState(TutorialState.TUTORIAL_LEARNING_ORIENTATION);
                })));

            } else if (newTutorialState == TutorialState.TUTORIAL_LEARNING_ORIENTATION) {
                tutorialLevelAllowedToSolve = true;

                currentTutorialBundle = MyBundle.TUTORIAL_ORIENTATION;
                tutorialLabel.restart(getTutorialText(currentTutorialBundle), false);
                tutorialLabel.setTypingListener(new TypingAdapter() {
                    @Override
                    public void end() {
                        taskSchedulerTutorial.addAction(Actions.delay(10f, Actions.run(() -> {
                            setTutorialState(TutorialState.INACTIVE);
                        })));
                        tutorialLabel.setTypingListener(null);
                    }
                });

                refreshTutorialPosition();

            } else if (newTutorialState == TutorialState.TUTORIAL_ENJOY_STARTED) {
                // The enjoy step shows all four gameplay controls. Its text ends the tutorial
                // after 7 s.
                gameplayUiProperties.pauseButtonShowingExpected = true;
                gameplayUiProperties.progressBarShowingExpected = true;
                gameplayUiProperties.hintButtonShowingExpected = true;
                gameplayUiProperties.clusterButtonShowingExpected = true;
                updateGameplayUiSlow();

                // Show tutorial : enjoy
                taskSchedulerTutorial.addAction(Actions.delay(1.2f, Actions.run(() -> {
                    tutorialUiProperties.typingLabelShowingExpected = true;
                    tutorialUiProperties.gestureShowingExpected = false;
                    tutorialUiProperties.levelImageShowingExpected = false;
                    tutorialUiProperties.tutorialBarShowingExpected = false;
                    updateTutorialUi(true);
                    setTutorialState(TutorialState.TUTORIAL_LEARNING_TO_ENJOY);
                })));

            } else if (newTutorialState == TutorialState.TUTORIAL_LEARNING_TO_ENJOY) {
                tutorialLevelAllowedToSolve = true;

                currentTutorialBundle = MyBundle.TUTORIAL_ENJOY_EXPERIENCE;
                tutorialLabel.restart(getTutorialText(currentTutorialBundle), false);
                tutorialLabel.setTypingListener(new TypingAdapter() {
                    @Override
                    public void end() {
                        taskSchedulerTutorial.addAction(Actions.delay(7f, Actions.run(() -> {
                            setTutorialState(TutorialState.INACTIVE);
                        })));
                        tutorialLabel.setTypingListener(null);
                    }
                });
                refreshTutorialPosition();

            } else if (newTutorialState == TutorialState.INACTIVE) {
                tutorialUiProperties.setAllElementToHiding();
                updateTutorialUiSlow();
            }
        }
    }

    /**
     * Expected flags hold the wanted visibility of each gameplay widget, actual flags hold what
     * updateGameplayUi last applied, and requestHideAll asks for a hide for one update only. A
     * widget is dirty when expected differs from actual && !requestHideAll. For example, expected
     * true, actual true and requestHideAll true gives true != false, so the widget is dirty and
     * gets hidden.
     */
    class GameplayUiProperties {
        public boolean pauseButtonShowingActual;
        public boolean pauseButtonShowingExpected;
        public boolean clusterButtonShowingActual;
        public boolean clusterButtonShowingExpected;
        public boolean progressBarShowingActual;
        public boolean progressBarShowingExpected;
        public boolean hintButtonShowingActual;
        public boolean hintButtonShowingExpected;
        public boolean requestHideAll;

        public boolean isPauseButtonDirty() {
            return pauseButtonShowingExpected != (pauseButtonShowingActual && !requestHideAll);
        }

        public boolean isProgressBarDirty() {
            return progressBarShowingExpected != (progressBarShowingActual && !requestHideAll);
        }

        public boolean isClusterButtonDirty() {
            return clusterButtonShowingExpected != (clusterButtonShowingActual && !requestHideAll);
        }

        public boolean isHintButtonDirty() {
            return hintButtonShowingExpected != (hintButtonShowingActual && !requestHideAll);
        }

        public void setAllElementToHiding() {
            pauseButtonShowingExpected = false;
            progressBarShowingExpected = false;
            clusterButtonShowingExpected = false;
            hintButtonShowingExpected = false;
        }

        public void setAllElementToShowing() {
            pauseButtonShowingExpected = true;
            progressBarShowingExpected = true;
            clusterButtonShowingExpected = true;
            hintButtonShowingExpected = true;
        }

        /**
         * Temporary hide used by pause and next level. The expected flags stay as they are, so
         * after the update clears requestHideAll the next update shows the same widgets again.
         */
        public void hideUiWithoutChangingConfig() {
            requestHideAll = true;
        }
    }

    /**
     * The same expected and actual scheme for the level-complete button row (with its pause
     * button) and the level name label.
     */
    class LevelCompleteUiProperties {
        public boolean showingButtonsActual;
        public boolean showingButtonsExpected;
        public boolean showingLevelNameActual;
        public boolean showingLevelNameExpected;
        public boolean requestHideAll;

        public boolean isLevelNameDirty() {
            return showingLevelNameExpected != (showingLevelNameActual && !requestHideAll);
        }

        public boolean isButtonsDirty() {
            return showingButtonsExpected != (showingButtonsActual && !requestHideAll);
        }

        public void hideUiWithoutChangingConfig() {
            requestHideAll = true;
        }

        public void setAllElementToHiding() {
            showingLevelNameExpected = false;
            showingButtonsExpected = false;
        }

        public void setAllElementToShowing() {
            showingLevelNameExpected = true;
            showingButtonsExpected = true;
        }
    }

    /**
     * The tutorial version compares in the other direction: actual != (expected &&
     * !requestHideAll). For example, expected false and actual true is dirty, so the update hides
     * the widget. setAllElementToHiding changes expected flags only, and an update call is still
     * needed to apply them.
     */
    class TutorialUiProperties {
        public boolean typingLabelShowingActual;
        public boolean typingLabelShowingExpected;
        public boolean gestureShowingActual;
        public boolean gestureShowingExpected;
        public boolean levelImageShowingActual;
        public boolean levelImageShowingExpected;
        public boolean tutorialBarShowingActual;
        public boolean tutorialBarShowingExpected;
        public boolean tutorialHintButtonShowingActual;
        public boolean tutorialHintButtonShowingExpected;
        public boolean requestHideAll;

        public boolean isTypingLabelDirty() {
            return typingLabelShowingActual != (typingLabelShowingExpected && !requestHideAll);
        }

        public boolean isGestureDirty() {
            return gestureShowingActual != (gestureShowingExpected && !requestHideAll);
        }

        public boolean isLevelImageDirty() {
            return levelImageShowingActual != (levelImageShowingExpected && !requestHideAll);
        }

        public boolean isTutorialBarDirty() {
            return tutorialBarShowingActual != (tutorialBarShowingExpected && !requestHideAll);
        }

        public boolean isTutorialHintButtonDirty() {
            return tutorialHintButtonShowingActual != (tutorialHintButtonShowingExpected && !requestHideAll);
        }

        public void setAllElementToHiding() {
            typingLabelShowingExpected = false;
            gestureShowingExpected = false;
            levelImageShowingExpected = false;
            tutorialBarShowingExpected = false;
            tutorialHintButtonShowingExpected = false;
        }

        public void hideUiWithoutChangingConfig() {
            requestHideAll = true;
        }
    }
}
