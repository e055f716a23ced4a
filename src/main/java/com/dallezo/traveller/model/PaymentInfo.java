/*
 * Holds a trip's payment details as JSON-mapped fields, plus nested types for Paytm parameters,
 * checkout charges, card discount and card details, and destination charges. Gson fills the fields
 * by their @SerializedName keys. The $$Parcelable wrappers copy the same fields through a Parcel,
 * so adding a field to any of these types means updating the matching write and read as well.
 * getTrackableAttributes turns the destination list, trip id and conversion rate into a map for
 * the Trackable interface.
 */
package com.dallezo.traveller.model;

import com.dallezo.traveller.utils.Autils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import unnamed.Trackable;

/**
 * Public fields and no-arg constructors let both Gson and the parcel read methods assign every
 * value directly.
 */
public class PaymentInfo implements Trackable {

    @Expose
    @SerializedName("payukey")
    public String payukey;

    /**
     * The amount and convertedAmount fields are long while amountActual is double; each is
     * parcelled with its own type, with no conversion between them.
     */
    @Expose
    @SerializedName("amount")
    public long amount;

    @Expose
    @SerializedName("amount_actual")
    public double amountActual;

    @Expose
    @SerializedName("converted_amount")
    public long convertedAmount;

    @Expose
    @SerializedName(value = "email")
    public String email;

    @Expose
    @SerializedName("product_info")
    public String productInfo;

    @Expose
    @SerializedName("payu_url")
    public String payuUrl;

    @Expose
    @SerializedName("surl")
    public String surl;

    @Expose
    @SerializedName("furl")
    public String furl;

    @Expose
    @SerializedName("emi_hash")
    public String emiInterestHash;

    @Expose
    @SerializedName("name")
    public String name;

    @Expose
    @SerializedName("txnid")
    public String txnid;

    @Expose
    @SerializedName("secure_hash_pg")
    public String secureHashPg;

    @Expose
    @SerializedName("secure_hash")
    public String secureHash;

    @Expose
    @SerializedName("phone")
    public String phone;

    @Expose
    @SerializedName("destination")
    public String destinations;

    @Expose
    @SerializedName("method")
    public String method;

    @Expose
    @SerializedName("currency")
    public String currency;

    @Expose
    @SerializedName("convert_rate")
    public float convertRate;

    @Expose
    @SerializedName("pg_charges")
    public float pg_charges;

    @Expose
    public String status;

    /**
     * Likewise keyed by its field name, tripId; it is also copied into the trip_id tracking
     * attribute.
     */
    @Expose
    public int tripId;

    @SerializedName("tnc_text")
    public String tnc;

    @Expose
    @SerializedName(value = "cfee_text")
    public String txtCfee;

    @Expose
    @SerializedName(value = "cfee_text_short")
    public String txtCfeeShort;

    @SerializedName("gstin_info_text")
    public String gstinInfoText;

    /**
     * Defaults to false when absent; the parcel carries it as the int 1 or 0.
     */
    @SerializedName("gst_input_show_traveler")
    public boolean gst;

    @SerializedName("gst_state_info_text")
    public String gstStateInfoText;

    @Expose
    @SerializedName("error_reason")
    public String errorReason;

    @Expose
    @SerializedName("agent_name")
    public String agentName;

    /**
     * A nested object, parcelled through its own wrapper with the shared identity context, so the
     * CFEE inside it travels too.
     */
    @Expose
    @SerializedName("dest_charge")
    public DestCharge destCharge;

    @Expose
    @SerializedName("paytm_params")
    public PaytmInfo paytmInfo;

    @Expose
    @SerializedName("emi_hash_ios")
    public String emiInterestHashWithAmt;

    @Expose
    @SerializedName("payment_hash")
    public String paymentHash;

    @Expose
    @SerializedName("user_credential")
    public String userCredential;

    @Expose
    @SerializedName("delete_card_hash")
    public String deleteCardHash;

    @Expose
    @SerializedName("pg_rationalization_params")
    public CheckoutPaymentCharges checkoutCharges;

    /**
     * Prints eighteen scalar fields from payukey to pg_charges but skips emiInterestHash.
     * destinations, status, tripId, the nested objects and every field declared after pg_charges
     * are not included.
     */
    @Override
    public String toString() {
        return "PaymentInfo{" +
                "payukey='" + payukey + '\'' +
                ", amount=" + amount +
                ", amountActual=" + amountActual +
                ", convertedAmount=" + convertedAmount +
                ", email='" + email + '\'' +
                ", productInfo='" + productInfo + '\'' +
                ", payuUrl='" + payuUrl + '\'' +
                ", surl='" + surl + '\'' +
                ", furl='" + furl + '\'' +
                ", name='" + name + '\'' +
                ", txnid='" + txnid + '\'' +
                ", secureHashPg='" + secureHashPg + '\'' +
                ", secureHash='" + secureHash + '\'' +
                ", phone='" + phone + '\'' +
                ", method='" + method + '\'' +
                ", currency='" + currency + '\'' +
                ", convertRate=" + convertRate +
                ", pg_charges=" + pg_charges +
                '}';
    }

    /**
     * The parcel read method creates the instance empty through this constructor and then assigns
     * each field.
     */
    public PaymentInfo() {
    }

