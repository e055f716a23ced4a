package com.dallezo.traveller.model;

import java.util.List;

import unnamed.JsonField;
import unnamed.JsonName;

/**
 * Trip payload read from the "data" field of CurrentTripData.
 */
public class CurrentTrip {

    @JsonField
    @JsonName("trip_days")
    public TripDays tripDays;

    /**
     * These lists stay null, not empty, until set; the parcel code keeps null and empty apart.
     */
    @JsonField
    @JsonName("new_format_hotels")
    public List<QuoteHotelList> newFormatHotels = null;

    @JsonField
    @JsonName("destinations")
    public List<Destination> destinations = null;

    @JsonField
    @JsonName("vouchers")
    public List<Invoice.Voucher> vouchers = null;

    @JsonField
    @JsonName("adult")
    public int adult;

    @JsonField
    @JsonName("start_date")
    public String startDate;

    @JsonField
    @JsonName("child")
    public int child;

    @JsonField
    @JsonName("op")
    public Op op;

    @JsonField
    @JsonName("user")
    public User agent;

    @JsonField
    @JsonName("itinerary_start_date")
    public String itineraryStartDate;

    @JsonField
    @JsonName("quote")
    public Quote quote;

    @JsonField
    @JsonName("requested_trip_id")
    public int requestedTripId;

    @JsonField
    @JsonName("cab_details")
    public CabDetails cabDetails;

    @JsonField
    @JsonName("share_quote_url")
    public String shareQuoteUrl;

    @JsonField
    @JsonName("invoice")
    public Invoice invoice;

    public static class Op {

        @JsonField
        @JsonName("img")
        public String img;

        @JsonField
        @JsonName("name")
        public String name;

        @JsonField
        @JsonName("phone_no")
        public String phoneNo;

        @JsonField
        @JsonName("email")
        public String email;

    }

    public static class CabDetails {

        @JsonField
        @JsonName("driver_name")
        public String driverName;

        @JsonField
        @JsonName("driver_phone_no")
        public String driverPhoneNo;

        @JsonField
        @JsonName("last_updated")
        public String lastUpdated;

        @JsonField
        @JsonName("cab_type")
        public String cabType;

        @JsonField
        @JsonName("cab_no")
        public String cabNo;

        @JsonField
        @JsonName("id")
        public int id;

        @JsonField
        @JsonName("pickup_point")
        public String pickupPoint;

    }


    /**
     * Builds a RequestedTrip marked "Converted" whose only added quote is this trip's quote. Needs
     * quote to be non-null.
     */
    public RequestedTrip toRequestedTrip() {
        RequestedTrip dummyRequestedTrip = new RequestedTrip();

        dummyRequestedTrip.id = requestedTripId;
        dummyRequestedTrip.adult = adult;
        dummyRequestedTrip.child = child;
        dummyRequestedTrip.startDate = startDate;
        // The same list object is shared, not copied.
        dummyRequestedTrip.destinations = destinations;
        dummyRequestedTrip.quotes.add(this.quote);

        dummyRequestedTrip.status = "Converted";


        // Writes onto this trip's own Quote; the returned trip holds that same object, so it sees
        // tripDays, invoice and user too.
        this.quote.tripDays = this.tripDays;
        this.quote.invoice = this.invoice;
        this.quote.user = this.agent;

        return dummyRequestedTrip;
    }

}
