/*
 * Flattens the grouped trips into one list of rows and shows it in a RecyclerView. The row's type
 * is decided only by instanceof on the list entry, so the list built in the constructor is the
 * single source for count, view type and binding. Headings use a bare holder whose root view is
 * the text; trip cards use TripViewHolder.
 */
package unnamed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallezo.traveller.R;
import com.dallezo.traveller.model.UserRequestedTrip;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The user's trips under their group headings ("Active Requests", "Booked Trips" ...), groups in
 * the map's order. A trip row shows its destination, booking id, start date and status; the row
 * (R.id.container) and its option button (R.id.option) carry the UserRequestedTrip as their tag
 * and report to the click listener.
 */
public class GroupedTripsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_TRIP = 1;

    private final Activity activity;
    // Headings (String) and trips (UserRequestedTrip) in display order.
    private final List<Object> rows = new ArrayList<>();
    private View.OnClickListener clickListener;

    public GroupedTripsAdapter(Activity activity, TreeMap<String, List<UserRequestedTrip>> groupedTrips) {
        this.activity = activity;
        // A TreeMap gives its keys in sorted order, so headings come out sorted by their text; a
        // group with an empty list still gets its heading.
        for (Map.Entry<String, List<UserRequestedTrip>> group : groupedTrips.entrySet()) {
            rows.add(group.getKey());
            rows.addAll(group.getValue());
        }
    }

    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
        // Rebinds every row so holders already on screen pick up the new listener; rows bound
        // before any listener was set carry a null listener.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position) instanceof String ? TYPE_HEADER : TYPE_TRIP;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (viewType == TYPE_HEADER) {
            // An anonymous holder is enough because a heading needs no view lookups;
            // onBindViewHolder casts its root view to TextView.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_trip_group_header, parent, false)) {};
        }
        return new TripViewHolder(inflater.inflate(R.layout.item_grouped_trip, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object row = rows.get(position);
        // Heading holders are the only ones that aren't TripViewHolder.
        if (!(holder instanceof TripViewHolder)) {
            ((TextView) holder.itemView).setText((String) row);
            return;
        }
        TripViewHolder tripHolder = (TripViewHolder) holder;
        UserRequestedTrip trip = (UserRequestedTrip) row;
        tripHolder.destinationView.setText(trip.getDestinationName());
        tripHolder.bookingIdView.setText("Booking id #" + trip.id);
        // A trip without requestedTrip shows an empty date and status, because setText(null)
        // clears the TextView.
        tripHolder.dateView.setText(trip.requestedTrip != null ? trip.requestedTrip.startDate : null);
        tripHolder.statusView.setText(trip.requestedTrip != null ? trip.requestedTrip.status : null);
        // Tags and listener are set on every bind because recycled holders move between trips.
        tripHolder.container.setTag(trip);
        tripHolder.container.setOnClickListener(clickListener);
        tripHolder.option.setTag(trip);
        tripHolder.option.setOnClickListener(clickListener);
    }

    static class TripViewHolder extends RecyclerView.ViewHolder {
        final View container;
        final View option;
        final TextView destinationView;
        final TextView bookingIdView;
        final TextView dateView;
        final TextView statusView;

        TripViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            option = itemView.findViewById(R.id.option);
            destinationView = (TextView) itemView.findViewById(R.id.destination_name);
            bookingIdView = (TextView) itemView.findViewById(R.id.booking_id);
            dateView = (TextView) itemView.findViewById(R.id.trip_date);
            statusView = (TextView) itemView.findViewById(R.id.trip_status);
        }
    }
}
