package com.dallezo.traveller.model;

import unnamed.BaseApiRequest;
import unnamed.bza;
import unnamed.dgf;

/**
 * Wraps one voucher status call; the three constructor values reach getVoucherStatus unchanged and
 * in this order.
 */
public class VoucherStatusRequest extends BaseApiRequest<APIResponse> {
    private bza apiService;
    private int statusCode;
    private String voucherId;

    public VoucherStatusRequest(String str, int i, bza jsonObject) {
        this.voucherId = str;
        this.statusCode = i;
        this.apiService = jsonObject;
    }

    @Override
    public dgf<APIResponse> createObservable() {
        return getService().getVoucherStatus(this.voucherId, this.statusCode, this.apiService);
    }
}
