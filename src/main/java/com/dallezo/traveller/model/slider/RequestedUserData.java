/*
 * Gson model of user data from the slider flow: redis key, locations, card number and nested
 * CardData holding the requested trip; RequestCreateUserData.fromUserData turns it into a request.
 */
package com.dallezo.traveller.model.slider;

import com.dallezo.traveller.model.RequestedTripOptions;

import java.util.HashMap;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RequestedUserData {
    @SerializedName(value = "redis_key")
    @Expose
    public String redisKey;

    @SerializedName(value = "card_data")
    @Expose
    public CardData cardData;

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
     * isSubmit and segmentProps carry no Gson annotations; both travel through
     * RequestedUserData$$Parcelable.
     */
    public boolean isSubmit = false;

    public HashMap<String, Object> segmentProps = new HashMap<>();

    public static class CardData {
        @SerializedName(value = "requested_trip")
        @Expose
        public RequestedTripOptions reqTripOptions;
    }
}
