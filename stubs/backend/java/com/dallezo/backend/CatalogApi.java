/*
 * Registers the catalogue routes on a Backend, and each handler reads the Store that register
 * takes from it, so the seeded destinations, packages, blogs, testimonials, filters and ratings
 * decide the answers. A lookup that misses answers through UsersApi.failure with 404, or with 422
 * for an unknown catalogue, and found data is returned as it is or wrapped by envelope. Search
 * keeps the items that match each chosen filter, sorts them numerically by the sort field with a
 * missing field counted as 0, and returns one page, 10 items and page 1 by default, with page
 * numbers below 1 taken as 1 and total_entries counting all matches. A package's detail is a deep
 * copy reshaped by detailOf, so the stored package keeps its list form.
 */
package com.dallezo.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the app's web API (see Backend).
 * Destinations and holiday packages: the lists, each one's details (attractions, how to reach,
 * blogs, testimonials, FAQs, TripAdvisor ratings of hotels) and the catalogue search.
 * <p>
 * The search filters are "catalog_filters": per catalogue ("package_catalog",
 * "destination_catalog") the filters the app shows, each with the item field it matches
 * ("field"). A query names a filter by its param_name with the chosen values joined by commas;
 * an item matches when its field (or an element of it) is one of them. The "sort" filter's value
 * is a field, with "-" in front for descending.
 */
final class CatalogApi implements Backend.Api {

