package com.dallezo.traveller.model;

import com.dallezo.traveller.utils.QueryHashMap;

import java.util.ArrayList;
import java.util.List;

import unnamed.Exposed;
import unnamed.JsonKey;
import unnamed.JsonPayload;

public class QuoteHotelList implements Cloneable{
    @JsonKey(value = "title")
    @Exposed
    public String title;

    @JsonKey(value = "hotels")
    @Exposed
    public List<QuoteHotel> hotels;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return cloneDeep();
    }

    /**
     * Copies the list and each hotel, but each hotel is a shallow field copy, so objects it points
     * to stay shared. hotels must be non-null here.
     */
    public QuoteHotelList cloneDeep() throws CloneNotSupportedException{
        QuoteHotelList quoteHotelList = (QuoteHotelList) super.clone();
        quoteHotelList.hotels = new ArrayList<>();
        for(QuoteHotel hotel : hotels){
            quoteHotelList.hotels.add(hotel.cloneHotel());
        }
        return quoteHotelList;
    }

    /**
     * status 1 means approved and -1 rejected. Any other value is neither.
     */
    public static class QuoteHotel extends Hotel implements Cloneable {

        @JsonKey(value = "quote_city_id")
        @Exposed
        public int quoteCityId;

        @JsonKey(value = "reject_reason")
        @Exposed
        public String rejectReason;

        @JsonKey(value = "other_reject_reason")
        @Exposed
        public String otherRejectReason;

        @JsonKey(value = "room_type")
        @Exposed
        public String roomType;

        @JsonKey(value = "status")
        @Exposed
        public int status;



        public boolean isApproved() {
            return status == 1;// eg -1 -> rejected
        }

        public boolean isRejected() {
            return status == -1;
        }

        public void approve() {
            status = 1;
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return cloneHotel();
        }

        public void reject() {
            status = -1;
        }

        /**
         * A shallow copy: reference fields, including those inherited from Hotel, point to the
         * same objects as the source.
         */
        public QuoteHotel cloneHotel() throws CloneNotSupportedException{
            return (QuoteHotel) super.clone();
        }
    }

    /**
     * Keys are quoteCityId as text. Each value carries status and both reject reasons. A null
     * hotels list yields an empty map.
     */
    public QueryHashMap<String, JsonPayload> buildStatusMap() {
        QueryHashMap<String, JsonPayload> quoteHotelQueryMap = new QueryHashMap<>();
        if(hotels != null)
        for (QuoteHotel quoteHotel : hotels) {
            JsonPayload jsonPayload = new JsonPayload();
            jsonPayload.add("status", quoteHotel.status);
            jsonPayload.add("reason", quoteHotel.rejectReason);
            jsonPayload.add("other_reason", quoteHotel.otherRejectReason);
            quoteHotelQueryMap.put(String.valueOf(quoteHotel.quoteCityId), jsonPayload);
        }
        return quoteHotelQueryMap;
    }
}
