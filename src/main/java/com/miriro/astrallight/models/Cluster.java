/*
 * Builds a rotatable 3D star cluster from editor constellations and drives its per-frame motion
 * and effects. The constructors place main stars with a random depth, add ambient and decoy stars
 * from the shared star pool, and record each star's starting offset from the cluster center. After
 * that, update() rebuilds every star position as center plus the rotated starting offset. Flings,
 * hint slerps and solution snaps change rotation or center and then call update(). act(delta)
 * advances implosion, explosion, decoy fading, focus and level-complete scale, hints and flings in
 * that order; the fling and hint steps can overwrite star positions set by the earlier steps in
 * the same frame.
 */
package com.miriro.astrallight.models;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.miriro.astrallight.components.ClusterHintSlerpInfo;
import com.miriro.astrallight.components.ClusterHintTransInfo;
import com.miriro.astrallight.components.ColorTheme;
import com.miriro.astrallight.components.EditorVertex;
import com.miriro.astrallight.controllers.LevelController;
import com.miriro.astrallight.enums.GraphicsQuality;
import com.miriro.astrallight.enums.StarSize;

import java.util.Map;
import java.util.UUID;

public class Cluster {

    /**
     * Generated once when the class loads, so it differs between runs but is shared by every
     * Cluster in one run.
     */
    public static final String DEFAULT_CLUSTER_ID = UUID.randomUUID().toString();
    /**
     * These durations are mutable statics, but they are copied into the hint objects in
     * createHintsInfo(). A change only affects clusters built afterwards.
     */
    public static float DURATION_ROTATION_HINT = 1.2f;
    public static float DURATION_ROLL_HINT = 2.0f;
    public static float DURATION_TRANSLATION_HINT = 2.0f;
    public static float DURATION_SOLUTION_SNAP = 3.0f;
    private static final Interpolation LEVEL_COMPLETE_INTERPOLATION = Interpolation.fastSlow;
    private static final Interpolation IMPLODE_INTERPOLATION = Interpolation.exp10Out;
    private static final Interpolation EXPLODE_INTERPOLATION = IMPLODE_INTERPOLATION;
    private static final Interpolation DECOY_STARS_FADE_INTERPOLATION = Interpolation.fade;
    /**
     * Computed once during static initialisation as 3.0 * 0.75 = 2.25 s. Later changes to
     * DURATION_SOLUTION_SNAP do not update it.
     */
    public static final float FADE_DECOY_STARS_DURATION = DURATION_SOLUTION_SNAP * 0.75f;
    private static final Interpolation FOCUS_OUT_INTERPOLATION = LEVEL_COMPLETE_INTERPOLATION;
    private static final Interpolation FLING_INTERPOLATION = Interpolation.pow3Out;
    /**
     * Orbit and rotation fling speeds are capped at 1000 and translation flings at 300. The
     * matching decelerations (about 333.3, 600 and 500 per second) turn the capped speed into a
     * stop time.
     */
    private static final float maxVelocityFling = 1000.0f;
    private static final float maxTransVelocityFling = 300.0f;
    private static final float maxVelDeceleration = maxVelocityFling / 3.0f;
    private static final float maxTransVelDeceleration = 600.0f;
    private static final float maxAngleVelDeceleration = 500.0f;
    /**
     * Radius of the ball around the world origin in which implode() picks each star's end point.
     */
    private static final float maxImplodeSize = 24.0f;
    private static final float IMPLODE_CLUSTER_DURATION = 1.4f;
    private static final float EXPLODE_CLUSTER_DURATION = 1.5f;
    private final String TAG = getClass().getSimpleName();
    /**
     * Pivot that setRotationFling() stores for actRotationFling(). It is separate from
     * centerOfOrbit, so both flings can run at the same time.
     */
    private final Vector3 centerOfRotation = new Vector3();
    private ClusterType type;
    private int team;
    private TextureAtlas atlas;
    private Camera camera;
    private LevelController levelController;
    private ColorTheme colorTheme;
    /**
     * Accumulated cluster orientation. update() applies it to each star's starting offset, so it
     * is always relative to the pose recorded by finalizeStartingPosition().
     */
    private Quaternion rotation = new Quaternion();
    /**
     * Sign of the fling velocity per axis: +1, -1, or 0 when that axis had zero velocity.
     * actOrbitFling() keeps running only while the current velocity still has this sign.
     */
    private int flingDirectionX;
    private int flingDirectionY;
    private float startingVelocityX;
    private float startingVelocityY;
    private float currentVelocityX;
    private float currentVelocityY;
    /**
     * Seconds the orbit fling takes to ease to zero, measured from its starting speed.
     */
    private float decelerationTime;
    private float currentDecelerationTime;
    private final Vector3 centerOfOrbit = new Vector3();
    private int flingDirTransX;
    private int flingDirTransY;
    private float startingTransFlingVelX;
    private float startingTransFlingVelY;
    private float currentTransFlingVelX;
    private float currentTransFlingVelY;
    private float transDecelerationTime;
    private float currentTransDecelerationTime;
    /**
     * Sign of the roll fling velocity, used like flingDirectionX.
     */
    private float angleFlingDirection;
    private float angleStartingFlingVelocity;
    private float angleCurFlingVelocity;
    private float angleDecelerationTime;
    private float angleCurDecelerationTime;
    /**
     * Upper bound on |center| used by translateFromCenterBy(). Set it before translating, because
     * a value of zero is divided by there.
     */
    private float maxDistanceFromCenter;
    /**
     * Center captured by finalizeStartingPosition(). translateFromCenterBy() only moves along the
     * direction of this vector.
     */
    private Vector3 startingCenter = new Vector3();
    private Vector3 center = new Vector3();
    /**
     * World Y and X axes rotated by the current rotation. update() recomputes them each time and
     * derives roll from up.
     */
    private Vector3 up = new Vector3();
    private Vector3 right = new Vector3();
    private Quaternion tempQuat = new Quaternion();
    private Array<Star> stars = new Array<>();
    /**
     * In-plane tilt of up in degrees, kept in [-180, 180) by update().
     */
    private float roll;
    private float clusterScale = 1.0f;
    private float starScale = 1.0f;
    private float starDistanceFromCenterScale = 1.0f;
    /**
     * Larger of the XY half-extents of the main stars. Depth is not included.
     */
    private float radius;
    /**
     * Scratch vectors shared by many methods. update() overwrites tempVec3A, so a caller must
     * finish with it before calling update().
     */
    private Vector3 tempVec3A = new Vector3();
    private Vector3 tempVec3B = new Vector3();
    private Vector2 tempVec2 = new Vector2();
    /**
     * Star scale multiplier set to 2 on level completion. actLevelComplete() eases it back to 1
     * over 4 s.
     */
    private float levelCompleteScaleEffect = 1.0f;
    private float levelCompleteElapsed = 0.0f;
    private float implodeElapsed = 0.0f;
    private boolean implosionOngoing = false;
    private float explodeElapsed = 0.0f;
    private boolean explosionOngoing = false;
    private float decoyStarsFadeElapsed = 0.0f;
    private boolean decoyStarsFadeOngoing = false;
    /**
     * Decoy opacity factor. It goes from 1 to 0 while fadeAwayDecoyStars() runs and is only ever
     * read through its getter.
     */
    private float decoyStarsDisappearEffect = 1.0f;
    /**
     * Focus scale multiplier. The focus methods raise it, and actUnfocus() eases it back to 1
     * within 1 s.
     */
    private float focusScaleEffect = 1.0f;
    private float focusStartingScale;
    private float unfocusElapsed = 0.0f;
    /**
     * Solution snaps use step 1 and the snap duration. Rotation, roll and translation hints use
     * smaller steps and their own durations, all assigned in createHintsInfo().
     */
    private ClusterHintSlerpInfo solutionRotationSlerp;
    private ClusterHintTransInfo solutionTranslationSlerp;
    private ClusterHintSlerpInfo rotationSlerpHint;
    private ClusterHintSlerpInfo rollSlerpHint;
    private ClusterHintTransInfo translationSlerpHint;

