/*
 * Connects the Unity game to Android's runtime permission flow. Permission type 1 maps to
 * GET_ACCOUNTS, and no other type is handled. requestPermission stores the dialog texts in a
 * static field. It then runs checkPermissions on the UI thread, which either shows an explanation
 * dialog or asks the system directly. onRequestPermissionsResult reacts only to this class's
 * request code: a grant is reported to Unity, and a denial with no rationale pending opens a
 * dialog that leads to settings. The result handler reads the stored texts, so requestPermission
 * must run before any result reaches it.
 */
package com.my.hustlecastle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.unity3d.player.UnityPlayer;

public class Permissions {

    static final String TAG = "Permissions";

    /**
     * Sent with every permission request here and matched in onRequestPermissionsResult; results
     * carrying any other code are ignored.
     */
    static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 2156342;
    /**
     * Passed when opening the settings screen; nothing in this class reads the result of that
     * activity.
     */
    static final int OPEN_APPLICATION_SETTINGS_REQUEST_CODE = 124452;

    /**
     * Texts from the latest requestPermission call, replaced on each call; stays null until the
     * first call.
     */
    private static Localizations localizations;

    /**
     * Set when the last check showed the explanation dialog itself, so a denial that follows does
     * not also trigger the settings dialog.
     */
    private static boolean rationaleShowedFromCheck = false;

    /**
     * Any type other than 1 logs an error and returns false, the same value as a permission not
     * granted.
     */
    public static boolean hasPermission(final int permissionType) {
        if(permissionType == 1) {

            return UnityPlayer.currentActivity.checkSelfPermission(android.Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED;

        } else {
            Log.e(TAG, "BattleCoreActivity.hasPermission unknown permissionType " + permissionType);
        }
        return false;
    }

    /**
     * Returns before the user answers; the outcome arrives later through
     * onRequestPermissionsResult. Errors are only logged, so the Unity caller never receives an
     * exception.
     */
    public static void requestPermission(final int permissionType, String rationaleHeader, String rationaleDescription, String rationaleOkButton, String rationaleCanceledToast, String rationaleSettingsDescription, String rationaleSettingsOkButton, String rationaleSettingsCanceledToast) {

        try {
            localizations = new Localizations(rationaleHeader, rationaleDescription, rationaleOkButton, rationaleCanceledToast, rationaleSettingsDescription, rationaleSettingsOkButton, rationaleSettingsCanceledToast);

            if(permissionType == 1) {
                Log.d(TAG, "Request permissions: " + android.Manifest.permission.GET_ACCOUNTS);
                // The check may show a dialog, so it is posted to the UI thread instead of running
                // on the caller's thread.
                UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        checkPermissions(android.Manifest.permission.GET_ACCOUNTS, localizations);
                    }
                });
            } else {
                Log.e(TAG, "BattleCoreActivity.requestPermission unknown permissionType " + permissionType);
            }

        } catch (Exception e) {
            Log.e(TAG, "BattleCoreActivity.requestPermission error: " + e.toString());
        }
    }

    /**
     * shouldShowRequestPermissionRationale is true after an earlier denial that did not block
     * further prompts, so the explanation is shown first. In every other case the system prompt is
     * requested straight away.
     */
    private static void checkPermissions(final String permission, final Localizations localizations) {
        try {

            if(ActivityCompat.shouldShowRequestPermissionRationale(UnityPlayer.currentActivity, permission)) {
                rationaleShowedFromCheck = true;
                showRationaleWindow(permission, localizations);
            } else {
                rationaleShowedFromCheck = false;
                try {
                    ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[] { permission }, REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                } catch(Exception e) {
                    Log.e(TAG, "BattleCoreActivity.checkPermissions inner error: " + e.toString());
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "BattleCoreActivity.checkPermissions error: " + e.toString());
        }
    }

    /**
     * Acts only when exactly one permission came back, so grantResults[0] is that permission's
     * outcome.
     */
    static void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {

        if (requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS) {

            // permission denied
            if(permissions.length == 1 && grantResults[0] == PackageManager.PERMISSION_DENIED && !ActivityCompat.shouldShowRequestPermissionRationale(UnityPlayer.currentActivity, permissions[0]) && !rationaleShowedFromCheck) {
                // Example: denied, no rationale now, and no rationale shown by the check. Android
                // reports this when further prompts are blocked, so null selects the settings
                // variant.
                showRationaleWindow(null, localizations);
            }

            // permission granted
            if(permissions.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The message argument is the granted permission's name, for example
                // android.permission.GET_ACCOUNTS.
                UnityPlayer.UnitySendMessage("MainObject", "PermissionsGranted", permissions[0]);
            }
        }

    }

    /**
     * With a permission, explains it and asks again; with null (denied for good), leads the player
     * to this app's page in the system settings. The dialog is held by NativePlatformBridge.
     */
    private static void showRationaleWindow(final String permission, final Localizations localizations) {
        final Activity activity = UnityPlayer.currentActivity;
        final boolean toSettings = permission == null;
        // Shown as a long toast only when the dialog is cancelled, such as by a back press;
        // pressing OK does not show it.
        final String canceledToast = toSettings ? localizations.rationaleSettingsCanceledToast : localizations.rationaleCanceledToast;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(localizations.rationaleHeader)
                .setMessage(toSettings ? localizations.rationaleSettingsDescription : localizations.rationaleDescription)
                .setPositiveButton(toSettings ? localizations.rationaleSettingsOkButton : localizations.rationaleOkButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (toSettings) {
                            // Opens this app's details page, where the user can grant the
                            // permission by hand.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse("package:" + activity.getPackageName()));
                            activity.startActivityForResult(intent, OPEN_APPLICATION_SETTINGS_REQUEST_CODE);
                        } else {
                            // Asks again with the same request code, so the answer returns to
                            // onRequestPermissionsResult. The flag is not reset here.
                            ActivityCompat.requestPermissions(activity, new String[] { permission }, REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        Toast.makeText(activity, canceledToast, Toast.LENGTH_LONG).show();
                    }
                });
        NativePlatformBridge.removeAlertDialog();
        // show() builds and displays the dialog and returns it; that reference replaces the one
        // stored in the bridge.
        NativePlatformBridge.alertDialog = builder.show();
    }

    /**
     * The header is shared by both dialogs. Fields without "Settings" in their name serve the
     * explain-and-retry dialog, and those with it serve the settings dialog.
     */
    static class Localizations {
        String rationaleHeader;
        String rationaleDescription;
        String rationaleOkButton;
        String rationaleCanceledToast;
        String rationaleSettingsDescription;
        String rationaleSettingsOkButton;
        String rationaleSettingsCanceledToast;

        /**
         * Takes arguments in the same order as requestPermission and stores each value as given,
         * null included.
         */
        Localizations(String rationaleHeader, String rationaleDescription, String rationaleOkButton, String rationaleCanceledToast, String rationaleSettingsDescription, String rationaleSettingsOkButton, String rationaleSettingsCanceledToast) {
            this.rationaleHeader = rationaleHeader;
            this.rationaleDescription = rationaleDescription;
            this.rationaleOkButton = rationaleOkButton;
            this.rationaleCanceledToast = rationaleCanceledToast;
            this.rationaleSettingsDescription = rationaleSettingsDescription;
            this.rationaleSettingsOkButton = rationaleSettingsOkButton;
            this.rationaleSettingsCanceledToast = rationaleSettingsCanceledToast;
        }

    }

}
