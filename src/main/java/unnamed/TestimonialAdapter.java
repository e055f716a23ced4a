/*
 * RecyclerView adapter that shows testimonials with one item layout, adjusted by orientation. In a
 * horizontal list each card is widened to a share of the screen and its body is cut to a few
 * lines. In a vertical list the body is shown whole, and one footer row follows when showLoadMore
 * is set. Positions below the list size are reviews, and the one after them is the footer. A
 * single click listener serves every review and gets the Testimonial from the item's tag.
 */
package unnamed;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dallezo.traveller.R;
import com.dallezo.traveller.model.Testimonial;
import com.dallezo.traveller.view.ChatHeadImageView;

import java.util.List;

/**
 * Traveller reviews. In a horizontal list (the destination page) they are cards of a fixed share
 * of the screen width with a few lines of text; in a vertical list (all reviews) each shows its
 * whole text, and a loading row follows while showLoadMore is set. Every item carries its
 * Testimonial under R.id.root for the item click listener.
 */
public class TestimonialAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_REVIEW = 0;
    private static final int TYPE_LOADER = 1;
    private static final int CARD_LINES = 4;

    /**
     * Read through getItemCount, so the footer row only appears or goes once the adapter is
     * notified.
     */
    public boolean showLoadMore = true;

    /**
     * Held by reference. Items the caller adds show after the adapter is notified.
     */
    private final List<Testimonial> testimonials;
    private final int orientation;
    private View.OnClickListener onItemClickListener;

    /** orientation is the list's LinearLayoutManager orientation. */
    public TestimonialAdapter(Activity activity, List<Testimonial> testimonials, int orientation) {
        this.testimonials = testimonials;
        this.orientation = orientation;
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        onItemClickListener = listener;
    }

    private boolean isHorizontal() {
        return orientation == LinearLayoutManager.HORIZONTAL;
    }

    @Override
    public int getItemCount() {
        // Five reviews in a vertical list with showLoadMore set give six rows, the last one the
        // footer. A horizontal list gives five whatever the flag.
        return testimonials.size() + (!isHorizontal() && showLoadMore ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Position equal to the list size is the footer, which getItemCount only allows in a
        // vertical list.
        return position < testimonials.size() ? TYPE_REVIEW : TYPE_LOADER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_LOADER) {
            // The footer needs no binding. An empty anonymous subclass is enough, since
            // RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_loading_footer, parent, false)) {};
        }
        View itemView = inflater.inflate(R.layout.item_testimonial, parent, false);
        if (isHorizontal()) {
            // Cards take 80% of the screen width, so that the next one peeks in.
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            // A 1080 px wide screen gives 864 px cards.
            params.width = (int) (parent.getResources().getDisplayMetrics().widthPixels * 0.8f);
            itemView.setLayoutParams(params);
        }
        return new ReviewViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer rows have nothing to bind.
        if (!(holder instanceof ReviewViewHolder)) {
            return;
        }
        ReviewViewHolder reviewHolder = (ReviewViewHolder) holder;
        Testimonial testimonial = testimonials.get(position);
        Testimonial.Author author = testimonial.author;
        // A missing author blanks the avatar, name and location instead of failing. Setting them
        // every time also clears what a recycled row showed before.
        reviewHolder.avatar.setUrlAndName(author != null ? author.authorPic : null, author != null ? author.authorName : null);
        reviewHolder.nameView.setText(author != null ? author.authorName : null);
        reviewHolder.locationView.setText(author != null ? author.userLocation : null);
        reviewHolder.titleView.setText(testimonial.title);
        reviewHolder.bodyView.setText(testimonial.body);
        // The limit is set both ways on every bind, because a holder can be reused. Horizontal
        // cards stop at CARD_LINES, and vertical rows have no limit.
        reviewHolder.bodyView.setMaxLines(isHorizontal() ? CARD_LINES : Integer.MAX_VALUE);
        reviewHolder.ratingBar.setRating(testimonial.rating);
        // Stored under R.id.root, so the shared click listener can get the testimonial back from
        // the clicked view.
        holder.itemView.setTag(R.id.root, testimonial);
        holder.itemView.setOnClickListener(onItemClickListener);
    }

    static class ReviewViewHolder extends RecyclerView.ViewHolder {
        final ChatHeadImageView avatar;
        final TextView nameView;
        final TextView locationView;
        final TextView titleView;
        final TextView bodyView;
        final RatingBar ratingBar;

        ReviewViewHolder(View itemView) {
            super(itemView);
            avatar = (ChatHeadImageView) itemView.findViewById(R.id.avatar_view);
            nameView = (TextView) itemView.findViewById(R.id.name_view);
            locationView = (TextView) itemView.findViewById(R.id.location_view);
            titleView = (TextView) itemView.findViewById(R.id.title_view);
            bodyView = (TextView) itemView.findViewById(R.id.body_view);
            ratingBar = (RatingBar) itemView.findViewById(R.id.rating_bar);
        }
    }
}
