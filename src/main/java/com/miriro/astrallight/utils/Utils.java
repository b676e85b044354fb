package com.miriro.astrallight.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.NumberUtils;
import com.badlogic.gdx.utils.ObjectMap;
import com.miriro.astrallight.components.LevelTuple;
import com.miriro.astrallight.components.PlayerLevelState;
import com.miriro.astrallight.customButtons.ImageTextImageButton;
import com.miriro.astrallight.customButtons.Slider;
import com.miriro.astrallight.utils.themes.UiTheme;

/**
 * This class is a convenience class for functions which enable default usage of these libgdx UI elements
 */
public class Utils {
    public static Label.LabelStyle getDefaultLabelStyle(BitmapFont font) {
        return getDefaultLabelStyle(font, null, UiTheme.OPACITY_100);
    }

    public static Label.LabelStyle getDefaultLabelStyle(BitmapFont font, Drawable background) {
        return getDefaultLabelStyle(font, background, UiTheme.OPACITY_100);
    }

    public static Label.LabelStyle getDefaultLabelStyle(BitmapFont font, Drawable background, Color extraEffects) {
        Label.LabelStyle style = new Label.LabelStyle();
        style.font = font;
        style.fontColor = UiTheme.getColorWithEffects(UiTheme.LABEL, extraEffects);
        style.background = background;
        return style;
    }

    public static Window.WindowStyle getDefaultWindowStyle(BitmapFont titleFont, TextureRegionDrawable background) {
        Window.WindowStyle windowStyle = new Window.WindowStyle();
        // tint returns a new drawable each call, so one region can back both the window and the
        // stage dimming with different colours.
        windowStyle.background = background.tint(UiTheme.POP_UP_DIALOG_BACKGROUND);
        windowStyle.stageBackground = background.tint(new Color(0.4f, 0.4f, 0.4f, 0.7f));
        windowStyle.titleFont = titleFont;
        windowStyle.titleFontColor = UiTheme.POP_UP_DIALOG_TEXT;
        return windowStyle;
    }

    public static Window.WindowStyle getPauseMenuWindowStyle(BitmapFont titleFont, TextureRegionDrawable background) {
        Window.WindowStyle windowStyle = new Window.WindowStyle();
        // No window background is set, so only the stage behind it is dimmed, at 0.3 alpha; the
        // levels window below uses a lighter 0.1.
        windowStyle.stageBackground = background.tint(new Color(0.0f, 0.0f, 0.0f, 0.3f));
        windowStyle.titleFont = titleFont;
        windowStyle.titleFontColor = UiTheme.POP_UP_DIALOG_TEXT;
        return windowStyle;
    }

    public static Window.WindowStyle getLevelsWindowStyle(BitmapFont titleFont, TextureRegionDrawable background) {
        Window.WindowStyle windowStyle = new Window.WindowStyle();
        windowStyle.stageBackground = background.tint(new Color(0.0f, 0.0f, 0.0f, 0.1f));
        windowStyle.titleFont = titleFont;
        windowStyle.titleFontColor = UiTheme.POP_UP_DIALOG_TEXT;
        return windowStyle;
    }

    public static Slider.SliderStyle getDefaultSliderStyle(TextureRegionDrawable background, TextureRegionDrawable knob) {
        Slider.SliderStyle sliderStyle = new Slider.SliderStyle();
        sliderStyle.background = background;
        sliderStyle.knob = knob;
        // The track past the knob reuses the background darkened, so filled and unfilled parts
        // differ.
        sliderStyle.knobAfter = background.tint(UiTheme.DARKEN_70);
        return sliderStyle;
    }

    /**
     * Returns a default image text button style with no background, and color effects are generated 
     * for down / over / disabled states out of the base color
     * @param font
     * @param image
     * @param baseImageColor
     * @param baseTextColor
     * @return
     */
    public static ImageTextButton.ImageTextButtonStyle getDefaultImageTextButtonStyle(BitmapFont font, TextureRegionDrawable image,
                                                                                      Color baseImageColor, Color baseTextColor) {
        return getDefaultImageTextButtonStyle(font, image, null, baseImageColor, baseTextColor, null);
    }

