package com.miriro.astrallight.screens;

import com.badlogic.gdx.math.Quaternion;
import com.miriro.astrallight.host.GameHost;
import com.miriro.astrallight.models.Cluster;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
    private static final float CX = GameHost.WIDTH / 2f, CY = GameHost.HEIGHT / 2f;

    @Test
    public void aDragRotatesTheSelectedClusterAndATwistSpinsIt() {
        GameHost host = GameHost.launchAtLevel("landAnimals1", "1");
        GameScreen game = host.play();
        Cluster cluster = game.getLevelController().getSelectedCluster();

        Quaternion before = new Quaternion(cluster.getRotation());
        float roll = cluster.getRoll();
        host.drag(CX - 200, CY, CX + 200, CY, 10);
        assertFalse(before.equals(cluster.getRotation()));

        roll = cluster.getRoll();
        host.twist(CX, CY, 300, 60, 10);
        assertTrue(Math.abs(cluster.getRoll() - roll) > 10);
    }

    @Test
    public void theClusterButtonSelectsTheNextCluster() {
        GameHost host = GameHost.launchAtLevel("landAnimals1", "2");
        GameScreen game = host.play();
        assertTrue(game.getLevelController().getClusters().size >= 2);
        host.until(() -> game.getClusterButton().isVisible() && game.getClusterButton().getColor().a == 1, 5, "the cluster button");
        int selected = game.getLevelController().getSelectedClusterIndex();

        host.tap(game.getClusterButton());

        assertNotEquals(selected, game.getLevelController().getSelectedClusterIndex());
    }
}
