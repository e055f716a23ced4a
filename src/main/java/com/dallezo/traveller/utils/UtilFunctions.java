package com.dallezo.traveller.utils;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Toast;

import com.dallezo.traveller.QuoteAccommodationActivity;
import com.dallezo.traveller.QuoteItineraryActivity;
import com.dallezo.traveller.R;
import com.dallezo.traveller.RequestCreationActivity;
import com.dallezo.traveller.SliderReqCreationActivity;
import com.dallezo.traveller.api.retrofit2.NetworkService;
import com.dallezo.traveller.app.TravellerApplication;
import com.dallezo.traveller.model.BlogExpData;
import com.dallezo.traveller.model.ChatWindowOpenEvent;
import com.dallezo.traveller.model.CustomizeTripOptions;
import com.dallezo.traveller.model.DefaultResultViewModel;
import com.dallezo.traveller.model.Destination;
import com.dallezo.traveller.model.Invoice;
import com.dallezo.traveller.model.Package;
import com.dallezo.traveller.model.Pair;
import com.dallezo.traveller.model.ParsedCity;
import com.dallezo.traveller.model.Quote;
import com.dallezo.traveller.model.TripDay;
import com.dallezo.traveller.model.User;
import com.dallezo.traveller.view.DefaultResultView;
import com.dallezo.traveller.view.NotificationWidget;
import com.google.gson.Gson;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import it.sephiroth.android.library.tooltip.Tooltip;
import unnamed.RemoteConfig;
import unnamed.TravellerContract;

public final class UtilFunctions {

    private UtilFunctions() {
    }

