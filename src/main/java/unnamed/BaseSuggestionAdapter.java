/*
 * Keeps two lists: source, the caller's list that the screen keeps filling, and shown, a copy that
 * the ArrayAdapter displays. Typing runs the Filter, which matches a snapshot of source against
 * the text, publishes the result into shown and remembers the text. A later notifyDataSetChanged
 * filters source again with that remembered text, so items added after typing still appear
 * filtered.
 */
package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggestion list of an auto-complete field over a list the screen keeps filling: it shows the
 * items for which matches(item, typed text) holds. Changes to the list show after
 * notifyDataSetChanged, filtered by the last typed text.
 */
public abstract class BaseSuggestionAdapter<T> extends ArrayAdapter<T> {

    private final List<T> source;
    private final List<T> shown;
    private String constraint = "";
    private Filter filter;

    public BaseSuggestionAdapter(Context context, int resource, List<T> items) {
        // The superclass gets the copy, not the caller's list, so filtering never removes items
        // from source.
        this(context, resource, items, new ArrayList<T>(items));
    }

    private BaseSuggestionAdapter(Context context, int resource, List<T> source, List<T> shown) {
        super(context, resource, shown);
        this.source = source;
        this.shown = shown;
    }

    protected abstract boolean matches(T item, String constraint);

    private List<T> matching(List<T> items, String text) {
        List<T> result = new ArrayList<>();
        for (T item : items) {
            // Empty text keeps every item, so with nothing typed shown mirrors source and matches
            // is never called with an empty string.
            if (text.isEmpty() || matches(item, text)) {
                result.add(item);
            }
        }
        return result;
    }

    @Override
    public void notifyDataSetChanged() {
        shown.clear();
        shown.addAll(matching(source, constraint));
        super.notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence text) {
                    String typed = text == null ? "" : text.toString();
                    // Filtering runs on a worker thread, so it walks a copy of source while the
                    // screen may still be adding items.
                    List<T> result = matching(new ArrayList<>(source), typed);
                    FilterResults results = new FilterResults();
                    results.values = result;
                    results.count = result.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence text, FilterResults results) {
                    constraint = text == null ? "" : text.toString();
                    shown.clear();
                    shown.addAll((List<T>) results.values);
                    if (results.count > 0) {
                        // Calls ArrayAdapter's notify directly, since this class's override would
                        // rebuild shown from source instead of using the published result.
                        BaseSuggestionAdapter.super.notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
        }
        return filter;
    }
}
