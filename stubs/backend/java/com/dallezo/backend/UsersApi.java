/*
 * Registers handlers on the backend that read and change named lists of JSON objects in the
 * backend's shared Store. Successful sign-ups, password sign-ins, social-token sign-ins,
 * one-time-link sign-ins and impersonations all end in signIn, which adds a random UUID token to
 * "sessions" and answers with the user without its password. Later calls find their user through
 * session(), which takes the _traveller_session pair from the Cookie header and looks up that
 * token, so a session row that sign_out removes stops matching on the next call. A password reset
 * needs two calls: the POST stores a token in "password_resets" and the PUT that names it removes
 * it; a one-time link token is likewise removed on its first use. Successful answers are the JSON
 * trees the handlers build, while failures are Backend.Response objects that carry a status code
 * with a success-false body.
 */
package com.dallezo.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;
import java.util.UUID;

/**
 * Part of the stand-in for the app's web API (see Backend).
 * Users and their sessions. A sign-in checks the stored user ("users": email and password, or a
 * linked Google/Facebook account in "social_accounts" with its token, or a one-time link in
 * "login_links") and starts a session: a row in "sessions" whose token the answer sets as the
 * cookie _traveller_session. Calls that need a user find it by that cookie.
 */
final class UsersApi implements Backend.Api {

    static final String COOKIE = "_traveller_session";

