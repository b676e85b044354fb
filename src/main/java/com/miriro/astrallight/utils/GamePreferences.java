/*
 * Keeps the game's settings, progress and purchase flags in a libGDX Preferences store, with three
 * in-memory maps for per-level and per-category progress. Every setter writes one key and flushes
 * to local storage at once. Some writes also arm a short countdown that, together with a
 * five-minute auto-save countdown, makes updateCloudSaveTimer send a JSON snapshot of the stored
 * keys to PlatformServices. Cloud data coming back is merged with local data key by key, using the
 * TIMESTAMP and LAST_RESET_PROGRESS_TIME values to choose which side wins. After a merge the three
 * maps are rebuilt from the merged strings, so later saves do not write stale data back.
 */
package com.miriro.astrallight.utils;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.TimeUtils;
import com.miriro.astrallight.MyGame;
import com.miriro.astrallight.components.CategoryInfo;
import com.miriro.astrallight.components.PlayerLevelState;
import com.miriro.astrallight.enums.DeviceOrientationMode;
import com.miriro.astrallight.enums.GDPRStatus;
import com.miriro.astrallight.enums.GraphicsQuality;
import com.miriro.astrallight.enums.RateMeStatus;
import com.miriro.astrallight.utils.services.PlatformServices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Constructing an instance reads Gdx.app and GlobalConstants (its level-to-category mapping,
 * category info and player config). Both must be ready before the constructor runs, because it
 * rebuilds the caches straight away.
 */
public class GamePreferences {

    private static final String TAG = GamePreferences.class.getSimpleName();


    /**
     * Each constant's string is the key used in the Preferences store, in the map built by toMap
     * and in the cloud JSON payload. Renaming a string makes data saved under the old key
     * unreachable, both locally and in existing cloud saves.
     */
    public enum PreferenceEnum {
        TIMESTAMP("timestamp"),
        VERSION("version"),
        MUSIC_VOLUME("musicVolume"),
        SOUND_VOLUME("soundVolume"),
        MUSIC_ENABLED("musicEnabled"),
        SOUND_ENABLED("soundEnabled"),
        GRAPHICS_QUALITY("graphicsQuality"),
        DEVICE_ORIENTATION_MODE("deviceOrientationMode"),
        PROGRESS_BAR_ON("hintBarOn"),
        LANGUAGE("language"),
        NUMBER_OF_HINTS("numberOfHints"),
        CURRENCY_BALANCE("currencyBalance"),
        LAST_RESET_PROGRESS_TIME("lastResetProgressTime"),
        USER_SETTING_NOTIFICATIONS_ENABLED("notificationsEnabled"),
        LAST_DAILY_STARDUST_REWARD_TIMESTAMP("dailyStardustRewardTimestamp"),

        PLAYER_LEVEL_STATES("playerLevelStates"),
        CATEGORIES_UNLOCKED_WITH_STARDUST_PROGRESS("categoriesUnlockWithStardustProgress"),
        CATEGORIES_FINISHED_MESSAGE_DISPLAY("categoriesFinishedMessageDisplay"),
        IS_GAME_COMPLETE_MESSAGE_SHOWN("gameCompleteMessageShown"),
        LAST_PLAYED_LEVEL("lastPlayedLevel"),
        IS_FIRST_TIME_OPEN_APP("isFirstTimeOpenApp"),
        USER_SIGNED_OUT_EXPLICITLY("userSignedOutExplicitly"),
        USER_HAS_BEEN_REWARDED_SOCIAL_FOLLOW("userHasBeenRewardedSocialFollow"),
        GDPR_CONSENT_STATUS("gpdrConsentStatus"),
        RATE_ME_STATUS("rateMeStatus"),
        RATE_ME_WINDOW_DISPLAYED_COUNT("rateMeWindowDisplayedCount"),
        REMOVE_ADS_POP_UP_SHOWN_ONCE("removeAdsPopUpShownOnce"),
        TIME_BEFORE_SHOWING_AD("timeBeforeShowingAd"),
        LEVELS_COUNT_BEFORE_SHOWING_AD("levelCompleteBeforeShowingAd"),
        UNLIMITED_CURRENCY("unlimitedCurrency"),
        UNLIMITED_HINTS("unlimitedHints"),
        NO_ADS_ACTIVATED("noAdsActivated"),
        ALL_CATEGORIES_UNLOCKED_ACTIVATED("allCategoriesUnlockedActivated");

        /**
         * Read by every getter, setter and merge branch. The merge methods compare incoming map
         * keys against these strings with equals, so the two must match exactly.
         */
        public String value;

        PreferenceEnum(String value) {
            this.value = value;
        }
    }

    /**
     * Receives the serialized preferences when updateCloudSaveTimer decides a cloud save is due.
     */
    private PlatformServices platformServices;

    private Preferences preferences;
    /**
     * Live map of level id to PlayerLevelState, filled by resyncArrayMapsCache. Callers change it
     * through getPlayerLevelStatesMap, and the changes reach storage only when
     * savePlayerLevelStateMap serializes it.
     */
    private ObjectMap<String, PlayerLevelState> playerLevelStateArrayMapCache;
    /**
     * Category id to whether the category is unlocked. It is stored as JSON, and resetProgress
     * leaves it untouched.
     */
    private ArrayMap<String, Boolean> categoriesUnlockArrayMapWithStardustCache;
    /**
     * Category id to whether the category-finished message has been shown. resetProgress clears it
     * back to false for every category.
     */
    private ArrayMap<String, Boolean> categoriesCompleteMessageDisplayedArrayMapCache;

    /**
     * Auto-save countdown, in the units of the deltaTime passed to updateCloudSaveTimer. It starts
     * at 300 and is set back to 300 after each cloud save.
     */
    private float autoSaveCountdown = 300.0f;
    /**
     * Short countdown that only runs while userInitiatedStartCountingDown is true. flush sets it
     * back to 0.5 on each qualifying write, so a burst of writes leads to one cloud save once 0.5
     * passes with no further writes.
     */
    private float userInitiatedCloudSaveCountdown = 0.5f;
    /**
     * Set by flush on a user-initiated write and cleared when a cloud save fires. While it is
     * true, later non-user writes also push the short countdown back.
     */
    private boolean userInitiatedStartCountingDown = false;

    /**
     * Shared serializer for the two category maps and for the cloud payload. The static mergeBytes
     * makes its own instance instead.
     */
    private Json json = new Json();

