/*
 * Defines the named colors used for rendering, each a final Color instance whose contents a
 * subclass fills in its constructor. The fields are never replaced, only changed through set, so
 * any code holding one of them sees the theme's values. THEME_COLORS_ARRAY groups the same
 * instances for iteration. Each of the four nested themes sets every field.
 */
package com.miriro.astrallight.components;

import com.badlogic.gdx.graphics.Color;

public class ColorTheme {
    public final Color AMBIENT_COLOR = new Color();
    public final Color AMBIENT_COLOR_MILD = new Color();
    public final Color BG_SHOOTING_STAR = new Color();
    public final Color CLUSTER_STAR = new Color();
    public final Color CLUSTER_IMPLOSION = new Color();
    public final Color CLUSTER_HALO = new Color();
    public final Color BG_MOON = new Color();
    public final Color SNOWFLAKE = new Color();
    public final Color SMOKE = new Color();

    /**
     * Holds references to the fields above, not copies, so it reflects later set calls; field
     * initializers run in declaration order, so the colors already exist when this array is built.
     */
    public final Color[] THEME_COLORS_ARRAY = new Color[] {
        AMBIENT_COLOR,
        AMBIENT_COLOR_MILD,
        BG_SHOOTING_STAR,
        CLUSTER_STAR,
        CLUSTER_IMPLOSION,
        CLUSTER_HALO,
        SNOWFLAKE,
        BG_MOON,
        SMOKE,
    };

    //  BLUE
    public static class BlueColorTheme extends ColorTheme {
        public BlueColorTheme() {
            super();

            // set(int) reads a packed RGBA8888 value into the existing Color object.
            AMBIENT_COLOR.set(0x6B6DFFFF);
            AMBIENT_COLOR_MILD.set(0xADAEFEFF);
            // Copies the components AMBIENT_COLOR_MILD has at this moment and does not stay linked
            // to it, so the mild color must be set before this line and before SNOWFLAKE.
            BG_SHOOTING_STAR.set(AMBIENT_COLOR_MILD);
            CLUSTER_STAR.set(0xCEDDFFFF);
            CLUSTER_IMPLOSION.set(0xE4EBFFFF);
            // The halo copies the implosion color, so it must come after that line.
            CLUSTER_HALO.set(CLUSTER_IMPLOSION);
            BG_MOON.set(0xDFDFFFFF);
            SNOWFLAKE.set(AMBIENT_COLOR_MILD);
            SMOKE.set(0x898BFFFF);
        }
    }

    //  GREEN
    public static class GreenColorTheme extends ColorTheme {
        public GreenColorTheme() {
            // Same order and derived colors as the blue theme, with its own values.
            super();

            AMBIENT_COLOR.set(0x95CEFFFF);
            AMBIENT_COLOR_MILD.set(0xBEE1FFFF);
            BG_SHOOTING_STAR.set(AMBIENT_COLOR_MILD);
            CLUSTER_STAR.set(0xCEF8FFFF);
            CLUSTER_IMPLOSION.set(0xE4FCFFFF);
            CLUSTER_HALO.set(CLUSTER_IMPLOSION);
            BG_MOON.set(0xE1F2FFFF);
            SNOWFLAKE.set(AMBIENT_COLOR_MILD);
            SMOKE.set(0xA6DAFFFF);
        }
    }

    //  PINK
    public static class PinkColorTheme extends ColorTheme {
        public PinkColorTheme() {
            super();

            AMBIENT_COLOR.set(0xB17FFFFF);
            AMBIENT_COLOR_MILD.set(0xD7BDFFFF);
            BG_SHOOTING_STAR.set(AMBIENT_COLOR_MILD);
            CLUSTER_STAR.set(0xEECEAFFF);
            CLUSTER_IMPLOSION.set(0xF5E4FFFF);
            CLUSTER_HALO.set(CLUSTER_IMPLOSION);
            BG_MOON.set(0xECE0FFFF);
            SNOWFLAKE.set(AMBIENT_COLOR_MILD);
            SMOKE.set(0xC098FFFF);
        }
    }

    //  PURPLE
    public static class PurpleColorTheme extends ColorTheme {
        public PurpleColorTheme() {
            super();

            AMBIENT_COLOR.set(0x9B7FFFFF);
            AMBIENT_COLOR_MILD.set(0xC5B5FEFF);
            BG_SHOOTING_STAR.set(AMBIENT_COLOR_MILD);
            CLUSTER_STAR.set(0xE4CEFFFF);
            CLUSTER_IMPLOSION.set(0xF0E4FFFF);
            CLUSTER_HALO.set(CLUSTER_IMPLOSION);
            BG_MOON.set(0xEBE5FFFF);
            SNOWFLAKE.set(AMBIENT_COLOR_MILD);
            SMOKE.set(0xAD96FFFF);
        }
    }
}
