/*
 * Declares the platform account layer: silent and explicit login, logout, saving and reading back
 * a byte array, achievement progress by step count, and share, review and instant-launch checks.
 * Login and load outcomes also arrive through the PlatformEventsListener set here, whose
 * onDataLoaded hands over a byte array, as getLoadedData returns one.
 */
package com.miriro.astrallight.utils.services;

import com.badlogic.gdx.utils.ArrayMap;
import com.miriro.astrallight.utils.listeners.PlatformEventsListener;

public interface PlatformServices {
    /**
     * Each constant holds an opaque platform achievement id in its final ID field. All eighteen
     * ids are distinct, so editing one points that constant at a different achievement entry.
     */
    enum AchievementName {
        STARTER("CgkItviBiYsNEAIQAw"),
        CHRISTMAS("CgkItviBiYsNEAIQEg"),
        BIRDS("CgkItviBiYsNEAIQBA"),
        LAND_ANIMALS_1("CgkItviBiYsNEAIQBQ"),
        LAND_ANIMALS_2("CgkItviBiYsNEAIQBg"),
        SEA_ANIMALS("CgkItviBiYsNEAIQBw"),
        SPORTS("CgkItviBiYsNEAIQAg"),
        GREEK_MYTHOLOGY("CgkItviBiYsNEAIQCA"),
        ANCIENT_EGYPT("CgkItviBiYsNEAIQEw"),
        SCIENCE("CgkItviBiYsNEAIQCQ"),
        LANDMARKS("CgkItviBiYsNEAIQCg"),
        DINOSAURS("CgkItviBiYsNEAIQCw"),
        DOGS("CgkItviBiYsNEAIQDA"),
        CHINESE_ZODIAC("CgkItviBiYsNEAIQDQ"),
        ORIGAMI("CgkItviBiYsNEAIQDg"),
        FOOD("CgkItviBiYsNEAIQDw"),
        COUNTRIES_1("CgkItviBiYsNEAIQEA"),
        COUNTRIES_2("CgkItviBiYsNEAIQEQ");

        public final String ID;

        AchievementName(String id) {
            this.ID = id;
        }
    }

    /**
     * True if the app is not installed, and just launched using the instant play feature.
     */
    boolean isInstant();

    void showAchievementsView();

    boolean failedFirstLoad();

    void loginSilently();
    void login();
    void logout();
    boolean finishedFirstLoad();
    boolean isLoggedIn();

    void save(byte[] data);
    byte[] getLoadedData();

    /**
     * Bulk form of setStepsAchievement: a libGDX ArrayMap keyed by AchievementName, with each
     * value the step count for that achievement.
     */
    void setStepsAchievements(ArrayMap<AchievementName, Integer> steps);
    void setStepsAchievement(AchievementName achievementName, int steps);

    void setPlatformEventsListener(PlatformEventsListener platformEventsListener);

    void gameLoopCallback();

    void shareApp();

    boolean tryToRequestReview();

    void dispose();
}
