/*
 * Spawns snowflakes from a pool at a fixed interval inside a spawn area. Each flake gets a random
 * depth that sets its opacity, size and speed. Each update moves the flakes with jitter and wind
 * until they drop below a despawn line. Flakes are split into a front list and a behind list by
 * depth, exposed through two getters. Spawning waits for resume, but update still moves existing
 * flakes while stopped.
 */
package com.miriro.astrallight.models.foregroundEntities;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.miriro.astrallight.utils.Assets;

import java.util.Iterator;

public class SnowflakeSpawner {

    /**
     * Countdown to the next spawn. It starts at 0, so the first running update spawns at once.
     */
    private float currentTimer;
    private float spawnRate;
    /**
     * Flakes whose y falls below this are freed; it stays 0 until setDespawnThreshold is called.
     */
    private float despawnThreshold;

    private Array<Snowflake> frontForeground;
    private Array<Snowflake> behindForeground;
    private Rectangle spawnArea;
    private Color tint;

    private boolean running;

    private TextureAtlas atlas;
    private TextureRegion[] snowflakeTextures = new TextureRegion[4];
    private Pool<Snowflake> snowflakePool;

    public SnowflakeSpawner(float spawnsPerSecond, TextureAtlas atlas) {
        this.atlas = atlas;

        // Seconds between spawns, e.g. 20 per second gives 0.05 s. A rate of 0 gives infinity, so
        // no more flakes spawn after the first.
        spawnRate = 1f / spawnsPerSecond;
        frontForeground = new Array<>();
        behindForeground = new Array<>();
        spawnArea = new Rectangle();

        tint = new Color(1f, 1f, 1f, 1f);

        snowflakeTextures[0] = atlas.findRegion(Assets.RegionName.SNOWFLAKE1.value);
        snowflakeTextures[1] = atlas.findRegion(Assets.RegionName.SNOWFLAKE2.value);
        snowflakeTextures[2] = atlas.findRegion(Assets.RegionName.SNOWFLAKE3.value);
        snowflakeTextures[3] = atlas.findRegion(Assets.RegionName.SNOWFLAKE4.value);

        // Each new flake picks one of the four textures at creation and keeps it when reused.
        // Freed flakes are not reset, so update overwrites every spawn property.
        snowflakePool = new Pool<Snowflake>(200) {
            @Override
            protected Snowflake newObject() {
                return new Snowflake(snowflakeTextures[MathUtils.random(3)]);
            }
        };
    }

    public void setTint(Color color) {
        tint.set(color);
    }

    public void resume() {
        running = true;
    }

    public void stop() {
        running = false;
    }

    public void update(float deltaSeconds, float windForceNormalized) {
        if (running) {
            currentTimer -= deltaSeconds;
            if (currentTimer < 0f) {
                // The timer is reset rather than carried over, so at most one flake spawns per
                // call and leftover time is dropped.
                currentTimer = spawnRate;

                Snowflake snowflake = snowflakePool.obtain();

                snowflake.setCenter(spawnArea.getX() + spawnArea.getWidth() * MathUtils.random(), spawnArea.getY() + spawnArea.getHeight() * MathUtils.random());
                // A higher d makes a flake nearer. With d = 0.8 and each other random at 0.5:
                // alpha is 0.1 + 0.2 + 0.4 = 0.7, scale is (0.2 + 0.2 + 0.4) * 0.65 = 0.52, speed
                // is 0.7 * 180 = 126 per second, and stored distance is 0.2.
                float distance = MathUtils.random();
                snowflake.setDistance(1f - distance);
                snowflake.setAlpha((0.1f + MathUtils.random() * 0.4f + distance * 0.5f) * 1f);
                snowflake.setScale((0.2f + MathUtils.random() * 0.4f + distance * 0.5f) * 0.65f);
                snowflake.setVelocity((0.1f + MathUtils.random() * 0.4f + distance * 0.5f) * 180f);
                snowflake.setRotation(360f * MathUtils.random());
                snowflake.setRotationVelocity(2f * MathUtils.random());
                // 270 degrees is straight down: cosDeg gives 0 and sinDeg gives -1.
                snowflake.setDirection(270f);
                snowflake.setWindEffect(0.3f + MathUtils.random() * 0.7f);

                // Far flakes, with stored distance above 0.5, go to the behind list.
                if (snowflake.getDistance() > 0.5f) {
                    behindForeground.add(snowflake);
                } else {
                    frontForeground.add(snowflake);
                }
            }
        }

        updateSnowflakes(frontForeground,windForceNormalized, deltaSeconds);
        updateSnowflakes(behindForeground,windForceNormalized, deltaSeconds);
    }