    /**
     * Returns a default image text button with a background, and color effects are generated
     * for down / over / disabled states out of the base color, which is applied to the background
     * NOTE: if nothing is passed in for image color, label color or background color, the default colors from UiTheme are used
     * @param font
     * @param image
     * @param background
     * @param baseImageColor
     * @param baseTextColor
     * @param baseBGColor
     * @return
     */
    public static ImageTextButton.ImageTextButtonStyle getDefaultImageTextButtonStyle(BitmapFont font, TextureRegionDrawable image,
                                                                                      TextureRegionDrawable background, Color baseImageColor, Color baseTextColor, Color baseBGColor) {
        if (baseImageColor == null) {
            baseImageColor = UiTheme.IMAGE_BUTTON;
        }
        if (baseTextColor == null) {
            baseTextColor = UiTheme.LABEL;
        }
        if (baseBGColor == null) {
            baseBGColor = UiTheme.BUTTON_BG;
        }

        ImageTextButton.ImageTextButtonStyle style = new ImageTextButton.ImageTextButtonStyle();
        style.font = font;
        style.fontColor = baseTextColor;
        style.downFontColor = UiTheme.getColorWithEffects(baseTextColor, UiTheme.OPACITY_DOWN);
        style.overFontColor = UiTheme.getColorWithEffects(baseTextColor, UiTheme.OPACITY_HOVER);
        // The disabled text uses DARKEN_50, while the disabled image and background below use
        // OPACITY_DISABLE.
        style.disabledFontColor = UiTheme.getColorWithEffects(baseTextColor, UiTheme.DARKEN_50);

        if (image != null) {
            style.imageUp = image.tint(baseImageColor);
            style.imageDown = image.tint(UiTheme.getColorWithEffects(baseImageColor, UiTheme.OPACITY_DOWN));
            style.imageOver = image.tint(UiTheme.getColorWithEffects(baseImageColor, UiTheme.OPACITY_HOVER));
            style.imageDisabled = image.tint(UiTheme.getColorWithEffects(baseImageColor, UiTheme.OPACITY_DISABLE));
        }

        if (background != null) {
            style.up = background.tint(baseBGColor);
            style.down = background.tint(UiTheme.getColorWithEffects(baseBGColor, UiTheme.OPACITY_DOWN));
            style.over = background.tint(UiTheme.getColorWithEffects(baseBGColor, UiTheme.OPACITY_HOVER));
            style.disabled = background.tint(UiTheme.getColorWithEffects(baseBGColor, UiTheme.OPACITY_DISABLE));
        }

        return style;
    }

    /**
     * Returns a default text button style with no background, and color effects are generated
     * for down / over / disabled states out of the default font color
     * @param font
     * @return
     */
    public static TextButton.TextButtonStyle getDefaultTextButtonStyle(BitmapFont font) {
        return getDefaultTextButtonStyle(font, null, null, null);
    }

    /**
     * Returns a default text button style with an optional background, and color effects are generated
     * for down / over / disabled states out of the base colors
     * @param font
     * @param background
     * @param baseBGColor
     * @param baseFontColor
     * @return
     */
    public static TextButton.TextButtonStyle getDefaultTextButtonStyle(BitmapFont font, TextureRegionDrawable background, Color baseBGColor, Color baseFontColor) {
        if (baseFontColor == null) {
            baseFontColor = UiTheme.LABEL;
        }
        if (baseBGColor == null) {
            baseBGColor = UiTheme.BUTTON_BG;
        }
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.font = font;
        style.fontColor = baseFontColor;
        style.downFontColor = UiTheme.getColorWithEffects(baseFontColor, UiTheme.OPACITY_DOWN);
        style.overFontColor = UiTheme.getColorWithEffects(baseFontColor, UiTheme.OPACITY_HOVER);
        style.disabledFontColor = UiTheme.getColorWithEffects(baseFontColor, UiTheme.OPACITY_DISABLE);
        if (background != null) {
            style.up = background.tint(baseBGColor);
            style.down = background.tint(UiTheme.getColorWithEffects(baseBGColor, UiTheme.OPACITY_DOWN));
            style.over = background.tint(UiTheme.getColorWithEffects(baseBGColor, UiTheme.OPACITY_HOVER));
            style.disabled = background.tint(UiTheme.getColorWithEffects(baseBGColor, UiTheme.OPACITY_DISABLE));
        }
        return style;
    }

