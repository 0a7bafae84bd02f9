/*
 * Stand-in for Google Play services, a host program on the device with sign-in, games and ad
 * services behind it; none is here. Games calls are logged.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;

public class AchievementsClient {
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    private static final String TAG = "Games";

    public void unlock(String id) {
        Log.d(TAG, "unlock " + id);
    }

    public void reveal(String id) {
        Log.d(TAG, "reveal " + id);
    }

    public void setSteps(String id, int numSteps) {
        Log.d(TAG, "setSteps " + id + " " + numSteps);
    }

    public Task<Intent> getAchievementsIntent() {
        return new Task<Intent>(true, new Intent(ACTION_SHOW_ACHIEVEMENTS));
    }
}
