/*
 * Gson model of one slider preference item: a sequence number, id, title and list of Question
 * entries, parcelled through SliderQuestion$$Parcelable.
 */
package com.dallezo.traveller.model.slider;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

//pref question response
public class SliderQuestion {
    @Expose
    @SerializedName(value = "sequence")
    public int sequence;

    @Expose
    @SerializedName(value = "questions")
    public List<Question> questions = new ArrayList<>();

    @Expose
    @SerializedName(value = "title")
    public String title;

    @Expose
    @SerializedName(value = "id")
    public int id;
}
