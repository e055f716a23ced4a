package com.dallezo.traveller.model;

import com.dallezo.traveller.utils.Autils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.Parcelled;
import unnamed.RemoteKey;
import unnamed.Trackable;

/**
 * Payment details for one trip. Each field tagged RemoteKey maps to the named key of the remote
 * payload. Every field copied through a Parcel must be written and read in PaymentInfo$$Parcelable
 * at the same position in both methods, or it is lost or misread.
 */
public class PaymentInfo implements Trackable {

    @Parcelled
    @RemoteKey("payukey")
    public String payukey;

    @Parcelled
    @RemoteKey("amount")
    public long amount;

    @Parcelled
    @RemoteKey("amount_actual")
    public double amountActual;

    @Parcelled
    @RemoteKey("converted_amount")
    public long convertedAmount;

    @Parcelled
    @RemoteKey(value = "email")
    public String email;

    @Parcelled
    @RemoteKey("product_info")
    public String productInfo;

    @Parcelled
    @RemoteKey("payu_url")
    public String payuUrl;

    @Parcelled
    @RemoteKey("surl")
    public String surl;

    @Parcelled
    @RemoteKey("furl")
    public String furl;

    @Parcelled
    @RemoteKey("emi_hash")
    public String emiInterestHash;

    @Parcelled
    @RemoteKey("name")
    public String name;

    @Parcelled
    @RemoteKey("txnid")
    public String txnid;

    @Parcelled
    @RemoteKey("secure_hash_pg")
    public String secureHashPg;

    @Parcelled
    @RemoteKey("secure_hash")
    public String secureHash;

    @Parcelled
    @RemoteKey("phone")
    public String phone;

    @Parcelled
    @RemoteKey("destination")
    public String destinations;

    @Parcelled
    @RemoteKey("method")
    public String method;

    @Parcelled
    @RemoteKey("currency")
    public String currency;

    @Parcelled
    @RemoteKey("convert_rate")
    public float convertRate;

    @Parcelled
    @RemoteKey("pg_charges")
    public float pg_charges;

    @Parcelled
    public String status;

    @Parcelled
    public int tripId;

    @RemoteKey("tnc_text")
    public String tnc;

    @Parcelled
    @RemoteKey(value = "cfee_text")
    public String txtCfee;

    @Parcelled
    @RemoteKey(value = "cfee_text_short")
    public String txtCfeeShort;

    @RemoteKey("gstin_info_text")
    public String gstinInfoText;

    @RemoteKey("gst_input_show_traveler")
    public boolean gst;

    @RemoteKey("gst_state_info_text")
    public String gstStateInfoText;

    @Parcelled
    @RemoteKey("error_reason")
    public String errorReason;

    @Parcelled
    @RemoteKey("agent_name")
    public String agentName;

    @Parcelled
    @RemoteKey("dest_charge")
    public DestCharge destCharge;

    @Parcelled
    @RemoteKey("paytm_params")
    public PaytmInfo paytmInfo;

    @Parcelled
    @RemoteKey("emi_hash_ios")
    public String emiInterestHashWithAmt;

    @Parcelled
    @RemoteKey("payment_hash")
    public String paymentHash;

    @Parcelled
    @RemoteKey("user_credential")
    public String userCredential;

    @Parcelled
    @RemoteKey("delete_card_hash")
    public String deleteCardHash;

    @Parcelled
    @RemoteKey("pg_rationalization_params")
    public CheckoutPaymentCharges checkoutCharges;

    /**
     * Lists only the scalar fields. destinations, the fee and GST texts, status, tripId and the
     * nested objects are left out.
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
     * The no-argument constructor is required because PaymentInfo$$Parcelable.read creates an
     * empty instance with it and then fills the fields one by one.
     */
    public PaymentInfo() {
    }

    /**
     * Builds a new map on each call. The first three attributes all come from the single
     * comma-separated destinations string. A change to its format changes all three.
     */
    @Override
    public Map<String, Object> getTrackableAttributes() {
        Map<String, Object> trackableAttributes = new HashMap<>();
        trackableAttributes.put("category",  Autils.firstDestinationLabelFromCsv(destinations));
        trackableAttributes.put("destination_list", Autils.replaceCommas(destinations));
        trackableAttributes.put("num_destinations", Autils.countCommaValues(destinations));
        // tripId is boxed to Integer. It is 0 when never set.
        trackableAttributes.put("trip_id", tripId);
        // Always reports "INR". The currency field is not read here.
        trackableAttributes.put("currency", "INR");
        // convertRate is passed through Autils.addEpsilon rather than reported as stored.
        trackableAttributes.put("currency_conversion_rate", Autils.addEpsilon(convertRate));

        return trackableAttributes;
    }

