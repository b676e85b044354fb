/*
 * Declares the analytics, remote config and crash logging calls the game makes, plus registration
 * of a FirebaseEventsListener for remote config activation. The nested enums only pair constants
 * with fixed string keys. The methods themselves take plain Strings, so a constant must be turned
 * into its key through its value field before it is passed in.
 */
package com.miriro.astrallight.utils.services;

import com.miriro.astrallight.utils.listeners.FirebaseEventsListener;

public interface FirebaseServices {
    //Analytics
    enum AnalyticsEvents {
        PR_TIME_TO_COMPLETE("pr_time_to_complete"),
        STATE("state"),
        GDPR_POPUP_EVENT("gdpr_popup"),
        RATE_ME_POPUP_EVENT("rate_me_popup"),
        REMOVE_ADS_POPUP_EVENT("remove_ads_popup"),
        ADD_MORE_HINTS_POPUP_EVENT("add_more_hints_popup"),
        UNLOCK_CATEGORY_EVENT("unlock_category"),
        SOCIAL_FOLLOW_REWARD_EVENT("social_reward"),
        MY_BANNER_EVENT("my_banner"),
        ADVERTISE_POPUP_EVENT("advertise_popup"),
        COMMUNITY_EVENT("community_button"),
        MORE_GAMES_EVENT("more_games"),
        THEME_EVENT("game_theme");

        /**
         * Public and not final, so an assignment anywhere changes the string that every later use
         * of this constant sees; the value field of each enum below works the same way.
         */
        public String value;

        AnalyticsEvents(String value) {
            this.value = value;
        }
    }

    enum AnalyticsParams {
        GENERIC_VALUE("generic_value");

        public String value;

        AnalyticsParams(String value) {
            this.value = value;
        }
    }

    enum AnalyticsProperties {
        PROGRESS_BAR_SETTING_PREFERENCE("progress_bar_active"),
        NOTIFICATION_SETTING_PREFERENCE("notifications_active"),
        ORIENTATION_SETTING_PREFERENCE("orientation_mode"),
        DEVICE_ORIENTATION("device_orientation"),
        LANGUAGE_SETTING_PREFERENCE("language"),
        EXPLICIT_SIGN_OUT_PREFERENCE("explicit_sign_out");

        public String value;

        AnalyticsProperties(String value) {
            this.value = value;
        }
    }

    /**
     * Takes the same category and level name pair as logLevelComplete, which adds only the
     * completion time.
     */
    void logLevelStart(String categoryName, String levelName);

    void logLevelComplete(String categoryName, String levelName, float timeToComplete);

    void logSingleStringParamEvent(String eventName, String paramValue);

    void setProperty(String propertyName, String propertyValue);

    //Remote Config
    enum RemoteConfigKeys {
        GENERAL_SETTINGS("general_settings"),
        MY_BANNER("my_banner_config"),
        MY_ADVERTISE_POPUP("my_advertise_popup_config");

        public String value;

        RemoteConfigKeys(String value) {
            this.value = value;
        }
    }

    /**
     * Looks keys up by plain String; a RemoteConfigKeys constant's value field supplies the key,
     * e.g. GENERAL_SETTINGS gives general_settings.
     */
    String remoteConfigGetString(String key);

    //Crashlytics
    void crashLog(String message);

    //Listener
    void setFirebaseEventsListener(FirebaseEventsListener firebaseEventsListener);
}
