/*
 * Shows one of the signed-in user's requested trips: its quotes as cards in a list, header and
 * footer views chosen by the trip's status, and a floating menu for cancelling, reactivating,
 * currency, offers and editing. onViewCreated subscribes to the application's trip store and
 * registers a local broadcast receiver. onLoaded then calls loadTripById, which asks the store for
 * data. Store events come back through storeCallback into handleStoreUpdate, which calls bindTrip,
 * then setupWebView, then loadBlogs to redraw everything. Tracked actions follow one pattern: each
 * method builds an AspectJ join point from a static part and hands an advice object to
 * AnalyticsDispatcher, and the matching static ...Body method holds the side effects. Shared state
 * is mainly requestedTrip2, tripId and the quotes list, which this fragment and its QuoteAdapter
 * hold as the same instance.
 */
package com.dallezo.traveller.ui;

import org.parceler.Parcels;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.OvershootInterpolator;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.dallezo.traveller.BaseActivity;
import com.dallezo.traveller.CompareQuoteActivity;
import com.dallezo.traveller.HomeActivity;
import com.dallezo.traveller.InAppBrowserActivity;
import com.dallezo.traveller.QuoteSelectionActivity;
import com.dallezo.traveller.R;
import com.dallezo.traveller.RequestCreationActivity;
import com.dallezo.traveller.ViewActivity;
import com.dallezo.traveller.app.TravellerApplication;
import com.dallezo.traveller.model.APIResponse;
import com.dallezo.traveller.model.AppConfig;
import com.dallezo.traveller.model.ApplyCouponResponse;
import com.dallezo.traveller.model.BlogExpData;
import com.dallezo.traveller.model.CurrencyDetail;
import com.dallezo.traveller.model.Destination;
import com.dallezo.traveller.model.DestinationBlogs;
import com.dallezo.traveller.model.Pair;
import com.dallezo.traveller.model.Quote;
import com.dallezo.traveller.model.RTripInputs;
import com.dallezo.traveller.model.RequestedTrip;
import com.dallezo.traveller.model.TravelerPhoneNumbers;
import com.dallezo.traveller.model.User;
import com.dallezo.traveller.model.UserRequestedTrip;
import com.dallezo.traveller.push.NativePushDataParser;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.DateTimeUtils;
import com.dallezo.traveller.utils.LogUtils;
import com.dallezo.traveller.utils.NetworkUtils;
import com.dallezo.traveller.utils.NotifyingAsyncQueryHandler;
import com.dallezo.traveller.utils.PrefUtils;
import com.dallezo.traveller.utils.TrackableHashMap;
import com.dallezo.traveller.utils.UtilFunctions;
import com.dallezo.traveller.view.DestinationBlogsView;
import com.dallezo.traveller.view.QuoteCardView;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import rx.schedulers.Schedulers;

import unnamed.AnalyticsDispatcher;
import unnamed.ApiCallback;
import unnamed.ApiError;
import unnamed.ApiRequest;
import unnamed.BlogClickedAdvice;
import unnamed.BookingSpinnerAdapter;
import unnamed.CompareQuotesAdvice;
import unnamed.QuoteStatusRequest;
import unnamed.DestinationBlogsRequest;
import unnamed.EventAttribute;
import unnamed.EventObject;
import unnamed.EventParam;
import unnamed.ExpViewedAdvice;
import unnamed.FeedbackRequest;
import unnamed.MoreQuoteAdvice;
import unnamed.RemoveOfferRequest;
import unnamed.ReqSectionLabelAdvice;
import unnamed.ReqSectionQuoteAdvice;
import unnamed.RequestedTripClickAdvice;
import unnamed.ResendConfirmationRequest;
import unnamed.TrackEvent;
import unnamed.TravellerContract;
import unnamed.TripCancelledAdvice;
import unnamed.TripReactivatedAdvice;
import unnamed.AppConstants;
import unnamed.TripViewedAdvice;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;
import android.support.v4.content.LocalBroadcastManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Acts as click, menu-toggle, dialog-button, currency-choice, content-query and quote-option
 * listener all at once, so callbacks from the FAB menu, alert dialogs, the currency picker, the
 * notifications query and the quote cards all arrive on this one fragment and share its fields.
 */