    /**
     * getDefaultImageTextImageButtonStyle(font, background, leftImage, rightImage, baseBackgroundColor, baseTextColor)
     * Returns a default image text image button style
     *
     * @param font
     * @param background
     * @param leftImage
     * @param rightImage
     * @param baseBackgroundColor
     * @param baseTextColor
     * @return
     */
    public static ImageTextImageButton.ImageTextImageButtonStyle getDefaultImageTextImageButtonStyle(BitmapFont font,
                                                                                                     TextureRegionDrawable background,
                                                                                                     TextureRegionDrawable leftImage,
                                                                                                     TextureRegionDrawable rightImage,
                                                                                                     Color baseBackgroundColor,
                                                                                                     Color baseTextColor) {
        if (baseTextColor == null) {
            baseTextColor = UiTheme.LABEL;
        }
        if (baseBackgroundColor == null) {
            baseBackgroundColor = UiTheme.BUTTON_BG;
        }
        ImageTextImageButton.ImageTextImageButtonStyle style = new ImageTextImageButton.ImageTextImageButtonStyle();
        style.font = font;
        style.fontColor = baseTextColor;
        style.downFontColor = UiTheme.getColorWithEffects(baseTextColor, UiTheme.OPACITY_DOWN);
        style.overFontColor = UiTheme.getColorWithEffects(baseTextColor, UiTheme.OPACITY_HOVER);
        if (background != null) {
            style.up = background.tint(baseBackgroundColor);
            style.down = background.tint(UiTheme.getColorWithEffects(baseBackgroundColor, UiTheme.OPACITY_DOWN));
            style.over = background.tint(UiTheme.getColorWithEffects(baseBackgroundColor, UiTheme.OPACITY_HOVER));
        }
        // Side images take the text colour so that icons match the label. No disabled state is set
        // for this style.
        if (leftImage != null) {
            style.leftImageUp = leftImage.tint(baseTextColor);
            style.leftImageDown = leftImage.tint(UiTheme.getColorWithEffects(baseTextColor, UiTheme.OPACITY_DOWN));
            style.leftImageOver = leftImage.tint(UiTheme.getColorWithEffects(baseTextColor, UiTheme.OPACITY_HOVER));
        }
        if (rightImage != null) {
            style.rightImageUp = rightImage.tint(baseTextColor);
            style.rightImageDown = rightImage.tint(UiTheme.getColorWithEffects(baseTextColor, UiTheme.OPACITY_DOWN));
            style.rightImageOver = rightImage.tint(UiTheme.getColorWithEffects(baseTextColor, UiTheme.OPACITY_HOVER));
        }
        return style;
    }

    /**
     * getDefaultImageButtonStyle(image)
     * Returns a default non toggle image button
     *
     * @param image
     * @return
     */
    public static ImageButton.ImageButtonStyle getDefaultImageButtonStyle(TextureRegionDrawable image) {
        return getDefaultImageButtonStyle(image, UiTheme.OPACITY_100);
    }

    /**
     * getDefaultImageButtonStyle(image, imageEffects)
     * Returns a default non toggle image button
     *
     * @param image
     * @param imageEffects
     * @return
     */
    public static ImageButton.ImageButtonStyle getDefaultImageButtonStyle(TextureRegionDrawable image, Color imageEffects) {
        return getDefaultImageButtonStyle(image, null, imageEffects, null);
    }

    /**
     * getDefaultImageButtonStyle(image, background, imageEffects, backgroundEffects)
     * Returns a default non toggle image button with an optional background
     *
     * @param image
     * @param background
     * @param imageEffects
     * @param backgroundEffects
     * @return
     */
    public static ImageButton.ImageButtonStyle getDefaultImageButtonStyle(TextureRegionDrawable image,
                                                                          TextureRegionDrawable background,
                                                                          Color imageEffects,
                                                                          Color backgroundEffects) {
        ImageButton.ImageButtonStyle style = new ImageButton.ImageButtonStyle();
        if (image != null) {
            // Every state starts from UiTheme.IMAGE_BUTTON, with the caller's effects layered on
            // before the down and hover effects.
            style.imageUp = image.tint(UiTheme.getColorWithEffects(UiTheme.IMAGE_BUTTON, imageEffects));
            style.imageDown = image.tint(UiTheme.getColorWithEffects(UiTheme.IMAGE_BUTTON, imageEffects, UiTheme.OPACITY_DOWN));
            style.imageOver = image.tint(UiTheme.getColorWithEffects(UiTheme.IMAGE_BUTTON, imageEffects, UiTheme.OPACITY_HOVER));
        }
        if (background != null) {
            style.up = background.tint(UiTheme.getColorWithEffects(UiTheme.IMAGE_BUTTON, backgroundEffects));
            style.down = background.tint(UiTheme.getColorWithEffects(UiTheme.IMAGE_BUTTON, backgroundEffects, UiTheme.OPACITY_DOWN));
            style.over = background.tint(UiTheme.getColorWithEffects(UiTheme.IMAGE_BUTTON, backgroundEffects, UiTheme.OPACITY_HOVER));
        }
        return style;
    }

