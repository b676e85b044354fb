/*
 * Holds a camera and builds a fixed table of random shake samples once, in the constructor; each
 * sample has a magnitude between min and max and a random sign.
 */
package com.miriro.astrallight.utils;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.MathUtils;

/**
 * Utility class for shake effects for any camera in the game
 */
public class Shaker {
    float internalTimer = 0f;
    float shakeDuration = 0f;
    float duration = 0.5f;
    int frequency = 100;
    float amplitude = 15f;
    boolean falloff = true;
    Camera camera;
    int sampleCount;
    float[] samples;
    float min = 0.4f;
    float max = 0.6f;

    public Shaker(Camera camera) {
        this.camera = camera;
        // With duration 0.5 and frequency 100 this gives 50 samples.
        sampleCount = (int) (duration * frequency);
        samples = new float[sampleCount];
        for (int i = 0; i < sampleCount; i++) {
            // Example: random() of 0.5 gives 0.4 + 0.5 * 0.2 = 0.5, which is then negated half the
            // time.
            samples[i] = (MathUtils.randomBoolean() ? 1 : -1) * (min + (MathUtils.random() * (max - min)));
        }
    }
}
