/*
 * Animates one bird that flies across the foreground and then waits a random delay before flying
 * again. update drives it: while idle it counts down the spawn delay and calls start with a random
 * direction, size and height, and while flying it steps a ten-frame flap animation, moves progress
 * from 0 to 1 and computes a small sine bob tied to the flap cycle. draw turns progress into a
 * position across the UI viewport and tints the current frame with the theme's ambient color. The
 * foreground scale starts at zero, so its setter must run before draw places the bird anywhere but
 * y 0.
 */
package com.miriro.astrallight.models.foregroundEntities;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.miriro.astrallight.MyGame;
import com.miriro.astrallight.utils.Assets;

public class Bird {
    public enum FlightDirection {
        RIGHT, LEFT
    }

    private final float SPEED_PER_FRAME = 0.05f;
    private final float COASTING_FRAME_DURATION = 2.0f;
    private final int COASTING_FRAME_INDEX = 2;
    private int randomFlapBeforeNextCoasting = 5;

    private int currentSpriteIndex;
    private float counter;
    /**
     * Seconds each frame stays on screen, indexed like sprites; update reads it with the same
     * wrapped index, so it must be as long as sprites.
     */
    private float[] animationSpeedsPerFrame;
    private float xProgression;
    /**
     * Bob phase in degrees, reset to 90 at each wrap to frame 0 so the bob peaks at the start of
     * every flap cycle.
     */
    private float periodDegree;
    private float yFlightVariance;
    private float foregroundScale;
    private float yForegroundOffset;
    private float ySpawnOffset;
    private float currentSpawnDelay;
    /**
     * Size relative to DEFAULT_SIZE, scaling both speed and height; size 40 gives 0.5.
     */
    private float randomBirdScale;
    private float currentSize;
    
    private Array<Sprite> sprites;
    private float DEFAULT_SIZE = 80;
    private float FLIGHT_SPEED = 1f / 9;

    private boolean running = false;
    private MyGame myGame;
    private FlightDirection flightDirection;

    private final float SPAWN_DELAY_MIN = 10f;
    private final float SPAWN_DELAY_MAX = 60f;

    public Bird(MyGame myGame) {
        this.myGame = myGame;
        sprites = new Array<Sprite>();

        // Frames are added in flap order, so the list index is the animation frame index.
        sprites.add(new Sprite(myGame.mainAtlas.findRegion(
                Assets.RegionName.BIRD_1.value)));
        sprites.add(new Sprite(myGame.mainAtlas.findRegion(
                Assets.RegionName.BIRD_2.value)));
        sprites.add(new Sprite(myGame.mainAtlas.findRegion(
                Assets.RegionName.BIRD_3.value)));
        sprites.add(new Sprite(myGame.mainAtlas.findRegion(
                Assets.RegionName.BIRD_4.value)));
        sprites.add(new Sprite(myGame.mainAtlas.findRegion(
                Assets.RegionName.BIRD_5.value)));
        sprites.add(new Sprite(myGame.mainAtlas.findRegion(
                Assets.RegionName.BIRD_6.value)));
        sprites.add(new Sprite(myGame.mainAtlas.findRegion(
                Assets.RegionName.BIRD_7.value)));
        sprites.add(new Sprite(myGame.mainAtlas.findRegion(
                Assets.RegionName.BIRD_8.value)));
        sprites.add(new Sprite(myGame.mainAtlas.findRegion(
                Assets.RegionName.BIRD_9.value)));
        sprites.add(new Sprite(myGame.mainAtlas.findRegion(
                Assets.RegionName.BIRD_10.value)));

        animationSpeedsPerFrame = new float[sprites.size];

        animationSpeedsPerFrame[0] = SPEED_PER_FRAME;
        animationSpeedsPerFrame[1] = SPEED_PER_FRAME;
        animationSpeedsPerFrame[2] = SPEED_PER_FRAME;
        animationSpeedsPerFrame[3] = SPEED_PER_FRAME;
        animationSpeedsPerFrame[4] = SPEED_PER_FRAME;
        animationSpeedsPerFrame[5] = SPEED_PER_FRAME;
        animationSpeedsPerFrame[6] = SPEED_PER_FRAME;
        animationSpeedsPerFrame[7] = SPEED_PER_FRAME;
        animationSpeedsPerFrame[8] = SPEED_PER_FRAME;
        animationSpeedsPerFrame[9] = SPEED_PER_FRAME;

        counter = SPEED_PER_FRAME;
        resetSpawnDelay();
    }

