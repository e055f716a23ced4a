/*
 * Holds trip customization answers that Gson maps to and from JSON through @SerializedName keys,
 * and that the $$Parcelable wrappers copy field by field into an Android Parcel. Nested static
 * classes model budgets, hotels, Customization entries with their Options, chosen Preferences, and
 * PrefList, a ReqTripUserPref list tagged with an id. Customization, Option, Preference and
 * PrefList redefine equals and hashCode around a single id. Hash-based collections therefore treat
 * entries with the same id as one entry.
 */
package com.dallezo.traveller.model;

import android.text.TextUtils;

import com.dallezo.traveller.model.slider.ReqTripUserPref;
import com.dallezo.traveller.utils.UtilFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import unnamed.Trackable;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CustomizeTripOptions implements Trackable {

    @SerializedName(value = "addtl_info")
    public String addtlInfo;
    @Expose
    public String adult;

    /**
     * Returns a new, empty map on every call, so no attributes are reported.
     */
    @Override
    public Map<String, Object> getTrackableAttributes() {
        HashMap<String, Object> attrs = new HashMap<>();
        return attrs;
    }

    /**
     * Equality and hashing of a PrefList depend only on customizationId, never on its elements.
     */
    public static class PrefList extends ArrayList<ReqTripUserPref> {
        public String customizationId;

        public PrefList() {
        }

        @Override
        public boolean equals(Object o) {
            // A plain ArrayList is never equal to a PrefList, even with the same elements. Two
            // PrefLists whose ids UtilFunctions.objectsEqual accepts are equal whatever they
            // contain.
            if (!(o instanceof PrefList)) return false;
            PrefList list = (PrefList) o;
            return UtilFunctions.objectsEqual(list.customizationId, customizationId);
        }

        @Override
        public int hashCode() {
            // With a null or empty id the hash is 0, whatever elements the list holds. With an id
            // set it is the id's hash, e.g. "7".hashCode().
            return TextUtils.isEmpty(customizationId) ? 0 : customizationId.hashCode();
        }

        @Override
        public String toString() {
            return "PrefList{" +
                    "customizationId='" + customizationId + '\'' +
                    '}';
        }
    }

    public static class PreferencesBudgets {
        @SerializedName(value = "flight")
        @Expose
        public int flight;
        @SerializedName(value = "hotels")
        @Expose
        public Hotels hotels;
        @SerializedName(value = "currency")
        @Expose
        public String currency;
    }

    public static class Budget {
        @SerializedName(value = "min")
        @Expose
        public int min;
        @SerializedName(value = "max")
        @Expose
        public int max;
        @SerializedName(value = "rating")
        @Expose
        public int rating;
        @SerializedName(value = "per_day")
        @Expose
        public int perDay;
    }

    public static class Hotels {
        @SerializedName(value = "budgets")
        @Expose
        public List<Budget> budgets = new ArrayList<>();
        @SerializedName(value = "days")
        @Expose
        public int days;
    }

    @SerializedName(value = "trip_stage")
    @Expose
    public String tripStage;
    /**
     * It has no Gson annotations, yet the parcel wrapper still carries it.
     */
    public String toLocIds;
    @SerializedName(value = "to_loc")
    @Expose
    public String toLoc;
    @SerializedName(value = "start_date")
    @Expose
    public String startDate;
    @SerializedName(value = "start_date_flexible")
    @Expose
    public String startDateFlexible;
    @SerializedName(value = "start_date_noidea")
    @Expose
    public Boolean startDateNoidea;
    @SerializedName(value = "from_complete")
    @Expose
    public String fromComplete;
    @SerializedName(value = "usr_location")
    @Expose
    public String fromUserLocation;
    @Expose
    public String currency;
    @SerializedName(value = "from_loc")
    @Expose
    public String fromLoc;
    @SerializedName(value = "info")
    public String info;
    @SerializedName(value = "phone_no")
    @Expose
    public String phoneNo;
    @SerializedName(value = "isd_code")
    @Expose
    public String isdCode;
    @Expose
    public String email;
    @SerializedName(value = "new_form")
    public Boolean newForm;
    @SerializedName(value = "from_slider_form")
    @Expose
    public Boolean fromSliderForm;
    @SerializedName(value = "create_your_own_id")
    public Boolean createYourOwnId;
    @SerializedName(value = "trip_days")
    public String tripDays;
    @Expose
    public String child;
    @Expose
    public String budget;
    @Expose
    @SerializedName(value = "exploring_destinations")
    public Boolean exploringDestinations;
    @Expose
    @SerializedName(value = "budget_new")
    public Boolean budgetNew;
    @Expose
    @SerializedName(value = "dont_utilize_budget_new")
    public Boolean dontUtilizeBudgetNew;
    @Expose
    @SerializedName(value = "booked_tickets")
    public Boolean bookedTickets;
    /**
     * This is a raw HashSet that is parcelled through Java serialization, so its elements must be
     * Serializable.
     */
    @SerializedName(value = "other_answers_attributes")
    @Expose
    public HashSet otherAnswersAttributes;
    /**
     * Starts as an empty set; it has no JSON name but is parcelled just like
     * otherAnswersAttributes.
     */
    public HashSet otherAnswersAttrsForLocal = new HashSet<>();
    @SerializedName(value = "flight_answer_attributes")
    @Expose
    public ReqTripUserPref flightAnswerAttributes;
    @SerializedName(value = "hotel_category_answers_attributes")
    @Expose
    public ArrayList<ReqTripUserPref> hotelCategoryAnswersAttributes;
    @SerializedName(value = "child_age_answers_attributes")
    @Expose
    public ArrayList<ReqTripUserPref> childAgeAnswersAttributes;
    @SerializedName(value = "preferences_budgets")
    @Expose
    public PreferencesBudgets preferencesBudgets;

    /**
     * Defaults to an empty list, but parcelling keeps a null as null.
     */
    @Expose
    public List<Preference> preferences = new ArrayList<>();

    /**
     * Because the field is transient, Gson skips it by default, and the parcel wrapper does not
     * write it either, so its value is lost across a parcel round trip.
     */
    public transient int toLocId;
    public transient String tripStageName;

    /**
     * After this call all three Boolean flags are non-null, so the parcel writes fromSliderForm as
     * 1, 1, createYourOwnId as 1, 0 and newForm as 1, 1.
     */
    public void setSliderAttr() {
        fromSliderForm = true;
        createYourOwnId = false;
        newForm = true;
    }

    public CustomizeTripOptions() {

    }

    public static class Customization {
        /**
         * These are values for valueType, and a new Customization starts with Q_SINGLE_CHOICE.
         */
        public static final String Q_SINGLE_CHOICE = "single_value";
        public static final String Q_MULTI_CHOICE = "multi_value";
        public static final String Q_TEXT_INPUT = "user_input";
        public String title;
        @SerializedName(value = "value_type")
        public String valueType = Q_SINGLE_CHOICE;

        public Customization() {
        }

        @SerializedName(value = "id")
        public int id;
        @SerializedName(value = "meta_name")
        public String metaName;
        @Expose
        public String qtype;
        @Expose
        public ArrayList<Option> options = new ArrayList<>();

        /**
         * Equality is by id alone, so two Customizations with id 3 but different titles or options
         * compare equal and collapse into one entry in a HashSet.
         */
        @Override
        public boolean equals(Object o) {
            return (o instanceof Customization) && id == ((Customization) o).id;
        }

        @Override
        public int hashCode() {
            return id;
        }
    }

    public static class Option {
        @SerializedName(value = "id")
        public int optionId;
        public List<String> val = new ArrayList<>();
        @SerializedName(value = "meta_name")
        public String metaName;
        @Expose
        public String name;
        @Expose
        public String misc;
        @Expose
        @SerializedName(value = "tags")
        public String tags = "";

        public Option() {
        }
        /**
         * An Option's identity is optionId only, and hashCode returns it directly, for example 42
         * for optionId 42.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof Option && optionId == ((Option) o).optionId;
        }

        @Override
        public int hashCode() {
            return optionId;
        }
    }

    public static class Preference {
        public ArrayList<Option> options = new ArrayList<>();
        @SerializedName(value = "customization_id")
        public int customizationId;
        @Expose
        public Customization customization;

        public Preference() {
        }

        /**
         * A customizationId of 0 makes a Preference equal only to itself. A non-zero id compares
         * by value, so two Preferences with id 5 are equal.
         */
        @Override
        public boolean equals(Object o) {
            if (customizationId == 0) {
                return super.equals(o);
            } else
                return (o instanceof Preference) && customizationId == ((Preference) o).customizationId;
        }

        /**
         * This matches equals: it uses the identity hash for id 0 and the id itself otherwise.
         */
        @Override
        public int hashCode() {
            if (customizationId == 0) return super.hashCode();
            else return customizationId;
        }
    }

}