    @Override
    public Map<String, Object> getTrackableAttributes() {
        // A new map is built on every call, so callers may change it without affecting this
        // object.
        Map<String, Object> trackableAttributes = new HashMap<>();
        // The three destination-based attributes all come from the same destinations string
        // through Autils helpers, so all three depend on its content.
        trackableAttributes.put("category",  Autils.firstDestinationLabelFromCsv(destinations));
        trackableAttributes.put("destination_list", Autils.replaceCommas(destinations));
        trackableAttributes.put("num_destinations", Autils.countCommaValues(destinations));
        trackableAttributes.put("trip_id", tripId);
        // The currency attribute is the fixed literal INR and does not read the currency field.
        trackableAttributes.put("currency", "INR");
        trackableAttributes.put("currency_conversion_rate", Autils.addEpsilon(convertRate));

        return trackableAttributes;
    }

    public static class PaytmInfo {
        /**
         * Boxed so that a missing amount stays null; the parcel wrapper writes a -1 marker for
         * that case.
         */
        @Expose
        @SerializedName("amount")
        public Long amount;
        @Expose
        @SerializedName("website")
        public String website;
        @Expose
        @SerializedName("request_type")
        public String requestType;
        @Expose
        @SerializedName("order_id")
        public String orderId;
        @Expose
        @SerializedName("merc_unq_ref")
        public String mercUnqRef;
        @Expose
        @SerializedName("industry_type_id")
        public String industryTypeId;
        @Expose
        @SerializedName("mid")
        public String mid;
        @Expose
        @SerializedName("paytm_callback_url")
        public String paytmCallbackUrl;
        @Expose
        @SerializedName("offer_text")
        public String offerText;
        @Expose
        @SerializedName("discount_text")
        public String discountText;
        @Expose
        @SerializedName("phone")
        public String phone;
        @Expose
        @SerializedName("cust_id")
        public String custId;
        @Expose
        @SerializedName("checksum_gen_url")
        public String paytmChecksumGenUrl;
        @Expose
        @SerializedName("tnc_text")
        public String offerTnc;
        @Expose
        @SerializedName("channel_id")
        public String channelId;

        @Expose
        @SerializedName("email")
        public String email;

        public PaytmInfo() {
        }
    }

    public static class CheckoutPaymentCharges {

        @Expose
        @SerializedName("checkout_charge_hash")
        public String checkoutChargeHash;
        @Expose
        @SerializedName("checkout_charge_url")
        public String checkoutChargeUrl;
        @Expose
        @SerializedName("checkout_charges")
        public double checkoutCharges;
        @Expose
        @SerializedName("checkout_text")
        public String checkoutText;
        @Expose
        @SerializedName("checkout_text_short")
        public String checkoutTextShort;
        @Expose
        @SerializedName("emi_hash")
        public String emiInterestHashWithAmt;
        @Expose
        @SerializedName("new_amount_actual")
        public double newAmountActual;
        @Expose
        @SerializedName("new_amount")
        public long newAmount;
        @Expose
        @SerializedName("is_checkout_fee_paid")
        public boolean isCheckoutFeePaid;
        @Expose
        @SerializedName("conversion_rate")
        public float conversionRate;
        /**
         * Starts as an empty list. The parcel format still encodes null with a size of -1, and
         * unparcelling yields an ArrayList.
         */
        @Expose
        @SerializedName("payment_methods")
        public List<String> paymentMethods = new ArrayList<>();

        public CheckoutPaymentCharges() {
        }
    }

    public static class CardDiscountInfo {

        @SerializedName("hash")
        public String hash;
        @SerializedName("offer_message")
        public String offerMessage;
        @SerializedName("new_amount")
        public long newAmount;
        @SerializedName("discount_applied")
        public boolean discountApplied;
        @SerializedName("discount")
        public long discount;
        @SerializedName("discount_message")
        public String discountMessage;
        @SerializedName("offer_code")
        public String offerCode;
        @SerializedName("is_last_payment")
        public boolean isLastPayment;

        public CardDiscountInfo() {
        }

    }

    public static class CardInfo {

        @Expose
        @SerializedName("issuingBank")
        public String issuingBank;
        @Expose
        @SerializedName("cardType")
        public String cardType;
        @Expose
        @SerializedName("cardCategory")
        public String cardCategory;
        /**
         * Held as a String rather than a boolean, so it keeps whatever text the JSON supplies, and
         * the parcel writes it with writeString.
         */
        @Expose
        @SerializedName("isDomestic")
        public String isDomestic;

        public CardInfo() {
        }
    }

    /**
     * Wraps one CFEE under the JSON key CFEE; its parcel wrapper writes only an identity and then
     * the CFEE.
     */
    public static class DestCharge {
        @Expose
        @SerializedName("CFEE")
        public CFEE cfee;

        public DestCharge() {
        }
    }

    public static class CFEE {
        /**
         * The LinkedHashMap keeps the JSON key order, and the parcel read rebuilds a
         * LinkedHashMap, so that order survives the round trip.
         */
        @Expose
        @SerializedName("charge_breakage")
        public LinkedHashMap<String, Double> breakageHashMap = new LinkedHashMap<>();
        @Expose
        @SerializedName("charge_value")
        public double chargeValue;

        public CFEE() {
        }
    }
}
