/*
 * Draws brightening light effects over the UI viewport: two halo glows that grow and fade through
 * scene2d Actions, a full-area gradient overlay, and a full-screen or circular flash sprite. Every
 * frame, act runs the halo Actions, then advances the flash and the gradient with elapsed timers
 * kept by hand. draw renders the halos as children before the gradient and the flash. All effects
 * use the blend GL_DST_COLOR, GL_ONE, where output = dst*src + dst, so a black tint leaves the
 * frame unchanged and white doubles it; fading to black therefore fades an effect out.
 * resetToDefault returns every effect to that black, idle state.
 */
package com.miriro.astrallight.models.foregroundEntities;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.astrallight.MyGame;
import com.miriro.astrallight.utils.Assets;

public class LightController extends Group {

    private MyGame myGame;
    /**
     * Shared by brightenAll and brightenCircular, which swap its region and size; updateBrightener
     * sets its gray level and alpha.
     */
    private Sprite brightener;


    private Image levelCompleteHaloGlow;
    private Image orbExplosionHaloGlow;

    private Sprite levelCompleteGradient;

    /**
     * Chooses which branch of updateLevelCompleteGradient runs; startAlpha and endAlpha are
     * captured whenever the direction is set.
     */
    private boolean levelCompleteGradientFadingIn;
    private float gradientElapsed;
    private float startAlpha;
    private float endAlpha;
    /**
     * Current overlay level from 0 to 1. It is used as the RGB gray of the gradient and, while
     * fading in, as the fraction of the group size the overlay covers.
     */
    private float gradientAlpha;

    private final float MAX_BRIGHTNESS = 1f;
    private final float BRIGHTENER_IN_TIME_CIRCULAR = 2f;
    private final float BRIGHTENER_IN_TIME = 0.8f;
    private final Interpolation BRIGTHENER_IN_INTERPOLATION = Interpolation.pow3Out;
    /**
     * Length of the current flash's rise phase: 0.8 s when set by brightenAll, 2 s when set by
     * brightenCircular.
     */
    private float brigthenerInTime;
    private float brightenerInElapsed = 0f;

    private final float BRIGHTENER_OUT_TIME = 3f;
    private final Interpolation BRIGTHENER_OUT_INTERPOLATION = Interpolation.fade;
    private float brightenerOutElapsed = 0f;

    private final float GRADIENT_FADE_IN_DURATION = 3f;
    private final Interpolation GRADIENT_FADE_IN_INTERPOLATION = Interpolation.exp10Out;
    private final float GRADIENT_FADE_OUT_DURATION = 4.5f;
    private final Interpolation GRADIENT_FADE_OUT_INTERPOLATION = Interpolation.pow4Out;

    private boolean brightenOnGoing;
    private boolean brightenCircular;

