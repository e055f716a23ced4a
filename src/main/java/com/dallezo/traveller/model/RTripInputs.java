/*
 * Holds the inputs of a trip request: counts, flags, dates, budget, currency, destinations and the
 * requesting user. Some fields carry Gson annotations that name their JSON keys. Three
 * constructors fill the fields from a Package, from a PackageDetail, or from a RequestedTrip plus
 * a User. Equality and hashing rely on id alone.
 */
package com.dallezo.traveller.model;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import android.support.v4.util.Pair;

public class RTripInputs implements Cloneable {

    @Expose
    public int days;
    @Expose
    public int flight;
    @Expose
    public int hotelNotRequired;
    /**
     * Defaults to 1 unless a constructor sets it; the RequestedTrip constructor can also set it to
     * -1.
     */
    @Expose
    public int cab = 1;
    @Expose
    public int price;
    @Expose
    public int child;
    @Expose
    public int adult;
    @Expose
    public int id;
    @Expose
    @SerializedName(value = "cab_details")
    public String cabDetails;
    @Expose
    @SerializedName(value = "curr")
    public String currency = "Rupee";
    @Expose
    @SerializedName(value = "h_cat")
    public String hotelCategory = null;
    @Expose
    @SerializedName(value = "destinations")
    public List<Destination> destinations;

    @SerializedName(value = "start_date")
    public String startDate = "";

    public String packageName = null;
    public String packageId = null;
    public String budgetRange = "";
    public User user;
    public String additionalUserPref;
    public String additional_info;
    @SerializedName(value = "perperson")
    public String perperson= "per person";

    public RTripInputs() {
    }

    /**
     * Copies days, price, name and id from a package. flight and cab become 1 only when the named
     * inclusion exists and is available, and 0 otherwise. hotelCategory takes the hotel
     * inclusion's text under the same test, and null otherwise.
     */
    public RTripInputs(Package pack) {
        days = pack.days;
        Package.Inclusion inclu = pack.getInclusion("flights");
        flight = (inclu != null && inclu.available) ? 1 : 0;
        inclu = pack.getInclusion("hotel");
        hotelCategory = (inclu != null && inclu.available) ? inclu.text : null;
        inclu = pack.getInclusion("cab");
        cab = (inclu != null && inclu.available) ? 1 : 0;
        price = pack.getDiscountedPrice();
        packageName = pack.setUrl;
        packageId = pack.id;
    }

    /**
     * Uses the same mapping as the Package constructor, except that flight comes from
     * isFlightIncluded rather than from the flights inclusion.
     */
    public RTripInputs(PackageDetail detail) {
        days = detail.days;
        Package.Inclusion inclu = detail.getInclusion("flights");
        flight = detail.isFlightIncluded ? 1 : 0;
        inclu = detail.getInclusion("hotel");
        hotelCategory = (inclu != null && inclu.available) ? inclu.text : null;
        inclu = detail.getInclusion("cab");
        cab = (inclu != null && inclu.available) ? 1 : 0;
        price = detail.getDiscountedPrice();
        packageName = detail.setUrl;
        packageId = detail.id;
    }

    public RTripInputs(RequestedTrip trip, User user) {
        days = trip.tripDays;
        startDate = trip.startDate;
        adult = trip.adult;
        child = trip.child;
        this.user = user;
        Pair range = trip.getBudgetRanges();
        // The budget pair is joined as "first..second"; for example, a pair (5000, 10000) gives
        // "5000..10000".
        budgetRange = range.first + ".." + range.second;
        currency = trip.currency;

        RequestedTrip.RequestPreferences preferences = trip.parseAllPreferences();
        hotelNotRequired = preferences.isHotelNotRequired ? 1 : 0;
        // -1 when the cab preference was never given
        cab = preferences.isCabAvailable == null ? -1 : (preferences.isCabAvailable ? 1 : 0);
        flight = preferences.isFlightAvailable ? 1 : 0;
        additionalUserPref = trip.addtlInfo;
    }


    /**
     * Two instances are equal when both are RTripInputs with the same id; null or any other type
     * gives false.
     */
    @SuppressWarnings("RedundantIfStatement")
    @Override
    public boolean equals(Object o) {
        return o == null ? false : o instanceof RTripInputs ? (id == ((RTripInputs) o).id) : false;
    }

    @Override
    public int hashCode() {
        // Returns id so that objects equal under equals share a hash.
        return id;
    }


}
