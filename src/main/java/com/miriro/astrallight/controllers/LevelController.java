/*
 * Loads a level from a JSON file, turns its vertices, edges and cluster polygons into Cluster
 * objects built from pooled stars, and each frame projects those stars into a circle on the UI
 * viewport. transitionToLevel implodes any current clusters, waits, calls loadLevel, then after a
 * further delay marks the level loaded and notifies its listener. loadLevel normalises editor
 * coordinates to the level's bounds, scales them to the fitted ranges, spreads extra stars along
 * edges, and groups vertices into clusters by polygon membership before imploding instantly and
 * exploding. act places, scales and fades every star using restrictedArea and globalScale, and
 * draw renders each visible star twice with additive blending. clear returns stars and editor
 * objects to their pools and runs at the start of every load, so the editor arrays only hold the
 * current level.
 */
package com.miriro.astrallight.controllers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.astrallight.MyGame;
import com.miriro.astrallight.components.EditorCluster;
import com.miriro.astrallight.components.EditorEdge;
import com.miriro.astrallight.components.EditorVertex;
import com.miriro.astrallight.components.InputAttributes;
import com.miriro.astrallight.components.LevelInfo;
import com.miriro.astrallight.components.PlayerLevelState;
import com.miriro.astrallight.enums.DeviceOrientation;
import com.miriro.astrallight.enums.GraphicsQuality;
import com.miriro.astrallight.enums.StarSize;
import com.miriro.astrallight.models.Cluster;
import com.miriro.astrallight.models.ImplosionOrb;
import com.miriro.astrallight.models.Star;
import com.miriro.astrallight.models.foregroundEntities.LightController;
import com.miriro.astrallight.utils.Assets;
import com.miriro.astrallight.utils.GlobalConstants;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class LevelController extends Group {

    /**
     * loadLevel multiplies the fitted ranges by the first value when the level has at least one
     * cluster polygon and by the second when it has none; title levels use neither.
     */
    public final float LEVEL_SCALE_MULTI_CLUSTER = 0.75f, LEVEL_SCALE_SINGULAR_CLUSTER = 0.85f;

    /**
     * Set in createClusters to cameraLookAt.z plus or minus half the larger range; act uses them
     * to map each star's depth onto 0..1.
     */
    private float minDistanceStars, maxDistanceStars;
    /**
     * The ranges are the level's world-space width and height after fitting; globalScale is
     * restrictedArea.radius / INITIAL_RESTRICTED_AREA_RADIUS and multiplies both star positions
     * and star scale in act.
     */
    private float globalXRange, globalYRange, globalScale;
    /**
     * Bounds read from the level JSON, with the focus bounds preferred, used to normalise every
     * editor point to 0..1.
     */
    private float minXData, minYData, maxXData, maxYData;
    /**
     * Half-ranges centred on zero, so the laid-out level is centred on the origin before act
     * shifts it to the circle centre.
     */
    private float minX, maxX, minY, maxY;

    /**
     * Only its z is read, and this class never changes it.
     */
    private Vector3 cameraLookAt = new Vector3();

    private Array<Cluster> clusters = new Array<>();
    /**
     * getSelectedCluster returns the first element; createClusters, createPlanetCluster and
     * selectNextCluster each leave exactly one cluster in the set.
     */
    private ObjectSet<Cluster> selectedClusters = new ObjectSet<>();
    private int selectedClusterIndex = 0;

    /**
     * While false, selectNextCluster wraps the index by clusters.size alone, with no extra slot
     * for selecting all clusters.
     */
    private final boolean ALL_CLUSTER_SELECTED_ENABLED = false;

    /**
     * isLevelLoaded only turns true at the end of the transition sequence; isLevelCompleted is set
     * when a solved level is loaded or through setIslevelCompleted.
     */
    private boolean isLevelLoaded = false, isLevelCompleted = false;

    /**
     * Scratch vector reused for every star in act, so no vector is allocated per frame.
     */
    private final Vector3 tempVec1 = new Vector3(), tempVec2 = new Vector3();

    /**
     * Geometry of the current level; loadLevel fills these and clear frees them into the pools
     * below and empties them.
     */
    private final Array<EditorVertex> editorVertices = new Array<>();
    private final Array<EditorEdge> editorEdges = new Array<>();
    private final Array<EditorCluster> editorClusters = new Array<>();
    private final JsonReader jsonReader = new JsonReader();

    private MyGame myGame;
    private final LevelInfo levelInfo;
    private Pool<Star> starPool;
    private final Pool<EditorVertex> editorVertexPool;
    private final Pool<EditorEdge> editorEdgePool;
    private final Pool<EditorCluster> editorClusterPool;
    private Circle restrictedArea;
    /**
     * Half the smaller UI viewport dimension at construction, for example 540 on a 1080 by 1920
     * viewport; level ranges are fitted against it and globalScale is measured relative to it.
     */
    public final float INITIAL_RESTRICTED_AREA_RADIUS;
    private ImplosionOrb implosionOrb;
    private Image levelCompleteHalo;

    /**
     * Builds the object pools, the implosion orb and the completion halo, then calls
     * resetToDefault so the group begins with only the orb as a child.
     */
    public LevelController(final MyGame myGame) {
        super();
        this.myGame = myGame;
        // With transform off, the group's position, rotation and scale are not applied to its
        // children through a transform matrix.
        setTransform(false);
        levelInfo = new LevelInfo();

        starPool = new Pool<Star>(1000) {
            @Override
            protected Star newObject() {
                // Pool-created stars read the graphics-quality preference when created;
                // refreshGraphics updates stars that already exist.
                return new Star(null, StarSize.MEDIUM, GraphicsQuality.valueOf(myGame.preferences.getGraphicsQuality()), myGame.mainAtlas);
            }
        };
        editorVertexPool = new Pool<EditorVertex>(300) {
            @Override
            protected EditorVertex newObject() {
                return new EditorVertex();
            }
        };
        editorEdgePool = new Pool<EditorEdge>(100) {
            @Override
            protected EditorEdge newObject() {
                return new EditorEdge();
            }
        };
        editorClusterPool = new Pool<EditorCluster>(5) {
            @Override
            protected EditorCluster newObject() {
                return new EditorCluster();
            }
        };

        // Pre-creates objects so the first loads obtain them without allocating; the cluster pool
        // is not pre-filled.
        this.starPool.fill(1000);
        this.editorVertexPool.fill(300);
        this.editorEdgePool.fill(100);

        restrictedArea = new Circle();
        INITIAL_RESTRICTED_AREA_RADIUS = Math.min(myGame.viewportUi.getWorldWidth(), myGame.viewportUi.getWorldHeight()) / 2f;

        implosionOrb = new ImplosionOrb(myGame);

        // Switches to additive blending (GL_ONE) for the halo, then restores standard alpha
        // blending so later draws are unaffected.
        levelCompleteHalo = new Image(new TextureRegionDrawable(myGame.mainAtlas.findRegion(Assets.RegionName.HALO.value)), Scaling.fit) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
                super.draw(batch, parentAlpha);
                batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            }
        };
        levelCompleteHalo.setVisible(false);
        levelCompleteHalo.setOrigin(Align.center);

        resetToDefault();
    }

    /**
     * Plays the completion effect at the circle centre, which needs a selected cluster. The halo's
     * target scale is four times the smaller viewport dimension divided by the halo width, for
     * example 1080 * 4 / 512 = 8.4375. It grows from scale 0 at alpha 0.3 while fading out over
     * three seconds.
     */
    public void notifyLevelComplete() {
        getSelectedCluster().notifyLevelComplete();

        float scale = Math.min(myGame.viewportUi.getWorldWidth(), myGame.viewportUi.getWorldHeight()) * 4 / levelCompleteHalo.getWidth();

        levelCompleteHalo.setPosition(restrictedArea.x, restrictedArea.y, Align.center);
        levelCompleteHalo.clearActions();
        levelCompleteHalo.setVisible(true);
        levelCompleteHalo.setScale(0);
        levelCompleteHalo.setColor(myGame.dynamicColorTheme.CLUSTER_HALO);
        // Set after setColor because setColor copies the theme colour, alpha included.
        levelCompleteHalo.getColor().a = 0.3f;
        levelCompleteHalo.addAction(parallel(
                Actions.fadeOut(3f, Interpolation.exp10Out),
                Actions.scaleTo(scale, scale, 3f, Interpolation.exp10Out)
        ));

        // Re-added here because clear removes every child of the group.
        addActor(levelCompleteHalo);

        LightController lightController = myGame.foreground.getLightController();
        lightController.lightenLevelComplete(restrictedArea.x, restrictedArea.y);
    }

    public void fadeAwayDecoyStars() {
        for (Cluster cluster : clusters) {
            cluster.fadeAwayDecoyStars();
        }
    }

    /**
     * clear drops every child, so the orb is added back; the halo is hidden and its actions
     * cancelled so no earlier effect resumes.
     */
    public void resetToDefault() {
        clear();
        implosionOrb.resetToDefault();
        addActor(implosionOrb);
        isLevelLoaded = false;
        isLevelCompleted = false;

        levelCompleteHalo.clearActions();
        levelCompleteHalo.setVisible(false);
        levelCompleteHalo.setOrigin(Align.center);
    }

    /**
     * Fits the circle the level is drawn in to the current viewport and updates globalScale from
     * it. Landscape 1920 by 1080: radius min(540, 960) * 0.8 = 432, centre (960, 1080 - 453.6).
     * Portrait 1080 by 1920: the ratio is about 1.78, so the radius is 960 / 1.78 * 0.9 = 486 and
     * the centre is (540, 1056); ratios below 1.5 are clamped to 1.5.
     */
    public void refreshRestrictedArea() {
        float size = 0;
        if (MyGame.currentOrientation == DeviceOrientation.LANDSCAPE) {
            size = Math.min(myGame.viewportUi.getWorldHeight() / 2, myGame.viewportUi.getWorldWidth() / 2) * 0.8f;
            restrictedArea.set(myGame.viewportUi.getWorldWidth() / 2, myGame.viewportUi.getWorldHeight() - size * 1.05f, size);
        } else {
            float ratio = myGame.viewportUi.getWorldHeight() / myGame.viewportUi.getWorldWidth();
            size = myGame.viewportUi.getWorldHeight() * 0.5f / Math.max(ratio, 1.5f) * 0.9f;
            restrictedArea.set(myGame.viewportUi.getWorldWidth() / 2, myGame.viewportUi.getWorldHeight() * 0.55f, size);
        }
        updateGlobalScale();
    }

    private void updateGlobalScale() {
        // For example 486 / 540 = 0.9, so stars are drawn at 90% of the layout size.
        this.globalScale = restrictedArea.radius / INITIAL_RESTRICTED_AREA_RADIUS;
    }

    /**
     * clearActions cancels any pending transition so only the latest request loads. When the first
     * cluster has not already imploded, the level animates away and loading waits 1.4 seconds; in
     * every case the level is marked loaded 1.5 seconds after loadLevel runs. A null listener is
     * replaced with a new LevelLoadingEventListener, so the callbacks are always called on a real
     * object.
     */
    public void transitionToLevel(final String category, final String levelId, final boolean ignoreCompleted, LevelLoadingEventListener listener) {
        if (listener == null) listener = new LevelLoadingEventListener();
        float delay = 0f;
        clearActions();
        isLevelLoaded = false;
        isLevelCompleted = false;
        // Only the first cluster's state decides whether an implosion plays.
        if (clusters.size != 0 && !clusters.first().isImploded()) {
            delay = 1.4f;
            playRandomizedImplosionSound();
            listener.onLevelImplode();
            implodeClusters(false);
        }

        // Effectively-final copy required by the lambdas below.
        final LevelLoadingEventListener finalListener = listener;
        addAction(sequence(
                delay(delay),
                run(() -> loadLevel(category, levelId, ignoreCompleted, finalListener)),
                delay(1.5f),
                run(() -> {
                    isLevelLoaded = true;
                    finalListener.onLevelLoaded();
                })));
    }

    /**
     * Parses the level file, lays out every star position, builds the clusters, then implodes them
     * instantly and explodes them so the level animates in. It begins with clear, so the editor
     * arrays start empty.
     */
    private void loadLevel(final String category, final String levelId, final boolean ignoreCompleted, LevelLoadingEventListener listener) {
        clear();

        // Reads levels/<category>/<levelId>.json from internal files; a missing or malformed file
        // throws here.
        JsonValue levelJson = jsonReader.parse(Gdx.files.internal("levels/" + category + "/" + levelId + ".json"));

        levelInfo.setCategoryInfo(GlobalConstants.getInstance().categoriesInfo.get(category));
        levelInfo.setLevelFilename(levelId);
        levelInfo.setId(levelJson.getString("levelId"));
        ArrayMap<String, String> localizationMap = new ArrayMap<>();
        // Only non-title levels read the "local" object, which they must contain.
        if (!levelInfo.isLevelTitle()) {
            JsonValue localEntry = levelJson.get("local").child;
            while (localEntry != null) {
                localizationMap.put(localEntry.name(), localEntry.asString());
                localEntry = localEntry.next;
            }
        }
        levelInfo.setLocalizedNameMap(localizationMap);
        levelInfo.setDescription(levelJson.getString("description", "N/A"));

        listener.onLevelInfoSet(levelInfo);

        if (!levelInfo.isLevelTitle()) {
            myGame.preferences.setLastPlayedLevel(category, levelId);
        }

        // Each starSize must match a StarSize constant name, otherwise valueOf throws.
        JsonValue eVertices = levelJson.get("vertices").child;
        while (eVertices != null) {
            EditorVertex newVertex = this.editorVertexPool.obtain();
            newVertex.set(eVertices.getFloat("x"), eVertices.getFloat("y"));
            newVertex.setStarSize(StarSize.valueOf(eVertices.getString("starSize")));
            editorVertices.add(newVertex);
            eVertices = eVertices.next;
        }
        JsonValue eEdges = levelJson.get("edges").child;
        while (eEdges != null) {
            EditorEdge newEdge = this.editorEdgePool.obtain();

            float x1 = eEdges.getFloat("x1"), y1 = eEdges.getFloat("y1"), x2 = eEdges.getFloat("x2"), y2 = eEdges.getFloat("y2");
            // Endpoints are linked to the parsed vertex that matches within epsilon; because of
            // the else-if, a vertex matching both ends is only used as the start.
            for (EditorVertex v : editorVertices) {
                if (v.epsilonEquals(x1, y1))
                    newEdge.setStartPoint(v);
                else if (v.epsilonEquals(x2, y2))
                    newEdge.setEndPoint(v);
            }
            editorEdges.add(newEdge);
            eEdges = eEdges.next;
        }
        // Drops edges whose start equals their end, so no stars are spread along them.
        for (Iterator<EditorEdge> it = editorEdges.iterator(); it.hasNext(); ) {
            EditorEdge e = it.next();
            if (e.getStartPoint().equals(e.getEndPoint())) {
                it.remove();
            }
        }

        JsonValue clusters = levelJson.get("clusters").child;
        while (clusters != null) {
            // Each polygon's flat float array is paired with its team number.
            editorClusters.add(new EditorCluster(clusters.getInt("team"), clusters.get("polygon").asFloatArray()));
            clusters = clusters.next;
        }

        // The focus bounds, when present, replace the full bounds, so the layout centres on the
        // focus area.
        minXData = levelJson.getFloat(!levelJson.has("focusMinX") ? "minX" : "focusMinX");
        maxXData = levelJson.getFloat(!levelJson.has("focusMaxX") ? "maxX" : "focusMaxX");
        minYData = levelJson.getFloat(!levelJson.has("focusMinY") ? "minY" : "focusMinY");
        maxYData = levelJson.getFloat(!levelJson.has("focusMaxY") ? "maxY" : "focusMaxY");
        for (EditorVertex ev : editorVertices) {
            // Maps the focus box onto 0..1, for example x = 50 with bounds 0..200 becomes 0.25;
            // points outside the focus box land outside 0..1.
            ev.set((ev.x - minXData) / (maxXData - minXData), (ev.y - minYData) / (maxYData - minYData));
        }
        for (EditorCluster ec : editorClusters) {
            for (EditorCluster.ClusterVertex evp : ec.getVertices()) {
                evp.set((evp.x - minXData) / (maxXData - minXData), (evp.y - minYData) / (maxYData - minYData));
            }
        }

        // Half the diagonal of the data box; dividing by it makes the box's corners land on a
        // circle of the initial radius. For a 300 by 400 box the half-diagonal is 250, so with
        // radius 540 the ranges are 648 and 864, or 486 and 648 after the 0.75 factor, putting the
        // corners 405 from the centre.
        float initialDiagonal = (float) Math.sqrt(
                ((maxXData - minXData) / 2) * ((maxXData - minXData) / 2) +
                        ((maxYData - minYData) / 2) * ((maxYData - minYData) / 2)
        );
        float initialRange;
        initialRange = (maxXData - minXData) * INITIAL_RESTRICTED_AREA_RADIUS / initialDiagonal;
        globalXRange = initialRange * (levelInfo.isLevelTitle() ? 1 : (editorClusters.size > 0 ? LEVEL_SCALE_MULTI_CLUSTER : LEVEL_SCALE_SINGULAR_CLUSTER));
        initialRange = (maxYData - minYData) * INITIAL_RESTRICTED_AREA_RADIUS / initialDiagonal;
        globalYRange = initialRange * (levelInfo.isLevelTitle() ? 1 : (editorClusters.size > 0 ? LEVEL_SCALE_MULTI_CLUSTER : LEVEL_SCALE_SINGULAR_CLUSTER));

        minX = -globalXRange / 2;
        maxX = globalXRange / 2;
        minY = -globalYRange / 2;
        maxY = globalYRange / 2;
        for (EditorVertex v : editorVertices) {
            // Turns 0..1 into centred world coordinates, for example 0.25 with range 486 gives
            // -243 + 121.5 = -121.5.
            v.set(minX + v.x * globalXRange, minY + v.y * globalYRange);
        }
        for (EditorCluster c : editorClusters) {
            for (EditorCluster.ClusterVertex v : c.getVertices()) {
                v.set(minX + v.x * globalXRange, minY + v.y * globalYRange);
            }
        }

        Vector2 edgeToEnd = new Vector2();
        Vector2 edgeUnit = new Vector2();
        Vector2 defOffset = new Vector2();

        // Spacing between the extra stars on an edge, tighter for titles. An edge of length 100
        // with pad 31.25 gets 3 stars spaced 100 / 4 = 25 apart, at 25, 50 and 75; the endpoints
        // are skipped because they are already vertices.
        float pad = levelInfo.isLevelTitle() ? 11.71875f : 31.25f;
        for (EditorEdge edge : editorEdges) {
            edgeToEnd.set(edge.getEndPoint());
            edgeToEnd.sub(edge.getStartPoint());

            edgeUnit.set(edgeToEnd);
            edgeUnit.nor();
            int stars = (int) (edgeToEnd.len() / pad);
            float padUnit = edgeToEnd.len() / ((float) stars + 1);
            for (int i = 1; i <= stars; i++) {
                float px = edge.getStartPoint().x + edgeUnit.x * padUnit * i - defOffset.x;
                float py = edge.getStartPoint().y + edgeUnit.y * padUnit * i - defOffset.y;
                EditorVertex newVert = new EditorVertex(px, py, levelInfo.isLevelTitle() ? StarSize.TITLE : StarSize.EDGE_VERTEX);
                editorVertices.add(newVert);
            }
        }

        // Rebuilds each polygon from its rescaled vertices so the contains checks in
        // createClusters use world coordinates.
        for (EditorCluster c : editorClusters) {
            c.refreshPolygon();
        }

        // Returns the stars of any remaining clusters to the pool and resets the selection before
        // clusters are rebuilt.
        for (Cluster c : this.clusters) {
            starPool.freeAll(c.getStars());
        }
        this.clusters.clear();
        selectedClusters.clear();
        selectedClusterIndex = 0;

        // Unless ignoreCompleted is set, a solved non-title level is rebuilt as a planet and
        // flagged completed; the preferences map needs an entry for this level id.
        if (!levelInfo.isLevelTitle()
                && !ignoreCompleted
                && myGame.preferences.getPlayerLevelStatesMap().get(levelInfo.getId()).getState() == PlayerLevelState.State.SOLVED) {
            createClusters(levelInfo.isLevelTitle() ? Cluster.ClusterType.TITLE : Cluster.ClusterType.PLANET, editorVertices, editorClusters);
            updateGlobalScale();
            isLevelCompleted = true;
        } else {
            createClusters(levelInfo.isLevelTitle() ? Cluster.ClusterType.TITLE : Cluster.ClusterType.NORMAL, editorVertices, editorClusters);
            updateGlobalScale();
            if (!levelInfo.isLevelTitle()) {
                for (Cluster c : this.clusters) {
                    // Each axis gets an orbit speed of magnitude 20 up to 160 with a random sign.
                    c.orbitAroundCenter(
                            (MathUtils.randomBoolean() ? 1 : -1) * (MathUtils.random() * 140f + 20),
                            (MathUtils.randomBoolean() ? 1 : -1) * (MathUtils.random() * 140f + 20),
                            (MathUtils.randomBoolean() ? 1 : -1) * (MathUtils.random() * 140f + 20)
                    );
                }
                // Finds the farthest reach (centre distance plus radius) and the space left
                // between it and the circle, using the radius from the last refresh. Each cluster
                // may then drift that much farther out; for reaches 300 and 250 with radius 486,
                // range is 186, so centres at 200 and 150 get limits 386 and 336.
                if (this.clusters.size > 1) {
                    float r = 0, range = 0;
                    for (Cluster c : this.clusters) {
                        if (c.getCenter().len() + c.getRadius() > r) {
                            r = c.getCenter().len() + c.getRadius();
                            range = restrictedArea.radius - r;
                        }
                    }
                    for (Cluster c : this.clusters) {
                        c.setMaxDistanceFromCenter(c.getCenter().len() + range);
                    }
                }
            }
        }

        // Records the laid-out position as each star's explosion end, so explode carries the stars
        // back to the layout.
        for (Cluster c : this.clusters) {
            for (Star star : c.getStars()) {
                star.setExplosionEnd(star.getPosition());
            }
        }
        // Refreshed before the implosion so the orb is placed at the current circle centre and
        // globalScale is current.
        refreshRestrictedArea();
        implodeClusters(true);
        explodeClusters();

        listener.onLevelExplode();
    }

    /**
     * Replaces every cluster with one merged planet and makes it the only selected cluster.
     */
    public void createPlanetCluster() {
        Cluster planet = Cluster.mergeClustersIntoPlanet(clusters);
        clusters.clear();
        selectedClusters.clear();
        selectedClusterIndex = 0;
        this.clusters.add(planet);
        selectedClusters.add(this.clusters.first());
    }

    /**
     * Groups vertices by team, then by cluster id, and builds one Cluster per team. A vertex
     * inside several polygons picks one at random, weighted by its distance to each polygon's
     * edge, so deeper vertices tend to join that cluster. With distances 10 and 30 the cumulative
     * shares are 0.25 and 1.0, so the first is chosen 25% of the time. If every distance is zero
     * the shares are NaN, no comparison passes and the first polygon is used.
     */
    private void createClusters(Cluster.ClusterType type, Array<EditorVertex> vertices, Array<EditorCluster> clusters) {
        Map<Integer, Map<String, Array<EditorVertex>>> clusterVertices = new HashMap<>();
        Array<EditorCluster> relevantClusters = new Array<>();
        for (EditorVertex v : vertices) {
            relevantClusters.clear();
            if (clusters != null) {
                for (EditorCluster ec : clusters) {
                    if (ec.getPolygon().contains(v))
                        relevantClusters.add(ec);
                }
            }
            // vertices outside every cluster polygon fall into team 1000
            int team = 1000;
            String clusterId = Cluster.DEFAULT_CLUSTER_ID;
            int size = relevantClusters.size;
            if (size != 0) {
                // pick one of the overlapping clusters, weighted by the vertex's distance to each polygon's edge
                float total = 0;
                float[] distriPoints = new float[size];

                for (int i = 0; i < relevantClusters.size; i++) {
                    total += getDistancePointToPolygon(v.x, v.y, relevantClusters.get(i).getPolygon());
                    distriPoints[i] = total;
                }
                for (int i = 0; i < size; i++) {
                    distriPoints[i] = distriPoints[i] / total;
                }
                float rand = MathUtils.random();
                int randIndex = 0;
                for (int i = 0; i < size; i++) {
                    if (rand <= distriPoints[i]) {
                        randIndex = i;
                        break;
                    }
                }

                team = relevantClusters.get(randIndex).getTeam();
                clusterId = relevantClusters.get(randIndex).getId();
            }

            if (clusterVertices.get(team) == null) {
                clusterVertices.put(team, new HashMap<>());
            }
            if (clusterVertices.get(team).get(clusterId) == null) {
                clusterVertices.get(team).put(clusterId, new Array<>());
            }
            clusterVertices.get(team).get(clusterId).add(v);
        }

        // Above the limit, only the stray team-1000 group is dropped, and only once.
        int count = clusterVertices.size();
        int max = GlobalConstants.getInstance().MAX_PARTICLE_CLUSTERS;
        if (count > max)
            clusterVertices.remove(1000);
        // HashMap iteration order decides the order of clusters and therefore which cluster ends
        // up first and selected.
        for (Map.Entry<Integer, Map<String, Array<EditorVertex>>> entry : clusterVertices.entrySet()) {
            this.clusters.add(
                    new Cluster(type, entry.getKey(), entry.getValue(), myGame.dynamicColorTheme, this, GraphicsQuality.valueOf(myGame.preferences.getGraphicsQuality()), myGame.cameraUi, myGame.mainAtlas)
            );
        }
        // Assumes at least one vertex was grouped; first() on an empty array throws.
        selectedClusters.add(this.clusters.first());

        // Depth bounds span half the larger range either side of cameraLookAt.z, for example
        // -324..324 for ranges 486 and 648 with z at 0.
        float totalRange = Math.max(globalXRange, globalYRange);
        float maxDis = cameraLookAt.z, minDis = cameraLookAt.z;
        maxDis = maxDis + totalRange / 2;
        minDis = minDis - totalRange / 2;
        minDistanceStars = minDis;
        maxDistanceStars = maxDis;
    }

    /**
     * Returns the smallest distance to any edge, including the closing edge: with four vertices
     * (array length 8), i = 6 pairs with indices 0 and 1 through the modulo.
     */
    private float getDistancePointToPolygon(float x, float y, Polygon p) {
        float min = Float.MAX_VALUE;
        for (int i = 0; i < p.getVertices().length; i += 2) {
            float x1 = p.getVertices()[i];
            float y1 = p.getVertices()[i + 1];
            float x2 = p.getVertices()[(i + 2) % p.getVertices().length];
            float y2 = p.getVertices()[(i + 3) % p.getVertices().length];
            min = Math.min(min, Intersector.distanceSegmentPoint(x1, y1, x2, y2, x, y));
        }
        return min;
    }

    /**
     * Collapses every cluster, the cluster button and the orb at the circle centre, with instant
     * skipping the animation; addActor keeps the orb a child even after clear.
     */
    public void implodeClusters(boolean instant) {
        for (Cluster c : clusters) {
            c.implode(instant);
        }
        myGame.gameScreen.getClusterButton().collapse(true);

        addActor(implosionOrb);
        implosionOrb.setPosition(restrictedArea.x, restrictedArea.y, Align.center);
        implosionOrb.implode(instant, globalScale);

        myGame.foreground.getLightController().fadeOutGradientOverlay();
    }

    /**
     * The cluster button expands to the cluster count; the gradient overlay only returns when the
     * level is marked completed.
     */
    public void explodeClusters() {
        for (Cluster cluster : clusters) {
            cluster.explode();
        }
        myGame.gameScreen.getClusterButton().expand(clusters.size, true);

        addActor(implosionOrb);
        implosionOrb.setPosition(restrictedArea.x, restrictedArea.y, Align.center);
        implosionOrb.explode();

        if (isLevelCompleted) {
            myGame.foreground.getLightController().fadeInGradientOverlay();
        }
    }

    /**
     * Advances the selection with wraparound and switches input to single-cluster mode, which
     * needs at least one cluster. With 3 clusters and index 2, the increment gives 3 % 3 = 0.
     */
    public void selectNextCluster() {
        selectedClusterIndex++;
        selectedClusters.clear();
        myGame.gameScreen.getInputAttributes().setClusterMode(InputAttributes.ClusterMode.SINGULAR);

        selectedClusterIndex = clusters.size == 1 ? 0 : selectedClusterIndex % (clusters.size + (ALL_CLUSTER_SELECTED_ENABLED ? 1 : 0));
        selectedClusters.add(clusters.get(selectedClusterIndex));
        selectedClusters.first().focusNormal();
    }

    public void refreshOrientation() {
        refreshRestrictedArea();
    }

    /**
     * Only stars currently in clusters are updated; stars created later by the pool read the
     * preference themselves.
     */
    public void refreshGraphics(final GraphicsQuality desiredGraphicsQuality) {
        for (Cluster c : clusters) {
            for (Star s : c.getStars()) {
                s.setGraphicsQuality(desiredGraphicsQuality);
            }
        }
    }

    private void playRandomizedImplosionSound() {
        myGame.assets.playSound(Assets.SOUND_IMPLOSION_1);
    }

    /**
     * random(1) returns 0 or 1, so each explosion sound plays about half the time.
     */
    public void playRandomizedExplosionSound() {
        boolean random = MathUtils.random(1) == 0;
        if (random) {
            myGame.assets.playSound(Assets.SOUND_EXPLOSION_1);
        } else {
            myGame.assets.playSound(Assets.SOUND_EXPLOSION_2);
        }
    }

    public Circle getRestrictedArea() {
        return restrictedArea;
    }

    public Array<Cluster> getClusters() {
        return clusters;
    }

    public int getSelectedClusterIndex() {
        return selectedClusterIndex;
    }

    public Cluster getSelectedCluster() {
        return selectedClusters.first();
    }

    public ObjectSet<Cluster> getSelectedClusters() {
        return selectedClusters;
    }

    public LevelInfo getLevelInfo() {
        return levelInfo;
    }

    public boolean isLevelLoaded() {
        return isLevelLoaded;
    }

    public ImplosionOrb getImplosionOrb() {
        return implosionOrb;
    }

    public float getGlobalScale() {
        return globalScale;
    }

    public boolean isLevelCompleted() {
        return isLevelCompleted;
    }

    public void setIslevelCompleted(boolean levelCompleted) {
        isLevelCompleted = levelCompleted;
    }

    public Pool<Star> getStarPool() {
        return starPool;
    }

    /**
     * Removes every child, orb and halo included, and frees stars and editor objects into their
     * pools; the pools must be filled before the arrays are emptied, or the objects would be lost.
     */
    @Override
    public void clear() {
        super.clearChildren();

        for (Cluster c : clusters) {
            starPool.freeAll(c.getStars());
        }
        editorVertexPool.freeAll(editorVertices);
        editorEdgePool.freeAll(editorEdges);
        editorClusterPool.freeAll(editorClusters);

        clusters.clear();
        selectedClusters.clear();
        editorVertices.clear();
        editorEdges.clear();
        editorClusters.clear();

        selectedClusterIndex = 0;
    }

    /**
     * Stars are not actors, so they are drawn here from the clusters with additive blending. Each
     * visible star is drawn first as a white copy at 65% scale with alpha modulated by 0.4, then
     * at its full scale in the theme colour; the scale set by act is restored between the two.
     * Normal blending is restored before super.draw renders the orb and halo, and the halo gets a
     * random rotation each frame.
     */
    @Override
    public void draw(final Batch batch, final float parentAlpha) {
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);

        for (Cluster cluster : clusters) {

            for (Star star : cluster.getStars()) {
                if (star.getSprite().getColor().a > 0) {

                    //background star
                    float scale = star.getSprite().getScaleX();
                    star.getSprite().setScale(scale * 0.65f);
                    star.getSprite().setColor(1,1,1, star.getSprite().getColor().a);
                    star.getSprite().draw(batch, 0.4f);

                    //front star
                    star.getSprite().setColor(myGame.dynamicColorTheme.CLUSTER_STAR.r, myGame.dynamicColorTheme.CLUSTER_STAR.g, myGame.dynamicColorTheme.CLUSTER_STAR.b, star.getSprite().getColor().a);
                    star.getSprite().setScale(scale);
                    star.getSprite().draw(batch);
                }
            }
        }

        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

        if (levelCompleteHalo.isVisible()) levelCompleteHalo.setRotation(MathUtils.random() * 360);

        super.draw(batch, parentAlpha);
    }

    /**
     * Runs the cluster animations, then derives each star's screen position, scale and alpha from
     * its depth and the cluster and star effects.
     */
    @Override
    public void act(float delta) {
        super.act(delta);

        for (Cluster cluster : clusters) {
            float minScaleFactorStar = cluster.getType() == Cluster.ClusterType.PLANET ? 0.3f : 0.4f;
            float maxScaleFactorStar = 1 - minScaleFactorStar;
            float minScaleFactorAlpha = cluster.getType() == Cluster.ClusterType.PLANET ? 0.3f : 0.5f;
            float maxScaleFactorAlpha = 1 - minScaleFactorAlpha;
            float decoyStarAlphaLimit = 0.9f;
            if (!levelInfo.isLevelTitle() && levelInfo.getCategoryInfo().isStarterPack()) {
                // For starter-pack levels the numeric filename caps decoy alpha: level 1 gives 1 /
                // 5 * 0.4 + 0.5 = 0.58 and level 5 gives 0.9, the overall cap; a non-numeric
                // filename makes parseInt throw.
                float alphaFactor = Integer.parseInt(levelInfo.getLevelFilename()) / 5f * 0.39999998f + 0.5f;
                decoyStarAlphaLimit = Math.min(alphaFactor, decoyStarAlphaLimit);
            }

            cluster.act(delta);

            // The offset from the cluster centre is scaled by the cluster's and the star's
            // distance scales, then the point is multiplied by globalScale and shifted to the
            // circle centre. A star at (110, 0) around centre (100, 0) with combined scale 2 moves
            // to 120; at globalScale 0.9 and circle x 540 it is drawn at x = 648.
            for (Star star : cluster.getStars()) {
                tempVec1.set(star.getPosition());
                tempVec1.sub(cluster.getCenter());

                float clusterDistanceScale = cluster.getClusterScale();
                float deltaDisplayScale = cluster.getStarDistanceFromCenterScale();
                deltaDisplayScale *= clusterDistanceScale;
                deltaDisplayScale *= star.getDistanceFromCenterScale();
                tempVec1.scl(deltaDisplayScale);
                tempVec1.add(cluster.getCenter());

                tempVec1.scl(globalScale);

                tempVec1.add(this.restrictedArea.x, this.restrictedArea.y, 0);
                star.getSprite().setCenter(tempVec1.x, tempVec1.y);
                // Depth is normalised between the star distance bounds, for example z 0 with
                // bounds -324..324 gives 0.5; title stars always use 1, so they get full size and
                // alpha.
                float ratioZ = tempVec1.z - cameraLookAt.z;
                if (!levelInfo.isLevelTitle()) {
                    ratioZ = (ratioZ - minDistanceStars) / (maxDistanceStars - minDistanceStars);
                } else ratioZ = 1;

                star.update(delta);

                // For normal clusters the base scale is 0.6 + 0.4 * ratioZ, capped at 1, so 0.8 at
                // depth 0.5; planets use 0.7 + 0.3 * ratioZ.
                float scale = Math.min(maxScaleFactorStar + minScaleFactorStar * ratioZ, 1);
                scale *= cluster.getStarScale();
                scale *= clusterDistanceScale;
                scale *= cluster.getFocusScaleEffect();
                scale *= cluster.getLevelCompleteScaleEffect();
                scale *= star.getTwinkleScale();
                scale *= star.isDecoy() ? cluster.getDecoyStarsDisappearEffect() : 1;
                scale *= globalScale;
                star.getSprite().setScale(scale);

                // For normal clusters the base alpha is 0.5 + 0.5 * ratioZ, so 0.75 at depth 0.5;
                // planets use 0.7 + 0.3 * ratioZ.
                float alpha = maxScaleFactorAlpha + ratioZ * minScaleFactorAlpha;
                alpha *= star.alphaEffectFromZPosition;
                alpha *= cluster.getFocusScaleEffect();
                alpha *= star.isDecoy() ? decoyStarAlphaLimit * cluster.getDecoyStarsDisappearEffect() : 1;
                star.getSprite().setColor(star.getSprite().getColor().r, star.getSprite().getColor().g, star.getSprite().getColor().b, alpha);
            }

            // Runs once per cluster, after every star in it has been positioned for this frame.
            cluster.pointStarsTowardsCamera();
        }
    }
}
