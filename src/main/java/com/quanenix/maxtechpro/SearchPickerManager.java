/*
 * Registers SearchPicker as the React Native view "AndroidSearchPicker" and maps its JS props onto
 * it. Props arrive one by one during an update. The selected index and the colors are only stored,
 * and onAfterUpdateTransaction applies them after the whole batch, so a selection can refer to
 * items set in the same update. User picks travel back to JS as a SearchPickerItemSelectEvent,
 * sent through a PickerEventEmitter attached to each view.
 */
package com.quanenix.maxtechpro;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.EventDispatcher;

import java.util.ArrayList;

import javax.annotation.Nonnull;

public class SearchPickerManager extends SimpleViewManager<SearchPicker> {
    private static final String REACT_CLASS = "AndroidSearchPicker";

    /**
     * One entry of the items prop: display text, whether it can be picked, and a left indentation
     * in dp added to the row padding.
     */
    static class SearchPickerItem {
        String text;
        boolean selectable;
        int indentation;
    }

    /**
     * Turns the picker's select callback into a React event tagged with the view's id, so JS
     * learns which view fired and the full-list index picked.
     */
    private static class PickerEventEmitter implements SearchPicker.OnSelectListener {
        private final SearchPicker searchPicker;
        private final EventDispatcher eventDispatcher;

        PickerEventEmitter(SearchPicker searchPicker, EventDispatcher eventDispatcher) {
            this.searchPicker = searchPicker;
            this.eventDispatcher = eventDispatcher;
        }

        @Override
        public void onItemSelected(int selectedIndex) {
            eventDispatcher.dispatchEvent(new SearchPickerItemSelectEvent(searchPicker.getId(), selectedIndex));
        }
    }

    @Nonnull
    @Override
    protected SearchPicker createViewInstance(@Nonnull ThemedReactContext reactContext) {
        return new SearchPicker(reactContext);
    }

    @ReactProp(name = "items")
    public void setItems(SearchPicker searchPicker, ReadableArray items) {
        SearchSpinnerAdapter adapter = searchPicker.getAdapter();

        // Each map is read for its text, indentation and selectable keys.
        if (items != null && items.size() > 0) {
            ArrayList<SearchPickerItem> itemList = new ArrayList<>();
            for (int idx = 0; idx < items.size(); idx++) {
                ReadableMap it = items.getMap(idx);

                SearchPickerItem item = new SearchPickerItem();
                item.text = it.getString("text");
                item.indentation = it.getInt("indentation");
                item.selectable = it.getBoolean("selectable");

                itemList.add(item);
            }

            // The first non-empty list creates the adapter. Later lists replace the contents of
            // the existing adapter, which keeps its selected index.
            if (adapter == null) {
                adapter = new SearchSpinnerAdapter(searchPicker.getContext(), itemList);
                searchPicker.setAdapter(adapter);
            } else {
                //Replace the items with a single change notification
                adapter.setNotifyOnChange(false);
                adapter.clear();
                adapter.addAll(itemList);
                adapter.setNotifyOnChange(true);
                adapter.notifyDataSetChanged();
            }
        } else {
            // An empty or missing list empties and detaches the adapter, which clears the shown
            // text. The next non-empty list then builds a new adapter that starts with no
            // selection.
            if (adapter != null) {
                adapter.clear();
                adapter.notifyDataSetChanged();
            }

            searchPicker.setAdapter(null);
        }
    }

    @ReactProp(name = "hint")
    public void setHint(SearchPicker searchPicker, String hint) {
        searchPicker.setHint(hint);
    }

    @ReactProp(name = "enabled")
    public void setEnabled(SearchPicker searchPicker, boolean enabled) {
        searchPicker.setEnabled(enabled);
    }

    @ReactProp(name = "textColor", customType = "Color")
    public void setTextColor(SearchPicker searchPicker, Integer color) {
        searchPicker.setTextColor(color);
    }

    @ReactProp(name = "disabledTextColor", customType = "Color")
    public void setDisabledTextColor(SearchPicker searchPicker, Integer color) {
        searchPicker.setDisabledTextColor(color);
    }

    @ReactProp(name = "textSize")
    public void setTextSize(SearchPicker searchPicker, float size) {
        searchPicker.setTextSize(size);
    }

    @ReactProp(name = "selected")
    public void setSelected(SearchPicker searchPicker, int selectedIndex) {
        // Only staged here; it is applied in onAfterUpdateTransaction, once items from the same
        // update are in place.
        searchPicker.setStagedSelection(selectedIndex);
    }

    /**
     * Called after all properties of an update have been set
     */
    @Override
    protected void onAfterUpdateTransaction(@Nonnull SearchPicker searchPicker) {
        super.onAfterUpdateTransaction(searchPicker);

        //Apply any pending selection change and the text colors
        searchPicker.updateStagedSelection();
        searchPicker.updateTextColors();
    }

    @Override
    protected void addEventEmitters(ThemedReactContext reactContext, SearchPicker searchPicker) {
        // Events go through the UIManagerModule's dispatcher.
        EventDispatcher eventDispatcher =
                reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher();
        searchPicker.setOnSelectListener(new PickerEventEmitter(searchPicker, eventDispatcher));
    }

    @Nonnull
    @Override
    public String getName() {
        return REACT_CLASS;
    }


}
