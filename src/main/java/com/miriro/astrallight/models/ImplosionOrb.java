/*
 * Shows an orb made of a particle effect, a center image and a glow, all centered in an inner
 * group that is scaled and faded as one unit. resetToDefault hides the orb. implode shows it and
 * grows the inner group to a given scale, either at once or after a short delay. explode removes
 * the particles, fades the group out and lights a flash at the orb's center. A separate trail
 * particle effect is drawn behind the orb after startTrailEffect. updateTrailEffect shapes the
 * trail each tick, and showTrailEffect or hideTrailEffect chooses whether it follows the orb or is
 * parked off screen.
 */
package com.miriro.astrallight.models;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ParticleEffectActor;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.astrallight.MyGame;
import com.miriro.astrallight.utils.Assets;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

// this orb's origin is at its center.
public class ImplosionOrb extends Group {

    private MyGame myGame;

    private Image implosionImage;
    private Image implosionImageGlow;
    private ParticleEffectActor implosionParticleEffectActor;
    private boolean isTrailEffectShowing = false;    // whether the trail follows the orb or is moved off screen
    private boolean isTrailEffectUpdating = false;  // flag representing whether to even show or update effect (only during intro anim)
    private ParticleEffect trailEffect;
    /**
     * Tint buffer for the trail emitter; only the first three entries are written, from the
     * theme's implosion color.
     */
    private float[] trailEffectColor = new float[4];

    private Group orbGroup; // contains all of the orb-related actors. all parts of the orb share the same center position

