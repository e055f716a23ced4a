package com.dallezo.traveller;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.dallezo.traveller.app.TravellerApplication;
import com.dallezo.traveller.model.APIResponse;
import com.dallezo.traveller.model.AppConfig;
import com.dallezo.traveller.model.ChatBotModel;
import com.dallezo.traveller.model.DefaultResultViewModel;
import com.dallezo.traveller.model.Destination;
import com.dallezo.traveller.model.FaqExpModel;
import com.dallezo.traveller.model.Quote;
import com.dallezo.traveller.model.RequestedTrip;
import com.dallezo.traveller.model.User;
import com.dallezo.traveller.model.V2lExpermient;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.FragmentTransactionHelper;
import com.dallezo.traveller.utils.MAnalytics;
import com.dallezo.traveller.utils.NetworkUtils;
import com.dallezo.traveller.utils.PrefUtils;
import com.dallezo.traveller.ui.ReferralDialog;
import com.dallezo.traveller.utils.AnalyticsManager;
import com.dallezo.traveller.utils.UtilFunctions;
import com.dallezo.traveller.view.TTTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.parceler.Parcels;

import unnamed.ApiCallback;
import unnamed.ApiClient;
import unnamed.ApiError;
import unnamed.AppConfigRequest;
import unnamed.RemoteConfig;

