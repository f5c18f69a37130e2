package com.my.hustlecastle;

import android.app.Application;

/** Base application of the game; subclasses start their SDKs in onCreate after super.onCreate(). */
public class AndroidCoreApplication extends Application {
}
