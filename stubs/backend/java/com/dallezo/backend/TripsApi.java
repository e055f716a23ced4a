package com.dallezo.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the stand-in for the app's web API (see Backend).
 * Requested trips and the agents' quotes on them. "requested_trips" holds each trip as the app's
 * RequestedTrip (trip_data) with its owner's user_id and its "quotes"; a quote's hotels are in
 * "quote_hotels" (by quote_id) and its day plan in "trip_days" (by the quote's id). Coupons a trip
 * can use are in "coupons". The current trip of a user is a booked ("Converted") trip that has
 * not ended yet.
 */
final class TripsApi implements Backend.Api {

    @Override
    public void register(Backend backend) {
        final Store store = backend.store;

        backend.route("GET", "/api/v1/requested_trips", call -> {
            JsonObject user = UsersApi.currentUser(store, call);
            if (user == null) {
                return UsersApi.unauthorized();
            }
            // Every trip of the user, also for the bookings screen (bookings=true), which groups
            // them by status itself.
            JsonArray trips = new JsonArray();
            for (JsonElement item : store.list("requested_trips")) {
                JsonObject trip = item.getAsJsonObject();
                if (ownedBy(trip, user)) {
                    trips.add(userTrip(trip));
                }
            }
            return trips;
        });

        // Registered before /{id}, which would match it too.
        backend.route("GET", "/api/v1/requested_trips/customize_options", call -> {
            JsonObject options = store.object("customize_options").deepCopy();
            options.addProperty("toLocIds", call.query.get("destination_ids"));
            options.addProperty("from_loc", call.query.get("from"));
            return options;
        });

        // The slider's cards. A trip only to destinations priced in rupees is domestic.
        backend.route("GET", "/api/v1/requested_trips/slider_questions", call -> {
            JsonObject prefs = store.object("slider_questions").deepCopy();
            boolean domestic = true;
            for (String name : String.valueOf(call.query.get("to_loc")).split(",")) {
                JsonObject destination = store.find("destinations", "name", name.trim());
                domestic &= destination != null && "INR".equals(UsersApi.string(destination, "currency"));
            }
            prefs.addProperty("destination_type", domestic ? "domestic" : "international");
            return prefs;
        });

        backend.route("GET", "/api/v1/requested_trips/{id}", call -> {
            JsonObject trip = ownTrip(store, call);
            return trip == null ? notFound() : userTrip(trip);
        });

        backend.route("POST", "/api/v1/requested_trips", call -> {
            JsonObject form = form(call.json(), "requested_trip");
            String email = UsersApi.string(form, "email");
            JsonObject user = UsersApi.currentUser(store, call);
            JsonObject answer = new JsonObject();
            // The answer names a user only when this request made its account (a new email
            // without a session), which it also signs in. A known email without a session gets
            // the trip but no user, and the app asks it to sign in.
            JsonObject answerUser = null;
            if (user == null) {
                if (email.isEmpty()) {
                    return UsersApi.failure(422, "An email is required.");
                }
                user = store.find("users", "email", email);
                if (user == null) {
                    JsonObject created = new JsonObject();
                    created.addProperty("email", email);
                    user = store.add("users", created);
                    answer = UsersApi.signIn(store, call, user);
                    answerUser = user;
                }
            }
            JsonObject trip = store.add("requested_trips", tripFrom(store, form, user));
            answer.addProperty("success", true);
            answer.add("id", trip.get("id"));
            answer.addProperty("redirect_url", "/requested_trips/" + trip.get("id").getAsInt());
            answer.addProperty("new_user", answer.has("current_user"));
            answer.add("user", answerUser == null ? null : UsersApi.publicUser(answerUser));
            answer.add("errors", new JsonArray());
            return answer;
        });

        backend.route("PUT", "/api/v1/requested_trips/{id}", call -> {
            JsonObject trip = ownTrip(store, call);
            if (trip == null) {
                return notFound();
            }
            // An edit form sends only what it edits; the rest of the trip stays.
            JsonObject form = form(call.json(), "requested_trip");
            JsonObject changes = tripFrom(store, form, null);
            for (String field : new String[]{"adult", "child", "trip_days", "trip_stage"}) {
                if (!form.has(field)) {
                    changes.remove(field);
                }
            }
            if (!form.has("to_loc")) {
                changes.remove("destinations");
            }
            // An answer replaces the trip's answer to the same question; the others stay.
            JsonArray answers = changes.getAsJsonArray("preferences");
            if (trip.has("preferences")) {
                for (JsonElement kept : trip.getAsJsonArray("preferences")) {
                    boolean replaced = false;
                    for (JsonElement answer : answers) {
                        replaced |= number(answer.getAsJsonObject(), "customization_id")
                                == number(kept.getAsJsonObject(), "customization_id");
                    }
                    if (!replaced) {
                        answers.add(kept);
                    }
                }
            }
            changes.remove("status");
            changes.remove("quotes");
            changes.remove("user_id");
            store.putAll(trip, changes);
            JsonObject answer = new JsonObject();
            answer.addProperty("success", true);
            answer.add("id", trip.get("id"));
            answer.addProperty("new_user", false);
            answer.add("errors", new JsonArray());
            return answer;
        });

        // The slider's answers, sent when its cards are done or later from the saved draft. A
        // draft from no session belongs to the account of its email, made for it if needed.
        backend.route("POST", "/api/v1/requested_trips/saved", call -> {
            JsonObject form = form(call.json(), "requested_trip");
            JsonObject user = UsersApi.currentUser(store, call);
            if (user == null) {
                String email = UsersApi.string(form, "email");
                if (email.isEmpty()) {
                    return UsersApi.failure(422, "An email is required.");
                }
                user = store.find("users", "email", email);
                if (user == null) {
                    JsonObject created = new JsonObject();
                    created.addProperty("email", email);
                    user = store.add("users", created);
                }
            }
            JsonObject trip = store.add("requested_trips", tripFrom(store, form, user));
            JsonObject data = new JsonObject();
            data.add("id", trip.get("id"));
            return CatalogApi.envelope(data);
        });

        backend.route("PUT", "/api/v1/requested_trips/{id}/cancel", call -> {
            JsonObject trip = ownTrip(store, call);
            if (trip == null) {
                return notFound();
            }
            trip.addProperty("status", "Cancelled");
            trip.add("cancellation", call.json());
            return UsersApi.success("Your request has been cancelled.");
        });

        backend.route("PUT", "/api/v1/requested_trips/{id}/reactivate", call -> {
            JsonObject trip = ownTrip(store, call);
            if (trip == null) {
                return notFound();
            }
            trip.addProperty("status", "Active");
            trip.remove("cancellation");
            return UsersApi.success("Your request is active again.");
        });

        backend.route("POST", "/api/v1/requested_trips/{id}/resend_confirmation", call -> {
            JsonObject trip = ownTrip(store, call);
            if (trip == null) {
                return notFound();
            }
            JsonObject mail = new JsonObject();
            mail.add("trip_id", trip.get("id"));
            mail.addProperty("to", UsersApi.string(trip, "email"));
            store.add("mails", mail);
            return UsersApi.success("Confirmation sent to " + UsersApi.string(trip, "email") + ".");
        });

        backend.route("POST", "/api/v1/requested_trips/{id}/feedback", call -> {
            JsonObject trip = ownTrip(store, call);
            if (trip == null) {
                return notFound();
            }
            JsonObject feedback = call.json();
            feedback.add("trip_id", trip.get("id"));
            store.add("trip_feedbacks", feedback);
            trip.addProperty("trip_feedback_submitted", true);
            return UsersApi.success("Thanks for your feedback.");
        });

        backend.route("POST", "/api/v1/requested_trips/{id}/agent_feedback", call -> {
            JsonObject trip = ownTrip(store, call);
            if (trip == null) {
                return notFound();
            }
            JsonObject feedback = call.json();
            feedback.add("trip_id", trip.get("id"));
            store.add("agent_feedbacks", feedback);
            return UsersApi.success("Thanks for reviewing your agent.");
        });

        backend.route("PUT", "/api/v1/requested_trips/{id}/residence_info", call -> {
            JsonObject trip = ownTrip(store, call);
            if (trip == null) {
                return notFound();
            }
            trip.add("residence_info", call.json());
            return UsersApi.success("Saved.");
        });

        backend.route("GET", "/api/v1/requested_trips/{id}/coupons", call -> {
            JsonObject trip = ownTrip(store, call);
            if (trip == null) {
                return notFound();
            }
            JsonObject list = new JsonObject();
            list.addProperty("rtrip_id", String.valueOf(trip.get("id").getAsInt()));
            list.addProperty("valid", true);
            list.addProperty("offer_code", UsersApi.string(trip, "offer_code"));
            list.add("aq", store.list("coupons"));
            return list;
        });

        backend.route("POST", "/api/v1/requested_trips/{id}/coupon", call -> {
            JsonObject trip = ownTrip(store, call);
            if (trip == null) {
                return notFound();
            }
            JsonObject coupon = store.find("coupons", "code", call.query.get("code"));
            JsonObject answer = new JsonObject();
            answer.addProperty("offer_type", call.query.get("offer_type"));
            answer.addProperty("valid", coupon != null);
            if (coupon == null) {
                answer.addProperty("msg", "This code is not valid.");
                return answer;
            }
            trip.addProperty("offer_applied", true);
            trip.addProperty("offer_code", UsersApi.string(coupon, "code"));
            trip.addProperty("offer_msg", UsersApi.string(coupon, "heading"));
            trip.addProperty("offer_type", UsersApi.string(coupon, "type"));
            PaymentsApi.discount(store, call.path.get("id"), coupon);
            answer.addProperty("msg", UsersApi.string(coupon, "heading") + " applied.");
            return answer;
        });

        backend.route("DELETE", "/api/v1/requested_trips/{id}/coupon", call -> {
            JsonObject trip = ownTrip(store, call);
            if (trip == null) {
                return notFound();
            }
            trip.addProperty("offer_applied", false);
            trip.remove("offer_code");
            trip.remove("offer_msg");
            trip.remove("offer_type");
            PaymentsApi.discount(store, call.path.get("id"), null);
            JsonObject answer = new JsonObject();
            answer.addProperty("valid", true);
            answer.addProperty("msg", "The offer has been removed.");
            return answer;
        });

        backend.route("POST", "/api/v1/requested_trips/{trip_id}/quotes/{id}/callback_requests", call -> {
            JsonObject quote = ownQuote(store, call);
            if (quote == null) {
                return notFound();
            }
            JsonObject request = call.json();
            request.add("quote_id", quote.get("id"));
            store.add("callback_requests", request);
            return UsersApi.success("Your agent will call you back.");
        });

        backend.route("PUT", "/api/v1/requested_trips/{trip_id}/quotes/{id}/book", call -> {
            JsonObject quote = ownQuote(store, call);
            if (quote == null) {
                return notFound();
            }
            quote.addProperty("status", Integer.parseInt(call.query.get("status")));
            // "success" comes first: the app reads the text before the first colon.
            JsonObject answer = new JsonObject();
            answer.addProperty("success", true);
            answer.add("quote_id", quote.get("id"));
            return answer;
        });

        backend.route("PUT", "/api/v1/requested_trips/{trip_id}/quotes/{id}/best_price", call -> {
            JsonObject quote = ownQuote(store, call);
            if (quote == null) {
                return notFound();
            }
            quote.addProperty("bpg_accepted", "true".equals(call.query.get("accepted")));
            return UsersApi.success("Thanks, your agent has been told.");
        });

        backend.route("GET", "/api/v1/requested_trips/{trip_id}/quotes/{id}/hotels", call -> {
            JsonObject quote = ownQuote(store, call);
            return quote == null ? notFound() : hotelsOf(store, quote.get("id").getAsString());
        });

        // Decline or reactivate a quote; action is the last part of the path.
        backend.route("PUT", "/api/v1/requested_trips/{trip_id}/quotes/{id}/{action}", call -> {
            JsonObject quote = ownQuote(store, call);
            if (quote == null) {
                return notFound();
            }
            JsonObject body = call.json();
            String action = call.path.get("action");
            if ("decline".equals(action)) {
                quote.add("decline_reason", body.get("reason"));
                quote.add("decline_other_reason", body.get("other_reason"));
                quote.add("status", body.get("status"));
            } else if ("reactivate".equals(action)) {
                // The app names the declined status it leaves; the quote is active again.
                quote.remove("decline_reason");
                quote.remove("decline_other_reason");
                quote.addProperty("status", 1);
            } else {
                return UsersApi.failure(404, "Unknown action " + action);
            }
            return UsersApi.success("Your agent has been told.");
        });

        backend.route("PUT", "/api/v1/quotes/{id}/hotels", call -> {
            JsonObject statuses = form(call.json(), "_json");
            for (JsonElement list : hotelsOf(store, call.path.get("id"))) {
                for (JsonElement item : list.getAsJsonObject().getAsJsonArray("hotels")) {
                    JsonObject hotel = item.getAsJsonObject();
                    String cityId = UsersApi.string(hotel, "quote_city_id");
                    if (statuses.has(cityId)) {
                        JsonObject status = statuses.getAsJsonObject(cityId);
                        hotel.add("status", status.get("status"));
                        hotel.add("reject_reason", status.get("reason"));
                        hotel.add("other_reject_reason", status.get("other_reason"));
                    }
                }
            }
            return UsersApi.success("Hotels updated.");
        });

        backend.route("GET", "/api/v1/quotes/{id}/trip_days", call -> {
            JsonObject days = store.find("trip_days", "id", call.path.get("id"));
            return days == null ? notFound() : days;
        });

        backend.route("GET", "/api/v1/users/{user_id}/current_trip", call -> {
            JsonObject user = UsersApi.currentUser(store, call);
            if (user == null || !UsersApi.string(user, "id").equals(call.path.get("user_id"))) {
                return UsersApi.unauthorized();
            }
            for (JsonElement item : store.list("requested_trips")) {
                JsonObject trip = item.getAsJsonObject();
                if (ownedBy(trip, user) && "Converted".equals(UsersApi.string(trip, "status")) && !ended(trip)) {
                    return currentTrip(store, trip);
                }
            }
            JsonObject none = new JsonObject();
            none.addProperty("response_code", "404");
            none.addProperty("message", "No current trip.");
            return none;
        });
    }

    // The trip the app sees from a request form: destinations picked by name from to_loc.
    private static JsonObject tripFrom(Store store, JsonObject form, JsonObject user) {
        JsonObject trip = new JsonObject();
        for (String field : new String[]{"to_loc", "from_loc", "usr_location", "start_date", "start_date_flexible",
                "start_date_noidea", "budget", "currency", "email", "info", "other_answers_attributes"}) {
            if (form.has(field)) {
                trip.add(field, form.get(field));
            }
        }
        // The app reads every trip's start_date: a flexible trip starts on the first day of its
        // week ("Mar'27 - Week 2" is 2027-03-08), a trip asked for anytime on the day it is asked.
        if (UsersApi.string(form, "start_date").isEmpty()) {
            String flexible = UsersApi.string(form, "start_date_flexible");
            if (!flexible.isEmpty()) {
                String[] monthAndWeek = flexible.split(" - Week ");
                YearMonth month = YearMonth.parse(monthAndWeek[0], DateTimeFormatter.ofPattern("MMM''yy", Locale.ENGLISH));
                trip.addProperty("start_date", month.atDay(7 * Integer.parseInt(monthAndWeek[1].trim()) - 6).toString());
            } else if (UsersApi.string(form, "start_date_noidea").equals("true")) {
                trip.addProperty("start_date", LocalDate.now().toString());
            }
        }
        if (form.has("phone_no")) {
            trip.add("get_phone_nos_traveller", phoneNumbers(UsersApi.string(form, "phone_no"), UsersApi.string(form, "isd_code")));
        }
        JsonArray chosen = form.has("preferences") && form.get("preferences").isJsonArray()
                ? form.getAsJsonArray("preferences") : new JsonArray();
        chosen.addAll(answered(store, form));
        trip.add("preferences", preferences(store, chosen));
        trip.addProperty("adult", number(form, "adult"));
        trip.addProperty("child", number(form, "child"));
        trip.addProperty("trip_days", number(form, "trip_days"));
        trip.addProperty("trip_stage", number(form, "trip_stage"));
        JsonArray destinations = new JsonArray();
        for (String name : UsersApi.string(form, "to_loc").split(",")) {
            JsonObject destination = store.find("destinations", "name", name.trim());
            if (destination != null) {
                destinations.add(destination);
            }
        }
        trip.add("destinations", destinations);
        trip.addProperty("status", "Active");
        trip.add("quotes", new JsonArray());
        if (user != null) {
            trip.add("user_id", user.get("id"));
            if (!trip.has("email")) {
                trip.add("email", user.get("email"));
            }
        }
        return trip;
    }

    // The numbers as the trip shows them: "+919812345678,+447700900123", or a local number with
    // the country code sent beside it.
    private static JsonObject phoneNumbers(String phoneNo, String isdCode) {
        JsonArray numbers = new JsonArray();
        for (String number : phoneNo.split(",")) {
            if (!number.trim().isEmpty()) {
                JsonObject mobile = new JsonObject();
                mobile.addProperty("formatted", number.startsWith("+") ? number.trim() : isdCode + number.trim());
                mobile.addProperty("country_code", isdCode);
                numbers.add(mobile);
            }
        }
        JsonObject phones = new JsonObject();
        phones.add("mobile_nos", numbers);
        return phones;
    }

    // The slider's answers (a customization_id, option_id and user_input each) as the forms send
    // them: one preference a question, with its options named as the customize options name them.
    // An answer with no option (a count, a text) is kept in its own field of the trip.
    private static JsonArray answered(Store store, JsonObject form) {
        Map<String, JsonObject> byQuestion = new LinkedHashMap<>();
        if (form.has("other_answers_attributes") && form.get("other_answers_attributes").isJsonArray()) {
            for (JsonElement item : form.getAsJsonArray("other_answers_attributes")) {
                JsonObject given = item.getAsJsonObject();
                String id = UsersApi.string(given, "customization_id");
                String optionId = UsersApi.string(given, "option_id");
                JsonObject customization = customization(store, id);
                if (optionId.isEmpty() || customization == null) {
                    continue;
                }
                JsonObject preference = byQuestion.computeIfAbsent(id, key -> {
                    JsonObject created = new JsonObject();
                    created.addProperty("customization_id", key);
                    created.add("options", new JsonArray());
                    return created;
                });
                for (JsonElement known : customization.getAsJsonArray("options")) {
                    if (UsersApi.string(known.getAsJsonObject(), "id").equals(optionId)) {
                        JsonObject option = known.getAsJsonObject().deepCopy();
                        if (!UsersApi.string(given, "user_input").isEmpty()) {
                            JsonArray values = new JsonArray();
                            values.add(given.get("user_input"));
                            option.add("val", values);
                        }
                        preference.getAsJsonArray("options").add(option);
                    }
                }
            }
        }
        JsonArray chosen = new JsonArray();
        byQuestion.values().forEach(chosen::add);
        return chosen;
    }

    private static JsonObject customization(Store store, String id) {
        for (JsonElement known : store.object("customize_options").getAsJsonArray("preferences")) {
            JsonObject customization = known.getAsJsonObject().getAsJsonObject("customization");
            if (UsersApi.string(customization, "id").equals(id)) {
                return customization;
            }
        }
        return null;
    }

    // The chosen options as the trip shows them: the customization's title and the option names.
    private static JsonArray preferences(Store store, JsonArray chosen) {
        JsonArray answers = new JsonArray();
        for (JsonElement item : chosen) {
            JsonObject preference = item.getAsJsonObject();
            String id = UsersApi.string(preference, "customization_id");
            JsonObject answer = new JsonObject();
            answer.addProperty("customization_id", number(preference, "customization_id"));
            answer.addProperty("question", "");
            answer.addProperty("qtype", "");
            StringBuilder names = new StringBuilder();
            StringBuilder ids = new StringBuilder();
            if (preference.has("options") && preference.get("options").isJsonArray()) {
                for (JsonElement option : preference.getAsJsonArray("options")) {
                    if (option.isJsonObject()) {
                        names.append(names.length() > 0 ? ";" : "").append(UsersApi.string(option.getAsJsonObject(), "name"));
                        // An option with a value picked for it (a cab type, a count of children)
                        // reads "name:value".
                        JsonArray values = option.getAsJsonObject().getAsJsonArray("val");
                        if (values != null && values.size() > 0) {
                            names.append(':').append(values.get(0).getAsString());
                        }
                        ids.append(ids.length() > 0 ? "," : "").append(UsersApi.string(option.getAsJsonObject(), "id"));
                    }
                }
            }
            JsonObject customization = customization(store, id);
            if (customization != null) {
                answer.add("question", customization.get("title"));
                answer.add("qtype", customization.get("qtype"));
            }
            answer.addProperty("answer", names.toString());
            answer.addProperty("answerids", ids.toString());
            answers.add(answer);
        }
        return answers;
    }

    private static JsonObject currentTrip(Store store, JsonObject trip) {
        JsonObject current = new JsonObject();
        current.add("requested_trip_id", trip.get("id"));
        current.add("start_date", trip.get("start_date"));
        current.add("itinerary_start_date", trip.get("start_date"));
        current.add("adult", trip.get("adult"));
        current.add("child", trip.get("child"));
        current.add("destinations", trip.get("destinations"));
        JsonObject booked = null;
        for (JsonElement quote : trip.getAsJsonArray("quotes")) {
            if (quote.getAsJsonObject().get("status").getAsInt() == 4) {
                booked = quote.getAsJsonObject();
            }
        }
        if (booked != null) {
            String quoteId = booked.get("id").getAsString();
            current.add("quote", booked);
            current.add("user", booked.get("user"));
            current.add("trip_days", store.find("trip_days", "id", quoteId));
            current.add("new_format_hotels", hotelsOf(store, quoteId));
            JsonObject invoice = store.find("invoices", "quote_id", quoteId);
            if (invoice != null) {
                JsonObject summary = new JsonObject();
                summary.add("id", invoice.get("id"));
                summary.add("vouchers", invoice.get("vouchers"));
                current.add("invoice", summary);
                current.add("vouchers", invoice.get("vouchers"));
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("response_code", "200");
        answer.add("data", current);
        return answer;
    }

    private static boolean ended(JsonObject trip) {
        String start = UsersApi.string(trip, "start_date");
        if (start.isEmpty()) {
            return false;
        }
        return LocalDate.parse(start).plusDays(Math.max(0, trip.get("trip_days").getAsInt() - 1)).isBefore(LocalDate.now());
    }

    private static JsonArray hotelsOf(Store store, String quoteId) {
        JsonArray lists = new JsonArray();
        for (JsonElement item : store.list("quote_hotels")) {
            if (UsersApi.string(item.getAsJsonObject(), "quote_id").equals(quoteId)) {
                lists.add(item);
            }
        }
        return lists;
    }

    private static JsonObject userTrip(JsonObject trip) {
        JsonObject userTrip = new JsonObject();
        userTrip.add("id", trip.get("id"));
        userTrip.add("to_loc", trip.get("to_loc"));
        userTrip.add("trip_data", trip);
        return userTrip;
    }

    private static JsonObject ownTrip(Store store, Backend.Call call) {
        JsonObject user = UsersApi.currentUser(store, call);
        Map<String, String> path = call.path;
        JsonObject trip = store.find("requested_trips", "id", path.containsKey("trip_id") ? path.get("trip_id") : path.get("id"));
        return user != null && trip != null && ownedBy(trip, user) ? trip : null;
    }

    private static JsonObject ownQuote(Store store, Backend.Call call) {
        JsonObject trip = ownTrip(store, call);
        if (trip != null) {
            for (JsonElement quote : trip.getAsJsonArray("quotes")) {
                if (UsersApi.string(quote.getAsJsonObject(), "id").equals(call.path.get("id"))) {
                    return quote.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static boolean ownedBy(JsonObject trip, JsonObject user) {
        return UsersApi.string(trip, "user_id").equals(UsersApi.string(user, "id"));
    }

    private static JsonObject form(JsonObject body, String field) {
        return body.has(field) && body.get(field).isJsonObject() ? body.getAsJsonObject(field) : new JsonObject();
    }

    // The form sends numbers as text ("2"); an empty one counts as 0.
    private static int number(JsonObject form, String field) {
        String text = UsersApi.string(form, field);
        return text.matches("\\d+") ? Integer.parseInt(text) : 0;
    }

    private static Backend.Response notFound() {
        return UsersApi.failure(404, "Not found.");
    }
}
