/*
 * Metadata for one level: its id, localized names, owning category and file name. The is* checks
 * combine the file name with the category id to identify the title screen and the first three
 * starter levels.
 */
package com.miriro.astrallight.components;

import com.badlogic.gdx.utils.ArrayMap;
import com.miriro.astrallight.utils.GlobalConstants;

import java.util.Locale;

public class LevelInfo {
    private String levelId;
    private String description;
    private ArrayMap<String, String> localizedNameMap;
    private CategoryInfo categoryInfo;
    private String levelFilename;

    public String getId() {
        return levelId;
    }

    public void setId(String levelId) {
        this.levelId = levelId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public CategoryInfo getCategoryInfo() {
        return categoryInfo;
    }

    public void setCategoryInfo(CategoryInfo categoryInfo) {
        this.categoryInfo = categoryInfo;
    }

    public String getLocalizedName(String languageCode) {
        // A missing language falls back to "en" and then to null; the name map must be set first,
        // or this throws NullPointerException.
        return localizedNameMap.get(languageCode, localizedNameMap.get("en"));
    }

    public String getLocalizedName(Locale locale) {
        return getLocalizedName(locale.getLanguage());
    }

    public void setLocalizedNameMap(ArrayMap<String, String> localizedNameMap) {
        this.localizedNameMap = localizedNameMap;
    }

    public String getLevelFilename() {
        return levelFilename;
    }

    public void setLevelFilename(String levelFilename) {
        this.levelFilename = levelFilename;
    }

    public boolean isLevelTitle() {
        // Throws NullPointerException if no file name has been set.
        return levelFilename.equals(GlobalConstants.getInstance().LEVEL_FILENAME_FOR_TITLE_SCREEN);
    }

    public boolean isFirstLevel() {
        // The title check runs first and short-circuits, so a title level with no category is
        // never dereferenced; all other levels need a non-null category. File names are compared
        // as text, so "1" matches but "01" does not.
        return !isLevelTitle() && categoryInfo.getId().equals("starter")
                && levelFilename.equals("1");
    }

    public boolean isSecondLevel() {
        return !isLevelTitle() && categoryInfo.getId().equals("starter")
                && levelFilename.equals("2");
    }

    public boolean isThirdLevel() {
        return !isLevelTitle() && categoryInfo.getId().equals("starter")
                && levelFilename.equals("3");
    }
}
