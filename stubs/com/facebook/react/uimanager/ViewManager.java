// Stand-in for React Native's ViewManager (see README: React Native stand-in): creates its views and
// sets their JS props through the @ReactProp setters.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class ViewManager<T extends View> {

    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    protected void addEventEmitters(ThemedReactContext reactContext, T view) {
    }

    protected void onAfterUpdateTransaction(T view) {
    }

    public T createView(ThemedReactContext reactContext) {
        T view = createViewInstance(reactContext);
        addEventEmitters(reactContext, view);
        return view;
    }

    /** Sets each prop in props through its setter, with the JS value in the setter's type. */
    public void updateProperties(T view, ReadableMap props) {
        for (Method setter : getClass().getMethods()) {
            ReactProp prop = setter.getAnnotation(ReactProp.class);
            if (prop == null || !props.hasKey(prop.name())) {
                continue;
            }
            try {
                setter.invoke(this, view, propValue(props, prop.name(), setter.getParameterTypes()[1]));
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        onAfterUpdateTransaction(view);
    }

    private static Object propValue(ReadableMap props, String name, Class<?> type) {
        // A null prop passes null, unlike React Native, which gives primitive setters their
        // @ReactProp default.
        if (props.isNull(name)) {
            return null;
        } else if (type == boolean.class) {
            return props.getBoolean(name);
        } else if (type == int.class || type == Integer.class) {
            return props.getInt(name);
        } else if (type == float.class) {
            return (float) props.getDouble(name);
        } else if (type == ReadableArray.class) {
            return props.getArray(name);
        }
        // Any other parameter type gets the string, unlike React Native, which also converts
        // double and ReadableMap.
        return props.getString(name);
    }
}
