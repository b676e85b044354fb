/*
 * Spawns ripple sprites at random points in the upper half of an elliptical lake. Each ripple
 * drifts downward, growing and fading in step with its distance from the ellipse's top, and goes
 * back to a pool when its lifespan runs out. New ripples appear only after resume(), but existing
 * ones are updated on every call. disable() hides ripples from draw without stopping them.
 * setLakeArea refits live ripples to a new ellipse, and each Ripple reads the spawner's lakeArea
 * and tint directly.
 */
package com.miriro.astrallight.models.foregroundEntities;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Ellipse;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.miriro.astrallight.utils.Assets;

import java.util.Iterator;

public class WaterRippleSpawner {
    private TextureAtlas atlas;

    private boolean running;
    private float currentTimer;
    private float spawnRate;
    private boolean enabled;

    private Ellipse lakeArea;

    public void setTint(Color color) {
        tint.set(color);
    }

    private Color tint;

    private Pool<Ripple> ripplePool;
    private Array<Ripple> ripples;
    private TextureRegion rippleTexture;

    public WaterRippleSpawner(float spawnsPerSecond, TextureAtlas atlas) {
        this.atlas = atlas;
        // Seconds between spawns: 2 spawns per second gives 0.5.
        spawnRate = 1f/spawnsPerSecond;
        lakeArea = new Ellipse();
        ripples = new Array<Ripple>();
        tint = new Color(1f, 1f, 1f, 1f);

        rippleTexture = atlas.findRegion(Assets.RegionName.WATER_RIPPLE.value);

        ripplePool = new Pool<Ripple>(50) {
            @Override
            protected Ripple newObject() {
                return new Ripple(rippleTexture);
            }
        };

        enabled = true;
    }

    public void resume() {
        running = true;
    }

    public void draw(Batch batch, float parentAlpha) {
        if (enabled) {
            for (Ripple ripple : ripples) {
                ripple.draw(batch, parentAlpha);
            }
        }
    }

    public void update(float delta) {
        if (running) {
            currentTimer -= delta;

            // currentTimer starts at 0, so the first update after resume spawns at once; at most
            // one ripple is spawned per call, however large delta is.
            if (currentTimer < 0) {
                currentTimer = spawnRate;
                Ripple ripple = ripplePool.obtain();

                //Set a ripple location
                float rippleX;
                float rippleY;
                // Rejection sampling: x spans the full width, y runs from the center up to the
                // top, and points outside the ellipse are drawn again; this expects setLakeArea to
                // have given the ellipse a positive size.
                do {
                    rippleX = lakeArea.x - lakeArea.width/2 + MathUtils.random() * lakeArea.width;
                    rippleY = lakeArea.y + MathUtils.random() * lakeArea.height/2;
                } while(!lakeArea.contains(rippleX, rippleY));

                ripple.setCenter(rippleX, rippleY);
                // Pooled ripples keep their old state, so the alpha, the life counter and every
                // parameter below are set again before reuse.
                ripple.reset();

                // Lifespan is 22.5 to 45 seconds, peak opacity 0.425 to 0.85, width 161 to 230,
                // height 14.4 to 24 and speed 3.5 to 5.
                ripple.setLifespan((0.5f + 0.5f * MathUtils.random()) * 45f);
                ripple.setMaxOpacity((0.5f + 0.5f * MathUtils.random()) * 0.85f);
                ripple.setMaxSizeX((0.7f + 0.3f * MathUtils.random()) * 230f);
                ripple.setMaxSizeY((0.6f + 0.4f * MathUtils.random()) * 24f);
                ripple.setMaxVelocity((0.7f + 0.3f * MathUtils.random()) * 5f);
                // sinDeg(270) is -1, so ripples move down, away from the ellipse's top.
                ripple.setDirection(270f);
                ripples.add(ripple);
            }
        }

        updateRipples(delta);
    }

    private void updateRipples(float delta) {
        Iterator<Ripple> it = ripples.iterator();
        while (it.hasNext()) {
            Ripple ripple = it.next();
            ripple.update(delta);

            // A ripple whose lifeSpent exactly equals its lifespan is neither updated nor removed
            // until the next frame pushes it past.
            if (ripple.getLifeSpent() > ripple.getLifespan()) {
                ripplePool.free(ripple);
                it.remove();
            }
        }
    }

