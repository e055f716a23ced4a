/*
 * Gson model for one hotel price row, with budget, deluxe, min and standard values keyed by a type
 * string, plus id and type constants for hotel star options. getStarType maps the selected Options
 * of a question to one type string, using a probe Option whose equals compares ids.
 */
package com.dallezo.traveller.model.slider;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HotelInfo {
    public static final String ID_2_STAR = "32";
    public static final String ID_3_STAR = "8";
    public static final String ID_4_STAR = "7";
    public static final String ID_5_STAR = "6";
    public static final String ID_DELUX = "431";
    public static final String ID_ECONOMY = "430";
    public static final String ID_NO = "96";
    public static final String ID_PREMIUM = "432";
    public static final String TYPE_2_STAR = "2_star";
    public static final String TYPE_3_STAR = "3_star";
    public static final String TYPE_4_STAR = "4_star";
    public static final String TYPE_5_STAR = "5_star";
    public static final String TYPE_NO = "no";
    @Expose
    @SerializedName(value = "budget")
    public int budget;
    @Expose
    @SerializedName(value = "deluxe")
    public int deluxe;
    @Expose
    @SerializedName(value = "min")
    public int min;
    @Expose
    @SerializedName(value = "standard")
    public int standard;
    @Expose
    @SerializedName(value = "type")
    public String type;

    /**
     * Equality and the hash rest on type alone, so two rows with the same type count as one in
     * sets and list lookups.
     */
    @Override
    public boolean equals(Object obj) {
        return this.type.equals(((HotelInfo) obj).type);
    }

    @Override
    public int hashCode() {
        return type == null ? 0 : type.hashCode();
    }

    // Returns the highest star type among the selected options, or TYPE_NO.
    public static String getStarType(List<Option> list) {
        // Only selected options take part in the star lookup.
        List arrayList = new ArrayList();
        for (Option option : list) {
            if (option.selected) {
                arrayList.add(option);
            }
        }
        // One probe is reused with each id in turn. indexOf matches through Option.equals, which
        // compares ids.
        Option option2 = new Option();
        option2.id = ID_NO;
        // A selected "no" option wins over any star selection. For example, selected ids "6" and
        // "96" give TYPE_NO, and an empty selection also gives TYPE_NO.
        if (arrayList.size() == 0 || arrayList.indexOf(option2) > -1) {
            return TYPE_NO;
        }
        option2.id = ID_5_STAR;
        if (arrayList.indexOf(option2) > -1) {
            return TYPE_5_STAR;
        }
        option2.id = ID_4_STAR;
        if (arrayList.indexOf(option2) > -1) {
            return TYPE_4_STAR;
        }
        option2.id = ID_3_STAR;
        if (arrayList.indexOf(option2) > -1) {
            return TYPE_3_STAR;
        }
        option2.id = ID_2_STAR;
        // Stars are tried from 5 down to 2, so selected ids "8" and "6" give TYPE_5_STAR. Selected
        // ids that match none of the four give TYPE_NO.
        return arrayList.indexOf(option2) > -1 ? TYPE_2_STAR : TYPE_NO;
    }
}
