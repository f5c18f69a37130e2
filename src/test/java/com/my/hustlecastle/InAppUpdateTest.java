/*
 * Drives the activity's in-app update flow against the Play Core library's FakeAppUpdateManager.
 * It checks what is logged under the AndroidCoreActivity tag when an update is available, not
 * allowed, cancelled or failed.
 */
package com.my.hustlecastle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = InAppUpdateTest.PlayStoreWithUpdates.class)
public class InAppUpdateTest {
    /**
     * Static because the shadow's static factory stores each fake it makes here; the tests use it
     * only after start() has run.
     */
    private static FakeAppUpdateManager manager;

    /** A device whose Play Store hands out the library's fake update manager. */
    @Implements(AppUpdateManagerFactory.class)
    public static class PlayStoreWithUpdates {
        @Implementation
        protected static AppUpdateManager create(Context context) {
            // Stores the new fake and returns it in one expression, so the test drives the same
            // instance the factory handed out.
            return manager = new FakeAppUpdateManager(context);
        }
    }

    private ActivityController<HustleCastleActivity> controller;
    private HustleCastleActivity activity;

    @Before
    public void start() {
        controller = Game.start();
        activity = controller.get();
    }

    private void startUpdate() {
        // Idling lets the fake's task listeners run before anything is asserted.
        activity.startInAppUpdate();
        Game.idle();
    }

    private static long logged(String message) {
        // Counts exact matches only, so a message logged twice counts as 2.
        return ShadowLog.getLogsForTag("AndroidCoreActivity").stream().filter(item -> item.msg.equals(message)).count();
    }

    @Test
    public void availableImmediateUpdateStartsAndResumes() {
        // Version 2 with immediate updates allowed makes the immediate flow visible and logs one
        // start.
        manager.setUpdateAvailable(2, AppUpdateType.IMMEDIATE);
        startUpdate();
        assertTrue(manager.isImmediateFlowVisible());
        assertEquals(1, logged("INAPP_UPDATE update started"));

        manager.userAcceptsUpdate();
        manager.downloadStarts();
        // After the user accepts and the download begins, a pause and resume logs that the update
        // was resumed.
        controller.pause().resume();
        Game.idle();
        assertEquals(1, logged("INAPP_UPDATE update resumed"));
    }

    @Test
    public void updateThatIsNotAllowedImmediatelyIsNotStarted() {
        // Only a flexible update is allowed here, so nothing starts.
        manager.setUpdateAvailable(2, AppUpdateType.FLEXIBLE);
        startUpdate();
        assertFalse(manager.isImmediateFlowVisible());
        assertEquals(1, logged("INAPP_UPDATE appUpdateInfo is not available or allowed"));
    }

    @Test
    public void cancelledUpdateKeepsUpdatesOnAndFailedOneTurnsThemOff() {
        manager.setUpdateAvailable(2, AppUpdateType.IMMEDIATE);
        // A cancelled result on the immediate-update request leaves updates on, and the next check
        // still starts one.
        activity.onActivityResult(AndroidCoreActivity.REQUEST_CODE_IMMEDIATE_UPDATE, Activity.RESULT_CANCELED, null);
        startUpdate();
        assertEquals(1, logged("INAPP_UPDATE update started"));

        // Result 1, which is Activity.RESULT_FIRST_USER, counts as a failure: updates are turned
        // off, the start count stays at 1 and "disabled" is logged once.
        activity.onActivityResult(AndroidCoreActivity.REQUEST_CODE_IMMEDIATE_UPDATE, 1, null);
        startUpdate();
        assertEquals(1, logged("INAPP_UPDATE update started"));
        assertEquals(1, logged("INAPP_UPDATE AppUpdateManager disabled"));
    }
}
