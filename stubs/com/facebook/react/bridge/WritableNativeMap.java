// Stand-in for React Native's WritableNativeMap (see README: React Native stand-in): a plain map of
// JS values; reading an absent key throws, as the bridge does.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Map;

public class WritableNativeMap implements WritableMap {
    private final HashMap<String, Object> values = new HashMap<>();

    private Object value(String name) {
        if (!values.containsKey(name)) {
            // An absent key throws IllegalArgumentException here, unlike React Native, which
            // throws its NoSuchKeyException.
            throw new IllegalArgumentException("No such key: " + name);
        }
        return values.get(name);
    }

    @Override
    public boolean hasKey(String name) {
        return values.containsKey(name);
    }

    @Override
    public boolean isNull(String name) {
        return value(name) == null;
    }

    @Override
    public boolean getBoolean(String name) {
        // A value of another type throws ClassCastException here, where React Native throws
        // UnexpectedNativeTypeException.
        return (Boolean) value(name);
    }

    @Override
    public int getInt(String name) {
        return ((Number) value(name)).intValue();
    }

    @Override
    public double getDouble(String name) {
        return ((Number) value(name)).doubleValue();
    }

    @Override
    public ReadableArray getArray(String name) {
        return (ReadableArray) value(name);
    }

    @Override
    public String getString(String name) {
        return (String) value(name);
    }

    @Override
    public void putNull(String key) {
        values.put(key, null);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        values.put(key, (double) value);
    }

    @Override
    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    @Override
    public void putString(String key, String value) {
        values.put(key, value);
    }

    /**
     * Any ReadableMap is stored, unlike React Native, which rejects a non-native map.
     */
    @Override
    public void putMap(String key, ReadableMap value) {
        values.put(key, value);
    }

    @Override
    public void putArray(String key, ReadableArray value) {
        values.put(key, value);
    }

    @Override
    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> hashMap = new HashMap<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            hashMap.put(entry.getKey(), WritableNativeArray.toJava(entry.getValue()));
        }
        return hashMap;
    }
}
