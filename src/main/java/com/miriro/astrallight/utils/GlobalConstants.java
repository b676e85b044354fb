/*
 * Builds a lazily created singleton that loads category, level-id and level-file lookup tables
 * from bundled JSON once, and holds tunable gameplay and ad settings. The constructor reads
 * categories.json first, creating one CategoryInfo per category with its level count and price. It
 * then reads the levelId-to-category mapping, and then the per-category file-number-to-levelId
 * mapping, whose sizing depends on the categories already being loaded. setConfig overlays values
 * from a JSON string onto the nested config objects and can then reprice every category. A
 * GdxRuntimeException while reading a file is printed, and loading moves on with whatever entries
 * were stored before it.
 */
package com.miriro.astrallight.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.OrderedMap;
import com.miriro.astrallight.components.CategoryInfo;

import java.util.Iterator;

public class GlobalConstants {
    public final String LEVEL_FILENAME_FOR_TITLE_SCREEN = "title";
    /**
     * Maximum number of clusters on all clusters levels: 4
     */
    public final int MAX_PARTICLE_CLUSTERS = 4;
    /**
     * Time in seconds to wait when saving/loading from the cloud
     */
    public final float MAX_WAIT_TIME_CLOUD_SAVE_LOAD_IN_SECONDS = 0f;

    /**
     * Outer keys come from the top-level member names of filename-levelid-mapping.json, and each
     * must also be a key in categoriesInfo. Inner keys are the integer "filename" fields. This map
     * is filled only in the constructor.
     */
    public final ArrayMap<String, ArrayMap<Integer, String>> filenameToLevelMapping;    // <CategoryId,  <fileName, levelId>>
    /**
     * Maps each levelId to its categoryId, starting with room for 500 entries. A repeated levelId
     * replaces the earlier value, so the final size counts distinct level ids.
     */
    public final ArrayMap<String, String> levelToCategoryMapping;
    /**
     * OrderedMap keeps categories in the order they appear in categories.json, and refreshValues
     * reprices them in that same order.
     */
    public final OrderedMap<String, CategoryInfo> categoriesInfo;
    /**
     * Set once, as the last step of the constructor, from the size of levelToCategoryMapping. It
     * is 0 if that mapping file is absent or fails before any entry is stored.
     */
    public final int TOTAL_LEVEL_COUNT;
    public final PlayerConfig playerConfig;
    public final CategoriesConfig categoriesConfig;
    public final StoreConfig storeConfig;
    public final RateMeWindowConfig rateMeWindowConfig;
    public final RemoveAdsWindowConfig removeAdsWindowConfig;
    public final InterstitialAdConfig interstitialAdConfig;
    public final BannerAdConfig bannerAdConfig;
    public final RewardedAdConfig rewardedAdConfig;
    public final DailyRewardConfig dailyRewardConfig;

    /**
     * Stays null until the first getInstance call builds the object.
     */
    private static GlobalConstants instance = null;

