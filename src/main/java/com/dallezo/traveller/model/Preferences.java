/*
 * Gson model of one customization answer. id is read from the customization_id key, and answerIds
 * has a JSON name but, unlike the other fields, no @Expose.
 */
package com.dallezo.traveller.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Preferences {
    @Expose public String answer;
    @Expose public String question;
    @Expose @SerializedName(value = "qtype") public String qtype;

    @SerializedName(value = "customization_id") @Expose
    public int id;

    @SerializedName(value = "answerids") public String answerIds;
}
