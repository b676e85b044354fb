/*
 * A non-interactive progress indicator that stacks a background, a hidden highlight copy of the
 * background and a foreground fill, all centred. update maps a progress fraction to the fill's
 * scale and alpha, and fades the background out as the fill nears full. highlight plays a sound
 * and shows a single expanding, fading flash of the highlight image. The enabled flag is only
 * stored and reported.
 */
package com.miriro.astrallight.models;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.miriro.astrallight.MyGame;
import com.miriro.astrallight.utils.Assets;

public class TutorialBar extends Group {

    /**
     * Progress fraction past which the background starts fading; its alpha reaches zero at full
     * progress.
     */
    private float bgThresholdFade = 0.86F;
    private float ALPHA_NORMAL = 0.7F;
    private float ALPHA_HIGHLIGHT = 1.0F;

    private MyGame myGame;
    private boolean enabled;
    private boolean isFull;

    private Image bg;
    private Image highlight;
    private Image fill;

    public TutorialBar(MyGame myGame) {
        this.myGame = myGame;

        setTouchable(Touchable.disabled);
        setTransform(false);

        bg = new Image(new TextureRegionDrawable(myGame.mainAtlas.findRegion(Assets.RegionName.TUTORIAL_PROGRESS_BG.value)));
        highlight = new Image(new TextureRegionDrawable(myGame.mainAtlas.findRegion(Assets.RegionName.TUTORIAL_PROGRESS_BG.value)));
        fill = new Image(new TextureRegionDrawable(myGame.mainAtlas.findRegion(Assets.RegionName.TUTORIAL_PROGRESS_FG.value)));

        fill.setOrigin(Align.center);
        highlight.setOrigin(Align.center);
        bg.setOrigin(Align.center);

        addActor(bg);
        addActor(highlight);
        addActor(fill);
        setOrigin(Align.center);


        // Runs before sizing so the fill starts at scale 0 and the starting alphas are set; the
        // group then takes the background's size and centres each child in it.
        update(0);

        setSize(bg.getWidth(), bg.getHeight());
        bg.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        highlight.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        fill.setPosition(getWidth() / 2 + 1.2F, getHeight() / 2 + 1.2F, Align.center);
        highlight.setVisible(false);
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isFull() {
        return isFull;
    }

    public void update(float percentToNextStatus) {
        // The scale is clamped to [0, 1], but the fill alpha below uses the unclamped value.
        // Example: 0.93 gives fill alpha 0.7 × (0.93 × 0.7 + 0.3) ≈ 0.67 and background alpha 0.7
        // × (1 - (0.93 - 0.86) / 0.14) = 0.35.
        float fullRelative = Interpolation.linear.apply(MathUtils.clamp(percentToNextStatus, 0, 1));
        fill.setScale(fullRelative);

        {
            float percentShown = percentToNextStatus * 0.7F + 0.3F;
            fill.getColor().a = ALPHA_NORMAL * percentShown;
        }

        {
            float bgScale = fullRelative;
            bgScale = MathUtils.clamp((bgScale - bgThresholdFade) / (1 - bgThresholdFade), 0, 1);
            bgScale = 1 - bgScale;
            bg.getColor().a = ALPHA_NORMAL * bgScale;
        }

        // True only when the clamped scale is exactly 1, which means an input of 1 or more.
        isFull = fill.getScaleX() == 1;
    }

    /**
     * Clearing actions first restarts the flash on repeated calls; the image grows to 1.4 over 1.2
     * seconds while its alpha rises to 0.7 in 0.1 seconds, fades over 1.1 seconds, then hides.
     */
    public void highlight() {
        myGame.assets.playSound(Assets.SOUND_TUTORIAL_PROGRESS_COMPLETE);
        highlight.clearActions();
        highlight.getColor().a = 0;
        highlight.setVisible(true);
        highlight.setScale(1);
        highlight.addAction(Actions.scaleTo(1.4F, 1.4F, 1.2F, Interpolation.pow4Out));
        highlight.addAction(Actions.sequence(Actions.alpha(ALPHA_NORMAL, 0.1F), Actions.fadeOut(1.1F, Interpolation.fade), Actions.visible(false)));
    }
}