    private GlobalConstants() {
        filenameToLevelMapping = new ArrayMap<>();
        levelToCategoryMapping = new ArrayMap<>(500);
        categoriesInfo = new OrderedMap<>();

        // The config objects must exist before any JSON is read, because building each
        // CategoryInfo reads categoriesConfig. At that point setConfig has not run, so the
        // defaults apply: price 100 per level, floored to the nearest 500.
        playerConfig = new PlayerConfig();
        categoriesConfig = new CategoriesConfig();
        storeConfig = new StoreConfig();
        rateMeWindowConfig = new RateMeWindowConfig();
        removeAdsWindowConfig = new RemoveAdsWindowConfig();
        interstitialAdConfig = new InterstitialAdConfig();
        bannerAdConfig = new BannerAdConfig();
        rewardedAdConfig = new RewardedAdConfig();
        dailyRewardConfig = new DailyRewardConfig();

        // A single reader is reused to parse all three files.
        JsonReader reader = new JsonReader();
        JsonValue root = null;
        try {
            // Expects a top-level "categories" array. .child is its first element, and the loop
            // walks the siblings through next until null.
            root = reader.parse(Gdx.files.internal("levels/categories.json")).get("categories").child;
            while (root != null) {
                ArrayMap<String, String> displayName = new ArrayMap<>();
                // Each member of the displayName object is copied as member name to string value.
                JsonValue child = root.get("displayName").child;
                while (child != null) {
                    displayName.put(child.name(), child.asString());
                    child = child.next;
                }
                // The level count is the number of entries listed in the levels/<id> folder, so
                // every file placed there counts as a level.
                final CategoryInfo categoryInfo = new CategoryInfo(
                        root.getString("id"),
                        displayName,
                        Gdx.files.internal("levels/" + root.getString("id")).list().length,
                        categoriesConfig.getPricePerLevel());
                categoriesInfo.put(categoryInfo.getId(), categoryInfo);
                // Prices the category right after it is stored. A later setConfig with refresh set
                // to true recomputes this price with overridden values.
                categoryInfo.refreshPrice(
                        categoriesConfig.getPricePerLevel(),
                        categoriesConfig.getPricePerLevelFloorToTheNearest());
                root = root.next;
            }
        } catch (GdxRuntimeException e) {
            System.err.println("Could not properly read category. This should never happen. Investigate.");
            e.printStackTrace();
        }

        FileHandle mappingLevelIdCategoryId = Gdx.files.internal("levels/levelid-categoryid-mapping.json");
        // If this file is missing, levelToCategoryMapping stays empty and TOTAL_LEVEL_COUNT ends
        // up 0.
        if (mappingLevelIdCategoryId.exists()) {
            try {
                // Expects a "mapping" array of objects, each holding "levelId" and "categoryId"
                // strings.
                root = reader.parse(Gdx.files.internal(mappingLevelIdCategoryId.path())).get("mapping").child;
                while (root != null) {
                    levelToCategoryMapping.put(root.getString("levelId"), root.getString("categoryId"));
                    root = root.next;
                }
            } catch (GdxRuntimeException e) {
                System.err.println("Could not properly read level mappings. This should never happen. Investigate.");
                e.printStackTrace();
            }
        } else {
            System.err.println("THIS SHOULD NEVER HAPPEN IN PRODUCTION, PLEASE INVESTIGATE.");
        }

        FileHandle mappingFilenameLevelId = Gdx.files.internal("levels/filename-levelid-mapping.json");
        if (mappingFilenameLevelId.exists()) {
            try {
                // Here the root is a JSON object rather than an array: each member name is a
                // category id, and its children are entries with an integer "filename" and a
                // string "levelId".
                root = reader.parse(Gdx.files.internal(mappingFilenameLevelId.path())).child;
                while (root != null) {
                    final String filename = root.name;
                    // The inner map is pre-sized to the category's level count, which is why
                    // categories.json must be loaded first. A member name not found in
                    // categoriesInfo gives null from get, and the getLevelCount call then throws a
                    // NullPointerException, which this catch block does not handle.
                    filenameToLevelMapping.put(
                            filename,
                            new ArrayMap<Integer, String>(categoriesInfo.get(filename).getLevelCount()));
                    JsonValue child = root.child;
                    while (child != null) {
                        // For example, an entry {"filename": 3, "levelId": "a"} under category "c"
                        // stores 3 -> "a" in the inner map for "c".
                        filenameToLevelMapping.get(root.name).put(child.getInt("filename"), child.getString("levelId"));
                        child = child.next;
                    }
                    root = root.next;
                }
            } catch (GdxRuntimeException e) {
                System.err.println("Could not properly read level mappings. This should never happen. Investigate.");
                e.printStackTrace();
            }
        } else {
            System.err.println("THIS SHOULD NEVER HAPPEN IN PRODUCTION, PLEASE INVESTIGATE.");
        }
        // Counts levels from the levelId mapping, not from folder contents, so it can differ from
        // the sum of the categories' level counts.
        TOTAL_LEVEL_COUNT = levelToCategoryMapping.size;
    }