    public GamePreferences(PlatformServices platformServices) {
        this.platformServices = platformServices;
        // Desktop builds store under a different preferences name than other platforms. Data saved
        // under one name is not visible under the other.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            preferences = Gdx.app.getPreferences("com.miriro.astrallightlocalSave");
        } else {
            preferences = Gdx.app.getPreferences("localSave");
        }
        // Runs after preferences is assigned, because the rebuild reads stored strings and may
        // write back default entries.
        resyncArrayMapsCache();
    }

    public long getTimestamp() {
        return preferences.getLong(PreferenceEnum.TIMESTAMP.value, 0l);
    }

    public float getMusicVolume() {
        return preferences.getFloat(PreferenceEnum.MUSIC_VOLUME.value, 0.66f);
    }

    public float getSoundVolume() {
        return preferences.getFloat(PreferenceEnum.SOUND_VOLUME.value, 0.66f);
    }

    public boolean isMusicEnabled() {
        return preferences.getBoolean(PreferenceEnum.MUSIC_ENABLED.value, true);
    }

    public boolean isSoundEnabled() {
        return preferences.getBoolean(PreferenceEnum.SOUND_ENABLED.value, true);
    }

    /**
     * No default is given here, so an absent key returns whatever Preferences.getString(key)
     * returns by itself.
     */
    public String getGraphicsQuality() {
        return preferences.getString(PreferenceEnum.GRAPHICS_QUALITY.value);
    }

    public String getDeviceOrientationMode() {
        return preferences.getString(PreferenceEnum.DEVICE_ORIENTATION_MODE.value, DeviceOrientationMode.SENSOR.toString());
    }

    public boolean isProgressBarOn() {
        return preferences.getBoolean(PreferenceEnum.PROGRESS_BAR_ON.value, true);
    }

    public String getLanguage() {
        // Returns null when no language was ever stored, so callers must handle null.
        return preferences.getString(PreferenceEnum.LANGUAGE.value, null);
    }

    /**
     * Falls back to the configured default while no value is stored. The merge code relies on
     * toMap dropping this default when the key is absent.
     */
    public int getNumberOfHints() {
        return preferences.getInteger(PreferenceEnum.NUMBER_OF_HINTS.value, GlobalConstants.getInstance().playerConfig.getNumberOfHintsDefault());
    }

    public long getLastResetProgressTime() {
        return (preferences.getLong(PreferenceEnum.LAST_RESET_PROGRESS_TIME.value, 0l));
    }

    public int getCurrencyBalance() {
        return preferences.getInteger(PreferenceEnum.CURRENCY_BALANCE.value, GlobalConstants.getInstance().playerConfig.getCurrencyBalanceDefault());
    }

    public long getLastDailyStardustRewardTimestamp() {
        return preferences.getLong(PreferenceEnum.LAST_DAILY_STARDUST_REWARD_TIMESTAMP.value, 0l);
    }

    public boolean isUserSettingNotificationEnabled() {
        return preferences.getBoolean(PreferenceEnum.USER_SETTING_NOTIFICATIONS_ENABLED.value, true);
    }

    /**
     * These three raw getters return an empty string when the key is absent. resyncArrayMapsCache
     * treats an empty string as "nothing stored" and starts from an empty map.
     */
    private String getPlayerLevelStates() {
        return preferences.getString(PreferenceEnum.PLAYER_LEVEL_STATES.value, "");
    }

    private String getCategoriesUnlockWithStardustProgress() {
        return preferences.getString(PreferenceEnum.CATEGORIES_UNLOCKED_WITH_STARDUST_PROGRESS.value, "");
    }

    private String getCategoriesFinishedMessagedDisplayed() {
        return preferences.getString(PreferenceEnum.CATEGORIES_FINISHED_MESSAGE_DISPLAY.value, "");
    }

    /**
     * Returns the cache object itself, not a copy, so edits are visible at once to every holder of
     * the reference.
     */
    public ObjectMap<String, PlayerLevelState> getPlayerLevelStatesMap() {
        return playerLevelStateArrayMapCache;
    }

    public ArrayMap<String, Boolean> getCategoriesUnlockedWithStardustMap() {
        return categoriesUnlockArrayMapWithStardustCache;
    }

    public ArrayMap<String, Boolean> getCategoriesCompleteMessageDisplayedArrayMap() {
        return categoriesCompleteMessageDisplayedArrayMapCache;
    }

    public String getLastPlayedLevel() {
        // The default follows the category-dash-number format that setLastPlayedLevel writes, for
        // example category "starter" and level "1" give "starter-1".
        return preferences.getString(PreferenceEnum.LAST_PLAYED_LEVEL.value, "starter-1");
    }

    public boolean isUserSignedOutExplicitly() {
        return preferences.getBoolean(PreferenceEnum.USER_SIGNED_OUT_EXPLICITLY.value, false);
    }

    public boolean hasUserBeenRewardedSocialFollow() {
        return preferences.getBoolean(PreferenceEnum.USER_HAS_BEEN_REWARDED_SOCIAL_FOLLOW.value, false);
    }

    public boolean isFirstTimeOpenApp() {
        return preferences.getBoolean(PreferenceEnum.IS_FIRST_TIME_OPEN_APP.value, true);
    }

    public boolean isGameCompleteMessageShown() {
        return preferences.getBoolean(PreferenceEnum.IS_GAME_COMPLETE_MESSAGE_SHOWN.value, false);
    }

    public String getGdprConsentStatus() {
        return preferences.getString(PreferenceEnum.GDPR_CONSENT_STATUS.value, GDPRStatus.UNKNOWN.value);
    }

    public String getRateMeStatus() {
        return preferences.getString(PreferenceEnum.RATE_ME_STATUS.value, RateMeStatus.NONE.value);
    }

    public int getRateMeWindowDisplayedCount() {
        return preferences.getInteger(PreferenceEnum.RATE_ME_WINDOW_DISPLAYED_COUNT.value, 0);
    }

    public int getLevelsCountBeforeShowingAds() {
        return preferences.getInteger(PreferenceEnum.LEVELS_COUNT_BEFORE_SHOWING_AD.value,
                GlobalConstants.getInstance().interstitialAdConfig.getLevelInterval()
        );
    }

    public float getTimeBeforeShowingAds() {
        return preferences.getFloat(PreferenceEnum.TIME_BEFORE_SHOWING_AD.value,
                GlobalConstants.getInstance().interstitialAdConfig.getTimeInterval());
    }

    public boolean isRemoveAdsPopUpShownOnce() {
        return preferences.getBoolean(PreferenceEnum.REMOVE_ADS_POP_UP_SHOWN_ONCE.value, false);
    }

    public boolean isUnlimitedCurrencyActivated() {
        return preferences.getBoolean(PreferenceEnum.UNLIMITED_CURRENCY.value, false);
    }

    public boolean isUnlimitedHintsActivated() {
        return preferences.getBoolean(PreferenceEnum.UNLIMITED_HINTS.value, false);
    }

    public boolean isNoAdsActivated() {
        return preferences.getBoolean(PreferenceEnum.NO_ADS_ACTIVATED.value, false);
    }

    public boolean isAllCategoriesUnlockedActivated() {
        return preferences.getBoolean(PreferenceEnum.ALL_CATEGORIES_UNLOCKED_ACTIVATED.value, false);
    }

    /**
     * Builds the cloud payload. Each key is first filled through its getter, which may supply a
     * default. Any key the store does not actually hold is then removed. This way a fresh install
     * does not send defaults that the merge would treat as real values.
     */
    public Map<String, Object> toMap() {
        HashMap<String, Object> preferencesMap = new HashMap<String, Object>();
        preferencesMap.put(PreferenceEnum.TIMESTAMP.value, getTimestamp());
        preferencesMap.put(PreferenceEnum.MUSIC_VOLUME.value, getMusicVolume());
        preferencesMap.put(PreferenceEnum.SOUND_VOLUME.value, getSoundVolume());
        preferencesMap.put(PreferenceEnum.MUSIC_ENABLED.value, isMusicEnabled());
        preferencesMap.put(PreferenceEnum.SOUND_ENABLED.value, isSoundEnabled());
        preferencesMap.put(PreferenceEnum.GRAPHICS_QUALITY.value, getGraphicsQuality());
        preferencesMap.put(PreferenceEnum.DEVICE_ORIENTATION_MODE.value, getDeviceOrientationMode());
        preferencesMap.put(PreferenceEnum.PROGRESS_BAR_ON.value, isProgressBarOn());
        preferencesMap.put(PreferenceEnum.LANGUAGE.value, getLanguage());
        preferencesMap.put(PreferenceEnum.NUMBER_OF_HINTS.value, getNumberOfHints());
        preferencesMap.put(PreferenceEnum.CURRENCY_BALANCE.value, getCurrencyBalance());
        preferencesMap.put(PreferenceEnum.LAST_RESET_PROGRESS_TIME.value, getLastResetProgressTime());
        preferencesMap.put(PreferenceEnum.LAST_DAILY_STARDUST_REWARD_TIMESTAMP.value, getLastDailyStardustRewardTimestamp());
        preferencesMap.put(PreferenceEnum.USER_SETTING_NOTIFICATIONS_ENABLED.value, isUserSettingNotificationEnabled());

        preferencesMap.put(PreferenceEnum.PLAYER_LEVEL_STATES.value, getPlayerLevelStates());
        preferencesMap.put(PreferenceEnum.CATEGORIES_UNLOCKED_WITH_STARDUST_PROGRESS.value, getCategoriesUnlockWithStardustProgress());
        preferencesMap.put(PreferenceEnum.CATEGORIES_FINISHED_MESSAGE_DISPLAY.value, getCategoriesFinishedMessagedDisplayed());
        preferencesMap.put(PreferenceEnum.IS_GAME_COMPLETE_MESSAGE_SHOWN.value, isGameCompleteMessageShown());
        preferencesMap.put(PreferenceEnum.LAST_PLAYED_LEVEL.value, getLastPlayedLevel());
        preferencesMap.put(PreferenceEnum.USER_SIGNED_OUT_EXPLICITLY.value, isUserSignedOutExplicitly());
        preferencesMap.put(PreferenceEnum.USER_HAS_BEEN_REWARDED_SOCIAL_FOLLOW.value, hasUserBeenRewardedSocialFollow());
        preferencesMap.put(PreferenceEnum.IS_FIRST_TIME_OPEN_APP.value, isFirstTimeOpenApp());
        preferencesMap.put(PreferenceEnum.GDPR_CONSENT_STATUS.value, getGdprConsentStatus());
        preferencesMap.put(PreferenceEnum.RATE_ME_STATUS.value, getRateMeStatus());
        preferencesMap.put(PreferenceEnum.RATE_ME_WINDOW_DISPLAYED_COUNT.value, getRateMeWindowDisplayedCount());
        preferencesMap.put(PreferenceEnum.TIME_BEFORE_SHOWING_AD.value, getTimeBeforeShowingAds());
        preferencesMap.put(PreferenceEnum.LEVELS_COUNT_BEFORE_SHOWING_AD.value, getLevelsCountBeforeShowingAds());
        preferencesMap.put(PreferenceEnum.REMOVE_ADS_POP_UP_SHOWN_ONCE.value, isRemoveAdsPopUpShownOnce());
        preferencesMap.put(PreferenceEnum.UNLIMITED_CURRENCY.value, isUnlimitedCurrencyActivated());
        preferencesMap.put(PreferenceEnum.UNLIMITED_HINTS.value, isUnlimitedHintsActivated());
        preferencesMap.put(PreferenceEnum.NO_ADS_ACTIVATED.value, isNoAdsActivated());
        preferencesMap.put(PreferenceEnum.ALL_CATEGORIES_UNLOCKED_ACTIVATED.value, isAllCategoriesUnlockedActivated());

        // Keep only the keys actually stored in preferences
        HashMap<String, Object> realPreferencesMap = (HashMap<String, Object>) preferences.get();
        ArrayList<String> keysToRemove = new ArrayList<>();

        // Removal is done in a second loop so the key set is not changed while it is being
        // iterated.
        for (String key : preferencesMap.keySet()) {
            if (realPreferencesMap.containsKey(key) == false) {
                keysToRemove.add(key);
            }
        }
        for (String key : keysToRemove) {
            preferencesMap.remove(key);
        }

        return preferencesMap;
    }

    /**
     * TIMESTAMP is the value the merge methods compare to decide which side is newer. It is also
     * the field whose presence marks a payload as valid.
     */
    private void updateTimestamp() {
        preferences.putLong(PreferenceEnum.TIMESTAMP.value, TimeUtils.millis());
    }

    /**
     * Settings setters like this one refresh TIMESTAMP but pass userInitiated false. They start no
     * cloud countdown of their own, and only push back one that is already running.
     */
    public void setMusicVolume(float volume) {
        preferences.putFloat(PreferenceEnum.MUSIC_VOLUME.value, volume);
        flush(false, true);
    }

    public void setSoundVolume(float volume) {
        preferences.putFloat(PreferenceEnum.SOUND_VOLUME.value, volume);
        flush(false, true);
    }

    public void setMusicEnabled(boolean enabled) {
        preferences.putBoolean(PreferenceEnum.MUSIC_ENABLED.value, enabled);
        flush(false, true);
    }

    public void setSoundEnabled(boolean enabled) {
        preferences.putBoolean(PreferenceEnum.SOUND_ENABLED.value, enabled);
        flush(false, true);
    }

    /**
     * The boolean is passed as flush's updateTimestamp argument. It decides whether TIMESTAMP is
     * refreshed, and by itself never starts the cloud countdown.
     */
    public void setGraphicsQuality(GraphicsQuality graphicsQuality, boolean immediateCloudSave) {
        preferences.putString(PreferenceEnum.GRAPHICS_QUALITY.value, graphicsQuality.toString());
        flush(false, immediateCloudSave);
    }

    public void setDeviceOrientationMode(DeviceOrientationMode deviceOrientationMode) {
        preferences.putString(PreferenceEnum.DEVICE_ORIENTATION_MODE.value, deviceOrientationMode.toString());
        flush(false, true);
    }

    public void setProgressBarOn(boolean ProgressBarOn) {
        preferences.putBoolean(PreferenceEnum.PROGRESS_BAR_ON.value, ProgressBarOn);
        flush(false, true);
    }

    public void setLanguage(String language) {
        preferences.putString(PreferenceEnum.LANGUAGE.value, language);
        flush(false, true);
    }

    public void setNumberOfHints(int numberOfHints) {
        // Compares against the stored value. With 3 stored, setting 4 counts as user-initiated and
        // starts the 0.5 countdown. Setting 2 only flushes locally and refreshes the timestamp.
        if (numberOfHints > getNumberOfHints()) { // only gaining a new Hint, trigger user initiated save to cloud
            preferences.putInteger(PreferenceEnum.NUMBER_OF_HINTS.value, numberOfHints);
            flush(true, true);
        } else { // Losing a Hint, no user initiated cloud save
            preferences.putInteger(PreferenceEnum.NUMBER_OF_HINTS.value, numberOfHints);
            flush(false, true);
        }
    }

    /**
     * The stored reset time is what both merge methods compare against the cloud TIMESTAMP to
     * decide whether older cloud progress is ignored.
     */
    public void setLastResetProgressTime(long nowUTC) {
        preferences.putLong(PreferenceEnum.LAST_RESET_PROGRESS_TIME.value, nowUTC);
        flush(true, true);
    }

    /**
     * Counts as user-initiated, so any balance change through this method leads to a cloud save
     * about 0.5 later.
     */
    public void setCurrencyBalance(int currencyBalance) {
        preferences.putInteger(PreferenceEnum.CURRENCY_BALANCE.value, currencyBalance);
        flush(true, true);
    }

    /**
     * Writes the same key as setCurrencyBalance but leaves TIMESTAMP unchanged and starts no cloud
     * countdown. The new balance goes to the cloud with the next save triggered another way.
     */
    public void setCurrencyBalanceFromDailyReward(int currencyBalance) {
        preferences.putInteger(PreferenceEnum.CURRENCY_BALANCE.value, currencyBalance);
        flush(false, false);
    }

    /**
     * No timestamp refresh and no cloud trigger. The value rides along with whatever save happens
     * next.
     */
    public void setLastDailyStardustRewardTimestamp(long millis) {
        preferences.putLong(PreferenceEnum.LAST_DAILY_STARDUST_REWARD_TIMESTAMP.value, millis);
        flush(false, false);
    }

    public void setUserSettingNotificationEnabled(boolean value) {
        preferences.putBoolean(PreferenceEnum.USER_SETTING_NOTIFICATIONS_ENABLED.value, value);
        flush(false, true);
    }

    /**
     * triggerSave is passed as updateTimestamp. It controls only whether TIMESTAMP moves forward,
     * not whether a cloud save starts.
     */
    public void setIsUserSignedOutExplicitly(boolean value, boolean triggerSave) {
        preferences.putBoolean(PreferenceEnum.USER_SIGNED_OUT_EXPLICITLY.value, value);
        flush(false, triggerSave);
    }

    public void setHasUserBeenRewardedSocialFollow(boolean value) {
        preferences.putBoolean(PreferenceEnum.USER_HAS_BEEN_REWARDED_SOCIAL_FOLLOW.value, value);
        flush(false, true);
    }

    /**
     * Serializes the whole live cache through Utils and overwrites the stored string. Entries
     * changed in the map since the last call are written only now.
     */
    public void savePlayerLevelStateMap(boolean isUserInitiatedSave, boolean updateTimestamp) {
        preferences.putString(PreferenceEnum.PLAYER_LEVEL_STATES.value, Utils.playerLevelStatesToString(playerLevelStateArrayMapCache));
        flush(isUserInitiatedSave, updateTimestamp);
    }

    /**
     * The element type Boolean.class is given so the JSON is written for ArrayMap values of that
     * type. resyncArrayMapsCache reads it back with the same type pair.
     */
    public void saveCategoryUnlockedWithStardustMap(boolean isUserInitiatedSave, boolean updateTimestamp) {
        preferences.putString(PreferenceEnum.CATEGORIES_UNLOCKED_WITH_STARDUST_PROGRESS.value,
                json.toJson(categoriesUnlockArrayMapWithStardustCache, ArrayMap.class, Boolean.class));
        flush(isUserInitiatedSave, updateTimestamp);
    }

    public void saveCategoryFinishedMessageDisplayedMap(boolean isUserInitiatedSave, boolean updateTimestamp) {
        preferences.putString(PreferenceEnum.CATEGORIES_FINISHED_MESSAGE_DISPLAY.value,
                json.toJson(categoriesCompleteMessageDisplayedArrayMapCache, ArrayMap.class, Boolean.class));
        flush(isUserInitiatedSave, updateTimestamp);
    }

    /**
     * Joins the two parts with a dash, so "starter" and "1" become "starter-1". Callers should not
     * pass parts that already hold the full key.
     */
    public void setLastPlayedLevel(String category, String levelNumber) {
        preferences.putString(PreferenceEnum.LAST_PLAYED_LEVEL.value, category + "-" + levelNumber);
        flush(false, true);
    }

    public void setIsGameCompleteMessageShown(boolean value) {
        preferences.putBoolean(PreferenceEnum.IS_GAME_COMPLETE_MESSAGE_SHOWN.value, value);
        flush(false, true);
    }

    /**
     * Writes without refreshing TIMESTAMP, so this flag alone does not make local data look newer
     * than a cloud save.
     */
    public void setIsFirstTimeOpenApp(boolean value) {
        preferences.putBoolean(PreferenceEnum.IS_FIRST_TIME_OPEN_APP.value, value);
        flush(false, false);
    }

    public void setRateMeStatus(RateMeStatus status) {
        preferences.putString(PreferenceEnum.RATE_ME_STATUS.value, status.value);
        flush(false, true);
    }

    /**
     * User-initiated, so each increment is pushed to the cloud after the short countdown. The
     * merges keep the larger count from either side.
     */
    public void setRateMeWindowDisplayedCount(int value) {
        preferences.putInteger(PreferenceEnum.RATE_ME_WINDOW_DISPLAYED_COUNT.value, value);
        flush(true, true);
    }

    /**
     * These ad counters are saved without a timestamp refresh or cloud trigger. On load, the merge
     * keeps the smaller value from either side.
     */
    public void setTimeBeforeShowingAds(float timeBeforeShowingAds) {
        preferences.putFloat(PreferenceEnum.TIME_BEFORE_SHOWING_AD.value, timeBeforeShowingAds);
        flush(false, false);
    }

    public void setLevelCountBeforeShowingAds(int levelCountBeforeShowingAds) {
        preferences.putInteger(PreferenceEnum.LEVELS_COUNT_BEFORE_SHOWING_AD.value, levelCountBeforeShowingAds);
        flush(false, false);
    }

    public void setRemoveAdsPopUpShownOnce(boolean value) {
        preferences.putBoolean(PreferenceEnum.REMOVE_ADS_POP_UP_SHOWN_ONCE.value, value);
        flush(false, true);
    }

    public void setGdprConsentStatus(String status) {
        preferences.putString(PreferenceEnum.GDPR_CONSENT_STATUS.value, status);
        flush(false, true);
    }

    /**
     * Purchase-style flags let the caller choose both the cloud trigger and the timestamp refresh.
     * On load, the merge ORs each flag, so a true value on either side survives.
     */
    public void setAllCategoriesUnlockedActivated(boolean value, boolean userInitiated, boolean updateTimestamp) {
        preferences.putBoolean(PreferenceEnum.ALL_CATEGORIES_UNLOCKED_ACTIVATED.value, value);
        flush(userInitiated, updateTimestamp);
    }

    public void setNoAdsActivated(boolean value, boolean userInitiated, boolean updateTimestamp) {
        preferences.putBoolean(PreferenceEnum.NO_ADS_ACTIVATED.value, value);
        flush(userInitiated, updateTimestamp);
    }

    public void setUnlimitedHintsActivated(boolean value, boolean userInitiated, boolean updateTimestamp) {
        preferences.putBoolean(PreferenceEnum.UNLIMITED_HINTS.value, value);
        flush(userInitiated, updateTimestamp);
    }

    /**
     * Every setter ends here. The local flush always happens. The cloud part only arms or pushes
     * back the short countdown, and the upload itself is done later by updateCloudSaveTimer.
     */
    private void flush(boolean userInitiated, boolean updateTimestamp) {
        if (updateTimestamp) {
            updateTimestamp();
        }
        preferences.flush(); // save locally
        if (MyGame.isCloudSavingEnabled()) {
            // Once counting has started, even a non-user write sets the countdown back to 0.5.
            // Writes at 0.0, 0.3 and 0.6 lead to one cloud save near 1.1 instead of three.
            if (userInitiated || userInitiatedStartCountingDown) {
                Gdx.app.log(TAG, "Save to cloud countdown timer reset.");
                userInitiatedCloudSaveCountdown = 0.5f;
                userInitiatedStartCountingDown = true;
            }

        }

    }

    /**
     * Rebuilds each of the three caches from its stored string, or from empty if nothing is
     * stored. It then adds an entry for every level or category that GlobalConstants knows but the
     * cache lacks. Entries for ids no longer in GlobalConstants are kept. Any additions are saved
     * with flush(false, false), so filling defaults never refreshes TIMESTAMP or starts a cloud
     * save.
     */
    private void resyncArrayMapsCache() {
        //player level states
        if (getPlayerLevelStates() != null && getPlayerLevelStates().isEmpty() == false) {
            Gdx.app.log(TAG, "level state preferences found, initializing map cache to preferences data.");
            playerLevelStateArrayMapCache = Utils.playerLevelStatesFromString(getPlayerLevelStates());

        } else {
            Gdx.app.log(TAG, "No level state preferences found, initializing map cache to default.");
            playerLevelStateArrayMapCache = new ObjectMap<>();
        }

        // Add missing entries
        boolean requireSave = false;
        // New levels start as UNSOLVED, built with false as the Builder's second argument. This
        // covers a first run and config updates that add levels.
        for (ObjectMap.Entry<String, String> entry : GlobalConstants.getInstance().levelToCategoryMapping.entries()) {
            if (playerLevelStateArrayMapCache.get(entry.key) == null) {
                requireSave = true;
                playerLevelStateArrayMapCache.put(entry.key,
                        new PlayerLevelState.Builder(entry.key, false).state(PlayerLevelState.State.UNSOLVED).build());
            }
        }
        if (requireSave) {
            Gdx.app.log(TAG, "Level Map added default values. Either first time run or app update with new levels added. Requires save.");
            // Saving here makes the stored string match the cache, so a cloud payload built next
            // includes the new entries.
            savePlayerLevelStateMap(false, false);
        }

        // categories unlocked with stardust
        if (getCategoriesUnlockWithStardustProgress() != null && getCategoriesUnlockWithStardustProgress().isEmpty() == false) {
            Gdx.app.log(TAG, "Category unlock progress found, initializing map cache to preferences data.");
            categoriesUnlockArrayMapWithStardustCache = json.fromJson(ArrayMap.class, Boolean.class, getCategoriesUnlockWithStardustProgress());

        } else {
            Gdx.app.log(TAG, "No category unlock progress found, initializing map cache to default.");
            categoriesUnlockArrayMapWithStardustCache = new ArrayMap<>();
        }

        // Add missing entries
        requireSave = false;
        for (CategoryInfo categoryInfo : GlobalConstants.getInstance().categoriesInfo.values()) {
            if (categoriesUnlockArrayMapWithStardustCache.get(categoryInfo.getId()) == null) {
                // A category starts unlocked if it is a starter pack or its stardust price is zero
                // or less. A non-starter category priced 50 starts locked, while one priced 0
                // starts unlocked.
                categoriesUnlockArrayMapWithStardustCache.put(categoryInfo.getId(), categoryInfo.isStarterPack() || categoryInfo.getStardustPrice() <= 0);
                requireSave = true;
            }
        }
        if (requireSave) {
            Gdx.app.log(TAG, "Category unlock progress added default values. Either first time run or app update with new category added. Requires save.");
            saveCategoryUnlockedWithStardustMap(false, false);
        }

        // Categories finished messaged displayed
        if (getCategoriesFinishedMessagedDisplayed() != null && getCategoriesFinishedMessagedDisplayed().isEmpty() == false) {
            Gdx.app.log(TAG, "categoriesFinishedMessageDisplayed found, initializing map cache to preferences data.");
            categoriesCompleteMessageDisplayedArrayMapCache = json.fromJson(ArrayMap.class, Boolean.class, getCategoriesFinishedMessagedDisplayed());

        } else {
            Gdx.app.log(TAG, "No categoriesFinishedMessageDisplayed progress found, initializing map cache to default.");
            categoriesCompleteMessageDisplayedArrayMapCache = new ArrayMap<>();
        }

        // Add missing entries
        requireSave = false;
        for (CategoryInfo categoryInfo : GlobalConstants.getInstance().categoriesInfo.values()) {
            if (categoriesCompleteMessageDisplayedArrayMapCache.get(categoryInfo.getId()) == null) {
                // Every category missing from the map starts with its finished message not yet
                // shown.
                categoriesCompleteMessageDisplayedArrayMapCache.put(categoryInfo.getId(), false);
                requireSave = true;
            }
        }
        if (requireSave) {
            Gdx.app.log(TAG, "CategoriesFinishedMessageDisplayed progress added default values. Either first time run or app update with new category added. Requires save.");
            saveCategoryFinishedMessageDisplayedMap(false, false);
        }
    }

    /**
     * Serializes toMap as JSON and converts it with String.getBytes(), which uses the platform's
     * default charset. loadPreferencesFromBytes decodes with new String(bytes), which uses the
     * same default.
     */
    private byte[] preferencesToBytes() {
        return json.toJson(this.toMap()).getBytes();
    }

    /**
     * Applies a cloud payload to local storage. Null, empty or whitespace-only input is ignored. A
     * payload without TIMESTAMP is ignored. If local data lacks TIMESTAMP, the payload is written
     * as it is. Otherwise the result of unionWith is written. Either way the caches are rebuilt
     * afterwards.
     */
    public void loadPreferencesFromBytes(byte[] loadedPreferences) {

        try {
            if (loadedPreferences == null || loadedPreferences.length == 0 || new String(loadedPreferences).trim().equals("")) {
                // DO NOTHING
            } else {

                Gdx.app.log(TAG, "Loading preferences from byte: " + new String(loadedPreferences));

                // Parsed into a generic HashMap, so each value's Java type is whatever the Json
                // reader produced. The merge code casts those values to Long, int, float, boolean
                // or String.
                HashMap<String, Object> cloudSaveData = json.fromJson(HashMap.class, new String(loadedPreferences));

                //Verify that data received is valid
                if (cloudSaveData.get(PreferenceEnum.TIMESTAMP.value) == null) {
                    // Data received is invalid, keep local version
                    Gdx.app.log(TAG, "Cloud data is invalid, keep local version.");
                } else {
                    //Data received is valid, check local version
                    if (preferences.get().get(PreferenceEnum.TIMESTAMP.value) == null) {
                        //Local version is invalid, rewrite
                        Gdx.app.log(TAG, "Cloud data is valid and local version isn't, set preferences to cloud data.");
                        // local is invalid, set local data to cloud data
                        preferences.put(cloudSaveData);
                        // Uses preferences.flush directly instead of this.flush. The TIMESTAMP
                        // that came from the merge is kept as it is, and no cloud countdown starts
                        // just because cloud data was loaded.
                        preferences.flush();
                        // Without this rebuild, the caches would still hold the old local maps,
                        // and the next save* call would write them back over the loaded data.
                        resyncArrayMapsCache();

                    } else {
                        //Both cloud version and local version are valid, find union.
                        Gdx.app.log(TAG, "Cloud data and local version are both valid, set preferences to union of both.");
                        // Preferences.put adds or overwrites the merged keys. Keys that exist only
                        // locally were already copied into the merge result.
                        preferences.put(unionWith(cloudSaveData));
                        preferences.flush();
                        resyncArrayMapsCache();
                    }
                }
            }
        } catch (NullPointerException e) {
            // Only NullPointerException is caught. Any other exception from parsing or from a cast
            // in the merge goes to the caller.
            Gdx.app.log(TAG, "Error during load of preferences from bytes: " + e.getMessage());
        }
    }

    /**
     * Builds the local side through toMap, so only keys actually stored locally take part. Both
     * sides are known to have TIMESTAMP here, because loadPreferencesFromBytes checked them.
     */
    private Map<String, Object> unionWith(HashMap<String, Object> cloudSaveData) {
        Gdx.app.log(TAG, "Merging preferences with cloud save.");
        //Key timestamp is guaranteed to be valid in both

        Map<String, Object> localPreferences =  this.toMap();

        // The cast holds because toMap builds a HashMap.
        Map<String, Object> result = mergePreferenceMapsLoad((HashMap<String, Object>) localPreferences, cloudSaveData);

        return result;

    }

    /**
     * Merge used when loading cloud data into the device. It starts from whichever input map has
     * the newer TIMESTAMP and changes that map in place. Keys found on only one side are copied
     * in. Shared keys listed below get a custom rule. Shared keys not listed keep the base map's
     * value.
     */
    public static Map<String, Object> mergePreferenceMapsLoad(HashMap<String, Object> localPreferences, HashMap<String, Object> cloudPreferences) {

        // Base the result on the most recent map
        HashMap<String, Object> chosenPreferences;
        // A tie keeps local data as the base. Local 1000 against cloud 1200 picks cloud, while
        // 1200 against 1200 picks local.
        if ((Long) localPreferences.get(PreferenceEnum.TIMESTAMP.value) < (Long) cloudPreferences.get(PreferenceEnum.TIMESTAMP.value)) {
            chosenPreferences = cloudPreferences;
            Gdx.app.log(TAG, "Cloud data is more recent.");
        } else {
            chosenPreferences = localPreferences;
            Gdx.app.log(TAG, "Local data is more recent.");
        }

        // Keys present in both datasets
        Set<String> retainMapKeys = new HashSet<>(localPreferences.keySet());
        // The shared-key set is a copy, so retainAll does not change either input's key set.
        retainMapKeys.retainAll(cloudPreferences.keySet());

        // Add all keys present in only one dataset and not in the other
        for (Map.Entry<String, Object> entry : localPreferences.entrySet()) {
            // The base map is one of the two inputs, so copying its own unique keys changes
            // nothing. Only the other side's unique keys are new.
            if (retainMapKeys.contains(entry.getKey()) == false) {
                chosenPreferences.put(entry.getKey(), entry.getValue());
            }
        }
        for (Map.Entry<String, Object> entry : cloudPreferences.entrySet()) {
            if (retainMapKeys.contains(entry.getKey()) == false) {
                chosenPreferences.put(entry.getKey(), entry.getValue());
            }
        }

        // determine if cloud save is ignored, overridden.
        boolean isCloudOverridden = false;
        // The check is skipped when local data has no reset time, and then cloud data is never
        // overridden.
        Long lastResetProgressTimeLocal = (Long) localPreferences.get(PreferenceEnum.LAST_RESET_PROGRESS_TIME.value);
        if (lastResetProgressTimeLocal != null) {
            // With a local reset at 1000 and a cloud TIMESTAMP of 900, the cloud save predates the
            // reset and its progress is ignored. Once a save made after the reset is uploaded, its
            // TIMESTAMP is at least 1000 and merging works normally again.
            isCloudOverridden = lastResetProgressTimeLocal
                    > (Long) cloudPreferences.get(PreferenceEnum.TIMESTAMP.value);
            if (isCloudOverridden) {
                Gdx.app.log(TAG, "Cloud is overridden by reset.");
            }
        }

        // Merge values for keys present in both datasets
        for (String key : retainMapKeys) {
            // Level states are merged through Utils unless cloud data predates a reset. In that
            // case the local, just-reset states replace the cloud's.
            if (key.equals(PreferenceEnum.PLAYER_LEVEL_STATES.value)) {
                String localPlayerStates = (String) localPreferences.get(key);
                if (isCloudOverridden) {
                    chosenPreferences.put(key, localPlayerStates);
                } else {
                    chosenPreferences.put(key, Utils.mergePlayerLevelStates(localPlayerStates, (String) cloudPreferences.get(key)));
                }

            } else if (key.equals(PreferenceEnum.CATEGORIES_UNLOCKED_WITH_STARDUST_PROGRESS.value)) {
                // Stardust unlocks are merged even when cloud data predates a reset, so unlocks
                // from older saves survive a progress reset.
                chosenPreferences.put(key, Utils.mergeBooleanMap((String) localPreferences.get(key), (String) cloudPreferences.get(key)));

            } else if (key.equals(PreferenceEnum.CATEGORIES_FINISHED_MESSAGE_DISPLAY.value)) {
                String localCategoriesFinishedMessageString = (String) localPreferences.get(key);
                if (isCloudOverridden) {
                    chosenPreferences.put(key, localCategoriesFinishedMessageString);
                } else {
                    chosenPreferences.put(key, Utils.mergeBooleanMap(localCategoriesFinishedMessageString,
                            (String) cloudPreferences.get(key)));
                }

            } else if (key.equals(PreferenceEnum.NUMBER_OF_HINTS.value)) {
                // Hints use the larger count. Local 2 and cloud 5 give 5, whichever side is newer.
                chosenPreferences.put(key,
                        Math.max((int) localPreferences.get(key),
                                (int) cloudPreferences.get(key)));

            } else if (key.equals(PreferenceEnum.LAST_RESET_PROGRESS_TIME.value)) {
                // After a reset the local time is kept. Otherwise the later of the two reset times
                // wins.
                long localLastResetProgressTime = (long) localPreferences.get(key);
                if (isCloudOverridden) {
                    chosenPreferences.put(key, localLastResetProgressTime);
                } else {
                    chosenPreferences.put(key,
                            Math.max(localLastResetProgressTime,
                                    (long) cloudPreferences.get(key)));
                }

            } else if (key.equals(PreferenceEnum.CURRENCY_BALANCE.value)) {
                // Currency also keeps the larger balance. Local 120 and cloud 80 give 120.
                chosenPreferences.put(key,
                        Math.max((int) localPreferences.get(key),
                                (int) cloudPreferences.get(key)));

            } else if (key.equals(PreferenceEnum.ALL_CATEGORIES_UNLOCKED_ACTIVATED.value)) {
                // These flags are ORed, so a flag that became true on either device stays true
                // after the merge.
                chosenPreferences.put(key,
                        Boolean.valueOf((boolean) localPreferences.get(key)
                                || (boolean) cloudPreferences.get(key)));

            } else if (key.equals(PreferenceEnum.NO_ADS_ACTIVATED.value)) {
                chosenPreferences.put(key,
                        Boolean.valueOf((boolean) localPreferences.get(key)
                                || (boolean) cloudPreferences.get(key)));

            } else if (key.equals(PreferenceEnum.REMOVE_ADS_POP_UP_SHOWN_ONCE.value)) {
                chosenPreferences.put(key,
                        Boolean.valueOf((boolean) localPreferences.get(key)
                                || (boolean) cloudPreferences.get(key)));

            } else if (key.equals(PreferenceEnum.UNLIMITED_CURRENCY.value)) {
                chosenPreferences.put(key,
                        Boolean.valueOf((boolean) localPreferences.get(key)
                                || (boolean) cloudPreferences.get(key)));

            } else if (key.equals(PreferenceEnum.UNLIMITED_HINTS.value)) {
                chosenPreferences.put(key,
                        Boolean.valueOf((boolean) localPreferences.get(key)
                                || (boolean) cloudPreferences.get(key)));

            } else if (key.equals(PreferenceEnum.RATE_ME_WINDOW_DISPLAYED_COUNT.value)) {
                chosenPreferences.put(key,
                        Math.max((int) localPreferences.get(key),
                                (int) cloudPreferences.get(key)));

            } else if (key.equals(PreferenceEnum.TIME_BEFORE_SHOWING_AD.value)) {
                // The ad countdowns keep the smaller remaining value. Times 30 and 45 give 30, and
                // level counts 2 and 4 give 2.
                chosenPreferences.put(key,
                        Math.min((float) localPreferences.get(key),
                                (float) cloudPreferences.get(key)));

            } else if (key.equals(PreferenceEnum.LEVELS_COUNT_BEFORE_SHOWING_AD.value)) {
                chosenPreferences.put(key,
                        Math.min((int) localPreferences.get(key),
                                (int) cloudPreferences.get(key)));

            } else if (key.equals(PreferenceEnum.USER_SIGNED_OUT_EXPLICITLY.value)) {
                // Signed-out stays true only if both sides say so. A false on either side makes
                // the result false.
                chosenPreferences.put(key,
                        Boolean.valueOf((boolean) localPreferences.get(key)
                                && (boolean) cloudPreferences.get(key)));

            } else if (key.equals(PreferenceEnum.USER_HAS_BEEN_REWARDED_SOCIAL_FOLLOW.value)) {
                chosenPreferences.put(key,
                        Boolean.valueOf((boolean) localPreferences.get(key)
                                || (boolean) cloudPreferences.get(key)));

            } else if (key.equals(PreferenceEnum.IS_FIRST_TIME_OPEN_APP.value)) {
                // Unlike the other flags, this one is ORed, so if either side still reports first
                // time open, the result is true.
                chosenPreferences.put(key,
                        Boolean.valueOf((boolean) localPreferences.get(key)
                                || (boolean) cloudPreferences.get(key)));

            } else if (key.equals(PreferenceEnum.IS_GAME_COMPLETE_MESSAGE_SHOWN.value)) {
                // The game-complete flag keeps the local value after a reset. Otherwise it is
                // ORed.
                boolean localIsGameCompleteMessageShown = (boolean) localPreferences.get(key);
                if (isCloudOverridden) {
                    chosenPreferences.put(key, localIsGameCompleteMessageShown);
                } else {
                    chosenPreferences.put(key,
                            Boolean.valueOf(localIsGameCompleteMessageShown
                                    || (boolean) cloudPreferences.get(key)));
                }

            } else if (key.equals(PreferenceEnum.LAST_PLAYED_LEVEL.value)) {
                // Without a reset, nothing is written here, so the newer base map's last played
                // level stands.
                String localLastPlayedLevel = (String) localPreferences.get(key);
                if (isCloudOverridden) {
                    chosenPreferences.put(key, localLastPlayedLevel);
                }

            }
        }


        // The returned map is one of the two arguments, changed in place, not a new map.
        return chosenPreferences;
    }

    /**
     * Same base choice, copying of one-sided keys and reset rule as mergePreferenceMapsLoad, but
     * with fewer custom rules. Hints, currency, purchase flags, ad counters, signed-out, social
     * reward and first-open flags have no branch here, so the newer side's value is taken for
     * them.
     */
    public static Map<String, Object> mergePreferenceMapsOnSave(HashMap<String, Object> localPreferences, HashMap<String, Object> cloudPreferences) {

        // Base the result on the most recent map
        HashMap<String, Object> chosenPreferences;
        if ((Long) localPreferences.get(PreferenceEnum.TIMESTAMP.value) < (Long) cloudPreferences.get(PreferenceEnum.TIMESTAMP.value)) {
            chosenPreferences = cloudPreferences;
            Gdx.app.log(TAG, "Cloud data is more recent.");
        } else {
            chosenPreferences = localPreferences;
            Gdx.app.log(TAG, "Local data is more recent.");
        }

        // Keys present in both datasets
        Set<String> retainMapKeys = new HashSet<>(localPreferences.keySet());
        retainMapKeys.retainAll(cloudPreferences.keySet());

        // Add all keys present in only one dataset and not in the other
        for (Map.Entry<String, Object> entry : localPreferences.entrySet()) {
            if (retainMapKeys.contains(entry.getKey()) == false) {
                chosenPreferences.put(entry.getKey(), entry.getValue());
            }
        }
        for (Map.Entry<String, Object> entry : cloudPreferences.entrySet()) {
            if (retainMapKeys.contains(entry.getKey()) == false) {
                chosenPreferences.put(entry.getKey(), entry.getValue());
            }
        }

        // determine if cloud save is ignored, overridden.
        boolean isCloudOverridden = false;
        Long lastResetProgressTimeLocal = (Long) localPreferences.get(PreferenceEnum.LAST_RESET_PROGRESS_TIME.value);
        if (lastResetProgressTimeLocal != null) {
            isCloudOverridden = lastResetProgressTimeLocal
                    > (Long) cloudPreferences.get(PreferenceEnum.TIMESTAMP.value);
            if (isCloudOverridden) {
                Gdx.app.log(TAG, "Cloud is overridden by reset.");
            }
        }

        // Merge values for keys present in both datasets
        for (String key : retainMapKeys) {
            // For the keys that do have a branch, the rules match the load merge. Level states and
            // finished messages are merged unless overridden by a reset, and stardust unlocks are
            // always merged.
            if (key.equals(PreferenceEnum.PLAYER_LEVEL_STATES.value)) {
                String localPlayerStates = (String) localPreferences.get(key);
                if (isCloudOverridden) {
                    chosenPreferences.put(key, localPlayerStates);
                } else {
                    chosenPreferences.put(key, Utils.mergePlayerLevelStates(localPlayerStates, (String) cloudPreferences.get(key)));
                }

            } else if (key.equals(PreferenceEnum.CATEGORIES_UNLOCKED_WITH_STARDUST_PROGRESS.value)) {
                chosenPreferences.put(key, Utils.mergeBooleanMap((String) localPreferences.get(key), (String) cloudPreferences.get(key)));

            } else if (key.equals(PreferenceEnum.CATEGORIES_FINISHED_MESSAGE_DISPLAY.value)) {
                String localCategoriesFinishedMessageString = (String) localPreferences.get(key);
                if (isCloudOverridden) {
                    chosenPreferences.put(key, localCategoriesFinishedMessageString);
                } else {
                    chosenPreferences.put(key, Utils.mergeBooleanMap(localCategoriesFinishedMessageString,
                            (String) cloudPreferences.get(key)));
                }

            } else if (key.equals(PreferenceEnum.LAST_RESET_PROGRESS_TIME.value)) {
                long localLastResetProgressTime = (long) localPreferences.get(key);
                if (isCloudOverridden) {
                    chosenPreferences.put(key, localLastResetProgressTime);
                } else {
                    chosenPreferences.put(key,
                            Math.max(localLastResetProgressTime,
                                    (long) cloudPreferences.get(key)));
                }

            } else if (key.equals(PreferenceEnum.RATE_ME_WINDOW_DISPLAYED_COUNT.value)) {
                chosenPreferences.put(key,
                        Math.max((int) localPreferences.get(key),
                                (int) cloudPreferences.get(key)));

            } else if (key.equals(PreferenceEnum.IS_GAME_COMPLETE_MESSAGE_SHOWN.value)) {
                boolean localIsGameCompleteMessageShown = (boolean) localPreferences.get(key);
                if (isCloudOverridden) {
                    chosenPreferences.put(key, localIsGameCompleteMessageShown);
                } else {
                    chosenPreferences.put(key,
                            Boolean.valueOf(localIsGameCompleteMessageShown
                                    || (boolean) cloudPreferences.get(key)));
                }

            } else if (key.equals(PreferenceEnum.LAST_PLAYED_LEVEL.value)) {
                String localLastPlayedLevel = (String) localPreferences.get(key);
                if (isCloudOverridden) {
                    chosenPreferences.put(key, localLastPlayedLevel);
                }

            }
        }

        // Writes the whole merged map, including level-state strings and balances, to the
        // application log.
        Gdx.app.log(TAG, chosenPreferences.toString());

        return chosenPreferences;
    }


    /**
     * Static helper that merges two serialized payloads. The logs treat first as local and second
     * as cloud. It returns null if neither has TIMESTAMP, the valid one if only one has it, and
     * the mergePreferenceMapsOnSave result if both do.
     */
    public static byte[] mergeBytes(byte[] first, byte[] second) {

        Gdx.app.log(TAG, "Merging bytes array.");

        // A local Json instance is needed because the method is static and cannot reach the
        // instance field.
        Json json = new Json();

        HashMap<String, Object> firstData;
        // Null, empty or whitespace-only input becomes an empty map. That map has no TIMESTAMP, so
        // it is treated as invalid below.
        if (first == null || first.length == 0 || new String(first).trim().equals("")) {
            firstData = new HashMap<>();
        } else {
            firstData = json.fromJson(HashMap.class, new String(first));
        }

        HashMap<String, Object> secondData;
        if (second == null || second.length == 0 || new String(second).trim().equals("")) {
            secondData = new HashMap<>();
        } else {
            secondData = json.fromJson(HashMap.class, new String(second));
        }

        //Verify that data received is valid
        if (firstData.get(PreferenceEnum.TIMESTAMP.value) == null) {
            //Both arrays are invalid, return null too
            if (secondData.get(PreferenceEnum.TIMESTAMP.value) == null) {
                Gdx.app.log(TAG, "Both arrays are invalid, returning null.");
                // Callers must handle a null result, which occurs when neither payload is valid.
                return null;
            } else {
                Gdx.app.log(TAG, "Byte array local is invalid, returning array cloud.");
                // The valid side is serialized again, not returned as the original bytes. The
                // output therefore goes through the same Json writer as a merged result.
                return json.toJson(secondData).getBytes();
            }
        } else {
            //Local array is valid, check cloud is too
            if (secondData.get(PreferenceEnum.TIMESTAMP.value) == null) {
                Gdx.app.log(TAG, "Byte array cloud is invalid, returning array local.");
                return json.toJson(firstData).getBytes();
            } else {
                //Both arrays are valid, proceed to merge
                Gdx.app.log(TAG, "Both Byte arrays are valid, returning union.");
                // firstData is passed as the local side, so on a timestamp tie it becomes the
                // base.
                return json.toJson(mergePreferenceMapsOnSave(firstData, secondData)).getBytes();
            }
        }
    }

    /**
     * Clears level states and category-finished flags and resets the last played level, but keeps
     * stardust unlocks, currency and purchase flags. Afterwards it clears the game-complete flag,
     * records the reset time, and ends with a user-initiated flush that starts the cloud
     * countdown. Each later TIMESTAMP is at least the recorded reset time, so older cloud saves
     * count as overridden.
     */
    public void resetProgress() {
        // Reset Level and Category data
        preferences.putString(PreferenceEnum.PLAYER_LEVEL_STATES.value,
                "");
        // Storing an empty string makes the following resync rebuild this map with every category
        // set to false.
        preferences.putString(PreferenceEnum.CATEGORIES_FINISHED_MESSAGE_DISPLAY.value,
                "");
        preferences.putString(PreferenceEnum.LAST_PLAYED_LEVEL.value, "starter-1");
        // Flushed without a timestamp refresh. The timestamp moves forward in the later steps,
        // after the reset time is recorded.
        flush(false, false);
        // Rebuilds the caches from the cleared strings. Every known level comes back as UNSOLVED
        // and is saved, so the next cloud payload has the reset states.
        resyncArrayMapsCache();

        // Set game end message to false
        setIsGameCompleteMessageShown(false);

        // Set time of reset
        setLastResetProgressTime(TimeUtils.millis());

        //Call user save
        flush(true, true);

    }

    /**
     * Must be called with the frame delta for cloud saves to happen. A save fires when the short
     * countdown or the 300 auto-save countdown drops below zero and cloud saving is enabled.
     */
    public void updateCloudSaveTimer(float deltaTime) {
        // The auto-save countdown keeps falling while cloud saving is disabled. If saving is
        // enabled after it has passed zero, the next call saves at once.
        autoSaveCountdown -= deltaTime;
        if (userInitiatedStartCountingDown) {
            userInitiatedCloudSaveCountdown -= deltaTime;
        }
        if (MyGame.isCloudSavingEnabled()) {
            // With the short countdown at 0.5 and frames of 0.2, the third frame takes it to -0.1
            // and the save fires. At 60 frames per second, the auto-save alone fires after about
            // 18000 frames.
            if (userInitiatedCloudSaveCountdown < 0 || autoSaveCountdown < 0) {
                //timer has reached 0, save to cloud
                System.out.println("Save to cloud countdown reached 0, starting cloud saving process.");
                // Both countdowns are reset before the upload starts, so a slow save does not
                // trigger again on the next frame.
                userInitiatedStartCountingDown = false;
                userInitiatedCloudSaveCountdown = 0.5f;
                autoSaveCountdown = 300.0f;
                // The snapshot comes from toMap at this moment, so every write flushed before this
                // frame is included.
                platformServices.save(preferencesToBytes());
            }
        }
    }

}
