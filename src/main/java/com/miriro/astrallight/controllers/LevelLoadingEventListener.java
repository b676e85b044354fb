/*
 * Callback base for level loading events, with do-nothing methods that subclasses override as
 * needed.
 */
package com.miriro.astrallight.controllers;

import com.miriro.astrallight.components.LevelInfo;

public class LevelLoadingEventListener {

    public void onLevelExplode() {}

    public void onLevelImplode() {}

    public void onLevelLoaded() {}

    public void onLevelInfoSet(LevelInfo levelInfo) {}
}
