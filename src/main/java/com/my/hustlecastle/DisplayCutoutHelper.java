/*
 * On API 28 and later, lets the activity window draw into the short-edge display cutout and
 * forwards the cutout's safe insets to Unity as a "horizontal;top;bottom" string. It sends this to
 * the DisplayCutoutChanged method of "MainObject". A window-insets listener feeds processInsets,
 * which reduces the cutout to one horizontal value plus top and bottom, and setNewValue caches
 * them in three fields. A message goes out only when the triple changes. requestInsets resends the
 * cached triple on demand. The single instance is created on first getInstance, and init must be
 * called with the activity to install the listener.
 */
package com.my.hustlecastle;

import android.os.Build;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

class DisplayCutoutHelper {
    private static final String TAG = "DisplayCutoutHelper";

    /**
     * Last values sent to Unity, starting at 0, so a device without a cutout never triggers a
     * listener message, while requestInsets sends "0;0;0".
     */
    private int _lastHorizontalValue = 0;
    private int _lastTopValue = 0;
    private int _lastBottomValue = 0;

    /**
     * Created on the first getInstance call and then reused, so init and requestInsets share the
     * same cached values.
     */
    private static DisplayCutoutHelper _instance;

    static DisplayCutoutHelper getInstance() {
        if(_instance != null) {
            return _instance;
        }

        return _instance = new DisplayCutoutHelper();
    }

    /**
     * Sends the cached values even when nothing changed; before any inset pass has run this is
     * "0;0;0".
     */
    public static void requestInsets() {
        getInstance().sendMessageToUnity();
    }

    void init(final AndroidCoreActivity activityInstance) {
        // DisplayCutout and the cutout layout mode exist only from API 28, so older devices get no
        // listener and the cached values stay 0.
        if (Build.VERSION.SDK_INT < 28) {
            return;
        }

        // Short-edges mode lets content extend into the cutout on the short edges, which is why
        // the safe insets must be reported.
        activityInstance.getWindow().getAttributes().layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;

        activityInstance.getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                Log.d(TAG, "onApplyWindowInsets");
                processInsets(insets);
                // Handing the insets on to the decor view's own handling keeps its default inset
                // behaviour, which the listener would otherwise replace.
                return activityInstance.getWindow().getDecorView().onApplyWindowInsets(insets);
            }
        });

        // Triggers an initial inset pass so the values are computed without waiting for a later
        // layout change.
        activityInstance.getWindow().getDecorView().requestApplyInsets();
    }

    private void processInsets(WindowInsets insets) {
        DisplayCutout displayCutout = insets.getDisplayCutout();
        if (displayCutout == null) {
            Log.d(TAG, "ProcessInsets no cutout");
            setNewValue(0, 0, 0);
            return;
        }

        Log.d(TAG, "ProcessInsets: " + displayCutout.toString());
        // Left and right collapse into one value for both sides, e.g. left 0 and right 80 give
        // horizontal 80.
        setNewValue(Math.max(displayCutout.getSafeInsetLeft(), displayCutout.getSafeInsetRight()),
                displayCutout.getSafeInsetTop(),
                displayCutout.getSafeInsetBottom());
    }

    private void setNewValue(int horizontal, int top, int bottom) {

        // An unchanged triple sends nothing, so repeated inset passes do not repeat the same
        // message to Unity.
        if (_lastHorizontalValue == horizontal &&
                _lastTopValue == top &&
                _lastBottomValue == bottom) {

            Log.d(TAG, "SetNewValue: no changes");
            return;
        }

        Log.d(TAG, "SetNewValue: " + horizontal + " " + top + " " + bottom);
        _lastHorizontalValue = horizontal;
        _lastTopValue = top;
        _lastBottomValue = bottom;

        sendMessageToUnity();
    }

    private void sendMessageToUnity() {
        try
        {
            // E.g. horizontal 80, top 0, bottom 0 is sent as "80;0;0".
            String result = _lastHorizontalValue + ";" + _lastTopValue + ";" + _lastBottomValue;
            UnityPlayer.UnitySendMessage("MainObject", "DisplayCutoutChanged", result);
        }
        catch(Exception ex)
        {
            // Failures are only logged, so an error from the Unity bridge does not propagate into
            // the insets listener or requestInsets.
            Log.w(TAG, "SetNewValue: exception in UnitySendMessage: " + ex);
        }
    }
}
