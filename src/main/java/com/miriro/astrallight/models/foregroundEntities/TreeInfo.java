package com.miriro.astrallight.models.foregroundEntities;

import com.badlogic.gdx.math.Rectangle;

/**
 * Immutable tree description. SHADOW decides whether Tree builds and draws a shadow sprite.
 */
public class TreeInfo {
    public final Rectangle BOUNDS;
    public final Tree.TreeType TYPE; //This tree type determines texture and sway amplitude
    public final boolean SHADOW;

    public TreeInfo(Tree.TreeType type, Rectangle bounds, boolean shadow) {
        BOUNDS = bounds;
        TYPE = type;
        SHADOW = shadow;
    }
}
