/*
 * HomeActivity is the app's main tabbed screen. onCreate builds a ViewPager with HomePagerAdapter
 * and a SlidingTabLayout, logs which remote-config experiment variants the user sees, and then
 * routes the launch intent. That intent can become a tab selection, or a link handed to
 * DeepLinkDispatcher or to an overlaid ContentResolverView. Links come from Facebook app links,
 * deferred app links, Firebase dynamic links and VIEW intents. While the first-run intro fragment
 * is shown, deepLinkHeld parks links in pendingUri, and onGetStartedClicked releases them. The
 * activity also drives the location permission and settings flow, the login callbacks, the chat
 * popup and the app-update dialog. PlaceholderFragment is a small nested page with a login entry
 * point.
 */
package com.dallezo.traveller;

import org.parceler.Parcels;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.deeplinkdispatch.DeepLinkHandler;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.dallezo.traveller.api.retrofit2.NetworkService;
import com.dallezo.traveller.app.AppDeepLink;
import com.dallezo.traveller.app.LocalContentDeepLink;
import com.dallezo.traveller.app.TravellerApplication;
import com.dallezo.traveller.app.WebDeepLink;
import com.dallezo.traveller.model.APIResponse;
import com.dallezo.traveller.model.AppConfig;
import com.dallezo.traveller.model.AppUpdate;
import com.dallezo.traveller.model.DefaultResultViewModel;
import com.dallezo.traveller.model.Destination;
import com.dallezo.traveller.model.FBUser;
import com.dallezo.traveller.model.FaqExpModel;
import com.dallezo.traveller.model.FirebaseExpData;
import com.dallezo.traveller.model.GoogleUser;
import com.dallezo.traveller.model.LoginAPIResponse;
import com.dallezo.traveller.model.Quote;
import com.dallezo.traveller.model.RequestedTrip;
import com.dallezo.traveller.model.User;
import com.dallezo.traveller.model.V2lExpermient;
import com.dallezo.traveller.ui.AgentChatFragment;
import com.dallezo.traveller.ui.AlertDialogFragment;
import com.dallezo.traveller.ui.BaseFragment;
import com.dallezo.traveller.ui.ContentResolverView;
import com.dallezo.traveller.ui.DestinationsBrowseFragment;
import com.dallezo.traveller.ui.HowItWorksFragment;
import com.dallezo.traveller.ui.MyRequestedTripFragment;
import com.dallezo.traveller.ui.NoBookingsFragment;
import com.dallezo.traveller.ui.ReferralDialog;
import com.dallezo.traveller.ui.RequestedLandingFragment;
import com.dallezo.traveller.ui.duringtrip.CurrentTripFragment;
import com.dallezo.traveller.utils.AnalyticsManager;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.Convert;
import com.dallezo.traveller.utils.ExpViewedInterface;
import com.dallezo.traveller.utils.LogUtils;
import com.dallezo.traveller.utils.MAnalytics;
import com.dallezo.traveller.utils.NetworkUtils;
import com.dallezo.traveller.utils.PrefUtils;
import com.dallezo.traveller.utils.ResetUserDataUtil;
import com.dallezo.traveller.utils.TrackableHashMap;
import com.dallezo.traveller.utils.UtilFunctions;
import com.dallezo.traveller.view.ChatHeadLayout;
import com.dallezo.traveller.view.NotificationWidget;
import com.dallezo.traveller.view.SlidingTabLayout;
import com.dallezo.traveller.view.TTTextView;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.schedulers.Schedulers;

import unnamed.ApiCallback;
import unnamed.ApiError;
import unnamed.BuildFlags;
import unnamed.DeepLinkDispatcher;
import unnamed.DeepLinkRouter;
import unnamed.EventObject;
import unnamed.EventParam;
import unnamed.HomePagerAdapter;
import unnamed.LinkRouter;
import unnamed.LoginRequest;
import it.sephiroth.android.library.tooltip.Tooltip;
import unnamed.SessionStore;
import unnamed.TrackEvent;
import unnamed.TravellerContract;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.appinvite.FirebaseAppInvite;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import bolts.AppLinks;
import com.facebook.FacebookException;
import com.facebook.applinks.AppLinkData;

/**
 * Handles the dashboard, requested-trip and local-content link paths; handleIntent expects path
 * parameters such as trip_path, and the is_deep_link_flag marker, to arrive as intent extras.
 */
@DeepLinkHandler(DeepLinkRouter.class)
@AppDeepLink({"/travellers/dashboard",
        "/requested_trips/{trip_path}",
        "/local_content_uri"})
@WebDeepLink({"/travellers/dashboard",
        "/requested_trips/{trip_path}"})
@LocalContentDeepLink("/Local_Events/{id}")
public class HomeActivity extends LoginBaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, AlertDialogFragment.ButtonClickListener, BaseFragment.ScreenListener, ContentResolverView.OnContentResolvedListener, DestinationsBrowseFragment.PackageListRedirectListener, DestinationsBrowseFragment.DestinationClickListener, HowItWorksFragment.HowItWorksListener, MyRequestedTripFragment.OnRequestedTripListener, NoBookingsFragment.OnBookingClickListener, RequestedLandingFragment.QuoteAdapter.QuoteActionListener, RequestedLandingFragment.QuoteRemovalListener, RequestedLandingFragment.TripUpdateListener, CurrentTripFragment.TripListener, ExpViewedInterface {

    private static final String TAG = "HomeActivity";
    // Request code for the runtime permission request in onButtonClicked, matched again in
    // onRequestPermissionsResult.
    private static final int REQUEST_PERMISSION = 8989;
    // Used both as the fragment tag and as the back stack entry name for the intro fragment, so
    // findHowItWorksFragment and addToBackStack refer to the same entry.
    private static final String HOWITWORKS_TAG = "HowItWorksFragment";
    // Request code handed to the Play services error dialog in requestLocationUpdates when
    // services are missing or outdated.
    private static final int REQUEST_ERROR = 122;

    static {
        // Runs in the static initializer so vector resources are enabled before any layout of this
        // class is inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    protected View coachMarkView;
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    // Becomes true once any source has dispatched a link; onConnected queries Firebase dynamic
    // links only while it is still false.
    private boolean deepLinkHandled;
    private View snackbarAnchor;
    // Non-null while a popup fragment (the agent chat) is shown; back presses and taps on the
    // popup background close it, and it survives recreation through onSaveInstanceState.
    private String popupFragmentTag;
    private RelativeLayout popupContainer;
    private LinearLayout popupContentContainer;
    private LocationRequest locationRequest;
    private AgentChatFragment agentChatFragment;
    private Subscription appUpdateSubscription;
    // Either 0 or 1: the first unhandled back press sets it to 1, and a Handler resets it to 0
    // after 5 seconds.
    private int backPressCount = 0;
    private int selectedIndex = 0;
    // True while the first-run intro is shown; dispatchDeepLink then stores links in pendingUri
    // instead of dispatching them.
    private boolean deepLinkHeld = false;
    private boolean freshLaunch = false;

    @Override
    protected void onPause() {
        super.onPause();
    }

    // Below JELLY_BEAN only the deprecated removeGlobalOnLayoutListener exists, so the SDK level
    // picks which method is called.
    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void removeLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }


