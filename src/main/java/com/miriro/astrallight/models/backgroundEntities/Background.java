/*
 * Draws an animated night sky as a scene2d group: two theme gradients cross-faded by the theme's
 * progress, a twinkling star field, a shooting star spawned on a random timer, and two fog sprites
 * scrolling as an endless loop. act advances the twinkle, the shooting-star timer and the fog
 * scroll, while draw renders the gradients, stars and fog and then the child actors, which include
 * the shooting star. setSize recomputes everything that depends on size and orientation: height,
 * fog, star positions and star alpha. The constructor reads myGame.foreground, the viewport and
 * the atlas, so those must be ready before it runs.
 */
package com.miriro.astrallight.models.backgroundEntities;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.miriro.astrallight.MyGame;
import com.miriro.astrallight.components.ColorTheme;
import com.miriro.astrallight.enums.DeviceOrientation;
import com.miriro.astrallight.enums.GraphicsQuality;
import com.miriro.astrallight.utils.Assets;
import com.miriro.astrallight.utils.themes.UiTheme;

public class Background extends Group implements Disposable {

    private final String TAG = getClass().getSimpleName();
    private Vector2 tempVec = new Vector2();

    private ShootingStar shootingStar;

    private MyGame myGame;
    private Viewport viewport;
    private TextureAtlas atlas;

    private Sprite gradientSource;
    private Sprite gradientTarget;
    private final ObjectMap<ColorTheme, TextureRegion> bgTexturesMap = new ObjectMap<ColorTheme, TextureRegion>();

    /**
     * Time in seconds between two shooting stars.
     */
    private final float MIN_SHOOTING_STAR_INTERVAL = 10f;
    private final float MAX_SHOOTING_STAR_INTERVAL = 20f;
    private final float MIN_DISTANCE_SHOOTING_STAR = 1500f;
    private final float MAX_DISTANCE_SHOOTING_STAR = 3000f;
    private final float MIN_VELOCITY_SHOOTING_STAR = 1000f;
    private final float MAX_VELOCITY_SHOOTING_STAR = 2000f;
    private final float MIN_SCALE_SHOOTING_STAR = 0.5f;
    private final float MAX_SCALE_SHOOTING_STAR = 1f;
    private float randomTimeBeforeNextStar;

    private final float MAX_SCALE = 1.5f;
    private final float MIN_SCALE = 0.6f;
    private float RATE = 3;

    private Interpolation FOG_FADE_INTERPOLATION = Interpolation.fade;
    private final float FOG_FADE_TIME = 5f;
    private float fogFadeElapsed = 0f;
    private boolean fadingInFog = false;

    private boolean fogALeading = true;
    private float fogSpeed;

    private final float starDensity;
    private BgStar[] bgStars;
    private Array<BgStar> visibleBgStars;

    private TextureRegion fogLandscapeTextureRegion;
    private TextureRegion fogPortraitTextureRegion;
    private Sprite fogA;
    private Sprite fogB;

    private boolean isRefreshVisibleStarsAllowed;

