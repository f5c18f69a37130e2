/*
 * Drives Google Play Games sign-in for the Unity game and reports the outcome to the Unity
 * "MainObject". authenticate hops to the UI thread and runs signInClicked on the single instance.
 * signInClicked checks Play services availability, guards against overlapping attempts and asks
 * whether the player is already authenticated. It may then launch interactive sign-in, load the
 * current player and send "UA|…" or "NUA|…" through ContinueAccountsProcessGoogle, and finally
 * fetch player stats that are only logged. A declined or failed interactive sign-in blocks later
 * automatic attempts until a sign-in succeeds or resetUserRefusedLogin runs. isAuthorized combines
 * the player-loaded flag with a static manual-logout flag.
 */
package com.my.hustlecastle;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerStatsClient;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.stats.PlayerStats;
import com.unity3d.player.UnityPlayer;

/** Google-account authorization on Play Games Services v2, reporting results to Unity. */
class GmsAuthorization {

    // Log tag
    private static final String TAG = GmsAuthorization.class.getName();

    // Singleton instance.
    final static GmsAuthorization instance = new GmsAuthorization();

    // Set once the current player has been loaded after sign-in
    private volatile boolean pgsAuthenticated = false;
    /**
     * Set before the sign-in status check; cleared when the check ends without interactive
     * sign-in, or in the signIn completion listener whatever the outcome, so a failed attempt does
     * not block the next one.
     */
    private boolean signInCallPending = false;

    /**
     * Only null or true here: true after an interactive sign-in fails or is cancelled, null once a
     * refusal is cleared.
     */
    private Boolean userRefusedLogin = null;

    /**
     * Null until checkPlayServices first runs, after which that result is reused for the lifetime
     * of the instance.
     */
    private Boolean playServicesAvailable = null;

    /**
     * Static, unlike the other flags; set by logout and cleared by authenticate and by a
     * successful player load.
     */
    private static boolean manuallyLoggedOut = false;

