/*
 * Describes a level category with its id, names per language, level count, and a stardust price
 * that stays 0 until refreshPrice runs. Starter packs are always priced at 0.
 */
package com.miriro.astrallight.components;

import com.badlogic.gdx.utils.ArrayMap;

import java.util.Locale;

public class CategoryInfo {
    private String id;
    private ArrayMap<String, String> localizedNameMap;
    private int levelCount;
    private int stardustPrice;

    public CategoryInfo() {

    }

    public CategoryInfo(String id, ArrayMap<String, String> localizedNameMap, int levelCount, int price) {
        this.id = id;
        this.localizedNameMap = localizedNameMap;
        this.levelCount = levelCount;
    }

    public String getId() {
        return this.id;
    }

    public String getLocalizedName(String languageCode) {
        // Falls back to the "en" entry when the code is missing; if that entry is also absent, the
        // result is null.
        return localizedNameMap.get(languageCode, localizedNameMap.get("en"));
    }

    public String getLocalizedName(Locale locale) {
        return getLocalizedName(locale.getLanguage());
    }

    public int getLevelCount() {
        return this.levelCount;
    }

    public void refreshPrice(int categoryPriceMultiplier, int categoryPriceRounding) {
        if (isStarterPack()) {
            stardustPrice = 0;
        } else {
            // Rounds down to a multiple of the rounding step: 7 levels at 150 give 1050, and 1050
            // / 100 * 100 = 1000. A rounding of 0 throws ArithmeticException.
            int rawPrice = levelCount * categoryPriceMultiplier;
            stardustPrice = rawPrice / categoryPriceRounding * categoryPriceRounding;
        }
    }

    public int getStardustPrice() {
        return stardustPrice;
    }

    public boolean isStarterPack() {
        return id.equals("starter");
    }

    public String getFirstLevelFilename() {
        return "1";
    }
}
