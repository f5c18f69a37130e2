// Stand-in for Play Games v2 (not served): logs each event and upload request (tag "PlayGames").
package com.google.android.gms.games;

import android.util.Log;

import com.google.android.gms.games.playergameevent.PlayerGameEvent;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GameStatsClient {
    public Task<Void> recordEvent(PlayerGameEvent event) {
        Log.i("PlayGames", "recordEvent " + event);
        return Tasks.forResult(null);
    }

    public void requestEventsUpload() {
        Log.i("PlayGames", "requestEventsUpload");
    }
}
