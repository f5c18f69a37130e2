/*
 * Walks one session from launch through sign-in to the game's calls, then prints the log lines
 * tagged Unity and PlayGames in the order they were written. Nothing is asserted.
 */
package com.my.hustlecastle;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the program as its two hosts do: Android launches HustleCastleActivity from a shortcut,
 * then the game makes its calls. Prints what the game heard back and what Play Games was given.
 * Run with: mvn -q test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesOnDevice.class)
public class GameExample {

    @Test
    public void playTheGamesPart() throws InterruptedException {
        // A Google account on the device lets authenticate sign in.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("player@gmail.com", "com.google"));
        // The shortcut extra reaches Unity as a ShortcutPressed message on launch.
        Intent shortcut = new Intent(RuntimeEnvironment.getApplication(), HustleCastleActivity.class)
                .putExtra(AndroidCoreActivity.SHORTCUT_ACTION, "attack");
        Robolectric.buildActivity(HustleCastleActivity.class, shortcut).setup();
        // Drains the work the launch posted before the game's calls begin.
        Game.idle();

        // With the account present, authenticate(true, false) signs in, so the calls below are
        // passed on to Play Games.
        GmsAuthorization.authenticate(true, false);
        Game.idle();
        Achievements.submitPvPWins(12);
        Achievements.unlockAchievementsAndSetProgress("first_castle", "dwellers:5");
        GameStats.recordEvent("battle_won", "gold:250|time:42");
        Permissions.requestPermission(1, "Accounts", "Needed to sign in", "OK", "Not asked",
                "Allow it in the settings", "Settings", "Not allowed");
        DisplayCutoutHelper.requestInsets();
        // Some of these calls finish on background threads, and the pause gives them time to do so
        // before the main looper is drained.
        Thread.sleep(300);
        Game.idle();

        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("Unity")) {
                System.out.println("game received: " + item.msg);
            } else if (item.tag.equals("PlayGames")) {
                System.out.println("Play Games got: " + item.msg);
            }
        }
    }
}
