/*
 * Shows a fading-in headphones image and a spinning loading icon until at least 1.5 seconds have
 * passed and setGameReady(true) has been called, then fades both out while darkening the clear
 * color, disposes its stages and asks the game to switch screens. It replaces the base render,
 * show, pause and resume, so it skips dithering, back-key polling, the shared background actors,
 * banner handling and the game pause calls.
 */
package com.miriro.astrallight.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ColorAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ScreenUtils;
import com.miriro.astrallight.MyGame;
import com.miriro.astrallight.utils.Assets;
import com.miriro.astrallight.utils.themes.UiTheme;

public class LoadingScreen extends BaseScreen {

    private Image headphonesImage;
    final String TAG = getClass().getSimpleName();
    private final float MINIMUM_DISPLAY_TIME = 1.5f;
    private float currentElapsedTime = 0f;
    private boolean disposed;
    private ColorAction bgColorAction;
    private boolean isGameReady = false;
    private boolean transitionOnGoing = false;

    private Image loadingImage;

    public LoadingScreen(MyGame game) {
        // Both ratio sets sum to 1, so the three bands still fill the stage; the center band gets
        // 60% instead of the default 70%.
        super(game, new ScreenProperties.Builder()
                .setBottomGroupRatio(.2f)
                .setCenterGroupRatio(.6f)
                .setTopGroupRatio(.2f)
                .setBottomGroupExtraHeightRatio(.2f)
                .setCenterGroupExtraHeightRatio(.6f)
                .setTopGroupExtraHeightRatio(.2f)
                .build());

        // Not attached to any actor: render steps it by hand only after the transition starts,
        // taking the clear color from dark grey to black over one second.
        bgColorAction = new ColorAction();
        Color darkGrey = new Color(0.05f, 0.05f, 0.05f, 1f);
        bgColorAction.setColor(darkGrey);
        bgColorAction.setEndColor(Color.BLACK);
        bgColorAction.setDuration(1f);
        bgColorAction.setInterpolation(Interpolation.pow3In);

        headphonesImage = new Image(new TextureRegionDrawable(game.loadingAtlas.findRegion(Assets.LoadingRegionName.HEADPHONES.value)));
        headphonesImage.setColor(UiTheme.DARKEN_30);
        // Alpha is zeroed after the tint so the image fades from invisible to full opacity over
        // one second.
        headphonesImage.getColor().a = 0f;
        headphonesImage.addAction(Actions.alpha(1f, 1f, Interpolation.fade));
        headphonesImage.setAlign(Align.center);
        headphonesImage.setOrigin(Align.center);

        loadingImage = new Image(new TextureRegionDrawable(game.loadingAtlas.findRegion(Assets.LoadingRegionName.LOADING_ANIMATION.value)));
        loadingImage.setSize(100,100);
        loadingImage.getColor().a = 0f;
        loadingImage.setAlign(Align.center);
        loadingImage.setOrigin(Align.center);
        loadingImage.addAction(Actions.alpha(0.7f, 0.3f, Interpolation.fade));
        // Turns -360 degrees every two seconds, 180 degrees per second clockwise, with no end.
        loadingImage.addAction(Actions.forever(Actions.rotateBy(-360f, 2f)));

        centerUiGroup.addActor(headphonesImage);
        bottomUiGroup.addActor(loadingImage);
    }

    public void setGameReady(boolean gameReady) {
        isGameReady = gameReady;
    }

    @Override
    public void backAction() {
        if (Gdx.app.getType().equals(Application.ApplicationType.Android)){
            Gdx.app.exit();
        }
    }

    @Override
    public boolean isScreenAllowsBannerAds() {
        return false;
    }

    @Override
    public void render(float delta) {
        ScreenUtils.clear(bgColorAction.getColor());
        mainStage.act(delta);
        mainStage.draw();

        currentElapsedTime += delta;

        // transitionOnGoing makes this block run once; clearActions drops the fade-in if it is
        // still running so it cannot compete with the fade-out.
        if (currentElapsedTime >= MINIMUM_DISPLAY_TIME && isGameReady && !transitionOnGoing){
            transitionOnGoing = true;

            headphonesImage.clearActions();
            headphonesImage.addAction(Actions.sequence(
                    Actions.fadeOut(1.5f, Interpolation.fade),
                    Actions.run(() -> {
                        // dispose runs while disposed is still false, so the stages are released
                        // here; setting the flag afterwards turns any later dispose call into a
                        // no-op.
                        dispose();
                        disposed = true;
                        MY_GAME.transitionFromLoadingScreenToGame();
                    }
            )));

            loadingImage.addAction(Actions.fadeOut(1.5f, Interpolation.fade));
        }

        if (transitionOnGoing){
            bgColorAction.act(delta);
        }
    }

    @Override
    public void refreshOrientation() {
        super.refreshOrientation();
        // Positions are in each image's own band: the headphones center sits at 60% of the center
        // band's height, and the loading icon's top edge meets the top of the bottom band.
        headphonesImage.setPosition(centerUiGroup.getWidth() / 2, centerUiGroup.getHeight() * 0.6f, Align.center);
        loadingImage.setPosition(centerUiGroup.getWidth() / 2, bottomUiGroup.getHeight(), Align.top);
    }

    @Override
    public void resize(int width, int height) {
        refreshGroupsLayout();
    }

    @Override
    public void show() {
        Gdx.app.log(TAG, "Show");
        enableInputs();
    }

    @Override
    public void hide() {
        Gdx.app.log(TAG, "Hide");
    }

    @Override
    public void pause() {
        Gdx.app.log(TAG, "Pause");
    }

    @Override
    public void resume() {
        Gdx.app.log(TAG, "Resume");
    }

    @Override
    public void dispose() {
        if (!disposed){
            super.dispose();
        }
    }
}
