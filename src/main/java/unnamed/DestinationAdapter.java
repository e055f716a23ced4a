/*
 * Serves one list of destinations in one of two modes chosen by the constructor: grid or rows for
 * the list screen, or cards for the home page. The list length plus an optional footer gives the
 * count. onCreateViewHolder attaches the one click listener once per holder, and onBindViewHolder
 * sets the tags that tell the listener which item was hit. Images load through Glide, tied to the
 * fragment when one is given.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.dallezo.traveller.R;
import com.dallezo.traveller.model.Destination;
import com.dallezo.traveller.utils.UtilFunctions;

import java.text.NumberFormat;
import java.util.List;

/**
 * Destinations in two shapes. The destination list (grid or rows) marks the wishlisted ones and
 * ends with a loading row while showLoadingFooter is set; its content area and wishlist check box
 * carry the Destination as their tag. The home page's horizontal row shows small cards whose tag
 * is their position.
 */
public class DestinationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // The list screen's span lookup relies on these: grid items take one span, rows and the
    // loading row the whole width.
    private static final int TYPE_GRID_ITEM = 10;
    private static final int TYPE_LIST_ITEM = 11;
    private static final int TYPE_FOOTER = 12;
    private static final int TYPE_CARD = 13;

    /**
     * getItemCount reads this each time, so the caller must notify the adapter after changing it.
     */
    public boolean showLoadingFooter;

    private final Context context;
    private final Fragment fragment;
    private final List<Destination> destinations;
    private final boolean gridLayout;
    private final boolean homeCards;
    private final View.OnClickListener clickListener;

    public DestinationAdapter(Activity activity, Fragment fragment, List<Destination> destinations, boolean gridLayout,
                              View.OnClickListener clickListener) {
        // List-screen mode: home cards off.
        this(activity, fragment, destinations, gridLayout, false, clickListener);
    }

    public DestinationAdapter(Context context, List<Destination> destinations, View.OnClickListener clickListener) {
        // Home-card mode has no fragment, so images load against the context.
        this(context, null, destinations, false, true, clickListener);
    }

    private DestinationAdapter(Context context, Fragment fragment, List<Destination> destinations, boolean gridLayout,
                               boolean homeCards, View.OnClickListener clickListener) {
        this.context = context;
        this.fragment = fragment;
        this.destinations = destinations;
        this.gridLayout = gridLayout;
        this.homeCards = homeCards;
        this.clickListener = clickListener;
    }

    public Destination getItem(int position) {
        return destinations.get(position);
    }

    @Override
    public int getItemCount() {
        // With 5 destinations and the footer on, the count is 6 and position 5 is the footer.
        return destinations.size() + (showLoadingFooter ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Checked before the mode, so the footer keeps its type in every mode.
        if (position >= destinations.size()) {
            return TYPE_FOOTER;
        }
        if (homeCards) {
            return TYPE_CARD;
        }
        return gridLayout ? TYPE_GRID_ITEM : TYPE_LIST_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_FOOTER:
                // A plain holder that onBindViewHolder skips by its class.
                return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_loading_footer, parent, false)) {};
            case TYPE_CARD:
                View card = inflater.inflate(R.layout.item_destination_card, parent, false);
                // The whole card takes the click; its position tag is set at bind time.
                card.setOnClickListener(clickListener);
                return new DestinationViewHolder(card);
            default:
                View item = inflater.inflate(viewType == TYPE_GRID_ITEM
                        ? R.layout.item_destination_grid : R.layout.item_destination, parent, false);
                DestinationViewHolder holder = new DestinationViewHolder(item);
                // Set once per holder; the tags reset on every bind tell the listener which
                // destination and which view was tapped.
                holder.contentView.setOnClickListener(clickListener);
                holder.wishCheckBox.setOnClickListener(clickListener);
                return holder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Footer holders have nothing to bind.
        if (!(viewHolder instanceof DestinationViewHolder)) {
            return;
        }
        DestinationViewHolder holder = (DestinationViewHolder) viewHolder;
        Destination destination = destinations.get(position);
        holder.nameView.setText(destination.name);
        // "Rs 25,000/person": the currency mark comes as HTML.
        holder.priceView.setText(Html.fromHtml(UtilFunctions.getCurrencyName(context, destination.currency)
                + NumberFormat.getIntegerInstance().format(destination.minBudget) + "/person"));
        // With a fragment, Glide's requests follow that fragment's lifecycle; otherwise they
        // follow the context.
        DrawableRequestBuilder<String> request = (fragment != null ? Glide.with(fragment) : Glide.with(context))
                .load(destination.largeImage);
        // The placeholder shows while loading and again if the load fails.
        request.placeholder(R.drawable.destination_placeholder)
                .error(R.drawable.destination_placeholder)
                .centerCrop()
                .into(holder.imageView);
        if (homeCards) {
            // The position is boxed to an Integer tag.
            holder.itemView.setTag(position);
        } else {
            holder.contentView.setTag(destination);
            holder.wishCheckBox.setTag(destination);
            // Set on every bind so a recycled holder does not keep the previous destination's
            // state.
            holder.wishCheckBox.setChecked(destination.isWished);
        }
    }

    static class DestinationViewHolder extends RecyclerView.ViewHolder {
        final View contentView;
        final ImageView imageView;
        final TextView nameView;
        final TextView priceView;
        final CheckBox wishCheckBox;

        DestinationViewHolder(View itemView) {
            super(itemView);
            // Card mode never touches contentView or wishCheckBox, so the card layout need not
            // contain these ids.
            contentView = itemView.findViewById(R.id.destination_content_layout);
            imageView = (ImageView) itemView.findViewById(R.id.image_view);
            nameView = (TextView) itemView.findViewById(R.id.destination_title);
            priceView = (TextView) itemView.findViewById(R.id.item_price);
            wishCheckBox = (CheckBox) itemView.findViewById(R.id.wishlist_checkbox);
        }
    }
}
