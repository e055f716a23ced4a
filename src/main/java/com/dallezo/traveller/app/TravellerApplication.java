/*
 * Holds the process-wide state of the app: a single instance reachable through getInstance, set up
 * in onCreate, and the trip store that screens share. The store keeps requested trips in server
 * order, fetches the list or one trip through ApiClient, patches quotes, coupons and currencies in
 * place, and reports each step to subscribers as a TripEvent on one publish subject. The
 * application also groups push messages by tag, remembers which quote's chat is on screen, builds
 * chat templates lazily, and runs voucher downloads that update the Downloads table and then send
 * a local broadcast.
 */
package com.dallezo.traveller.app;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dallezo.traveller.R;
import com.dallezo.traveller.api.retrofit2.NetworkService;
import com.dallezo.traveller.model.ApplyCouponResponse;
import com.dallezo.traveller.model.CurrencyDetail;
import com.dallezo.traveller.model.Pair;
import com.dallezo.traveller.model.Pdm;
import com.dallezo.traveller.model.Quote;
import com.dallezo.traveller.model.RequestedTrip;
import com.dallezo.traveller.model.User;
import com.dallezo.traveller.model.UserRequestedTrip;
import com.dallezo.traveller.utils.PrefUtils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Observer;
import rx.Subscription;
import rx.subjects.PublishSubject;
import unnamed.ApiCallback;
import unnamed.ApiClient;
import unnamed.ApiError;
import unnamed.BuildFlags;
import unnamed.EventCallback;
import unnamed.RemoteConfig;
import unnamed.TravellerContract;
import unnamed.TripDetailRequest;
import unnamed.TripsRequest;

/**
 * The application: process-wide state that outlives screens (the trip store, grouped push
 * messages, the chat screen in front, voucher downloads).
 */
public class TravellerApplication extends Application {

    /**
     * Set in onCreate; it is null before the platform creates the application, so getInstance
     * cannot be used earlier.
     */
    private static TravellerApplication instance;

    /** Number of times the home screen was opened in this process. */
    public int openCount;
    /** Screen name of the last screen opened, reported as the previous screen by the next one. */
    public String openedEventName;

    /**
     * Created once in onCreate and returned by all three getters below, so they share one trip
     * list and one event stream.
     */
    private TripStore tripStore;
    /**
     * Maps a tag to the messages received under it, in arrival order; a tag's entry is created on
     * first read and grows with each addPageEvent.
     */
    private final Map<String, List<String>> pageEvents = new HashMap<>();
    private boolean activeTrip;
    /**
     * Starts at -1, matching no quote id until setActiveTrip is called.
     */
    private int activeQuoteId = -1;
    /**
     * Each template list is built on first request and then reused, so edits a caller makes to a
     * returned list last for the rest of the process.
     */
    private ArrayList<Pdm> quoteMessages;
    private ArrayList<Pdm> hotelMessages;
    private ArrayList<Pdm> itineraryMessages;
    private ArrayList<Pdm> inclusionMessages;