    public static Button.ButtonStyle getDefaultButtonStyle(TextureRegionDrawable img, Color effects) {
        Button.ButtonStyle style = new Button.ButtonStyle();
        // img must not be null; only up, down and over are set.
        style.up = img.tint(UiTheme.getColorWithEffects(UiTheme.IMAGE_BUTTON, effects));
        style.down = img.tint(UiTheme.getColorWithEffects(UiTheme.IMAGE_BUTTON, effects, UiTheme.OPACITY_DOWN));
        style.over = img.tint(UiTheme.getColorWithEffects(UiTheme.IMAGE_BUTTON, effects, UiTheme.OPACITY_HOVER));
        return style;
    }

    /**
     * getDefaultToggleImageButtonStyle
     * Returns a default toggle image button where the checked image can have an alternate icon
     *
     * @param imageUp
     * @param imageCheckedUp
     * @param effectsUpDown
     * @param effectsChecked
     * @return
     */
    public static ImageButton.ImageButtonStyle getDefaultToggleImageButtonStyle(TextureRegionDrawable imageUp,
                                                                                TextureRegionDrawable imageCheckedUp,
                                                                                Color effectsUpDown,
                                                                                Color effectsChecked) {
        ImageButton.ImageButtonStyle buttonStyle = new ImageButton.ImageButtonStyle();
        buttonStyle.imageUp = imageUp.tint(UiTheme.getColorWithEffects(UiTheme.IMAGE_BUTTON, effectsUpDown));
        // Without a separate checked icon, the up icon is reused, and only the effects colour
        // marks the checked state. imageUp must not be null.
        buttonStyle.imageChecked = (imageCheckedUp == null ? imageUp : imageCheckedUp)
                .tint(UiTheme.getColorWithEffects(UiTheme.IMAGE_BUTTON, effectsChecked));
        buttonStyle.imageOver = imageUp.tint(UiTheme.getColorWithEffects(UiTheme.IMAGE_BUTTON, UiTheme.OPACITY_HOVER, effectsUpDown));
        buttonStyle.imageCheckedOver = (imageCheckedUp != null ? imageCheckedUp : imageUp)
                .tint(UiTheme.getColorWithEffects(UiTheme.IMAGE_BUTTON, UiTheme.OPACITY_HOVER, effectsChecked));
        return buttonStyle;
    }

    /**
     * getDefaultScrollPaneStyle(vScroll)
     * The same drawable is used for the scroll bar and its knob
     *
     * @param vScroll
     * @return
     */
    public static ScrollPane.ScrollPaneStyle getDefaultScrollPaneStyle(TextureRegionDrawable vScroll) {
        ScrollPane.ScrollPaneStyle style = new ScrollPane.ScrollPaneStyle();
        // One drawable serves both parts: the knob takes full colour and the track is darkened 70
        // so the knob stands out.
        style.vScrollKnob = vScroll.tint(UiTheme.IMAGE_BUTTON);
        style.vScroll = vScroll.tint(UiTheme.getColorWithEffects(UiTheme.IMAGE_BUTTON, UiTheme.DARKEN_70));

        return style;
    }

    /**
     * Takes a string definition of a level tuple and gets a level tuple object
     * @param definition
     * @return
     */
    public static LevelTuple parseLevelTuple(String definition) {
        // Splits at the first '-' only, so "a-b-c" gives "a" and "b-c". A definition without '-'
        // makes substring throw.
        return new LevelTuple(definition.substring(0, definition.indexOf('-')), definition.substring(definition.indexOf('-') + 1));
    }

