package com.quanenix.maxtechpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the JavaScript side for the tests: starts the app as Android does, calls native modules by
 * their registered names and reads what native code sent to JS.
 */
final class Js {
    private Js() {
    }

    /** Starts the launcher activity that the manifest names, which starts the React instance. */
    static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent launchIntent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> activityClass =
                Class.forName(launchIntent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activityClass, launchIntent).setup();
    }

    static ReactInstanceManager instanceManager() {
        return ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager();
    }

    static CatalystInstance catalyst() {
        return instanceManager().getCurrentReactContext().getCatalystInstance();
    }

    static void call(String module, String method, Object... args) {
        catalyst().callNativeMethod(module, method, args);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The data of each device event of that name that JS received, as plain Java values. */
    static List<Object> events(String eventName) {
        List<Object> data = new ArrayList<>();
        for (CatalystInstance.JSCall call : catalyst().getJSCalls()) {
            if (call.method.equals("emit") && call.args[0].equals(eventName)) {
                data.add(call.args[1] instanceof ReadableMap ? ((ReadableMap) call.args[1]).toHashMap() : call.args[1]);
            }
        }
        return data;
    }

    /** A JS object; numbers become doubles, lists of maps become arrays, as the bridge passes them. */
    static WritableMap map(Object... keysAndValues) {
        WritableMap map = new WritableNativeMap();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            String key = (String) keysAndValues[i];
            Object value = keysAndValues[i + 1];
            if (value == null) {
                map.putNull(key);
            } else if (value instanceof Number) {
                map.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof List) {
                WritableNativeArray array = new WritableNativeArray();
                for (Object item : (List<?>) value) {
                    array.pushMap((ReadableMap) item);
                }
                map.putArray(key, array);
            } else {
                map.putString(key, (String) value);
            }
        }
        return map;
    }

    /** A JS promise's outcome: settled is "resolve" or "reject", value what it came with. */
    static final class Result {
        String settled;
        Object value;

        PromiseImpl promise() {
            return new PromiseImpl(
                    args -> { settled = "resolve"; value = args[0]; },
                    args -> { settled = "reject"; value = ((ReadableMap) args[0]).getString("message"); });
        }
    }
}
