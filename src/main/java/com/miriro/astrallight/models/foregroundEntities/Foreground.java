/*
 * Builds and animates a layered night landscape as a scene2d group: water, mountains, hills,
 * trees, a house, a moon, birds, lake fog, water ripples and snow, all cut from one texture atlas.
 * The constructor creates every sprite, tree and controller, then resetToDefault turns wind on,
 * snow off and ripples on. setSize reads MyGame.currentOrientation, picks the landscape or
 * portrait layout rectangles, derives per-axis scales from the viewport's aspect ratio and places
 * each piece; it also loads that orientation's trees into the swing manager. Each frame, act
 * advances the controllers with one shared wind value and moves the snow spawn strip, and draw
 * recolors sprites from the dynamic theme and paints them back to front.
 */
package com.miriro.astrallight.models.foregroundEntities;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectMap;
import com.miriro.astrallight.MyGame;
import com.miriro.astrallight.enums.DeviceOrientation;
import com.miriro.astrallight.enums.GraphicsQuality;
import com.miriro.astrallight.utils.Assets;

/**
 * Input is off and transform is off. None of the pieces below are added as child actors here; draw
 * calls each one directly at the bounds setSize gave it.
 */
public class Foreground extends Group implements Disposable {
    // For debugging
    private final String TAG = this.getClass().getSimpleName();

    // Foreground elements:
    //      Water
    //      Lake fog
    //      Left mountains
    //      Left high hills
    //      Left low hills
    //      Tree group 1
    //      Right mountains
    //      Right high hills
    //      Right low hills
    //      Tree group 2


    // Landscape bounds, in editor units
    private final float L_EDITOR_WIDTH = 2916f;
    /**
     * Size of the landscape layout frame. setSize divides the viewport size by these values to get
     * scaleX and scaleY; a 2916 by 1388 viewport gives both scales 1 and places every rectangle
     * below at its listed values.
     */
    private final float L_EDITOR_HEIGHT = 1388f;

    /**
     * Each rectangle is x, y, width, height in the landscape frame. setSize multiplies x and width
     * by scaleX and y and height by scaleY, and negative values push part of a sprite past the
     * left or bottom edge. For the water and the center hills the width is not read, because the
     * viewport width is used instead.
     */
    private final Rectangle L_WATER_BOUNDS           = new Rectangle(   0f,    0f, 2916f, 194f);
    /**
     * On screens wider than 2.4:1, setSize moves this one left by half the extra width and
     * stretches it by the full extra width, so it spans the widened middle.
     */
    private final Rectangle L_DEEP_MOUNTAINS_BOUNDS  = new Rectangle( 769f,   86f, 1863f, 205f);
    private final Rectangle L_LEFT_MOUNTAIN_BOUNDS   = new Rectangle( -45f, -149f, 1277f, 603f);
    /**
     * The right mountain, both right hills, the house and the right-side trees get the whole extra
     * width added to x on very wide screens, so they stay at the right edge. Left-side rectangles
     * get no shift.
     */
    private final Rectangle L_RIGHT_MOUNTAIN_BOUNDS  = new Rectangle(1502f,   24f, 1503f, 384f);
    private final Rectangle L_CENTER_HILLS_BOUNDS    = new Rectangle( -60f, -120f, 3028f, 398f);
    private final Rectangle L_LEFT_HILL_LOWER_BOUNDS = new Rectangle( -38f, -135f, 1995f, 211f);
    private final Rectangle L_LEFT_HILL_HIGHER_BOUNDS = new Rectangle(-66f, -154f, 1178f, 310f);
    private final Rectangle L_RIGHT_HILL_LOWER_BOUNDS = new Rectangle(1363f, -240f, 1764f, 422f);
    private final Rectangle L_RIGHT_HILL_HIGHER_BOUNDS = new Rectangle(1818f, -150f, 1247f, 343f);
    /**
     * Fog is scaled with no wide-screen shift. The ripple area on the next line is shifted by half
     * the extra width and widened by all of it.
     */
    private final Rectangle L_FOG_BOUNDS             = new Rectangle( 811f,    0f, 1235f, 248f);
    private final Rectangle L_WATER_RIPPLE_BOUNDS    = new Rectangle(1419f,  111f,  770f, 130f);
    /**
     * The house is shifted with the right side and sized by the larger of the two scales, so it
     * keeps its 358 by 173 proportions when scaleX and scaleY differ.
     */
    private final Rectangle L_HOUSE_BOUNDS           = new Rectangle(1926f,   11f,  358f, 173f);


    // Portrait bounds, in editor units
    private final float P_EDITOR_WIDTH = 1346f;
    /**
     * Portrait layout frame. setSize takes scaleX as viewport width over 1346, and uses the same
     * value for scaleY unless the screen is less than 1.5 times as tall as it is wide.
     */
    private final float P_EDITOR_HEIGHT = 2681f;

    /**
     * Portrait rectangles are read the same way as the landscape ones but never get a wide-screen
     * shift. Unlike landscape, the center hill here uses its own width scaled by scaleX.
     */
    private final Rectangle P_WATER_BOUNDS            = new Rectangle(   0f,   87f, 1346f, 222f);
    private final Rectangle P_MOUNTAINS_BOUNDS        = new Rectangle(-297f,  126f, 1925f, 379f);
    private final Rectangle P_CENTER_HILLS_BOUNDS     = new Rectangle(-268f,  -19f, 1704f, 328f);
    /**
     * The four hill rectangles and the house have the same widths and heights as their landscape
     * twins because the same sprites and House are reused in both orientations; only x and y
     * differ.
     */
    private final Rectangle P_LEFT_HILL_LOWER_BOUNDS  = new Rectangle(-683f,  -50f, 1995f, 211f);
    private final Rectangle P_LEFT_HILL_HIGHER_BOUNDS = new Rectangle(-344f, -175f, 1178f, 310f);
    private final Rectangle P_RIGHT_HILL_LOWER_BOUNDS = new Rectangle( 481f, -189f, 1764f, 422f);
    private final Rectangle P_RIGHT_HILL_HIGHER_BOUNDS = new Rectangle(546f, -185f, 1247f, 343f);
    private final Rectangle P_FOG_BOUNDS              = new Rectangle( 130f,  100f, 1058f, 276f);
    private final Rectangle P_WATER_RIPPLE_BOUNDS     = new Rectangle(637.5f, 220f,  675f, 158f);
    private final Rectangle P_HOUSE_BOUNDS            = new Rectangle( 703f,  -21f,  358f, 173f);