public class RequestedLandingFragment extends RequestedTripActionFragment implements View.OnClickListener, FloatingActionMenu.OnMenuToggleListener,
        AlertDialogFragment.ButtonClickListener,
        CurrencyListDialogFragment.OnCurrencySelectListener,
        NotifyingAsyncQueryHandler.AsyncQueryListener,
        QuoteCardView.OptionSelectListener {
    /**
     * One static join-point part per tracked method, filled once by initJoinPoints from the static
     * initializer and passed to Factory.makeJP on every call of the matching method.
     */
    private static JoinPoint.StaticPart expViewedJoinPoint;
    private static JoinPoint.StaticPart blogClickedJoinPoint;
    private static JoinPoint.StaticPart tripViewedJoinPoint;
    private static JoinPoint.StaticPart reqSectionQuoteJoinPoint;
    private static JoinPoint.StaticPart reqSectionLabelJoinPoint;
    private static JoinPoint.StaticPart requestedTripClickJoinPoint;
    private static JoinPoint.StaticPart compareQuotesJoinPoint;
    private static JoinPoint.StaticPart moreQuoteJoinPoint;
    private static JoinPoint.StaticPart tripCancelledJoinPoint;
    private static JoinPoint.StaticPart tripReActivatedJoinPoint;


    /**
     * Loading placeholder that setLoadingState shows while data is pending; mainContentView is
     * always given the opposite visibility.
     */
    private View placeholderContainer;
    /**
     * Error-state view, inflated lazily from the stub by showRetryState on the first failure and
     * reused after that; it stays null until a failure, and showBookingsOrPlaceholder hides it
     * again.
     */
    private View inflatedStubView;

    /**
     * Option index that onQuoteOptionSelected records; createRequest and onResponse both read it
     * for request code 1, so it must still hold the same value when the server answers.
     */
    private int selectedOption;
    /**
     * Last dialog shown by this fragment; onResponse dismisses it for request codes 1 and 4.
     */
    private CustomDialog activeDialog;
    /**
     * Single progress dialog, created in onCreateView and reused by showProgress, confirmObserver
     * and removeAppliedOffer, so none of those may run before the view has been created.
     */
    private ProgressDialog progressDialog;
    /**
     * Taken from the reasons header on every setupWebView call; onDestroy destroys whichever
     * instance was last assigned.
     */
    private WebView webView;

    private FloatingActionMenu actionMenu;

    private FloatingActionButton tripToggleFab;
    private FloatingActionButton offerFab;
    private FloatingActionButton moreQuotesFab;
    /**
     * Blog experiment settings, parsed with Gson from the remote-config key "blog_exp" each time
     * the view is created; loadBlogs checks it for null before any blog request goes out.
     */
    private BlogExpData blogExpData;
    private DestinationBlogsView blogsView;
    /**
     * Variation of the blog experiment, set only once a blog response arrives with results; until
     * then the blog and section events send it as null.
     */
    private String variationName;

    /**
     * Application-wide trip store, fetched in onViewCreated; trips are keyed by
     * Pair<Integer,String> and the booking spinner's positions come from these keys.
     */
    private TravellerApplication.TripStore requestStore;
    private Subscription confirmationSubscription;


    /**
     * Guards onLoaded so only its first call starts a load.
     */
    private boolean loaded;

    /**
     * Makes onStart report the screen view to screenTracker only once per fragment instance.
     */
    private boolean screenTracked;

    public QuoteAdapter quoteAdapter;
    /**
     * Trip currently shown; it stays null until the store supplies one, and much of the binding
     * and menu code dereferences it without a check.
     */
    private RequestedTrip requestedTrip2;

    private TripUpdateListener tripListener;
    private QuoteRemovalListener quoteRemovalListener;
    private QuoteAdapter.QuoteActionListener quoteActionListener;
    private BaseFragment.ScreenViewListener screenTracker;

    /**
     * Set when the spinner picks a trip so that the next store update counts as a user choice and
     * fires Trip Viewed; onTripViewedBody clears it.
     */
    private boolean selectionPending;

    private SwipeRefreshLayout swipeRefresh;
    private ListView tripListView;
    private LinearLayout compareHeaderView;
    private LinearLayout noteHeaderView;
    private LinearLayout reasonsHeaderView;
    private View spacerView;
    private View requestMoreFooterView;
    private Subscription blogsSubscription;
    private TextView destinationNameView;
    private TextView bookingIdView;
    private View mainContentView;
    private ImageView destinationImageView;
    private Spinner bookingSpinner;
    private LinearLayout singleBookingLayout;
    /**
     * Holds the remove-offer request; onDestroyView clears it, which unsubscribes the request
     * while leaving the composite usable again.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * The same list object is handed to QuoteAdapter, so bindTrip refills it in place with clear
     * and addAll instead of replacing it.
     */
    public ArrayList<Quote> quotes = null;
    /**
     * Id of the trip to show: 0 after a logout or an empty trip list, -1 when the activity intent
     * has no "trip_id"; any value at or below 0 makes the next full list load pick the first trip.
     */
    private int tripId = 0;
    /**
     * Base URL for the notice HTML: relative links in that HTML resolve under it, and
     * shouldOverrideUrlLoading strips it off again, so a link to "ResendEmail" reaches
     * handleAction as "ResendEmail".
     */
    private final String assetBaseUrl = "file:///android_asset/";

    /**
     * Spinner listener: a spinner pick selects the trip at that position and sends a Trip Clicked
     * event whose label is built from the position.
     */
    private AdapterView.OnItemSelectedListener bookingSelectionListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The flag is raised before selectTripAt so that, if the trip's detail must first be
            // fetched, the later event-101 branch of handleStoreUpdate still treats the load as
            // user-driven.
            selectionPending = true;
            UserRequestedTrip userRequestedTrip = selectTripAt(position, true);
            onRequestedTripClick(userRequestedTrip, Autils.indexLabel(position),
                    Autils.buildEventOriginUri(getScreenName(), "", "", ""), getScreenName());
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    /**
     * Receives every TripEvent the store publishes while the view exists; onDestroyView
     * unsubscribes it.
     */
    private Observer<TravellerApplication.TripEvent> storeCallback = new Observer<TravellerApplication.TripEvent>() {
        @Override
        public void onNext(TravellerApplication.TripEvent tripEvent) {
            handleEvent(tripEvent);
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            e.printStackTrace();
        }

        // Sorts events three ways: an attached error ends loading and shows the retry view; state
        // 2 only shows the loading placeholder; any other event ends loading and is passed to
        // handleStoreUpdate.
        public void handleEvent(final TravellerApplication.TripEvent event) {
            if (event.error != null) {
                setLoadingState(false);
                if (event.error instanceof ApiError) {
                    ApiError error = (ApiError) event.error;
                    APIResponse response = NetworkUtils.buildErrorResponse(getActivity().getApplicationContext(), error, false);
                    // An HTTP 401 hands control to the activity's login relaunch; any other API
                    // error appears as a long Snackbar. Errors that are not ApiError show no
                    // message, but all errors reach showRetryState.
                    if (response.httpCode == 401) {
                        ((BaseActivity) getActivity()).launchLoginOnSessionExpire();
                    } else {
                        Snackbar.make(getView(), response.error, Snackbar.LENGTH_LONG).show();
                    }
                }
                showRetryState();
            } else if (event.state == 2) {
                setLoadingState(true);
            } else {
                setLoadingState(false);
                handleStoreUpdate(event);
            }
        }
    };
    /**
     * Handles the blog request started by loadBlogs.
     */
    private ApiCallback<DestinationBlogs> blogsObserver = new ApiCallback<DestinationBlogs>() {
        @Override
        protected void onSuccess(DestinationBlogs destinationBlogs) {
            handleBlogs(destinationBlogs);
        }

        protected void handleBlogs(DestinationBlogs destinationBlogs) {
            super.onSuccess(destinationBlogs);
            // Experiment Viewed is sent whenever results exist and the experiment applies to this
            // screen, even when blogExpData.enable is false, so both variants are counted; only an
            // enabled experiment adds the footer.
            if (destinationBlogs.numResultsFetched > 0 && blogExpData.isShownInReqLanding()) {
                variationName = blogExpData.variationName;
                TrackableHashMap props = TrackableHashMap.buildUpon().expId(7).expName("ANDROID_BLOG_V1")
                        .variationName(variationName).integrationName("firebase").integrationVersion("10.2.1");
                expViewed(props);
                if (blogExpData.enable) {
                    // Uses the first destination, which matches the name loadBlogs sent in the
                    // request, whose list it checked to be non-empty.
                    String destinationName = requestedTrip2.getDestinations().get(0).name;
                    blogsView = new DestinationBlogsView(getContext(), blogExpData, destinationBlogs, destinationName, false);
                    blogsView.setOnClickListener(blogClickListener);
                    // Added after setupWebView has placed the request-more footer, so the blog
                    // footer sits below it; setupWebView removes it again at the start of the next
                    // rebind.
                    tripListView.addFooterView(blogsView, "Blogs", true);
                    // Before KitKat, ListView accepts header and footer views only while no
                    // adapter is set, so the adapter is attached again to make the new footer
                    // appear.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        tripListView.setAdapter(quoteAdapter);
                    }
                }
            }
        }

        @Override
        protected void onError(ApiError error) {
            super.onError(error);
        }
    };
    /**
     * Handles the resend-confirmation request; success and failure both just dismiss the progress
     * dialog that resendConfirmationLink opened.
     */
    private ApiCallback<JsonObject> confirmObserver = new ApiCallback<JsonObject>() {
        @Override
        public void onSuccess(JsonObject json) {
            handleSuccess(json);
        }

        public void handleSuccess(JsonObject json) {
            progressDialog.dismiss();
        }

        @Override
        public void onError(ApiError error) {
            progressDialog.dismiss();
        }
    };

    /**
     * Opens the URL stored on the clicked blog view under R.id.blog_url in the in-app browser,
     * then records Blog Clicked with that URL and the experiment variation.
     */
    private final View.OnClickListener blogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String url = (String) v.getTag(R.id.blog_url);
            Intent intent = new Intent(getContext(), InAppBrowserActivity.class);
            intent.putExtra("heading_view", "Travel Blogs");
            intent.putExtra("tag_webview_url", url);
            startActivity(intent);
            onBlogClicked(requestedTrip2, Autils.buildEventOriginUri(getScreenName(), "My Request/Quotes", "", ""), getScreenName(), url, variationName);
        }
    };
    /**
     * Local broadcasts registered in onViewCreated and unregistered in onDestroy. An update
     * broadcast reloads the trip named by its extra (0 when missing). A login broadcast reloads
     * the current trip, while a logout broadcast clears the store and resets tripId.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.dallezo.traveler.action.update":
                    tripId = intent.getIntExtra("trip_id", 0);
                    loadTripById(tripId, false);
                    break;
                case "com.dallezo.traveler.action.logged_in":
                    if (!intent.getBooleanExtra("isLoggedIn", false)) {
                        requestStore.clearTrips();
                        tripId = 0;
                    } else {
                        loadTripById(tripId, false);
                    }
                    break;
            }
        }
    };
    /**
     * The position comes from the view tag that QuoteAdapter.getView sets; the last flag tells the
     * activity whether the tap hit the action button rather than the card container. Nothing
     * happens until the activity listener is attached and a trip is shown.
     */
    private View.OnClickListener quoteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            if (quoteActionListener != null && requestedTrip2 != null) {
                final Quote quote = quotes.get(position);
                String eventOriginUri = Autils.buildEventOriginUri(getScreenName(), "My Request/Quotes",
                        Autils.joinWithSlash("Quote", quote.id), "");
                quoteActionListener.onQuoteAction(requestedTrip2, quote, position,
                        v.getId() == R.id.quote_action_button, eventOriginUri, getScreenName());
            }
        }
    };

    static {
        initJoinPoints();
    }

    /**
     * Describes each tracked method (kind, modifiers, declaring class, parameter types and names,
     * return type) for the join points built later. The two onReqSectionViewed overloads get
     * separate parts told apart by their parameter lists, so these strings have to change whenever
     * a tracked signature changes.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("RequestedLandingFragment.java", RequestedLandingFragment.class);
        expViewedJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "expViewed", "com.dallezo.traveller.ui.RequestedLandingFragment", "com.dallezo.traveller.utils.TrackableHashMap", "evenProps", "", "void"), 395);
        blogClickedJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onBlogClicked", "com.dallezo.traveller.ui.RequestedLandingFragment", "com.dallezo.traveller.model.RequestedTrip:java.lang.String:java.lang.String:java.lang.String:java.lang.String", "requestedTrip:eventOrigin:screenName:blogUrl:variation", "", "void"), 415);
        tripViewedJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("2", "onTripViewed", "com.dallezo.traveller.ui.RequestedLandingFragment", "com.dallezo.traveller.model.RequestedTrip:java.lang.String:java.lang.String", "requestedTrip:eventOriginUri:screenName", "", "void"), 431);
        reqSectionQuoteJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onReqSectionViewed", "com.dallezo.traveller.ui.RequestedLandingFragment", "com.dallezo.traveller.model.RequestedTrip:com.dallezo.traveller.model.Quote:java.lang.String:java.lang.String:java.lang.String:java.lang.String", "requestedTrip:quote:eventOrigin:screenName:label:variation", "", "void"), 897);
        reqSectionLabelJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onReqSectionViewed", "com.dallezo.traveller.ui.RequestedLandingFragment", "com.dallezo.traveller.model.RequestedTrip:java.lang.String:java.lang.String:java.lang.String:java.lang.String", "requestedTrip:eventOrigin:screenName:label:variation", "", "void"), 902);
        requestedTripClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("2", "onRequestedTripClick", "com.dallezo.traveller.ui.RequestedLandingFragment", "com.dallezo.traveller.model.UserRequestedTrip:java.lang.String:java.lang.String:java.lang.String", "userRequestedTrip:index:buildEventOriginUri:screenName", "", "void"), 1036);
        compareQuotesJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("2", "compareQuotes", "com.dallezo.traveller.ui.RequestedLandingFragment", "com.dallezo.traveller.model.RequestedTrip:int:int:java.lang.String:java.lang.String:java.lang.String", "mRequestedTrip:id:count:comapreIds:eventOriginUri:screenName", "", "void"), 1215);
        moreQuoteJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("2", "onMoreQuoteRequested", "com.dallezo.traveller.ui.RequestedLandingFragment", "com.dallezo.traveller.model.RequestedTrip:java.lang.String:java.lang.String:java.lang.String", "trip:moreQuoteReason:eventOrigin:screenName", "", "void"), 1418);
        tripCancelledJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("2", "onTripCancelled", "com.dallezo.traveller.ui.RequestedLandingFragment", "com.dallezo.traveller.model.RequestedTrip:java.lang.String:java.lang.String:java.lang.String", "trip:cancelReason:buildEventOriginUri:screenName", "", "void"), 1452);
        tripReActivatedJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("2", "onTripReActivated", "com.dallezo.traveller.ui.RequestedLandingFragment", "com.dallezo.traveller.model.RequestedTrip:java.lang.String:java.lang.String", "trip:buildEventOriginUri:screenName", "", "void"), 1459);
    }

    // Bodies of the tracked methods, run by the woven advice closures.
    public static final void expViewedBody(RequestedLandingFragment fragment, TrackableHashMap evenProps, JoinPoint joinPoint) {
    }

    /**
     * Tracked entry point: the join point carries this fragment as both this and target plus the
     * call's arguments, and the advice receives the same values with the join point last. The
     * dispatcher then runs the advice; any throwable it raises is passed on unwrapped by rethrow.
     */
    @TrackEvent(name = "Experiment Viewed", priority = 100)
    public void expViewed(@EventObject TrackableHashMap evenProps) {
        try {
            JoinPoint joinPoint = Factory.makeJP(expViewedJoinPoint, this, this, evenProps);
            AnalyticsDispatcher.getInstance().dispatch(new ExpViewedAdvice(new Object[]{this, evenProps, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static final void onBlogClickedBody(RequestedLandingFragment fragment, RequestedTrip requestedTrip, String eventOrigin,
                                               String screenName, String blogUrl, String variation, JoinPoint joinPoint) {
    }

    @TrackEvent(name = "Blog Clicked")
    public void onBlogClicked(@EventObject RequestedTrip requestedTrip,
                              @EventParam(key = "event_origin_uri") String eventOrigin,
                              @EventParam(key = "page_fullname") String screenName,
                              @EventParam(key = "blog_url") String blogUrl,
                              @EventParam(key = "variation_name") String variation) {
        try {
            JoinPoint joinPoint = Factory.makeJP(blogClickedJoinPoint, this, this, new Object[]{requestedTrip, eventOrigin,
                    screenName, blogUrl, variation});
            AnalyticsDispatcher.getInstance().dispatch(new BlogClickedAdvice(new Object[]{this, requestedTrip, eventOrigin, screenName, blogUrl,
                    variation, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Cancels any blog request still in flight so that a stale response cannot add a second footer
     * when bindTrip runs again. A new request goes out only when the trip has a destination and
     * the experiment applies here; it carries the first destination's name and the party size, for
     * example 2 adults plus 1 child gives 3.
     */
    private void loadBlogs() {
        if (blogsSubscription != null && !blogsSubscription.isUnsubscribed()) {
            blogsSubscription.unsubscribe();
        }
        List<Destination> destinations = requestedTrip2.getDestinations();
        if (destinations != null && destinations.size() > 0 && blogExpData != null && blogExpData.isShownInReqLanding()) {
            blogsSubscription = this.getApiService().execute(new DestinationBlogsRequest(destinations.get(0).name,
                    requestedTrip2.adult + requestedTrip2.child), blogsObserver);
        }
    }

    /**
     * Clears selectionPending once a Trip Viewed event is handled, so later store updates for an
     * already loaded trip no longer count as user selections.
     */
    public static final void onTripViewedBody(RequestedLandingFragment fragment, RequestedTrip requestedTrip, String eventOriginUri,
                                              String pageFullName, JoinPoint joinPoint) {
        fragment.selectionPending = false;
    }

    /**
     * Sent from selectTripAt and from handleStoreUpdate, the latter only when shouldTrack holds,
     * with the origin URI kept in the eventOriginUri field.
     */
    @TrackEvent(name = "Trip Viewed", priority = 100)
    private void onTripViewed(@EventObject RequestedTrip requestedTrip, @EventParam(key = "event_origin_uri") String eventOriginUri,
                              @EventParam(key = "page_fullname") String pageFullName) {
        try {
            JoinPoint joinPoint = Factory.makeJP(tripViewedJoinPoint, this, this, new Object[]{requestedTrip,
                    eventOriginUri, pageFullName});
            AnalyticsDispatcher.getInstance().dispatch(new TripViewedAdvice(new Object[]{this, requestedTrip, eventOriginUri, pageFullName, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Pushes requestedTrip2 into every view. The quotes list is refilled before setupWebView
     * because that method reads its size to choose headers and footers. tripListener is always
     * told of the new trip, so the activity must implement TripUpdateListener.
     */
    public void bindTrip() {
        // Forces the trip object's id to match the id this fragment selected, so later requests
        // built from requestedTrip2.id target the trip on screen.
        requestedTrip2.id = tripId;
        if (requestedTrip2.getDestinations() != null && requestedTrip2.getDestinations().size() > 0) {
            Destination destination = requestedTrip2.getDestinations().get(0);
            // Loads the first destination's large image with source-level disk caching and no
            // memory cache, showing the app logo until it arrives, centre-cropped to the header
            // image.
            if (destination.largeImage != null) Glide.with(this).load(destination.largeImage)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).skipMemoryCache(true)
                    .placeholder(R.drawable.app_logo).centerCrop().into(destinationImageView);
        }
        quotes.clear();
        quotes.addAll(requestedTrip2.quotes);
        // The more-quotes button shows only when at least one quote exists and
        // UtilFunctions.isIndianCountry is false for this context; the offer button follows the
        // trip's showOffer flag.
        moreQuotesFab.setVisibility(quotes.size() > 0 && !UtilFunctions.isIndianCountry(getContext()) ? View.VISIBLE : View.GONE);
        offerFab.setVisibility(requestedTrip2.showOffer ? View.VISIBLE : View.GONE);
        setOfferLabel();
        setupWebView();
        removeFragments();
        // Notifies the adapter and then hands it the new trip on the UI thread; getView reads both
        // the list and the trip, so both must be current before the list redraws.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                quoteAdapter.notifyDataSetChanged();
                quoteAdapter.setTrip(requestedTrip2);
            }
        });
        tripListener.onTripUpdated(requestedTrip2);

        // Sets the toggle button to match the status; equals is called on status, so the trip must
        // carry a non-null status.
        if (requestedTrip2.status.equals("Cancelled")) {
            tripToggleFab.setLabelText(getString(R.string.reactivate));
            tripToggleFab.setImageResource(R.drawable.ic_check_circle_white_24dp);
        } else {
            tripToggleFab.setLabelText(getString(R.string.cancel_trip));
            tripToggleFab.setImageResource(R.drawable.ic_cancel_white24dp);
        }
    }

    /**
     * Shows "enter code" only when no offer is applied and no expiry message is pending; either of
     * those conditions switches it to the remove label, which the menu handler in onMenuToggle
     * acts on.
     */
    private void setOfferLabel() {
        offerFab.setLabelText(!requestedTrip2.offerApplied && requestedTrip2.offerExpiryMsg == null ?
                getString(R.string.enter_offer_code) : getString(R.string.removed_applied_offer));
    }

    /**
     * Rebuilds the list's headers and footers from scratch on every bind. All of them are removed
     * first so that repeated binds cannot stack duplicates; they are then re-added according to
     * the note, the quote count and the status, and blogs are requested last.
     */
    private void setupWebView() {
        webView = (WebView) reasonsHeaderView.findViewById(R.id.webView);
        final WebViewClient client = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String urlReplace = url.replace(assetBaseUrl, "");
                handleAction(urlReplace);
                view.clearFocus();
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reasonsHeaderView.setVisibility(View.VISIBLE);
                        reasonsHeaderView.animate().alpha(1).setDuration(1000).start();
                    }
                }, 100);
            }
        };
        webView.setWebViewClient(client);

        if (blogsView != null) tripListView.removeFooterView(blogsView);
        tripListView.removeHeaderView(noteHeaderView);
        tripListView.removeHeaderView(compareHeaderView);
        tripListView.removeHeaderView(reasonsHeaderView);
        tripListView.removeHeaderView(spacerView);
        tripListView.removeFooterView(requestMoreFooterView);


        // May be null; only the Cold branch reads it, and that branch checks it first.
        final User user = ((BaseActivity) getActivity()).getLoggedInUser();
        // Before KitKat the adapter is detached while headers change and attached again further
        // down, for the same ListView restriction noted in blogsObserver.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            tripListView.setAdapter(null);
        }
        // A spacer goes above the note when there are no quotes; HTML in the note is rendered with
        // the compact mode on Android N and later and with the older single-argument call before
        // that.
        if (!TextUtils.isEmpty(requestedTrip2.additionalNote)) {
            if (quotes.size() == 0) {
                tripListView.addHeaderView(spacerView);
            }
            tripListView.addHeaderView(noteHeaderView);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ((TextView) noteHeaderView.findViewById(R.id.additional_note)).setText(
                        Html.fromHtml(requestedTrip2.additionalNote, Html.FROM_HTML_MODE_COMPACT));
            } else {
                ((TextView) noteHeaderView.findViewById(R.id.additional_note)).setText(
                        Html.fromHtml(requestedTrip2.additionalNote));
            }
        }

        // With no quotes the reasons header explains why, and its text depends on the status:
        // Cold, Dormant, Cancelled, or a default pending message for anything else.
        if (quotes.size() == 0) { //show notice here
            tripListView.addHeaderView(spacerView);
            tripListView.addHeaderView(reasonsHeaderView, "Trip Reasons", true);
            if ("Cold".equals(requestedTrip2.status)) {
                reasonsHeaderView.setVisibility(View.INVISIBLE);
                // A signed-in user whose confirmAt is empty gets the message that asks them to
                // confirm the account, filled with the trip's email; everyone else gets the plain
                // edit-preference notice.
                if (user != null && TextUtils.isEmpty(user.confirmAt)) {
                    loadHtml(webView, buildNoticeText(getString(R.string.confirm_account_and_edit_email, requestedTrip2.email)));
                } else {
                    loadHtml(webView, buildNoticeText(getString(R.string.edit_email_preference)));
                }
            } else if ("Dormant".equals(requestedTrip2.status)) {
                reasonsHeaderView.setVisibility(View.INVISIBLE);
                loadHtml(webView, buildStatusMessage(requestedTrip2.dormantTripReason));
            } else if ("Cancelled".equals(requestedTrip2.status)) {
                reasonsHeaderView.setVisibility(View.INVISIBLE);
                loadHtml(webView, buildNoticeText(getString(R.string.trip_state_cancelled)));
            } else {
                reasonsHeaderView.setVisibility(View.INVISIBLE);
                loadHtml(webView, buildNoticeText(getString(R.string.default_pending_reason)));
            }
        } else {
            if ("Cancelled".equals(requestedTrip2.status)) {
            }
            // Two or more quotes add the compare header with a count text, for example 3 quotes
            // formatted through quotes_count_format, and the list fills from the top. A single
            // quote fills from the bottom instead, so the lone card rests at the foot of the list.
            if (quotes.size() > 1) {
                tripListView.addHeaderView(compareHeaderView, "Compare Quote", true);
                tripListView.setStackFromBottom(false);
                compareHeaderView.setVisibility(View.VISIBLE);
                ((TextView) compareHeaderView.findViewById(R.id.quotes_count_view)).setText(getRequestsCountText(quotes.size()));
            } else {
                tripListView.setStackFromBottom(true);
            }
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            tripListView.setAdapter(quoteAdapter);
        }

        // The request-more footer appears only when quotes exist and the trip is not Converted.
        if (quotes.size() > 0 && !"Converted".equals(requestedTrip2.status)) {
            tripListView.addFooterView(requestMoreFooterView, "Request More Quote", true);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                tripListView.setAdapter(quoteAdapter);
            }
        }
        loadBlogs();
    }

    /**
     * Turns a dormant-reason tag into user text; every result is wrapped in the pending_notice
     * template, and an empty or unknown tag falls back to the unspecified reason.
     */
    private String buildStatusMessage(String reason) {
        final String buildMessage;
        if (TextUtils.isEmpty(reason)) {
            buildMessage = getString(R.string.pending_notice, getString(R.string.unspecified_reason));
        } else if (reason.equals("#duplicate")) {
            buildMessage = getString(R.string.pending_notice, getString(R.string.duplicate_reason,
                String.valueOf(requestedTrip2.id)));
        } else if (reason.equals("#budget_too_less-didnt_activate")) {
            buildMessage = getString(R.string.pending_notice, getString(R.string.didnt_activate_budget_reason));
        } else if (reason.equals("#expired-without-quotes")) {
            buildMessage = getString(R.string.pending_notice, getString(R.string.quotes_not_provided_reason));
        } else if (reason.equals("#fake_email")) {
            buildMessage = getString(R.string.pending_notice, getString(R.string.fake_email_id_reason, requestedTrip2.email));
        } else if (reason.equals("mark_dormant_all_stale_ones")) {
            buildMessage = getString(R.string.pending_notice, getString(R.string.stale_request_reason));
        } else if (reason.equals("Sent Mail to Traveler asking contact number")) {
            // The reach-us sentence is included only when some phone number text exists; with
            // none, the message begins with the separating space followed by no_count_message.
            String phNos = getPhoneNumbersText();
            String phMsg = TextUtils.isEmpty(phNos) ? "" : String.format("We were unable to reach you on %s", phNos);
            buildMessage = getString(R.string.pending_notice, phMsg + " " + this.getString(R.string.no_count_message));
        } else if (reason.equals("#start_date_too_far-req-marked-dormant")) {
            // Builds a "dd MMM, yyyy" range in US locale from the trip's ISO start day; the end is
            // start plus tripDays minus one, so a 5-day trip starting on day D ends on day D+4.
            long millis = DateTimeUtils.parseIsoDay(requestedTrip2.startDate);

            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, yyyy", Locale.US);
            String reasonDateHeader = "";
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(millis);
            reasonDateHeader += sdf.format(calendar.getTime());
            reasonDateHeader += " - ";
            calendar.add(Calendar.DATE, requestedTrip2.tripDays - 1);
            reasonDateHeader += sdf.format(calendar.getTime());
            String reason2 = getString(R.string.start_date_far_reason, reasonDateHeader);

            buildMessage = getString(R.string.pending_notice, reason2);
        } else if (reason.equals("#not_responding_cold")) {
            // Picks the plural form from the trip's quote count and passes the same count in as
            // the number shown in the text.
            String qCount = getResources().getQuantityString(R.plurals.quotes_count, requestedTrip2.quotes.size(), requestedTrip2.quotes.size());
            String reason2 = getString(R.string.response_message, qCount, requestedTrip2.toLoc);
            buildMessage = getString(R.string.pending_notice, reason2);
        } else {
            buildMessage = getString(R.string.pending_notice, getString(R.string.unspecified_reason));
        }

        return buildMessage;
    }

    public String buildNoticeText(String template) {
        return getString(R.string.pending_notice, template);
    }

    /**
     * Without phone numbers on the trip, the logged-in user's phone number is used. Otherwise the
     * formatted mobile numbers are joined with commas, so two numbers A and B give "A,B"; an entry
     * with no formatted text adds nothing but still gets its comma.
     */
    private String getPhoneNumbersText() {
        User user = ((BaseActivity) getActivity()).getLoggedInUser();
        TravelerPhoneNumbers phoneNumbers = requestedTrip2.phoneNumbers;
        String phNos = "";
        if (phoneNumbers == null) {
            phNos = user.phoneNumber;
        } else {
            for (int i = 0; i < phoneNumbers.mobileNos.size(); i++) {
                if (phoneNumbers.mobileNos.get(i).formatted != null)
                    phNos += phoneNumbers.mobileNos.get(i).formatted;
                if (i != phoneNumbers.mobileNos.size() - 1)
                    phNos += ",";
            }
        }
        return phNos;
    }

    /**
     * The subscription is kept so that onStop can cancel it; the progress dialog opened here is
     * closed by confirmObserver on either outcome.
     */
    private void resendConfirmationLink() {
        confirmationSubscription = this.getApiService().execute(new ResendConfirmationRequest(requestedTrip2.id), confirmObserver);
        showProgress("Sending Confirmation Link");
    }

    /**
     * Opens the request editor in mode 2 with the trip inputs, destinations, stage, location and
     * the parsed cab, hotel, other and child-age preferences, each wrapped with Parceler.
     */
    public void openEditPreferences() {
        RequestedTrip.RequestPreferences preferences = requestedTrip2.parseAllPreferences();
        // A fresh User carries only the trip's phone numbers and the logged-in user's email into
        // RTripInputs, not the full logged-in user object.
        User user = new User();
        user.allPhoneNumbers = requestedTrip2.phoneNumbers;
        user.email = ((BaseActivity) getActivity()).getLoggedInUser().email;

        RTripInputs rTripInputs = new RTripInputs(requestedTrip2, user);

        Intent intent = new Intent(getActivity(), RequestCreationActivity.class);
        intent.putExtra("mode", 2);
        intent.putExtra("arg_package", Parcels.wrap(rTripInputs));
        intent.putExtra("arg_destination", Parcels.wrap(requestedTrip2.getDestinations()));
        intent.putExtra("arg_edit_request", true);
        intent.putExtra("arg_trip_stage", requestedTrip2.tripStage);
        intent.putExtra("trip_id", requestedTrip2.id);
        intent.putExtra("arg_from_loc", requestedTrip2.userLocation);
        intent.putExtra("arg_selected_cabs", Parcels.wrap(preferences.mCabPref));
        intent.putExtra("arg_selected_hotels", Parcels.wrap(preferences.mHotelPref));
        intent.putExtra("arg_other_pref", Parcels.wrap(preferences.mOtherPrefs));
        intent.putExtra("arg_selected_child_age", Parcels.wrap(preferences.mAgeGroupPref));
        startActivity(intent);
    }

    /**
     * Opens the same editor in mode 3 with only the trip inputs, location and id, and without the
     * preference extras.
     */
    private void openEditEmail() {
        User user = new User();
        user.allPhoneNumbers = requestedTrip2.phoneNumbers;
        user.email = ((BaseActivity) getActivity()).getLoggedInUser().email;

        RTripInputs rTripInputs = new RTripInputs(requestedTrip2, user);

        Intent intent = new Intent(getActivity(), RequestCreationActivity.class);
        intent.putExtra("arg_edit_request", true);
        intent.putExtra("arg_from_loc", requestedTrip2.userLocation);
        intent.putExtra("trip_id", requestedTrip2.id);
        intent.putExtra("mode", 3);
        intent.putExtra("arg_package", Parcels.wrap(rTripInputs));
        startActivity(intent);
    }

    /**
     * Action names come from links in the notice HTML; any name not listed here is ignored.
     */
    protected void handleAction(String urlReplace) {
        switch (urlReplace) {
            case "CancelRequest":
                // The same link either reactivates a Cancelled trip or opens the cancel dialog,
                // matching the toggle button's behaviour.
                if (requestedTrip2.status.equals("Cancelled")) {
                    reactivateTrip(requestedTrip2);
                } else {
                    showCancelDialog(requestedTrip2);
                }
                break;

            case "ResendEmail":
                resendConfirmationLink();
                break;

            case "EditEmail":
                openEditEmail();
                break;

            case "CustEmail":
                // The mail intent is sent through a chooser; when no app can handle it,
                // ActivityNotFoundException is caught and a toast is shown instead.
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.setType("text/plain");
                String[] receivers = {"customercare@company.example"};
                emailIntent.putExtra(Intent.EXTRA_EMAIL, receivers);
                try {
                    startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getContext(), "There is no email client installed.", Toast.LENGTH_SHORT).show();
                }
                break;

            case "CallUs":
                // ACTION_DIAL only opens the dialer with the helpline number filled in, so no call
                // permission is involved.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + AppConfig.HELPLINE_NUMBER));
                startActivity(intent);
                break;

            case "LinkDestinations":
                // Returns to the home screen's first tab; CLEAR_TOP removes activities above an
                // existing HomeActivity instead of stacking a new one.
                Intent intent2 = new Intent(getContext(), HomeActivity.class);
                intent2.putExtra("selected_index", 0);
                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent2);
                break;

            case "EditPrefs":
                openEditPreferences();
                break;
        }
    }

    private void loadHtml(WebView webView, String html) {
        webView.loadDataWithBaseURL(assetBaseUrl, html, "text/html", "UTF-8", null);
    }

    /**
     * Attaches an empty argument bundle; the trip to show is read later from the activity intent
     * in onViewCreated.
     */
    public static RequestedLandingFragment newInstance() {
        RequestedLandingFragment fragment = new RequestedLandingFragment();
        final Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public RequestedLandingFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen name set here is part of every event origin URI this fragment builds, so it
        // must be set before any event can fire.
        setScreenName(Autils.pageFullName("Request Landing"));
    }

    /**
     * Header and footer views and the adapter are all created here, before any bindTrip call can
     * use them; the scroll listener reports section views, and the progress dialog is prepared for
     * later use.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.bookings_root, container, false);
        destinationNameView = (TextView) layout.findViewById(R.id.booking_title);
        bookingIdView = (TextView) layout.findViewById(R.id.booking_id);
        singleBookingLayout = (LinearLayout) layout.findViewById(R.id.single_booking_content);
        destinationImageView = (ImageView) layout.findViewById(R.id.destination_image);
        // Tints the destination image with the desaturated colour so the header text over it stays
        // readable.
        destinationImageView.setColorFilter(getResources().getColor(R.color.desatured));
        actionMenu = (FloatingActionMenu) layout.findViewById(R.id.more_fab);
        actionMenu.setClosedOnTouchOutside(true);
        tripToggleFab = (FloatingActionButton) layout.findViewById(R.id.trip_toggle);
        tripToggleFab.setOnClickListener(this);
        layout.findViewById(R.id.edit_email).setOnClickListener(this);
        offerFab = (FloatingActionButton) layout.findViewById(R.id.offer);
        offerFab.setOnClickListener(this);
        moreQuotesFab = (FloatingActionButton) layout.findViewById(R.id.more_quotes);
        moreQuotesFab.setOnClickListener(this);
        actionMenu.setOnMenuToggleListener(this);
        bookingSpinner = (Spinner) layout.findViewById(R.id.bookings_spinner);
        noteHeaderView = (LinearLayout) layout.findViewById(R.id.additional_note_header);
        tripListView = (ListView) layout.findViewById(R.id.list);
        swipeRefresh = (SwipeRefreshLayout) layout.findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeResources(R.color.primary);
        // A pull asks the store for the current trip's detail (code 101); the event-101 branch of
        // handleStoreUpdate turns the spinner off again.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefresh.setRefreshing(true);
                requestStore.loadTripData(101, tripId);
            }
        });
        // The blog experiment JSON is read from Firebase Remote Config and parsed again each time
        // the view is built.
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        String blogExpJson = remoteConfig.getString("blog_exp");
        blogExpData = new Gson().fromJson(blogExpJson, BlogExpData.class);
        Log.d("RequestedLanding", "onCreateView: " + blogExpJson);
        ensureHeaderViews();
        setupFooterView();
        this.quotes = new ArrayList<>();
        // requestedTrip2 survives view recreation, so a rebuilt view starts with the trip's quotes
        // already in the list.
        if (this.requestedTrip2 != null) this.quotes.addAll(this.requestedTrip2.quotes);
        this.quoteAdapter = new QuoteAdapter(this.getActivity(), this.requestedTrip2, this.quotes, this.quoteClickListener, this);
        this.tripListView.setAdapter(quoteAdapter);
        // Sends a section event each time a new item comes into view at the edge the user is
        // scrolling towards.
        tripListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastReportedPosition = -1;
            private int lastFirstVisibleItem = -1;
            private int lastVisibleCount = -1;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Scrolling up (the first visible index drops) tracks the new top item; scrolling
                // down past the last seen bottom tracks the new bottom item. For example, rows
                // 2..5 followed by rows 3..6 gives 3+4=7 > 2+4=6, so index 6 is tracked. On the
                // first call both remembered values are -1, so the bottom visible item is tracked.
                int indexToTrack = -1;
                if (firstVisibleItem < lastFirstVisibleItem) {
                    indexToTrack = firstVisibleItem;
                } else if (firstVisibleItem + visibleItemCount > lastFirstVisibleItem + lastVisibleCount) {
                    indexToTrack = firstVisibleItem + visibleItemCount - 1;
                }
                lastFirstVisibleItem = firstVisibleItem;
                lastVisibleCount = visibleItemCount;

                // The same position is never reported twice in a row.
                if (indexToTrack != -1 && indexToTrack != lastReportedPosition) {
                    // With headers or footers present, the ListView's adapter is a header wrapper
                    // whose getItem returns the data object given to addHeaderView or
                    // addFooterView. Hence the strings "Compare Quote", "Trip Reasons", "Request
                    // More Quote" and "Blogs" arrive as labels, while the spacer and note header,
                    // added without data, send no event.
                    Object item = view.getAdapter().getItem(indexToTrack);
                    if (item instanceof String) {
                        String interactionLabel = (String) item;
                        String eventOriginUri = Autils.buildEventOriginUri(getScreenName(), interactionLabel, "", "");
                        onReqSectionViewed(requestedTrip2, eventOriginUri, getScreenName(), interactionLabel, variationName);
                    } else if (item instanceof Quote) {
                        Quote quote = ((Quote) item);
                        String eventOriginUri = Autils.buildEventOriginUri(getScreenName(), "Quote",
                                Autils.joinWithSlash("Quote", quote.id), "");
                        onReqSectionViewed(requestedTrip2, quote, eventOriginUri, getScreenName(), "Quote", variationName);
                    }
                    lastReportedPosition = indexToTrack;
                }
            }
        });

        this.mainContentView = layout.findViewById(R.id.main_trip_content_container);
        this.placeholderContainer = layout.findViewById(R.id.placeholder_container);
        // The dialog can be dismissed with Back but not by touching outside it.
        this.progressDialog = new ProgressDialog(this.getActivity());
        this.progressDialog.setMessage("Sending Confirmation Link");
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setCancelable(true);
        this.progressDialog.setCanceledOnTouchOutside(false);
        setupMenuAnimations(layout);
        return layout;
    }

    public static final void quoteSectionViewedBody(RequestedLandingFragment fragment, RequestedTrip requestedTrip, Quote quote,
                                                    String eventOriginUri, String screenName, String label, String variation,
                                                    JoinPoint joinPoint) {
    }

    /**
     * Quote overload: sent when a quote card scrolls into view, with the quote as a second event
     * object and the fixed label "Quote".
     */
    @TrackEvent(name = "Req Landing Section Viewed")
    public void onReqSectionViewed(@EventObject final RequestedTrip requestedTrip, @EventObject Quote quote,
                                   @EventParam(key = "event_origin_uri") String eventOriginUri,
                                   @EventParam(key = "page_fullname") String screenName,
                                   @EventParam(key = "label") String label,
                                   @EventParam(key = "variation_name") String variation) {
        try {
            JoinPoint joinPoint = Factory.makeJP(reqSectionQuoteJoinPoint, this, this, new Object[]{requestedTrip, quote, eventOriginUri,
                    screenName, label, variation});
            AnalyticsDispatcher.getInstance().dispatch(new ReqSectionQuoteAdvice(new Object[]{this, requestedTrip, quote, eventOriginUri, screenName, label,
                    variation, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static final void labelSectionViewedBody(RequestedLandingFragment fragment, RequestedTrip requestedTrip,
                                                    String eventOriginUri, String screenName, String label, String variation,
                                                    JoinPoint joinPoint) {
    }

    /**
     * Label overload: sent when a labelled header or footer scrolls into view, with that view's
     * data string as the label.
     */
    @TrackEvent(name = "Req Landing Section Viewed")
    public void onReqSectionViewed(@EventObject final RequestedTrip requestedTrip,
                                   @EventParam(key = "event_origin_uri") String eventOriginUri,
                                   @EventParam(key = "page_fullname") String screenName,
                                   @EventParam(key = "label") String label,
                                   @EventParam(key = "variation_name") String variation) {
        try {
            JoinPoint joinPoint = Factory.makeJP(reqSectionLabelJoinPoint, this, this, new Object[]{requestedTrip, eventOriginUri,
                    screenName, label, variation});
            AnalyticsDispatcher.getInstance().dispatch(new ReqSectionLabelAdvice(new Object[]{this, requestedTrip, eventOriginUri, screenName, label,
                    variation, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Each header is created only once, so repeated binds reuse the same views; the note header is
     * inflated only when the layout lookup in onCreateView found none. The spacer is 50 dp tall.
     */
    public void ensureHeaderViews() {
        if (this.compareHeaderView == null) {
            this.compareHeaderView = createCompareHeader();
        }
        if (this.noteHeaderView == null) {
            this.noteHeaderView = createNoteHeader();
        }
        if (this.reasonsHeaderView == null) {
            this.reasonsHeaderView = createReasonsHeader();
        }
        if (this.spacerView == null) {
            this.spacerView = new View(getActivity());
            spacerView.setMinimumHeight(UtilFunctions.dpToPx(getContext(), 50.0F));
        }
    }

    /**
     * The footer is inflated against the list for its layout parameters without being attached;
     * its whole text is underlined and its clicks go to onClick.
     */
    public void setupFooterView() {
        this.requestMoreFooterView = LayoutInflater.from(getActivity()).inflate(R.layout.more_quote_footer_view, tripListView, false);

        TextView requestMoreView = (TextView) requestMoreFooterView.findViewById(R.id.request_more_view);
        requestMoreFooterView.setOnClickListener(this);
        SpannableStringBuilder builder = new SpannableStringBuilder(requestMoreView.getText());
        builder.setSpan(new UnderlineSpan(), 0, builder.length(), 0);
        requestMoreView.setText(builder);
    }

    /**
     * The menu icon shrinks to 20% in 50 ms, then grows back over 150 ms with an overshoot; its
     * image is swapped when the grow-in starts, to the close icon or the more icon depending on
     * isOpened at that moment.
     */
    private void setupMenuAnimations(View layout) {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator scaleOutX = ObjectAnimator.ofFloat(actionMenu.getMenuIconView(), "scaleX", 1.0f, 0.2f);
        ObjectAnimator scaleOutY = ObjectAnimator.ofFloat(actionMenu.getMenuIconView(), "scaleY", 1.0f, 0.2f);
        ObjectAnimator scaleInX = ObjectAnimator.ofFloat(actionMenu.getMenuIconView(), "scaleX", 0.2f, 1.0f);
        ObjectAnimator scaleInY = ObjectAnimator.ofFloat(actionMenu.getMenuIconView(), "scaleY", 0.2f, 1.0f);
        scaleOutX.setDuration(50);
        scaleOutY.setDuration(50);
        scaleInX.setDuration(150);
        scaleInY.setDuration(150);
        scaleInX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                actionMenu.getMenuIconView().setImageResource(actionMenu.isOpened()
                        ? R.drawable.ic_more_vert_white20dp : R.drawable.ic_close_white24dp);
            }
        });
        set.play(scaleOutX).with(scaleOutY);
        set.play(scaleInX).with(scaleInY).after(scaleOutX);
        set.setInterpolator(new OvershootInterpolator(2f));
        actionMenu.setIconToggleAnimatorSet(set);
    }

    /**
     * Store subscription and receiver registration happen here, but no load starts; the trip id
     * read from the activity intent defaults to -1 and waits for onLoaded or a broadcast.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        requestStore = ((TravellerApplication) getActivity().getApplicationContext()).getTripStore();
        requestStore.subscribe(storeCallback);

        IntentFilter filter = new IntentFilter("com.dallezo.traveler.action.logged_in");
        filter.addAction("com.dallezo.traveler.action.update");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(loginReceiver, filter);

        tripId = getActivity().getIntent().getIntExtra("trip_id", -1);
    }

    /**
     * Called from outside the fragment; only the first call loads, and later calls just keep the
     * flag set.
     */
    public void onLoaded() {
        if (!loaded) {
            loadTripById(tripId, false);
        }
        loaded = true;
    }

    /**
     * Stops store events from reaching views that no longer exist, and cancels the offer and blog
     * requests; the broadcast receiver stays registered until onDestroy.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        requestStore.unsubscribe(storeCallback);
        subscriptions.clear();
        if (blogsSubscription != null) blogsSubscription.unsubscribe();
    }

    /**
     * Spinner rows are the store's keys in the map's iteration order, and selectTripAt maps a
     * spinner position back through getTripKeyAt.
     */
    public void setupBookingSpinner() {
        bookingSpinner.setAdapter(new BookingSpinnerAdapter(getActivity(), R.layout.booking_view_item,
                new ArrayList<Pair<Integer, String>>(requestStore.getTrips().keySet())));
        bookingSpinner.setOnItemSelectedListener(bookingSelectionListener);
    }

    /**
     * Stores the click's origin URI in the inherited eventOriginUri field, which later Trip Viewed
     * events send.
     */
    public static final void onRequestedTripClickBody(RequestedLandingFragment fragment, UserRequestedTrip userRequestedTrip,
                                                      String index, String eventOriginUri, String screenName,
                                                      JoinPoint joinPoint) {
        fragment.eventOriginUri = eventOriginUri;
    }

    @TrackEvent(name = "Trip Clicked")
    private void onRequestedTripClick(@EventObject UserRequestedTrip userRequestedTrip, @EventParam(key = "label") String index,
                                      @EventParam(key = "event_origin_uri") String buildEventOriginUri,
                                      @EventParam(key = "page_fullname") String screenName) {
        try {
            JoinPoint joinPoint = Factory.makeJP(requestedTripClickJoinPoint, this, this, new Object[]{userRequestedTrip,
                    index, buildEventOriginUri, screenName});
            AnalyticsDispatcher.getInstance().dispatch(new RequestedTripClickAdvice(new Object[]{this, userRequestedTrip, index, buildEventOriginUri,
                    screenName, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * When a key exists at the index, it becomes the current trip and the screen is tracked with
     * its id. A cached detail is bound at once; a missing one is requested with code 101 and bound
     * when that event arrives. The store entry is returned even when it lacks detail. With no key,
     * only a Trip Viewed for the current trip may be sent, and null is returned.
     */
    private UserRequestedTrip selectTripAt(int index, boolean sendEvent) {
        Pair<Integer, String> key = requestStore.getTripKeyAt(index);
        if (key != null) {
            tripId = key.first;
            trackTripScreen("RequestLanding_TRIP", new String[]{String.valueOf(tripId)}, "RequestLanding/" + tripId);
            UserRequestedTrip userRequestedTrip = requestStore.getTripById(tripId);
            if(userRequestedTrip == null || userRequestedTrip.requestedTrip == null) {
                requestStore.loadTripData(101, tripId);
                LogUtils.debug("RequestedLanding", "single trip" + tripId);
            } else {
                requestedTrip2 = userRequestedTrip.requestedTrip;
                bindTrip();
            }
            return userRequestedTrip;
        } else {
            if (sendEvent && requestedTrip2 != null) {
                onTripViewed(requestedTrip2, eventOriginUri, getScreenName());
            }
        }
        return null;
    }

    /**
     * Runs only for a signed-in user, since showBookingsOrPlaceholder returns false otherwise. A
     * refresh throws away the cached detail so selectTripAt has to fetch it again.
     */
    public void loadTripById(int tripId, boolean refresh) {
        this.tripId = tripId;
        if (showBookingsOrPlaceholder()) {
            int tripIndex = requestStore.indexOfTrip(tripId);
            if (refresh) {
                UserRequestedTrip userRequestedTrip = requestStore.getTripById(tripId);
                if (userRequestedTrip != null) {
                    userRequestedTrip.requestedTrip = null;
                }
            }
            // A trip that is already selected is selected directly, because setting the spinner to
            // its current position would not call the listener again. A different valid index goes
            // through setSelection and the listener. Anything else, such as an unknown id, reloads
            // the whole list (code 100, id -1).
            if (tripIndex != -1 && tripIndex == this.bookingSpinner.getSelectedItemPosition()) {
                selectTripAt(tripIndex, false);
            } else if (tripIndex >= 0 && bookingSpinner.getAdapter() != null && tripIndex < bookingSpinner.getAdapter().getCount()) {
                this.bookingSpinner.setSelection(tripIndex);
            } else {
                setLoadingState(true);
                requestStore.loadTripData(100, -1);
            }

        }
    }

    /**
     * Dispatches on the store's event code. Code 102 shows the placeholder and hides the menu, 100
     * applies a reloaded trip list, 101 binds one trip's detail, and 103 rebinds when the event's
     * id matches one of the shown trip's quotes. shouldTrack is computed before anything changes:
     * no trip shown yet, or a spinner pick still pending.
     */
    private void handleStoreUpdate(TravellerApplication.TripEvent event) {
        final boolean shouldTrack = this.requestedTrip2 == null || selectionPending;
        int eventCode = event.eventCode;
        if (eventCode == 102) {
            showBookingsOrPlaceholder();
            setActionMenuVisible(false);
        } else if (eventCode == 100) {
            LinkedHashMap<Pair<Integer, String>, UserRequestedTrip> trips = requestStore.getTrips();
            if (trips != null && trips.size() > 0) {
                // More than one trip shows the spinner; exactly one shows a fixed title with its
                // destination and booking id instead.
                if (trips.size() > 1) {
                    bookingSpinner.setVisibility(View.VISIBLE);
                    singleBookingLayout.setVisibility(View.GONE);
                } else {
                    bookingSpinner.setVisibility(View.GONE);
                    singleBookingLayout.setVisibility(View.VISIBLE);
                    UserRequestedTrip userRequestedTrip = trips.get(requestStore.getTripKeyAt(0));
                    destinationNameView.setText(userRequestedTrip.getDestinationName());
                    bookingIdView.setText("Booking id #" + userRequestedTrip.id);
                }
                setupBookingSpinner();
                // With no trip chosen, the first trip in the store is taken along with its id.
                if (tripId <= 0) {
                    Pair<Integer, String> trip = requestStore.getTripKeyAt(0);
                    this.requestedTrip2 = trips.get(trip).requestedTrip;
                    tripId = trips.get(trip).id;
                    if (shouldTrack) onTripViewed(requestedTrip2, eventOriginUri, getScreenName());
                }
                // Moves the spinner to the current trip without animation.
                bookingSpinner.setSelection(requestStore.indexOfTrip(tripId), false);
                setActionMenuVisible(true);
            } else {
                // An empty list swaps in the no-bookings fragment, forgets the trip and tells the
                // activity with a null trip; commitAllowingStateLoss lets this run even after
                // state has been saved.
                hideTripContent();
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                requestedTrip2 = null;
                tripId = 0;
                transaction.replace(R.id.placeholder_fragment_container,
                        NoBookingsFragment.newInstance("NO REQUESTED TRIPS",
                                "When you request a trip, you'll see its detail here.", true),
                        NoBookingsFragment.class.getName()).commitAllowingStateLoss();
                tripListener.onTripUpdated(requestedTrip2);
                setActionMenuVisible(false);
            }
        } else if (eventCode == 101) {
            swipeRefresh.setRefreshing(false);
            // A detail response for some other trip is ignored, for example when the user switched
            // trips while it was loading.
            if (tripId == event.tripId) {
                LogUtils.debug("RequestedLanding", "response" + tripId);
                UserRequestedTrip userRequestedTrip = requestStore.getTripById(tripId);
                requestedTrip2 = userRequestedTrip.requestedTrip;
                requestedTrip2.id = tripId;
                bindTrip();
                if (shouldTrack) onTripViewed(requestedTrip2, eventOriginUri, getScreenName());
            }
        } else if (eventCode == 103) {
            // For this code the event's tripId field is looked up as a quote id within the shown
            // trip.
            if (this.requestedTrip2 != null && this.requestedTrip2.findQuoteIndexFromId(event.tripId) >= 0) {
                bindTrip();
                if (shouldTrack) onTripViewed(requestedTrip2, eventOriginUri, getScreenName());
            }
        }
    }

    private void setActionMenuVisible(boolean value) {
        actionMenu.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (screenTracker != null && !screenTracked) {
            screenTracker.onScreenViewed("RequestedLanding");
            screenTracked = true;
        }
    }

    /**
     * Unlike onStart's one-time report, the screen is tracked again on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtils.debug("RequestedLanding", "onResume");
        trackScreen("RequestLanding", new String[]{}, "RequestLanding");
    }

    /**
     * Clears the loading and error states, then either shows the login placeholder (returning
     * false) or removes any login or no-bookings placeholder and returns true. The removal is
     * committed with commitNow so the fragments are gone before the caller goes on.
     */
    public boolean showBookingsOrPlaceholder() {
        boolean result = false;
        setLoadingState(false);
        if (inflatedStubView != null) {
            inflatedStubView.setVisibility(View.GONE);
        }
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction trans = fragmentManager.beginTransaction();
        if (PrefUtils.getSavedUser(getActivity()) == null) {
            hideTripContent();
            trans.replace(R.id.placeholder_fragment_container,
                    HomeActivity.PlaceholderFragment.newInstance("Please login to view your requests here", getScreenName()),
                    HomeActivity.PlaceholderFragment.class.getName()).commitAllowingStateLoss();
        } else {
            Fragment placeholder = fragmentManager.findFragmentByTag(HomeActivity.PlaceholderFragment.class.getName());
            if (placeholder != null) {
                trans.remove(placeholder);
            }
            Fragment noBookings = fragmentManager.findFragmentByTag(NoBookingsFragment.class.getName());
            if (noBookings != null) {
                trans.remove(noBookings);
            }
            trans.commitNowAllowingStateLoss();
            result = true;
        }
        return result;
    }

    /**
     * Hides the trip content but keeps its layout space, and removes the loading placeholder from
     * layout altogether.
     */
    private void hideTripContent() {
        View view = getView();
        View mainContentContainer = view.findViewById(R.id.main_trip_content_container);
        mainContentContainer.setVisibility(View.INVISIBLE);
        View placeholderContainer = view.findViewById(R.id.placeholder_container);
        placeholderContainer.setVisibility(View.GONE);
    }

    /**
     * The receiver is unregistered here rather than in onDestroyView, so broadcasts sent while the
     * view is gone still reach loadTripById.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.loginReceiver);
        if (this.webView != null) {
            this.webView.destroy();
        }
    }

    /**
     * Drops any login or no-bookings placeholder left from an earlier empty or logged-out state
     * once a trip is bound.
     */
    private void removeFragments() {
        final FragmentManager fragmentManager = getChildFragmentManager();
        final FragmentTransaction trans = fragmentManager.beginTransaction();
        final Fragment placeholder = fragmentManager.findFragmentByTag(HomeActivity.PlaceholderFragment.class.getName());
        if (placeholder != null) {
            trans.remove(placeholder).commitAllowingStateLoss();
        }
        Fragment noBookingFragment = fragmentManager.findFragmentByTag(NoBookingsFragment.class.getName());
        if (noBookingFragment != null) {
            trans.remove(noBookingFragment).commitAllowingStateLoss();
        }
    }

    /**
     * FAB taps only record their id on the menu's tag and close the menu; the actual work runs in
     * onMenuToggle once the menu reports it has closed. eventLabel holds the tapped view's text
     * when the view is a TextView.
     */
    @Override
    public void onClick(final View v) {
        int id = v.getId();
        String eventLabel = "";
        if (v instanceof TextView) {
            eventLabel = ((TextView) v).getText().toString();
        }
        switch (id) {
            case R.id.edit_email:
            case R.id.more_quotes:
            case R.id.offer:
                actionMenu.setTag(R.id.tag_key, id);
                actionMenu.close(true);
                break;
            // Comparing needs at least two quotes. Compare ids are sent only when there are fewer
            // than three quotes and as an empty string otherwise, so two quotes send their ids and
            // four quotes send "".
            case R.id.compare_header:
                if (requestedTrip2 != null) {
                    if (requestedTrip2.quotes == null || requestedTrip2.quotes.size() < 2) {
                        Toast.makeText(getActivity(), "You can compare minimum 2 quotes", Toast.LENGTH_SHORT).show();
                    } else {
                        compareQuotes(requestedTrip2, requestedTrip2.quotes.get(0).id, requestedTrip2.quotes.size(),
                                requestedTrip2.quotes.size() < 3 ? Autils.quoteIds(requestedTrip2.quotes) : "", Autils.buildEventOriginUri(getScreenName(), "", Autils.joinWithSlash("Trip", requestedTrip2.id), eventLabel), getScreenName());
                    }
                }
                break;
            case R.id.trip_toggle:
                actionMenu.setTag(R.id.tag_key, id);
                actionMenu.close(true);
                break;
            // This id shows the reason dialog straight away, as well as closing the menu.
            case R.id.cancel_trip:
                actionMenu.setTag(R.id.tag_key, id);
                actionMenu.close(true);
                showCancelDialog2(requestedTrip2);
                break;
        }
    }

    /**
     * Fewer than three quotes open the side-by-side comparison; more open the quote selection
     * screen. Either way the displayed trip, not the event's argument, is passed on.
     */
    public static final void compareQuotesBody(RequestedLandingFragment fragment, RequestedTrip mRequestedTrip, int id, int count,
                                               String comapreIds, String eventOriginUri, String screenName, JoinPoint joinPoint) {
        Intent intent = new Intent(fragment.getActivity(),
                fragment.requestedTrip2.quotes.size() < 3 ? CompareQuoteActivity.class : QuoteSelectionActivity.class);
        intent.putExtra("requested_trip_obj", Parcels.wrap(fragment.requestedTrip2));
        fragment.launchActivity(intent, eventOriginUri);
    }

    @TrackEvent(name = "Quote Compare Clicked")
    private void compareQuotes(@EventObject RequestedTrip mRequestedTrip, @EventParam(key = "quote_id") int id,
                               @EventParam(key = "value") int count, @EventParam(key = "compare_ids") String comapreIds,
                               @EventParam(key = "event_origin_uri") String eventOriginUri, @EventParam(key = "page_fullname") String screenName) {
        try {
            JoinPoint joinPoint = Factory.makeJP(compareQuotesJoinPoint, this, this, new Object[]{mRequestedTrip, Conversions.intObject(id),
                    Conversions.intObject(count), comapreIds, eventOriginUri, screenName});
            AnalyticsDispatcher.getInstance().dispatch(new CompareQuotesAdvice(new Object[]{this, mRequestedTrip, Conversions.intObject(id),
                    Conversions.intObject(count), comapreIds, eventOriginUri, screenName, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Cancels the confirmation request and whatever the parent fragment still has pending, so
     * their callbacks cannot touch dialogs after the fragment stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (confirmationSubscription != null) {
            confirmationSubscription.unsubscribe();
        }
        cancelPendingSubscriptions();
    }


    /**
     * Runs 5 ms after the toggle, and only for a close; it then acts on the id that onClick
     * stored. The tag is then reset to Integer.MIN_VALUE, so a close without a chosen item matches
     * no case.
     */
    @Override
    public void onMenuToggle(final boolean opened) {
        actionMenu.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!opened) {
                    switch ((int) actionMenu.getTag(R.id.tag_key)) {
                        case R.id.trip_toggle:
                            // A Cancelled trip is reactivated. A Converted trip gets an alert
                            // offering to call its advisor, whose positive button onButtonClicked
                            // handles. Any other trip opens the cancel dialog.
                            if (requestedTrip2.status.equals("Cancelled")) {
                                reactivateTrip(requestedTrip2);
                            } else {
                                if ("Converted".equals(requestedTrip2.status)) {
                                    Bundle confirmAlertBundle = new Bundle();
                                    confirmAlertBundle.putString("arg_id", "DIALOG_ID_CANCEL_TRIP");
                                    confirmAlertBundle.putString("arg_message", getString(R.string.alert_cancellation_confirmed_msg,
                                            requestedTrip2.advisorName, requestedTrip2.advisorPhoneNum));
                                    confirmAlertBundle.putString("arg_positive_button", getString(R.string.call_now));
                                    confirmAlertBundle.putString("arg_negative_button", getString(R.string.dismiss_cancel));
                                    AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance(confirmAlertBundle);
                                    showDialogFragment(dialogFragment, "DIALOG_ID_CANCEL_TRIP");
                                } else {
                                    showCancelDialog(requestedTrip2);
                                }
                            }
                            break;
                        // The chosen currency comes back through onCurrencySelected.
                        case R.id.more_quotes:
                            showCurrencyDialog();
                            break;
                        // Passes the activity a copy of the trip built without quotes.
                        case R.id.edit_email:
                            if (requestedTrip2 != null) {
                                RequestedTrip rTrip = requestedTrip2.getRequestedTripWithoutQuote();
                                if (quoteRemovalListener != null) {
                                    quoteRemovalListener.onQuoteRemovalRequested(rTrip);
                                }
                            }
                            break;
                        // An applied offer asks for confirmation before removal. A pending expiry
                        // message is cleared and the trip reloaded. Otherwise the offer-entry
                        // screen opens for this trip id.
                        case R.id.offer:
                            if (requestedTrip2.offerApplied) {
                                showOfferDialog();
                            } else if (requestedTrip2.offerExpiryMsg != null) {
                                requestedTrip2.offerExpiryMsg = null;
                                setOfferLabel();
                                requestStore.loadTripData(101, tripId);
                            } else {
                                Intent intent = new Intent(getActivity(), ViewActivity.class);
                                intent.putExtra("TRIP_ID", tripId);
                                intent.putExtra("fragment_type", 12);
                                intent.putExtra("heading_view", getString(R.string.apply_offer));
                                intent.putExtra("arg_from", "RequestLanding");
                                getActivity().startActivity(intent);
                            }
                            break;
                    }
                }
                actionMenu.setTag(R.id.tag_key, Integer.MIN_VALUE);
            }
        }, 5);
    }

    /**
     * Opens the picker with the current user's selected currency; this fragment receives the pick
     * as an OnCurrencySelectListener.
     */
    private void showCurrencyDialog() {
        CurrencyListDialogFragment dialogFragment = CurrencyListDialogFragment.newInstance(BaseActivity.getCurrentUser().selectedCurrency);
        dialogFragment.show(getChildFragmentManager(), "curr_dialog");
    }

    /**
     * Shows the step-based reason dialog targeted at this fragment with request code 4, the code
     * that createRequest and onResponse treat as feedback; the trip goes into the dialog extras
     * under "requested_trip", where onResponse reads it back.
     */
    protected void showCancelDialog2(RequestedTrip requestedTrip) {
        tripId = requestedTrip.id;
        final FragmentManager fragmentManager = getFragmentManager();
        final Bundle dialogArgs = new Bundle(1);
        dialogArgs.putParcelable("requested_trip", Parcels.wrap(requestedTrip));
        activeDialog = new RejectDialog.Builder(
                getActivity(),
                R.array.rr_stepview,
                getString(R.string.title_reason_cancel),
                getString(R.string.message_section_options))
                .setHints(new int[]{R.array.decline_reason_stepview})
                .setNegativeButton(getString(R.string.nope))
                .setExtras(dialogArgs)
                .build();
        activeDialog.setTargetFragment(this, 4);
        activeDialog.show(fragmentManager, "CustomDialog");
    }

    /**
     * Loading shows the placeholder and hides the main content; otherwise the reverse.
     */
    public void setLoadingState(boolean loading) {
        //if pull to refresh is triggered, the loading state must not be displayed
        if (!swipeRefresh.isRefreshing()) {
            placeholderContainer.setVisibility(loading ? View.VISIBLE : View.GONE);
            mainContentView.setVisibility(loading ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Called by a quote card with a prepared dialog; the option is stored for createRequest and
     * onResponse, and request code 1 sends the dialog's result down the decline path.
     */
    @Override
    public void onQuoteOptionSelected(CustomDialog dialog, int option) {
        selectedOption = option;
        activeDialog = dialog;
        final FragmentManager fragmentManager = getFragmentManager();
        dialog.setTargetFragment(this, 1);
        dialog.show(fragmentManager, "CustomDialog");
    }

    /**
     * Each listener is taken from the host activity only if it implements that interface; any
     * other listener stays null, and code that uses it checks or relies on this.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (getActivity() instanceof TripUpdateListener) {
            this.tripListener = ((TripUpdateListener) getActivity());
        }
        if (getActivity() instanceof QuoteRemovalListener) {
            this.quoteRemovalListener = ((QuoteRemovalListener) getActivity());
        }
        if (getActivity() instanceof BaseFragment.ScreenViewListener) {
            this.screenTracker = ((BaseFragment.ScreenViewListener) getActivity());
        }
        if (getActivity() instanceof QuoteAdapter.QuoteActionListener) {
            this.quoteActionListener = (QuoteAdapter.QuoteActionListener) getActivity();
        }
    }

    /**
     * Builds the request for a finished dialog: code 1 declines a quote, code 4 sends cancellation
     * feedback, and any other code is handled by the parent fragment.
     */
    @Override
    public ApiRequest createRequest(int requestCode, int optionPosition, int stepIndex, int quoteIndex, String reason, Bundle extras) {
        ApiRequest request;
        switch (requestCode) {
            case 1:
                int reasonCode = 5;
                // Maps the dialog row to a reason code: rows 0..4 give 1, 6, 2, 3, 4 and any other
                // row keeps 5; row 1 therefore sends code 6.
                switch (optionPosition) {
                    case 0:
                        reasonCode = 1;
                        break;
                    case 1:
                        reasonCode = 6;
                        break;
                    case 2:
                        reasonCode = 2;
                        break;
                    case 3:
                        reasonCode = 3;
                        break;
                    case 4:
                        reasonCode = 4;
                        break;
                }
                // Free text longer than 100 characters is cut to its first 100, so a 150-character
                // reason sends only its first 100 characters.
                if (!TextUtils.isEmpty(reason) && reason.length() > 100) reason = reason.substring(0, 100);
                request = new QuoteStatusRequest(requestedTrip2.id, selectedOption, "decline", 8, reasonCode, reason);
                break;
            case 4:
                User user = ((BaseActivity) getActivity()).getLoggedInUser();
                JsonObject params = new JsonObject();
                // Feedback is sent one-based, so the first row is sent as 1, together with the
                // free text and the user's email.
                params.addProperty("feedback", optionPosition + 1);
                params.addProperty("other_reason", reason);
                request = new FeedbackRequest(requestedTrip2.id, user.email, params);
                break;
            default:
                request = super.createRequest(requestCode, optionPosition, stepIndex, quoteIndex, reason, extras);
                break;
        }
        return request;
    }

    /**
     * Code 1 closes the dialog and updates the declined quote's status in the store with the same
     * values the request used. Code 4 closes the dialog and records Quote Request Added with the
     * reason chosen in the dialog.
     */
    @Override
    public void onResponse(int requestCode, APIResponse response, Bundle arguments) {
        switch (requestCode) {
            case 1:
                activeDialog.dismiss();
                requestStore.updateQuoteStatus(tripId, selectedOption, 8);
                break;
            case 4:
                activeDialog.dismiss();
                // This local variable hides the field, so the event uses the trip stored in the
                // dialog arguments rather than the one on screen.
                RequestedTrip requestedTrip2 = (RequestedTrip) Parcels.unwrap(arguments.getParcelable("requested_trip"));
                // Reason lists are indexed one-based, so dialog row 0 reads entry 1.
                final int optionPosition = arguments.getInt("optionPosition") + 1;
                onMoreQuoteRequested(requestedTrip2, AppConstants.moreQuoteReasons.get(optionPosition),
                        Autils.buildEventOriginUri(getScreenName(), "My Request/Quotes", "", getString(R.string.request_more)), getScreenName());
                break;
            default:
                super.onResponse(requestCode, response, arguments);
        }
    }

    /**
     * Confirms the request with a short Snackbar on the activity's content view.
     */
    public static final void onMoreQuoteRequestedBody(RequestedLandingFragment fragment, RequestedTrip trip, String moreQuoteReason,
                                                      String eventOriginUri, String screenName, JoinPoint joinPoint) {
        Snackbar.make(fragment.getActivity().findViewById(android.R.id.content), R.string.more_quotes_requested,
                Snackbar.LENGTH_SHORT).show();
    }

    @TrackEvent(name = "Quote Request Added", priority = 100)
    private void onMoreQuoteRequested(@EventObject RequestedTrip trip, @EventParam(key = "more_quote_reason") String moreQuoteReason,
                                      @EventParam(key = "event_origin_uri") String eventOriginUri,
                                      @EventParam(key = "page_fullname") String screenName) {
        try {
            JoinPoint joinPoint = Factory.makeJP(moreQuoteJoinPoint, this, this, new Object[]{trip, moreQuoteReason,
                    eventOriginUri, screenName});
            AnalyticsDispatcher.getInstance().dispatch(new MoreQuoteAdvice(new Object[]{this, trip, moreQuoteReason, eventOriginUri, screenName,
                    joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Code 2 is a cancellation and code 3 a reactivation. Success records a Trip Updated event,
     * and a failure puts back the button label the action would have replaced.
     */
    @Override
    public void onActionCompleted(int requestCode, Object body, RequestedTrip requestedTrip, Bundle arguments) {
        if (requestCode == 2 && body instanceof APIResponse) {
            if (((APIResponse) body).success != null && ((APIResponse) body).success) {
                final int optionPosition = arguments.getInt("optionPosition") + 1;
                onTripCancelled(requestedTrip, AppConstants.cancelReasons.get(optionPosition),
                        Autils.buildEventOriginUri(getScreenName(), "My Request/FAB", "", getString(R.string.cancel_quote)), getScreenName());
                // Selects the user's notification rows in either invoice subcategory;
                // onQueryResult then deletes those that belong to the cancelled trip.
                String selection = "user_id=? AND (nsc=? OR nsc=?)";
                String[] selectionArgs = new String[]{String.valueOf(BaseActivity.getCurrentUser().id),
                        NativePushDataParser.PushCategory.INVOICE_ADDED.getSubCategory(),
                        NativePushDataParser.PushCategory.INVOICE_UPDATED.getSubCategory()};
                NotifyingAsyncQueryHandler queryHandler = new NotifyingAsyncQueryHandler(getContext().getContentResolver(), this);
                // The trip travels as the query cookie so onQueryResult can match rows to its id.
                queryHandler.startQuery(-1, requestedTrip, TravellerContract.NotificationsContract.CONTENT_URI,
                        new String[]{"id", "data"}, selection, selectionArgs, null);
            } else {
                tripToggleFab.setLabelText(getString(R.string.cancel_trip));
            }
        } else if (requestCode == 3 && body instanceof APIResponse) {
            if (((APIResponse) body).success != null && ((APIResponse) body).success) {
                onTripReActivated(requestedTrip, Autils.buildEventOriginUri(getScreenName(), "My Request/FAB", "", getString(R.string.reactivate)), getScreenName());
            } else {
                tripToggleFab.setLabelText(getString(R.string.reactivate));
            }
        }
    }

    /**
     * A completed cancellation turns the toggle button into a reactivate button.
     */
    public static final void onTripCancelledBody(RequestedLandingFragment fragment, RequestedTrip trip, String cancelReason,
                                                 String buildEventOriginUri, String screenName, JoinPoint joinPoint) {
        fragment.tripToggleFab.setLabelText(fragment.getString(R.string.reactivate));
    }

    @EventAttribute(key = "label", value = "User Action:Cancel")
    @TrackEvent(name = "Trip Updated")
    private void onTripCancelled(@EventObject RequestedTrip trip, @EventParam(key = "cancel_reason") String cancelReason,
                                 @EventParam(key = "event_origin_uri") String buildEventOriginUri,
                                 @EventParam(key = "page_fullname") String screenName) {
        try {
            JoinPoint joinPoint = Factory.makeJP(tripCancelledJoinPoint, this, this, new Object[]{trip, cancelReason,
                    buildEventOriginUri, screenName});
            AnalyticsDispatcher.getInstance().dispatch(new TripCancelledAdvice(new Object[]{this, trip, cancelReason, buildEventOriginUri, screenName,
                    joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * A completed reactivation turns the toggle button back into a cancel button.
     */
    public static final void onTripReActivatedBody(RequestedLandingFragment fragment, RequestedTrip trip, String buildEventOriginUri,
                                                   String screenName, JoinPoint joinPoint) {
        fragment.tripToggleFab.setLabelText(fragment.getString(R.string.cancel_trip));
    }

    @EventAttribute(key = "label", value = "User Action:Reactivate")
    @TrackEvent(name = "Trip Updated")
    private void onTripReActivated(@EventObject RequestedTrip trip, @EventParam(key = "event_origin_uri") String buildEventOriginUri,
                                   @EventParam(key = "page_fullname") String screenName) {
        try {
            JoinPoint joinPoint = Factory.makeJP(tripReActivatedJoinPoint, this, this, new Object[]{trip,
                    buildEventOriginUri, screenName});
            AnalyticsDispatcher.getInstance().dispatch(new TripReactivatedAdvice(new Object[]{this, trip, buildEventOriginUri, screenName,
                    joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * The stub can be inflated only once, so later failures just show the view it produced; the
     * retry button reloads the current trip.
     */
    private void showRetryState() {
        if (inflatedStubView == null) {
            View stub = getView().findViewById(R.id.error_state_stub);
            inflatedStubView = ((ViewStub) stub).inflate();
        } else {
            inflatedStubView.setVisibility(View.VISIBLE);
        }
        setLoadingState(false);
        mainContentView.setVisibility(View.GONE);
        inflatedStubView.findViewById(R.id.retry_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTripById(tripId, false);
            }
        });
    }

    /**
     * The id is set so that onClick's compare_header case recognises taps on this header.
     */
    private LinearLayout createCompareHeader() {
        View newHeader = LayoutInflater.from(getActivity()).inflate(R.layout.compare_quotes_header_view, null, false);
        newHeader.setOnClickListener(this);
        newHeader.setId(R.id.compare_header);
        return (LinearLayout) newHeader;
    }

    private LinearLayout createNoteHeader() {
        View newHeader = LayoutInflater.from(getActivity()).inflate(R.layout.additional_note_header_view, null, false);
        newHeader.setOnClickListener(this);
        return (LinearLayout) newHeader;
    }

    private LinearLayout createReasonsHeader() {
        View newHeader = LayoutInflater.from(getActivity()).inflate(R.layout.reasons_header_view, null, false);
        return (LinearLayout) newHeader;
    }

    /**
     * Any positive answer to a dialog whose id is not the cancel-trip one removes the offer, so
     * this dialog's id only has to differ from "DIALOG_ID_CANCEL_TRIP".
     */
    private void showOfferDialog() {
        Bundle bundle = new Bundle();
        bundle.putString("arg_id", "offer_dialog_id");
        bundle.putString("arg_message", getString(R.string.alert_remove_offer));
        bundle.putString("arg_positive_button", getString(R.string.remove));
        bundle.putString("arg_negative_button", getString(R.string.nope));
        AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance(bundle);
        showDialogFragment(dialogFragment, "offer_dialog_id");
    }

    /**
     * Only the positive button does anything: for the converted-trip alert it dials the advisor,
     * for any other dialog it removes the applied offer. The result is false in every case.
     */
    @Override
    public boolean onButtonClicked(String id, Bundle args, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                if ("DIALOG_ID_CANCEL_TRIP".equals(id)) {
                    UtilFunctions.openDialer(getContext(), String.format("tel://%s", requestedTrip2.advisorPhoneNum));
                } else {
                    removeAppliedOffer();
                }
                break;
        }
        return false;
    }

    /**
     * The request is added to subscriptions so onDestroyView can cancel it. Success shows the
     * server's message and updates the store's trip; an error follows the same 401-or-Snackbar
     * rule as the store errors.
     */
    private void removeAppliedOffer() {
        showProgress("Removing Applied Offer..");
        subscriptions.add(getApiService().execute(new RemoveOfferRequest(tripId), new ApiCallback<ApplyCouponResponse>() {
            @Override
            public void onSuccess(ApplyCouponResponse response) {
                handleRemoveResponse(response);
            }

            @Override
            public void onError(ApiError error) {
                progressDialog.dismiss();
                APIResponse response = NetworkUtils.buildErrorResponse(getActivity().getApplicationContext(), error, false);
                if (response.httpCode == 401) {
                    ((BaseActivity) getActivity()).launchLoginOnSessionExpire();
                } else {
                    Snackbar.make(getView(), response.error, Snackbar.LENGTH_LONG).show();
                }
            }

            public void handleRemoveResponse(ApplyCouponResponse response) {
                progressDialog.dismiss();
                Snackbar.make(getView(), response.message, Snackbar.LENGTH_LONG).show();
                TravellerApplication.getInstance().getTripStore().removeCoupon(tripId, response);
            }
        }));
    }

    /**
     * Reuses the single dialog and only swaps its message.
     */
    public void showProgress(String message) {
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    /**
     * Saves the choice through the activity and asks the store to convert this trip's quotes at
     * the chosen rate; QuoteAdapter.getView reads the current user's currency when it redraws.
     */
    @Override
    public void onCurrencySelected(List<CurrencyDetail> currencyList, int position) {
        ((BaseActivity) getActivity()).setSelectedCurrency(currencyList.get(position).currency);
        requestStore.convertQuoteCurrency(tripId, currencyList, currencyList.get(position).conversionRate);
    }

    private String getRequestsCountText(int size) {
        return getString(R.string.quotes_count_format, size);
    }

    /**
     * Walks every returned row and parses its JSON data, queuing a delete for rows whose "trip_id"
     * equals the cookie trip's id; a missing key reads as -1, and unparsable rows are skipped. The
     * queued deletes run as one batch on the io scheduler, so the provider is never touched on the
     * UI thread.
     */
    @Override
    public void onQueryResult(int token, Object cookie, Cursor cursor) {
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        if (cursor.moveToFirst()) {
            RequestedTrip trip = (RequestedTrip) cookie;
            do {
                String data = cursor.getString(cursor.getColumnIndex("data"));
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject dataJson = new JSONObject(data);
                        if (dataJson.optInt("trip_id", -1) == trip.id) {
                            int rowId = cursor.getInt(cursor.getColumnIndex("id"));
                            Uri tempPrefUri = TravellerContract.NotificationsContract.buildUri(String.valueOf(rowId));
                            operations.add(ContentProviderOperation.newDelete(tempPrefUri).build());
                        }
                    } catch (Exception ex) {
                    }
                }
            }
            while (cursor.moveToNext());
        }
        if (operations.size() > 0) {
            final Context appContext = getContext().getApplicationContext();
            Observable.create(new Observable.OnSubscribe<Object>() {
                @Override
                public void call(Subscriber<? super Object> subscriber) {
                    try {
                        appContext.getContentResolver().applyBatch("com.dallezo.traveller.database", operations);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (OperationApplicationException e) {
                        e.printStackTrace();
                    }
                }
            }).subscribeOn(Schedulers.io()).subscribe();
        }
    }

    // Rethrows any throwable from the advice without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is to an erased type and never checked, so any throwable, checked ones
        // included, leaves unchanged. The RuntimeException return type only lets callers write
        // throw rethrow(...).
        throw (T) thrown;
    }

    /**
     * Given the trip after each bind, or null once the trip list turns out empty.
     */
    public interface TripUpdateListener {
        void onTripUpdated(RequestedTrip requestedTrip);
    }

    /**
     * Given a copy of the shown trip built without quotes, when the edit-email menu item is
     * chosen.
     */
    public interface QuoteRemovalListener {
        void onQuoteRemovalRequested(RequestedTrip newTrip);
    }

    /**
     * Draws quote cards from the list shared with the fragment; the fragment passes in a new trip
     * through setTrip after each bind.
     */
    public static class QuoteAdapter extends BaseAdapter {
        public ArrayList<Quote> quotes = null;
        private Context context;
        private View.OnClickListener clickListener;
        private RequestedTrip trip;
        private QuoteCardView.OptionSelectListener optionSelectListener;

        public QuoteAdapter(Context context, RequestedTrip trip, ArrayList<Quote> quotes, View.OnClickListener clickListener, QuoteCardView.OptionSelectListener listener) {
            this.quotes = quotes;
            this.context = context;
            // Taps are wired only when the context implements QuoteActionListener; otherwise every
            // card gets a null click listener.
            if (context instanceof QuoteActionListener) this.clickListener = clickListener;
            this.trip = trip;
            this.optionSelectListener = listener;
        }

        public void setTrip(RequestedTrip trip) {
            this.trip = trip;
        }

        @Override
        public int getCount() {
            return quotes.size();
        }

        public Quote getQuote(int position) {
            return quotes.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getQuote(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so an id does not follow a quote if the list is refilled in
            // a different order.
            return position;
        }

        /**
         * Recycled views are reused as QuoteCardView. Each card is bound with the trip's
         * destination, the current user's currency (null when no user) and the trip id. The action
         * button and the click container both get the position as their tag, which
         * quoteClickListener reads.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = new QuoteCardView(context);
            }
            Quote quote = getQuote(position);
            String sCurrency = null;
            if (BaseActivity.getCurrentUser() != null) {
                sCurrency = BaseActivity.getCurrentUser().selectedCurrency;
            }
            ((QuoteCardView) convertView).bind(trip.toLoc, sCurrency, quote, trip, trip.id);
            ((QuoteCardView) convertView).setOnQuoteOptionSelectListener(optionSelectListener);
            View actionButton = convertView.findViewById(R.id.quote_action_button);
            actionButton.setTag(position);
            actionButton.setOnClickListener(clickListener);
            final View clickContainer = convertView.findViewById(R.id.click_container);
            clickContainer.setOnClickListener(clickListener);
            clickContainer.setTag(position);
            return convertView;
        }

        /**
         * The showNotification argument is true when the card's action button was tapped and false
         * for taps elsewhere on the card.
         */
        public interface QuoteActionListener {
            void onQuoteAction(RequestedTrip requestedTrip, Quote quote, int quoteNumber,
                               boolean showNotification, String eventOriginUri, String screenName);
        }

    }
}
