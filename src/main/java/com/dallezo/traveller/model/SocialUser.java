/*
 * Type for users, with a Gson serializer that writes any implementation by its runtime class.
 */
package com.dallezo.traveller.model;

import java.lang.reflect.Type;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

public interface SocialUser {

    public static class SocialSerializer implements JsonSerializer<SocialUser> {

        @Override
        public JsonElement serialize(SocialUser socialUser, Type type, JsonSerializationContext jsonSerializationContext) {
            return jsonSerializationContext.serialize(socialUser);
        }
    }
}
