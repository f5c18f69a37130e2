/*
 * Checks the keyboard controller on a started activity with one EditText added to its content
 * view. Each test reads the last KeyboardStateChanged message Unity received, and shrinks the
 * display to move the visible frame.
 */
package com.my.hustlecastle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {
    private HustleCastleActivity activity;
    private EditText edit;

    @Before
    public void startWithAnEditBox() {
        activity = Game.start().get();
        edit = new EditText(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(edit);
    }

    private static String lastKeyboardState() {
        List<String> messages = Game.unity();
        String last = messages.get(messages.size() - 1);
        // Fails with the message itself when the last Unity message is not a keyboard state, then
        // returns only the text after the prefix.
        assertTrue(last, last.startsWith("MainObject.KeyboardStateChanged: "));
        return last.substring("MainObject.KeyboardStateChanged: ".length());
    }

    private void resizeVisibleFrame(int height) {
        // A shorter display moves the bottom of the visible frame up, and the relayout makes the
        // size listener measure again.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(height);
        activity.findViewById(android.R.id.content).requestLayout();
        Game.idle();
    }

    @Test
    public void keyboardOpensAndClosesForUnity() {
        KeyboardController.showKeyboard(edit);
        Game.idle();
        assertTrue(edit.isFocused());
        assertTrue(KeyboardController.isKeyboardOpened());
        // The payload is opened 1, left 0, width 320 and height 0, since the frame has not been
        // resized yet.
        assertEquals("1;0.0;320.0;0.0", lastKeyboardState());

        KeyboardController.hideKeyboard(edit);
        Game.idle();
        assertFalse(KeyboardController.isKeyboardOpened());
        assertEquals("0;0.0;320.0;0.0", lastKeyboardState());

        KeyboardController.showKeyboard(edit);
        Game.idle();
        // A close by back press reports to Unity at once, without idling.
        KeyboardController.hideKeyboardByBackPressed();
        assertEquals("0;0.0;320.0;0.0", lastKeyboardState());
    }

    @Test
    public void tryHideKeyboardNeedsAnEditBoxAndATrackedView() {
        KeyboardController.hideKeyboardByBackPressed();
        int sent = Game.unity().size();
        // With the keyboard already closed, tryHideKeyboard sends nothing.
        KeyboardController.tryHideKeyboard();
        Game.idle();
        assertEquals(sent, Game.unity().size());

        ((ViewGroup) activity.findViewById(android.R.id.content)).removeView(edit);
        // Once the edit box is detached, neither showKeyboard nor tryHideKeyboard sends a message.
        KeyboardController.showKeyboard(edit);
        KeyboardController.tryHideKeyboard();
        Game.idle();
        assertEquals(sent, Game.unity().size());
    }

    @Test
    public void navigationBarIsHiddenAgainAfterAClose() {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(0);
        KeyboardController.hideKeyboard(edit);
        Game.idle();
        assertEquals(0, decor.getSystemUiVisibility());
        // The navigation bar is hidden again by the time the main looper has advanced 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
    }

    @Test
    public void keyboardSizeIsTrackedUntilDestroy() {
        KeyboardController.showKeyboard(edit);
        resizeVisibleFrame(300);
        // The root keeps its height while the frame's bottom drops to 300, and the difference
        // between them is 170.
        assertEquals(170f, KeyboardController.getCurrentKeyboardHeight(), 0f);
        assertEquals(320f, KeyboardController.getCurrentKeyboardWidth(), 0f);
        assertEquals("1;0.0;320.0;170.0", lastKeyboardState());

        KeyboardController.destroy();
        // After destroy the listener no longer runs, so the last size stays.
        resizeVisibleFrame(200);
        assertEquals(170f, KeyboardController.getCurrentKeyboardHeight(), 0f);
    }
}
