// Stand-in for Play Games v2 (not served): statistics whose values are unknown (-1).
package com.google.android.gms.games.stats;

/**
 * Every getter returns a fixed -1 regardless of the player.
 */
public class PlayerStats {
    public float getAverageSessionLength() { return -1; }
    public int getDaysSinceLastPlayed() { return -1; }
    public int getNumberOfPurchases() { return -1; }
    public int getNumberOfSessions() { return -1; }
    public float getSessionPercentile() { return -1; }
    public float getSpendPercentile() { return -1; }
    public float getChurnProbability() { return -1; }
    public float getSpendProbability() { return -1; }
    public float getTotalSpendNext28Days() { return -1; }
    public float getHighSpenderProbability() { return -1; }
}