    /**
     * amount is a boxed Long, so "absent" stays distinct from 0. Its Parcel form carries a
     * presence flag for this reason.
     */
    public static class PaytmInfo {
        @Parcelled
        @RemoteKey("amount")
        public Long amount;
        @Parcelled
        @RemoteKey("website")
        public String website;
        @Parcelled
        @RemoteKey("request_type")
        public String requestType;
        @Parcelled
        @RemoteKey("order_id")
        public String orderId;
        @Parcelled
        @RemoteKey("merc_unq_ref")
        public String mercUnqRef;
        @Parcelled
        @RemoteKey("industry_type_id")
        public String industryTypeId;
        @Parcelled
        @RemoteKey("mid")
        public String mid;
        @Parcelled
        @RemoteKey("paytm_callback_url")
        public String paytmCallbackUrl;
        @Parcelled
        @RemoteKey("offer_text")
        public String offerText;
        @Parcelled
        @RemoteKey("discount_text")
        public String discountText;
        @Parcelled
        @RemoteKey("phone")
        public String phone;
        @Parcelled
        @RemoteKey("cust_id")
        public String custId;
        @Parcelled
        @RemoteKey("checksum_gen_url")
        public String paytmChecksumGenUrl;
        @Parcelled
        @RemoteKey("tnc_text")
        public String offerTnc;
        @Parcelled
        @RemoteKey("channel_id")
        public String channelId;

        @Parcelled
        @RemoteKey("email")
        public String email;

        public PaytmInfo() {
        }
    }

    /**
     * paymentMethods starts as an empty list, so a newly constructed instance never holds null. A
     * Parcel round trip can still restore null if null was written.
     */
    public static class CheckoutPaymentCharges {

        @Parcelled
        @RemoteKey("checkout_charge_hash")
        public String checkoutChargeHash;
        @Parcelled
        @RemoteKey("checkout_charge_url")
        public String checkoutChargeUrl;
        @Parcelled
        @RemoteKey("checkout_charges")
        public double checkoutCharges;
        @Parcelled
        @RemoteKey("checkout_text")
        public String checkoutText;
        @Parcelled
        @RemoteKey("checkout_text_short")
        public String checkoutTextShort;
        @Parcelled
        @RemoteKey("emi_hash")
        public String emiInterestHashWithAmt;
        @Parcelled
        @RemoteKey("new_amount_actual")
        public double newAmountActual;
        @Parcelled
        @RemoteKey("new_amount")
        public long newAmount;
        @Parcelled
        @RemoteKey("is_checkout_fee_paid")
        public boolean isCheckoutFeePaid;
        @Parcelled
        @RemoteKey("conversion_rate")
        public float conversionRate;
        @Parcelled
        @RemoteKey("payment_methods")
        public List<String> paymentMethods = new ArrayList<>();

        public CheckoutPaymentCharges() {
        }
    }

    /**
     * None of these fields are tagged Parcelled. PaymentInfo$CardDiscountInfo$$Parcelable still
     * copies all eight of them.
     */
    public static class CardDiscountInfo {

        @RemoteKey("hash")
        public String hash;
        @RemoteKey("offer_message")
        public String offerMessage;
        @RemoteKey("new_amount")
        public long newAmount;
        @RemoteKey("discount_applied")
        public boolean discountApplied;
        @RemoteKey("discount")
        public long discount;
        @RemoteKey("discount_message")
        public String discountMessage;
        @RemoteKey("offer_code")
        public String offerCode;
        @RemoteKey("is_last_payment")
        public boolean isLastPayment;

        public CardDiscountInfo() {
        }

    }

    /**
     * isDomestic is kept as a String, as received, not as a boolean.
     */
    public static class CardInfo {

        @Parcelled
        @RemoteKey("issuingBank")
        public String issuingBank;
        @Parcelled
        @RemoteKey("cardType")
        public String cardType;
        @Parcelled
        @RemoteKey("cardCategory")
        public String cardCategory;
        @Parcelled
        @RemoteKey("isDomestic")
        public String isDomestic;

        public CardInfo() {
        }
    }

    /**
     * Holds a single CFEE, found under the remote key "CFEE".
     */
    public static class DestCharge {
        @Parcelled
        @RemoteKey("CFEE")
        public CFEE cfee;

        public DestCharge() {
        }
    }

    /**
     * breakageHashMap is a LinkedHashMap, so entries keep insertion order. The Parcel round trip
     * keeps that order too. Values are boxed Double and may be null.
     */
    public static class CFEE {
        @Parcelled
        @RemoteKey("charge_breakage")
        public LinkedHashMap<String, Double> breakageHashMap = new LinkedHashMap<>();
        @Parcelled
        @RemoteKey("charge_value")
        public double chargeValue;

        public CFEE() {
        }
    }
}
