/*
 * Acts as the libGDX application root for the game: it owns the shared rendering objects, the
 * world size, the music, the screens and the ads, analytics, notification, platform and purchase
 * services that the launcher passes in. Startup runs in two phases: create loads the
 * loading-screen assets synchronously and shows the loading screen, then queues the main assets,
 * which render polls each frame until they finish. At that point render builds remote config,
 * fonts, colors, the store, music and the game entities, and marks the loading screen ready. After
 * that the transition methods switch screens, while resize and refreshOrientation keep the static
 * world size, UI camera and every subsystem matched to portrait or landscape. Ad loading is gated
 * by per-platform switches, purchase flags and consent checks, and login and remote-config
 * callbacks are handled here and forwarded to the current screen.
 */
package com.miriro.astrallight;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.miriro.astrallight.controllers.DynamicColorTheme;
import com.miriro.astrallight.controllers.LevelController;
import com.miriro.astrallight.enums.DeviceOrientation;
import com.miriro.astrallight.enums.DeviceOrientationMode;
import com.miriro.astrallight.enums.GDPRStatus;
import com.miriro.astrallight.enums.GraphicsQuality;
import com.miriro.astrallight.enums.MyBundle;
import com.miriro.astrallight.library.MoreGames;
import com.miriro.astrallight.models.backgroundEntities.Background;
import com.miriro.astrallight.models.foregroundEntities.Foreground;
import com.miriro.astrallight.screens.AnimatedSplashScreen;
import com.miriro.astrallight.screens.BaseScreen;
import com.miriro.astrallight.screens.GameScreen;
import com.miriro.astrallight.screens.LoadingScreen;
import com.miriro.astrallight.utils.AdTimer;
import com.miriro.astrallight.utils.Assets;
import com.miriro.astrallight.utils.GamePreferences;
import com.miriro.astrallight.utils.GlobalConstants;
import com.miriro.astrallight.utils.IAPManager;
import com.miriro.astrallight.utils.LocalizationManager;
import com.miriro.astrallight.utils.Shaker;
import com.miriro.astrallight.utils.Utils;
import com.miriro.astrallight.utils.listeners.ApplicationServices;
import com.miriro.astrallight.utils.listeners.ConsentEventListener;
import com.miriro.astrallight.utils.listeners.FirebaseEventsListener;
import com.miriro.astrallight.utils.listeners.PlatformEventsListener;
import com.miriro.astrallight.utils.services.FirebaseServices;
import com.miriro.astrallight.utils.services.GoogleAdsServices;
import com.miriro.astrallight.utils.services.NotificationServices;
import com.miriro.astrallight.utils.services.PlatformServices;
import com.miriro.astrallight.utils.themes.UiTheme;

import java.util.Locale;

import space.earlygrey.shapedrawer.ShapeDrawer;

/**
 * Also registers itself as the listener for platform (login) and remote-config events, so those
 * callbacks arrive here even before the game entities exist.
 */
public class MyGame extends Game implements PlatformEventsListener, FirebaseEventsListener {
    /**CONFIG**/
    private final String TAG = getClass().getSimpleName();
    /**
     * Long side divided by short side of the world; with the default GameSettings this is 2154.6 /
     * 1436.4 = 1.5.
     */
    public static float WORLD_RATIO;
    /**
     * Static world sides copied from GameSettings in the constructor; they stay 0 when no settings
     * are given.
     */
    public static float WORLD_LONG_SIDE;
    public static float WORLD_SHORT_SIDE;
    /**
     * Platform volume multiplier for music, combined with musicVolumeFadeScale in
     * getMusicVolumeScaler.
     */
    private static float musicVolumePlatformScale;
    /**
     * Fade multiplier between 0 and 1, moved by fadeInMusic and fadeOutMusic and reset to 1 in
     * initMusic.
     */
    private static float musicVolumeFadeScale;
    private static float soundVolumePlatformScale;
    /**
     * Current world height and width, swapped between the long and short sides by
     * refreshOrientation each time the orientation flips.
     */
    public static float WORLD_HEIGHT;
    public static float WORLD_WIDTH;
    /**
     * Vertical shift added to the UI camera's centre in resize.
     */
    public static float currentCameraYOffset;

    public FPSLogger fpsLogger;
    public Background background;
    public Foreground foreground;
    public Music music;
    public Timer musicVolumeTimer;
    public ShaderProgram ditherShader;
    public boolean ditheringEnabled;
    public Texture blueNoise;
    /**
     * Whether at least one level was completed during this session.
     */
    public boolean atLeastOneLevelCompletedDuringSession =  false;


    // flag to avoid updating achievements on each screen recreation
    public boolean didCheckAchievementDuringSession =  false;

    public LocalizationManager localizationManager;
    public MoreGames moreGames;



    /**
     * UI viewport sized from WORLD_WIDTH and WORLD_HEIGHT; it is null until initializeViewport,
     * which is why refreshOrientation and resize check it.
     */
    public ExtendViewport viewportUi;


    public OrthographicCamera cameraUi;


    public ShapeRenderer shapeRenderer;
    public Assets assets;
    /**
     * Batch that ShapeDrawer draws into; a separate batch serves the pause stage.
     */
    public SpriteBatch spriteBatchMainStage;
    public SpriteBatch spriteBatchPauseStage;

    public  TextureAtlas loadingAtlas;

    public TextureAtlas mainAtlas;

    public GamePreferences preferences;

    public ShapeDrawer shapeDrawer;

    public Shaker shaker;

    /*LOCAL VARIABLES*/
    private boolean wasMusicPlayingOnPause = false;
    /**
     * Set only by pauseGame on iOS; while true, render skips the screen, asset polling and timers.
     */
    private boolean paused = false;
    /**
     * True only while super.render runs, so resize can detect that it was called from inside a
     * frame.
     */
    boolean renderingOnGoing;

