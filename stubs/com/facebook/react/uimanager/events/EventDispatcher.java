// Stand-in for React Native's EventDispatcher (see README: React Native stand-in): delivers view
// events to JS through RCTEventEmitter.
package com.facebook.react.uimanager.events;

import com.facebook.react.bridge.ReactContext;

public class EventDispatcher {
    private final ReactContext reactContext;

    public EventDispatcher(ReactContext reactContext) {
        this.reactContext = reactContext;
    }

    public void dispatchEvent(Event event) {
        event.dispatch(reactContext.getJSModule(RCTEventEmitter.class));
    }
}
