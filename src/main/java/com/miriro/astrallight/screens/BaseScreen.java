/*
 * Base for the game's screens: it builds a main stage and a pause stage on the game's shared UI
 * viewport, stacks layer groups in the main stage, and splits the UI layer into bottom, center and
 * top bands whose heights follow the screen's ScreenProperties. refreshGroupsLayout recomputes
 * those bands at construction, on resize and on orientation change, grows them for screens longer
 * than the reference ratio and for a visible banner, then calls the onRefreshLayout hook. render
 * applies the optional dither shader, steps and draws the main stage, then polls the back keys.
 * show routes input through the multiplexer and moves the game's shared background and foreground
 * actors into this screen.
 */
package com.miriro.astrallight.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.ScreenUtils;
import com.miriro.astrallight.MyGame;

public abstract class BaseScreen extends ScreenAdapter {

    /**
     * Draw order in mainStage is background, middle, foreground, then uiGroup; inside uiGroup the
     * center, bottom and top bands are added in that order, so the top band draws last and is
     * hit-tested first.
     */
    public Group backgroundGroup = new Group(), middleGroup = new Group(), foregroundGroup = new Group(), uiGroup = new Group();
    public Group bottomUiGroup = new Group(), topUiGroup = new Group(), centerUiGroup = new Group();
    public InputMultiplexer multiplexer;
    public Stage mainStage, pauseStage;
    //tag for logging
    private final String TAG = getClass().getSimpleName();
    public final MyGame MY_GAME;
    public ScreenProperties sp;
    /**
     * When false, enableInputs only logs and leaves the current input processor unchanged.
     */
    private boolean inputEnablePermitted = true;

    /**
     * Banner height in world units as of the last layout pass; zero when no banner was counted.
     */
    protected float currentAppliedBannerAdOffset = 0f;

    public BaseScreen(MyGame game) {
        this(game, new ScreenProperties.Builder().build());
    }

    public BaseScreen(MyGame game, ScreenProperties sp) {
        MY_GAME = game;
        this.sp = sp;
        initGroups();

        // With a positive FADE_IN_TIME the three UI bands start fully transparent and fade in over
        // that many seconds; the layer groups beneath them are not faded.
        if (sp.FADE_IN_TIME > 0) {
            topUiGroup.setColor(1,1,1,0);
            centerUiGroup.setColor(1,1,1,0);
            bottomUiGroup.setColor(1,1,1,0);
            topUiGroup.addAction(Actions.fadeIn(sp.FADE_IN_TIME, Interpolation.fade));
            centerUiGroup.addAction(Actions.fadeIn(sp.FADE_IN_TIME, Interpolation.fade));
            bottomUiGroup.addAction(Actions.fadeIn(sp.FADE_IN_TIME, Interpolation.fade));
        }
    }

    private void initGroups(){
        // Both stages share MY_GAME.viewportUi, so they have the same world size; each gets its
        // own sprite batch.
        mainStage = new Stage(MY_GAME.viewportUi, MY_GAME.spriteBatchMainStage);
        mainStage.getRoot().setSize(mainStage.getWidth(), mainStage.getHeight());
        pauseStage = new Stage(MY_GAME.viewportUi, MY_GAME.spriteBatchPauseStage);
        pauseStage.getRoot().setSize(pauseStage.getWidth(), pauseStage.getHeight());

        // With transform off these groups push no transform matrix, which keeps drawing in one
        // batch but ignores any rotation or scale set on the groups themselves.
        backgroundGroup.setTransform(false);
        middleGroup.setTransform(false);
        foregroundGroup.setTransform(false);
        uiGroup.setTransform(false);
        bottomUiGroup.setTransform(false);
        topUiGroup.setTransform(false);
        centerUiGroup.setTransform(false);
        // Hit detection skips disabled groups and all their children, so in mainStage only actors
        // under uiGroup can receive touches.
        backgroundGroup.setTouchable(Touchable.disabled);
        middleGroup.setTouchable(Touchable.disabled);
        foregroundGroup.setTouchable(Touchable.disabled);

        uiGroup.addActor(centerUiGroup);
        uiGroup.addActor(bottomUiGroup);
        uiGroup.addActor(topUiGroup);

        multiplexer = new InputMultiplexer();
        // The pause stage is asked first, so any event it handles never reaches the main stage.
        multiplexer.addProcessor(pauseStage);
        multiplexer.addProcessor(mainStage);
        // Caught keys are not passed on to the operating system, so Android back and menu presses
        // reach the game instead of leaving the app.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        Gdx.input.setCatchKey(Input.Keys.MENU, true);

        mainStage.addActor(backgroundGroup);
        mainStage.addActor(middleGroup);
        mainStage.addActor(foregroundGroup);
        mainStage.addActor(uiGroup);

        refreshGroupsLayout();
    }

