/*
 * Models one star sprite in a cluster, picking its texture region and square size from the star
 * size and graphics quality, and recomputing both when a setter changes either value. Each update
 * call first moves a clamped random twinkle, then runs an optional level-complete pulse of the
 * distance-from-center scale, then sets a depth-based alpha. The alpha compares the star's z,
 * divided by its distance from the cluster center, with a randomly shifted key point, so
 * updateInitialPosition must run before refreshKeyPoints and update. Setters copy into the
 * position, start offset and explosion/implosion vectors, and getters return those vectors
 * directly.
 */
package com.miriro.astrallight.models;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.miriro.astrallight.enums.GraphicsQuality;
import com.miriro.astrallight.enums.StarSize;
import com.miriro.astrallight.utils.Assets;

public class Star {

    private static final Interpolation DISTANCE_INTERPOLATION_OUT = Interpolation.exp5Out;
    private static final Interpolation DISTANCE_INTERPOLATION_IN = Interpolation.fastSlow;
    private static boolean IS_SINGULAR_SOLUTION = true;

    public enum StarType {MAIN, AMBIENT, DECOY}

    /**
     * Owned vector: setPosition copies into it and getPosition returns it, so a caller that
     * changes the returned vector moves the star.
     */
    private final Vector3 position = new Vector3();
    /**
     * Offset of position from the cluster center, captured by updateInitialPosition; its z divided
     * by initialDistanceFromCenter is the star's normalized depth in [-1, 1].
     */
    private final Vector3 startingPosRelativeToCluster = new Vector3();
    private float initialDistanceFromCenter;

    private final Vector3 explosionStart = new Vector3();
    private final Vector3 explosionEnd = new Vector3();
    private final Vector3 implosionStart = new Vector3();
    private final Vector3 implosionEnd = new Vector3();

    private final Vector3 tempVec = new Vector3();


    //dynamic animation scalars:
    private float distanceFromCenterScale = 1.0F;
    /**
     * Elapsed seconds of the outward and inward phases of the level-complete pulse, each phase
     * lasting one second.
     */
    private float elapsedDistanceOut = 0.0F;
    private float elapsedDistanceIn = 0.0F;
    /**
     * Set by startLevelCompleteAnimation and cleared when the inward phase ends.
     */
    private boolean levelCompleteAnimationOnGoing = false;
    private float twinkleScale = 1.0F;
    /**
     * Seconds left before the pulse starts, counted down by delta.
     */
    private float initialDelay;

    /**
     * Holds a single element, so the nearest-key-point search in updateAlpha always selects index
     * 0; refreshKeyPoints fills it.
     */
    public float[] alphaKeyPoints = new float[1];
    public float alphaEffectFromZPosition = 1.0F;
    /**
     * Last distance from the key point band computed by updateAlpha, exposed for reading outside
     * the class.
     */
    public float minDistance;
    public float normalizedZ;

    private Cluster cluster;
    private StarType starType;
    private StarSize starSize;
    private GraphicsQuality graphicsQuality;

    private TextureAtlas atlas;
    /**
     * All three quality regions are looked up once, so a quality change only swaps the sprite's
     * region.
     */
    private TextureAtlas.AtlasRegion low;
    private TextureAtlas.AtlasRegion medium;
    private TextureAtlas.AtlasRegion high;


    private Sprite sprite;

    public Star(Cluster cluster, StarSize starSize, GraphicsQuality graphicsQuality, TextureAtlas atlas) {

        this.cluster = cluster;
        this.starSize = starSize;
        this.graphicsQuality = graphicsQuality;

        this.atlas = atlas;
        this.low = atlas.findRegion(Assets.RegionName.STAR_LOW_Q.value);
        this.medium = atlas.findRegion(Assets.RegionName.STAR_MEDIUM_Q.value);
        this.high = atlas.findRegion(Assets.RegionName.STAR_HIGH_Q.value);

        // getTextureRegion and getVertexSize read graphicsQuality and starSize, so those fields
        // are assigned above before the sprite is built; setOriginCenter after setSize keeps
        // scaling and rotation centred.
        sprite = new Sprite(getTextureRegion());

        sprite.setSize(getVertexSize(), getVertexSize());
        sprite.setOriginCenter();
    }

    public void refreshKeyPoints() {
        /* randomly shifted key point around the initial normalized z, reflected back into [-1, 1] */
        final float shift = MathUtils.random() * 0.8F - 0.4F;
        // Reads the offset and distance stored by updateInitialPosition. Example: a start ratio of
        // 0.9 with shift 0.3 gives 1.2, which is above 1, so the excess 0.2 is reflected to 0.8.
        alphaKeyPoints[0] = startingPosRelativeToCluster.z / initialDistanceFromCenter;
        if (alphaKeyPoints[0] + shift > 1)
            alphaKeyPoints[0] = 1 - ((alphaKeyPoints[0] + shift) - 1);
        else if (alphaKeyPoints[0] + shift < -1)
            alphaKeyPoints[0] = -1 - ((alphaKeyPoints[0] + shift) + 1);
        else
            alphaKeyPoints[0] = alphaKeyPoints[0] + shift;
    }