    /**
     * The first call performs all the file reading above, so it needs libGDX's Gdx.files to be
     * ready. Later calls return the same object.
     */
    public static GlobalConstants getInstance() {
        if (instance == null)
            instance = new GlobalConstants();
        return instance;
    }

    /**
     * A null or empty string skips parsing entirely, but the refresh below still runs. Every
     * section and every key is optional: a missing key keeps the current value, so repeated calls
     * layer on top of one another. Some JSON keys differ from the field names, for example
     * "starterPackReward" and "subscribeButtonRewards".
     */
    public void setConfig(String config, boolean refresh) {
        if (config != null && !config.equals("")) {
            final JsonValue root = new JsonReader().parse(config);
            JsonValue child;
            child = root.get("playerConfig");
            if (child != null) {
                playerConfig.numberOfHintsDefault = child.getInt("defaultHintCount", playerConfig.numberOfHintsDefault);
                playerConfig.currencyBalanceDefault = child.getInt("defaultCurrencyBalance", playerConfig.currencyBalanceDefault);
            }
            child = root.get("categoriesConfig");
            if (child != null) {
                categoriesConfig.starterCategoryReward = child.getInt("starterPackReward", categoriesConfig.starterCategoryReward);
                categoriesConfig.pricePerLevel = child.getInt("pricePerLevel", categoriesConfig.pricePerLevel);
                categoriesConfig.pricePerLevelFloorToTheNearest = child.getInt("pricePerLevelFloorToTheNearest", categoriesConfig.pricePerLevelFloorToTheNearest);
                categoriesConfig.rewardPerLevel = child.getInt("rewardPerLevel", categoriesConfig.rewardPerLevel);
                categoriesConfig.rewardPerLevelFloorToNearest = child.getInt("rewardPerLevelFloorToNearest", categoriesConfig.rewardPerLevelFloorToNearest);
            }
            child = root.get("rateMeWindowConfig");
            // The thresholds array is replaced as a whole rather than merged, so
            // {"thresholds":[10]} leaves a single threshold.
            if (child != null && child.get("thresholds") != null)
                rateMeWindowConfig.thresholds = child.get("thresholds").asIntArray();
            child = root.get("removeAdsWindowConfig");
            if (child != null)
                removeAdsWindowConfig.levelCompleteThreshold = child.getInt("levelCompleteThreshold", removeAdsWindowConfig.levelCompleteThreshold);
            child = root.get("storeConfig");
            if (child != null) {
                storeConfig.subscribeButtonEnabled = child.getBoolean("subscribeButtonEnabled", storeConfig.subscribeButtonEnabled);
                storeConfig.rateUsButtonEnabled = child.getBoolean("rateUsButtonEnabled", storeConfig.rateUsButtonEnabled);
                storeConfig.subscribeButtonReward = child.getInt("subscribeButtonRewards", storeConfig.subscribeButtonReward);
                storeConfig.rateUsButtonReward = child.getInt("rateUsButtonRewards", storeConfig.rateUsButtonReward);
            }
            child = root.get("bannerAdConfig");
            if (child != null) {
                bannerAdConfig.enablediOS = child.getBoolean("enablediOS", bannerAdConfig.enablediOS);
                bannerAdConfig.enabledAndroidInstalled = child.getBoolean("enabledAndroidInstalled", bannerAdConfig.enabledAndroidInstalled);
                bannerAdConfig.enabledAndroidInstant = child.getBoolean("enabledAndroidInstant", bannerAdConfig.enabledAndroidInstant);
                bannerAdConfig.timeBeforeShowingInstant = child.getFloat("timeBeforeShowingInstant", bannerAdConfig.timeBeforeShowingInstant);
                bannerAdConfig.timeBeforeShowingInstalled = child.getFloat("timeBeforeShowingInstalled", bannerAdConfig.timeBeforeShowingInstalled);
            }
            child = root.get("interstitialAdConfig");
            if (child != null) {
                interstitialAdConfig.minLevelCompleteCountBeforeShowingAds = child.getInt("minLevelCompleteCountBeforeShowingAds", interstitialAdConfig.minLevelCompleteCountBeforeShowingAds);
                interstitialAdConfig.twoInterstitialInARow = child.getBoolean("twoInterstitialInARow", interstitialAdConfig.twoInterstitialInARow);
                interstitialAdConfig.timeInterval = child.getFloat("timeInterval", interstitialAdConfig.timeInterval);
                interstitialAdConfig.levelInterval = child.getInt("levelInterval", interstitialAdConfig.levelInterval);
                interstitialAdConfig.instantAppEnabled = child.getBoolean("instantAppEnabled", interstitialAdConfig.instantAppEnabled);
            }
            child = root.get("rewardedAdConfig");
            if (child != null) {
                rewardedAdConfig.hintReward = child.getInt("hintReward", rewardedAdConfig.hintReward);
                rewardedAdConfig.stardustReward = child.getInt("stardustReward", rewardedAdConfig.stardustReward);
            }
            child = root.get("dailyRewardConfig");
            if (child != null) {
                dailyRewardConfig.enabled = child.getBoolean("enabled", dailyRewardConfig.enabled);
                dailyRewardConfig.stardustReward = child.getInt("stardustReward", dailyRewardConfig.stardustReward);
                dailyRewardConfig.notificationTimeHour = child.getInt("notificationTimeHour", dailyRewardConfig.notificationTimeHour);
                dailyRewardConfig.notificationTimeMinute = child.getInt("notificationTimeMinute", dailyRewardConfig.notificationTimeMinute);
            }
        }
        // Runs whether or not a config was given, so setConfig(null, true) only reprices the
        // categories.
        if (refresh)
            refreshValues();
    }