    /**
     * Drops active ripples without freeing them, so the pool creates new ones later.
     */
    public void clear() {
        ripples.clear();
    }

    public void disable() {
        enabled = false;
    }

    public void enable() {
        enabled = true;
    }

    public void setLakeArea(float centerX, float centerY, float width, float height) {
        // Each ripple's offset from the old center is scaled by the size ratio, then shifted by
        // the move of the center: with old center x 100 and width 200, and new center x 110 and
        // width 400, x 150 becomes 100 + 50 * 2 + 10 = 210.
        float offsetX = centerX - lakeArea.x;
        float offsetY = centerY - lakeArea.y;
        float adjustWidth = width / lakeArea.width;
        float adjustHeight = height / lakeArea.height;

        //Adjust ripples
        for (Ripple ripple : ripples) {
            float rippleX = ripple.getX() - lakeArea.x;
            float rippleY = ripple.getY();
            ripple.setPosition(lakeArea.x + rippleX * adjustWidth, lakeArea.y + (rippleY - lakeArea.y) * adjustHeight);
            ripple.setPosition(ripple.getX() + offsetX, ripple.getY() + offsetY);
        }

        lakeArea.set(centerX, centerY, width, height);
    }

    public Ellipse getLakeArea() {
        return lakeArea;
    }

    public class Ripple extends Sprite {
        private float lifespan;
        private float lifeSpent;
        private float maxSizeX;
        private float maxSizeY;
        private float maxVelocity;
        private float direction;
        private float maxOpacity;

        public Ripple(TextureRegion region) {
            super(region);
            setOriginCenter();
        }

        //Should be called before starting a ripple
        public void reset() {
            setAlpha(0f);
            lifeSpent = 0f;
        }

        public void update(float delta) {
            // Reapplies the tint's color each frame; its alpha is overwritten below.
            setColor(tint);

            lifeSpent += delta;
            if (lifeSpent < lifespan) {
                float centerY = lakeArea.y + lakeArea.height / 2;
                // Distance from lakeArea.y + height/2, the ellipse's top, as a fraction of the
                // ellipse's height.
                float progress = Math.abs(getY() - centerY) / lakeArea.height;
                float linearSlope = Interpolation.linear.apply(progress);
                float exponentialSlope = Interpolation.pow2In.apply(progress);

                // Fades in over the first third of the lifespan and out over the last third: for
                // 30 seconds, in until 9.9 and out from 19.8.
                if (lifeSpent < (lifespan * 0.33f)) {
                    float localProgress = lifeSpent / (lifespan * 0.33f);
                    setAlpha(maxOpacity * Interpolation.fade.apply(localProgress));
                }
                else if (lifeSpent > (lifespan * 0.66f)) {
                    float localProgress = (lifeSpent - (lifespan * 0.66f)) / (lifespan * 0.33f);
                    setAlpha(maxOpacity * Interpolation.fade.apply(1f - localProgress));
                }
                else {
                    setAlpha(maxOpacity);
                }


                //Adjust transparency and size from distance from center.
                setAlpha(getColor().a * exponentialSlope);
                float velocity = maxVelocity * linearSlope;

                setBounds(getX(), getY() + velocity * MathUtils.sinDeg(direction) * delta,
                        maxSizeX * (0.3f + 0.7f * exponentialSlope),
                        maxSizeY * (0.5f + 0.5f * exponentialSlope));
            }
        }

        public void setMaxSizeX(float maxSizeX) {
            this.maxSizeX = maxSizeX;
        }

        public void setMaxSizeY(float maxSizeY) {
            this.maxSizeY = maxSizeY;
        }

        public void setMaxOpacity(float maxOpacity) {
            this.maxOpacity = maxOpacity;
        }

        public float getLifespan() {
            return lifespan;
        }

        public void setLifespan(float lifespan) {
            this.lifespan = lifespan;
        }

        public float getLifeSpent() {
            return lifeSpent;
        }

        public void setDirection(float direction) {
            this.direction = direction;
        }

        public void setMaxVelocity(float maxVelocity) {
            this.maxVelocity = maxVelocity;
        }
    }
}
