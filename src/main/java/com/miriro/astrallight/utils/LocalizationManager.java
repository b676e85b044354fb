/*
 * Keeps the game's text bundle and its fonts in step with the chosen language. loadFonts() frees
 * the current fonts and then builds three scaled copies of libGDX's default font with markup on,
 * plus one font read from fonts/languages.fnt. loadFonts(Locale) reloads the I18N bundle through
 * the game's asset manager, rebuilds the fonts and then calls every registered listener. The
 * getters hand out whichever fonts are current. A font fetched before a reload has been disposed
 * by it, so listeners should fetch fonts again in onChange.
 */
package com.miriro.astrallight.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.I18NBundleLoader;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.miriro.astrallight.MyGame;

import java.util.Locale;

public class LocalizationManager {

    /**
     * Called after both the new bundle and the new fonts are in place, once per registration and
     * in the order listeners were added.
     */
    public interface LocalizationManagerListener {
        void onChange();
    }

    /**
     * Each language pairs a language-only Locale, used to load the bundle, with its name written
     * in its own script for the language picker.
     */
    public enum SupportedLanguage {
        ENGLISH(new Locale("en"), "English"),
        POLISH(new Locale("pl"), "Polski"),
        RUSSIAN(new Locale("ru"), "Русский"),
        JAPANESE(new Locale("ja"), "日本語"),
        KOREAN(new Locale("ko"), "한국어"),
        SIMPLIFIED_CHINESE(new Locale("zh"), "简体中文");

        private final Locale locale;
        private final String displayText;

        SupportedLanguage(Locale locale, String displayText) {
            this.locale = locale;
            this.displayText = displayText;
        }

        public Locale getLocale() {
            return locale;
        }

        public String getDisplayText() {
            return displayText;
        }
    }

    // libGDX's built-in font, scaled to the world units of the UI viewport:
    private static final float SMALL_FONT_SCALE = 3f;
    private static final float MEDIUM_FONT_SCALE = 4f;
    private static final float LARGE_FONT_SCALE = 7f;
    // The languages' own names in their scripts (Cyrillic, CJK), at the small font's size
    private static final String LANGUAGES_FONT = "fonts/languages.fnt";

    private final MyGame myGame;
    private final Array<LocalizationManagerListener> listeners = new Array<>();

    private BitmapFont smallFont;
    private BitmapFont mediumFont;
    private BitmapFont largeFont;
    private BitmapFont languagesFont;

    public LocalizationManager(MyGame myGame) {
        this.myGame = myGame;
    }

    /**
     * Disposes first, so calling this again replaces all four fonts without leaking the old ones.
     * The languages font gets no scale and no markup, unlike the other three.
     */
    public void loadFonts() {
        disposeAllFonts();
        smallFont = createFont(SMALL_FONT_SCALE);
        mediumFont = createFont(MEDIUM_FONT_SCALE);
        largeFont = createFont(LARGE_FONT_SCALE);
        languagesFont = new BitmapFont(Gdx.files.internal(LANGUAGES_FONT));
        languagesFont.setUseIntegerPositions(false);
    }

    public void loadFonts(Locale locale) {
        // the settings apply their language each time they refresh: only a new one changes anything
        if (locale.equals(((I18NBundleLoader.I18NBundleParameter) Assets.i18nBundle.params).locale)) return;
        myGame.assets.loadI18NBundle(locale);
        // AssetManager.finishLoadingAsset blocks until the bundle has loaded, so getBundle()
        // already returns the new text when the listeners run below.
        myGame.assets.manager.finishLoadingAsset(Assets.i18nBundle);
        loadFonts();
        for (LocalizationManagerListener listener : listeners) {
            listener.onChange();
        }
    }

    private BitmapFont createFont(float scale) {
        // Each call makes its own copy of libGDX's default font, so scaling one copy leaves the
        // others unchanged.
        BitmapFont font = new BitmapFont();
        font.getData().setScale(scale);
        font.getData().markupEnabled = true;
        // Off, so text drawn at fractional world positions in the scaled UI is not snapped to
        // whole units.
        font.setUseIntegerPositions(false);
        return font;
    }

    public I18NBundle getBundle() {
        return myGame.assets.manager.get(Assets.i18nBundle);
    }

    public BitmapFont getSmallFont() {
        return smallFont;
    }

    public BitmapFont getMediumFont() {
        return mediumFont;
    }

    public BitmapFont getLargeFont() {
        return largeFont;
    }

    /**
     * Hands out the same object as getSmallFont(), so a change to one of them shows in the other.
     */
    public BitmapFont getSmallFontBoldGdpr() {
        return smallFont;
    }

    public BitmapFont getSmallKoreanLanguage() {
        return languagesFont;
    }

    public BitmapFont getSmallChineseLanguage() {
        return languagesFont;
    }

    public BitmapFont getSmallJapaneseLanguage() {
        return languagesFont;
    }

    /**
     * This getter and the three above all return the one languages font.
     */
    public BitmapFont getSmallOthersLanguage() {
        return languagesFont;
    }

    /**
     * libGDX's Array keeps duplicates, so a listener added twice gets onChange twice.
     */
    public void addListener(LocalizationManagerListener listener) {
        listeners.add(listener);
    }

    /**
     * The fields still point at the disposed fonts afterwards, until loadFonts assigns new ones.
     */
    public void disposeAllFonts() {
        if (smallFont != null) smallFont.dispose();
        if (mediumFont != null) mediumFont.dispose();
        if (largeFont != null) largeFont.dispose();
        if (languagesFont != null) languagesFont.dispose();
    }
}