    /**
     * Uses a new OrderedMapValues wrapper rather than categoriesInfo.values(), which libGDX may
     * reuse between callers. Every category gets refreshPrice with the current price per level and
     * floor values.
     */
    private void refreshValues() {
        Iterator<CategoryInfo> iterator = new OrderedMap.OrderedMapValues<>(categoriesInfo).iterator();
        while (iterator.hasNext())
            iterator.next().refreshPrice(
                    categoriesConfig.getPricePerLevel(),
                    categoriesConfig.getPricePerLevelFloorToTheNearest());
    }

    /**
     * Fields are private, but setConfig writes them directly because this is an inner class of
     * GlobalConstants. Overridden by "defaultHintCount" and "defaultCurrencyBalance".
     */
    public class PlayerConfig {
        private int numberOfHintsDefault = 5;
        private int currencyBalanceDefault = 0;

        public int getNumberOfHintsDefault() {
            return numberOfHintsDefault;
        }

        public int getCurrencyBalanceDefault() {
            return currencyBalanceDefault;
        }
    }

    /**
     * starterCategoryReward is set from the "starterPackReward" key and has no getter here. The
     * price values feed CategoryInfo.refreshPrice, and the reward values are only exposed through
     * getters.
     */
    public class CategoriesConfig {
        private int starterCategoryReward = 2000;
        private int pricePerLevel = 100;
        private int pricePerLevelFloorToTheNearest = 500;
        private int rewardPerLevel = 50;
        private int rewardPerLevelFloorToNearest = 100;

        public int getPricePerLevel() {
            return pricePerLevel;
        }

        public int getPricePerLevelFloorToTheNearest() {
            return pricePerLevelFloorToTheNearest;
        }

        public int getRewardPerLevel() {
            return rewardPerLevel;
        }

