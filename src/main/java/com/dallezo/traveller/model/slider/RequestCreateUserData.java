package com.dallezo.traveller.model.slider;

import com.dallezo.traveller.model.RequestedTripOptions;

import java.util.HashSet;

import unnamed.bzk;
import unnamed.bzm;

public class RequestCreateUserData {
    @bzm(a = "redis_key")
    @bzk
    public String redisKey;

    @bzm(a = "requested_trip")
    @bzk
    public RequestedTripOptions reqTripOptions;

    @bzm(a = "from_loc")
    @bzk
    public String fromLoc;

    @bzm(a = "to_loc")
    @bzk
    public String toLoc;

    @bzm(a = "card_number")
    @bzk
    public String cardNumber;

    @bzm(a = "isSubmit")
    public boolean isSubmit = true;

    /**
     * Builds the submit payload from rud. rud.cardData and its reqTripOptions must be non-null or
     * this throws NullPointerException. reqTripOptions is the same object as rud's, so the change
     * below also shows up in rud.
     */
    public static RequestCreateUserData fromUserData(RequestedUserData rud) {
        RequestCreateUserData rcud = new RequestCreateUserData();
        rcud.fromLoc = rud.fromLoc;
        rcud.toLoc = rud.toLoc;
        rcud.redisKey = rud.redisKey;
        rcud.reqTripOptions = rud.cardData.reqTripOptions;

        // An empty set of extra answers is sent as null
        HashSet sa = rud.cardData.reqTripOptions.otherAnswersAttrsForLocal;
        rcud.reqTripOptions.otherAnswersAttributes = sa != null ? (sa.size() == 0 ? null : sa) : null;

        return rcud;
    }
}
