// Stand-in for React Native's ReactContext (see README: React Native stand-in): the Android context
// that native modules share, joined to the JS side by its CatalystInstance.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.ref.WeakReference;

public class ReactContext extends ContextWrapper {
    private CatalystInstance catalystInstance;
    private WeakReference<Activity> currentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    public void initializeWithInstance(CatalystInstance catalystInstance) {
        this.catalystInstance = catalystInstance;
    }

    public CatalystInstance getCatalystInstance() {
        return catalystInstance;
    }

    public boolean hasActiveCatalystInstance() {
        return catalystInstance != null;
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        return catalystInstance.getJSModule(jsInterface);
    }

    public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        return catalystInstance.getNativeModule(nativeModuleInterface);
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    public Activity getCurrentActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }

    /** This stand-in forwards no activity results or new intents: no job here uses them. */
    public void addActivityEventListener(ActivityEventListener listener) {
    }
}
