/*
 * Blends between a fixed loop of color themes over time and writes the mix into the inherited
 * THEME_COLORS_ARRAY. update advances globalProgress through the whole loop, picks the current and
 * next theme, and linearly interpolates each color channel between them. The constructor starts at
 * a random point and calls update(0), so colors are set at once.
 */
package com.miriro.astrallight.controllers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.miriro.astrallight.components.ColorTheme;

public class DynamicColorTheme extends ColorTheme {

    public final ColorTheme PURPLE_COLOR_THEME = new PurpleColorTheme();
    public final ColorTheme BLUE_COLOR_THEME = new BlueColorTheme();
    public final ColorTheme GREEN_COLOR_THEME = new GreenColorTheme();
    public final ColorTheme PINK_COLOR_THEME = new PinkColorTheme();
    /**
     * Six steps of 30 seconds make a 180-second cycle, and the last entry blends back into the
     * first.
     */
    private final ColorTheme[] COLOR_THEME_LOOP = new ColorTheme[]{PINK_COLOR_THEME, PURPLE_COLOR_THEME, BLUE_COLOR_THEME, GREEN_COLOR_THEME, BLUE_COLOR_THEME, PURPLE_COLOR_THEME};

    private final float DURATION_BETWEEN_THEMES = 30; //Sec

    /**
     * globalProgress is the position in the whole loop, in [0, 1); localProgress is the blend
     * fraction between source and target.
     */
    private float globalProgress;
    private float localProgress;
    private ColorTheme source;
    private ColorTheme target;

    public DynamicColorTheme() {
        globalProgress = MathUtils.random();
        update(0);
    }

    public void update(float deltaTime) {
        globalProgress += deltaTime / (COLOR_THEME_LOOP.length * DURATION_BETWEEN_THEMES);
        // Wraps to 0 rather than subtracting 1, dropping any overshoot.
        if (globalProgress >= 1) globalProgress = 0;

        float gProgress = globalProgress;       //Copy

        // With globalProgress 0.25, startIndex is 1 and endIndex 2, so localProgress is (0.25 -
        // 1/6) * 6 = 0.5, halfway between the second and third entries; from index 5 the target
        // wraps to index 0.
        int startIndex = (int) (COLOR_THEME_LOOP.length * globalProgress);
        int endIndex = (startIndex + 1) % COLOR_THEME_LOOP.length;
        source = COLOR_THEME_LOOP[startIndex];
        target = COLOR_THEME_LOOP[endIndex];
        localProgress = (gProgress - (1f / COLOR_THEME_LOOP.length) * startIndex) * COLOR_THEME_LOOP.length;
        // Clamping keeps float rounding from pushing the fraction outside 0 to 1.
        localProgress = MathUtils.clamp(localProgress, 0, 1);

        // At either end, the source or target colors are copied exactly instead of interpolated.
        if (localProgress == 0) {
            for (int i = 0; i < THEME_COLORS_ARRAY.length; i++) {
                THEME_COLORS_ARRAY[i].set(source.THEME_COLORS_ARRAY[i]);
            }
        } else if (localProgress == 1) {
            for (int i = 0; i < THEME_COLORS_ARRAY.length; i++) {
                THEME_COLORS_ARRAY[i].set(target.THEME_COLORS_ARRAY[i]);
            }
        } else {
            for (int i = 0; i < THEME_COLORS_ARRAY.length; i++) {
                Color startColor = source.THEME_COLORS_ARRAY[i];
                Color endColor = target.THEME_COLORS_ARRAY[i];

                float red = startColor.r + (endColor.r - startColor.r) * localProgress;
                float green = startColor.g + (endColor.g - startColor.g) * localProgress;
                float blue = startColor.b + (endColor.b - startColor.b) * localProgress;
                float alpha = startColor.a + (endColor.a - startColor.a) * localProgress;

                THEME_COLORS_ARRAY[i].set(red, green, blue, alpha);
            }
        }


    }

    public float getLocalProgress() {
        return localProgress;
    }

    public ColorTheme getSource() {
        return source;
    }

    public ColorTheme getTarget() {
        return target;
    }
}