    public ImplosionOrb(MyGame myGame){
        this.myGame = myGame;

        setTouchable(Touchable.disabled);

        implosionImage = new Image(new TextureRegionDrawable(myGame.mainAtlas.findRegion(Assets.RegionName.IMPLOSION_IMAGE.value)), Scaling.fit);
        implosionImage.setSize(75f*2f, 75f*2f);
        implosionImage.setOrigin(Align.center);

        // With GL_DST_COLOR, GL_ONE blending, the glow's color is multiplied by what is already
        // drawn and added on top, so it brightens the scene beneath it. The standard alpha blend
        // is restored afterwards so later actors draw normally.
        implosionImageGlow = new Image(new TextureRegionDrawable(myGame.mainAtlas.findRegion(Assets.RegionName.GLOW.value)), Scaling.fit) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                batch.setBlendFunction(GL20.GL_DST_COLOR, GL20.GL_ONE);   // change blend fn to make it look more like a glow effect
                super.draw(batch, parentAlpha);
                batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA); // change back to normal
            }
        };
        implosionImageGlow.setSize(600f, 600f);
        implosionImageGlow.setOrigin(Align.center);

        implosionParticleEffectActor = new ParticleEffectActor(myGame.assets.manager.get(Assets.IMPLOSION_ORB_PARTICLE_EFFECT), true);
        implosionParticleEffectActor.setOrigin(Align.center);
        implosionParticleEffectActor.start();
        implosionParticleEffectActor.setScale(0.44f);

        trailEffect = myGame.assets.manager.get(Assets.ORB_INTRO_ANIMATION_TRAIL_PARTICLE_EFFECT);

        orbGroup = new Group();
        // The inner group takes the glow's 600 by 600 size, the largest part. Every child is
        // centered at its middle, so scaling the group about its center origin keeps all parts
        // concentric.
        orbGroup.setSize(implosionImageGlow.getWidth(), implosionImageGlow.getHeight());
        orbGroup.setOrigin(Align.center);
        // Children draw in the order they are added, so the particles sit lowest and the glow sits
        // on top.
        orbGroup.addActor(implosionParticleEffectActor);    // order matters
        orbGroup.addActor(implosionImage);
        orbGroup.addActor(implosionImageGlow);

        implosionImage.setPosition(orbGroup.getWidth()/2f, orbGroup.getHeight()/2f, Align.center);
        implosionImageGlow.setPosition(orbGroup.getWidth()/2f, orbGroup.getHeight()/2f, Align.center);
        implosionParticleEffectActor.setPosition(orbGroup.getWidth()/2f, orbGroup.getHeight()/2f, Align.center);

        // The orb has the same size as the inner group, so getX(Align.center) on it gives the
        // shared center used by the trail and the explosion light.
        this.setSize(implosionImageGlow.getWidth(), implosionImageGlow.getHeight());
        addActor(orbGroup);

        resetToDefault();
    }

    /**
     * Hides the orb and restores the inner group to full scale, opacity and visibility, undoing
     * what explode leaves behind.
     */
    public void resetToDefault(){
        this.clearActions();
        this.setVisible(false);
        this.setOrigin(Align.center);

        orbGroup.clearActions();
        orbGroup.setScale(1f);
        orbGroup.getColor().a = 1f;
        orbGroup.setVisible(true);
        implosionParticleEffectActor.setVisible(true);
    }

    public void implode(boolean instant, float scale){ // instant: no animation

        this.clearActions();
        this.setVisible(true);

        orbGroup.clearActions();
        orbGroup.setVisible(true);
        implosionParticleEffectActor.setVisible(true);

        // The glow is recolored on each implode so it follows the current theme color.
        implosionImageGlow.setColor(myGame.dynamicColorTheme.CLUSTER_IMPLOSION);

        if(instant){
            // Alpha is forced to 1 because a previous explode fades the group to 0.
            orbGroup.getColor().a = 1f;
            orbGroup.setScale(scale);
        } else {
            // The group starts at zero scale and waits 0.35 s. It then grows to the target over
            // 0.4 s on a fast-start curve, while fading toward full opacity during the first 0.2
            // s.
            orbGroup.setScale(0f);
            orbGroup.addAction(sequence(delay(0.35f), parallel(
                    scaleTo(scale, scale, 0.4f, Interpolation.pow3Out),
                    fadeIn(0.2f, Interpolation.fade)))
            );
        }

    }

    /**
     * The orb itself stays visible. Its inner group fades over 0.1 s and is then hidden, while the
     * particles vanish at once.
     */
    public void explode(){
        this.clearActions();

        orbGroup.clearActions();

        implosionParticleEffectActor.setVisible(false);
        orbGroup.addAction(sequence(fadeOut(0.1f, Interpolation.pow3Out), visible(false)));
        // The flash is placed at the orb's center in its parent's coordinates.
        myGame.foreground.getLightController().lightenOrbExplode(getX(Align.center), getY(Align.center));
    }

    /**
     * Turns on trail drawing and resets the effect so it starts fresh.
     */
    public void startTrailEffect(){
        isTrailEffectUpdating = true;
        trailEffect.reset();
    }

    public void updateTrailEffect(float velocity, float orbPosition){ // call every tick of animation timer as long as updating
        trailEffectColor[0] = myGame.dynamicColorTheme.CLUSTER_IMPLOSION.r;
        trailEffectColor[1] = myGame.dynamicColorTheme.CLUSTER_IMPLOSION.g;
        trailEffectColor[2] = myGame.dynamicColorTheme.CLUSTER_IMPLOSION.b;
        trailEffect.getEmitters().first().getTint().setColors(trailEffectColor);

        // Example: velocity 2000 gives a factor of 0.5, so x scale spans 15 to 75 and peak
        // transparency is 0.5. Once orbPosition passes 0.5 the factor is forced to 1, giving 20 to
        // 100 and 0.8.
        float velocityFactor = MathUtils.clamp(velocity/4000f, 0f, 1f);
        if(orbPosition > 0.5){
            velocityFactor = 1f;
        }

        trailEffect.getEmitters().first().getXScale().setLow((0.5f + 0.5f*velocityFactor)*20f);
        trailEffect.getEmitters().first().getXScale().setHigh((0.5f + 0.5f*velocityFactor)*100f);
        trailEffect.getEmitters().first().getTransparency().setHigh((0.2f + 0.6f*velocityFactor));
    }

    public void showTrailEffect(){
        isTrailEffectShowing = true;
    }

    public void hideTrailEffect(){
        isTrailEffectShowing = false;
    }

    private void drawTrail(Batch batch, float parentAlpha){
        trailEffect.getEmitters().first().setPosition(this.getX(Align.center), this.getY(Align.center));

        if(isTrailEffectShowing){
            trailEffect.getEmitters().first().setPosition(this.getX(Align.center), this.getY(Align.center));
        } else {
            // While hidden, the emitter keeps updating but is placed at minus the screen size, so
            // new particles appear off screen.
            trailEffect.getEmitters().first().setPosition(-1 * Gdx.graphics.getWidth(), -1 * Gdx.graphics.getHeight());
        }

        // The effect advances by the frame's graphics delta, not by the actor delta, and only when
        // this draw runs.
        trailEffect.update(Gdx.graphics.getDeltaTime());
        trailEffect.draw(batch);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The trail is drawn before the children so it appears behind the orb.
        if(isTrailEffectUpdating && Gdx.graphics.getBackBufferWidth() != 0){ // skip the trail while the back buffer has no size
            drawTrail(batch, parentAlpha);
        }

        super.draw(batch, parentAlpha);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
    }

}
