/*
 * Shows the current selection as a text row and, on tap, opens a PopupWindow with a list backed by
 * a SearchSpinnerAdapter, plus a search field once the list has at least 20 items. Typing in that
 * field filters the adapter. Tapping a selectable row makes the adapter call onSelectionChanged,
 * which refreshes the text, dismisses the popup and forwards the index to the OnSelectListener.
 * Dismissal clears popupWindow and the search, so each opening builds a fresh popup. Selections
 * from outside are held by setStagedSelection and take effect only when updateStagedSelection
 * runs.
 */
package com.quanenix.maxtechpro;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SearchPicker extends LinearLayout implements
        View.OnClickListener,
        ViewTreeObserver.OnGlobalLayoutListener,
        PopupWindow.OnDismissListener,
        SearchSpinnerAdapter.OnSelectionChangedListener,
        TextWatcher {
    /**
     * Compared against the adapter's unfiltered item count, so the search field stays shown while
     * a search narrows the list.
     */
    private static final int SHOW_SEARCH_LIMIT = 20; //minimum number of items to show the search field

    private SearchSpinnerAdapter adapter;
    private PopupWindow popupWindow = null;
    private OnSelectListener selectListener;
    private TextView selectionText;
    private EditTextTrailingText searchEdit;
    private String hint;
    private Typeface trailingTextTypeface;
    /**
     * Set by updateSearchVisibility and pushed to the popup when it is built and on each layout
     * pass; the keyboard is requested only while the search field is visible.
     */
    private int popupInputMethodMode = PopupWindow.INPUT_METHOD_NOT_NEEDED;

    /**
     * These three sizes hold the results of the last updatePopupParams call, so an unchanged size
     * can be detected and the window update skipped.
     */
    private int listWidth;
    private int popupWidth;
    private int popupHeight;
    private RelativeLayout listLayout;
    private View popupView;
    /**
     * Index set from outside that has not been applied yet; null means nothing is pending.
     */
    private Integer stagedSelectedIndex;

    private int textColor;
    private int disabledTextColor;

    public interface OnSelectListener {
        void onItemSelected(int position);
    }

    public SearchPicker(Context context) {
        super(context);
        setBackgroundResource(R.drawable.transp_spinner);
        // The row layout is inflated straight into this view, and its text1 TextView shows the
        // selected item's text.
        selectionText = LayoutInflater.from(context).inflate(R.layout.spinner_item, this).findViewById(R.id.text1);
        // Icon font for the clear-search glyph shown as the trailing text of the popup's search
        // field.
        trailingTextTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/FontAwesome_Pro_Solid.ttf");
        setOnClickListener(this);
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setTextColor(Integer color) {
        textColor = color;
    }

    public void setDisabledTextColor(Integer color) {
        disabledTextColor = color;
    }

    /**
     * Non-positive sizes are ignored, so the current text size is kept.
     */
    public void setTextSize(float size) {
        if (selectionText != null && size > 0) {
            selectionText.setTextSize(size);
        }
    }

    public void setStagedSelection(int index) {
        stagedSelectedIndex = index;
    }

    /**
     * A staged index is applied only if it differs from the adapter's, and it is cleared only when
     * applied. Because getSelectedIndex reports 0 for an empty adapter, a staged 0 is not applied
     * then. Whenever an adapter exists the text is refreshed. No listener is called, so a
     * selection set this way raises no event.
     */
    public void updateStagedSelection() {
        if (adapter == null) { return; }

        if (stagedSelectedIndex != null && stagedSelectedIndex != adapter.getSelectedIndex()) {
            adapter.setSelectedIndex(stagedSelectedIndex);
            stagedSelectedIndex = null;
        }

        updateSelectionText();
    }

    /**
     * The enabled state picks the color of the selection text. Both colors go to the adapter,
     * which uses them for selectable and unselectable rows when rows are next drawn.
     */
    public void updateTextColors() {
        if (selectionText != null) {
            if (isEnabled()) {
                selectionText.setTextColor(textColor);
            } else {
                selectionText.setTextColor(disabledTextColor);
            }
        }

        if (adapter != null) {
            adapter.setTextColor(textColor);
            adapter.setDisabledTextColor(disabledTextColor);
        }
    }

    private void showPopup() {
        // Keeps a second popup from opening while one exists; onDismiss clears the field again.
        if (popupWindow != null) {
            return;
        }

        popupWindow = createPopupWindow();

        // Must run after createPopupWindow, because updatePopupParams reads the popup's background
        // and popupView.
        updatePopupParams();
        popupWindow.setWidth(popupWidth);

        popupWindow.setHeight(popupHeight);
        updateListLayoutParams();

        int[] location = new int[2];
        this.getLocationInWindow(location);

        int marginLeft = location[0];

        int y = location[1];
        Rect displayFrame = new Rect();
        getWindowVisibleDisplayFrame(displayFrame);
        // When the popup would run past the visible frame, it flips upward so its bottom lines up
        // with the picker's bottom. E.g. y=1500, popupHeight=600, getHeight()=100, frame bottom
        // 1920: 2100 > 1920, so y becomes 1000 and the popup ends at 1600.
        if ((y + popupHeight) > displayFrame.bottom) {
            y = y - popupHeight + getHeight();
        }

        popupWindow.showAtLocation(this, Gravity.NO_GRAVITY, marginLeft , y);
    }

    private void updatePopup() {
        if (popupWindow == null) {
            return;
        }
        // The input mode is re-applied on every layout pass, but the window is resized only when
        // updatePopupParams reports a changed size.
        popupWindow.setInputMethodMode(popupInputMethodMode);

        if (updatePopupParams()) {
            popupWindow.update(popupWidth, popupHeight);
            updateListLayoutParams();
        }
    }

    private PopupWindow createPopupWindow() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        PopupWindow popupWindow = new PopupWindow(getContext());

        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        // Focusable so the search field can take the keyboard; with a background drawable set, a
        // touch outside dismisses the popup.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.search_spinner_bg));
        popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);

        popupView = inflater.inflate(R.layout.search_spinner_layout, null);
        popupWindow.setOnDismissListener(this);
        // With clipping off, the popup may extend past the screen edges, as when it is flipped
        // upward.
        popupWindow.setClippingEnabled(false);

        // ADJUST_RESIZE lets the popup shrink when the keyboard appears.
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        ListView searchList = popupView.findViewById(R.id.list);
        searchList.setAdapter(adapter);
        listLayout = popupView.findViewById(R.id.layout_list);

        // The selected index refers to the full list. It equals a list position here because the
        // search is empty when a popup is built: either never set or reset on the last dismiss.
        // The list scrolls to that row.
        if (adapter != null) {
            int selectedIdx = adapter.getSelectedIndex();
            if (selectedIdx >= 0) {
                searchList.setSelection(selectedIdx);
            }
        }
        // Each relayout of the popup content calls onGlobalLayout, which refits the popup size.
        popupView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        searchEdit = popupView.findViewById(R.id.edit_search);
        searchEdit.getEditText().setHint(hint);
        searchEdit.getEditText().clearFocus();
        searchEdit.getEditText().addTextChangedListener(this);
        searchEdit.getEditText().setImeOptions(EditorInfo.IME_ACTION_UNSPECIFIED | EditorInfo.IME_ACTION_DONE);
        searchEdit.getTrailingTextView().setTypeface(trailingTextTypeface);
        searchEdit.getTrailingTextView().setText(getResources().getString(R.string.icon_remove));
        searchEdit.getTrailingTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
        // The clear icon stays hidden until afterTextChanged sees text.
        searchEdit.setTrailingTextVisible(false);
        searchEdit.setTrailingOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //clear search
                searchEdit.getEditText().setText("");
            }
        });
        // Hidden first; updateSearchVisibility then shows it for long lists and sets
        // popupInputMethodMode, which must happen before the mode is applied below.
        searchEdit.setVisibility(GONE);
        updateSearchVisibility();

        popupWindow.setInputMethodMode(popupInputMethodMode);

        popupWindow.setContentView(popupView);

        return popupWindow;
    }

    /**
     * Width follows the selection text's measured width. The list gets that width minus the
     * background's horizontal padding. Height is the content's measured height, capped at the
     * available height, plus the background's vertical padding. Returns true if width or height
     * changed since the last call.
     */
    private boolean updatePopupParams() {
        int oldPopupWidth = popupWidth;
        int oldPopupHeight = popupHeight;

        Rect bgPadding = new Rect();
        Drawable background = popupWindow.getBackground();
        if (background != null) {
            background.getPadding(bgPadding);
        }

        int spinnerHeight = getMeasuredHeight();
        // The negative offset of the picker's own height makes the available height count from the
        // picker's top rather than from below it.
        int spinnerOffset = -spinnerHeight;
        int maxHeight = popupWindow.getMaxAvailableHeight(this, spinnerOffset);

        int w = selectionText.getMeasuredWidth();

        popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                          View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST));

        popupWidth = w;
        listWidth = w - (bgPadding.left + bgPadding.right);

        popupHeight = Math.min(popupView.getMeasuredHeight(), maxHeight);
        popupHeight += (bgPadding.top + bgPadding.bottom);

        return (oldPopupWidth != popupWidth) || (oldPopupHeight != popupHeight);
    }

    private void updateListLayoutParams() {
        // The list container is narrower than the popup by the background padding, so rows fit
        // inside the drawn frame.
        listLayout.setLayoutParams(new LinearLayout.LayoutParams(listWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onClick(View view) {
        showPopup();
    }

    @Override
    public void onDismiss() {
        // Clearing the field lets the next click build a new popup. Resetting the search restores
        // the full list, so list positions equal full-list indices when the picker is reopened.
        popupWindow = null;

        if (adapter != null) {
            adapter.setSearch("");
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        if (selectionText != null) {
            selectionText.setEnabled(enabled);
        }
    }

    private void updateSelectionText() {
        String selString = "";
        if (adapter != null) {
            selString = adapter.selectionToString();
        }

        selectionText.setText(selString);
    }

    private void updateSearchVisibility() {
        // Only called while the popup is built, so the search field and keyboard mode are fixed
        // for each opening.
        if (adapter != null && searchEdit != null) {
            if (adapter.getVisibleCount() >= SHOW_SEARCH_LIMIT) {
                searchEdit.setVisibility(VISIBLE);
                //The search field needs the keyboard
                popupInputMethodMode = PopupWindow.INPUT_METHOD_NEEDED;
            } else {
                searchEdit.setVisibility(GONE);
                //No search field, so no keyboard needed
                popupInputMethodMode = PopupWindow.INPUT_METHOD_NOT_NEEDED;
            }
        }
    }

    /* ViewTreeObserver.OnGlobalLayoutListener impl */
    @Override
    public void onGlobalLayout() {
        // Layout passes may come when no popup is showing; only a showing popup is resized.
        if (popupWindow != null && popupWindow.isShowing()) {
            updatePopup();
        }
    }

    /* TextWatcher impl */
    @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String search = "";
        if (editable != null) {
            search = editable.toString();
        }

        // The clear icon shows only while the field has text.
        searchEdit.setTrailingTextVisible(search.length() > 0);

        if (adapter != null) {
            // Each edit re-filters the list; the adapter matches lowercase substrings.
            adapter.setSearch(search);
        }
    }

    /* OnSelectionChangedListener impl (SearchSpinnerAdapter) */
    @Override
    public void onSelectionChanged(int selectedIndex) {
        // Dismissing triggers onDismiss, which resets the search before the listener is told. The
        // index is into the full item list.
        updateSelectionText();
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        if (selectListener != null) {
            selectListener.onItemSelected(selectedIndex);
        }
    }

    /**
     * Registers this picker for selection callbacks. A non-null adapter does not refresh the text
     * here; updateStagedSelection does that. A null adapter clears the text.
     */
    public void setAdapter(SearchSpinnerAdapter adapter) {
        this.adapter = adapter;
        if (adapter != null) {
            adapter.setSelectionChangedListener(this);
        } else {
            selectionText.setText("");
        }
    }

    public SearchSpinnerAdapter getAdapter() {
        return adapter;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.selectListener = listener;
    }
}
