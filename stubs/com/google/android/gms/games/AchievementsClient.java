// Stand-in for Google Play Games' AchievementsClient: keeps each incremental achievement's
// steps on the device (the app's SharedPreferences); steps never go down.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

public class AchievementsClient {
    private final SharedPreferences steps;

    AchievementsClient(Context context) {
        steps = context.getSharedPreferences("games_achievements", Context.MODE_PRIVATE);
    }

    public void setSteps(String id, int numSteps) {
        if (numSteps > steps.getInt(id, 0)) {
            steps.edit().putInt(id, numSteps).apply();
        }
    }

    public Task<Intent> getAchievementsIntent() {
        return new Task<>(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"), null);
    }
}