    /**SCREENS**/
    private LoadingScreen loadingScreen;
    /**
     * Started is set once the main assets are queued and finished once the manager reports them
     * loaded; together they make the post-load setup in render run once.
     */
    boolean startedLoadingMainAssets;
    boolean finishedLoadingMainAssets;
    public AnimatedSplashScreen animatedSplashScreen;
    public GameScreen gameScreen;
    private LevelController levelController;

    // Service objects
    public FirebaseServices firebaseServices;
    public NotificationServices notificationServices;
    public GoogleAdsServices googleAdsServices;
    public PlatformServices platformServices;
    public ApplicationServices applicationServices;
    public IAPManager iapManager;

    // Dynamic Color Theme
    public DynamicColorTheme dynamicColorTheme;

    /**
     * Interval in seconds for platformServices.gameLoopCallback, about 33 ms.
     */
    private final float GAME_LOOP_CALLBACK_RESET_VALUE = 1 / 30f;
    private float gameLoopCallback = GAME_LOOP_CALLBACK_RESET_VALUE;

    /**
     * Locale from the launcher, used only when no language is saved in preferences.
     */
    private String platformLocale;


    /**
     * Stores the services before anything else because the listener registration below and later
     * create steps call them.
     */
    public MyGame(GoogleAdsServices googleAdsServices, PlatformServices platformServices, FirebaseServices firebaseServices, NotificationServices notificationServices, ApplicationServices applicationServices, GameSettings config)
    {

        this.firebaseServices = firebaseServices;
        this.notificationServices = notificationServices;
        this.googleAdsServices = googleAdsServices;
        this.platformServices = platformServices;
        this.applicationServices = applicationServices;

        firebaseServices.setFirebaseEventsListener(this);
        platformServices.setPlatformEventsListener(this);


        // When config is null the world sides, volume scales and locale keep their defaults and no
        // IAPManager is built.
        if (config != null){
            WORLD_LONG_SIDE = config.getWorldLongSide();
            WORLD_SHORT_SIDE = config.getWorldShortSide();
            musicVolumePlatformScale = config.getMusicVolume();
            soundVolumePlatformScale = config.getSoundVolume();
            platformLocale = config.platformLocale;
            PurchaseManager purchaseManager = config.getPurchaseManager();
            iapManager = new IAPManager(this, purchaseManager);
        }

    }

    @Override
    public void create () {
        // Preferences come first because updateUserProperties, initializeViewport and
        // loginUserSilently all read them.
        preferences = new GamePreferences(platformServices);
        spriteBatchMainStage = new SpriteBatch();
        spriteBatchPauseStage = new SpriteBatch();
        fpsLogger  = new FPSLogger();
        shapeRenderer = new ShapeRenderer();
        updateUserProperties();

        // On desktop, swaps the system cursor for a custom image with its hotspot at 0,0; the
        // Pixmap can be disposed once the cursor is built.
        if (Gdx.app.getType().equals(Application.ApplicationType.Desktop)){
            Pixmap pm = new Pixmap(Gdx.files.internal("cursors/cursor.png"));
            Gdx.graphics.setCursor(Gdx.graphics.newCursor(pm, 0, 0));
            pm.dispose();
        }
        // The viewport and world size must exist before the loading screen is created and before
        // any resize reaches it.
        initializeViewport();

        loginUserSilently();

        // Blocks until the loading atlas is loaded, so it is available when the loading screen is
        // constructed on the next line.
        loadLoadingAssetsSync();

        displayLoadingScreen();

        createDitherShader();

        // Only queues the main assets; render completes the loading over later frames so the
        // loading screen keeps drawing.
        loadMainAssetsAsync();
    }


    private void initializeViewport() {
        // Both sides are read from the back buffer; only the orientation derived from them is
        // used, through refreshOrientation.
        float longSideCalc = Math.max(Gdx.graphics.getBackBufferHeight(), Gdx.graphics.getBackBufferWidth());
        float shortSideCalc = Math.min(Gdx.graphics.getBackBufferHeight(), Gdx.graphics.getBackBufferWidth());

        this.WORLD_RATIO = WORLD_LONG_SIDE / WORLD_SHORT_SIDE;

        applicationServices.setDeviceOrientationMode(DeviceOrientationMode.valueOf(preferences.getDeviceOrientationMode()));
        // Runs while viewportUi is still null, so it only sets WORLD_WIDTH and WORLD_HEIGHT, which
        // the viewport below is built from.
        refreshOrientation();

        cameraUi = new OrthographicCamera();


        viewportUi = new ExtendViewport(WORLD_WIDTH, WORLD_HEIGHT, cameraUi);
        // Passing true centres the camera on the world; resize later repositions it with the Y
        // offset.
        viewportUi.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
        viewportUi.apply(true);
    }

    private void loginUserSilently(){
        // Skipped after an explicit sign-out so the game does not sign the player back in on its
        // own; onFailedToLogIn and onSucceededToLogIn set and clear this flag.
        if (!preferences.isUserSignedOutExplicitly()) {
            platformServices.loginSilently();
        }
    }


    long loadingAssetsLoadStart;
    private void displayLoadingScreen() {
        loadingScreen = new LoadingScreen(this);
        setScreen(loadingScreen);
    }

    private void loadLoadingAssetsSync() {
        loadingAssetsLoadStart = System.currentTimeMillis();
        assets = new Assets(this);
        assets.loadLoading();
        // finishLoading blocks the calling thread until everything queued so far is loaded, which
        // is why only the small loading set is queued here.
        assets.manager.finishLoading();
        loadingAtlas = assets.manager.get(Assets.LOADING_ATLAS);

        Gdx.app.log(TAG, "LOADING ASSETS LOAD TIME: " + (System.currentTimeMillis() - loadingAssetsLoadStart));
    }