    /**
     * Empties both lists without freeing their flakes to the pool.
     */
    public void clear() {
        behindForeground.clear();
        frontForeground.clear();
    }

    private void updateSnowflakes(Array<Snowflake> snowflakes, float windForceNormalized, float deltaSeconds) {
        Iterator<Snowflake> it = snowflakes.iterator();
        while (it.hasNext()) {
            Snowflake snowflake = it.next();
            // Applies the current tint RGB while keeping each flake's own alpha.
            snowflake.setColor(tint.r, tint.g, tint.b, snowflake.getColor().a);
            // A random walk of up to one degree per call, kept within 40 degrees of straight down.
            snowflake.setDirection(MathUtils.clamp(snowflake.getDirection()
                    + (MathUtils.random() * 2f - 1f), 270f - 40f, 270f + 40f));
            // The spin here and the shrink below are applied per call, not scaled by deltaSeconds.
            snowflake.setRotation(snowflake.getRotation() + snowflake.getRotationVelocity());
            // Wind tilts the heading by up to 80 degrees per unit of wind, clamped to 70 either
            // side; with wind 1 and windEffect 1, 270 + 80 is clamped to 340.
            float finalDirection = MathUtils.clamp(
                    snowflake.getDirection()
                            + snowflake.getWindEffect() * windForceNormalized * 80f, 270f - 70f, 270f + 70f);
            // The speed factor differs per axis: with wind 1 and windEffect 1, x gets 1 + 1.5^2 =
            // 3.25 and y gets 1 + 0.6^2 = 1.36.
            snowflake.setPosition(
                    snowflake.getX() + snowflake.getVelocity() * (
                            1f + snowflake.getWindEffect() * Interpolation.pow2In.apply(Math.abs(1.5f * windForceNormalized))) * MathUtils.cosDeg(finalDirection) * deltaSeconds,
                    snowflake.getY() + snowflake.getVelocity() * (
                            1f + snowflake.getWindEffect() * Interpolation.pow2In.apply(Math.abs(0.6f * windForceNormalized))) * MathUtils.sinDeg(finalDirection) * deltaSeconds
            );
            // Each call shrinks the flake by 0.05 percent.
            snowflake.setScale(snowflake.getScaleX() * 0.9995f, snowflake.getScaleY() * 0.9995f);

            if (snowflake.getY() < despawnThreshold) {
                // Returned to the pool before the iterator removes it from the list.
                snowflakePool.free(snowflake);
                it.remove();
            }
        }
    }

    /**
     * Returns the live list, not a copy; changing it changes what update moves.
     */
    public Array<Snowflake> getFrontForeground() {
        return frontForeground;
    }

    public Array<Snowflake> getBehindForeground() {
        return behindForeground;
    }

    public void setDespawnThreshold(float despawnThreshold) {
        this.despawnThreshold = despawnThreshold;
    }

    public void setSpawnArea(float screenX, float screenY, float screenWidth, float screenHeight) {
        spawnArea.set(screenX, screenY, screenWidth, screenHeight);
    }

    /**
     * An inner class, so each flake holds its spawner; its extra fields carry the motion state
     * that updateSnowflakes reads and writes.
     */
    public class Snowflake extends Sprite {
        private float distance;
        private float direction;
        private float windEffect;
        private float velocity;
        private float rotationVelocity;

        public Snowflake(TextureRegion region) {
            super(region);
            setOriginCenter();

        }

        public float getDistance() {
            return distance;
        }

        public void setDistance(float distance) {
            this.distance = distance;
        }

        public float getDirection() {
            return direction;
        }

        public void setDirection(float direction) {
            this.direction = direction;
        }

        public float getWindEffect() {
            return windEffect;
        }

        public void setWindEffect(float windEffect) {
            this.windEffect = windEffect;
        }

        public float getVelocity() {
            return velocity;
        }

        public void setVelocity(float velocity) {
            this.velocity = velocity;
        }

        public float getRotationVelocity() {
            return rotationVelocity;
        }

        public void setRotationVelocity(float rotationVelocity) {
            this.rotationVelocity = rotationVelocity;
        }


    }
}
