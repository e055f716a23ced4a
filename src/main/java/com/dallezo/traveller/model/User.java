package com.dallezo.traveller.model;

import com.dallezo.traveller.utils.Analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.DataModel;
import unnamed.ExposedField;
import unnamed.SerializedField;

/**
 * Account and profile model for both travellers and agents. User$$Parcelable writes and reads
 * these fields in a fixed order of its own, so any field added here must also be added to both of
 * its methods.
 */
public class User implements DataModel, Analytics {

    @ExposedField
    public int id;
    @ExposedField
    public String newPassword;
    @ExposedField
    public String password;
    @ExposedField
    @SerializedField(value = "password_confirmation")
    public String passwordConfirmation;
    @ExposedField
    @SerializedField(value = "converted_trips")
    public int convertedTrips;
    @ExposedField
    @SerializedField(value = "email", alternate = "email_id")
    public String email;
    @ExposedField
    public String gender;
    @ExposedField
    @SerializedField(value = "pic", alternate = "image")
    public String picFileName;
    @ExposedField
    @SerializedField(value = "first_name")
    public String firstName;
    @ExposedField
    @SerializedField(value = "last_name")
    public String lastName;
    @ExposedField
    public String username;
    @SerializedField(value = "agent_reviews_converted_quotes")
    public int agentReviews;
    @ExposedField
    @SerializedField(value = "rating_extra_info")
    public RatingExtraInfo ratingExtraInfo;
    @SerializedField(value = "confirmed_at")
    public String confirmAt;
    @SerializedField(value = "current_phone_no")
    public String agentPhoneNum;
    @SerializedField(value = "latest_active_trip")
    public LatestActiveTrip latestActiveTrip;
    @ExposedField
    @SerializedField(value = "phone_country_code")
    public String countryCode;
    @ExposedField
    @SerializedField(value = "phone_no")
    public String phoneNumber;
    @ExposedField
    @SerializedField(value = "last_visited")
    public String lastViewedAt;
    /**
     * Unlike their neighbours, these three fields carry no annotations. User$$Parcelable still
     * writes and reads them.
     */
    public String selectedCurrency;
    public String loginSource;
    public TravelerPhoneNumbers allPhoneNumbers;
    @ExposedField
    public Rating rating;
    /**
     * Starts as an empty list. A User rebuilt from a parcel in which null was written gets null
     * here instead, so readers must handle both.
     */
    @ExposedField
    public List<Role> roles = new ArrayList<>();
    @SerializedField(value = "tr_a_profile")
    public AgentCompanyProfile companyProfile;
    @ExposedField
    public String referrer;
    @ExposedField
    @SerializedField(value = "pubnub_auth")
    public PubNubInfo pubNubInfo;
    @ExposedField
    public String dob;
    @ExposedField
    public String anniversary;
    @ExposedField
    @SerializedField(value = "chat_channel")
    public String agentChannelName;

    /**
     * Contributes no attributes. A new empty map is returned on each call, so a caller that fills
     * it does not affect later calls.
     */
    @Override
    public Map<String, Object> getTrackableAttributes() {
        return new HashMap<>();
    }

    public static class Role {

        @ExposedField
        public int id;
        @ExposedField
        public String name;
    }

    /**
     * The four string fields with initialisers start as empty strings, not null.
     * User$AgentCompanyProfile$$Parcelable overwrites them with whatever was written, null
     * included.
     */
    public static class AgentCompanyProfile {
        @SerializedField(value = "company")
        public String name;
        public String email;
        public String phoneNumber;

        @SerializedField(value = "thumb_image")
        public String thumbImage = "";
        @SerializedField(value = "medium_image")
        public String mediumImage = "";

        @SerializedField(value = "desc")
        public String description = "";
        @SerializedField(value = "get_address")
        public String address = "";
    }

    /**
     * Keys such as "1_star" begin with a digit and cannot be Java field names, so each count
     * carries an explicit key mapping.
     */
    public static class RatingExtraInfo {
        @ExposedField
        @SerializedField(value = "1_star")
        public int star_1;
        @ExposedField
        @SerializedField(value = "2_star")
        public int star_2;
        @ExposedField
        @SerializedField(value = "3_star")
        public int star_3;
        @ExposedField
        @SerializedField(value = "4_star")
        public int star_4;
        @ExposedField
        @SerializedField(value = "5_star")
        public int star_5;
        @ExposedField
        @SerializedField(value = "pos_rating_percentage")
        public float positiveRatingPercentage;
    }

    public static class LatestActiveTrip {
        @ExposedField
        @SerializedField(value = "trip_id")
        public int tripId;
        @ExposedField
        @SerializedField(value = "trip_path")
        public String tripPath;
        @ExposedField
        @SerializedField(value = "destination_image")
        public String destinationImage;
        @ExposedField
        @SerializedField(value = "status_txt")
        public String statusTxt;
        @ExposedField
        @SerializedField(value = "destination_name")
        public String destinationName;
    }

    /**
     * Response wrapper holding a single user alongside whatever APIResponse carries.
     */
    public static class UpdateUser extends APIResponse {
        public User user;
    }

    /**
     * String fields are wrapped in single quotes; ints and nested objects are not. Nested objects
     * print through their own toString, and a null prints as "null".
     */
    @Override
    public String toString() {
        return "User{" +
                "convertedTrips=" + convertedTrips +
                ", newPassword='" + newPassword + '\'' +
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
                ", password='" + password + '\'' +
                ", passwordConfirmation='" + passwordConfirmation + '\'' +
                ", pubNubInfo=" + pubNubInfo +
                ", agentChannelName='" + agentChannelName + '\'' +
                ", referrer='" + referrer + '\'' +
                ", dob='" + dob + '\'' +
                ", anniversary='" + anniversary + '\'' +
                '}';
    }
}