    /**
     * mergeBooleanMap(a, b)
     * Merges a boolean map of two different versions and returns a json string of the result
     *
     * @param map1
     * @param map2
     * @return
     */
    public static String mergeBooleanMap(String map1, String map2) {
        Json json = new Json();
        // Prototypes off makes Json write every value, including ones equal to defaults, so no
        // entry is dropped from the string.
        json.setUsePrototypes(false);
        // A null or empty string is treated as an empty map instead of being parsed.
        ArrayMap<String, Boolean> cMap1 = (map1 == null || map1.isEmpty() ?
                new ArrayMap<>() : json.fromJson(ArrayMap.class, Boolean.class, map1));
        ArrayMap<String, Boolean> cMap2 = (map2 == null || map2.isEmpty() ?
                new ArrayMap<>() : json.fromJson(ArrayMap.class, Boolean.class, map2));

        ArrayMap<String, Boolean> cMap3 = new ArrayMap<>();
        cMap3.putAll(cMap1);
        // The merge is a logical OR: a key set true in either input stays true, and keys present
        // in only one input are kept. ArrayMap keeps insertion order, so map1 keys come first.
        for (ObjectMap.Entry<String, Boolean> entry : cMap2.entries()) {
            if (cMap3.get(entry.key) == null) {
                cMap3.put(entry.key, entry.value);
            } else {
                cMap3.put(entry.key, cMap3.get(entry.key) || entry.value);
            }
        }

        return json.toJson(cMap3, ArrayMap.class, Boolean.class);
    }

    /**
     * Converts a player level map into a string form for long term storage
     * @param levelStates
     * @return
     */
    public static String playerLevelStatesToString(ObjectMap<String, PlayerLevelState> levelStates) {
        StringBuilder builder = new StringBuilder();

        boolean first = true;
        for (PlayerLevelState levelState : levelStates.values()) {
            if (!first) {
                builder.append(";");
            }
            // Each level is written as "id,bestTime,shortname,T|F", and levels are joined with
            // ';'. Ids must therefore contain neither ',' nor ';'. An empty map gives an empty
            // string, and the order follows ObjectMap iteration.
            builder.append(levelState.getLevelId());
            builder.append(",");
            builder.append(levelState.getBestTime());
            builder.append(",");
            builder.append(levelState.getState().getShortname());
            builder.append(",");
            builder.append(levelState.isLocked() ? "T" : "F");
            first = false;
        }

        return builder.toString();
    }

    /**
     * Converts the string form of player level states to a map for storage in memory
     * @param levelStates
     * @return
     */
    public static ObjectMap<String, PlayerLevelState> playerLevelStatesFromString(String levelStates) {
        ObjectMap<String, PlayerLevelState> map = new ObjectMap<>(256);
        // Old saves were stored as JSON, and the JSON map is returned as is without rewriting it
        // into the compact form.
        if (levelStates.startsWith("{") && levelStates.contains("UNSOLVED")) {
            System.out.println("LEGACY PREFERENCES FOUND, CONVERTING TO MODERN.");
            Json json = new Json();
            json.setUsePrototypes(false);
            return json.fromJson(ObjectMap.class, PlayerLevelState.class, levelStates);
        }
        for (String s : levelStates.split(";")) {
            String[] split = s.split(",");
            // Fields are read in the order written by playerLevelStatesToString: id, best time,
            // state short name, and locked flag. Any short name other than SOLVED's becomes
            // UNSOLVED. An entry with fewer than four fields throws, and an empty input is one
            // such entry, so callers must screen empty strings as mergePlayerLevelStates does.
            map.put(split[0], new PlayerLevelState.Builder(split[0], split[3].equals("T"))
                    .personalBestTimeToComplete(Float.parseFloat(split[1]))
                    .state(split[2].equals(PlayerLevelState.State.SOLVED.getShortname()) ?
                            PlayerLevelState.State.SOLVED : PlayerLevelState.State.UNSOLVED)
                    .build());
        }
        return map;
    }

    /**
     * Merges two player level state maps into one and returns as a string
     * @param levelMap1
     * @param levelMap2
     * @return
     */
    public static String mergePlayerLevelStates(String levelMap1, String levelMap2) {
        // A null or empty string counts as an empty map, which also keeps empty input away from
        // the parser.
        ObjectMap<String, PlayerLevelState> cMap1 = levelMap1 == null || levelMap1.isEmpty() ?
                new ObjectMap<>() :
                playerLevelStatesFromString(levelMap1);
        ObjectMap<String, PlayerLevelState> cMap2 = levelMap2 == null || levelMap2.isEmpty() ?
                new ObjectMap<>() :
                playerLevelStatesFromString(levelMap2);
        ObjectMap<String, PlayerLevelState> cMap3 = new ObjectMap<>();
        cMap3.putAll(cMap1);
        for (ObjectMap.Entry<String, PlayerLevelState> entry : cMap2.entries()) {
            if (cMap3.get(entry.key) == null) {
                cMap3.put(entry.key, entry.value);
            } else {
                PlayerLevelState mergedPlayerLevelState = new PlayerLevelState.Builder(cMap3.get(entry.key))
                        .state((cMap3.get(entry.key).getState().compareTo(entry.value.getState()) < 0 ? entry.value : cMap3.get(entry.key)).getState())
                        .personalBestTimeToComplete(Math.min(cMap3.get(entry.key).getBestTime(), entry.value.getBestTime()))
                        .locked(cMap3.get(entry.key).isLocked() && entry.value.isLocked())
                        .build();
                cMap3.put(entry.key, mergedPlayerLevelState);
            }
        }
        return playerLevelStatesToString(cMap3);
    }