    private void createDitherShader() {
        ditheringEnabled = true;

        String vert = Gdx.files.internal("shaders/dither.vert").readString();
        String frag = Gdx.files.internal("shaders/blueDither.frag").readString();
        ditherShader = new ShaderProgram(vert, frag);
        // A non-empty log holds compile or link messages; the shader object is kept either way.
        if (ditherShader.getLog().length() != 0)
            System.out.println(ditherShader.getLog());
        // With pedantic off, setting a uniform that the shader does not declare is ignored instead
        // of throwing.
        ShaderProgram.pedantic = false;
        // The noise texture is created only once, even if this method runs again.
        if (this.blueNoise == null) {
            this.blueNoise = new Texture(Gdx.files.internal("shaders/blueTri.png"), Pixmap.Format.RGBA8888, false);

            // Nearest filtering keeps each noise texel distinct instead of blending neighbours,
            // which would soften the dither pattern.
            this.blueNoise.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        }
    }

    long assetLoadStart;
    private void loadMainAssetsAsync() {
        assets.loadMain();
        // Locale precedence: saved language, then the launcher's platformLocale, then the JVM
        // default; a saved value of "fr", for example, loads the bundle for Locale("fr").
        if (preferences.getLanguage() != null && !preferences.getLanguage().isEmpty()) {
            assets.loadI18NBundle(new Locale(preferences.getLanguage()));
        } else if (platformLocale != null) {
            assets.loadI18NBundle(new Locale(platformLocale));
        } else {
            assets.loadI18NBundle(Locale.getDefault());
        }
        // From here on render polls the asset manager each frame until the queue is done.
        startedLoadingMainAssets = true;
        assetLoadStart = System.currentTimeMillis();
    }

    private void setupFontManager() {


        localizationManager = new LocalizationManager(this);
        localizationManager.loadFonts();
    }


    private void updateColors() {

        // Built once, after the main assets, and advanced by render each frame once it exists.
        dynamicColorTheme = new DynamicColorTheme();

        // Registers the name in libGDX's Colors table so font markup such as [TEXT_HIGHLIGHT]
        // resolves to this color.
        Colors.put("TEXT_HIGHLIGHT", UiTheme.TEXT_HIGHLIGHT);

    }

    private void updateGlobalConstants() {
        GlobalConstants.getInstance().setConfig(firebaseServices.remoteConfigGetString(FirebaseServices.RemoteConfigKeys.GENERAL_SETTINGS.value), true);
    }

    private void setFirstTimeGameQuality() {
        // Sets HIGH only when no quality has been saved yet, so a player's later choice is never
        // overwritten.
        if (preferences.getGraphicsQuality() == null || preferences.getGraphicsQuality().isEmpty()) {
            preferences.setGraphicsQuality(GraphicsQuality.HIGH, false);
        }
    }

    private void initIAPStore() {
        iapManager.tryToInstallPurchaseManager();
    }

    private void initMusic() {
        musicVolumeFadeScale = 1f;
        // The music asset comes from the main asset set, so this must run after loading has
        // finished.
        music = assets.manager.get(Assets.MUSIC);
        music.setLooping(true);

        // Dedicated timer so fades can clear their own tasks without touching other scheduled
        // work.
        musicVolumeTimer = new Timer();

        // Applies preference volume times the platform scale and fade scale straight away.
        refreshMusicVolume();
    }

    private void initGameEntities() {


        // ShapeDrawer needs a one-pixel texture region to paint shapes through the sprite batch;
        // it is cut from the unit-pixel region of the main atlas.
        shapeDrawer = new ShapeDrawer(spriteBatchMainStage, new TextureRegion(assets.manager.get(Assets.DEFAULT_ATLAS).findRegion(Assets.RegionName.UNIT_PIXEL.value), 0, 0, 1, 1));

        shaker = new Shaker(cameraUi);

        foreground = new Foreground(this);
        background = new Background(this);

        levelController = new LevelController(this);

        // Both screens share one LevelController, so level state is the same on the splash screen
        // and in the game.
        animatedSplashScreen = new AnimatedSplashScreen(this, levelController);

        gameScreen = new GameScreen(this, levelController);

        // Applies the saved quality to the entities created above.
        refreshGraphics(GraphicsQuality.valueOf(preferences.getGraphicsQuality()));

        // Calls resize directly so the newly built entities and screens get the current size and
        // orientation.
        this.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }


    // --- ADS RELATED ---
    public void gdprRelated(){

        // Shows any consent dialog first; the ad loaders below check isConsentAnswerRequired and
        // do nothing while an answer is still pending.
        tryToShowConsentPopUps();

        // Personalised ads are on when the in-game GDPR dialog is off or the stored consent is
        // PERSONALIZED; with isGDPRDialogEnabled returning false, this passes true.
        googleAdsServices.setPersonalizedStatus(!isGDPRDialogEnabled() || preferences.getGdprConsentStatus().equals(GDPRStatus.PERSONALIZED.value));

        tryToLoadInterstitialAds();
        tryToLoadBannerAds();
        tryToLoadRewardedAds();

    }
    public void tryToShowConsentPopUps(){
        if (preferences.isNoAdsActivated() && preferences.isUnlimitedHintsActivated()) {
            preferences.isUnlimitedCurrencyActivated();
        }
        if (isConsentAnswerRequired()) {
            // Called after the Google UMP dialog is answered; loads every ad type and forces a
            // banner refresh.
            ConsentEventListener umpConsentListener = new ConsentEventListener() {
                @Override
                public void onConsentAnswerObtained() {
                    tryToLoadInterstitialAds();
                    tryToLoadBannerAds();
                    tryToShowBannerAds(true);
                    tryToLoadRewardedAds();
                }
            };
            // Called after the platform dialog is answered; chains into the UMP dialog when that
            // is still required, then tries loading ads.
            ConsentEventListener platformConsentListener = new ConsentEventListener() {
                @Override
                public void onConsentAnswerObtained() {
                    if (isGoogleUmpConsentRequired()) {
                        googleAdsServices.showGoogleUMPConsentDialog(umpConsentListener);
                    }
                    tryToLoadInterstitialAds();
                    tryToLoadBannerAds();
                    tryToShowBannerAds(true);
                    tryToLoadRewardedAds();
                }
            };

            // The in-game consent window is shown independently of the two SDK dialogs below.
            if (isMyGdprConsentRequired()) {
                gameScreen.getGdprConsentWindow().display();
            }
            // Only one SDK dialog is opened directly here; when the platform dialog is shown, the
            // UMP one can follow from its listener.
            if (isPlatformConsentRequired()) {
                googleAdsServices.showPlatformConsentDialog(platformConsentListener);
                //No need to account for umpConsentRequired since platform always takes priority
            } else if (isGoogleUmpConsentRequired()) {
                googleAdsServices.showGoogleUMPConsentDialog(umpConsentListener);
            }
        }
    }

