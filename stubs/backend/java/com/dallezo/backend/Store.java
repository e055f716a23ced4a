package com.dallezo.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.util.Map;

/**
 * Part of the stand-in for the app's web API (see Backend). The backend's data: named collections
 * of JSON objects, seeded from seed.json. Handlers read and change it; every change stays for the
 * life of the backend.
 */
public class Store {

    private final JsonObject data;
    private int nextId = 1000;

    public Store(JsonObject data) {
        this.data = data;
    }

    public static Store seeded() {
        try (InputStream in = Store.class.getResourceAsStream("/backend/seed.json")) {
            return new Store(Backend.read(in).getAsJsonObject());
        } catch (Exception e) {
            throw new IllegalStateException("backend/seed.json cannot be read", e);
        }
    }

    /** A collection, created empty when the seed has none. */
    public synchronized JsonArray list(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    /** A single object of the seed, such as the app config. */
    public synchronized JsonObject object(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonObject());
        }
        return data.getAsJsonObject(name);
    }

    /** The first item of a collection whose field equals value, or null. */
    public synchronized JsonObject find(String name, String field, String value) {
        for (JsonElement item : list(name)) {
            JsonObject object = item.getAsJsonObject();
            if (object.has(field) && !object.get(field).isJsonNull() && object.get(field).getAsString().equals(value)) {
                return object;
            }
        }
        return null;
    }

    /** Adds an item with a new "id" and returns it. */
    public synchronized JsonObject add(String name, JsonObject item) {
        item.addProperty("id", nextId++);
        list(name).add(item);
        return item;
    }

    public synchronized void putAll(JsonObject target, JsonObject values) {
        for (Map.Entry<String, JsonElement> entry : values.entrySet()) {
            target.add(entry.getKey(), entry.getValue());
        }
    }
}
