/*
 * Turns a push payload, a stored notification row or an in-app event into an Android notification.
 * Each constructor fills the same fields, then resolveTag picks a grouping tag and, except in the
 * in-app constructor, buildIntent picks the screen to open. On the way, buildIntent adds action
 * buttons and may cause side effects: saving the push or a comment, updating preferences or asking
 * the trip store to reload. resolveTag must run before buildIntent, because the tag feeds the
 * extras, request codes and actions that buildIntent creates. Callers then call buildNotification,
 * which wraps the intent, style, actions and a delete intent into a Notification. Notifications
 * with the same tag share page events kept by the application, and those events drive the inbox
 * style and the counted title used before Nougat.
 */
package com.dallezo.traveller.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationCompat.Action;
import android.support.v4.app.NotificationCompat.BigPictureStyle;
import android.support.v4.app.NotificationCompat.BigTextStyle;
import android.support.v4.app.NotificationCompat.Builder;
import android.support.v4.app.NotificationCompat.InboxStyle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.dallezo.traveller.CallbackRequestActivity;
import com.dallezo.traveller.HomeActivity;
import com.dallezo.traveller.InvoiceActivity;
import com.dallezo.traveller.QuoteViewActivity;
import com.dallezo.traveller.R;
import com.dallezo.traveller.RequestCreationActivity;
import com.dallezo.traveller.ViewActivity;
import com.dallezo.traveller.VouchersActivity;
import com.dallezo.traveller.app.TravellerApplication;
import com.dallezo.traveller.model.AppUpdate;
import com.dallezo.traveller.model.Comment;
import com.dallezo.traveller.model.Destination;
import com.dallezo.traveller.model.User;
import com.dallezo.traveller.utils.Analytics;
import com.dallezo.traveller.utils.AnalyticsManager;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.DateTimeUtils;
import com.dallezo.traveller.utils.LogUtils;
import com.dallezo.traveller.utils.PrefUtils;
import com.dallezo.traveller.utils.TrackableHashMap;
import com.dallezo.traveller.utils.UtilFunctions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CircleTransform;
import unnamed.EventObject;
import unnamed.EventParam;
import com.bumptech.glide.Glide;
import android.support.v4.content.LocalBroadcastManager;
import org.parceler.Parcels;
import unnamed.TrackEvent;
import unnamed.TravellerContract;

public class NativePushDataParser implements Analytics {

    /**
     * Title from the payload's "nt" key; the push constructor defaults it to an empty string,
     * while the in-app and cursor constructors can leave it null.
     */
    private String title;
    private String message = "";
    private String channelId;
    /**
     * Deep link URL; when set on a non-comment push, it decides both the tag and the opened screen
     * ahead of any category handling.
     */
    private String deepLink;
    private String bigPictureUrl;
    private Intent intent;
    /**
     * Action buttons collected by buildIntent and the in-app constructor, then added to the
     * notification in insertion order.
     */
    private List<Action> actions = new ArrayList<>();
    private Context context;
    private String summaryText;
    private String utm;
    /**
     * Grouping key: it is the notification group, part of every extras bundle and, through its
     * hash, the request code for the clear and reply PendingIntents.
     */
    private String tag;
    private int priority;
    private boolean marketing;
    /**
     * Set only from the payload's "persist" string; persistNotification writes the row only when
     * this and fromPush are both true.
     */
    private boolean persist;
    private String channelName, iconUrl;
    /**
     * Notification id. It is the stored row's primary key, and after truncation to int it is the
     * request code for the content and call PendingIntents.
     */
    private long notiId, createdAt;
    private String placeholder = "";
    /**
     * Raw action entries; each entry's "a_url" and "title" become an Action in buildIntent, and
     * the array is stored as text by persistNotification.
     */
    private JSONArray actionList;
    private User user;
    /**
     * Category-specific details (ids, user_info, actionable_data). The push constructor reads them
     * from "extra_info" inside the "data" object; the cursor constructor reads the "data" column
     * itself.
     */
    private JSONObject extraInfo;
    /**
     * The full push payload; only the push constructor sets it, and buildExtras copies tracking
     * keys from it.
     */
    private JSONObject rawData;
    /**
     * True only for a live push. It gates persistence, trip reloads, preference changes, page
     * events and the received-event tracking.
     */
    private boolean fromPush = true;
    private PushCategory category;
    /**
     * Guards buildExtras so the received event fires on the first extras bundle only, even though
     * buildIntent builds several bundles per push.
     */
    private boolean pushReceivedTracked;