    /**
     * A null processor drops all input events; keys polled in checkInputs still register because
     * polling does not go through the processor.
     */
    public void disableInputs(){
        System.out.println(this.getClass().getSimpleName() + " Disabling input.");
        Gdx.input.setInputProcessor(null);
    }

    public void enableInputs(){
        if (inputEnablePermitted){
            System.out.println(this.getClass().getSimpleName() + " Enabling inputs.");
            Gdx.input.setInputProcessor(multiplexer);
        }
        else{
            System.out.println(this.getClass().getSimpleName() + " Cannot enable inputs, no permission.");
        }
    }

    public void refreshGroupsLayout() {
        mainStage.getRoot().setSize(mainStage.getWidth(), mainStage.getHeight());
        pauseStage.getRoot().setSize(pauseStage.getWidth(), pauseStage.getHeight());
        backgroundGroup.setSize(mainStage.getWidth(), mainStage.getHeight());
        middleGroup.setSize(mainStage.getWidth(), mainStage.getHeight());
        foregroundGroup.setSize(mainStage.getWidth(), mainStage.getHeight());
        uiGroup.setSize(mainStage.getWidth(), mainStage.getHeight());

        // Calculate dynamic buffer for narrow-screen devices
        float aspectRatio = (float) Math.max(Gdx.graphics.getBackBufferHeight(), Gdx.graphics.getBackBufferWidth())
                / Math.min(Gdx.graphics.getBackBufferHeight(), Gdx.graphics.getBackBufferWidth());
        // aspectRatio is long side over short side of the back buffer, so orientation does not
        // change it; for example 2400x1080 gives about 2.22.
        float referenceRatio = MyGame.WORLD_LONG_SIDE / MyGame.WORLD_SHORT_SIDE;

        // Additional buffer height based on aspect ratio difference
        float dynamicBuffer = Math.max(0, (aspectRatio - referenceRatio) * mainStage.getWidth());
        // The buffer is the stage width times how far aspectRatio exceeds referenceRatio, clamped
        // at zero, with the banner height added; for example width 720, aspect 2.22 and reference
        // 1.78 give about 0.44 * 720 = 320.
        float bannerAdOffset = getBannerAdOffset();
        dynamicBuffer += bannerAdOffset;
        // availableHeight plus dynamicBuffer equals the stage height, so when both the RATIO set
        // and the EXTRA set each sum to 1 the three bands fill the stage exactly.
        float availableHeight = mainStage.getHeight() - dynamicBuffer;

        currentAppliedBannerAdOffset = getBannerAdOffset();

        // Bands stack upward from y = 0; with default ratios, stage height 1600 and buffer 320,
        // available is 1280, bottom is 0.15 * 1280 + 0.15 * 320 = 240, center 896 + 224 = 1120,
        // top 240, total 1600.
        bottomUiGroup.setBounds(
                0,
                0,
                mainStage.getWidth(),
                sp.BOTTOM_GROUP_RATIO * availableHeight + sp.BOTTOM_GROUP_EXTRA_HEIGHT_RATIO * dynamicBuffer
        );

        // Each band's y is the sum of the heights below it, so the bottom band must be sized
        // before the center and the center before the top.
        centerUiGroup.setBounds(
                0,
                bottomUiGroup.getHeight(),
                mainStage.getWidth(),
                sp.CENTER_GROUP_RATIO * availableHeight + sp.CENTER_GROUP_EXTRA_HEIGHT_RATIO * dynamicBuffer
        );

        topUiGroup.setBounds(
                0,
                bottomUiGroup.getHeight() + centerUiGroup.getHeight(),
                mainStage.getWidth(),
                sp.TOP_GROUP_RATIO * availableHeight + sp.TOP_GROUP_EXTRA_HEIGHT_RATIO * dynamicBuffer
        );

        // Subclass hook, called after every band has its final bounds.
        onRefreshLayout();
    }


    public void onRefreshLayout() {
    }

    /**
     * The short-circuit order stops at the first failing condition; when all hold, the banner's
     * pixel height is scaled by world height over back-buffer height, so 150 px on a 2400 px
     * buffer with world height 1600 gives 100 units.
     */
    public float getBannerAdOffset(){
        if (!MY_GAME.preferences.isNoAdsActivated() && isScreenAllowsBannerAds() && MY_GAME.getAdTimer().canShowBannerAds() && MY_GAME.isBannerAdsEnabled() && MY_GAME.googleAdsServices.isBannerAdVisible() && MY_GAME.googleAdsServices.isBannerAdLoaded()){
            return MY_GAME.googleAdsServices.getBannerAdsHeightInPixels()*MY_GAME.viewportUi.getWorldHeight()/Gdx.app.getGraphics().getBackBufferHeight();
        }else{
            return 0f;
        }
    }

