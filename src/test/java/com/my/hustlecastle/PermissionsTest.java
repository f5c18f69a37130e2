/*
 * Checks the permission flow the game starts with Permissions.requestPermission. It covers the
 * system request, the rationale window, the grant message to Unity, the settings window after a
 * denial, and the toasts shown when a window is cancelled; results are fed straight into
 * onRequestPermissionsResult.
 */
package com.my.hustlecastle;

import static android.Manifest.permission.GET_ACCOUNTS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {
    private ActivityController<HustleCastleActivity> controller;
    private HustleCastleActivity activity;
    private ShadowActivity shadow;

    @Before
    public void start() {
        controller = Game.start();
        activity = controller.get();
        // The cast selects the Activity overload of shadowOf, giving a ShadowActivity that records
        // permission requests and started activities.
        shadow = shadowOf((Activity) activity);
    }

    private static void request(int type) {
        // As the tests use them: title and rationale; "Not asked", toasted when the rationale is
        // cancelled; the settings message and button; and "Not allowed", toasted when the settings
        // window is cancelled.
        Permissions.requestPermission(type, "Accounts", "Why we ask", "Ask", "Not asked",
                "Open settings to allow", "Settings", "Not allowed");
        Game.idle();
    }

    private static AlertDialog shownDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Every window checked must be showing and carry the title that was passed in.
        assertTrue(dialog.isShowing());
        assertEquals("Accounts", shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    private void answer(int result) {
        // Stands in for the system's answer: one GET_ACCOUNTS result under the request code that
        // Permissions uses.
        activity.onRequestPermissionsResult(Permissions.REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS,
                new String[] {GET_ACCOUNTS}, new int[] {result});
    }

    @Test
    public void requestAsksTheSystemForAKnownPermissionOnly() {
        // Type 7 leads to no system request at all, while type 1 asks for GET_ACCOUNTS.
        request(7);
        assertNull(shadow.getLastRequestedPermission());
        request(1);
        assertArrayEquals(new String[] {GET_ACCOUNTS}, shadow.getLastRequestedPermission().requestedPermissions);
        assertEquals(Permissions.REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS, shadow.getLastRequestedPermission().requestCode);
    }

    @Test
    public void rationaleWindowShowsTheGamesTextsAndAsks() {
        // When a rationale is due, the game's rationale is shown first, and the system is asked
        // only after its positive button is pressed.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(GET_ACCOUNTS, true);
        request(1);
        AlertDialog dialog = shownDialog();
        assertEquals("Why we ask", shadowOf(dialog).getMessage().toString());
        assertNull(shadow.getLastRequestedPermission());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Game.idle();
        assertArrayEquals(new String[] {GET_ACCOUNTS}, shadow.getLastRequestedPermission().requestedPermissions);

        request(1);
        // Cancelling the rationale instead shows the not-asked toast.
        shownDialog().cancel();
        Game.idle();
        assertEquals("Not asked", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void grantReachesUnityAndHasPermission() {
        assertFalse(Permissions.hasPermission(1));
        // The permission must really be granted for hasPermission to hold; type 2 names a
        // different permission that is still not granted.
        shadowOf(activity.getApplication()).grantPermissions(GET_ACCOUNTS);
        answer(PackageManager.PERMISSION_GRANTED);
        assertTrue(Game.unity().contains("MainObject.PermissionsGranted: " + GET_ACCOUNTS));
        assertTrue(Permissions.hasPermission(1));
        assertFalse(Permissions.hasPermission(2));
    }

    @Test
    public void finalDenialLeadsToTheSettingsPage() {
        request(1);
        // A denial with no rationale due opens the settings window.
        answer(PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = shownDialog();
        assertEquals("Open settings to allow", shadowOf(dialog).getMessage().toString());
        assertEquals("Settings", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        // Its positive button opens this app's details page in the system settings, started for a
        // result.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Game.idle();
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.intent.getDataString());
        assertEquals(Permissions.OPEN_APPLICATION_SETTINGS_REQUEST_CODE, settings.requestCode);

        // Cancelling the settings window after another denial shows the not-allowed toast.
        answer(PackageManager.PERMISSION_DENIED);
        shownDialog().cancel();
        Game.idle();
        assertEquals("Not allowed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pauseDismissesTheOpenWindow() {
        request(1);
        answer(PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = shownDialog();
        // Pause dismisses the permission window as well.
        controller.pause();
        assertFalse(dialog.isShowing());
    }
}
