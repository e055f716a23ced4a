package com.dallezo.traveller.model;

import unnamed.JsonKey;

public class FBUser implements SocialUser {

    @JsonKey(value = "auth_token")
    public String authToken;
    @JsonKey(value = "uid")
    public String uid;
    @JsonKey(value = "provider")
    public String provider;
    @JsonKey(value = "credentials")
    public Credentials credentials;
    @JsonKey(value = "info")
    public Info info;
    /**
     * The JSON key "extra" maps to extraInfo, so renaming either side breaks the mapping.
     */
    @JsonKey(value = "extra")
    public ExtraInfo extraInfo;

    public static class Credentials {
        @JsonKey(value = "token")
        public String token;
    }

    public static class ExtraInfo {
        @JsonKey(value = "raw_info")
        public RawInfo rawInfo;

        public static class RawInfo {
            @JsonKey(value = "first_name")
            public String firstName;
            @JsonKey(value = "last_name")
            public String lastName;
            @JsonKey(value = "gender")
            public String gender;
            @JsonKey(value = "id")
            public String id;
            @JsonKey(value = "name")
            public String name;
            @JsonKey(value = "email")
            public String email;
        }
    }

    /**
     * Name and email also appear in ExtraInfo.RawInfo, filled from another JSON object; nothing
     * here keeps the two in step.
     */
    public static class Info {
        @JsonKey(value = "name")
        public String name;
        @JsonKey(value = "email")
        public String email;
        @JsonKey(value = "first_name")
        public String firstName;

        @JsonKey(value = "last_name")
        public String lastName;

        @JsonKey(value = "image")
        public String image;
    }
}