    private void resetSpawnDelay() {
        currentSpawnDelay = MathUtils.random(SPAWN_DELAY_MIN, SPAWN_DELAY_MAX);
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Also draws the next spawn delay here, so the idle wait is ready as soon as this flight ends.
     */
    public void start(FlightDirection flightDirection, float size, float ySpawnOffset) {
        this.flightDirection = flightDirection;
        setSize(size);
        this.ySpawnOffset = ySpawnOffset;
        xProgression = 0;
        running = true;
        resetSpawnDelay();

        // The flip flag is set on every start because a flight can reverse the previous direction.
        for (Sprite plane : sprites) {
            plane.setFlip(flightDirection == FlightDirection.RIGHT, false);
        }
    }

    private void setSize(float size) {
        randomBirdScale = size / DEFAULT_SIZE;
        this.currentSize = size;
        for (Sprite plane : sprites) {
            plane.setSize(size, size);
        }
    }

    public void update(float dt) {
        if (isRunning()) {
            // At most one frame advances per call, so a long dt does not skip frames.
            if ((counter -= dt) < 0) {
                currentSpriteIndex = (currentSpriteIndex + 1) % sprites.size;
                counter = animationSpeedsPerFrame[currentSpriteIndex];

                if (currentSpriteIndex == 0) {
                    periodDegree = 90;
                }
            }

            // Size 40 gives 1/9 * 0.5 per second, so about 18 seconds to cross.
            xProgression += FLIGHT_SPEED * dt * randomBirdScale;
            yFlightVariance = MathUtils.sinDeg(periodDegree) * 0.2f;
            // 360 / (10 * 0.05) = 720 degrees per second, one full bob per 0.5 s flap cycle; the
            // modulo keeps the phase in [0, 360).
            periodDegree = (periodDegree + 360f / (sprites.size * SPEED_PER_FRAME) * dt) % 360;

            if (xProgression >= 1) {
                running = false;
            }
        } else {
            currentSpawnDelay -= dt;

            // Random direction, size 25 to 50 and base height 0 to 150.
            if (currentSpawnDelay <= 0) {
                start(FlightDirection.values()[MathUtils.random(
                    FlightDirection.values().length - 1)],
                    MathUtils.random(25f, 50f),
                    MathUtils.random(150f));
            }
        }
    }

    public void setyForegroundOffset(float yForegroundOffset) {
        this.yForegroundOffset = yForegroundOffset;
    }

    public void setForegroundScale(float foregroundScale) {
        this.foregroundScale = foregroundScale;
    }
    
    public void draw(Batch batch, float parentAlpha) {
        float screenWidthWithLargerPlanes = (myGame.viewportUi.getWorldWidth()
            + sprites.get(currentSpriteIndex).getWidth() * 2);

        // With center = travel * progress - width, progress 0 puts the center one width left of
        // the screen and progress 1 one width past the world width; LEFT uses 1 - progress to
        // reverse the path.
        if (flightDirection == FlightDirection.RIGHT) {
            sprites.get(currentSpriteIndex).setCenterX(
                screenWidthWithLargerPlanes * xProgression
                - sprites.get(currentSpriteIndex).getWidth());
        } else {
            sprites.get(currentSpriteIndex).setCenterX(
                screenWidthWithLargerPlanes * (1 - xProgression)
                - sprites.get(currentSpriteIndex).getWidth());
        }

        // Spawn height and bob scale with bird size before the foreground offset and scale apply.
        sprites.get(currentSpriteIndex).setY(
            ((ySpawnOffset + yFlightVariance) * randomBirdScale
            + yForegroundOffset) * foregroundScale);

        sprites.get(currentSpriteIndex).setColor(myGame.dynamicColorTheme.AMBIENT_COLOR);
        sprites.get(currentSpriteIndex).draw(batch, parentAlpha);
    }
}
