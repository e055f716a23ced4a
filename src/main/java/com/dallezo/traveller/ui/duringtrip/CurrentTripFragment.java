/*
 * Shows the trip in progress as a RecyclerView of cards built from a CurrentTrip, acting as the
 * view for a CurrentTripContract.Presenter that loads data and calls back into the show methods to
 * switch between loading, empty, error, login prompt and trip states. showTrip stores the trip,
 * rebuilds the cards, tells the host TripListener and then opens any pending deep link, which
 * reads a feedback row and shows a rating dialog. Local broadcasts reload the user on login and
 * recompute voucher download state. Tracked navigation methods hand an AspectJ join point and a
 * closure to AnalyticsDispatcher, and static helpers with matching arguments launch the target
 * screens.
 */
package com.dallezo.traveller.ui.duringtrip;

import org.parceler.Parcels;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.dallezo.traveller.BaseActivity;
import com.dallezo.traveller.CommentActivity;
import com.dallezo.traveller.HomeActivity;
import com.dallezo.traveller.InvoiceActivity;
import com.dallezo.traveller.MapActivity;
import com.dallezo.traveller.QuoteAccommodationActivity;
import com.dallezo.traveller.QuoteItineraryActivity;
import com.dallezo.traveller.TravelerInfoDetailActivity;
import com.dallezo.traveller.ViewActivity;
import com.dallezo.traveller.ViewPhotosActivity;
import com.dallezo.traveller.VouchersActivity;
import com.dallezo.traveller.app.TravellerApplication;
import com.dallezo.traveller.model.APIResponse;
import com.dallezo.traveller.model.AsyncState;
import com.dallezo.traveller.model.CurrentTrip;
import com.dallezo.traveller.model.HotelImage;
import com.dallezo.traveller.model.Image;
import com.dallezo.traveller.model.Invoice;
import com.dallezo.traveller.model.ParsedCity;
import com.dallezo.traveller.model.Quote;
import com.dallezo.traveller.model.QuoteHotelList;
import com.dallezo.traveller.model.RequestedTrip;
import com.dallezo.traveller.model.WeatherDetail;
import com.dallezo.traveller.ui.BaseFragment;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.DateTimeUtils;
import com.dallezo.traveller.utils.LogUtils;
import com.dallezo.traveller.utils.NetworkUtils;
import com.dallezo.traveller.utils.PrefUtils;
import com.dallezo.traveller.utils.StorageUtils;
import com.dallezo.traveller.utils.UtilFunctions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.schedulers.Schedulers;

import android.databinding.DataBindingUtil;
import unnamed.ActionButtonModel;
import unnamed.AgentProfileStubBinding;
import unnamed.AnalyticsDispatcher;
import unnamed.ApiError;
import unnamed.CabDetailsModel;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import unnamed.CityMapModel;
import unnamed.ContactCardModel;
import unnamed.CurrentTripBinding;
import unnamed.DayWiseScheduleClosure;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import unnamed.DownloadCompletedClosure;
import unnamed.DownloadHeaderModel;
import unnamed.EventObject;
import unnamed.EventParam;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.FeedbackAlertClosure;
import unnamed.FeedbackData;
import unnamed.FillTravelerDetailClosure;
import unnamed.HotelDetailClosure;
import unnamed.HotelListModel;
import unnamed.InvoiceDetailClosure;
import unnamed.LifecycleAwareModel;
import unnamed.MoreHotelsClosure;
import unnamed.ReviewSubmittedClosure;
import unnamed.TextCardModel;
import unnamed.TrackEvent;
import unnamed.TravellerContract;
import unnamed.TripCardsAdapter;
import unnamed.VoucherScreenClosure;

/**
 * Serves three roles at once: the view side of the current trip contract, the click listener that
 * card models call back into, and the feedback listener for the rating dialog. The presenter is
 * injected through setPresenter rather than created here.
 */
