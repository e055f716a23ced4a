/*
 * Shows every quote of one requested trip as a swipeable page with tabs, opened from app intents,
 * notifications or deep links that carry a trip id and a quote id. handleIntent resolves the ids,
 * then either reuses trip data from the application's trip store or saved state and builds the
 * pager at once through loadQuoteDetails, or shows the spinner and asks the store to load the
 * trip. In that second case tripUpdateObserver receives the result and builds the same pager, chat
 * button and tabs. The fields requestedTrip, selectedQuote, selectedQuoteIndex and quoteId are
 * shared state, kept in step by the observer, page changes and recent-activity clicks. onCreate
 * subscribes to the store and registers a login receiver, and onDestroy releases both together
 * with the pending recent-activity subscriptions.
 */
package com.dallezo.traveller;

import org.parceler.Parcels;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.PersistableBundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.dallezo.traveller.app.TravellerApplication;
import com.dallezo.traveller.model.APIResponse;
import com.dallezo.traveller.model.ChatWindowOpenEvent;
import com.dallezo.traveller.model.CurrencyDetail;
import com.dallezo.traveller.model.Destination;
import com.dallezo.traveller.model.Quote;
import com.dallezo.traveller.model.RecentActivity;
import com.dallezo.traveller.model.RequestedTrip;
import com.dallezo.traveller.model.User;
import com.dallezo.traveller.model.UserRequestedTrip;
import com.dallezo.traveller.push.NativePushDataParser;
import com.dallezo.traveller.ui.AgentChatFragment;
import com.dallezo.traveller.ui.AlertDialogFragment;
import com.dallezo.traveller.ui.BaseFragment;
import com.dallezo.traveller.ui.CurrencyListDialogFragment;
import com.dallezo.traveller.ui.quoteDetail.AgentInfoModel;
import com.dallezo.traveller.ui.quoteDetail.QuoteDetailFragment1;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.Convert;
import com.dallezo.traveller.utils.LogUtils;
import com.dallezo.traveller.utils.MAnalytics;
import com.dallezo.traveller.utils.NetworkUtils;
import com.dallezo.traveller.utils.PrefUtils;
import com.dallezo.traveller.utils.TrackableHashMap;
import com.dallezo.traveller.utils.TypefaceUtil;
import com.dallezo.traveller.utils.UtilFunctions;
import com.dallezo.traveller.view.RecentActivitiesView;
import com.dallezo.traveller.view.SlidingTabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import android.support.v4.content.LocalBroadcastManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import unnamed.EventParam;
import unnamed.TrackEvent;
import unnamed.EventObject;
import unnamed.ApiError;
import unnamed.CustomTabProvider;
import it.sephiroth.android.library.tooltip.Tooltip;
import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;
import android.support.v4.view.ViewCompat;

/**
 * Two link shapes reach this screen: package links with a destination and a quote slug, and
 * requested-trip links with a trip id and a quote slug. The {quote_detail} and {trip_id} path
 * parts arrive as string extras, which handleIntent reads under the same names.
 */
@DeepLink({"http://tourplanner.example/{destination}/package/{quote_detail}",
        "https://tourplanner.example/{destination}/package/{quote_detail}",
        "tt://tourplanner.example/{destination}/package/{quote_detail}",
        "http://tourplanner.example/requested_trips/{trip_id}/quotes/{quote_detail}",
        "https://tourplanner.example/requested_trips/{trip_id}/quotes/{quote_detail}",
        "tt://tourplanner.example/requested_trips/{trip_id}/quotes/{quote_detail}"})
