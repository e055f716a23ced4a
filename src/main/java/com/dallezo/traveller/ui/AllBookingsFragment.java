/*
 * Lists the user's requested trips grouped under "Booked Trips", "Incomplete Requests" and "Active
 * Requests", decided by each trip's status and dates. A load is started from onStart while no
 * grouping exists, from the error snackbar's retry, from the login broadcast, and after a cancel
 * or reactivate succeeds. The shared tripsCallback sorts every trip into a TreeMap and hands it to
 * a GroupedTripsAdapter. Item taps open the trip in HomeActivity, while the option button offers
 * cancel or reactivate through inherited action methods whose results return in onActionCompleted.
 * Setting groupedTrips back to null is what makes the next onStart load again.
 */
package com.dallezo.traveller.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.dallezo.traveller.BaseActivity;
import com.dallezo.traveller.HomeActivity;
import com.dallezo.traveller.R;
import com.dallezo.traveller.model.APIResponse;
import com.dallezo.traveller.model.RequestedTrip;
import com.dallezo.traveller.model.User;
import com.dallezo.traveller.model.UserRequestedTrip;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.DateTimeUtils;
import com.dallezo.traveller.utils.NetworkUtils;
import com.dallezo.traveller.utils.PrefUtils;
import com.dallezo.traveller.utils.UtilFunctions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeMap;

import unnamed.ApiCallback;
import unnamed.ApiError;
import unnamed.AppConstants;
import unnamed.EventAttribute;
import unnamed.EventObject;
import unnamed.EventParam;
import unnamed.GroupedTripsAdapter;
import unnamed.ItemSpacingDecoration;
import unnamed.TrackEvent;
import unnamed.TripsRequest;
import rx.Subscription;
import android.support.v4.content.LocalBroadcastManager;

