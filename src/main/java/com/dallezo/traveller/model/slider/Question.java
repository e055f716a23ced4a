/*
 * Gson model for one question, with its options, hotel rows and flight prices, plus id constants
 * for particular questions and options and style constants. isFlightYes and isCabYes read the
 * answer from the first selected option of a list, and isDesktopOrAll tests a platform string.
 * currency, isBudgetRange and value have no @Expose, so a Gson that requires it skips them, yet
 * Question$$Parcelable still carries them.
 */
package com.dallezo.traveller.model.slider;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Question {
    public static final String ADD_PREF = "132";
    public static final String ADULT = "144";
    public static final String BUDGET = "146";
    public static final String CAB = "24";
    public static final String CAB_DRIVER_SPEAK = "12";
    public static final String CAB_NO = "100";
    public static final String CAB_SERVICES = "3";
    public static final String CAB_VEHICLE_TYPE = "89";
    public static final String CAB_YES = "99";
    public static final String CHILDREN = "145";
    public static final String CHILDREN_AGE_GROUP = "7";
    public static final String FLIGHT = "23";
    public static final String FLIGHT_NO = "98";
    public static final String FLIGHT_YES = "97";
    public static final String HOTEL = "2";
    public static final String ORI_HORIZONTAL = "horizontal";
    public static final String STYLE_CHECKBOX = "checkbox";
    public static final String STYLE_DROP_DOWN = "drop_down";
    public static final String STYLE_INPUT = "input";
    public static final String STYLE_RADIO = "radio";
    public static final String STYLE_RADIO_BTN = "radio_button";
    public static final String STYLE_TEXT_AREA = "text_area";
    public String currency;
    @Expose
    @SerializedName(value = "customization_id")
    public String customizationId;
    @Expose
    @SerializedName(value = "customization_tags")
    public String customizationTags;
    @Expose
    @SerializedName(value = "description")
    public String description;
    /**
     * Prices are looked up through FlightPrice, whose get falls back to the "Default" entry for
     * keys without a price of their own.
     */
    @Expose
    @SerializedName(value = "flight_price")
    public FlightPrice flightPrice;
    @Expose
    @SerializedName(value = "has_others")
    public boolean hasOthers;
    @Expose
    @SerializedName(value = "id")
    public String id;
    @Expose
    @SerializedName(value = "identifier")
    public String identifier;
    public boolean isBudgetRange;
    @Expose
    @SerializedName(value = "json_value_type")
    public String jsonValueType;
    @Expose
    @SerializedName(value = "no_of_columns")
    public int noOfColumns;
    @Expose
    @SerializedName(value = "options")
    public List<Option> options = null;
    @Expose
    @SerializedName(value = "orientation")
    public String orientation;
    @Expose
    @SerializedName(value = "question_sequence")
    public int questionSequence;
    @Expose
    @SerializedName(value = "rails_form_name")
    public String railsFormName;
    @Expose
    @SerializedName(value = "required")
    public String required;
    @Expose
    @SerializedName(value = "template_id")
    public String templateId;
    @Expose
    @SerializedName(value = "template_type")
    public String templateType;
    @Expose
    @SerializedName(value = "title")
    public String title;
    @Expose
    @SerializedName(value = "use_input_for_options")
    public boolean useInputForOptions;
    public String value;
    @Expose
    @SerializedName(value = "value_type")
    public String valueType;
    @Expose
    @SerializedName(value = "hotel_info")
    public List<HotelInfo> hotelInfo = null;

    // Only the first selected option counts; none selected means "no".
    public static boolean isFlightYes(List<Option> list) {
        // The loop stops at the first selected option, so later selected options are ignored.
        Option option = null;
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            Option current = (Option) iterator.next();
            if (current.selected) {
                option = current;
                break;
            }
        }
        // With none selected, the FLIGHT_NO id is compared, so the result is false. Selected ids
        // "98" then "97" also give false, because only "98" is read. A null list throws
        // NullPointerException at list.iterator().
        return FLIGHT_YES.equals(option != null ? option.id : FLIGHT_NO);
    }

    // Only the first selected option counts; none selected means "no".
    public static boolean isCabYes(List<Option> list) {
        Option option = null;
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            Option current = (Option) iterator.next();
            if (current.selected) {
                option = current;
                break;
            }
        }
        // The same rule applies with cab ids: the result is true only when the first selected
        // option has id "99", and an empty list gives false.
        return CAB_YES.equals(option != null ? option.id : CAB_NO);
    }

    public static boolean isDesktopOrAll(String str) {
        // The match is case-insensitive, so "Desktop" and "ALL" return true. null and "" return
        // false before any comparison.
        return !TextUtils.isEmpty(str) && ("desktop".equalsIgnoreCase(str) || "all".equalsIgnoreCase(str));
    }
}
