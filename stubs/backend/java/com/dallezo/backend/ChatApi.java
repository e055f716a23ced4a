package com.dallezo.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

/**
 * Part of the stand-in for the app's web API (see Backend).
 * The chat server that RtmsClient talks to (routes under /connect/, the path of the app's RTMS
 * connect URL). Every user has a channel named by the user's id. A message published to a channel
 * is read by that channel's user, and one about a quote is kept among the trip's comments; a
 * user's presence (set when the user connects or leaves) is read by anyone subscribed to the
 * channel. Both are kept in one event log, "rtms_events", whose index is the cursor a subscriber
 * polls from; "rtms_presence" holds each channel's last presence.
 * Callers name themselves with X-Rtms-User and prove it with X-Rtms-Auth, the auth_key of the
 * stored user's pubnub_auth.
 */
final class ChatApi implements Backend.Api {

    @Override
    public void register(Backend backend) {
        final Store store = backend.store;

        backend.route("POST", "/connect/presence", call -> {
            String user = authenticate(store, call);
            if (user == null) {
                return Backend.Response.error(401, "Not authorised");
            }
            String status = "online".equals(string(call.json(), "status")) ? "online" : "offline";
            synchronized (store) {
                JsonObject presence = presence(store, user);
                presence.addProperty("status", status);
                presence.addProperty("last_seen", System.currentTimeMillis());
                JsonObject event = presence.deepCopy();
                event.addProperty("type", "presence");
                store.list("rtms_events").add(event);
                return presence;
            }
        });

        backend.route("GET", "/connect/presence/{channel}", call -> {
            if (authenticate(store, call) == null) {
                return Backend.Response.error(401, "Not authorised");
            }
            synchronized (store) {
                return presence(store, call.path.get("channel"));
            }
        });

        backend.route("POST", "/connect/publish", call -> {
            String user = authenticate(store, call);
            if (user == null) {
                return Backend.Response.error(401, "Not authorised");
            }
            JsonObject body = call.json();
            String channel = string(body, "channel");
            if (channel == null || !body.has("message") || !body.get("message").isJsonObject()) {
                return Backend.Response.error(422, "A channel and a message object are required");
            }
            synchronized (store) {
                JsonObject event = new JsonObject();
                event.addProperty("type", "message");
                event.addProperty("channel", channel);
                event.addProperty("sender", user);
                event.add("payload", body.get("message"));
                store.list("rtms_events").add(event);
                // A message about a quote of a trip is kept as a comment of it, as a sync reads it.
                JsonObject message = body.getAsJsonObject("message");
                JsonObject trip = store.find("requested_trips", "id", String.valueOf(string(message, "trip_id")));
                String quoteId = string(message, "commentable_id");
                JsonObject comment = trip != null && quoteId != null && CommentsApi.hasQuote(trip, quoteId)
                        ? CommentsApi.comment(store.find("users", "id", user), message, string(trip, "id"), quoteId) : null;
                if (comment != null) {
                    store.add("comments", comment);
                }
                return cursor(store);
            }
        });

        backend.route("GET", "/connect/subscribe", call -> {
            String user = authenticate(store, call);
            if (user == null) {
                return Backend.Response.error(401, "Not authorised");
            }
            JsonObject answer = new JsonObject();
            JsonArray messages = new JsonArray();
            JsonArray presence = new JsonArray();
            synchronized (store) {
                JsonArray events = store.list("rtms_events");
                String from = call.query.get("cursor");
                // Without a cursor the subscriber only learns where the log stands now.
                if (from != null) {
                    List<String> channels = Arrays.asList(
                            call.query.containsKey("channels") ? call.query.get("channels").split(",") : new String[0]);
                    for (int i = Math.max(0, Integer.parseInt(from)); i < events.size(); i++) {
                        JsonObject event = events.get(i).getAsJsonObject();
                        String channel = string(event, "channel");
                        if (!channels.contains(channel)) {
                            continue;
                        }
                        if ("message".equals(string(event, "type"))) {
                            if (channel.equals(user)) {
                                JsonObject message = new JsonObject();
                                message.addProperty("channel", channel);
                                message.add("payload", event.get("payload"));
                                messages.add(message);
                            }
                        } else {
                            JsonObject change = new JsonObject();
                            change.addProperty("channel", channel);
                            change.add("status", event.get("status"));
                            change.add("last_seen", event.get("last_seen"));
                            presence.add(change);
                        }
                    }
                }
                answer.addProperty("cursor", events.size());
            }
            answer.add("messages", messages);
            answer.add("presence", presence);
            return answer;
        });
    }

    // The caller's user id when its auth key is the stored user's, else null.
    private static String authenticate(Store store, Backend.Call call) {
        String user = call.header("X-Rtms-User");
        String key = call.header("X-Rtms-Auth");
        if (user == null || key == null || key.isEmpty()) {
            return null;
        }
        JsonObject stored = store.find("users", "id", user);
        if (stored == null || !stored.has("pubnub_auth") || !stored.get("pubnub_auth").isJsonObject()) {
            return null;
        }
        return key.equals(string(stored.getAsJsonObject("pubnub_auth"), "auth_key")) ? user : null;
    }

    // A channel's presence record, created offline and never seen.
    private static JsonObject presence(Store store, String channel) {
        JsonObject presence = store.find("rtms_presence", "channel", channel);
        if (presence == null) {
            presence = new JsonObject();
            presence.addProperty("channel", channel);
            presence.addProperty("status", "offline");
            presence.addProperty("last_seen", 0);
            store.list("rtms_presence").add(presence);
        }
        return presence;
    }

    private static JsonObject cursor(Store store) {
        JsonObject answer = new JsonObject();
        answer.addProperty("cursor", store.list("rtms_events").size());
        return answer;
    }

    private static String string(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
