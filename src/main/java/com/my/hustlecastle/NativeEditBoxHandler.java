/*
 * Answers two questions for the game: whether an edit box is on screen, found by walking the
 * running activity's content view, and what state the keyboard is in, sent to Unity as one
 * semicolon-separated message.
 */
package com.my.hustlecastle;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.unity3d.player.UnityPlayer;

/** Native edit boxes shown over the game, and the keyboard state that Unity hears of. */
public class NativeEditBoxHandler {

    /** True while the running activity's content view holds an EditText. */
    public static boolean containsAnyEditBox() {
        return HustleCastleActivity.instance != null
                && containsEditText(HustleCastleActivity.instance.findViewById(android.R.id.content));
    }

    /**
     * Depth-first search that stops at the first EditText; a view that is neither an EditText nor
     * a group yields false.
     */
    private static boolean containsEditText(View view) {
        if (view instanceof EditText) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (containsEditText(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Sends "opened;left;width;height" to MainObject.KeyboardStateChanged. */
    public static void sendKeyboardStateToUnity(boolean closed) {
        // Passing closed forces 0 even while the keyboard is open, and the size fields are always
        // sent, giving a message such as "1;0.0;320.0;170.0".
        int opened = !closed && KeyboardController.isKeyboardOpened() ? 1 : 0;
        UnityPlayer.UnitySendMessage("MainObject", "KeyboardStateChanged", opened + ";"
                + KeyboardController.getCurrentKeyboardLeft() + ";"
                + KeyboardController.getCurrentKeyboardWidth() + ";"
                + KeyboardController.getCurrentKeyboardHeight());
    }
}
