// Stand-in for React Native's map sent to JS (its native-backed map can't load on the JVM):
// the put/get calls modules make, kept in insertion order.
package com.facebook.react.bridge;

import java.util.LinkedHashMap;
import java.util.Map;

public class WritableMap {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void putBoolean(String key, boolean value) { values.put(key, value); }

    public void putString(String key, String value) { values.put(key, value); }

    public void putInt(String key, int value) { values.put(key, value); }

    public void putNull(String key) { values.put(key, null); }

    public boolean getBoolean(String key) { return (Boolean) values.get(key); }

    public String getString(String key) { return (String) values.get(key); }

    public Map<String, Object> toHashMap() { return new LinkedHashMap<>(values); }

    @Override
    public String toString() { return values.toString(); }
}
