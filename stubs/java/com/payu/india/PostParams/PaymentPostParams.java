/*
 * Unlike the SDK, which returns an error for a card number that fails the Luhn check or for a bad
 * CVV or expiry, this stub copies the card fields into the form without checking them.
 */
package com.payu.india.PostParams;

import android.text.TextUtils;

import com.payu.india.Model.PaymentParams;
import com.payu.india.Model.PostData;
import com.payu.india.Payu.PayuErrors;

/**
 * Stand-in for the PayU India SDK 4.x PaymentPostParams: the form that the PayU payment page takes
 * for one payment mode (CC, EMI, NB, CASH or PAYU_MONEY).
 */
public class PaymentPostParams {

    private final PaymentParams mParams;
    private final String mPaymentMode;

    public PaymentPostParams(PaymentParams params, String paymentMode) {
        mParams = params;
        mPaymentMode = paymentMode;
    }

    public PostData getPaymentPostParams() {
        PostParamsBuilder form = new PostParamsBuilder()
                .require("key", mParams.getKey())
                .require("txnid", mParams.getTxnId())
                .require("amount", mParams.getAmount())
                .require("productinfo", mParams.getProductInfo())
                .require("firstname", mParams.getFirstName())
                .require("email", mParams.getEmail())
                .require("surl", mParams.getSurl())
                .require("furl", mParams.getFurl())
                .require("hash", mParams.getHash())
                .add("udf1", mParams.getUdf1())
                .add("udf2", mParams.getUdf2())
                .add("udf3", mParams.getUdf3())
                .add("udf4", mParams.getUdf4())
                .add("udf5", mParams.getUdf5())
                .optional("user_credentials", mParams.getUserCredentials());
        switch (String.valueOf(mPaymentMode)) {
            case "CC":
                addCard(form.add("pg", "CC").add("bankcode", "CC"));
                break;
            case "EMI":
                addCard(form.add("pg", "EMI").require("bankcode", mParams.getBankCode()));
                break;
            case "NB":
                form.add("pg", "NB").require("bankcode", mParams.getBankCode());
                break;
            case "CASH":
                form.add("pg", "CASH").require("bankcode", mParams.getBankCode());
                break;
            case "PAYU_MONEY":
                form.add("pg", "wallet").add("bankcode", "payuw");
                break;
            default:
                form.fail(PayuErrors.INVALID_PAYMENT_MODE, "Invalid payment mode " + mPaymentMode);
        }
        return form.build();
    }

    // A stored card goes by its token; a new one by its number, name and expiry.
    private void addCard(PostParamsBuilder form) {
        if (!TextUtils.isEmpty(mParams.getCardToken())) {
            form.add("store_card_token", mParams.getCardToken());
        } else {
            form.require("ccnum", mParams.getCardNumber())
                    .add("ccname", mParams.getNameOnCard());
            if (mParams.getStoreCard() == 1) {
                form.add("store_card", "1").add("card_name", mParams.getCardName());
            }
        }
        form.add("ccvv", mParams.getCvv())
                .add("ccexpmon", mParams.getExpiryMonth())
                .add("ccexpyr", mParams.getExpiryYear());
    }
}
