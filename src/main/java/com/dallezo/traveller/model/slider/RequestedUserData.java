package com.dallezo.traveller.model.slider;

import com.dallezo.traveller.model.RequestedTripOptions;

import java.util.HashMap;

import unnamed.bzk;
import unnamed.bzm;

public class RequestedUserData {
    @bzm(a = "redis_key")
    @bzk
    public String redisKey;

    @bzm(a = "card_data")
    @bzk
    public CardData cardData;

    @bzm(a = "from_loc")
    @bzk
    public String fromLoc;

    @bzm(a = "to_loc")
    @bzk
    public String toLoc;

    @bzm(a = "card_number")
    @bzk
    public String cardNumber;

    public boolean isSubmit = false;

    /**
     * Parceled with writeSerializable, so every value put here must be Serializable or writing the
     * parcel fails.
     */
    public HashMap<String, Object> segmentProps = new HashMap<>();

    public static class CardData {
        @bzm(a = "requested_trip")
        @bzk
        public RequestedTripOptions reqTripOptions;
    }
}