    public void transitionFromLoadingScreenToGame(){
        // The guard makes repeated calls harmless: loading assets are unloaded and the entrance
        // sequence starts only when leaving the loading screen.
        if (getScreen() instanceof LoadingScreen) {
            assets.unloadLoading();
            setScreen(animatedSplashScreen);
            animatedSplashScreen.startEntranceSequence();
        }
    }

    public void transitionToSplashScreenTitle(boolean isGameComplete){
        Gdx.app.log(TAG, "Switching to animated splash screen.");
        // Returns to the title while keeping level progress, background and music; with
        // isGameComplete it also opens the game-complete window.
        animatedSplashScreen.resetToDefaultFromTitle();
        setScreen(animatedSplashScreen);
        if (isGameComplete){
            animatedSplashScreen.showGameCompleteWindow();
        }
    }

    public void transitionToSplashScreenBeginning(){
        Gdx.app.log(TAG, "Switching to animated splash screen.");
        music.stop();//Game finished so need to stop music
        // Unlike the title transition, this resets the level controller, both scenery layers and
        // the game screen before showing the splash.
        levelController.resetToDefault();
        background.resetToDefault();
        foreground.resetToDefault();
        gameScreen.resetToDefault();


        animatedSplashScreen.resetToDefaultFromBeginning();
        setScreen(animatedSplashScreen);
    }

    public void transitionToGameScreen(String category, String level){


        // Reapplies the saved orientation mode on each level entry, since the preference may have
        // changed on another screen.
        applicationServices.setDeviceOrientationMode(DeviceOrientationMode.valueOf(preferences.getDeviceOrientationMode()));
        // Reset before loadLevel so no state from the previous level remains when the new one is
        // built.
        gameScreen.resetToDefault();
        gameScreen.loadLevel(category, level, false);
        setScreen(gameScreen);

        // update the achievements only the first time this method is called in a session. This is to prevent calling this every time gameScreen is instantiated.
        if(!didCheckAchievementDuringSession) {
            updateAllAchievements();
        }
    }

    public void clearDailyRewardNotifications() {
        // Removes any notification already shown and cancels the pending schedule; the same id
        // 1001 identifies the daily-reward notification in all these calls.
        notificationServices.clearNotification(1001);
        notificationServices.cancelScheduledNotification(1001);
    }

    public void tryToScheduleDailyRewardNotification(){
        // Every condition below must hold; containsValue(false, false) compares by equals and is
        // true while at least one category is not yet unlocked with stardust.
        notificationServices.clearNotification(1001);//clears previously fired notification, this is NOT related to the schedule
        if (preferences.isUserSettingNotificationEnabled()
            && !platformServices.isInstant() //no notifications needed for instant games
            && GlobalConstants.getInstance().dailyRewardConfig.isDailyRewardEnabled()
            && !preferences.isAllCategoriesUnlockedActivated()
            && preferences.getCategoriesUnlockedWithStardustMap().containsValue(false, false)
        ){
            // Schedules the localised title and message at the remote-config hour and minute.
            notificationServices.scheduleNotification(
                1001,
                localizationManager.getBundle().get(MyBundle.STARDUST_WINDOW_TITLE.value),
                localizationManager.getBundle().get(MyBundle.DAILY_STARDUST_REWARD_NOTIFICATION_MESSAGE_LONG.value),
                true,
                GlobalConstants.getInstance().dailyRewardConfig.getNotificationTimeHour(),
                GlobalConstants.getInstance().dailyRewardConfig.getNotificationTimeMinute()
            );
        } else {
            // Any failed condition cancels the schedule, so turning notifications off or unlocking
            // everything stops future reminders.
            notificationServices.cancelScheduledNotification(1001);
        }
    }

    /**
     * One-way switch: once set, later remote-config fetches no longer refresh the ad timer or game
     * screen.
     */
    private boolean disableRemoteConfigRefresh;
    public void disableRemoteConfigRefresh(){
        disableRemoteConfigRefresh = true;
    }


    /**
     * Loads whatever remote config is already cached so GlobalConstants holds values before fonts,
     * colors and entities read them.
     */
    private void setupGlobalConstantsWithCachedRemoteConfig() {
        GlobalConstants.getInstance().setConfig(firebaseServices.remoteConfigGetString(FirebaseServices.RemoteConfigKeys.GENERAL_SETTINGS.value), true);
    }

    @Override
    public void onRemoteConfigFetchedAndActivated(){
        Gdx.app.log(TAG, "Remote config fetched and activated.");
        // The config string is always stored; disableRemoteConfigRefresh only changes the second
        // argument and whether dependents refresh below.
        GlobalConstants.getInstance().setConfig(firebaseServices.remoteConfigGetString(FirebaseServices.RemoteConfigKeys.GENERAL_SETTINGS.value), !disableRemoteConfigRefresh);
        if (!disableRemoteConfigRefresh) {
            // adTimer is read directly rather than through getAdTimer so that a fetch does not
            // create the timer early; the same null checks cover callbacks that arrive before the
            // game screen exists.
            if (adTimer != null) {
                adTimer.refreshConfig();
            }
            if (gameScreen != null) {
                gameScreen.refreshConfig();
            }
        }
    }

