package com.dallezo.traveller.model;

import com.dallezo.traveller.utils.Analytics;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.Convert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.Included;
import unnamed.JsonName;
import unnamed.TripStatusLabels;
import unnamed.Trackable;

/**
 * Holds the invoice, the next payment and txtCfee. Its trackable attributes come from the nested
 * invoice.
 */
public class InvoiceDetail implements Trackable, Analytics {
    @Included
    public Invoice invoice;

    @Included
    @JsonName(value = "payment_next")
    public PaymentNext paymentNext;

    @Included
    @JsonName(value = "cfee_text")
    public String txtCfee;

    /**
     * invoice must be non-null, and so must its requestedTrip, because both are read without a
     * check. The three puts come after putAll, so they win over any key of the same name.
     */
    @Override
    public Map<String, Object> getTrackableAttributes() {
        Map<String, Object> attributes = new HashMap<>();
        attributes.putAll(invoice.getTrackableAttributes());
        // All three attributes come from the same comma-separated destinationName.
        attributes.put("destination_list", Autils.replaceCommas(invoice.destinationName));
        attributes.put("num_destinations", Autils.countCommaValues(invoice.destinationName));
        attributes.put("category", Autils.firstDestinationLabelFromCsv(invoice.destinationName));
        return attributes;
    }

    /**
     * breakageHashMap is a LinkedHashMap, so its entries iterate in insertion order. It starts
     * empty, not null.
     */
    public static class CFEE {
        @Included
        @JsonName(value = "charge_value")
        public double chargeValue;

        @Included
        @JsonName(value = "charge_breakage")
        public LinkedHashMap<String, Double> breakageHashMap = new LinkedHashMap<>();
    }

    public static class DestCharge {
        @Included
        @JsonName(value = "CFEE")
        public CFEE cfee;
    }

    /**
     * receivedAt and transferedAt are typed Object, so callers must check their runtime type
     * before using them.
     */
    public static class Payment {
        @Included
        @JsonName(value = "traveler_currency")
        public String travelerCurrency;

        @Included
        @JsonName(value = "agent_currency")
        public String agentCurrency;

        @Included
        @JsonName(value = "to_agent")
        public double toAgent;

        @Included
        @JsonName(value = "to_agent_actual")
        public double toAgentActual;

        @Included
        @JsonName(value = "from_traveler")
        public double fromTraveler;

        @Included
        @JsonName(value = "from_traveler_actual")
        public double fromTravelerActual;

        @Included
        @JsonName(value = "conversion_rate")
        public double conversionRate;

        @Included
        @JsonName(value = "cfee_text_short")
        public String cfeeTextShort;

        @Included
        @JsonName(value = "pgr_text_short")
        public String pgrTextShort;

        @Included
        @JsonName(value = "cfee_text")
        public String txtCfee;

        @Included
        @JsonName(value = "pgr_text")
        public String pgrText;

        @Included
        public String status;

        @Included
        @JsonName(value = "scheduled_date")
        public String scheduledDate;

        @Included
        @JsonName(value = "invoice_id")
        public int invoiceId;

        @Included
        @JsonName(value = "received_at")
        public Object receivedAt;

        @Included
        @JsonName(value = "transfered_at")
        public Object transferedAt;

        @Included
        public String method;

        @Included
        public int id;

        @Included
        @JsonName(value = "user_id")
        public int userId;

        @Included
        @JsonName(value = "dest_charge")
        public DestCharge destCharge;
    }

    public static class Deliverables {
        public int id;
        public String name;
        public String comment;
    }

    public static class RequestedTrip implements Trackable {
        @JsonName(value = "offer_valid")
        public boolean offerApplied = false;
        @JsonName(value = "offer_type")
        public String offerType;
        @JsonName(value = "show_offer")
        public boolean showOffer;
        @JsonName(value = "trip_days")
        public String tripDays;
        @JsonName(value = "offer_code")
        public String offerCode;
        @JsonName(value = "start_date")
        public String startDate;
        @JsonName(value = "offer_tnc")
        public String offerTnC;
        @JsonName(value = "offer_msg")
        public String offerTitle;
        @JsonName(value = "offer_expiry_msg")
        public String offerExpiryMsg;
        @JsonName(value = "rtrip_status")
        public String status;
        @JsonName(value = "rtrip_id")
        public int tripId;