    /**
     * Any quality value the switch does not list falls back to the high region.
     */
    private TextureRegion getTextureRegion() {

        switch (graphicsQuality) {
            case HIGH:
                return high;
            case MEDIUM:
                return medium;
            case LOW:
                return low;
        }

        return high;
    }

    /**
     * Starts from a default edge of 83.333336, multiplies it by a star-size factor, then by a
     * quality factor; a null or unlisted size keeps the default. Example: LARGE at MEDIUM gives
     * 83.333336 × 1.5 = 125, and 125 × 0.8 × 0.625 = 62.5.
     */
    private float getVertexSize() {
        float defaultSize = 83.333336F;
        float vertexSize = defaultSize;

        if (starSize != null)
            switch (starSize) {
                case XSMALL:
                    vertexSize = defaultSize * 0.375F;
                    break;

                // SMALL runs on into EDGE_VERTEX, so both end with the same 0.625 factor.
                case SMALL:
                    vertexSize = defaultSize * 0.625F;
                case EDGE_VERTEX:
                    vertexSize = defaultSize * 0.625F;
                    break;

                case TITLE:
                    vertexSize = defaultSize * 0.85F;
                    break;

                case LARGE:
                    vertexSize = defaultSize * 1.5F;
                    break;
            }

        float scale = 1;
        switch (graphicsQuality) {
            case LOW:
                scale = 0.475F * 0.625F;
                break;
            case MEDIUM:
                scale = 0.8F * 0.625F;
                break;
            case HIGH:
                scale = 1F;
                //no change
                break;
        }

        return vertexSize * scale;
    }

    /**
     * Resizes only when the size changes; the origin is recentred after the resize because it
     * depends on the sprite size.
     */
    public void setStarSize(StarSize starSize) {
        if (this.starSize != starSize) {
            this.starSize = starSize;
            //recalculate:
            sprite.setSize(getVertexSize(), getVertexSize());
            sprite.setOriginCenter();
        }
    }

    public void setStarType(StarType starType) {
        this.starType = starType;
    }

    /**
     * Besides resizing, swaps to the region for the new quality; nothing happens when the quality
     * is unchanged.
     */
    public void setGraphicsQuality(GraphicsQuality newGraphicsQuality) {
        if (this.graphicsQuality != newGraphicsQuality) {
            this.graphicsQuality = newGraphicsQuality;
            //recalculate:
            sprite.setSize(getVertexSize(), getVertexSize());
            sprite.setRegion(getTextureRegion());
            sprite.setOriginCenter();
        }
    }

    /**
     * refreshKeyPoints and updateAlpha divide by the stored length.
     */
    public void updateInitialPosition(Vector3 clusterCenter) {
        startingPosRelativeToCluster.set(position);
        startingPosRelativeToCluster.sub(clusterCenter);
        initialDistanceFromCenter = startingPosRelativeToCluster.len();
    }

    public void setExplosionStart(Vector3 explosionStart) {
        this.explosionStart.set(explosionStart);
    }

    public void setExplosionEnd(Vector3 explosionEnd) {
        this.explosionEnd.set(explosionEnd);
    }

    public void setImplosionStart(Vector3 implosionStart) {
        this.implosionStart.set(implosionStart);
    }

    public void setImplosionEnd(Vector3 implosionEnd) {
        this.implosionEnd.set(implosionEnd);
    }

    public float getInitialDistanceFromCenter() {
        return initialDistanceFromCenter;
    }

    public Vector3 getStartingPosRelativeToCluster() {
        return startingPosRelativeToCluster;
    }

    public Vector3 getExplosionStart() {
        return explosionStart;
    }

    public Vector3 getExplosionEnd() {
        return explosionEnd;
    }

    public Vector3 getImplosionStart() {
        return implosionStart;
    }

    public Vector3 getImplosionEnd() {
        return implosionEnd;
    }

    public Sprite getSprite() {
        return sprite;
    }

    public StarType getStarType() {
        return starType;
    }

    public boolean isDecoy() {
        return starType == StarType.DECOY;
    }

    /**
     * Twinkle and the level pulse advance first; the alpha step then reads the cluster's current
     * state.
     */
    public void update(float delta) {
        actTwinkle(delta);
        actLevelComplete(delta);

        updateAlpha(delta);
    }

    /**
     * Restarts from scale 1 with both phase timers zeroed, so a call during a running pulse starts
     * it over after the new delay.
     */
    public void startLevelCompleteAnimation(float initialDelay) {
        this.initialDelay = initialDelay;
        distanceFromCenterScale = 1.0F;
        elapsedDistanceOut = 0;
        elapsedDistanceIn = 0;
        levelCompleteAnimationOnGoing = true;
    }