    public Background(MyGame myGame) {
        starDensity = .3f;
        visibleBgStars = new Array<>(500);

        setTouchable(Touchable.disabled);
        setTransform(false);

        this.myGame = myGame;
        viewport = myGame.viewportUi;
        atlas = myGame.mainAtlas;

        gradientSource = new Sprite(getTextureRegion(myGame.dynamicColorTheme.getSource()));
        gradientTarget = new Sprite(getTextureRegion(myGame.dynamicColorTheme.getTarget()));

        gradientSource.setSize(1,1);
        gradientTarget.setSize(1,1);
        // The base setSize is called directly because the overridden setSize uses fogA and
        // bgStars, which are still null at this point. Height comes from the mountains height
        // scaled by an orientation-dependent factor.
        super.setSize(viewport.getWorldWidth(), myGame.foreground.getMountainsHeight() * (MyGame.currentOrientation==DeviceOrientation.LANDSCAPE? 26.666666f : 21.296297f));

        // One star per 10000 square units, times the density. For example, 1000 x 2000 gives 200 x
        // 0.3 = 60 stars.
        bgStars = new BgStar[(int)(getWidth() * getHeight() / 10000f *starDensity)];
        for (int i = 0; i < bgStars.length; i++) {
            // Positions are randomized again by setSize in resetToDefault
            bgStars[i] = new BgStar(getRandomFloat(0.05f,0.15f), getRandomFloat(0.3f,0.5f), atlas.findRegion(Assets.RegionName.STAR_HIGH_Q.value));
            bgStars[i].setCenter(MathUtils.random() * getWidth(), MathUtils.random()* getHeight());

            // The visible list starts with every star; refreshVisibleStars can narrow it later.
            visibleBgStars.add(bgStars[i]);
        }

        initShootingStar();

        fogLandscapeTextureRegion = new TextureRegion(atlas.findRegion(Assets.RegionName.FOG_LANDSCAPE.value));
        fogPortraitTextureRegion = new TextureRegion(atlas.findRegion(Assets.RegionName.FOG_PORTRAIT.value));

        fogA = new Sprite(fogLandscapeTextureRegion);
        fogB = new Sprite(fogLandscapeTextureRegion);

        // Must run last, because its setSize call needs the fog sprites and stars created above.
        resetToDefault();
    }

    public void resetToDefault() {
        // Refresh is disabled so that the setSize below keeps the full star list that showAllStars
        // just restored.
        isRefreshVisibleStarsAllowed = false;
        showAllStars();
        setSize(viewport.getWorldWidth(), viewport.getWorldHeight());

        fadingInFog = false;
        fogFadeElapsed = 0f;
        // Fog is tinted with a fixed darkening color and is not faded.
        fogA.setColor(UiTheme.DARKEN_65);
        fogB.setColor(UiTheme.DARKEN_65);
    }

