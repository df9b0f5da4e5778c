// Stand-in for React Native's ReactActivity (see README: React Native stand-in): starts the React
// instance and is its current activity from its first resume until it is destroyed.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.react.modules.core.PermissionAwareActivity;

public abstract class ReactActivity extends Activity implements PermissionAwareActivity {

    protected ReactInstanceManager getReactInstanceManager() {
        return ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getReactInstanceManager().hasStartedCreatingInitialContext()) {
            getReactInstanceManager().createReactContextInBackground();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getReactInstanceManager().onHostResume(this);
    }

    @Override
    protected void onDestroy() {
        getReactInstanceManager().onHostDestroy(this);
        super.onDestroy();
    }
}
