package com.dallezo.traveller.model;

import java.util.ArrayList;
import java.util.List;

import unnamed.bza;
import unnamed.bzk;
import unnamed.bzm;

public class WeatherDetail {
    @bzk
    @bzm(a = "query")
    public Query query;

    public static class Channel {
        @bzk
        @bzm(a = "item")
        public Item item;
        @bzk
        @bzm(a = "location")
        public Location location;
    }

    public static class Forecast {
        @bzk
        @bzm(a = "code")
        public String code;
        @bzk
        @bzm(a = "date")
        public String date;
        @bzk
        @bzm(a = "day")
        public String day;
        @bzk
        @bzm(a = "high")
        public String high;
        @bzk
        @bzm(a = "low")
        public String low;
        @bzk
        @bzm(a = "text")
        public String text;

        /**
         * Two forecasts are equal when their dates match, whatever the other fields hold, so list
         * lookups find a day by date alone. Expects date to be set and obj to be a Forecast.
         */
        @Override
        public boolean equals(Object obj) {
            return this.date.equals(((Forecast) obj).date);
        }
    }

    public static class Item {
        /**
         * Starts empty, so an Item that never receives forecasts yields an empty list rather than
         * null.
         */
        @bzk
        @bzm(a = "forecast")
        public List<Forecast> forecast = new ArrayList();
    }

    public static class Location {
        @bzk
        @bzm(a = "city")
        public String city;
        @bzk
        @bzm(a = "country")
        public String country;
        @bzk
        @bzm(a = "region")
        public String region;
    }

    public static class Place {
        @bzk
        @bzm(a = "name")
        public String name;
        @bzk
        @bzm(a = "woeid")
        public String woeid;
    }

    public static class Query {
        @bzm(a = "count")
        public int count;
        @bzk
        @bzm(a = "results")
        public bza results;
    }

    public static class Results {
        @bzk
        @bzm(a = "channel")
        public bza channel;
    }

    public static class TripDayWeather {
        /**
         * Starts empty; each entry pairs a city with its forecast for tripDay.
         */
        public List<CityWeather> cityWeathers = new ArrayList();
        public TripDay tripDay;

        public static class CityWeather {
            public ParsedCity city;
            public Forecast forecast;
        }
    }
}
