// Stand-in for Firebase Remote Config: holds no values unless a test puts some with
// setValue; getString gives "" for a missing key. fetchAndActivate succeeds at once and
// tells whether values were put since the last activation.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final Map<String, String> values = new HashMap<>();
    private boolean changedSinceActivation;
    private FirebaseRemoteConfigSettings settings;

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return new Task<>(null, null);
    }

    public Task<Boolean> fetchAndActivate() {
        boolean activated = changedSinceActivation;
        changedSinceActivation = false;
        return new Task<>(activated, null);
    }

    public String getString(String key) {
        String value = values.get(key);
        return value != null ? value : "";
    }

    // For tests: puts a value as if it had been set in the Firebase console.
    public void setValue(String key, String value) {
        values.put(key, value);
        changedSinceActivation = true;
    }
}
