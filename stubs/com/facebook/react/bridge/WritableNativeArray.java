// Stand-in for React Native's WritableNativeArray (see README: React Native stand-in): a plain list
// of JS values.
package com.facebook.react.bridge;

import java.util.ArrayList;

public class WritableNativeArray implements WritableArray {
    private final ArrayList<Object> values = new ArrayList<>();

    static Object toJava(Object value) {
        if (value instanceof ReadableMap) {
            return ((ReadableMap) value).toHashMap();
        }
        if (value instanceof ReadableArray) {
            return ((ReadableArray) value).toArrayList();
        }
        return value;
    }

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public ReadableMap getMap(int index) {
        return (ReadableMap) values.get(index);
    }

    /**
     * Any ReadableMap is kept here, unlike React Native, which rejects a map that is not a native
     * one.
     */
    @Override
    public void pushMap(ReadableMap value) {
        values.add(value);
    }

    @Override
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> list = new ArrayList<>();
        for (Object value : values) {
            list.add(toJava(value));
        }
        return list;
    }
}
