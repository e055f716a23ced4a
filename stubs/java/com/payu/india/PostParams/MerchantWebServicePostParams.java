package com.payu.india.PostParams;

import com.payu.india.Model.MerchantWebService;
import com.payu.india.Model.PostData;

/**
 * Stand-in for the PayU India SDK 4.x MerchantWebServicePostParams: the form data of a merchant
 * web service call (key, command and hash are required).
 */
public class MerchantWebServicePostParams {

    private final MerchantWebService mService;

    public MerchantWebServicePostParams(MerchantWebService service) {
        mService = service;
    }

    public PostData getMerchantWebServicePostParams() {
        return new PostParamsBuilder()
                .require("key", mService.getKey())
                .require("command", mService.getCommand())
                .require("hash", mService.getHash())
                .optional("var1", mService.getVar1())
                .optional("var2", mService.getVar2())
                .build();
    }
}
