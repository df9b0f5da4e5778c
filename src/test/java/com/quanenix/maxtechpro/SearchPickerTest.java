/*
 * Renders the AndroidSearchPicker view through UIManager createView and updateView calls under one
 * React tag, then checks the text it shows, its colours and its popup. The popup holds a ListView
 * of rows and, for lists of 20 or more items, a search field that filters the rows. Row taps are
 * observed three ways: through the picker's shown text, the popup closing, and topSelect events
 * recorded as receiveEvent calls to JS. The reported position is the row's index in the full item
 * list, even when the list is filtered.
 */
package com.quanenix.maxtechpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Jobs 19 and 20: AndroidSearchPicker as JS renders it through the UIManager, and taps in its popup. */
@RunWith(RobolectricTestRunner.class)
public class SearchPickerTest {
    /**
     * React tag of the one picker each test renders; render() finds the view by this value as its
     * id.
     */
    private static final int TAG = 7;
    private static final int BLACK = 0xFF000000;
    /**
     * ARGB colours: the picker's enabled and disabled text colours; header rows are also drawn in
     * GREY.
     */
    private static final int GREY = 0xFF999999;
    private Activity activity;

    @Before
    public void startApp() throws Exception {
        // Rendered pickers are looked up in this activity's view hierarchy.
        activity = Js.launch().get();
    }

