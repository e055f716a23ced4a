/*
 * Gson model for one selectable answer of a question. Identity rests on id alone, which lets
 * HotelInfo.getStarType find options with a probe that holds only an id.
 */
package com.dallezo.traveller.model.slider;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Option {
    @Expose
    @SerializedName(value = "id")
    public String id;
    @Expose
    @SerializedName(value = "misc")
    public String misc;
    @Expose
    @SerializedName(value = "name")
    public String name;
    public boolean selected;
    @Expose
    @SerializedName(value = "tags")
    public String tags;
    @Expose
    @SerializedName(value = "url")
    public String url;
    public String value;

    @Override
    public boolean equals(Object obj) {
        return this.id.equals(((Option) obj).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
