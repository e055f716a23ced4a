/*
 * Epoxy model for a summary card: the holder looks its views up once in bindView, and each bind
 * fills them from the list passed to setTestimonials, showing the first entry and the list's size.
 * Set the list before the model is bound; a null or empty list gives a collapsed card.
 */
package unnamed;

import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.dallezo.traveller.R;
import com.dallezo.traveller.model.PackageTestimonial;

import java.util.List;

/**
 * Card with the package's first testimonial and the number of testimonials; hidden when there
 * are none.
 */
public class TestimonialsModel extends EpoxyModelWithHolder<TestimonialsModel.Holder> {

    /**
     * Held by reference, so changes made to the list later show at the next bind.
     */
    private List<PackageTestimonial> testimonials;

    public TestimonialsModel setTestimonials(List<PackageTestimonial> testimonials) {
        this.testimonials = testimonials;
        return this;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.card_testimonials;
    }

    @Override
    protected Holder createNewHolder() {
        return new Holder();
    }

    @Override
    public void bind(Holder holder) {
        boolean any = testimonials != null && !testimonials.isEmpty();
        // GONE rather than INVISIBLE, so an empty card takes no space in the list; the early
        // return leaves a recycled holder's old texts in place but hidden.
        holder.itemView.setVisibility(any ? View.VISIBLE : View.GONE);
        if (!any) return;
        PackageTestimonial first = testimonials.get(0);
        // Counts every entry though only the first is shown, e.g. three testimonials give "3
        // Testimonials".
        holder.countView.setText(String.format("%d Testimonials", testimonials.size()));
        holder.titleView.setText(first.title);
        holder.bodyView.setText(first.body);
        holder.ratingBar.setRating(first.rating);
        holder.authorView.setText(first.author != null ? first.author.authorName : "");
    }

    static class Holder extends EpoxyHolder {
        View itemView;
        TextView countView;
        TextView titleView;
        TextView bodyView;
        RatingBar ratingBar;
        TextView authorView;

        @Override
        protected void bindView(View itemView) {
            this.itemView = itemView;
            countView = (TextView) itemView.findViewById(R.id.testimonials_count);
            titleView = (TextView) itemView.findViewById(R.id.testimonial_title);
            bodyView = (TextView) itemView.findViewById(R.id.testimonial_body);
            ratingBar = (RatingBar) itemView.findViewById(R.id.rating_bar);
            authorView = (TextView) itemView.findViewById(R.id.testimonial_author);
        }
    }
}
