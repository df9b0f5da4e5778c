// Stand-in for React Native's UIManagerModule (see README: React Native stand-in): creates views by
// their manager's name in the current activity's content, with the JS tag as the view id, and
// hands out the EventDispatcher.
package com.facebook.react.uimanager;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.events.EventDispatcher;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds each view at once and adds it straight to the current activity's content, unlike React
 * Native, whose createView also takes a root tag, queues the work and attaches children through
 * separate calls.
 */
public class UIManagerModule extends ReactContextBaseJavaModule {
    private final Map<String, ViewManager<View>> viewManagers = new LinkedHashMap<>();
    private final EventDispatcher eventDispatcher;

    @SuppressWarnings("unchecked")
    public UIManagerModule(ReactApplicationContext reactContext, List<ViewManager> viewManagerList) {
        super(reactContext);
        for (ViewManager viewManager : viewManagerList) {
            viewManagers.put(viewManager.getName(), viewManager);
        }
        eventDispatcher = new EventDispatcher(reactContext);
    }

    @Override
    public String getName() {
        return "UIManager";
    }

    public Map<String, ViewManager<View>> getViewManagers() {
        return viewManagers;
    }

    public EventDispatcher getEventDispatcher() {
        return eventDispatcher;
    }

    @ReactMethod
    public void createView(int tag, String className, ReadableMap props) {
        Activity activity = getCurrentActivity();
        ViewManager<View> viewManager = viewManagers.get(className);
        View view = viewManager.createView(new ThemedReactContext(getReactApplicationContext(), activity));
        view.setId(tag);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        viewManager.updateProperties(view, props);
    }

    @ReactMethod
    public void updateView(int tag, String className, ReadableMap props) {
        viewManagers.get(className).updateProperties(getCurrentActivity().findViewById(tag), props);
    }
}