    // Tree colors (grayscale):
    // Closest hill
    private final Color TREE_COLOR_CLOSE_HILL = new Color(0.03921568627450980392156862745098f,
                                                          0.03921568627450980392156862745098f,
                                                          0.03921568627450980392156862745098f,
                                                          1.0f);
    // Second hill
    private final Color TREE_COLOR_SECOND_HILL = new Color(0.054901960784313725490196078431373f,
                                                           0.054901960784313725490196078431373f,
                                                           0.054901960784313725490196078431373f,
                                                           1.0f);

    // Trees
    private Array<Tree> rightTopHillTreesLandscape = new Array<>();
    /**
     * Eight tree lists, one per hill per orientation, filled once by createTrees. Each tree's
     * TreeInfo bounds are in its orientation's frame. setSize scales them and loads one
     * orientation's four lists into treeSwingManager.
     */
    private Array<Tree> rightLowHillsTreesLandscape = new Array<>();
    private Array<Tree> leftTopHillsTreesLandscape = new Array<>();
    private Array<Tree> leftLowHillsTreesLandscape = new Array<>();
    private Array<Tree> rightTopHillTreesPortrait = new Array<>();
    private Array<Tree> rightLowHillsTreesPortrait = new Array<>();
    private Array<Tree> leftTopHillsTreesPortrait = new Array<>();
    private Array<Tree> leftLowHillsTreesPortrait = new Array<>();

    // Reference
    private MyGame myGame;

    // Resources
    private TextureAtlas atlas;

    // Sprites: Landscape mode
    private Sprite water,
                   lDeepMountains,
                   lMountainsLeft,
                   lMountainsRight,
                   hillLeftLower, hillLeftHigher, hillRightLower, hillRightHigher, lHillCenter;

    // Sprites: Portrait mode
    private Sprite pMountains, pHillCenter;

    // Objects
    private House house;

    // Controllers
    private LakeFogController lakeFogController;
    /**
     * windController supplies the wind value that act passes to the tree swing manager, the house
     * and the snow each frame. The spawners and fog are sized in setSize and switched on or off by
     * resetToDefault, enableSnow and refreshGraphics.
     */
    private WindController windController;
    private SnowflakeSpawner snowflakeSpawner;
    private WaterRippleSpawner waterRippleSpawner;
    private TreeSwingManager treeSwingManager;

    // Object groups
    private ObjectMap<Tree.TreeType, TextureAtlas.AtlasRegion> treeTypeAtlasRegionObjectMap;

    // Background elements
    private Moon moon;

    /**
     * Reset with the rest of the scene, advanced in act, sized to the full viewport in setSize and
     * drawn last, so it paints over every other layer.
     */
    private LightController lightController;

    /**
     * Two birds, created in the constructor. setSize gives each one a y offset and a scale.
     */
    private Bird[] birds;

    /**
     * Order matters here. The tree region map must be filled before createTrees hands it to each
     * Tree, and every controller must exist before resetToDefault runs at the end. No layout is
     * done here; positions come only from setSize.
     */
    public Foreground(MyGame myGame) {
        this.myGame = myGame;
        // Stage hit tests skip a disabled group and its children, so the scenery never takes
        // touches.
        setTouchable(Touchable.disabled);
        // With transform off the group does not push its own matrix when drawing, so group
        // rotation or scale would not apply. The sprites are drawn at the coordinates setSize
        // computes.
        setTransform(false);

        // Acquire resources
        atlas = myGame.mainAtlas;

        // Initialize sprites
        // Landscape mode
        water = new Sprite(atlas.findRegion(Assets.RegionName.WATER.value));

        // Each Sprite wraps its own atlas region, so it holds separate bounds and color while
        // sharing the atlas texture.
        lDeepMountains = new Sprite(atlas.findRegion(Assets.RegionName.DEEP_MOUNTAINS.value));
        lMountainsLeft = new Sprite(atlas.findRegion(Assets.RegionName.LEFT_MOUNTAINS.value));
        lMountainsRight = new Sprite(atlas.findRegion(Assets.RegionName.RIGHT_MOUNTAINS.value));

        // These four hill sprites serve both orientations; setSize places them from either the L_
        // or the P_ rectangles.
        hillLeftLower = new Sprite(atlas.findRegion(Assets.RegionName.LEFT_HILL_LOWER.value));
        hillLeftHigher = new Sprite(atlas.findRegion(Assets.RegionName.LEFT_HILL_HIGHER.value));
        hillRightLower = new Sprite(atlas.findRegion(Assets.RegionName.RIGHT_HILL_LOWER.value));
        hillRightHigher = new Sprite(atlas.findRegion(Assets.RegionName.RIGHT_HILL_HIGHER.value));
        lHillCenter = new Sprite(atlas.findRegion(Assets.RegionName.CENTER_HILL.value));

        // Portrait mode
        pMountains = new Sprite(atlas.findRegion(Assets.RegionName.PORTRAIT_MOUNTAINS.value));
        pHillCenter = new Sprite(atlas.findRegion(Assets.RegionName.PORTRAIT_HILL_CENTER.value));

        // Foreground elements
        house = new House(myGame);

        // Create controllers
        lakeFogController = new LakeFogController(myGame);
        windController = new WindController();
        snowflakeSpawner = new SnowflakeSpawner(5f, atlas);
        waterRippleSpawner = new WaterRippleSpawner(0.3f, atlas);
        treeSwingManager = new TreeSwingManager();

        // Create atlas region object map
        treeTypeAtlasRegionObjectMap = new ObjectMap<>();
        // Each Tree receives this map along with its TreeType. All four types used in createTrees
        // have an entry.
        treeTypeAtlasRegionObjectMap.put(Tree.TreeType.MEDIUM, atlas.findRegion(Assets.RegionName.MEDIUM_TREE.value));
        treeTypeAtlasRegionObjectMap.put(Tree.TreeType.TALL,   atlas.findRegion(Assets.RegionName.TALL_TREE.value));
        treeTypeAtlasRegionObjectMap.put(Tree.TreeType.FAT,    atlas.findRegion(Assets.RegionName.FAT_TREE.value));
        treeTypeAtlasRegionObjectMap.put(Tree.TreeType.CONE,   atlas.findRegion(Assets.RegionName.CONE_TREE.value));

        // Must follow the map above, because each new Tree is given it.
        createTrees();

        // Create background objects
        moon = new Moon(myGame);

        // Create light controller
        lightController = new LightController(myGame);

        // Create birds
        birds = new Bird[2];
        for (int i = 0; i < birds.length; i++) {
            birds[i] = new Bird(myGame);
        }

        // Reset to the initial state
        resetToDefault();
    }