    /**
     * Builds from a push payload. Throws JSONException when "data" is missing or is not a JSON
     * object string, because getString is used there and not optString.
     */
    public NativePushDataParser(Context context, JSONObject data) throws JSONException {

        this.context = context;
        this.rawData = data;
        this.title = data.optString("nt","");
        this.bigPictureUrl = data.optString("wzrk_bp");
        this.iconUrl = data.optString("ico");
        this.deepLink = data.optString("wzrk_dl");

        // A push without a channel goes to the shared default channel; when a channel id is given
        // without "channel_name", the name is an empty string.
        this.channelId = data.optString("channel_id");
        if (TextUtils.isEmpty(channelId)) {
            this.channelId = "default_channel_id";
            this.channelName = "General";
        } else {
            channelName = data.optString("channel_name");
        }

        // Passed unchanged to NotificationCompat.Builder.setPriority; missing means 0, the default
        // priority.
        priority = data.optInt("priority", 0);
        fromPush = data.optBoolean("from_push", false);

        marketing = data.optBoolean("mkt",false);
        // "data" holds a JSON object encoded as a string, so it is parsed a second time here.
        final JSONObject info = JSONObjectInstrumentation.init(data.getString("data"));
        notiId = info.optLong("id");

        // A missing id or an id of 0 is replaced by nanoTime so the notification still gets its
        // own key; buildNotification later truncates it to int.
        if (notiId == 0) {
            notiId = System.nanoTime();
        }

        this.message = data.optString("nm");
        this.summaryText = message;
        createdAt = DateTimeUtils.parseIsoDateOrNow(info.optString("created_at"), true);

        // An unknown or missing "nsc" maps to DEFAULT, so category is never null after this
        // constructor.
        category = PushCategory.getSubCategoryFromName((info.optString("nsc", "")));
        // Falls back to the category's sub-category name, e.g. "quote_added" when the payload
        // carries no "utm" key.
        utm = data.optString("utm", category.getSubCategory());

        extraInfo = info.optJSONObject("extra_info");

        if (data.has("action_list")) {
            actionList = JSONArrayInstrumentation.init(data.getString("action_list"));
        }

        // parseBoolean is true only for "true", ignoring case; a missing key gives "" and so
        // false.
        persist = Boolean.parseBoolean(data.optString("persist"));

        if (extraInfo != null && extraInfo.has("user_info")) {
            JSONObject obj = extraInfo.getJSONObject("user_info");
            user = GsonInstrumentation.fromJson(new Gson(), JSONObjectInstrumentation.toString(obj), User.class);

            // When the payload has no icon, the sender's picture stands in; the same picture also
            // becomes the large icon in buildNotification.
            if (TextUtils.isEmpty(iconUrl)) {
                iconUrl = user.picFileName;
            }
        }

        // resolveTag must precede buildIntent: the actions, extras and stored row built there all
        // carry the tag.
        resolveTag();
        intent = buildIntent();

        // Records the message under the tag, so a second push with the same tag switches
        // buildStyle to the inbox style.
        if (fromPush) {
            TravellerApplication.getInstance().addPageEvent(getTag(), message);
        }

    }

    /**
     * Builds an app-made notification with a ready intent and actions; buildIntent is not called,
     * so nothing is persisted or reloaded.
     */
    public NativePushDataParser(Context context, int requestId,String title, String message,PushCategory category, Intent intent, List<NotificationCompat.Action> actions) {
        this.context = context;
        // The tag is set from the category before resolveTag. With no deep link and no extraInfo,
        // resolveTag keeps it, e.g. QUOTE_ADDED with requestId 42 keeps "quote_added42".
        tag = category.getTag(requestId);
        this.category = category;
        this.message = message;
        this.title = title;
        this.intent = intent;
        this.actions=actions;
        // The app's own notifications go to the shared default channel, as pushes without one do.
        channelId = "default_channel_id";
        channelName = "General";
        notiId = System.nanoTime();

        resolveTag();

        // Unlike the other constructors, this always records a page event, because fromPush is not
        // consulted here.
        TravellerApplication.getInstance().addPageEvent(getTag(), message);
    }

    /**
     * Rebuilds a notification from a row written by persistNotification; the column names match
     * the keys that method writes.
     */
    public NativePushDataParser(Context context, Cursor cursor) throws JSONException {
        this.context = context;
        title = cursor.getString(cursor.getColumnIndex("nt"));
        bigPictureUrl = cursor.getString(cursor.getColumnIndex("wzrk_bp"));
        iconUrl = cursor.getString(cursor.getColumnIndex("ico"));
        deepLink = cursor.getString(cursor.getColumnIndex("wzrk_dl"));
        priority = 0;
        // Marks the row as not live, so buildIntent rebuilds the intent without storing it again,
        // reloading trips or firing tracking.
        fromPush = false;
        utm = cursor.getString(cursor.getColumnIndex("utm"));

        // persistNotification stores mkt as a boolean, which reads back as 1 for true.
        marketing = cursor.getInt(cursor.getColumnIndex("mkt")) == 1;
        notiId = cursor.getLong(cursor.getColumnIndex("id"));

        message = cursor.getString(cursor.getColumnIndex("message"));
        summaryText = message;
        createdAt = cursor.getLong(cursor.getColumnIndex("created_at"));
        // A null or unknown "nsc" gives DEFAULT, since getSubCategoryFromName only matches exact
        // names.
        category = PushCategory.getSubCategoryFromName(cursor.getString(cursor.getColumnIndex("nsc")));

        if (TextUtils.isEmpty(utm) && category != null && !TextUtils.isEmpty(category.getSubCategory())) {
            utm = category.getSubCategory();
        }

        String infoStr = cursor.getString(cursor.getColumnIndex("data"));
        // The "data" column already holds extraInfo, so it is parsed straight into extraInfo and
        // not unwrapped from "extra_info" as a push is.
        extraInfo = !TextUtils.isEmpty(infoStr)
                ? JSONObjectInstrumentation.init(infoStr) : null;

        String actionListStr = cursor.getString(cursor.getColumnIndex("action_list"));
        actionList = !TextUtils.isEmpty(actionListStr)
                ? JSONArrayInstrumentation.init(actionListStr) : null;

        if (extraInfo != null && extraInfo.has("user_info")) {
            JSONObject obj = extraInfo.getJSONObject("user_info");
            user = GsonInstrumentation.fromJson(new Gson(), JSONObjectInstrumentation.toString(obj), User.class);

            if (TextUtils.isEmpty(iconUrl)) {
                iconUrl = user.picFileName;
            }
        }

        resolveTag();
        intent = buildIntent();

        if (fromPush) {
            TravellerApplication.getInstance().addPageEvent(getTag(), message);
        }
    }

