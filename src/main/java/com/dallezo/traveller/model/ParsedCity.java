/*
 * Gson model of a city with its position, text and attraction list. equals and hashCode rest on id
 * alone, so two cities with the same id but different other fields compare equal and collapse into
 * one entry in a HashSet.
 */
package com.dallezo.traveller.model;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ParsedCity {

    @Expose public int id;
    @Expose public double latitude;
    @Expose public double longitude;
    @Expose public String name = "";
    @Expose public String description = "";

    /**
     * A named, non-generic subclass of ArrayList<ParsedCity>, so the element type can be read from
     * the class itself by reflection.
     */
    public static class List extends ArrayList<ParsedCity> {
    }

    public ParsedCity() {
    }

    @SerializedName(value = "country")
    public String country;

    @Expose
    @SerializedName(value = "parsed_attractions")
    public ParsedAttractionList parsedAttractions;


    @Override
    public boolean equals(Object o) {
        if ((o instanceof ParsedCity)) {
            return id == ((ParsedCity) o).id;
        } else {
            return false;
        }

    }

    @Override
    public int hashCode() {
        return id;
    }
}