public class CurrentTripFragment extends BaseFragment implements View.OnClickListener,
        CurrentTripContract.View, DuringTripFeedbackDialog.FeedbackListener {
    // Static parts of the join points woven around the tracked methods.
    private static JoinPoint.StaticPart openFillTravelerDetailPart;
    private static JoinPoint.StaticPart openInvoiceDetailPart;
    private static JoinPoint.StaticPart openVoucherScreenPart;
    private static JoinPoint.StaticPart openDayWiseSchedulePart;
    private static JoinPoint.StaticPart openMoreHotelsScreenPart;
    private static JoinPoint.StaticPart openHotelDetailPart;
    private static JoinPoint.StaticPart showFeedbackAlertPart;
    private static JoinPoint.StaticPart onReviewSubmittedPart;
    private static JoinPoint.StaticPart onDownloadCompletedPart;
    private static final String TAG = "CurrentTripFragment";
    /**
     * Set in onAttach only when the context implements TripListener, and cleared in onDetach, so
     * showTrip checks it for null before calling it.
     */
    private TripListener tripListener;
    /**
     * Injected through setPresenter. onForeground, onBackground and onSaveInstanceState call it
     * without a null check, so it must be set before the fragment reaches those callbacks.
     */
    private CurrentTripContract.Presenter presenter;
    /**
     * Subscription for the deep-link feedback query; onPause cancels it so the dialog is not shown
     * after the fragment pauses.
     */
    private Subscription feedbackSubscription;
    /**
     * Replaced on each refreshDownloadStatus call and cancelled in onBackground, so only the
     * latest status query can still update the header card.
     */
    private Subscription downloadSubscription;
    /**
     * Pending deep-link URI, kept until both the view and a trip exist, then cleared after one use
     * by tryOpenDeepLink.
     */
    private String deepLinkUri;
    /**
     * Last trip passed to showTrip. showRetry sets it to null when the user is logged out, and
     * hasTrip, showFeedbackDialog and refreshDownloadStatus read it.
     */
    private CurrentTrip trip;
    /**
     * Cab card of the current card list, or null when the trip has no cab details. showWeather
     * uses it as the first choice of anchor for the weather card.
     */
    private CabDetailsModel cabModel;
    private CurrentTripBinding binding;
    /**
     * Stays null until the error stub is inflated, which is why every visibility method checks it
     * before touching the error view.
     */
    private AgentProfileStubBinding stubBinding;
    /**
     * Card adapter, recreated by every buildTripCards call. The fragment forwards its own
     * lifecycle events to it, guarded by null checks because it does not exist until the first
     * trip is shown.
     */
    private TripCardsAdapter controller;
    /**
     * Header card whose status reflects voucher downloads; refreshDownloadStatus and showOffline
     * update it in place and notify the adapter.
     */
    private DownloadHeaderModel downloadHeaderModel;
    private RecyclerView recyclerView;
    /**
     * Map card, used as the fallback anchor for the weather card when no cab card exists.
     */
    private CityMapModel mapModel;
    /**
     * onStart calls this without a null check, so the host activity is expected to implement
     * BaseFragment.ScreenListener.
     */
    private BaseFragment.ScreenListener activityCallback;
    /**
     * Registered in onCreate and unregistered in onDestroy. On each login broadcast it passes the
     * stored user from PrefUtils to the presenter, if one has been set.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isloggedin = intent.getBooleanExtra("isLoggedIn", false);
            if (presenter != null)
                presenter.onUserLoaded(PrefUtils.getUser(getContext()));

        }
    };
    /**
     * Reacts only to broadcasts whose type extra is exactly VOUCHER; TextUtils.isEmpty also covers
     * a missing extra, which comes back as null.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String tag = intent.getStringExtra("type");
            if (!TextUtils.isEmpty(tag) && tag.equals("VOUCHER")) refreshDownloadStatus();
        }
    };

    /**
     * @return A new instance of fragment CurrentTripFragment.
     */
    public static CurrentTripFragment newInstance() {
        return new CurrentTripFragment();
    }

    public void setPresenter(CurrentTripContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenName(Autils.formatScreenName("During Trip Page"));
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(loginReceiver, new IntentFilter("com.dallezo.traveler.action.logged_in"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned root view
        // itself.
        binding = DataBindingUtil.inflate(inflater, 2131427497, container, false);
        // Binds the stub's view when it inflates, so stubBinding stays null until the error view
        // is first needed.
        binding.errorStub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                stubBinding = DataBindingUtil.bind(inflated);
            }
        });
        recyclerView = binding.tripList;
        return binding.getRoot();
    }

    /**
     * Inflates the error stub at most once. ViewStub calls the inflate listener from inside
     * inflate(), so stubBinding is already set when the next line reads it. The retry button in
     * the error view asks the presenter to load the trip again.
     */
    public void initEmptyView() {
        if (!binding.errorStub.isInflated()) binding.errorStub.getViewStub().inflate();
        stubBinding.errorView.findViewById(2131296828).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.loadTrip();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both callbacks are optional: a host that implements neither interface simply gets no
        // trip updates or screen events.
        if (context instanceof TripListener) tripListener = (TripListener) context;
        if (getActivity() instanceof BaseFragment.ScreenListener)
            activityCallback = (BaseFragment.ScreenListener) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing these references stops later presenter callbacks from calling into a detached
        // activity.
        tripListener = null;
        activityCallback = null;
        LogUtils.debug(TAG, "onDetach: ");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
       // The layout manager is set here and not in onCreateView. controller is null on a new
       // instance, so its saved state is restored only when this instance built cards before its
       // view was recreated.
       recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        if (controller != null) controller.onRestoreState(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.debug(TAG, "onStart: ");

         // Reports this screen to the host each time the fragment starts.
         activityCallback.onScreenStarted(TAG);
    }

    @Override
    protected void onForeground() {
        presenter.start();
        if (controller != null) controller.onStart();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(downloadReceiver, new IntentFilter("com.dallezo.action.download_completed"));
        super.onForeground();
        LogUtils.debug(TAG, "onForeground: ");
    }

    @Override
    protected void onBackground() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(downloadReceiver);
        presenter.stop();
        if (controller != null) controller.onStop();
        if (downloadSubscription != null) downloadSubscription.unsubscribe();
        super.onBackground();
        LogUtils.debug(TAG, "onBackground: ");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.debug(TAG, "onStop: ");
    }

    @Override
    public void showLoading(boolean show) {
        // Showing the loader hides the error, empty and list views; hiding it changes only the
        // loader and leaves the other views as they are.
        binding.loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            if (stubBinding != null)
                stubBinding.errorView.setVisibility(View.GONE);
            binding.emptyView.setVisibility(View.GONE);
            binding.tripList.setVisibility(View.GONE);
        }
    }

    @Override
    public void showEmpty(boolean show) {
        // Same rule as showLoading: showing the empty view hides the rest, while hiding it leaves
        // the other views untouched.
        binding.emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            if (stubBinding != null)
                stubBinding.errorView.setVisibility(View.GONE);
            binding.loadingView.setVisibility(View.GONE);
            binding.tripList.setVisibility(View.GONE);
        }
    }

    @Override
    public void showTrip(CurrentTrip trip) {
        LogUtils.debug(TAG, " setCurrentTripView #### ");
        this.trip = trip;
        binding.tripList.setVisibility(View.VISIBLE);
        if (stubBinding != null)
            stubBinding.errorView.setVisibility(View.GONE);
        binding.emptyView.setVisibility(View.GONE);
        binding.loadingView.setVisibility(View.GONE);

        buildTripCards(trip);
        if (tripListener != null)
            tripListener.onTripUpdated(trip.toRequestedTrip());
        tryOpenDeepLink();
    }

    @Override
    public void showWeather(List<WeatherDetail.TripDayWeather> dayWeatherList) {
        WeatherModel_ weatherModel = new WeatherModel_().setDayWeathers(dayWeatherList);
        if (cabModel != null) controller.insertModelAfter(weatherModel, cabModel);
        else if (mapModel != null) controller.insertModelAfter(weatherModel, mapModel);
    }

    @Override
    public void onResume() {
        if (controller != null) controller.onResume();
        super.onResume();
    }

    @Override
    public void onLowMemory() {
        if (controller != null) controller.onLowMemory();
        super.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (controller != null) controller.onSaveState(outState);
        presenter.saveState(outState);
    }

    @Override
    public void showContent(boolean show) {
        if (stubBinding == null) {
            if (show) initEmptyView();
        } else {
                stubBinding.errorView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (show) {
            binding.emptyView.setVisibility(View.GONE);
            binding.tripList.setVisibility(View.GONE);
            binding.loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showPaymentResult(ApiError error) {
        // A 401 response starts the host's session-expired login flow, which requires the host to
        // be a BaseActivity. Any other error text is shown in a long Snackbar.
        APIResponse response = NetworkUtils.buildErrorResponse(getContext(), error, true);
        if (response.httpCode == 401) {
            ((BaseActivity) getActivity()).launchLoginOnSessionExpire();
        } else
            Snackbar.make(getView(), "" + response.error, Snackbar.LENGTH_LONG).show();
    }


    /**
     * Rebuilds the whole card list from the trip. The order of adds sets the order on screen:
     * download header, up to three action buttons, cab, map, hotels, flights and finally contact.
     */
    private void buildTripCards(CurrentTrip trip) {
        // The old adapter is detached and destroyed, and the anchor models are cleared, so
        // showWeather cannot insert a card next to a model from a destroyed adapter.
        if (controller != null) {
            recyclerView.setAdapter(null);
            cabModel = null;
            downloadHeaderModel = null;
            mapModel = null;
            controller.onDestroy();
        }
        controller = new TripCardsAdapter();
        List cards = new ArrayList<>();
        Quote quote = trip.quote;
        ArrayList<ParsedCity> parsedCities = UtilFunctions.parseCities(trip.tripDays.tripDays);
        String parsedCityName = UtilFunctions.joinDestinationNames(trip.destinations);
        // Dates arrive as yyyy-MM-dd and are shown as dd MMM yy in the header subtitle.
        String fromDate = DateTimeUtils.reformatDate(trip.itineraryStartDate, "yyyy-MM-dd", "dd MMM yy");
        // The end date is the last trip day. A 5-day trip starting on day D shows D+4 as its
        // end.
        String toDate = DateTimeUtils.addDaysFormatted(trip.itineraryStartDate, trip.tripDays.tripDays.size() - 1, "yyyy-MM-dd", "dd MMM yy");
        // The header starts as NONE; refreshDownloadStatus at the end of the build replaces that
        // with the real voucher state.
        downloadHeaderModel = new DownloadHeaderModel().title(getString(2131755301, parsedCityName))
                .subtitle(String.format("%s to %s", fromDate, toDate))
                .status(DownloadStatus.NONE)
                .downloadClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.onDownloadBtnClick(Autils.buildEventOriginUri(getPageFullName(), "", "", ""), getPageFullName());
                    }
                });
        cards.add(downloadHeaderModel);

        // Traveller details can be filled only before the trip starts and only once an invoice
        // exists. The parsed start date is compared with System.currentTimeMillis, so it is read
        // as epoch milliseconds.
        if (DateTimeUtils.parseDateWithPattern(trip.itineraryStartDate, "yyyy-MM-dd") > System.currentTimeMillis() && trip.invoice.id > 0)
            cards.add(new ActionButtonModel().textRes(2131755673)
            .clickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.onTravellerInfoClick(Autils.buildEventOriginUri(getPageFullName(), "", "", getString(2131755673)), getPageFullName());
                }
            }));
        // The invoice button needs a positive invoice id; an id of 0 or less means there is
        // nothing to show.
        if (trip.invoice.id > 0)
            cards.add(new ActionButtonModel().textRes(2131755745)
                    .clickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            presenter.onInvoiceClick(Autils.buildEventOriginUri(getPageFullName(), "", "", getString(2131755745)), getPageFullName());
                        }
                    }));
        // The vouchers button appears only for a non-null, non-empty voucher list.
        if (trip.vouchers != null && trip.vouchers.size() > 0)
            cards.add(new ActionButtonModel().textRes(2131755668)
                    .clickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            presenter.onVouchersClick(Autils.buildEventOriginUri(getPageFullName(), "", "", getString(2131755668)), getPageFullName());
                        }
                    }));
        if (trip.cabDetails != null) {
            cabModel = new CabDetailsModel().cabDetails(trip.cabDetails).callClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.onCabDriverCallBtnClick(Autils.buildEventOriginUri(getPageFullName(), "Cab", "", ""), getPageFullName());
                }
            });
            cards.add(cabModel);
        }
        // The map centres on the first destination's coordinates, lists all parsed cities, and
        // sends clicks to this fragment. It is the one card also registered with
        // addLifecycleModel.
        if (trip.destinations != null && trip.destinations.size() > 0) {
            mapModel = new CityMapModel()
                    .latitude(trip.destinations.get(0).latitude)
                    .longitude(trip.destinations.get(0).longitude)
                    .location(parsedCityName)
                    .clickable(true)
                    .cities(parsedCities)
                    .listener(this)
                    .mapId("LocationMap");
            controller.addLifecycleModel((LifecycleAwareModel) mapModel);
            cards.add(mapModel);
        }

        List<QuoteHotelList> hotels = trip.newFormatHotels;
        // The structured hotel card is used when the new format is on, or when raw text is not
        // preferred, and the list is non-empty. For example, showNewHotelFormat false with
        // showRawText true falls through to the raw text card.
        if ((quote.showNewHotelFormat || !quote.showRawText) && hotels != null && hotels.size() > 0) {
            // The hotels are already loaded, so they are wrapped in an AsyncState marked SUCCESS
            // for a model that expects async data.
            AsyncState<List<QuoteHotelList>> state = new AsyncState<>();
            state.state = AsyncState.SUCCESS;
            state.data = hotels;
            cards.add(new HotelListModel().hotels(state).clickListener(this)
                    .requestedTripId(trip.requestedTripId).quoteId(quote.id).showNewFormat(quote.showNewHotelFormat).destinationNames(parsedCityName).key("hotels").showActionButton(false).urgencyMessage(quote.urgencyMessage));

        } else if (!TextUtils.isEmpty(quote.hotels))
            cards.add(new TextCardModel().title(getString(2131755684)).text(quote.hotels).iconRes(2131231233).key("hotels"));

        // The flights card appears only when the quote has flight text.
        if (!TextUtils.isEmpty(quote.flights))
            cards.add(new TextCardModel().title(getString(2131755678)).text(quote.flights).iconRes(2131231155));

        // The contact card is always added, and passes this fragment as its click listener so that
        // onClick handles the agent and operator call buttons.
        cards.add(new ContactCardModel()
                .agent(trip.agent).operator(trip.op).clickListener(this));
        controller.addModels(cards);
        recyclerView.setAdapter(controller);
        // Runs last because it needs the new controller and downloadHeaderModel in place to update
        // the header.
        refreshDownloadStatus();
    }


    @Override
    public void onClick(View v) {
        // The tapped view's text, when it is a TextView, becomes the label part of the event
        // origin URI for the presenter call.
        String name = "";
        if (v instanceof TextView) name = ((TextView) v).getText().toString();
        switch (v.getId()) {
            case 2131296437:
                presenter.refreshTrip();
                break;
            case 2131296499:
                presenter.onItineraryClick(Autils.buildEventOriginUri(getPageFullName(), "Abstract Itineary", "", name), getPageFullName());
                break;
            case 2131297143:
                // Views with this id carry their QuoteHotel in the view tag.
                QuoteHotelList.QuoteHotel hotel = (QuoteHotelList.QuoteHotel) v.getTag();
                presenter.onHotelBookingRequested(hotel, Autils.buildEventOriginUri(getPageFullName(), "Hotel List", "", name), getPageFullName());
                break;
            case 2131297233:
                presenter.onMoreHotelsClick(Autils.buildEventOriginUri(getPageFullName(), "Hotel List", "", name), getPageFullName());
                break;
            case 2131297324:
                // These call buttons share one id and carry another id as an Integer tag: one tag
                // value calls the agent, the other calls the operator, and any other tag is
                // ignored.
                int tagValue = (Integer) v.getTag();
                if (tagValue == 2131296361) {
                    presenter.onAgetnCallBtnClick(
                            Autils.buildEventOriginUri(getPageFullName(), "Call Actions", "", name), getPageFullName());
                } else if (tagValue == 2131297286) {
                    presenter.onOpCallBtnClick(Autils.buildEventOriginUri(getPageFullName(), "Call Actions", "", name), getPageFullName());
                }
                break;
            case 2131297956:
                // Views with this id also carry a QuoteHotel in the tag, but selecting it goes to
                // presenter.onHotelSelected with no event origin.
                QuoteHotelList.QuoteHotel hotel1 = (QuoteHotelList.QuoteHotel) v.getTag();
                presenter.onHotelSelected(hotel1);
                break;
            default:
                break;
        }
    }

    @Override
    public void showError(String error) {
        UtilFunctions.showMessage(getContext(), error);
    }

    /**
     * Launches the traveller detail screen through launchActivity so that the event origin travels
     * with it. The requested trip is Parcels-wrapped; the page name and join point are not used
     * here.
     */
    public static final void startTravelerDetail(CurrentTripFragment fragment, RequestedTrip requestedTrip, String evnetOrigin, String pageName, int invoiceId, String agentName, JoinPoint joinPoint) {
        Intent i = new Intent(fragment.getActivity(), TravelerInfoDetailActivity.class);
        i.putExtra("arg_requested_trip", Parcels.wrap(requestedTrip));
        i.putExtra("arg_invoice_id", invoiceId);
        i.putExtra("arg_agent_name", agentName);
        fragment.launchActivity(i, evnetOrigin);
    }

    @Override
    @TrackEvent("Fill Traveler Detail Clicked")
    public void openFillTravelerDetail(@EventObject RequestedTrip requestedTrip, @EventParam("event_origin_uri") String evnetOrigin, @EventParam("page_fullname") String pageName, int invoiceId, String agentName) {
        try {
            JoinPoint joinPoint = Factory.makeJP(openFillTravelerDetailPart, this, this, new Object[]{requestedTrip, evnetOrigin, pageName, Conversions.intObject(invoiceId), agentName});
            AnalyticsDispatcher dispatcher = AnalyticsDispatcher.aspectOf();
            dispatcher.weaveJoinPoint(new FillTravelerDetailClosure(new Object[]{this, requestedTrip, evnetOrigin, pageName, Conversions.intObject(invoiceId), agentName, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * invoice_id is stored here as a String, while startVouchers stores it as an int under the
     * same key, so each receiving screen must read the matching type.
     */
    public static final void startInvoice(CurrentTripFragment fragment, RequestedTrip trip, int id, String eventOrigin, String pageName, JoinPoint joinPoint) {
        Intent intent = new Intent(fragment.getContext(), InvoiceActivity.class);
        intent.putExtra("trip_id", trip.id);
        intent.putExtra("invoice_id", String.valueOf(id));
        fragment.launchActivity(intent, eventOrigin);
    }

    @Override
    @TrackEvent("Invoice Clicked")
    public void openInvoiceDetail(@EventObject RequestedTrip trip, @EventParam("invoice_id") int id, @EventParam("event_origin_uri") String eventOrigin, @EventParam("page_fullname") String pageName) {
        try {
            JoinPoint joinPoint = Factory.makeJP(openInvoiceDetailPart, this, this, new Object[]{trip, Conversions.intObject(id), eventOrigin, pageName});
            AnalyticsDispatcher dispatcher = AnalyticsDispatcher.aspectOf();
            dispatcher.weaveJoinPoint(new InvoiceDetailClosure(new Object[]{this, trip, Conversions.intObject(id), eventOrigin, pageName, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Passes the invoice id and the Parcels-wrapped voucher list; the trip and page name are not
     * put into the intent.
     */
    public static final void startVouchers(CurrentTripFragment fragment, RequestedTrip trip, List vouchers, int id, String evnetOrigin, String pageName, JoinPoint joinPoint) {
        Intent intent = new Intent(fragment.getContext(), VouchersActivity.class);
        intent.putExtra("invoice_id", id);
        intent.putExtra("ARG_VOUCHERS", Parcels.wrap(vouchers));
        fragment.launchActivity(intent, evnetOrigin);
    }

    @Override
    @TrackEvent("Voucher List Clicked")
    public void openVoucherScreen(RequestedTrip trip, List<Invoice.Voucher> vouchers, @EventParam("invoice_id") int id, @EventParam("event_origin_uri") String evnetOrigin, @EventParam("page_fullname") String pageName) {
        try {
            JoinPoint joinPoint = Factory.makeJP(openVoucherScreenPart, this, this, new Object[]{trip, vouchers, Conversions.intObject(id), evnetOrigin, pageName});
            AnalyticsDispatcher dispatcher = AnalyticsDispatcher.aspectOf();
            dispatcher.weaveJoinPoint(new VoucherScreenClosure(new Object[]{this, trip, vouchers, Conversions.intObject(id), evnetOrigin, pageName, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Trip days are added only when the quote has them. The category is used for tracking only and
     * is not put into the intent.
     */
    public static final void startItinerary(CurrentTripFragment fragment, RequestedTrip requestedTrip, Quote quote, String category, String eventOrigin, String pageName, JoinPoint joinPoint) {
        Intent i = new Intent(fragment.getActivity(), QuoteItineraryActivity.class);
        if (quote.tripDays != null) i.putExtra("TRIP_DAY", Parcels.wrap(quote.tripDays));
        i.putExtra("QUOTE", Parcels.wrap(quote));
        i.putExtra("requested_trip", Parcels.wrap(requestedTrip));
        fragment.launchActivity(i, eventOrigin);
    }

    @Override
    @TrackEvent("Itinerary Clicked")
    public void openDayWiseSchedule(@EventObject RequestedTrip requestedTrip, @EventObject Quote quote, @EventParam("category") String category, @EventParam("event_origin_uri") String eventOrigin, @EventParam("page_fullname") String pageName) {
        try {
            JoinPoint joinPoint = Factory.makeJP(openDayWiseSchedulePart, this, this, new Object[]{requestedTrip, quote, category, eventOrigin, pageName});
            AnalyticsDispatcher dispatcher = AnalyticsDispatcher.aspectOf();
            dispatcher.weaveJoinPoint(new DayWiseScheduleClosure(new Object[]{this, requestedTrip, quote, category, eventOrigin, pageName, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void showCityMap(float latitude, float longitude, String cityName, List<ParsedCity> parsedCities) {
        Intent intent = new Intent(getContext(), MapActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_number", true);
        bundle.putFloat("latitude", latitude);
        bundle.putFloat("longitude", longitude);
        bundle.putString("location", cityName);
        bundle.putParcelable("cities_list", Parcels.wrap(parsedCities));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Opens the full hotel list with action buttons off, all hotels shown and the quote's urgency
     * message; the heading comes from a string resource.
     */
    public static final void startHotelList(CurrentTripFragment fragment, RequestedTrip requestedTrip, Quote quote, List hotels, boolean showNewHotelFormat, String destinationName, String eventOrigin, String pageName, JoinPoint joinPoint) {
        Intent i = new Intent(fragment.getActivity(), QuoteAccommodationActivity.class);
        i.putExtra("heading_view", fragment.getString(2131755684));
        i.putExtra("requested_trip", Parcels.wrap(requestedTrip));
        i.putExtra("quote", Parcels.wrap(quote));
        i.putExtra("ARG_SHOW_ACTION_BTN", false);
        i.putExtra("quote_hotel_urgency_text", quote.urgencyMessage);
        i.putExtra("arg_hotel_list", Parcels.wrap(hotels));
        i.putExtra("arg_show_all_hotels", true);
        i.putExtra("arg_show_new_format", showNewHotelFormat);
        i.putExtra("destination_name", destinationName);
        fragment.launchActivity(i, eventOrigin);
    }

    @Override
    @TrackEvent("Quote Hotel List Clicked")
    public void openMoreHotelsScreen(@EventObject RequestedTrip requestedTrip, @EventObject Quote quote, List<QuoteHotelList> hotels, boolean showNewHotelFormat, String destinationName, @EventParam("event_origin_uri") String eventOrigin, @EventParam("page_fullname") String pageName) {
        try {
            JoinPoint joinPoint = Factory.makeJP(openMoreHotelsScreenPart, this, this, new Object[]{requestedTrip, quote, hotels, Conversions.booleanObject(showNewHotelFormat), destinationName, eventOrigin, pageName});
            AnalyticsDispatcher dispatcher = AnalyticsDispatcher.aspectOf();
            dispatcher.weaveJoinPoint(new MoreHotelsClosure(new Object[]{this, requestedTrip, quote, hotels, Conversions.booleanObject(showNewHotelFormat), destinationName, eventOrigin, pageName, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(loginReceiver);
    }

    @Override
    public void showHotel(QuoteHotelList.QuoteHotel quoteHotel) {
        ArrayList<Image> images = new ArrayList<>();
        List<HotelImage> hotelImage = quoteHotel.hotelImages;

        String name = null;
        if (quoteHotel.hotelInfo != null) name = quoteHotel.hotelInfo.name;

        for (int i = 0, length = hotelImage.size(); i < length; i++)
            images.add(new Image(hotelImage.get(i).lImageUrl, null));

        Intent intent = new Intent(getActivity(), ViewPhotosActivity.class);
        intent.putExtra("i am the parcel", Parcels.wrap(images));
        startActivity(intent);

    }

    /**
     * The heading falls back to an empty string when the hotel has no hotelInfo; the hotel and
     * quote are passed as parcels.
     */
    public static final void startHotelDetail(CurrentTripFragment fragment, RequestedTrip requestedTrip, Quote quote, QuoteHotelList.QuoteHotel hotel, String eventOrigin, String pageName, JoinPoint joinPoint) {
        Intent i = new Intent(fragment.getActivity(), ViewActivity.class);
        i.putExtra("requested_trip", Parcels.wrap(requestedTrip));
        i.putExtra("quote", Parcels.wrap(quote));
        i.putExtra("heading_view", hotel.hotelInfo == null ? "" : hotel.hotelInfo.name);
        i.putExtra("fragment_type", 11);
        i.putExtra("hotel", Parcels.wrap(hotel));
        fragment.launchActivity(i, eventOrigin);
    }

    @Override
    @TrackEvent("Quote Hotel Clicked")
    public void opentHotelDetailActivity(@EventObject RequestedTrip trip, @EventObject Quote quote, QuoteHotelList.QuoteHotel quoteHotel, @EventParam("event_origin_uri") String eventOrigin, @EventParam("page_fullname") String pageName) {
        try {
            JoinPoint joinPoint = Factory.makeJP(openHotelDetailPart, this, this, new Object[]{trip, quote, quoteHotel, eventOrigin, pageName});
            AnalyticsDispatcher dispatcher = AnalyticsDispatcher.aspectOf();
            dispatcher.weaveJoinPoint(new HotelDetailClosure(new Object[]{this, trip, quote, quoteHotel, eventOrigin, pageName, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onDestroyView() {
        // The adapter is destroyed before the view goes away; the controller field itself is kept
        // until the next buildTripCards.
        if (controller != null) controller.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void showRetry(boolean loggedIn) {
        trip = loggedIn ? trip : null;
        FragmentManager childFragmentManager = getChildFragmentManager();
        if (!loggedIn) {
            hideAllViews();
            FragmentTransaction transaction = childFragmentManager.beginTransaction();
            // The tag lookup keeps repeated calls from stacking placeholders; the transaction is
            // still committed even when it is empty.
            if (childFragmentManager.findFragmentByTag(HomeActivity.PlaceholderFragment.class.getName()) == null) {
                transaction.replace(2131296885,
                        HomeActivity.PlaceholderFragment.newInstance("Please login to view your itineraries here.", getPageFullName()),
                        HomeActivity.PlaceholderFragment.class.getName());
            }
            // commitAllowingStateLoss lets this run after the state has been saved, where commit
            // would throw.
            transaction.commitAllowingStateLoss();
        } else {
            List<Fragment> fragments = childFragmentManager.getFragments();
            // getFragments can be null on some support library versions, hence the check.
            if (fragments != null) {
                FragmentTransaction transaction = childFragmentManager.beginTransaction();
                for (Fragment fragment : fragments) {
                    if (fragment != null && fragment instanceof HomeActivity.PlaceholderFragment) {
                        transaction.remove(fragment);
                    }
                }
                transaction.commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void showOffline(boolean show) {
        if (downloadHeaderModel != null && controller != null) {
            downloadHeaderModel.status(DownloadStatus.IN_PROGRESS);
            controller.notifyModelChanged(downloadHeaderModel);
        }
    }

    public void hideAllViews() {
        binding.tripList.setVisibility(View.GONE);
        if (stubBinding != null)
            stubBinding.errorView.setVisibility(View.GONE);
        binding.emptyView.setVisibility(View.GONE);
        binding.loadingView.setVisibility(View.GONE);
    }

    public void handleDeepLink(Bundle bundle) {
        // Only a bundle with the deep-link flag replaces deepLinkUri. Either way a pending link is
        // retried, so a link that arrived before the trip opens once showTrip runs.
        if (bundle.containsKey("is_deep_link_flag")) {
            deepLinkUri = bundle.getString("deep_link_uri");
            LogUtils.debug(TAG, "Handling deep link " + deepLinkUri);
        }
        tryOpenDeepLink();
    }

    // Opens the pending deep link once the view and the trip are available.
    public void tryOpenDeepLink() {
        if (getView() != null && trip != null && deepLinkUri != null) {
            loadTravelerFeedback(deepLinkUri);
            // Cleared right after starting the load so each link opens at most once.
            deepLinkUri = null;
        }
    }

    /**
     * Reads fragment.trip, which is non-null whenever the feedback flow starts from
     * tryOpenDeepLink. The title embeds the location, for example location X gives "Rate Your Day
     * in X".
     */
    public static final void showFeedbackDialog(CurrentTripFragment fragment, String day, String location, String category, String label, String eventOrigin, String pageName, JoinPoint joinPoint) {
        RequestedTrip requestedTrip = fragment.trip.toRequestedTrip();
        Bundle bundle = new Bundle();
        bundle.putParcelable("requested_trip", Parcels.wrap(requestedTrip));
        bundle.putString("day", day);
        bundle.putString("arg_title", String.format("Rate Your Day in %s", location));
        fragment.showDialog(DuringTripFeedbackDialog.newInstance(bundle), "DuringTripDialog");
    }

    @TrackEvent("Feedback Clicked")
    public void showFeedbackAlert(String day, String location, @EventParam("category") String category, @EventParam("label") String label, @EventParam("event_origin_uri") String eventOrigin, @EventParam("page_fullname") String pageName) {
        try {
            JoinPoint joinPoint = Factory.makeJP(showFeedbackAlertPart, this, this, new Object[]{day, location, category, label, eventOrigin, pageName});
            AnalyticsDispatcher dispatcher = AnalyticsDispatcher.aspectOf();
            dispatcher.weaveJoinPoint(new FeedbackAlertClosure(new Object[]{this, day, location, category, label, eventOrigin, pageName, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Requires the host activity to be a CommentActivity. Only the trip id, quote id and message
     * reach addEditInputComment; the rating and JSON feedback are only tracked.
     */
    public static final void sendReview(CurrentTripFragment fragment, int tripId, int quoteId, int rating, String message, String feedback, String category, String label, String eventOrigin, String pageName, JoinPoint joinPoint) {
        LogUtils.debug(TAG, "onReviewSubmitted :::  " + message);
        ((CommentActivity) fragment.getActivity()).addEditInputComment(BaseActivity.getCurrentUser(), tripId, quoteId, message);
    }

    @Override
    @TrackEvent("Feedback Added")
    public void onReviewSubmitted(@EventParam("trip_id") int tripId, @EventParam("quote_id") int quoteId, @EventParam("value") int rating, String message, @EventParam("json_feedback") String feedback, @EventParam("category") String category, @EventParam("label") String label, @EventParam("event_origin_uri") String eventOrigin, @EventParam("page_fullname") String pageName) {
        try {
            JoinPoint joinPoint = Factory.makeJP(onReviewSubmittedPart, this, this, new Object[]{Conversions.intObject(tripId), Conversions.intObject(quoteId), Conversions.intObject(rating), message, feedback, category, label, eventOrigin, pageName});
            AnalyticsDispatcher dispatcher = AnalyticsDispatcher.aspectOf();
            dispatcher.weaveJoinPoint(new ReviewSubmittedClosure(new Object[]{this, Conversions.intObject(tripId), Conversions.intObject(quoteId), Conversions.intObject(rating), message, feedback, category, label, eventOrigin, pageName, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onPause() {
        if (controller != null) controller.onPause();
        // Cancelling here stops a late feedback result from opening the dialog after the fragment
        // pauses.
        if (feedbackSubscription != null) feedbackSubscription.unsubscribe();
        super.onPause();
    }

    /**
     * Queries the URI on the io scheduler and delivers the first row, or null when there are none,
     * on the main thread. The result handler reads destination, day and city list from the row's
     * JSON and opens the tracked feedback alert.
     */
    private void loadTravelerFeedback(final String uri) {
        LogUtils.debug(TAG, "showTravelerFeedbackAlert ");
        feedbackSubscription = Observable.create(new Observable.OnSubscribe<FeedbackData.Row>() {
            @Override
            public void call(Subscriber<? super FeedbackData.Row> subscriber) {
                Cursor cursor = null;
                FeedbackData.Row feedback = null;
                try {
                    cursor = getContext().getContentResolver().query(
                            Uri.parse(uri), null, null, null, null);
                    // On a fresh cursor, moveToNext moves to the first row; any later rows are
                    // ignored.
                    if (cursor.moveToNext()) feedback = new FeedbackData.Row(cursor);
                } catch (Exception e) {
                    subscriber.onError(e);
                } finally {
                    if (cursor != null) cursor.close();
                }
                // A query with no rows still emits null here, and the main-thread handler skips
                // null.
                subscriber.onNext(feedback);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<FeedbackData.Row>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(FeedbackData.Row feedback) {
                String destination = "";
                String location = "";
                String dayOfTrip = "";
                if (feedback != null) {
                    try {
                        // getString throws when a key is missing; the catch keeps whatever fields
                        // were already read and leaves the others as empty strings.
                        JSONObject json = new JSONObject(feedback.json);
                        destination = json.getString("destination_name");
                        dayOfTrip = json.getString("day");
                        location = json.getString("citiesList");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // With day 3 the label is "Feedback_Type:Traveler/Day3/During Trip Feedback".
                    // The category comes from the first destination in the CSV destination name.
                    String label = String.format("Feedback_Type:Traveler/Day%s/During Trip Feedback", dayOfTrip);
                    showFeedbackAlert(dayOfTrip, location, Autils
                            .firstDestinationLabelFromCsv(destination), label, Autils
                            .buildEventOriginUri(getPageFullName(), "", "", ""), getPageFullName());
                }
            }
        });
    }

    /**
     * Lets callers find out whether a trip is loaded without reading the trip itself.
     */
    public boolean hasTrip() {
        return trip != null;
    }

    public void refreshDownloadStatus() {
        LogUtils.debug(TAG, "getDownloadStatus: ");
        // Captures the trip once, so the background query works on the trip as it was at call time
        // even if showTrip or showRetry changes the field.
        final CurrentTrip currentTrip = trip;
        // With no trip or no voucher list there is nothing to compare, and the header keeps its
        // current status.
        if (currentTrip == null || currentTrip.vouchers == null) return;
        downloadSubscription = Observable.create(new Observable.OnSubscribe<DownloadStatus>() {
            @Override
            public void call(Subscriber<? super DownloadStatus> subscriber) {
                File directory = StorageUtils.getStorageDir(TravellerApplication.getInstance(), false);
                List<Invoice.Voucher> vouchers = currentTrip.vouchers;
                List<Invoice.Voucher> savedVouchers = new ArrayList<>();
                // Only download rows of type VOUCHER are compared against the trip's vouchers.
                String selection = "type =?";
                String[] selectionArgs = {"VOUCHER"};
                Cursor cursor = TravellerApplication.getInstance().getContentResolver()
                        .query(TravellerContract.DownloadsContract.CONTENT_URI, null, selection, selectionArgs, null);

                if (cursor.moveToFirst()) do {
                    savedVouchers.add(new Invoice.Voucher(cursor));
                } while (cursor.moveToNext());
                cursor.close();
                // Starts from ALL_DOWNLOADED and only lowers it. An empty voucher list therefore
                // reports ALL_DOWNLOADED.
                DownloadStatus downloadStatus = DownloadStatus.ALL_DOWNLOADED;

                // A voucher counts as missing unless it has a file or ran out of retries.
                for (Invoice.Voucher v : vouchers) {
                    // Looks up each trip voucher among the saved rows through
                    // Invoice.Voucher.equals; a voucher with no saved row counts as not
                    // downloaded.
                    int index = savedVouchers.indexOf(v);
                    int retry = 0;
                    if (index >= 0) {
                        if (TextUtils.isEmpty(savedVouchers.get(index).fileUri)) {
                            retry = savedVouchers.get(index).retryCount;
                            if (retry < 3) downloadStatus = DownloadStatus.NOT_DOWNLOADED;
                        }
                    } else {
                        downloadStatus = DownloadStatus.NOT_DOWNLOADED;
                    }
                    // Vouchers with a saved row and fewer than 3 retries are checked against
                    // FileDownloader's live status. Example: A saved with a file, B saved without
                    // a file and 3 retries, C never saved. B is skipped, C lowers the result to
                    // NOT_DOWNLOADED, and A is still checked live.
                    if (index >= 0 && retry < 3) {
                        long id = savedVouchers.get(index).downloadId;
                        String file = UtilFunctions.getVoucherFilePath(directory.getAbsolutePath(), v);
                        byte status = FileDownloader.getImpl().getStatus((int) id, file);
                        // A single download still running ends the scan at once with IN_PROGRESS,
                        // ahead of any other result.
                        if (FileDownloadStatus.isIng(status)) {
                            subscriber.onNext(DownloadStatus.IN_PROGRESS);
                            subscriber.onCompleted();
                            return;
                        } else if (status == 0) {
                            downloadStatus = DownloadStatus.NOT_DOWNLOADED;
                        }
                    }
                }
                subscriber.onNext(downloadStatus);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<DownloadStatus>() {
            @Override
            public void onNext(DownloadStatus downloadStatus) {
                LogUtils.debug(TAG, "onNext: ++++++++++++" + downloadStatus);
                if (downloadHeaderModel != null && controller != null) {
                    downloadHeaderModel.status(downloadStatus);
                    controller.notifyModelChanged(downloadHeaderModel);
                    if (downloadStatus.equals(DownloadStatus.ALL_DOWNLOADED)) {
                        onDownloadCompleted(Autils.buildEventOriginUri(getPageFullName(), "", "", ""), getPageFullName());
                    }
                }
            }

            @Override
            public void onCompleted() {
                LogUtils.debug(TAG, "onCompleted: ++++++++++++");
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    public static final void onDownloadTracked(CurrentTripFragment fragment, String eventOrigin, String pageName, JoinPoint joinPoint) {
    }

    @TrackEvent("Save Offline Success")
    public void onDownloadCompleted(@EventParam("event_origin_uri") String eventOrigin, @EventParam("page_fullname") String pageName) {
        try {
            JoinPoint joinPoint = Factory.makeJP(onDownloadCompletedPart, this, this, eventOrigin, pageName);
            AnalyticsDispatcher dispatcher = AnalyticsDispatcher.aspectOf();
            dispatcher.weaveJoinPoint(new DownloadCompletedClosure(new Object[]{this, eventOrigin, pageName, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows the advice's checked throwables without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Implemented by the host context and told about every trip that showTrip displays, converted
     * to a RequestedTrip.
     */
    public interface TripListener {
        void onTripUpdated(RequestedTrip requestedTrip);
    }

    /**
     * Status shown on the download header card; NONE is its state from creation until the first
     * refresh result arrives.
     */
    public enum DownloadStatus {
        IN_PROGRESS, ALL_DOWNLOADED, NOT_DOWNLOADED, NONE
    }

    static {
        // Runs when the class loads, so every static join point part is set before any tracked
        // method can build its join point.
        initJoinPoints();
    }

    private static void initJoinPoints() {
        // Each static part records a method-execution signature with the declaring type, parameter
        // types and parameter names. Some recorded names differ from the Java parameter names,
        // such as firstName for agentName, and the join point signature reports the recorded
        // names.
        Factory factory = new Factory("CurrentTripFragment.java", CurrentTripFragment.class);
        openFillTravelerDetailPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "openFillTravelerDetail", "com.dallezo.traveller.ui.duringtrip.CurrentTripFragment", "com.dallezo.traveller.model.RequestedTrip:java.lang.String:java.lang.String:int:java.lang.String", "requestedTrip:evnetOrigin:pageName:invoiceId:firstName", "", "void"), 576);
        openInvoiceDetailPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "openInvoiceDetail", "com.dallezo.traveller.ui.duringtrip.CurrentTripFragment", "com.dallezo.traveller.model.RequestedTrip:int:java.lang.String:java.lang.String", "trip:invoiceId:eventOrigin:screenName", "", "void"), 586);
        openVoucherScreenPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "openVoucherScreen", "com.dallezo.traveller.ui.duringtrip.CurrentTripFragment", "com.dallezo.traveller.model.RequestedTrip:java.util.List:int:java.lang.String:java.lang.String", "requestedTrip:vouchers:invoiceId:eventOrigin:screenName", "", "void"), 595);
        openDayWiseSchedulePart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "openDayWiseSchedule", "com.dallezo.traveller.ui.duringtrip.CurrentTripFragment", "com.dallezo.traveller.model.RequestedTrip:com.dallezo.traveller.model.Quote:java.lang.String:java.lang.String:java.lang.String", "requestedTrip:quote:category:eventOrigin:screenName", "", "void"), 604);
        openMoreHotelsScreenPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "openMoreHotelsScreen", "com.dallezo.traveller.ui.duringtrip.CurrentTripFragment", "com.dallezo.traveller.model.RequestedTrip:com.dallezo.traveller.model.Quote:java.util.List:boolean:java.lang.String:java.lang.String:java.lang.String", "requestedTrip:quote:quoteHotelList:showNewHotelFormat:destinationNames:eventOrigin:screenName", "", "void"), 631);
        openHotelDetailPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "opentHotelDetailActivity", "com.dallezo.traveller.ui.duringtrip.CurrentTripFragment", "com.dallezo.traveller.model.RequestedTrip:com.dallezo.traveller.model.Quote:com.dallezo.traveller.model.QuoteHotelList$QuoteHotel:java.lang.String:java.lang.String", "requestedTrip:quote:hotel:eventOrigin:screenName", "", "void"), 671);
        showFeedbackAlertPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "showFeedbackAlert", "com.dallezo.traveller.ui.duringtrip.CurrentTripFragment", "java.lang.String:java.lang.String:java.lang.String:java.lang.String:java.lang.String:java.lang.String", "day:location:category:label:origin:pageName", "", "void"), 817);
        onReviewSubmittedPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onReviewSubmitted", "com.dallezo.traveller.ui.duringtrip.CurrentTripFragment", "int:int:int:java.lang.String:java.lang.String:java.lang.String:java.lang.String:java.lang.String:java.lang.String", "tripId:quoteId:rating:message:jsonFeedback:category:label:origin:pageName", "", "void"), 832);
        onDownloadCompletedPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onDownloadCompleted", "com.dallezo.traveller.ui.duringtrip.CurrentTripFragment", "java.lang.String:java.lang.String", "eventOrigin:screenName", "", "void"), 923);
    }
}