    /**
     * Returns the number of levels completed for a category
     * @param category
     * @param levelStates
     * @return
     */
    public static int getCategoryLevelCompleteCount(String category, ObjectMap<String, PlayerLevelState> levelStates) {
        int completeCount = 0;
        for (PlayerLevelState state : levelStates.values()) {
            // A level missing from levelToCategoryMapping yields null, which never equals the
            // category, so it is not counted.
            if (state.getState().equals(PlayerLevelState.State.SOLVED) &&
                    category.equals(GlobalConstants.getInstance().levelToCategoryMapping.get(state.getLevelId()))) {
                completeCount++;
            }
        }
        return completeCount;
    }

    /**
     * Returns the total number of levels completed
     * @param levelStates
     * @return
     */
    public static int getTotalLevelCompleteCount(ObjectMap<String, PlayerLevelState> levelStates) {
        int completeCount = 0;
        for (ObjectMap.Entry<String, PlayerLevelState> state : levelStates) {
            if (state.value.getState() == PlayerLevelState.State.SOLVED) {
                completeCount ++;
            }
        }
        return completeCount;
    }

    /**
     * Returns the next level in the category after the level passed in, can be cycled
     * @param currentCategory
     * @param currentLevel
     * @return
     */
    public static String getNextLevelInCategory(String currentCategory, String currentLevel) {
        int maxLevels = GlobalConstants.getInstance().categoriesInfo.get(currentCategory).getLevelCount();
        // Level ids are 1-based numbers, and the last level wraps to the first. With 10 levels,
        // "3" gives "4" and "10" gives "1". A non-numeric id throws NumberFormatException.
        return String.valueOf((Integer.parseInt(currentLevel) % maxLevels) + 1);
    }

    /**
     * Smooth 1D noise. Takes an already-smallish float (position) and an unrestricted int seed.
     * @param x position to sample
     * @param seed
     * @return noise from -1 to 1
     */
    public static float noise1D(float x, int seed) {
        // Shifting by seed * 2^-24 moves the sample only slightly per seed step; for example, a
        // seed of 2^24 shifts x by exactly one cell.
        x += seed * 0x1p-24f;
        int i = x >= 0f ? (int) x : (int) x - 1; // floor of x
        // s is +1 for cells where floor(x) is even and -1 where it is odd, so neighbouring cells
        // alternate sign. Example: x = 1.2 gives (int) 2.4 = 2, 2 & 2 = 2, s = -1.
        int s = 1 - ((x >= 0f ? (int) (x + x) : (int) (x + x) - 1) & 2);
        // From here x is the fraction within the cell, in [0, 1]. For negative whole x the floor
        // above is one too low, so the fraction becomes 1 instead of 0, which still yields zero
        // below.
        x -= i;
        // hash of the cell and seed mapped to a float in [-16, 16)
        float h = NumberUtils.intBitsToFloat((int) (((seed + i) ^ 0x9e3779b97f4a7c15L) * -3335678366873096957L >>> 41)
                | 0x42000000) - 48f;
        // x0 is zero at both cell edges, so the curve is continuous across cells and every whole x
        // returns 0. x0 bottoms out at -0.25 at the cell centre, so x0 * x0 is at most 0.0625 and
        // 0.0625 * 16 keeps the result within [-1, 1].
        float x0 = x * (x - 1);
        return s * x0 * x0 * h;
    }

    /**
     * Tasty layered fractal noises.
     * @param x position to sample
     * @param seed
     * @return noise from -1 to 1
     */
    public static float octaveNoise1D(float x, int seed) {
        // Weights 2 and 1 over 3 keep the sum within [-1, 1]. The second layer uses 1.9x frequency
        // and the complemented seed so that it does not line up with the first.
        return (noise1D(x, seed) * 2 + noise1D(x * 1.9f, ~seed)) * 0.333333333f;
    }
}