    @Override
    public void register(Backend backend) {
        final Store store = backend.store;

        backend.route("GET", "/api/v1/destinations", call -> store.list("destinations"));

        backend.route("GET", "/api/v1/destinations/{id}", call -> {
            JsonObject destination = store.find("destinations", "id", call.path.get("id"));
            if (destination == null) {
                return UsersApi.failure(404, "No such destination.");
            }
            JsonObject data = new JsonObject();
            data.add("destination", destination);
            return envelope(data);
        });

        backend.route("GET", "/api/v1/destinations/{id}/attractions", call -> {
            JsonObject attractions = store.find("attractions", "destination_id", call.path.get("id"));
            if (attractions == null) {
                return UsersApi.failure(404, "No attractions for this destination.");
            }
            return envelope(attractions);
        });

        backend.route("GET", "/api/v1/destinations/{id}/how_to_reach", call -> {
            JsonObject destination = store.find("destinations", "id", call.path.get("id"));
            if (destination == null || !destination.has("passage_details")) {
                return UsersApi.failure(404, "No travel details for this destination.");
            }
            return destination.get("passage_details");
        });

        backend.route("GET", "/api/v1/blogs", call -> {
            JsonObject blogs = store.find("blogs", "destination", call.query.get("destination"));
            if (blogs == null) {
                JsonObject none = new JsonObject();
                none.addProperty("num_results_fetched", 0);
                return none;
            }
            return blogs;
        });

        backend.route("GET", "/api/v1/testimonials", call -> {
            JsonArray matching = new JsonArray();
            for (JsonElement item : store.list("testimonials")) {
                JsonObject testimonial = item.getAsJsonObject();
                if (UsersApi.string(testimonial, "type").equals(call.query.get("type"))
                        && UsersApi.string(testimonial, "item_id").equals(call.query.get("id"))) {
                    matching.add(testimonial);
                }
            }
            JsonObject data = new JsonObject();
            data.add("testimonials", UsersApi.page(matching, call, 10));
            return envelope(data);
        });

        // By id, or by name (set_url) when a package link gives no id.
        backend.route("GET", "/api/v1/packages", call -> {
            JsonObject pkg = call.query.containsKey("id") ? store.find("packages", "id", call.query.get("id"))
                    : store.find("packages", "set_url", call.query.get("name"));
            if (pkg == null) {
                return UsersApi.failure(404, "No such package.");
            }
            JsonObject data = new JsonObject();
            data.add("seo_packages", detailOf(pkg));
            data.add("testimonials", listOf(pkg, "testimonials"));
            data.add("faqs", listOf(pkg, "faqs"));
            return envelope(data);
        });

        backend.route("GET", "/api/v1/packages/{id}/testimonials", call -> {
            JsonObject pkg = store.find("packages", "id", call.path.get("id"));
            if (pkg == null) {
                return UsersApi.failure(404, "No such package.");
            }
            return UsersApi.page(listOf(pkg, "testimonials"), call, 10);
        });

        backend.route("GET", "/api/v1/packages/{id}/faqs", call -> {
            JsonObject pkg = store.find("packages", "id", call.path.get("id"));
            if (pkg == null) {
                return UsersApi.failure(404, "No such package.");
            }
            return listOf(pkg, "faqs");
        });

        // Packages to the same destination as this one.
        backend.route("GET", "/api/v1/packages/{id}/similar", call -> {
            JsonObject pkg = store.find("packages", "id", call.path.get("id"));
            if (pkg == null) {
                return UsersApi.failure(404, "No such package.");
            }
            JsonArray similar = new JsonArray();
            for (JsonElement item : store.list("packages")) {
                JsonObject other = item.getAsJsonObject();
                if (other != pkg && UsersApi.string(other, "destinationName").equals(UsersApi.string(pkg, "destinationName"))) {
                    similar.add(other);
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("result_type", "similar_seo_packages");
            answer.add("packages", similar);
            answer.addProperty("total_entries", similar.size());
            return answer;
        });

        backend.route("GET", "/api/v1/search/filters", call -> {
            String type = call.query.get("filter_type");
            String link = call.query.get("link");
            if (link != null) {
                type = URI.create(link).getPath().contains("package") ? "package_catalog" : "destination_catalog";
            }
            JsonObject catalogs = store.object("catalog_filters");
            if (type == null || !catalogs.has(type)) {
                return UsersApi.failure(422, "Unknown catalogue.");
            }
            JsonObject filters = new JsonObject();
            filters.addProperty("filter_type", type);
            JsonArray list = catalogs.getAsJsonArray(type).deepCopy();
            if (link != null) {
                selectFromLink(list, link);
            }
            filters.add("filters", list);
            return filters;
        });

        backend.route("GET", "/api/v1/search", call -> search(store, call.query));

        backend.route("GET", "/api/v1/hotels/{id}/trip_advisor", call -> {
            JsonObject rating = store.find("trip_advisor", "hotel_id", call.path.get("id"));
            if (rating == null) {
                return UsersApi.failure(404, "No TripAdvisor rating for this hotel.");
            }
            return rating;
        });
    }

    private static JsonObject search(Store store, Map<String, String> query) {
        String type = query.get("result_type");
        boolean packages = "package_catalog".equals(type);
        JsonArray filters = store.object("catalog_filters").has(String.valueOf(type))
                ? store.object("catalog_filters").getAsJsonArray(type) : new JsonArray();
        List<JsonObject> matching = new ArrayList<>();
        for (JsonElement item : store.list(packages ? "packages" : "destinations")) {
            if (matches(item.getAsJsonObject(), filters, query)) {
                matching.add(item.getAsJsonObject());
            }
        }
        String sort = query.get("sort");
        if (sort != null && !sort.isEmpty()) {
            final String field = sort.replace("-", "");
            Comparator<JsonObject> byField = Comparator.comparingDouble(o -> o.has(field) ? o.get(field).getAsDouble() : 0);
            matching.sort(sort.startsWith("-") ? byField.reversed() : byField);
        }
        int page = query.containsKey("page_number") ? Math.max(1, Integer.parseInt(query.get("page_number"))) : 1;
        int perPage = query.containsKey("per_page") ? Integer.parseInt(query.get("per_page")) : 10;
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(matching.size(), page * perPage); i++) {
            items.add(matching.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("result_type", type);
        answer.add(packages ? "packages" : "destinations", items);
        answer.addProperty("total_entries", matching.size());
        return answer;
    }

    private static boolean matches(JsonObject item, JsonArray filters, Map<String, String> query) {
        for (JsonElement element : filters) {
            JsonObject filter = element.getAsJsonObject();
            String param = UsersApi.string(filter, "param_name");
            String field = UsersApi.string(filter, "field");
            String chosen = query.get(param);
            if ("sort".equals(param) || field.isEmpty() || chosen == null || chosen.isEmpty()) {
                continue;
            }
            List<String> values = Arrays.asList(chosen.split(","));
            JsonElement value = item.get(field);
            boolean found = false;
            if (value != null && value.isJsonArray()) {
                for (JsonElement each : value.getAsJsonArray()) {
                    found |= values.contains(each.getAsString());
                }
            } else if (value != null && !value.isJsonNull()) {
                found = values.contains(value.getAsString());
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    // A link such as /packages/goa selects the options whose value is a segment of its path.
    private static void selectFromLink(JsonArray filters, String link) {
        List<String> segments = Arrays.asList(URI.create(link).getPath().toLowerCase().split("/"));
        for (JsonElement filter : filters) {
            for (JsonElement option : filter.getAsJsonObject().getAsJsonArray("options")) {
                JsonObject choice = option.getAsJsonObject();
                if (segments.contains(UsersApi.string(choice, "value").toLowerCase())) {
                    choice.addProperty("selected", true);
                }
            }
        }
    }

    /**
     * A package as its detail gives it. The store keeps it as the search lists it, where its
     * cities and each hotel's facilities are one line of text; the detail gives them as lists
     * (the cities in groups).
     */
    private static JsonObject detailOf(JsonObject pkg) {
        JsonObject detail = pkg.deepCopy();
        if (pkg.has("cities")) {
            JsonArray groups = new JsonArray();
            groups.add(split(pkg.get("cities")));
            detail.add("cities", groups);
        }
        for (JsonElement hotel : listOf(detail, "hotels")) {
            JsonObject object = hotel.getAsJsonObject();
            if (object.has("facilities")) {
                object.add("facilities", split(object.get("facilities")));
            }
            object.add("pictures", pictures(listOf(object, "pictures")));
        }
        detail.add("slider_pic", pictures(listOf(pkg, "slider_pic")));
        return detail;
    }

    /** The list gives a package's and a hotel's pictures as addresses, the detail as picture objects. */
    private static JsonArray pictures(JsonArray urls) {
        JsonArray pictures = new JsonArray();
        for (JsonElement url : urls) {
            JsonObject details = new JsonObject();
            details.add("picture", url);
            JsonObject picture = new JsonObject();
            picture.add("picture_details", details);
            pictures.add(picture);
        }
        return pictures;
    }

    private static JsonArray split(JsonElement text) {
        JsonArray parts = new JsonArray();
        for (String part : text.getAsString().split(",\\s*")) {
            parts.add(part);
        }
        return parts;
    }

    private static JsonArray listOf(JsonObject object, String field) {
        return object.has(field) ? object.getAsJsonArray(field) : new JsonArray();
    }

    /** The app's envelope for data: {"success": true, "data": ...}. */
    static JsonObject envelope(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.add("data", data);
        answer.add("errors", new JsonArray());
        return answer;
    }
}