    private Subscription floatSubscription;
    private Subscription locationSubscription;
    private TTTextView callButton;
    private TTTextView planButton;
    private LinearLayout tabIndicator;
    public HomePagerAdapter pagerAdapter;
    private String destinationListVariant;
    private boolean pauseFlag;
    // Set when a location fetch was requested while the Google API client was not yet connected;
    // onConnected repeats the fetch and clears it.
    private boolean locationFetchPending;
    private boolean smsReadPending;
    // Set by startGoogleLogin or startFacebookLogin; copied onto the logged-in user and into the
    // login success and failure analytics.
    private String loginSource;
    // Link parked while deepLinkHeld is true; onGetStartedClicked dispatches it and clears it.
    private Uri pendingUri;
    private Snackbar offerSnackbar;
    // Target URL of a Facebook app link found on the launch intent; while it is non-null, the
    // deferred-link callback and the plain VIEW dispatch in handleIntent both skip.
    private Uri facebookLink;
    // Shows the wishlist tooltip on the first count change for which PrefUtils.tryIncrementCount
    // returns true. The tooltip appears only if the activity is visible, and the listener then
    // removes itself, so it fires at most once per widget.
    private NotificationWidget.CountListener tooltipListener = new NotificationWidget.CountListener() {
        @Override
        public void onCountChanged(NotificationWidget view, int count) {
            if (PrefUtils.tryIncrementCount(getAppContext(), "key_settings_tab_wishlist_tooltip", count)) {
                if (isActivityVisible)
                    UtilFunctions.showTooltip(getAppContext(), view.findViewById(R.id.txt_tap_icon), getString(R.string.tooltip_tags));
                view.removeCountListener(this);
            }
        }
    };
    // Handles the outcome of the settings check started in requestLocationUpdates. Request code
    // 2332 ties a shown resolution dialog to onActivityResult. If the resolution intent cannot be
    // sent, the exception is dropped and no updates are requested.
    private ResultCallback<? super LocationSettingsResult> locationCallback = new ResultCallback<LocationSettingsResult>() {

        @Override
        public void onResult(LocationSettingsResult locationSettingsResult) {
            final Status status = locationSettingsResult.getStatus();
            switch (status.getStatusCode()) {
                case 0:
                    // All location settings are satisfied. The client can
                    // initialize location requests here.
                    if (locationRequest != null) {

                        // locationRequest is set in requestLocationUpdates just before the
                        // settings check; the null check covers callbacks without a prepared
                        // request.
                        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, locationListener);
                    }
                    break;
                case 6:
                    // Location settings are not satisfied. But could be fixed
                    // by showing the user a dialog.
                    try {
                        // Show the dialog by calling
                        // startResolutionForResult(),
                        // and check the result in onActivityResult().
                        status.startResolutionForResult(HomeActivity.this, 2332);
                    } catch (IntentSender.SendIntentException e) {

                    }
                    break;
                default:
                    break;
            }
        }
    };
    // Runs when the app config arrives. It persists the config, replaces the static
    // BaseActivity.appConfig, broadcasts the change locally (with the config wrapped by Parcels),
    // and shows the referral dialog when isRefererEnabled is set.
    private ApiCallback<AppConfig> chatCallback = new ApiCallback<AppConfig>() {
        @Override
        protected void onSuccess(AppConfig config) {
            super.onSuccess(config);
            PrefUtils.saveAppConfig(getApplicationContext(), config);
            BaseActivity.appConfig = config;
            Intent intent = new Intent("com.dallezo.traveler.action.app_config_change");
            intent.putExtra("data", Parcels.wrap(config));
            LocalBroadcastManager.getInstance(HomeActivity.this).sendBroadcast(intent);
            if (BaseActivity.getAppConfig() != null && BaseActivity.appConfig.isRefererEnabled) {
                showDialogFragment(ReferralDialog.newInstance(), "ReferralDialog");
            }
        }
    };

    // Setup has to follow this order: the views and pager adapter are created before handleIntent,
    // because selectTabFromIntent does nothing while the pager has no adapter.
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate so the window and the inflated views use AppTheme.
        this.setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        // Only a launch without saved state counts as fresh; after recreation, the data reset,
        // offer snackbar, intro, intent handling and update check below are all skipped.
        freshLaunch = savedInstanceState == null;
        if (savedInstanceState == null) {
            // Outdated version. Reset all data (Force updates)
            try {
                PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                // Wipes stored preferences and user data for version codes up to 8 and broadcasts
                // a logged_in event. markResetUserData at the end records the reset that the
                // shouldResetUserData guard consults.
                if (pinfo.versionCode <= 8 && !PrefUtils.shouldResetUserData(this)) {
                    LogUtils.debug(TAG, "Reset user data on force update");
                    PrefUtils.clearAll(this);
                    ResetUserDataUtil.resetUserData(this);
                    Intent intent = new Intent("com.dallezo.traveler.action.logged_in");
                    intent.putExtra("isLoggedIn", true);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    PrefUtils.markResetUserData(this);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        setContentView(R.layout.activity_home);


        LogUtils.debug("DBF", String.valueOf(PrefUtils.getExperimentVariations(getAppContext())));

        // get new json and parse
        String json = null;
        try {
            // Reads the whole asset into a buffer sized by available(). If anything fails, json
            // stays null, Gson.fromJson returns null for a null string, and the ctaConfig null
            // check later skips the exposure and bottomCta.
            InputStream is = getAppContext().getAssets().open("V2lVariationThree.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            json = new String(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ctaConfig = new Gson().fromJson(json, V2lExpermient.class);
        fabIconEnabled = FirebaseRemoteConfig.getInstance().getBoolean("fab_icon_exp");
        trackPageView("Home Page", null, Autils.pageFullName("Home Page"));
        showChatHeadAlways(chatCallback);
        viewPager = (ViewPager) findViewById(R.id.viewContainer);
        tabIndicator = (LinearLayout) findViewById(R.id.tab_indicator);
        callButton = (TTTextView) findViewById(R.id.tv_call_trip_designer);
        planButton = (TTTextView) findViewById(R.id.btn_plan_holiday);
        // The adapter receives tooltipListener so tab views with a NotificationWidget can report
        // count changes to it.
        pagerAdapter = new HomePagerAdapter(viewPager, getSupportFragmentManager(), tooltipListener);
        /**
         * Sets scroll limit for view pager.
         */
        viewPager.setOffscreenPageLimit(5);
        tabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        tabLayout.setTitleColor(Color.WHITE);
        tabLayout.setSelectedTitleColor(ContextCompat.getColor(this, R.color.colorPrimary));
        tabLayout.setFittingChildren(true);
        tabLayout.setTabType(SlidingTabLayout.TabType.ICON);
        tabLayout.setmCustomTabViewFromAdapter(true);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        // setViewPager comes after setAdapter and addOnPageChangeListener, so the tab strip builds
        // its icon tabs from an adapter that is already attached.
        tabLayout.setViewPager(viewPager);
        setupBottomButtons(callButton, findViewById(2131296787), planButton);

        // Only when the build flag is set and the base URL differs from the production host. Any
        // existing AlertDialogFragment with the same tag is removed first, so a single alert is
        // shown.
        if (BuildFlags.showEndpointAlert && !NetworkService.baseUrl.equalsIgnoreCase("https://holidays.example")) {
            Bundle args = new Bundle();
            args.putString("arg_title", "ENDPOINT ALERT .....");
            args.putString("arg_message", "Current Endpoint is : \n" + NetworkService.baseUrl);
            args.putString("arg_positive_button", "OK");
            args.putString("arg_id", "endpoint_id");
            AlertDialogFragment fragment1 = (AlertDialogFragment) getSupportFragmentManager().findFragmentByTag(AlertDialogFragment.class.getSimpleName());
            if (fragment1 != null) {
                getSupportFragmentManager().beginTransaction().remove(fragment1).commit();
            }
            showDialogFragment(AlertDialogFragment.newInstance(args), AlertDialogFragment.class.getSimpleName());
        }
        snackbarAnchor = findViewById(R.id.relative_home);
        // Restores the open popup tag and the SMS-read decision saved in onSaveInstanceState.
        if (savedInstanceState != null) {
            popupFragmentTag = savedInstanceState.getString("PopupFragmentTag", null);
            smsReadPending = savedInstanceState.getBoolean("withSmsRead", false);
        }
        // Must run after callButton and planButton are assigned above, because it sets their click
        // listeners.
        setupPopupViews();
        if (isGooglePlayServicesAvailable()) {

            setupGoogleClients();
        }
        setupFacebook();
        // The indefinite offer snackbar stays until startGoogleSignInIntent dismisses it, which
        // happens on the first tab change.
        if (savedInstanceState == null && appConfig != null && !TextUtils.isEmpty(appConfig.offerText) && UtilFunctions.isIndianCountry(this)) {
            // Show promotional offer snackbar
            offerSnackbar = Snackbar.make(snackbarAnchor, appConfig.offerText, Snackbar.LENGTH_INDEFINITE);
            offerSnackbar.show();
        }
        // Shows the intro without a back stack entry on a fresh first run with no logged-in user.
        // A launch whose data is a content URI is excluded because ContentResolverView handles it.
        // Links that arrive during onCreate are then held.
        if (savedInstanceState == null && PrefUtils.isFirstTimeRun(this) && (getIntent().getData() == null || !ContentResolverView.isContentUri(getIntent().getData())) && getLoggedInUser() == null) {
            showHowItWorks(false, null);
            deepLinkHeld = true;
        }


        // Fresh launches only. The location prompt is deferred while the intro holds links, and
        // onGetStartedClicked starts it later.
        if (savedInstanceState == null) {
            if (!deepLinkHeld) {
                requestLocationPermission();
            }
            Intent intent = getIntent();
            // Marks this intent as the one the activity was created with before it is routed.
            intent.putExtra("firstIntent", true);
            handleIntent(intent);
            // Parses the stored update JSON on an IO thread and delivers it on the main thread
            // after 500 ms. A missing value parses to null and handleAppUpdate ignores it. onStop
            // cancels the subscription, so a stop within that delay drops the dialog.
            appUpdateSubscription = Observable.create(new Observable.OnSubscribe<AppUpdate>() {
                @Override
                public void call(Subscriber<? super AppUpdate> subscriber) {
                    subscriber.onNext(new Gson().fromJson(PrefUtils.getAppUpdateData(getApplicationContext()), AppUpdate.class));
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .delay(500L, TimeUnit.MILLISECONDS)
                    .subscribe(new Subscriber<AppUpdate>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(AppUpdate appUpdate) {
                            handleAppUpdate(appUpdate);
                        }

                        public void handleAppUpdate(AppUpdate appUpdate) {
                            if (appUpdate != null) {
                                showAppUpdateDialog(appUpdate);
                            }
                        }
                    });
        }


        /* Slider form experiment
        ExpID : 5
        ExpName : ANDROID_SLIDER_FORM_V1 (remote config key request_create_screen --> "slider"/default)
        VariationName : Variant 1-On (slider), Variant 0-Control (otherwise)
        IntegrationName : firebase
        IntegrationVersion : 10.2.1*/
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // Each block below reads one remote-config value, maps it to a variant name, and calls
        // expViewed, whose TrackEvent annotation sends the "Experiment Viewed" event.
        String sliderFormAbExp = remoteConfig.getString("request_create_screen");
        String sliderFormAbExpVariationName = "slider".equals(sliderFormAbExp) ? "Variant 1-On" : "Variant 0-Control";
        expViewed(TrackableHashMap.buildUpon()
                .expId(5)
                .expName("ANDROID_SLIDER_FORM_V1")
                .variationName(sliderFormAbExpVariationName)
                .integrationName("firebase")
                .integrationVersion("10.2.1")
        );

        //EXP_COACH_MARK_LEAD_BUTTON_V1
        String leadButtonVariation = remoteConfig.getBoolean("lead_btn_coach_mark") ? "Variant 1-On" : "Variant 0-Control";
        expViewed(TrackableHashMap.buildUpon()
                .expId(9)
                .expName("EXP_COACH_MARK_LEAD_BUTTON_V1")
                .variationName(leadButtonVariation)
                .integrationName("firebase")
                .integrationVersion("10.2.1")
        );

        // Experiment for new form cta
        FirebaseExpData firebaseExpData = FirebaseExpData.withQuoteDefault(new Gson().fromJson(remoteConfig.getString("form1_cta_msg_v2"), FirebaseExpData.class));
        expViewed(TrackableHashMap.buildUpon()
                .expId(11)
                .expName("EXP_FORM1_CTA_V2")
                .variationName(firebaseExpData.variationName)
                .integrationName("firebase")
                .integrationVersion("10.2.1")
        );

        String fabExpVariation = fabIconEnabled ? "Variant 1-On" : "Variant 0-Control";
        expViewed(TrackableHashMap.buildUpon()
                .expId(12)
                .expName("EXP_FAB_ICON")
                .variationName(fabExpVariation)
                .integrationName("firebase")
                .integrationVersion("10.2.1")
        );

        // A value of "grid" is logged as Variant 1-On and any other value as control. The exact
        // value "default" logs nothing: for example "list" logs control, while "default" skips the
        // event.
        destinationListVariant = remoteConfig.getString("destination_list_exp");
        String varName = "Variant 0-Control";
        if ("grid".equals(destinationListVariant)) {
            varName = "Variant 1-On";
        }
        if (!"default".equals(destinationListVariant)) {
            expViewed(TrackableHashMap.buildUpon()
                    .expId(15)
                    .expName("EXP_DESTINATION_PAGE_V1")
                    .variationName(varName)
                    .integrationName("firebase")
                    .integrationVersion("10.2.1")
            );
        }

        // Logged only when the key has a non-empty value; "web_view" is the only value that maps
        // to Variant 1-On.
        String paymentWebViewValue = remoteConfig.getString("payment_web_view");
        varName = "Variant 0-Control";
        if ("web_view".equals(paymentWebViewValue)) {
            varName = "Variant 1-On";
        }
        if (!TextUtils.isEmpty(paymentWebViewValue)) {
            expViewed(TrackableHashMap.buildUpon()
                    .expId(17)
                    .expName("EXP_ANDROID_PAYMENT_WEB_VIEW")
                    .variationName(varName)
                    .integrationName("firebase")
                    .integrationVersion("10.2.1")
            );
        }
        // The mapping is inverted compared with the other flags: showing Google login (true) is
        // the control.
        showGooglePlus = remoteConfig.getBoolean("show_google_plus");
        varName = showGooglePlus ? "Variant 0-Control" : "Variant 1-On";
        expViewed(TrackableHashMap.buildUpon()
                .expId(20)
                .expName("EXP_GOOGLE_LOGIN_VISIBILITY")
                .variationName(varName)
                .integrationName("firebase")
                .integrationVersion("10.2.1")
        );

        // If parsing fails, a built-in JSON is substituted, so noResultCta is then an object with
        // the hidden-CTA control data. An empty remote string skips the exposure below.
        String noResult = remoteConfig.getString("no_result_cta");
        try {
            noResultCta = new Gson().fromJson(noResult, DefaultResultViewModel.class);
        } catch (Exception e) {
            // on json parsing exception in no result cta response,default json is put.
            noResult = "{\"experiment_name\":\"EXP_NORESULT_CTA\",\"variation_name\":\"Variant 0-Control\",\"data\":[{\"screen_name\":\"search\",\"to_show\":false,\"cust_care_num\":\"5550000000\"},{\"screen_name\":\"destination\",\"to_show\":false,\"cust_care_num\":\"5550000000\"},{\"screen_name\":\"package\",\"to_show\":false,\"cust_care_num\":\"5550000000\"},{\"screen_name\":\"pdp\",\"to_show\":false,\"cust_care_num\":\"5550000000\"}]}";
            noResultCta = new Gson().fromJson(noResult, DefaultResultViewModel.class);
        }

        if (!TextUtils.isEmpty(noResult)) {
            expViewed(TrackableHashMap.buildUpon()
                    .expId(21)
                    .expName(noResultCta.experimentName)
                    .variationName(noResultCta.variationName)
                    .integrationName("firebase")
                    .integrationVersion("10.2.1")
            );
        }
        // tracking of v2l exp
        if (ctaConfig != null) {
            expViewed(TrackableHashMap.buildUpon()
                    .expId(23)
                    .expName(ctaConfig.experimentName)
                    .variationName(ctaConfig.variationName)
                    .integrationName("firebase")
                    .integrationVersion("10.2.1")
            );
            // bottomCta comes from the asset-based experiment config, so it stays unset when the
            // asset could not be read.
            bottomCta = ctaConfig.bottomCta;
        }
        // Initialises the indicator for tab 0, which the pager shows first.
        updateTabIndicator(tabIndicator, 0);



        // qdp faq exp
        String jsonFaqExp = remoteConfig.getString("qdp_faq_exp");
        try {
            quoteDetailConfig = new Gson().fromJson(jsonFaqExp, FaqExpModel.class);
        } catch (Exception e) {
            jsonFaqExp = "";
            quoteDetailConfig = new Gson().fromJson(jsonFaqExp, FaqExpModel.class);

        }

        if (!jsonFaqExp.isEmpty()) {
            expViewed(TrackableHashMap.buildUpon()
                    .expId(26)
                    .expName(quoteDetailConfig.experimentName)
                    .variationName(quoteDetailConfig.variationName)
                    .integrationName("firebase")
                    .integrationVersion("10.2.1")
            );
        }
        // Feature flag: horizontal carousel in QDP

        horizontalCarouselEnabled = remoteConfig.getBoolean("horizontal_carousel_qdp");
        // Exposure is logged only when the flag is on, so the variation sent here is always
        // "Variant 1-On".
        if (horizontalCarouselEnabled) {
            expViewed(TrackableHashMap.buildUpon()
                    .expId(27)
                    .expName("EXP_HORIZONTAL_CAROUSEL")
                    .variationName(horizontalCarouselEnabled ? "Variant 1-On" : "Variant 0-Control")
                    .integrationName("firebase")
                    .integrationVersion("10.2.1")
            );
        }

        // Publishes this instance through the inherited static field as the last step, once the
        // pager and the experiment fields are ready.
        activeHome = this;

    }


    // Called once per experiment from onCreate, and from fragments through onExpViewed; the
    // TrackableHashMap built by the caller is the event object.
    @TrackEvent(name = "Experiment Viewed", priority = 100)
    public void expViewed(@EventObject TrackableHashMap trackableHashMap) {
        // The event itself is sent by the TrackEvent advice
    }


    // Only dismisses and forgets the offer snackbar; onPageSelected calls it on every tab change.
    public void startGoogleSignInIntent() {
        if (offerSnackbar != null) {
            offerSnackbar.dismiss();
            offerSnackbar = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Routes the new intent the same way as the launch intent in onCreate; the activity's own
        // stored intent is not replaced here.
        handleIntent(intent);
    }

    // Two paths. Intents already marked by the link router carry is_deep_link_flag, and are turned
    // into tab 2 with a sub page. Any other intent is checked for Facebook links, deferred app
    // links and VIEW data before it falls back to plain tab selection.
    private void handleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null && extras.containsKey("is_deep_link_flag")) {
            // This is intent for home pager
            if (TravellerContract.LOCAL_EVENTS.matches(intent)) {
                LogUtils.debug(TAG, "Handling internal deep link for During holiday");
                intent.putExtra("sub_index", 1);
            } else if (intent.getExtras().containsKey("trip_path")) {
                LogUtils.debug(TAG, "Handling internal deep link on landing page");
                // Takes the numeric prefix of the path: "1234-goa-trip" splits into "1234", which
                // gives trip_id 1234. Only positive ids are stored.
                int tripId = Convert.parseInt(intent.getExtras().getString("trip_path").split("-")[0]);
                if (tripId > 0) intent.putExtra("trip_id", tripId);
                intent.putExtra("sub_index", 0);
            }

            intent.putExtra("selected_index", 2);
            intent.putExtra("is_deep_link_flag", true);

            selectTabFromIntent(intent);
        } else {
            // Reset before the checks below, so a link found by any of them marks this intent as
            // handled.
            deepLinkHandled = false;
            facebookLink = AppLinks.getTargetUrlFromInboundIntent(this, getIntent());
            if (facebookLink != null) {
                LogUtils.debug("DEEP LINK", "Facebook deep link " + facebookLink);
                facebookLink = facebookLink.buildUpon().appendQueryParameter("isDeffered", Boolean.toString(false)).build();
                dispatchDeepLink(facebookLink);
                deepLinkHandled = true;
            }

            // The fetch is asynchronous, so this callback may run after the branches below. It
            // dispatches only when no direct Facebook link was found, and marks the link as
            // deferred with source facebook.
            AppLinkData.fetchDeferredAppLinkData(this, new AppLinkData.CompletionHandler() {
                @Override
                public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                    //process applink data
                    if (facebookLink == null && appLinkData != null && appLinkData.getTargetUri() != null) {
                        LogUtils.debug("DEEP LINK", "Facebook deferred deep link " + appLinkData.getTargetUri());
                        Uri uri = appLinkData.getTargetUri().buildUpon().appendQueryParameter("isDeffered", Boolean.toString(true)).appendQueryParameter("source", "facebook").build();
                        dispatchDeepLink(uri);
                        deepLinkHandled = true;
                    }
                }
            });

            // A VIEW intent with data is dispatched as a link instead of a tab selection; a
            // Facebook link found above takes precedence.
            if ("android.intent.action.VIEW".equals(intent.getAction()) && facebookLink == null && intent.getData() != null) {
                dispatchDeepLink(intent.getData().buildUpon().appendQueryParameter("isDeffered", Boolean.toString(false)).build());
                deepLinkHandled = true;
            } else {
                selectTabFromIntent(intent);
            }
        }


    }

    // Puts the link on the activity's launch intent, because DeepLinkDispatcher.dispatch(this) and
    // ContentResolverView work from the activity. Null or empty URIs are ignored.
    // Push-notification launches (extra wzrk_pn) get an event_origin_uri query parameter.
    protected void dispatchDeepLink(Uri uri) {
        if (uri == null || TextUtils.isEmpty(uri.toString())) return;
        Intent intent = getIntent();
        if (getCurrentIntent().hasExtra("wzrk_pn")) {
            Bundle extras = getCurrentIntent().getExtras();
            uri = uri.buildUpon().appendQueryParameter("event_origin_uri", Autils.pushNotificationOrigin(extras)).build();
        }
        intent.setData(uri);
        intent.setAction("android.intent.action.VIEW");
        // While the intro holds links, only the latest URI is kept; a second held link overwrites
        // the first.
        if (deepLinkHeld) {
            pendingUri = uri;
            LogUtils.debug(TAG, "Link hold " + uri);
        } else {
            // Content URIs cannot be routed directly. They are shown in a ContentResolverView,
            // which reports back through onLinkResolved or onResolutionFailed.
            if (!ContentResolverView.isContentUri(uri)) {
                LogUtils.debug(TAG, "Link dispatched " + uri);
                new DeepLinkDispatcher(new LinkRouter()).dispatch(this);
            } else {
                LogUtils.debug(TAG, "Link to be resolved after login " + uri);
                // The content root's own LayoutParams object is set to MATCH_PARENT and reused for
                // the added view, so the resolver covers the whole content area.
                ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
                ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                rootView.addView(ContentResolverView.create(this, uri), layoutParams);
            }

            // After dispatch the launch intent is turned back into a plain MAIN intent without
            // data or markers, so the same link is not routed again from getIntent().
            intent.setData(null);
            intent.setAction("android.intent.action.MAIN");
            intent.putExtra("is_deep_link_flag", false);
            intent.removeExtra("wzrk_pn");
        }
    }

    private void selectTabFromIntent(final Intent intent) {
        // -1 means "no tab requested". The posted runnable reads its own copy of the index, so
        // each call selects the tab taken from its own intent.
        final int requestedIndex = intent.getIntExtra("selected_index", -1);
        selectedIndex = requestedIndex;
        // Nothing is posted before the adapter is attached; onCreate attaches it before its first
        // call to handleIntent.
        if (viewPager.getAdapter() == null) return;
        // The 200 ms delay gives the pager time to create its fragments, so the getters below can
        // return them.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                // An index of -1 or one past the adapter's count leaves the current page
                // unchanged.
                if (requestedIndex >= 0 && requestedIndex < viewPager.getAdapter().getCount()) {
                    viewPager.setCurrentItem(requestedIndex, true);
                }
                // Tab 2 holds the requested-trip pages: sub_index 0 is the landing page and 1 is
                // the current-trip page.
                if (requestedIndex == 2) {
                    int subIndex = intent.getIntExtra("sub_index", 0);
                    MyRequestedTripFragment requestedListFragment = getMyRequestedTripFragment();
                    if (requestedListFragment != null) {
                        requestedListFragment.selectPage(subIndex);
                    }
                    if (subIndex == 0) {
                        RequestedLandingFragment fragment = getRequestedLandingFragment();
                        if (fragment != null && intent.hasExtra("trip_id")) {
                            // Passes along whether the request came from a link; trip_id is only
                            // present when handleIntent or openRequestedTrip put it there.
                            fragment.loadTripById(intent.getIntExtra("trip_id", -1), intent.getBooleanExtra("is_deep_link_flag", false));
                        }
                        if (intent.getBooleanExtra("isNewAccountCreated", false) && getLoggedInUser() != null) {
                            Snackbar.make(findViewById(R.id.layoutTourGuide), getString(R.string.msg_new_user_created, getLoggedInUser().email), Snackbar.LENGTH_LONG).show();
                        }
                        if (intent.getExtras() != null) {
                            // ARG_SEGMENT_PROP is the analytics map that openRequestedTrip wraps
                            // into the intent; when present it is sent as a Trip Viewed event.
                            Map<String, Object> tripProp = Parcels.unwrap(intent.getExtras().getParcelable("ARG_SEGMENT_PROP"));
                            if (tripProp != null) {
                                trackTripViewed(tripProp);
                            }
                        }
                    } else if (subIndex == 1) {
                        CurrentTripFragment currentTripFragment = getCurrentTripFragment();
                        if (currentTripFragment != null && TravellerContract.LOCAL_EVENTS.matches(intent)) {
                            currentTripFragment.handleDeepLink(intent.getExtras());
                        }
                    }
                }
                // Clears the selection markers on the intent, so a later pass with the same intent
                // does not reopen the tab.
                intent.putExtra("selected_index", -1);
                intent.setData(null);
                intent.setAction("android.intent.action.MAIN");
                intent.putExtra("is_deep_link_flag", false);


            }
        }, 200);
    }

    // Adds lead-funnel fields to the caller's map in place (funnel step 8, label, page and origin)
    // and sends it as a Lead Funnel event.
    private void trackTripViewed(Map<String, Object> tripProp) {
        tripProp.put("funnel_step", 8);
        tripProp.put("label", "Trip Viewed");
        tripProp.put("page_fullname", Autils.pageFullName("Request Landing"));
        tripProp.put("event_origin_uri", Autils.buildEventOriginUri("Request Landing", "", "", ""));
        MAnalytics.create().setSegment(true).setCleverTap(true).trackEvent("Lead Funnel", tripProp);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume follows onCreate, so the hold set for the intro covers only links routed during
        // onCreate. Links that arrive later are dispatched at once, and pendingUri waits for
        // onGetStartedClicked.
        deepLinkHeld = false;
        pauseFlag = false;


    }


    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels the delayed app-update check so the dialog is not shown after the activity
        // stops.
        if (appUpdateSubscription != null) {
            appUpdateSubscription.unsubscribe();
        }
    }


    @Override
    protected void onDestroy() {

        // Both subscriptions do their work off the main thread and deliver to it; unsubscribing
        // keeps their callbacks from touching views after destruction.
        if (locationSubscription != null) {
            locationSubscription.unsubscribe();
        }
        if (floatSubscription != null) {
            floatSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    // Opens the invoice only when the caller asks for it, the quote status is 3 or 4, and an
    // invoice exists; every other case opens quote details.
    @Override
    public void onQuoteAction(RequestedTrip trip, Quote quote, int index, boolean gotoInvoice, String
            eventOrigin, String screenName) {
        if (!gotoInvoice) {
            showQuoteDetailPage(trip, quote, Autils.indexLabel(index), eventOrigin, screenName);
        } else if ((quote.status == 3 || quote.status == 4) && quote.invoice != null) {
            showInvoiceDetail(trip, quote, eventOrigin, screenName);
        } else {
            showQuoteDetailPage(trip, quote, Autils.indexLabel(index), eventOrigin, screenName);

        }
    }

    @TrackEvent(name = "Quote Clicked")
    public void showQuoteDetailPage(@EventObject RequestedTrip trip,
                                    @EventObject Quote quote,
                                    @EventParam(name = "label") String index,
                                    @EventParam(name = "event_origin_uri") String eventOrigin,
                                    @EventParam(name = "page_fullname") String screenName) {
        // A review can be submitted only for a trip that has ended and a quote with status 4.
        boolean canSubmitReview = trip.checkIfTripEnded() && quote.status == 4;
        Intent intent = new Intent(this, QuoteViewActivity.class);
        intent.putExtra("quote_id", String.valueOf(quote.id));
        intent.putExtra("trip_id", String.valueOf(trip.id));
        intent.putExtra("arg_can_submit_review", canSubmitReview);
        // CLEAR_TOP reuses an existing QuoteViewActivity in the task instead of stacking a second
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        openScreen(intent, eventOrigin);
    }

    @Override
    @TrackEvent(name = "Package List Clicked")
    public void onPackageListRedirectClick(Destination destination, String eventOrigin, String screenName) {
        Intent intent;
        // The static app config's newPlpRedirection flag chooses between the two package list
        // screens; both receive the same destination extra.
        if (appConfig.newPlpRedirection) {
            intent = new Intent(this, PackageListReviewModelActivity.class);
        } else {
            intent = new Intent(this, PackageListActivity.class);
        }

        intent.putExtra(DestinationDetailActivity.destinationExtraKey, Parcels.wrap(destination));
        openScreen(intent, eventOrigin);
    }

    @Override
    @TrackEvent(name = "Destination Clicked")
    public void onDestinationClick(@EventObject Destination destination,
                                   @EventParam(name = "event_origin_uri") String eventOrigin,
                                   @EventParam(name = "page_fullname") String screenName) {
        Intent intent = new Intent(this, DestinationDetailActivity.class);
        intent.putExtra(DestinationDetailActivity.destinationExtraKey, Parcels.wrap(destination));
        openScreen(intent, eventOrigin);
    }

    @Override
    public void onBookingClick() {
        // The no-bookings link sends the user to the first tab.
        viewPager.setCurrentItem(0, true);
    }


    // The trip state decides whether the chat coach mark shows on tab 2, so both the mark and the
    // tab tracking are recomputed for the current page.
    @Override
    public void onTripUpdated(final RequestedTrip requestedTrip) {
        if (viewPager != null) {
            updateCoachMark(viewPager.getCurrentItem());
        }
        if (viewPager != null) {
            updateTabState(viewPager.getCurrentItem());

        }
    }


    // Expects the trip's quotes list to hold at least one element; the first quote is handed to
    // dispatchQuoteLanding before the coach mark and tab state are refreshed.
    public void onCurrentTripUpdated(final RequestedTrip requestedTrip) {
        if (requestedTrip.quotes.get(0) != null) {
            dispatchQuoteLanding(requestedTrip, requestedTrip.quotes.get(0), true);
        }

        if (viewPager != null) {
            updateCoachMark(viewPager.getCurrentItem());
        }
        if (viewPager != null) {
            updateTabState(viewPager.getCurrentItem());

        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }


    // Each tab change dismisses the offer snackbar, updates the coach mark and tab tracking, and
    // increments the application's openCount.
    @Override
    public void onPageSelected(int position) {

        startGoogleSignInIntent();
        updateCoachMark(position);
        updateTabState(position);
        // For tab 2, updateTabState has already set the indicator: to 2 for a guest user, or
        // hidden with -1 otherwise.
        if (position != 2) {
            updateTabIndicator(tabIndicator, position);
        }
        if (position == 3) {
            // Opening tab 3 resets the stored notification count to zero.
            PrefUtils.saveInt(this, "key_notif_count", 0);
        }
        if (TravellerApplication.getInstance() != null) {
            TravellerApplication.getInstance().openCount++;
        }

    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }

    // Replaces the whole content root with the intro. For example, the first-run call
    // showHowItWorks(false, null) passes true to newInstance and adds no back stack entry. A user
    // request (after true) passes false and adds an entry, so the back button returns to the tabs.
    public void showHowItWorks(boolean after, String eventOrigin) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().replace(android.R.id.content, HowItWorksFragment.newInstance(!after, eventOrigin), HOWITWORKS_TAG);
        if (after) {
            transaction.addToBackStack(HOWITWORKS_TAG);
        }
        transaction.commit();
    }

    private HowItWorksFragment findHowItWorksFragment() {
        return (HowItWorksFragment) getSupportFragmentManager().findFragmentByTag(HOWITWORKS_TAG);
    }

    // Shows or hides the sign-in overlay on the intro fragment; nothing happens when the intro is
    // not present.
    private void setSigningIn(boolean on) {
        HowItWorksFragment fragment = findHowItWorksFragment();
        if (fragment != null) {
            fragment.setOverlayVisible(on);
        }
    }

    @Override
    protected void onGoogleAccount(GoogleSignInAccount account) {
        LogUtils.debug(TAG, "Google login successfull");
        super.onGoogleAccount(account);
    }

    @Override
    protected LoginRequest startGoogleLogin(GoogleUser account) {
        // Covers the intro with the overlay while the request runs, and records the source for the
        // response handlers.
        setSigningIn(true);
        loginSource = "SOURCE_GOOGLE";
        return new LoginRequest(account);
    }

    @Override
    protected void onLoginResponse(LoginAPIResponse response) {
        LogUtils.debug(TAG, "onRequestSuccess");
        HowItWorksFragment fragment = findHowItWorksFragment();


        // Success needs a successful response with a user and a current user in SessionStore.
        // Otherwise the overlay is hidden and stored credentials are cleared through
        // PrefUtils.logout.
        if (response != null && response.success && response.user != null && SessionStore.getInstance().getCurrentUser() != null) {
            response.user.loginSource = loginSource;
            onLoginSuccess(response.user);
            if (fragment != null) {
                fragment.finishIntro();
            }
        } else {


            if (fragment != null) {
                fragment.hideOverlay();
            }
            PrefUtils.logout(getApplicationContext());

        }

        // Runs on both success and failure, reporting the login attempt with the HowItWorks page
        // as origin.
        onUserLogin(Autils.buildEventOriginUri(Autils.pageFullName("HowItWorks Page"), "", "", ""), Autils.pageFullName("HowItWorks Page"), loginSource);

    }

    // Sends a Login Form Failed event to Segment with the origin, page, message and login source.
    private void trackLoginFailed(String eventOriginUri, String pageName, String message, String source) {
        HashMap<String, Object> props = new HashMap<>(4);
        props.put("event_origin_uri", eventOriginUri);
        props.put("page_fullname", pageName);
        props.put("failure_message", message);
        props.put("login_source", source);

        MAnalytics.create().setSegment(true).trackEvent("Login Form Failed", props);
    }

    @Override
    protected void onLoginError(ApiError error) {
        LogUtils.debug(TAG, "Login error " + error.getMessage() + " cause " + error.getCause());
        setSigningIn(false);
        PrefUtils.logout(getApplicationContext());
        APIResponse errorResponse = NetworkUtils.buildErrorResponse(getAppContext(), error, false);
        String msg = "";
        // HTTP 401 and other HTTP codes show the server's message; 422 shows a local string. For
        // non-HTTP errors msg stays empty, so the failure event carries an empty message.
        if (error.getKind().equals(ApiError.ErrorKind.HTTP)) {
            if (errorResponse.httpCode == 401 /*HTTP_UNAUTHORIZED*/) {
                msg = errorResponse.error;
                showAlertDialog(errorResponse.error);
            } else if (errorResponse.httpCode == 422) {
                showAlertDialog(getString(R.string.msg_unprocessible_request));
                msg = getString(R.string.msg_unprocessible_request);
            } else {
                showAlertDialog(errorResponse.error);
                msg = errorResponse.error;
            }

        } else {
            showAlertDialog(errorResponse.error);
        }

        trackLoginFailed(Autils.buildEventOriginUri(Autils.pageFullName("HowItWorks Page"), "", "", ""),
                Autils.pageFullName("HowItWorks Page"),
                msg, loginSource);
    }

    @Override
    protected void setLoading(boolean isLoading) {
        // Loading state from the base class is shown as the intro overlay.
        setSigningIn(isLoading);
    }

    @Override
    protected void onGoogleSignInError() {
        LogUtils.debug(TAG, "Google  log out done");

    }

    @Override
    protected void handleFacebookResult(LoginResult result) {
        super.handleFacebookResult(result);
    }

    @Override
    protected LoginRequest startFacebookLogin(FBUser account) {
        setSigningIn(true);
        loginSource = "SOURCE_FACEBOOK";
        return new LoginRequest(account);
    }

    @Override
    protected void onError(String message) {
        if (message != null)
            showAlertDialog(message);
    }

    @Override
    protected void onFacebookNoEmail() {
        showEmailAlertDialog();
    }

    @Override
    protected void onFacebookCancel() {

    }

    @Override
    protected void onFacebookError(FacebookException e) {

    }

    @Override
    public void onSignInRequested() {
        // The intro's sign-in action starts Facebook login.
        loginWithFacebook();
    }

    @Override
    public void onSkipClicked() {
        // The intro's skip action starts Google sign-in.
        startGoogleSignIn();
    }

    @Override
    public void onGetStartedClicked() {
        HowItWorksFragment fragment = findHowItWorksFragment();
        if (fragment != null) {
            // commitAllowingStateLoss lets the intro be removed even after the activity state has
            // been saved.
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        // Releases the hold and starts the permission flow that onCreate deferred, then routes the
        // link parked during the intro.
        deepLinkHeld = false;
        requestLocationPermission();
        if (pendingUri != null) {
            dispatchDeepLink(pendingUri);
            pendingUri = null;
        }
    }

    // Decides off the main thread what to ask for. Index 0 is true while the location_save count
    // is 0. Index 1 is true while the number-read count is 0, the read_phone_number flag is on,
    // and the SIM reports a country code. The result is handled on the main thread.
    private void requestLocationPermission() {
        locationSubscription = Observable.create(new Observable.OnSubscribe<Boolean[]>() {
            @Override
            public void call(Subscriber<? super Boolean[]> subscriber) {
                boolean locationPending = PrefUtils.getCount(HomeActivity.this, "location_save") == 0;
                boolean smsReadPending = PrefUtils.getCount(HomeActivity.this, "key_feature_number_read") == 0;
                boolean featureNumberEnabled = FirebaseRemoteConfig.getInstance().getBoolean("read_phone_number");
                subscriber.onNext(new Boolean[]{locationPending, smsReadPending && featureNumberEnabled && UtilFunctions.hasSimCountryCode(HomeActivity.this)});
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean[]>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Boolean[] booleans) {
                        handlePermissionStatus(booleans);
                    }

                    public void handlePermissionStatus(Boolean[] result) {
                        // Stored so that onButtonClicked and onSaveInstanceState see the decision.
                        smsReadPending = result[1];
                        if (result[0] || result[1]) {
                            // Before Android M permissions are granted at install, so only the
                            // location fetch runs and no dialog is shown.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                if (result[0]) {
                                    requestLocationUpdates();
                                }
                            } else {
                                // From M on, a non-cancellable explanation dialog with id
                                // "permission" comes first; onButtonClicked handles its buttons.
                                Bundle bundle = new Bundle();
                                bundle.putString("arg_message", getString(R.string.msg_permission_request));
                                bundle.putString("arg_positive_button", getString(R.string.btn_grant_permission));
                                bundle.putString("arg_negative_button", getString(R.string.kiss_no));
                                bundle.putBoolean("arg_cancellable", false);
                                bundle.putString("arg_id", "permission");
                                AlertDialogFragment fragment = AlertDialogFragment.newInstance(bundle);
                                showDialogFragment(fragment, "permission");


                            }
                        }
                    }
                });
    }


    // Back presses are consumed in order: base class handling, the open popup, the fragment back
    // stack, a visible tooltip, then the double-press exit guard.
    @Override
    public boolean handleBackPressed() {
        boolean handled = super.handleBackPressed();
        if (!handled) {
            // check if we need to dismiss popup
            if (popupFragmentTag != null) {
                removePopupFragment(popupFragmentTag);
                return true;
            }
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                return true;
            }

            if (Tooltip.remove(this, 2131296994)) {
                return true;
            }

            // The first press shows a hint and is consumed. A second press within 5 seconds gets
            // past this check and returns the base class result of false.
            if (backPressCount == 0) {
                Snackbar.make(findViewById(R.id.layoutTourGuide), "Press back once more to exit the app", Snackbar.LENGTH_SHORT).show();
                backPressCount = 1;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressCount = 0;
                    }
                }, 5000);
                return true;
            }
        }
        return handled;
    }


    // Puts the chat fragment into the popup container under the given tag and records the tag for
    // closing. The agent name falls back from full name to display name. fullDisplay removes the
    // horizontal page padding.
    public void showAgentChat(AgentChatFragment agentChatFragment, Quote quote, String tag, boolean fullDisplay) {
        popupFragmentTag = tag;

        Bundle args = agentChatFragment.getArguments();
        if (args == null) {
            args = new Bundle();
            agentChatFragment.setArguments(args);
        }
        String agentName = UtilFunctions.getFullName(quote.user);
        if (TextUtils.isEmpty(agentName)) {
            agentName = UtilFunctions.getDisplayName(quote.user);
        }
        args.putString("user_name", agentName);
        getSupportFragmentManager().beginTransaction().replace(R.id.showPopupFragment, agentChatFragment, tag).commit();
        // adjust padding
        if (fullDisplay) {
            popupContentContainer.setPadding(0, 0, 0, 0);
        } else {
            int hp = getResources().getDimensionPixelSize(R.dimen.page_horizontal_padding);
            popupContentContainer.setPadding(hp, 0, hp, 0);
        }

        // The container becomes clickable and focusable so taps outside the chat reach onClick and
        // close the popup.
        togglePopup(popupContainer, agentChatFragment);
        popupContainer.setOnClickListener(this);
        popupContainer.setClickable(true);
        popupContainer.setFocusable(true);
    }

    // Wires the popup, coach mark and bottom buttons to onClick, and hides the coach mark without
    // removing its space.
    private void setupPopupViews() {
        findViewById(R.id.popupStart).setVisibility(View.VISIBLE);
        popupContainer = (RelativeLayout) findViewById(R.id.popupStart);
        popupContentContainer = (LinearLayout) findViewById(R.id.showPopupFragment);
        popupContentContainer.setOnClickListener(this);

        coachMarkView = findViewById(R.id.coach_mark);
        coachMarkView.setVisibility(View.INVISIBLE);
        coachMarkView.setOnClickListener(this);
        callButton.setOnClickListener(this);
        planButton.setOnClickListener(this);
        // have to wait to get adjusted y position
        popupContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) popupContentContainer.getLayoutParams();
                lp.topMargin = coachMarkView.getHeight();
                popupContentContainer.setLayoutParams(lp);
                removeLayoutListener(popupContainer, this);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The coach mark closes an open popup; otherwise it opens the chat for the quote held
            // by its parent ChatHeadLayout.
            case R.id.coach_mark:
                if (popupFragmentTag != null) {
                    removePopupFragment(popupFragmentTag);
                } else {
                    ChatHeadLayout chatHeadLayout = (ChatHeadLayout) v.getParent();
                    if (chatHeadLayout.getQuote() != null) {
                        openChatWindow(chatHeadLayout.getTrip(), chatHeadLayout.getQuote(), Autils.buildEventOriginUri(Autils.pageFullName("During Trip Page"), "", Autils.joinWithSlash("Quote", chatHeadLayout.getQuote().id), ""), getEventOrigin(), chatWebViewUrl);
                    }
                }
                break;
            case R.id.popupStart:
                if (popupFragmentTag != null) {
                    removePopupFragment(popupFragmentTag);
                }
                break;
            case R.id.btn_plan_holiday:
                trackButtonClick("Home Bottom", "PLAN MY HOLIDAYS");
                break;

            case R.id.tv_call_trip_designer:
                // Tracks the call, then dials the customer care number from the first no-result
                // CTA entry whose screen name is "home". With no such entry nothing is dialed, and
                // any exception shows a missing-number toast.
                onCallInitiated(Autils.buildEventOriginUri(getEventOrigin(), "", "", getResources().getString(R.string.tv_call_trip_designer)), getEventOrigin());
                try {
                    if (noResultCta != null && noResultCta.data != null) {
                        for (DefaultResultViewModel.DefaultResultModel item : noResultCta.data) {
                            if ("home".equalsIgnoreCase(item.screenName)) {
                                Intent callIntent = new Intent(Intent.ACTION_DIAL);   // Calling customer care number for home screen.
                                callIntent.setData(Uri.parse("tel:" + item.custCareNum));
                                startActivity(callIntent);
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(HomeActivity.this, R.string.contact_number_missing, Toast.LENGTH_SHORT).show();
                }
            default:
                break;
        }
    }

    // With chat enabled, a single AgentChatFragment is created on first use and kept in a field,
    // so later taps reopen the same instance with its original arguments. Otherwise the chat opens
    // in a web view.
    @TrackEvent(name = "Quote Comment Clicked")
    private void openChatWindow(@EventObject RequestedTrip trip,
                                @EventObject Quote quote,
                                @EventParam(name = "event_origin_uri") String eventOrigin,
                                @EventParam(name = "page_fullname") String screenName,
                                String url) {
        if (chatEnabled) {
            if (agentChatFragment == null) {
                Bundle bundle = new Bundle();
                bundle.putInt("trip_id", trip.id);
                bundle.putParcelable("requested_trip", Parcels.wrap(trip));
                bundle.putParcelable("quote", Parcels.wrap(quote));
                bundle.putBoolean("arg_agent_online", agentOnline);
                bundle.putString("e_screen_name", Autils.pageFullName("During Trip Page"));
                bundle.putString("e_origin_uri", eventOrigin);
                agentChatFragment = AgentChatFragment.newInstance(bundle);
            }
            showAgentChat(agentChatFragment, quote, "AgentChatFragment", true);
        } else {
            openChatWebView(url, quote.id, trip.id, quote.user.id);
        }
    }

    // togglePopup runs only if a fragment with the tag exists, but the tag and the container's
    // click handling are cleared in every case.
    public void removePopupFragment(String tag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            togglePopup(popupContainer, fragment);
        }
        popupFragmentTag = null;
        popupContainer.setClickable(false);
        popupContainer.setFocusable(false);
    }

    // The coach mark shows only on tab 2 with the requested-trip fragment on its page 1 and a
    // current-trip fragment that wants the chat head. It is hidden with INVISIBLE, which keeps the
    // height that setupPopupViews uses for the popup margin.
    public void updateCoachMark(int position) {
        if (position == 2 && coachMarkView != null && pagerAdapter.getRequestedTripFragment() != null && pagerAdapter.getRequestedTripFragment().getCurrentPosition() == 1 && getCurrentTripFragment() != null && getCurrentTripFragment().shouldShowChatHead()) {
            coachMarkView.setVisibility(View.VISIBLE);
        } else if (coachMarkView != null) {
            coachMarkView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onRequestedTripsRefresh() {
        // A refresh of the requested trips can change whether the chat head applies, so the tab 2
        // rule is reapplied.
        updateCoachMark(2);
        if (TravellerApplication.getInstance() != null) {
            TravellerApplication.getInstance().openCount++;
        }
    }

    // Tab 0 records a home page view. Tab 2 with a guest user records a requests view and shows
    // its indicator. Every other tab dismisses the popup and hides the indicator.
    public void updateTabState(int position) {
        if (position == 0) {
            trackPageView("Home Page", null, Autils.pageFullName("Home Page"));
        } else {
            MyRequestedTripFragment requestedListFragment = getMyRequestedTripFragment();
            if (position == 2 && requestedListFragment != null && requestedListFragment.isGuestUser()) {
                trackPageView("requests_tab", null, Autils.pageFullName("Request Landing"));
                updateTabIndicator(tabIndicator, position);
            } else {
                dismissPopup();
                updateTabIndicator(tabIndicator, -1);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both overloads save the same two values, which onCreate restores.
        outState.putString("PopupFragmentTag", popupFragmentTag);
        outState.putBoolean("withSmsRead", smsReadPending);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putString("PopupFragmentTag", popupFragmentTag);
        outState.putBoolean("withSmsRead", smsReadPending);
    }


    @Override
    public void onQuoteRemovalRequested(RequestedTrip requestedTrip) {
        // Opens ViewActivity with fragment type 3 and the wrapped trip.
        Intent intent = new Intent(this, ViewActivity.class);
        intent.putExtra("fragment_type", 3);
        intent.putExtra("requested_trip_obj", Parcels.wrap(requestedTrip));
        startActivity(intent);
    }

    // The three getters return null until the pager has created the requested-trip fragment;
    // callers check for null.
    public CurrentTripFragment getCurrentTripFragment() {
        return (viewPager != null && pagerAdapter.getRequestedTripFragment() != null) ? pagerAdapter.getRequestedTripFragment().getTripFragment() : null;
    }

    public MyRequestedTripFragment getMyRequestedTripFragment() {
        return (viewPager != null && pagerAdapter.getRequestedTripFragment() != null) ? pagerAdapter.getRequestedTripFragment() : null;
    }

    public RequestedLandingFragment getRequestedLandingFragment() {
        return (viewPager != null && pagerAdapter.getRequestedTripFragment() != null) ? pagerAdapter.getRequestedTripFragment().getLandingFragment() : null;
    }


    // trip_id goes out as an int here, while showQuoteDetailPage sends it as a String.
    @TrackEvent(name = "Invoice Clicked")
    public void showInvoiceDetail(@EventObject RequestedTrip trip,
                                  @EventObject Quote quote,
                                  @EventParam(name = "event_origin_uri") String eventOrigin,
                                  @EventParam(name = "page_fullname") String screenName) {
        Intent intent = new Intent(this, InvoiceActivity.class);
        intent.putExtra("trip_id", trip.id);
        intent.putExtra("invoice_id", String.valueOf(quote.invoice.id));
        openScreen(intent, eventOrigin);
    }

    // The update must be available, and the compareVersions result for the built-in version string
    // against newAppVersion must be -1 or lower. A forced update shows on every check; an optional
    // one shows while dialogShownCount is 0 or less, so only once. The count is incremented and
    // saved before showing.
    private void showAppUpdateDialog(AppUpdate appUpdate) {
        if (appUpdate.isUpdateAvailable && UtilFunctions.compareVersions("3.11.24", appUpdate.newAppVersion) <= -1 && (appUpdate.isForceUpdate || appUpdate.dialogShownCount <= 0)) {
            appUpdate.dialogShownCount++;
            PrefUtils.saveAppUpdateData(this, new Gson().toJson(appUpdate));
            Bundle args = new Bundle();
            args.putString("arg_id", "dialog_app_update");
            args.putString("arg_title", appUpdate.title);
            args.putString("arg_message", appUpdate.message);
            args.putString("arg_positive_button", getString(R.string.lbl_app_update_now));
            args.putBoolean("arg_cancellable", !appUpdate.isForceUpdate);

            if (!appUpdate.isForceUpdate) {
                args.putString("arg_negative_button", getString(android.R.string.cancel));
            }
            args.putBoolean("force_update", appUpdate.isForceUpdate);
            // Removes an AlertDialogFragment already shown under the same tag, such as the
            // endpoint alert, so the update dialog replaces it.
            AlertDialogFragment fragment = (AlertDialogFragment) getSupportFragmentManager().findFragmentByTag(AlertDialogFragment.class.getSimpleName());
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
            AlertDialogFragment appupdateDialog = AlertDialogFragment.newInstance(args);
            if (appUpdate.isForceUpdate) {
                // A forced update cannot be dismissed: there is no negative button and the
                // fragment is not cancelable.
                appupdateDialog.setCancelable(false);
            }
            showDialogFragment(appupdateDialog, AlertDialogFragment.class.getSimpleName());
        }
    }

    @Override
    public boolean onButtonClicked(String id, Bundle args, int which) {
        if ("dialog_app_update".equals(id)) {
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    return false;
                case DialogInterface.BUTTON_POSITIVE:
                    // Opens the store's market URI and falls back to the store's web page when no
                    // app handles it. The force_update flag from the dialog arguments is returned
                    // to the caller.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName()));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException anfe) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName()));
                        startActivity(intent);
                    }
                    return args.getBoolean("force_update", false);
            }
        } else if ("permission".equals(id)) {
            // Both buttons first reset the permission flow in the base class.
            resetPermissionFlow();
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE: {
                    boolean locationPending = PrefUtils.getCount(this, "location_save") == 0;
                    boolean smsReadPending = PrefUtils.getCount(this, "key_feature_number_read") == 0 && this.smsReadPending;
                    String perm[] = null;
                    // Only coarse location is requested, and only while the location_save count is
                    // still 0.
                    if (locationPending) {
                        perm = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};
                    }

                    if (perm != null) {
                        ActivityCompat.requestPermissions(this, perm, REQUEST_PERMISSION);
                    }
                    return false;
                }
                case DialogInterface.BUTTON_NEGATIVE: {
                    // Declining bumps both counters that requestLocationPermission tests against
                    // zero, then marks the prompt as passed.
                    PrefUtils.tryIncrementCount(getApplicationContext(), "location_save", 1);
                    PrefUtils.tryIncrementCount(getApplicationContext(), "key_feature_number_read", 1);
                    markPermissionPrompted();
                    return false;
                }
            }
        }

        return super.onButtonClicked(id, args, which);
    }

    // Records that the permission prompt was answered and lets the base class finish the flow.
    public void markPermissionPrompted() {
        PrefUtils.setPermissionPassed(getAppContext(), true);
        finishPermissionFlow();

    }


    private void saveUserLocation(Location mLastLocation) {
        LogUtils.debug(TAG, "Saving user location in clevertap " + mLastLocation);
        if (mLastLocation != null) {
            // The location is stored and the location_save count bumped only when the analytics
            // manager accepts the update.
            if (AnalyticsManager.getInstance().updateLocation(mLastLocation)) {
                PrefUtils.saveLocation(getApplicationContext(), mLastLocation);
                PrefUtils.tryIncrementCount(getApplicationContext(), "location_save", 1);
            }
        }

    }

    // Needs Play services. If the client is not connected yet, the fetch waits for onConnected
    // through locationFetchPending. A last known location is used directly. Otherwise a settings
    // check with a single request is sent to locationCallback.
    private void requestLocationUpdates() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int code = googleApiAvailability.isGooglePlayServicesAvailable(this);
        if (code == ConnectionResult.SUCCESS) {
            if (googleApiClient != null && !googleApiClient.isConnected()) {
                locationFetchPending = true;
                googleApiClient.connect();
            } else {

                Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                if (mLastLocation == null) {
                    locationRequest = LocationRequest.create();
                    locationRequest.setPriority(104);
                    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().setAlwaysShow(true).addLocationRequest(locationRequest);

                    LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build()).setResultCallback(locationCallback);

                } else {
                    LogUtils.info("Location", "onConnected " + mLastLocation);
                    onLocation(mLastLocation);

                }
            }
        } else {
            // When the activity is visible and the error can be resolved, Play services shows its
            // own dialog; in every other case a toast shows the error text.
            if (this.isActivityVisible && googleApiAvailability.isUserResolvableError(code) && googleApiAvailability.showErrorDialogFragment(this, code, REQUEST_ERROR)) {
                return;
            }
            {
                String errorString = GoogleApiAvailability.getInstance().getErrorString(code);
                Toast.makeText(getBaseContext(), errorString, Toast.LENGTH_LONG).show();

            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // A grant starts the location fetch and a denial bumps location_save.
            // markPermissionPrompted runs whatever the result, even with empty arrays.
            case REQUEST_PERMISSION: {
                HashMap<String, Object> permissionStatus = new HashMap<>();
                for (int i = 0; i < permissions.length; i++) {
                    if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permissions[i])) {
                        permissionStatus.put("location_permission", grantResults[i]);
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            requestLocationUpdates();
                        } else {
                            // denied permission from android.
                            PrefUtils.tryIncrementCount(getApplicationContext(), "location_save", 1);
                        }
                    }
                }

                markPermissionPrompted();


            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);

        // Result of the resolution dialog shown by locationCallback. Acceptance starts updates if
        // the client is connected and a request was prepared; refusal bumps location_save.
        if (requestCode == 2332) {
            if (resultCode == RESULT_OK) {
                if (googleApiClient.isConnected()) {
                    if (locationRequest != null) {

                        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, locationListener);
                    }
                }
            } else {
                // user revoked gps using popup.
                PrefUtils.tryIncrementCount(getApplicationContext(), "location_save", 1);
            }
            LogUtils.debug(TAG, "  requestCode " + requestCode + "  responseCode " + resultCode);
        }
        // A successful result for request code 222 opens the requested-trips landing page.
        if (requestCode == 222) {
            if (resultCode == RESULT_OK) {
                openRequestedTrip(0, null);
            }
        }
    }

    // Relaunches this activity with CLEAR_TOP. An existing instance receives it in onNewIntent,
    // and handleIntent sends it to selectTabFromIntent: tab 2, sub page 0, and the given trip id,
    // which is set even when it is 0.
    protected void openRequestedTrip(int tripId, final Map<String, Object> data) {

        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("show_splash", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("selected_index", 2);
        intent.putExtra("sub_index", 0);


        intent.putExtra("trip_id", tripId);
        if (data != null) {
            intent.putExtra("ARG_SEGMENT_PROP", Parcels.wrap(data));
        }
        openScreen(intent, Autils.buildEventOriginUri(getEventOrigin(), "", "", ""));

    }

    @Override
    public void onConnected(Bundle bundle) {
        super.onConnected(bundle);
        // Completes a location fetch that requestLocationUpdates started before the client was
        // connected.
        if (locationFetchPending) {
            requestLocationUpdates();
            locationFetchPending = false;
        }


        // Checked only when no other source has dispatched a link. A Firebase dynamic link found
        // on the launch intent is dispatched as deferred.
        if (!deepLinkHandled)
        // Check for deferred deep link
        {
            FirebaseDynamicLinks.getInstance()
                    .getDynamicLink(getIntent())
                    .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                        @Override
                        public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                            // Get deep link from result (may be null if no link is found)
                            Uri deepLink = null;
                            if (pendingDynamicLinkData == null) {
                                Log.d("DEEP LINK", "getInvitation: no data");
                            } else {
                                deepLink = pendingDynamicLinkData.getLink();
                                LogUtils.debug("DEEP LINK", "Firebase deferred deep link " + deepLink);
                                if (deepLink != null) {
                                    Uri uri = deepLink.buildUpon().appendQueryParameter("isDeffered", Boolean.toString(true)).build();
                                    dispatchDeepLink(uri);
                                    deepLinkHandled = true;
                                }
                                FirebaseAppInvite invite = FirebaseAppInvite.getInvitation(pendingDynamicLinkData);
                                if (null != invite) {
                                    invite.getInvitationId();
                                }
                            }
                        }
                    })
                    .addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.d("DEEP LINK", "getInvitation: no deep link found.");
                        }
                    });
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        super.onConnectionFailed(result);


    }

    // Every location from the base class is offered to saveUserLocation.
    @Override
    protected void onLocation(Location location) {
        super.onLocation(location);
        saveUserLocation(location);


    }

    // Called by ContentResolverView once a content URI has become a routable link. The link is
    // dispatched, and then the permission flow that onCreate may have skipped is started.
    @Override
    public void onLinkResolved(Uri uri) {
        dispatchDeepLink(uri);
        deepLinkHandled = true;
        requestLocationPermission();
    }

    @Override
    public void onResolutionFailed(ApiError error) {
        LogUtils.error(TAG, "Error in resolving deep link");
        APIResponse response = NetworkUtils.buildErrorResponse(this, error, false);
        User user = getLoggedInUser();
        // Status 401 or 406, or no logged-in user, sends the user to login; other failures are
        // only logged.
        if (response.httpCode == 401 || response.httpCode == 406 || user == null) {
            launchLoginOnSessionExpire();
        }
    }

    // The float subscription field guards this, so the automatic tab selection runs at most once
    // per activity.
    @Override
    public void onScreenStarted(String screenKey) {


        if (floatSubscription != null) return;

        floatSubscription = Observable.create(new Observable.OnSubscribe<Float>() {
            @Override
            public void call(Subscriber<? super Float> subscriber) {

                // Encodes the tab and its sub page as tab.sub
                float index = 0;
                // A converted quote selects 2.1 (tab 2, page 1); a stored trip status selects 2.0;
                // otherwise 0 means no change.
                boolean converted = PrefUtils.hasConvertedQuote(getApplicationContext());
                if (converted) {
                    index = 2.1f;
                } else {
                    try {
                        if (PrefUtils.getTripStatus(getApplicationContext()) != null) {
                            index = 2.0f;
                        }
                    } catch (Exception e) {
                        subscriber.onError(e);
                    }
                }
                subscriber.onNext(index);
                subscriber.onCompleted();

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Float>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();

                    }

                    @Override
                    public void onNext(Float selection) {
                        handleSelection(selection);

                    }

                    public void handleSelection(Float selection) {
                        // Splits the encoded value: 2.1 gives tab 2, and 2.1 × 10 − 20 gives
                        // sub-index 1. The pair is written to the current intent and routed like
                        // any tab request.
                        if (selection != 0.0f) {
                            int tab = (int) selection.floatValue();
                            int subTab = (int) (selection * 10 - tab * 10);
                            Intent intent = getCurrentIntent();
                            intent.putExtra("selected_index", tab);
                            intent.putExtra("sub_index", subTab);
                            selectTabFromIntent(intent);
                        }
                    }
                });

    }

    @Override
    protected String getPageUrl() {
        // Uses the production host when the base class returns no URL.
        String baseUrl = super.getPageUrl();
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = "https://holidays.example";
        }
        return baseUrl;
    }

    @Override
    public void onExpViewed(TrackableHashMap trackableHashMap) {
        // Fragments report experiment exposure through ExpViewedInterface; forwarding to expViewed
        // sends it through the same annotated event.
        expViewed(trackableHashMap);
    }

    // The body is empty: the TrackEvent annotation builds the phone_number_submitted event from
    // the four annotated parameters.
    @TrackEvent(name = "phone_number_submitted", priority = 100)
    public void onContactSubmitted(@EventParam(name = "Phone number") String trim,
                                   @EventParam(name = "event_origin_uri") String eventOrigin,
                                   @EventParam(name = "page_fullname") String pageFullname,
                                   @EventParam(name = "category") String category) {

    }

    // A simple tab page that shows the section_number argument as its label and opens login when
    // the no-bookings label is tapped.
    public static class PlaceholderFragment extends BaseFragment implements View.OnClickListener {
        public PlaceholderFragment() {
        }

        public static PlaceholderFragment newInstance(String sectionNumber, String screenName) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putString("section_number", sectionNumber);
            args.putString("e_screen_name", screenName);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_home, container, false);
            TextView textView = (TextView) rootView.findViewById(R.id.section_label);
            Bundle args = getArguments();
            if (args != null) {
                textView.setText(args.getString("section_number"));
            }
            rootView.findViewById(R.id.lbl_no_bookings).setOnClickListener(this);
            return rootView;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.lbl_no_bookings:
                    // The tapped label's text becomes part of the event origin URI, next to this
                    // fragment's screen name.
                    openLoginScreen(Autils.buildEventOriginUri(getScreenName(), "", "", ((TextView) view).getText().toString()), getScreenName());

                    break;
            }

        }

        @TrackEvent(name = "Login Form Clicked")
        private void openLoginScreen(@EventParam(name = "event_origin_uri") String eventOrigin,
                                     @EventParam(name = "page_fullname") String screenName) {
            Intent intent = new Intent(getContext(), LoginActivity.class);
            // CLEAR_TOP reuses a LoginActivity that is already in the task instead of opening a
            // second one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            openScreen(intent, eventOrigin);
        }

    }


}