    /**
     * Builds every tree once from hard-coded layout rectangles, passing each TreeInfo boolean as
     * given. Trees on the nearest hills get TREE_COLOR_CLOSE_HILL and trees on the lower hills get
     * TREE_COLOR_SECOND_HILL. Within a list, earlier trees are drawn first, so later ones paint
     * over them. Landscape lists hold 5, 6, 2 and 5 trees.
     */
    private void createTrees() {
        // Landscape mode trees
        // Right top hill trees
        rightTopHillTreesLandscape.add(new Tree(myGame, new TreeInfo(Tree.TreeType.MEDIUM,
                        new Rectangle(2228f, 31f, 307f, 577f), true),
                        treeTypeAtlasRegionObjectMap, TREE_COLOR_CLOSE_HILL));
        rightTopHillTreesLandscape.add(new Tree(myGame, new TreeInfo(Tree.TreeType.MEDIUM,
                        new Rectangle(2381f, -99f, 464f, 874f), false),
                        treeTypeAtlasRegionObjectMap, TREE_COLOR_CLOSE_HILL));
        rightTopHillTreesLandscape.add(new Tree(myGame, new TreeInfo(Tree.TreeType.TALL,
                        new Rectangle(2410f, 85f, 222f, 580f), false),
                        treeTypeAtlasRegionObjectMap, TREE_COLOR_CLOSE_HILL));
        rightTopHillTreesLandscape.add(new Tree(myGame, new TreeInfo(Tree.TreeType.TALL,
                        new Rectangle(2597f, 55f, 390f, 1021f), false),
                        treeTypeAtlasRegionObjectMap, TREE_COLOR_CLOSE_HILL));
        rightTopHillTreesLandscape.add(new Tree(myGame, new TreeInfo(Tree.TreeType.FAT,
                        new Rectangle(2439f, -82f, 755f, 948f), false),
                        treeTypeAtlasRegionObjectMap, TREE_COLOR_CLOSE_HILL));

        // Left top hill trees
        leftTopHillsTreesLandscape.add(new Tree(myGame, new TreeInfo(Tree.TreeType.FAT,
                        new Rectangle(-313f, -60f, 658f, 827f), false),
                        treeTypeAtlasRegionObjectMap, TREE_COLOR_CLOSE_HILL));
        leftTopHillsTreesLandscape.add(new Tree(myGame, new TreeInfo(Tree.TreeType.FAT,
                        new Rectangle(383f, 8f, 324f, 409f), true),
                        treeTypeAtlasRegionObjectMap, TREE_COLOR_CLOSE_HILL));
        leftTopHillsTreesLandscape.add(new Tree(myGame, new TreeInfo(Tree.TreeType.TALL,
                        new Rectangle(16f, 79f, 338f, 883f), false),
                        treeTypeAtlasRegionObjectMap, TREE_COLOR_CLOSE_HILL));
        leftTopHillsTreesLandscape.add(new Tree(myGame, new TreeInfo(Tree.TreeType.TALL,
                        new Rectangle(310f, 34f, 230f, 602f), false),
                        treeTypeAtlasRegionObjectMap, TREE_COLOR_CLOSE_HILL));
        leftTopHillsTreesLandscape.add(new Tree(myGame, new TreeInfo(Tree.TreeType.MEDIUM,
                        new Rectangle(59f, 8f, 366f, 686f), true),
                        treeTypeAtlasRegionObjectMap, TREE_COLOR_CLOSE_HILL));
        leftTopHillsTreesLandscape.add(new Tree(myGame, new TreeInfo(Tree.TreeType.MEDIUM,
                        new Rectangle(290f, -50f, 318f, 598f), false),
                        treeTypeAtlasRegionObjectMap, TREE_COLOR_CLOSE_HILL));

        // Right low hill trees
        rightLowHillsTreesLandscape.add(new Tree(myGame, new TreeInfo(Tree.TreeType.CONE,
                        new Rectangle(2109f, 96f, 85f, 196f), true),
                        treeTypeAtlasRegionObjectMap, TREE_COLOR_SECOND_HILL));
        rightLowHillsTreesLandscape.add(new Tree(myGame, new TreeInfo(Tree.TreeType.MEDIUM,
                        new Rectangle(2152f, 102f, 85f, 159f), true),
                        treeTypeAtlasRegionObjectMap, TREE_COLOR_SECOND_HILL));

        // Left low hill trees
        leftLowHillsTreesLandscape.add(new Tree(myGame, new TreeInfo(Tree.TreeType.FAT,
                        new Rectangle(667f, 8f, 195f, 246f), false),
                        treeTypeAtlasRegionObjectMap, TREE_COLOR_SECOND_HILL));
        leftLowHillsTreesLandscape.add(new Tree(myGame, new TreeInfo(Tree.TreeType.FAT,
                        new Rectangle(642f, 5f, 132f, 166f), false),
                        treeTypeAtlasRegionObjectMap, TREE_COLOR_SECOND_HILL));
        leftLowHillsTreesLandscape.add(new Tree(myGame, new TreeInfo(Tree.TreeType.FAT,
                        new Rectangle(978f, 14f, 103f, 130f), true),
                        treeTypeAtlasRegionObjectMap, TREE_COLOR_SECOND_HILL));
        leftLowHillsTreesLandscape.add(new Tree(myGame, new TreeInfo(Tree.TreeType.MEDIUM,
                        new Rectangle(948f, 21f, 86f, 162f), true),
                        treeTypeAtlasRegionObjectMap, TREE_COLOR_SECOND_HILL));
        leftLowHillsTreesLandscape.add(new Tree(myGame, new TreeInfo(Tree.TreeType.MEDIUM,
                        new Rectangle(782f, -30f, 104f, 196f), false),
                        treeTypeAtlasRegionObjectMap, TREE_COLOR_SECOND_HILL));

        // Portrait mode trees
        // Right top hill trees
        rightTopHillTreesPortrait.add(new Tree(myGame, new TreeInfo(Tree.TreeType.TALL,
                new Rectangle(1139f, -94f, 384f, 1005f), false),
                treeTypeAtlasRegionObjectMap, TREE_COLOR_CLOSE_HILL));
        // Portrait lists are separate Tree objects with portrait-frame rectangles; they hold 3, 4,
        // 2 and 5 trees.
        rightTopHillTreesPortrait.add(new Tree(myGame, new TreeInfo(Tree.TreeType.MEDIUM,
                new Rectangle(983f, -15f, 271f, 511f), true),
                treeTypeAtlasRegionObjectMap, TREE_COLOR_CLOSE_HILL));
        rightTopHillTreesPortrait.add(new Tree(myGame, new TreeInfo(Tree.TreeType.FAT,
                new Rectangle(985f, -66f, 538f, 675f), false),
                treeTypeAtlasRegionObjectMap, TREE_COLOR_CLOSE_HILL));

        // Left top hill trees
        leftTopHillsTreesPortrait.add(new Tree(myGame, new TreeInfo(Tree.TreeType.FAT,
                new Rectangle(-227f, -64f, 496f, 625f), false),
                treeTypeAtlasRegionObjectMap, TREE_COLOR_CLOSE_HILL));
        leftTopHillsTreesPortrait.add(new Tree(myGame, new TreeInfo(Tree.TreeType.FAT,
                new Rectangle(114f, -17f, 244f, 309f), true),
                treeTypeAtlasRegionObjectMap, TREE_COLOR_CLOSE_HILL));
        leftTopHillsTreesPortrait.add(new Tree(myGame, new TreeInfo(Tree.TreeType.TALL,
                new Rectangle(-47f, 41f, 297f, 775f), false),
                treeTypeAtlasRegionObjectMap, TREE_COLOR_CLOSE_HILL));
        leftTopHillsTreesPortrait.add(new Tree(myGame, new TreeInfo(Tree.TreeType.MEDIUM,
                new Rectangle(52f, 60f, 217f, 406f), false),
                treeTypeAtlasRegionObjectMap, TREE_COLOR_CLOSE_HILL));

        // Right low hill trees
        rightLowHillsTreesPortrait.add(new Tree(myGame, new TreeInfo(Tree.TreeType.CONE,
                new Rectangle(864f, 64f, 85f, 196f), true),
                treeTypeAtlasRegionObjectMap, TREE_COLOR_SECOND_HILL));
        rightLowHillsTreesPortrait.add(new Tree(myGame, new TreeInfo(Tree.TreeType.MEDIUM,
                new Rectangle(907f, 70f, 85f, 159f), true),
                treeTypeAtlasRegionObjectMap, TREE_COLOR_SECOND_HILL));

        // Left low hill trees
        leftLowHillsTreesPortrait.add(new Tree(myGame, new TreeInfo(Tree.TreeType.FAT,
                new Rectangle(372f, 7f, 177f, 223f), false),
                treeTypeAtlasRegionObjectMap, TREE_COLOR_SECOND_HILL));
        leftLowHillsTreesPortrait.add(new Tree(myGame, new TreeInfo(Tree.TreeType.FAT,
                new Rectangle(347f, 4f, 132f, 166f), false),
                treeTypeAtlasRegionObjectMap, TREE_COLOR_SECOND_HILL));
        leftLowHillsTreesPortrait.add(new Tree(myGame, new TreeInfo(Tree.TreeType.FAT,
                new Rectangle(608f, 45f, 103f, 130f), false),
                treeTypeAtlasRegionObjectMap, TREE_COLOR_SECOND_HILL));
        leftLowHillsTreesPortrait.add(new Tree(myGame, new TreeInfo(Tree.TreeType.MEDIUM,
                new Rectangle(478f, -25f, 150f, 80f), false),
                treeTypeAtlasRegionObjectMap, TREE_COLOR_SECOND_HILL));
        leftLowHillsTreesPortrait.add(new Tree(myGame, new TreeInfo(Tree.TreeType.MEDIUM,
                new Rectangle(650f, 41f, 86f, 162f), false),
                treeTypeAtlasRegionObjectMap, TREE_COLOR_SECOND_HILL));
    }