    /**
     * Builds the broadcast that tells NotificationsReceiver a notification was cleared. The
     * request code is the tag's hash, so with FLAG_UPDATE_CURRENT every notification with the same
     * tag shares one PendingIntent, whose extras are replaced by the latest call.
     */
    public static PendingIntent createClearPendingIntent(Context context, String tag, long notiId, PushCategory category) {
        Intent intent = new Intent(context, NotificationsReceiver.class);
        intent.setAction("com.dallezo.agentnotifier.action.clear");
        intent.putExtra("arg_noti_tag", tag);
        intent.putExtra("noti_id", notiId);
        intent.putExtra("sub_category", category.ordinal());
        return PendingIntent.getBroadcast(context.getApplicationContext(), tag.hashCode(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static boolean isAtLeastNougat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public String getTag() {
        return tag;
    }

    private void setTag(String tag) {
        this.tag = tag;
    }

    public long getId() {
        return notiId;
    }

    /**
     * Picks the tag in priority order: the hash of a non-comment deep link, then any preset tag or
     * "Blank" when extraInfo or category is missing, else the category name plus the best id.
     */
    private void resolveTag() {
        if (isNotComment() && !TextUtils.isEmpty(deepLink)) {
            setTag(String.valueOf(deepLink.hashCode()));
        } else if (extraInfo == null || category == null) {
            setTag(tag != null ? tag : "Blank");
        } else {
            int tripId = extraInfo.optInt("trip_id", -1);
            int quoteId = extraInfo.optInt("quote_id", -1);
            final JSONObject actionableData = extraInfo.optJSONObject("actionable_data");
            int invoiceId = -1;

            // The invoice id is read only when the sender's user_info was parsed; a missing key
            // throws inside getInt, which is caught and leaves -1.
            if (actionableData != null && user != null) {
                try {
                    invoiceId = actionableData.getInt("invoice_id");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The first positive id wins in the order invoice, quote, trip. Example: no invoice,
            // quote_id 15, trip_id 7 gives 15 and the tag "invoice_added15"; if none is positive,
            // 0 gives the bare name "invoice_added".
            invoiceId = invoiceId > 0 ? invoiceId :
                    (quoteId > 0 ? quoteId : (tripId > 0 ? tripId : 0));

            this.tag = category.getTag(invoiceId);
        }
    }

    /**
     * Chooses the intent the notification opens and, as side effects, fills actions, stores the
     * push and triggers reloads. A null result means buildNotification builds nothing.
     */
    private Intent buildIntent() {
        Intent result = null;

        try {
            // Comment pushes never get payload actions; each entry whose "a_url" resolves to an
            // installed activity becomes a button.
            if (isNotComment() && actionList != null && actionList.length() > 0) {
                for (int i = 0; i < actionList.length(); i++) {
                    final JSONObject obj = actionList.optJSONObject(i);

                    if (obj != null) {
                        final String url = obj.optString("a_url");
                        final String actionTitle = obj.optString("title");

                        final Intent urlIntent = buildUrlIntent(url);

                        if (urlIntent != null) {
                            urlIntent.putExtras(buildExtras(getTag()));
                            // All these actions use request code 0, so they stay distinct
                            // PendingIntents only while their intents differ, for example in their
                            // data URI.
                            final PendingIntent pi = PendingIntent.getActivity(context, 0, urlIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            final Action action = new Action(iconForAction(actionTitle), actionTitle, pi);
                            actions.add(action);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // do not use deep link for comment
        if (isNotComment() && !TextUtils.isEmpty(deepLink)) {
            // buildUrlIntent returns null when no activity handles the link, and the code then
            // falls through to the category handling below.
            final Intent view = buildUrlIntent(deepLink);

            if (view != null) {
                view.putExtras(buildExtras(getTag()));

                // The deep link path returns early, so the store call at the end of this method is
                // not reached; this is the only place it persists.
                persistNotification();

                try {
                    // When extraInfo is null, optInt throws here; the catch skips only the reload,
                    // and the deep link intent is still returned.
                    final int tripId = extraInfo.optInt("trip_id", -1);
                    final int quoteId = extraInfo.optInt("quote_id", -1);

                    switch (category) {
                        case QUOTE_ADDED:
                        case QUOTE_UPDATED:
                        case INVOICE_ADDED:
                        case INVOICE_UPDATED:
                            if (quoteId > 0 && fromPush) {
                                reloadTripById(tripId, quoteId);
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The deep link intent skips the final getExtras step, since its extras were
                // already added above.
                return view;
            }
        }

        // Without category details no screen can be chosen, so the home screen opens.
        if (extraInfo == null) {
            return homeIntent();
        }

        final int tripId = extraInfo.optInt("trip_id", -1);
        final int quoteId = extraInfo.optInt("quote_id", -1);

        // The phone number for the call action comes from the sender's user_info; without it,
        // addCallAction adds nothing.
        final String tripNum = (user != null ? user.phoneNumber : null);

        switch (category) {
            case QUOTE_ADDED:
            case QUOTE_UPDATED:
                if (quoteId > 0) {
                    result = buildQuoteIntent(tripId, quoteId);

                    // reload the trip data
                    if (fromPush) {
                        reloadTripById(tripId, quoteId);
                    }

                    addChatAction(tripId, quoteId);
                    addCallAction(tripNum);
                }
                break;
            case INVOICE_ADDED:
            case INVOICE_UPDATED:
                if (quoteId > 0) {
                    result = buildInvoiceIntent(extraInfo, tripId, quoteId);

                    // buildInvoiceIntent stores the invoice id as a string, and only when
                    // actionable_data and user are both present, hence the null check before
                    // parsing.
                    String invoiceIdExtra = result.getStringExtra("invoice_id");
                    int invoiceId = invoiceIdExtra != null ? Integer.parseInt(invoiceIdExtra) : -1;

                    // reload the trip data
                    if (fromPush) {
                        reloadTripById(tripId, quoteId);
                    }

                    addChatAction(tripId, quoteId);
                    addCallAction(tripNum);
                }

                break;
            case COMMENT_ADDED:
                if (quoteId > 0) {
                    // The comment is saved locally before the decision about showing it, so it is
                    // stored even when no notification follows.
                    Comment comment = parseComment(extraInfo, quoteId);

                    if (comment != null) {
                        saveComment(tripId, comment);
                    }

                    if (extraInfo.has("actionable_data") && user != null) {
                        // no notification while the targeted comment page is open
                        if (TravellerApplication.getInstance().isActiveTrip(quoteId)) {
                            // result is still null here, so buildNotification skips the
                            // notification; the comment is already saved above.
                            return result;
                        }

                        result = buildQuoteIntent(tripId, quoteId);
                        result.putExtra("arg_open_chat", true);

                        // The reply action's request code is the tag's hash, so reply intents for
                        // different quotes do not overwrite each other.
                        PendingIntent pi = PendingIntent.getActivity(context, getTag().hashCode(), result, PendingIntent.FLAG_UPDATE_CURRENT);
                        Action action = new Action(R.drawable.ic_comment_black, "Reply", pi);
                        actions.add(action);
                    }

                    addCallAction(tripNum);
                }
                break;
            case INVOICE_VOUCHERS_UPDATED:
                // buildVouchersIntent returns null without an invoice id and a known user, and
                // then no notification is shown.
                result = buildVouchersIntent(extraInfo);
                break;
            case REQUESTED_TRIP_UPCOMING_TRIP:
                result = buildTripIntent(tripId);
                break;
            case TRIP_CONVERTED:
                result = buildTripIntent(tripId);
                if (fromPush) {
                    // set has converted trip
                    PrefUtils.setHasConvertedQuote(context, true);
                }
                break;
            case PAYMENT_MISSED:
                result = buildInvoiceIntent(extraInfo, tripId, quoteId);
                break;
            case REQUESTED_TRIP_NEW_TRIP_CREATED:
                result = buildTripIntentSub0(tripId);

                // refresh the trip data
                if (fromPush) {
                    refreshTrip(tripId);
                }
                break;
            case REQUESTED_TRIP_POST_TRIP_FEEDBACK:
                result = buildTripViewIntent(tripId);
                break;
            case REQUESTED_TRIP_TOO_FAR_TRIP:
            case REQUESTED_TRIP_MARKED_DORMANT_PHONE_NO_NOT_AVAILABLE:
            case REQUESTED_TRIP_MARKED_DORMANT:
            case REQUESTED_TRIP_DUPLICATE_TRIP:
            case TRIP_CANCELLED:
            case PAYMENT_RECEIVED:
                result = buildTripIntentSub0(tripId);

                // reload the trip data
                if (fromPush) {
                    reloadTrip(tripId);
                }
                break;
            case PAYMENT_REMINDER:
                result = buildInvoiceIntent(extraInfo, tripId, quoteId);
                break;
            case REQUESTED_TRIP_INCOMPLETE_PREFERENCES_2:
                result = buildRequestIntent(tripId, extraInfo);
                break;
            case APP_UPDATE:
                final AppUpdate appUpdateData = new AppUpdate();
                appUpdateData.isForceUpdate = extraInfo.optBoolean("isForceUpdate");
                appUpdateData.newAppVersion = extraInfo.optString("newAppVersion");

                // The update counts as available when compareVersions of the fixed version string
                // against the pushed newAppVersion returns -1 or less; the saved update data
                // records the outcome either way.
                appUpdateData.isUpdateAvailable = UtilFunctions.compareVersions("3.11.24", appUpdateData.newAppVersion) <= -1;
                appUpdateData.title = title;
                appUpdateData.message = message;

                PrefUtils.saveAppUpdateData(context, GsonInstrumentation.toJson(new Gson(), appUpdateData));

                if (appUpdateData.isUpdateAvailable) {
                    // Opens the store app page for this package; when no app handles the market
                    // scheme, the web store page is used.
                    result = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getApplicationContext().getPackageName()));

                    // When no update is available, result stays null, so only the saved update
                    // data remains and no notification is shown.
                    if(result.resolveActivity(context.getPackageManager()) == null){
                        result = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getApplicationContext().getPackageName()));
                    }

                }

                break;
            case ACCOUNT_CONFIRM:
                User currentUser = PrefUtils.getUser(context);

                // The confirmation time is stored only when the pushed email matches the signed-in
                // user's email; the local broadcast then tells open screens to refresh. Without a
                // signed-in user or user_info, no notification is shown.
                if (currentUser != null && user != null) {
                    if (!TextUtils.isEmpty(user.email) && !TextUtils.isEmpty(currentUser.email)) {
                        if (user.email.equals(currentUser.email)) {
                            currentUser.confirmAt = DateTimeUtils.formatIsoDate(createdAt);
                            PrefUtils.saveUser(context, currentUser);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.dallezo.traveler.action.update"));
                        }
                    }

                    result = buildAccountIntent();
                }

                break;

            case MOBILE_QUERY:
                if (extraInfo.has("actionable_data")) {
                    try {
                        // The query string is used as a link; if no activity handles it the home
                        // screen opens, and a missing key leaves result null.
                        result = buildUrlIntent(extraInfo.getJSONObject("actionable_data").getString("query"));

                        if (result == null) {
                            result = homeIntent();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case REQUEST_CALLBACK:
                result = buildCallbackIntent(extraInfo);

                // The "Call Us" button is a clear broadcast that also carries the lead owner's
                // number, so the receiver can clear the notification and act on the number.
                Intent clearIntent = new Intent(context, NotificationsReceiver.class);
                clearIntent.setAction("com.dallezo.agentnotifier.action.clear");
                clearIntent.putExtra("arg_noti_tag", getTag());
                clearIntent.putExtra("noti_id", notiId);
                clearIntent.putExtra("sub_category", PushCategory.REQUEST_CALLBACK.ordinal());
                clearIntent.putExtra("arg_phone_number",
                        (extraInfo.has("lead_owner_phone")
                                ? extraInfo.optString("lead_owner_phone") : ""));

                // The notification id is the request code, so each notification keeps its own number.
                PendingIntent action = PendingIntent.getBroadcast(context.getApplicationContext(), (int) notiId, clearIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                Action requestCallAction = new Action(R.drawable.ic_call_white, "Call Us", action);
                actions.add(requestCallAction);
                break;

            // DEFAULT and any category without its own case open the home screen.
            default:
                result = homeIntent();
        }

        if (result != null && fromPush) {
            // These four categories are not stored at this point: comments are saved as comments
            // instead, and the other three are not kept in the notification list by this step.
            if (category != PushCategory.COMMENT_ADDED
                    && category != PushCategory.APP_UPDATE && category != PushCategory.ACCOUNT_CONFIRM && category != PushCategory.MOBILE_QUERY) {
                persistNotification();
            }
        }

        if (result != null) {
            // Adds the tracking extras; on a live push this first bundle can be the call that
            // fires the received event.
            result.putExtras(getExtras());
        }

        return result;
    }

    /**
     * Chooses the icon from the button title: a title containing "Chat" or "Call" (case-sensitive)
     * gets the matching drawable, and 0 means no icon.
     */
    private int iconForAction(String titleText) {
        if (!TextUtils.isEmpty(titleText)) {
            if (titleText.contains("Chat")) {
                return R.drawable.ic_comment_black;
            } else if (titleText.contains("Call")) {
                return R.drawable.ic_call_black_24dp;
            }
        }

        return 0;
    }

    /**
     * True for every category except COMMENT_ADDED, and also when category is null.
     */
    private boolean isNotComment() {
        return (category == null || !category.equals(PushCategory.COMMENT_ADDED));
    }

    private Intent buildUrlIntent(String deepLink) {
        Intent view = null;

        try {
            String url = deepLink;

            if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                //enable custom urls in deeplinks
                url = "tt" + url.substring(url.startsWith("https") ? 5 : 4);
            }

            view = new Intent(Intent.ACTION_VIEW);
            view.addCategory(Intent.CATEGORY_DEFAULT);
            view.setData(Uri.parse(url));
            // is_home makes buildNotification open this intent alone, without putting the home
            // screen under it.
            view.putExtra("is_home", true);

            Log.i("Notification","componentName: " + view.resolveActivity(context.getPackageManager()));
            int size = context.getPackageManager().queryIntentActivities(view, PackageManager.GET_RESOLVED_FILTER).size();

            Log.i("Notification","Size: " + size);

            if (size > 0) {
                return view;
            }

            return null;

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Inserts the comment into the comments provider for the given trip; a failure is only logged.
     */
    private void saveComment(int tripId, Comment comment) {
        try {
            ContentValues ctvalues = comment.getContentValues(tripId);

            context.getContentResolver().insert(TravellerContract.CommentsContract.CONTENT_URI, ctvalues);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the request screen prefilled with the trip, the sender's email and the pushed
     * destinations; without user_info it returns null, and then no notification is shown.
     */
    private Intent buildRequestIntent(int tripId, JSONObject extraInfo) {
        Intent intent = null;

        if (user != null) {
            intent = new Intent(context, RequestCreationActivity.class);
            intent.putExtra("mode", 4);
            intent.putExtra("trip_id", tripId);
            intent.putExtra("arg_email", user.email);
            intent.putExtra("arg_destination", Parcels.wrap(parseDestinations(extraInfo != null && extraInfo.has(
                    "destinations") ? extraInfo.optJSONArray("destinations") : null)));
        }

        return intent;
    }

    /**
     * Always returns a list: it is empty for a missing or empty array, and entries that fail to
     * parse are skipped one by one.
     */
    private List<Destination> parseDestinations(JSONArray arrDestination) {
        List<Destination> list;

        if (arrDestination == null || arrDestination.length() == 0) {
            list = new ArrayList<Destination>();
        } else {
            list = new ArrayList<Destination>();

            for (int i = 0; i < arrDestination.length(); i++) {
                try {
                    JSONObject obj = arrDestination.getJSONObject(i);
                    Destination dest = GsonInstrumentation.fromJson(new Gson(), JSONObjectInstrumentation.toString(obj), Destination.class);
                    list.add(dest);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return list;
    }

    /**
     * Builds a Comment from actionable_data.comment and fills in the author from user_info. It
     * returns null when either object or any of the user fields read here is missing, and then
     * nothing is saved.
     */
    private Comment parseComment(JSONObject data, int quoteId) {
        JSONObject obj = data.optJSONObject("actionable_data");

        if (obj != null) {
            if (data.has("user_info")) {
                try {
                    JSONObject userInfo = data.getJSONObject("user_info");
                    JSONObject cmntInfo = obj.getJSONObject("comment");
                    Comment comment = GsonInstrumentation.fromJson(new Gson(), JSONObjectInstrumentation.toString(cmntInfo), Comment.class);
                    comment.email = userInfo.getString("email_id");
                    comment.commentableId = quoteId;
                    comment.userId = userInfo.getInt("user_id");
                    comment.profilePic = userInfo.getString("pic");
                    comment.userName = UtilFunctions.buildDisplayName(userInfo.getString(
                            "first_name"), userInfo.getString("last_name"), userInfo.getString("email_id"));
                    comment.role = userInfo.getString("role");

                    return comment;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return null;

    }

    /**
     * Asks the trip store to load the trip only when something subscribes to it; with no open
     * screen, nothing is fetched.
     */
    private void reloadTrip(int tripId) {
        final TravellerApplication.TripStore tripStore = ((TravellerApplication)(context.getApplicationContext())).getTripStore();

        if (tripStore.hasSubscribers()) {
            tripStore.loadTripData(101, tripId);
        }
    }

    /**
     * Same as reloadTrip but with a different load code, used for newly created trips.
     */
    private void refreshTrip(int tripId) {
        final TravellerApplication.TripStore tripStore = ((TravellerApplication)(context.getApplicationContext())).getTripStore();

        if (tripStore.hasSubscribers()) {
            tripStore.loadTripData(100, tripId);
        }
    }

    /**
     * Uses the same load code as reloadTrip and loads by trip id.
     */
    private void reloadTripById(int tripId, int quoteId) {
        final TravellerApplication.TripStore tripStore = ((TravellerApplication)(context.getApplicationContext())).getTripStore();

        if (tripStore.hasSubscribers()) {
            tripStore.loadTripData(101, tripId);
        }
    }

    public long getNotificationId() {
        return notiId;
    }

    public String getUtm() {
        return utm;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Same text as getMessage; the big text style reads it.
     */
    public String getText() {
        return message;
    }

    public Intent getIntent() {
        return intent;
    }

    private Bundle getExtras() {
        return buildExtras(getTag());
    }

    /**
     * Builds the extras every opened screen gets: the notification markers plus every payload key
     * named "mkt" or starting with wzrk, utm, medium, source, name or content. Example: keys nt,
     * utm_source and wzrk_dl give utm_source and wzrk_dl but not nt.
     */
    private Bundle buildExtras(String tag) {
        Bundle extras = new Bundle();
        extras.putBoolean("from_notif", true);
        extras.putLong("noti_id", notiId);

        extras.putString("arg_noti_tag", tag);

        if (category != null) {
            extras.putInt("sub_category", category.ordinal());
        }

        // The in-app and cursor constructors have no raw payload, so their bundles carry no
        // tracking keys and never fire the received event.
        if (rawData != null) {
            TrackableHashMap props = new TrackableHashMap();

            Iterator<String> iterator = rawData.keys();
            extras.putString("utm", utm);
            props.put("utm", utm);
            while (iterator.hasNext()) {
                String key = iterator.next();

                if (key != null) {
                    if (("mkt".equals(key)) || key.startsWith("wzrk")
                            || key.startsWith("utm") || key.startsWith("medium")
                            || key.startsWith("source") || key.startsWith("name")
                            || key.startsWith("content")) {
                        extras.putString(key, rawData.optString(key));
                        props.put(key, rawData.optString(key));
                    }
                }
            }

            // Fires the tracking event once per push, on the first call while fromPush is set.
            if (fromPush && !pushReceivedTracked) {
                pushReceivedTracked = true;
                onPushReceived(props, props, Autils.pushNotificationOrigin(extras));
            }
        }

        return extras;
    }

    /**
     * Fired once per live push from buildExtras; the body only passes a present "utm_campaign"
     * value to AnalyticsManager.stripFromProperty.
     */
    @TrackEvent(name = "Push Notification Received", id = 100)
    private void onPushReceived(@EventParam(name = "campaign") Object campaign, @EventObject TrackableHashMap args
                                                , @EventParam(name = "event_origin_uri") String eventOriginUri) {
        if (rawData.has("utm_campaign")) {
            AnalyticsManager.getInstance().stripFromProperty(AnalyticsManager.UTM_CAMPAIGN_KEY, rawData.optString("utm_campaign"));
        }
    }

    /**
     * The home screen intent. CLEAR_TOP brings an existing home back to the top, and is_home keeps
     * buildNotification from stacking a second home under it.
     */
    public Intent homeIntent() {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("show_splash", false);
        intent.putExtra("is_home", true);
        return intent;
    }

    /**
     * Returns an {@link Intent} for the specified trip id.
     */
    private Intent buildTripViewIntent(int id) {
        Intent intent = new Intent(context, ViewActivity.class);
        intent.putExtra("heading_view", context.getString(R.string.title_activity_quote_list));
        intent.putExtra("fragment_type", 4);
        intent.putExtra("TRIP_ID", id);
        return intent;
    }

    /**
     * Returns an {@link Intent} for the specified request quoteId.
     */
    private Intent buildQuoteIntent(int tripId, int quoteId) {
        // The ids are stored as strings, unlike the trip intents, which use ints.
        Intent intent;
        intent = new Intent(context, QuoteViewActivity.class);
        intent.putExtra("quote_id", String.valueOf(quoteId));
        intent.putExtra("trip_id", String.valueOf(tripId));

        return intent;
    }

    /**
     * Home screen with selected_index 2 and sub_index 1 for the trip; buildTripIntentSub0 differs
     * only in sub_index 0.
     */
    private Intent buildTripIntent(int tripId) {
        Intent intent = homeIntent();
        intent.putExtra("selected_index", 2);
        intent.putExtra("sub_index", 1);
        intent.putExtra("trip_id", tripId);
        return intent;
    }

    private Intent buildTripIntentSub0(int tripId) {
        Intent intent = homeIntent();
        intent.putExtra("selected_index", 2);
        intent.putExtra("sub_index", 0);
        intent.putExtra("trip_id", tripId);
        return intent;
    }

    /**
     * Same screen indexes as buildTripIntentSub0, but with no trip id.
     */
    private Intent buildAccountIntent() {
        Intent intent = homeIntent();
        intent.putExtra("selected_index", 2);
        intent.putExtra("sub_index", 0);
        return intent;
    }

    /**
     * Returns an {@link Intent} for the invoice of the specified trip.
     */
    private Intent buildInvoiceIntent(JSONObject data, int tripId, int quoteId) {
        // trip_id is an int here, while invoice_id is a string and is added only when
        // actionable_data and the sender's user are known.
        Intent intent = new Intent(context, InvoiceActivity.class);

        intent.putExtra("trip_id", tripId);
        final JSONObject obj = data.optJSONObject("actionable_data");

        if (obj != null && user != null) {
            try {
                intent.putExtra("invoice_id", String.valueOf(obj.getInt("invoice_id")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return intent;
    }

    /**
     * Returns null unless actionable_data holds an int invoice_id and user_info was parsed; the
     * user is passed wrapped for Parcels.
     */
    private Intent buildVouchersIntent(JSONObject data) {
        Intent intent = new Intent(context, VouchersActivity.class);

        final JSONObject obj = data.optJSONObject("actionable_data");

        if (obj != null && user != null) {
            try {
                intent.putExtra("quote_user", Parcels.wrap(user));
                intent.putExtra("invoice_id", obj.getInt("invoice_id"));
                return intent;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The phone extra is the lead owner's number, or an empty string when it is absent.
     */
    private Intent buildCallbackIntent(JSONObject data) {
        Intent intent = new Intent(context, CallbackRequestActivity.class);
        intent.putExtra("arg_phone_number",
                (data != null && data.has("lead_owner_phone")
                        ? data.optString("lead_owner_phone") : ""));

        return intent;
    }

    /**
     * A null title falls back to the category's display title. Before Nougat, two or more events
     * under one tag replace it with a count, e.g. 3 events give the notif_title plural for 3.
     */
    public String getTitle() {
        List<String> events = TravellerApplication.getInstance().getPageEvents(getTag());
        String title = (this.title == null ? category.getDisplayTitle() : this.title);

        if (!isAtLeastNougat() && events != null && events.size() >= 2) {
            title = context.getResources().getQuantityString(R.plurals.notif_title, events.size(), events.size());
        }

        return title;
    }

    /**
     * Stores a live push that asked to be kept, in the columns the cursor constructor reads back,
     * then bumps the stored notification count.
     */
    private void persistNotification() {
        if (fromPush && persist) {
            ContentValues values = new ContentValues();
            values.put("user_id", PrefUtils.getLastUserId(context));
            values.put("id", notiId);
            values.put("nt", title);
            values.put("message", message);
            values.put("wzrk_dl", deepLink);
            values.put("wzrk_bp", bigPictureUrl);
            values.put("ico", iconUrl);
            // The boolean is stored through ContentValues and read back by the cursor constructor
            // as 1 or 0.
            values.put("mkt", marketing);
            values.put("utm", utm);
            if (actionList != null) {
                values.put("action_list", JSONArrayInstrumentation.toString(actionList));
            }
            values.put("created_at", createdAt);
            values.put("nsc", category.getSubCategory());

            if (extraInfo != null) {
                values.put("data", JSONObjectInstrumentation.toString(extraInfo));
            }

            context.getContentResolver().insert(TravellerContract.NotificationsContract.CONTENT_URI, values);

            PrefUtils.incrementInt(context, "key_notif_count");
        }
    }

    /**
     * Builds the notification, or returns null when there is no intent to open.
     */
    public Notification buildNotification() {
        if (intent == null) {
            LogUtils.debug("NHandler", "Notification skipped");
            return null;
        }

        int flags = PendingIntent.FLAG_UPDATE_CURRENT;

        PendingIntent resultPendingIntent;

        // An intent that is not a home intent opens on top of the home screen, so going back lands
        // in the app.
        if (!intent.getBooleanExtra("is_home", false)) {
            // The int-cast id is the request code, so each notification keeps its own content
            // PendingIntent.
            resultPendingIntent = PendingIntent.getActivities(context, (int) notiId,
                    new Intent[]{homeIntent(), intent}, flags);
        } else {
            resultPendingIntent = PendingIntent.getActivity(context, (int) notiId, intent, flags);
        }

        String text = getMessage();

        // The defaults set here are overwritten below by the sound preference.
        Builder builder = new Builder(context, channelId)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(priority)
                .setSmallIcon(R.drawable.ic_comet_32)
                .setContentTitle(getTitle());

        // The tag is the group key, so notifications with the same tag bundle together on systems
        // that show bundles.
        builder.setGroup(getTag());
        builder.setStyle(buildStyle());

        // A muted user gets lights only, with no sound or vibration.
        if (PrefUtils.getBoolean(context, "sound_muted"))
            builder.setDefaults(Notification.DEFAULT_LIGHTS);
        else {
            builder.setDefaults(Notification.DEFAULT_ALL);
        }

        if ((user != null && !TextUtils.isEmpty(user.picFileName))) {
            try {
                int width = context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
                int height = context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height);

                // Waits for Glide's get() to load the sender's picture, cropped to a circle at the
                // system's large icon size; on failure the notification has no large icon.
                Bitmap icon = Glide.with(context).load(user.picFileName).asBitmap()
                        .transform(new CircleTransform(context)).into(width, height).get();

                builder.setLargeIcon(icon);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        builder.setContentIntent(resultPendingIntent);
        builder.setContentText(text);
        builder.setColor(context.getResources().getColor(R.color.colorAccent));

        if (actions != null) {
            for (Action action : actions) {
                builder.addAction(action);
            }
        }

        // Clearing the notification sends the tag, id and category to NotificationsReceiver.
        builder.setDeleteIntent(createClearPendingIntent(context, getTag(), notiId, category));

        builder.setAutoCancel(true);
        return builder.build();
    }

    private BigTextStyle buildTextStyle() {
        return new BigTextStyle().bigText(getText());
    }

    /**
     * Returns an inbox style when several events share the tag, a big picture
     * style when a picture url is set, and a big text style otherwise.
     */
    public NotificationCompat.Style buildStyle() {
        List<String> events = TravellerApplication.getInstance().getPageEvents(getTag());

        // Two or more events under the tag list every event as its own line.
        if (events != null && events.size() > 1) {
            InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

            for (String event : events) {
                inboxStyle.addLine(event);
            }

            return inboxStyle;
        } else {
            if (!TextUtils.isEmpty(bigPictureUrl)) {
                BigPictureStyle style = new BigPictureStyle();
                try {
                    // Waits for the picture at 512 by 256; any failure falls back to the big text
                    // style.
                    Bitmap bm = Glide.with(context).load(bigPictureUrl).asBitmap()
                            .into(512, 256).get();
                    style.bigPicture(bm);
                } catch (Exception e) {
                    e.printStackTrace();
                    return buildTextStyle();
                }

                style.setBigContentTitle(getTitle());
                style.setSummaryText(summaryText);
                return style;
            } else {
                return buildTextStyle();
            }
        }
    }

    /**
     * Adds a "Chat" button that opens the quote with its chat shown; it is skipped while that
     * quote is the active trip, since the user is already viewing it.
     */
    private void addChatAction(int tripId, int quoteId) {
        if (!TravellerApplication.getInstance().isActiveTrip(quoteId)) {
            Intent chatIntent = buildQuoteIntent(tripId, quoteId);
            chatIntent.putExtra("arg_open_chat", true);
            chatIntent.putExtras(getExtras());
            // The tag's hash is the request code, so each quote's chat action keeps its own
            // PendingIntent.
            PendingIntent pi = PendingIntent.getActivity(context, getTag().hashCode(), chatIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Action chatAction = new Action(R.drawable.ic_comment_black, "Chat", pi);
            actions.add(chatAction);
        }
    }

    /**
     * Adds a "Call Now" button for the first number in a comma-separated list, e.g. "98 , 12"
     * gives "98". Empty numbers or numbers of one character add nothing.
     */
    private void addCallAction(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            phoneNumber = "";
        } else {
            if (phoneNumber.contains(",")) {
                phoneNumber = phoneNumber.split(",")[0].trim();
            }
        }

        if (phoneNumber.length() > 1) {
            final Intent clearIntent = new Intent(context, NotificationsReceiver.class);
            clearIntent.setAction("com.dallezo.agentnotifier.action.clear");
            clearIntent.putExtra("arg_noti_tag", getTag());
            clearIntent.putExtra("noti_id", notiId);
            clearIntent.putExtra("sub_category", category.ordinal());
            clearIntent.putExtra("arg_phone_number", phoneNumber);

            // The notification id is the request code, so each notification's call action keeps
            // its own number and tag.
            PendingIntent pi = PendingIntent.getBroadcast(context.getApplicationContext(), (int) notiId, clearIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Action callAction = new Action(R.drawable.ic_call_black_24dp, "Call Now", pi);
            actions.add(callAction);
        }
    }

    /**
     * Empty when the push named a channel id but no name.
     */
    public String getChannelName() {
        return channelName;
    }

    public String getChannelId() {
        return channelId;
    }

    /** The group the notification is bundled in: its tag, as buildNotification sets it. */
    public String getGroupKey() {
        return getTag();
    }

    /**
     * Builds a new style on each call, reloading any big picture.
     */
    public NotificationCompat.Style getStyle() {
        return buildStyle();
    }

    /** The campaign the notification came from: its utm, else its category. */
    public String getSource() {
        return TextUtils.isEmpty(utm) && category != null ? category.getSubCategory() : utm;
    }

    /** Notifications of one tag are bundled only where the system shows bundles, from Nougat on. */
    public static boolean isGroupingEnabled() {
        return isAtLeastNougat();
    }

    /**
     * Maps the payload's "nsc" sub-category names to categories, each with a fallback display
     * title, and builds tags from them.
     */
    public enum PushCategory {
        COMMENT_ADDED("comment_added", "Comment received "),
        QUOTE_ADDED("quote_added", "New quote received"),
        QUOTE_UPDATED("quote_updated", "Quote update"),
        INVOICE_ADDED("invoice_added", "Invoice created"),
        INVOICE_UPDATED("invoice_updated", "Invoice updated"),
        INVOICE_VOUCHERS_UPDATED("invoice_vouchers_updated", "Invoice vouchers updated"),
        PAYMENT_MISSED("payment_missed", "Payment overdue"),
        REQUESTED_TRIP_INCOMPLETE_PREFERENCES_2("incomplete_preferences2", "Missing Preferences"),
        REQUESTED_TRIP_NEW_TRIP_CREATED("new_trip_created", ""),
        REQUESTED_TRIP_POST_TRIP_FEEDBACK("post_trip_feedback", "Trip feedback"),
        REQUESTED_TRIP_UPCOMING_TRIP("upcoming_trip", "Upcoming trip"),
        REQUESTED_TRIP_TOO_FAR_TRIP("too_far_trip", "Trip dates are too far"),
        REQUESTED_TRIP_MARKED_DORMANT_PHONE_NO_NOT_AVAILABLE("phone_no_not_available",
                "We are trying to reach you"),
        REQUESTED_TRIP_MARKED_DORMANT("trip_marked_dormant", "Trip marked dormant"),
        REQUESTED_TRIP_DUPLICATE_TRIP("duplicate_trip", "Multiple requests detected"),
        PAYMENT_RECEIVED("payment_received", "Payment received"),
        PAYMENT_REMINDER("payment_reminder", "Reminder for payment"),
        TRIP_CANCELLED("trip_cancelled", "Trip cancelled"),
        APP_UPDATE("update_available", "App Update Available"),
        ACCOUNT_CONFIRM("user_account_confirmed", "Account Confirmed"),
        MOBILE_QUERY("mobile_query", "Travel Triangle"),
        REQUEST_CALLBACK("ops_call_not_picked_by_traveller", "Travel Triangle"),
        TRIP_CONVERTED("converted_trip", "Thank you for booking with us!"),
        DEFAULT("", "Travel Triangle");

        private String subCategory;
        private String displayTitle;

        PushCategory(String subCategory, String title) {
            this.subCategory = subCategory;
            this.displayTitle = title;
        }

        /**
         * Only an exact, case-sensitive match counts; any other name, including null, gives
         * DEFAULT, whose name is the empty string.
         */
        public static PushCategory getSubCategoryFromName(String name) {
            for (PushCategory c : PushCategory.values()) {
                if (c.getSubCategory().equals(name)) {
                    return c;
                }
            }

            return DEFAULT;
        }

        public String getSubCategory() {
            return subCategory;
        }

        public String getDisplayTitle() {
            return displayTitle;
        }

        /**
         * The tag is the sub-category name followed by a positive id, e.g. "comment_added" with 12
         * gives "comment_added12", while 0 or less gives the bare name.
         */
        public String getTag(int requestId) {
            return subCategory + (requestId > 0 ? requestId : "");
        }
    }
}
