/*
 * Holds a social login user as Gson maps it from JSON. SerializedName ties each Java field to a
 * snake_case key such as auth_token, and nested static classes mirror the credentials, info and
 * extra objects. The parcel wrappers read and write these public fields directly, in their own
 * fixed order.
 */
package com.dallezo.traveller.model;

import com.google.gson.annotations.SerializedName;

public class FBUser implements SocialUser {

    @SerializedName(value = "auth_token")
    public String authToken;
    @SerializedName(value = "uid")
    public String uid;
    @SerializedName(value = "provider")
    public String provider;
    @SerializedName(value = "credentials")
    public Credentials credentials;
    @SerializedName(value = "info")
    public Info info;
    @SerializedName(value = "extra")
    public ExtraInfo extraInfo;

    /**
     * Maps the credentials object, which holds only the token string.
     */
    public static class Credentials {
        @SerializedName(value = "token")
        public String token;
    }

    /**
     * Maps the extra key, whose only content is the nested raw_info object.
     */
    public static class ExtraInfo {
        @SerializedName(value = "raw_info")
        public RawInfo rawInfo;

        public static class RawInfo {
            @SerializedName(value = "first_name")
            public String firstName;
            @SerializedName(value = "last_name")
            public String lastName;
            @SerializedName(value = "gender")
            public String gender;
            @SerializedName(value = "id")
            public String id;
            @SerializedName(value = "name")
            public String name;
            @SerializedName(value = "email")
            public String email;
        }
    }

    /**
     * Maps the info key, which holds name, email, both name parts and an image string.
     */
    public static class Info {
        @SerializedName(value = "name")
        public String name;
        @SerializedName(value = "email")
        public String email;
        @SerializedName(value = "first_name")
        public String firstName;

        @SerializedName(value = "last_name")
        public String lastName;

        @SerializedName(value = "image")
        public String image;
    }
}
