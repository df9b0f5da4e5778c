// Stand-in for React Native's ReadableMap (see README: React Native stand-in).
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {
    boolean hasKey(String name);

    boolean isNull(String name);

    boolean getBoolean(String name);

    int getInt(String name);

    double getDouble(String name);

    ReadableArray getArray(String name);

    String getString(String name);

    HashMap<String, Object> toHashMap();
}
