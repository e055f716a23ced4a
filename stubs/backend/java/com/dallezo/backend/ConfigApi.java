package com.dallezo.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the stand-in for the app's web API (see Backend).
 * The app's settings ("config") and fixed lists (currencies, offers, themes, categories), helpline
 * callback requests, and the weather and time-zone lookups of the during-trip screen. Weather
 * answers the two YQL queries the app sends: places by name ("weather_places") and forecasts by
 * WOEID ("weather_forecasts"), in Yahoo's query/results shape.
 */
final class ConfigApi implements Backend.Api {

    private static final Pattern TEXT_IN = Pattern.compile("text\\s+in\\s*\\(([^)]*)\\)", Pattern.CASE_INSENSITIVE);
    private static final Pattern VALUE = Pattern.compile("\"([^\"]*)\"|'([^']*)'|([^,\\s]+)");
    private static final Pattern WOEID_IN = Pattern.compile("woeid\\s+in\\s*\\(([^)]*)\\)", Pattern.CASE_INSENSITIVE);

    @Override
    public void register(Backend backend) {
        final Store store = backend.store;

        backend.route("GET", "/api/v1/config", call -> store.object("config"));
        backend.route("GET", "/api/v1/currencies", call -> store.list("currencies"));
        backend.route("GET", "/api/v1/offers", call -> store.list("offers"));
        backend.route("GET", "/api/v1/themes", call -> store.list("themes"));
        backend.route("GET", "/api/v1/categories", call -> store.list("categories"));

        backend.route("POST", "/api/v1/callback_requests", call -> {
            JsonObject request = call.json();
            if (UsersApi.string(request, "time").isEmpty()) {
                return UsersApi.failure(422, "A time to call is required.");
            }
            store.add("callback_requests", request);
            return UsersApi.success("We will call you back.");
        });

        backend.route("GET", "/api/v1/weather", call -> {
            String query = call.query.containsKey("q") ? call.query.get("q") : "";
            JsonArray results = new JsonArray();
            String kind;
            Matcher places = TEXT_IN.matcher(query);
            Matcher woeids = WOEID_IN.matcher(query);
            // Only two query forms are answered, "text in (...)" and then "woeid in (...)", each
            // by exact lookups in the store. Yahoo's YQL ran any select statement, but here any
            // other query gets a 400.
            if (places.find()) {
                kind = "place";
                for (String name : values(places.group(1))) {
                    JsonObject place = store.find("weather_places", "text", name);
                    if (place != null) {
                        results.add(place);
                    }
                }
            } else if (woeids.find()) {
                kind = "channel";
                for (String woeid : values(woeids.group(1))) {
                    JsonObject forecast = store.find("weather_forecasts", "woeid", woeid);
                    if (forecast != null) {
                        results.add(forecast.get("channel"));
                    }
                }
            } else {
                return UsersApi.failure(400, "Unsupported query.");
            }
            // Yahoo gives a single result as an object and several as an array.
            JsonObject resultObject = new JsonObject();
            if (results.size() == 1) {
                resultObject.add(kind, results.get(0));
            } else if (results.size() > 1) {
                resultObject.add(kind, results);
            }
            // Yahoo's YQL also put created and lang beside count in the query object; this answer
            // carries only count and results.
            JsonObject answer = new JsonObject();
            answer.addProperty("count", results.size());
            answer.add("results", results.size() == 0 ? null : resultObject);
            JsonObject wrapper = new JsonObject();
            wrapper.add("query", answer);
            return wrapper;
        });

        backend.route("GET", "/api/v1/timezone", call -> {
            // The app sends "latitude,longitude"; the zone of the nearest stored place within a
            // degree or so answers.
            String location = call.query.containsKey("location") ? call.query.get("location") : "";
            String[] point = location.split(",");
            JsonObject nearest = null;
            double best = 2.0;
            for (JsonElement item : point.length == 2 ? store.list("timezones") : new JsonArray()) {
                JsonObject zone = item.getAsJsonObject();
                try {
                    double distance = Math.hypot(Double.parseDouble(point[0].trim()) - zone.get("latitude").getAsDouble(),
                            Double.parseDouble(point[1].trim()) - zone.get("longitude").getAsDouble());
                    if (distance < best) {
                        best = distance;
                        nearest = zone;
                    }
                } catch (NumberFormatException e) {
                    break;
                }
            }
            if (nearest != null) {
                JsonObject answer = nearest.deepCopy();
                answer.addProperty("status", "OK");
                return answer;
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("status", "ZERO_RESULTS");
            answer.addProperty("errorMessage", "No time zone for " + location);
            return answer;
        });
    }

    // The values of an SQL "in (...)" list: quoted ones may hold commas ("Panaji,India").
    private static List<String> values(String list) {
        List<String> values = new ArrayList<>();
        Matcher m = VALUE.matcher(list);
        while (m.find()) {
            values.add(m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3));
        }
        return values;
    }
}
