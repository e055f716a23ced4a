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
import unnamed.bzk;
import unnamed.bzm;

/**
 * Trip request model. CustomizeTripOptions$$Parcelable writes and reads its fields positionally.
 * Any field added here must go into both write and read at the same position.
 */
public class CustomizeTripOptions implements Trackable {

    @bzm(a = "addtl_info")
    public String addtlInfo;
    @bzk
    public String adult;

    @Override
    public Map<String, Object> getTrackableAttributes() {
        HashMap<String, Object> attrs = new HashMap<>();
        return attrs;
    }

    /**
     * A list of ReqTripUserPref tagged with a customizationId. Equality and hashing look only at
     * that id, never at the elements.
     */
    public static class PrefList extends ArrayList<ReqTripUserPref> {
        public String customizationId;

        public PrefList() {
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof PrefList)) return false;
            PrefList list = (PrefList) o;
            // Two PrefLists are equal when UtilFunctions.objectsEqual accepts their ids, whatever
            // elements each holds.
            return UtilFunctions.objectsEqual(list.customizationId, customizationId);
        }

        @Override
        public int hashCode() {
            // With a null or empty id the hash is ArrayList's content hash, so adding or removing
            // elements changes it. With an id set it is the id's hash, e.g. "7".hashCode().
            return TextUtils.isEmpty(customizationId) ? super.hashCode() : customizationId.hashCode();
        }

        @Override
        public String toString() {
            return "PrefList{" +
                    "customizationId='" + customizationId + '\'' +
                    '}';
        }
    }

    public static class PreferencesBudgets {
        @bzm(a = "flight")
        @bzk
        public int flight;
        @bzm(a = "hotels")
        @bzk
        public Hotels hotels;
        @bzm(a = "currency")
        @bzk
        public String currency;
    }

    public static class Budget {
        @bzm(a = "min")
        @bzk
        public int min;
        @bzm(a = "max")
        @bzk
        public int max;
        @bzm(a = "rating")
        @bzk
        public int rating;
        @bzm(a = "per_day")
        @bzk
        public int perDay;
    }

    public static class Hotels {
        @bzm(a = "budgets")
        @bzk
        public List<Budget> budgets = new ArrayList<>();
        @bzm(a = "days")
        @bzk
        public int days;
    }

    @bzm(a = "trip_stage")
    @bzk
    public String tripStage;
    public String toLocIds;
    @bzm(a = "to_loc")
    @bzk
    public String toLoc;
    @bzm(a = "start_date")
    @bzk
    public String startDate;
    @bzm(a = "start_date_flexible")
    @bzk
    public String startDateFlexible;
    @bzm(a = "start_date_noidea")
    @bzk
    public Boolean startDateNoidea;
    @bzm(a = "from_complete")
    @bzk
    public String fromComplete;
    @bzm(a = "usr_location")
    @bzk
    public String fromUserLocation;
    @bzk
    public String currency;
    @bzm(a = "from_loc")
    @bzk
    public String fromLoc;
    @bzm(a = "info")
    public String info;
    @bzm(a = "phone_no")
    @bzk
    public String phoneNo;
    @bzm(a = "isd_code")
    @bzk
    public String isdCode;
    @bzk
    public String email;
    @bzm(a = "new_form")
    public Boolean newForm;
    @bzm(a = "from_slider_form")
    @bzk
    public Boolean fromSliderForm;
    @bzm(a = "create_your_own_id")
    public Boolean createYourOwnId;
    @bzm(a = "trip_days")
    public String tripDays;
    @bzk
    public String child;
    @bzk
    public String budget;
    @bzk
    @bzm(a = "exploring_destinations")
    public Boolean exploringDestinations;
    @bzk
    @bzm(a = "budget_new")
    public Boolean budgetNew;
    @bzk
    @bzm(a = "dont_utilize_budget_new")
    public Boolean dontUtilizeBudgetNew;
    @bzk
    @bzm(a = "booked_tickets")
    public Boolean bookedTickets;
    @bzm(a = "other_answers_attributes")
    @bzk
    public HashSet otherAnswersAttributes;
    /**
     * Starts as an empty set and is parceled with writeSerializable, so anything put in it must be
     * Serializable.
     */
    public HashSet otherAnswersAttrsForLocal = new HashSet<>();
    @bzm(a = "flight_answer_attributes")
    @bzk
    public ReqTripUserPref flightAnswerAttributes;
    @bzm(a = "hotel_category_answers_attributes")
    @bzk
    public ArrayList<ReqTripUserPref> hotelCategoryAnswersAttributes;
    @bzm(a = "child_age_answers_attributes")
    @bzk
    public ArrayList<ReqTripUserPref> childAgeAnswersAttributes;
    @bzm(a = "preferences_budgets")
    @bzk
    public PreferencesBudgets preferencesBudgets;

    @bzk
    public List<Preference> preferences = new ArrayList<>();

    /**
     * Transient and not parceled. After a parcel round trip toLocId is 0 and tripStageName is
     * null.
     */
    public transient int toLocId;
    public transient String tripStageName;

    /**
     * These flags are Boolean, so until this runs they can be null. The parcel keeps null apart
     * from false.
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
         * valueType starts as Q_SINGLE_CHOICE, but a parcel read overwrites it with whatever was
         * written, null included.
         */
        public static final String Q_SINGLE_CHOICE = "single_value";
        public static final String Q_MULTI_CHOICE = "multi_value";
        public static final String Q_TEXT_INPUT = "user_input";
        public String title;
        @bzm(a = "value_type")
        public String valueType = Q_SINGLE_CHOICE;

        public Customization() {
        }

        @bzm(a = "id")
        public int id;
        @bzm(a = "meta_name")
        public String metaName;
        @bzk
        public String qtype;
        @bzk
        public ArrayList<Option> options = new ArrayList<>();

        @Override
        public boolean equals(Object o) {
            // Customizations are equal when their id matches.
            return (o instanceof Customization) && id == ((Customization) o).id;
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }
    }

    public static class Option {
        @bzm(a = "id")
        public int optionId;
        public List<String> val = new ArrayList<>();
        @bzm(a = "meta_name")
        public String metaName;
        @bzk
        public String name;
        @bzk
        public String misc;
        @bzk
        @bzm(a = "tags")
        public String tags = "";

        public Option() {
        }
        @Override
        public boolean equals(Object o) {
            // Options are equal when their optionId matches.
            return optionId == ((Option) o).optionId;
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }
    }

    /**
     * A customizationId of 0 means the id is unset. Equality and hash then fall back to object
     * identity.
     */
    public static class Preference {
        public ArrayList<Option> options = new ArrayList<>();
        @bzm(a = "customization_id")
        public int customizationId;
        @bzk
        public Customization customization;

        public Preference() {
        }

        @Override
        public boolean equals(Object o) {
            if (customizationId == 0) {
                return super.equals(o);
            } else
                return (o instanceof Preference) && customizationId == ((Preference) o).customizationId;
        }

        @Override
        public int hashCode() {
            if (customizationId == 0) return super.hashCode();
            else return customizationId;
        }
    }

}
