package com.dallezo.traveller.utils;

import android.os.Bundle;
import android.text.TextUtils;

import com.dallezo.traveller.model.Destination;
import com.dallezo.traveller.model.Package;
import com.dallezo.traveller.model.Quote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Builds the values that tracked events carry.
 */
public final class Autils {

    /** Separator of the names in a destination_list attribute. */
    public static final String LIST_SEPARATOR = "|";

    private Autils() {
    }

    /**
     * Analytics tools store a whole number as an integer; a tiny fraction keeps every amount a
     * decimal. Zero stays zero, so a check for "above zero" still holds.
     */
    public static double addEpsilon(double value) {
        return value == 0 ? 0 : value + 0.0001;
    }

    public static String destinationLabel(Destination destination) {
        return "Destination:" + destination.name;
    }

    public static String firstDestinationLabel(List<Destination> destinations) {
        return destinations == null || destinations.isEmpty() ? "" : destinationLabel(destinations.get(0));
    }

    public static String firstDestinationLabelFromCsv(String csv) {
        List<String> names = splitCsv(csv);
        return names.isEmpty() ? "" : "Destination:" + names.get(0);
    }

    public static int firstDestinationId(List<Destination> destinations) {
        return destinations == null || destinations.isEmpty() ? 0 : destinations.get(0).id;
    }

    public static String destinationNames(List<Destination> destinations) {
        List<String> names = new ArrayList<>();
        for (Destination destination : destinations) {
            names.add(destination.name);
        }
        return TextUtils.join(LIST_SEPARATOR, names);
    }

    public static String replaceCommas(String csv) {
        return TextUtils.join(LIST_SEPARATOR, splitCsv(csv));
    }

    public static int countCommaValues(String csv) {
        return splitCsv(csv).size();
    }

    public static String packageIds(List<Package> packages) {
        List<String> ids = new ArrayList<>();
        for (Package p : packages) {
            ids.add(p.id);
        }
        return TextUtils.join(LIST_SEPARATOR, ids);
    }

    public static String daysLabel(int days) {
        return "Days:" + days;
    }

    public static String destinationListTypeLabel(String name) {
        return "Destination_List_Type:" + name;
    }

    /**
     * The event_origin_uri of a tracked event: the page it was sent from, then the section, the
     * entity (see joinWithSlash) and the label of what was tapped, as query parameters. Empty
     * parts are left out, so an origin that names only its page has no query.
     */
    public static String buildEventOriginUri(String page, String section, String entity, String label) {
        StringBuilder uri = new StringBuilder(page == null ? "" : page);
        char separator = '?';
        String[][] parts = {{"section", section}, {"entity", entity}, {"label", label}};
        for (String[] part : parts) {
            if (!TextUtils.isEmpty(part[1])) {
                uri.append(separator).append(part[0]).append('=').append(part[1]);
                separator = '&';
            }
        }
        return uri.toString();
    }

    public static String buildEventOrigin(String page, String section, String entity, String label) {
        return buildEventOriginUri(page, section, entity, label);
    }

    public static String getEventOriginUri(String page, String section, String entity, String label) {
        return buildEventOriginUri(page, section, entity, label);
    }

    public static String eventOriginUri(String page, String section, String entity, String label) {
        return buildEventOriginUri(page, section, entity, label);
    }

    public static String buildOriginUri(String page, String section, String entity, String label) {
        return buildEventOriginUri(page, section, entity, label);
    }

    public static String event(String page, String section, String entity, String label) {
        return buildEventOriginUri(page, section, entity, label);
    }

    /** True when the origin names no more than its page. */
    public static boolean isSingleValue(String eventOriginUri) {
        return TextUtils.isEmpty(eventOriginUri) || eventOriginUri.indexOf('?') < 0;
    }

    /** The origin of a screen opened from a push: its source and campaign (or CleverTap's id). */
    public static String pushNotificationOrigin(Bundle extras) {
        if (extras == null) {
            return buildEventOriginUri("Push Notification", "", "", "");
        }
        String campaign = extras.getString("utm_campaign");
        if (TextUtils.isEmpty(campaign)) {
            campaign = extras.getString("wzrk_id");
        }
        return buildEventOriginUri("Push Notification", extras.getString("utm_source"), "", campaign);
    }