    public void fadeOutMusic(float fadeTime) {
        // Fades toward a 0.4 floor in ten steps; from a scale of 1 each step subtracts (1 - 0.4) /
        // 10 = 0.06.
        float step = 10;
        float minScale = 0.4f;
        float deltaVol = (musicVolumeFadeScale - minScale) / step;

        // Clearing first cancels any fade still running, so fade in and fade out never fight over
        // the scale.
        musicVolumeTimer.clear();
        musicVolumeTimer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                musicVolumeFadeScale = MathUtils.clamp(musicVolumeFadeScale - deltaVol, 0, 1);
                refreshMusicVolume();
            }
        }, 0, fadeTime / step, (int) step);
    }

    public void fadeInMusic() {
        // Default fade-in lasts three seconds.
        fadeInMusic(3);
    }

    public void fadeInMusic(float fadeTime) {
        float step = 10;
        // The step is computed from the current scale, so a fade-in starting at 0.4 adds 0.06 per
        // step and the clamp stops it at 1.
        float deltaVol = (1 - musicVolumeFadeScale) / step;

        musicVolumeTimer.clear();
        musicVolumeTimer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                musicVolumeFadeScale = MathUtils.clamp(musicVolumeFadeScale + deltaVol, 0, 1);
                refreshMusicVolume();
            }
        }, 0, fadeTime / step, (int) step);
    }

    public static float getMusicVolumeScaler(){
        // With the default music volume of 0.5 and no fade this returns 0.5.
        return musicVolumeFadeScale * musicVolumePlatformScale;
    }

    public static float getSoundVolumeScaler(){
        return soundVolumePlatformScale;
    }

    public void refreshMusicVolume(){
        // Example: a saved music volume of 0.8 with a scaler of 0.5 gives 0.4; music turned off in
        // preferences gives 0 whatever the scale.
        music.setVolume(preferences.isMusicEnabled() ? MathUtils.clamp(preferences.getMusicVolume() * getMusicVolumeScaler(), 0, 1) : 0);
    }

    public void pauseGame() {
        Application.ApplicationType platform = Gdx.app.getType();

        // Only iOS acts on this; on every other platform the call does nothing.
        switch (platform){
            case iOS:
                System.out.println("Game paused.");
                paused = true;
                // Recorded so resumeGame restarts music only if it was playing when the game was
                // paused.
                wasMusicPlayingOnPause = music.isPlaying();
                music.pause();
                break;
            case Android:
                break;
            case Desktop:
                break;
            case Applet:
                break;
            case WebGL:
                break;
        }
    }

    public void resumeGame() {
        Application.ApplicationType platform = Gdx.app.getType();

        switch (platform){
            case iOS:
                System.out.println("Game resumed.");
                paused = false;
                // Music that was already stopped before the pause stays stopped.
                if (wasMusicPlayingOnPause) music.play();
                break;
            case Android:
                break;
            case Desktop:
                break;
            case Applet:
                break;
            case WebGL:
                break;
        }
    }


    @Override
    public void pause(){
        super.pause();
    }

    @Override
    public void resume(){
        super.resume();
    }


    @Override
    public void render() {
        // While paused, the screen, asset polling, color theme, ad timer and cloud-save timer all
        // freeze, but the game-loop callback below still runs.
        if (!paused) {
            renderingOnGoing = true;
            // The current screen updates and draws itself inside super.render.
            super.render();//every screen will do their operations here
            renderingOnGoing = false;

            if (startedLoadingMainAssets && !finishedLoadingMainAssets) {
                // Each update call loads part of the queue and returns true once everything is
                // loaded, which flips finishedLoadingMainAssets so this block runs once.
                if (assets.manager.update()) {
                    finishedLoadingMainAssets = true;

                    System.out.println("ASSET LOAD TIME: " + (System.currentTimeMillis() - assetLoadStart));

                    Gdx.app.log(TAG, "FINISHED LOADING MAIN ASSETS.");

                    mainAtlas = assets.manager.get(Assets.DEFAULT_ATLAS);


                    // The post-load steps run in dependency order: config before fonts and colors,
                    // the store and music before the entities, and the loading screen is told it
                    // is ready only at the end.
                    setupGlobalConstantsWithCachedRemoteConfig();
                    setupFontManager();
                    updateGlobalConstants();

                    updateColors();

                    moreGames = new MoreGames(this);

                    setFirstTimeGameQuality();

                    initIAPStore();

                    initMusic();

                    initGameEntities();



                    loadingScreen.setGameReady(true);
                }
            }

            // The theme, ad timer and cloud-save timer are advanced by frame time, so they freeze
            // while paused.
            if (dynamicColorTheme != null) {
                dynamicColorTheme.update(Gdx.graphics.getDeltaTime());
            }

            if (adTimer != null) {
                adTimer.updateTimer(Gdx.graphics.getDeltaTime());
            }

            preferences.updateCloudSaveTimer(Gdx.graphics.getDeltaTime());

        }

        // Counts down by frame time and fires about thirty times a second; at 60 fps (delta near
        // 0.0167) it fires every second frame. Resetting instead of carrying the remainder means a
        // long frame fires it only once.
        gameLoopCallback -= Gdx.graphics.getDeltaTime();
        if (gameLoopCallback <= 0) {
            gameLoopCallback = GAME_LOOP_CALLBACK_RESET_VALUE;
            platformServices.gameLoopCallback();
        }


    }



    public void refreshGraphics(GraphicsQuality quality){
        // Each part is skipped until it has been created, so this can be called before the main
        // assets finish.
        if (background != null) {
            background.refreshGraphics(quality);
        }

        if (foreground != null) {
            foreground.refreshGraphics(quality);
        }

        if (levelController != null){
            levelController.refreshGraphics(quality);
        }
    }


    public static DeviceOrientation currentOrientation;
    /**
     * Works only when the surface orientation differs from the last one seen; currentOrientation
     * starts null, so the first call always applies.
     */
    private void refreshOrientation(){
        DeviceOrientation orientation = getSurfaceOrientation();
        if (orientation != currentOrientation){
            currentOrientation = orientation;

            // Landscape takes the long side as width, for example 2154.6 by 1436.4 with the
            // default settings; portrait swaps them.
            if (currentOrientation == DeviceOrientation.LANDSCAPE){
                WORLD_HEIGHT = WORLD_SHORT_SIDE;
                WORLD_WIDTH = WORLD_LONG_SIDE;
            } else {
                WORLD_HEIGHT = WORLD_LONG_SIDE;
                WORLD_WIDTH = WORLD_SHORT_SIDE;
            }

            // Updates the minimum world size so the next viewport update uses the new sides.
            if (viewportUi != null) {
                viewportUi.setMinWorldWidth(WORLD_WIDTH);
                viewportUi.setMinWorldHeight(WORLD_HEIGHT);
            }

            // Ads are cleared and the banner layout redone for the new orientation; rewarded and
            // interstitial ads are requested again two seconds later via libGDX's shared Timer.
            googleAdsServices.clearAds();
            googleAdsServices.refreshBannerAdsLayout(currentOrientation);

            //reload ads after a small delay following the orientation change
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    tryToLoadRewardedAds();
                    tryToLoadInterstitialAds();

                }
            }, 2f);
        }
    }

    private DeviceOrientation getSurfaceOrientation(){
       // Width must be strictly greater than height for landscape, so a square back buffer counts
       // as portrait.
       return Gdx.graphics.getBackBufferWidth() > Gdx.graphics.getBackBufferHeight() ? DeviceOrientation.LANDSCAPE : DeviceOrientation.PORTRAIT;
    }

    @Override
    public void resize(int width, int height) {
        // Only logs; the resize still goes ahead.
        if (renderingOnGoing){
            Gdx.app.log(TAG,"RESIZE OCCURED DURING RENDER, THIS IS DANGEROUS SINCE IT CAN CAUSE CONCURRENCY ISSUES.");
        }
        Gdx.app.log(TAG, "RESIZE " + width + ", " + height + " Density: " + Gdx.graphics.getDensity());
        Gdx.app.log(TAG, "SAFE AREA: " + applicationServices.getSafeInsetLeft() + ", " + applicationServices.getSafeInsetRight() + ", " + applicationServices.getSafeInsetTop() + ", " + applicationServices.getSafeInsetBottom());

        if (viewportUi != null) {

            // The orientation, and with it WORLD_WIDTH, WORLD_HEIGHT and the viewport minimums,
            // must be updated before the viewport recomputes its world size.
            refreshOrientation();//has to be called before viewport update
            viewportUi.update(width, height, false);
            // Centres the camera on the world plus the vertical offset; placed at z 5000 with near
            // 10 and far 10000, it sees from z 4990 down to z -5000, which includes content drawn
            // at z 0.
            cameraUi.position.set(viewportUi.getWorldWidth() / 2, viewportUi.getWorldHeight() / 2 + MyGame.currentCameraYOffset, 5000);
            cameraUi.near = 10;
            cameraUi.far = 10000;
        }

        // Forwards the new size to the current screen after the camera is set up.
        super.resize(width, height);

        if (levelController != null){
            levelController.refreshOrientation();
        }

        // Foreground and background also take the new world size from the viewport, which exists
        // by the time they are built.
        if (foreground != null){
            foreground.refreshOrientation();
            foreground.setSize(viewportUi.getWorldWidth(), viewportUi.getWorldHeight());
        }

        if (background != null){
            background.refreshOrientation();
            background.setSize(viewportUi.getWorldWidth(), viewportUi.getWorldHeight());
        }

        if (animatedSplashScreen != null){
            animatedSplashScreen.refreshOrientation();
        }

        if (gameScreen != null){
            gameScreen.refreshOrientation();
        }

        if (loadingScreen != null){
            loadingScreen.refreshOrientation();
        }
    }


    public void updateAllAchievements(){
        // Builds one map of achievement name to completed-level count, covering only categories
        // that map to an achievement, and sends it in a single call.
        ArrayMap<PlatformServices.AchievementName, Integer> achievments = new ArrayMap<>();
        for (String category : GlobalConstants.getInstance().categoriesInfo.keys()){
            if (getAchievementName(category) != null) {
                achievments.put(getAchievementName(category), Utils.getCategoryLevelCompleteCount(category, preferences.getPlayerLevelStatesMap()));
            }
        }
        platformServices.setStepsAchievements(achievments);
        // Either update path marks the session as checked, which stops transitionToGameScreen from
        // running the full sync again.
        didCheckAchievementDuringSession = true;
    }

    public void updateAchievement(String category){
        // The value sent is the total number of completed levels in the category, not a single
        // increment.
        int value = Utils.getCategoryLevelCompleteCount(category, preferences.getPlayerLevelStatesMap());
        platformServices.setStepsAchievement(getAchievementName(category), value);
        didCheckAchievementDuringSession = true;
    }

    private PlatformServices.AchievementName getAchievementName(String category){
        // Keys must match the category ids in GlobalConstants exactly; any other id returns null,
        // which updateAllAchievements skips.
        switch (category){
            case "starter":
                return PlatformServices.AchievementName.STARTER;
            case "landAnimals1":
                return PlatformServices.AchievementName.LAND_ANIMALS_1;
            case "ancientEgypt":
                return PlatformServices.AchievementName.ANCIENT_EGYPT;
            case "greekMythology":
                return PlatformServices.AchievementName.GREEK_MYTHOLOGY;
            case "countries1":
                return PlatformServices.AchievementName.COUNTRIES_1;
            case "origami":
                return PlatformServices.AchievementName.ORIGAMI;
            case "landmarks":
                return PlatformServices.AchievementName.LANDMARKS;
            case "chineseZodiac":
                return PlatformServices.AchievementName.CHINESE_ZODIAC;
            case "countries2":
                return PlatformServices.AchievementName.COUNTRIES_2;
            case "landAnimals2":
                return PlatformServices.AchievementName.LAND_ANIMALS_2;
            case "seaAnimals":
                return PlatformServices.AchievementName.SEA_ANIMALS;
            case "birds":
                return PlatformServices.AchievementName.BIRDS;
            case "dinosaurs":
                return PlatformServices.AchievementName.DINOSAURS;
            case "science":
                return PlatformServices.AchievementName.SCIENCE;
            case "christmas":
                return PlatformServices.AchievementName.CHRISTMAS;
            case "food":
                return PlatformServices.AchievementName.FOOD;
            case "dogs":
                return PlatformServices.AchievementName.DOGS;
            case "sports":
                return PlatformServices.AchievementName.SPORTS;
            default:
                return null;
        }
    }

    /**
     * Sends the current orientation and several saved settings to analytics as user properties;
     * create calls it once preferences exist.
     */
    public void updateUserProperties(){
        firebaseServices.setProperty(FirebaseServices.AnalyticsProperties.DEVICE_ORIENTATION.value, getSurfaceOrientation().toString());
        firebaseServices.setProperty(FirebaseServices.AnalyticsProperties.ORIENTATION_SETTING_PREFERENCE.value, preferences.getDeviceOrientationMode());
        firebaseServices.setProperty(FirebaseServices.AnalyticsProperties.PROGRESS_BAR_SETTING_PREFERENCE.value, String.valueOf(preferences.isProgressBarOn()));
        firebaseServices.setProperty(FirebaseServices.AnalyticsProperties.NOTIFICATION_SETTING_PREFERENCE.value, String.valueOf(preferences.isUserSettingNotificationEnabled()));
        firebaseServices.setProperty(FirebaseServices.AnalyticsProperties.EXPLICIT_SIGN_OUT_PREFERENCE.value, String.valueOf(preferences.isUserSignedOutExplicitly()));
        firebaseServices.setProperty(FirebaseServices.AnalyticsProperties.LANGUAGE_SETTING_PREFERENCE.value, preferences.getLanguage());
    }

    public boolean isIAPRevokeEnabled(){
        boolean enabled = false;
        // Every listed platform leaves the flag false, so this returns false on all of them.
        switch (Gdx.app.getType()) {
            case Android:
                enabled = false;
                break;
            case iOS:
                enabled = false;
                break;
            case Desktop:
                enabled = false;
                break;
            case Applet:
                enabled = false;
                break;
            case WebGL:
                enabled = false;
                break;
        }
        if (enabled) return true;
        else return false;
    }

    public void updateRevoke(){
        // Only Android asks the store to restore purchases; the other platforms do nothing.
        switch (Gdx.app.getType()) {
            case Android:
                iapManager.purchaseRestore();
                break;
            case iOS:
                break;
            case Desktop:
                break;
            case Applet:
                break;
            case WebGL:
                break;
        }
    }

    public boolean isMyGdprConsentRequired() {
        // All three must hold: the in-game dialog is on, no answer is stored yet and no-ads has
        // not been bought; with isGDPRDialogEnabled returning false this is false.
        if (isGDPRDialogEnabled()
            && preferences.getGdprConsentStatus().equals(GDPRStatus.UNKNOWN.value)
            && !preferences.isNoAdsActivated()){
            return true;
        } else return false;
    }

    public boolean isPlatformConsentRequired(){
        if (googleAdsServices.isConsentAnswerRequiredOnPlatformLevel()) {
            return true;
        }
        else return false;
    }


    public boolean isGoogleUmpConsentRequired(){
        if (googleAdsServices.isConsentAnswerRequiredOnGoogleUMPLevel()){
            return true;
        } else return false;
    }

    /**
     * True when any of the three consent layers still needs an answer, which blocks every ad load
     * method below.
     */
    public boolean isConsentAnswerRequired(){
        return isGoogleUmpConsentRequired() || isMyGdprConsentRequired() || isPlatformConsentRequired();
    }

    public static boolean isCloudSavingEnabled(){
        boolean enabled = false;
        // Cloud saving is on for Android, iOS and desktop and off for Applet and WebGL.
        switch (Gdx.app.getType()) {
            case Android:
                enabled = true;
                break;
            case iOS:
                enabled = true;
                break;
            case Desktop:
                enabled = true;
                break;
            case Applet:
                enabled = false;
                break;
            case WebGL:
                enabled = false;
                break;
        }
        if (enabled) return true;
        else return false;
    }


    public boolean isInterstitialEnabled()
    {
        boolean enabled = false;
        // Android allows interstitials unless it runs as an instant app whose config turns them
        // off; iOS always allows them; the rest never do.
        switch (Gdx.app.getType()) {
            case Android:
                enabled = true;
                if (platformServices.isInstant()){
                    if (!GlobalConstants.getInstance().interstitialAdConfig.isInstantAppEnabled()){
                        enabled = false;
                    }
                }
                break;
            case iOS:
                enabled = true;
                break;
            case Applet:
                enabled = false;
                break;
            case WebGL:
                enabled = false;
                break;

            case Desktop:
                enabled = false;
                break;
        }
        if (enabled) return true;
        else return false;
    }

    public boolean isBannerAdsEnabled()
    {
        boolean enabled = false;
        // Android decides by instant versus installed config, iOS by its own config flag; any
        // other platform stays false.
        switch (Gdx.app.getType()) {
            case Android:
                if (platformServices.isInstant()){
                    enabled = GlobalConstants.getInstance().bannerAdConfig.isEnabledAndroidInstant();
                } else {
                    enabled = GlobalConstants.getInstance().bannerAdConfig.isEnabledAndroidInstalled();
                }
                break;
            case iOS:
                enabled = GlobalConstants.getInstance().bannerAdConfig.isEnablediOS();
                break;
        }
        if (enabled) return true;
        else return false;
    }

    public boolean isGDPRDialogEnabled(){
        return false;
    }

    public void tryToLoadRewardedAds(){
        // Each rewarded type is loaded only while its unlimited purchase is absent and no consent
        // answer is pending.
        if (!preferences.isUnlimitedCurrencyActivated() && !isConsentAnswerRequired()){
            googleAdsServices.loadRewardedVideoAd(GoogleAdsServices.RewardType.STARDUST);
        }
        if (!preferences.isUnlimitedHintsActivated() && !isConsentAnswerRequired()){
            googleAdsServices.loadRewardedVideoAd(GoogleAdsServices.RewardType.HINT);
        }
    }


    public void tryToLoadInterstitialAds(){
        // Needs the platform switch, no no-ads purchase and no pending consent; the config decides
        // whether two interstitials are loaded in a row.
        if (isInterstitialEnabled() && !preferences.isNoAdsActivated() && !isConsentAnswerRequired()){
            googleAdsServices.loadInterstitialAd(GlobalConstants.getInstance().interstitialAdConfig.isTwoInterstitialInARow());
        }

    }

    public void tryToLoadBannerAds(){
        if (isBannerAdsEnabled() && !preferences.isNoAdsActivated() && !isConsentAnswerRequired()) {
            googleAdsServices.loadBannerAds();
        }
    }

    public void tryToShowBannerAds(boolean forceRefresh)
    {
        // The cast requires every screen set on this game to extend BaseScreen; getAdTimer builds
        // the timer on first use if it does not exist yet.
        if (isBannerAdsEnabled()
            && getScreen() != null
            && ((BaseScreen)(getScreen())).isScreenAllowsBannerAds()
            && !preferences.isNoAdsActivated()
            && getAdTimer().canShowBannerAds()
        ){
            googleAdsServices.showBannerAds(forceRefresh);
        }
    }
    public void tryToHideBannerAds(boolean ignoreTimer){
        // Hiding and removing skip only the platform check, so they still reach the ad service
        // after a no-ads purchase.
        if (isBannerAdsEnabled()) {
            googleAdsServices.hideBannerAds(ignoreTimer);
        }
    }

    public void tryToRemoveBannerAds(){
        if (isBannerAdsEnabled()) {
            googleAdsServices.removeBannerAds();
        }
    }


    @Override
    public void dispose () {
        // Each resource is checked for null because the game can be disposed before the main
        // assets have finished and before those objects exist.
        super.dispose();
        if (iapManager != null) iapManager.dispose();

        if (spriteBatchMainStage != null) spriteBatchMainStage.dispose();
        if (spriteBatchPauseStage != null) spriteBatchPauseStage.dispose();
        if (shapeRenderer != null) shapeRenderer.dispose();

        if (localizationManager != null) localizationManager.disposeAllFonts();
        if (assets != null)  assets.dispose();

        if (platformServices != null) platformServices.dispose();

        if (background!= null) background.dispose();
        if (foreground!= null) foreground.dispose();

        if (ditherShader!= null) ditherShader.dispose();
        if (blueNoise!= null) blueNoise.dispose();

        if (loadingScreen!= null) loadingScreen.dispose();
        if (animatedSplashScreen != null) animatedSplashScreen.dispose();
        if (gameScreen!= null) gameScreen.dispose();

        if (moreGames != null) moreGames.dispose();

    }


    @Override
    public void onFailedToLogIn(int statusCode, String statusDescription) {
        // On Android, status code 12501 is stored as an explicit sign-out, which makes
        // loginUserSilently skip silent login on later launches.
        if (statusCode == 12501 && Gdx.app.getType().equals(Application.ApplicationType.Android)){
            if (preferences != null) preferences.setIsUserSignedOutExplicitly(true, false);
        }
        // The event is forwarded to the current screen, which must be a BaseScreen.
        if (getScreen() != null) {
            ((BaseScreen) getScreen()).onFailedToLogIn(statusCode, statusDescription);
        }
    }

    @Override
    public void onSucceededToLogIn() {
        // A successful login clears the explicit sign-out flag so silent login resumes next
        // launch.
        if (preferences != null) preferences.setIsUserSignedOutExplicitly(false, false);
        if (getScreen() != null) {
            ((BaseScreen) getScreen()).onSucceededToLogIn();
        }
    }

    @Override
    public void onLoggedOut() {
        if (getScreen() != null) {
            ((BaseScreen) getScreen()).onLoggedOut();
        }
    }

    @Override
    public void onDataLoaded(byte[] snapshotData) {

    }


    private AdTimer adTimer;
    /**
     * Created lazily on first request; render and onRemoteConfigFetchedAndActivated skip it while
     * it is still null.
     */
    public AdTimer getAdTimer() {
        if (adTimer == null){
            adTimer = new AdTimer(this);
        }
        return adTimer;
    }


    /**
     * Launcher-side settings read once by the MyGame constructor; the outer class also reads
     * platformLocale directly.
     */
    public static class GameSettings {

        /**
         * Default world sides give a ratio of 1.5, and the orientation logic swaps them between
         * width and height.
         */
        private float worldLongSide = 2154.6f;
        private float worldShortSide = 1436.4f;
        private float musicVolume = 0.5f;
        private float soundVolume = 0.7f;
        private String platformLocale = null;
        private boolean isTrial = false;
        private PurchaseManager purchaseManager = null;

        public PurchaseManager getPurchaseManager() {
            return purchaseManager;
        }

        /**
         * Returns this so settings can be chained while the launcher builds them.
         */
        public GameSettings setPurchaseManager(PurchaseManager purchaseManager) {
            this.purchaseManager = purchaseManager;
            return this;
        }

        public float getWorldLongSide() {
            return worldLongSide;
        }


        public float getWorldShortSide() {
            return worldShortSide;
        }


        public float getMusicVolume() {
            return musicVolume;
        }


        public float getSoundVolume() {
            return soundVolume;
        }

    }







}
