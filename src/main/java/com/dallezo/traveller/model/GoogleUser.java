package com.dallezo.traveller.model;

import unnamed.Exposed;
import unnamed.JsonKey;

/**
 * Both info and extraInfo.rawInfo carry a name and an email; they come from separate JSON objects
 * and are never copied into each other here.
 */
public class GoogleUser implements SocialUser {

    @JsonKey(key = "uid")
    public String uid;

    @JsonKey(key = "info")
    public Info info;

    @JsonKey(key = "credentials")
    public Credentials credentials;

    @JsonKey(key = "provider")
    public String provider;

    @JsonKey(key = "auth_token")
    public String authToken;

    @JsonKey(key = "extra")
    public ExtraInfo extraInfo;

    public static class Info {

        @Exposed
        @JsonKey(key = "image")
        public String image;

        @Exposed
        @JsonKey(key = "email")
        public String email;

        @Exposed
        @JsonKey(key = "first_name")
        public String firstName;

        @Exposed
        @JsonKey(key = "last_name")
        public String lastName;

        @Exposed
        @JsonKey(key = "name")
        public String name;
    }

    public static class ExtraInfo {

        @Exposed
        @JsonKey(key = "raw_info")
        public RawInfo rawInfo;

        public static class RawInfo {
            @Exposed
            @JsonKey(key = "gender")
            public String gender;

            @Exposed
            @JsonKey(key = "family_name")
            public String familyName;

            @Exposed
            @JsonKey(key = "given_name")
            public String givenName;

            @Exposed
            @JsonKey(key = "name")
            public String name;

            @Exposed
            @JsonKey(key = "email")
            public String email;

            @Exposed
            @JsonKey(key = "picture")
            public String picture;
        }
    }

    public static class Credentials {
        /**
         * Same JSON key as the outer authToken, but read from inside the "credentials" object, so
         * the two are separate values.
         */
        @JsonKey(key = "auth_token")
        public String token;
    }
}
