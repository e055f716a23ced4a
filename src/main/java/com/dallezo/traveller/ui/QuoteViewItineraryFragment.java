/*
 * Lists the days of a quote's itinerary and scrolls to the chosen day. onCreate reads the quote,
 * any preloaded days and the selected index from the arguments. onStart then either shows the days
 * at once or starts a TripDaysRequest for quote.id with the spinner showing, and onStop
 * unsubscribes from it. On success the result goes into both the field and the arguments and is
 * shown through DayAdapter; on error a toast shows the host activity's message. The view is built
 * in code, as a full-size list with a centred spinner over it.
 */
package com.dallezo.traveller.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dallezo.traveller.BaseActivity;
import com.dallezo.traveller.R;
import com.dallezo.traveller.model.ParsedCity;
import com.dallezo.traveller.model.Quote;
import com.dallezo.traveller.model.TripDay;
import com.dallezo.traveller.model.TripDays;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import unnamed.ApiCallback;
import unnamed.ApiError;
import unnamed.TripDaysRequest;

/**
 * The day-by-day plan of a quote, opened at the day the user picked (ARG_SELECTED_INDEX). The days
 * come with the screen's extras (TRIP_DAY); a quote whose days were not loaded yet fetches them.
 */
public class QuoteViewItineraryFragment extends BaseFragment {

    /**
     * Needed only for its id, when the days must be fetched.
     */
    private Quote quote;
    /**
     * Null until the days arrive, from the arguments or from the request; onStart takes null as
     * the sign that a load is needed.
     */
    private TripDays tripDays;
    private int selectedIndex;
    private RecyclerView dayList;
    private ProgressBar progressBar;
    /**
     * Set only when onStart starts a request, so onStop can cancel it.
     */
    private Subscription subscription;

    public static QuoteViewItineraryFragment newInstance(Bundle extras) {
        QuoteViewItineraryFragment fragment = new QuoteViewItineraryFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        quote = Parcels.unwrap(getArguments().getParcelable("QUOTE"));
        tripDays = Parcels.unwrap(getArguments().getParcelable("TRIP_DAY"));
        // Defaults to 0, the top of the list, which needs no scroll.
        selectedIndex = getArguments().getInt("ARG_SELECTED_INDEX", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built without a layout file; the FrameLayout stacks the spinner over the list, and
        // Gravity.CENTER centres it.
        FrameLayout root = new FrameLayout(inflater.getContext());
        dayList = new RecyclerView(inflater.getContext());
        dayList.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        root.addView(dayList, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(inflater.getContext());
        root.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Hidden until onStart starts a load.
        progressBar.setVisibility(View.GONE);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (tripDays != null) {
            showDays();
        } else {
            showLoading(true, dayList, progressBar);
            // Keeps the subscription so onStop can cancel the request; daysCallback shows the days
            // when it succeeds.
            subscription = getApiClient().execute(new TripDaysRequest(quote.id), daysCallback);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // A load cut off here starts again in onStart, since tripDays is still null.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    private final ApiCallback<TripDays> daysCallback = new ApiCallback<TripDays>() {
        @Override
        protected void onSuccess(TripDays result) {
            tripDays = result;
            // Kept in the arguments, so a recreated screen does not load them again.
            getArguments().putParcelable("TRIP_DAY", Parcels.wrap(result));
            showLoading(false, dayList, progressBar);
            showDays();
        }

        @Override
        protected void onError(ApiError error) {
            showLoading(false, dayList, progressBar);
            // Casts the host to BaseActivity to turn the ApiError into text, so this fragment
            // needs such an activity.
            Toast.makeText(getActivity(), ((BaseActivity) getActivity()).getErrorMessage(error), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Sets a new adapter on each call, so an onStart after a restart rebuilds the list from
     * tripDays; a null day list shows as an empty list.
     */
    private void showDays() {
        List<TripDay> days = tripDays.tripDays != null ? tripDays.tripDays : new ArrayList<TripDay>();
        dayList.setAdapter(new DayAdapter(days));
        // Scrolls only for an index inside the list. With 5 days, index 3 puts the fourth day at
        // the top (offset 0), while 7 or a negative index leaves the list at the top, where 0
        // already is.
        if (selectedIndex > 0 && selectedIndex < days.size()) {
            ((LinearLayoutManager) dayList.getLayoutManager()).scrollToPositionWithOffset(selectedIndex, 0);
        }
    }

    /**
     * Binds each TripDay to an item_trip_day row; it keeps the list it is given and does not copy
     * it.
     */
    static class DayAdapter extends RecyclerView.Adapter<DayAdapter.DayHolder> {

        private final List<TripDay> days;

        DayAdapter(List<TripDay> days) {
            this.days = days;
        }

        @Override
        public DayHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DayHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trip_day, parent, false));
        }

        @Override
        public void onBindViewHolder(DayHolder holder, int position) {
            TripDay day = days.get(position);
            // The title uses the day's own dayOfItinerary, not the row position, so a day whose
            // value is 2 shows "Day 2" wherever it sits.
            holder.titleView.setText(String.format("Day %d", day.dayOfItinerary));
            List<String> names = new ArrayList<>();
            // The null check sits in the loop condition, so a day with no parsedCities gets an
            // empty cities line; the names are joined with ", " in list order.
            for (int i = 0; day.parsedCities != null && i < day.parsedCities.size(); i++) {
                ParsedCity city = day.parsedCities.get(i);
                names.add(city.name);
            }
            holder.citiesView.setText(TextUtils.join(", ", names));
            holder.descriptionView.setText(day.description);
        }

        @Override
        public int getItemCount() {
            return days.size();
        }

        /**
         * Finds the three text views once per inflated row, so binding only sets their text.
         */
        static class DayHolder extends RecyclerView.ViewHolder {
            final TextView titleView;
            final TextView citiesView;
            final TextView descriptionView;

            DayHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.day_title);
                citiesView = (TextView) itemView.findViewById(R.id.day_cities);
                descriptionView = (TextView) itemView.findViewById(R.id.day_description);
            }
        }
    }
}
