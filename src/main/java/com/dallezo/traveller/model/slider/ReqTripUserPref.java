/*
 * Gson model and Serializable value for one user answer: a customization id, the chosen option id
 * and any free-text input. Identity is the customizationId alone, so a set or map holds at most
 * one answer per customizationId.
 */
package com.dallezo.traveller.model.slider;

import android.text.TextUtils;

import com.dallezo.traveller.utils.UtilFunctions;

import java.io.Serializable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReqTripUserPref implements Serializable {
    @Expose
    @SerializedName(value = "customization_id")
    public String customizationId;
    @Expose
    @SerializedName(value = "option_id")
    public String optionId;
    @Expose
    @SerializedName(value = "user_input")
    public String userInput;

    @Override
    public boolean equals(Object obj) {
        // optionId and userInput play no part in equality. Anything that is not a ReqTripUserPref,
        // null included, is unequal.
        return !(obj instanceof ReqTripUserPref) ? false : UtilFunctions.objectsEqual(((ReqTripUserPref) obj).customizationId, this.customizationId);
    }

    /**
     * Null or empty ids hash to 0. Other ids hash like the customizationId
     * string.
     */
    @Override
    public int hashCode() {
        return TextUtils.isEmpty(this.customizationId) ? 0 : this.customizationId.hashCode();
    }

    @Override
    public String toString() {
        return "ReqTripUserPref{userInput='" + this.userInput + '\'' + ", customizationId='" + this.customizationId + '\'' + ", optionId='" + this.optionId + '\'' + '}';
    }
}
