package com.dallezo.traveller.model.slider;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;

import unnamed.bzk;
import unnamed.bzm;

/**
 * One form question. Constants such as FLIGHT_YES and CAB_YES are option ids matched by the
 * helpers below.
 */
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
    /**
     * currency, isBudgetRange and value carry no annotations, yet Question$$Parcelable still
     * writes and reads them.
     */
    public String currency;
    @bzk
    @bzm(a = "customization_id")
    public String customizationId;
    @bzk
    @bzm(a = "customization_tags")
    public String customizationTags;
    @bzk
    @bzm(a = "description")
    public String description;
    /**
     * Lookups on a FlightPrice fall back to its Default entry when a key is missing.
     */
    @bzk
    @bzm(a = "flight_price")
    public FlightPrice flightPrice;
    @bzk
    @bzm(a = "has_others")
    public boolean hasOthers;
    @bzk
    @bzm(a = "id")
    public String id;
    @bzk
    @bzm(a = "identifier")
    public String identifier;
    public boolean isBudgetRange;
    @bzk
    @bzm(a = "json_value_type")
    public String jsonValueType;
    @bzk
    @bzm(a = "no_of_columns")
    public int noOfColumns;
    /**
     * options and hotelInfo start null rather than empty. The parcel format keeps null distinct
     * from an empty list.
     */
    @bzk
    @bzm(a = "options")
    public List<Option> options = null;
    @bzk
    @bzm(a = "orientation")
    public String orientation;
    @bzk
    @bzm(a = "question_sequence")
    public int questionSequence;
    @bzk
    @bzm(a = "rails_form_name")
    public String railsFormName;
    @bzk
    @bzm(a = "required")
    public String required;
    @bzk
    @bzm(a = "template_id")
    public String templateId;
    @bzk
    @bzm(a = "template_type")
    public String templateType;
    @bzk
    @bzm(a = "title")
    public String title;
    @bzk
    @bzm(a = "use_input_for_options")
    public boolean useInputForOptions;
    public String value;
    @bzk
    @bzm(a = "value_type")
    public String valueType;
    @bzk
    @bzm(a = "hotel_info")
    public List<HotelInfo> hotelInfo = null;

    // Only the first selected option counts; none selected means "no".
    public static boolean isFlightYes(List<Option> list) {
        Option option = null;
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            Option current = (Option) iterator.next();
            if (current.selected) {
                option = current;
                break;
            }
        }
        // With nothing selected, FLIGHT_NO is compared, so the result is false. A selected option
        // with a null id also gives false.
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
        // Same rule as isFlightYes, using CAB_YES and CAB_NO.
        return CAB_YES.equals(option != null ? option.id : CAB_NO);
    }

    /**
     * True only for "desktop" or "all", ignoring case. Null and "" give false. For example, "ALL"
     * gives true and "mobile" gives false.
     */
    public static boolean isDesktopOrAll(String str) {
        return !TextUtils.isEmpty(str) && ("desktop".equalsIgnoreCase(str) || "all".equalsIgnoreCase(str));
    }
}
