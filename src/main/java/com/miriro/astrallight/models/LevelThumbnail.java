/*
 * Draws a miniature of a level's graph from JSON data. setLevel reads vertex and edge coordinates
 * and finds their bounding box from the edge endpoints. normalize then rescales everything into
 * the actor's current width and height, keeping the aspect ratio and centering the result. draw
 * stretches and rotates one edge sprite along each edge, then stamps one vertex sprite at each
 * edge endpoint. The two sprites are shared and repositioned for every element drawn.
 */
package com.miriro.astrallight.models;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.JsonValue;

public class LevelThumbnail extends Actor {

    private float[] vertexX;
    private float[] vertexY;
    private float[] edgeX1;
    private float[] edgeY1;
    private float[] edgeX2;
    private float[] edgeY2;

    private float minXData;
    private float maxXData;
    private float minYData;
    private float maxYData;

    private Sprite vertexSprite;
    private Sprite edgeSprite;

    private Vector2 tempVec;

    public LevelThumbnail(TextureRegion vertexRegion, TextureRegion edgeRegion){
        this(new Sprite(vertexRegion), new Sprite(edgeRegion));
    }

    public LevelThumbnail(Sprite vertexSprite, Sprite edgeSprite){
        super();

        setTouchable(Touchable.disabled);

        this.vertexSprite = vertexSprite;
        this.edgeSprite = edgeSprite;
        tempVec = new Vector2();

        // Vertices draw at 1.7 times their region size and edges 1.5 times thicker. The edge x
        // scale is recomputed for each edge in draw.
        this.vertexSprite.setScale(1.7f);
        this.edgeSprite.setScale(1f, 1.5f);

        this.vertexSprite.setOriginCenter();
        this.edgeSprite.setOriginCenter();
    }

    /**
     * The actor's size must be set before this call: normalize fits the data into the current
     * width and height, and nothing rescales it later.
     */
    public void setLevel(JsonValue levelData){

        minXData = levelData.getFloat("minX");
        maxXData = levelData.getFloat("maxX");
        minYData = levelData.getFloat("minY");
        maxYData = levelData.getFloat("maxY");

        JsonValue vertices = levelData.get("vertices");
        vertexX = new float[vertices.size];
        vertexY = new float[vertices.size];
        // The children are walked as a linked list. The arrays are sized from the child count, so
        // each child fills one slot.
        JsonValue currVertex = vertices.child;
        int vertexIndex = 0;
        while(currVertex != null){
            vertexX[vertexIndex] = currVertex.getFloat("x");
            vertexY[vertexIndex] = currVertex.getFloat("y");

            currVertex = currVertex.next;
            vertexIndex++;
        }


        JsonValue edges = levelData.get("edges");
        edgeX1 = new float[edges.size];
        edgeY1 = new float[edges.size];
        edgeX2 = new float[edges.size];
        edgeY2 = new float[edges.size];
        JsonValue currEdge = edges.child;
        int edgeIndex = 0;
        while(currEdge != null){
            edgeX1[edgeIndex] = currEdge.getFloat("x1");
            edgeY1[edgeIndex] = currEdge.getFloat("y1");
            edgeX2[edgeIndex] = currEdge.getFloat("x2");
            edgeY2[edgeIndex] = currEdge.getFloat("y2");

            currEdge = currEdge.next;
            edgeIndex++;
        }

        // The bounds read from the data are replaced by bounds over the edge endpoints alone.
        minXData = Float.MAX_VALUE;
        maxXData = -Float.MAX_VALUE;
        minYData = Float.MAX_VALUE;
        maxYData = -Float.MAX_VALUE;
        for(int i = 0; i < edgeX1.length; i++){
            minXData = Math.min(minXData, edgeX1[i]);
            minXData = Math.min(minXData, edgeX2[i]);
            maxXData = Math.max(maxXData, edgeX1[i]);
            maxXData = Math.max(maxXData, edgeX2[i]);
            minYData = Math.min(minYData, edgeY1[i]);
            minYData = Math.min(minYData, edgeY2[i]);
            maxYData = Math.max(maxYData, edgeY1[i]);
            maxYData = Math.max(maxYData, edgeY2[i]);
        }

        normalize();
    }

