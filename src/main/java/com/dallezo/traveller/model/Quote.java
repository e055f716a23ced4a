package com.dallezo.traveller.model;

import com.dallezo.traveller.utils.Analytics;
import com.dallezo.traveller.utils.Autils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiModel;
import unnamed.Constants;
import unnamed.Exposed;
import unnamed.JsonKey;

/**
 * A quote's identity is its id alone: equals and hashCode ignore every other field, so two quotes
 * with equal ids count as the same in sets and maps.
 */
public class Quote implements ApiModel, Analytics {

    public final static int STATUS_ACTIVE_QUOTE = 1;
    public final static int STATUS_BOOKED = 2;
    public final static int STATUS_INVOICE_GENERATED = 3;
    public final static int STATUS_CONVERTED = 4;
    public final static int STATUS_CANCELLED = 5;
    public final static int STATUS_REJECTED = 8;
    /**
     * Status codes are not in numeric order here; 6 and 8 are used, and 7 has no constant.
     */
    public final static int STATUS_INVOICE_PAYMENT = 6;
    public static final String TAG_QUOTE_HOTEL_URGENCY_TEXT = "quote_hotel_urgency_text";

    /**
     * Marks convertedAmount as not yet set by the server.
     */
    public final static int CA_DEFAULT = -1;

    //unique id of the quote
    @Exposed public int id;
    @Exposed public String cabs;
    @Exposed public float price;
    @Exposed public String flights;
    @Exposed public String currency = "Rupee";
    @Exposed public int days;

    @JsonKey(value = "currency_iso_name") public String currencyISOFormat = "INR";
    @JsonKey(value = "currency_rate") public float conversionRate = 1;
    @Exposed @JsonKey(value = "converted_amount") public float convertedAmount = CA_DEFAULT;
    @Exposed @JsonKey(value = "terms_conditions") public String quoteTnC;
    @JsonKey(value = "included") public String includes = "";
    @JsonKey(value = "excluded") public String excludes = "";
    @JsonKey(value = "perperson") public String perperson = "per person";
    @JsonKey(value = "need_reply") public int agentUpdate;
    @JsonKey(value = "share_quote_url") public String shareQuoteUrl;
    @JsonKey(value = "description") public String description = "";
    @JsonKey(value = "hotels") public String hotels;
    @JsonKey(value = "discount") public float discount;
    @JsonKey(value = "discount_val") public float discountVal;
    @JsonKey(value = "bpg_experiment") public boolean showBestPriceGuarantee;
    @JsonKey(value = "offer_dp") @Exposed public float discountedPrice;
    @JsonKey(value = "offer_type") public String offerType;
    @Exposed @JsonKey(value = "discountable_type_id") public int discountableTypeId;
    @Exposed @JsonKey(value = "discountable_type") public String discountableType;
    @Exposed @JsonKey(value = "discount_text") public String discountInfo;
    @JsonKey(value = "raw_text") public boolean showRawText;
    @Exposed @JsonKey(value = "updated_at") public String lastUpdated;
    @Exposed @JsonKey(value = "requested_trip_id") public int requestedTripId;
    @JsonKey(value = "urgency_message") public String urgencyMessage;
    @JsonKey(value = "offer_tnc") public String offerTnc;
    @JsonKey(value = "offer_applied") public boolean offerApplied = false;
    @JsonKey(value = "offer_msg") public String offerTitle;
    @Exposed @JsonKey(value = "user_id") public int userId;
    public TripDays tripDays;
    @Exposed public User user;

    @Exposed @JsonKey(value = "is_full_payment") public boolean isFullPayment;
    @Exposed public Invoice invoice;
    @Exposed public int status;
    public DestinationBlogs destinationBlogs;
    @JsonKey(value = "hotel_new_format") public boolean showNewHotelFormat;
    public List<QuoteHotelList> quoteHotelLists;

    // returns 0 when no discount applies
    public float getDiscountedPrice(int personCount) {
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
        if (!(o instanceof Quote)) return false;
        Quote quote = (Quote) o;
        // Only id is compared, matching hashCode.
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
        // Reports the discounted price when one is positive, otherwise the full price.
        map.put("price", Autils.addEpsilon(getDiscountedPrice(1) > 0 ? getDiscountedPrice(1) : price));
        map.put("currency", currencyISOFormat);
        map.put("currency_conversion_rate", Autils.addEpsilon(conversionRate));
        map.put("quote_status", Constants.QUOTE_STATUS_NAMES.get(status));
        if (invoice != null)
            map.put("invoice_id", invoice.id);
        map.put("quote_id", id);
        map.put("discount", Autils.addEpsilon(price - getDiscountedPrice(1)));
        map.put("discount_source", offerType);
        //discount percentage or absolute value
        map.put("discount_type", getDiscountedPrice(1) > 0 ? "PERCENT" : "ABSOLUTE");
        return map;
    }
}