    /**
     * Returns the scene to its starting state: light and wind reset and wind resumed, existing
     * snowflakes cleared and spawning stopped, existing ripples cleared and spawning resumed. Snow
     * stays off until enableSnow is called. The constructor runs this as its last step.
     */
    public void resetToDefault() {
        // Reset all background elements to initial values
        lightController.resetToDefault();

        // Wind
        windController.resetToDefault();
        windController.resume();

        // Snow
        snowflakeSpawner.clear();
        // In this class snow spawning is stopped only here and resumed only in enableSnow.
        snowflakeSpawner.stop();

        // Water ripple spawner
        waterRippleSpawner.clear();
        waterRippleSpawner.resume();
    }

    /**
     * Resumes the spawner that resetToDefault stopped, so it has to be called again after every
     * reset to bring snow back.
     */
    public void enableSnow() {
        snowflakeSpawner.resume();
    }

    /**
     * LOW turns fog and ripples off, and every other quality turns both on. graphicsQuality must
     * not be null, because equals is called on it.
     */
    public void refreshGraphics(GraphicsQuality graphicsQuality) {
        if (graphicsQuality.equals(GraphicsQuality.LOW)) {
            // Water not rippling and no fog
            lakeFogController.disable();
            waterRippleSpawner.disable();
        } else {
            // Water rippling and fog
            lakeFogController.enable();
            waterRippleSpawner.enable();
        }
    }

