/*
 * Models a user account as Gson reads and writes it, with nested types for roles, an agent's
 * company profile, a star-rating breakdown, the latest active trip and an update response. Its
 * fields, and those of the nested types, are copied one by one by the *$$Parcelable classes in
 * this package. Adding, renaming or retyping a field therefore means changing their write and read
 * too. It also serves as an analytics Trackable that reports no attributes.
 */
package com.dallezo.traveller.model;

import com.dallezo.traveller.utils.Analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.Trackable;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class User implements Trackable, Analytics {

    @Expose
    public int id;
    @Expose
    public String newPassword;
    @Expose
    public String password;
    @Expose
    @SerializedName(value = "password_confirmation")
    public String passwordConfirmation;
    @Expose
    @SerializedName(value = "converted_trips")
    public int convertedTrips;
    @Expose
    @SerializedName(value = "email", alternate = "email_id")
    public String email;
    @Expose
    public String gender;
    /**
     * Likewise, parsing takes "pic" or "image" and writing uses "pic".
     */
    @Expose
    @SerializedName(value = "pic", alternate = "image")
    public String picFileName;
    @Expose
    @SerializedName(value = "first_name")
    public String firstName;
    @Expose
    @SerializedName(value = "last_name")
    public String lastName;
    @Expose
    public String username;
    @SerializedName(value = "agent_reviews_converted_quotes")
    public int agentReviews;
    @Expose
    @SerializedName(value = "rating_extra_info")
    public RatingExtraInfo ratingExtraInfo;
    @SerializedName(value = "confirmed_at")
    public String confirmAt;
    @SerializedName(value = "current_phone_no")
    public String agentPhoneNum;
    @SerializedName(value = "latest_active_trip")
    public LatestActiveTrip latestActiveTrip;
    @Expose
    @SerializedName(value = "phone_country_code")
    public String countryCode;
    @Expose
    @SerializedName(value = "phone_no")
    public String phoneNumber;
    @Expose
    @SerializedName(value = "last_visited")
    public String lastViewedAt;
    public String selectedCurrency;
    public String loginSource;
    public TravelerPhoneNumbers allPhoneNumbers;
    @Expose
    public Rating rating;
    /**
     * Starts empty so a user made in code, or parsed from JSON with no "roles" key, does not hold
     * a null list; reading a parcel can still set it to null.
     */
    @Expose
    public List<Role> roles = new ArrayList<>();
    @SerializedName(value = "tr_a_profile")
    public AgentCompanyProfile companyProfile;
    @Expose
    public String referrer;
    @Expose
    @SerializedName(value = "pubnub_auth")
    public PubNubInfo pubNubInfo;
    @Expose
    public String dob;
    @Expose
    public String anniversary;
    @Expose
    @SerializedName(value = "chat_channel")
    public String agentChannelName;

    /**
     * A new empty map on each call, so this user adds no attributes to tracked events.
     */
    @Override
    public Map<String, Object> getTrackableAttributes() {
        return new HashMap<>();
    }

    public static class Role {

        @Expose
        public int id;
        @Expose
        public String name;
    }

    /**
     * The image, description and address strings start empty, so they stay "" when their keys are
     * absent; name, email and phoneNumber start null.
     */
    public static class AgentCompanyProfile {
        @SerializedName(value = "company")
        public String name;
        public String email;
        public String phoneNumber;

        @SerializedName(value = "thumb_image")
        public String thumbImage = "";
        @SerializedName(value = "medium_image")
        public String mediumImage = "";

        @SerializedName(value = "desc")
        public String description = "";
        @SerializedName(value = "get_address")
        public String address = "";
    }

    /**
     * Java names cannot start with a digit, so "1_star" to "5_star" map onto star_1 to star_5.
     */
    public static class RatingExtraInfo {
        @Expose
        @SerializedName(value = "1_star")
        public int star_1;
        @Expose
        @SerializedName(value = "2_star")
        public int star_2;
        @Expose
        @SerializedName(value = "3_star")
        public int star_3;
        @Expose
        @SerializedName(value = "4_star")
        public int star_4;
        @Expose
        @SerializedName(value = "5_star")
        public int star_5;
        @Expose
        @SerializedName(value = "pos_rating_percentage")
        public float positiveRatingPercentage;
    }

    public static class LatestActiveTrip {
        @Expose
        @SerializedName(value = "trip_id")
        public int tripId;
        @Expose
        @SerializedName(value = "trip_path")
        public String tripPath;
        @Expose
        @SerializedName(value = "destination_image")
        public String destinationImage;
        @Expose
        @SerializedName(value = "status_txt")
        public String statusTxt;
        @Expose
        @SerializedName(value = "destination_name")
        public String destinationName;
    }

    /**
     * A response body whose "user" key carries the user; everything else comes from APIResponse.
     */
    public static class UpdateUser extends APIResponse {
        public User user;
    }

    @Override
    public String toString() {
        // The three password fields print only as null or '****', so their values never appear
        // here; every other field prints as is, with nested objects shown through their own
        // toString.
        return "User{" +
                "convertedTrips=" + convertedTrips +
                ", newPassword=" + (newPassword == null ? "null" : "'****'") +
                ", email='" + email + '\'' +
                ", firstName='" + firstName + '\'' +
                ", id=" + id +
                ", lastName='" + lastName + '\'' +
                ", gender='" + gender + '\'' +
                ", picFileName='" + picFileName + '\'' +
                ", username='" + username + '\'' +
                ", rating=" + rating +
                ", ratingExtraInfo=" + ratingExtraInfo +
                ", confirmAt='" + confirmAt + '\'' +
                ", agentReviews=" + agentReviews +
                ", agentPhoneNum='" + agentPhoneNum + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", lastViewedAt='" + lastViewedAt + '\'' +
                ", allPhoneNumbers=" + allPhoneNumbers +
                ", selectedCurrency='" + selectedCurrency + '\'' +
                ", loginSource='" + loginSource + '\'' +
                ", roles=" + roles +
                ", companyProfile=" + companyProfile +
                ", password=" + (password == null ? "null" : "'****'") +
                ", passwordConfirmation=" + (passwordConfirmation == null ? "null" : "'****'") +
                ", pubNubInfo=" + pubNubInfo +
                ", agentChannelName='" + agentChannelName + '\'' +
                ", referrer='" + referrer + '\'' +
                ", dob='" + dob + '\'' +
                ", anniversary='" + anniversary + '\'' +
                '}';
    }
}
