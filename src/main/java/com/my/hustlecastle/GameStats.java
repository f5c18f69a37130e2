package com.my.hustlecastle;

import android.util.Log;

import com.google.android.gms.games.GameStatsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.playergameevent.PlayerGameEvent;
import com.unity3d.player.UnityPlayer;

import org.apache.commons.lang3.exception.ExceptionUtils;

/** Parses a "|"-separated list of "key:value" properties and pushes it to Play Games
 *  {@code GameStatsClient.recordEvent}, returning whether anything was recorded. */
public final class GameStats {

    private static final String TAG = GameStats.class.getName();

    /**
     * String.split takes a regex; an unescaped "|" would split between every character.
     */
    private static final String PROPERTY_SEPARATOR = "\\|";
    private static final String KEY_VALUE_SEPARATOR = ":";

    private GameStats() {}

    private static String origin(String method) {
        return "[GameStats][GameStats." + method + "] ";
    }

    /** Replaces "|" with ", " for readable log output. */
    private static String forLog(String properties) {
        return properties == null ? "" : properties.replace("|", ", ");
    }

    /** Client bound to the current Unity activity (fetched anew on each call). */
    private static GameStatsClient gameStatsClient() {
        // Requires UnityPlayer.currentActivity to be set when called.
        return PlayGames.getGameStatsClient(UnityPlayer.currentActivity);
    }

    /**
     * Returns false for an empty name, when not authorized, when no property is usable, or on any
     * exception.
     */
    public static boolean recordEvent(String eventName, String properties) {
        if (eventName == null || eventName.isEmpty()) {
            Log.e(TAG, origin("recordEvent") + "empty event name");
            return false;
        }
        if (!GmsAuthorization.isAuthorized()) {
            // Not signed in or manually logged out: skip recording.
            Log.i(TAG, origin("recordEvent") + "eventName=" + eventName
                    + " skipped, not signed in to Play Games");
            return false;
        }
        try {
            PlayerGameEvent.Builder builder = new PlayerGameEvent.Builder(eventName);
            int addedProperties = addProperties(builder, eventName, properties);
            if (addedProperties == 0) {
                // An event with no usable properties is dropped.
                Log.e(TAG, origin("recordEvent") + "eventName=" + eventName
                        + " has no usable properties, not recorded");
                return false;
            }

            // The returned task is not waited on; true means the event was submitted, not that it
            // was stored.
            gameStatsClient().recordEvent(builder.build());
            Log.i(TAG, origin("recordEvent") + "eventName=" + eventName + ", " + forLog(properties));
            return true;
        } catch (Exception e) {
            Log.e(TAG, origin("recordEvent") + "eventName=" + eventName + " failed: "
                    + ExceptionUtils.getMessage(e));
            return false;
        }
    }

    /** Adds the {@code "key:value"} items of {@code properties} (split on {@code "|"}) to {@code builder}
     *  as long properties, returning how many were added. Malformed items and invalid values
     *  are logged and skipped rather than aborting the whole call. */
    private static int addProperties(PlayerGameEvent.Builder builder, String eventName, String properties) {
        if (properties == null || properties.isEmpty()) {
            return 0;
        }
        int added = 0;
        // An empty item, as in "a:1||b:2", comes out as "" and is logged as malformed.
        for (String property : properties.split(PROPERTY_SEPARATOR)) {
            // Only the first two parts are used: "a:1:2" records a=1. "a:" loses its trailing
            // empty part and is treated as malformed.
            String[] parts = property.split(KEY_VALUE_SEPARATOR);
            if (parts.length < 2) {
                Log.e(TAG, origin("addProperties") + "eventName=" + eventName
                        + " malformed property '" + property + "'");
                continue;
            }

            try {
                // Long.parseLong accepts no spaces, so "a: 1" is skipped as non-numeric.
                builder.addProperty(parts[0], Long.parseLong(parts[1]));
                added++;
            } catch (NumberFormatException e) {
                // Only numeric values are accepted; skip anything else.
                Log.e(TAG, origin("addProperties") + "eventName=" + eventName
                        + " non-numeric property '" + property + "'");
            }
        }
        return added;
    }

    public static boolean requestEventsUpload() {
        if (!GmsAuthorization.isAuthorized()) {
            // Not signed in or manually logged out: nothing to upload.
            Log.i(TAG, origin("requestEventsUpload") + "skipped, not signed in to Play Games");
            return false;
        }
        // The upload request runs on a background thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    gameStatsClient().requestEventsUpload();
                    Log.i(TAG, origin("requestEventsUpload") + "submitted");
                } catch (Exception e) {
                    Log.e(TAG, origin("requestEventsUpload") + "failed: " + ExceptionUtils.getMessage(e));
                }
            }
        }.start();
        return true;
    }
}