    public LightController(MyGame myGame) {
        super();
        this.myGame = myGame;
        // With transform off, the group draws its children without applying its own rotation or
        // scale matrix. Input is disabled so touches pass through the effects.
        setTransform(false);
        setTouchable(Touchable.disabled);

        brightener = new Sprite(myGame.mainAtlas.findRegion(Assets.RegionName.UNIT_PIXEL.value));

        // Each halo wraps its draw in the brightening blend and then restores the default blend,
        // so siblings drawn afterwards use normal alpha blending.
        levelCompleteHaloGlow = new Image(new TextureRegionDrawable(myGame.mainAtlas.findRegion(Assets.RegionName.HALO_GLOW.value)), Scaling.fit) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                batch.setBlendFunction(GL20.GL_DST_COLOR, GL20.GL_ONE);
                super.draw(batch, parentAlpha);
                batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA); // Restore default blend function
            }
        };
        orbExplosionHaloGlow = new Image(new TextureRegionDrawable(myGame.mainAtlas.findRegion(Assets.RegionName.HALO_GLOW.value)), Scaling.fit) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                batch.setBlendFunction(GL20.GL_DST_COLOR, GL20.GL_ONE);
                super.draw(batch, parentAlpha);
                batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA); // Restore default blend function
            }
        };

        levelCompleteGradient = new Sprite(myGame.mainAtlas.findRegion(Assets.RegionName.LEVEL_COMPLETE_GRADIENT_PURPLE.value));
        levelCompleteGradient.setOriginCenter();

        resetToDefault();
    }


    /**
     * Black sprites add nothing under the brightening blend. The halos are hidden and their
     * pending Actions dropped, and their origins are recentered so later scaling grows from the
     * middle.
     */
    public void resetToDefault() {
        brightener.setColor(Color.BLACK);
        brightenOnGoing = false;
        brightenCircular = false;
        brightenerInElapsed = 0f;
        brightenerOutElapsed = 0f;
        gradientAlpha = 0f;
        gradientElapsed = 0f;
        levelCompleteGradientFadingIn = false;
        levelCompleteGradient.setColor(Color.BLACK);
        levelCompleteHaloGlow.clearActions();
        levelCompleteHaloGlow.setVisible(false);
        levelCompleteHaloGlow.setOrigin(Align.center);

        orbExplosionHaloGlow.clearActions();
        orbExplosionHaloGlow.setVisible(false);
        orbExplosionHaloGlow.setOrigin(Align.center);
    }

    public void lightenLevelComplete(float screenX, float screenY) {
        float GRADIENT_DURATION = 3f;
        float END_SIZE = 4f;
        // The target diameter is four times the smaller viewport side: for a 480 by 800 viewport
        // that is 1920, and a halo 256 wide gets scale 7.5.
        float explosionRadius = Math.min(myGame.viewportUi.getWorldWidth(), myGame.viewportUi.getWorldHeight()) * END_SIZE;
        float scale = explosionRadius / levelCompleteHaloGlow.getWidth();
        levelCompleteHaloGlow.setPosition(screenX, screenY, Align.center);
        levelCompleteHaloGlow.setColor(Color.WHITE);
        levelCompleteHaloGlow.clearActions();
        levelCompleteHaloGlow.setVisible(true);
        // Starting white at scale 0, the parallel Actions grow the halo and tint it to black over
        // 3 s. It is not hidden afterwards; resetToDefault hides it.
        levelCompleteHaloGlow.setScale(0f);
        levelCompleteHaloGlow.addAction(Actions.parallel(
                Actions.color(Color.BLACK, GRADIENT_DURATION, Interpolation.exp10Out),
                Actions.scaleTo(scale, scale, GRADIENT_DURATION, Interpolation.exp10Out)
        ));
        addActor(levelCompleteHaloGlow);
        fadeInGradientOverlay();
    }

    public void fadeOutGradientOverlay() {
        // Starting from the current gradientAlpha lets a fade reverse midway without a jump.
        levelCompleteGradientFadingIn = false;
        startAlpha = gradientAlpha;
        endAlpha = 0f;
        gradientElapsed = 0f;
    }

    public void fadeInGradientOverlay() {
        // Targets full brightness from wherever the level currently is.
        levelCompleteGradientFadingIn = true;
        startAlpha = gradientAlpha;
        endAlpha = MAX_BRIGHTNESS;
        gradientElapsed = 0f;
    }

    public void lightenOrbExplode(float screenX, float screenY) {
        orbExplosionHaloGlow.clearActions();
        orbExplosionHaloGlow.setPosition(screenX, screenY, Align.center);
        orbExplosionHaloGlow.setColor(Color.WHITE);
        orbExplosionHaloGlow.setVisible(true);
        orbExplosionHaloGlow.setScale(0f);
        // Uses the same diameter rule as the level-complete halo, but runs over 6 s. A delayed
        // hide makes the halo invisible once the fade ends, so act stops rotating it.
        float orbExplodeDuration = 6f;
        float endScale = 4f;
        float explosionRadius = Math.min(myGame.viewportUi.getWorldWidth(), myGame.viewportUi.getWorldHeight()) * endScale;
        float scale = explosionRadius / orbExplosionHaloGlow.getWidth();
        orbExplosionHaloGlow.addAction(Actions.parallel(
                Actions.color(Color.BLACK, orbExplodeDuration, Interpolation.exp10Out),
                Actions.scaleTo(scale, scale, orbExplodeDuration, Interpolation.exp10Out),
                Actions.delay(orbExplodeDuration, Actions.hide())
        ));
        addActor(orbExplosionHaloGlow);
    }

    public void brightenAll() {
        // The region is set again because brightenCircular swaps this shared sprite to the glow
        // texture.
        brightener.setRegion(myGame.mainAtlas.findRegion(Assets.RegionName.UNIT_PIXEL.value));
        brightener.setSize(myGame.viewportUi.getWorldWidth(), myGame.viewportUi.getWorldHeight());
        brightener.setCenter(myGame.viewportUi.getWorldWidth() / 2f, myGame.viewportUi.getWorldHeight() / 2f);

        brightener.setColor(Color.BLACK);
        brightenCircular = false;
        brightenOnGoing = true;
        brigthenerInTime = BRIGHTENER_IN_TIME;
        brightenerInElapsed = 0f;
        brightenerOutElapsed = 0f;
    }


    public void brightenCircular() {
        brightener.setRegion(myGame.mainAtlas.findRegion(Assets.RegionName.GLOW.value));
        // This starting size is replaced on the first update, where the radius follows the rise
        // level.
        brightener.setSize(5f, 5f);
        brightener.setCenter(myGame.viewportUi.getWorldWidth() / 2f, myGame.viewportUi.getWorldHeight() / 2f);

        brightener.setColor(Color.BLACK);
        brightenCircular = true;
        brightenOnGoing = true;
        brigthenerInTime = BRIGHTENER_IN_TIME_CIRCULAR;
        brightenerInElapsed = 0f;
        brightenerOutElapsed = 0f;
    }


    @Override
    public void act(float delta) {
        super.act(delta);
        updateBrightener(delta);
        updateLevelCompleteGradient(delta);

        // While visible, each halo gets a new random angle every frame.
        if (orbExplosionHaloGlow.isVisible()) orbExplosionHaloGlow.setRotation(MathUtils.random() * 360f);
        if (levelCompleteHaloGlow.isVisible()) levelCompleteHaloGlow.setRotation(MathUtils.random() * 360f);
    }

    private void updateLevelCompleteGradient(float delta) {
        if (levelCompleteGradientFadingIn) {
            // Once the level reaches 1, the overlay holds full white at full group size. Otherwise
            // the interpolation runs before gradientElapsed grows, so the first frame after
            // fadeInGradientOverlay shows startAlpha.
            if (gradientAlpha >= 1f) {
                levelCompleteGradient.setColor(1f, 1f, 1f, 1f);
                levelCompleteGradient.setSize(getWidth(), getHeight());
            } else {
                // exp10Out rises fast: starting from 0, halfway through (1.5 of 3 s) the level is
                // already about 0.97. The overlay is sized by the same factor.
                gradientAlpha = startAlpha + (endAlpha - startAlpha) * GRADIENT_FADE_IN_INTERPOLATION.apply(gradientElapsed / GRADIENT_FADE_IN_DURATION);
                levelCompleteGradient.setColor(gradientAlpha, gradientAlpha, gradientAlpha, 1f);
                levelCompleteGradient.setSize(getWidth() * gradientAlpha, getHeight() * gradientAlpha);
                gradientElapsed += delta;
            }
        } else {
            // At 0 the overlay is black and zero-sized, which is also its state after
            // resetToDefault.
            if (gradientAlpha <= 0f) {
                levelCompleteGradient.setColor(0f, 0f, 0f, 1f);
                levelCompleteGradient.setSize(0f, 0f);
            } else {
                // pow4Out eases from startAlpha toward 0 over 4.5 s. The size is left as it was,
                // so the overlay dims without shrinking.
                gradientAlpha = startAlpha + (endAlpha - startAlpha) * GRADIENT_FADE_OUT_INTERPOLATION.apply(gradientElapsed / GRADIENT_FADE_OUT_DURATION);
                levelCompleteGradient.setColor(gradientAlpha, gradientAlpha, gradientAlpha, 1f);
                gradientElapsed += delta;
            }
        }

        // Recentered every frame because its size can change from frame to frame.
        levelCompleteGradient.setCenter(getWidth() / 2f, getHeight() / 2f);
    }

    private void updateBrightener(float delta) {
        if (brightenOnGoing) {
            // Rise phase: pow3Out of elapsed over rise time gives one level used for RGB and alpha
            // alike; at 0.4 of 0.8 s it is 1 - 0.5^3 = 0.875.
            if (brightenerInElapsed < brigthenerInTime) {
                float alpha = BRIGTHENER_IN_INTERPOLATION.apply(brightenerInElapsed / brigthenerInTime) * MAX_BRIGHTNESS;
                brightener.setColor(alpha, alpha, alpha, alpha);
                brightenerInElapsed += delta;
                if (brightenCircular) {
                    // In circular mode the glow grows with the level up to twice the larger
                    // viewport side and stays centered, e.g. 0.875 * 800 * 2 = 1400 on a 480 by
                    // 800 viewport.
                    float radius = alpha * Math.max(myGame.viewportUi.getWorldWidth(), myGame.viewportUi.getWorldHeight()) * 2f;
                    brightener.setSize(radius, radius);
                    brightener.setCenter(myGame.viewportUi.getWorldWidth() / 2f, myGame.viewportUi.getWorldHeight() / 2f);
                }
            } else {
                // Fall phase: the level starts from 1 and eases down with fade over 3 s. When it
                // ends, the flash stops and turns black, so draw skips it.
                float alpha = (1f - BRIGTHENER_OUT_INTERPOLATION.apply(brightenerOutElapsed / BRIGHTENER_OUT_TIME)) * MAX_BRIGHTNESS;
                brightener.setColor(alpha, alpha, alpha, alpha);
                brightenerOutElapsed += delta;
                if (brightenerOutElapsed >= BRIGHTENER_OUT_TIME) {
                    brightenOnGoing = false;
                    brightener.setColor(Color.BLACK);
                }
            }
        }
    }

    public void draw(Batch batch, float parentAlpha) {
        // The halo children draw first with their own blend. The gradient is drawn every frame,
        // since black leaves the frame unchanged, while the flash draws only while it is active.
        super.draw(batch, parentAlpha);
        batch.setBlendFunction(GL20.GL_DST_COLOR, GL20.GL_ONE);
        levelCompleteGradient.draw(batch);
        if (brightenOnGoing) brightener.draw(batch);
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA); // Restore default blend function
    }


}
