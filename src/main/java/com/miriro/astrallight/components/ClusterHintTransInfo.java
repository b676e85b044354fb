/*
 * Translation variant whose two endpoints start as zero Vector3 instances owned by this object.
 */
package com.miriro.astrallight.components;

import com.badlogic.gdx.math.Vector3;

public class ClusterHintTransInfo extends AbstractClusterHintInfo<Vector3> {
    public ClusterHintTransInfo() {
        this.source = new Vector3();
        this.target = new Vector3();
    }
}
