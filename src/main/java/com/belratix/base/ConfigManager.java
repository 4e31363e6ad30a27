/*
 * Process-wide store of named values through which the app base, game context and server client
 * are shared; a missing name gives null.
 */
package com.belratix.base;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The one registry of named values. */
public class ConfigManager {

    private static final ConfigManager instance = new ConfigManager();

    /**
     * A ConcurrentHashMap, so threads may read and write at once, and a null name or value throws
     * NullPointerException.
     */
    private final Map<String, Object> values = new ConcurrentHashMap<String, Object>();

    public static ConfigManager instance() {
        return instance;
    }

    public Object getValue(String name) {
        return values.get(name);
    }

    public void setValue(String name, Object value) {
        values.put(name, value);
    }
}