    public static boolean objectsEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static String joinNonEmpty(String separator, List<String> values) {
        List<String> kept = new ArrayList<>();
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                kept.add(value);
            }
        }
        return TextUtils.join(separator, kept);
    }

    public static String joinDestinationNamesComma(List<Destination> destinations) {
        List<String> names = new ArrayList<>();
        for (Destination destination : destinations) {
            names.add(destination.name);
        }
        return joinNonEmpty(", ", names);
    }

    /**
     * The count that an age-group option holds as its first value; 0 when it holds none.
     */
    public static int parseChildCount(CustomizeTripOptions.Option option) {
        return option.val == null || option.val.isEmpty() ? 0 : Convert.parseInt(option.val.get(0));
    }

    //region text

    /**
     * Joins the values with the separator; a null list gives an empty string.
     */
    public static String join(String separator, List<String> values) {
        return values == null ? "" : TextUtils.join(separator, values);
    }

    public static String joinDestinationNames(List<Destination> destinations) {
        return joinDestinationNamesComma(destinations);
    }

    public static String getDestinationNames(List<Destination> destinations) {
        return joinDestinationNamesComma(destinations);
    }

    /**
     * Upper-cases the first letter of every space-separated word and lower-cases the rest, so
     * "kerala TOURS" becomes "Kerala Tours". Null gives an empty string.
     */
    public static String toTitleCase(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        StringBuilder builder = new StringBuilder(text.length());
        boolean wordStart = true;
        for (char c : text.toCharArray()) {
            builder.append(wordStart ? Character.toUpperCase(c) : Character.toLowerCase(c));
            wordStart = Character.isWhitespace(c);
        }
        return builder.toString();
    }

    /**
     * One line per item, each starting with the bullet, for example "• Breakfast\n• Transfers".
     * Empty items are left out; a null or empty list gives an empty string.
     */
    public static String buildDisplayName(List<String> items, String bullet, String separator) {
        List<String> lines = new ArrayList<>();
        if (items != null) {
            for (String item : items) {
                if (!TextUtils.isEmpty(item)) {
                    lines.add(bullet + item.trim());
                }
            }
        }
        return TextUtils.join(separator, lines);
    }

    /**
     * First and last name joined by a space. Without either, the part of the email before '@'.
     */
    public static String buildDisplayName(String firstName, String lastName, String email) {
        List<String> parts = new ArrayList<>(2);
        parts.add(firstName == null ? null : firstName.trim());
        parts.add(lastName == null ? null : lastName.trim());
        String name = joinNonEmpty(" ", parts);
        if (name.isEmpty() && !TextUtils.isEmpty(email)) {
            int at = email.indexOf('@');
            name = at > 0 ? email.substring(0, at) : email;
        }
        return name;
    }

    /**
     * First and last name only; an empty string for a null user or one without names.
     */
    public static String getFullName(User user) {
        return user == null ? "" : buildDisplayName(user.firstName, user.lastName, null);
    }

    /**
     * The full name, or the email's local part when the user has no name.
     */
    public static String getDisplayName(User user) {
        return user == null ? "" : buildDisplayName(user.firstName, user.lastName, user.email);
    }

    public static String getUserName(User user) {
        return getDisplayName(user);
    }

    /**
     * The agent's first name as the traveller-info screen shows it; empty without an agent.
     */
    public static String getAgentDetail(User agent) {
        return agent == null || agent.firstName == null ? "" : agent.firstName;
    }

    /**
     * Name, email and phone of the user, one per line, for a support email.
     */
    public static String getUserDetails(User user) {
        if (user == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        builder.append("Name: ").append(getDisplayName(user));
        builder.append("\nEmail: ").append(user.email == null ? "" : user.email);
        if (!TextUtils.isEmpty(user.phoneNumber)) {
            builder.append("\nPhone: ")
                    .append(user.countryCode == null ? "" : user.countryCode)
                    .append(user.phoneNumber);
        }
        return builder.toString();
    }

    /**
     * A title from the last path segment of a web address, for example ".../blog/best-of-goa"
     * gives "Best Of Goa". Without a path the host is used.
     */
    public static String getPageTitleFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        Uri uri = Uri.parse(url);
        String segment = uri.getLastPathSegment();
        if (TextUtils.isEmpty(segment)) {
            return uri.getHost() == null ? "" : uri.getHost();
        }
        return toTitleCase(segment.replace("-", " ").replace("_", " "));
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Passwords (and emails on the sign-up form) need at least six characters.
     */
    public static boolean isLongerThanFive(String text) {
        return text != null && text.length() > 5;
    }

    /**
     * A phone number of digits only: ten digits for +91, otherwise between 5 and 15 digits
     * together with the country code (the E.164 limit).
     */
    public static boolean isValidNumberPair(String phone, String countryCode) {
        if (TextUtils.isEmpty(phone) || !TextUtils.isDigitsOnly(phone)) {
            return false;
        }
        String code = countryCode == null ? "" : countryCode.replaceAll("[^0-9]", "");
        if ("91".equals(code)) {
            return phone.length() == 10;
        }
        return phone.length() >= 5 && code.length() + phone.length() <= 15;
    }

    /**
     * Index of the first "label,ISO" row whose label starts with the key (a dial code such as
     * "+91") or whose ISO part equals it; -1 when none does.
     */
    public static int indexOfKey(String[] rows, String key) {
        if (rows == null || TextUtils.isEmpty(key)) {
            return -1;
        }
        for (int i = 0; i < rows.length; i++) {
            String[] fields = rows[i].split(",");
            String[] labelParts = fields[0].trim().split(" ");
            if (labelParts[0].equalsIgnoreCase(key.trim())
                    || (fields.length > 1 && fields[1].trim().equalsIgnoreCase(key.trim()))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Order of two dotted versions: negative when the first is older, 0 when equal, positive
     * when newer. "3.9" is older than "3.11"; missing parts count as 0.
     */
    public static int compareVersions(String first, String second) {
        String[] a = first == null ? new String[0] : first.trim().split("\\.");
        String[] b = second == null ? new String[0] : second.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Convert.parseInt(a[i]) : 0;
            int y = i < b.length ? Convert.parseInt(b[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    public static long daysToMillis(int days) {
        return TimeUnit.DAYS.toMillis(days);
    }

    /**
     * Every query parameter of the link, by name.
     */
    public static HashMap<String, String> parseQueryParams(Uri uri) {
        HashMap<String, String> params = new HashMap<>();
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        return params;
    }

    /**
     * The app link that reopens a local content row, for example
     * content://com.dallezo.traveller.database/Local_Events/7 becomes
     * tt://links.example/local_content_uri?link=content%3A%2F%2F...%2FLocal_Events%2F7, so a push
     * link can carry it; ContentResolverView hands the row's uri on to the deep-link router.
     */
    public static String buildLocalContentUri(String contentUri) {
        return Uri.parse("tt://links.example/local_content_uri").buildUpon()
                .appendQueryParameter("link", contentUri).build().toString();
    }

    /**
     * The blog layout for the screen: quote detail (which adds the top margin) or the requested
     * trip landing.
     */
    public static String getBlogOrientation(BlogExpData expData, boolean addTopMargin) {
        return addTopMargin ? expData.quote_detail_orientation : expData.rlp_orientation;
    }
    //endregion

    //region currency and price

    /**
     * The symbol shown before an amount for a currency name as the API sends it ("Rupee",
     * "Dollar", "Euro" or an ISO code). Unknown currencies show their own name; none means rupees.
     */
    public static String getCurrencyName(Context context, String currency) {
        if (TextUtils.isEmpty(currency)) {
            return "\u20B9";
        }
        switch (currency.trim().toLowerCase(Locale.US)) {
            case "rupee":
            case "rupees":
            case "inr":
                return "\u20B9";
            case "dollar":
            case "dollars":
            case "usd":
                return "$";
            case "euro":
            case "euros":
            case "eur":
                return "\u20AC";
            case "jpy":
                return "\u00A5";
            case "gbp":
                return "\u00A3";
            case "php":
                return "\u20B1";
            case "sgd":
                return "S$";
            case "aud":
                return "A$";
            case "cad":
                return "C$";
            case "nzd":
                return "NZ$";
            default:
                return currency;
        }
    }

    public static String getCurrencySymbol(Context context, String currency) {
        return getCurrencyName(context, currency);
    }

    public static boolean isRupeeCurrency(String currency) {
        return "\u20B9".equals(getCurrencyName(null, currency));
    }

    /**
     * The currency the quote's price is shown in.
     */
    public static String getDisplayCurrency(Quote quote) {
        return TextUtils.isEmpty(quote.currency) ? "Rupee" : quote.currency;
    }

    /**
     * The per-unit amount shown for a quote: the discounted price when an offer applies, else the
     * price. Callers multiply a per-person amount by the adults themselves.
     */
    public static int getDiscountedDisplayAmount(Quote quote, int adults) {
        float discounted = quote.getDiscountedPrice(adults);
        return Math.round(discounted > 0 ? discounted : quote.price);
    }

    /**
     * Symbol and grouped amount, for example "₹ 24,000".
     */
    public static String formatPriceWithCurrency(Context context, Quote quote, int adults) {
        return getCurrencyName(context, getDisplayCurrency(quote)) + " "
                + NumberFormat.getIntegerInstance().format(getDiscountedDisplayAmount(quote, adults));
    }

    public static String getDiscountText(Context context, String currency, int discount) {
        return String.format(Locale.US, "%s %s off", getCurrencyName(context, currency),
                NumberFormat.getIntegerInstance().format(discount));
    }
    //endregion

    //region payment

    /**
     * Only the remote value "web_view" sends payments to the web page.
     */
    public static boolean isWebViewPaymentEnabled() {
        return "web_view".equals(RemoteConfig.getInstance().getString("payment_web_view"));
    }

    public static boolean isWebPaymentEnabled() {
        return isWebViewPaymentEnabled();
    }

    /**
     * The web payment page. Ids of -1 are left out: a quote booking sends quote and trip, an
     * invoice instalment sends only the payment.
     */
    public static String buildPaymentUrl(int quoteId, int tripId, int paymentId) {
        Uri.Builder builder = Uri.parse(NetworkService.baseUrl + "/secure/pay").buildUpon();
        if (quoteId != -1) {
            builder.appendQueryParameter("quote_id", String.valueOf(quoteId));
        }
        if (tripId != -1) {
            builder.appendQueryParameter("trip_id", String.valueOf(tripId));
        }
        if (paymentId != -1) {
            builder.appendQueryParameter("payment_id", String.valueOf(paymentId));
        }
        return builder.build().toString();
    }

    public static String getPaymentUrl(int quoteId, int tripId, int paymentId) {
        return buildPaymentUrl(quoteId, tripId, paymentId);
    }
    //endregion

    //region trips and destinations

    /**
     * The cities of all trip days in itinerary order, each once.
     */
    public static ArrayList<ParsedCity> collectParsedCities(List<TripDay> tripDays) {
        LinkedHashSet<ParsedCity> cities = new LinkedHashSet<>();
        if (tripDays != null) {
            for (TripDay tripDay : tripDays) {
                if (tripDay.parsedCities != null) {
                    cities.addAll(tripDay.parsedCities);
                }
            }
        }
        return new ArrayList<>(cities);
    }

    public static ArrayList<ParsedCity> parseCities(List<TripDay> tripDays) {
        return collectParsedCities(tripDays);
    }

    public static List<ParsedCity> getTripCities(List<TripDay> tripDays) {
        return collectParsedCities(tripDays);
    }

    /**
     * Latitude and longitude of the first destination that has a position; null when none has.
     */
    public static Pair<Float, Float> getFirstLocation(List<Destination> destinations) {
        for (Destination destination : destinations) {
            if (destination.latitude != 0 || destination.longitude != 0) {
                return new Pair<>(destination.latitude, destination.longitude);
            }
        }
        return null;
    }

    /**
     * Destinations from comma-separated names and the ids at the same positions, for example
     * "Goa,Kerala" and "12,7". A missing id stays 0.
     */
    public static List<Destination> parseDestinations(String names, String ids) {
        List<Destination> destinations = new ArrayList<>();
        if (TextUtils.isEmpty(names)) {
            return destinations;
        }
        String[] nameParts = names.split(",");
        String[] idParts = TextUtils.isEmpty(ids) ? new String[0] : ids.split(",");
        for (int i = 0; i < nameParts.length; i++) {
            if (TextUtils.isEmpty(nameParts[i].trim())) {
                continue;
            }
            Destination destination = new Destination();
            destination.name = nameParts[i].trim();
            destination.id = i < idParts.length ? Convert.parseInt(idParts[i]) : 0;
            destinations.add(destination);
        }
        return destinations;
    }

    /**
     * Where a voucher is downloaded to: the folder plus the voucher id and its file name, so two
     * vouchers with the same name do not overwrite each other.
     */
    public static String getVoucherFilePath(String directory, Invoice.Voucher voucher) {
        String name = TextUtils.isEmpty(voucher.docFileName) ? "voucher.pdf" : voucher.docFileName;
        return new File(directory, voucher.id + "_" + name).getAbsolutePath();
    }

    /**
     * The request form chosen by the remote value request_create_screen: "form" opens the form
     * flow, anything else the slider flow.
     */
    public static Intent getRequestCreationIntent(Context context) {
        Class<?> activityClass = "form".equals(RemoteConfig.getInstance().getString("request_create_screen"))
                ? RequestCreationActivity.class
                : SliderReqCreationActivity.class;
        return new Intent(context, activityClass);
    }

    /**
     * Always the form flow, whatever the remote value.
     */
    public static Intent getRequestFormIntent(Context context) {
        return new Intent(context, RequestCreationActivity.class);
    }

    /**
     * The chat-open event for a tap on a chat trigger. The screen that holds the view decides the
     * template set the chat offers: 1 hotels, 3 itinerary, 0 the quote.
     */
    public static ChatWindowOpenEvent buildChatWindowEvent(View view, String pageName, Quote quote) {
        Context context = view.getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        ChatWindowOpenEvent event = new ChatWindowOpenEvent();
        String section;
        if (context instanceof QuoteAccommodationActivity) {
            event.requestedSrc = 1;
            section = "Hotel List";
        } else if (context instanceof QuoteItineraryActivity) {
            event.requestedSrc = 3;
            section = "Itinerary";
        } else {
            event.requestedSrc = 0;
            section = "Quote Detail";
        }
        event.eventName = "Chat Window Opened";
        event.eventOriginUri = Autils.buildEventOriginUri(pageName, section,
                Autils.joinWithSlash("Quote", quote.id), "Chat");
        return event;
    }

    /**
     * The section's tracking data: page, section name, its position and the experiment variation.
     */
    public static TrackableHashMap buildPageTrackable(String pageFullName, String sectionName, int order, String variationName) {
        TrackableHashMap map = TrackableHashMap.buildUpon().pageFullName(pageFullName).variationName(variationName);
        map.put("section_name", sectionName);
        map.put("section_order", order);
        return map;
    }

    /**
     * The no-result footer for a screen ("package", "destination", "search"), set up from the
     * remote entry of that screen. It starts hidden; without an entry its buttons stay hidden.
     */
    public static DefaultResultView createDefaultResultView(DefaultResultViewModel config, Context context,
                                                            String pageName, String screenName, boolean isFilteredList) {
        DefaultResultView view = new DefaultResultView(context, pageName);
        DefaultResultViewModel.DefaultResultModel entry = null;
        if (config != null && config.data != null) {
            for (DefaultResultViewModel.DefaultResultModel model : config.data) {
                if (screenName.equalsIgnoreCase(model.screenName)) {
                    entry = model;
                    break;
                }
            }
        }
        view.setDefaultResultView(entry != null && entry.toShow, entry == null ? null : entry.custCareNum, isFilteredList);
        view.setVisibility(View.GONE);
        return view;
    }
    //endregion

    //region wishlist

    /**
     * Adds the destination to the wishlist table, unread, or removes it.
     */
    public static void updateDestinationRecord(Context context, boolean add, Destination destination) {
        if (add) {
            ContentValues values = new ContentValues();
            values.put("id", destination.id);
            values.put("json", new Gson().toJson(destination));
            values.put("is_unread", 1);
            context.getContentResolver().insert(TravellerContract.WishlistDestinationContract.CONTENT_URI, values);
        } else {
            context.getContentResolver().delete(
                    TravellerContract.WishlistDestinationContract.buildUri(String.valueOf(destination.id)), null, null);
        }
    }

    /**
     * Adds the package to the wishlist table under its destination name, unread, or removes it.
     */
    public static void updatePackageRecord(Context context, boolean add, Package pkg, String destinationName) {
        if (add) {
            ContentValues values = new ContentValues();
            values.put("id", pkg.id);
            values.put("json", new Gson().toJson(pkg));
            values.put("dest_name", destinationName);
            values.put("is_unread", 1);
            context.getContentResolver().insert(TravellerContract.WishlistPackageContract.CONTENT_URI, values);
        } else {
            context.getContentResolver().delete(TravellerContract.WishlistPackageContract.buildUri(pkg.id), null, null);
        }
    }

    public static void updateWishlist(Context context, boolean add, Destination destination) {
        updateDestinationRecord(context, add, destination);
    }

    public static void updateWishlist(Context context, boolean add, Package pkg, String destinationName) {
        updatePackageRecord(context, add, pkg, destinationName);
    }

    /**
     * Marks every unread row of a wishlist table as read, off the main thread; the badges that
     * count is_unread rows update through their content observers.
     */
    public static void markNotificationsRead(Context context, Uri uri) {
        ContentValues values = new ContentValues();
        values.put("is_unread", 0);
        new AsyncQueryHandler(context.getContentResolver()) {
        }.startUpdate(0, null, uri, values, "is_unread=?", new String[]{"1"});
    }
    //endregion

    //region views and system

    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    public static int generateId() {
        return ViewCompat.generateViewId();
    }

    public static int indexOfChild(ViewGroup parent, View child) {
        return parent.indexOfChild(child);
    }

    /**
     * A drawable looked up by resource name, or the fallback when no drawable has that name.
     */
    public static Drawable getDrawableByName(Context context, String name, int fallbackRes) {
        int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return ContextCompat.getDrawable(context, resId != 0 ? resId : fallbackRes);
    }

    public static void hideKeyboard(Context context, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(windowToken, 0);
    }

    public static void showKeyboard(Context context, View view) {
        showKeyboardWithFlags(context, view, InputMethodManager.SHOW_FORCED);
    }

    public static void showKeyboardWithFlags(Context context, View view, int flags) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, flags);
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Opens the dialer with the number filled in; the user still has to place the call.
     */
    public static void openDialer(Context context, String telUri) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(telUri)));
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The SIM's country (ISO 3166, as the SIM reports it, usually lower case); empty without one.
     */
    public static String getSimCountryIso(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm == null ? null : tm.getSimCountryIso();
        return iso == null ? "" : iso;
    }

    public static boolean hasSimCountryCode(Context context) {
        return !TextUtils.isEmpty(getSimCountryIso(context));
    }

    /**
     * Whether the user is in India: by the SIM country, or by the device locale without a SIM.
     */
    public static boolean isIndianCountry(Context context) {
        String country = getSimCountryIso(context);
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return "in".equalsIgnoreCase(country);
    }

    /**
     * Prices stay in rupees for users in India, so they get no currency switch.
     */
    public static boolean isCurrencyLocked(Context context) {
        return isIndianCountry(context);
    }

    /**
     * The advertising id saved at start; null until one was read.
     */
    public static String getCachedAdvertisingId() {
        return PrefUtils.getGoogleAdvertisingId(TravellerApplication.getInstance());
    }

    public static String getDeviceId() {
        return getCachedAdvertisingId();
    }

    /**
     * Adds an icon button at the end of the toolbar.
     */
    public static void addToolbarMenuItem(Context context, Toolbar toolbar, int iconRes, View.OnClickListener listener) {
        TypedValue background = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.selectableItemBackgroundBorderless, background, true);
        ImageButton button = new ImageButton(context);
        button.setImageResource(iconRes);
        button.setBackgroundResource(background.resourceId);
        button.setOnClickListener(listener);
        int size = dpToPx(context, 48);
        toolbar.addView(button, new Toolbar.LayoutParams(size, size, Gravity.END | Gravity.CENTER_VERTICAL));
    }

    public static void addIconButton(Context context, Toolbar toolbar, int iconRes, View.OnClickListener listener) {
        addToolbarMenuItem(context, toolbar, iconRes, listener);
    }

    /**
     * Adds the wishlist badge at the end of the toolbar, counting the unread rows of the table.
     * A click reaches the listener with the view id action_wishlist.
     */
    public static void addNotificationWidget(Context context, Toolbar toolbar, Uri uri, View.OnClickListener listener) {
        NotificationWidget widget = (NotificationWidget) LayoutInflater.from(context)
                .inflate(R.layout.toolbar_notification_widget, toolbar, false);
        widget.setId(R.id.action_wishlist);
        widget.setShowCount(true);
        widget.setObservableData(NotificationWidget.ObservedUri.create(uri)
                .setKey("is_unread=?")
                .setProjection(new String[]{"1"}));
        widget.setOnClickListener(listener);
        toolbar.addView(widget, new Toolbar.LayoutParams(Gravity.END | Gravity.CENTER_VERTICAL));
    }

    /**
     * A dropdown of the options under the anchor, shown at once.
     */
    public static ListPopupWindow showListPopup(Context context, View anchor, List<String> options,
                                                AdapterView.OnItemClickListener listener) {
        ListPopupWindow popup = new ListPopupWindow(context);
        popup.setAnchorView(anchor);
        popup.setAdapter(new ArrayAdapter<>(context, R.layout.layout_popup_list_item, android.R.id.text1, options));
        popup.setModal(true);
        popup.setWidth(dpToPx(context, 180));
        popup.setOnItemClickListener(listener);
        popup.show();
        return popup;
    }

    /**
     * Fades the toolbar from one colour to the other, and raises its shadow, as the list scrolls
     * towards the title's offset. Returns the alpha reached (0-255); the toolbar is only touched
     * when it differs from the previous one.
     */
    public static int updateToolbarAlpha(Toolbar toolbar, int titleOffset, int scrollOffset, int previousAlpha,
                                         float elevation, int fromColor, int toColor) {
        int alpha = titleOffset <= 0 ? 0 : Math.max(0, Math.min(255, scrollOffset * 255 / titleOffset));
        if (alpha != previousAlpha) {
            float fraction = alpha / 255f;
            toolbar.setBackgroundColor(ColorUtils.blendARGB(fromColor, toColor, fraction));
            ViewCompat.setElevation(toolbar, elevation * fraction);
        }
        return alpha;
    }

    public static Tooltip.TooltipView showTooltip(Context context, View anchor, String text) {
        return showTooltipWithStyle(context, anchor, text, Tooltip.Gravity.BOTTOM, 0);
    }

    public static Tooltip.TooltipView showTooltipAt(Context context, View anchor, String text, Tooltip.Gravity gravity) {
        return showTooltipWithStyle(context, anchor, text, gravity, 0);
    }

    /**
     * Shows a text tooltip on the anchor, keyed by the anchor's id. It closes on the next touch
     * (ignored for the first 800 ms) or after 20 seconds, and is at most 90% of the screen wide.
     */
    public static Tooltip.TooltipView showTooltipWithStyle(Context context, View anchor, String text,
                                                           Tooltip.Gravity gravity, int styleId) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Tooltip.TooltipView tooltip = Tooltip.make(context, new Tooltip.Builder(anchor.getId())
                .anchor(anchor, gravity)
                .closePolicy(Tooltip.ClosePolicy.TOUCH_ANYWHERE_NO_CONSUME, 20000L)
                .activateDelay(800L)
                .withStyleId(styleId)
                .text(text)
                .maxWidth((int) (metrics.widthPixels * 0.9f))
                .withArrow(true)
                .withOverlay(false)
                .build());
        tooltip.show();
        return tooltip;
    }
    //endregion
}
