// Stand-in for Play Games v2 (not served): no statistics are known on this device.
package com.google.android.gms.games;

import com.google.android.gms.games.stats.PlayerStats;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayerStatsClient {
    /**
     * Ignores forceReload; the stats are always unknown.
     */
    public Task<AnnotatedData<PlayerStats>> loadPlayerStats(boolean forceReload) {
        return Tasks.forResult(new AnnotatedData<>(new PlayerStats()));
    }
}
