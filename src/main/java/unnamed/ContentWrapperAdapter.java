/*
 * Places one header row at position 0 in front of a wrapped content adapter, so content position p
 * shows at p + 1. An observer registered in the constructor passes each content change on with
 * that shift. The header is built completely in onCreateViewHolder from the values fixed at
 * construction and is never bound again. Creation, binding and the recycle and attach callbacks
 * for every other row are passed to the content adapter with the position moved back by one.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallezo.traveller.R;

/**
 * Puts a header row above a detail screen's content list: a see-through band over the picture
 * gallery behind the list, with a label such as "3 Images" and its icon. A tap on it goes to the
 * click listener (which opens the gallery). The content adapter's rows follow, one position down.
 */
public class ContentWrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Kept clear of the content adapter's own view types.
    private static final int TYPE_HEADER = Integer.MIN_VALUE;

    private final Context context;
    private final RecyclerView.Adapter content;
    private final View.OnClickListener headerClickListener;
    private final String label;
    private final int iconRes;

    /** label may be null (no label shown); iconRes 0 shows no icon. */
    public ContentWrapperAdapter(Context context, RecyclerView.Adapter content, View.OnClickListener headerClickListener,
                                 String label, int iconRes) {
        this.context = context;
        this.content = content;
        this.headerClickListener = headerClickListener;
        this.label = label;
        this.iconRes = iconRes;
        // Each content range event is sent on one position down, so an insert of 2 items at
        // content position 0 becomes notifyItemRangeInserted(1, 2).
        content.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + 1, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + 1, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + 1, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // A moved range is reported as a full change instead of being turned into single
                // moves.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // The extra position is the header, so an empty content list still shows it.
        return content.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 3 asks the content for the type of its item 2.
        return position == 0 ? TYPE_HEADER : content.getItemViewType(position - 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != TYPE_HEADER) {
            // Content view types pass through unchanged, so the content creates and owns its
            // holders.
            return content.onCreateViewHolder(parent, viewType);
        }
        View header = LayoutInflater.from(context).inflate(R.layout.item_content_header, parent, false);
        // Label, icon and listener are set here once because the header has no per-position data
        // to bind.
        header.setOnClickListener(headerClickListener);
        TextView labelView = (TextView) header.findViewById(R.id.label);
        labelView.setVisibility(label != null ? View.VISIBLE : View.GONE);
        // A null label sets empty text on the hidden view.
        labelView.setText(label);
        // The icon goes on the start side of the label; 0 clears it.
        labelView.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(header) {};
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Position 0 is the header, which needs no binding.
        if (position > 0) {
            content.onBindViewHolder(holder, position - 1);
        }
    }

    // Epoxy content unbinds and tracks visibility through these.
    @Override
    @SuppressWarnings("unchecked")
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // A holder's type is the type it was created with, so header holders never reach the
        // content adapter.
        if (holder.getItemViewType() != TYPE_HEADER) {
            content.onViewRecycled(holder);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (holder.getItemViewType() != TYPE_HEADER) {
            content.onViewAttachedToWindow(holder);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder.getItemViewType() != TYPE_HEADER) {
            content.onViewDetachedFromWindow(holder);
        }
    }
}