public class QuoteViewActivity extends CommentActivity implements DialogInterface.OnKeyListener, ViewPager.OnPageChangeListener,
        View.OnClickListener, AlertDialogFragment.ButtonClickListener, CurrencyListDialogFragment.OnCurrencySelectListener,
        AgentInfoModel.OnAgentInfoClickListener, RecentActivitiesView.OnActivityClickListener {

    // Trip currently on screen. It comes from the store, from saved state or from a finished load,
    // stays null until the first load completes, and is cleared when a notification intent
    // arrives.
    private RequestedTrip requestedTrip;
    private ViewPager viewPager;
    // Built lazily by setupQuotePager. The observer sets it back to null when a reload brings more
    // quotes than it has pages, so that a fresh adapter is created.
    private QuotePagerAdapter quotePagerAdapter;
    // Shows how many recent activities of this trip have not been seen yet; see
    // updateUpdatesBadge.
    private TextView updatesBadge;
    // Same view as viewPager, looked up again so setLoading can hide it while data loads.
    private View pagerView;
    private ProgressBar progressBar;
    // Events of a clicked recent activity, waiting until the target quote's page fragment exists;
    // set to null once applied.
    private ArrayList<String> pendingActivityEvents;
    private final String tripDataKey = "trip_data";
    private final String useEpoxyKey = "USE_EPOXY";
    protected View chatButton;
    // Overlay that holds the chat container. It becomes clickable while chat is open so taps
    // outside the chat close it.
    private RelativeLayout popupContainer;
    private LinearLayout chatContainer;
    // Set only by intents that come from a notification, and cleared after the chat has been
    // opened for them.
    private NativePushDataParser.PushCategory pushSubCategory;
    // Holds the recent-activity subscriptions so onDestroy can cancel them and no callback runs
    // after the screen is gone.
    private CompositeSubscription disposables = new CompositeSubscription();
    // Caches the recent-activities observable for this trip; reset after a reload or a failure so
    // the next request fetches again.
    private RecentActivity recentActivity = new RecentActivity();
    private SlidingTabLayout tabLayout;
    private View shareButton, compareButton;
    // quoteId starts from the intent and then follows the selected page or a clicked activity;
    // tripId is 0 for links without a trip id.
    private int quoteId, tripId;
    // Read and cleared once by the delayed runnable in setupChatButton.
    private boolean openChatOnStart;
    // Created on the first in-screen chat open and reused afterwards, with its arguments updated
    // on each open.
    private AgentChatFragment chatFragment;
    // Tag of the open chat fragment, or null when chat is closed. Back presses and chat-button
    // clicks check it to decide between closing and opening, and it survives recreation through
    // saved state.
    private String popupFragmentTag;
    private boolean experimentViewed;
    private Quote selectedQuote;
    // Pager index of selectedQuote; setupQuotePager moves the pager to this index.
    private int selectedQuoteIndex;
    // Application-wide trip store, shared with other screens; this activity only subscribes to its
    // events and reads trips from it.
    private TravellerApplication.TripStore tripRequestCache;

    // Receives store events for every trip, not just this one, so each branch that does work first
    // compares the event's trip id with tripId. A load requested here with event code 101 comes
    // back through the 101 branch, which rebuilds the screen from the store's copy.
    private Observer<TravellerApplication.TripEvent> tripUpdateObserver = new Observer<TravellerApplication.TripEvent>() {

        @Override
        public void onNext(TravellerApplication.TripEvent tripEvent) {
            // Errors for this trip end the load and return early; errors for other trips fall
            // through to the checks below.
            if (tripEvent.error != null && tripEvent.tripId == tripId) {
                setLoading(false);
                if (tripEvent.error instanceof ApiError) {
                    APIResponse apiResponse = NetworkUtils.buildErrorResponse(getApplicationContext(), (ApiError) tripEvent.error, false);
                    // HTTP 401 sends the user to login; any other API error shows an indefinite
                    // snackbar whose RETRY repeats the same load.
                    if (apiResponse.httpCode == 401) {
                        launchLoginOnSessionExpire();
                    } else {
                        final Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), apiResponse.error, Snackbar.LENGTH_INDEFINITE);
                        snackbar.setAction("RETRY", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setLoading(true);
                                // Uses the same event code 101, so a successful retry is handled
                                // by the 101 branch below.
                                tripRequestCache.loadTripData(101, tripId);
                                snackbar.dismiss();
                            }
                        });
                        snackbar.show();
                    }
                } else {
                    // Errors that are not API errors are only logged; the spinner is already
                    // hidden above.
                    tripEvent.error.printStackTrace();
                }
                return;
            }

            // State 2 for this trip only shows the spinner; the data arrives in a later event.
            if (tripEvent.state == 2 && tripEvent.tripId == tripId) {
                setLoading(true);
            } else if (tripEvent.eventCode == 100) {
            } else if (tripEvent.eventCode == 101) {
                if (tripId == tripEvent.tripId) {
                    // The store now holds the loaded trip, so it is read back from there rather
                    // than from the event.
                    UserRequestedTrip userRequestedTrip = tripRequestCache.getTripById(tripId);
                    requestedTrip = userRequestedTrip.requestedTrip;
                    // The trip is stamped with this screen's id because later code reads
                    // requestedTrip.id for chat arguments, the agent profile intent and tracking.
                    requestedTrip.id = tripId;
                    // This local shadows the field; the field changes only when the quote is
                    // found, so otherwise the pager keeps its previous index.
                    int selectedQuoteIndex = requestedTrip.findQuoteIndexFromId(quoteId);
                    if (selectedQuoteIndex >= 0) {
                        selectedQuote = requestedTrip.quotes.get(selectedQuoteIndex);
                        QuoteViewActivity.this.selectedQuoteIndex = selectedQuoteIndex;
                    } else {
                        // The quote id is not in the loaded trip: a non-cancellable dialog is
                        // shown, and either of its buttons finishes the screen through
                        // onButtonClicked.
                        Bundle args = new Bundle();
                        args.putString("arg_message", "Requested quote does not exist");
                        args.putString("arg_positive_button", "Take me to Home");
                        args.putBoolean("arg_cancellable", false);
                        AlertDialogFragment fragment = AlertDialogFragment.newInstance(args);
                        showDialogFragment(fragment, "QuoteNotFoundTag");
                    }
                    // A grown quote list needs a new adapter; for example 2 pages and 3 quotes
                    // discards the adapter, while an equal or smaller count reuses it with
                    // notifyDataSetChanged.
                    if (quotePagerAdapter != null && requestedTrip.quotes.size() > quotePagerAdapter.getCount()) {
                        quotePagerAdapter = null;
                    }
                    setupQuotePager();
                    // Reset so the next call fetches fresh activities for the reloaded trip
                    // instead of replaying the cached observable.
                    recentActivity.reset();

                    loadRecentActivities(new RecentActivitiesSubscriber());

                    setLoading(false);
                    setupChatButton();
                    // Tabs are rebuilt after the pager, so their prices and names match the
                    // reloaded quotes.
                    refreshTabLayout();
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            e.printStackTrace();
        }

        @Override
        public void onCompleted() {
        }
    };
    private PopupWindow menuPopup;

    // Delivers recent activities to the trip and the badge. A failure resets the cache so a later
    // load tries again.
    class RecentActivitiesSubscriber extends Subscriber<List<RecentActivity>> {

        public void onNext(List<RecentActivity> recentActivities) {
            handleRecentActivities(recentActivities);
        }

        public void onError(Throwable e) {
            e.printStackTrace();
            recentActivity.reset();
        }

        @Override
        public void onCompleted() {

        }

        /**
         * Ignored while no trip is loaded; otherwise the list is stored on the trip, which
         * onActivityClick and the updates popup read, and the badge is recounted.
         */
        public void handleRecentActivities(List<RecentActivity> recentActivities) {
            if (requestedTrip != null) {
                requestedTrip.recentActivityList = recentActivities;
                updateUpdatesBadge(recentActivities.size());
            }
        }
    }

    // Before API 16 only the deprecated method name exists, so the version check picks the call
    // that is available.
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void removeGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener victim) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            //noinspection deprecation
            view.getViewTreeObserver().removeGlobalOnLayoutListener(victim);
        } else {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(victim);
        }
    }

    // Views are bound and the store is subscribed before handleIntent runs, because handleIntent
    // may call setLoading and setupQuotePager, which use those views, and may start a load whose
    // result the observer must catch.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quote_post);
        setPageName(Autils.pageFullName("Quote Page"));

        tripRequestCache = ((TravellerApplication) getApplicationContext()).getTripStore();
        // Subscribed before any load request, so a result is never missed; onDestroy unsubscribes.
        tripRequestCache.subscribe(tripUpdateObserver);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        compareButton = toolbar.findViewById(R.id.compare_quote_butn);
        compareButton.setOnClickListener(clickListener);
        compareButton.setOnLongClickListener(longClickListener);

        shareButton = toolbar.findViewById(R.id.share_quote_btn);
        shareButton.setOnClickListener(clickListener);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The currency button is made visible only when the currency is not locked, and the help
        // overlay checks the same visibility.
        if (!UtilFunctions.isCurrencyLocked(this)) {
            View view = toolbar.findViewById(R.id.currency_btn);
            view.setOnClickListener(clickListener);
            view.setOnLongClickListener(longClickListener);
            view.setVisibility(View.VISIBLE);
        }
        View updatesButton = toolbar.findViewById(R.id.updates_panel);
        updatesBadge = (TextView) updatesButton.findViewById(R.id.updates_badge);
        View updatesView = updatesButton.findViewById(R.id.activity_btn);
        updatesView.setOnClickListener(clickListener);
        updatesView.setOnLongClickListener(longClickListener);

        viewPager = (ViewPager) findViewById(R.id.awesome_pager);
        tabLayout = (SlidingTabLayout) findViewById(R.id.awesome_tabs);
        tabLayout.setTitleColor(getResources().getColor(R.color.mattGrey));
        tabLayout.setFittingChildren(true);
        tabLayout.setTabType(SlidingTabLayout.TabType.TEXT);
        tabLayout.setTitleSize(14);
        tabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.orange));
        tabLayout.setSelectedTitleColor(getResources().getColor(R.color.orange));
        tabLayout.setCustomTabView(R.layout.comp_tab_layout2, R.id.comp_tab_layout, 0);
        tabLayout.setTypeface(TypefaceUtil.getTypeface(getActivityContext(), TypefaceUtil.NORMAL));
        // pagerView and viewPager are the same view; setLoading works on pagerView.
        pagerView = super.findViewById(R.id.awesome_pager);
        progressBar = (ProgressBar) super.findViewById(R.id.progress_spinner);
        popupContainer = (RelativeLayout) findViewById(R.id.chat_popup_container);
        ViewCompat.setElevation(popupContainer, getResources().getDimension(R.dimen.toolbar_elevation));
        chatContainer = (LinearLayout) findViewById(R.id.chat_container);
        chatContainer.setOnClickListener(this);
        // Must stay after the store lookup and the view lookups above, since it reads the store
        // and may toggle those views.
        handleIntent(getIntent(), savedInstanceState);

        // The chat tag is restored after handleIntent, so onBackPressed and onClick see an open
        // chat after recreation.
        if (savedInstanceState != null) {
            popupFragmentTag = savedInstanceState.getString("PopupFragmentTag", null);
        }

        // Local broadcast only; unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter("com.dallezo.traveler.action.logged_in");
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(loginReceiver, intentFilter);

        TravellerApplication.getInstance().getQuoteMessages();
        String scrollOption = FirebaseRemoteConfig.getInstance().getString("quote_scroll_option_v2");
        if ("scroll_option1".equals(scrollOption)) {
        } else if ("scroll_option2".equals(scrollOption)) {

        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        final View anchorView = findViewById(R.id.fabext_container);
        anchorView.postDelayed(new Runnable() {
            @Override
            public void run() {
                Context context = QuoteViewActivity.this;
                if (PrefUtils.consumeChatHeadToolTip(context)) {
                    DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
                    Tooltip.make(QuoteViewActivity.this, new Tooltip.Builder(R.id.chat_tooltip)
                            .anchor(anchorView, Tooltip.Gravity.LEFT)
                            .closePolicy(Tooltip.ClosePolicy.TOUCH_ANYWHERE_NO_CONSUME, 20000L)
                            .activateDelay(800L)
                            .withStyleId(R.style.Bubble_Blue)
                            .text("Chat with your agent<br>to finalize your trip")
                            .maxWidth((int) (displaymetrics.widthPixels * 0.90f))
                            .withArrow(true)
                            .withOverlay(false)
                            .build()).show();
                }
            }
        }, 200);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        View fabExt = this.findViewById(R.id.fabext_container);
        if (fabExt != null) {
            // The cast requires the container's parent to be a RelativeLayout.
            RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) fabExt.getLayoutParams();
            relativeLayoutParams.bottomMargin = (int) (getResources().getDimension(R.dimen.fab_margin) * 3f);
            fabExt.setLayoutParams(relativeLayoutParams);
        }
    }

    // Closes the screen when a login broadcast arrives without a signed-in user.
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getLoggedInUser() == null) {
                finish();
            }
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent, null);
    }

    // Resolves trip and quote ids from the intent, decides whether chat opens on start, and then
    // either shows cached data at once or starts a load with event code 101.
    private void handleIntent(Intent intent, Bundle savedInstanceState) {
        boolean appLinkFlag = intent.getBooleanExtra("is_deep_link_flag", false);
        // A notification intent sets the chat flag and push category and clears the trip, so the
        // store copy or a reload supplies it.
        if (intent.hasExtra("sub_category") && intent.hasExtra("from_notif")) {
            openChatOnStart = intent.getBooleanExtra("arg_open_chat", false);
            int pushCategory = intent.getIntExtra("sub_category", NativePushDataParser.PushCategory.DEFAULT.ordinal());
            pushSubCategory = NativePushDataParser.PushCategory.values()[pushCategory];
            requestedTrip = null;
        }
        // For deep links, chat opens on start only when the "comment" extra equals "comment"; deep
        // links also always force a reload below.
        if (appLinkFlag) {
            String comment = intent.getStringExtra("comment");
            openChatOnStart = "comment".equals(comment);
        }
        // Marks on the intent whether there is no saved state, before the launch source is
        // tracked.
        intent.putExtra("firstIntent", savedInstanceState == null);
        trackLaunchSource();
        // A link without "trip_id" (a package link) gives trip id 0.
        tripId = Convert.parseInt(intent.getStringExtra("trip_id"));
        if (intent.getExtras() != null && intent.getExtras().containsKey("quote_detail")) {
            // The slug's leading number before the first hyphen is the quote id, e.g.
            // "4521-some-title" gives 4521; a slug whose prefix is not a number throws
            // NumberFormatException.
            quoteId = Integer.parseInt(intent.getExtras().getString("quote_detail").split("-")[0]);
        } else if (intent.getExtras() != null && intent.getExtras().containsKey("quote_id")) {
            // Plain app intents carry the id as a string extra; an intent without it throws when
            // parsing.
            quoteId = Integer.parseInt(intent.getStringExtra("quote_id"));
        } else {
            quoteId = Integer.parseInt(intent.getStringExtra("quote_id"));
        }
        // The store's copy wins over saved state, because the store holds the latest data.
        UserRequestedTrip userRequestedTrip = tripRequestCache.getTripById(tripId);
        if (userRequestedTrip != null && userRequestedTrip.requestedTrip != null) {
            requestedTrip = userRequestedTrip.requestedTrip;
        } else if (savedInstanceState != null) {
            Parcelable tripData = savedInstanceState.getParcelable(tripDataKey);
            requestedTrip = Parcels.unwrap(tripData);
        }
        // A reload happens when no trip is known, when the trip lacks this quote, or for any deep
        // link. For example, a trip holding quotes 10 and 11 and a request for 12 triggers a
        // reload.
        if (requestedTrip == null || requestedTrip.findQuoteIndexFromId(quoteId) < 0 || appLinkFlag) {
            setLoading(true);
            tripRequestCache.loadTripData(101, tripId);
        } else {
            // Data is already usable, so selection and pager are set up now without waiting for
            // the observer.
            requestedTrip.id = tripId;
            int selectedQuoteIndex = requestedTrip.findQuoteIndexFromId(quoteId);
            if (selectedQuoteIndex >= 0) {
                selectedQuote = requestedTrip.quotes.get(selectedQuoteIndex);
                this.selectedQuoteIndex = selectedQuoteIndex;
            }
            loadQuoteDetails();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(tripDataKey, Parcels.wrap(requestedTrip));
        outState.putString("PopupFragmentTag", popupFragmentTag);
    }

    public RequestedTrip getRequestedTrip() {
        return requestedTrip;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home first pops the agent profile fragment if present and otherwise closes the
                // screen; super still runs in both cases.
                if (getSupportFragmentManager().findFragmentByTag("AgentProfileDetailFragment") != null) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    finish();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showCurrencyDialog() {
        // The dialog opens on the user's current currency; the choice returns through
        // onCurrencySelected.
        CurrencyListDialogFragment currencyListDialogFragment = CurrencyListDialogFragment.newInstance(BaseActivity.getUserSettings().selectedCurrency);
        currencyListDialogFragment.show(getSupportFragmentManager(), "curr_dialog");
    }

    @TrackEvent(value = "Experiment Viewed", filters = 100)
    public void expViewed(@EventObject TrackableHashMap evenProps) {
        experimentViewed = true;
    }

    // First call creates the adapter, binds the tabs and registers the page listener; removing the
    // listener before adding it keeps it from being registered twice. Later calls swap in the new
    // quote list. Tabs appear only with more than one quote, and the pager jumps to
    // selectedQuoteIndex.
    protected void setupQuotePager() {
        if (quotePagerAdapter == null) {
            quotePagerAdapter = new QuotePagerAdapter(this, getSupportFragmentManager(), tripId, requestedTrip.quotes, requestedTrip.adult);
            viewPager.setAdapter(quotePagerAdapter);
            tabLayout.setViewPager(viewPager);
            viewPager.removeOnPageChangeListener(this);
            viewPager.addOnPageChangeListener(this);
        } else {
            quotePagerAdapter.quotes = requestedTrip.quotes;
            quotePagerAdapter.notifyDataSetChanged();
        }
        tabLayout.setVisibility(quotePagerAdapter.getCount() > 1 ? View.VISIBLE : View.GONE);
        viewPager.setCurrentItem(selectedQuoteIndex);
        updateComparePanel();

        // help view
        if (quotePagerAdapter.getCount() > 1 && PrefUtils.shouldShowHelp(this, "quote_detail_help_count", 1)
                && findViewById(R.id.quote_help) != null) {
            final View helpView = ((ViewStub) findViewById(R.id.quote_help)).inflate();
            View menuView = toolbar.findViewById(R.id.currency_btn);
            // The conversion hints and arrows show only when the currency button is visible.
            if (menuView.getVisibility() == View.VISIBLE) {
                View actionButton = helpView.findViewById(R.id.quote_detail_conversion_help);
                actionButton.setVisibility(View.VISIBLE);
                View arrowView = helpView.findViewById(R.id.iv_quote_detail_arrow);
                arrowView.setVisibility(View.VISIBLE);
                View helpScrollView = helpView.findViewById(R.id.quote_detail_conversion_help);
                helpScrollView.setVisibility(View.VISIBLE);
                final View helpScrollViewImage = helpView.findViewById(R.id.iv_quote_scroll_arrow);
                helpScrollViewImage.setVisibility(View.VISIBLE);
            }
            View button = helpView.findViewById(R.id.quote_help_ok);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fades the help out, then hides it and refreshes the trip-days section of
                    // every quote page fragment held by the fragment manager.
                    helpView.animate()
                            .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                            .alpha(0)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    helpView.setVisibility(View.GONE);
                                    // refresh the pager fragments so they show the collapsed view
                                    quotePagerAdapter.switcherTag(viewPager.getId(), 0L);
                                    List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
                                    // getFragments can contain null entries, hence the null check.
                                    for (Fragment fragment : fragmentList) {
                                        if (fragment != null && fragment instanceof QuoteDetailFragment1) {
                                            QuoteDetailFragment1 quoteDetailFragment = ((QuoteDetailFragment1) fragment);
                                            quoteDetailFragment.refreshTripDaysSection();
                                        }
                                    }
                                }
                            });
                }
            });
        }
    }

    // The first call fetches activities for tripId and keeps the observable in recentActivity;
    // later calls reuse it until it is reset. Every subscription goes into disposables.
    public void loadRecentActivities(Subscriber<List<RecentActivity>> subscriber) {
        Observable<List<RecentActivity>> observable;
        if (recentActivity.getActivities() == null) {
            observable = recentActivity.fetchActivities(getApplicationContext(), tripId);
        } else {
            observable = recentActivity.getActivities();
        }
        disposables.add(observable
                .subscribe(subscriber));
    }

    private void updateComparePanel() {
        // The compare button shows only with two or more quotes, matching the rule the click
        // handler checks.
        if (compareButton != null && quotePagerAdapter != null) {
            compareButton.setVisibility(quotePagerAdapter.getCount() > 1 ? View.VISIBLE : View.GONE);
        }
    }

    // Requires requestedTrip to be set. Uses the trip's stored activity list for the badge when
    // present, and fetches it otherwise.
    protected void loadQuoteDetails() {
        setupQuotePager();
        setupChatButton();
        if (requestedTrip.recentActivityList == null) {
            loadRecentActivities(new RecentActivitiesSubscriber());
        } else {
            updateUpdatesBadge(requestedTrip.recentActivityList.size());
        }
    }

    // Runs after every data load. A one-shot layout listener puts the chat container below the
    // chat button by the button's height, e.g. 56 px gives a top margin of 56, and then removes
    // itself.
    private void setupChatButton() {
        chatButton = findViewById(R.id.chat_button);
        chatButton.setOnClickListener(this);
        popupContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) chatContainer.getLayoutParams();
                layoutParams.topMargin = chatButton.getHeight();
                chatContainer.setLayoutParams(layoutParams);
                removeGlobalLayoutListener(popupContainer, this);
            }
        });
        // After 500 ms an existing chat is rebound to the current trip and quote; otherwise a
        // pending open-on-start request clicks the chat button exactly once.
        chatButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (chatFragment != null) {
                    chatFragment.resetAgentWithUi(requestedTrip, selectedQuote);
                } else if (openChatOnStart) {
                    openChatOnStart = false;
                    chatButton.performClick();
                    if (pushSubCategory != null) {
                        // The extra is removed so the same intent is not treated as a fresh
                        // notification if it is handled again.
                        getIntent().removeExtra("sub_category");
                    }
                    pushSubCategory = null;
                }
            }
        }, 500);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Page-exit tracking pairs with the page views started in onPageSelected.
        trackPageExit();
    }

    @Override
    protected void onDestroy() {
        // Releases everything registered in onCreate and setupQuotePager, so the store and the
        // pager no longer call back into a destroyed screen.
        super.onDestroy();
        tripRequestCache.unsubscribe(tripUpdateObserver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
        disposables.unsubscribe();
        viewPager.removeOnPageChangeListener(this);
    }

    // The tag is recorded first, so back presses and clicks know that chat is open. The chat name
    // is the agent's full name, or the display name when the full name is empty.
    // commitAllowingStateLoss lets the chat open even after state has been saved.
    private void showChatFragment(AgentChatFragment fragment, String tag, boolean fullscreen) {
        popupFragmentTag = tag;
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
            fragment.setArguments(args);
        }
        String userChatName = UtilFunctions.getFullName(selectedQuote.user);
        args.putString("user_name", TextUtils.isEmpty(userChatName) ? UtilFunctions.getDisplayName(selectedQuote.user) : userChatName);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.chat_container, fragment, tag)
                .commitAllowingStateLoss();
        // Fullscreen chat has no side padding; otherwise normal_margin is applied on both sides.
        if (fullscreen) {
            chatContainer.setPadding(0, 0, 0, 0);
        } else {
            int padding = getResources().getDimensionPixelSize(R.dimen.normal_margin);
            chatContainer.setPadding(padding, 0, padding, 0);
        }
        showChatHead(popupContainer, fragment);
        // The overlay becomes clickable so taps outside the chat reach onClick, which closes it.
        popupContainer.setOnClickListener(QuoteViewActivity.this);
        popupContainer.setClickable(true);
        popupContainer.setFocusable(true);
    }

    public void hidePopupFragment(String tag) {
        // The tag is always cleared and the overlay made non-clickable, even when no fragment with
        // that tag is found.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            hideChatHead(popupContainer, fragment);
        }
        popupFragmentTag = null;
        popupContainer.setClickable(false);
        popupContainer.setFocusable(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putString("PopupFragmentTag", popupFragmentTag);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open chat, then a visible chat tooltip, and only then leaves the
        // screen.
        if (popupFragmentTag != null) {
            hidePopupFragment(popupFragmentTag);
        } else if (!Tooltip.remove(this, R.id.chat_tooltip)) {
            super.onBackPressed();
        }
    }

    @Override
    public void onPhoneCallRequested(String phoneNumber) {
        // ACTION_DIAL opens the dialer with the number filled in; the user still places the call.
        Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        startActivity(dialIntent);
        String eventOriginUri = Autils.buildEventOriginUri(getPageFullName(), "Agent Info", "", "");
        onCallInitiated(requestedTrip, getSelectedQuote(), eventOriginUri, getPageFullName());
    }

    @TrackEvent(value = "Call Us Clicked", filters = 100)
    private void onCallInitiated(@EventObject RequestedTrip requestedTrip, @EventObject Quote quote, @EventParam(value = "event_origin_uri") String originUri, @EventParam(value = "page_fullname") String pageName) {
        // tracked through the annotations
    }

    @Override
    public void onAgentProfileClicked(User user) {
        chatButton.performClick();
    }

    public Quote getSelectedQuote() {
        return selectedQuote;
    }

    @Override
    public void onClick(View v) {
        // The chat button and three chat frames all toggle chat: close it when open, otherwise
        // track the open and show chat.
        if (v.getId() == R.id.chat_button || v.getId() == R.id.window_frame || v.getId() == R.id.chat_help_frame ||
                v.getId() == R.id.chat_wrapper) {
            if (popupFragmentTag != null) {
                hidePopupFragment(popupFragmentTag);
            } else {
                ChatWindowOpenEvent chatWindowOpenEvent = UtilFunctions.buildChatWindowEvent(v, getPageFullName(), selectedQuote);
                trackQuoteAction(requestedTrip, selectedQuote, chatWindowOpenEvent.eventName, chatWindowOpenEvent.eventOriginUri, getPageFullName(), chatWindowOpenEvent.requestedSrc, chatWebViewUrl);
            }
        } else if (v.getId() == R.id.chat_popup_container && popupFragmentTag != null) {
            hidePopupFragment(popupFragmentTag);
        }
    }

    @Override
    public boolean onButtonClicked(String tag, Bundle args, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                finish();
                return false;
            case DialogInterface.BUTTON_NEGATIVE:
                finish();
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialogInterface.dismiss();
            finish();
            return true;
        }
        return false;
    }

    // Merges trip attributes and then quote attributes (a quote key overrides a trip key with the
    // same name), adds origin and page, and sends the event. Chat then opens in-screen when
    // rtmsChatEnabled is set, and otherwise in a web view using the string passed as
    // chatAnswerNowEnabled.
    private void trackQuoteAction(RequestedTrip requestedTrip, Quote quote, String eventName, String originUri, String pageName, int requestedSrc, String chatAnswerNowEnabled) {
        HashMap<String, Object> values = new HashMap<>();
        values.putAll(requestedTrip.getTrackableAttributes());
        values.putAll(quote.getTrackableAttributes());
        values.put("event_origin_uri", originUri);
        values.put("page_fullname", pageName);
        MAnalytics.create().setSegment(true).setCleverTap(true).trackEvent(eventName, values);
        if (rtmsChatEnabled) {
            // The fragment is built only once; on later opens only the request source and origin
            // arguments change.
            if (chatFragment == null) {
                Bundle args = new Bundle();
                args.putInt("trip_id", requestedTrip.id);
                args.putParcelable("requested_trip", Parcels.wrap(requestedTrip));
                args.putParcelable("quote", Parcels.wrap(quote));
                args.putBoolean("arg_agent_online", agentOnline);
                args.putString("e_screen_name", getPageFullName());
                chatFragment = AgentChatFragment.newInstance(args);
            }
            Bundle args = chatFragment.getArguments();
            args.putInt("ARG_REQUESTED_SOURCE", requestedSrc);
            args.putString("e_origin_uri", originUri);
            chatFragment.setArguments(args);
            showChatFragment(chatFragment, "AgentChatFragment", true);
        } else {
            openChatWebView(chatAnswerNowEnabled, quote.id, requestedTrip.id, quote.user.id);
        }
    }

    @Override
    public void onQuoteSelected(Quote quote, RequestedTrip requestedTrip) {
        // Destination labels are built here so openAgentProfile can receive them as tracked
        // parameters.
        List<Destination> destinations = requestedTrip.getDestinations();
        final String category = Autils.firstDestinationLabel(destinations);
        final String destinationList = Autils.destinationNames(destinations);
        String eventOriginUri = Autils.buildEventOriginUri(getPageFullName(), "Agent Info", "", "");
        openAgentProfile(quote, requestedTrip, quote.user, quote.user.id, destinationList, destinations.size(), category, eventOriginUri, getPageFullName());
    }

    @TrackEvent(value = "Agent Profile Clicked")
    public void openAgentProfile(Quote quote, RequestedTrip requestedTrip, @EventObject User agent, @EventParam(value = "agent_id") int agentId, @EventParam(value = "destination_list") String destinationList, @EventParam(value = "num_destinations") int numDestinations, @EventParam(value = "category") String category, @EventParam(value = "event_origin_uri") String originUri, @EventParam(value = "page_fullname") String pageName) {
        Intent intent = new Intent(QuoteViewActivity.this, AgentProfileDetailActivity.class);
        Bundle args = new Bundle();
        args.putParcelable("quote", Parcels.wrap(quote));
        args.putInt("trip_id", requestedTrip.id);
        args.putParcelable("requested_trip", Parcels.wrap(requestedTrip));
        intent.putExtras(args);
        launchActivity(intent, originUri);
    }

    @Override
    public void onSupportClicked() {
        showRequestCallBackDialog(requestedTrip);
        String eventOriginUri = Autils.buildEventOriginUri(getPageFullName(), "Agent Info", "", "");
        onRequestCallbackInitiated(requestedTrip, getSelectedQuote(), eventOriginUri, getPageFullName());
    }

    @TrackEvent(value = "Call Request Clicked")
    private void onRequestCallbackInitiated(@EventObject RequestedTrip requestedTrip, @EventObject Quote quote, @EventParam(value = "event_origin_uri") String originUri, @EventParam(value = "page_fullname") String pageName) {
        // tracked through the annotations
    }

    @TrackEvent(value = "Quote Compare Clicked")
    private void compareQuotes(@EventObject RequestedTrip mRequestedTrip, @EventParam(value = "quote_id") int quote_id, @EventParam(value = "value") int num_quotes, @EventParam(value = "compare_ids") String compare_ids, @EventParam(value = "event_origin_uri") String originUri, @EventParam(value = "page_fullname") String pageName) {
        Intent intent = new Intent(this, requestedTrip.quotes.size() < 3 ? CompareQuoteActivity.class : QuoteSelectionActivity.class);
        intent.putExtra("requested_trip_obj", Parcels.wrap(requestedTrip));
        launchActivity(intent, originUri);
    }

    @Override
    public void onTripClicked(int tripId) {
        Intent intent = new Intent(this, ViewActivity.class);
        intent.putExtra("TRIP_ID", tripId);
        intent.putExtra("fragment_type", 12);
        intent.putExtra("heading_view", getString(R.string.label_requested_trip));
        intent.putExtra("arg_from", "QuoteDetail");
        startActivity(intent);
    }

    @Override
    public void onAgentMessageRequested(int quoteId) {
        super.onAgentMessageRequested(quoteId);
    }

    // Unseen count is the total minus the count stored as seen for this trip, e.g. 7 activities
    // with 4 seen shows "3"; zero or a negative result hides the badge.
    public void updateUpdatesBadge(int count) {
        final int activitiesLen = count;
        int readCount = PrefUtils.getSeenActivityCount(getApplicationContext(), tripId);
        count = activitiesLen - readCount;
        LogUtils.debug("QuoteViewActivity", "New updates " + count);
        if (count > 0) {
            updatesBadge.setVisibility(View.VISIBLE);
            updatesBadge.setText("" + count);
        } else {
            updatesBadge.setVisibility(View.GONE);
        }
    }

    // INVISIBLE keeps the pager's and the overlay's layout space while the spinner shows; the
    // spinner is GONE otherwise.
    public void setLoading(boolean state) {
        pagerView.setVisibility(state ? View.INVISIBLE : View.VISIBLE);
        popupContainer.setVisibility(state ? View.INVISIBLE : View.VISIBLE);
        progressBar.setVisibility(state ? View.VISIBLE : View.GONE);
    }


    @Override
    public void onPageScrolled(int i, float v, int i2) {
    }

    @Override
    public void onPageSelected(int i) {
        selectedQuote = quotePagerAdapter.getQuote(i);
        quoteId = selectedQuote.id;
        trackPageExit();
        trackPageView("QuoteDetail", new String[]{String.valueOf(quoteId)}, "QuoteDetail/" + quoteId);
        selectedQuoteIndex = i;
        if (chatFragment != null) {
            chatFragment.resetAgent(requestedTrip, selectedQuote);
        }
        if (pendingActivityEvents != null) {
            applyPendingEvents(i);
        }
    }

    private boolean applyPendingEvents(int quoteIndex) {
        // Uses the adapter's current primary fragment. Returns false when none exists yet, leaving
        // the events pending for the next onPageSelected; otherwise the events are consumed even
        // if the fragment is not a QuoteDetailFragment1.
        boolean handled = false;
        BaseFragment fragment = quotePagerAdapter.getCurrentFragment();
        if (fragment != null) {
            if (fragment instanceof QuoteDetailFragment1) {
                ((QuoteDetailFragment1) fragment).scrollToSectionFor(pendingActivityEvents);
            }
            pendingActivityEvents = null;
            handled = true;
        }
        return handled;
    }

    private void dismissMenuPopup() {
        // Nulled after dismissing so a second call does nothing.
        if (menuPopup != null) {
            menuPopup.dismiss();
            menuPopup = null;
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onCurrencySelected(List<CurrencyDetail> currencyDetailList, int index) {
        setCurrency(currencyDetailList.get(index).currency);
        tripRequestCache.convertQuoteCurrency(tripId, currencyDetailList, currencyDetailList.get(index).conversionRate);
        tabLayout.refreshTabs();
    }

    public void refreshTabLayout() {
        tabLayout.refreshTabs();
    }

    // Builds one QuoteDetailFragment1 per quote and fills the custom tabs through bindTab. It
    // remembers the current primary fragment for applyPendingEvents.
    public static class QuotePagerAdapter extends FragmentStatePagerAdapter implements CustomTabProvider {

        /**
         * Replaced directly by setupQuotePager on reload, followed by notifyDataSetChanged.
         */
        private List<Quote> quotes;
        private final FragmentManager fragmentManager;
        private Context context;
        private int tripId;
        private BaseFragment currentFragment;
        private final int adultCount;

        public QuotePagerAdapter(Context context, FragmentManager fm, int tripId, List<Quote> quotes,
                                 int adultCount) {
            super(fm);
            this.context = context;
            this.fragmentManager = fm;
            this.tripId = tripId;
            this.quotes = quotes;
            this.adultCount = adultCount;
        }

        @Override
        public Fragment getItem(int position) {
            return QuoteDetailFragment1.newInstance(tripId, quotes.get(position).id, position);
        }

        public Quote getQuote(int position) {
            return quotes.get(position);
        }

        @Override
        public int getCount() {
            return quotes.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "quotepage" + position;
        }

        // Fills a custom tab with the agent name and the quote price.
        @Override
        public void bindTab(View title, int position, int color) {
            TextView titleName = (TextView) title.findViewById(R.id.quote_username);
            TextView titlePrice = (TextView) title.findViewById(R.id.quote_price_label);
            titleName.setTextColor(color);
            titlePrice.setTextColor(color);
            // A negative position only sets the text colors.
            if (position >= 0) {
                Quote quote = getQuote(position);
                String fullName = UtilFunctions.getFullName(quote.user);
                // Names longer than 17 characters are cut to 17 and get "...", e.g. a 20-character
                // name shows its first 17 plus the dots.
                fullName = fullName.length() > 17 ? fullName.substring(0, 17) + "..." : fullName;
                titleName.setText(fullName);

                String personText = "(total)";
                String price = UtilFunctions.formatPriceWithCurrency(context, quote, adultCount);
                // A "per person" quote gets the suffix "/person"; any other value keeps "(total)".
                if (quote.perperson.equalsIgnoreCase("per person")) {
                    personText = "/" + quote.perperson.replace("per ", "");
                }
                // The price text is parsed as HTML; the price part is set in bold and the suffix
                // in normal weight at 70% size.
                Spanned htmlPersonPrice = Html.fromHtml(price);
                SpannableStringBuilder finalPersonPrice = new SpannableStringBuilder(htmlPersonPrice);
                finalPersonPrice.append(personText);
                finalPersonPrice.setSpan(new StyleSpan(Typeface.BOLD),
                        0, htmlPersonPrice.length(), 0);
                finalPersonPrice.setSpan(new StyleSpan(Typeface.NORMAL),
                        htmlPersonPrice.length(), htmlPersonPrice.length() + personText.length(), 0);
                RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.7f);
                finalPersonPrice.setSpan(sizeSpan,
                        htmlPersonPrice.length(), htmlPersonPrice.length() + personText.length(), 0);
                titlePrice.setText(finalPersonPrice);
            }
        }

        @Override
        public View createTabView(int position) {
            return null;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            currentFragment = (BaseFragment) object;
        }

        public BaseFragment getCurrentFragment() {
            return currentFragment;
        }

        private String switcherTag(int viewId, long id) {
            return "android:switcher:" + viewId + ":" + id;
        }
    }

    // Keeps the scrolling child's bottom padding equal to the app bar's remaining scroll range
    // plus its top, so that content shifted down by the bar is not pushed off screen. For example,
    // a range of 168 with top 0 gives padding 168, and a fully collapsed bar at top -168 gives 0.
    public static class FixScrollingFooterBehavior extends AppBarLayout.ScrollingViewBehavior {

        private AppBarLayout appBarLayout;

        public FixScrollingFooterBehavior() {
            super();
        }

        public FixScrollingFooterBehavior(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
            // The first dependency reported is kept and used for every later offset.
            if (appBarLayout == null) {
                appBarLayout = ((AppBarLayout) dependency);
            }
            boolean changed = super.onDependentViewChanged(parent, child, dependency);
            int offset = computeHeaderOffset(appBarLayout);
            boolean offsetChanged = offset != child.getPaddingBottom();
            // Padding and layout are changed only when the offset differs, avoiding a layout pass
            // on every scroll.
            if (offsetChanged) {
                child.setPadding(child.getPaddingLeft(), child.getPaddingTop(), child.getPaddingRight(), offset);
                child.requestLayout();
            }
            // Reports a change if either the base behavior or the padding changed.
            return offsetChanged || changed;
        }

        private int computeHeaderOffset(AppBarLayout appBarLayout) {
            return appBarLayout.getTotalScrollRange() + appBarLayout.getTop();
        }
    }

    @TrackEvent(value = "Quote Shared")
    public void shareQuoteViaSocial(@EventObject RequestedTrip requestedTrip, @EventObject Quote quote,
                                    @EventParam(value = "label") String label, @EventParam(value = "event_origin_uri") String originUri,
                                    @EventParam(value = "page_fullname") String pageName) {
        String message = "Hey! Check out the quote that I'd received on TourPlanner -\"" + quote.shareQuoteUrl + "\"";
        UtilFunctions.shareText(this, message);
    }

    public boolean isExperimentViewed() {
        return experimentViewed;
    }

    // Handles the compare, currency, updates and share toolbar buttons.
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.compare_quote_butn: {
                    // Comparing needs at least two quotes; comparison ids are sent only for fewer
                    // than three quotes.
                    if (requestedTrip != null && requestedTrip.quotes != null && requestedTrip.quotes.size() >= 2) {
                        final String label = "Global Menu";
                        final String pageName = getPageFullName();
                        final String eventOriginUri = Autils.buildEventOriginUri(pageName, label, Autils.joinWithSlash("Trip", requestedTrip.id), "");
                        int firstQuoteId = requestedTrip.quotes.get(0).id;
                        int count = requestedTrip.quotes.size();
                        String ids = requestedTrip.quotes.size() < 3 ? Autils.compareIds(requestedTrip.quotes) : "";
                        compareQuotes(requestedTrip, firstQuoteId, count, ids, eventOriginUri, pageName);
                    } else {
                        Toast.makeText(QuoteViewActivity.this, "You can compare minimum 2 quotes", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                case R.id.currency_btn:
                    // The currency dialog opens only when the trip has quotes.
                    if (requestedTrip != null && requestedTrip.quotes != null && requestedTrip.quotes.size() > 0) {
                        showCurrencyDialog();
                    }
                    break;
                case R.id.activity_btn:
                    if (requestedTrip != null) {
                        // The updates view is tagged with the trip id; a focusable popup with a
                        // transparent background closes on outside taps and is shown 6 dp up,
                        // overlapping the button.
                        RecentActivitiesView recentActivitiesView = (RecentActivitiesView) LayoutInflater.from(QuoteViewActivity.this).inflate(R.layout.updates_layout, null);
                        recentActivitiesView.setTag(tripId);
                        menuPopup = new PopupWindow(recentActivitiesView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                        menuPopup.setFocusable(true);
                        menuPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        menuPopup.setOutsideTouchable(true);
                        menuPopup.showAsDropDown(view, 0, -UtilFunctions.dpToPx(getApplicationContext(), 6f));
                        // Opening the popup marks every current activity as seen: the badge hides
                        // and the stored seen count becomes the list size.
                        updatesBadge.setVisibility(View.GONE);
                        if (requestedTrip.recentActivityList != null) {
                            PrefUtils.setSeenActivityCount(getApplicationContext(), tripId, requestedTrip.recentActivityList.size());
                        }
                    }
                    break;
                case R.id.share_quote_btn: {
                    // The quote to share is the one at the pager's current index.
                    final int index = viewPager.getCurrentItem();
                    if (requestedTrip != null && requestedTrip.quotes != null) {
                        Quote quote = requestedTrip.quotes.get(index);
                        final String label = Autils.indexLabel(index);
                        final String pageName = getPageFullName();
                        final String eventOriginUri = Autils.buildEventOriginUri(pageName, "Global Menu", Autils.joinWithSlash("Quote", quote.id), "");

                        shareQuoteViaSocial(requestedTrip, quote, label, eventOriginUri, pageName);
                    } else {
                        Toast.makeText(QuoteViewActivity.this, "Could not find any share quote url", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
        }
    };

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Shows the content description as a toast near the top right, 48 dp down, with haptic
            // feedback; views without a description do nothing. Returns false.
            if (!TextUtils.isEmpty(v.getContentDescription())) {
                Toast t = Toast.makeText(QuoteViewActivity.this, v.getContentDescription(), Toast.LENGTH_SHORT);
                t.setGravity(Gravity.TOP | Gravity.RIGHT, 0, UtilFunctions.dpToPx(QuoteViewActivity.this, 48f));
                t.show();
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            }
            return false;
        }
    };

    @Override
    public void onActivityClick(final RecentActivity activity) {
        dismissMenuPopup();
        pendingActivityEvents = activity.events;
        if (quoteId == activity.quoteId && viewPager != null && applyPendingEvents(selectedQuoteIndex)) {
            // same quote: the pending events were applied to the current page
        } else {
            quoteId = activity.quoteId;
            if (requestedTrip == null || requestedTrip.findQuoteIndexFromId(quoteId) < 0 || viewPager == null) {
                setLoading(true);
                tripRequestCache.loadTripData(101, tripId);
            } else {
                viewPager.setCurrentItem(requestedTrip.findQuoteIndexFromId(quoteId), true);
            }
        }
    }
}
