/*
 * Editor-side model of a cluster: an ordered list of vertices plus a Polygon built from them,
 * tagged with a team number and a random UUID id. Vertices are edited through getVertices, and
 * refreshPolygon must then be called to copy their coordinates into the polygon.
 */
package com.miriro.astrallight.components;

import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.UUID;

public class EditorCluster {
    private Polygon polygon;
    private ArrayList<ClusterVertex> vertices;
    private int team;
    private String id;

    private Circle circle = new Circle(0, 0, 20);
    private Circle tempCircle = new Circle();

    public EditorCluster() {
        vertices = new ArrayList<>();
        polygon = new Polygon();
        id = UUID.randomUUID().toString();
    }

    public EditorCluster(int team, float[] coordinates) {
        this();
        this.team = team;
        // Coordinates are interleaved x, y pairs; an array of odd length throws
        // ArrayIndexOutOfBoundsException at the last i + 1.
        for (int i = 0; i < coordinates.length; i += 2) {
            vertices.add(this.new ClusterVertex(coordinates[i], coordinates[i + 1], this));
        }
        polygon = new Polygon(coordinates);
    }

    public void refreshPolygon() {
        // Rebuilds the flat x, y array in list order; for example, vertices (1,2) and (3,4) give
        // [1,2,3,4].
        float[] vertices = new float[this.vertices.size() * 2];
        for (int i = 0; i < this.vertices.size(); i++) {
            vertices[i * 2] = this.vertices.get(i).x;
            vertices[(i * 2) + 1] = this.vertices.get(i).y;
        }
        polygon.setVertices(vertices);
    }

    public Polygon getPolygon() {
        return polygon;
    }

    public ArrayList<ClusterVertex> getVertices() {
        return vertices;
    }

    public String getId() {
        return id;
    }

    public int getTeam() {
        return team;
    }

    /**
     * Inner class, so each vertex also carries an implicit link to its cluster in addition to the
     * explicit field.
     */
    public class ClusterVertex extends Vector2 {
        private EditorCluster editorCluster;

        public ClusterVertex(float x, float y, EditorCluster editorCluster) {
            super(x, y);
            this.editorCluster = editorCluster;
        }
    }
}
