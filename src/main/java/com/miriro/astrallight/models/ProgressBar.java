/*
 * Shows solution progress as a row of five overlapping dots that grow and brighten as progress
 * rises. setProgress stores an eased value and plays a one-time sound. update, called each frame,
 * moves every dot's scale and alpha toward a target at a limited rate. animateEntrance shrinks the
 * dots from full size to their minimum one after another. Until it finishes, update leaves the
 * dots alone and setProgress plays no sound.
 */
package com.miriro.astrallight.models;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.astrallight.MyGame;
import com.miriro.astrallight.utils.Assets;
import com.miriro.astrallight.utils.Utils;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

public class ProgressBar extends Container {

    private MyGame myGame;

    private boolean hasPlayedSound;

    private HorizontalGroup dotsGroup;
    private Image[] dots = new Image[5];
    private float progress;     // 1 is full, 0 is empty
    private boolean isAnimatingEntrance;
    /**
     * Example: at 60 frames per second a change can be at most about 0.067 per frame.
     */
    private final float CHANGE_RATE = 0.25f;    // seconds for a dot's scale or alpha to change by 1
    private final float DOT_MIN_SCALE = 0.4f;
    private final float DOT_MIN_ALPHA = 0.4f;
    private final float DOT_MAX_ALPHA = 0.8f;

    private Label debugLabel;

    public ProgressBar(MyGame myGame){
        this.myGame = myGame;

        setTouchable(Touchable.disabled);

        dotsGroup = new HorizontalGroup();
        dotsGroup.setTransform(false);
        // Negative spacing makes neighboring dots overlap by 30 pixels.
        dotsGroup.space(-30f);

        debugLabel = new Label("", Utils.getDefaultLabelStyle(myGame.localizationManager.getSmallFont()));
        debugLabel.setOrigin(Align.center);
        debugLabel.setAlignment(Align.center);

        TextureAtlas.AtlasRegion dotRegion = myGame.mainAtlas.findRegion(Assets.RegionName.PROGRESS_BAR_DOT.value);
        for(int i = 0; i < dots.length; i++){
            dots[i] = new Image(new TextureRegionDrawable(dotRegion), Scaling.none);
            dots[i].setOrigin(Align.center);
            dotsGroup.addActor(dots[i]);
        }
        setActor(dotsGroup);
        setSize(dotsGroup.getPrefWidth(), dotsGroup.getPrefHeight());
        this.setOrigin(Align.center);
    }

    public void update(float delta){
        if(!isAnimatingEntrance){
            for(int i = 0; i < dots.length; i++){
                // The target for dot i is progress*5 - i. Progress 0.5 gives 2.5, 1.5, 0.5, -0.5
                // and -1.5, so after clamping dots 0 and 1 reach full scale, dot 2 reaches 0.5 and
                // dots 3 and 4 stay at the 0.4 minimum.
                float targetScale = progress*(float)dots.length - (float)i;
                int changeDirection = 1;
                if(targetScale > dots[i].getScaleX() ){
                    changeDirection = 1;
                } else {
                    changeDirection = -1;
                }
                dots[i].setScale(MathUtils.clamp(dots[i].getScaleX() + changeDirection*Math.min(delta/CHANGE_RATE, Math.abs(targetScale - dots[i].getScaleX())), DOT_MIN_SCALE, 1f));

                if(targetScale > dots[i].getColor().a ){
                    changeDirection = 1;
                } else {
                    changeDirection = -1;
                }
                // Alpha chases the same target as scale, but is clamped to 0.4 through 0.8.
                dots[i].getColor().a = MathUtils.clamp(dots[i].getColor().a + changeDirection*Math.min(delta/CHANGE_RATE, Math.abs(targetScale - dots[i].getColor().a)), DOT_MIN_ALPHA, DOT_MAX_ALPHA);
            }
        }
    }

    // 0 to 1: percent of the solution found
    public void setProgress(float val){
        progress = MathUtils.clamp(val, 0f, 1f);
        // The cubic curve keeps the bar low until late. Input 0.5 becomes 0.125, which crosses the
        // 0.1 sound threshold, while 0.4 becomes 0.064 and does not.
        progress = Interpolation.pow3In.apply(progress);

        // The sound plays at most once per entrance animation, and only after that animation has
        // ended.
        if(progress > 0.1f && !hasPlayedSound && !isAnimatingEntrance ){
            hasPlayedSound = true;
            myGame.assets.playSound(Assets.SOUND_SOLUTION_PROGRESS_REGISTER);
        }
        debugLabel.setText(String.valueOf((int)(progress*100f)));
    }

    public void animateEntrance(float animationTime){
        hasPlayedSound = false;

        dotsGroup.clearActions();
        isAnimatingEntrance = true;
        // Dots shrink right to left: dot 4 starts at once and dot 0 after 0.4 s. Each scales to
        // its minimum over animationTime minus 0.1 s, and fades to minimum alpha during the second
        // half of that time.
        float singleDotAnimationTime = animationTime - 0.1f;
        for(int i = 0; i < dots.length; i++){
            dots[i].clearActions();
            dots[i].getColor().a = 1f;
            dots[i].setScale(1f);
            dots[i].addAction(delay((float)(dots.length - i - 1)*0.1f, scaleTo(DOT_MIN_SCALE, DOT_MIN_SCALE, singleDotAnimationTime, Interpolation.fade)));
            dots[i].addAction(delay(singleDotAnimationTime/2f + (float)(dots.length - i - 1)*0.1f, alpha(DOT_MIN_ALPHA, singleDotAnimationTime/2f, Interpolation.fade)));
        }
        // Clearing the flag after animationTime hands the dots back to update and allows the
        // progress sound.
        dotsGroup.addAction(delay(animationTime, run(() -> {
            isAnimatingEntrance = false;
        })));
    }

}
