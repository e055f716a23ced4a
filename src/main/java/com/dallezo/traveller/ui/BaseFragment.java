/*
 * Forms the common base of the app's fragments and groups several concerns around the fragment
 * lifecycle. onCreate reads the tracking arguments and registers for login broadcasts, and
 * onDestroy undoes both. onResume and setUserVisibleHint together make sure onFragmentVisible runs
 * when a fragment both is resumed and is the page in front; that hook then sends the screen-view
 * event through a chain of overridable methods. A single RecyclerView scroll listener slides the
 * registered header and anchor views out and back. The payment helpers choose between the plain
 * amount and the amount with the checkout fee by asking one shared test.
 */
package com.dallezo.traveller.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dallezo.traveller.BaseActivity;
import com.dallezo.traveller.model.PaymentInfo;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.MAnalytics;
import com.dallezo.traveller.utils.TrackableHashMap;
import com.dallezo.traveller.utils.UtilFunctions;

import org.parceler.Parcels;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import rx.subscriptions.CompositeSubscription;
import unnamed.ApiClient;

/**
 * Base of the app's fragments: page names and origins for tracking (from the arguments, else
 * from the host screen), visibility and login hooks, progress views, quick-return headers on
 * scroll, and the amount labels of the payment screens.
 */
public abstract class BaseFragment extends Fragment {

    /** Told when a fragment's screen starts. */
    public interface ScreenListener {
        void onScreenStarted(String screenName);
    }

    /** Told when a fragment's screen is viewed. */
    public interface ScreenViewListener {
        void onScreenViewed(String screenName);
    }

    /** Where the user came from, passed as e_origin_uri. */
    protected String eventOriginUri;
    /**
     * Both fields start with the same origin as eventOriginUri. clearEventOriginUri does not touch
     * them, so getReferrerUri still returns the origin after the first view.
     */
    protected String lastPageOriginUri;
    protected String referrerUri;
    /** Properties of this page's view event, passed as e_event_props; one map under five names. */
    protected TrackableHashMap pageEventProps;
    protected TrackableHashMap eventProps;
    protected TrackableHashMap pageViewProps;
    protected TrackableHashMap trackingProps;
    protected TrackableHashMap trackData;

    /**
     * CompositeSubscription.clear unsubscribes its members but leaves it usable, so this set can
     * still take new subscriptions after releaseResources.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * This list holds only the dialogs opened through showDialog, and those are the ones
     * dismissDialogs closes.
     */
    private final List<DialogFragment> dialogs = new ArrayList<>();
    private final List<View> quickReturnViews = new ArrayList<>();
    private final List<View> anchorViews = new ArrayList<>();
    /**
     * Only one list drives the quick-return views at a time. stopTracking detaches it and sets the
     * field back to null.
     */
    private RecyclerView scrollingView;
    /**
     * Holds a name set through one of the setters, which overrides every name that getPageFullName
     * would otherwise derive.
     */
    private String pageFullName;
    /**
     * The keys are weak, so the labels of destroyed views are not kept alive. Each label's first
     * text is stored so showDiscountAmount can restore it.
     */
    private final Map<TextView, String> originalLabels = new WeakHashMap<>();

