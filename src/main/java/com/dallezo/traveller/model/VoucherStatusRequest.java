/*
 * Wraps one voucher status call: the constructor keeps the key, voucher id and JSON body, and
 * createObservable passes all three to the service's getVoucherStatus to get the APIResponse
 * stream.
 */
package com.dallezo.traveller.model;

import unnamed.ApiRequest;
import com.google.gson.JsonObject;
import rx.Observable;

public class VoucherStatusRequest extends ApiRequest<APIResponse> {
    private JsonObject body;
    private int voucherId;
    private String key;

    public VoucherStatusRequest(String key, int voucherId, JsonObject body) {
        this.key = key;
        this.voucherId = voucherId;
        this.body = body;
    }

    @Override
    public Observable<APIResponse> createObservable() {
        return getService().getVoucherStatus(this.key, this.voucherId, this.body);
    }
}
