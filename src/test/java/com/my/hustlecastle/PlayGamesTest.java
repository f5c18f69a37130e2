/*
 * Checks Play Games sign-in and the game calls that depend on it, running with the
 * PlayServicesOnDevice shadow. Unity's messages and the calls given to Play Games are read from
 * the log through Game, and calls that finish on background threads are waited for by polling.
 */
package com.my.hustlecastle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesOnDevice.class)
public class PlayGamesTest {
    private static final String NAME = "player@gmail.com";
    private HustleCastleActivity activity;

    @Before
    public void startSignedOut() {
        activity = Game.start().get();
        GmsAuthorization.logout();
        GmsAuthorization.resetUserRefusedLogin();
    }

    private void addGoogleAccount() {
        shadowOf(AccountManager.get(activity)).addAccount(new Account(NAME, "com.google"));
    }

    private void signIn() {
        addGoogleAccount();
        GmsAuthorization.authenticate(true, false);
        Game.idle();
        assertTrue(GmsAuthorization.isAuthorized());
    }

    /** Waits for the background thread of a call to hand its last call to Play Games. */
    private static void waitForPlayGames(String last) throws InterruptedException {
        // Polls up to 100 times, 20 ms apart (about 2 s), and returns early once the call is seen.
        // It never fails by itself; the assertions that follow do.
        for (int i = 0; i < 100 && !Game.playGames().contains(last); i++) {
            Thread.sleep(20);
        }
    }

    @Test
    public void signInWithGoogleAccountSendsThePlayer() {
        signIn();
        // Sign-in sends UA, then a g followed by digits, then the account name twice, all
        // separated by |.
        assertTrue(Game.unity().stream().anyMatch(m ->
                m.matches("MainObject\\.ContinueAccountsProcessGoogle: UA\\|g\\d+\\|" + NAME + "\\|" + NAME)));

        // Request code 1 with result 10001 signs the player out.
        activity.onActivityResult(1, 10001, null);
        assertFalse(GmsAuthorization.isAuthorized());

        GmsAuthorization.authenticate(false, false);
        Game.idle();
        // With false as the first argument, the message starts with NUA instead of UA.
        assertTrue(Game.unity().stream().anyMatch(m -> m.startsWith("MainObject.ContinueAccountsProcessGoogle: NUA|")));
        GmsAuthorization.logout();
        assertFalse(GmsAuthorization.isAuthorized());
    }

    @Test
    public void refusedSignInBlocksAutomaticSignInUntilReset() {
        // With no account, this call sends Unity nothing.
        GmsAuthorization.authenticate(true, true);
        Game.idle();
        assertTrue(Game.unity().isEmpty());

        GmsAuthorization.authenticate(true, false);
        GmsAuthorization.authenticate(true, false);
        // These three calls, still with no account, give Unity exactly one AuthenticationCancelled
        // message.
        Game.idle();
        GmsAuthorization.authenticate(false, false);
        Game.idle();
        assertEquals(Collections.singletonList("MainObject.AuthenticationCancelled: "), Game.unity());

        GmsAuthorization.resetUserRefusedLogin();
        // After the reset, the same call sends a second message, and the player is still signed
        // out.
        GmsAuthorization.authenticate(false, false);
        Game.idle();
        assertEquals(2, Game.unity().size());
        assertFalse(GmsAuthorization.isAuthorized());
    }

    @Test
    public void windowsOpenWhenSignedInAndStartSignInOtherwise() {
        ShadowActivity shadow = shadowOf((Activity) activity);
        addGoogleAccount();
        // Signed out with an account present, opening leaderboards signs in instead of opening a
        // window.
        Achievements.openLeaderboards();
        Game.idle();
        assertNull(shadow.getNextStartedActivityForResult());
        assertTrue(GmsAuthorization.isAuthorized());

        Achievements.openLeaderboards();
        Game.idle();
        // Once signed in, leaderboards open with request code 102 and achievements with 101.
        assertEquals(102, shadow.getNextStartedActivityForResult().requestCode);
        Achievements.openAchievements();
        Game.idle();
        assertEquals(101, shadow.getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void scoresGoToTheirLeaderboardsOnlyWhenSignedIn() {
        // Scores are refused while signed out; once signed in, each score goes to its own
        // leaderboard.
        assertFalse(Achievements.submitPvPWins(5));
        signIn();
        assertTrue(Achievements.submitPvPWins(5));
        assertTrue(Achievements.submitDefenceWins(7));
        assertEquals(Arrays.asList("submitScore CgkI0Yi9hoEHEAIQuAE 5", "submitScore CgkI0Yi9hoEHEAIQuQE 7"),
                Game.playGames().subList(Game.playGames().size() - 2, Game.playGames().size()));
    }

    @Test
    public void achievementsAreUnlockedThenProgressed() throws InterruptedException {
        // An unlock requested before sign-in is dropped, not queued.
        Achievements.unlockAchievements("skipped");
        signIn();
        // Traced: a and b unlock, and c:3 sets 3 steps. d:x is not a number, e has no value and
        // f:0 is zero, so all three are skipped; g:2:9 uses only its first value, 2.
        Achievements.unlockAchievementsAndSetProgress("a|b", "c:3|d:x|e|f:0|g:2:9");
        waitForPlayGames("setSteps g 2");
        assertEquals(Arrays.asList("unlock a", "unlock b", "setSteps c 3", "setSteps g 2"),
                Game.playGames().subList(Game.playGames().size() - 4, Game.playGames().size()));
        assertFalse(Game.playGames().contains("unlock skipped"));
    }

    @Test
    public void gameEventsNeedANameSignInAndANumericProperty() throws InterruptedException {
        assertFalse(GameStats.recordEvent("battle", "won:1"));
        assertFalse(GameStats.requestEventsUpload());
        signIn();
        assertFalse(GameStats.recordEvent("", "won:1"));
        // An empty name, or properties with no numeric value, give false.
        assertFalse(GameStats.recordEvent("battle", "won:x|lost|"));
        // Only numeric pairs survive, won=1 and time=40, and the extra :2 is ignored.
        assertTrue(GameStats.recordEvent("battle", "won:1|lost|gold:x|time:40:2"));
        assertTrue(Game.playGames().contains("recordEvent battle {won=1, time=40}"));

        assertTrue(GameStats.requestEventsUpload());
        // The upload reaches Play Games on a background thread, so the log is polled.
        waitForPlayGames("requestEventsUpload");
        assertTrue(Game.playGames().contains("requestEventsUpload"));
    }
}
