// Stand-in for Play Games v2 (not served): logs each unlock and progress (tag "PlayGames").
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AchievementsClient {
    /**
     * Only logs; Play Games would unlock the achievement.
     */
    public void unlock(String id) {
        Log.i("PlayGames", "unlock " + id);
    }

    public void setSteps(String id, int numSteps) {
        Log.i("PlayGames", "setSteps " + id + " " + numSteps);
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
    }
}
