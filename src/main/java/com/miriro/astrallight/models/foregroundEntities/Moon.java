/*
 * Combines a moon sprite with two glow sprites, at 1.5 and 6 times scale, that follow its center
 * and tint. draw lays the glows down with the brightening blend GL_DST_COLOR, GL_ONE, then draws
 * the moon itself with normal blending.
 */
package com.miriro.astrallight.models.foregroundEntities;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.miriro.astrallight.MyGame;
import com.miriro.astrallight.utils.Assets;

public class Moon extends Sprite {

    private Sprite moonGlow;
    private Sprite moonGlowLarge;

    public Moon(MyGame myGame) {
        super(myGame.mainAtlas.findRegion(Assets.RegionName.MOON.value));
        moonGlow = new Sprite(myGame.mainAtlas.findRegion(Assets.RegionName.GLOW.value));
        moonGlowLarge = new Sprite(myGame.mainAtlas.findRegion(Assets.RegionName.GLOW.value));

        setOriginCenter();
        moonGlow.setOriginCenter();
        moonGlowLarge.setOriginCenter();

        setAlpha(1f);

        setScale(0.4f);
        moonGlow.setScale(1.5f);
        moonGlowLarge.setScale(6f);

    }

    @Override
    public void setCenter(float x, float y) {
        super.setCenter(x, y);
        moonGlow.setCenter(x, y);
        moonGlowLarge.setCenter(x, y);
    }

    @Override
    public void setColor(Color tint) {
        super.setColor(tint);
        moonGlow.setColor(tint);
        moonGlowLarge.setColor(tint);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.setBlendFunction(GL20.GL_DST_COLOR, GL20.GL_ONE);
        moonGlow.draw(batch);
        moonGlowLarge.draw(batch);
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA); // Restore default blend function
        draw(batch);
    }

}
