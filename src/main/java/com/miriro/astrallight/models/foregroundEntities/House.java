/*
 * Draws a house whose window light flickers smoothly and whose chimney emits wind-driven smoke.
 * update samples a random light intensity every tenth of a second, averages the last eight samples
 * into the flicker alpha, and moves and advances the smoke effect. draw tints the house and smoke
 * from the color theme and layers a steady and a flickering copy of the window light over the
 * house.
 */
package com.miriro.astrallight.models.foregroundEntities;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.MathUtils;
import com.miriro.astrallight.MyGame;
import com.miriro.astrallight.utils.Assets;

public class House extends Sprite {
    private MyGame myGame;
    private Sprite lightInsideHouse;
    private Color lightInsideHouseColor = new Color(0xffe15dff);
    private Color lightInsideHouseFlickerColor = new Color(0xffe46eff);
    private ParticleEffect smoke;
    private float[] smokeColor = new float[3];

    private final float LIGHT_MIN_INTENSITY = 0;
    private final float LIGHT_MAX_INTENSITY = 1;
    private final int LIGHT_SMOOTHING = 8;
    /**
     * Circular buffer of the last eight samples with a running sum; it starts at zeros, so the
     * flicker ramps up over the first eight samples.
     */
    private float[] smoothQueue = new float[LIGHT_SMOOTHING];
    private float smoothQueueSum;
    private int smoothQueueIndex = 0;
    private float flickerAlpha = 0;

    private final float UPDATE_COUNTDOWN = 1f / 10;
    private float currentCountdown = 0;

    public House(MyGame myGame) {
        super(myGame.mainAtlas.findRegion(Assets.RegionName.HOUSE.value));

        this.myGame = myGame;

        lightInsideHouse = new Sprite(
            myGame.mainAtlas.findRegion(
                Assets.RegionName.LIGHT_INSIDE_HOUSE.value
            )
        );

        smoke = myGame.assets.manager.get(Assets.HOUSE_SMOKE_EFFECT);
        smoke.reset();

        setOriginCenter();
    }

    /**
     * Only setBounds keeps the light sprite aligned; other position setters move the house alone.
     */
    @Override
    public void setBounds(float x, float y, float width, float height) {
        super.setBounds(x, y, width, height);
        lightInsideHouse.setBounds(x, y, width, height);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        setColor(myGame.dynamicColorTheme.AMBIENT_COLOR);
        super.draw(batch, parentAlpha);

        // Two layers: a steady base light, then the flicker color whose alpha replaces the color's
        // own full alpha.
        lightInsideHouse.setColor(lightInsideHouseColor);
        lightInsideHouse.draw(batch, parentAlpha);

        lightInsideHouse.setColor(lightInsideHouseFlickerColor);
        lightInsideHouse.setAlpha(flickerAlpha);
        lightInsideHouse.draw(batch, parentAlpha);

        smokeColor[0] = myGame.dynamicColorTheme.SMOKE.r;
        smokeColor[1] = myGame.dynamicColorTheme.SMOKE.g;
        smokeColor[2] = myGame.dynamicColorTheme.SMOKE.b;
        // One RGB triple, the tint of a single color stop on the first emitter.
        smoke.getEmitters().first().getTint().setColors(smokeColor);
        smoke.draw(batch);
    }

    public void update(float dt, float windSpeed) {
        // The countdown starts at 0, so the first resample happens on the second call.
        if (currentCountdown < 0) {
            currentCountdown = UPDATE_COUNTDOWN;

            // Do average to smooth flickering
            smoothQueueSum -= smoothQueue[smoothQueueIndex];
            // Swapping the oldest sample out of the sum keeps averaging constant-time; samples
            // summing to 4 give alpha 4 / 8 = 0.5.
            smoothQueue[smoothQueueIndex] = MathUtils.random(LIGHT_MIN_INTENSITY, LIGHT_MAX_INTENSITY);
            smoothQueueSum += smoothQueue[smoothQueueIndex];
            float averageIntensity = smoothQueueSum / (float)LIGHT_SMOOTHING;
            smoothQueueIndex = (smoothQueueIndex + 1) % LIGHT_SMOOTHING;

            flickerAlpha = averageIntensity;
        }

        currentCountdown -= dt;

        // The emitter is re-placed each update at 42% of the width and 97% of the height,
        // following the house.
        smoke.getEmitters().first().setPosition(
            getX() + getWidth() * 0.42f,
            getY() + getHeight() * 0.97f
        );
        smoke.getEmitters().first().getWind().setHigh(windSpeed * 40);
        smoke.update(dt);
    }
}
