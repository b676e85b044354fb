/*
 * Checks two parts of Cluster: where its decoy stars sit and how many there are, and the timed
 * moves that carry a cluster's centre to a target. The first test reads the clusters the game
 * built for landAnimals1 level 2, then builds one Cluster directly from two hand-made
 * constellations and counts its decoys. The second test arms the cluster's translation hint and
 * its solution move by hand through start, then lets GameHost advance time past each move's
 * duration and compares the centre with the target.
 */
package com.miriro.astrallight.models;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.miriro.astrallight.components.ClusterHintTransInfo;
import com.miriro.astrallight.components.EditorVertex;
import com.miriro.astrallight.controllers.LevelController;
import com.miriro.astrallight.enums.GraphicsQuality;
import com.miriro.astrallight.enums.StarSize;
import com.miriro.astrallight.host.GameHost;
import com.miriro.astrallight.screens.GameScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ClusterTest {

    @Test
    public void harderDecoyStarsStayAroundTheirClusterOneForEachMainStar() {
        GameHost host = GameHost.launchAtLevel("landAnimals1", "2");
        LevelController level = host.play().getLevelController();

        // each decoy is a main star turned about the cluster's centre, so it is no farther from it
        for (Cluster cluster : level.getClusters()) {
            // Reach is the largest initial distance from the centre among the main stars and,
            // separately, among the decoys.
            float mainReach = 0, decoyReach = 0;
            for (Star star : cluster.getStars()) {
                if (star.getStarType() == Star.StarType.MAIN) mainReach = Math.max(mainReach, star.getInitialDistanceFromCenter());
                if (star.isDecoy()) decoyReach = Math.max(decoyReach, star.getInitialDistanceFromCenter());
            }
            // The 0.01 margin absorbs float rounding from turning a star about the centre.
            assertTrue(decoyReach + " > " + mainReach, decoyReach <= mainReach + 0.01f);
        }

        // a cluster of two constellations (two polygons of one team)
        Map<String, Array<EditorVertex>> constellations = new LinkedHashMap<>();
        // Two triangles of three medium vertices each, far apart on either side of the origin,
        // keyed by name in insertion order.
        constellations.put("a", Array.with(new EditorVertex(-200, 0, StarSize.MEDIUM), new EditorVertex(-150, 50, StarSize.MEDIUM), new EditorVertex(-100, 0, StarSize.MEDIUM)));
        constellations.put("b", Array.with(new EditorVertex(100, 0, StarSize.MEDIUM), new EditorVertex(150, 50, StarSize.MEDIUM), new EditorVertex(200, 0, StarSize.MEDIUM)));
        // The 1 passed after the type is taken here as the single team that both polygons share.
        Cluster cluster = new Cluster(Cluster.ClusterType.NORMAL, 1, constellations, host.game.dynamicColorTheme, level,
                GraphicsQuality.HIGH, host.game.cameraUi, host.game.mainAtlas);
        int decoys = 0;
        for (Star star : cluster.getStars()) {
            if (star.isDecoy()) decoys++;
        }
        // Six is one decoy for each of the three vertices in each of the two constellations,
        // matching the one-decoy-per-main-star rule the test name states.
        assertEquals(6, decoys);
    }

    @Test
    public void theTranslationHintAndTheSolutionSnapMoveTheClusterToTheirTarget() {
        GameHost host = GameHost.launchAtLevel("landAnimals1", "2");
        GameScreen game = host.play();
        Cluster cluster = game.getLevelController().getSelectedCluster();
        // Vector3's copy constructor makes target an independent vector, so add shifts it by (60,
        // -40) without moving the cluster's own centre.
        Vector3 target = new Vector3(cluster.getCenter()).add(60, -40, 0);

        start(GameHost.field(cluster, "translationSlerpHint"), cluster.getCenter(), target);
        // The extra 0.2 seconds lets the move run to completion before the centre is compared.
        host.seconds(Cluster.DURATION_TRANSLATION_HINT + 0.2f);
        assertTrue(cluster.getCenter() + " not at " + target, cluster.getCenter().epsilonEquals(target, 0.01f));

        // The same vector is reused as the new target: the solution move must bring the cluster
        // back from the shifted spot to where it started.
        target.set(cluster.getStartingCenter());
        start(cluster.getSolutionTranslationSlerp(), cluster.getCenter(), target);
        host.seconds(Cluster.DURATION_SOLUTION_SNAP + 0.2f);
        assertTrue(cluster.getCenter() + " not at " + target, cluster.getCenter().epsilonEquals(target, 0.01f));
    }

    /**
     * Arms a move in place: set copies source and target into the hint's own vectors, and elapsed
     * goes back to 0 so the move runs its full duration from this call.
     */
    private static void start(ClusterHintTransInfo hint, Vector3 source, Vector3 target) {
        hint.getSource().set(source);
        hint.getTarget().set(target);
        hint.setElapsed(0f);
        hint.setAlpha(1f);
        hint.setOnGoing(true);
    }
}
