/*
 * Tests start the activity through these helpers and read what it sent out from Robolectric's log.
 * Messages for Unity and calls to Play Games are kept there under their own tags.
 */
package com.my.hustlecastle;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/** The hosts' side in tests: starts the activity as Android does and reads what Unity and Play Games were given. */
final class Game {
    private Game() {}

    static ActivityController<HustleCastleActivity> start() {
        // setup takes the activity through create, start and resume, and idle then runs whatever
        // those steps posted to the main thread.
        ActivityController<HustleCastleActivity> controller = Robolectric.buildActivity(HustleCastleActivity.class).setup();
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Messages that the game received, as "Object.Method: text". */
    static List<String> unity() {
        return log("Unity");
    }

    /** Calls that the Play Games stand-in was given. */
    static List<String> playGames() {
        return log("PlayGames");
    }

    private static List<String> log(String tag) {
        // Messages keep the order in which they were logged.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }
}