public class AllBookingsFragment extends RequestedTripActionFragment
        implements View.OnClickListener {
    private RecyclerView recyclerView;
    /**
     * The TreeMap iterates headings alphabetically: "Active Requests", "Booked Trips", then
     * "Incomplete Requests". Null means nothing has loaded yet, and onStart uses that to decide
     * whether to fetch.
     */
    private TreeMap<String, List<UserRequestedTrip>> groupedTrips;
    private View emptyView;
    /**
     * Kept so onStop can unsubscribe, stopping a late response from reaching a stopped fragment.
     */
    private Subscription tripsCall;
    private TripsRequest request;
    private UserRequestedTrip selectedTrip;
    private ApiCallback<UserRequestedTrip.List> tripsCallback = new ApiCallback<UserRequestedTrip.List>() {
        @Override
        public void onSuccess(UserRequestedTrip.List response) {
            handleTrips(response);
        }

        @Override
        public void onError(ApiError error) {
            // Both callback paths clear request once the call has finished.
            request = null;
            // A response can arrive after the view is destroyed; returning early skips updating
            // views that are gone.
            if (getView() == null) {
                return;
            }
            showProgress(false, recyclerView, emptyView);
            if (isAdded()) {
                APIResponse response = NetworkUtils.buildErrorResponse(getContext(), error, false);
                // A 401 means the session expired, so the login flow is launched. The snackbar
                // with a retry action is still shown afterwards.
                if (response.httpCode == 401) {
                    ((BaseActivity) getContext()).launchLoginOnSessionExpire();
                }
                Snackbar.make(getView(), response.error, Snackbar.LENGTH_LONG)
                        .setAction(R.string.retry, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadTrips();
                            }
                        })
                        .show();
            }
        }

        public void handleTrips(UserRequestedTrip.List response) {
            request = null;
            if (getView() == null) {
                return;
            }
            showProgress(false, recyclerView, emptyView);
            // A fresh map on each load, so a reload never appends to earlier groups.
            groupedTrips = new TreeMap<>();
            if (response == null || response.size() <= 0) {
                showNoBookings();
            } else {
                // The booked check runs first, so a "Converted" trip never lands in another group.
                // Any trip that is neither booked nor inactive counts as an active request.
                for (UserRequestedTrip trip : response) {
                    if (isBooked(trip)) {
                        addToGroup("Booked Trips", trip);
                    } else if (isInactive(trip)) {
                        addToGroup("Incomplete Requests", trip);
                    } else {
                        addToGroup("Active Requests", trip);
                    }
                }
                showTrips();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageFullName(Autils.pageFullName("All Booking"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_all_bookings, container, false);
        recyclerView = (RecyclerView) root.findViewById(R.id.list);
        recyclerView.addItemDecoration(new ItemSpacingDecoration(0, 0,
                UtilFunctions.dpToPx(getActivity(), 5f), 0));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
                getActivity(),
                LinearLayoutManager.VERTICAL,
                false);
        recyclerView.setLayoutManager(linearLayoutManager);
        emptyView = root.findViewById(R.id.emptyView);
        return root;
    }

    private void loadTrips() {
        showProgress(true, recyclerView, emptyView);
        User current = BaseActivity.getCurrentUser();
        String currency = current != null
                ? current.selectedCurrency : null;
        // The currency is the signed-in user's selected one, or null when there is no current
        // user.
        request = new TripsRequest(true, currency);
        tripsCall = getApiManager().execute(request, tripsCallback);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reloads the list when a login broadcast arrives; the matching unregister happens in
        // onDestroy.
        IntentFilter intentFilter = new IntentFilter("com.dallezo.traveler.action.logged_in");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(loginReceiver, intentFilter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // After a successful load, returning to the screen reuses the existing groups. A failed or
        // interrupted first load leaves the map null, so the next start tries again.
        if (groupedTrips == null) {
            loadTrips();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (tripsCall != null) tripsCall.unsubscribe();
    }

    private void showNoBookings() {
        // Both the list and the empty view are hidden, and a NoBookingsFragment fills
        // R.id.noBookings. commitAllowingStateLoss lets this run even when the callback arrives
        // after state was saved.
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        getChildFragmentManager().beginTransaction().replace(R.id.noBookings,
                NoBookingsFragment.newInstance("NO REQUESTED TRIPS",
                        "When you request a trip, you'll see its detail here.", true),
                NoBookingsFragment.class.getName()
        ).commitAllowingStateLoss();
    }

    private void showTrips() {
        // A new adapter is made for every load, with this fragment as the click listener that
        // onClick serves for both the item container and the option button.
        GroupedTripsAdapter adapter = new GroupedTripsAdapter(getActivity(), groupedTrips);
        recyclerView.setAdapter(adapter);
        adapter.setClickListener(this);
    }


    private boolean isBooked(UserRequestedTrip trip) {
        // Upcoming and completed split only on end time, so together they cover every "Converted"
        // trip.
        return isUpcoming(trip) || isCompleted(trip);
    }

    private boolean isCompleted(UserRequestedTrip trip) {
        // Calls equals on the status, so a null status throws here.
        return trip.requestedTrip.status.equals("Converted")
                && getEndTimeMillis(trip) < System.currentTimeMillis();
    }

    /**
     * The end time is midnight at the start of the last trip day. A trip on its last day therefore
     * already counts as completed once that midnight has passed.
     */
    private boolean isUpcoming(UserRequestedTrip trip) {
        return getEndTimeMillis(trip) >= System.currentTimeMillis()
                && trip.requestedTrip.status.equals("Converted");
    }

    private boolean isInactive(UserRequestedTrip trip) {
        // Cancelled, postponed and dropped trips are always inactive. Cold and Dormant trips are
        // only inactive once their start date is before now; before that they count as active.
        return trip.requestedTrip.status.equals("Cancelled")
                || trip.requestedTrip.status.equals("Postponed")
                || trip.requestedTrip.status.equals("Dropped after booking")
                || (trip.requestedTrip.status.equals("Cold")
                && DateTimeUtils.parseDateWithPattern(
                trip.requestedTrip.startDate, "yyyy-MM-dd")
                < System.currentTimeMillis())
                || (trip.requestedTrip.status.equals("Dormant")
                && DateTimeUtils.parseDateWithPattern(
                trip.requestedTrip.startDate, "yyyy-MM-dd")
                < System.currentTimeMillis());
    }

    private long getEndTimeMillis(UserRequestedTrip trip) {
        // If parsing fails, endTimeMillis stays 0, which is always in the past, so a "Converted"
        // trip with a bad date is treated as completed.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        long endTimeMillis = 0;
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(trip.requestedTrip.startDate));
            // Subtracting one makes a one-day trip end on its start date. A 3-day trip starting on
            // day D ends at midnight beginning day D+2.
            calendar.add(Calendar.DATE, trip.requestedTrip.tripDays - 1);
            endTimeMillis = calendar.getTimeInMillis();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return endTimeMillis;
    }

    private void addToGroup(String category, UserRequestedTrip trip) {
        // Each heading's list is created on first use.
        List<UserRequestedTrip> trips = groupedTrips.get(category);
        if (trips == null) {
            trips = new ArrayList<>();
            groupedTrips.put(category, trips);
        }
        trips.add(trip);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(loginReceiver);
    }

    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Loads only when a session now exists and the screen is visible, so a broadcast to a
            // hidden screen does nothing.
            if (PrefUtils.getSession(context) != null && isScreenVisible()) {
                loadTrips();
            }
        }
    };

    @TrackEvent(name = "Trip Clicked")
    private void onRequestedTripClick(@EventObject UserRequestedTrip userRequestedTrip,
                                      @EventParam(name = "label") String label,
                                      @EventParam(name = "event_origin_uri") String buildEventOriginUri,
                                      @EventParam(name = "page_fullname") String screenName) {
        // CLEAR_TOP brings back an existing HomeActivity above which this screen sits instead of
        // stacking a new one. The extras pass index 2, sub index 0 and the trip id.
        Intent intent = new Intent(getActivity(), HomeActivity.class);
        intent.putExtra("selected_index", 2);
        intent.putExtra("sub_index", 0);
        intent.putExtra("trip_id", userRequestedTrip.id);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        launchActivity(intent, buildEventOriginUri);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.container) {
            UserRequestedTrip userRequestedTrip = (UserRequestedTrip) v.getTag();
            onRequestedTripClick(userRequestedTrip, null,
                    Autils.buildEventOriginUri(getPageFullName(),
                            "Bookings List/Main",
                            Autils.joinWithSlash("Trip", userRequestedTrip.id), ""), getPageFullName());
            // The hosting activity finishes after the launch, so back does not return to this
            // list.
            getActivity().finish();
        } else if (v.getId() == R.id.option) {
            selectedTrip = (UserRequestedTrip) v.getTag();
            // Exactly one option is ever added: reactivate for a "Cancelled" trip, cancel
            // otherwise.
            final ArrayList<String> options = new ArrayList<>(2);
            if (selectedTrip.requestedTrip.status.equals("Cancelled")) {
                options.add(getString(R.string.reactivate));
            } else {
                options.add(getString(R.string.action_cancel_trip));
            }
            final ListPopupWindow popup = new ListPopupWindow(getActivity());
            popup.setAnchorView(v);
            popup.setAdapter(new ArrayAdapter<>(
                    getActivity(),
                    R.layout.layout_popup_list_item,
                    android.R.id.text1,
                    options));
            popup.setModal(true);
            popup.setWidth(UtilFunctions.dpToPx(getActivity(), 120));
            int height = UtilFunctions.dpToPx(getActivity(), 40);
            // The height is 40dp per option, so the single option gives a 40dp popup.
            popup.setHeight(height * options.size());
            popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is the only entry, and selectedTrip holds the trip whose option
                    // button opened this popup.
                    if (position == 0) {
                        handleMenuAction(view, selectedTrip);
                        popup.dismiss();
                    }
                }
            });
            popup.show();
        }
    }

    public void handleMenuAction(View v, UserRequestedTrip trip) {
        // Copies the outer trip id into the nested RequestedTrip, because the inherited cancel and
        // reactivate paths receive only that object.
        trip.requestedTrip.id = trip.id;
        if (trip.requestedTrip.status.equals("Cancelled")) {
            reactivateTrip(trip.requestedTrip);
        } else {
            showCancelDialog(trip.requestedTrip);
        }
    }

    @Override
    public void onActionCompleted(int action, Object response,
                                  RequestedTrip requestedTrip, Bundle attributes) {
        // Action 2 leads to the cancel handler and 3 to the reactivate handler. Failed responses,
        // or ones that are not an APIResponse, are ignored and the list stays as it was.
        if (action == 2 && response instanceof APIResponse
                && ((APIResponse) response).success) {
            // The cancel dialog's attributes must carry optionPosition, which indexes
            // AppConstants.cancelReasons.
            int cancelReason = attributes.getInt("optionPosition");

            onTripCancelled(requestedTrip, AppConstants.cancelReasons.get(cancelReason),
                    Autils.buildEventOriginUri(getPageFullName(),
                            "Bookings List/Main",
                            Autils.joinWithSlash("Trip", requestedTrip.id), "Cancel"), getPageFullName());
        } else if (action == 3 && response instanceof APIResponse
                && ((APIResponse) response).success) {
            onTripReActivated(requestedTrip,
                    Autils.buildEventOriginUri(getPageFullName(),
                            "Bookings List/Main",
                            Autils.joinWithSlash("Trip", requestedTrip.id), "ReActivate"), getPageFullName());
        }
    }

    @EventAttribute(key = "label", value = "User Action:Cancel")
    @TrackEvent(name = "Trip Updated")
    private void onTripCancelled(@EventObject RequestedTrip requestedTrip,
                                 @EventParam(name = "cancel_reason") String cancelReason,
                                 @EventParam(name = "event_origin_uri") String buildEventOriginUri,
                                 @EventParam(name = "page_fullname") String screenName) {
        // Clearing and nulling the map throws away the old groups before the immediate reload
        // rebuilds them from the server.
        if (groupedTrips != null) {
            groupedTrips.clear();
            groupedTrips = null;
        }
        loadTrips();
    }

    @EventAttribute(key = "label", value = "User Action:Reactivate")
    @TrackEvent(name = "Trip Updated")
    private void onTripReActivated(@EventObject RequestedTrip requestedTrip,
                                   @EventParam(name = "event_origin_uri") String buildEventOriginUri,
                                   @EventParam(name = "page_fullname") String screenName) {
        // Same reset as after a cancel, so the reactivated trip is regrouped from fresh server
        // data.
        if (groupedTrips != null) {
            groupedTrips.clear();
            groupedTrips = null;
        }
        loadTrips();
    }
}