    private void actLevelComplete(float delta) {
        if (!levelCompleteAnimationOnGoing) return;

        // The frame that brings the delay to zero or below only counts down; the leftover negative
        // time is not carried into the pulse.
        if (initialDelay > 0) {
            initialDelay -= delta;
            return;
        }

        if (elapsedDistanceOut < 1) {
            // Outward phase: the scale rises from 1 toward 1.1 with exp5Out, and the timer is read
            // before it grows, so the first frame uses 0.
            distanceFromCenterScale = 1.0F + 0.1F * DISTANCE_INTERPOLATION_OUT.apply(elapsedDistanceOut / 1.0F);
            elapsedDistanceOut += delta;
        } else {
            // Inward phase: 1 - fastSlow brings the scale back down; after one second the pulse
            // stops and the scale is set exactly to 1.
            distanceFromCenterScale = 1.0F + 0.1F * (1F - DISTANCE_INTERPOLATION_IN.apply(elapsedDistanceIn / 1.0F));
            elapsedDistanceIn += delta;
            if (elapsedDistanceIn >= 1.0F) {
                levelCompleteAnimationOnGoing = false;
                distanceFromCenterScale = 1.0F;
            }
        }

    }

    private void updateAlpha(float delta) {

        // Only NORMAL clusters fade by depth; every other type falls through to alpha 1.
        if (cluster.getType() == Cluster.ClusterType.NORMAL) {
            // During an implosion the implosion start z is used, and during an explosion the
            // explosion end z, in place of the moving position.
            if (cluster.isImplosionOngoing())
                normalizedZ = this.implosionStart.z / initialDistanceFromCenter;
            else if (cluster.isExplosionOngoing())
                normalizedZ = this.explosionEnd.z / initialDistanceFromCenter;
            else
                normalizedZ = position.z / initialDistanceFromCenter;

            int selectedKeyPointIndex = 0;
            float minDistance = Float.MAX_VALUE;
            for (int i = 0; i < alphaKeyPoints.length; i++)
                if (Math.abs(normalizedZ - alphaKeyPoints[i]) < minDistance) {
                    minDistance = Math.abs(normalizedZ - alphaKeyPoints[i]);
                    selectedKeyPointIndex = i;
                }


            // Within ±0.025 of the key point counts as distance 0; otherwise the distance is to
            // the nearer band edge. Example: key point 0.3 and normalizedZ 0.6 give distances
            // 0.275 and 0.325, so 0.275.
            if (normalizedZ >= alphaKeyPoints[selectedKeyPointIndex] - 0.025F && normalizedZ <= alphaKeyPoints[selectedKeyPointIndex] + 0.025F) {
                minDistance = 0; //full alpha 1
            } else {
                float downSide = Math.abs(alphaKeyPoints[selectedKeyPointIndex] + 0.025F - normalizedZ);
                float upSide = Math.abs(alphaKeyPoints[selectedKeyPointIndex] - 0.025F - normalizedZ);
                minDistance = Math.min(downSide, upSide);
            }

            this.minDistance = minDistance;
            // Continuing the example: 1 - 0.275 / 0.6 ≈ 0.54, which fade maps to about 0.58; a
            // decoy would then get about 0.42.
            alphaEffectFromZPosition = Interpolation.fade.apply(MathUtils.clamp(1 - minDistance / 0.60F, 0, 1)); //full lighter when minDistance smaller or 0; full darker when minDistance >= 0.6

            if (starType == StarType.DECOY) {
                //full darker when minDistance smaller or 0; full lighter when minDistance >= 0.6
                alphaEffectFromZPosition = 1 - alphaEffectFromZPosition; //intentionally after 'fade' NOT before
            }

            return;
        }

        alphaEffectFromZPosition = 1.0F;
    }

    /**
     * Random walk: each frame adds a step of up to ±1.5 per second times delta, clamped to [0.67,
     * 1.25]; with delta 0.016 it moves at most 0.024.
     */
    private void actTwinkle(float delta) {
        float twinkleStep = MathUtils.random() * 2 - 1;//<-1,1>
        twinkleStep *= 1.5F;//<-1.5,1.5>
        twinkleStep *= delta;

        twinkleScale += twinkleStep;
        twinkleScale = MathUtils.clamp(twinkleScale, 0.67F, 1.25F);
    }

    public float getTwinkleScale() {
        return twinkleScale;
    }

    public float getDistanceFromCenterScale() {
        return distanceFromCenterScale;
    }

    public Vector3 getPosition() {
        return position;
    }

    public void setPosition(float x, float y, float z) {
        position.set(x, y, z);
    }

    /**
     * Copies the values, so later changes to the caller's vector do not move the star.
     */
    public void setPosition(Vector3 position) {
        this.position.set(position);
    }

    /**
     * update reads this cluster on every frame.
     */
    public void setCluster(Cluster cluster) {
        this.cluster = cluster;
    }
}
