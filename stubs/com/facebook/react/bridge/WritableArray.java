// Stand-in for React Native's WritableArray (see README: React Native stand-in).
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {
    void pushMap(ReadableMap value);
}
