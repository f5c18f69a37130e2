/*
 * Checks the activity's behaviour toward Android and Unity: startup, shortcuts, system bars,
 * active state, pausing, in-app updates, display cutouts and sign-in without Play services. Unity
 * messages are read back through Game.unity() as "Object.Method: text".
 */
package com.my.hustlecastle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Insets;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.EditText;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HustleCastleActivityTest {

    @Test
    public void applicationStartsAsAmericanDadApplication() {
        // The application is created before any activity, and creating it already gives Play Games
        // an initialize call.
        assertTrue(RuntimeEnvironment.getApplication() instanceof AmericanDadApplication);
        assertTrue(Game.playGames().contains("initialize"));
    }

    @Test
    public void activityStartsAsTheCurrentUnityActivity() {
        HustleCastleActivity activity = Game.start().get();
        // Startup publishes the activity in two static places: the core activity's instance and
        // Unity's currentActivity.
        assertSame(activity, AndroidCoreActivity.instance);
        assertSame(activity, UnityPlayer.currentActivity);
        assertTrue(activity.findViewById(android.R.id.content) != null);
    }

    @Test
    public void shortcutActionReachesUnityOnLaunchAndNewIntent() {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), HustleCastleActivity.class)
                .putExtra(AndroidCoreActivity.SHORTCUT_ACTION, "attack");
        ActivityController<HustleCastleActivity> controller = Robolectric.buildActivity(HustleCastleActivity.class, launch).setup();
        assertTrue(Game.unity().contains("MainObject.ShortcutPressed: attack"));

        // Each new intent with the extra sends one more message and the intent without it sends
        // none, so the total is 2: attack and food.
        controller.newIntent(new Intent().putExtra(AndroidCoreActivity.SHORTCUT_ACTION, "food"));
        controller.newIntent(new Intent());
        assertEquals(2, Game.unity().stream().filter(m -> m.startsWith("MainObject.ShortcutPressed")).count());
        assertTrue(Game.unity().contains("MainObject.ShortcutPressed: food"));
    }

    @Test
    public void regainingFocusHidesTheNavigationBarAgain() {
        HustleCastleActivity activity = Game.start().get();
        View decor = activity.getWindow().getDecorView();
        // Clearing the flags first shows that losing focus leaves them alone and only regaining
        // focus sets hide-navigation and fullscreen.
        decor.setSystemUiVisibility(0);
        activity.onWindowFocusChanged(false);
        assertEquals(0, decor.getSystemUiVisibility());
        activity.onWindowFocusChanged(true);
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void applicationIsActiveFromStartToStop() {
        ActivityController<HustleCastleActivity> controller = Game.start();
        assertTrue(AndroidCoreActivity.isApplicationActive());
        // The application is active from start to stop and becomes active again on restart.
        controller.pause().stop();
        assertFalse(AndroidCoreActivity.isApplicationActive());
        controller.restart().start();
        assertTrue(AndroidCoreActivity.isApplicationActive());
    }

    @Test
    public void pauseHidesTheKeyboardAndDismissesTheAlertDialog() {
        ActivityController<HustleCastleActivity> controller = Game.start();
        HustleCastleActivity activity = controller.get();
        EditText edit = new EditText(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(edit);
        KeyboardController.showKeyboard(edit);
        AlertDialog dialog = new AlertDialog.Builder(activity).setMessage("open").show();
        // The dialog goes into the shared field that pause is expected to clear.
        NativePlatformBridge.alertDialog = dialog;

        controller.pause();
        Game.idle();
        assertFalse(dialog.isShowing());
        assertFalse(KeyboardController.isKeyboardOpened());
        // The last Unity message must report the keyboard closed, with 0 as its first field.
        assertTrue(Game.unity().get(Game.unity().size() - 1).startsWith("MainObject.KeyboardStateChanged: 0;"));
    }

    @Test
    public void failingUpdateCheckTurnsInAppUpdatesOff() {
        HustleCastleActivity activity = Game.start().get();
        // This class installs no shadow for the update factory, and the check started here ends
        // with the manager disabled.
        activity.startInAppUpdate();
        assertTrue(ShadowLog.getLogsForTag("AndroidCoreActivity").stream()
                .anyMatch(item -> item.msg.equals("INAPP_UPDATE AppUpdateManager disabled")));
    }

    @Test
    public void displayCutoutChangesReachUnity() {
        HustleCastleActivity activity = Game.start().get();
        // Cutout safe insets of 30 left, 12 top, 80 right and 5 bottom reach Unity as "80;12;5".
        WindowInsets insets = new WindowInsets.Builder()
                .setDisplayCutout(new DisplayCutout(Insets.of(30, 12, 80, 5), null, null, null, null)).build();
        View decor = activity.getWindow().getDecorView();
        decor.dispatchApplyWindowInsets(insets);
        // Applying the same insets twice produces a single message, so unchanged values are not
        // sent again.
        decor.dispatchApplyWindowInsets(insets);
        assertEquals(1, Collections.frequency(Game.unity(), "MainObject.DisplayCutoutChanged: 80;12;5"));

        // requestInsets sends the current values again even though nothing changed.
        DisplayCutoutHelper.requestInsets();
        assertEquals(2, Collections.frequency(Game.unity(), "MainObject.DisplayCutoutChanged: 80;12;5"));
    }

    @Test
    public void signInNeedsPlayServices() {
        Game.start();
        GmsAuthorization.authenticate(true, false);
        Game.idle();
        // Without the Play services shadow, sign-in sends neither account nor authentication
        // messages and the player stays signed out.
        assertTrue(Game.unity().stream().noneMatch(m -> m.contains("Account") || m.contains("Authentication")));
        assertFalse(GmsAuthorization.isAuthorized());
    }
}
