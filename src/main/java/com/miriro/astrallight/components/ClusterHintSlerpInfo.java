/*
 * Rotation variant whose two endpoints start as new Quaternion instances, which are identity
 * rotations.
 */
package com.miriro.astrallight.components;

import com.badlogic.gdx.math.Quaternion;

public class ClusterHintSlerpInfo extends AbstractClusterHintInfo<Quaternion> {
    public ClusterHintSlerpInfo() {
        this.source = new Quaternion();
        this.target = new Quaternion();
    }
}
