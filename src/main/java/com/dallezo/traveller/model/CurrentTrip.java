/*
 * Gson model of a trip in progress, holding its counts, dates, destinations, hotel lists,
 * vouchers, quote, invoice, day plan, agent, and nested Op and CabDetails records. toRequestedTrip
 * reshapes it into a RequestedTrip and moves the day plan, invoice and agent onto the shared
 * quote.
 */
package com.dallezo.traveller.model;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CurrentTrip {

    @Expose
    @SerializedName("trip_days")
    public TripDays tripDays;

    @Expose
    @SerializedName("new_format_hotels")
    public List<QuoteHotelList> newFormatHotels = null;

    @Expose
    @SerializedName("destinations")
    public List<Destination> destinations = null;

    @Expose
    @SerializedName("vouchers")
    public List<Invoice.Voucher> vouchers = null;

    @Expose
    @SerializedName("adult")
    public int adult;

    @Expose
    @SerializedName("start_date")
    public String startDate;

    @Expose
    @SerializedName("child")
    public int child;

    @Expose
    @SerializedName("op")
    public Op op;

    @Expose
    @SerializedName("user")
    public User agent;

    @Expose
    @SerializedName("itinerary_start_date")
    public String itineraryStartDate;

    @Expose
    @SerializedName("quote")
    public Quote quote;

    @Expose
    @SerializedName("requested_trip_id")
    public int requestedTripId;

    @Expose
    @SerializedName("cab_details")
    public CabDetails cabDetails;

    @Expose
    @SerializedName("share_quote_url")
    public String shareQuoteUrl;

    @Expose
    @SerializedName("invoice")
    public Invoice invoice;

    public static class Op {

        @Expose
        @SerializedName("img")
        public String img;

        @Expose
        @SerializedName("name")
        public String name;

        @Expose
        @SerializedName("phone_no")
        public String phoneNo;

        @Expose
        @SerializedName("email")
        public String email;

    }

    public static class CabDetails {

        @Expose
        @SerializedName("driver_name")
        public String driverName;

        @Expose
        @SerializedName("driver_phone_no")
        public String driverPhoneNo;

        @Expose
        @SerializedName("last_updated")
        public String lastUpdated;

        @Expose
        @SerializedName("cab_type")
        public String cabType;

        @Expose
        @SerializedName("cab_no")
        public String cabNo;

        @Expose
        @SerializedName("id")
        public int id;

        @Expose
        @SerializedName("pickup_point")
        public String pickupPoint;

    }


    /**
     * Builds a RequestedTrip from this trip's id, counts, start date and destinations, adds this
     * trip's quote and sets status to "Converted". destinations is assigned, not copied, so both
     * objects share that list.
     */
    public RequestedTrip toRequestedTrip() {
        RequestedTrip dummyRequestedTrip = new RequestedTrip();

        dummyRequestedTrip.id = requestedTripId;
        dummyRequestedTrip.adult = adult;
        dummyRequestedTrip.child = child;
        dummyRequestedTrip.startDate = startDate;
        dummyRequestedTrip.destinations = destinations;
        // Adds this trip's own Quote object, so the changes below also show through the returned
        // RequestedTrip.
        dummyRequestedTrip.quotes.add(this.quote);

        dummyRequestedTrip.status = "Converted";


        // Alters this trip's quote in place, so quote must be non-null here or a
        // NullPointerException follows. Afterwards the quote alone carries tripDays, invoice and
        // the agent as user.
        this.quote.tripDays = this.tripDays;
        this.quote.invoice = this.invoice;
        this.quote.user = this.agent;

        return dummyRequestedTrip;
    }

}
