/*
 * Groups quoted hotels under a title and records per-hotel approval through status, where 1 means
 * approved and -1 rejected. Cloning builds a new hotels list filled with each hotel's cloneHotel
 * result. buildStatusMap turns the approval state of each hotel into a JSON payload keyed by its
 * city id.
 */
package com.dallezo.traveller.model;

import com.dallezo.traveller.utils.QueryHashMap;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.JsonObject;

public class QuoteHotelList implements Cloneable{
    @SerializedName(value = "title")
    @Expose
    public String title;

    @SerializedName(value = "hotels")
    @Expose
    public List<QuoteHotel> hotels;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return cloneDeep();
    }

    /**
     * Object.clone copies title by reference, then hotels is replaced by a new list. Adding or
     * removing hotels on the copy therefore leaves the original list unchanged.
     */
    public QuoteHotelList cloneDeep() throws CloneNotSupportedException{
        QuoteHotelList quoteHotelList = (QuoteHotelList) super.clone();
        quoteHotelList.hotels = new ArrayList<>();
        for(QuoteHotel hotel : hotels){
            quoteHotelList.hotels.add(hotel.cloneHotel());
        }
        return quoteHotelList;
    }

    public static class QuoteHotel extends Hotel implements Cloneable {

        @SerializedName(value = "quote_city_id")
        @Expose
        public int quoteCityId;

        @SerializedName(value = "reject_reason")
        @Expose
        public String rejectReason;

        @SerializedName(value = "other_reject_reason")
        @Expose
        public String otherRejectReason;

        @SerializedName(value = "room_type")
        @Expose
        public String roomType;

        @SerializedName(value = "status")
        @Expose
        public int status;



        /**
         * Any status other than 1 or -1, such as 0, is neither approved nor rejected.
         */
        public boolean isApproved() {
            return status == 1;// eg -1 -> rejected
        }

        public boolean isRejected() {
            return status == -1;
        }

        /**
         * approve and reject only set status and leave the reject reason fields as they are.
         */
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
         * clone forwards here, so both methods return the copy made by the parent type's clone.
         */
        public QuoteHotel cloneHotel() throws CloneNotSupportedException{
            return (QuoteHotel) super.clone();
        }
    }

    public QueryHashMap<String, JsonObject> buildStatusMap() {
        QueryHashMap<String, JsonObject> quoteHotelQueryMap = new QueryHashMap<>();
        // Null hotels gives an empty map.
        if(hotels != null)
        for (QuoteHotel quoteHotel : hotels) {
            JsonObject jsonPayload = new JsonObject();
            // Each entry carries the status and both reasons, and a null reason string becomes
            // JSON null through addProperty. The key is quoteCityId as text, so 42 becomes "42".
            jsonPayload.addProperty("status", quoteHotel.status);
            jsonPayload.addProperty("reason", quoteHotel.rejectReason);
            jsonPayload.addProperty("other_reason", quoteHotel.otherRejectReason);
            quoteHotelQueryMap.put(String.valueOf(quoteHotel.quoteCityId), jsonPayload);
        }
        return quoteHotelQueryMap;
    }
}
