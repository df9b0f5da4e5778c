/*
 * Carries a selection from native code to JavaScript. The constructor records the view tag and the
 * chosen position. dispatch sends both under the name topSelect, as a map with the single key
 * position.
 */
package com.quanenix.maxtechpro;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * Tells JavaScript which item of the picker's full list was selected, as {position}.
 */
public class SearchPickerItemSelectEvent extends Event<SearchPickerItemSelectEvent> {
    public static final String EVENT_NAME = "topSelect";

    private final int position;

    public SearchPickerItemSelectEvent(int viewId, int position) {
        super(viewId);
        this.position = position;
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        WritableMap eventData = Arguments.createMap();
        eventData.putInt("position", position);
        // getViewTag returns the viewId given to the constructor, so the event is delivered to the
        // view that raised it.
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), eventData);
    }
}
