/*
 * Tracks the soft keyboard used by native edit boxes and reports its state to Unity through
 * NativeEditBoxHandler. showKeyboard and hideKeyboard record the focused view, then post the focus
 * and input-method calls to the UI thread of HustleCastleActivity.instance. Those calls end in
 * onKeyboardOpened or onKeyboardClosed. A KeyboardSizeListener created in initialize supplies size
 * updates through onKeyboardSizeChanged, and the getters return the last stored values. All state
 * is static and shared by every caller. initialize must run before destroy.
 */
package com.my.hustlecastle;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardController {
    private static final String LOG_TAG = "NativeEditBox";

    /**
     * The view last passed to showKeyboard; any hide path sets it back to null.
     */
    private static View focus;
    private static KeyboardSizeListener keyboardSizeListener;
    /**
     * Last values from onKeyboardSizeChanged; they are 0 until the first report and are not reset
     * when the keyboard closes.
     */
    private static float keyboardLeft;
    private static float keyboardWidth;
    private static float keyboardHeight;

    /**
     * new Handler() binds to the looper of the thread that first loads this class, and the nav-bar
     * runnable runs there.
     */
    private static Handler handlerToDelayedHideNavigation = new Handler();
    private static Runnable delayedHideNavigation = new Runnable() {
        @Override
        public void run() {
            HustleCastleActivity.instance.setFlagsToHideNavigationBar();
        }
    };

    public static void initialize(View contentView)
    {
        keyboardSizeListener = new KeyboardSizeListener(contentView);
    }

    public static void destroy()
    {
        keyboardSizeListener.destroy();
    }

    public static boolean isKeyboardOpened()
    {
        // Both checks are needed because the view can lose focus without hideKeyboard being
        // called.
        return focus != null && focus.isFocused();
    }

    public static float getCurrentKeyboardLeft()
    {
        return keyboardLeft;
    }

    public static float getCurrentKeyboardWidth()
    {
        return keyboardWidth;
    }

    public static float getCurrentKeyboardHeight()
    {
        return keyboardHeight;
    }

    public static void showKeyboard(final EditText edit) {
        Log.d(LOG_TAG, "KeyboardController.showKeyboard");
        // Set synchronously on the caller's thread before the posted work runs; a null edit clears
        // it.
        focus = edit;
        HustleCastleActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (edit == null) {
                    Log.d(LOG_TAG, "KeyboardController.showKeyboard: edit == null");
                    return;
                }
                // The view is focused first so the input method has a focused target to show for.
                if (!edit.isFocused())
                    edit.requestFocus();
                InputMethodManager imm =
                        (InputMethodManager) HustleCastleActivity.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(edit, InputMethodManager.SHOW_FORCED);
                Log.d(LOG_TAG, "KeyboardController.showKeyboard success");
                // Opening is reported right after the show request, not when the keyboard actually
                // appears; sizes arrive separately through onKeyboardSizeChanged.
                KeyboardController.onKeyboardOpened();
            }
        });
    }

    public static void hideKeyboard(final View view) {
        Log.d(LOG_TAG, "KeyboardController.hideKeyboard");
        focus = null;
        HustleCastleActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (view == null) {
                    Log.d(LOG_TAG, "KeyboardController.hideKeyboard no current focus");
                    // Even with no view, the closure is reported with sendState true, so Unity is
                    // still told.
                    KeyboardController.onKeyboardClosed(true);
                    return;
                }
                view.clearFocus();
                InputMethodManager imm =
                        (InputMethodManager) HustleCastleActivity.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hiding uses the view's window token, so it acts on the window the view is
                // attached to.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                Log.d(LOG_TAG, "KeyboardController.hideKeyboard success");
                KeyboardController.onKeyboardClosed(true);
            }
        });
    }

    public static void hideKeyboardByBackPressed()
    {
        Log.d(LOG_TAG, "KeyboardController.hideKeyboardByBackPressed");
        // On a back press no input-method call is made, and with sendState false the state reaches
        // Unity only if an edit box exists.
        focus = null;
        KeyboardController.onKeyboardClosed(false);
    }

    public static void tryHideKeyboard()
    {
        // Hides only when an edit box exists and a focused view is recorded; otherwise this does
        // nothing.
        if (NativeEditBoxHandler.containsAnyEditBox() && focus != null)
            KeyboardController.hideKeyboard(focus);
    }

    public static void onKeyboardOpened() {
        Log.d(LOG_TAG, "KeyboardController.onKeyboardOpened");
        // With no edit box, opening is not reported to Unity.
        if (!NativeEditBoxHandler.containsAnyEditBox())
        {
            Log.d(LOG_TAG, "KeyboardController.onKeyboardOpened return");
            return;
        }

        NativeEditBoxHandler.sendKeyboardStateToUnity(false);
    }

    public static void onKeyboardSizeChanged(float left, float width, float height)
    {
        // Stored before the edit-box check, so the getters stay current even when nothing is
        // reported.
        keyboardLeft = left;
        keyboardWidth = width;
        keyboardHeight = height;

        Log.d(LOG_TAG, "KeyboardController.onKeyboardSizeChanged");
        if (!NativeEditBoxHandler.containsAnyEditBox())
        {
            Log.d(LOG_TAG, "KeyboardController.onKeyboardSizeChanged return");
            return;
        }

        NativeEditBoxHandler.sendKeyboardStateToUnity(false);
    }

    public static void onKeyboardClosed(boolean sendState) {
        Log.d(LOG_TAG, "KeyboardController.onKeyboardClosed");
        // sendState true forces a report; false reports only while an edit box exists, and both
        // reporting paths schedule the nav-bar hide.
        if (sendState || NativeEditBoxHandler.containsAnyEditBox())
        {
            NativeEditBoxHandler.sendKeyboardStateToUnity(sendState);
            // postDelayed does not merge repeated posts, so each reported close schedules its own
            // nav-bar hide 500 ms later.
            handlerToDelayedHideNavigation.postDelayed(delayedHideNavigation, 500);
            return;
        }
        Log.d(LOG_TAG, "KeyboardController.onKeyboardClosed return");
    }
}
