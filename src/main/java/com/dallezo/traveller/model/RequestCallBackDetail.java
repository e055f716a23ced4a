package com.dallezo.traveller.model;

import unnamed.bzm;

public class RequestCallBackDetail {

    public static final String CTA_REQUEST_CALLBACK = "request_callback_android";
    public static final String CTA_REQUEST_OPTION_PRETEXT = "request_cta_";
    /**
     * The same number as the suffix of the other_request_cta_4 key that fills textOtherOption.
     */
    public static final int LAST_OPTION_INDEX = 4;

    @bzm(a = "option")
    public String requestCallBackOption;

    @bzm(a = "other_request_cta_4")
    public String textOtherOption;

    @bzm(a = "CTA")
    public String clickToAction;


}