    /** The page_fullname of a page; a sub-page is written page/sub-page (see buildPageFullName). */
    public static String pageFullName(String page) {
        return page == null ? "" : page.trim();
    }

    public static String buildPageFullName(String page, String subPage) {
        return TextUtils.isEmpty(subPage) ? pageFullName(page) : joinWithSlash(pageFullName(page), subPage.trim());
    }

    public static String buildPageName(String page) {
        return pageFullName(page);
    }

    public static String buildPageName(String page, String subPage) {
        return buildPageFullName(page, subPage);
    }

    public static String formatPageName(String page) {
        return pageFullName(page);
    }

    public static String buildScreenName(String page) {
        return pageFullName(page);
    }

    public static String formatScreenName(String page) {
        return pageFullName(page);
    }

    public static String toScreenName(String page) {
        return pageFullName(page);
    }

    public static String pageInfo(String page) {
        return pageFullName(page);
    }

    public static String buildPageData(String page) {
        return pageFullName(page);
    }

    /** An entity of an origin or a sub-page: "Quote/12", "Payment Page/Failure". */
    public static String joinWithSlash(String type, Object value) {
        return type + "/" + value;
    }

    public static String joinPath(String type, Object value) {
        return joinWithSlash(type, value);
    }

    public static String label(String type, Object value) {
        return joinWithSlash(type, value);
    }

    public static String buildLabel(String type, Object value) {
        return joinWithSlash(type, value);
    }

    public static String formatCategoryValue(String type, Object value) {
        return joinWithSlash(type, value);
    }

    public static String formatEntity(String type, Object value) {
        return joinWithSlash(type, value);
    }

    public static String entitySegment(String type, Object value) {
        return joinWithSlash(type, value);
    }

    public static String destinationNameLabel(String name) {
        return "Destination:" + name;
    }

    public static String packageLabel(String name) {
        return "Package:" + name;
    }

    public static String indexLabel(int index) {
        return "Index:" + index;
    }

    public static String formatValue(String destinationsCsv) {
        return firstDestinationLabelFromCsv(destinationsCsv);
    }

    /** Free text as one label: trimmed, with each run of white space made one space. */
    public static String sanitize(String text) {
        return text == null ? "" : text.trim().replaceAll("\\s+", " ");
    }

    /** A name as an origin entity: lower case, each run of other characters made one dash. */
    public static String slugify(String name) {
        return name == null ? "" : name.trim().toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }

    public static double toGaValue(double amount) {
        return addEpsilon(amount);
    }

    public static String quoteIds(List<Quote> quotes) {
        List<String> ids = new ArrayList<>();
        for (Quote quote : quotes) {
            ids.add(String.valueOf(quote.id));
        }
        return TextUtils.join(LIST_SEPARATOR, ids);
    }

    public static String compareIds(List<Quote> quotes) {
        return quoteIds(quotes);
    }

    /**
     * The properties of the first Lead Funnel step, taken when a trip request is started. The
     * request form carries them on (ARG_SEGMENT_PROP) and adds its own steps to them.
     */
    public static HashMap<String, Object> logLeadFunnel(String category, String pageFullName, String eventOriginUri,
                                                        String destinationList, int numDestinations) {
        HashMap<String, Object> props = new HashMap<>();
        props.put("funnel_step", 1);
        props.put("label", "Lead Initiated");
        props.put("category", category);
        props.put("destination_list", destinationList);
        props.put("num_destinations", numDestinations);
        props.put("page_fullname", pageFullName);
        props.put("event_origin_uri", eventOriginUri);
        return props;
    }

    public static HashMap<String, Object> buildSegmentProperties(String category, String pageFullName,
                                                                 String eventOriginUri, String destinationList,
                                                                 int numDestinations) {
        return logLeadFunnel(category, pageFullName, eventOriginUri, destinationList, numDestinations);
    }

    private static List<String> splitCsv(String csv) {
        List<String> values = new ArrayList<>();
        if (csv != null) {
            for (String value : csv.split(",")) {
                if (!value.trim().isEmpty()) {
                    values.add(value.trim());
                }
            }
        }
        return values;
    }
}
