/*
 * Gson model of an invoice detail reply: the invoice, the next payment and a fee text, with nested
 * types for payments, charges, deliverables and the requested trip. The nested Invoice declared
 * here shadows the model Invoice of the same package, so the invoice field uses the nested one.
 * Trackable attributes are built by chaining: InvoiceDetail takes the invoice's map, which itself
 * starts from the requested trip's map, and each level adds or overwrites keys. Both invoice and
 * its requestedTrip must be set before getTrackableAttributes is called, since each is
 * dereferenced without a check.
 */
package com.dallezo.traveller.model;

import com.dallezo.traveller.utils.Analytics;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.Convert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import unnamed.AppConstants;
import unnamed.Trackable;

public class InvoiceDetail implements Trackable, Analytics {
    @Expose
    public Invoice invoice;

    @Expose
    @SerializedName(value = "payment_next")
    public PaymentNext paymentNext;

    /**
     * txtCfee appears both here and in Payment under the same JSON key cfee_text, each filled from
     * its own level of the reply.
     */
    @Expose
    @SerializedName(value = "cfee_text")
    public String txtCfee;

    @Override
    public Map<String, Object> getTrackableAttributes() {
        // putAll runs first, so the three destination keys below are added on top of the invoice's
        // attributes; all three are derived from invoice.destinationName through Autils helpers.
        Map<String, Object> attributes = new HashMap<>();
        attributes.putAll(invoice.getTrackableAttributes());
        attributes.put("destination_list", Autils.replaceCommas(invoice.destinationName));
        attributes.put("num_destinations", Autils.countCommaValues(invoice.destinationName));
        attributes.put("category", Autils.firstDestinationLabelFromCsv(invoice.destinationName));
        return attributes;
    }

    public static class CFEE {
        @Expose
        @SerializedName(value = "charge_value")
        public double chargeValue;

        /**
         * A LinkedHashMap keeps the breakdown entries in insertion order when iterated, and the
         * map starts empty rather than null.
         */
        @Expose
        @SerializedName(value = "charge_breakage")
        public LinkedHashMap<String, Double> breakageHashMap = new LinkedHashMap<>();
    }

    public static class DestCharge {
        @Expose
        @SerializedName(value = "CFEE")
        public CFEE cfee;
    }

    public static class Payment {
        @Expose
        @SerializedName(value = "traveler_currency")
        public String travelerCurrency;

        @Expose
        @SerializedName(value = "agent_currency")
        public String agentCurrency;

        @Expose
        @SerializedName(value = "to_agent")
        public double toAgent;

        @Expose
        @SerializedName(value = "to_agent_actual")
        public double toAgentActual;

        @Expose
        @SerializedName(value = "from_traveler")
        public double fromTraveler;

        @Expose
        @SerializedName(value = "from_traveler_actual")
        public double fromTravelerActual;

        @Expose
        @SerializedName(value = "conversion_rate")
        public double conversionRate;

        @Expose
        @SerializedName(value = "cfee_text_short")
        public String cfeeTextShort;

        @Expose
        @SerializedName(value = "pgr_text_short")
        public String pgrTextShort;

        @Expose
        @SerializedName(value = "cfee_text")
        public String txtCfee;

        @Expose
        @SerializedName(value = "pgr_text")
        public String pgrText;

        @Expose
        public String status;

        @Expose
        @SerializedName(value = "scheduled_date")
        public String scheduledDate;

        @Expose
        @SerializedName(value = "invoice_id")
        public int invoiceId;

        /**
         * receivedAt and transferedAt are typed Object, so Gson fills them with whatever JSON
         * value type arrives.
         */
        @Expose
        @SerializedName(value = "received_at")
        public Object receivedAt;

        @Expose
        @SerializedName(value = "transfered_at")
        public Object transferedAt;

        @Expose
        public String method;

        @Expose
        public int id;

        @Expose
        @SerializedName(value = "user_id")
        public int userId;

        /**
         * dest_charge leads to the CFEE block, whose charge_value and charge_breakage hold a value
         * and a name-to-amount breakdown.
         */
        @Expose
        @SerializedName(value = "dest_charge")
        public DestCharge destCharge;
    }

    public static class Deliverables {
        public int id;
        public String name;
        public String comment;
    }

    public static class RequestedTrip implements Trackable {
        @SerializedName(value = "offer_valid")
        public boolean offerApplied = false;
        @SerializedName(value = "offer_type")
        public String offerType;
        @SerializedName(value = "show_offer")
        public boolean showOffer;
        @SerializedName(value = "trip_days")
        public String tripDays;
        @SerializedName(value = "offer_code")
        public String offerCode;
        @SerializedName(value = "start_date")
        public String startDate;
        @SerializedName(value = "offer_tnc")
        public String offerTnC;
        @SerializedName(value = "offer_msg")
        public String offerTitle;
        @SerializedName(value = "offer_expiry_msg")
        public String offerExpiryMsg;
        @SerializedName(value = "rtrip_status")
        public String status;
        @SerializedName(value = "rtrip_id")
        public int tripId;


