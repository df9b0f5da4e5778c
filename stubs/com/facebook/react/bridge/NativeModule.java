// Stand-in for React Native's NativeModule (see README: React Native stand-in).
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
