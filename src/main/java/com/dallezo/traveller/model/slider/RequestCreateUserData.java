/*
 * Builds the request body sent as JSON with Gson under snake_case keys, filled from a
 * RequestedUserData by fromUserData, which copies the locations, key and trip options.
 */
package com.dallezo.traveller.model.slider;

import com.dallezo.traveller.model.RequestedTripOptions;

import java.util.HashSet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RequestCreateUserData {
    @SerializedName(value = "redis_key")
    @Expose
    public String redisKey;

    @SerializedName(value = "requested_trip")
    @Expose
    public RequestedTripOptions reqTripOptions;

    @SerializedName(value = "from_loc")
    @Expose
    public String fromLoc;

    @SerializedName(value = "to_loc")
    @Expose
    public String toLoc;

    @SerializedName(value = "card_number")
    @Expose
    public String cardNumber;

    /**
     * Starts true, unlike RequestedUserData.isSubmit, and fromUserData leaves it untouched.
     */
    @SerializedName(value = "isSubmit")
    public boolean isSubmit = true;

    public static RequestCreateUserData fromUserData(RequestedUserData rud) {
        RequestCreateUserData rcud = new RequestCreateUserData();
        rcud.fromLoc = rud.fromLoc;
        rcud.toLoc = rud.toLoc;
        rcud.redisKey = rud.redisKey;
        // Both objects share this trip options instance, so the next assignment also changes
        // rud.cardData.reqTripOptions; rud.cardData and its reqTripOptions must be non-null or
        // this throws NullPointerException.
        rcud.reqTripOptions = rud.cardData.reqTripOptions;

        // An empty set of extra answers is sent as null
        HashSet sa = rud.cardData.reqTripOptions.otherAnswersAttrsForLocal;
        rcud.reqTripOptions.otherAnswersAttributes = sa != null ? (sa.size() == 0 ? null : sa) : null;

        return rcud;
    }
}