    private void initShootingStar() {
        shootingStar = new ShootingStar(new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.SHOOTING_STAR.value)));
        randomTimeBeforeNextStar = MathUtils.random() * (MAX_SHOOTING_STAR_INTERVAL - MIN_SHOOTING_STAR_INTERVAL) + MIN_SHOOTING_STAR_INTERVAL;

        addActor(shootingStar);
    }

    /**
     * Refreshes the arraylist visibleBgStars by only adding the stars that are physically visible in the unproportionate UI world.
     */
    public void refreshVisibleStars() {
        visibleBgStars.clear();
        for(BgStar star : bgStars) {
            // Only the upper and right bounds are checked, so a star counts as visible when its
            // center lies left of the world width and below the world height.
            if (star.getX() + star.getWidth() /2 < viewport.getWorldWidth() && star.getY() + star.getHeight() /2 < viewport.getWorldHeight())
                visibleBgStars.add(star);
        }
    }

    public void showAllStars() {
        visibleBgStars.clear();
        visibleBgStars.addAll(bgStars);
    }

    private TextureRegion getTextureRegion(ColorTheme colorTheme) {
        // Regions are created lazily and cached per theme. Themes are matched by reference against
        // the four known instances, so any other theme gets no entry and the method returns null.
        if(bgTexturesMap.get(colorTheme)==null) {
            if(colorTheme==myGame.dynamicColorTheme.PURPLE_COLOR_THEME) bgTexturesMap.put(colorTheme, new TextureRegion(atlas.findRegion(Assets.RegionName.BG_GRADIENT_PURPLE.value)));
            else if(colorTheme==myGame.dynamicColorTheme.BLUE_COLOR_THEME) bgTexturesMap.put(colorTheme, new TextureRegion(atlas.findRegion(Assets.RegionName.BG_GRADIENT_BLUE.value)));
            else if(colorTheme==myGame.dynamicColorTheme.GREEN_COLOR_THEME) bgTexturesMap.put(colorTheme, new TextureRegion(atlas.findRegion(Assets.RegionName.BG_GRADIENT_GREEN.value)));
            else if(colorTheme==myGame.dynamicColorTheme.PINK_COLOR_THEME) bgTexturesMap.put(colorTheme, new TextureRegion(atlas.findRegion(Assets.RegionName.BG_GRADIENT_PINK.value)));
        }
        return bgTexturesMap.get(colorTheme);
    }

    @Override
    public void act(float dt) {
        super.act(dt);

        // Order of the three updates is independent; each touches separate state.
        actTwinkleStar(dt);
        actShootingStar(dt);
        actFog(dt);
    }

    /**
     * Makes the stars twinkle by randomly changing their scale. RATE defines the speed of the change.
     */
    private void actTwinkleStar(float dt) {
        for (BgStar star: visibleBgStars) {
            // The delta is uniform in [-RATE*dt, RATE*dt]. At RATE 3 and dt 0.016 that is ±0.048
            // per frame, a random walk clamped to 0.6–1.5. With an initial scale of 0.1, the drawn
            // scale ranges from 0.06 to 0.15.
            float scaleDelta = (MathUtils.random()*2 -1)*RATE*dt;
            star.setTwinkleScale(MathUtils.clamp(star.getTwinkleScale() + scaleDelta, MIN_SCALE, MAX_SCALE));
            // Overwrites whatever scale the BgStar constructor applied.
            star.setScale(star.getTwinkleScale() * star.getInitialScale());
        }
    }

    private void actFog(float dt){
        // Two copies run edge to edge: the leader moves and the follower sits exactly one width
        // behind it. When the leader passes the right edge, it jumps to -width, directly behind
        // the other copy, and leadership swaps, so the band never shows a gap.
        if(fogALeading) {
            fogA.setX(fogA.getX() + fogSpeed*dt);
            fogB.setX(fogA.getX() - fogB.getWidth());

            if(fogA.getX()>= getWidth()) {
                fogALeading = false;
                fogA.setX(0 - fogA.getWidth());
            }
        } else {
            fogB.setX(fogB.getX() + fogSpeed*dt);
            fogA.setX(fogB.getX() - fogA.getWidth());

            if(fogB.getX()>= getWidth()) {
                fogALeading = true;
                fogB.setX(0 - fogB.getWidth());
            }
        }
    }

    public void fadeInFog() {
    }

    public void forceDisplayShootingStar() {
        // Any negative value makes the next actShootingStar spawn a star.
        randomTimeBeforeNextStar = -1;
    }

    private void actShootingStar(float dt) {
        if(randomTimeBeforeNextStar < 0) {
            final float scale = getRandomFloat(MIN_SCALE_SHOOTING_STAR, MAX_SCALE_SHOOTING_STAR);

            final float d = getRandomFloat(MIN_DISTANCE_SHOOTING_STAR, MAX_DISTANCE_SHOOTING_STAR);
            final float v = getRandomFloat(MIN_VELOCITY_SHOOTING_STAR, MAX_VELOCITY_SHOOTING_STAR);
            // yMin is the bottom of the camera view. Stars spawn in the upper 80% of that view,
            // between yStart and yMax.
            final float yMin = viewport.getCamera().position.y - viewport.getWorldHeight()/2;
            final float yStart = viewport.getWorldHeight()*0.2f + yMin;
            final float yMax = viewport.getWorldHeight() + yMin;

            // x may start up to 100 units beyond either side of the group.
            final float x = getRandomFloat(-100, getWidth()+100);
            final float y = getRandomFloat(yStart, yMax);
            final float yRange = yMax - yStart;
            final float angle;
            // Stars in the lower quarter of the band head upward, stars in the top quarter head
            // downward, and stars in the middle may go either way. The left half aims right
            // (around 0°) and the right half aims left (around 180°). For example, with world
            // height 1000 and the camera centered at 500, the band is 200–1000, so y below 400 is
            // "low" and y above 800 is "high".
            if(y<yStart+yRange*.25f) {
                if(x<getWidth()/2)  angle = getRandomFloat(0,40);
                else                angle = getRandomFloat(140, 180);
            }
            else if(y>yStart+yRange*.75f)  {
                if(x<getWidth()/2)  angle = getRandomFloat(-30,0);
                else                angle = getRandomFloat(180, 210);
            }
            else {
                if(x<getWidth()/2)  angle = getRandomFloat(-30,40);
                else                angle = getRandomFloat(140, 210);
            }

            // If a star is still animating, this call does nothing, but the timer below is reset
            // anyway.
            shootingStar.displayShootingStar(x, y, angle, scale, d, v);
            // The next interval is uniform between 10 and 20 seconds.
            randomTimeBeforeNextStar = MathUtils.random() * (MAX_SHOOTING_STAR_INTERVAL - MIN_SHOOTING_STAR_INTERVAL) + MIN_SHOOTING_STAR_INTERVAL;
        }
        randomTimeBeforeNextStar -=dt;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        for (BgStar star: visibleBgStars) {
            float alpha = star.getColor().a;
            // Applying the theme color also replaces alpha, so the alpha computed from height and
            // moon distance is saved and restored.
            star.setColor(myGame.dynamicColorTheme.CLUSTER_STAR);
            star.setAlpha(alpha);
        }
        shootingStar.setColor(myGame.dynamicColorTheme.BG_SHOOTING_STAR);

        gradientSource.setRegion(getTextureRegion(myGame.dynamicColorTheme.getSource()));
        gradientTarget.setRegion(getTextureRegion(myGame.dynamicColorTheme.getTarget()));

        // The source gradient is drawn opaque, and the target is drawn over it with alpha equal to
        // the theme's local progress, giving a cross-fade.
        gradientSource.draw(batch, 1);
        gradientTarget.draw(batch, myGame.dynamicColorTheme.getLocalProgress());

        for (BgStar bgStar: visibleBgStars) bgStar.draw(batch);

        final float ALPHA_ALTITUDE_RATIO = 0.7f;
        final float RESIDUAL_ALPHA = 1 - ALPHA_ALTITUDE_RATIO;
        // Alpha runs from 0.3 to 1, based on the height of the star's right edge relative to the
        // smaller world dimension. For example, at half that dimension: 0.5*0.7+0.3 = 0.65.
        shootingStar.setAltitudeAlphaEffect(MathUtils.clamp(shootingStar.getY(Align.right) / Math.min(viewport.getWorldHeight(),viewport.getWorldWidth()), 0, 1)*ALPHA_ALTITUDE_RATIO+RESIDUAL_ALPHA);

        // With GL_DST_COLOR and GL_ONE, the result is dst*(1+src), so the fog brightens what is
        // already drawn rather than covering it. Default alpha blending is restored before the
        // children are drawn.
        batch.setBlendFunction(GL20.GL_DST_COLOR, GL20.GL_ONE);
        fogA.draw(batch);
        fogB.draw(batch);
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

        super.draw(batch, parentAlpha);
    }

    /**
     * The actual height follows the mountains height and the current orientation;
     * the given height only affects the fog.
     */
    @Override
    public void setSize(float width, float height) {
        // The height argument is ignored for the group and the gradients; it only drives fog speed
        // and fog size below.
        super.setSize(width, myGame.foreground.getMountainsHeight() * (MyGame.currentOrientation==DeviceOrientation.LANDSCAPE? 26.666666f : 21.296297f));
        gradientSource.setSize(width, myGame.foreground.getMountainsHeight() * (MyGame.currentOrientation==DeviceOrientation.LANDSCAPE? 26.666666f : 21.296297f));
        gradientTarget.setSize(width, myGame.foreground.getMountainsHeight() * (MyGame.currentOrientation==DeviceOrientation.LANDSCAPE? 26.666666f : 21.296297f));

        if(MyGame.currentOrientation==DeviceOrientation.LANDSCAPE)   {
            // Landscape fog speed is 25 times the aspect ratio. For example, 1920 x 1080 gives
            // about 44 units per second. Portrait uses twice that factor.
            fogSpeed = 50*.5f*width/height;
            fogA.setRegion(fogLandscapeTextureRegion);
            fogB.setRegion(fogLandscapeTextureRegion);
            // setRegion replaces the sprite's texture coordinates, so flipping afterward mirrors
            // fogB once per call, and the mirrored edges meet seamlessly.
            fogB.flip(true, false);
            fogA.setSize(width, width);
            fogB.setSize(width, width);
        }
        else {
            fogSpeed = 50*width/height;
            fogA.setRegion(fogPortraitTextureRegion);
            fogB.setRegion(fogPortraitTextureRegion);
            fogB.flip(true, false);
            fogA.setSize(width, 2*height);
            fogB.setSize(width, 2*height);
        }

        // Stars are spread over the new size each time, which is why the constructor's positions
        // don't persist.
        for (BgStar star: bgStars) star.setCenter(MathUtils.random()*getWidth(), MathUtils.random()*getHeight());

        if(isRefreshVisibleStarsAllowed) refreshVisibleStars();
        // Both alpha updates depend on star positions, so they must follow the repositioning
        // above.
        updateStarsLatitudeEffect();
        updateStarsForegroundMoonEffect(myGame.foreground.getMoon());
    }

    public void updateStarsLatitudeEffect() {
        for (BgStar star: bgStars) {
            // pow2In of the star's normalized center height. A star halfway up gets 0.25, so stars
            // fade toward the bottom.
            star.setHeightAlpha(Interpolation.pow2In.apply(MathUtils.clamp((star.getY() + star.getHeight()/2)/viewport.getWorldHeight(), 0, 1)));
            star.updateAlpha();
        }
    }

    public void updateStarsForegroundMoonEffect(Sprite moon) {
        float moonX = moon.getX();
        float moonY = moon.getY();
        float moonWidth = moon.getWidth();
        float moonHeight = moon.getHeight();

        for (BgStar star: bgStars) {
            tempVec.set(star.getX() + star.getWidth()/2, star.getY() + star.getHeight()/2);
            tempVec.sub(moonX + moonWidth/2, moonY + moonHeight/2);

            // Distance from the moon's center minus half its width, divided by its width. Stars on
            // the moon disc get 0, and stars 1.5 widths away get full alpha. For example, with
            // width 100 and distance 100: (100-50)/100 = 0.5.
            star.setMoonAlpha(MathUtils.clamp((tempVec.len() - moonWidth /2)/ moonWidth,0, 1));
            star.updateAlpha();
        }
    }

    public void refreshGraphics(GraphicsQuality graphicsQuality) {

    }

    private float getRandomFloat(float min, float max) {
        return min + MathUtils.random() * (max- min);
    }

    public void refreshOrientation() {

    }

    public void setRefreshVisibleStarsAllowed(boolean refreshVisibleStarsAllowed) {
        isRefreshVisibleStarsAllowed = refreshVisibleStarsAllowed;
    }

    @Override
    public void dispose() {
    }

    /**
     * Star sprite whose alpha is the product of a fixed random factor, a height factor and a moon
     * factor. Twinkle scale is kept separately from the initial scale so that the two can be
     * multiplied each frame.
     */
    private class BgStar extends Sprite {
        private float moonAlpha;
        private float heightAlpha;

        private float initialScale;
        private float randomAlpha;
        private float twinkleScale;

        public BgStar(float scale, float randomAlpha, TextureRegion textureRegion) {
            super(textureRegion);
            this.initialScale = scale;
            this.randomAlpha = randomAlpha;
            this.twinkleScale = 1f;
            // The origin is centered so that twinkle scaling grows the star around its center.
            setOriginCenter();
            scale(scale);
        }

        public void setMoonAlpha(float moonEffect) {
            this.moonAlpha = moonEffect;
        }

        public void setHeightAlpha(float heightAlpha) {
            this.heightAlpha = heightAlpha;
        }

        public float getInitialScale() {
            return initialScale;
        }

        public float getTwinkleScale() {
            return twinkleScale;
        }

        public void setTwinkleScale(float twinkleScale) {
            this.twinkleScale = twinkleScale;
        }

        public void updateAlpha() {
            // randomAlpha is 0.3–0.5, so no star ever exceeds alpha 0.5. The result only changes
            // when this method is called after a factor changes.
            setAlpha(moonAlpha*heightAlpha*randomAlpha);
        }
    }
}