    // Sends a message to the Unity MainObject on the UI thread
    private static void sendToUnityOnUiThread(final String method, final String msg) {
        // With no current activity the message is dropped silently.
        final Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            return;
        }
        // Callers include task completion listeners, so every Unity message is posted to the UI
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                UnityPlayer.UnitySendMessage("MainObject", method, msg);
            }
        });
    }

    /**
     * Each client is obtained fresh on each call, bound to whatever activity Unity currently
     * reports.
     */
    private GamesSignInClient getSignInClient() {
        return PlayGames.getGamesSignInClient(UnityPlayer.currentActivity);
    }

    private PlayersClient getPlayersClient() {
        return PlayGames.getPlayersClient(UnityPlayer.currentActivity);
    }

    private PlayerStatsClient getPlayerStatsClient() {
        return PlayGames.getPlayerStatsClient(UnityPlayer.currentActivity);
    }

    void onCreate() {
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this result code clears the authenticated flag; all other results are ignored.
        if (resultCode == 10001) {
            pgsAuthenticated = false;
        }
    }

    /* Returns true if playServices available */
    private boolean checkPlayServices(boolean fromUserInput) {
        if (playServicesAvailable != null) {
            return playServicesAvailable;
        }

        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int result = googleApiAvailability.isGooglePlayServicesAvailable(UnityPlayer.currentActivity.getApplicationContext());

        // Any status other than SUCCESS counts as unavailable, and that answer is cached.
        playServicesAvailable = (result == ConnectionResult.SUCCESS);
        return playServicesAvailable;
    }

    // Account message for Unity: playerId|displayName|displayName
    private static String buildGoogleAccountMessage(Player player) {
        // A null display name becomes empty, e.g. id "p1" with no name yields "p1||".
        String displayName = (player.getDisplayName() != null) ? player.getDisplayName() : "";
        // The display name fills both the second and third fields, so the message always has three
        // "|"-separated parts.
        return player.getPlayerId() + "|" + displayName + "|" + displayName;
    }

    // Called once the current player has been loaded after sign-in.
    private void notifyPlayerLoaded(Player player, boolean calledFromUserInputAction) {
        // A loaded player clears the manual logout and any refusal, so isAuthorized turns true and
        // automatic sign-in is allowed again.
        pgsAuthenticated = true;
        manuallyLoggedOut = false;
        userRefusedLogin = null;

        Log.d(TAG, "notifyPlayerLoaded: id: " + player.getPlayerId() + " displayName: " + player.getDisplayName());

        // The prefix records whether the flow began from user input, giving e.g.
        // "UA|p1|Name|Name".
        String accountsProcessFirstMessage = calledFromUserInputAction ? "UA" : "NUA";
        sendToUnityOnUiThread("ContinueAccountsProcessGoogle", accountsProcessFirstMessage + "|" +
                buildGoogleAccountMessage(player));

        fetchAndLogPlayerStats();
    }

    private void fetchAndLogPlayerStats() {
        // The stats are only logged and never sent to Unity, so a failure here leaves the
        // authorization state untouched.
        getPlayerStatsClient().loadPlayerStats(true)
            .addOnCompleteListener(task -> {
                if (!task.isSuccessful()) {
                    // A failure that is not an ApiException is logged with the fixed status 10.
                    int errorCode = task.getException() instanceof ApiException
                            ? ((ApiException) task.getException()).getStatusCode()
                            : 10;
                    Log.e(TAG, "Failed to fetch player stats, status: " + errorCode, task.getException());
                    return;
                }
                AnnotatedData<PlayerStats> statsAnnotatedData = task.getResult();
                // Stale cached stats are still used; staleness is only noted in the log.
                if (statsAnnotatedData != null && statsAnnotatedData.isStale()) {
                    Log.d(TAG, "Player stats: using cached data");
                }
                PlayerStats playerStats = statsAnnotatedData != null ? statsAnnotatedData.get() : null;
                if (playerStats == null) {
                    Log.w(TAG, "Player stats: null result");
                    return;
                }

                Log.d(TAG, "Player stats: "
                    + "averageSessionLength=" + playerStats.getAverageSessionLength()
                    + " daysSinceLastPlayed=" + playerStats.getDaysSinceLastPlayed()
                    + " numberOfPurchases=" + playerStats.getNumberOfPurchases()
                    + " numberOfSessions=" + playerStats.getNumberOfSessions()
                    + " sessionPercentile=" + playerStats.getSessionPercentile()
                    + " spendPercentile=" + playerStats.getSpendPercentile()
                    + " churnProbability=" + playerStats.getChurnProbability()
                    + " spendProbability=" + playerStats.getSpendProbability()
                    + " totalSpendNext28Days=" + playerStats.getTotalSpendNext28Days()
                    + " highSpenderProbability=" + playerStats.getHighSpenderProbability());
            });
    }

    private void fetchCurrentPlayerAndNotify(boolean calledFromUserInputAction) {
        getPlayersClient().getCurrentPlayer()
            .addOnCompleteListener(playerTask -> {
                // When the player cannot be loaded, the flag stays false and Unity receives no
                // message.
                if (!playerTask.isSuccessful()) {
                    Log.e(TAG, "getCurrentPlayer failed", playerTask.getException());
                    pgsAuthenticated = false;
                    return;
                }
                Player player = playerTask.getResult();
                if (player == null) {
                    Log.e(TAG, "getCurrentPlayer: null player");
                    pgsAuthenticated = false;
                    return;
                }
                notifyPlayerLoaded(player, calledFromUserInputAction);
            });
    }

    private void handleAuthenticated(AuthenticationResult result, boolean calledFromUserInputAction) {
        // Results that are not authenticated are ignored without notifying Unity.
        if (result.isAuthenticated()) {
            fetchCurrentPlayerAndNotify(calledFromUserInputAction);
        }
    }

    private void signInClicked(final boolean fromUserInput, final boolean suppressDialog) {
        Log.d(TAG, "signInClicked, fromUserInput: " + fromUserInput);
        // A recorded refusal blocks only automatic attempts; a user-initiated attempt still
        // proceeds and can clear it.
        if (!fromUserInput && userRefusedLogin != null && userRefusedLogin) {
            Log.d(TAG, "signInClicked, skipping automatic login because user refuses it.");
            return;
        }

        // Without Play services the call returns without any message to Unity.
        if (!checkPlayServices(fromUserInput)) {
            Log.d(TAG, "signInClicked, play services not available.");
            return;
        }

        // A second call while a check or sign-in is in flight is dropped, not queued.
        if (signInCallPending) {
            Log.d(TAG, "signInClicked, sign-in already in progress");
            return;
        }

        // In-flight guard to avoid launching interactive sign-in multiple times
        signInCallPending = true;
        final GamesSignInClient signInClient = getSignInClient();
        signInClient.isAuthenticated()
            .addOnCompleteListener(isAuthTask -> {
                // A failed status check clears the guard so the next call can try again.
                if (!isAuthTask.isSuccessful()) {
                    Log.e(TAG, "isAuthenticated failed", isAuthTask.getException());
                    pgsAuthenticated = false;
                    signInCallPending = false;
                    return;
                }
                AuthenticationResult isAuthResult = isAuthTask.getResult();
                // An already authenticated player needs no dialog; the guard is cleared before
                // loading the player because that load shows no UI.
                if (isAuthResult != null && isAuthResult.isAuthenticated()) {
                    Log.d(TAG, "signInClicked: already authenticated, fromUserInput: " + fromUserInput);
                    signInCallPending = false;
                    fetchCurrentPlayerAndNotify(fromUserInput);
                    return;
                }

                // Suppress interactive sign-in dialog
                if (suppressDialog) {
                    // Lets a caller check silently: an unauthenticated player then gets no dialog
                    // and Unity gets no message.
                    Log.d(TAG, "signInClicked: not authenticated, suppressDialog=true — skipping interactive sign-in");
                    signInCallPending = false;
                    return;
                }

                getSignInClient().signIn()
                    .addOnCompleteListener(signInTask -> {
                        // Cleared first so the next attempt can start whatever this one's outcome.
                        signInCallPending = false;
                        // Success needs a successful task, a non-null result and isAuthenticated;
                        // anything else counts as a refusal.
                        boolean authenticated = signInTask.isSuccessful() &&
                                signInTask.getResult() != null &&
                                signInTask.getResult().isAuthenticated();
                        if (authenticated) {
                            userRefusedLogin = null;
                            handleAuthenticated(signInTask.getResult(), fromUserInput);
                        } else {
                            // Subsequent automatic authenticate calls now return early until a
                            // successful sign-in or resetUserRefusedLogin.
                            userRefusedLogin = true;
                            // Cancelled/declined/failed
                            sendToUnityOnUiThread("AuthenticationCancelled", "");
                        }
                    });
            });
    }

    /**
     * Re-enables automatic sign-in after the user declined it.
     */
    public static void resetUserRefusedLogin() {
        instance.userRefusedLogin = null;
    }

    public static void authenticate(final boolean calledFromUserInputAction, final boolean suppressDialog) {
        // Cleared at once, even if the sign-in is later skipped; isAuthorized still also needs the
        // player-loaded flag.
        manuallyLoggedOut = false;
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                instance.signInClicked(calledFromUserInputAction, suppressDialog);
            }
        });
    }

    // Local-only logout (no server-side revocation here) — sets instance.pgsAuthenticated = false and flips manuallyLoggedOut.
    public static void logout() {
        Log.d(TAG, "logout start");
        manuallyLoggedOut = true;
        instance.pgsAuthenticated = false;

        Activity activity = UnityPlayer.currentActivity;
        // Both flags are already changed synchronously above; the posted runnable only logs.
        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                Log.d(TAG, "logout applied (local state)");
            }
        });
    }

    // True only when signed in AND not manually logged out
    public static boolean isAuthorized() {
        return instance.pgsAuthenticated && !manuallyLoggedOut;
    }
}