    private void normalize(){
        // if the level data is taller than wide, compute width on the data from the height.
        // if the level data is wider than tall, compute the height on the data from the width.
        float newWidth;
        float newHeight;
        // Example: for a 200 by 100 actor and data spanning x 0..40 and y 0..10, width wins.
        // newWidth is 200 and newHeight is 200*(10/40) = 50, so the y offset is (100-50)/2 = 25
        // and point (20,5) maps to (100,50), the center.
        if((maxXData - minXData) > (maxYData - minYData)){
            newWidth = this.getWidth();
            newHeight = this.getWidth()*((maxYData - minYData)/(maxXData - minXData));
        } else {
            newHeight = this.getHeight();
            newWidth = this.getHeight()*((maxXData - minXData)/(maxYData - minYData));
        }

        for(int i = 0; i < vertexX.length; i++){
            // Each coordinate is shifted to start at zero, scaled by the fitted size over the data
            // span, and offset by half the unused space.
            vertexX[i] = (vertexX[i] - minXData)*(newWidth/(maxXData - minXData)) + (this.getWidth() - newWidth)/2;
            vertexY[i] = (vertexY[i] - minYData)*(newHeight/(maxYData - minYData)) + (this.getHeight() - newHeight)/2;
        }

        for(int i = 0; i < edgeX1.length; i++){
            edgeX1[i] = (edgeX1[i] - minXData)*(newWidth/(maxXData - minXData)) + (this.getWidth() - newWidth)/2;
            edgeX2[i] = (edgeX2[i] - minXData)*(newWidth/(maxXData - minXData)) + (this.getWidth() - newWidth)/2;
            edgeY1[i] = (edgeY1[i] - minYData)*(newHeight/(maxYData - minYData)) + (this.getHeight() - newHeight)/2;
            edgeY2[i] = (edgeY2[i] - minYData)*(newHeight/(maxYData - minYData)) + (this.getHeight() - newHeight)/2;
        }
    }

    @Override
    public void setColor(Color color) {
        super.setColor(color);

        vertexSprite.setColor(color);
        edgeSprite.setColor(color);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // Alpha is reapplied on every draw from the actor's color and parentAlpha; edges get 40
        // percent of it.
        vertexSprite.setAlpha(this.getColor().a * parentAlpha);
        edgeSprite.setAlpha(this.getColor().a * 0.4f * parentAlpha);

        for(int i = 0; i < edgeX1.length; i++){
            // The vector runs from the second endpoint to the first. Its length sets the x scale
            // so the sprite's width minus 6 pixels matches the edge, and its angle sets the
            // rotation, both applied about the sprite's center origin.
            tempVec.set(edgeX1[i], edgeY1[i]);
            tempVec.sub(edgeX2[i], edgeY2[i]);
            edgeSprite.setCenter(getX() + (edgeX1[i] + edgeX2[i])/2, getY() + (edgeY1[i] + edgeY2[i])/2);
            edgeSprite.setScale(tempVec.len()/(edgeSprite.getWidth()-6f), edgeSprite.getScaleY());
            edgeSprite.setRotation(tempVec.angleDeg());
            edgeSprite.draw(batch);
        }

        // Vertex dots draw after all edges so they sit on top, at 70 percent of the sprite's
        // alpha. An endpoint shared by several edges is drawn once per edge.
        for(int i = 0; i < edgeX1.length; i++){
            vertexSprite.setCenter(getX() + edgeX1[i], getY() + edgeY1[i]);
            vertexSprite.draw(batch, 0.7f);
            vertexSprite.setCenter(getX() + edgeX2[i], getY() + edgeY2[i]);
            vertexSprite.draw(batch, 0.7f);
        }
    }

}
