/*
 * A Robolectric shadow: once a test's configuration lists it among its shadows, every availability
 * check reports SUCCESS, whatever the context and minimum APK version.
 */
package com.my.hustlecastle;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtilLight;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Gives the test device Play services, which Robolectric's device lacks. */
@Implements(GooglePlayServicesUtilLight.class)
public class PlayServicesOnDevice {
    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return ConnectionResult.SUCCESS;
    }
}
