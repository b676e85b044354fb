// Stand-in for Firebase Analytics: events and user properties are written to the Android log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";

    private FirebaseAnalytics() {
    }

    public static final class Param {
        public static final String LEVEL_NAME = "level_name";

        private Param() {
        }
    }

    public static final class Event {
        public static final String LEVEL_START = "level_start";
        public static final String LEVEL_END = "level_end";

        private Event() {
        }
    }

    /**
     * Makes a new object on each call, unlike Firebase, which hands back one shared instance.
     */
    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }

    public void logEvent(String name, Bundle params) {
        Log.i(TAG, "Event " + name + " " + params);
    }

    public void setUserProperty(String name, String value) {
        Log.i(TAG, "User property " + name + "=" + value);
    }
}
