package com.dallezo.traveller.model;

import unnamed.JsonField;
import unnamed.JsonKey;

public class HowToReach {
    
    @JsonField
    @JsonKey(value = "airport_name")
    public String airportName;

    @JsonField
    @JsonKey(value = "train_details")
    public TrainDetails trainDetails;

    @JsonField
    @JsonKey(value = "airport_city")
    public String airportCity;

    @JsonField
    @JsonKey(value = "railway_station_city")
    public String railwayStationCity;

    @JsonField
    @JsonKey(value = "airport_code")
    public String airportCode;

    /**
     * The top-level airportCode and AirportDetails.airportCode share the key "airport_code" but
     * are separate values.
     */
    @JsonField
    @JsonKey(value = "airport_details")
    public AirportDetails airportDetails;

    @JsonField
    @JsonKey(value = "railway_station_code")
    public String railwayStationCode;

    @JsonField
    @JsonKey(value = "railway_station_name")
    public String railwayStationName;

    @JsonField
    @JsonKey(value = "bus_details")
    public BusDetails busDetails;

    @JsonField
    @JsonKey(value = "bus_station_city")
    public String busStationCity;

    /**
     * The nested types stay static with the implicit no-argument constructor, because their parcel
     * readers call new TrainDetails() and the like.
     */
    public static class TrainDetails {

        @JsonField
        @JsonKey(value = "nearest_station")
        public String nearestStation;

        @JsonField
        @JsonKey(value = "passage")
        public String passage;

        @JsonField
        @JsonKey(value = "station_code")
        public String stationCode;

    }

    public static class BusDetails {

        @JsonField
        @JsonKey(value = "passage")
        public String passage;

        @JsonField
        @JsonKey(value = "road_city")
        public String roadCity;

    }

    public static class AirportDetails {

        @JsonField
        @JsonKey(value = "passage")
        public String passage;

        @JsonField
        @JsonKey(value = "airport_code")
        public String airportCode;

        @JsonField
        @JsonKey(value = "nearest_airport")
        public String nearestAirport;

    }
}