/**
 * Base of every screen: the logged-in user and the app config shared by all screens, page names
 * and origins for tracking, the bottom "plan my holidays" bar, and the request manager.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** App-wide settings from the backend; the saved copy until a fetch returns. */
    public static AppConfig appConfig;
    /** Remote-config experiments, read once by the home screen at start. */
    public static V2lExpermient ctaConfig;
    public static DefaultResultViewModel noResultCta;
    public static FaqExpModel quoteDetailConfig;
    public static ChatBotModel chatBotModel;
    public static boolean bottomCta;
    public static boolean fabIconEnabled;
    public static boolean showGooglePlus;
    public static boolean horizontalCarouselEnabled;
    /** Whether the first-run intro already played its entry animation in this process. */
    public static boolean introAnimated;
    public static boolean isAppInForeground;
    public static TripStatus tripStatus = new TripStatus();
    public static BaseActivity activeHome;

    private static BaseActivity activeInstance;
    private static int startedCount;

    /** Set by receivers when a coach mark or popup arrives while the screen cannot show it. */
    public boolean coachMarkPending;
    public boolean popupPending;
    public boolean isActivityVisible;
    public final CoachMarkHelper coachMarkHelper = new CoachMarkHelper();
    private CoachMarkReceiver coachMarkReceiver;
    private PopupReceiver popupReceiver;

    protected Toolbar toolbar;
    /** In-app chat instead of the web chat. */
    protected boolean chatEnabled;
    /** Where the user came from, as the starting screen passed it. */
    protected String eventOriginUri;
    protected String lastPageOriginUri;

    private String pageName;
    private String pageFullName;
    private String leadFormPage;
    private Intent resultIntent;
    private final FragmentTransactionHelper fragmentHelper = new FragmentTransactionHelper();

    /** The leads coach mark: a hint on the "plan my holidays" button, shown once. */
    public class CoachMarkHelper {
        private Snackbar snackbar;

        public boolean isShowing() {
            return snackbar != null && snackbar.isShown();
        }

        void show(String header, String text) {
            snackbar = Snackbar.make(findViewById(android.R.id.content), header + "\n" + text, Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(android.R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snackbar.dismiss();
                }
            });
            snackbar.show();
        }
    }

    /** What the app knows about the user's trips. */
    public static class TripStatus {
        public String status;
        public boolean isConvertedQuote;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (appConfig == null) {
            loadAppConfig();
        }
        tripStatus.status = PrefUtils.getTripStatus(this);
        tripStatus.isConvertedQuote = PrefUtils.hasConvertedQuote(this);
        chatEnabled = RemoteConfig.getInstance().getBoolean("rtms_chat");
        eventOriginUri = getIntent().getStringExtra("e_origin_uri");
        lastPageOriginUri = eventOriginUri;
        coachMarkReceiver = new CoachMarkReceiver(this);
        popupReceiver = new PopupReceiver(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(coachMarkReceiver,
                new IntentFilter("com.dallezo.action.coach_mark_update"));
        LocalBroadcastManager.getInstance(this).registerReceiver(popupReceiver,
                new IntentFilter("com.dallezo.action.show_popup"));
    }

    @Override
    protected void onStart() {
        super.onStart();
        startedCount++;
        isAppInForeground = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        activeInstance = this;
        isActivityVisible = true;
        // What arrived while the screen could not show it is shown now.
        if (popupPending) {
            popupPending = false;
            showPopup();
        }
        if (coachMarkPending && canShowCoachMark()) {
            coachMarkPending = false;
            showCoachMark(getString(R.string.leads_coach_mark_header), getString(R.string.leads_coach_mark_text));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivityVisible = false;
        if (activeInstance == this) {
            activeInstance = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        startedCount--;
        isAppInForeground = startedCount > 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(coachMarkReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(popupReceiver);
        if (activeHome == this) {
            activeHome = null;
        }
    }

    @Override
    public void onBackPressed() {
        if (!handleBackPressed()) {
            super.onBackPressed();
        }
    }

    /** Lets a screen consume Back; true when it did. */
    public boolean handleBackPressed() {
        return false;
    }

    public static boolean isInForeground() {
        return isAppInForeground;
    }

    public static BaseActivity getActiveInstance() {
        return activeInstance;
    }

    public BaseActivity getActivity() {
        return this;
    }

    public Context getContext() {
        return this;
    }

    public Context getActivityContext() {
        return this;
    }

    public Context getAppContext() {
        return getApplicationContext();
    }

    public Intent getCurrentIntent() {
        return getIntent();
    }

    /** Extras a screen hands back to the one that started it. */
    public Intent getResultIntent() {
        if (resultIntent == null) {
            resultIntent = new Intent();
        }
        return resultIntent;
    }

    public FragmentTransactionHelper getFragmentHelper() {
        return fragmentHelper;
    }

    // User and session

    public static User getLoggedInUser() {
        return PrefUtils.getUser(TravellerApplication.getInstance());
    }

    public static User getCurrentUser() {
        return getLoggedInUser();
    }

    public static User getUserSettings() {
        return getLoggedInUser();
    }

    public static void updateCurrentUser(User user) {
        PrefUtils.saveUser(TravellerApplication.getInstance(), user);
    }

    public void saveUser(User user) {
        updateCurrentUser(user);
    }

    /** Saves the user and tells every screen listening for logins. */
    public void onUserLoggedIn(User user) {
        saveUser(user);
        Intent intent = new Intent("com.dallezo.traveler.action.logged_in");
        intent.putExtra("isLoggedIn", true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        onLoginLogout();
    }

    public void onLoginSuccess(User user) {
        onUserLoggedIn(user);
    }

    /** Called after the user logged in or out. */
    public void onLoginLogout() {
    }

    public void setCurrency(String currency) {
        setSelectedCurrency(currency);
    }

    public void setSelectedCurrency(String currency) {
        User user = getLoggedInUser();
        if (user != null) {
            user.selectedCurrency = currency;
            saveUser(user);
        }
    }

    /** The server refused the session: the user is logged out and sent to log in again. */
    public void launchLoginOnSessionExpire() {
        PrefUtils.logout(this);
        ApiClient.getInstance().reset();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.dallezo.traveler.action.logged_in"));
        Toast.makeText(this, R.string.session_expired, Toast.LENGTH_LONG).show();
        startActivity(new Intent(this, LoginActivity.class));
    }

    /** Remembers that the user got in touch with the agent of this quote. */
    public void markAgentContacted(int quoteId) {
        PrefUtils.putBoolean(this, "key_agent_contacted_" + quoteId, true);
    }

    // App config

    /** The saved config, or the defaults before any fetch succeeded. */
    public static void loadAppConfig() {
        appConfig = PrefUtils.getAppConfig(TravellerApplication.getInstance());
        if (appConfig == null) {
            appConfig = new AppConfig();
        }
    }

    public static AppConfig getAppConfig() {
        return appConfig;
    }

    public static ApiClient getConfigProvider() {
        return ApiClient.getInstance();
    }

    public void fetchAppConfig(ApiCallback<AppConfig> callback) {
        getApiClient().execute(new AppConfigRequest(), callback);
    }

    /** Fetches the config, which also says whether the chat head shows on every screen. */
    public void showChatHeadAlways(ApiCallback<AppConfig> callback) {
        fetchAppConfig(callback);
    }

    // Requests

    public static ApiClient getApiService() {
        return ApiClient.getInstance();
    }

    public ApiClient getApiClient() {
        return ApiClient.getInstance();
    }

    public ApiClient getRequestManager() {
        return ApiClient.getInstance();
    }

    public ApiClient getApiManager() {
        return ApiClient.getInstance();
    }

    /** Drops the cached requests of this screen, so the next load asks the server again. */
    public void cancelPendingRequests() {
        ApiClient.getInstance().removeRequest(getClass().getSimpleName());
    }

    public void clearRequests() {
        cancelPendingRequests();
    }

    public String getErrorMessage(ApiError error) {
        return getErrorMessage(error, false, false);
    }

    public String getErrorMessage(ApiError error, boolean showTechnicalErrors, boolean fallbackToGeneric) {
        APIResponse response = NetworkUtils.buildErrorResponse(getApplicationContext(), error, showTechnicalErrors);
        if (fallbackToGeneric && TextUtils.isEmpty(response.error)) {
            return getString(R.string.go_nuts);
        }
        return response.error;
    }

    public String parseErrorMessage(ApiError error, boolean showTechnicalErrors, boolean fallbackToGeneric) {
        return getErrorMessage(error, showTechnicalErrors, fallbackToGeneric);
    }

    /** A 401 logs out; any other error is shown on the screen. */
    public void handleApiError(ApiError error) {
        APIResponse response = NetworkUtils.buildErrorResponse(getApplicationContext(), error, false);
        if (response.httpCode == 401) {
            launchLoginOnSessionExpire();
        } else {
            Snackbar.make(findViewById(android.R.id.content), response.error, Snackbar.LENGTH_LONG).show();
        }
    }

    public void showError(ApiError error) {
        handleApiError(error);
    }

    // Page names and origins

    public String getPageName() {
        if (pageName == null) {
            return getClass().getSimpleName().replace("Activity", "");
        }
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public void setPageTitle(String title) {
        setTitle(title);
    }

    public String getPageFullName() {
        return pageFullName != null ? pageFullName : Autils.pageFullName(getPageName());
    }

    public void setPageFullName(String pageFullName) {
        this.pageFullName = pageFullName;
    }

    public void setScreenName(String pageFullName) {
        setPageFullName(pageFullName);
    }

    public String getScreenName() {
        return getPageFullName();
    }

    public String getScreenName(String pageFullName) {
        return Autils.formatScreenName(pageFullName);
    }

    public String formatScreenName(String name) {
        return Autils.formatScreenName(name);
    }

    public String getEventOrigin() {
        return getPageFullName();
    }

    /** The web address of this page: the link that opened it, if any. */
    protected String getPageUrl() {
        String url = getIntent().getStringExtra(DeepLink.URI);
        return url != null ? url : getIntent().getDataString();
    }

    protected String getDeepLinkUrl() {
        return getPageUrl();
    }

    protected String getFormUrl() {
        return getPageUrl();
    }

    /** Starts a screen and tells it where the user came from. */
    public void startActivityWithOrigin(Intent intent, String originUri) {
        intent.putExtra("e_origin_uri", originUri);
        startActivity(intent);
    }

    public void launchActivity(Intent intent, String originUri) {
        startActivityWithOrigin(intent, originUri);
    }

    public void openScreen(Intent intent, String originUri) {
        startActivityWithOrigin(intent, originUri);
    }

    public void startTrackedActivity(Intent intent, String originUri) {
        startActivityWithOrigin(intent, originUri);
    }

    public void launchForResult(Intent intent, int requestCode, String originUri) {
        intent.putExtra("e_origin_uri", originUri);
        startActivityForResult(intent, requestCode);
    }

    public void startForResult(Intent intent, int requestCode, String originUri) {
        launchForResult(intent, requestCode, originUri);
    }

    // Screen tracking

    public void trackScreen(String screenName, String[] params, String path) {
        if (pageName == null) {
            pageName = screenName;
        }
        Map<String, Object> props = new HashMap<>();
        props.put("screen_name", screenName);
        props.put("page_fullname", getPageFullName());
        props.put("event_origin_uri", eventOriginUri);
        if (params != null) {
            props.put("params", TextUtils.join(Autils.LIST_SEPARATOR, params));
        }
        if (path != null) {
            props.put("path", path);
        }
        MAnalytics.create().setSegment(true).trackEvent("Screen Viewed", props);
    }

    public void trackScreen(String screenName) {
        trackScreen(screenName, null, null);
    }

    public void trackPageView(String screenName, String[] params, String path) {
        trackScreen(screenName, params, path);
    }

    public void logScreenView(String screenName, String[] params, String path) {
        trackScreen(screenName, params, path);
    }

    public void trackScreenView(String screenName) {
        trackScreen(screenName, null, null);
    }

    /** Names the page and counts its view. */
    public void trackPage(String pageFullName) {
        setPageFullName(pageFullName);
        trackScreen(getPageName(), null, pageFullName);
    }

    public void initScreenTracking(String page, String subject, String pageFullName) {
        setPageName(page);
        setPageFullName(pageFullName);
        trackScreen(page, subject == null ? null : new String[]{subject}, pageFullName);
    }

    /** The screen came to the front; previousScreen is the one the user came from. */
    public void sendScreenCall(String page, String previousScreen, String screen, String originUri, String sessionId) {
        Map<String, Object> props = new HashMap<>();
        props.put("page_fullname", page);
        props.put("previous_screen", previousScreen);
        props.put("screen_name", screen);
        props.put("event_origin_uri", originUri);
        props.put("session_id", sessionId);
        MAnalytics.create().setSegment(true).trackEvent("Screen Opened", props);
    }

    public void sendScreenClose(String page, String screen, String originUri, String sessionId) {
        Map<String, Object> props = new HashMap<>();
        props.put("page_fullname", page);
        props.put("screen_name", screen);
        props.put("event_origin_uri", originUri);
        props.put("session_id", sessionId);
        MAnalytics.create().setSegment(true).trackEvent("Screen Closed", props);
    }

    public void trackPageExit() {
        sendScreenClose(getPageFullName(), getScreenName(getPageFullName()),
                Autils.buildEventOriginUri(getPageFullName(), "", "", ""), AnalyticsManager.getSessionId());
    }

    /** On a fresh start, how the screen was reached: a link, a push or the app itself. */
    public void trackLaunchSource() {
        Intent intent = getIntent();
        if (!intent.getBooleanExtra("firstIntent", false)) {
            return;
        }
        String source = intent.getBooleanExtra(DeepLink.IS_DEEP_LINK, false) ? "deep_link"
                : intent.hasExtra("wzrk_pn") ? "push" : "app";
        Map<String, Object> props = new HashMap<>();
        props.put("launch_source", source);
        props.put("page_fullname", getPageFullName());
        props.put("event_origin_uri", eventOriginUri);
        MAnalytics.create().setSegment(true).trackEvent("Screen Launched", props);
    }

    public void onCallInitiated(String originUri, String pageFullName) {
        Map<String, Object> props = new HashMap<>();
        props.put("event_origin_uri", originUri);
        props.put("page_fullname", pageFullName);
        MAnalytics.create().setSegment(true).setCleverTap(true).trackEvent("Call Initiated", props);
    }

    // Dialogs and popups

    /** Shows the progress view in place of the content; either may be null. */
    public void showProgress(boolean show, View content, View progress) {
        if (content != null) {
            content.setVisibility(show ? View.GONE : View.VISIBLE);
        }
        if (progress != null) {
            progress.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** Like showProgress, with the loading view first. */
    public void showLoading(boolean show, View progress, View content) {
        showProgress(show, content, progress);
    }

    public boolean canShowCoachMark() {
        return findViewById(R.id.btn_plan_holiday) != null || findViewById(R.id.planButton) != null;
    }

    public void showCoachMark(String header, String text) {
        PrefUtils.incrementInt(this, "KEY_COACH_MARK_IS_SHOWN");
        coachMarkHelper.show(header, text);
    }

    /** The referral invitation, when the config enables it. */
    public void showPopup() {
        if (appConfig != null && appConfig.isRefererEnabled) {
            showDialogFragment(ReferralDialog.newInstance(), "ReferralDialog");
        }
    }

    public boolean hasShownIntroAnimation() {
        return introAnimated;
    }

    public void showDialogFragment(DialogFragment fragment, String tag) {
        if (getSupportFragmentManager().findFragmentByTag(tag) == null) {
            getSupportFragmentManager().beginTransaction().add(fragment, tag).commitAllowingStateLoss();
        }
    }

    /** Shows the popup container for a fragment being added, or removes a shown fragment. */
    protected void togglePopup(RelativeLayout container, Fragment fragment) {
        if (fragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        } else {
            container.setVisibility(View.VISIBLE);
            container.bringToFront();
        }
    }

    protected void dismissPopup() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.showPopupFragment);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    /** Slides the intro's top and bottom parts in and fades the rest in, once per process. */
    public void animateIntroViews(View skipView, View contentView, View topView, View bottomView) {
        introAnimated = true;
        topView.setTranslationY(-topView.getHeight());
        topView.animate().translationY(0).setDuration(500).start();
        bottomView.setTranslationY(bottomView.getHeight());
        bottomView.animate().translationY(0).setDuration(500).start();
        contentView.setAlpha(0f);
        contentView.animate().alpha(1f).setDuration(500).start();
        skipView.setAlpha(0f);
        skipView.animate().alpha(1f).setStartDelay(500).setDuration(300).start();
    }

    /** Selects the tab indicator at position; -1 selects none. */
    protected void updateTabIndicator(LinearLayout indicator, int position) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            indicator.getChildAt(i).setSelected(i == position);
        }
    }

    // The bottom bar: the helpline and the "plan my holidays" button

    /** The plan button shows unless the page offers its own call to action. */
    protected boolean isDefaultCtaVisible() {
        return shouldShowInlineIntent();
    }

    protected boolean shouldShowInlineIntent() {
        return true;
    }

    public void setupBottomButtons(TTTextView infoView, View separator, TTTextView planButton) {
        String number = appConfig != null && !TextUtils.isEmpty(appConfig.helpLineNumber)
                ? appConfig.helpLineNumber : AppConfig.HELPLINE_NUMBER;
        infoView.setTag(number);
        infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCallInitiated(Autils.buildEventOriginUri(getEventOrigin(), "", "", ((TTTextView) v).getText().toString()), getEventOrigin());
                try {
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + v.getTag())));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(BaseActivity.this, R.string.toast_api_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
        int planVisibility = isDefaultCtaVisible() ? View.VISIBLE : View.GONE;
        planButton.setVisibility(planVisibility);
        separator.setVisibility(planVisibility);
    }

    public void bindCtaViews(TTTextView infoView, View separator, TTTextView planButton) {
        setupBottomButtons(infoView, separator, planButton);
    }

    public void setBottomBarVisibility(LinearLayout bar, int visibility) {
        bar.setVisibility(visibility);
    }

    public void showBottomCta(LinearLayout bar, int visibility) {
        setBottomBarVisibility(bar, visibility);
    }

    public void setupBottomBar(LinearLayout bar, int visibility) {
        setBottomBarVisibility(bar, visibility);
    }

    /** Shows the bar; a style other than 0 raises it over the list it covers. */
    public void addBottomCta(LinearLayout bar, int style) {
        setBottomBarVisibility(bar, View.VISIBLE);
        if (style != 0) {
            bar.bringToFront();
        }
    }

    /** The page the lead form is opened from, for the funnel. */
    public void initLeadForm(String page, String destinationName, String pageFullName) {
        leadFormPage = pageFullName;
    }

    public void initBottomCta(String page, String destinationName, String pageFullName) {
        initLeadForm(page, destinationName, pageFullName);
    }

    public void initInlineCta(String page, String destinationName, String pageFullName) {
        initLeadForm(page, destinationName, pageFullName);
    }

    public void setupPage(String page, String destinationName, String pageFullName) {
        initLeadForm(page, destinationName, pageFullName);
    }

    public void setupPageWithCta(String page, String destinationName, String pageFullName) {
        initLeadForm(page, destinationName, pageFullName);
    }

    /** Opens the trip request form and counts the first step of the lead funnel. */
    public void openLeadForm(String section, String label) {
        String page = leadFormPage != null ? leadFormPage : getPageFullName();
        String originUri = Autils.buildEventOriginUri(page, section, "", label);
        Map<String, Object> props = new HashMap<>();
        props.put("funnel_step", 1);
        props.put("label", label);
        props.put("page_fullname", page);
        props.put("event_origin_uri", originUri);
        MAnalytics.create().setSegment(true).setCleverTap(true).trackEvent("Lead Funnel", props);
        Intent intent = UtilFunctions.getRequestCreationIntent(this).putExtra("is_creating_new", true);
        // The lead buttons name no destination: the form starts with none.
        intent.putExtra("arg_destination", Parcels.wrap(new ArrayList<Destination>()));
        startActivityWithOrigin(intent.putExtra("ARG_SEGMENT_PROP", Parcels.wrap(props)), originUri);
    }

    public void openTripPlanner(String section, String label) {
        openLeadForm(section, label);
    }

    public void startPlanHolidays(String section, String label) {
        openLeadForm(section, label);
    }

    public void handleCtaClick(String section, String label) {
        openLeadForm(section, label);
    }

    public void trackButtonClick(String section, String label) {
        openLeadForm(section, label);
    }

    // Trips and chat

    /** A trip changed elsewhere (a callback was requested): the stored copy is reloaded. */
    public void onTripUpdated(RequestedTrip requestedTrip) {
        if (requestedTrip != null) {
            TravellerApplication.getInstance().getTripStore().loadTripData(101, requestedTrip.id);
        }
    }

    /** Opens the quote page of a trip; with fromHome set, Back returns to the home screen. */
    public void dispatchQuoteLanding(RequestedTrip trip, Quote quote, boolean fromHome) {
        Intent intent = new Intent(this, QuoteViewActivity.class);
        intent.putExtra("trip_id", trip.id);
        intent.putExtra("quote_id", quote.id);
        intent.putExtra("from_home", fromHome);
        startActivityWithOrigin(intent, Autils.buildEventOriginUri(getPageFullName(), "", "", ""));
    }

    public void openWebChat(String url, int quoteId, int tripId, int agentId) {
        openChatWebView(url, quoteId, tripId, agentId);
    }

    /** The web chat with the agent of a quote. */
    public void openChatWebView(String url, int quoteId, int tripId, int agentId) {
        Intent intent = new Intent(this, InAppBrowserActivity.class);
        intent.putExtra("url", url + (url.contains("?") ? "&" : "?") + "quote_id=" + quoteId
                + "&trip_id=" + tripId + "&agent_id=" + agentId);
        startActivity(intent);
    }

    /** The permission explanation was answered: its dialog goes. */
    protected void resetPermissionFlow() {
        Fragment dialog = getSupportFragmentManager().findFragmentByTag("permission");
        if (dialog != null) {
            getSupportFragmentManager().beginTransaction().remove(dialog).commitAllowingStateLoss();
        }
    }

    /** No more permission prompts in this session. */
    protected void finishPermissionFlow() {
        resetPermissionFlow();
    }
}
