/*
 * Immutable pair of a category id and a level file name; neither field is checked for null.
 */
package com.miriro.astrallight.components;

public class LevelTuple {
    public final String categoryId;
    public final String levelFilename;

    public LevelTuple(String categoryId, String levelFilename) {
        this.categoryId = categoryId;
        this.levelFilename = levelFilename;
    }
}
