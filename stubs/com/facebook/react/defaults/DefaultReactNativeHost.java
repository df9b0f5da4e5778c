// Stand-in for React Native's DefaultReactNativeHost (see README: React Native stand-in).
package com.facebook.react.defaults;

import android.app.Application;

import com.facebook.react.ReactNativeHost;

public abstract class DefaultReactNativeHost extends ReactNativeHost {
    protected DefaultReactNativeHost(Application application) {
        super(application);
    }

    protected abstract boolean isNewArchEnabled();

    protected abstract Boolean isHermesEnabled();
}
