/*
 * Holds the picker's items twice. allItems is the full list; visibleItems is the subset whose text
 * contains the lowercase search, rebuilt by setVisibleItems on every change. getCount and getItem
 * serve the filtered list to the ListView, while selectedIndex, selectionToString and the index
 * passed to the listener all refer to the full list. Selectable rows are clickable with the
 * adapter as their listener; onClick maps the row's position back to a full-list index and
 * notifies the OnSelectionChangedListener.
 */
package com.quanenix.maxtechpro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class SearchSpinnerAdapter extends ArrayAdapter<SearchPickerManager.SearchPickerItem> implements View.OnClickListener {
    private ArrayList<SearchPickerManager.SearchPickerItem> allItems;
    private ArrayList<SearchPickerManager.SearchPickerItem> visibleItems;
    /**
     * Set before filtering, so it holds the full item count, not the filtered size.
     */
    private int visibleItemsCount;
    /**
     * Index into allItems; -1 means nothing is selected.
     */
    private int selectedIndex;
    /**
     * Null until the first setSearch; null or empty means no filter.
     */
    private String search;
    private int textColor;
    private int disabledTextColor;

    public interface OnSelectionChangedListener {
        void onSelectionChanged(int selectedIndex);
    }

    private OnSelectionChangedListener selectionChangedListener;

    private static class DropViewHolder {
        View rootView;
        TextView textView;
    }

    /**
     * Copies the items into allItems, which clear, addAll and filtering work on, then fills the
     * visible list.
     */
    SearchSpinnerAdapter(Context context, ArrayList<SearchPickerManager.SearchPickerItem> items) {
        super(context, 0, items);

        allItems = new ArrayList<>();
        allItems.addAll(items);
        visibleItems = new ArrayList<>();
        selectedIndex = -1;

        setVisibleItems();
    }

    /**
     * Neither this nor clear notifies; callers call notifyDataSetChanged themselves, as setItems
     * does.
     */
    @Override
    public void addAll(Collection<? extends SearchPickerManager.SearchPickerItem> collection) {
        allItems.addAll(collection);
        setVisibleItems();
    }

    @Override
    public void clear() {
        allItems.clear();
        setVisibleItems();
    }

    void setSelectionChangedListener(OnSelectionChangedListener listener) {
        selectionChangedListener = listener;
    }

    @Override
    @Nonnull
    public View getView(int position, View convertView, @Nonnull ViewGroup parent) {
        DropViewHolder holder;

        // A new view gets a holder stored under R.id.tag_holder and a recycled view reuses it,
        // which leaves the plain tag free for the row position.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.spinner_item, parent, false);

            holder = new DropViewHolder();
            holder.rootView = convertView;
            holder.textView = convertView.findViewById(R.id.text1);

            convertView.setTag(R.id.tag_holder, holder);
        } else {
            holder = (DropViewHolder) convertView.getTag(R.id.tag_holder);
        }

        SearchPickerManager.SearchPickerItem item = getItem(position);
        if (item != null) {
            holder.textView.setText(item.text);
            // Position in the visible list, read back by onClick.
            holder.rootView.setTag(position);

            // Apply offset on the left based on indentation level
            int horizontalPadding = (int)this.getContext().getResources().getDimension(R.dimen.spinner_item_padding_left_right);
            int leftPadding = horizontalPadding;
            // Indentation is in dp: an indentation of 16 adds 16dp to the standard left padding,
            // while the right padding stays standard.
            if (item.indentation > 0) {
                leftPadding += Util.dpToPx(this.getContext(), item.indentation);
            }

            holder.textView.setPadding(leftPadding, holder.textView.getPaddingTop(), horizontalPadding, holder.textView.getPaddingBottom());


            // Rows are recycled, so both branches set the listener, clickability and color,
            // replacing whatever a previous item left on the view.
            if (item.selectable) {
                holder.rootView.setOnClickListener(this);
                holder.rootView.setClickable(true);
                holder.textView.setTextColor(textColor);
            } else {
                //Unselectable item
                holder.rootView.setOnClickListener(null);
                holder.rootView.setClickable(false);
                holder.textView.setTextColor(disabledTextColor);
            }
        }

        return convertView;
    }

    @Override
    public void onClick(View view) {
        // Maps a row back to the full list. With items [Pear, Apple, Grape] and search "ap", the
        // visible list is [Apple, Grape]; tapping row 1 gives Grape, and indexOf returns 2.
        // SearchPickerItem does not override equals, so indexOf matches by identity.
        int position = (Integer)view.getTag();
        SearchPickerManager.SearchPickerItem item = visibleItems.get(position);
        selectedIndex = allItems.indexOf(item);

        if (selectionChangedListener != null) {
            selectionChangedListener.onSelectionChanged(selectedIndex);
        }
    }

    void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    String selectionToString() {
        String res = "";

        if (allItems == null) {
            return "";
        }

        // A -1 or out-of-range index yields an empty string, e.g. index 5 with 3 items.
        if (selectedIndex >= 0 && allItems.size() > selectedIndex) {
            res += allItems.get(selectedIndex).text;
        }

        return res;
    }

    void setSearch(String search) {
        // Lowercased once here; setVisibleItems lowercases each item's text, which makes matching
        // case-insensitive.
        this.search = search.toLowerCase();
        setVisibleItems();
        notifyDataSetChanged();
    }

    void setTextColor(int color) {
        textColor = color;
    }

    void setDisabledTextColor(int color) {
        disabledTextColor = color;
    }

    //Override base methods to allow visibility filtering of items
    @Override
    public SearchPickerManager.SearchPickerItem getItem(int position) {
        // Positions past the filtered list give null, and getView leaves such rows unbound.
        if (position >= getCount()) {
            return null;
        }

        return visibleItems.get(position);
    }

    @Override
    public int getCount() {
        return visibleItems.size();
    }

    int getVisibleCount() {
        return visibleItemsCount;
    }

    int getSelectedIndex() {
        // An empty list reports 0 instead of the stored index.
        if (allItems.size() == 0) {
            return 0;
        }

        return selectedIndex;
    }

    /**
     * Rebuilt from the full list each time, then items whose lowercase text lacks the search
     * substring are removed. With [Pear, Apple, Grape], "gr" keeps only Grape.
     */
    private void setVisibleItems() {
        visibleItems.clear();
        visibleItems.addAll(allItems);
        visibleItemsCount = visibleItems.size();

        if (search != null && search.length() > 0) {
            Iterator<SearchPickerManager.SearchPickerItem> it = visibleItems.iterator();
            while (it.hasNext()) {
                if (!it.next().text.toLowerCase().contains(search)) {
                    it.remove();
                }
            }
        }
    }
}