        /**
         * trip_status is the label looked up for status in AppConstants.labels, not the raw
         * status string.
         */
        @Override
        public Map<String, Object> getTrackableAttributes() {
            Map<String, Object> attributes = new HashMap<>();
            attributes.put("trip_id", tripId);
            attributes.put("trip_status", AppConstants.tripStatusMap.get(status));
            return attributes;
        }
    }

    /**
     * currencyISOFormat and conversionRate start as INR and 1.0, the values kept when the reply
     * leaves them out.
     */
    public static class Invoice implements Trackable {
        @SerializedName(value = "currency_iso_name")
        public String currencyISOFormat = "INR";

        @SerializedName(value = "currency_rate")
        public float conversionRate = 1.0f;

        @Expose
        public int discount_traveller;

        @Expose
        public Object discount;

        @Expose
        public String discount_percent;

        @Expose
        public int id;

        @Expose
        @SerializedName(value = "agent_id")
        public int agentId;

        @Expose
        @SerializedName(value = "requested_trip_id")
        public int requestedTripId;

        @Expose
        @SerializedName(value = "quote_id")
        public int quoteId;

        @Expose
        public String address;

        @Expose
        public String email;

        @Expose
        public Object fullname;

        @Expose
        public String toc;

        @Expose
        public Object price;

        @Expose
        public Object tax;

        @Expose
        public Object quantity;

        @Expose
        @SerializedName(value = "flight_amount")
        public Object flightAmount;

        @Expose
        public String currency;

        @Expose
        @SerializedName(value = "phone_no")
        public String phoneNo;

        @Expose
        public double ttcommission;

        @Expose
        @SerializedName(value = "cancellation_policy")
        public String cancellationPolicy;

        @Expose
        @SerializedName(value = "tt_discount_reason")
        public Object ttDiscountReason;

        @Expose
        @SerializedName(value = "traveller_email")
        public Object travellerEmail;

        @Expose
        @SerializedName(value = "traveller_fullname")
        public String travellerFullname;

        @Expose
        @SerializedName(value = "traveller_phone_no")
        public String travellerPhoneNo;

        @Expose
        public List<Payment> payments = new ArrayList<>();

        @Expose
        @SerializedName(value = "agent_deliverables")
        public List<Deliverables> deliverables_agent = new ArrayList<>();

        @Expose
        @SerializedName(value = "traveler_deliverables")
        public List<Deliverables> deliverables_traveler = new ArrayList<>();

        @SerializedName(value = "requested_trip")
        public RequestedTrip requestedTrip;

        @SerializedName(value = "msg")
        public String offerTitle;

        @SerializedName(value = "invoice_tnc_url")
        public String tncUrl;

        @SerializedName(value = "created_at")
        public String invoiceDate;

        @SerializedName(value = "total_payment_from_traveler")
        public float totalPaymentFromTraveler;

        @SerializedName(value = "adult_count")
        public int adultCount;

        @SerializedName(value = "child_count")
        public int childCount;

        @SerializedName(value = "destination_name")
        public String destinationName;

        @Expose
        @SerializedName(value = "voucher_days")
        public int voucherDays;

        /**
         * offerApplied reads the key valid here, while RequestedTrip's field of the same name
         * reads offer_valid.
         */
        @SerializedName(value = "valid")
        public boolean offerApplied = false;

        @SerializedName(value = "gst_input_show_traveler")
        public boolean gst;

        @Override
        public Map<String, Object> getTrackableAttributes() {
            Map<String, Object> attributes = new HashMap<>();
            // The trip's map goes in first, so its trip_id is overwritten on the next lines by
            // requestedTripId, while the trip_status it added survives. For a trip with tripId 7
            // and requestedTripId 9, trip_id ends as 9.
            attributes.putAll(requestedTrip.getTrackableAttributes());
            attributes.put("invoice_id", id);
            attributes.put("trip_id", requestedTripId);
            attributes.put("quote_id", quoteId);
            attributes.put("price", Autils.addEpsilon(totalPaymentFromTraveler));
            attributes.put("currency", currencyISOFormat);
            attributes.put("currency_conversion_rate", Autils.addEpsilon(conversionRate));
            // The test looks at the value after Autils.addEpsilon. Above zero, discount is that
            // percentage and discount_type is PERCENT. Otherwise discount carries
            // the absolute discount and discount_type is ABSOLUTE.
            double discountValue = Autils.addEpsilon(Convert.parseFloatOr(discount_percent, 0f));
            attributes.put("discount", discountValue > 0 ?  discountValue : Autils.addEpsilon(discount_traveller));
            // Both choices test the same discountValue, so discount and discount_type always
            // agree: a percentage value is never tagged ABSOLUTE.
            attributes.put("discount_type", discountValue > 0 ? "PERCENT" :  "ABSOLUTE");
            return attributes;
        }
    }

    public static class PaymentNext {
        public int id;
    }

}
