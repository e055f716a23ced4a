package com.dallezo.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Part of the stand-in for the app's web API (see Backend).
 * The chat comments on the quotes of a user's trips, as the app's comment sync reads and sends
 * them. "comments" holds each comment with its trip_id and its quote's id (commentable_id), in the
 * order they were made; only the trip's owner reads or adds them here (ChatApi keeps the ones
 * that go through the chat server).
 */
final class CommentsApi implements Backend.Api {

    @Override
    public void register(Backend backend) {
        final Store store = backend.store;

        backend.route("GET", "/api/v1/requested_trips/{trip_id}/quotes/{id}/comments", call -> {
            JsonObject user = UsersApi.currentUser(store, call);
            if (user == null) {
                return UsersApi.unauthorized();
            }
            if (!ownQuote(store, user, call)) {
                return UsersApi.failure(404, "Not found.");
            }
            JsonArray comments = new JsonArray();
            synchronized (store) {
                for (JsonElement item : store.list("comments")) {
                    JsonObject comment = item.getAsJsonObject();
                    if (UsersApi.string(comment, "trip_id").equals(call.path.get("trip_id"))
                            && UsersApi.string(comment, "commentable_id").equals(call.path.get("id"))) {
                        comments.add(comment);
                    }
                }
            }
            return comments;
        });

        backend.route("POST", "/api/v1/requested_trips/{trip_id}/quotes/{id}/comments", call -> {
            JsonObject user = UsersApi.currentUser(store, call);
            if (user == null) {
                return UsersApi.unauthorized();
            }
            if (!ownQuote(store, user, call)) {
                return UsersApi.failure(404, "Not found.");
            }
            JsonObject comment = comment(user, call.json(), call.path.get("trip_id"), call.path.get("id"));
            if (comment == null) {
                return UsersApi.failure(422, "A comment needs text or an attachment.");
            }
            return store.add("comments", comment);
        });
    }

    /**
     * A comment on the path's quote as the store keeps it, from the body the app sends (the POST
     * above, or a message published to the chat server), or null without text or attachment. The
     * author is the given user, whatever the body claims.
     */
    static JsonObject comment(JsonObject user, JsonObject body, String tripId, String quoteId) {
        String text = UsersApi.string(body, "comment");
        JsonArray attachments = new JsonArray();
        if (body.has("attachments_attributes") && body.get("attachments_attributes").isJsonArray()) {
            for (JsonElement item : body.getAsJsonArray("attachments_attributes")) {
                // The sender's file path means nothing to anyone else.
                JsonObject attachment = item.getAsJsonObject().deepCopy();
                attachment.remove("local_url");
                attachments.add(attachment);
            }
        }
        if (text.isEmpty() && attachments.size() == 0) {
            return null;
        }
        JsonArray roles = user.has("roles") ? user.getAsJsonArray("roles") : new JsonArray();
        JsonObject comment = new JsonObject();
        comment.addProperty("comment", text);
        comment.add("user_id", user.get("id"));
        comment.addProperty("email", UsersApi.string(user, "email"));
        comment.addProperty("userName", (UsersApi.string(user, "first_name") + " " + UsersApi.string(user, "last_name")).trim());
        comment.addProperty("role", roles.size() > 0 ? UsersApi.string(roles.get(0).getAsJsonObject(), "name") : "traveller");
        comment.addProperty("trip_id", Integer.parseInt(tripId));
        comment.addProperty("commentable_id", Integer.parseInt(quoteId));
        comment.addProperty("commentable_type", "Quote");
        String createdAt = UsersApi.string(body, "created_at");
        comment.addProperty("created_at", createdAt.isEmpty() ? now() : createdAt);
        comment.add("attachments_attributes", attachments);
        return comment;
    }

    // The time as the app writes and reads it, such as 2018-06-05T09:30:00+0000.
    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    // Whether the path's trip is the user's and has the path's quote.
    private static boolean ownQuote(Store store, JsonObject user, Backend.Call call) {
        JsonObject trip = store.find("requested_trips", "id", call.path.get("trip_id"));
        return trip != null && UsersApi.string(trip, "user_id").equals(UsersApi.string(user, "id"))
                && hasQuote(trip, call.path.get("id"));
    }

    static boolean hasQuote(JsonObject trip, String quoteId) {
        if (!trip.has("quotes")) {
            return false;
        }
        for (JsonElement quote : trip.getAsJsonArray("quotes")) {
            if (UsersApi.string(quote.getAsJsonObject(), "id").equals(quoteId)) {
                return true;
            }
        }
        return false;
    }
}