    /**
     * Order matters here. Stars must exist and the center must be computed before
     * finalizeStartingPosition() records starting offsets. Key points are refreshed only after
     * that.
     */
    public Cluster(ClusterType type, int team, Map<String, Array<EditorVertex>> constellations,
                   ColorTheme colorTheme, LevelController levelController, GraphicsQuality graphicsQuality, Camera camera,
                   TextureAtlas atlas) {
        this.type = type;
        this.team = team;
        this.atlas = atlas;
        this.camera = camera;
        up.set(Vector3.Y);
        right.set(Vector3.X);
        this.levelController = levelController;
        this.colorTheme = colorTheme;
        createHintsInfo();
        createStars(constellations, graphicsQuality);
        finalizeStartingPosition();

        for (Star s : stars) {
            s.refreshKeyPoints();
        }
    }

    /**
     * Builds a PLANET from existing clusters. toMerge must hold at least one cluster, since shared
     * references are taken from its first entry. Non-decoy stars are moved into this cluster and
     * decoys go back to the pool.
     */
    private Cluster(ClusterType clusterType, Array<Cluster> toMerge) {
        type = clusterType;
        team = 1000;
        atlas = toMerge.first().atlas;
        camera = toMerge.first().camera;
        up.set(Vector3.Y);
        right.set(Vector3.X);
        levelController = toMerge.first().levelController;
        colorTheme = toMerge.first().colorTheme;
        // Bounding box in XY over the non-decoy stars' current positions. Its midpoint is the axis
        // of the planet sphere.
        float minX = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;

        for (Cluster c : toMerge) {
            for (Star s : c.getStars()) {
                if (!s.isDecoy()) {
                    minX = Math.min(minX, s.getPosition().x);
                    maxX = Math.max(maxX, s.getPosition().x);
                    minY = Math.min(minY, s.getPosition().y);
                    maxY = Math.max(maxY, s.getPosition().y);
                }
            }
        }

        // Squared radius shrunk by 0.9 here and again by 0.9 on use, giving a sphere of radius 0.9
        // * R. For example, R = 100 gives a radius of 90.
        float maxDistSquared = levelController.INITIAL_RESTRICTED_AREA_RADIUS * levelController.INITIAL_RESTRICTED_AREA_RADIUS;
        maxDistSquared *= 0.9f;
        float midX = (minX + maxX) / 2.0f;
        float midY = (minY + maxY) / 2.0f;
        float distX, distY, dist;

        for (Cluster c : toMerge) {
            for (Star s : c.getStars()) {
                if (s.isDecoy()) {
                    // Decoy stars are not carried into the planet; they are released back to the
                    // shared pool.
                    levelController.getStarPool().free(s);
                } else {
                    stars.add(s);
                    stars.peek().setCluster(this);
                    distX = s.getPosition().x - midX;
                    distY = s.getPosition().y - midY;
                    // Projects the star onto the sphere around the midpoint: z = ±sqrt(0.81R² -
                    // dx² - dy²). Stars outside the disk get z = 0 because of the max with 0.
                    dist = (float) Math.sqrt(Math.max(0, maxDistSquared * 0.9f - distX * distX - distY * distY));
                    stars.peek().setPosition(s.getPosition().x, s.getPosition().y, MathUtils.random(1) == 0 ? dist : -dist);
                }
            }
        }

        createHintsInfo();
        // Center and radius are recomputed from the moved main stars before the new starting
        // offsets are recorded.
        calculateCenterAndRadius();
        finalizeStartingPosition();

        for (Star s : stars) {
            s.refreshKeyPoints();
        }
    }

    /**
     * Only entry point for the private merge constructor; the result is always of type PLANET.
     */
    public static Cluster mergeClustersIntoPlanet(Array<Cluster> clusters) {
        return new Cluster(ClusterType.PLANET, clusters);
    }

    /**
     * Creates fresh hint state per cluster. Step sizes and durations are fixed here, so later
     * changes to the static durations do not reach existing clusters.
     */
    private void createHintsInfo() {
        solutionRotationSlerp = new ClusterHintSlerpInfo();
        solutionTranslationSlerp = new ClusterHintTransInfo();
        solutionRotationSlerp.setStepSize(1.0f);
        solutionTranslationSlerp.setStepSize(1.0f);
        solutionRotationSlerp.setDuration(DURATION_SOLUTION_SNAP);
        solutionTranslationSlerp.setDuration(DURATION_SOLUTION_SNAP);
        rotationSlerpHint = new ClusterHintSlerpInfo();
        rollSlerpHint = new ClusterHintSlerpInfo();
        translationSlerpHint = new ClusterHintTransInfo();
        rotationSlerpHint.setStepSize(0.2f);
        rollSlerpHint.setStepSize(1.0f / 3.0f);
        translationSlerpHint.setStepSize(0.5f);
        rotationSlerpHint.setDuration(DURATION_ROTATION_HINT);
        rollSlerpHint.setDuration(DURATION_ROLL_HINT);
        translationSlerpHint.setDuration(DURATION_TRANSLATION_HINT);
    }

