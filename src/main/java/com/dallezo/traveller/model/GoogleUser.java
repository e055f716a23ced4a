/*
 * Holds a user record mapped from JSON by Gson, with keys uid, info, credentials, provider,
 * auth_token and extra. The nested classes Info, ExtraInfo with RawInfo, and Credentials hold the
 * nested JSON objects. The wrapper classes copy every field here to and from Parcels.
 */
package com.dallezo.traveller.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GoogleUser implements SocialUser {

    @SerializedName(value = "uid")
    public String uid;

    @SerializedName(value = "info")
    public Info info;

    @SerializedName(value = "credentials")
    public Credentials credentials;

    @SerializedName(value = "provider")
    public String provider;

    /**
     * This maps the top-level auth_token key. Credentials.token maps a key of the same name inside
     * the credentials object.
     */
    @SerializedName(value = "auth_token")
    public String authToken;

    @SerializedName(value = "extra")
    public ExtraInfo extraInfo;

    public static class Info {

        @Expose
        @SerializedName(value = "image")
        public String image;

        @Expose
        @SerializedName(value = "email")
        public String email;

        @Expose
        @SerializedName(value = "first_name")
        public String firstName;

        @Expose
        @SerializedName(value = "last_name")
        public String lastName;

        @Expose
        @SerializedName(value = "name")
        public String name;
    }

    public static class ExtraInfo {

        @Expose
        @SerializedName(value = "raw_info")
        public RawInfo rawInfo;

        /**
         * RawInfo reads the raw_info object nested inside extra, which has its own name and email
         * keys apart from those in Info.
         */
        public static class RawInfo {
            @Expose
            @SerializedName(value = "gender")
            public String gender;

            @Expose
            @SerializedName(value = "family_name")
            public String familyName;

            @Expose
            @SerializedName(value = "given_name")
            public String givenName;

            @Expose
            @SerializedName(value = "name")
            public String name;

            @Expose
            @SerializedName(value = "email")
            public String email;

            @Expose
            @SerializedName(value = "picture")
            public String picture;
        }
    }

    /**
     * Holds only the auth_token found inside the credentials object.
     */
    public static class Credentials {
        @SerializedName(value = "auth_token")
        public String token;
    }
}
