/*
 * Initializes the Play Games SDK after the base application setup has run.
 */
package com.my.hustlecastle;

import com.google.android.gms.games.PlayGamesSdk;

public class AmericanDadApplication extends AndroidCoreApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        PlayGamesSdk.initialize(this);
    }
}