    /**
     * Processes each constellation in turn. It adds its main stars with random depth, then ambient
     * stars (except for TITLE), then decoys for NORMAL clusters, choosing between an easy scatter
     * and rotated copies of the main stars.
     */
    private void createStars(Map<String, Array<EditorVertex>> constellations, GraphicsQuality graphicsQuality) {

        int randomNumber;

        for (Array<EditorVertex> c : constellations.values()) {
            float minX = Float.MAX_VALUE;
            float maxX = -Float.MAX_VALUE;
            float minY = Float.MAX_VALUE;
            float maxY = -Float.MAX_VALUE;

            for (EditorVertex v : c) {
                minX = Math.min(minX, v.x);
                maxX = Math.max(maxX, v.x);
                minY = Math.min(minY, v.y);
                maxY = Math.max(maxY, v.y);
            }

            float width = maxX - minX;
            float height = maxY - minY;
            // Squared half-diagonal of the constellation's bounding box. For a 6 × 8 box this is 9
            // + 16 = 25.
            float maxDistSquared = ((width * width) / 4.0f) + ((height * height) / 4.0f);
            float maxPlanetDistSquared = levelController.INITIAL_RESTRICTED_AREA_RADIUS * levelController.INITIAL_RESTRICTED_AREA_RADIUS;
            float midX = (minX + maxX) / 2.0f;
            float midY = (minY + maxY) / 2.0f;
            float distX, distY, dist;
            // Index of this constellation's first main star. The harder decoy pass uses it to
            // visit only the c.size main stars just added.
            int firstMainStar = stars.size;

            for (EditorVertex v : c) {
                stars.add(levelController.getStarPool().obtain());
                stars.peek().setCluster(this);
                stars.peek().setGraphicsQuality(graphicsQuality);
                stars.peek().setStarSize(v.getStarSize());
                stars.peek().setStarType(Star.StarType.MAIN);
                distX = v.x - midX;
                distY = v.y - midY;
                // Depth bound for a vertex: sqrt(0.9·D² - dx² - dy²), with D² the planet radius
                // squared or the half-diagonal squared. In a 6 × 8 box the middle vertex gets
                // sqrt(22.5) ≈ 4.74, and a corner vertex gets 0.
                dist = (float) Math.sqrt(Math.max(0, (type == ClusterType.PLANET ? maxPlanetDistSquared : maxDistSquared) * 0.9f - distX * distX - distY * distY));
                switch (type) {
                    case TITLE:
                        // TITLE and NORMAL both pick z uniformly in [-dist, dist], so the depth
                        // thins out toward the box edges.
                        stars.peek().setPosition(v.x, v.y, 2 * dist * MathUtils.random() - dist);
                        break;
                    case NORMAL:
                        stars.peek().setPosition(v.x, v.y, 1 * 2 * dist * MathUtils.random() - 1 * dist);
                        break;
                    case PLANET:
                        // PLANET stars sit exactly on the sphere surface. random(1) returns 0 or
                        // 1, which picks the front or back side.
                        stars.peek().setPosition(v.x, v.y, MathUtils.random(1) == 0 ? dist : -dist);
                        break;
                }
            }

            // Recomputed after each constellation over every main star added so far. The ambient
            // and decoy placement below uses this running center.
            calculateCenterAndRadius();

            // Create background stars
            if (type != ClusterType.TITLE) {
                // 20% of the vertex count, truncated and capped at 80. For example, 12 vertices
                // give 2 ambient stars.
                int numBGStars = Math.min((int) (c.size * 0.20f), 80);
                // Ambient and decoy stars fill a ball 1.2 times the half-diagonal. For a 6 × 8 box
                // that is radius 6.
                float maxBGDist = (float) Math.sqrt(maxDistSquared) * 1.2f;
                float x, y, z;
                StarSize size;

                for (int i = 0; i < numBGStars; i++) {
                    // random(99) returns 0..99 inclusive; 0..49 pick XSMALL and 50..99 pick SMALL.
                    randomNumber = MathUtils.random(99);
                    if (randomNumber < 50) {
                        size = StarSize.XSMALL;
                    } else if (randomNumber < 100) {
                        size = StarSize.SMALL;
                    } else {
                        size = StarSize.MEDIUM;
                    }
                    stars.add(levelController.getStarPool().obtain());
                    stars.peek().setCluster(this);
                    stars.peek().setGraphicsQuality(graphicsQuality);
                    stars.peek().setStarSize(size);
                    stars.peek().setStarType(Star.StarType.AMBIENT);

                    if (type == ClusterType.NORMAL) {
                        // Rejection sampling draws a uniform point in the cube and keeps it only
                        // if it falls inside the ball. About 52% of draws are accepted.
                        do {
                            x = MathUtils.random() * 2 * maxBGDist - maxBGDist;
                            y = MathUtils.random() * 2 * maxBGDist - maxBGDist;
                            z = MathUtils.random() * 2 * maxBGDist - maxBGDist;
                        } while (!(x * x + y * y + z * z < maxBGDist * maxBGDist));
                        stars.peek().setPosition(x + center.x, y + center.y, z + center.z);
                    } else {
                        // Planet background stars get their depth from the planet sphere, on a random side
                        do {
                            x = MathUtils.random() * 2 * maxBGDist - maxBGDist;
                            y = MathUtils.random() * 2 * maxBGDist - maxBGDist;
                            z = MathUtils.random() * 2 * maxBGDist - maxBGDist;
                        } while (!(x * x + y * y + z * z < maxBGDist * maxBGDist));
                        // Planet ambient stars keep a random XY inside the ball but are projected
                        // onto the planet sphere with a random sign for depth.
                        distX = x + center.x - midX;
                        distY = y + center.y - midY;
                        dist = (float) (Math.sqrt(Math.max(0, maxPlanetDistSquared * 0.9f - distX * distX - distY * distY)) * (MathUtils.random(1) == 0 ? 1 : -1));
                        stars.peek().setPosition(x + center.x, y + center.y, dist + center.z);
                    }
                }
            }

            if (type == ClusterType.NORMAL) {

                // The level filename must parse as an integer, or parseInt throws. The easy
                // scatter applies only to starter-pack levels numbered 5 or lower.
                if (levelController.getLevelInfo().getCategoryInfo().isStarterPack() && Integer.parseInt(levelController.getLevelInfo().getLevelFilename()) <= 5.0f) {
                    System.out.println("CREATING SIMPLE DECOY STARS");
                    float starProb = Integer.parseInt(levelController.getLevelInfo().getLevelFilename()) / 5.0f;
                    // Decoy ratio is 0.3 + 0.7·(n/5), capped at 1. Level 1 gives 0.44, so 10
                    // vertices produce 4 decoys; level 5 gives one decoy per vertex.
                    starProb = Math.min((0.3f + starProb * (0.7f)), 1.0f);
                    int numStars = (int) (c.size * starProb);
                    float maxBGDist = (float) Math.sqrt(maxDistSquared) * 1.2f;
                    float x, y, z;
                    StarSize size;

                    for (int i = 0; i < numStars; i++) {
                        // random(72) gives 73 outcomes: 20 XSMALL, 40 SMALL and 13 MEDIUM.
                        randomNumber = MathUtils.random(72);
                        if (randomNumber < 20) {
                            size = StarSize.XSMALL;
                        } else if (randomNumber < 60) {
                            size = StarSize.SMALL;
                        } else {
                            size = StarSize.MEDIUM;
                        }
                        stars.add(levelController.getStarPool().obtain());
                        stars.peek().setCluster(this);
                        stars.peek().setGraphicsQuality(graphicsQuality);
                        stars.peek().setStarSize(size);
                        stars.peek().setStarType(Star.StarType.DECOY);

                        do {
                            x = MathUtils.random() * 2 * maxBGDist - maxBGDist;
                            y = MathUtils.random() * 2 * maxBGDist - maxBGDist;
                            z = MathUtils.random() * 2 * maxBGDist - maxBGDist;
                        } while (!(x * x + y * y + z * z < maxBGDist * maxBGDist));
                        stars.peek().setPosition(x + center.x, y + center.y, z + center.z);
                    }
                } else {
                    System.out.println("CREATING HARDER DECOY STARS");
                    // Harder decoys copy each main star and rotate its offset from the center by
                    // one of four random rotations. The rotation is picked by the star's quadrant
                    // of the bounding box.
                    Quaternion[][] quats = new Quaternion[2][2];

                    for (int i = 0; i < quats.length; i++) {
                        for (int j = 0; j < quats[0].length; j++) {
                            quats[i][j] = new Quaternion();
                            // Each Euler angle has a magnitude between 30 and 150 degrees with a
                            // random sign, so no quadrant's rotation stays close to identity on
                            // any axis.
                            quats[i][j].setEulerAngles(((MathUtils.randomBoolean() ? 1f : -1f) * (30f + MathUtils.random() * 120f)), ((MathUtils.randomBoolean() ? 1f : -1f) * (30f + MathUtils.random() * 120f)), ((MathUtils.randomBoolean() ? 1f : -1f) * (30f + MathUtils.random() * 120f)));
                            quats[i][j].nor();
                        }
                    }
                    // The range covers exactly this constellation's main stars, because they were
                    // appended first. Decoys added inside the loop land past the end of the range.
                    for (int k = firstMainStar; k < firstMainStar + c.size; k++) {
                        Star s = stars.get(k);
                        if (s.getStarType() == Star.StarType.MAIN) {
                            randomNumber = MathUtils.random(72);
                            StarSize size;
                            if (randomNumber < 20) {
                                size = StarSize.XSMALL;
                            } else if (randomNumber < 60) {
                                size = StarSize.SMALL;
                            } else {
                                size = StarSize.MEDIUM;
                            }
                            stars.add(levelController.getStarPool().obtain());
                            stars.peek().setCluster(this);
                            stars.peek().setGraphicsQuality(graphicsQuality);
                            stars.peek().setStarSize(size);
                            stars.peek().setStarType(Star.StarType.DECOY);

                            stars.peek().setPosition(s.getPosition());
                            // Quadrant index. A star at x = 75 in a box from 0 to 100 gives
                            // (int)(0.75·2) = 1; a star at x = 100 gives 2, which the clamp below
                            // brings back to 1.
                            int quatRow = (int) ((stars.peek().getPosition().x - minX) / width * quats.length);
                            int quatCol = (int) ((stars.peek().getPosition().y - minY) / height * quats[0].length);
                            // The offset from the center is rotated, and the star is re-anchored
                            // at the center plus the rotated offset.
                            tempVec3A.set(stars.peek().getPosition()).sub(center);
                            stars.peek().setPosition(center);
                            quats[MathUtils.clamp(quatRow, 0, quats.length - 1)][MathUtils.clamp(quatCol, 0, quats[0].length - 1)].transform(tempVec3A);
                            stars.peek().getPosition().add(tempVec3A);
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores the current center and passes it to each star. This must run after positions and
     * center are final, because update() later rebuilds stars from their starting offsets.
     */
    public void finalizeStartingPosition() {
        startingCenter.set(center);

        for (Star s : stars) {
            s.updateInitialPosition(center);
        }
    }

    /**
     * Stops all five hint animations at their current pose. The rotation and center already
     * reached are left unchanged.
     */
    public void cancelOngoingHints() {
        solutionRotationSlerp.setOnGoing(false);
        solutionTranslationSlerp.setOnGoing(false);
        rollSlerpHint.setOnGoing(false);
        rotationSlerpHint.setOnGoing(false);
        translationSlerpHint.setOnGoing(false);
    }

    /**
     * Sets the focus scale to 2.1 and restarts the ease back to 1.
     */
    public void focusNormal() {
        focusStartingScale = 2.1f;
        focusScaleEffect = 2.1f;
        unfocusElapsed = 0.0f;
    }

    /**
     * Same as focusNormal() with a start scale of 1.7.
     */
    public void focusMild() {
        focusStartingScale = 1.7f;
        focusScaleEffect = 1.7f;
        unfocusElapsed = 0.0f;
    }

    /**
     * Gives each star an effect strength that grows with its initial distance from the center,
     * then starts the 4-second cluster scale-down from 2.
     */
    public void notifyLevelComplete() {
        float dist;
        float factor;

        for (Star s : stars) {
            dist = s.getInitialDistanceFromCenter();
            // With R = 100, a star 90 away gives (90 - 40)/100 = 0.5, and pow4In gives 0.0625 ×
            // 0.4 = 0.025. Stars within 40 get 0, and stars at 140 or more get the full 0.4.
            dist = Math.max(0, dist - levelController.INITIAL_RESTRICTED_AREA_RADIUS * 0.4f);
            dist = dist / levelController.INITIAL_RESTRICTED_AREA_RADIUS;
            dist = MathUtils.clamp(dist, 0, 1);
            factor = Interpolation.pow4In.apply(dist) * 0.4f;
            s.startLevelCompleteAnimation(factor);
        }

        levelCompleteScaleEffect = 2.0f;
        levelCompleteElapsed = 0.0f;
    }

    /**
     * Setting both effects to 1 makes actUnfocus() and actLevelComplete() stop on their next
     * check.
     */
    public void interruptStarsScale() {
        focusScaleEffect = 1.0f;
        levelCompleteScaleEffect = 1.0f;
    }

    /**
     * Uses only MAIN stars. The center is the 3D bounding-box midpoint. With no main stars the
     * extremes cancel, and the center becomes the origin.
     */
    private void calculateCenterAndRadius() {
        float lowestX = Float.MAX_VALUE;
        float highestX = -Float.MAX_VALUE;
        float lowestY = Float.MAX_VALUE;
        float highestY = -Float.MAX_VALUE;
        float lowestZ = Float.MAX_VALUE;
        float highestZ = -Float.MAX_VALUE;

        for (Star s : stars) {
            if (s.getStarType() == Star.StarType.MAIN) {
                lowestX = Math.min(lowestX, s.getPosition().x);
                lowestY = Math.min(lowestY, s.getPosition().y);
                lowestZ = Math.min(lowestZ, s.getPosition().z);
                highestX = Math.max(highestX, s.getPosition().x);
                highestY = Math.max(highestY, s.getPosition().y);
                highestZ = Math.max(highestZ, s.getPosition().z);
            }
        }

        center.set((lowestX + highestX) / 2.0f, (lowestY + highestY) / 2.0f, (lowestZ + highestZ) / 2.0f);
        // Only X and Y count. A 10 × 4 spread gives radius 5, whatever the depth.
        radius = Math.max((highestX - lowestX) / 2, (highestY - lowestY) / 2);
    }

    /**
     * Shifts the ratio |center| / maxDistanceFromCenter by amount, clamped to [0, 1]. The center
     * is then placed at that distance along startingCenter's direction, and every star moves by
     * the same delta.
     */
    public void translateFromCenterBy(float amount) {
        float distRatio = MathUtils.clamp((center.len() / maxDistanceFromCenter) + amount, 0, 1);
        // Example: maxDistanceFromCenter = 100, |center| = 50 and amount = 0.2 give a ratio of
        // 0.7, so the target is unit(startingCenter) × 70. The delta is the target minus the
        // current center.
        tempVec3A.set(startingCenter).nor().scl(MathUtils.clamp(distRatio * maxDistanceFromCenter, -this.maxDistanceFromCenter, this.maxDistanceFromCenter)).sub(center);

        for (Star s : stars) {
            s.getPosition().add(tempVec3A);
        }

        center.add(tempVec3A);
    }

    /**
     * Rotates about the cluster's own center, so the pivot branch is skipped and only the
     * orientation changes.
     */
    public void orbitAroundCenter(float rotationX, float rotationY, float rotationZ) {
        orbitAroundCenter(rotationX, rotationY, rotationZ, center);
    }

    /**
     * Applies an incremental rotation in degrees and rebuilds the stars. When the pivot is not the
     * center, the center itself is swung around the pivot.
     */
    public void orbitAroundCenter(float rotationX, float rotationY, float rotationZ, Vector3 centerOfRotation) {
        // libGDX order: the first argument is yaw about Y, the second pitch about X and the third
        // roll about Z. A horizontal fling therefore turns the cluster about the vertical axis.
        tempQuat.setEulerAngles(rotationX, rotationY, rotationZ);
        // Left multiply so the rotation is applied to the cluster itself
        rotation.mulLeft(tempQuat);
        // Renormalising after every multiply keeps repeated per-frame rotations from drifting away
        // from unit length.
        rotation.nor();
        // Rotates the center's offset from the pivot by the same increment, so the cluster orbits
        // the pivot.
        if (!centerOfRotation.epsilonEquals(center)) {
            tempVec3A.set(center);
            tempVec3A.sub(centerOfRotation);
            center.set(centerOfRotation);
            tempQuat.transform(tempVec3A);
            center.add(tempVec3A);
        }

        update();
    }

    /**
     * Rebuilds every star as center + rotation applied to its starting offset, then refreshes up,
     * right and roll. This is the only place shown that turns rotation and center into star
     * positions.
     */
    public void update() {
        for (Star s : stars) {
            tempVec3A.set(s.getStartingPosRelativeToCluster());
            s.setPosition(center);
            // The star is reset to the center before the rotated offset is added, so no earlier
            // position leaks through.
            rotation.transform(tempVec3A);
            s.getPosition().add(tempVec3A);
        }

        // Reset up and right
        up.set(Vector3.Y);
        right.set(Vector3.X);
        // Rotate up and right with the cluster rotation
        rotation.transform(up);
        rotation.transform(right);

        // Calculate roll
        tempVec2.set(up.x, up.y);
        // angleDeg is in [0, 360), so roll starts in [-90, 270) and the wrap brings it into [-180,
        // 180). An upright up gives 0, and up pointing to (0, -1) gives 270 - 90 = 180, which
        // wraps to -180.
        roll = tempVec2.angleDeg() - 90;
        if (roll >= 180) {
            roll -= 360;
        }
    }

    public void pointStarsTowardsCamera() {}

    /**
     * Zeroing the current velocity makes it fail the sign test that keeps the fling running.
     */
    public void interruptTransFling() {
        currentTransFlingVelX = 0;
        currentTransFlingVelY = 0;
    }

    /**
     * The sign test in actOrbitFling() fails on both axes after this, so the orbit fling ends on
     * the next frame.
     */
    public void interruptOrbitFling() {
        currentVelocityX = 0;
        currentVelocityY = 0;
    }

    public void interruptRotationFling() {
        angleCurFlingVelocity = 0;
    }

    /**
     * Stops orbit, roll and translation flings together.
     */
    public void interruptAllFling() {
        interruptOrbitFling();
        interruptRotationFling();
        interruptTransFling();
    }

    /**
     * Starts each star's explosion from its current position and cancels any implosion. Resetting
     * implodeElapsed makes isImploded() false.
     */
    public void explode() {
        explodeElapsed = 0;
        implodeElapsed = 0;
        implosionOngoing = false;
        explosionOngoing = true;

        for (Star s : stars) {
            s.setExplosionStart(s.getPosition());
        }
    }

    /**
     * Sends every star to a random point in a ball of radius 24 around the world origin. The move
     * is immediate when instant is true; otherwise actImplode() animates it.
     */
    public void implode(boolean instant) {
        // Flings are stopped first. An active fling would call update() every frame and rebuild
        // star positions, overriding the implosion path.
        interruptStarsScale();
        interruptAllFling();

        if (!instant) {
            implosionOngoing = true;
        }

        // An instant implode marks the full duration as elapsed, so isImploded() is true at once.
        implodeElapsed = instant ? IMPLODE_CLUSTER_DURATION : 0;
        explosionOngoing = false;
        float randomX;
        float randomY;
        float randomZ;
        float randomRadiusSq;

        for (Star s : stars) {
            // Rejection sampling yields a uniform point inside the ball rather than the cube.
            do {
                randomX = MathUtils.random() * 2 * maxImplodeSize - maxImplodeSize;
                randomY = MathUtils.random() * 2 * maxImplodeSize - maxImplodeSize;
                randomZ = MathUtils.random() * 2 * maxImplodeSize - maxImplodeSize;
                randomRadiusSq = randomX * randomX + randomY * randomY + randomZ * randomZ;
            } while (!(randomRadiusSq < maxImplodeSize * maxImplodeSize));
            tempVec3A.set(randomX, randomY, randomZ);
            s.setImplosionStart(s.getPosition());
            s.setImplosionEnd(tempVec3A);

            if (instant) {
                s.setPosition(tempVec3A);
            }
        }
    }

    /**
     * Restarts the decoy fade from full opacity.
     */
    public void fadeAwayDecoyStars() {
        decoyStarsFadeOngoing = true;
        decoyStarsFadeElapsed = 0;
    }

    /**
     * Caps the velocity at 300 while keeping its direction, and sets the stop time from the capped
     * speed.
     */
    public void setTranslationFling(float velocityX, float velocityY) {
        System.out.println("TRANSLATION VELOCITY FLING: " + velocityX + " " + velocityY);

        // abs(v)/v is the sign. A zero velocity gives NaN, which casts to 0, so that axis gets no
        // speed.
        flingDirTransX = (int) (Math.abs(velocityX) / velocityX);
        flingDirTransY = (int) (Math.abs(velocityY) / velocityY);
        float absX = Math.abs(velocityX);
        float absY = Math.abs(velocityY);

        // Example: (900, 300) becomes (300, 100). When both magnitudes are equal and above 300,
        // the else branch caps each axis separately.
        if (absX > absY && absX > maxTransVelocityFling) {
            startingTransFlingVelX = flingDirTransX * maxTransVelocityFling;
            startingTransFlingVelY = flingDirTransY * absY * maxTransVelocityFling / absX;
        } else if (absY > absX && absY > maxTransVelocityFling) {
            startingTransFlingVelX = flingDirTransX * absX * maxTransVelocityFling / absY;
            startingTransFlingVelY = flingDirTransY * maxTransVelocityFling;
        } else {
            startingTransFlingVelX = flingDirTransX * Math.min(absX, maxTransVelocityFling);
            startingTransFlingVelY = flingDirTransY * Math.min(absY, maxTransVelocityFling);
        }

        currentTransFlingVelX = startingTransFlingVelX;
        currentTransFlingVelY = startingTransFlingVelY;
        // transDecelerationTime = time to decelerate towards 0
        transDecelerationTime = (float) (Math.sqrt(startingTransFlingVelX * startingTransFlingVelX +
                startingTransFlingVelY * startingTransFlingVelY) / maxTransVelDeceleration);
        // The stop time is the speed divided by 600, at most 300√2 / 600 ≈ 0.71 s.
        currentTransDecelerationTime = 0.0f;
    }

    /**
     * Same capping as setTranslationFling(), with a limit of 1000 degrees per second. The given
     * pivot is copied for actOrbitFling().
     */
    public void setOrbitFling(float velocityX, float velocityY, Vector3 centerOfOrbit) {
        System.out.println("VELOCITY FLING: " + velocityX + " " + velocityY);

        flingDirectionX = (int) (Math.abs(velocityX) / velocityX);
        flingDirectionY = (int) (Math.abs(velocityY) / velocityY);
        this.centerOfOrbit.set(centerOfOrbit);
        float absX = Math.abs(velocityX);
        float absY = Math.abs(velocityY);

        // Example: (2000, 500) becomes (1000, 250), keeping the 4:1 ratio.
        if (absX > absY && absX > maxVelocityFling) {
            startingVelocityX = flingDirectionX * maxVelocityFling;
            startingVelocityY = flingDirectionY * absY * maxVelocityFling / absX;
        } else if (absY > absX && absY > maxVelocityFling) {
            startingVelocityX = flingDirectionX * absX * maxVelocityFling / absY;
            startingVelocityY = flingDirectionY * maxVelocityFling;
        } else {
            startingVelocityX = flingDirectionX * Math.min(absX, maxVelocityFling);
            startingVelocityY = flingDirectionY * Math.min(absY, maxVelocityFling);
        }

        currentVelocityX = startingVelocityX;
        currentVelocityY = startingVelocityY;
        // Stop time is the speed divided by about 333.3. For (1000, 250) the speed is ≈ 1030.8, so
        // the fling lasts ≈ 3.09 s.
        decelerationTime = (float) (Math.sqrt(startingVelocityX * startingVelocityX +
                startingVelocityY * startingVelocityY) / maxVelDeceleration);
        currentDecelerationTime = 0.0f;
    }

    /**
     * Starts a roll fling about the given pivot. The speed is capped at 1000 degrees per second,
     * and the stop time is the speed divided by 500, at most 2 s.
     */
    public void setRotationFling(float velocity, Vector3 centerOfRotation) {
        System.out.println("VELOCITY: " + velocity);

        angleFlingDirection = (int) (Math.abs(velocity) / velocity);
        float clampedVel = Math.min(Math.abs(velocity), maxVelocityFling);
        this.angleStartingFlingVelocity = angleFlingDirection * clampedVel;
        angleCurFlingVelocity = angleStartingFlingVelocity;
        angleDecelerationTime = Math.abs(clampedVel / maxAngleVelDeceleration);
        angleCurDecelerationTime = 0.0f;
        this.centerOfRotation.set(centerOfRotation);
    }

    /**
     * Flings run last, and any active fling calls update(). Its rebuilt positions replace
     * positions written earlier in the same frame.
     */
    public void act(float delta) {
        actImplode(delta);
        actExplode(delta);
        actFadeAwayDecoyStars(delta);
        actUnfocus(delta);
        actLevelComplete(delta);
        actHint(delta);
        actOrbitFling(delta);
        actRotationFling(delta);
        actTranslateFling(delta);
    }

    /**
     * Eases the decoy opacity from 1 to 0 over 2.25 s with a smoothstep curve.
     */
    public void actFadeAwayDecoyStars(float delta) {
        if (decoyStarsFadeOngoing) {
            decoyStarsFadeElapsed += delta;
            // Halfway, at 1.125 s, fade(0.5) = 0.5, so decoys are at half strength.
            decoyStarsDisappearEffect = 1 - DECOY_STARS_FADE_INTERPOLATION.apply(decoyStarsFadeElapsed / FADE_DECOY_STARS_DURATION);

            if (decoyStarsFadeElapsed >= FADE_DECOY_STARS_DURATION) {
                decoyStarsFadeOngoing = false;
            }
        }
    }

    /**
     * Each frame, positions are set from the stored start plus the eased fraction of (end -
     * start). They do not depend on the previous frame.
     */
    public void actImplode(float delta) {
        if (implosionOngoing) {
            implodeElapsed += delta;
            float interpolatedValue = IMPLODE_INTERPOLATION.apply(implodeElapsed / IMPLODE_CLUSTER_DURATION);

            for (Star s : stars) {
                tempVec3A.set(s.getImplosionEnd());
                tempVec3A.sub(s.getImplosionStart());
                tempVec3A.scl(interpolatedValue);
                s.setPosition(s.getImplosionStart());
                s.getPosition().add(tempVec3A);
            }

            if (implodeElapsed >= IMPLODE_CLUSTER_DURATION) {
                implosionOngoing = false;
            }
        }
    }

    /**
     * Same scheme as actImplode() over 1.5 s. The end points come from the stars and are not set
     * here.
     */
    public void actExplode(float delta) {
        if (explosionOngoing) {
            explodeElapsed += delta;
            float interpolatedValue = EXPLODE_INTERPOLATION.apply(explodeElapsed / EXPLODE_CLUSTER_DURATION);

            for (Star s : stars) {
                tempVec3A.set(s.getExplosionEnd());
                tempVec3A.sub(s.getExplosionStart());
                tempVec3A.scl(interpolatedValue);
                s.setPosition(s.getExplosionStart());
                s.getPosition().add(tempVec3A);
            }

            if (explodeElapsed >= EXPLODE_CLUSTER_DURATION) {
                explosionOngoing = false;
            }
        }
    }

    /**
     * Each hint resets its pose to the stored source and interpolates toward the target by the
     * eased fraction times its alpha, then calls update(). Hints later in this method overwrite
     * rotation or center set by earlier ones in the same frame.
     */
    private void actHint(float delta) {
        if (rotationSlerpHint.isOnGoing()) {
            rotationSlerpHint.setElapsed(rotationSlerpHint.getElapsed() + delta);
            float alpha = rotationSlerpHint.getInterpolation().apply(rotationSlerpHint.getElapsed() / rotationSlerpHint.getDuration());
            // Restarting from the source each frame makes the result depend only on elapsed time,
            // whatever happened to rotation in between.
            rotation.set(rotationSlerpHint.getSource());
            rotation.slerp(rotationSlerpHint.getTarget(), alpha * rotationSlerpHint.getAlpha());
            update();

            if (rotationSlerpHint.getElapsed() >= rotationSlerpHint.getDuration()) {
                rotationSlerpHint.setOnGoing(false);
            }
        }

        if (rollSlerpHint.isOnGoing()) {
            rollSlerpHint.setElapsed(rollSlerpHint.getElapsed() + delta);
            float alpha = rollSlerpHint.getInterpolation().apply(rollSlerpHint.getElapsed() / rollSlerpHint.getDuration());
            rotation.set(rollSlerpHint.getSource());
            rotation.slerp(rollSlerpHint.getTarget(), alpha * rollSlerpHint.getAlpha());
            update();

            if (rollSlerpHint.getElapsed() >= rollSlerpHint.getDuration()) {
                rollSlerpHint.setOnGoing(false);
            }
        }

        // Translation hints move the center linearly; the rotation is left as it is.
        if (translationSlerpHint.isOnGoing()) {
            translationSlerpHint.setElapsed(translationSlerpHint.getElapsed() + delta);
            float alpha = translationSlerpHint.getInterpolation().apply(translationSlerpHint.getElapsed() / translationSlerpHint.getDuration());
            center.set(translationSlerpHint.getSource());
            center.lerp(translationSlerpHint.getTarget(), alpha * translationSlerpHint.getAlpha());
            update();

            if (translationSlerpHint.getElapsed() >= translationSlerpHint.getDuration()) {
                translationSlerpHint.setOnGoing(false);
            }
        }

        // The solution snaps use the same scheme as the hints, with step 1 and the snap duration.
        if (solutionRotationSlerp.isOnGoing()) {
            solutionRotationSlerp.setElapsed(solutionRotationSlerp.getElapsed() + delta);
            float alpha = solutionRotationSlerp.getInterpolation().apply(solutionRotationSlerp.getElapsed() / solutionRotationSlerp.getDuration());
            rotation.set(solutionRotationSlerp.getSource());
            rotation.slerp(solutionRotationSlerp.getTarget(), alpha * solutionRotationSlerp.getAlpha());
            update();

            if (solutionRotationSlerp.getElapsed() >= solutionRotationSlerp.getDuration()) {
                solutionRotationSlerp.setOnGoing(false);
            }
        }

        if (solutionTranslationSlerp.isOnGoing()) {
            solutionTranslationSlerp.setElapsed(solutionTranslationSlerp.getElapsed() + delta);
            float alpha = solutionTranslationSlerp.getInterpolation().apply(solutionTranslationSlerp.getElapsed() / solutionTranslationSlerp.getDuration());
            center.set(solutionTranslationSlerp.getSource());
            center.lerp(solutionTranslationSlerp.getTarget(), alpha * solutionTranslationSlerp.getAlpha());
            update();

            if (solutionTranslationSlerp.getElapsed() >= solutionTranslationSlerp.getDuration()) {
                solutionTranslationSlerp.setOnGoing(false);
            }
        }
    }

    /**
     * The scale is computed from the elapsed time before it is advanced. Once elapsed is clamped
     * at 4, the next frame yields exactly 1 and the effect stops.
     */
    private void actLevelComplete(float delta) {
        if (levelCompleteScaleEffect > 1.0f) {
            float completeSizeScale = LEVEL_COMPLETE_INTERPOLATION.apply(levelCompleteElapsed / 4.0f);
            levelCompleteScaleEffect = MathUtils.clamp(2.0f - completeSizeScale * 1.0f, 1.0f, 2.0f);
            levelCompleteElapsed = MathUtils.clamp(levelCompleteElapsed + delta, 0.0f, 4.0f);
        }
    }

    /**
     * Example with a start of 2.1: when the eased fraction is 0.5 the scale is 2.1 - 0.5 × 1.1 =
     * 1.55. It reaches 1 after one second.
     */
    private void actUnfocus(float delta) {
        if (focusScaleEffect > 1.0f) {
            float unfocusSizeScale = FOCUS_OUT_INTERPOLATION.apply(unfocusElapsed / 1.0f);
            focusScaleEffect = MathUtils.clamp(focusStartingScale - unfocusSizeScale * (focusStartingScale - 1.0f), 1.0f, focusStartingScale);
            unfocusElapsed = MathUtils.clamp(unfocusElapsed + delta, 0.0f, 1.0f);
        }
    }

    /**
     * Runs while either axis still moves in its original direction. It rotates by velocity × delta
     * degrees about the stored pivot, then lowers the speed along a pow3Out curve.
     */
    private void actOrbitFling(float delta) {
        if ((flingDirectionX * currentVelocityX > 0.0f || currentVelocityY * flingDirectionY > 0.0f)) {
            orbitAroundCenter(currentVelocityX * delta, currentVelocityY * delta, 0.0f, centerOfOrbit);
            // pow3Out(0.5) = 0.875, so halfway through the stop time the speed is one eighth of
            // the start. At the full stop time it is 0, and the fling ends on the next check.
            float percentageIntoAnimation = FLING_INTERPOLATION.apply(currentDecelerationTime / decelerationTime);
            currentVelocityX = startingVelocityX * (1.0f - percentageIntoAnimation);
            currentVelocityY = startingVelocityY * (1.0f - percentageIntoAnimation);
            currentDecelerationTime = MathUtils.clamp(currentDecelerationTime + delta, 0.0f, decelerationTime);
        }
    }

    /**
     * Same decay as the orbit fling, applied as roll about the stored centerOfRotation.
     */
    private void actRotationFling(float delta) {
        if ((angleFlingDirection * angleCurFlingVelocity > 0.0f)) {
            orbitAroundCenter(0.0f, 0.0f, angleCurFlingVelocity * delta, centerOfRotation);
            float percentageIntoAnimation = FLING_INTERPOLATION.apply(angleCurDecelerationTime / angleDecelerationTime);
            angleCurFlingVelocity = angleStartingFlingVelocity * (1.0f - percentageIntoAnimation);
            angleCurDecelerationTime = MathUtils.clamp(angleCurDecelerationTime + delta, 0.0f, angleDecelerationTime);
        }
    }

    /**
     * True once implosion time reaches its duration, which happens straight away for an instant
     * implode. explode() resets it to false.
     */
    public boolean isImploded() {
        return implodeElapsed >= IMPLODE_CLUSTER_DURATION;
    }

    public boolean isImplosionOngoing() {
        return implosionOngoing;
    }

    public boolean isExplosionOngoing() {
        return explosionOngoing;
    }

    /**
     * Returns the live array, so changes by callers affect this cluster directly.
     */
    public Array<Star> getStars() {
        return stars;
    }

    /**
     * Returns the live quaternion; mutating it changes the orientation update() applies.
     */
    public Quaternion getRotation() {
        return rotation;
    }

    public float getRoll() {
        return roll;
    }

    /**
     * Returns the live center vector used by update() and the translation methods.
     */
    public Vector3 getCenter() {
        return center;
    }

    public float getRadius() {
        return radius;
    }

    public Vector3 getStartingCenter() {
        return startingCenter;
    }

    public float getFocusScaleEffect() {
        return focusScaleEffect;
    }

    public float getLevelCompleteScaleEffect() {
        return levelCompleteScaleEffect;
    }

    public float getClusterScale() {
        return clusterScale;
    }

    public float getStarScale() {
        return starScale;
    }

    public float getDecoyStarsDisappearEffect() {
        return decoyStarsDisappearEffect;
    }

    public float getStarDistanceFromCenterScale() {
        return starDistanceFromCenterScale;
    }

    public int getTeam() {
        return team;
    }

    public ClusterHintSlerpInfo getSolutionRotationSlerp() {
        return solutionRotationSlerp;
    }

    public ClusterHintTransInfo getSolutionTranslationSlerp() {
        return solutionTranslationSlerp;
    }

    public ClusterType getType() {
        return type;
    }

    public ClusterHintSlerpInfo getRotationSlerpHint() {
        return rotationSlerpHint;
    }

    public ClusterHintSlerpInfo getRollSlerpHint() {
        return rollSlerpHint;
    }

    /**
     * Must be called with a positive value before translateFromCenterBy() is used.
     */
    public void setMaxDistanceFromCenter(float maxDistanceFromCenter) {
        this.maxDistanceFromCenter = maxDistanceFromCenter;
    }

    private void actTranslateFling(float delta) {}

    /**
     * TITLE gets no ambient or decoy stars. NORMAL gets both. PLANET gets ambient stars projected
     * onto a sphere and no decoys.
     */
    public enum ClusterType {TITLE, NORMAL, PLANET}

}