    /**
     * Runs every frame after the group's own actions. Light, wind, ripples and fog advance first,
     * then trees, house and snow read the wind value updated in the same frame.
     */
    @Override
    public void act(float delta) {
        super.act(delta);

        lightController.act(delta);

        // Update wind controller
        windController.update(delta);

        waterRippleSpawner.update(delta);
        lakeFogController.update(delta);

        // Trees and house update
        treeSwingManager.update(delta, windController.getCurrentWind());
        // The house gets the same current wind as the trees, so both respond to one value per
        // frame.
        house.update(delta, windController.getCurrentWind());

        for (Bird bird : birds) {
            bird.update(delta);
        }

        // Snow update
        // Create a spawn area based on the viewport
        // dimensions and the current wind
        // TODO: magic value!
        float angleMagnitudeRatio = 0.2f;
        // The spawn strip is 1.5 times the longer screen side, so slanted snow still covers the
        // screen. For example, 1920 by 1080 gives width 2880.
        float width = Math.max(getWidth(), getHeight()) * 1.5f;
        float xMax = getWidth() - width;
        float xOffset = width * angleMagnitudeRatio;
        // xMax is the leftmost start: screen width minus strip width minus 20 percent of the
        // strip, 1920 - 2880 - 576 = -1536. xOffset, 576, is the rightmost start.
        xMax -= xOffset;
        // Interpolate between xMax and xOffset depending on the wind
        float xOffsetMultiplier = 1f - windController.getCurrentWindNormalized();
        // Linear blend on the normalized wind. At 0, x equals xOffset (576); at 1, it equals xMax
        // (-1536); at 0.5 it is -1536 + 0.5 * 2112 = -480. Stronger wind therefore moves the strip
        // left.
        float x = xMax + xOffsetMultiplier * (xOffset - xMax);
        // TODO: magic value
        float y = getHeight() * 1.05f;
        // The strip sits 5 percent above the top edge with a height of 1, so flakes appear just
        // off screen.
        snowflakeSpawner.setSpawnArea(x, y, width, 1f);

        // Update wind for snowflakes
        snowflakeSpawner.update(delta, windController.getCurrentWind());
    }

    /**
     * Paints back to front, each call covering earlier ones: moon, water, ripples, mountains, fog,
     * center hill, back snow, birds, then the lower hills with their trees, the house, the higher
     * hills with their trees, front snow and finally the light layer. Colors are refreshed from
     * the theme first, so every sprite uses this frame's theme.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Draw group
        super.draw(batch, parentAlpha);

        // Update colors
        updateColors();

        // Universal
        // Background: farthest from camera
        moon.draw(batch, parentAlpha);
        water.draw(batch, parentAlpha);
        waterRippleSpawner.draw(batch, parentAlpha);
        // Orientation is read at draw time, but sprite positions come from the last setSize call,
        // so setSize must run after an orientation change for the two to match.
        if (MyGame.currentOrientation == DeviceOrientation.LANDSCAPE) {
            lDeepMountains.draw(batch, parentAlpha);
            lMountainsLeft.draw(batch, parentAlpha);
            lMountainsRight.draw(batch, parentAlpha);
            // Fog comes after the mountains and before the center hill in both orientations, so
            // the hill paints over the fog where they overlap.
            lakeFogController.draw(batch, parentAlpha);
            lHillCenter.draw(batch, parentAlpha);
        } else {
            pMountains.draw(batch, parentAlpha);
            lakeFogController.draw(batch, parentAlpha);
            pHillCenter.draw(batch, parentAlpha);
        }

        // Background objects (fix to screen)
        // Snow
        for (SnowflakeSpawner.Snowflake snowflake : snowflakeSpawner.getBehindForeground()) {
            // Snowflakes from getBehindForeground are painted before the hills, so hills and trees
            // cover them.
            snowflake.draw(batch, parentAlpha);
        }

        // Birds
        for (Bird bird : birds) {
            bird.draw(batch, parentAlpha);
        }

        // Foreground
        // Landscape
        if (MyGame.currentOrientation == DeviceOrientation.LANDSCAPE) {
            // Lower hills and their trees come before the house, and the higher hills and their
            // trees after it, so the higher hills paint over the house where they overlap.
            hillLeftLower.draw(batch, parentAlpha);
            for (Tree tree : leftLowHillsTreesLandscape) {
                tree.draw(batch, parentAlpha);
            }
            hillRightLower.draw(batch, parentAlpha);
            for (Tree tree : rightLowHillsTreesLandscape) {
                tree.draw(batch, parentAlpha);
            }
            house.draw(batch, parentAlpha);
            hillLeftHigher.draw(batch, parentAlpha);
            for (Tree tree : leftTopHillsTreesLandscape) {
                tree.draw(batch, parentAlpha);
            }

            hillRightHigher.draw(batch, parentAlpha);
            for (Tree tree : rightTopHillTreesLandscape) {
                tree.draw(batch, parentAlpha);
            }
        } else {
            // Same order as landscape, using the shared hill sprites with the portrait tree lists.
            hillLeftLower.draw(batch, parentAlpha);
            for (Tree tree : leftLowHillsTreesPortrait) {
                tree.draw(batch, parentAlpha);
            }
            hillRightLower.draw(batch, parentAlpha);
            for (Tree tree : rightLowHillsTreesPortrait) {
                tree.draw(batch, parentAlpha);
            }

            house.draw(batch, parentAlpha);

            hillLeftHigher.draw(batch, parentAlpha);
            for (Tree tree : leftTopHillsTreesPortrait) {
                tree.draw(batch, parentAlpha);
            }

            hillRightHigher.draw(batch, parentAlpha);
            for (Tree tree : rightTopHillTreesPortrait) {
                tree.draw(batch, parentAlpha);
            }
        }

        // Foreground objects (fix to screen)
        // Snow
        for (SnowflakeSpawner.Snowflake snowflake : snowflakeSpawner.getFrontForeground()) {
            // Front snowflakes are painted after all hills and trees, so they show over the
            // scenery.
            snowflake.draw(batch, parentAlpha);
        }

        // Drawn last, so the light layer covers everything, front snow included.
        lightController.draw(batch, parentAlpha);
    }

    /**
     * Copies theme colors into the sprites before each draw, so a theme change shows on the next
     * frame without further calls. Ripples reuse the snowflake color. Sprites for both
     * orientations are recolored even though only one set is drawn. Trees and the house are not
     * recolored here.
     */
    private void updateColors() {
        moon.setColor(myGame.dynamicColorTheme.BG_MOON);

        snowflakeSpawner.setTint(myGame.dynamicColorTheme.SNOWFLAKE);
        waterRippleSpawner.setTint(myGame.dynamicColorTheme.SNOWFLAKE);

        // Change ambient color
        water.setColor(myGame.dynamicColorTheme.AMBIENT_COLOR);
        lDeepMountains.setColor(myGame.dynamicColorTheme.AMBIENT_COLOR);
        lMountainsLeft.setColor(myGame.dynamicColorTheme.AMBIENT_COLOR);
        lMountainsRight.setColor(myGame.dynamicColorTheme.AMBIENT_COLOR);
        lHillCenter.setColor(myGame.dynamicColorTheme.AMBIENT_COLOR);
        hillLeftHigher.setColor(myGame.dynamicColorTheme.AMBIENT_COLOR);
        hillLeftLower.setColor(myGame.dynamicColorTheme.AMBIENT_COLOR);
        hillRightHigher.setColor(myGame.dynamicColorTheme.AMBIENT_COLOR);
        hillRightLower.setColor(myGame.dynamicColorTheme.AMBIENT_COLOR);

        pMountains.setColor(myGame.dynamicColorTheme.AMBIENT_COLOR);
        pHillCenter.setColor(myGame.dynamicColorTheme.AMBIENT_COLOR);
    }

