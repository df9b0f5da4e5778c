// Stand-in for React Native's HeadlessJsTaskService (see README: React Native stand-in): starts the
// JS task that getTaskConfig names, creating the React context first when there is none.
package com.facebook.react;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;
import com.facebook.react.modules.appregistry.AppRegistry;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class HeadlessJsTaskService extends Service {
    private static final AtomicInteger lastTaskId = new AtomicInteger();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        HeadlessJsTaskConfig taskConfig = getTaskConfig(intent);
        if (taskConfig != null) {
            startTask(taskConfig);
        }
        return START_NOT_STICKY;
    }

    protected abstract HeadlessJsTaskConfig getTaskConfig(Intent intent);

    /** Context creation in this stand-in is synchronous, so the context exists once it returns. */
    protected void startTask(HeadlessJsTaskConfig taskConfig) {
        ReactInstanceManager reactInstanceManager =
                ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager();
        if (reactInstanceManager.getCurrentReactContext() == null) {
            reactInstanceManager.createReactContextInBackground();
        }
        invokeStartTask(reactInstanceManager.getCurrentReactContext(), taskConfig);
    }

    private void invokeStartTask(ReactContext reactContext, HeadlessJsTaskConfig taskConfig) {
        reactContext.getJSModule(AppRegistry.class).startHeadlessTask(
                lastTaskId.incrementAndGet(), taskConfig.getTaskKey(), taskConfig.getData());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
