// Stand-in for Play Games v2 (not served): a named game event with numeric properties.
package com.google.android.gms.games.playergameevent;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builder keeps properties in insertion order, a repeated key overwriting; toString prints name
 * and properties.
 */
public class PlayerGameEvent {
    private final String name;
    private final Map<String, Long> properties;

    private PlayerGameEvent(String name, Map<String, Long> properties) {
        this.name = name;
        this.properties = properties;
    }

    @Override
    public String toString() {
        return name + " " + properties;
    }

    public static class Builder {
        private final String name;
        private final Map<String, Long> properties = new LinkedHashMap<>();

        public Builder(String name) {
            this.name = name;
        }

        public Builder addProperty(String key, long value) {
            properties.put(key, value);
            return this;
        }

        public PlayerGameEvent build() {
            return new PlayerGameEvent(name, properties);
        }
    }
}
