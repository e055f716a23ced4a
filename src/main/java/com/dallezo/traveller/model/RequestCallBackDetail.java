/*
 * Holds a callback request's chosen option, the free text entered for the other option and the CTA
 * string, under the JSON keys option, other_request_cta_4 and CTA, plus constants naming CTA
 * strings.
 */
package com.dallezo.traveller.model;

import com.google.gson.annotations.SerializedName;

public class RequestCallBackDetail {

    public static final String CTA_REQUEST_CALLBACK = "request_callback_android";
    public static final String CTA_REQUEST_OPTION_PRETEXT = "request_cta_";
    /**
     * Set to 4, the same number that ends the other_request_cta_4 key.
     */
    public static final int LAST_OPTION_INDEX = 4;

    @SerializedName(value = "option")
    public String requestCallBackOption;

    @SerializedName(value = "other_request_cta_4")
    public String textOtherOption;

    @SerializedName(value = "CTA")
    public String clickToAction;


}
