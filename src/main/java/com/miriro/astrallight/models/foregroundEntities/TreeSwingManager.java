/*
 * Keeps the trees that need swaying and forwards each frame's delta and wind to every one of them
 * in insertion order.
 */
package com.miriro.astrallight.models.foregroundEntities;

import com.badlogic.gdx.utils.Array;

/**
 * Contains list of trees that need to be updated for swaying.
 */
public class TreeSwingManager {
    public Array<Tree> getTrees() {
        return trees;
    }

    private Array<Tree> trees;

    public TreeSwingManager() {
        trees = new Array<Tree>();
    }

    /**
     * No duplicate check is made; a tree added twice advances twice per frame.
     */
    public void addTrees(Array<Tree> newTrees) {
        trees.addAll(newTrees);
    }

    public void update(float delta, float wind) {
        for (Tree tree: trees) {
            tree.update(delta, wind);
        }
    }

    public void clear() {
        trees.clear();
    }
}
