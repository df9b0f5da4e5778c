/*
 * Gives JavaScript the platform's shouldShowRequestPermissionRationale answer through a promise,
 * asked of the current activity, which must implement React Native's PermissionAwareActivity.
 */
package com.quanenix.maxtechpro;

import android.app.Activity;
import android.os.Build;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.PermissionAwareActivity;

public class PermissionManagerModule extends ReactContextBaseJavaModule {

    public PermissionManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "PermissionManager";
    }

    @ReactMethod
    public void shouldShowRequestPermissionRationale(final String permission, final Promise promise) {

        // Runtime permissions start at API 23, so earlier versions always answer false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            promise.resolve(false);
            return;
        }

        try {
            // With no activity, or one of another type, getPermissionAwareActivity throws
            // IllegalStateException, and the promise is rejected with that exception.
            PermissionAwareActivity activity = getPermissionAwareActivity();
            promise.resolve(activity.shouldShowRequestPermissionRationale(permission));
        } catch (IllegalStateException e) {
            promise.reject(e);
        }
    }

    private PermissionAwareActivity getPermissionAwareActivity() {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            throw new IllegalStateException("Permissions API no Activity");
        } else if (!(activity instanceof PermissionAwareActivity)) {
            throw new IllegalStateException("Permissions API not implementing PermissionAwareActivity");
        }
        return (PermissionAwareActivity) activity;
    }
}
