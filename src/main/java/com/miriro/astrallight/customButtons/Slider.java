package com.miriro.astrallight.customButtons;

/**
 * The game's slider: libGDX's scene2d slider, whose {@link SliderStyle} it inherits.
 */
public class Slider extends com.badlogic.gdx.scenes.scene2d.ui.Slider {
    public Slider(float min, float max, float stepSize, boolean vertical, SliderStyle style) {
        super(min, max, stepSize, vertical, style);
    }
}