    public static TravellerApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that code run by the steps below can already reach the application through
        // getInstance.
        instance = this;
        // Debug builds may point at another backend, chosen in Settings for the next start.
        String endpoint = PrefUtils.getEndpoint(this);
        // Release builds ignore a stored endpoint, and a null one keeps the default base URL.
        if (BuildFlags.isDebug && endpoint != null) {
            NetworkService.baseUrl = endpoint;
        }
        RemoteConfig.getInstance();
        // FileDownloader must be set up before enqueueDownloads builds any queue.
        FileDownloader.setup(this);
        tripStore = new TripStore();
        saveAdvertisingId();
    }

    // The device sync (TTSyncService) runs only once an advertising id is stored, which Play
    // services gives only off the main thread.
    private void saveAdvertisingId() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String id = AdvertisingIdClient.getAdvertisingIdInfo(TravellerApplication.this).getId();
                    PrefUtils.saveGoogleAdvertisingId(TravellerApplication.this, id);
                } catch (Exception e) {
                    // Without Play services there is none, and the device sync waits for it.
                }
            }
        }).start();
    }

    public TripStore getTripStore() {
        return tripStore;
    }

    /**
     * Both this and getEventNotifier return the same store as getTripStore.
     */
    public TripStore getDataManager() {
        return tripStore;
    }

    public TripStore getEventNotifier() {
        return tripStore;
    }

    // Push messages grouped by notification tag, shown as one inbox notification

    public List<String> getPageEvents(String tag) {
        // Creating and storing the list on a miss lets addPageEvent append without a null check,
        // and callers get the live list, so clearing it empties the group.
        List<String> events = pageEvents.get(tag);
        if (events == null) {
            events = new ArrayList<>();
            pageEvents.put(tag, events);
        }
        return events;
    }

    public void addPageEvent(String tag, String message) {
        getPageEvents(tag).add(message);
    }

    // The chat of this quote is on screen, so its pushes are not shown as notifications

    public void setActiveTrip(boolean active, int quoteId) {
        // Both values are kept even when active is false; isActiveTrip then reports false for
        // every quote.
        activeTrip = active;
        activeQuoteId = quoteId;
    }

    public boolean isActiveTrip(int quoteId) {
        // Example: after setActiveTrip(true, 12), quote 12 is active and quote 13 is not.
        return activeTrip && activeQuoteId == quoteId;
    }

    // Chat message templates, by the section the chat was opened from

    public ArrayList<Pdm> getQuoteMessages() {
        if (quoteMessages == null) {
            quoteMessages = templates("Call me", "Please call me to discuss this quote.",
                    "Reduce price", "Can the price of this quote be reduced?",
                    "Send itinerary", "Please send me the day-wise itinerary.");
        }
        return quoteMessages;
    }

    public ArrayList<Pdm> getHotelMessages() {
        if (hotelMessages == null) {
            hotelMessages = templates("Change hotel", "Please suggest other hotel options.",
                    "Call me", "Please call me to discuss the hotels.");
        }
        return hotelMessages;
    }

    public ArrayList<Pdm> getItineraryMessages() {
        if (itineraryMessages == null) {
            itineraryMessages = templates("Send itinerary", "Please send me the day-wise itinerary.",
                    "Call me", "Please call me to discuss the itinerary.");
        }
        return itineraryMessages;
    }

    public ArrayList<Pdm> getInclusionMessages() {
        if (inclusionMessages == null) {
            inclusionMessages = templates("Call me", "Please call me to discuss the inclusions.",
                    "Reduce price", "Can the price be reduced by removing some inclusions?");
        }
        return inclusionMessages;
    }

    /**
     * Arguments alternate title and value; the loop runs only while a full pair remains, so an odd
     * trailing title is dropped. Example: five strings give two Pdm items, and zero or one string
     * gives an empty list.
     */
    private static ArrayList<Pdm> templates(String... titlesAndValues) {
        ArrayList<Pdm> list = new ArrayList<>();
        for (int i = 0; i + 1 < titlesAndValues.length; i += 2) {
            Pdm pdm = new Pdm();
            pdm.title = titlesAndValues[i];
            pdm.value = titlesAndValues[i + 1];
            list.add(pdm);
        }
        return list;
    }

    // Voucher downloads

    public void addDownloadTasks(List<BaseDownloadTask> tasks) {
        // Same as enqueueDownloads.
        enqueueDownloads(tasks);
    }

    /**
     * Downloads the tasks together. Each finished task fills the localPath of its Downloads row
     * (a failed one drops the row), then announces itself with a local download_completed
     * broadcast carrying its type tag and id.
     */
    public void enqueueDownloads(List<BaseDownloadTask> tasks) {
        // Only completed and error do work; both end with the same broadcast, so a receiver learns
        // of a failure only by finding the Downloads row gone.
        FileDownloadQueueSet queue = new FileDownloadQueueSet(new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                ContentValues values = new ContentValues();
                // The row is matched by download_id against the task's id, so the row must already
                // be stored under that id when the download finishes.
                values.put("localPath", task.getTargetFilePath());
                getContentResolver().update(TravellerContract.DownloadsContract.CONTENT_URI, values,
                        "download_id=?", new String[]{String.valueOf(task.getId())});
                notifyDownloadCompleted(task);
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                getContentResolver().delete(TravellerContract.DownloadsContract.CONTENT_URI,
                        "download_id=?", new String[]{String.valueOf(task.getId())});
                notifyDownloadCompleted(task);
            }

            @Override
            protected void warn(BaseDownloadTask task) {
            }
        });
        // downloadTogether runs the tasks in parallel rather than one after another; start begins
        // them.
        queue.downloadTogether(tasks);
        queue.start();
    }

    private void notifyDownloadCompleted(BaseDownloadTask task) {
        Intent intent = new Intent("com.dallezo.action.download_completed");
        // A task without this tag sends a null type extra.
        Object type = task.getTag(R.id.tag_download_service_type);
        intent.putExtra("type", type == null ? null : type.toString());
        intent.putExtra("download_id", task.getId());
        // Local broadcasts reach only receivers registered in this process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * A change in the trip store. State LOADING announces a request; otherwise the event reports
     * a finished load or change, or the error that ended it.
     */
    public static class TripEvent {
        public static final int LOADED = 1;
        public static final int LOADING = 2;

        /** 100 trip list, 101 one trip, 102 trips cleared, 103 one quote (tripId holds its id). */
        public final int eventCode;
        /**
         * Either LOADED or LOADING.
         */
        public final int state;
        /**
         * For code 103 this holds the quote id; for code 102 it is -1.
         */
        public final int tripId;
        /**
         * Non-null only on a LOADED event whose request failed.
         */
        public final Throwable error;

        public TripEvent(int eventCode, int state, int tripId, Throwable error) {
            this.eventCode = eventCode;
            this.state = state;
            this.tripId = tripId;
            this.error = error;
        }
    }

    /**
     * The user's requested trips, shared by every screen that shows them. The list is keyed by
     * (trip id, destination name) in server order; a trip's details are loaded on demand.
     * Screens subscribe for TripEvents.
     */
    public class TripStore {
        /**
         * Keyed by the pair, so iteration follows insertion order; lookups by id alone scan the
         * keys, and if two entries share an id the first one wins.
         */
        private final LinkedHashMap<Pair<Integer, String>, UserRequestedTrip> trips = new LinkedHashMap<>();
        /**
         * A publish subject delivers only to observers subscribed at the moment of each event, so
         * a screen that subscribes late reads getTrips for the current state. Errors travel inside
         * TripEvent rather than through onError, which would end the subject for every subscriber.
         */
        private final PublishSubject<TripEvent> events = PublishSubject.create();
        /**
         * Maps each subscriber object to its subscription; the same object passed to subscribe
         * must be passed to unsubscribe.
         */
        private final Map<Object, Subscription> subscribers = new HashMap<>();

        public void subscribe(Observer<TripEvent> observer) {
            subscribers.put(observer, events.subscribe(observer));
        }

        public void subscribe(final EventCallback callback) {
            // Wraps the callback in an observer so both subscribe forms share one subject and one
            // registry.
            subscribers.put(callback, events.subscribe(new Observer<TripEvent>() {
                @Override
                public void onCompleted() {
                    callback.onComplete();
                }

                @Override
                public void onError(Throwable e) {
                    callback.onError(e);
                }

                @Override
                public void onNext(TripEvent event) {
                    callback.onEvent(event);
                }
            }));
        }

        public void unsubscribe(Object subscriber) {
            // An unknown or already removed subscriber is ignored.
            Subscription subscription = subscribers.remove(subscriber);
            if (subscription != null) {
                subscription.unsubscribe();
            }
        }

        public boolean hasSubscribers() {
            return !subscribers.isEmpty();
        }

        private void post(int eventCode, int tripId) {
            // Every post is a LOADED event with no error.
            events.onNext(new TripEvent(eventCode, TripEvent.LOADED, tripId, null));
        }

        /** Code 100 loads the trip list, code 101 the details of one trip. */
        public void loadTripData(final int eventCode, final int tripId) {
            // LOADING is emitted synchronously before the request, so subscribers can show
            // progress before any reply arrives.
            events.onNext(new TripEvent(eventCode, TripEvent.LOADING, tripId, null));
            User user = PrefUtils.getUser(TravellerApplication.this);
            // Without a saved user the currency is null, and the request is sent without one.
            String currency = user == null ? null : user.selectedCurrency;
            // Any code other than 100 takes the detail branch, and its success posts code 101
            // whatever code was passed; notifyTripChanged with 103, for example, emits LOADING
            // with 103 and then LOADED with 101.
            if (eventCode == 100) {
                ApiClient.getInstance().execute(new TripsRequest(false, currency), new ApiCallback<UserRequestedTrip.List>() {
                    @Override
                    protected void onSuccess(UserRequestedTrip.List list) {
                        // The list is stored before the event, so subscribers read the new trips.
                        setTrips(list);
                        post(100, tripId);
                    }

                    @Override
                    protected void onFailure(ApiError error) {
                        // A failure leaves the old list in place; the error rides inside the
                        // event.
                        events.onNext(new TripEvent(100, TripEvent.LOADED, tripId, error));
                    }
                });
            } else {
                ApiClient.getInstance().execute(new TripDetailRequest(tripId, currency), new ApiCallback<UserRequestedTrip>() {
                    @Override
                    protected void onSuccess(UserRequestedTrip trip) {
                        putTrip(trip);
                        post(101, tripId);
                    }

                    @Override
                    protected void onFailure(ApiError error) {
                        events.onNext(new TripEvent(101, TripEvent.LOADED, tripId, error));
                    }
                });
            }
        }

        private void setTrips(List<UserRequestedTrip> list) {
            // Details loaded earlier are kept by id, since the list response may leave
            // requestedTrip empty. Example: trip 7's details were fetched; after a list refresh
            // without them, trip 7 gets its old details back, while a trip missing from the new
            // list is dropped together with its details.
            Map<Integer, RequestedTrip> details = new HashMap<>();
            for (UserRequestedTrip trip : trips.values()) {
                details.put(trip.id, trip.requestedTrip);
            }
            trips.clear();
            for (UserRequestedTrip trip : list) {
                if (trip.requestedTrip == null) {
                    trip.requestedTrip = details.get(trip.id);
                }
                trips.put(new Pair<>(trip.id, trip.getDestinationName()), trip);
            }
            // The latest trip's status decides where offers and the home tabs lead.
            if (!list.isEmpty() && list.get(0).requestedTrip != null) {
                PrefUtils.saveTripStatus(TravellerApplication.this, list.get(0).requestedTrip.status);
            }
        }

        private void putTrip(UserRequestedTrip trip) {
            // An existing trip keeps its key and position and only its details are replaced; a new
            // trip is appended at the end.
            UserRequestedTrip stored = getTripById(trip.id);
            if (stored != null) {
                stored.requestedTrip = trip.requestedTrip;
            } else {
                trips.put(new Pair<>(trip.id, trip.getDestinationName()), trip);
            }
        }

        public LinkedHashMap<Pair<Integer, String>, UserRequestedTrip> getTrips() {
            // The live map is returned, so callers see later loads and in-place changes.
            return trips;
        }

        public Pair<Integer, String> getTripKeyAt(int index) {
            // Walks the keys in order; an index below zero or past the end returns null.
            int i = 0;
            for (Pair<Integer, String> key : trips.keySet()) {
                if (i++ == index) {
                    return key;
                }
            }
            return null;
        }

        public int indexOfTrip(int tripId) {
            int i = 0;
            for (Pair<Integer, String> key : trips.keySet()) {
                if (key.first == tripId) {
                    return i;
                }
                i++;
            }
            // Returns -1 when no key has this id.
            return -1;
        }

        public UserRequestedTrip getTripById(int tripId) {
            for (Map.Entry<Pair<Integer, String>, UserRequestedTrip> entry : trips.entrySet()) {
                if (entry.getKey().first == tripId) {
                    return entry.getValue();
                }
            }
            return null;
        }

        /** The quote of a loaded trip; with load set, a trip not loaded yet is requested. */
        public Quote getQuote(int tripId, int quoteId, boolean load) {
            // Returns null both when the trip or its details are not loaded and when no quote
            // matches; with load set, the caller learns of the loaded trip later through a 101
            // event.
            UserRequestedTrip trip = getTripById(tripId);
            if (trip == null || trip.requestedTrip == null) {
                if (load) {
                    loadTripData(101, tripId);
                }
                return null;
            }
            for (Quote quote : trip.requestedTrip.quotes) {
                if (quote.id == quoteId) {
                    return quote;
                }
            }
            return null;
        }

        /** A trip that is booked and under way: the during-trip page has something to show. */
        public boolean hasCurrentTrip() {
            for (UserRequestedTrip trip : trips.values()) {
                RequestedTrip requestedTrip = trip.requestedTrip;
                // Only trips whose details are loaded count.
                if (requestedTrip != null && requestedTrip.checkIfTripStarted() && !requestedTrip.checkIfTripEnded()) {
                    return true;
                }
            }
            return false;
        }

        public void clearTrips() {
            // Subscribers get code 102 with trip id -1.
            trips.clear();
            post(102, -1);
        }

        public void updateQuoteStatus(int tripId, int quoteId, int status) {
            Quote quote = getQuote(tripId, quoteId, false);
            if (quote != null) {
                quote.status = status;
            }
            // Posted even when the quote is not loaded, carrying the quote id in the tripId field.
            post(103, quoteId);
        }

        public void updateTripStatus(int tripId, String status) {
            UserRequestedTrip trip = getTripById(tripId);
            if (trip != null && trip.requestedTrip != null) {
                trip.requestedTrip.status = status;
            }
            // Posted even when the trip is unknown, with code 101 whatever the status.
            post(101, tripId);
        }

        /** Reloads the trip, so every screen showing it gets the server's state. */
        public void notifyTripChanged(int eventCode, int tripId) {
            loadTripData(eventCode, tripId);
        }

        public void notifyEvent(int eventCode, int tripId) {
            loadTripData(eventCode, tripId);
        }

        /** The offer notice of the trip was seen: it is not shown again. */
        public void markSeen(int eventCode, int tripId) {
            UserRequestedTrip trip = getTripById(tripId);
            if (trip != null && trip.requestedTrip != null) {
                // The change is local only; the event uses the caller's code, so the screen that
                // asked for it refreshes.
                trip.requestedTrip.offerExpiryMsg = null;
            }
            post(eventCode, tripId);
        }

        public void saveAppliedCoupon(int tripId, ApplyCouponResponse response) {
            UserRequestedTrip trip = getTripById(tripId);
            if (trip != null && trip.requestedTrip != null) {
                // The local flags show at once; the reload that follows replaces them with the
                // server's details.
                trip.requestedTrip.offerApplied = response.isValid;
                trip.requestedTrip.offerType = response.offerType;
            }
            loadTripData(101, tripId);
        }

        public void removeCoupon(int tripId, ApplyCouponResponse response) {
            UserRequestedTrip trip = getTripById(tripId);
            if (trip != null && trip.requestedTrip != null) {
                trip.requestedTrip.offerApplied = false;
            }
            // Clears the flag locally and reloads; the response is not read.
            loadTripData(101, tripId);
        }

        public void updateCoupon(int tripId, ApplyCouponResponse response) {
            // Updating a coupon is handled as a removal followed by a reload.
            removeCoupon(tripId, response);
        }

        /** Shows the trip's quote prices in the currency with this rate (rates are against INR). */
        public void convertQuoteCurrency(int tripId, List<CurrencyDetail> currencies, float rate) {
            String currency = null;
            // The last currency whose rate equals the given one wins; with no match the prices
            // still convert but the currency names stay unchanged.
            for (CurrencyDetail detail : currencies) {
                if (detail.conversionRate == rate) {
                    currency = detail.currency;
                }
            }
            UserRequestedTrip trip = getTripById(tripId);
            if (trip != null && trip.requestedTrip != null) {
                for (Quote quote : trip.requestedTrip.quotes) {
                    // Undoes the old rate and applies the new one. Example: price 140 at rate 2
                    // with new rate 3 becomes 140 / 2 * 3 = 210, and the stored rate becomes 3, so
                    // a later conversion starts from it.
                    quote.price = quote.price / quote.conversionRate * rate;
                    quote.conversionRate = rate;
                    if (currency != null) {
                        quote.currency = currency;
                    }
                }
                if (currency != null) {
                    trip.requestedTrip.currency = currency;
                }
            }
            // Posted even when the trip is not loaded.
            post(101, tripId);
        }
    }
}
