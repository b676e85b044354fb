/*
 * Holds shared libGDX Color constants for the UI: white with falling alpha, opaque greys for
 * darkening, button state aliases and named palette colors, plus a helper that multiplies a base
 * color by effect colors. libGDX Color is mutable and these fields are shared instances, so the
 * helper works on a copy, and any caller that tints one must also copy it to keep the palette
 * intact.
 */
package com.miriro.astrallight.utils.themes;

import com.badlogic.gdx.graphics.Color;

public class UiTheme {

    //Theme gradients
    public static final Color OPACITY_100 = new Color(1f, 1f, 1f, 1f);
    /**
     * OPACITY_ constants keep rgb at 1, so multiplying by them changes only alpha; a color times
     * OPACITY_70 keeps its rgb, and its alpha becomes 0.7 of what it was.
     */
    public static final Color OPACITY_90 = new Color(1f, 1f, 1f, 0.9f);
    public static final Color OPACITY_80 = new Color(1f, 1f, 1f, 0.8f);
    public static final Color OPACITY_70 = new Color(1f, 1f, 1f, 0.7f);
    public static final Color OPACITY_65 = new Color(1f, 1f, 1f, 0.65f);
    public static final Color OPACITY_60 = new Color(1f, 1f, 1f, 0.6f);
    public static final Color OPACITY_50 = new Color(1f, 1f, 1f, 0.5f);
    public static final Color OPACITY_40 = new Color(1f, 1f, 1f, 0.4f);
    public static final Color OPACITY_30 = new Color(1f, 1f, 1f, 0.3f);
    public static final Color OPACITY_20 = new Color(1f, 1f, 1f, 0.2f);
    public static final Color OPACITY_0 = new Color(1f, 1f, 1f, 0f);

    /**
     * DARKEN_ constants keep alpha at 1 and scale rgb; the suffix is the percent removed, so
     * DARKEN_65 uses 0.35.
     */
    public static final Color DARKEN_10 = new Color(0.9f, 0.9f, 0.9f, 1f);
    public static final Color DARKEN_20 = new Color(0.8f, 0.8f, 0.8f, 1f);
    public static final Color DARKEN_30 = new Color(0.7f, 0.7f, 0.7f, 1f);
    public static final Color DARKEN_40 = new Color(0.6f, 0.6f, 0.6f, 1f);
    public static final Color DARKEN_50 = new Color(0.5f, 0.5f, 0.5f, 1f);
    public static final Color DARKEN_60 = new Color(0.4f, 0.4f, 0.4f, 1f);
    public static final Color DARKEN_65 = new Color(0.35f, 0.35f, 0.35f, 1f);
    public static final Color DARKEN_70 = new Color(0.3f, 0.3f, 0.3f, 1f);
    public static final Color DARKEN_80 = new Color(0.2f, 0.2f, 0.2f, 1f);

    public static final Color CLEAR_EFFECT = new Color(1f, 1f, 1f, 1f);

    //Button basic gradients
    public static final Color OPACITY_UP = OPACITY_100;
    /**
     * These aliases are the same instances as their targets, so OPACITY_HOVER == OPACITY_70 and a
     * change to one is a change to both.
     */
    public static final Color OPACITY_HOVER = OPACITY_70;
    public static final Color OPACITY_DOWN = OPACITY_50;
    public static final Color OPACITY_DISABLE = DARKEN_50;

    //Special Colors
    public static final Color GOLD = new Color(0xffd945ff);
    /**
     * The int constructor reads packed RGBA8888, so the lowest byte of each hex literal below is
     * alpha.
     */
    public static final Color ROSE_GOLD = new Color(0xedbcc4ff);
    public static final Color LABEL = new Color(1f, 1f, 1f, 1.0f);
    public static final Color IMAGE_BUTTON = new Color(1f, 1f, 1f, 1.0f);
    public static final Color BUTTON_BG = new Color(0.5f, 0.5f, 0.5f, 0.4f);
    public static final Color BUTTON_BG_RED = new Color(0xde182080);
    public static final Color BUTTON_BG_PURPLE = new Color(0x7a51ff80);
    public static final Color BUTTON_BG_BLUE = new Color(0x2018de80);
    public static final Color TEXT_HIGHLIGHT = new Color(0x9f95ffff);
    public static final Color TOAST_BG = new Color(0x9b96daff);
    public static final Color TOAST_FONT = new Color(0x110d42ff);
    public static final Color POP_UP_DIALOG_BACKGROUND = new Color(0x181818ff);
    public static final Color POP_UP_DIALOG_TEXT = LABEL;
    public static final Color LEVEL_BUTTON_BG_SOLVED = new Color(0xddddddff);
    public static final Color LEVEL_BUTTON_BG_UNSOLVED = new Color(0xdddddd90);
    public static final Color CATEGORY_BUTTON_BG_INCOMPLETE = LEVEL_BUTTON_BG_SOLVED;
    public static final Color CATEGORY_BUTTON_BG_COMPLETE = new Color(0xb7abffff);
    /**
     * add mutates the fresh Color from the constructor and clamps each channel to 0..1, so
     * BUTTON_BG_PURPLE itself stays unchanged.
     */
    public static final Color HYPER_LINK = new Color(0x333333ff).add(BUTTON_BG_PURPLE);

    // Multiplies a copy of the base color by every non-null effect color
    public static Color getColorWithEffects(Color baseColor, Color... effectColors){
        // A null varargs array returns baseColor itself rather than a copy, while a call with no
        // effects returns an unchanged copy; e.g. DARKEN_50 with OPACITY_50 gives (0.5, 0.5, 0.5,
        // 0.5).
        if(effectColors == null){
            return baseColor;
        }
        Color finalColor = new Color(baseColor);
        for(Color effectColor : effectColors){
            if(effectColor != null) {
                finalColor.mul(effectColor);
            }
        }
        return finalColor;
    }
}
