package com.norriria.common.event;

import java.util.HashMap;
import java.util.Map;

/**
 * An event of a named type with values sent between the SDK's screens.
 */
public class BusEvent {
    private final String type;
    private final Map<String, Object> values = new HashMap<>();

    public BusEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }
}