    private final RecyclerView.OnScrollListener quickReturnListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Scrolling down hides the headers upward and the anchors downward; up brings them back.
            for (View view : quickReturnViews) {
                // Any dy above zero means the list moved down. The header then goes up by its own
                // height; for example, a 56 px header gets a translationY of -56. A dy of zero or
                // below brings it back to 0. Every scroll event starts a new 200 ms animation.
                view.animate().translationY(dy > 0 ? -view.getHeight() : 0).setDuration(200).start();
            }
            for (View view : anchorViews) {
                view.animate().translationY(dy > 0 ? view.getHeight() : 0).setDuration(200).start();
            }
        }
    };

    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The general hook runs before the specific one. An intent without the extra counts as
            // a logout.
            onLoginStateChanged(intent.getBooleanExtra("isLoggedIn", false));
            if (intent.getBooleanExtra("isLoggedIn", false)) {
                onUserLoggedIn();
            } else {
                onUserLoggedOut();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        Parcelable props = args == null ? null : args.getParcelable("e_event_props");
        // The e_event_props parcel must wrap a TrackableHashMap, or the cast fails. Without it the
        // page starts with an empty map.
        pageEventProps = props == null ? new TrackableHashMap() : (TrackableHashMap) Parcels.unwrap(props);
        eventProps = pageEventProps;
        pageViewProps = pageEventProps;
        trackingProps = pageEventProps;
        trackData = pageEventProps;
        eventOriginUri = args == null ? null : args.getString("e_origin_uri");
        // When the arguments carry no origin, it is taken from the intent that started the host
        // screen, which is where startActivityWithOrigin puts it.
        if (eventOriginUri == null && getActivity() instanceof BaseActivity) {
            eventOriginUri = getActivity().getIntent().getStringExtra("e_origin_uri");
        }
        lastPageOriginUri = eventOriginUri;
        referrerUri = eventOriginUri;
        // The receiver is registered on the local broadcast manager here and unregistered in
        // onDestroy, so it is tied to the fragment's whole life rather than to its visibility.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(loginReceiver,
                new IntentFilter("com.dallezo.traveler.action.logged_in"));
    }

    @Override
    public void onStart() {
        super.onStart();
        onForeground();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A pager page that is resumed but not selected waits here. setUserVisibleHint then fires
        // the hook once the page is selected.
        if (getUserVisibleHint()) {
            onFragmentVisible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The difference has to be computed before super runs, because super changes what
        // getUserVisibleHint returns.
        boolean changed = isVisibleToUser != getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);
        // Before the fragment is resumed, onResume fires the hook instead, so each arrival gets a
        // single call.
        if (changed && isResumed()) {
            if (isVisibleToUser) {
                onFragmentVisible();
            } else {
                onPageHidden();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        onBackground();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is removed before the resources are released.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(loginReceiver);
        releaseResources();
    }

    // Hooks

    protected void onForeground() {
    }

    protected void onBackground() {
    }

    /** The fragment is in front: its page view is counted, its requests sent and its content loaded. */
    protected void onFragmentVisible() {
        // Tracking comes first, then the request, the package load and the tab refresh. A login
        // also calls refreshLandingTab, through onUserLoggedIn.
        trackScreenView();
        makeApiRequest();
        loadPackages();
        refreshLandingTab();
    }

    protected void onPageHidden() {
    }

    protected void onUserLoggedIn() {
        refreshLandingTab();
    }

    protected void onUserLoggedOut() {
    }

    public void onLoginStateChanged(boolean loggedIn) {
    }

    /** Loads what the tab shows, when it comes in front and after a login. */
    protected void refreshLandingTab() {
    }

    protected void onRefreshRequested() {
    }

    protected void loadPackages() {
    }

    protected void makeApiRequest() {
    }

    public void onScreenStopped() {
        stopTracking();
    }

    public void handleStop() {
        stopTracking();
    }

    public void onPageStop() {
        handleStop();
    }

    public boolean shouldShowChatHead() {
        return isAdded() && getView() != null;
    }

    // Requests and cleanup

    public ApiClient getApiClient() {
        // All four getters return the same ApiClient singleton.
        return ApiClient.getInstance();
    }

    public ApiClient getApiManager() {
        return ApiClient.getInstance();
    }

    public ApiClient getRequestManager() {
        return ApiClient.getInstance();
    }

    public ApiClient getApiService() {
        return ApiClient.getInstance();
    }

    /** Ends the base's subscriptions and dialogs; the fragment's own are its business. */
    public void releaseResources() {
        // The subscriptions are ended, then the dialogs shown through showDialog are closed, then
        // the scroll listener is detached.
        cancelPendingSubscriptions();
        dismissDialogs();
        stopTracking();
    }

    public void cancelPendingSubscriptions() {
        subscriptions.clear();
    }

    public void releaseSubscriptions() {
        cancelPendingSubscriptions();
    }

    public void cleanUp() {
        releaseResources();
    }

    public void dismissDialogs() {
        for (DialogFragment dialog : dialogs) {
            if (dialog.isAdded()) {
                // This dismiss does not throw after the state has been saved, which can happen
                // because onDestroy runs later than onSaveInstanceState.
                dialog.dismissAllowingStateLoss();
            }
        }
        // The list is emptied so that dismissed dialogs are not kept and a later call does not
        // close them again.
        dialogs.clear();
    }

    public void showDialog(DialogFragment dialog, String tag) {
        // The dialog is recorded before it is shown, and it goes on the child fragment manager so
        // that it belongs to this fragment.
        dialogs.add(dialog);
        dialog.show(getChildFragmentManager(), tag);
    }

    public void showDialogFragment(DialogFragment dialog, String tag) {
        showDialog(dialog, tag);
    }

    /** A short toast; screens that have a view to anchor to show a Snackbar instead. */
    public void showMessage(String message) {
        UtilFunctions.showMessage(getActivity(), message);
    }

    public int getColorRes(int colorRes) {
        return ContextCompat.getColor(getActivity(), colorRes);
    }

    /** Resumed and the page the user is on, such as the selected tab of a pager. */
    public boolean isScreenVisible() {
        return isResumed() && getUserVisibleHint();
    }

    // Page names and origins

    /** The page name the host passed as e_screen_name, else the host screen's. */
    public String getPageFullName() {
        // The order is: a name set by a setter, then the e_screen_name argument, then the name of
        // the host BaseActivity, then a name derived from the class. For
        // AgentProfileDetailFragment, the derived name comes from
        // Autils.pageFullName("AgentProfileDetail"). Only a name set by a setter is stored; every
        // other result is worked out again on each call.
        if (pageFullName != null) {
            return pageFullName;
        }
        String name = getArguments() == null ? null : getArguments().getString("e_screen_name");
        if (name == null && getActivity() instanceof BaseActivity) {
            name = ((BaseActivity) getActivity()).getPageFullName();
        }
        return name != null ? name : Autils.pageFullName(getClass().getSimpleName().replace("Fragment", ""));
    }

    public void setPageFullName(String pageFullName) {
        // All the set* aliases below arrive here.
        this.pageFullName = pageFullName;
    }

    public void setPageName(String pageFullName) {
        setPageFullName(pageFullName);
    }

    public void setScreenName(String pageFullName) {
        setPageFullName(pageFullName);
    }

    public void setPageUrl(String pageFullName) {
        setPageFullName(pageFullName);
    }

    public void setPageInfo(String pageFullName) {
        setPageFullName(pageFullName);
    }

    public void setAnalyticsPage(String pageFullName) {
        setPageFullName(pageFullName);
    }

    public String getPageName() {
        return getPageFullName();
    }

    public String pageFullName() {
        return getPageFullName();
    }

    public String getScreenName() {
        return getPageFullName();
    }

    public String getPageInfo() {
        return getPageFullName();
    }

    public String getPageUrl() {
        return getPageFullName();
    }

    public String getReferrerUri() {
        return referrerUri;
    }

    public String getEventOriginUri() {
        return eventOriginUri;
    }

    /** The origin is reported with the first view only. */
    public void clearEventOriginUri() {
        // Only eventOriginUri becomes null; trackScreen then sends a null event_origin_uri.
        eventOriginUri = null;
    }

    // Starting screens with the origin of the click

    public void startActivityWithOrigin(Intent intent, String originUri) {
        // An existing e_origin_uri extra is overwritten. The next screen's BaseFragment.onCreate
        // reads this extra when its own arguments lack one.
        intent.putExtra("e_origin_uri", originUri);
        startActivity(intent);
    }

    public void startActivityWithOriginUri(Intent intent, String originUri) {
        startActivityWithOrigin(intent, originUri);
    }

    public void startActivityTracked(Intent intent, String originUri) {
        startActivityWithOrigin(intent, originUri);
    }

    public void startTrackedActivity(Intent intent, String originUri) {
        startActivityWithOrigin(intent, originUri);
    }

    public void launchActivity(Intent intent, String originUri) {
        startActivityWithOrigin(intent, originUri);
    }

    public void openScreen(Intent intent, String originUri) {
        startActivityWithOrigin(intent, originUri);
    }

    public void startActivityForResultWithOrigin(Intent intent, int requestCode, String originUri) {
        // This works the same way, except that the result comes back to this fragment's
        // onActivityResult.
        intent.putExtra("e_origin_uri", originUri);
        startActivityForResult(intent, requestCode);
    }

    public void startTrackedActivityForResult(Intent intent, int requestCode, String originUri) {
        startActivityForResultWithOrigin(intent, requestCode, originUri);
    }

    public void launchForResult(Intent intent, int requestCode, String originUri) {
        startActivityForResultWithOrigin(intent, requestCode, originUri);
    }

    public void launchActivityForResult(Intent intent, int requestCode, String originUri) {
        startActivityForResultWithOrigin(intent, requestCode, originUri);
    }

    // Screen tracking

    public void trackScreen(String screenName, String[] params, String path) {
        Map<String, Object> props = new HashMap<>();
        props.put("screen_name", screenName);
        // The page name goes with every view event, even when screenName is different.
        props.put("page_fullname", getPageFullName());
        props.put("event_origin_uri", eventOriginUri);
        if (params != null) {
            // The parameters are joined into one string; for example, {"a","b"} gives "a", then
            // Autils.LIST_SEPARATOR, then "b". A null params or path leaves out its key
            // altogether.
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

    /** The page view of this fragment, under its page name; the no-argument hooks chain here. */
    protected void trackScreen() {
        // The automatic chain is onFragmentVisible, then trackScreenView, then trackPageView, then
        // this method. Overriding any link in that chain changes or stops the view event.
        trackScreen(getPageName());
    }

    protected void trackPageView() {
        trackScreen();
    }

    protected void trackScreenView() {
        trackPageView();
    }

    public void trackPageView(String screenName, String[] params, String path) {
        trackScreen(screenName, params, path);
    }

    public void trackTripScreen(String screenName, String[] params, String path) {
        trackScreen(screenName, params, path);
    }

    public void logPageView(String screenName, String[] params, String path) {
        trackScreen(screenName, params, path);
    }

    public void LogEvent(String screenName, String[] params, String path) {
        trackScreen(screenName, params, path);
    }

    public void logScreenView(String screenName) {
        trackScreen(screenName);
    }

    public void trackScreenName(String screenName) {
        trackScreen(screenName);
    }

    /** The page name that this fragment's events report. */
    public String trackScreenName() {
        // This returns the name, unlike the void overload, which sends an event.
        return getPageFullName();
    }

    public void trackScreenView(String screenName) {
        trackScreen(screenName);
    }

    /** An error the user met on the page, such as a rejected input. */
    public void errorEvent(String event, String originUri, String pageFullName, String message, String category) {
        Map<String, Object> props = new HashMap<>();
        props.put("event_origin_uri", originUri);
        props.put("page_fullname", pageFullName);
        props.put("error_msg", message);
        props.put("error_category", category);
        MAnalytics.create().setSegment(true).trackEvent(event, props);
    }

    /** The same event for a server reply, with its HTTP status as error_code. */
    public void errorEvent(String event, String originUri, String pageFullName, String errorCode, String message, String category) {
        Map<String, Object> props = new HashMap<>();
        props.put("event_origin_uri", originUri);
        props.put("page_fullname", pageFullName);
        // The error code is sent as a String, so a numeric status has to be turned into text
        // first.
        props.put("error_code", errorCode);
        props.put("error_msg", message);
        props.put("error_category", category);
        MAnalytics.create().setSegment(true).trackEvent(event, props);
    }

    public void showErrorMessage(String message) {
        // This is a long toast, unlike the one shown by showMessage.
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    // Progress

    /** Shows the progress view in place of the content; either may be null. */
    public void showProgress(boolean show, View content, View progress) {
        if (content != null) {
            // When show is true, the content is set to GONE, not INVISIBLE, so it gives up its
            // space to the progress view.
            content.setVisibility(show ? View.GONE : View.VISIBLE);
        }
        if (progress != null) {
            progress.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void showLoading(boolean show, View content, View progress) {
        showProgress(show, content, progress);
    }

    public void toggleProgress(boolean show, View content, View progress) {
        showProgress(show, content, progress);
    }

    // Quick-return views: headers and bottom anchors that move away while the list scrolls down

    public void setScrollingView(RecyclerView recyclerView) {
        // Detaching the previous list first means only one list moves the views. Without this
        // step, both lists would animate them.
        stopTracking();
        scrollingView = recyclerView;
        // The registered header and anchor views stay registered across a change of list.
        recyclerView.addOnScrollListener(quickReturnListener);
    }

    public void attachRecyclerView(RecyclerView recyclerView) {
        setScrollingView(recyclerView);
    }

    public void attachScrollView(RecyclerView recyclerView) {
        setScrollingView(recyclerView);
    }

    public void addQuickReturnView(View view) {
        // Adding a view twice puts it in the list twice, and removeQuickReturnView takes out only
        // one entry.
        quickReturnViews.add(view);
    }

    public void attachHeaderView(View view) {
        addQuickReturnView(view);
    }

    public void removeQuickReturnView(View view) {
        quickReturnViews.remove(view);
        // The translation is reset so that a header removed while it was hidden does not stay off
        // screen.
        view.setTranslationY(0);
    }

    public void detachHeaderView(View view) {
        removeQuickReturnView(view);
    }

    public void showAnchor(View view) {
        view.setVisibility(View.VISIBLE);
        // The anchor is made visible as it is registered, so an anchor first laid out as GONE
        // appears.
        anchorViews.add(view);
    }

    public void detachAnchor(View view) {
        anchorViews.remove(view);
        view.setTranslationY(0);
    }

    public void stopTracking() {
        if (scrollingView != null) {
            // Detaching leaves the views at their current translation, so a header that was slid
            // away stays hidden.
            scrollingView.removeOnScrollListener(quickReturnListener);
            scrollingView = null;
        }
    }

    public void unregisterListeners() {
        stopTracking();
    }

    // Payment screens: the amount to pay in a payment mode, with the convenience fee some modes add

    /** The mode of the payment screen in front; its page events carry it. */
    public void setPaymentMode(String mode) {
        // The value is written into the shared page-event map, which is null until onCreate has
        // run.
        pageEventProps.put("payment_mode", mode);
    }

    private static boolean chargesApply(PaymentInfo info, String mode) {
        // The fee applies only when the screen has checkout charges, the fee is not yet paid, and
        // the charges list this mode. For example, with methods ["card"], "card" applies and "upi"
        // does not.
        return info.checkoutCharges != null && !info.checkoutCharges.isCheckoutFeePaid
                && info.checkoutCharges.paymentMethods.contains(mode);
    }

    private String formatAmount(PaymentInfo info, double amount) {
        // The currency name comes first, then the amount with grouping and two decimals; in an
        // English locale, 12345.5 becomes "12,345.50".
        return UtilFunctions.getCurrencyName(getActivity(), info.currency) + " " + new DecimalFormat("#,##0.00").format(amount);
    }

    private String payableText(PaymentInfo info, String mode) {
        // The amount including the fee is shown only when the fee applies; otherwise the plain
        // amount is shown.
        return formatAmount(info, chargesApply(info, mode) ? info.checkoutCharges.newAmountActual : info.amountActual);
    }

    private static void showText(TextView view, String text) {
        // An empty or null text hides the view but is still set, so showing the view again later
        // shows nothing stale.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        view.setText(text);
    }

    public void bindPayBarItemName(PaymentInfo info, TextView nameView, String mode) {
        // The label is the mode string itself; info is not read.
        nameView.setText(mode);
    }

    public void bindPayBarItemValue(TextView amountView, TextView valueView, PaymentInfo info, String mode) {
        amountView.setText(payableText(info, mode));
        // Both views get the same amount text.
        valueView.setText(payableText(info, mode));
    }

    public void updateBookAmount(TextView amountView, TextView labelView, PaymentInfo info, String mode) {
        amountView.setText(payableText(info, mode));
        // The full fee note is shown only while the fee applies; otherwise the label is hidden.
        showText(labelView, chargesApply(info, mode) ? info.checkoutCharges.checkoutText : null);
    }

    public void updateAmountLabels(TextView amountView, TextView chargesView, PaymentInfo info, String mode) {
        updateBookAmount(amountView, chargesView, info, mode);
    }

    public void updateSavings(PaymentInfo info, TextView savingsView, String mode) {
        // This is the short form of the fee note, hidden when the mode adds no fee.
        showText(savingsView, chargesApply(info, mode) ? info.checkoutCharges.checkoutTextShort : null);
    }

    public void updateChargesHint(PaymentInfo info, TextView hintView, String mode) {
        updateSavings(info, hintView, mode);
    }

    public void setSavingSection(TextView amountView, TextView savingView, PaymentInfo info, String mode) {
        amountView.setText(payableText(info, mode));
        updateSavings(info, savingView, mode);
    }

    /** The link that explains the fee, shown only when the mode adds one. */
    public void setPriceBreakupListener(final PaymentInfo info, TextView linkView, String mode) {
        // The listener is set even when the link is hidden, but a GONE view receives no clicks.
        linkView.setVisibility(chargesApply(info, mode) ? View.VISIBLE : View.GONE);
        linkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read from info when the link is clicked, so changes made to info
                // after binding are shown.
                new AlertDialog.Builder(getActivity()).setMessage(info.checkoutCharges.checkoutText)
                        .setPositiveButton(android.R.string.ok, null).show();
            }
        });
    }

    /** The amount in rupees, for payments shown in another currency. */
    public void showConvertedAmount(PaymentInfo info, TextView convertedView, String mode) {
        // Both conditions are needed. For example, an amount of 1500.0 at a rate of 0.012 shows
        // "(" + the currency name + " 1500.0)", and the double is concatenated without formatting.
        boolean converted = info.convertedAmount > 0 && info.convertRate != 1;
        showText(convertedView, converted ? "(" + UtilFunctions.getCurrencyName(getActivity(), "Rupee") + " " + info.convertedAmount + ")" : null);
    }

    public void showConvertedAmountText(TextView amountView, TextView convertedView, PaymentInfo info, String mode) {
        amountView.setText(payableText(info, mode));
        showConvertedAmount(info, convertedView, mode);
    }

    /** The amount before the fee, struck through, when the mode adds one. */
    public void showOriginalAmount(PaymentInfo info, TextView amountView, String mode) {
        showText(amountView, chargesApply(info, mode) ? formatAmount(info, info.amountActual) : null);
        // OR adds the strike-through and keeps the other paint flags. The flag stays set even
        // while the view is hidden.
        amountView.setPaintFlags(amountView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    public void showDiscountAmount(TextView labelView, TextView amountView, PaymentInfo info, String mode) {
        amountView.setText(payableText(info, mode));
        // The label's text is cached on the first call only. The label should therefore first be
        // bound in a mode without a fee, or the fee note becomes the text that is restored later.
        if (!originalLabels.containsKey(labelView)) {
            originalLabels.put(labelView, labelView.getText().toString());
        }
        showText(labelView, chargesApply(info, mode) ? info.checkoutCharges.checkoutTextShort : originalLabels.get(labelView));
    }

    public void bindPaymentFailedText(PaymentInfo info, TextView textView, String mode) {
        // The view is hidden when there is no error reason; the mode is not used.
        showText(textView, info.errorReason);
    }

    public void bindPendingAmount(TextView amountView, TextView pendingView, PaymentInfo info, String mode) {
        amountView.setText(payableText(info, mode));
        // This method only ever makes the pending view visible; nothing here hides it again.
        pendingView.setVisibility(View.VISIBLE);
    }
}
