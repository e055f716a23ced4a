/*
 * Adapter for a search suggestion list. Its filter narrows the full item list by name on a
 * background thread and republishes the matches on the main thread. performFiltering copies
 * allItems under SearchActivity.lock, then walks the copy keeping the last header seen. It adds
 * that header just before the first match of its group, so groups without a match lose their
 * header. Loading rows pass through whatever the query. publishResults refills results in place,
 * refreshes the list and reports emptiness, and hideLoading strips loading rows from both lists.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dallezo.traveller.SearchActivity;
import com.dallezo.traveller.model.Searchable;
import com.dallezo.traveller.utils.NoResultInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Search suggestions. allItems holds every group in turn (a SearchSection header, then its
 * destinations, themes or categories) and a LoadingSection row while requests run; the filter puts
 * the rows whose name contains the typed text into results, each group under its header. An
 * empty text shows everything. A search that matches nothing leaves results empty and tells the
 * NoResultInterface.
 */
public class SearchResultsAdapter extends BaseAdapter implements Filterable {

    /**
     * View type ids. getViewTypeCount must stay equal to their number, three.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SECTION = 1;
    private static final int TYPE_LOADING = 2;

    private final Context context;
    private final List<Searchable> allItems;
    /**
     * The list the adapter shows. It is only changed in place, so the caller's reference to it
     * stays live.
     */
    private final List<Searchable> results;
    private NoResultInterface noResultListener;
    private Filter filter;

    public SearchResultsAdapter(Context context, List<Searchable> allItems, List<Searchable> results) {
        this.context = context;
        this.allItems = allItems;
        this.results = results;
        // The list starts out showing every item, as an empty query would; anything already in
        // results stays ahead of them.
        results.addAll(allItems);
    }

    public void setNoResultListener(NoResultInterface listener) {
        noResultListener = listener;
    }

    /** Drops the loading row once a request has answered. */
    public void hideLoading() {
        removeLoading(allItems);
        removeLoading(results);
        notifyDataSetChanged();
    }

    private static void removeLoading(List<Searchable> items) {
        // Walks backwards, so removing an index does not shift entries not yet checked.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i) instanceof SearchActivity.LoadingSection) {
                items.remove(i);
            }
        }
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Object getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        Searchable item = results.get(position);
        if (item instanceof SearchActivity.SearchSection) {
            return TYPE_SECTION;
        }
        return item instanceof SearchActivity.LoadingSection ? TYPE_LOADING : TYPE_ITEM;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers and loading rows don't react to clicks.
        return getItemViewType(position) == TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == TYPE_LOADING) {
            if (convertView == null) {
                // Loading rows have their own view type, so a recycled convertView here is always
                // a ProgressBar.
                ProgressBar progress = new ProgressBar(context);
                progress.setIndeterminate(true);
                convertView = progress;
            }
            return convertView;
        }
        // Headers and items both use simple_list_item_1, whose root is a TextView, so a recycled
        // view of either type takes the same cast.
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        row.setText(results.get(position).getName());
        if (type == TYPE_SECTION) {
            row.setTypeface(Typeface.DEFAULT_BOLD);
            row.setGravity(Gravity.CENTER_VERTICAL);
        }
        return row;
    }

    @Override
    public Filter getFilter() {
        // Created on first use and then reused for every later query.
        if (filter == null) {
            filter = new NameFilter();
        }
        return filter;
    }

    private class NameFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<Searchable> items;
            // The activity appends groups under the same lock.
            synchronized (SearchActivity.lock) {
                // A snapshot taken under the lock, so the walk below sees a fixed list while
                // groups may still be appended.
                items = new ArrayList<>(allItems);
            }
            // Null or blank text becomes "", which every name contains, so every named row
            // matches. For example, "  Goa " becomes "goa".
            String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
            List<Searchable> matches = new ArrayList<>();
            Searchable section = null;
            boolean sectionAdded = false;
            for (Searchable item : items) {
                if (item instanceof SearchActivity.SearchSection) {
                    section = item;
                    // A new header resets the flag, so each header is added at most once.
                    sectionAdded = false;
                } else if (item instanceof SearchActivity.LoadingSection) {
                    matches.add(item);
                } else if (item.getName() != null
                        && item.getName().toLowerCase(Locale.getDefault()).contains(query)) {
                    // Example with query "goa": Destinations, Goa, Agra gives Destinations, Goa.
                    // Rows that come before any header match without one.
                    if (section != null && !sectionAdded) {
                        matches.add(section);
                        sectionAdded = true;
                    }
                    matches.add(item);
                }
            }
            FilterResults filterResults = new FilterResults();
            filterResults.values = matches;
            filterResults.count = matches.size();
            return filterResults;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults filterResults) {
            // Runs on the main thread. Results changes only here, never during filtering, so the
            // list the adapter reads stays unchanged until notifyDataSetChanged.
            results.clear();
            results.addAll((List<Searchable>) filterResults.values);
            notifyDataSetChanged();
            if (noResultListener != null) {
                // True only when nothing at all is left, loading rows included.
                noResultListener.onNoResult(results.isEmpty());
            }
        }
    }
}
