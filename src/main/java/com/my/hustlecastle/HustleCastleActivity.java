/*
 * Adds keyboard-size tracking to the core activity. Tracking starts on the content view after
 * super.onCreate and is stopped before super.onDestroy runs.
 */
package com.my.hustlecastle;

import android.os.Bundle;

/** Launcher activity: the core activity plus keyboard-size tracking on its content view. */
public class HustleCastleActivity extends AndroidCoreActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KeyboardController.initialize(findViewById(android.R.id.content));
    }

    @Override
    protected void onDestroy() {
        KeyboardController.destroy();
        super.onDestroy();
    }
}
