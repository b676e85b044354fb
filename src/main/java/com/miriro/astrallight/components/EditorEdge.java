/*
 * Holds the start and end EditorVertex of one edge through plain getters and setters; each end
 * stays null until its setter is called.
 */
package com.miriro.astrallight.components;

public class EditorEdge {
    private EditorVertex startPoint;
    private EditorVertex endPoint;

    public EditorVertex getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(EditorVertex startPoint) {
        this.startPoint = startPoint;
    }

    public EditorVertex getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(EditorVertex endPoint) {
        this.endPoint = endPoint;
    }
}
