/*
 * Keeps at most one alert dialog in a static field; removeAlertDialog dismisses and clears it, so
 * a second call does nothing.
 */
package com.my.hustlecastle;

import android.app.AlertDialog;

/** Holds the alert dialog the app shows, so that pausing the activity can dismiss it. */
public class NativePlatformBridge {
    static AlertDialog alertDialog;

    public static void removeAlertDialog() {
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }
}