    /**
     * Lays out the whole scene for this size in the current orientation. It picks per-axis scales
     * from the aspect ratio, scales each layout rectangle, then places birds, trees, fog, ripples,
     * the moon and the snow despawn line at 5 percent of the height below the bottom edge. It must
     * run again after any resize or orientation change, because act and draw use the positions set
     * here.
     */
    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);

        // Figure out scale based on width
        float scaleX;
        float scaleY;

        // The light controller gets the raw viewport size, not a scaled rectangle.
        lightController.setSize(width, height);

        // 1. Find appropriate image
        // 2. Find scale from image size to viewport size
        // 3. Use scale to size sprite
        // 4. Use scale to place sprite relative to values from editor

        // Landscape mode
        if (MyGame.currentOrientation == DeviceOrientation.LANDSCAPE) {
            // Extra editor width on very wide screens
            float extraWidthInPixels = 0f;
            // Screens narrower than 16:10. scaleX fills the width, and scaleY reduces to width /
            // (1.6 * 1388), as if the height were width / 1.6. For example, 1920 by 1440 gives
            // scaleX 0.658 and scaleY 1920 / 2220.8 = 0.865 rather than 1440 / 1388 = 1.037, so
            // layers are never stretched taller than at 16:10.
            if (width/height < 1.6f) {
                scaleX = width/ L_EDITOR_WIDTH;
                float zeroScaleY = height/ L_EDITOR_HEIGHT;
                float minScaleY = scaleX/(height*1.6f/ L_EDITOR_WIDTH);
                scaleY = zeroScaleY*minScaleY;
            } else if (width/height > 2.4f) {
                float maxWidth = 2.4f*height;
                scaleX = Math.min(width, maxWidth)/ L_EDITOR_WIDTH;
                float extraWidth = Math.max(width - maxWidth, 0f);
                extraWidthInPixels = extraWidth/scaleX;
                scaleY = height/ L_EDITOR_HEIGHT;
            } else {
                // Between 1.6 and 2.4 each axis stretches to fill on its own: scaleX = width /
                // 2916 and scaleY = height / 1388.
                scaleX = width/ L_EDITOR_WIDTH;
                scaleY = height/ L_EDITOR_HEIGHT;
            }
            // Half the extra width shifts centered layers left so their added width spreads to
            // both sides. It is zero except on screens wider than 2.4:1.
            float extraWidthInPixelsPerSide = extraWidthInPixels/2f;

            // Position using scale and values
            // Water
            water.setBounds(L_WATER_BOUNDS.x*scaleX, L_WATER_BOUNDS.y*scaleY,
                    width, L_WATER_BOUNDS.getHeight()*scaleY);

            // Mountains
            lDeepMountains.setBounds((L_DEEP_MOUNTAINS_BOUNDS.x - extraWidthInPixelsPerSide)*scaleX,
                    L_DEEP_MOUNTAINS_BOUNDS.y*scaleY,
                    (L_DEEP_MOUNTAINS_BOUNDS.width + extraWidthInPixels)*scaleX,
                    L_DEEP_MOUNTAINS_BOUNDS.height*scaleY);

            // The left mountain has no shift, so it stays anchored to the left edge.
            lMountainsLeft.setBounds(L_LEFT_MOUNTAIN_BOUNDS.x*scaleX,
                    L_LEFT_MOUNTAIN_BOUNDS.y*scaleY,
                    L_LEFT_MOUNTAIN_BOUNDS.width*scaleX,
                    L_LEFT_MOUNTAIN_BOUNDS.height*scaleY
            );

            lMountainsRight.setBounds((L_RIGHT_MOUNTAIN_BOUNDS.x + extraWidthInPixels)*scaleX,
                    L_RIGHT_MOUNTAIN_BOUNDS.y*scaleY, L_RIGHT_MOUNTAIN_BOUNDS.width*scaleX,
                    L_RIGHT_MOUNTAIN_BOUNDS.height*scaleY
            );

            // Hills
            lHillCenter.setBounds(L_CENTER_HILLS_BOUNDS.x*scaleX,
                    L_CENTER_HILLS_BOUNDS.y*scaleY,
                    width,
                    L_CENTER_HILLS_BOUNDS.height*scaleY
            );

            hillLeftHigher.setBounds(L_LEFT_HILL_HIGHER_BOUNDS.x*scaleX,
                    L_LEFT_HILL_HIGHER_BOUNDS.y*scaleY,
                    L_LEFT_HILL_HIGHER_BOUNDS.width*scaleX,
                    L_LEFT_HILL_HIGHER_BOUNDS.height*scaleY
            );

            hillLeftLower.setBounds(L_LEFT_HILL_LOWER_BOUNDS.x*scaleX,
                    L_LEFT_HILL_LOWER_BOUNDS.y*scaleY,
                    L_LEFT_HILL_LOWER_BOUNDS.width*scaleX,
                    L_LEFT_HILL_LOWER_BOUNDS.height*scaleY
            );

            hillRightHigher.setBounds((L_RIGHT_HILL_HIGHER_BOUNDS.x + extraWidthInPixels)*scaleX,
                    L_RIGHT_HILL_HIGHER_BOUNDS.y*scaleY, L_RIGHT_HILL_HIGHER_BOUNDS.width*scaleX,
                    L_RIGHT_HILL_HIGHER_BOUNDS.height*scaleY
            );

            hillRightLower.setBounds((L_RIGHT_HILL_LOWER_BOUNDS.x + extraWidthInPixels)*scaleX,
                    L_RIGHT_HILL_LOWER_BOUNDS.y*scaleY,
                    L_RIGHT_HILL_LOWER_BOUNDS.width*scaleX,
                    L_RIGHT_HILL_LOWER_BOUNDS.height*scaleY
            );

            // House
            house.setBounds((L_HOUSE_BOUNDS.x + extraWidthInPixels)*scaleX,
                            L_HOUSE_BOUNDS.y*scaleY,
                            L_HOUSE_BOUNDS.width*Math.max(scaleX, scaleY),
                            L_HOUSE_BOUNDS.height*Math.max(scaleX, scaleY)
            );

            // Birds
            for (Bird bird : birds) {
                // The y offset is the top of the center hill minus a fixed 200 that is not scaled.
                // scaleY sizes the birds.
                bird.setyForegroundOffset(lHillCenter.getY() + lHillCenter.getHeight() - 200f);
                bird.setForegroundScale(scaleY);
            }

            // Trees
            treeSwingManager.clear();
            // Clears the previous orientation's trees so only the four landscape lists swing in
            // act.
            treeSwingManager.addTrees(rightTopHillTreesLandscape);
            treeSwingManager.addTrees(leftTopHillsTreesLandscape);
            treeSwingManager.addTrees(rightLowHillsTreesLandscape);
            treeSwingManager.addTrees(leftLowHillsTreesLandscape);

            // Right-side trees shift with the right hills by the extra width. Width and height use
            // the larger scale so each tree keeps its aspect ratio.
            for (Tree tree : rightTopHillTreesLandscape) {
                tree.setBounds((tree.getTreeInfo().BOUNDS.x + extraWidthInPixels)*scaleX,
                        tree.getTreeInfo().BOUNDS.y*scaleY,
                        tree.getTreeInfo().BOUNDS.width*Math.max(scaleX, scaleY),
                        tree.getTreeInfo().BOUNDS.height*Math.max(scaleX, scaleY)
                        );
            }

            for (Tree tree : rightLowHillsTreesLandscape) {
                tree.setBounds((tree.getTreeInfo().BOUNDS.x + extraWidthInPixels)*scaleX,
                        tree.getTreeInfo().BOUNDS.y*scaleY,
                        tree.getTreeInfo().BOUNDS.width*Math.max(scaleX, scaleY),
                        tree.getTreeInfo().BOUNDS.height*Math.max(scaleX, scaleY)
                        );
            }

            // First find the proper x-position for the leftmost tree
            float hillXMin = Float.MAX_VALUE;
            // hillXMin is the smallest layout x among the left top hill trees, -313 with the
            // current list.
            for (Tree tree : leftTopHillsTreesLandscape) {
                hillXMin = Math.min(hillXMin, tree.getTreeInfo().BOUNDS.x);
            }

            // Then displace trees by the scaled distance from hillXMin
            // Also scale all trees (3rd and 4th params)
            for (Tree tree : leftTopHillsTreesLandscape) {
                // Each tree's distance from hillXMin is scaled by scaleX, then hillXMin is added
                // back unscaled, so the leftmost tree sits at x -313 at every size. For example,
                // scaleX 0.5 puts the tree at layout x 16 at (16 + 313) * 0.5 - 313 = -148.5.
                tree.setBounds(((((tree.getTreeInfo().BOUNDS.x - hillXMin)*scaleX)
                                + hillXMin)), tree.getTreeInfo().BOUNDS.y*scaleY,
                                tree.getTreeInfo().BOUNDS.width*Math.max(scaleX, scaleY),
                                tree.getTreeInfo().BOUNDS.height*Math.max(scaleX, scaleY)
                );
            }

            // Left low hill trees use plain scaling with no wide-screen shift, the same as their
            // hill.
            for (Tree tree : leftLowHillsTreesLandscape) {
                tree.setBounds(tree.getTreeInfo().BOUNDS.x*scaleX, (tree.getTreeInfo().BOUNDS.y)*scaleY,
                        tree.getTreeInfo().BOUNDS.width*Math.max(scaleX, scaleY),
                        tree.getTreeInfo().BOUNDS.height*Math.max(scaleX, scaleY)
                );
            }

            // Lake fog and water ripples
            lakeFogController.setBounds(L_FOG_BOUNDS.x*scaleX, L_FOG_BOUNDS.y*scaleY,
                    L_FOG_BOUNDS.width*scaleX, L_FOG_BOUNDS.height*scaleY
            );

            // The ripple area is shifted by half the extra width and widened by the whole of it,
            // so it stays centered on the widened lake.
            waterRippleSpawner.setLakeArea((L_WATER_RIPPLE_BOUNDS.x + extraWidthInPixelsPerSide)*scaleX,
                    L_WATER_RIPPLE_BOUNDS.y*scaleY,
                    (L_WATER_RIPPLE_BOUNDS.width + extraWidthInPixels)*scaleX,
                    L_WATER_RIPPLE_BOUNDS.height*scaleY
            );

        } else {
            // Portrait mode
            if (height/width < 1.5f) {
                // Portrait screens less than 1.5 times as tall as wide. scaleX = width / 1346, and
                // scaleY reduces to height / (1.5 * 1346) = height / 2019. For example, 1000 by
                // 1200 gives scaleX 0.743 and scaleY 0.594.
                scaleX = width/ P_EDITOR_WIDTH;
                float zeroScaleY = height/ P_EDITOR_HEIGHT;
                float minScaleY = scaleX/(1.5f*width/ P_EDITOR_HEIGHT);
                scaleY = zeroScaleY*minScaleY;
            } else {
                // Taller screens use one uniform scale taken from the width. For example, 1080 by
                // 2340 gives 1080 / 1346 = 0.802 on both axes, so layers keep their proportions
                // and do not grow with the extra height.
                scaleX = width/ P_EDITOR_WIDTH;
                scaleY = scaleX;
            }

            // Position values (from editor) using this scale
            // Offset will be the vertical change in the
            // foreground position, subtracted from the
            // editor offset
            float offset = 0f;

            // Water
            water.setBounds(P_WATER_BOUNDS.x*scaleX,
                    (P_WATER_BOUNDS.y + offset)*scaleY,
                    width,
                    P_WATER_BOUNDS.getHeight()*scaleY
            );

            // Mountains
            pMountains.setBounds(P_MOUNTAINS_BOUNDS.x*scaleX,
                    (P_MOUNTAINS_BOUNDS.y + offset)*scaleY,
                    P_MOUNTAINS_BOUNDS.width*scaleX,
                    P_MOUNTAINS_BOUNDS.height*scaleY
            );

            // Hill
            pHillCenter.setBounds(P_CENTER_HILLS_BOUNDS.x*scaleX,
                    (P_CENTER_HILLS_BOUNDS.y + offset)*scaleY,
                    P_CENTER_HILLS_BOUNDS.width*scaleX,
                    P_CENTER_HILLS_BOUNDS.height*scaleY
            );

            hillLeftHigher.setBounds(P_LEFT_HILL_HIGHER_BOUNDS.x*scaleX,
                    (P_LEFT_HILL_HIGHER_BOUNDS.y + offset)*scaleY,
                    P_LEFT_HILL_HIGHER_BOUNDS.width*scaleX,
                    P_LEFT_HILL_HIGHER_BOUNDS.height*scaleY
            );

            hillLeftLower.setBounds(P_LEFT_HILL_LOWER_BOUNDS.x*scaleX,
                    (P_LEFT_HILL_LOWER_BOUNDS.y + offset)*scaleY,
                    P_LEFT_HILL_LOWER_BOUNDS.width*scaleX,
                    P_LEFT_HILL_LOWER_BOUNDS.height*scaleY
            );

            hillRightHigher.setBounds(P_RIGHT_HILL_HIGHER_BOUNDS.x*scaleX,
                    (P_RIGHT_HILL_HIGHER_BOUNDS.y + offset)*scaleY,
                    P_RIGHT_HILL_HIGHER_BOUNDS.width*scaleX,
                    P_RIGHT_HILL_HIGHER_BOUNDS.height*scaleY
            );

            hillRightLower.setBounds(P_RIGHT_HILL_LOWER_BOUNDS.x*scaleX,
                    (P_RIGHT_HILL_LOWER_BOUNDS.y + offset)*scaleY,
                    P_RIGHT_HILL_LOWER_BOUNDS.width*scaleX,
                    P_RIGHT_HILL_LOWER_BOUNDS.height*scaleY
            );

            // House
            house.setBounds(P_HOUSE_BOUNDS.x*scaleX,
                    (P_HOUSE_BOUNDS.y + offset)*scaleY,
                    P_HOUSE_BOUNDS.width*Math.max(scaleX, scaleY),
                    P_HOUSE_BOUNDS.height*Math.max(scaleX, scaleY)
            );

            // Birds
            for (Bird bird : birds) {
                // Same bird placement as landscape, measured from the portrait center hill.
                bird.setyForegroundOffset(pHillCenter.getY() + pHillCenter.getHeight() - 200f);
                bird.setForegroundScale(scaleY);
            }

            // Trees
            treeSwingManager.clear();
            // Portrait lists replace the landscape ones in the swing manager.
            treeSwingManager.addTrees(rightTopHillTreesPortrait);
            treeSwingManager.addTrees(leftTopHillsTreesPortrait);
            treeSwingManager.addTrees(rightLowHillsTreesPortrait);
            treeSwingManager.addTrees(leftLowHillsTreesPortrait);

            // Walks the list the manager was just given, so this loop depends on clear and
            // addTrees running first. All portrait trees get the same unshifted scaling.
            for (Tree tree : treeSwingManager.getTrees()) {
                tree.setBounds(tree.getTreeInfo().BOUNDS.x*scaleX,
                        tree.getTreeInfo().BOUNDS.y*scaleY,
                        tree.getTreeInfo().BOUNDS.width*Math.max(scaleX, scaleY),
                        tree.getTreeInfo().BOUNDS.height*Math.max(scaleX, scaleY)
                );
            }

            // Lake fog and water ripples
            lakeFogController.setBounds(P_FOG_BOUNDS.x*scaleX,
                    (P_FOG_BOUNDS.y + offset)*scaleY,
                    P_FOG_BOUNDS.width*scaleX,
                    P_FOG_BOUNDS.height*scaleY
            );

            waterRippleSpawner.setLakeArea(P_WATER_RIPPLE_BOUNDS.x*scaleX,
                    (P_WATER_RIPPLE_BOUNDS.y + offset)*scaleY,
                    P_WATER_RIPPLE_BOUNDS.width*scaleX,
                    P_WATER_RIPPLE_BOUNDS.height*scaleY
            );
        }

        // The moon's center x is a fixed, unscaled 330 or 175. Its y is 80 percent of the UI
        // viewport's world height, not this group's height.
        if (MyGame.currentOrientation == DeviceOrientation.LANDSCAPE) {
            moon.setCenter(330f, myGame.viewportUi.getWorldHeight()*0.8f);
        } else {
            moon.setCenter(175f, myGame.viewportUi.getWorldHeight()*0.8f);
        }

        // Snow threshold
        snowflakeSpawner.setDespawnThreshold(-getHeight() * 0.05f);
    }

    @Override
    public void dispose() {

    }

    public void refreshOrientation() {
    }

    public LightController getLightController() {
        return lightController;
    }

    public Sprite getMoon() {
        return moon;
    }

    /**
     * Top edge of the mountains in the current orientation: the deep mountains in landscape, the
     * portrait mountains otherwise. It is meaningful only after setSize.
     */
    public float getMountainsHeight() {
        if (MyGame.currentOrientation == DeviceOrientation.LANDSCAPE) {
            return lDeepMountains.getHeight() + lDeepMountains.getY();
        } else {
            return pMountains.getHeight() + pMountains.getY();
        }
    }

    /**
     * Top edge of the water sprite, as placed by the last setSize.
     */
    public float getWaterHeight() {
        return water.getHeight() + water.getY();
    }

    /**
     * Returns the y of the ripple spawner's lake area. setSize passes the scaled ripple
     * rectangle's y, for example 111 * scaleY in landscape.
     */
    public float getWaterCenterY() {
        return waterRippleSpawner.getLakeArea().y;
    }
}
