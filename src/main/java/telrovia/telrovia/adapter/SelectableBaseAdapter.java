/*
 * Holds a full item list, a filtered copy that the list actually shows, and a set of selected
 * items that survives filtering. setItems fills both lists, the Filter rebuilds the filtered one
 * from the full one, and every position-based method reads the filtered one. toggleSelection adds
 * or removes the row's item, recolors the row and leaves selection mode once the set is empty;
 * subclasses call markRow when drawing so recycled rows show the right state.
 */
package telrovia.telrovia.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import telrovia.telrovia.app.ThemeManager;

/**
 * List adapter over items of type T that can be filtered by label and whose rows can be selected.
 * Positions always refer to the filtered list.
 */
public abstract class SelectableBaseAdapter<T> extends BaseAdapter implements Filterable {
    protected Activity activity;
    protected int layoutResId;
    private List<T> items = new ArrayList<>();
    private List<T> filteredItems = new ArrayList<>();
    /**
     * LinkedHashSet keeps the order in which items were selected, and items match by their equals
     * and hashCode.
     */
    protected Set<T> selectedItems = new LinkedHashSet<>();
    private boolean selectionMode;

    public SelectableBaseAdapter(Activity activity, int layoutResId) {
        this.activity = activity;
        this.layoutResId = layoutResId;
    }

    protected abstract String getLabel(T item);

    public void setItems(List<T> items) {
        // Both lists are replaced by new copies rather than changed in place, so a filter already
        // iterating the old list is unaffected; any applied filter is dropped until the filter
        // runs again.
        this.items = new ArrayList<>(items);
        this.filteredItems = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return filteredItems.size();
    }

    @Override
    public Object getItem(int position) {
        return filteredItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are filtered positions, so they change whenever the filter changes.
        return position;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<T> source = items;
                List<T> matches = new ArrayList<>();
                // A null, empty or blank query keeps every item; otherwise the test is a
                // case-insensitive substring match, so ' Mus ' becomes 'mus' and keeps the label
                // 'Music'. Items with a null label are kept only for an empty query.
                String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
                for (T item : source) {
                    String label = getLabel(item);
                    if (TextUtils.isEmpty(query)
                            || (label != null && label.toLowerCase(Locale.getDefault()).contains(query))) {
                        matches.add(item);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                filteredItems = (List<T>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * As in CursorBase, the tap that ends the long press selects the row.
     */
    public void startSelection(View row) {
        selectionMode = true;
    }

    public void toggleSelection(View row) {
        AdapterView<?> parent = (AdapterView<?>) row.getParent();
        // The row must be a direct child of the AdapterView, whose getPositionForView maps it back
        // to a filtered position.
        T item = (T) getItem(parent.getPositionForView(row));
        // remove returns false when the item was not selected, and that is the case that adds it.
        if (!selectedItems.remove(item)) {
            selectedItems.add(item);
        }
        markRow(row, selectedItems.contains(item));
        if (selectedItems.isEmpty()) {
            selectionMode = false;
        }
    }

    public void clearSelection() {
        selectedItems.clear();
        selectionMode = false;
        notifyDataSetChanged();
    }

    protected void markRow(View row, boolean selected) {
        row.setBackgroundColor(selected ? ThemeManager.selectedRowColor() : Color.TRANSPARENT);
    }
}
