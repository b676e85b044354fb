/*
 * Draws a tree sprite whose top edge sways sideways, with an optional flipped shadow beneath it.
 * The tree type sets the sway amplitude and the sprite height sets a duration factor. update eases
 * the top vertices between targets of alternating sign, scaled by the wind. setBounds rebuilds the
 * vertices, so the shadow is placed and skewed there, and the sway offset is written back on the
 * next update. draw renders the shadow first, then the tree tinted by the ambient color.
 */
package com.miriro.astrallight.models.foregroundEntities;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.ObjectMap;
import com.miriro.astrallight.MyGame;

public class Tree extends Sprite {

    public enum TreeType {
        TALL, MEDIUM, FAT, CONE, BUSH
    }

    //region Tree Properties
    public TreeInfo getTreeInfo() {
        return treeInfo;
    }

    private TreeInfo treeInfo;
    private final Color COLOR;
    private Color tintedColor;

    private final float SHADOW_HEIGHT_RATIO = 0.5f;
    private final float SHADOW_ANGLE = 65f;
    private final Color SHADOW_COLOR = new Color(0f, 0f, 0f, 0.8f);
    private Sprite shadow;

    private float swayAmplitudeEffect;
    private float swayDurationEffect;
    //endregion

    //region Sway Fields
    private final float SWAY_MAX_DURATION = 4f;
    private final float SWAY_ADJUSTER = 12f;

    private float x2x3StartingOffset;
    private float x2x3CurrentOffset;
    private float x2x3TargetOffset;

    private float duration;
    private float currentTime;

    private boolean swayOnGoing;

    private Interpolation swayInterpolation = Interpolation.smooth;
    //endregion

    //region Other Fields
    private MyGame myGame;
    //endregion

    public Tree(MyGame myGame, TreeInfo treeInfo, ObjectMap<TreeType, TextureAtlas.AtlasRegion> treeTextures, Color colorMultiplier) {
        super(treeTextures.get(treeInfo.TYPE));

        this.myGame = myGame;
        this.treeInfo = treeInfo;
        COLOR = colorMultiplier;
        tintedColor = new Color();

        //Set swayEffect
        switch (treeInfo.TYPE) {
            case TALL: swayAmplitudeEffect = 1f; break;
            case MEDIUM: swayAmplitudeEffect = 0.6f; break;
            case CONE:
            case FAT: swayAmplitudeEffect = 0.5f; break;
            case BUSH: swayAmplitudeEffect = 0.4f; break;
            default: swayAmplitudeEffect = 0.7f; break;
        }

        //Set duration effect for swaying.
        swayDurationEffect = MathUtils.clamp(getHeight() / 700f, 0f, 1f) * 0.5f + 0.5f;

        if (treeInfo.SHADOW) {
            shadow = new Sprite(treeTextures.get(treeInfo.TYPE));
            shadow.flip(false, true); //vertical flip
            shadow.setColor(SHADOW_COLOR);
        }
    }

    /**
     * Updates the interpolation for swaying.
     */
    public void update(float delta, float wind) {
        //Only updates vertices 5 and 10 because 0 and 15 are not affected.
        if (swayOnGoing) {
            // When a sway ends, the offset snaps to its target and the block below starts the next
            // sway in the same call, so the tree never rests between sways.
            if (currentTime >= duration) {
                currentTime = 0f;
                swayOnGoing = false;
                x2x3CurrentOffset = x2x3TargetOffset;
            }
            else {
                currentTime += delta;
                float progress = currentTime / duration;
                x2x3CurrentOffset = x2x3StartingOffset + swayInterpolation.apply(progress) * (x2x3TargetOffset - x2x3StartingOffset);
            }

            updateVertices(wind);
        }

        if (!swayOnGoing) {
            swayOnGoing = true;

            x2x3StartingOffset = x2x3CurrentOffset;

            //Start new sway
            duration = (1/8f * 3f + MathUtils.random() * 5f/8f) *
                    swayDurationEffect * SWAY_MAX_DURATION;
            // The new target takes the opposite sign of the old one, and the scaling below never
            // brings it to zero, so after the first sway the tree alternates sides.
            if (x2x3TargetOffset < 0) {
                x2x3TargetOffset = SWAY_ADJUSTER * swayAmplitudeEffect; //Positive
            }
            else if (x2x3TargetOffset > 0) {
                x2x3TargetOffset = -SWAY_ADJUSTER * swayAmplitudeEffect; //Negative
            }
            else { //First time calling.
                x2x3TargetOffset = MathUtils.randomSign() * SWAY_ADJUSTER * swayAmplitudeEffect;
            }

            //Change Amplitude by up to half
            x2x3TargetOffset = (MathUtils.random() * 0.5f + 0.5f) * x2x3TargetOffset;
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (treeInfo.SHADOW) shadow.draw(batch, parentAlpha);

        tintedColor.set(COLOR).mul(myGame.dynamicColorTheme.AMBIENT_COLOR);
        setColor(tintedColor);
        super.draw(batch, parentAlpha);
    }

    @Override
    public void setBounds(float x, float y, float width, float height) {
        super.setBounds(x, y, width, height);
        if (treeInfo.SHADOW) {
            // The shadow is half the tree's height and hangs below it, its top 1.5% of the height
            // above the tree's base: for height 200 it spans y - 97 to y + 3.
            shadow.setBounds(x, y - height * SHADOW_HEIGHT_RATIO + height * 0.015f,
                    width, height * SHADOW_HEIGHT_RATIO);

            //Skew the shadow horizontally by the shadow angle.
            float sine = MathUtils.sinDeg(SHADOW_ANGLE);
            float cosine = MathUtils.cosDeg(SHADOW_ANGLE);
            // tan(65°) is about 2.14, so a shadow 100 tall has its bottom corners X1 and X4
            // shifted about 214 to the right of its top corners.
            float adjuster = sine / cosine * shadow.getHeight();
            shadow.getVertices()[Batch.X1] = shadow.getVertices()[Batch.X2] + adjuster;
            shadow.getVertices()[Batch.X4] = shadow.getVertices()[Batch.X3] + adjuster;
        }
    }

    private void updateVertices(float wind) {
        // Moves only the top corners relative to the bottom ones, so the base stays put; an offset
        // of 10 at wind 0.5 gives 10 * (0.3 + 0.35) = 6.5, and still wind keeps 30% of the sway.
        getVertices()[Batch.X2] = getVertices()[Batch.X1] + x2x3CurrentOffset
                * (0.3f + 0.7f * Math.abs(wind)); //Allows still wind to have some effect.
        getVertices()[Batch.X3] = getVertices()[Batch.X4] + x2x3CurrentOffset
                * (0.3f + 0.7f * Math.abs(wind));
    }
}
