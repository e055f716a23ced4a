/*
 * Holds one travel quote as mapped from JSON by Gson and exposes it to tracking.
 * getDiscountedPrice derives the final amount from price, discount, discountVal and perperson.
 * getTrackableAttributes puts that amount into an attribute map along with currency, status and
 * invoice data. Equality rests on the numeric id alone, through both equals and hashCode.
 */
package com.dallezo.traveller.model;

import com.dallezo.traveller.utils.Analytics;
import com.dallezo.traveller.utils.Autils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.Trackable;
import unnamed.AppConstants;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Quote implements Trackable, Analytics {

    /**
     * Codes compared against the status field. The values are not in declaration order, so go by
     * the names rather than by a numeric sequence.
     */
    public final static int STATUS_ACTIVE_QUOTE = 1;
    public final static int STATUS_BOOKED = 2;
    public final static int STATUS_INVOICE_GENERATED = 3;
    public final static int STATUS_CONVERTED = 4;
    public final static int STATUS_CANCELLED = 5;
    public final static int STATUS_REJECTED = 8;
    public final static int STATUS_INVOICE_PAYMENT = 6;
    public static final String TAG_QUOTE_HOTEL_URGENCY_TEXT = "quote_hotel_urgency_text";

    /**
     * Initial value of convertedAmount.
     */
    public final static int CA_DEFAULT = -1;

    //unique id of the quote
    @Expose public int id;
    @Expose public String cabs;
    @Expose public float price;
    @Expose public String flights;
    @Expose public String currency = "Rupee";
    @Expose public int days;

    @SerializedName(value = "currency_iso_name") public String currencyISOFormat = "INR";
    @SerializedName(value = "currency_rate") public float conversionRate = 1;
    @Expose @SerializedName(value = "converted_amount") public float convertedAmount = CA_DEFAULT;
    @Expose @SerializedName(value = "terms_conditions") public String quoteTnC;
    @SerializedName(value = "included") public String includes = "";
    @SerializedName(value = "excluded") public String excludes = "";
    @SerializedName(value = "perperson") public String perperson = "per person";
    @SerializedName(value = "need_reply") public int agentUpdate;
    @SerializedName(value = "share_quote_url") public String shareQuoteUrl;
    @SerializedName(value = "description") public String description = "";
    @SerializedName(value = "hotels") public String hotels;
    @SerializedName(value = "discount") public float discount;
    @SerializedName(value = "discount_val") public float discountVal;
    @SerializedName(value = "bpg_experiment") public boolean showBestPriceGuarantee;
    @SerializedName(value = "offer_dp") @Expose public float discountedPrice;
    @SerializedName(value = "offer_type") public String offerType;
    @Expose @SerializedName(value = "discountable_type_id") public int discountableTypeId;
    @Expose @SerializedName(value = "discountable_type") public String discountableType;
    @Expose @SerializedName(value = "discount_text") public String discountInfo;
    @SerializedName(value = "raw_text") public boolean showRawText;
    @Expose @SerializedName(value = "updated_at") public String lastUpdated;
    @Expose @SerializedName(value = "requested_trip_id") public int requestedTripId;
    @SerializedName(value = "urgency_message") public String urgencyMessage;
    @SerializedName(value = "offer_tnc") public String offerTnc;
    @SerializedName(value = "offer_applied") public boolean offerApplied = false;
    @SerializedName(value = "offer_msg") public String offerTitle;
    @Expose @SerializedName(value = "user_id") public int userId;
    public TripDays tripDays;
    @Expose public User user;

    @Expose @SerializedName(value = "is_full_payment") public boolean isFullPayment;
    @Expose public Invoice invoice;
    @Expose public int status;
    public DestinationBlogs destinationBlogs;
    @SerializedName(value = "hotel_new_format") public boolean showNewHotelFormat;
    public List<QuoteHotelList> quoteHotelLists;

    // returns 0 when no discount applies
    public float getDiscountedPrice(int personCount) {
        // Subtracts discount first, and perperson matters only if that changes the price; a
        // case-insensitive match on per person swaps in discountVal. Example: price 1000, discount
        // 200 and discountVal 150 give 850 for per person and 800 for any other perperson, while a
        // discount of 0 gives 0.
        float finalPrice = price - discount;
        if (finalPrice == price) {
            finalPrice = 0;
        } else if (perperson.equalsIgnoreCase("per person")) {
            finalPrice = price - discountVal;
        }
        return finalPrice;
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hashCode both rest only on id, so two quotes with the same id but different
        // prices count as equal and share a hash bucket. null fails the instanceof test and yields
        // false.
        if (!(o instanceof Quote)) return false;
        Quote quote = (Quote) o;
        return id == quote.id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return "Quote{" +
                ", days=" + days +
                ", status=" + status +
                ", id=" + id +
                ", price=" + price +
                '}';
    }

    /**
     * @return a map of various trackable attributes
     */
    @Override
    public Map<String, Object> getTrackableAttributes() {
        HashMap<String, Object> map = new HashMap<>();
        // Falls back to the raw price when getDiscountedPrice returns 0 or less.
        map.put("price", Autils.addEpsilon(getDiscountedPrice(1) > 0 ? getDiscountedPrice(1) : price));
        map.put("currency", currencyISOFormat);
        map.put("currency_conversion_rate", Autils.addEpsilon(conversionRate));
        // The status code is turned into a name through the shared lookup table, and invoice_id is
        // added only when an invoice is attached.
        map.put("quote_status", AppConstants.QUOTE_STATUS_NAMES.get(status));
        if (invoice != null)
            map.put("invoice_id", invoice.id);
        map.put("quote_id", id);
        // The discount is price minus the discounted price, or 0 when there is none. With price
        // 1000 and a discounted price of 850, the discount is 150 and discount_type below reads
        // PERCENT. With no discount, the discount is 0 and discount_type reads ABSOLUTE.
        map.put("discount", Autils.addEpsilon(getDiscountedPrice(1) != 0 ? price - getDiscountedPrice(1) : 0f));
        map.put("discount_source", offerType);
        //discount percentage or absolute value
        map.put("discount_type", getDiscountedPrice(1) > 0 ? "PERCENT" : "ABSOLUTE");
        return map;
    }
}
