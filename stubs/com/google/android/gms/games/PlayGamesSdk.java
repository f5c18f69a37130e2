// Stand-in for Play Games v2 (not served): the SDK's start.
package com.google.android.gms.games;

import android.content.Context;
import android.util.Log;

public final class PlayGamesSdk {
    private PlayGamesSdk() {}

    public static void initialize(Context context) {
        // Only logs; initializes nothing.
        Log.i("PlayGames", "initialize");
    }
}
