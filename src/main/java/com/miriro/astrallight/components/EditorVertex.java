/*
 * Editor point with a star size; the no-argument form leaves the position at zero and the size
 * null.
 */
package com.miriro.astrallight.components;

import com.badlogic.gdx.math.Vector2;
import com.miriro.astrallight.enums.StarSize;

public class EditorVertex extends Vector2 {
    private StarSize starSize;

    public EditorVertex() {
        super();
    }

    public EditorVertex(float x, float y, StarSize starSize) {
        // Same effect as super(x, y) followed by storing the size.
        super();
        this.x = x;
        this.y = y;
        this.starSize = starSize;
    }

    public StarSize getStarSize() {
        return starSize;
    }

    public void setStarSize(StarSize starSize) {
        this.starSize = starSize;
    }
}
