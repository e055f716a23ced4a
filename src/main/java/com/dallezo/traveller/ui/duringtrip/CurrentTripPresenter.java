/*
 * Runs the screen shown during an active trip: it loads the current trip (cached copy first, then
 * one fresh fetch), pushes it to the view, and starts side work from that data, namely offline
 * voucher downloads, calendar feedback reminders and a weather forecast per trip day. start must
 * run before loadTripData because it creates the CompositeSubscription that loadTripData adds to,
 * and stop clears the started flag so late results no longer reach the view. tripData holds what
 * is shown and lastTripData is set once a second load has arrived, after which loadTripData stops
 * fetching. Each time onTripDataLoaded shows a trip it calls scheduleEventReminders, which adds
 * calendar events and then feeds the weather result to the view through weatherSubscriber.
 */
package com.dallezo.traveller.ui.duringtrip;

import android.content.ContentProviderOperation;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.dallezo.traveller.BaseActivity;
import com.dallezo.traveller.api.retrofit2.NetworkService;
import com.dallezo.traveller.app.TravellerApplication;
import com.dallezo.traveller.model.CurrentTripData;
import com.dallezo.traveller.model.Destination;
import com.dallezo.traveller.model.Invoice;
import com.dallezo.traveller.model.Pair;
import com.dallezo.traveller.model.ParsedCity;
import com.dallezo.traveller.model.QuoteHotelList;
import com.dallezo.traveller.model.RequestedTrip;
import com.dallezo.traveller.model.TimeZoneDetail;
import com.dallezo.traveller.model.TripDay;
import com.dallezo.traveller.model.User;
import com.dallezo.traveller.model.WeatherDetail;
import com.dallezo.traveller.utils.Analytics;
import com.dallezo.traveller.utils.DateTimeUtils;
import com.dallezo.traveller.utils.LogUtils;
import com.dallezo.traveller.utils.StorageUtils;
import com.dallezo.traveller.utils.UtilFunctions;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import rx.schedulers.Schedulers;

import rx.functions.Action1;
import unnamed.AnalyticsTracker;
import rx.android.schedulers.AndroidSchedulers;
import unnamed.ApiCallback;
import unnamed.ApiError;
import rx.subscriptions.CompositeSubscription;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.BaseDownloadTask;
import unnamed.EventParam;
import unnamed.EventAttribute;
import rx.functions.Func1;
import rx.functions.Func2;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import rx.Observable;
import org.parceler.Parcels;
import unnamed.RetryPolicy;
import rx.Subscriber;
import unnamed.TimeZoneRequest;
import unnamed.TrackEvent;
import unnamed.TravellerContract;
import com.google.gson.reflect.TypeToken;
import unnamed.WeatherRequest;

public class CurrentTripPresenter implements CurrentTripContract.Presenter, Analytics {

    /**
     * Receives every UI update; the network chains switch to the main thread before calling it.
     */
    private CurrentTripContract.View view;

    /**
     * Both trip fetches read user.id, so loadTripData needs a non-null user; onUserLoaded replaces
     * it.
     */
    private User user;
    /**
     * The trip currently shown, or null when nothing has loaded. It is volatile because
     * onTripDataLoaded writes it on the main thread while tripDataMapper and the first stage of
     * loadTripData read it on io threads. Whether it is null decides whether the first fetch runs
     * and whether tripSubscriber reports errors.
     */
    volatile CurrentTripData tripData;
    /**
     * Only set when a load arrives while tripData is already non-null, so it stays null until the
     * second successful load. Once set, loadTripData emits it instead of fetching again, and
     * saveState persists it.
     */
    private volatile CurrentTripData lastTripData;

    /**
     * True between start and stop; the load callbacks check it so that a response arriving after
     * stop never reaches the view.
     */
    private volatile boolean started;

    /**
     * Only used as the key argument of the TimeZoneRequest made in addCalendarEvents.
     */
    private String apiKey;

    /**
     * Created in start and unsubscribed in stop. Only the trip-load chain is added to it, so the
     * voucher download, weather and calendar chains keep running after stop.
     */
    private CompositeSubscription subscriptions = null;
    /**
     * Event store that addCalendarEvents uses to look up, create and fill the reminder calendar.
     */
    private AnalyticsTracker eventStore = null;

    /**
     * Builds the event store from the application instance and keeps the view, key and user for
     * later calls.
     */
    public CurrentTripPresenter(CurrentTripContract.View view, String apiKey, User user) {
        this.view = view;
        this.user = user;
        eventStore = new AnalyticsTracker(TravellerApplication.getInstance());
        this.apiKey = apiKey;
    }

