// Stand-in for React Native's ReactApplication (see README: React Native stand-in).
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
