/*
 * Translates each achievement name into a fixed string identifier, spelled ACHIEVEMENT_ID_ plus
 * the constant's name, through one static, package-private lookup.
 */
package com.miriro.astrallight;

import com.miriro.astrallight.utils.services.PlatformServices;

/**
 * Holds no state and serves only as a home for the lookup below.
 */
public class Properties {

    /**
     * Each case returns a literal, so LAND_ANIMALS_2 yields ACHIEVEMENT_ID_LAND_ANIMALS_2, and
     * renaming a constant leaves its identifier unchanged. A new constant needs its own case. A
     * null name throws NullPointerException when the switch reads it.
     */
    static String achievementIdentifierResolver(PlatformServices.AchievementName name) {
        switch (name) {
            case STARTER:
                return "ACHIEVEMENT_ID_STARTER";
            case CHRISTMAS:
                return "ACHIEVEMENT_ID_CHRISTMAS";
            case BIRDS:
                return "ACHIEVEMENT_ID_BIRDS";
            case LAND_ANIMALS_1:
                return "ACHIEVEMENT_ID_LAND_ANIMALS_1";
            case LAND_ANIMALS_2:
                return "ACHIEVEMENT_ID_LAND_ANIMALS_2";
            case SEA_ANIMALS:
                return "ACHIEVEMENT_ID_SEA_ANIMALS";
            case SPORTS:
                return "ACHIEVEMENT_ID_SPORTS";
            case GREEK_MYTHOLOGY:
                return "ACHIEVEMENT_ID_GREEK_MYTHOLOGY";
            case ANCIENT_EGYPT:
                return "ACHIEVEMENT_ID_ANCIENT_EGYPT";
            case SCIENCE:
                return "ACHIEVEMENT_ID_SCIENCE";
            case LANDMARKS:
                return "ACHIEVEMENT_ID_LANDMARKS";
            case DINOSAURS:
                return "ACHIEVEMENT_ID_DINOSAURS";
            case DOGS:
                return "ACHIEVEMENT_ID_DOGS";
            case CHINESE_ZODIAC:
                return "ACHIEVEMENT_ID_CHINESE_ZODIAC";
            case ORIGAMI:
                return "ACHIEVEMENT_ID_ORIGAMI";
            case FOOD:
                return "ACHIEVEMENT_ID_FOOD";
            case COUNTRIES_1:
                return "ACHIEVEMENT_ID_COUNTRIES_1";
            case COUNTRIES_2:
                return "ACHIEVEMENT_ID_COUNTRIES_2";
            // Any constant without a case gets an empty string rather than an exception, so an
            // unmapped name raises no error here.
            default:
                return "";
        }
    }
}
