/*
 * Gives React Native one native module, a BeaconManagerModule built on the supplied context, and
 * an empty list of view managers.
 */
package com.quanenix.maxtechpro;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Registers the beacon module with React Native; the package provides no view managers.
 */
public class BeaconManagerPackage implements ReactPackage {
    @Nonnull
    @Override
    public List<NativeModule> createNativeModules(@Nonnull ReactApplicationContext reactContext) {
        // Builds a new module on each call. The explicit NativeModule type argument makes the
        // immutable one-element list match the declared return type.
        return Collections.<NativeModule>singletonList(new BeaconManagerModule(reactContext));
    }

    @Nonnull
    @Override
    public List<ViewManager> createViewManagers(@Nonnull ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
