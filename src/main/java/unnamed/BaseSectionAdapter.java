package unnamed;

import android.support.v7.widget.RecyclerView;

import com.dallezo.traveller.model.Package;

import java.util.ArrayList;
import java.util.List;

/**
 * Package list behind sticky section headers. Its rows are the packages (view type 0) and, after
 * them, one spacer row (type 2) that keeps the last package clear of a bar at the bottom; an empty
 * list shows one placeholder row (type 1) instead. getItem gives null for those extra rows.
 */
public abstract class BaseSectionAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public static final int TYPE_PACKAGE = 0;
    public static final int TYPE_EMPTY = 1;
    public static final int TYPE_FOOTER = 2;

    private final List<Package> items = new ArrayList<>();

    public Package getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < items.size()) {
            return TYPE_PACKAGE;
        }
        return items.isEmpty() ? TYPE_EMPTY : TYPE_FOOTER;
    }

    public void setItems(List<Package> packages) {
        items.addAll(packages);
        notifyDataSetChanged();
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public void insertItem(int position, Package item) {
        items.add(position, item);
        if (items.size() == 1) {
            // The placeholder row turns into the footer row.
            notifyDataSetChanged();
        } else {
            notifyItemInserted(position);
        }
    }

    public void removeItem(Package item) {
        int position = items.indexOf(item);
        if (position < 0) {
            return;
        }
        items.remove(position);
        if (items.isEmpty()) {
            notifyDataSetChanged();
        } else {
            notifyItemRemoved(position);
        }
    }

    /** Binds every row again, after a change inside the packages (such as the compare marks). */
    public void refresh() {
        notifyDataSetChanged();
    }
}
