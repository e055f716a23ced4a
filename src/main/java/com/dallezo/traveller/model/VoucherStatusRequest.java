package com.dallezo.traveller.model;

import unnamed.ApiRequest;
import com.google.gson.JsonObject;
import rx.Observable;

/**
 * Wraps one voucher status call; the three constructor values reach getVoucherStatus unchanged and
 * in this order.
 */
public class VoucherStatusRequest extends ApiRequest<APIResponse> {
    private JsonObject apiService;
    private int statusCode;
    private String voucherId;

    public VoucherStatusRequest(String str, int i, JsonObject jsonObject) {
        this.voucherId = str;
        this.statusCode = i;
        this.apiService = jsonObject;
    }

    @Override
    public Observable<APIResponse> createObservable() {
        return getService().getVoucherStatus(this.voucherId, this.statusCode, this.apiService);
    }
}
