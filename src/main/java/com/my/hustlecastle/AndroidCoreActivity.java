/*
 * Base Unity activity that wires platform services into the activity lifecycle. onCreate stores
 * the running activity in the static instance and creates the in-app update manager. It then
 * forwards any launcher shortcut to Unity's MainObject.ShortcutPressed, initializes
 * GmsAuthorization and display cutout handling, and keeps the window in immersive fullscreen by
 * reapplying flags on focus gain or when fullscreen is lost. applicationActive is true between
 * onStart and onStop. The in-app update path runs from startInAppUpdate and again on each
 * onResume; any update failure sets doNotUseAppUpdateManager, which turns both paths off for the
 * rest of this activity instance.
 */
package com.my.hustlecastle;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public abstract class AndroidCoreActivity extends UnityPlayerActivity {

    private static final String TAG = AndroidCoreActivity.class.getSimpleName();

    /**
     * Set in onCreate and read by setFlagsToHideNavigationBar and by the cutout helper setup. It
     * is null until the first onCreate and is replaced by each new activity instance.
     */
    public static AndroidCoreActivity instance;
    /**
     * Static, so it reflects the last start or stop seen by any instance of this activity.
     */
    private static boolean applicationActive = false;
    private AppUpdateManager appUpdateManager;

    /**
     * Matched in onActivityResult to recognise results of the update flow started from onResume or
     * startInAppUpdate.
     */
    static final int REQUEST_CODE_IMMEDIATE_UPDATE = 124453;

    /**
     * Once true, both update paths return immediately. Only failToInAppUpdate sets it.
     */
    private boolean doNotUseAppUpdateManager = false;

    /**
     * Intent extra key read in onCreate and onNewIntent; its value is sent to Unity unchanged.
     */
    static String SHORTCUT_ACTION = "SHORTCUT_ACTION";

    public static boolean isApplicationActive() {
        return applicationActive;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before the calls below, because DisplayCutoutHelper.init receives instance
        // rather than this.
        instance = this;

        appUpdateManager = AppUpdateManagerFactory.create(UnityPlayer.currentActivity.getApplicationContext());
        doNotUseAppUpdateManager = false;

        // Null when the activity was launched without a shortcut; in that case Unity gets no
        // message.
        String shortcut = getIntent().getStringExtra(SHORTCUT_ACTION);

        if (shortcut != null) {
            UnityPlayer.UnitySendMessage("MainObject", "ShortcutPressed", shortcut);
        }

        GmsAuthorization.instance.onCreate();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        // The listener fires on every system UI visibility change, including those caused by
        // setFlagsToHideNavigationBar itself. When the new value still has FULLSCREEN set it does
        // nothing, so reapplying the flags does not loop.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Detect when we leave fullscreen mode, to set fullscreen mode again.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    setFlagsToHideNavigationBar();
                }
            }
        });

        DisplayCutoutHelper.getInstance().init(instance);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        try {
            // Exceptions from hiding the keyboard are ignored so that a restart is never
            // interrupted.
            KeyboardController.tryHideKeyboard();
        }catch (Exception ignored){}
    }

    @Override
    protected void onStart() {
        super.onStart();
        applicationActive = true;
    }

    @Override
    protected void onPause() {
        // The keyboard and any native alert dialog are removed before super.onPause, while the
        // activity is still fully resumed.
        try {
            KeyboardController.tryHideKeyboard();
        }catch (Exception ignored){}
        NativePlatformBridge.removeAlertDialog();

        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        applicationActive = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // After any update failure, resume skips the update check entirely.
        if(doNotUseAppUpdateManager) {
            Log.d(TAG, "INAPP_UPDATE AppUpdateManager disabled");
            return;
        }

        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                // Only an immediate update that was already started and then interrupted, for
                // example by leaving the app, is resumed here. New updates start only through
                // startInAppUpdate.
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    try {
                        appUpdateManager.startUpdateFlowForResult(appUpdateInfo,
                                AppUpdateType.IMMEDIATE,
                                UnityPlayer.currentActivity,
                                REQUEST_CODE_IMMEDIATE_UPDATE);
                        Log.d(TAG, "INAPP_UPDATE update resumed");
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                        failToInAppUpdate(e.getMessage());
                    }
                }
            }
        });

        // A failed lookup disables the update manager for this activity instance.
        appUpdateInfoTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                exception.printStackTrace();
                failToInAppUpdate(exception.getMessage());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwarded first for every result, so GmsAuthorization sees every request code, including
        // the update one.
        GmsAuthorization.instance.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_IMMEDIATE_UPDATE) {
            // RESULT_OK needs no action. A user cancel is only logged and leaves updates enabled,
            // while any other code disables them.
            if (resultCode != RESULT_OK) {
                if(resultCode == RESULT_CANCELED) {
                    Log.d(TAG, "INAPP_UPDATE Update canceled");
                }else {
                    failToInAppUpdate("Update flow failed! Result code: " + resultCode);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded after the platform handling, so Permissions receives every result.
        Permissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handles shortcuts chosen while the activity already exists. getIntent() is not replaced
        // here, so it still returns the launch intent.
        String shortcut = intent.getStringExtra(SHORTCUT_ACTION);
        if (shortcut != null) {
            UnityPlayer.UnitySendMessage("MainObject", "ShortcutPressed", shortcut);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Gaining focus, for example after a dialog closes, reapplies immersive mode; losing
            // focus changes nothing.
            setFlagsToHideNavigationBar();
        }
    }

    public void setFlagsToHideNavigationBar() {
        // Works on instance rather than this, and does nothing before onCreate has set it.
        if (instance != null) {
            View decorView = instance.getWindow().getDecorView();
            try {
                // IMMERSIVE_STICKY lets the bars appear briefly on a swipe and then hide again.
                // The LAYOUT flags lay content out as if the bars were hidden, so it does not
                // resize when they show.
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }catch (Exception exception){
                Log.d("exception", exception.getMessage() == null ? "null" : exception.getMessage());
            }
        }
    }

    /**
     * Starts an immediate update only when the lookup reports UPDATE_AVAILABLE and immediate
     * updates are allowed; otherwise it only logs. The outcome arrives in onActivityResult under
     * REQUEST_CODE_IMMEDIATE_UPDATE.
     */
    public void startInAppUpdate() {
        if(doNotUseAppUpdateManager) {
            Log.d(TAG, "INAPP_UPDATE AppUpdateManager disabled");
            return;
        }

        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                        && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    try {
                        appUpdateManager.startUpdateFlowForResult(appUpdateInfo,
                                AppUpdateType.IMMEDIATE,
                                UnityPlayer.currentActivity,
                                REQUEST_CODE_IMMEDIATE_UPDATE);
                        Log.d(TAG, "INAPP_UPDATE update started");
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                        failToInAppUpdate(e.getMessage());
                    }
                } else {
                    Log.d(TAG, "INAPP_UPDATE appUpdateInfo is not available or allowed");
                }
            }
        });

        appUpdateInfoTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                exception.printStackTrace();
                failToInAppUpdate(exception.getMessage());
            }
        });
    }

    /**
     * Logs the reason and sets doNotUseAppUpdateManager. The flag belongs to this instance and is
     * never cleared, so updates stay off until a new activity instance is created.
     */
    private void failToInAppUpdate(String errorMessage) {
        Log.d(TAG, "INAPP_UPDATE failToInAppUpdate: " + errorMessage);
        doNotUseAppUpdateManager = true;
    }
}