    @Override
    public void start() {

        // The flag is set before any load starts, so the doOnNext callbacks of a load begun here
        // will forward their result.
        started = true;
        LogUtils.debug("CurrentTripPre", "onStart: " + started);
        // A new container is needed on every start because stop unsubscribes the old one, and
        // RxJava's CompositeSubscription immediately unsubscribes anything added after that.
        subscriptions = new CompositeSubscription();
        // The retry option is shown only when a user is signed in, and updateViewState does
        // nothing without one.
        view.showRetry(user != null);
        updateViewState(user != null);
    }

    /**
     * With retry false nothing happens. With a user present it either loads the trip or, when the
     * trip status is not a converted quote, only shows the loading state.
     */
    private void updateViewState(boolean retry) {

        if (retry) {
            // BaseActivity.tripStatus is shared static state; a null status is treated like an
            // unconverted quote and only shows loading.
            if (BaseActivity.tripStatus != null && BaseActivity.tripStatus.isConvertedQuote) {
                loadTripData();
                // The load runs on an io scheduler, so this check still sees the value from before
                // the call. On a first start that is null, and the empty state is shown while the
                // fetch is in flight.
                if (tripData == null) {
                    view.showEmpty(true);
                }
            } else {
                view.showLoading(true);
            }
        }
    }

