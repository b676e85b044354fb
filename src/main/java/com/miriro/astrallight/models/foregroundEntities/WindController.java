/*
 * Produces a wind value clamped to -1..1 from octave noise, sampled along a timer that only
 * advances after resume().
 */
package com.miriro.astrallight.models.foregroundEntities;

import com.badlogic.gdx.math.MathUtils;
import com.miriro.astrallight.utils.Utils;

public class WindController {
    private final float MAX_WIND = 1f;
    private final float MIN_WIND = -1f;
    private final float WIND_DELTA = 1f;
    private float currentWind;
    private float windTimer = 0f;
    private boolean windEnabled;

    public void update(float delta) {
        if (windEnabled) {
            // The noise input advances one unit every 25 seconds of delta.
            windTimer += delta/25f;
            currentWind = Utils.octaveNoise1D(windTimer, 123) * 1.5f;
            currentWind = MathUtils.clamp(currentWind, MIN_WIND, MAX_WIND);
        }
    }

    public float getCurrentWindNormalized() {
        // Maps -1 to 0, 0 to 0.5 and 1 to 1.
        return (currentWind - MIN_WIND)/(MAX_WIND - MIN_WIND);
    }

    public float getCurrentWind() {
        return currentWind;
    }

    public void resetToDefault() {
        currentWind = 0;
    }

    public void resume() {
        windEnabled = true;
    }
}
