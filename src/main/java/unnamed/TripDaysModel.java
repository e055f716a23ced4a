package unnamed;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.epoxy.EpoxyHolder;
import com.dallezo.traveller.R;
import com.dallezo.traveller.model.ParsedCity;
import com.dallezo.traveller.model.RequestedTrip;
import com.dallezo.traveller.model.TripDay;

import java.util.ArrayList;
import java.util.List;

/**
 * Quote section with the trip's route and one row per day. A tap on a row or on the details button
 * reaches listener with the day's index in the view's R.id.tag_day_index tag.
 */
public class TripDaysModel extends TaggedSection<TripDaysModel.Holder> implements LifecycleAwareModel {

    public RequestedTrip requestedTrip;
    public int quoteId;
    /** Null while the days are still being loaded. */
    public List<TripDay> tripDays;
    public ArrayList<ParsedCity> parsedCities;
    public View.OnClickListener listener;
    /** Set when the days changed in place, so the rows are built again on the next bind. */
    public boolean needsRefresh;

    @Override
    protected int getDefaultLayout() {
        return R.layout.section_trip_days;
    }

    @Override
    protected Holder createNewHolder() {
        return new Holder();
    }

    @Override
    public void bind(Holder holder) {
        holder.routeView.setText(cityNames(parsedCities, " - "));
        holder.detailsButton.setTag(R.id.tag_day_index, 0);
        holder.detailsButton.setOnClickListener(listener);
        holder.detailsButton.setVisibility(tripDays != null && !tripDays.isEmpty() ? View.VISIBLE : View.GONE);
        // Rows are kept while the holder still shows these same days.
        if (needsRefresh || holder.shownDays != tripDays) {
            holder.daysContainer.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(holder.daysContainer.getContext());
            for (int i = 0; tripDays != null && i < tripDays.size(); i++) {
                addDayRow(inflater, holder.daysContainer, tripDays.get(i), i);
            }
            holder.shownDays = tripDays;
            needsRefresh = false;
        }
    }

    private void addDayRow(LayoutInflater inflater, LinearLayout container, TripDay tripDay, int index) {
        View row = inflater.inflate(R.layout.item_trip_day, container, false);
        ((TextView) row.findViewById(R.id.day_title)).setText(String.format("Day %d", tripDay.dayOfItinerary));
        ((TextView) row.findViewById(R.id.day_cities)).setText(cityNames(tripDay.parsedCities, ", "));
        ((TextView) row.findViewById(R.id.day_description)).setText(tripDay.description);
        View rowView = row.findViewById(R.id.row_trip_day);
        rowView.setTag(R.id.tag_day_index, index);
        rowView.setOnClickListener(listener);
        container.addView(row);
    }

    private static String cityNames(List<ParsedCity> cities, String separator) {
        List<String> names = new ArrayList<>();
        for (int i = 0; cities != null && i < cities.size(); i++) names.add(cities.get(i).name);
        return TextUtils.join(separator, names);
    }

    static class Holder extends EpoxyHolder {
        TextView routeView;
        LinearLayout daysContainer;
        View detailsButton;
        List<TripDay> shownDays;

        @Override
        protected void bindView(View itemView) {
            routeView = (TextView) itemView.findViewById(R.id.trip_route);
            daysContainer = (LinearLayout) itemView.findViewById(R.id.days_container);
            detailsButton = itemView.findViewById(R.id.btn_day_details);
        }
    }
}