    @Override
    public void register(Backend backend) {
        final Store store = backend.store;

        backend.route("POST", "/api/v1/users/sign_in", call -> {
            JsonObject user = call.json().has("user") ? call.json().getAsJsonObject("user") : new JsonObject();
            if ("Sign up".equals(string(call.json(), "commit"))) {
                return signUp(store, call, user);
            }
            JsonObject stored = store.find("users", "email", string(user, "email"));
            if (stored == null || !stored.has("password") || !stored.get("password").getAsString().equals(string(user, "password"))) {
                return failure(401, "Invalid email or password.");
            }
            return signIn(store, call, stored);
        });

        backend.route("POST", "/api/v1/users/auth", call -> {
            JsonObject account = call.json();
            JsonObject linked = null;
            for (JsonElement item : store.list("social_accounts")) {
                JsonObject candidate = item.getAsJsonObject();
                if (string(candidate, "provider").equals(string(account, "provider"))
                        && string(candidate, "uid").equals(string(account, "uid"))) {
                    linked = candidate;
                }
            }
            if (linked == null || !string(linked, "auth_token").equals(string(account, "auth_token"))) {
                return failure(401, "This account could not be verified.");
            }
            return signIn(store, call, store.find("users", "id", string(linked, "user_id")));
        });

        backend.route("POST", "/api/v1/users/link_auth", call -> {
            JsonObject link = store.find("login_links", "token", call.query.get("token"));
            if (link == null) {
                return failure(401, "This link has expired.");
            }
            store.list("login_links").remove(link);
            return signIn(store, call, store.find("users", "id", string(link, "user_id")));
        });

        backend.route("POST", "/api/v1/users/impersonate", call -> {
            JsonObject admin = currentUser(store, call);
            if (admin == null || !hasRole(admin, "admin")) {
                return failure(403, "Only an admin can do that.");
            }
            JsonObject user = store.find("users", "email", call.query.get("email"));
            if (user == null) {
                return failure(404, "No user with that email.");
            }
            return signIn(store, call, user);
        });

        backend.route("DELETE", "/api/v1/users/sign_out", call -> {
            JsonObject session = session(store, call);
            if (session != null) {
                store.list("sessions").remove(session);
            }
            // The app names the user by e-mail, and drops its cookie without waiting for this call.
            JsonObject user = store.find("users", "email", call.query.get("email"));
            for (Iterator<JsonElement> it = store.list("sessions").iterator(); user != null && it.hasNext(); ) {
                if (string(it.next().getAsJsonObject(), "user_id").equals(string(user, "id"))) {
                    it.remove();
                }
            }
            call.exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=; Path=/; Max-Age=0");
            return success("Signed out.");
        });

        backend.route("POST", "/api/v1/users/password", call -> {
            JsonObject user = store.find("users", "email", call.query.get("email"));
            if (user == null) {
                JsonObject errors = new JsonObject();
                JsonArray messages = new JsonArray();
                messages.add("not found");
                errors.add("email", messages);
                JsonObject answer = new JsonObject();
                answer.addProperty("success", false);
                answer.addProperty("error", "email not found");
                answer.add("errors", errors);
                return Backend.Response.json(422, answer);
            }
            JsonObject reset = new JsonObject();
            reset.addProperty("token", UUID.randomUUID().toString());
            reset.add("user_id", user.get("id"));
            store.list("password_resets").add(reset);
            return success("Reset instructions sent to " + string(user, "email") + ".");
        });

        backend.route("PUT", "/api/v1/users/password", call -> {
            JsonObject body = call.json();
            JsonObject reset = store.find("password_resets", "token", string(body, "reset_password_token"));
            if (reset == null) {
                return failure(422, "Reset password token is invalid");
            }
            String password = string(body, "password");
            if (password.isEmpty() || !password.equals(string(body, "password_confirmation"))) {
                return failure(422, "Password confirmation doesn't match Password");
            }
            store.find("users", "id", string(reset, "user_id")).addProperty("password", password);
            store.list("password_resets").remove(reset);
            return success("Your password has been changed.");
        });

        backend.route("PUT", "/api/v1/users/me/password", call -> {
            JsonObject user = currentUser(store, call);
            if (user == null) {
                return unauthorized();
            }
            JsonObject change = call.json().has("user") ? call.json().getAsJsonObject("user") : new JsonObject();
            if (!string(user, "password").equals(string(change, "current_password"))) {
                return failure(422, "Current password is invalid");
            }
            String password = string(change, "password");
            if (password.isEmpty() || !password.equals(string(change, "password_confirmation"))) {
                return failure(422, "Password confirmation doesn't match Password");
            }
            user.addProperty("password", password);
            return success("Your password has been changed.");
        });

        backend.route("PUT", "/api/v1/users/me", call -> {
            JsonObject user = currentUser(store, call);
            if (user == null) {
                return unauthorized();
            }
            JsonObject changes = call.json().has("user") ? call.json().getAsJsonObject("user") : new JsonObject();
            // The id, email, password and roles are not the profile's to change.
            changes.remove("id");
            changes.remove("email");
            changes.remove("password");
            changes.remove("roles");
            store.putAll(user, changes);
            JsonObject answer = success("Profile updated.");
            answer.add("user", publicUser(user));
            return answer;
        });

        backend.route("GET", "/api/v1/requested_trips/{trip_id}/recent_activities", call -> {
            JsonArray activities = new JsonArray();
            for (JsonElement item : store.list("recent_activities")) {
                if (string(item.getAsJsonObject(), "trip_id").equals(call.path.get("trip_id"))) {
                    activities.add(item);
                }
            }
            return activities;
        });

        backend.route("POST", "/api/v1/devices", call -> {
            JsonObject device = call.json();
            JsonObject user = currentUser(store, call);
            if (user != null) {
                device.add("user_id", user.get("id"));
            }
            store.add("devices", device);
            return success("Device registered.");
        });

        backend.route("GET", "/api/v1/agents/{agent_id}", call -> {
            JsonObject agent = store.find("users", "id", call.path.get("agent_id"));
            if (agent == null || !agent.has("tr_a_profile")) {
                return failure(404, "No such agent.");
            }
            return agent.get("tr_a_profile");
        });

        backend.route("GET", "/api/v1/reviews", call -> {
            String field = call.query.containsKey("user_id") ? "user_id" : "agent_id";
            JsonArray matching = new JsonArray();
            for (JsonElement item : store.list("reviews")) {
                if (string(item.getAsJsonObject(), field).equals(call.query.get(field))) {
                    matching.add(item);
                }
            }
            return page(matching, call, 10);
        });
    }

