/*
 * Describes how to reach a place by air, rail and road, with Gson mapping snake_case JSON keys to
 * camelCase fields; each mode has a nested detail record alongside flat fields. Every field
 * carries @Expose, so all of them take part when Gson honours only exposed fields.
 */
package com.dallezo.traveller.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HowToReach {
    
    @Expose
    @SerializedName(value = "airport_name")
    public String airportName;

    @Expose
    @SerializedName(value = "train_details")
    public TrainDetails trainDetails;

    @Expose
    @SerializedName(value = "airport_city")
    public String airportCity;

    @Expose
    @SerializedName(value = "railway_station_city")
    public String railwayStationCity;

    @Expose
    @SerializedName(value = "airport_code")
    public String airportCode;

    @Expose
    @SerializedName(value = "airport_details")
    public AirportDetails airportDetails;

    @Expose
    @SerializedName(value = "railway_station_code")
    public String railwayStationCode;

    @Expose
    @SerializedName(value = "railway_station_name")
    public String railwayStationName;

    @Expose
    @SerializedName(value = "bus_details")
    public BusDetails busDetails;

    @Expose
    @SerializedName(value = "bus_station_city")
    public String busStationCity;

    /**
     * Static, so Gson and HowToReach$TrainDetails$$Parcelable can create it with its no-argument
     * constructor without an enclosing HowToReach.
     */
    public static class TrainDetails {

        @Expose
        @SerializedName(value = "nearest_station")
        public String nearestStation;

        @Expose
        @SerializedName(value = "passage")
        public String passage;

        @Expose
        @SerializedName(value = "station_code")
        public String stationCode;

    }

    /**
     * Holds bus data; its passage key is the same JSON name as in the other two records, but each
     * is read at its own nesting level.
     */
    public static class BusDetails {

        @Expose
        @SerializedName(value = "passage")
        public String passage;

        @Expose
        @SerializedName(value = "road_city")
        public String roadCity;

    }

    /**
     * Its airportCode is separate from the outer airportCode; the JSON key "airport_code" fills
     * each at its own level.
     */
    public static class AirportDetails {

        @Expose
        @SerializedName(value = "passage")
        public String passage;

        @Expose
        @SerializedName(value = "airport_code")
        public String airportCode;

        @Expose
        @SerializedName(value = "nearest_airport")
        public String nearestAirport;

    }
}