        public int getRewardPerLevelFloorToNearest() {
            return rewardPerLevelFloorToNearest;
        }
    }

    /**
     * Both enabled flags default to false. The rate-us values can be set from JSON, but only the
     * subscribe values have getters here.
     */
    public class StoreConfig {
        private boolean subscribeButtonEnabled = false;
        private boolean rateUsButtonEnabled = false;
        private int subscribeButtonReward = 800;
        private int rateUsButtonReward = 800;

        public boolean isSubscribeButtonEnabled() {
            return subscribeButtonEnabled;
        }

        public int getSubscribeButtonReward() {
            return subscribeButtonReward;
        }
    }

    /**
     * The getter returns the stored array itself, so a caller that changes its elements changes
     * the config.
     */
    public class RateMeWindowConfig {
        private int[] thresholds = {15, 30, 50, 100};

        public int[] getThresholds() {
            return thresholds;
        }
    }

    /**
     * Defaults to 20 and is overridden only by "levelCompleteThreshold".
     */
    public class RemoveAdsWindowConfig {
        private int levelCompleteThreshold = 20;

        public int getLevelCompleteThreshold() {
            return levelCompleteThreshold;
        }
    }

    /**
     * Fields are package-private, so other classes in this package can also write them. Each JSON
     * key matches its field name.
     */
    public class InterstitialAdConfig {
        int minLevelCompleteCountBeforeShowingAds = 8;
        boolean twoInterstitialInARow = true;
        float timeInterval = 180f; // in seconds
        int levelInterval = 4;
        boolean instantAppEnabled = true;

        public int getMinLevelCompleteCountBeforeShowingAds() {
            return minLevelCompleteCountBeforeShowingAds;
        }

        public boolean isTwoInterstitialInARow() {
            return twoInterstitialInARow;
        }

        public float getTimeInterval() {
            return timeInterval;
        }

        public int getLevelInterval() {
            return levelInterval;
        }

        public boolean isInstantAppEnabled() {
            return instantAppEnabled;
        }
    }

    /**
     * Defaults enable banners only for Android instant, after a 180-second wait. The installed and
     * iOS variants start disabled, with no wait for installed.
     */
    public class BannerAdConfig {
        float timeBeforeShowingInstant = 180f; // in seconds
        float timeBeforeShowingInstalled= 0f; // in seconds
        boolean enablediOS = false;
        boolean enabledAndroidInstant = true;
        boolean enabledAndroidInstalled= false;

        public boolean isEnablediOS() {
            return enablediOS;
        }

        public boolean isEnabledAndroidInstant() {
            return enabledAndroidInstant;
        }

        public boolean isEnabledAndroidInstalled() {
            return enabledAndroidInstalled;
        }

        public float getTimeBeforeShowingInstant() {
            return timeBeforeShowingInstant;
        }

        public float getTimeBeforeShowingInstalled() {
            return timeBeforeShowingInstalled;
        }
    }

    /**
     * Overridden by "hintReward" and "stardustReward" in the rewardedAdConfig section.
     */
    public class RewardedAdConfig {
        int hintReward = 5;
        int stardustReward = 300;

        public int getHintReward() {
            return hintReward;
        }

        public int getStardustReward() {
            return stardustReward;
        }
    }

    /**
     * The notification hour and minute are stored exactly as given in JSON, with no range check.
     * The defaults are 9 and 0.
     */
    public class DailyRewardConfig {
        boolean enabled = true;
        int stardustReward = 200;
        int notificationTimeHour = 9;
        int notificationTimeMinute = 0;

        public boolean isDailyRewardEnabled() {
            return enabled;
        }

        public int getStardustReward() {
            return stardustReward;
        }

        public int getNotificationTimeHour() {
            return notificationTimeHour;
        }

        public int getNotificationTimeMinute() {
            return notificationTimeMinute;
        }
    }
}