    /**
     * Two chained stages decide what is fetched. If tripData is null, the first stage calls
     * getCurrentTrip with a null first argument. If tripData is set and lastTripData is null, the
     * second stage calls it again with "no-cache". If both are set, nothing is fetched. Example:
     * the first call fetches once in stage one and once more in stage two, because stage two sees
     * the data just parsed. Each fetched result reaches onTripDataLoaded on the main thread, but
     * only while started is true.
     */
    public void loadTripData() {

        // Serves cached trip data first, then refreshes it once from the network without cache.
        subscriptions.add(Observable.just(tripData).flatMap(new Func1<CurrentTripData, Observable<CurrentTripData>>() {
            @Override

            public Observable<CurrentTripData> call(CurrentTripData tripData) {
                // The lambda parameter shadows the field and holds the tripData value captured by
                // Observable.just when loadTripData was called.
                return tripData
                        == null ? NetworkService.getService().getCurrentTrip(null, user.id)
                        .subscribeOn(Schedulers.io())
                        .map(tripDataMapper())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(new Action1<CurrentTripData>() {
                            @Override
                            public void call(CurrentTripData tripData) {
                                // The log shows which thread delivers the result after observeOn
                                // switched it to the main thread.
                                LogUtils.debug("CurrentTripPre",
                                        "call2: " + Thread.currentThread() + started);
                                if (started) {
                                    // Results go to onTripDataLoaded here rather than in
                                    // tripSubscriber, and only while started, so tripSubscriber
                                    // itself does not update the view.
                                    onTripDataLoaded(tripData);
                                }
                            }
                        }) : Observable.just(tripData);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Func1<CurrentTripData, Observable<CurrentTripData>>() {
                    @Override

                    public Observable<CurrentTripData> call(CurrentTripData tripData) {
                        // A null value here means stage one got a 404 (mapped to null) and is
                        // passed on unchanged, so the no-cache fetch never runs for a missing
                        // trip.
                        return tripData
                                != null ? (lastTripData
                                == null ? NetworkService.getService()
                                .getCurrentTrip("no-cache", user.id)
                                .map(tripDataMapper())
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnNext(new Action1<CurrentTripData>() {
                                    @Override
                                    public void call(CurrentTripData tripData) {
                                        LogUtils.debug("CurrentTripPre",
                                                "call3: " + Thread.currentThread());
                                        // The stage-one result has already gone through
                                        // onTripDataLoaded, so by the time this one is mapped
                                        // tripData is set and tripDataMapper compares it with the
                                        // cached response.
                                        if (started) {
                                            onTripDataLoaded(tripData);
                                        }
                                    }
                                }) : Observable.just(lastTripData)) : Observable.just(tripData);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tripSubscriber));
    }

    /**
     * Turns a raw trip response into CurrentTripData and runs on an io thread. It reads the
     * tripData field, not a parameter, so whether isDataChanged is computed depends on what has
     * already been loaded.
     */
    private Func1<JsonObject, CurrentTripData> tripDataMapper() {
        return new Func1<JsonObject, CurrentTripData>() {
            @Override

            public CurrentTripData call(JsonObject jsonObject) {
                LogUtils.debug("CurrentTripPre", "call: " + Thread.currentThread());
                // Both conditions read the same response_code field: the result is null only when
                // that field exists and equals "404", and a missing or different code falls
                // through to parsing.
                if ((jsonObject.has("response_code") ? jsonObject.getAsJsonPrimitive("response_code")
                        .getAsString() : (String) null) != null && "404".equals(
                        (jsonObject.has("response_code") ? jsonObject.getAsJsonPrimitive(
                                "response_code").getAsString() : null))) {
                    // Returning null is allowed in RxJava 1 and shows up in onTripDataLoaded as
                    // the loading state.
                    return null;
                } else {
                    Gson gson = new Gson();

                    // gson is a freshly built Gson, so the instanceof test is true and parsing
                    // always goes through GsonInstrumentation.fromJson.
                    CurrentTripData currentTripData = (CurrentTripData) (!(gson instanceof
                            Gson) ? gson.fromJson(jsonObject, CurrentTripData.class) : GsonInstrumentation
                            .fromJson(gson, (JsonElement) jsonObject, CurrentTripData.class));
                    if (tripData == null) {
                        // On the first load only the raw JSON is kept, and isDataChanged keeps its
                        // default value.
                        currentTripData.rawResponse = jsonObject.toString();
                    } else {
                        // The change check compares full JSON strings. If the cached and fresh
                        // responses serialize identically, isDataChanged is false and
                        // onTripDataLoaded stores the data without redrawing.
                        currentTripData.isDataChanged =
                                !tripData.rawResponse.equals(jsonObject.toString());
                        currentTripData.rawResponse = jsonObject.toString();
                        LogUtils.debug("CurrentTripPre",
                                " IS SAME DATA " + currentTripData.isDataChanged);
                    }
                    return currentTripData;
                }
            }
        };
    }


    /**
     * Gets the per-day forecasts built in scheduleEventReminders on the main thread and hands them
     * to the view; errors go only to the ApiCallback base handling.
     */
    private ApiCallback<List<WeatherDetail.TripDayWeather>> weatherSubscriber = new ApiCallback<List<WeatherDetail.TripDayWeather>>() {
        @Override
        protected void onSuccess(List<WeatherDetail.TripDayWeather> tripDayWeathers) {
            view.showWeather(tripDayWeathers);
        }

        @Override
        protected void onError(ApiError e) {
            super.onError(e);
        }
    };


    /**
     * Ends the trip-load chain. Success only logs, because the doOnNext steps in loadTripData
     * already delivered the data.
     */
    private ApiCallback<CurrentTripData> tripSubscriber = new ApiCallback<CurrentTripData>() {
        @Override
        protected void onSuccess(CurrentTripData currentTripData) {
            LogUtils.debug("CurrentTripPre", "onRequestSuccess: ");
        }

        @Override
        protected void onError(ApiError e) {
            LogUtils.debug("CurrentTripPre", "on error2");
            // An error is shown only when nothing was ever loaded, so a failed refresh leaves the
            // trip that is already shown in place.
            if (tripData == null) {
                CurrentTripPresenter.this.onError(e);
            }
        }
    };

    @Override
    public void stop() {
        // The flag is cleared before unsubscribing, so any result that gets past the unsubscribe
        // is still dropped by the started checks.
        started = false;
        LogUtils.debug("CurrentTripPre", "onStop: " + started);
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
    }

    @Override
    public void saveState(Bundle outState) {
        // Only lastTripData is saved, which is null until a second load has arrived.
        outState.putParcelable("CURRENT_TRIP_DATA", Parcels.wrap(lastTripData));
    }

    @Override
    public void onUserLoaded(User user) {
        // The user is replaced even while stopped; the view is only touched if started.
        this.user = user;
        boolean retry = user != null;
        // Without a user both cached copies are dropped, so the next load for a new user starts
        // over with a cached-then-no-cache fetch.
        if (!retry) {
            tripData = null;
            lastTripData = null;
        }
        if (started) {
            view.showRetry(retry);
            updateViewState(retry);
        }
    }

    @Override
    @EventAttribute(key = "label", value = "call_type:CAB_DRIVER")
    @TrackEvent(name = "Call Us Clicked")
    public void onCabDriverCallBtnClick(@EventParam(name = "event_origin_uri") String origin,
            @EventParam(name = "page_fullname") String screenName) {
        // Requires loaded trip data with cab details; the driver number is passed to the view's
        // showError.
        view.showError(tripData.currentTrip.cabDetails.driverPhoneNo);
    }

    @Override
    @EventAttribute(key = "label", value = "call_type:AGENT")
    @TrackEvent(name = "Call Us Clicked")
    public void onAgetnCallBtnClick(@EventParam(name = "event_origin_uri") String origin,
            @EventParam(name = "page_fullname") String screenName) {

        // Same pattern as the cab call, using the agent's number.
        view.showError(tripData.currentTrip.agent.agentPhoneNum);
    }

    @Override
    @EventAttribute(key = "label", value = "call_type:OP")
    @TrackEvent(name = "Call Us Clicked")
    public void onOpCallBtnClick(@EventParam(name = "event_origin_uri") String origin,
            @EventParam(name = "page_fullname") String screenName) {

        // Same pattern, using the phone number of the op entry on the current trip.
        view.showError(tripData.currentTrip.op.phoneNo);
    }

    @Override
    public void onTravellerInfoClick(String eventOrigin, String scrnName) {
        // All navigation handlers below build a RequestedTrip from the loaded trip, so tripData
        // and its currentTrip must be set before any of them run.
        view.openFillTravelerDetail(tripData.currentTrip.toRequestedTrip(), eventOrigin, scrnName,
                tripData.currentTrip.invoice.id, UtilFunctions.getAgentDetail(tripData.currentTrip.agent));
    }

    @Override
    public void onInvoiceClick(String eventOrigin, String scrnName) {
        view.openInvoiceDetail(tripData.currentTrip.toRequestedTrip(),
                tripData.currentTrip.invoice.id, eventOrigin, scrnName);
    }

    @Override
    public void onVouchersClick(String eventOrigin, String scrnName) {
        view.openVoucherScreen(tripData.currentTrip.toRequestedTrip(), tripData.currentTrip.vouchers,
                tripData.currentTrip.invoice.id, eventOrigin, scrnName);
    }

    @Override
    @TrackEvent(name = "Save Offline Clicked")
    public void onDownloadBtnClick(@EventParam(name = "event_origin_uri") String eventOrigin,
            @EventParam(name = "page_fullname") String scrnName) {
        // The offline state is shown at once on the calling thread, before any download is queued.
        view.showOffline(true);
        // This chain runs on an io thread and is not added to subscriptions, so stop does not
        // cancel it; it emits nothing and only has side effects.
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                File downloadDir =
                        StorageUtils.getCacheFile(TravellerApplication.getInstance(), false);
                LogUtils.debug("CurrentTripPre", "call: cache dir" + downloadDir);
                ArrayList<BaseDownloadTask> tasks = new ArrayList<>();
                // Reads the vouchers of the trip loaded at the time the chain runs, not at the
                // time of the click.
                List<Invoice.Voucher> vouchers = tripData.currentTrip.vouchers;
                Cursor cursor;
                List<Invoice.Voucher> downloadedVouchers = new ArrayList<>();
                // Loads every stored download row of type VOUCHER so each trip voucher can be
                // checked against earlier attempts.
                cursor = TravellerApplication.getInstance().getContentResolver().query(TravellerContract.DownloadsContract.CONTENT_URI, null, "type =?", new String[] {
                        "VOUCHER"
                }, null);
                // The do/while only runs when the count is above zero, so an empty result reads no
                // rows.
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    do {
                        downloadedVouchers.add(new Invoice.Voucher(cursor));
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
                ArrayList<ContentProviderOperation> operations =
                        new ArrayList<>();
                for (Invoice.Voucher voucher : vouchers) {
                    int retries;
                    // Vouchers are matched through indexOf, so the match depends on
                    // Invoice.Voucher.equals.
                    int index = downloadedVouchers.indexOf(voucher);
                    if (index >= 0) {
                        // Skip vouchers already downloaded or retried too often.
                        if (!TextUtils.isEmpty(downloadedVouchers.get(index).fileUri)) {
                            continue;
                        }
                        // Attempts are capped through the stored count. A voucher stored with
                        // retryCount 2 and no file gets a new row with 3; on the next click 3 >= 3
                        // and it is skipped, so each voucher is attempted at most three times.
                        retries = downloadedVouchers.get(index).retryCount;
                        if (retries >= 3) {
                            continue;
                        }
                    } else {
                        // A voucher with no stored row starts at zero and is written with a count
                        // of one.
                        retries = 0;
                    }
                    // Each task downloads the voucher's remote document to a path under the cache
                    // directory and is tagged with the voucher id and the type string "VOUCHER".
                    BaseDownloadTask task = FileDownloader.getImpl().create(
                            voucher.docRemoteUri).setPath(
                            UtilFunctions.getVoucherFilePath(downloadDir.getAbsolutePath(), voucher)).setTag(
                            2131297071, voucher.id).setTag(2131297938,
                            "VOUCHER");
                    tasks.add(task);
                    // The new row holds the incremented retry count and the download task id,
                    // which links the row to its task.
                    operations.add(ContentProviderOperation.newInsert(
                            TravellerContract.DownloadsContract.CONTENT_URI).withValues(
                            voucher.toContentValues(retries + 1, task.getId())).build());
                }
                // Rows are only written when at least one voucher needs downloading. A failed
                // batch is only printed and the downloads are still queued.
                if (tasks.size() > 0) {
                    try {
                        TravellerApplication.getInstance().getContentResolver().applyBatch(
                                "com.dallezo.traveller.database", operations);
                    }
                    catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    catch (OperationApplicationException e) {
                        e.printStackTrace();
                    }
                    TravellerApplication.getInstance().enqueueDownloads(tasks);
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    @Override
    public void loadTrip() {
        // Starts the load and shows the empty state at once, whatever the load later returns.
        loadTripData();
        view.showEmpty(true);
    }

    @Override
    public void refreshTrip() {
        // Centres the map on the first destination, so the loaded trip needs at least one
        // destination.
        List<Destination> destinations = tripData.currentTrip.destinations;
        view.showCityMap(destinations.get(0).latitude, destinations.get(0).longitude,
                UtilFunctions.getDestinationNames(destinations),
                UtilFunctions.getTripCities(tripData.currentTrip.tripDays.tripDays));
    }

    @Override
    public void onItineraryClick(String origin, String screenName) {
        RequestedTrip requestedTrip = tripData.currentTrip.toRequestedTrip();
        // The first quote of the rebuilt trip is the one opened; the same holds for the two hotel
        // handlers below.
        view.openDayWiseSchedule(requestedTrip, requestedTrip.quotes.get(0),
                "ItineraryType:During_Holiday", origin, screenName);
    }

    @Override
    public void onMoreHotelsClick(String origin, String screenName) {
        RequestedTrip requestedTrip = tripData.currentTrip.toRequestedTrip();
        view.openMoreHotelsScreen(requestedTrip,
                requestedTrip.quotes.get(0), tripData.currentTrip.newFormatHotels,
                requestedTrip.quotes.get(0).showNewHotelFormat,
                UtilFunctions.getDestinationNames(requestedTrip.destinations), origin, screenName);
    }

    @Override
    public void onHotelBookingRequested(QuoteHotelList.QuoteHotel hotel, String origin,
            String screenName) {
        RequestedTrip requestedTrip = tripData.currentTrip.toRequestedTrip();
        view.opentHotelDetailActivity(requestedTrip,
                requestedTrip.quotes.get(0),
                hotel, origin, screenName);
    }

    @Override
    public void onHotelSelected(QuoteHotelList.QuoteHotel hotel) {
        view.showHotel(hotel);
    }

    /**
     * Runs on the main thread for each fetched result. null (a 404) shows loading. The first real
     * result is stored and shown. Later results are stored in both fields, and when isDataChanged
     * is false the method returns before showing anything or scheduling reminders.
     */
    public void onTripDataLoaded(CurrentTripData tripData) {
        if (tripData == null) {
            view.showLoading(true);
        } else {
            if (this.tripData == null) {
                this.tripData = tripData;
            } else {
                // Writing lastTripData here is what makes the next loadTripData skip the network.
                this.tripData = tripData;
                lastTripData = tripData;
                if (!tripData.isDataChanged) {
                    return;
                }
            }
            LogUtils.debug("CurrentTripPre", "Tripdata updated " + tripData.isDataChanged);
            // Data without a current trip is treated like a missing trip and shows loading.
            if (tripData.currentTrip != null) {
                view.showTrip(tripData.currentTrip);
            } else {
                view.showLoading(true);
            }
            // Runs on every shown load, so reminders and weather are set up again after each
            // changed refresh.
            scheduleEventReminders(tripData);
        }
    }

    public void onError(ApiError e) {
        // The error goes to showPaymentResult, then the content area is made visible.
        view.showPaymentResult(e);
        view.showContent(true);
    }

    /**
     * Computes the trip's end as the start date plus one day per trip day after the first. Only
     * when the trip has not ended and ends within ten days does it add calendar events and then
     * fetch weather for every listed city.
     */
    private void scheduleEventReminders(final CurrentTripData tripData) {

        if (tripData.currentTrip == null || tripData.currentTrip.tripDays == null) {
            return;
        }

        // The start date is parsed with the pattern yyyy-MM-dd through DateTimeUtils.
        final long startMillis =
                DateTimeUtils.parseDateWithPattern(tripData.currentTrip.startDate, "yyyy-MM-dd");

        // The end is the start of the last day. Example: five trip days give start plus four days.
        final long endMillis = startMillis + DateTimeUtils.daysToMillis(
                tripData.currentTrip.tripDays.tripDays.size() - 1);

        long now = System.currentTimeMillis();

        // A trip whose last day has started at or before now gets no reminders or weather.
        if (endMillis <= now) {
            return;
        }

        // Whole days remaining, rounded down: an end 3.5 days away gives 3.
        int daysLeft = (int) ((endMillis - now) / 86400000L);
        if (daysLeft <= 10) {
            addCalendarEvents(tripData, tripData.currentTrip.startDate,
                    tripData.currentTrip.tripDays.tripDays.size(), daysLeft);
        } else {
            // Trips ending more than ten days away return here, so weather is fetched only for
            // trips that get calendar events.
            return;
        }

        // Builds a quoted list for the IN clause, e.g. "Lyon,France","Nice,France" for two
        // distinct cities.
        String cityList = "";

        int cityAdded = 0;
        for (int i = 0; i < tripData.currentTrip.tripDays.tripDays.size(); i++) {
            for (ParsedCity parsedCity : tripData.currentTrip.tripDays.tripDays.get(
                    i).parsedCities) {
                // This de-duplication matches the whole name at the start of a quoted entry, so
                // only a name already listed is skipped. "Goa" is still added after "North Goa".
                // Each entry is quoted as "name,country".
                if (!TextUtils.isEmpty(parsedCity.name)
                        && !cityList.contains("\"" + parsedCity.name + ",")) {
                    if (cityAdded > 0) {
                        cityList += ",";
                    }
                    cityList += ("\"" + parsedCity.name + "," + parsedCity.country + "\"");
                    cityAdded++;
                }
            }
        }
        // No named cities means no place lookup and no forecast.
        if (TextUtils.isEmpty(cityList)) {
            return;
        }
        // The place lookup takes only the first match per text, and its WOEIDs feed the forecast
        // query below. The retry at the end of the chain resubscribes the whole chain, so a retry
        // repeats the place lookup as well.
        String query =
                "SELECT woeid,name FROM geo.places(1) WHERE text in (" + cityList + ")";

        // Resolves the trip cities to WOEIDs, then fetches their forecasts and maps them to trip days.
        new WeatherRequest("public, max-age=1728000", query).execute()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Func1<WeatherDetail, Observable<Pair<Integer, WeatherDetail>>>() {
                    @Override

                    public Observable<Pair<Integer, WeatherDetail>> call(WeatherDetail weatherDetail) {
                        String commaSeparatedWoexId = "";
                        List<WeatherDetail.Place> places = new ArrayList<>();
                        Type woeidArrayType =
                                new TypeToken<List<WeatherDetail.Place>>() {
                                }.getType();
                        // The results hold "place" as an array when several places match and as a
                        // single object when one does; both shapes become a list.
                        JsonElement placeRoot = weatherDetail.query.results.get("place");
                        if (placeRoot.isJsonArray()) {
                            Gson gson = new Gson();
                            JsonArray

                                    placeJsonArray = placeRoot.getAsJsonArray();


                            // Same instrumentation path as tripDataMapper, using a TypeToken to
                            // read a list.
                            places =  (!(gson instanceof Gson)
                                    ? gson.fromJson(placeJsonArray, woeidArrayType) : (List<WeatherDetail.Place>)
                                    GsonInstrumentation.fromJson(gson, (JsonElement) placeJsonArray,
                                            woeidArrayType));
                        } else {
                            Gson gson = new Gson();
                            JsonObject placeJsonObject = placeRoot.getAsJsonObject();

                            places.add(!(gson instanceof Gson) ? gson.fromJson(placeJsonObject,
                                    WeatherDetail.Place.class) : GsonInstrumentation.fromJson(gson,
                                    (JsonElement) placeJsonObject, WeatherDetail.Place.class));
                        }
                        // Joins the WOEIDs with commas, e.g. places 1,2 and 3 give "1,2,3" for the
                        // IN clause.
                        for (int i = 0; i < places.size(); i++) {
                            WeatherDetail.Place place = places.get(i);
                            if (i > 0) {
                                commaSeparatedWoexId += ",";
                            }
                            commaSeparatedWoexId += place.woeid;
                        }
                        // The forecast response is paired with the number of places so the next
                        // step can check that every place got a forecast.
                        return Observable.zip(new WeatherRequest("no-cache",
                                        String.format("select location,item from weather.forecast where u='c' and woeid in (%s)",
                                                commaSeparatedWoexId)).execute(),
                                Observable.just(places.size()),
                                new Func2<WeatherDetail, Integer, Pair<Integer,
                                        WeatherDetail>>() {
                                    @Override
                                    public Pair<Integer, WeatherDetail> call(
                                            final WeatherDetail weatherDetail,
                                            final Integer count) {
                                        return new Pair<Integer, WeatherDetail>(count,
                                                weatherDetail);
                                    }
                                });
                    }
                })
                .doOnNext(new Action1<Pair<Integer, WeatherDetail>>() {
                    @Override
                    public void call(Pair<Integer, WeatherDetail> pair) {

                        // A missing result set or a count that differs from the number of places
                        // raises an ApiError, which reaches the retryWhen below instead of
                        // producing partial weather.
                        if (pair.second != null && (pair.second.query.results == null
                                || pair.second.query.count != pair.first.intValue())) {
                            LogUtils.error("CurrentTripPre", "Server hang up #### ");
                            throw ApiError.from(new RuntimeException(
                                    "Server hang up"));
                        }
                    }
                })
                .map(new Func1<Pair<Integer, WeatherDetail>, WeatherDetail>() {
                    @Override

                    public WeatherDetail call(Pair<Integer, WeatherDetail> integerWeatherDetailPair) {
                        // Drops the place count once it has been checked.
                        return integerWeatherDetailPair.second;
                    }
                })
                .flatMap(new Func1<WeatherDetail, Observable<List<WeatherDetail.TripDayWeather>>>() {
                    @Override

                    public Observable<List<WeatherDetail.TripDayWeather>> call(
                            WeatherDetail weatherDetail) {

                        List<WeatherDetail.Channel> channels = new ArrayList<>();

                        Type type = new TypeToken<List<WeatherDetail.Channel>>() {
                        }.getType();
                        // "channel" comes back as an array or a single object, like "place" above,
                        // and is normalized the same way.
                        JsonElement channelElement = weatherDetail.query.results.get("channel");


                        if (channelElement.isJsonArray()) {
                            Gson gson = new Gson();
                            JsonArray jsonArray =  (channelElement).getAsJsonArray();
                            channels = (!(gson instanceof Gson)
                                    ? gson.fromJson(jsonArray, (Type) type) :
                                    (List<WeatherDetail.Channel>)
                                            GsonInstrumentation.fromJson(gson, (JsonElement)
                                                    jsonArray, (Type) type));
                        } else {
                            Gson gson = new Gson();

                            JsonObject channelObj = ( channelElement).getAsJsonObject();

                            channels.add(
                                     !(gson instanceof Gson) ? gson.fromJson(
                                            channelObj, WeatherDetail.Channel.class) : GsonInstrumentation.fromJson(gson,
                                            (JsonElement) channelObj, WeatherDetail.Channel.class));
                        }
                        // One entry per trip day, in trip order, even when no forecast matches it,
                        // so the view gets a row for every day.
                        List<WeatherDetail.TripDayWeather> tripDayWeathers = new ArrayList<>();
                        if (tripData.currentTrip.tripDays != null) {
                            for (int i = 0; i < tripData.currentTrip.tripDays.tripDays.size(); i++) {
                                // The tripData here is the final parameter of
                                // scheduleEventReminders, not the field.
                                TripDay tripDay = tripData.currentTrip.tripDays.tripDays.get(i);
                                // Day i's date is the parsed start plus i whole days, e.g. day 2
                                // is the start plus 48 hours.
                                long tripStartDateMillis =
                                        startMillis + (i * 24L * 60 * 60 * 1000);

                                WeatherDetail.TripDayWeather tripDayWeather =
                                        new WeatherDetail.TripDayWeather();
                                tripDayWeathers.add(tripDayWeather);
                                tripDayWeather.tripDay = tripDay;
                                for (ParsedCity parsedCity : tripDay.parsedCities) {
                                    for (WeatherDetail.Channel channel : channels) {
                                        // A channel matches a day's city by comparing the
                                        // channel's city with the city name, ignoring case;
                                        // channels without a location are skipped.
                                        if (channel.location != null && parsedCity.name
                                                .equalsIgnoreCase(channel.location.city)) {
                                            WeatherDetail.Forecast forecastSkeleton =
                                                    new WeatherDetail.Forecast();


                                            // A forecast is found by building a Forecast with only
                                            // the date in "dd MMM yyyy" form and calling indexOf,
                                            // so the lookup depends on Forecast.equals.
                                            forecastSkeleton.date =
                                                    DateTimeUtils.formatDateWithPattern(tripStartDateMillis,
                                                            "dd MMM yyyy");
                                            int index =
                                                    channel.item.forecast.indexOf(forecastSkeleton);
                                            // A city with no forecast for that date is left out of
                                            // the day's list.
                                            if (index >= 0) {
                                                WeatherDetail.TripDayWeather.CityWeather
                                                        cityWeather =
                                                        new WeatherDetail.TripDayWeather.CityWeather();
                                                cityWeather.forecast =
                                                        channel.item.forecast.get(index);
                                                cityWeather.city = parsedCity;
                                                tripDayWeather.cityWeathers.add(cityWeather);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        return Observable.just(tripDayWeathers);
                    }
                })
                .retryWhen(new
                        RetryPolicy(3, 2000))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(weatherSubscriber);
    }

    private void addCalendarEvents(final CurrentTripData tripData, final String startDate,
            final int totalEvents, final int daysLeft) {
        // The trip request id, quote id, start date and day count are joined with no separator
        // into the key the calendar id is built from, so a trip gets its calendar once per
        // combination of these values.
        final String dedublicationString = String.format("%d%d%s%d",
                tripData.currentTrip.requestedTripId, tripData.currentTrip.quote.id,
                startDate, totalEvents);

        final String calendarId =
                AnalyticsTracker.buildCalendarId("DURING_TRIP",
                        dedublicationString);

        // The whole chain runs on io threads and is not added to subscriptions.
        eventStore.hasCalendar(calendarId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .filter(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean calendarFound) {

                        // A missing calendar is created here, before the destination check, so it
                        // exists even when this item is then filtered out.
                        if (!calendarFound) {
                            LogUtils.debug("CurrentTripPre", "NO Event found locally ");
                            eventStore.createCalendar(
                                    "DURING_TRIP");
                        }
                        boolean destinationFound = false;
                        if (tripData.currentTrip.destinations != null && tripData.currentTrip
                                .destinations.size() > 0) {
                            destinationFound =
                                    UtilFunctions.getFirstLocation(tripData.currentTrip.destinations) != null;
                        }
                        LogUtils.debug("CurrentTripPre",
                                "Event filter " + (!calendarFound && destinationFound));
                        // Events are added only when the calendar did not exist and a first
                        // location is known; an existing calendar stops the chain, which keeps
                        // repeated loads from adding duplicate events.
                        return !calendarFound && destinationFound;
                    }
                })
                .flatMap(new Func1<Boolean, Observable<TimeZoneDetail>>() {
                    @Override

                    public Observable<TimeZoneDetail> call(Boolean aBoolean) {

                        Pair firstCountryAndCityCode =
                                UtilFunctions.getFirstLocation(tripData.currentTrip.destinations);

                        // The time zone is looked up for "first,second" of the first location,
                        // with the current time in whole seconds and the stored key.
                        return new
                                TimeZoneRequest(
                                firstCountryAndCityCode.first + "," + firstCountryAndCityCode.second,
                                "" + (int) (System.currentTimeMillis() / 1000),
                                apiKey).execute();
                    }
                })
                .map(new Func1<TimeZoneDetail, Integer>() {
                    @Override
                    public Integer call(TimeZoneDetail timeZoneDetail) {
                        // The start date is parsed again in the destination's time zone, so
                        // reminder times follow local time there.
                        long startMilis = DateTimeUtils.parseDateInZone(startDate,
                                "yyyy-MM-dd", timeZoneDetail.timeZoneId);

                        Destination firstDest = tripData.currentTrip.destinations.get(0);
                        int count = 0;
                        // One feedback reminder at 8 PM destination time for each trip day.
                        for (int i = 0; i < totalEvents; i++) {
                            // Each day starts from the parsed start, adds i days and sets the hour
                            // to 20. Example: i = 2 gives 8 PM local time on the third trip day.
                            Calendar calendar = Calendar.getInstance(
                                    TimeZone.getTimeZone(timeZoneDetail.timeZoneId));
                            calendar.setTimeInMillis(startMilis);
                            calendar.add(Calendar.DATE, i);
                            calendar.set(Calendar.HOUR_OF_DAY, 20);
                            calendar.add(Calendar.MINUTE, 0);
                            long milis = calendar.getTimeInMillis();
                            // totalEvents is the trip-day count, so every index here is inside the
                            // list.
                            TripDay day = tripData.currentTrip.tripDays.tripDays.get(i);
                            String cities = "";
                            int citiesAdded = 0;
                            for (ParsedCity parsedCity : day.parsedCities) {
                                // Padding both sides with ", " matches whole names only, e.g.
                                // checking ", Goa, " against ", North Goa, " finds nothing, while
                                // an exact repeat of a name is skipped.
                                if (!TextUtils.isEmpty(parsedCity.name) && !(", " + cities + ", ").contains(
                                        ", " + parsedCity.name + ", ")) {
                                    if (citiesAdded > 0) {
                                        cities += ", ";
                                    }
                                    cities += parsedCity.name;
                                    citiesAdded++;
                                }
                            }
                            // The event id comes from the reminder time, so each day's event gets
                            // its own id within this flow.
                            String identifier = AnalyticsTracker.buildEventId(
                                    "DURING_TRIP", "" + milis);
                            HashMap<String, String> extraParams = new HashMap<>();
                            // These extras hold the notification title, the message with the day's
                            // cities, and the destination, city list and 1-based day number.
                            extraParams.put("nt", "We hope you had a good day!");
                            extraParams.put("nm", String.format(
                                    "We hope you had a good time at %s. Help us with the feedback of your day.",
                                    cities));
                            extraParams.put("destination_name", firstDest.name);
                            extraParams.put("citiesList", cities);
                            extraParams.put("day", "" + (i + 1));
                            eventStore.insertEvent(
                                    eventStore.createEvent(calendarId, identifier, timeZoneDetail.timeZoneId,
                                            milis, extraParams), true);
                            count++;
                        }

                        // Emits the number of events inserted, which is always totalEvents once
                        // the loop finishes.
                        return count;
                    }
                })
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed lookup or insert is only printed; nothing is retried or shown
                        // to the user.
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Integer o) {
                        LogUtils.debug("CurrentTripPre", "Total Event Added " + o);
                    }
                });
    }
}