        /**
         * trip_status is the label looked up for status in TripStatusLabels.labels, not the raw
         * status string.
         */
        @Override
        public Map<String, Object> getTrackableAttributes() {
            Map<String, Object> attributes = new HashMap<>();
            attributes.put("trip_id", tripId);
            attributes.put("trip_status", TripStatusLabels.labels.get(status));
            return attributes;
        }
    }

    /**
     * currencyISOFormat starts as INR and conversionRate as 1.0. Tracking reports those values
     * unless they are set.
     */
    public static class Invoice implements Trackable {
        @JsonName(value = "currency_iso_name")
        public String currencyISOFormat = "INR";

        @JsonName(value = "currency_rate")
        public float conversionRate = 1.0f;

        @Included
        public int discount_traveller;

        @Included
        public Object discount;

        @Included
        public String discount_percent;

        @Included
        public int id;

        @Included
        @JsonName(value = "agent_id")
        public int agentId;

        @Included
        @JsonName(value = "requested_trip_id")
        public int requestedTripId;

        @Included
        @JsonName(value = "quote_id")
        public int quoteId;

        @Included
        public String address;

        @Included
        public String email;

        @Included
        public Object fullname;

        @Included
        public String toc;

        @Included
        public Object price;

        @Included
        public Object tax;

        @Included
        public Object quantity;

        @Included
        @JsonName(value = "flight_amount")
        public Object flightAmount;

        @Included
        public String currency;

        @Included
        @JsonName(value = "phone_no")
        public String phoneNo;

        @Included
        public double ttcommission;

        @Included
        @JsonName(value = "cancellation_policy")
        public String cancellationPolicy;

        @Included
        @JsonName(value = "tt_discount_reason")
        public Object ttDiscountReason;

        @Included
        @JsonName(value = "traveller_email")
        public Object travellerEmail;

        @Included
        @JsonName(value = "traveller_fullname")
        public String travellerFullname;

        @Included
        @JsonName(value = "traveller_phone_no")
        public String travellerPhoneNo;

        /**
         * The three lists start empty, not null.
         */
        @Included
        public List<Payment> payments = new ArrayList<>();

        @Included
        @JsonName(value = "agent_deliverables")
        public List<Deliverables> deliverables_agent = new ArrayList<>();

        @Included
        @JsonName(value = "traveler_deliverables")
        public List<Deliverables> deliverables_traveler = new ArrayList<>();

        @JsonName(value = "requested_trip")
        public RequestedTrip requestedTrip;

        @JsonName(value = "msg")
        public String offerTitle;

        @JsonName(value = "invoice_tnc_url")
        public String tncUrl;

        @JsonName(value = "created_at")
        public String invoiceDate;

        @JsonName(value = "total_payment_from_traveler")
        public float totalPaymentFromTraveler;

        @JsonName(value = "adult_count")
        public int adultCount;

        @JsonName(value = "child_count")
        public int childCount;

        @JsonName(value = "destination_name")
        public String destinationName;

        @Included
        @JsonName(value = "voucher_days")
        public int voucherDays;

        @JsonName(value = "valid")
        public boolean offerApplied = false;

        @JsonName(value = "gst_input_show_traveler")
        public boolean gst;

        /**
         * requestedTrip must be non-null. Its trip_id goes in first and is then replaced by
         * requestedTripId, because the later put wins.
         */
        @Override
        public Map<String, Object> getTrackableAttributes() {
            Map<String, Object> attributes = new HashMap<>();
            attributes.putAll(requestedTrip.getTrackableAttributes());
            attributes.put("invoice_id", id);
            attributes.put("trip_id", requestedTripId);
            attributes.put("quote_id", quoteId);
            attributes.put("price", Autils.addEpsilon(totalPaymentFromTraveler));
            attributes.put("currency", currencyISOFormat);
            attributes.put("currency_conversion_rate", Autils.addEpsilon(conversionRate));
            // The test looks at the value after Autils.addEpsilon. Above zero, discount is that
            // percentage and discount_type is PERCENT. Otherwise discount carries
            // totalPaymentFromTraveler and discount_type is ABSOLUTE.
            double discountValue = Autils.addEpsilon(Convert.parseFloatOr(discount_percent, 0f));
            attributes.put("discount", discountValue > 0 ?  discountValue : Autils.addEpsilon(totalPaymentFromTraveler));
            attributes.put("discount_type", discountValue > 0 ? "PERCENT" :  "ABSOLUTE");
            return attributes;
        }
    }

    public static class PaymentNext {
        public int id;
    }

}
