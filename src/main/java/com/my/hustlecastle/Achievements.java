/*
 * Bridges game calls to the Google Play Games leaderboards and achievements clients, each fetched
 * fresh from UnityPlayer.currentActivity on every use. Every public entry point first checks
 * GmsAuthorization.isAuthorized() and does nothing, or returns false, when the player is not
 * signed in; the window openers are the exception and start sign-in instead. Achievement unlock
 * and progress calls run on a new background thread per call, which parses pipe-separated strings
 * and sends each entry on its own. Per-entry failures are logged and skipped, so one bad id does
 * not stop the rest.
 */
package com.my.hustlecastle;

import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayGames;
import com.unity3d.player.UnityPlayer;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class Achievements {
    private static final String TAG = Achievements.class.getName();
    /**
     * Besides being the activity request code, this also picks the screen in openWindow: any code
     * other than REQUEST_CODE_LEADERBOARDS_UI opens achievements.
     */
    private static final int REQUEST_CODE_ACHIEVEMENTS_UI = 101;
    private static final int REQUEST_CODE_LEADERBOARDS_UI = 102;

    private static LeaderboardsClient leaderboardsClient() {
        return PlayGames.getLeaderboardsClient(UnityPlayer.currentActivity);
    }

    private static AchievementsClient achievementsClient() {
        return PlayGames.getAchievementsClient(UnityPlayer.currentActivity);
    }

    public static void openLeaderboards() {
        openWindow(REQUEST_CODE_LEADERBOARDS_UI);
    }

    public static void openAchievements() {
        openWindow(REQUEST_CODE_ACHIEVEMENTS_UI);
    }

    public static void openQuests() {
    }

    /**
     * Opens a screen only when Play services report SUCCESS and the player is authorized. With
     * services unavailable it returns without doing anything. When the player is not authorized it
     * only starts sign-in, so the caller must call again after sign-in to see the screen. The
     * intent arrives asynchronously and is launched on success; a failed fetch is only logged.
     */
    private static void openWindow(int requestCode) {
        try {
            GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
            int available = apiAvailability.isGooglePlayServicesAvailable(UnityPlayer.currentActivity.getApplicationContext());
            if(available == ConnectionResult.SUCCESS) {
                if(!GmsAuthorization.isAuthorized()) {
                    GmsAuthorization.authenticate(true, false);
                } else {
                    if (requestCode == REQUEST_CODE_LEADERBOARDS_UI) {
                        leaderboardsClient().getAllLeaderboardsIntent()
                                .addOnSuccessListener(intent -> UnityPlayer.currentActivity.startActivityForResult(intent, REQUEST_CODE_LEADERBOARDS_UI))
                                .addOnFailureListener(error -> Log.e(TAG, ExceptionUtils.getMessage(error)));
                    } else {
                        achievementsClient().getAchievementsIntent()
                                .addOnSuccessListener(intent -> UnityPlayer.currentActivity.startActivityForResult(intent, REQUEST_CODE_ACHIEVEMENTS_UI))
                                .addOnFailureListener(error -> Log.e(TAG, ExceptionUtils.getMessage(error)));
                    }
                }
            }
        } catch(Exception e) {
            // Catches synchronous failures only, such as a null current activity; the async
            // listener failures are handled separately above.
            Log.e(TAG, ExceptionUtils.getMessage(e));
        }
    }

    public static boolean submitPvPWins(int wins) {
        return submitRatingToLeaderboard("CgkI0Yi9hoEHEAIQuAE", wins);
    }

    public static boolean submitDefenceWins(int wins) {
        return submitRatingToLeaderboard("CgkI0Yi9hoEHEAIQuQE", wins);
    }

    /**
     * Returns false when the player is not authorized or when submitScore throws. submitScore
     * returns nothing, so true only means the score was handed to the client, not that the server
     * accepted it.
     */
    private static boolean submitRatingToLeaderboard(String leaderboardId, int data) {
        if(!GmsAuthorization.isAuthorized()) return false;
        try {
            leaderboardsClient().submitScore(leaderboardId, data);
        } catch(Exception e) {
            Log.e(TAG, ExceptionUtils.getMessage(e));
            return false;
        }
        return true;
    }

    public static void unlockAchievementsAndSetProgress(String pUnlockAchievements, final String pAchievementsProgress) {
        if(!GmsAuthorization.isAuthorized()) return;
        // Authorization is checked on the caller's thread. The new thread then unlocks first and
        // sets progress second, so an achievement listed in both strings is unlocked before its
        // steps are sent.
        Thread thread = new Thread() {
            @Override
            public void run() {
                unlockAchievementsInner(pUnlockAchievements);
                setAchievementsProgressInner(pAchievementsProgress);
            }
        };
        thread.start();
    }

    public static void unlockAchievements(String pUnlockAchievements) {
        if(!GmsAuthorization.isAuthorized()) return;
        Thread thread = new Thread() {
            @Override
            public void run() {
                unlockAchievementsInner(pUnlockAchievements);
            }
        };
        thread.start();
    }

    private static void unlockAchievementsInner(String pUnlockAchievements) {
        // split takes a regex, hence the escaped pipe: "a|b" yields two ids, while an empty string
        // yields one empty id that is still passed to unlock. The argument must be non-null, since
        // this runs on the background thread outside any try.
        String[] achievements = pUnlockAchievements.split("\\|");
        for(String id: achievements) {
            unlockAchievement(id);
        }
    }

    public static void setAchievementsProgress(String pAchievementsProgress) {
        if(!GmsAuthorization.isAuthorized()) return;
        Thread thread = new Thread() {
            @Override
            public void run() {
                setAchievementsProgressInner(pAchievementsProgress);
            }
        };
        thread.start();
    }

    private static void setAchievementsProgressInner(String pAchievementsProgress) {
        //Send progress to Google Play Games servers. Format: 'Id:steps1|Id:steps2|Id:steps3'
        String[] achievements = pAchievementsProgress.split("\\|");
        for (int i = 0; i< achievements.length; i++) {
            String[] progress = achievements[i].split(":");
            // Entries without a colon are skipped. With extra colons, as in "a:3:x", only the
            // second part "3" is used.
            if (progress.length < 2) continue;
            try{
                // A parseInt failure, as for "a:x", is caught and logged with the whole entry, and
                // the loop goes on to the next entry.
                setAchievementProgress(progress[0], Integer.parseInt(progress[1]));
            }catch (Exception e)
            {
                Log.e(TAG, "setAchievementsProgress: fail setAchievementProgress progress: "+achievements[i]);
            }
        }
    }

    /**
     * The boolean result is ignored by unlockAchievementsInner; a failure only shows in the log.
     */
    private static boolean unlockAchievement(String achievementId) {
        try {
            achievementsClient().unlock(achievementId);
        } catch(Exception e) {
            Log.e(TAG, ExceptionUtils.getMessage(e));
            return false;
        }
        return true;
    }

    private static boolean setAchievementProgress(String achievementId, int progress) {
        // Zero or negative steps are skipped and reported as success without a call. setSteps
        // sends an absolute step count rather than adding to the current one.
        if(progress <= 0) {
            return true;
        }
        try {
            achievementsClient().setSteps(achievementId, progress);
        } catch(Exception e) {
            Log.e(TAG, ExceptionUtils.getMessage(e));
            return false;
        }
        return true;
    }
}
