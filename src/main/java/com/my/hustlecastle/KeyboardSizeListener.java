/*
 * Registers itself for global layouts when built and stays registered until destroy. On each
 * layout it measures the keyboard from the window's visible frame, and it passes left, width and
 * height on only when one of them changed.
 */
package com.my.hustlecastle;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the layouts of a view. The keyboard covers the root view below the bottom of the
 * window's visible frame; each change of that area is passed to KeyboardController.
 */
public class KeyboardSizeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View view;
    private final Rect frame = new Rect();
    /**
     * The -1 starting values make the first layout always report, since the height computed below
     * is never less than 0.
     */
    private int left = -1;
    private int width = -1;
    private int height = -1;

    public KeyboardSizeListener(View view) {
        this.view = view;
        view.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        view.getWindowVisibleDisplayFrame(frame);
        // For example, a root 1920 tall with a frame bottom of 1200 gives a height of 720, and a
        // frame reaching past the root gives 0.
        int newHeight = Math.max(0, view.getRootView().getHeight() - frame.bottom);
        if (frame.left == left && frame.width() == width && newHeight == height) {
            return;
        }
        left = frame.left;
        width = frame.width();
        height = newHeight;
        KeyboardController.onKeyboardSizeChanged(left, width, height);
    }

    public void destroy() {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
