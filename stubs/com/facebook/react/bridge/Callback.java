// Stand-in for React Native's Callback (see README: React Native stand-in): a JS function.
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