    /** Items "Item 0" ... "Item n-1"; those in unselectable are headers, indented by 2 dp less. */
    private static List<ReadableMap> items(int count, int... unselectable) {
        List<ReadableMap> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Starts true and is cleared if i equals any listed index, so repeated indices change
            // nothing; for items(3, 0), item 0 gets indentation 8 and selectable false, and items
            // 1 and 2 get 10 and true.
            boolean selectable = true;
            for (int u : unselectable) {
                selectable &= u != i;
            }
            items.add(Js.map("text", "Item " + i, "indentation", selectable ? 10 : 8, "selectable", selectable));
        }
        return items;
    }

    private SearchPicker render(Object... props) {
        // The tag is passed as a double because JS numbers reach native code as Double.
        Js.call("UIManager", "createView", (double) TAG, "AndroidSearchPicker", Js.map(props));
        return activity.findViewById(TAG);
    }

    private static void update(Object... props) {
        Js.call("UIManager", "updateView", (double) TAG, "AndroidSearchPicker", Js.map(props));
    }

    private static TextView shown(SearchPicker picker) {
        return picker.findViewById(R.id.text1);
    }

    private static View open(SearchPicker picker) {
        picker.performClick();
        Js.idle();
        // Taken from the latest PopupWindow Robolectric recorded, so a popup from an earlier open
        // is never returned once a new one is shown.
        return latestPopup().getContentView();
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static ListView list(View popup) {
        return popup.findViewById(R.id.list);
    }

    private static List<Object> selectEvents() {
        List<Object> events = new ArrayList<>();
        for (CatalystInstance.JSCall call : Js.catalyst().getJSCalls()) {
            // Counts only topSelect events sent to this picker's tag; the position arrives as a
            // Double, which is why assertions compare against 1.0 and 21.0.
            if (call.method.equals("receiveEvent") && (int) call.args[0] == TAG && call.args[1].equals("topSelect")) {
                events.add(((ReadableMap) call.args[2]).toHashMap().get("position"));
            }
        }
        return events;
    }

    @Test
    public void showsTheSelectedItemInTheGivenColours() {
        SearchPicker picker = render("items", items(3), "hint", "Search", "enabled", true, "textColor", BLACK,
                "disabledTextColor", GREY, "textSize", 20, "selected", 1);
        assertEquals("Item 1", shown(picker).getText().toString());
        assertEquals(BLACK, shown(picker).getCurrentTextColor());

        // Disabling the picker switches the shown text to disabledTextColor.
        update("enabled", false);
        assertEquals(GREY, shown(picker).getCurrentTextColor());
    }

    @Test
    public void aSelectionBeforeItsItemsAppliesAndNewItemsReplaceTheOld() {
        SearchPicker picker = render("selected", 2, "textColor", BLACK, "disabledTextColor", GREY);
        // selected 2 arrives before any items, so nothing is shown yet, but the index is kept for
        // later.
        assertEquals("", shown(picker).getText().toString());

        update("items", items(3));
        assertEquals("Item 2", shown(picker).getText().toString());
        update("items", List.of(Js.map("text", "A", "indentation", 0, "selectable", true),
                Js.map("text", "B", "indentation", 0, "selectable", true), Js.map("text", "C", "indentation", 0, "selectable", true)));
        // The new three-item list replaces the old one and index 2 now shows "C", so the selection
        // follows the index, not the text.
        assertEquals("C", shown(picker).getText().toString());
        update("items", List.of());
        // With no items, index 2 is out of range and the shown text becomes empty.
        assertEquals("", shown(picker).getText().toString());
    }

    @Test
    public void tappingARowSelectsItClosesThePopupAndTellsJs() {
        // 19 items with item 0 as a header: one below the search threshold, and an unselectable
        // first row.
        SearchPicker picker = render("items", items(19, 0), "textColor", BLACK, "disabledTextColor", GREY);
        View popup = open(picker);
        assertEquals("no search field below 20 items", View.GONE, popup.findViewById(R.id.edit_search).getVisibility());

        TextView header = (TextView) list(popup).getChildAt(0);
        assertEquals(GREY, header.getCurrentTextColor());
        TextView row = (TextView) list(popup).getChildAt(1);
        // Header indentation 8 against row indentation 10 gives rows 2 dp more left padding,
        // converted to pixels with Util.dpToPx.
        assertEquals(header.getPaddingLeft() + Util.dpToPx(activity, 2), row.getPaddingLeft());
        // performClick returns false when no click listener is set, which is how the header is
        // shown to ignore taps.
        assertFalse("unselectable rows ignore taps", header.performClick());

        row.performClick();
        assertEquals("Item 1", shown(picker).getText().toString());
        assertFalse(latestPopup().isShowing());
        // One tap gives exactly one select event, with the row's position 1.
        assertEquals(List.of(1.0), selectEvents());
    }

    @Test
    public void theSearchFieldFiltersAndARowIsSelectedByItsIndexInTheFullList() {
        SearchPicker picker = render("items", items(25), "hint", "Search", "textColor", BLACK, "disabledTextColor", GREY);
        View popup = open(picker);
        EditTextTrailingText search = popup.findViewById(R.id.edit_search);
        assertEquals(View.VISIBLE, search.getVisibility());
        assertEquals("Search", search.getEditText().getHint().toString());
        // The trailing text stays hidden while the search field is empty.
        assertEquals(View.INVISIBLE, search.getTrailingTextView().getVisibility());

        search.getEditText().setText("iTEM 2");
        Js.idle();
        // Matching ignores case: "iTEM 2" matches Item 2 and Item 20 to Item 24, six rows in all.
        assertEquals("Item 2, Item 20 ... Item 24", 6, list(popup).getCount());
        assertEquals(View.VISIBLE, search.getTrailingTextView().getVisibility());
        // Clicking the trailing text clears the search field, and all 25 rows return.
        search.getTrailingTextView().performClick();
        assertEquals("", search.getEditText().getText().toString());
        assertEquals(25, list(popup).getCount());

        search.getEditText().setText("item 2");
        Js.idle();
        // Filtered rows are Item 2, Item 20, Item 21 and so on, so row 2 is Item 21; both the
        // shown text and the event report 21, its index in the full list, not 2.
        list(popup).getChildAt(2).performClick();
        assertEquals("Item 21", shown(picker).getText().toString());
        assertEquals(List.of(21.0), selectEvents());
        assertEquals("the next popup starts unfiltered", 25, list(open(picker)).getCount());
    }

    @Test
    public void theSearchFieldKeepsItsTextAcrossSavedState() {
        // 20 items, the smallest count for which the search field is shown.
        View popup = open(render("items", items(20), "textColor", BLACK, "disabledTextColor", GREY));
        EditTextTrailingText search = popup.findViewById(R.id.edit_search);
        search.getEditText().setText("Item 1");
        SparseArray<Parcelable> state = new SparseArray<>();
        search.saveHierarchyState(state);

        search.getEditText().setText("");
        search.restoreHierarchyState(state);
        assertEquals("Item 1", search.getEditText().getText().toString());
    }
}
