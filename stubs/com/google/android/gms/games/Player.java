// Stand-in for Play Games v2 (not served): a player named after the Google account.
package com.google.android.gms.games;

public class Player {
    private final String displayName;

    Player(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Built from the name's hash, unlike Play Games IDs.
     */
    public String getPlayerId() {
        return "g" + Integer.toUnsignedString(displayName.hashCode());
    }

    public String getDisplayName() {
        return displayName;
    }
}