    @Override
    public void resize(int width, int height) {
        refreshGroupsLayout();
    }

    public void refreshOrientation(){
        refreshGroupsLayout();
    }

    //back key on android, escape on desktop, both trigger the screen's back action
    private void checkInputs(){

        // checkInputs is called only from this render, so a subclass that overrides render without
        // calling super gets no back-key handling.
        if(Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {

            backAction();
        }
        if (Gdx.app.getType() == Application.ApplicationType.Desktop && Gdx.input.isKeyJustPressed(Input.Keys.ESCAPE)){

            backAction();
        }
    }

    //you can define global what happens when back is pressed in any screen in a single structure.
    public abstract void backAction();

    /**
     * Decides in show whether banners are loaded and shown or hidden, and gates getBannerAdOffset.
     */
    public abstract boolean isScreenAllowsBannerAds();

    /**
     * Null means the batch's default shader.
     */
    public ShaderProgram getDefaultShader(){
        if (MY_GAME.ditheringEnabled){
            return  MY_GAME.ditherShader;
        }else{
            return  null;
        }
    }

    //draw method, that have parameter delta:time elapsed between frames in seconds
    @Override
    public void render(float delta) {
        ScreenUtils.clear(Color.CLEAR);
        MY_GAME.spriteBatchMainStage.setColor(Color.WHITE);

        if (MY_GAME.ditheringEnabled) {
            //---Set up shader: uniforms go to the bound program
            MY_GAME.ditherShader.bind();
            // The blue-noise texture goes on unit 2 so unit 0 stays for the batch's sprite
            // textures; switching back to unit 0 keeps later texture binds from replacing the
            // noise.
            Gdx.gl.glActiveTexture(GL20.GL_TEXTURE2);
            MY_GAME.blueNoise.bind(2);
            MY_GAME.ditherShader.setUniformi("u_blue", 2);
            Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);

            float newBig = 0;
            // dither strength depends on screen density
            float minPPI = Math.min(Gdx.graphics.getPpiX(), Gdx.graphics.getPpiY());
            // Screens under 300 ppi on their less dense axis get strength 0.02, denser ones 0.04,
            // and small is always half of big.
            if (minPPI < 300){
                newBig = 0.02f;
            }
            else{
                newBig = 0.04f;
            }

            MY_GAME.ditherShader.setUniformf("big", newBig);
            MY_GAME.ditherShader.setUniformf("small", newBig/2);
            if (MY_GAME.spriteBatchMainStage.getShader() != MY_GAME.ditherShader){
                MY_GAME.spriteBatchMainStage.setShader(MY_GAME.ditherShader);
            }
        }else{
            MY_GAME.spriteBatchMainStage.setShader(null);
        }

        mainStage.act(delta);
        mainStage.draw();

        checkInputs();
    }

    @Override
    public void show() {
        Gdx.app.log(TAG, "Show");
        enableInputs();
        // addActor first removes each shared actor from the group of the screen that last showed
        // it, so only one screen holds them at a time.
        backgroundGroup.addActor(MY_GAME.background);
        MY_GAME.background.setPosition(0, 0);
        // toBack puts the shared actor beneath this group's other children.
        MY_GAME.background.toBack();
        foregroundGroup.addActor(MY_GAME.foreground);
        MY_GAME.foreground.setPosition(0, 0);
        MY_GAME.foreground.toBack();
        if (isScreenAllowsBannerAds()){
            MY_GAME.tryToLoadBannerAds();
            MY_GAME.tryToShowBannerAds(true);
        }else{
            MY_GAME.tryToHideBannerAds(true);
        }
    }

    @Override
    public void hide() {
        Gdx.app.log(TAG, "Hide");
    }

    @Override
    public void pause() {
        Gdx.app.log(TAG, "Pause");
        MY_GAME.pauseGame();
    }

    @Override
    public void resume() {
        Gdx.app.log(TAG, "Resume");
        MY_GAME.resumeGame();
    }

    @Override
    public void dispose() {
        Gdx.app.log(TAG, "Dispose");
        // Only the two stages are released; the shared background and foreground actors are fields
        // of the game and are not disposed here.
        mainStage.dispose();
        pauseStage.dispose();
    }

    /**
     * Empty login hooks; subclasses override the ones they need.
     */
    public void onLoggedOut() {

    }

    public void onSucceededToLogIn() {

    }

    public void onFailedToLogIn(int code, String msg) {

    }
}
