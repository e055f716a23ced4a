package com.dallezo.traveller.model.slider;

import android.text.TextUtils;

import com.dallezo.traveller.utils.UtilFunctions;

import java.io.Serializable;

import unnamed.bzk;
import unnamed.bzm;

public class ReqTripUserPref implements Serializable {
    @bzk
    @bzm(a = "customization_id")
    public String customizationId;
    @bzk
    @bzm(a = "option_id")
    public String optionId;
    @bzk
    @bzm(a = "user_input")
    public String userInput;

    /**
     * Equal only to another ReqTripUserPref with the same customizationId; optionId and userInput
     * are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        return !(obj instanceof ReqTripUserPref) ? false : UtilFunctions.objectsEqual((Object) ((ReqTripUserPref) obj).customizationId, (Object) this.customizationId);
    }

    /**
     * Null or empty ids fall back to the identity hash. Other ids hash like the customizationId
     * string.
     */
    @Override
    public int hashCode() {
        return TextUtils.isEmpty(this.customizationId) ? super.hashCode() : this.customizationId.hashCode();
    }

    @Override
    public String toString() {
        return "ReqTripUserPref{userInput='" + this.userInput + '\'' + ", customizationId='" + this.customizationId + '\'' + ", optionId='" + this.optionId + '\'' + '}';
    }
}
