package com.belratix.base;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The one registry of named values ("AppBase", "GameContext", "StormApi").
 */
public class ConfigManager {

    private static final ConfigManager instance = new ConfigManager();

    private final Map<String, Object> values = Collections.synchronizedMap(new HashMap<String, Object>());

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
