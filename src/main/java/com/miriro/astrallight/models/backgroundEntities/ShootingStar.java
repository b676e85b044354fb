/*
 * Animates one reusable shooting-star image. Each launch places it at a point, rotates it to a
 * heading, fades it in, grows it, moves it along that heading, shrinks it and hides it, all
 * through one chained scene2d action. Launches requested while an animation is running are
 * ignored. An altitude factor set from outside dims the star only during draw, so the alpha driven
 * by the actions is left untouched.
 */
package com.miriro.astrallight.models.backgroundEntities;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class ShootingStar extends Image {

    private float currentAlpha;

    private final float SHOOTING_STAR_FADE_IN_RATIO = 0.15f;
    private final float SHOOTING_STAR_MAX_SCALE_X = 0.8f;
    private final float SHOOTING_STAR_MAX_SCALE_Y = 0.5f;

    private float altitudeAlphaEffect;

    public ShootingStar(Drawable drawable) {
        super(drawable);
        altitudeAlphaEffect = 1;
        // Rotation and scaling pivot around this origin, which is also the point placed at the
        // requested coordinates.
        setOrigin(900f,getHeight()/2);
        setVisible(false);
    }

    public void displayShootingStar(float x, float y, float angle, float scale, float distance, float velocity) {
        // One animation at a time; the pending action chain blocks new launches until it has
        // finished.
        if(hasActions()) return;

        setPosition(x - getOriginX(), y - getOriginY());
        setScale(0,0);
        getColor().a = 0f;
        setRotation(angle);

        setVisible(true);
        // For example, distance 2000 at velocity 1000 lasts 2 s, with a 0.3 s fade-in to alpha
        // 0.5. scalingDuration is the time needed to travel the scaled length, so growing and
        // shrinking take as long as the star takes to cover its own length.
        final float duration = distance/velocity;
        final float scalingDuration = getWidth()*scale*SHOOTING_STAR_MAX_SCALE_X/velocity;
        addAction(Actions.sequence(
                Actions.parallel(
                        Actions.sequence(
                                Actions.alpha(1/2f, duration*SHOOTING_STAR_FADE_IN_RATIO)
                        ),
                        Actions.sequence(
                                Actions.scaleTo(scale*SHOOTING_STAR_MAX_SCALE_X, scale*SHOOTING_STAR_MAX_SCALE_Y, scalingDuration),
                                Actions.delay(duration - scalingDuration*2),
                                Actions.scaleTo(0,0, scalingDuration)),
                        Actions.moveBy(MathUtils.cosDeg(getRotation())*distance, MathUtils.sinDeg(getRotation())*distance, duration) ),
                Actions.visible(false
                )));
    }

    public void setAltitudeAlphaEffect(float altitudeEffect) {
        this.altitudeAlphaEffect = MathUtils.clamp(altitudeEffect, 0f,1f);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        currentAlpha = getColor().a;
        // Alpha is multiplied only for this draw and then restored, so the running alpha action is
        // not compounded frame after frame.
        getColor().a *= altitudeAlphaEffect;
        super.draw(batch, parentAlpha);
        getColor().a = currentAlpha;
    }
}
