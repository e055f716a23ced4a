/*
 * Gson model for a weather query response that nests query, results, channel, item and forecast,
 * plus TripDayWeather, which pairs a trip day with city and forecast pairs. Query.results and
 * Results.channel stay raw JsonObject values, so callers parse the lower levels into Results,
 * Channel, Item and Location themselves. Forecast identity rests on its date alone.
 */
package com.dallezo.traveller.model;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WeatherDetail {
    @Expose
    @SerializedName(value = "query")
    public Query query;

    public static class Channel {
        @Expose
        @SerializedName(value = "item")
        public Item item;
        @Expose
        @SerializedName(value = "location")
        public Location location;
    }

    public static class Forecast {
        @Expose
        @SerializedName(value = "code")
        public String code;
        @Expose
        @SerializedName(value = "date")
        public String date;
        @Expose
        @SerializedName(value = "day")
        public String day;
        @Expose
        @SerializedName(value = "high")
        public String high;
        @Expose
        @SerializedName(value = "low")
        public String low;
        @Expose
        @SerializedName(value = "text")
        public String text;

        /**
         * Only date is compared. The code, high, low and text fields are ignored, and hashCode
         * below uses the same single field.
         */
        @Override
        public boolean equals(Object obj) {
            return this.date.equals(((Forecast) obj).date);
        }

        @Override
        public int hashCode() {
            return date == null ? 0 : date.hashCode();
        }
    }

    public static class Item {
        @Expose
        @SerializedName(value = "forecast")
        public List<Forecast> forecast = new ArrayList();
    }

    public static class Location {
        @Expose
        @SerializedName(value = "city")
        public String city;
        @Expose
        @SerializedName(value = "country")
        public String country;
        @Expose
        @SerializedName(value = "region")
        public String region;
    }

    public static class Place {
        @Expose
        @SerializedName(value = "name")
        public String name;
        @Expose
        @SerializedName(value = "woeid")
        public String woeid;
    }

    public static class Query {
        @SerializedName(value = "count")
        public int count;
        @Expose
        @SerializedName(value = "results")
        public JsonObject results;
    }

    public static class Results {
        @Expose
        @SerializedName(value = "channel")
        public JsonObject channel;
    }

    /**
     * This type carries no Gson annotations. It holds one TripDay and a list of city and forecast
     * pairs, which starts out empty.
     */
    public static class TripDayWeather {
        public List<CityWeather> cityWeathers = new ArrayList();
        public TripDay tripDay;

        public static class CityWeather {
            public ParsedCity city;
            public Forecast forecast;
        }
    }
}