    /**
     * The form's "Sign up" button posts to sign_in too: a new email with a confirmed password of
     * at least 6 characters registers a traveller and signs in.
     */
    private static Object signUp(Store store, Backend.Call call, JsonObject form) {
        String email = string(form, "email");
        String password = string(form, "password");
        if (email.isEmpty() || store.find("users", "email", email) != null) {
            return failure(422, "Email has already been taken");
        }
        if (password.length() < 6) {
            return failure(422, "Password is too short (minimum is 6 characters)");
        }
        if (!password.equals(string(form, "password_confirmation"))) {
            return failure(422, "Password confirmation doesn't match Password");
        }
        String[] names = string(form, "name").trim().split("\\s+", 2);
        JsonObject user = new JsonObject();
        user.addProperty("email", email);
        user.addProperty("password", password);
        user.addProperty("first_name", names[0]);
        user.addProperty("last_name", names.length > 1 ? names[1] : "");
        JsonArray roles = new JsonArray();
        JsonObject traveller = new JsonObject();
        traveller.addProperty("id", 2);
        traveller.addProperty("name", "traveller");
        roles.add(traveller);
        user.add("roles", roles);
        return signIn(store, call, store.add("users", user));
    }

    /** The user of the call's session cookie, or null. */
    static JsonObject currentUser(Store store, Backend.Call call) {
        JsonObject session = session(store, call);
        return session == null ? null : store.find("users", "id", string(session, "user_id"));
    }

    static Backend.Response unauthorized() {
        return failure(401, "Please sign in.");
    }

    /**
     * A failure as the app's APIResponse reads it: {"success": false, "error": ...}. Errors about
     * one field, when there are, go in "errors" keyed by the field.
     */
    static Backend.Response failure(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", false);
        answer.addProperty("error", message);
        return Backend.Response.json(code, answer);
    }

    /** A stored user as the app sees it: without the password. */
    static JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        return copy;
    }

    /** Starts a session for the user, sets its cookie on the answer and answers with the user. */
    static JsonObject signIn(Store store, Backend.Call call, JsonObject user) {
        JsonObject session = new JsonObject();
        session.addProperty("token", UUID.randomUUID().toString());
        session.add("user_id", user.get("id"));
        store.list("sessions").add(session);
        call.exchange.getResponseHeaders().add("Set-Cookie",
                COOKIE + "=" + session.get("token").getAsString() + "; Path=/; HttpOnly");
        JsonObject answer = success("Signed in.");
        answer.add("current_user", publicUser(user));
        return answer;
    }

    static JsonObject success(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("message", message);
        return answer;
    }

    /** A field as text, "" when missing or null. */
    static String string(JsonObject object, String field) {
        return object != null && object.has(field) && !object.get(field).isJsonNull() ? object.get(field).getAsString() : "";
    }

    /** The page the query's "page" (from 1) names, of the given size. */
    static JsonArray page(JsonArray items, Backend.Call call, int size) {
        int page = call.query.containsKey("page") ? Math.max(1, Integer.parseInt(call.query.get("page"))) : 1;
        JsonArray slice = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(items.size(), page * size); i++) {
            slice.add(items.get(i));
        }
        return slice;
    }

    private static JsonObject session(Store store, Backend.Call call) {
        String cookies = call.header("Cookie");
        if (cookies == null) {
            return null;
        }
        for (String cookie : cookies.split(";")) {
            String[] pair = cookie.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals(COOKIE)) {
                return store.find("sessions", "token", pair[1]);
            }
        }
        return null;
    }

    private static boolean hasRole(JsonObject user, String role) {
        if (user.has("roles")) {
            for (JsonElement item : user.getAsJsonArray("roles")) {
                if (role.equals(string(item.getAsJsonObject(), "name"))) {
                    return true;
                }
            }
        }
        return false;
    }
}
