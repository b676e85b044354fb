/*
 * Cross-fades three lake fog sprites in a loop, each handoff taking three seconds for a
 * nine-second cycle. update maps a global progress in [0, 1) to the pair of fogs currently
 * blending, sets their alphas and hides the third; draw tints them with the ambient color while
 * keeping those alphas. Disabling only stops drawing, so the cycle keeps advancing.
 */
package com.miriro.astrallight.models.foregroundEntities;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.MathUtils;
import com.miriro.astrallight.MyGame;
import com.miriro.astrallight.utils.Assets;

public class LakeFogController {
    private Sprite[] fogs = new Sprite[3];
    private final float TRANSITION_DURATION_BETWEEN_FOG = 3;
    private final float TOTAL_DURATION = fogs.length * TRANSITION_DURATION_BETWEEN_FOG;
    private float globalProgress;
    private MyGame myGame;
    
    private boolean enabled;

    public LakeFogController(MyGame myGame) {
        this.myGame = myGame;

        fogs[0] = new Sprite(myGame.mainAtlas.findRegion(Assets.RegionName.LAKE_FOG_1.value));
        fogs[1] = new Sprite(myGame.mainAtlas.findRegion(Assets.RegionName.LAKE_FOG_2.value));
        fogs[2] = new Sprite(myGame.mainAtlas.findRegion(Assets.RegionName.LAKE_FOG_3.value));

        // Origins at bottom center, so scaling or rotation keeps each fog anchored at its bottom
        // edge.
        fogs[0].setOrigin(fogs[0].getWidth() / 2, 0);
        fogs[1].setOrigin(fogs[1].getWidth() / 2, 0);
        fogs[2].setOrigin(fogs[2].getWidth() / 2, 0);

        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    public void enable() {
        enabled = true;
    }

    public void draw(Batch batch, float parentAlpha) {
        if (enabled) {
            for (Sprite fog : fogs) {
                // Only RGB comes from the theme; alpha is kept from update, and until update first
                // runs every fog still has full alpha.
                fog.setColor(
                    myGame.dynamicColorTheme.AMBIENT_COLOR.r,
                    myGame.dynamicColorTheme.AMBIENT_COLOR.g,
                    myGame.dynamicColorTheme.AMBIENT_COLOR.b,
                    fog.getColor().a
                );
                fog.draw(batch, parentAlpha);
            }
        }
    }

    public void update(float dt) {
        globalProgress += dt / TOTAL_DURATION;

        // Wraps to 0 rather than subtracting 1, dropping any overshoot past the cycle end.
        if (globalProgress >= 1) {
            globalProgress = 0;
        }

        // The current fog fades towards the next one
        int fog1Index = (int)((globalProgress) * fogs.length);
        // The last fog blends back into the first, closing the loop.
        int fog2Index = (fog1Index + 1) % fogs.length;

        // Progress within the current third: at global 0.5, fog1Index is 1 and (0.5 - 1/3) * 3 =
        // 0.5, so fogs 1 and 2 each sit at half alpha.
        float singleSourcedProgress = MathUtils.clamp(
            (globalProgress - 1f / (float)fogs.length * (float)fog1Index) *
            (float)fogs.length,
            0,
            1
        );

        for (Sprite fog : fogs) {
            fog.setAlpha(0);
        }
        fogs[fog1Index].setAlpha(1 - singleSourcedProgress);
        fogs[fog2Index].setAlpha(singleSourcedProgress);

    }

    public void setBounds(float x, float y, float w, float h) {
        for (Sprite fog : fogs) {
            fog.setBounds(x, y, w, h);
        }
    }
}
