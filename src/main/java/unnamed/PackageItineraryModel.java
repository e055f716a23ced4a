/*
 * Builds an Epoxy card that lists a package's trip days. bind rebuilds one inflated row per day
 * inside the holder's container and wires the same click listener to every row and to the
 * itinerary button, so the listener can tell them apart only by their integer tags. Both setters
 * must run before bind, because a null day list fails at size() in the loop.
 */
package unnamed;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.dallezo.traveller.R;
import com.dallezo.traveller.model.PackageDetail;

import java.util.List;

/**
 * The package's itinerary, one row per day, and a button for the day-by-day view. A row carries
 * its day's index as tag, the button the first day's; both go to clickListener.
 */
public class PackageItineraryModel extends EpoxyModelWithHolder<PackageItineraryModel.Holder> {

    private List<PackageDetail.TripDay> tripDays;
    private View.OnClickListener clickListener;

    public PackageItineraryModel setTripDays(List<PackageDetail.TripDay> tripDays) {
        this.tripDays = tripDays;
        return this;
    }

    public PackageItineraryModel setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.card_package_itinerary;
    }

    @Override
    protected Holder createNewHolder() {
        return new Holder();
    }

    @Override
    public void bind(Holder holder) {
        // A recycled holder still holds the rows of its last bind, so they are removed first;
        // without this, days would pile up on every rebind.
        holder.daysContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(holder.daysContainer.getContext());
        for (int i = 0; i < tripDays.size(); i++) {
            addDayRow(inflater, holder.daysContainer, tripDays.get(i), i);
        }
        // Tag 0 makes the button act like a tap on the first day's row, which carries the same
        // index.
        holder.itineraryButton.setTag(0);
        holder.itineraryButton.setOnClickListener(clickListener);
    }

    private void addDayRow(LayoutInflater inflater, LinearLayout container, PackageDetail.TripDay tripDay, int index) {
        // The row is inflated unattached (false) so that addView below adds it once. Titles count
        // from 1 while tags keep the 0-based index: the third day reads "Day 3: ..." and its row
        // is tagged 2.
        View row = inflater.inflate(R.layout.item_package_day, container, false);
        ((TextView) row.findViewById(R.id.day_title)).setText(String.format("Day %d: %s", index + 1, tripDay.title));
        ((TextView) row.findViewById(R.id.day_cities)).setText(TextUtils.join(", ", tripDay.cities));
        View rowView = row.findViewById(R.id.itinerary_day_row);
        rowView.setTag(index);
        rowView.setOnClickListener(clickListener);
        container.addView(row);
    }

    /**
     * Caches the card's day container and button when Epoxy binds the item view, so bind does no
     * lookups of its own.
     */
    static class Holder extends EpoxyHolder {
        LinearLayout daysContainer;
        View itineraryButton;

        @Override
        protected void bindView(View itemView) {
            daysContainer = (LinearLayout) itemView.findViewById(R.id.days_container);
            itineraryButton = itemView.findViewById(R.id.view_itinerary_button);
        }
    }
}
